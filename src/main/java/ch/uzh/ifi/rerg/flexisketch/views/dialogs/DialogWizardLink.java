package ch.uzh.ifi.rerg.flexisketch.views.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import ch.uzh.ifi.rerg.flexisketch.MainActivity;
import ch.uzh.ifi.rerg.flexisketch.R;
import ch.uzh.ifi.rerg.flexisketch.controllers.InputController;
import ch.uzh.ifi.rerg.flexisketch.controllers.states.MoveState;
import ch.uzh.ifi.rerg.flexisketch.metamodels.MMElements;
import ch.uzh.ifi.rerg.flexisketch.metamodels.MMLink;
import ch.uzh.ifi.rerg.flexisketch.metamodels.MMLinkConnection;
import ch.uzh.ifi.rerg.flexisketch.metamodels.Metamodel;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Elements;
import ch.uzh.ifi.rerg.flexisketch.models.elements.IElement;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Link;
import ch.uzh.ifi.rerg.flexisketch.utils.UserLogging;

import java.util.ArrayList;
import java.util.List;

/**
 * Wizard step that walks through sketched links with an empty type. It selects each one and shifts
 * the sketch towards it so the user can assign a type.
 */
public class DialogWizardLink extends Dialog {
    private Dialog d = null;
    private ArrayList<IElement> collectedUnknownLinks;
    private Elements model;
    private InputController controller;
    private int index = 0;
    private boolean isLastUnknownSymbol = false;
    private float alternizer = 100;
    private ArrayList<Link> connsToDefine;

