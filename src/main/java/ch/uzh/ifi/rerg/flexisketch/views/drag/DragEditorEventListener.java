/*
 * Lets the editor accept type names dragged from the type list, and turns a dropped symbol type
 * into an insert request to the editor's controller at the drop position.
 */
package ch.uzh.ifi.rerg.flexisketch.views.drag;

import android.content.ClipData;
import android.content.ClipDescription;
import android.view.DragEvent;
import android.view.View;

import ch.uzh.ifi.rerg.flexisketch.controllers.InputController;
import ch.uzh.ifi.rerg.flexisketch.models.elements.types.TypeLibrary;
import ch.uzh.ifi.rerg.flexisketch.utils.InputValuesSymbol;
import ch.uzh.ifi.rerg.flexisketch.views.Editor;

// An event listener for the main editor to allow symbols to be dropped from the type list
public class DragEditorEventListener implements View.OnDragListener {
	private Editor view;

	public DragEditorEventListener(Editor view) {
		this.view = view;
	}

	@Override
	public boolean onDrag(View v, DragEvent event) {
		switch (event.getAction()) {
		// Returning true here accepts the drag; a false return makes Android send no further
		// events for it, so only drags labelled "type" or carrying plain text are followed.
		case DragEvent.ACTION_DRAG_STARTED:
			if (event.getClipDescription().getLabel() == "type"
					|| event.getClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN))
				return true;
			break;
		case DragEvent.ACTION_DRAG_ENTERED:
			return true;
		case DragEvent.ACTION_DRAG_LOCATION:
			return true;
		case DragEvent.ACTION_DRAG_EXITED:
			return true;
		case DragEvent.ACTION_DROP:
			// Only the first clip item is read, and its text is taken as the type name; a link
			// type consumes the drop without inserting anything.
			ClipData.Item item = event.getClipData().getItemAt(0);
			String typeName = (String) item.getText();
			if (TypeLibrary.getLibrary().containsLinkType(typeName))
				return true;
			
			// The drop coordinates become the position of the inserted symbol.
			InputValuesSymbol values = new InputValuesSymbol(event.getX(), event.getY(), typeName);
			view.getController().handleMessage(InputController.MESSAGE_INSERT_TYPE,
					values);
			return true;
		case DragEvent.ACTION_DRAG_ENDED:
			return true;
		default:
			break;
		}
		return false;
	}
}
