/*
 * Holds one set of drawing attributes (color, stroke width, text size, style, join, cap, path
 * effect, anti-alias and dither) that the Simple XML library can write and read back, with the
 * scalar fields stored as XML attributes and the enum fields as child elements. The no-argument
 * constructor fills in defaults. The annotated constructor is the one Simple XML can use to
 * rebuild an instance by attribute and element name. The copy constructor duplicates another
 * instance field by field. The setters for width, style, join and cap replace invalid input with a
 * fixed fallback, and the nested enums supply the allowed values and a table of named colors.
 */
package ch.uzh.ifi.rerg.flexisketch.java.models.util;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * dummy class for Paint
 * 
 * */
@Root(name = "PaintJ")
public class PaintJ {

	/**
	 * Any int is accepted here by the constructors and setColor; ColorJ.getColorFromInt maps it
	 * back to a named constant only on an exact match.
	 */
	@Attribute(name = "color")
	private int color;

	@Attribute(name = "strokeWidth")
	private float strokeWidth;
	
	@Attribute(name = "textSize")
	private float textSize;
	
	@Element(name = "style")
	private Style paintStyle;

	@Element(name = "join")
	private Join strokeJoin;

	@Element(name = "cap")
	private Cap strokeCap;
	
	@Element(name = "pathEffect")
	private PathEffect pathEffect;
	
	@Attribute(name = "antiAlias")
	private boolean antiAlias;
	
	@Attribute(name = "dither")
	private boolean dither;

	/**
	 * These defaults are what every PaintLibrary paint starts from before its own setters run:
	 * black, width 3, text size 30, STROKE, ROUND join and cap, SOLID, anti-alias and dither on.
	 */
	public PaintJ() {
		this.color = ColorJ.BLACK.getRGB();
		this.strokeWidth = 3;
		this.textSize = 30;
		this.paintStyle = Style.STROKE;
		this.strokeJoin = Join.ROUND;
		this.strokeCap = Cap.ROUND;
		this.pathEffect = PathEffect.SOLID;
		this.antiAlias = true;
		this.dither = true;
	}

	/**
	 * The parameter annotations repeat the field names so that Simple XML can pass values in by
	 * name when reading XML; renaming one side without the other breaks reading. Values are stored
	 * as given, without the fallbacks the setters apply.
	 */
	public PaintJ(	@Attribute(name = "color") int color, @Attribute(name = "strokeWidth") float strokeWidth, 
					@Attribute(name = "textSize") float textSize , @Attribute(name = "antiAlias") boolean antiAlias, 
					@Attribute(name = "dither") boolean dither,
					@Element(name = "style") Style paintStyle, @Element(name = "join") Join strokeJoin, 
					@Element(name = "cap") Cap strokeCap,
					@Element(name = "pathEffect") PathEffect pathEffect) {
		this.color = color;
		this.strokeWidth = strokeWidth;
		this.textSize = textSize;
		this.antiAlias = antiAlias;
		this.dither = dither;
		this.paintStyle = paintStyle;
		this.strokeJoin = strokeJoin;
		this.strokeCap = strokeCap;
		this.pathEffect = pathEffect;
	}

	/**
	 * Every field is copied; the enum values are shared constants, so changing the new instance
	 * through its setters leaves the source untouched. With assertions disabled, a null argument
	 * fails at the first field read with a NullPointerException.
	 */
	public PaintJ(PaintJ paint) {
		assert paint != null;
		
		this.color = paint.color;
		this.strokeWidth = paint.strokeWidth;
		this.textSize = paint.textSize;
		this.antiAlias = paint.antiAlias;
		this.dither = paint.dither;
		this.paintStyle = paint.paintStyle;
		this.strokeJoin = paint.strokeJoin;
		this.strokeCap = paint.strokeCap;
		this.pathEffect = paint.pathEffect;
	}

	public final int getColor() {
		return color;
	}

	public final float getStrokeWidth() {
		return strokeWidth;
	}
	