    /**
     * View Controller for dialog that appears after completing the
     * Symbols Wizard of this application. Instructs the user find and
     * define the link types of his sketched links in this Sketch.
     *
     * @param context    Context to create dialogView
     * @param controller InputController to find user's sketched elements
     */
    public DialogWizardLink(Context context, InputController controller) {
        super(context);
        this.controller = controller;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // set title
        super.onCreate(savedInstanceState);
        setTitle(R.string.define_link_type);
        setContentView(R.layout.metamodel_wizard_2);
        d = this;
        // collect all elements to define.
        collectedUnknownLinks = new ArrayList<>();
        model = Elements.getModel();

        // Untyped links are collected in reverse model order. Elements whose class name contains
        // "Link" are cast to Link, so each of them must be one.
        for (int i = model.getElements().size() - 1; i >= 0; i--) {
            if (model.getElements().get(i).getClass().getName().contains("Link")) {
                Link link = (Link) model.getElements().get(i);
                if (link.getType().isEmpty()) {
                    collectedUnknownLinks.add(link);
                }
            }
        }

        // With no untyped links, index and size are both 0, so isLastUnknownSymbol is set and the
        // first Next press ends this step.
        goToNextElement();

        // listeners
        // nextStepButton
        Button buttonNext = (Button) findViewById(R.id.wizard_next_button_2);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!isLastUnknownSymbol) {
                    goToNextElement();
                } else {
                    //dismiss this dialog
                    d.dismiss();
                    //next step of wizard
                    prepareNextStep();
                }
            }
        });

        // buttonDefine
        Button buttonAdd = (Button) findViewById(R.id.wizard_add_linktype_button);
        buttonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                DialogNewType tdialog = new DialogNewType(v.getContext(), controller);
                tdialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        d.hide();
                    }
                });
                tdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        d.show();
                        // Only advances once the selected link has a type. If it is left untyped,
                        // the wizard reappears on the same link.
                        if (!Elements.getModel().getSelectedElement().getType().equals("")) {
                            UserLogging.m("Wizard: defined a link type: '" + Elements.getModel().getSelectedElement().getType() + "'");
                            // does user wants to continue?
                            if (!isLastUnknownSymbol && hasUnknownLinks()) {
                                goToNextElement();
                            } else {
                                d.dismiss();
                                prepareNextStep();
                            }
                        }
                    }
                });
                tdialog.show();
            }
        });
    }

    /**
     * Initialises a given dialog for this wizard so user can only interact with this dialog.
     *
     * @param wizard Dialog to use as an interactive dialog for this wizard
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
     * Shows the closing message view of this wizard.
     */
    private void prepareNextStep() {
        endOfWizardAlert();
    }

    private void goToNextElement() {

        if (collectedUnknownLinks != null) {
            // Refreshing first drops links deleted since the last step, so index never points at a
            // removed element.
            refreshModel();
            index = getIndexOfNextUnknown();
            int size = collectedUnknownLinks.size();
            // find this link symbol somewhere in the sketch
            if (index < size) {
                // get link symbol
                Elements.getModel().setSelectedElement(collectedUnknownLinks.get(index));
                controller.setInputState(new MoveState(collectedUnknownLinks.get(index)));
                IElement element = Elements.getModel().getSelectedElement();
                // move the sketch so the link is near the screen centre, alternating the vertical offset
                if (element.getClass().getName().contains("Link")) {
                    Link link = (Link) element;
                    PointF point = link.getOrigin();

                    DisplayMetrics displaymetrics = new DisplayMetrics();
                    MainActivity.getInstance().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                    int d_height = displaymetrics.heightPixels;
                    int d_width = displaymetrics.widthPixels;

                    // Example: an 800x1200 display, a link origin at (100, 300) and alternizer 100
                    // give moveAll(300, 200). That puts the origin at (400, 500), 100 px above the
                    // centre. The next link uses 50.
                    Elements.getModel().moveAll(d_width - point.x - d_width * 0.5f, d_height - point.y - d_height * 0.5f - alternizer);
                    // Alternating between 100 and 50 places consecutive links at different
                    // heights.
                    if (alternizer > 90) {
                        alternizer = 50;
                    } else {
                        alternizer = 100;
                    }
                }
                index++;
            }

            if (size == index) {
                isLastUnknownSymbol = true;
            }
        }

    }

    /**
     * Alert showing the user the next step of this wizard
     */
    public void showNextStepAlert() {
        // show last message on view
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.getInstance());
        builder.setCancelable(false);
        builder.setTitle("End of Step");
        builder.setMessage("You're reaching the next step, where you can explain the cardinalities.");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //next alert dialog initialised
                showCardDialog();

            }

        });
        builder.show();
    }

    /**
     * Initialises new CardinalityDialog
     */
    public void showCardDialog() {
        // Opens the cardinality step through setWizardDialog, so it gets the same non-cancellable,
        // bottom-docked window.
        DialogWizardCardinality cardwizard = new DialogWizardCardinality(MainActivity.getInstance(), controller);
        cardwizard.setConnsToDefine(connsToDefine);
        setWizardDialog(cardwizard);
    }

    /**
     * Rebuilds the collected list from the current model by matching IDs. Removed links drop out,
     * the collected order is kept, and the entries become the model's own instances.
     */
    public void refreshModel() {
        ArrayList<IElement> arr = new ArrayList<>();
        List<IElement> modelElems = Elements.getModel().getElements();
        // check which unknown elements are still existing
        for (IElement el :
                collectedUnknownLinks) {
            for (IElement element :
                    modelElems) {
                if (el.getID() == element.getID()) {
                    arr.add(element);
                }
            }
        }
        // set this new arraylist to the unknown arraylist
        collectedUnknownLinks.clear();
        // clear acts on the old list only. The field then refers to the freshly built list.
        collectedUnknownLinks = arr;
    }

    /**
     * Returns the first untyped entry at or after index. If no untyped entry remains there, it
     * returns the list size.
     */
    private int getIndexOfNextUnknown() {
        int i;
        for (i = index; i < collectedUnknownLinks.size(); i++) {
            if (collectedUnknownLinks.get(i).getType().isEmpty()) {
                return i;
            }
        }
        i = collectedUnknownLinks.size();
        return  i;
    }

    /**
     * Returns true as soon as any link in the model has an empty type.
     */
    private boolean hasUnknownLinks() {
        boolean hasNoUndefTypes = true;

        for (int i = model.getElements().size() - 1; i >= 0; i--) {
            if (model.getElements().get(i).getClass().getName().contains("Link")) {
                Link link = (Link) model.getElements().get(i);
                if (link.getType().isEmpty()) {
                    return true;
                } else {
                    hasNoUndefTypes = false;
                }
            }
        }
        return hasNoUndefTypes;
    }

    private ArrayList<Link> getConnsToDefine() {
        Metamodel.inferMetamodel();
        List<IElement> sketchedElements = Elements.getModel().getElements();
        // iterate thru all sketched elements
        for (int i = 0; i < sketchedElements.size(); i++) {
            // look for elements that are links
            if (sketchedElements.get(i).getClass().getName().contains("Link")) {
                Link link = ((Link) sketchedElements.get(i));
                // get type of the end symbols
                String fromType = link.getFirstSymbol().getType();
                String toType = link.getSecondSymbol().getType();
                // look up the metamodel link type of this sketched link
                MMLink mmLink = MMElements.getMetaModel().getLink(sketchedElements.get(i).getType());
                if (mmLink != null) {
                    // if MMLink found, get its connections
                    List<MMLinkConnection> linkConnections = mmLink.getConnections();
                    for (int k = 0; k < linkConnections.size(); k++) {
                        // check the connections
                        MMLinkConnection conn = linkConnections.get(k);
                        // same fromNodeType?
                        boolean sameFrom = conn.getFromNodeType().getType().equalsIgnoreCase(fromType);
                        if (sameFrom) {
                            // same toNodeType?
                            conn.getToNodeType().getType().equalsIgnoreCase(toType);
                        }
                    }
                }
            }
        }
        return null;
    }

    private void endOfWizardAlert() {
        // show last message on view
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.getInstance());
        // Not cancellable, so the alert closes only through OK, which logs the finish.
        builder.setCancelable(false);
        builder.setTitle("Last Step: cardinalities");
        builder.setMessage("Please select each link in the sketch, and select the 'C'-icon to define its cardinalities.");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UserLogging.m("Wizard finished");
                // Dismisses this wizard, which was already dismissed before the alert was shown.
                dismiss();
            }

        });
        builder.show();
    }

}
