package ch.uzh.ifi.rerg.flexisketch.android.models.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.util.LruCache;
import android.util.Base64;

import ch.uzh.ifi.rerg.flexisketch.R;
import ch.uzh.ifi.rerg.flexisketch.android.controllers.activities.MainActivity;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Logging;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.ITypableElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Link;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.LinkAppearance;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Picture;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Symbol;
import ch.uzh.ifi.rerg.flexisketch.java.models.paths.TracedPath;

import java.io.ByteArrayOutputStream;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper to convert Bitmap elements.
 */
public class ConverterBitmap {
	private static Logger log = LoggerFactory.getLogger(ConverterBitmap.class);
	
	/**
	 * Heap limit in kilobytes, and the cache gets a sixteenth of it. For example, a 64 MB heap
	 * gives 65536 KB and a 4096 KB cache.
	 */
	final static int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
	final static int cacheSize = maxMemory / 16;
	
	/**
	 * Entries are weighed in whole kilobytes, so a 100x100 ARGB_8888 bitmap (40000 bytes) counts
	 * as 39. Anything under 1 KB counts as 0.
	 */
	private static LruCache<UUID, BitmapDrawable> thumbnailCache = new LruCache<UUID, BitmapDrawable>(cacheSize) {
		 @Override
         protected int sizeOf(UUID key, BitmapDrawable bitmap) {
             // The cache size will be measured in kilobytes rather than
             // number of items.
             return bitmap.getBitmap().getByteCount() / 1024;
		 }
	};
	
	/**
	 * Creates a thumbnail depending on the instance. The thumbnail is resized to fit into width*height and 
	 * it has transparent background.
	 * 
	 * @param element Element to create thumbnail for
	 * @param width Maximum width of Drawable
	 * @param height Maximum height of Drawable
	 * @param useCached Indicate if query cached value
	 * @return Thumbnail of input element
	 */
	public static BitmapDrawable getTypeThumbnail(ITypableElement element, int width, int height, boolean useCached) {
		// The cache is keyed by server ID only, so a cached thumbnail comes back at the size it
		// was first built, whatever width and height are passed now.
		BitmapDrawable result = null;		
		
		//Check for cached thumbnail, if it should be used
		if (useCached && thumbnailCache.get(element.getServerID()) != null) {
			log.debug(Logging.APP, "Returning cached thumbnail for element {}", element.getServerID());
			result = thumbnailCache.get(element.getServerID());
			
		} else {
			//Check for element type
			log.debug(Logging.APP, "Creating thumbnail for element {}", element.getServerID());
			if (element instanceof Symbol) {
				result = getSymbolThumbnail((Symbol) element, width, height);
			} else if (element instanceof Link) {
				result = getLinkThumbnail((Link) element, width, height);
			} else if (element instanceof Picture) {
				result = getPictureThumbnail((Picture) element, width, height);
			}
		}
		
		// Null when the element is not a Symbol, Link or Picture. Each of the three builders also
		// stores its result in the cache, replacing any earlier entry.
		return result;
	}
	 	
	/**
	 * Draws every traced path onto a transparent width x height bitmap. Both axes are divided by
	 * the longer side of the symbol boundaries, and the shorter side is centred.
	 */
	private static BitmapDrawable getSymbolThumbnail(Symbol element, int width, int height) {
		log.debug(Logging.APP, "Creating thumbnail for Symbol {}", element.getServerID());
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    	Canvas c = new Canvas(b);
		//Draw all traced paths in symbol and append them to result
		for (TracedPath p: element.getPath()) {
			
			//Convert custom objects into Android objects to draw on canvas
			Path androidPath = new Path(ConverterPath.getAndroidPath(p.getTrace()));
			//Copy the cached Paint so the thumbnail scaling does not change it
			Paint androidPaint = new Paint(ConverterPaintJ.getAndroidPaint(p.getPaint()));
			
			//Scale to draw it visible on thumbnail
			Matrix mScale = new Matrix();
			Matrix mTranslateMiddle = new Matrix();
			
			//Fit to thumbnail (either width fits exactly or height fits exactly)
			//Symbol.boundaries have own padding
			if (element.getBoundaries().width() < element.getBoundaries().height()) {
				// Worked example with a 100x100 thumbnail, stroke 4 and boundaries 50x200: both
				// axes scale by 96/200 = 0.48, x is shifted by 100/2 - 50*100/200/2 = 37.5 and y
				// by 2, and the stroke becomes 4*100/200 = 2.
				mScale.preScale((width - androidPaint.getStrokeWidth()) / element.getBoundaries().height(), (height - androidPaint.getStrokeWidth()) / element.getBoundaries().height());
				mTranslateMiddle.preTranslate(width / 2 - element.getBoundaries().width() * width / element.getBoundaries().height() / 2.0f, androidPaint.getStrokeWidth() / 2.0f);
				// The stroke width is rescaled only after the scale and translation have read the
				// original width.
				androidPaint.setStrokeWidth(androidPaint.getStrokeWidth() * height / element.getBoundaries().height());
			} else {
				mScale.preScale((width - androidPaint.getStrokeWidth()) / element.getBoundaries().width(), (height - androidPaint.getStrokeWidth()) / element.getBoundaries().width());
				mTranslateMiddle.preTranslate(androidPaint.getStrokeWidth() / 2.0f, height / 2 - element.getBoundaries().height() * height / element.getBoundaries().width() / 2.0f);
				androidPaint.setStrokeWidth(androidPaint.getStrokeWidth() * width / element.getBoundaries().width());
			}
			// Scale runs before translate, so the offsets are in thumbnail pixels, not in symbol
			// units.
			androidPath.transform(mScale);
			androidPath.transform(mTranslateMiddle);
			
			//If path is too skinny, set it to a minimum width to still be visible
			if (androidPaint.getStrokeWidth() < 1) {
				// The floor applies to the already scaled width.
				androidPaint.setStrokeWidth(1);
			}
			
			c.drawPath(androidPath, androidPaint);
		}
		
		// The cache holds this same drawable instance, and it is handed to every later caller with
		// this ID.
		BitmapDrawable result = new BitmapDrawable(b);
		thumbnailCache.put(element.getServerID(), result);
		return result;
	}
	
