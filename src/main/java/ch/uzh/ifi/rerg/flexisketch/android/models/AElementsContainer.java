package ch.uzh.ifi.rerg.flexisketch.android.models;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;

import ch.uzh.ifi.rerg.flexisketch.R;
import ch.uzh.ifi.rerg.flexisketch.android.controllers.activities.MainActivity;
import ch.uzh.ifi.rerg.flexisketch.android.models.util.TracedPath;
import ch.uzh.ifi.rerg.flexisketch.android.views.utils.ErrorManager;
import ch.uzh.ifi.rerg.flexisketch.java.models.ElementsContainer;
import ch.uzh.ifi.rerg.flexisketch.java.models.IElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.ILinkableElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.ITextBoxableElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.Link;
import ch.uzh.ifi.rerg.flexisketch.java.models.Picture;
import ch.uzh.ifi.rerg.flexisketch.java.models.Symbol;
import ch.uzh.ifi.rerg.flexisketch.java.models.TextBox;
import ch.uzh.ifi.rerg.flexisketch.java.util.FileManager;
import ch.uzh.ifi.rerg.flexisketch.java.util.RectJ;
import ch.uzh.ifi.rerg.flexisketch.java.util.UserLogging;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamInclude;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

import org.simpleframework.xml.Root;

/**
 * The alias keeps the serialized element name "ElementsContainer" rather than this subclass name.
 * XStreamInclude registers Symbol, Link and Picture for processing.
 */
@XStreamAlias("ElementsContainer")
@XStreamInclude({Symbol.class, Link.class, Picture.class})
@Root
public class AElementsContainer extends ElementsContainer {
	
	/* (non-Javadoc)
	 * @see ch.uzh.ifi.rerg.flexisketch.java.models.ElementsContainer#insertPicture()
	 * @process: Called when a new picture is added to the scene.
	 * Gives a message when video files or incompatible picture files were provided.
	 */
	@Override
	public Picture insertPicture(final Object dataObject, File picture, MainActivity mActivity) {
		
		// With a null dataObject, the existing file is wrapped without copying. The method returns
		// null when a video or an incompatible picture type is detected.
		UserLogging.s("Inserts a new picture");
		
		Picture pic = null;
		boolean videoDetected = false;
		
		// If a data object is given, the picture is copied from the selected file.
		if (dataObject != null) {
			
			final Intent data = (Intent) dataObject;
			final Uri uri = data.getData();
			// "_data" is the file-system path column of the media content provider.
			String[] proj = {"_data"};
			Cursor cursor = mActivity.managedQuery(uri, proj, null, null, null);
			
			final int column_index = cursor.getColumnIndexOrThrow("_data");
			cursor.moveToFirst();
			String path = cursor.getString(column_index);
			
			// Video file types are not supported
			final String[] videoFileTypes = new String[]{".3GP", ".MP4", ".TS", ".WEBM", ".MKV"};
			// Picture file types which are not supported
			final String[] incopatiblePictureFileTypes = new String[]{".WEBP"}; 
			
			// Upper-casing makes the type check case-insensitive. The extension is matched
			// anywhere in the path, not only at its end.
			String uppercasePath = path.toUpperCase(Locale.getDefault());
			
			loop1:
			for (String s : videoFileTypes ) {
				if (uppercasePath.contains(s)) {
					videoDetected = true;
					break loop1;
				}
			}
			
			if (videoDetected) {
				ErrorManager.showError(R.string.error_adding_video , mActivity);
				// pic is still null here.
				return (APicture)pic;
			} else {
				boolean incopatibleFileDetected = false;
				loop2:
				for (String s : incopatiblePictureFileTypes) {
					if (uppercasePath.contains(s)) {
						incopatibleFileDetected = true;
						break loop2;
					}
				}
				if (incopatibleFileDetected) {
					ErrorManager.showError(R.string.error_adding_incopatible_pic, mActivity);
					return (APicture)pic;
				} else {
					// The selected file is copied into the target file before it is wrapped below.
					FileManager.copy(new File(path), picture);
				}
			}
		}
		
		pic = new APicture(picture);
		return (APicture)pic;
	}
	
	/* (non-Javadoc)
	 * @see ch.uzh.ifi.rerg.flexisketch.java.models.ElementsContainer#drawSketch(java.lang.Object, java.lang.Class[])
	 */
	@Override
	public void drawSketch(final Object canvasObject, final Class[] order) {
		final Canvas canvas = (Canvas) canvasObject;
		final IElement[] elements = getElements().toArray(new IElement[getElements().size()]);
		// The first class in order that either element matches decides the result. An element
		// matching that class sorts first. Elements matching no class compare equal and, since
		// object sorting is stable, keep their container order. With order {Link, Symbol}, links
		// draw before symbols and so lie underneath them.
		Arrays.sort(elements, new Comparator<IElement>() {
			@Override
			public int compare(final IElement lhs, final IElement rhs) {
				int result = 0;
				for (Class<?> element : order) {
					final boolean lhsMatch = element.isInstance(lhs);
					final boolean rhsMatch = element.isInstance(rhs);
					if (lhsMatch && !rhsMatch) {
						result = -1;
						break;
					} else if (lhsMatch && rhsMatch) {
						break;
					} else if (!lhsMatch && rhsMatch) {
						result = 1;
						break;
					}
				}
				return result;
			}
		});
		
		// The selected element is skipped in the loop and drawn last, so it appears above
		// everything else.
		IElement selectedElement = getSelectedElement();
		for (IElement element : elements) {
			if (element.isVisible() && selectedElement != element) {
				element.draw(canvas);
			}
		}
		if (selectedElement != null && selectedElement.isVisible()) {
			selectedElement.draw(canvas);
		}
	}
	
