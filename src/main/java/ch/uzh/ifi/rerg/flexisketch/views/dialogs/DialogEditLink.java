/*
 * Lets the user pick one of six line styles for the selected link and sends the choice to the
 * input controller. Every style click writes into one shared appearance, highlights the matching
 * button and makes that appearance the one OK sends. Before any click, OK sends the link's own
 * appearance. The dialog must be built while a Link is selected, and Cancel or a touch outside
 * closes it without sending anything.
 */
package ch.uzh.ifi.rerg.flexisketch.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import ch.uzh.ifi.rerg.flexisketch.R;
import ch.uzh.ifi.rerg.flexisketch.controllers.InputController;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Elements;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Link;
import ch.uzh.ifi.rerg.flexisketch.models.elements.linkAppearances.LinkAppearance;
import ch.uzh.ifi.rerg.flexisketch.utils.UserLogging;

public class DialogEditLink extends Dialog {

	private InputController controller;

	private Button buttonLine;
	private Button buttonArrow;
	private Button buttonDoubleArrow;
	private Button buttonArrowClosed;
	private Button buttonDashed;
	private Button buttonArrowDashed;

	/**
	 * The style id, 0 to 5 in the button order below. An id outside that range leaves every button
	 * unhighlighted.
	 */
	private int visual = 0;

	private LinkAppearance currentAppearance;
	/**
	 * Reused by every style click, so each click overwrites the previous choice.
	 */
	private LinkAppearance newAppearance = new LinkAppearance();

	public DialogEditLink(Context context, InputController controller) {
		super(context);
		this.controller = controller;
		// Read once at construction, so the dialog starts from the selected link's appearance at
		// that time.
		this.currentAppearance = getCurrentLinkAppearance();
	}

	private LinkAppearance getCurrentLinkAppearance() {
		// The selected element must be a Link here, or the cast throws.
		return ((Link) Elements.getModel().getSelectedElement()).getAppearance();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.dialog_edit_link_title);
		setContentView(R.layout.dialog_edit_link);
		setCanceledOnTouchOutside(true);


		// Taken from the link's stored id; setDialogAppearance at the end of onCreate then draws
		// the highlight.
		visual = currentAppearance.getLinkAppearanceID();

		buttonLine = (Button) findViewById(R.id.dialog_edit_link_button_line);
		buttonLine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setAppearance(0);
			}
		});
		buttonArrow = (Button) findViewById(R.id.dialog_edit_link_button_arrow);
		buttonArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setAppearance(1);
			}
		});
		buttonDoubleArrow = (Button) findViewById(R.id.dialog_edit_link_button_double_arrow);
		buttonDoubleArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setAppearance(2);
			}
		});
		buttonArrowClosed = (Button) findViewById(R.id.dialog_edit_link_button_arrowclosed);
		buttonArrowClosed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setAppearance(3);
			}
		});
		buttonDashed = (Button) findViewById(R.id.dialog_edit_link_button_dashed);
		buttonDashed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setAppearance(4);
			}
		});
		buttonArrowDashed = (Button) findViewById(R.id.dialog_edit_link_button_arrowdashed);
		buttonArrowDashed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setAppearance(5);
			}
		});

		Button buttonOk = (Button) findViewById(R.id.dialog_edit_link_button_ok);
		final Dialog dlg = this;
		buttonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Sends whatever setDialogAppearance stored last: the link's own appearance if no
				// style was clicked, otherwise the shared newAppearance. The link's own one is sent
				// as a copy, since the edit copies the style into it.
				// edit link
				controller.handleMessage(InputController.MESSAGE_EDIT_LINK, new LinkAppearance(currentAppearance.getStartArrow(), currentAppearance.getEndArrow(), currentAppearance.getLine()));
				// The log and dismiss happen only after handleMessage returns, so an exception
				// there leaves the dialog open.
				UserLogging.s("Edit Link Dialog closed by OK");
				dlg.dismiss();
			}
		});
		
		Button buttonCancel = (Button) findViewById(R.id.dialog_edit_link_button_cancel);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				UserLogging.s("Edit Link Dialog canceled");
				dlg.dismiss();
			}
		});
		// This must follow the lookup of all six buttons, since it sets each button's background.
		setDialogAppearance(currentAppearance);
	}

	/**
	 * The parameter shadows the field, so the field is assigned explicitly for setDialogAppearance
	 * to highlight the new id.
	 */
	private void setAppearance(int visual) {
		this.visual = visual;
		newAppearance.setLinkAppearance(visual);
		setDialogAppearance(newAppearance);
	}

	/**
	 * The highlight follows the visual field, not the argument's id; the argument only becomes
	 * what OK sends. For example, setAppearance(3) highlights the closed-arrow button.
	 */
	private void setDialogAppearance(LinkAppearance appearance) {
		// Reset visuals
		buttonLine.setBackgroundResource(R.drawable.link_line);
		buttonArrow.setBackgroundResource(R.drawable.link_arrow);
		buttonDoubleArrow.setBackgroundResource(R.drawable.link_double_arrow);
		buttonArrowClosed.setBackgroundResource(R.drawable.link_arrowclosed);
		buttonDashed.setBackgroundResource(R.drawable.link_dashed);
		buttonArrowDashed.setBackgroundResource(R.drawable.link_arrowdashed);

		// Highlight only the currently selected type
		switch (visual) {
		case 0:
			buttonLine.setBackgroundResource(R.drawable.link_line_selected);
			break;
		case 1:
			buttonArrow.setBackgroundResource(R.drawable.link_arrow_selected);
			break;
		case 2:
			buttonDoubleArrow.setBackgroundResource(R.drawable.link_double_arrow_selected);
			break;
		case 3:
			buttonArrowClosed.setBackgroundResource(R.drawable.link_arrowclosed_selected);
			break;
		case 4:
			buttonDashed.setBackgroundResource(R.drawable.link_dashed_selected);
			break;
		case 5:
			buttonArrowDashed.setBackgroundResource(R.drawable.link_arrowdashed_selected);
			break;
		}
		currentAppearance = appearance;
	}
}
