/*
 * Walks the user through setting the cardinalities of every connection of every link type in the
 * metamodel, with one small dialog at the bottom of the screen per step. For each connection, a
 * first dialog edits the to-side minimum and maximum, and a second dialog edits the from-side.
 * After the from-side the wizard moves to the next connection, then to the first connection of the
 * next link type, and ends with an alert after the last one. The position (linkIndex,
 * connectionIndex, hasSwitchedToFromNode) is not changed in place but handed to a new instance
 * through the second constructor, and each step dismisses the current dialog before the next one
 * is shown.
 */
package ch.uzh.ifi.rerg.flexisketch.views.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ch.uzh.ifi.rerg.flexisketch.MainActivity;
import ch.uzh.ifi.rerg.flexisketch.R;
import ch.uzh.ifi.rerg.flexisketch.controllers.InputController;
import ch.uzh.ifi.rerg.flexisketch.metamodels.MMElements;
import ch.uzh.ifi.rerg.flexisketch.metamodels.MMLink;
import ch.uzh.ifi.rerg.flexisketch.metamodels.MMLinkConnection;

import java.util.ArrayList;

/**
 * This class CopyOfDialogWizardCardinality defines a wizard dialog.
 * Its purpose is to guide the user through a 
 * cardinality definition.
 */
public class CopyOfDialogWizardCardinality extends Dialog {

	private InputController controller;
	private MMElements metamodel;
	/**
	 * Self reference set in onCreate, so the listener and the step methods can dismiss this
	 * instance.
	 */
	private Dialog d = null;
	private int linkIndex = 0;
	private int connectionIndex = 0;
	/**
	 * False while the to-side values are edited and true for the from-side; it chooses which
	 * getters fill the fields and which setters store the input.
	 */
	private boolean hasSwitchedToFromNode = false;
	private String min = "", max = "";
	private String fromSymbol = "", toSymbol = "";
	/**
	 * Link types copied from the metamodel in onCreate; linkIndex selects one of them and
	 * connectionIndex selects one of its connections.
	 */
	private ArrayList<MMLink> collectedLinks;
	private EditText minText, maxText;
	
	//constructors
	public CopyOfDialogWizardCardinality(Context context,
			InputController controller) {
		super(context);
		this.controller = controller;
	}
	
	/**
	 * Opens a later step; linkIndex must name an existing link type, and connectionIndex an
	 * existing connection whenever that link has any.
	 */
	public CopyOfDialogWizardCardinality(Context context,
			InputController controller, int linkIndex, int connectionIndex, boolean hasSwitchedToIndex) {
		super(context);
		this.controller = controller;
		this.linkIndex = linkIndex;
		this.connectionIndex = connectionIndex;
		this.hasSwitchedToFromNode  = hasSwitchedToIndex;
	}

	//Android on create method
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Define amount of possible connections"); //Sets the title
		setContentView(R.layout.metamodel_wizard_2); //Inflates the View
		d = this;
		
		
		collectedLinks = new ArrayList<MMLink>();
		metamodel = MMElements.getMetaModel();
		
		for(MMLink l : metamodel.getLinkTypes()) {
			this.collectedLinks.add(l);
		}
		//set listener for add button
		final Button buttonAdd = (Button) findViewById(R.id.wizard_add_card_button);
		buttonAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A link type without connections has nothing to set, so the dialog just closes.
				if(collectedLinks.get(linkIndex).getConnections().isEmpty()) {
					d.dismiss();
					return;
				}
				// The input is checked before the dialog closes. If either field does not hold an
				// integer, the dialog stays open so the input can be corrected.
				try {
					Integer.valueOf(minText.getText().toString());
					Integer.valueOf(maxText.getText().toString());
				} catch (NumberFormatException e) {
					return;
				}
				// The dialog is dismissed before the values are stored, and the store methods then
				// open the next step.
				d.dismiss();