	public float getTextSize() {
		return textSize;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	public final boolean isAntiAlias() {
		return antiAlias;
	}

	public final boolean isDither() {
		return dither;
	}

	public final Style getStyle() {
		return paintStyle;
	}

	public final Join getStrokeJoin() {
		return strokeJoin;
	}

	/**
	 * Each Join constant is tested in turn, and the matching name is returned; a null join matches
	 * none and yields the empty string.
	 */
	public final String getStrokeJoinString() {
		String ret = "";
		if(strokeJoin == Join.ROUND) {
			ret = "ROUND";
		}
		if(strokeJoin==Join.BEVEL) {
			ret = "BEVEL";
		}
		if(strokeJoin==Join.MITER) {
			ret = "MITER";
		}
		return ret;
	}
	
	public final Cap getStrokeCap() {
		return strokeCap;
	}

	/**
	 * Works like getStrokeJoinString: a null cap gives the empty string.
	 */
	public final String getStrokeCapString() {
		String ret = "";
		if(strokeCap == Cap.ROUND) {
			ret = "ROUND";
		}
		if(strokeCap==Cap.BUTT) {
			ret = "BUTT";
		}
		if(strokeCap==Cap.SQUARE) {
			ret = "SQUARE";
		}
		return ret;
	}

	public final void setColor(int color) {
		this.color = color;
	}

	/**
	 * A non-positive width becomes 1: 0 and -2 both store 1, while 0.5 is kept. NaN fails the
	 * comparison and also becomes 1.
	 */
	public final void setStrokeWidth(float strokeWidth) {
		if (strokeWidth > 0) {
            this.strokeWidth = strokeWidth;
        } else {
            this.strokeWidth = 1;
        }
	}

	public final void setAntiAlias(boolean antiAlias) {
		this.antiAlias = antiAlias;
	}

	public final void setDither(boolean dither) {
		this.dither = dither;
	}

	/**
	 * A null style falls back to STROKE, which is the default used by the no-argument constructor.
	 */
	public final void setStyle(Style paintStyle) {
		if (paintStyle != null) {
			this.paintStyle = paintStyle;
		} else {
			this.paintStyle = Style.STROKE;
		}
	}

	/**
	 * A null join falls back to ROUND.
	 */
	public final void setStrokeJoin(Join strokeJoin) {
		if(strokeJoin != null) {
			this.strokeJoin = strokeJoin;
		} else {
			this.strokeJoin = Join.ROUND;
		}
	}

	/**
	 * A null cap falls back to ROUND.
	 */
	public final void setStrokeCap(Cap strokeCap) {
		if (strokeCap != null) {
			this.strokeCap = strokeCap;
		} else {
			this.strokeCap = Cap.ROUND;
		}
	}
	
	public PathEffect getPathEffect() {
		return pathEffect;
	}

	/**
	 * Unlike the enum setters above, this one stores null as given.
	 */
	public void setPathEffect(PathEffect pathEffect) {
		this.pathEffect = pathEffect;
	}

	/**
	 * color list
	 * 
	 */
	public enum ColorJ {
		BLACK(0xFF000000),
		BLACK_ST(0x80000000),
		GREY(0xFF888888),
		GREY_ST(0x80888888),
		GREY_LIGHT(0xFFC4C4C4),
		GREY_LIGHT_ST(0x80C4C4C4),
		RED(0xFFFF0000),
		RED_ST(0x80FF0000),
		RED_LIGHT(0xFFFF7070),
		RED_LIGHT_ST(0x80FF7070),
		ORANGE(0xFFFFB600),
		ORANGE_ST(0x80FFB600),
		YELLOW(0xFFFFFF00),
		YELLOW_ST(0x80FFFF00),
		GREEN(0xFF00FF00),
		GREEN_ST(0x8000FF00),
		CYAN(0xFF00FFFF),
		CYAN_ST(0x8000FFFF),
		BLUE(0xFF0000FF),
		BLUE_ST(0x800000FF),
		BLUE_LIGHT(0xFF6495ED),
		BLUE_LIGHT_ST(0x806495ED),
		MAGENTA(0xFFFF00FF),
		MAGENTA_ST(0x80FF00FF);
		
		private final int value;
		
		private ColorJ(int newValue) {
			value = newValue;
		}
		public int getRGB() { return value;}


		/**
		 * Scans the constants in declaration order and returns the first one whose value equals
		 * the argument. It returns null when nothing matches, so callers comparing the result must
		 * allow for null.
		 */
		public static ColorJ getColorFromInt(int value)
		{
			for (ColorJ c : ColorJ.values())
			{
				 if (c.getRGB() == value)
				 {
					 return c;
				 }
			}
			return null;
		}
	}
	
	/**
	 * styles list
	 * 
	 */
	public enum Style {
		FILL(0),
		STROKE(1),
		FILL_AND_STROKE(2);

		final int nativeInt;

		private Style(int nativeInt) {
			this.nativeInt = nativeInt;
		}
	}

	/**
	 * joins list
	 * 
	 */
	public enum Join {
		MITER(0),
		ROUND(1),
		BEVEL(2);

		final int nativeInt;

		private Join(int nativeInt) {
			this.nativeInt = nativeInt;
		}
	}

	/**
	 * caps list
	 * 
	 */
	public enum Cap {
		BUTT(0),
		ROUND(1),
		SQUARE(2);

		final int nativeInt;

		private Cap(int nativeInt) {
			this.nativeInt = nativeInt;
		}
	}
	
	public enum PathEffect {
		SOLID,
		DASHED,
		DOTTED
	}
}