	/**
	 * createScaledBitmap stretches the picture to exactly width x height, so its aspect ratio is
	 * not kept.
	 */
	private static BitmapDrawable getPictureThumbnail(Picture element, int width, int height) {
		log.debug(Logging.APP, "Creating thumbnail for Picture {}", element.getServerID());
		Bitmap b = ConverterBitmap.getBitmapFromBase64(element.getImageBase64());
		
		//Check resizing
		Bitmap bitmap = Bitmap.createScaledBitmap(b, width, height, true);
		
		BitmapDrawable result = new BitmapDrawable(bitmap);
		thumbnailCache.put(element.getServerID(), result);
		return result;
	}
	
	
	
	private static BitmapDrawable getLinkThumbnail(Link element, int width, int height) {
		log.debug(Logging.APP, "Creating thumbnail for Link {}", element.getServerID());
		
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		if (element.getAppearance().getLine() == LinkAppearance.LineType.SOLID) {
			// With a solid line, any start arrow selects the double arrow image whatever the end
			// arrow is.
			if (element.getAppearance().getStartArrow() != LinkAppearance.ArrowType.NONE) {
				//Double Arrow
				b = BitmapFactory.decodeResource(MainActivity.getContext().getResources(), R.drawable.link_double_arrow);
			} else if (element.getAppearance().getEndArrow() ==  LinkAppearance.ArrowType.OPEN) {
				//Only end arrow
				b = BitmapFactory.decodeResource(MainActivity.getContext().getResources(), R.drawable.link_arrow);
			} else if (element.getAppearance().getEndArrow() ==  LinkAppearance.ArrowType.CLOSED) {
				//Only end arrow
				b = BitmapFactory.decodeResource(MainActivity.getContext().getResources(), R.drawable.link_arrowclosed);
			} else {
				//No arrows
				b = BitmapFactory.decodeResource(MainActivity.getContext().getResources(), R.drawable.link_line);
			}
			
		} else {
			// Dashed lines ignore the start arrow, and any end arrow, open or closed, selects the
			// same image.
			if (element.getAppearance().getEndArrow() !=  LinkAppearance.ArrowType.NONE) {
				//Only end arrow
				b = BitmapFactory.decodeResource(MainActivity.getContext().getResources(), R.drawable.link_arrowdashed);
			} else {
				//No arrows
				b = BitmapFactory.decodeResource(MainActivity.getContext().getResources(), R.drawable.link_dashed);
			}
		}
			
		
		// The bitmap density sets the drawable's reported intrinsic size, which is scaled by
		// target density over bitmap density.
		b.setDensity(1000);
		
		BitmapDrawable result = new BitmapDrawable(b);
		thumbnailCache.put(element.getServerID(), result);
		return result;
	}
	
	/**
	 * Create Bitmap of image file in best available resolution. If image is too big, it gets downsampled. If Bitmap still cannot be
	 * created, it will be downsampled step by step until success. 
	 * 
	 * @param filePath where image is located
	 * @return Bitmap of image with best available resolution
	 */
	public static Bitmap getMaxResolutionImageFromFile(String filePath){
		//Determine image dimensions
		int imageSize[] = getImageDimension(filePath);
		
		//Calculate downsampling if needed
		int downsampleBy = calculateInSampleSize(imageSize[0], imageSize[1], 500, 500);
		
		//Create best resolution image
		Bitmap b = getDownsampledImageFromFile(filePath, downsampleBy);
		
		// Null when the file cannot be decoded. An unreadable file reports -1 dimensions, which
		// gives a first sample size of 1.
		return b;
	}
		
