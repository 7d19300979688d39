package ch.uzh.ifi.rerg.flexisketch.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ch.uzh.ifi.rerg.flexisketch.Configurations;
import ch.uzh.ifi.rerg.flexisketch.R;
import ch.uzh.ifi.rerg.flexisketch.controllers.InputController;
import ch.uzh.ifi.rerg.flexisketch.metamodels.MMElements;
import ch.uzh.ifi.rerg.flexisketch.metamodels.MMLink;
import ch.uzh.ifi.rerg.flexisketch.metamodels.MMLinkConnection;
import ch.uzh.ifi.rerg.flexisketch.metamodels.Metamodel;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Elements;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Link;
import ch.uzh.ifi.rerg.flexisketch.utils.UserLogging;

/**
 * Edits the cardinalities of the selected link's relation in the metamodel: how many links of
 * its type an element of the from type and of the to type may have (min and max). The values are
 * stored on the metamodel connection as set by the user, so a later inference keeps them.
 */
public class DialogEditCardinalities extends Dialog {

	private InputController controller;

	private MMLinkConnection connection;

	private EditText fromMin, fromMax, toMin, toMax;

	public DialogEditCardinalities(Context context, InputController controller) {
		super(context);
		this.controller = controller;
	}

	/**
	 * Infers the metamodel from the sketch first (not while it is locked), so the selected
	 * relation has its connection, then shows the dialog.
	 */
	public void setupAndShow() {
		if (!Configurations.LOCKED) {
			Metamodel.inferMetamodel();
		}
		show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.dialog_edit_cardinalities_title);
		setContentView(R.layout.old_dialog_edit_cardinalities);

		final Dialog dialog = this;
		connection = findConnection();

		TextView fromType = (TextView) findViewById(R.id.dialog_edit_cardinalities_from_type);
		TextView toType = (TextView) findViewById(R.id.dialog_edit_cardinalities_to_type);
		fromMin = (EditText) findViewById(R.id.dialog_edit_cardinalities_from_min);
		fromMax = (EditText) findViewById(R.id.dialog_edit_cardinalities_from_max);
		toMin = (EditText) findViewById(R.id.dialog_edit_cardinalities_to_min);
		toMax = (EditText) findViewById(R.id.dialog_edit_cardinalities_to_max);
		if (connection != null) {
			fromType.setText(connection.getFromNodeType().getType());
			toType.setText(connection.getToNodeType().getType());
			fromMin.setText(Integer.toString(connection.getFromMin()));
			fromMax.setText(Integer.toString(connection.getFromMax()));
			toMin.setText(Integer.toString(connection.getToMin()));
			toMax.setText(Integer.toString(connection.getToMax()));
		}

		Button buttonOk = (Button) findViewById(R.id.dialog_edit_cardinalities_button_ok);
		buttonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (setCardinalities()) {
					dialog.dismiss();
				}
			}
		});

		Button buttonCancel = (Button) findViewById(R.id.dialog_edit_cardinalities_button_cancel);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserLogging.m("Edit Cardinalities Dialog canceled");
				dialog.dismiss();
			}
		});
	}

	/**
	 * The connection of the selected link's type between the types of its two ends, looked up in
	 * either direction; null if the metamodel has none.
	 */
	private MMLinkConnection findConnection() {
		if (!(Elements.getModel().getSelectedElement() instanceof Link)) {
			return null;
		}
		Link link = (Link) Elements.getModel().getSelectedElement();
		MMLink mmLink = MMElements.getMetaModel().getLink(link.getType());
		String from = link.getFirstSymbol().getType();
		String to = link.getSecondSymbol().getType();
		if (mmLink != null) {
			for (MMLinkConnection conn : mmLink.getConnections()) {
				String connFrom = conn.getFromNodeType().getType();
				String connTo = conn.getToNodeType().getType();
				if (connFrom.equals(from) && connTo.equals(to) || connFrom.equals(to) && connTo.equals(from)) {
					return conn;
				}
			}
		}
		return null;
	}

	/**
	 * Stores the four values; whole numbers only, otherwise a message is shown and nothing is
	 * stored.
	 */
	private boolean setCardinalities() {
		if (connection == null) {
			return true;
		}
		try {
			int fMin = Integer.parseInt(fromMin.getText().toString().trim());
			int fMax = Integer.parseInt(fromMax.getText().toString().trim());
			int tMin = Integer.parseInt(toMin.getText().toString().trim());
			int tMax = Integer.parseInt(toMax.getText().toString().trim());
			connection.setFromMin(fMin, true);
			connection.setFromMax(fMax, true);
			connection.setToMin(tMin, true);
			connection.setToMax(tMax, true);
		} catch (NumberFormatException e) {
			Toast.makeText(getContext(), R.string.dialog_edit_cardinalities_no_number, Toast.LENGTH_SHORT).show();
			return false;
		}
		UserLogging.m("Defined the cardinalities of link type '" + connection.getLinkType().getType() + "' between '"
				+ connection.getFromNodeType().getType() + "' and '" + connection.getToNodeType().getType() + "'");
		return true;
	}
}
