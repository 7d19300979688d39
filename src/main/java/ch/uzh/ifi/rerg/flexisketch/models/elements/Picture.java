package ch.uzh.ifi.rerg.flexisketch.models.elements;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;

import ch.uzh.ifi.rerg.flexisketch.Configurations;
import ch.uzh.ifi.rerg.flexisketch.MainActivity;
import ch.uzh.ifi.rerg.flexisketch.Options;
import ch.uzh.ifi.rerg.flexisketch.metamodels.IMMNode;
import ch.uzh.ifi.rerg.flexisketch.metamodels.MMElements;
import ch.uzh.ifi.rerg.flexisketch.models.GlobalData;
import ch.uzh.ifi.rerg.flexisketch.models.PaintLibrary;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamInclude;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.io.File;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * An image element backed by a file in the "state" directory. The bitmap is decoded in the
 * background at a sample size that matches its size on screen, and it is cropped to imageSource,
 * whose edges are fractions from 0 to 1 of the full image.
 */
@XStreamAlias("Picture")
@XStreamInclude({TextBox.class, Annotation.class})
@Root
public final class Picture implements IElement, IElement.AbsoluteElement, IElement.ScaleableElement, IElement.LinkableElement, IElement.TypeableElement {
	@XStreamOmitField
    @Attribute
    private boolean visible = true;
    @XStreamOmitField
    @Attribute
    private String type = "";
    
    // Position and size of the image on the screen
    @Element
    private final RectF boundaries;
    
    // File name of the image inside the "state" directory
    @Attribute
    private final String filename;
    private final Rect imageDimension;
    
    // Part of the image shown on the screen (in relative coordinates)
    @XStreamOmitField
    @Element
    private final RectF imageSource;
    
	@XStreamOmitField
    private volatile Bitmap bitmap;
    @XStreamOmitField
    private volatile int oldSampleSize;
    
    @XStreamOmitField
    private UpdatePicture updateTask;
    
    @XStreamAlias("uid")
    @XStreamOmitField
    private int uid;
    
    // Corresponding element in the metamodel
    @XStreamOmitField
    private IMMNode mmpicture;
    
    /*
     * Constructs a new picture by loading it from external storage
     */
    public Picture(File filename) {
    	this.filename = filename.getName();
    	imageDimension = getImageDimension();
    	
    	// Make full image visible on start
        imageSource = new RectF(0, 0, 1, 1);
        
        // Calculate minimum scale of the image so it fits on the screen
        boundaries = new RectF(0, 0, imageDimension.width(), imageDimension.height());
        // Fit within 75% of the display and only ever shrink. Example: a 4000x3000 image on a
        // 1080x1920 display gives xScale 810/4000 = 0.2025 and yScale 1440/3000 = 0.48, so the
        // picture becomes 810x607.5.
        float xScale = GlobalData.get().getDisplayWidth()*0.75f/boundaries.width();
        float yScale = GlobalData.get().getDisplayHeight()*0.75f/boundaries.height();
        float scale = Math.min(xScale, yScale);
        if(scale<1)
        	scale(scale);
        // When scale() already started a task, this call finds the same sample size and starts
        // nothing new.
        updateBitmap();
    }
    
    /*
     * Constructs a new picture by copying the part of the source that lies within boundary.
     * Requires that boundary intersects the picture.
     */
    public Picture(Picture source, RectF boundary) {
    	filename = source.filename;
    	type = source.type;
    	
    	// Copy picture information
    	imageDimension = source.imageDimension;
    	imageSource = new RectF(source.imageSource);
    	
    	// Determine visible bounds of the new picture
    	boundaries = new RectF();
    	// On success, boundaries holds the overlap of the two rectangles.
    	if(!boundaries.setIntersect(boundary,source.boundaries))
    		throw new IllegalArgumentException("Boundary does not intersect with picture");
    	
    	// Project boundaries to original picture and check bounds
    	imageSource.left += (boundaries.left-source.boundaries.left)/source.boundaries.width()*source.imageSource.width();
    	imageSource.top += (boundaries.top-source.boundaries.top)/source.boundaries.height()*source.imageSource.height();
    	imageSource.right += (boundaries.right-source.boundaries.right)/source.boundaries.width()*source.imageSource.width();
    	imageSource.bottom += (boundaries.bottom-source.boundaries.bottom)/source.boundaries.height()*source.imageSource.height();
    	
    	// Clamp to the valid range 0 to 1 so that float rounding cannot crop outside the image.
    	imageSource.left = Math.min(Math.max(imageSource.left, 0), 1);
    	imageSource.top = Math.min(Math.max(imageSource.top, 0), 1);
    	imageSource.right = Math.min(Math.max(imageSource.right, 0), 1);
    	imageSource.bottom = Math.min(Math.max(imageSource.bottom, 0), 1);
    	
    	updateBitmap();
    }
    
