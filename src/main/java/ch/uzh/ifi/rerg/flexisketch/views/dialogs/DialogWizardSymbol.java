/*
 * Walks the user through each symbol in the model whose type is empty, one at a time, in a dialog
 * that does not dim the sketch behind it. onCreate gathers those symbols, and goToNextElement
 * selects the next one, puts the controller in a move state for it and shifts the whole sketch so
 * the symbol lands near mid-screen. Each of the three buttons (skip, add a type through
 * DialogNewType, delete) either moves to the next symbol or, once isLastUnknownSymbol is set,
 * dismisses the wizard. It then shows the link step if any link still lacks a type, and a closing
 * note on cardinalities otherwise.
 */
package ch.uzh.ifi.rerg.flexisketch.views.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import ch.uzh.ifi.rerg.flexisketch.MainActivity;
import ch.uzh.ifi.rerg.flexisketch.R;
import ch.uzh.ifi.rerg.flexisketch.controllers.InputController;
import ch.uzh.ifi.rerg.flexisketch.controllers.states.MoveState;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Elements;
import ch.uzh.ifi.rerg.flexisketch.models.elements.IElement;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Link;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Symbol;
import ch.uzh.ifi.rerg.flexisketch.utils.UserLogging;

import java.util.ArrayList;

public class DialogWizardSymbol extends Dialog {
	/**
	 * Position in collectedUnknownSymbols of the next symbol to show; goToNextElement reads it and
	 * then increments it.
	 */
	private int index = 0;
	/**
	 * Set to this dialog in onCreate so the anonymous listeners can hide, show or dismiss it.
	 */
	private Dialog wizardDialog = null;
	private InputController controller = null;
	/**
	 * Becomes true once index reaches the end of the collected list; every button checks it to
	 * choose between advancing and finishing.
	 */
	private boolean isLastUnknownSymbol = false;
	private RectF boundaries = new RectF(0, 0, 1, 1);
	/**
	 * Extra upward shift in pixels applied when centring a symbol; goToNextElement alternates it
	 * between 100 and 50.
	 */
	private float alternizer = 100;

	/**
	 * Untyped symbols found when the dialog is created, in reverse model order; it stays null
	 * until onCreate runs, which goToNextElement guards against.
	 */
	private ArrayList<IElement> collectedUnknownSymbols;
	private Elements model = null;

	public DialogWizardSymbol(Context context, InputController controller) {
		super(context);
		this.controller = controller;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.wizard_symboltype_title);
		setContentView(R.layout.metamodel_wizard_1);
		wizardDialog = this;
		collectedUnknownSymbols = new ArrayList<IElement>();

		model = Elements.getModel();

		// collect the symbols that have no type here
		// we'll offer a chance to create a type or to discard a symbol
		for (int i = model.getElements().size() - 1; i >= 0; i--) {
			// Elements count as symbols when their class name contains "Symbol", and only those
			// with an empty type are collected; iterating from the end makes the wizard visit them
			// in reverse model order.
			if (model.getElements().get(i).getClass().getName().contains("Symbol")) {
				Symbol s = (Symbol) model.getElements().get(i);
				if (s.getType().isEmpty()) {
					collectedUnknownSymbols.add(s);
				}
			}
		}

		// Selects the first untyped symbol at once; with none collected, size and index are both
		// 0, so isLastUnknownSymbol is already true and the first button press ends the step.
		goToNextElement();