				//get user input and set cardinality
				if(!hasSwitchedToFromNode) {
					setToConnectionType();
				} else {
					setFromConnectionType();
				}
			}
		});
		
		//show symbols and current min/max
		TextView symbolFrom = (TextView) findViewById(R.id.textView_Symbol_1);
		
		TextView symbolTo = (TextView) findViewById(R.id.textView_Symbol_2);
		
		minText = (EditText) findViewById(R.id.editText_min_card);
		maxText = (EditText) findViewById(R.id.editText_max_card);
		MMLinkConnection actualConnection;
		
		
		// In the to-side step the fields show toMin and toMax, and the labels read from-node then
		// to-node; for example, a connection with toMin 0 and toMax 1 pre-fills "0" and "1". With
		// no connections the fields stay empty.
		if(!collectedLinks.get(linkIndex).getConnections().isEmpty() && !hasSwitchedToFromNode) {
			actualConnection = collectedLinks.get(linkIndex).getConnections().get(connectionIndex);
			int minTo = actualConnection.getToMin();
			int maxTo = actualConnection.getToMax();
			min = Integer.toString(minTo);
			max = Integer.toString(maxTo);
			minText.setText(min, TextView.BufferType.EDITABLE);
			maxText.setText(max, TextView.BufferType.EDITABLE);
			fromSymbol = actualConnection.getFromNodeType().getType();
			toSymbol = actualConnection.getToNodeType().getType();
			
			symbolFrom.setText(" "+ fromSymbol + " ");
			symbolTo.setText(" "+ toSymbol + " ");				
		}
		
		// In the from-side step the labels are swapped, so the left label names the to node and
		// the right label the from node, matching the fromMin and fromMax values shown.
		if(!collectedLinks.get(linkIndex).getConnections().isEmpty() && hasSwitchedToFromNode) {
			actualConnection = collectedLinks.get(linkIndex).getConnections().get(connectionIndex);
			int minFrom = actualConnection.getFromMin();
			int maxFrom = actualConnection.getFromMax();
			min = Integer.toString(minFrom);
			max = Integer.toString(maxFrom);
			minText.setText(min, TextView.BufferType.EDITABLE);
			maxText.setText(max, TextView.BufferType.EDITABLE);
			fromSymbol = actualConnection.getToNodeType().getType();
			toSymbol = actualConnection.getFromNodeType().getType();
			
			symbolFrom.setText(" "+ fromSymbol + " ");
			symbolTo.setText(" "+ toSymbol + " ");				
		}
	}
	
	//method for next connection
	private void goToNextConnection() {
		// Counts connections in the live metamodel, not in collectedLinks. For example, with 3
		// connections, connectionIndex 2 equals 3 - 1, so this is the last one: if linkIndex is
		// also the last link index the end alert appears, otherwise the next dialog starts at
		// linkIndex + 1 with connection 0.
		int actualLinkConnections = MMElements.getMetaModel().getLinkTypes().get(linkIndex).getConnections().size();
		d.dismiss();
		if(connectionIndex == actualLinkConnections -1) { //when at the last connection of the link...
			if(linkIndex == MMElements.getMetaModel().getLinkTypes().size()-1) { //last link is reached
				endOfWizardAlert();
			} else {
				//reset Connection Index
				connectionIndex = 0;
				
				final CopyOfDialogWizardCardinality dialognext = new CopyOfDialogWizardCardinality(getContext(), controller,
						linkIndex+1, connectionIndex, hasSwitchedToFromNode);
				setWizardDialog(dialognext);
				dialognext.show();
			}
		} else {
			final CopyOfDialogWizardCardinality dialognext = new CopyOfDialogWizardCardinality(getContext(), controller,
					linkIndex, connectionIndex+1, hasSwitchedToFromNode);
			setWizardDialog(dialognext);
			dialognext.show();
		}
	}
	
	//display from Node cardinalities
	private void switchToFromNode() {
		d.dismiss();
		// setToConnectionType has just set hasSwitchedToFromNode to true, so the new dialog for
		// the same connection edits its from-side.
		final CopyOfDialogWizardCardinality dialognext = new CopyOfDialogWizardCardinality(getContext(), controller,
				linkIndex, connectionIndex, hasSwitchedToFromNode);
		setWizardDialog(dialognext);
		dialognext.show();
	}

	//set to Connection
	private void setToConnectionType() {
		// The add button has already checked that both fields parse as integers, so valueOf
		// succeeds here; no relation between min and max is enforced.
		MMLinkConnection actualConnection = collectedLinks.get(linkIndex).getConnections().get(connectionIndex);
		//set toTypeMin and toTypeMax of connection
		String min = minText.getText().toString();
		Integer minValue = Integer.valueOf(min);
		String max = maxText.getText().toString();
		Integer maxValue = Integer.valueOf(max);
		actualConnection.setToMin(minValue, true);
		actualConnection.setToMax(maxValue, true);
		hasSwitchedToFromNode = true;
		switchToFromNode();
	}
	
	//set from Connection
	private void setFromConnectionType() {
		MMLinkConnection actualConnection = collectedLinks.get(linkIndex).getConnections().get(connectionIndex);
		//set fromTypeMin and fromTypeMax of connection
		String min = minText.getText().toString();
		Integer minValue = Integer.valueOf(min);
		String max = maxText.getText().toString();
		Integer maxValue = Integer.valueOf(max);
		actualConnection.setFromMin(minValue, true);
		actualConnection.setFromMax(maxValue, true);
		// Resetting the flag makes the next connection start with its to-side.
		hasSwitchedToFromNode = false;
		goToNextConnection();
	}

	//alert that the last link is done
	private void endOfWizardAlert(){
    	// Built on the activity instance rather than this dialog, which goToNextConnection has
    	// already dismissed.
    	AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.getInstance());
		builder.setTitle("End of Wizard");
		builder.setMessage("There are no more missing definitions at the moment. Feel free to start me again at a later time.");
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				CopyOfDialogWizardCardinality.this.dismiss();
			}
		});
		builder.show();
	}
	
	//set position of dialog to bottom
	public void setWizardDialog(Dialog wizard) {
		wizard.setCanceledOnTouchOutside(false);
		wizard.setCancelable(false);
		Window window = wizard.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		wizard.show();
	}
}
