/*
 * Represents a sketched symbol made of one or more traced paths. Its bounds are never stored: they
 * are rebuilt from the paths on each call. Moving and scaling change the paths themselves, and
 * drawing, hit testing and the selection border all read the rebuilt bounds. Setting a type also
 * looks up the matching metamodel node, and the thumbnail redraws the paths into a small bitmap.
 */
package ch.uzh.ifi.rerg.flexisketch.models.elements;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

import ch.uzh.ifi.rerg.flexisketch.Configurations;
import ch.uzh.ifi.rerg.flexisketch.Options;
import ch.uzh.ifi.rerg.flexisketch.metamodels.IMMNode;
import ch.uzh.ifi.rerg.flexisketch.metamodels.MMElements;
import ch.uzh.ifi.rerg.flexisketch.models.GlobalData;
import ch.uzh.ifi.rerg.flexisketch.models.PaintLibrary;
import ch.uzh.ifi.rerg.flexisketch.utils.TracedPath;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamInclude;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.util.LinkedList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@XStreamAlias("Symbol")
@XStreamInclude({TextBox.class, Annotation.class})
@Root
public class Symbol implements IElement, IElement.AbsoluteElement, IElement.ScaleableElement, IElement.LinkableElement, IElement.TypeableElement {
    @XStreamOmitField
    @Attribute
    private boolean visible = true;
    @XStreamOmitField
    @Attribute
    private String type = "";
    @XStreamAlias("shape")
    @ElementList
    private final List<TracedPath> path;
    @XStreamAlias("uid")
    @XStreamOmitField
    private int uid;
    @XStreamOmitField
    private IMMNode mmsymbol;
    
    // Copies the type and uid and wraps each source path in a new TracedPath. Visibility is not
    // copied and starts as true. The metamodel node stays null until setType or setMMElement is
    // called.
    public Symbol(Symbol source) {
    	this.path = new LinkedList<TracedPath>();
		for(TracedPath path:source.path) {
			this.path.add(new TracedPath(path));
		}
		this.type = source.type;
		this.uid = source.getID();
    }

    public Symbol(TracedPath path) {
        this.path = new LinkedList<TracedPath>();
        this.path.add(new TracedPath(path));
    }

    public Symbol(List<TracedPath> path) {
        this.path = new LinkedList<TracedPath>();
        for(TracedPath oPath : path){
            this.path.add(new TracedPath(oPath));
        }
    }
    
    // Used by the Simple XML framework when reading a saved symbol. The list is stored as passed,
    // not copied, and the metamodel node is left null.
    private Symbol(
    		@ElementList(name="path") List<TracedPath> path,
    		@Attribute(name="visible") boolean visible,
    		@Attribute(name="type") String type) {
    	this.path = path;
    	this.visible = visible;
    	this.type = type;
    }
    
    // Returns the internal list itself, so any change a caller makes to it changes this symbol.
    public List<TracedPath> getPath() {
    	return path;
    }
    
    @Override
	public IMMNode getMMElement() {
		return this.mmsymbol;
	}
	
	@Override
	public void setMMElement(IMMNode mmElement) {
		this.mmsymbol = mmElement;
	}