		Button buttonNext = (Button) findViewById(R.id.wizard_next_button_1);
		buttonNext.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserLogging.m("Wizard: skipped the definition of a symbol");
				if (!isLastUnknownSymbol) {
					goToNextElement();
				} else {
					wizardDialog.dismiss();
					if (hasNoLinks()) {
						endOfWizardAlert();
					} else {
						showNextStepAlert();
					}
				}
			}
		});

		Button buttonAdd = (Button) findViewById(R.id.wizard_add_symboltype_button);
		buttonAdd.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.performHapticFeedback(0);
				// we use the already existing dialog
				DialogNewType tdialog = new DialogNewType(v.getContext(), controller);
				tdialog.setCancelable(false);
				tdialog.setOnShowListener(new OnShowListener() {
					@Override
					public void onShow(DialogInterface dialog) {
						// While the new-type dialog is open the wizard is hidden; it cannot be
						// cancelled, and the wizard reappears when it is dismissed.
						wizardDialog.hide();
					}
				});
				tdialog.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						wizardDialog.show();
						// The wizard advances only if the selected element now has a non-empty
						// type; if the dialog closed without one, the same symbol stays selected.
						if (!(Elements.getModel()).getSelectedElement().getType().equals("")) {
							UserLogging.m("Wizard: defined a symbol type: '"
									+ Elements.getModel().getSelectedElement().getType() + "'");
							if (!isLastUnknownSymbol) {
								goToNextElement();
							} else {
								wizardDialog.dismiss();
								if (hasNoLinks()) {
									endOfWizardAlert();
								} else {
									showNextStepAlert();
								}
							}
						}
					}
				});
				tdialog.show();
			}
		});

		Button buttonDelete = (Button) findViewById(R.id.wizard_delete_symbol_button);
		buttonDelete.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.getInstance());
				builder.setTitle("Delete Symbol");
				builder.setMessage("Do you really want to delete this symbol?");
				// Delete is the negative button and Cancel the positive one. Deletion goes through
				// the controller and removes the selected element, which goToNextElement set to
				// the symbol being shown.
				builder.setNegativeButton("Delete", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						UserLogging.m("Wizard: deletes unwanted symbol");
						controller.handleMessage(InputController.MESSAGE_DELETE_SELECTED_ELEMENT, null);
						if (!isLastUnknownSymbol) {
							goToNextElement();
						} else {
							wizardDialog.dismiss();
							if (hasNoLinks()) {
								endOfWizardAlert();
							} else {
								showNextStepAlert();
							}
						}
					}
				});
				builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				builder.show();
			}
		});

	}

	/*
	 * Goes to the next symbol of the previously collected symbols that have no type yet and are to
	 * be typed during the wizzard step where we define the symbol types.
	 */
	private void goToNextElement() {
		int size;
		// Does nothing before onCreate has built the list.
		if (collectedUnknownSymbols != null) {
			size = collectedUnknownSymbols.size();
			if (index < size) {
				(Elements.getModel()).setSelectedElement(collectedUnknownSymbols.get(index));
				controller.setInputState(new MoveState(collectedUnknownSymbols.get(index)));
				// move to center
				IElement element = (Elements.getModel()).getSelectedElement();
				RectF bounds = element.getBoundaries();
				DisplayMetrics displaymetrics = new DisplayMetrics();
				MainActivity.getInstance().getWindowManager().getDefaultDisplay()
						.getMetrics(displaymetrics);
				// The sketch moves by half the screen size minus the symbol's centre, then up by
				// alternizer; e.g. on a 1000x800 display a centre at (300, 500) gives
				// (1000-300-500, 800-500-400-100) = (200, -200) while alternizer is 100.
				int d_height = displaymetrics.heightPixels;
				int d_width = displaymetrics.widthPixels;
				// shift vertically by an alternating offset
				Elements.getModel().moveAll(d_width - bounds.centerX() - d_width * 0.5f,
						d_height - bounds.centerY() - d_height * 0.5f - alternizer);
				// Toggles the offset: 100 becomes 50 and 50 becomes 100.
				if (alternizer > 90) {
					alternizer = 50;
				} else {
					alternizer = 100;
				}
				index++;
			}
			// Checked after the increment, so the flag turns true as soon as the last symbol is
			// shown, and the next button press ends the step.
			if (size == index) {
				isLastUnknownSymbol = true;
			}
		}
	}

	/**
	 * Shows the link wizard with the same bottom-anchored, non-cancellable setup as this dialog.
	 */
	public void showLinkDialog() {
		DialogWizardLink linkwizard = new DialogWizardLink(MainActivity.getInstance(), controller);
		this.setWizardDialog(linkwizard);
	}

	/**
	 * The new instance collects the untyped symbols in its own onCreate, at the moment it is
	 * shown.
	 */
	public void showWizardDialog() {
		DialogWizardSymbol wizard = new DialogWizardSymbol(MainActivity.getInstance(), controller);
		wizard.setWizardDialog(wizard);
	}

	/**
	 * Blocks dismissal by back press or outside touch, anchors the dialog to the bottom of the
	 * screen and removes the background dim before showing it.
	 */
	public void setWizardDialog(Dialog wizard) {
		wizard.setCanceledOnTouchOutside(false);
		wizard.setCancelable(false);
		Window window = wizard.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		wizard.show();
	}

	/**
	 * Used when some link still has an empty type; since it cannot be cancelled, the only way
	 * forward is OK, which opens the link wizard.
	 */
	public void showNextStepAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.getInstance());
		builder.setCancelable(false);
		builder.setTitle("End of Step");
		builder.setMessage("You're reaching the next step, where you can explain the links.");
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				DialogWizardSymbol.this.showLinkDialog();
			}
		});
		builder.show();
	}

	private void endOfWizardAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.getInstance());
		builder.setTitle("Last Step: cardinalities");
		builder.setMessage("Please select each link in the sketch, and select the 'C'-icon to define its cardinalities.");
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				UserLogging.m("Wizard finished");
				DialogWizardSymbol.this.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * Returns false at the first element whose class name contains "Link" and whose type is empty;
	 * otherwise true, also when the model has no links at all.
	 */
	private boolean hasNoLinks() {
		Link l;
		for (int i = (Elements.getModel().getElements()).size() - 1; i >= 0; i--) {
			if (Elements.getModel().getElements().get(i).getClass().getName().contains("Link")) {
				l = (Link) Elements.getModel().getElements().get(i);
				if (l.getType().isEmpty()) {
					return false;
				}
			}
		}
		return true;
	}
}
