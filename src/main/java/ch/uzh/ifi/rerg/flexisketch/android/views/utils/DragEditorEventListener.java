/*
 * Accepts drags onto the editor view and, on drop, inserts a type at the drop location through the
 * editor's controller. A drag is taken only if its clip description is labelled "type" or carries
 * plain text, and every later event in that drag is answered with true. On drop, the text of the
 * first clip item names the type. Names the controller reports as link types are consumed without
 * insertion. Any other name becomes an InputValuesElement at the drop point, converted to world
 * coordinates.
 */
package ch.uzh.ifi.rerg.flexisketch.android.views.utils;

import android.content.ClipData;
import android.content.ClipDescription;
import android.text.TextUtils;
import android.view.DragEvent;
import android.view.View;

import ch.uzh.ifi.rerg.flexisketch.android.views.Editor;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.InputValuesElement;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.Controller;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.PointJ;

public class DragEditorEventListener implements View.OnDragListener {
	private Editor view;
	
	public DragEditorEventListener(Editor view) {
		this.view = view;
	}
	
	@Override
	public boolean onDrag(View v, DragEvent event) {
		boolean isEventListened = false;
		ClipData.Item clipItem;
		String typeName;
		
		switch(event.getAction()) {
		  case DragEvent.ACTION_DRAG_STARTED:
			// Returning false here tells Android this view wants no further events for this drag.
			isEventListened =   TextUtils.equals(event.getClipDescription().getLabel(), "type") 
							|| event.getClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN);
			break;
		  case DragEvent.ACTION_DRAG_ENTERED:
			isEventListened = true;
			break;
		  case DragEvent.ACTION_DRAG_LOCATION:
			isEventListened = true;
			break;
		  case DragEvent.ACTION_DRAG_EXITED:
			isEventListened = true;
			break;		
		  case DragEvent.ACTION_DROP:
			clipItem = event.getClipData().getItemAt(0);
			typeName = (String) clipItem.getText();
			
			Controller controller = getController();
			// A link type dropped here creates no element, yet the drop still counts as handled.
			if(controller.typeLibraryContainsLinkType(typeName)) {
				isEventListened = true;
				break;
			}
			
			// The drop position from the event, in world coordinates, becomes the position of the inserted type.
			PointJ drop = controller.getWorldPoint(event.getX(), event.getY());
			InputValuesElement inputValuesElement = new InputValuesElement(drop.x, drop.y, typeName);
			controller.insertType(inputValuesElement);
			isEventListened = true;
			break;
		  case DragEvent.ACTION_DRAG_ENDED:
			isEventListened = true;		  
			break;
		}
		return isEventListened;
	}
	
	private Controller getController() {
		return view.getController();		
	}
}