    /*
     * Constructs a new picture by copying an existing picture. This constructor does not create or update the bitmap
     */
    public Picture(Picture source) {
    	filename = source.filename;
    	type = source.type;
    	
    	// Copy picture information
    	imageDimension = source.imageDimension;
    	// These rectangles are shared with source, not copied, so moving or scaling either picture
    	// changes both. The bitmap stays null until visibility or scale triggers a load.
    	imageSource = source.imageSource;
    	boundaries = source.boundaries;
    	uid = source.uid;
    }
    
	// Used by Simple XML when reading a saved sketch. The image file must still exist, because its
	// dimensions are read back from disk.
	private Picture(@Attribute(name="visible") boolean visible, @Attribute(name="filename") String filename,
			@Element(name="boundaries") RectF boundaries, @Element(name="imageSource") RectF imageSource,
			@Attribute(name="type") String type) {
		this.visible = visible;
		this.filename = filename;
		this.boundaries = boundaries;
		this.imageSource = imageSource;
		this.type = type;
		imageDimension = getImageDimension();
    	updateBitmap();
	}
    
  	@Override
 	public void setVisible(boolean visible) {
  		// Drop the bitmap to free memory. Resetting oldSampleSize to 0, which is never a real
  		// sample size, forces the next updateBitmap to reload.
  		if(!visible) {
  			if(updateTask!=null) {
  				updateTask.cancel(true);
  				updateTask = null;
  			}
  			bitmap = null;
  			oldSampleSize = 0;
  		} else if(bitmap==null) {
  			updateBitmap();
  		}
  		this.visible = visible;
  	}
  	
    @Override
	public void setType(String type) {
		this.type = type;
		// The metamodel node is looked up by type name, so it changes whenever the type changes.
		this.mmpicture = MMElements.getMetaModel().getPicture(type);
	}
	
	public void setID(int UID) {
		this.uid = UID;
	}
	
	public int getID() {
		return this.uid;
	}
	
	public String getFileName() {
		return filename;
	}
	
	@Override
	public IMMNode getMMElement() {
		return this.mmpicture;
	}
	
	@Override
	public void setMMElement(IMMNode mmElement) {
		this.mmpicture = mmElement;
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
		// Return a copy so callers cannot move the picture by editing the result.
		return new RectF(boundaries);
	}
	
	public PointF getOrigin() {
		return new PointF(boundaries.left, boundaries.top);
	}

	public String getType() {
		return type;
	}
	
	public BitmapDrawable getTypeThumbnail(int width, int height) {
		// Load the image and scale it such that the minimum sample size is just above the size of the image
    	File state_dir = new File (MainActivity.getContext().getExternalFilesDir(null), "state");
    	BitmapFactory.Options options = new BitmapFactory.Options();
    	// Request the size the whole image would have if only the imageSource part filled the
    	// thumbnail. Example: width 100 with an imageSource width of 0.5 asks for 200.
    	options.inSampleSize = calculateInSampleSize(imageDimension.width(), imageDimension.height(),
    			(int)(width/imageSource.width()), (int)(height/imageSource.height()));
    	Bitmap b = BitmapFactory.decodeFile(new File(state_dir,this.filename).getPath(), options);
    	
    	// Select the part which is shown in the original picture
    	int left = (int)(imageSource.left*b.getWidth());
    	int top = (int)(imageSource.top*b.getHeight());
    	int right = (int)(imageSource.right*b.getWidth());
    	int bottom = (int)(imageSource.bottom*b.getHeight());
    	b = Bitmap.createBitmap(b, left, top, right-left, bottom-top);
    	
    	// Scale by the smaller of the two ratios so the thumbnail fits in width x height and keeps
    	// its aspect ratio.
    	float ratio = (float) width / (float) b.getWidth();
    	if(ratio<height/(float) b.getHeight())
    		return new BitmapDrawable(Bitmap.createScaledBitmap(b, width, (int) (b.getHeight() * ratio), false));
		else
			return new BitmapDrawable(Bitmap.createScaledBitmap(b, (int) (b.getWidth() * (height / (float) b.getHeight())), height, false));
	}
	
	public Rect getImageDimension() {
		// Only load the size of the bitmap
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only outWidth and outHeight are filled in; no pixel data is decoded.
		options.inJustDecodeBounds = true;
		
		// Load the bitmap from external storage
		File state_dir = new File (MainActivity.getContext().getExternalFilesDir(null), "state");
		String filename = new File(state_dir,this.filename).getPath();
		BitmapFactory.decodeFile(filename,options);
		return new Rect(0,0,options.outWidth,options.outHeight);
	}
	
	public void move(float delta_x, float delta_y) {
		// Only change the location of the boundaries
		boundaries.offset(delta_x, delta_y);
	}
	
	/*
	 * To ensure the image does not change shape we scale it using a single factor
	 * which is the minimum of either factor
	 */
	public void scale(float p_fScaleX, float p_fScaleY) {
		// Using one factor for both axes keeps the aspect ratio.
		scale(Math.min(p_fScaleX, p_fScaleY));
	}
	