    public String getType() {
        return this.type;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public int getID() {
        return this.uid;
    }
	
	@Override
	public IElement getParent() {
		return null;
	}
	
	@Override
	public IElement getFirstSymbol() {
		return null;
	}
	
	@Override
	public IElement getSecondSymbol() {
		return null;
	}
	
	@Override
	public RectF getBoundaries() {
		// Android's RectF.union skips an empty argument and replaces an empty receiver with the
		// argument. So the first path with non-empty bounds replaces the zero rectangle. A path
		// with zero width or height, such as a perfectly horizontal stroke, adds nothing, and a
		// symbol with no paths yields (0,0,0,0).
		RectF maxBoundaries = new RectF();
		RectF tmpBoundaries = new RectF();
		
		// Compute the union of the bounds of all paths
		for (TracedPath path:path) {
			path.computeBounds(tmpBoundaries, true);
			maxBoundaries.union(tmpBoundaries);
		}
		return maxBoundaries;
	}

	public PointF getOrigin() {
		RectF boundaries = getBoundaries();
		return new PointF(boundaries.left, boundaries.top);
	}

	@Override
    public void setType(String type) {
        this.type = type;
        // Replaces any node set earlier through setMMElement with the metamodel's node for this
        // type.
        this.mmsymbol = MMElements.getMetaModel().getSymbol(type);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setID(int UID) {
        this.uid = UID;
    }

    @Override
    public void move(float delta_x, float delta_y) {
    	for(TracedPath path:this.path) {
    		path.translate(delta_x, delta_y);
    	}
    }

    @Override
    public void scale(float p_fScaleX, float p_fScaleY) {
    	for(TracedPath path:path) {
    		// Each path gets both factors unchanged, so unlike Picture a symbol can be stretched
    		// unevenly.
    		path.scale(p_fScaleX, p_fScaleY);
    	}
    }

    @Override
    public boolean checkTouch(float coord_x, float coord_y) {
        // The test uses the union rectangle, so a touch in an empty gap between strokes still hits
        // the symbol.
        return getBoundaries().contains(coord_x, coord_y);
    }

    @Override
    public void draw(Canvas canvas) {
    	RectF boundaries = getBoundaries();
    	// The background is filled first so the strokes are drawn on top of it.
    	canvas.drawRect(boundaries, PaintLibrary.getLibrary().getSymbolBackgroundPaint());
    	for(TracedPath path:path) {
    		path.draw(canvas);
    	}
    	if(Options.get().getShowTypes() && !type.isEmpty()) {
        	// The text size is set before measureText, so the measured width matches the drawn
        	// label. The label ends at the right edge, with its baseline one scaled text size
        	// below the bottom edge.
        	PaintLibrary.getLibrary().getSymbolTypePaint().setTextSize(Configurations.TEXT_SIZE_TYPE * GlobalData.get().getScaleFactor());
            canvas.drawText(this.type, boundaries.right - PaintLibrary.getLibrary().getSymbolTypePaint().measureText(this.type), boundaries.bottom + Configurations.TEXT_SIZE_TYPE * GlobalData.get().getScaleFactor(), PaintLibrary.getLibrary().getSymbolTypePaint());
        }
    }

    @Override
    public void drawSelectionBorder(Canvas canvas) {
        RectF boundaries = getBoundaries();
        // Fills and then outlines the same padded rectangle, so the border sits on top of the
        // fill.
        canvas.drawRect(boundaries.left - Configurations.PADDING_SELECT, boundaries.top - Configurations.PADDING_SELECT, boundaries.right + Configurations.PADDING_SELECT, boundaries.bottom + Configurations.PADDING_SELECT, PaintLibrary.getLibrary().getSymbolBackgroundSelectedPaint());
        canvas.drawRect(boundaries.left - Configurations.PADDING_SELECT, boundaries.top - Configurations.PADDING_SELECT, boundaries.right + Configurations.PADDING_SELECT, boundaries.bottom + Configurations.PADDING_SELECT, PaintLibrary.getLibrary().getSymbolSelectedBorderPaint());
    }

	@Override
	public BitmapDrawable getTypeThumbnail(int width, int height) {
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		for (TracedPath p : getPath()) {
			Path path = new Path(p.getPath());
			Paint paint = p.getPaint();

			Matrix mScale = new Matrix();
			Matrix mTranslateMiddle = new Matrix();

			// Scale by the longer side of the boundaries
			if (getBoundaries().width() < getBoundaries().height()) {
				// scale the image but keep in mind, that we need enough space to draw the thickness of the line
				mScale.preScale((width - paint.getStrokeWidth()) / getBoundaries().height(), (height - paint.getStrokeWidth()) / getBoundaries().height());
				// Center the image in the middle of the drawing space
				mTranslateMiddle.preTranslate((width / 2) - (getBoundaries().width() * width / getBoundaries().height() / 2), paint.getStrokeWidth() / 2);
				paint.setStrokeWidth(paint.getStrokeWidth() * height / getBoundaries().height() );
			} else {
				// Both axes use the same factor, based on the longer side, so the shape keeps its
				// proportions. For example, with bounds 50 wide and 100 high, a 64 by 64 thumbnail
				// and stroke 4, the taller branch is taken. The scale is 60/100 = 0.6, the x shift
				// is 32 - 50*64/100/2 = 16, the y shift is 2, and the stroke becomes 4*64/100 =
				// 2.56.
				mScale.preScale((width - paint.getStrokeWidth()) / getBoundaries().width(), (height - paint.getStrokeWidth()) / getBoundaries().width());
				mTranslateMiddle.preTranslate(paint.getStrokeWidth() / 2, (height / 2) - (getBoundaries().height() * height / getBoundaries().width() / 2));
				paint.setStrokeWidth(paint.getStrokeWidth() * width / getBoundaries().width() );
			}

			path.transform(mScale);
			path.transform(mTranslateMiddle);

			// Draw at least a 1px line, otherwise we may get nothing. But that is only for the preview
			if (paint.getStrokeWidth() < (float)1) paint.setStrokeWidth((float)1);

			c.drawPath(path, paint);
		}
		return new BitmapDrawable(b);
	}
}
