package ch.uzh.ifi.rerg.flexisketch.android.models.util;

import android.graphics.DashPathEffect;
import android.graphics.DiscretePathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;

import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Logging;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.PaintJ;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper to convert PaintJ objects to Android.Graphics.Paint and vice versa.
 */
public class ConverterPaintJ {
	private static Logger log = LoggerFactory.getLogger(ConverterPaintJ.class);
	
	/**
	 * One cache per direction, with no eviction. ConcurrentHashMap rejects null keys, so
	 * converting null throws. Android Paint uses identity equality, so cachePaintJ matches only
	 * the same Paint object.
	 */
	private static Map<PaintJ, Paint> cachePaint = new ConcurrentHashMap<PaintJ, Paint>();
	private static Map<Paint, PaintJ> cachePaintJ = new ConcurrentHashMap<Paint, PaintJ>();
	
	/**
	 * Converts PaintJ object to equivalent Android Paint. Only basic values get converted like color, style, path effects or strokeWidth.
	 * 
	 * @param p PaintJ to convert
	 * @return PaintJ converted to Paint
	 */
	public static Paint getAndroidPaint(PaintJ p) {
		log.trace(Logging.APP, "Converting from PaintJ to android.graphics.Paint");
		if (cachePaint.containsKey(p)) {
			//Return cached Paint
			return cachePaint.get(p);
		} else {
			//Convert from PaintJ to Paint
			return convertPaintJ(p);
		}
	}
	
	private static Paint convertPaintJ(PaintJ p) {
		Paint result = new Paint();
		
		//Attribute mapping
		result.setAntiAlias(p.isAntiAlias());
		result.setDither(p.isDither());
		result.setColor(p.getColor());
		result.setTextSize(p.getTextSize());
		
		//Style map
		switch (p.getStyle()) {
			case FILL: 
				result.setStyle(Paint.Style.FILL);
				break;
			case STROKE: 
				result.setStyle(Paint.Style.STROKE);
				break;
			case FILL_AND_STROKE: 
				result.setStyle(Paint.Style.FILL_AND_STROKE);
				break;
			default: 
				result.setStyle(Paint.Style.STROKE); 
				break;
		}

		PaintJ.PathEffect pathEffectJ = null; 
		//Path effects
		try {
			pathEffectJ = p.getPathEffect();
		} catch (Exception e) {
			log.trace(Logging.APP, "Warning: PaintJ object has no PathEffect set, ignoring for conversion to Paint");
		}
		
		if (pathEffectJ != null) {
			// There is no default branch, so any other value leaves no path effect set.
			switch (pathEffectJ) {
				case SOLID: //Default behaviour
					//Do nothing
					break;
				case DASHED: //DASHED means dashed line
					// Dash lengths are fixed pixel intervals (10 on, 20 off, and 5 on, 5 off for
					// dotted) and do not grow with the stroke width.
					result.setPathEffect(new DashPathEffect(new float[] {10, 20}, 0));
					break;
				case DOTTED: //DOTTED means dotted line
					result.setPathEffect(new DashPathEffect(new float[] {5, 5}, 0));
					break;
			}
			
			//Stroke cap, only mapped when a path effect is set
			switch (p.getStrokeCap()) {
				case BUTT:
					result.setStrokeCap(Paint.Cap.BUTT);
					break;
				case ROUND:
					result.setStrokeCap(Paint.Cap.ROUND);
					break;
				case SQUARE:
					result.setStrokeCap(Paint.Cap.SQUARE);
					break;
			}
		}
		
		//Stroke
		switch (p.getStrokeJoin()) {
			case MITER:
				result.setStrokeJoin(Paint.Join.MITER);
				break;
			case ROUND:
				result.setStrokeJoin(Paint.Join.ROUND);
				break;
			case BEVEL:
				result.setStrokeJoin(Paint.Join.BEVEL);
				break;
		}
		
		result.setStrokeWidth(p.getStrokeWidth());
		
		//Cache paint
		cachePaint.put(p, result);
		
		return result;
	}
	
	/**
	 * Converts Android Paint object to equivalent PaintJ. Only basic values get converted like color, style, path effects or strokeWidth.
	 * 
	 * @param p Paint to convert
	 * @return Paint converted to PaintJ
	 */
	public static PaintJ getPaintJ(Paint p) {
		log.trace(Logging.APP, "Converting from android.graphics.Paint to PaintJ");
		if (cachePaintJ.containsKey(p)) {
			//Return cached PaintJ
			return cachePaintJ.get(p);
		} else {
			//Convert from Paint to PaintJ
			return convertPaint(p);
		}
	}
	
	private static PaintJ convertPaint(Paint p) {
		PaintJ result = new PaintJ();
		
		//Attribute mapping
		result.setAntiAlias(p.isAntiAlias());
		result.setDither(p.isDither());
		result.setColor(p.getColor());
		result.setTextSize(p.getTextSize());
		
		//Style map
		switch (p.getStyle()) {
			case FILL: 
				result.setStyle(PaintJ.Style.FILL);
				break;
			case STROKE: 
				result.setStyle(PaintJ.Style.STROKE);
				break;
			case FILL_AND_STROKE: 
				result.setStyle(PaintJ.Style.FILL_AND_STROKE);
				break;
			default: 
				result.setStyle(PaintJ.Style.STROKE); 
				break;
		}

		//Path effects
		PathEffect pathEffect = null; 
		
		try {
			pathEffect = p.getPathEffect();
		} catch (Exception e) {
			log.trace(Logging.APP, "Warning: Paint object has no PathEffect set, ignoring for conversion to PaintJ");
		}
		
		if (pathEffect != null) {
			// Every DashPathEffect maps to DASHED, so a DOTTED PaintJ converted to Paint and back
			// returns as DASHED. Any other effect type leaves the PaintJ default.
			if (pathEffect instanceof DashPathEffect) {
				result.setPathEffect(PaintJ.PathEffect.DASHED);
			} else if (pathEffect instanceof DiscretePathEffect) {
				result.setPathEffect(PaintJ.PathEffect.SOLID);
			} 
		}
		
		//Stroke cap
		switch (p.getStrokeCap()) {
			case BUTT:
				result.setStrokeCap(PaintJ.Cap.BUTT);
				break;
			case ROUND:
				result.setStrokeCap(PaintJ.Cap.ROUND);
				break;
			case SQUARE:
				result.setStrokeCap(PaintJ.Cap.SQUARE);
				break;
		}
			
		//Stroke
		switch (p.getStrokeJoin()) {
			case MITER:
				result.setStrokeJoin(PaintJ.Join.MITER);
				break;
			case ROUND:
				result.setStrokeJoin(PaintJ.Join.ROUND);
				break;
			case BEVEL:
				result.setStrokeJoin(PaintJ.Join.BEVEL);
				break;
		}
		
		result.setStrokeWidth(p.getStrokeWidth());
		
		//Cache paint
		cachePaintJ.put(p, result);
		
		return result;
	}
	
	
}
