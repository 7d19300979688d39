/*
 * Drop target on the type list that deletes the dragged type: at drag start it accepts a clip
 * labelled "type" or plain text and shows its highlight, switches to a hover image while the drag
 * is over it, and on drop sends the first clip item's text to the controller as a delete-type
 * message. Returning false at drag start means Android sends this view no more events for that
 * drag.
 */
package ch.uzh.ifi.rerg.flexisketch.views;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.widget.Button;

import ch.uzh.ifi.rerg.flexisketch.R;
import ch.uzh.ifi.rerg.flexisketch.controllers.InputController;

public class ButtonDeleteType extends Button {
	private InputController controller;

	public ButtonDeleteType(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setController(InputController controller) {
		this.controller = controller;
	}
	
	@Override
	public boolean onDragEvent(DragEvent event) {
		boolean successfullyHandled = false;
		switch (event.getAction()) {
		case DragEvent.ACTION_DRAG_STARTED: {            
			boolean canHandle = false;
			if (event.getClipDescription().getLabel() == "type")
				canHandle = true;
			else
				canHandle = event.getClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN);
			if (canHandle) {
				this.setBackgroundResource(R.drawable.ic_typelist_delete_show);
				invalidate();
				successfullyHandled = true;
			} else {
				successfullyHandled = false;
			}
			break;
		}
		// Leaving the button goes back to the highlight, not the default image, so it stays marked
		// as a target until the drag ends.
		case DragEvent.ACTION_DRAG_EXITED:
			this.setBackgroundResource(R.drawable.ic_typelist_delete_show);
			invalidate();
			successfullyHandled = true;
			break;

		case DragEvent.ACTION_DROP: {
			this.setBackgroundResource(R.drawable.ic_typelist_delete_default);
			invalidate();
							
			// Only the first item of the clip is read, and its text is taken as the type name.
			ClipData.Item item = event.getClipData().getItemAt(0);
			String typeName = (String) item.getText();
			// setController must have been called before any drop reaches this view.
			// delete type
			controller.handleMessage(InputController.MESSAGE_DELETE_TYPE, typeName);
			successfullyHandled = true;
			break;
		}
	
		// Drag end always restores the default image, whether or not the drop landed here.
		case DragEvent.ACTION_DRAG_ENDED:
			this.setBackgroundResource(R.drawable.ic_typelist_delete_default);
			invalidate();
			successfullyHandled = true;
			break;

		case DragEvent.ACTION_DRAG_LOCATION:
			successfullyHandled = true;
			break;

		case DragEvent.ACTION_DRAG_ENTERED:
			this.setBackgroundResource(R.drawable.ic_typelist_delete_hover);
			invalidate();
			successfullyHandled = true;
			break;
		}
		return successfullyHandled;
	}

}