	/* (non-Javadoc)
	 * @see ch.uzh.ifi.rerg.flexisketch.java.models.ElementsContainer#drawSelectedElement(java.lang.Object)
	 */
	@Override
	public void drawSelectedElement(final Object canvasObject) {
		// Anything other than a Canvas is ignored.
		if (canvasObject instanceof Canvas) {
			final Canvas canvas = (Canvas) canvasObject;
			
			if (selectedElement != null && selectedElement.isVisible()) {
				selectedElement.drawSelectionBorder(canvas);
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see ch.uzh.ifi.rerg.flexisketch.java.models.ElementsContainer#addTextBox(java.lang.String)
	 */
	@Override
	public TextBox addTextBox(final String text) {
		
		TextBox t = null;
		boolean textboxAddPossible = true;
		
		// A text box is only created for a selected ITextBoxableElement. Otherwise the method
		// returns null.
		if (selectedElement != null && selectedElement instanceof ITextBoxableElement) {
			UserLogging.s("Added a text box '"+text+"'");
			
			t =  new ATextBox(text, (ITextBoxableElement)selectedElement);
			
			if (textboxAddPossible) {
				t.setTextColor(Color.BLACK);
			} else {
				t.setTextColor(Color.RED);
			}
		}
		
		return t;
	}
	
	/* (non-Javadoc)
	 * @see ch.uzh.ifi.rerg.flexisketch.java.models.ElementsContainer#linkElements(ch.uzh.ifi.rerg.flexisketch.java.models.ILinkableElement, ch.uzh.ifi.rerg.flexisketch.java.models.ILinkableElement, ch.uzh.ifi.rerg.flexisketch.android.models.util.TracedPath, ch.uzh.ifi.rerg.flexisketch.java.models.TextBox, ch.uzh.ifi.rerg.flexisketch.java.models.TextBox)
	 */
	@Override
	protected IElement linkElements(final ILinkableElement firstElement, final ILinkableElement secondElement, final TracedPath tracedPath, TextBox firstTB, TextBox secondTB) {
		// Returns null if an equal link already exists or if the traced path is not inside the
		// combined boundaries.
		boolean linkThem = false;
		
		// Get rectangle boundaries
		final RectJ fb = firstElement.getVisibleBoundaries();
		final RectJ sb = secondElement.getVisibleBoundaries();
		
		final RectF firstBoundaries = new RectF(fb.left, fb.top, fb.right, fb.bottom);
		final RectF secondBoundaries = new RectF(sb.left, sb.top, sb.right, sb.bottom);
		// union grows firstBoundaries in place, so it now covers both elements.
		firstBoundaries.union(secondBoundaries);
		
		// Get path boundaries
		final RectF pathBoundaries = new RectF();
		tracedPath.computeBounds(pathBoundaries, true);
		
		// Check if link already exists
		if (!getElements().contains(new ALink(firstElement, secondElement))) {
			// Check if path is contained in the combined boundaries of both symbols
			linkThem = checkLinking(firstBoundaries, pathBoundaries);
			if (!linkThem) {
				// Check if path is contained in a combination of symbol and text box
				if (firstTB != null) {
					// linkTextBox grows firstBoundaries in place. If both text boxes are present,
					// the second check therefore uses a box covering both elements and both text
					// boxes, and its result is the one kept.
					linkThem = linkTextBox(firstTB, firstBoundaries, pathBoundaries);
				}	
				
				if (secondTB != null) {
					linkThem = linkTextBox(secondTB, firstBoundaries, pathBoundaries);
				}
			}
		}
		
		IElement link = null;
		if (linkThem) {
			link = new ALink(firstElement, secondElement);
		}
		return link;
	}
	
	/**
	 * Helper method which extends the given boundaries by the boundaries of a text box
	 * and checks if the path is contained in them.
	 *
	 * @param firstTB the text box
	 * @param firstBoundaries boundaries of the elements, extended in place
	 * @param pathBoundaries of the path
	 * @return true, if the path is contained
	 */
	private boolean linkTextBox(TextBox firstTB, final RectF firstBoundaries, final RectF pathBoundaries) {
		// Mutates the given firstBoundaries, and callers see the enlarged box.
		boolean linkThem = false;
		
		// Get text box boundaries
		final RectJ tb = firstTB.getVisibleBoundaries();
		final RectF tbBoundaries = new RectF(tb.left, tb.top, tb.right, tb.bottom);
		firstBoundaries.union(tbBoundaries);

		// Check path/tb-combination
		linkThem = checkLinking(firstBoundaries, pathBoundaries);
		
		return linkThem;
	}
	
	/**
	 * Checks if a path is completely contained in the given boundaries.
	 *
	 * @param firstBoundaries of the symbols
	 * @param pathBoundaries of the path
	 * @return true, if it is contained
	 */
	private boolean checkLinking(final RectF firstBoundaries, final RectF pathBoundaries) {
		boolean linkThem;
		// RectF.contains is true only when the path box lies fully inside. An empty containing box
		// never contains anything.
		if (firstBoundaries.contains(pathBoundaries)) {
			linkThem = true;
		} else {
			linkThem = false;
		}
		return linkThem;
	}
}