	/**
	 * Creates bitmap of image file, downsampled by the downsampleBy-factor. If not enough
	 * memory is available, the downsampleBy factor gets increased automatically.
	 * 
	 * @param filePath to image
	 * @param downsampleBy to decrease size
	 * @return Bitmap of image, or null if the file could not be decoded
	 */
	private static Bitmap getDownsampledImageFromFile(String filePath, int downsampleBy){
		log.trace(Logging.APP, "Enter getDownsampledImage");
		Bitmap result = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = downsampleBy;
		boolean done = false;
		
		// The loop retries only after OutOfMemoryError. A null decode ends it and returns null.
		while (!done) {
			try {
				result = BitmapFactory.decodeFile(filePath, options);
				
				if (result != null) {
					log.debug(Logging.NEUTRAL, "Image decoded successfully with downsampling of {} with width {} and height {}", downsampleBy, result.getWidth(), result.getHeight());
					done = true;
				} else {
					log.error(Logging.APP, "Error while trying to decode image file! Filepath was {}", filePath);
					break;
				}
			} catch (OutOfMemoryError e) {
				// Each doubling cuts the decoded pixel count to a quarter, so the steps are 2, 4,
				// 8 and so on.
				downsampleBy *= 2;
				options.inSampleSize = downsampleBy;
				log.debug(Logging.NEUTRAL, "Out of memory! Trying to downsample picture by factor {}", downsampleBy);
			} catch (Exception e) {
				log.error(Logging.APP, "Exception while trying to decode image file!", e);
			} 
		}
		
			
	    log.trace(Logging.APP, "Exit getDownsampledImage");
		return result;
	}
	
	/**
	 * Determines the image dimensions without loading the whole image in memory.
	 * 
	 * @param imagePath of image
	 * @return int array where imageDimensions[0] is width and imageDimensions[1] is height
	 */
	public static int[] getImageDimension(String imagePath) {
		//Only decode image bounds, without loading the whole image in memory
		BitmapFactory.Options options = new BitmapFactory.Options();
		// In this mode decodeFile returns no bitmap and only fills outWidth and outHeight.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);
	    
		// Both values are -1 when the file could not be decoded.
		int[] result = {options.outWidth, options.outHeight};
		
		return result;
	}
		
	/**
	 * Get image file as Base64 String
	 * @param filePath where image is located
	 * @return String of file in Base64 format, or null if the file could not be decoded
	 */
	public static String getBase64StringFromImageFile(String filePath) {
		log.debug(Logging.NEUTRAL, "Creating Base64 String out of image file (with downsampling if needed)");
		
		//Get Bitmap of downsampled image file
		Bitmap bitmap = getMaxResolutionImageFromFile(filePath);
		
		//Get Base64 string out of Bitmap, or null if the file could not be decoded
		if (bitmap == null) {
			return null;
		}
		String result = getBase64StringFromBitmap(bitmap);
		
		return result;
	}
	
	/**
	 * Get Base64 String from Bitmap
	 * 
	 * @param bitmap to transform
	 * @return Bitmap in Base64-format
	 */
	public static String getBase64StringFromBitmap(Bitmap bitmap) {
		log.debug(Logging.NEUTRAL, "Creating Base64 String out of Bitmap");
		//Create Base64 String
		ByteArrayOutputStream baos = new ByteArrayOutputStream();    
		// PNG is lossless, so the quality argument of 100 is ignored.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		// URL_SAFE uses '-' and '_' instead of '+' and '/', and getBitmapFromBase64 must decode
		// with the same flag. Without NO_WRAP the output contains line breaks.
		return Base64.encodeToString(baos.toByteArray(), Base64.URL_SAFE);		
	}
	
	/**
	 * Decodes text made by getBase64StringFromBitmap. Base64.decode throws
	 * IllegalArgumentException on malformed input, and the result is null when the bytes are not
	 * an image.
	 */
	public static Bitmap getBitmapFromBase64(String base64Image) {
		log.debug(Logging.NEUTRAL, "Creating Bitmap out of Base64 String");
	    byte[] byteArrayImage = Base64.decode(base64Image, Base64.URL_SAFE);
	    return BitmapFactory.decodeByteArray(byteArrayImage, 0, byteArrayImage.length);
	}
	
	/**
	 * Returns a power of two, and 1 when the image already fits. Any larger image is at least
	 * halved: 600x600 gives 2 (300x300). 4000x3000 loops to 4, then doubles to 8, giving 500x375,
	 * so one side can end up below the request.
	 */
	private static int calculateInSampleSize(
            int imageWidth, int imageHeight, int reqWidth, int reqHeight) {
    int inSampleSize = 1;

    if (imageHeight > reqHeight || imageWidth > reqWidth) {

        final int halfHeight = imageHeight / 2;
        final int halfWidth = imageWidth / 2;

        // Calculate the largest inSampleSize value that is a power of 2 and keeps both
        // half height and half width larger than the requested height and width.
        while ((halfHeight / inSampleSize) > reqHeight
                && (halfWidth / inSampleSize) > reqWidth) {
            inSampleSize *= 2;
        }
        
        //Double the sample size once more
        inSampleSize *= 2;
        
    }

    return inSampleSize;
}


}