	// Scales about the canvas origin, not the picture's corner, so the position moves too.
	// Example: left 100 at 0.5 becomes 50.
	private void scale(float scale) {
		boundaries.left *= scale;
		boundaries.top *= scale;
		boundaries.right *= scale;
		boundaries.bottom *= scale;
		updateBitmap();
	}
	
	public boolean checkTouch(float coord_x, float coord_y) {
		return boundaries.contains(coord_x, coord_y);
	}
	
	public void draw(Canvas canvas) {
		if(bitmap!=null) {
			// A null source rectangle stretches the already cropped bitmap over boundaries.
			// Nothing is drawn until the first load completes.
			canvas.drawBitmap(bitmap, null, boundaries, null);
		}
		// The label is right-aligned to the right edge, with its baseline 20 scaled units below
		// the bottom.
		if(Options.get().getShowTypes() && !type.isEmpty()) {
			PaintLibrary.getLibrary().getSymbolTypePaint().setTextSize(Configurations.TEXT_SIZE_TYPE * GlobalData.get().getScaleFactor());
			canvas.drawText(this.type, this.boundaries.right - PaintLibrary.getLibrary().getSymbolTypePaint().measureText(this.type), this.boundaries.bottom + Configurations.TEXT_SIZE_TYPE * GlobalData.get().getScaleFactor(), PaintLibrary.getLibrary().getSymbolTypePaint());
		}
	}
	
	public boolean isVisible() {
		return this.visible;
	}

    public void drawSelectionBorder(Canvas canvas) {
        canvas.drawRect(this.boundaries.left - Configurations.PADDING_SELECT, this.boundaries.top - Configurations.PADDING_SELECT, this.boundaries.right + Configurations.PADDING_SELECT, this.boundaries.bottom + Configurations.PADDING_SELECT, PaintLibrary.getLibrary().getSymbolBackgroundSelectedPaint());
        canvas.drawRect(this.boundaries.left - Configurations.PADDING_SELECT, this.boundaries.top - Configurations.PADDING_SELECT, this.boundaries.right + Configurations.PADDING_SELECT, this.boundaries.bottom + Configurations.PADDING_SELECT, PaintLibrary.getLibrary().getSymbolSelectedBorderPaint());
    }
    
    private void updateBitmap() {
    	// The required size is that of the whole image at the current zoom. Example: 4000 px wide,
    	// shown 500 wide with imageSource width 0.5, means 1000 wide, so the sample size is 4.
    	int sampleSize = calculateInSampleSize(imageDimension.width(), imageDimension.height(),
    			(int)(boundaries.width()/imageSource.width()), (int)(boundaries.height()/imageSource.height()));
    	
    	// Update the bitmap only if the new sample size differs and the task either did not start,
    	// or is finished or has been successfully cancelled
    	if(this.oldSampleSize!=sampleSize && (updateTask==null
    			|| updateTask.getStatus()==AsyncTask.Status.FINISHED || updateTask.cancel(true))) {
    		// Recorded when the task starts. If the running task cannot be cancelled, nothing is
    		// recorded, so a later call retries.
    		oldSampleSize = sampleSize;
    		updateTask = new UpdatePicture();
    		updateTask.execute(sampleSize);
    	}
    }
    
    private static int calculateInSampleSize(int bitmapWidth, int bitmapHeight, int reqWidth, int reqHeight) {
	    // Integer division rounds down, and the result is at least 1. reqWidth and reqHeight below
	    // 1 are treated as 1. BitmapFactory rounds the value down to a power of two.
	    int inSampleSize = Math.max(Math.max(bitmapHeight/Math.max(reqHeight,1),bitmapWidth/Math.max(reqWidth,1)),1);
		return inSampleSize;
	}
    
    // doInBackground runs off the UI thread, and onPostExecute runs on the UI thread.
    private final class UpdatePicture extends AsyncTask<Integer, Void, Bitmap> {
    	@Override
		protected Bitmap doInBackground(Integer... sampleSize) {
    		// Load the image and scale it such that the minimum sample size is just above the size of the image
	    	File state_dir = new File (MainActivity.getContext().getExternalFilesDir(null), "state");
	    	BitmapFactory.Options options = new BitmapFactory.Options();
	    	options.inSampleSize = sampleSize[0];
	    	return BitmapFactory.decodeFile(new File(state_dir,Picture.this.filename).getPath(), options);
		}
    	
    	@Override
    	protected void onPostExecute(Bitmap result) {
    		if(result==null)
    			return;
    		// Select the part which is shown in the original picture
        	int left = (int)(imageSource.left*result.getWidth());
        	int top = (int)(imageSource.top*result.getHeight());
        	int right = (int)(imageSource.right*result.getWidth());
        	int bottom = (int)(imageSource.bottom*result.getHeight());
        	Picture.this.bitmap = Bitmap.createBitmap(result, left, top, right-left, bottom-top);
			// Notify observers so the view redraws with the new bitmap.
			Elements.getModel().notifyObservers(Elements.getModel());
    	}
	}
}
