package ch.uzh.ifi.rerg.flexisketch.views.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import ch.uzh.ifi.rerg.flexisketch.MainActivity;
import ch.uzh.ifi.rerg.flexisketch.R;
import ch.uzh.ifi.rerg.flexisketch.controllers.InputController;
import ch.uzh.ifi.rerg.flexisketch.metamodels.MMElements;
import ch.uzh.ifi.rerg.flexisketch.metamodels.MMLink;
import ch.uzh.ifi.rerg.flexisketch.metamodels.MMLinkConnection;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Elements;
import ch.uzh.ifi.rerg.flexisketch.models.elements.IElement;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Link;
import ch.uzh.ifi.rerg.flexisketch.utils.UserLogging;

import java.util.ArrayList;
import java.util.List;

/**
 * Wizard step that walks through metamodel link connections whose cardinalities the user has not
 * fully set. For each one it selects a sketched link of that connection's link type.
 */
public class DialogWizardCardinality extends Dialog {
    private Dialog d = null;
    private int linkIndex = 0;
    private int connectionIndex = 0;
    private boolean hasSwitchedToFromNode = false;
    private EditText minText;
    private EditText maxText;
    private String min = "";
    private String max = "";
    private String fromSymbol = "";
    private String toSymbol = "";
    private int index = 0;
    private ArrayList<MMLinkConnection> collectedConns;
    private ArrayList<MMLink> collectedLinks;
    private MMElements metamodel;
    private boolean isLastUnknownConn = false;
    private InputController controller;
    private ArrayList<Link> connsToDefine = null;

    /**
     * View Controller for dialog that appears after completing the link
     * wizard. Instructs the user to define cardinalities for his defined
     * Links.
     *
     * @param context    Context to create dialogView
     * @param controller InputController to find user's sketched links
     */
    public DialogWizardCardinality(Context context, InputController controller) {
        super(context);
        this.controller = controller;
    }

    /**
     * View Controller for dialog that appears after completing the link
     * wizard. Instructs the user to define cardinalities for his defined
     * Links.
     *
     * @param context         Context to create dialogView
     * @param controller      InputController to find user's sketched links
     * @param linkIndex       index of the link type we're editing
     * @param connectionIndex index of the link connection we're editing in this moment
     * @param switched        boolean value, so we know if we're defining the fromNode
     *                        (first symbol of a connection) or the toNode (second symbol).
     */
    public DialogWizardCardinality(Context context, InputController controller, int linkIndex, int connectionIndex, boolean switched) {
        super(context);
        this.controller = controller;
        this.linkIndex = linkIndex;
        this.connectionIndex = connectionIndex;
        hasSwitchedToFromNode = switched;

    }

    /**
     * Sets the links whose connections are still to be defined.
     *
     * @param links for which connections are unknown
     */
    public void setConnsToDefine(ArrayList<Link> links) {
        connsToDefine = links;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // set title
        super.onCreate(savedInstanceState);
        setTitle("Define amount of possible connections");
        setContentView(R.layout.metamodel_wizard_3);
        // d holds this dialog so the anonymous listeners below can hide, show and dismiss it.
        d = this;
        // init lists
        collectedLinks = new ArrayList<>();
        collectedConns = new ArrayList<>();
        metamodel = MMElements.getMetaModel();

        // collect all connections in metainfered mm.
        for (int i = MMElements.getMetaModel().getLinkTypes().size() - 1; i >= 0; i--) {
            List<MMLinkConnection> conns = MMElements.getMetaModel().getLinkTypes().get(i).getConnections();

            for (int k = 0; k < conns.size(); k++) {
                // all connections with declared linkSymbols, fromNode and toNode
                if (!conns.get(k).getLinkType().getType().equals("") && !conns.get(k).getFromNodeType().getType().equals("") && !conns.get(k).getToNodeType().getType().equals("")) {
                    // at least one of the connections' cardinalities is not yet defined by user
                    if (!conns.get(k).isToMaxByUser() || !conns.get(k).isToMinByUser() || !conns.get(k).isFromMaxByUser() || !conns.get(k).isFromMinByUser()) {
                        collectedConns.add(conns.get(k));
                    }
                }
            }
        }

        // On an empty list this only sets isLastUnknownConn, so the first button press ends the
        // wizard.
        goToNextElement();

        // listeners
        // skipStepButton
        Button buttonSkip = (Button) findViewById(R.id.wizard_next_button_33);
        buttonSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserLogging.m("Wizard: skipped cardinality definitions of link type '" + "." + "'");

                if (!isLastUnknownConn) {
                    goToNextElement();
                } else {
                    d.dismiss();
                    endOfWizardAlert();
                }
            }
        });

        // buttonDefine
        Button buttonDef = (Button) findViewById(R.id.wizard_add_cardinalities_button);
        buttonDef.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                DialogEditCardinalities tdialog = new DialogEditCardinalities(v.getContext(), controller);
                tdialog.setCancelable(false);
                tdialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        // Hiding instead of dismissing keeps this wizard alive, so onDismiss below
                        // can show it again and move on.
                        d.hide();
                    }
                });
                tdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Advances on every close of the editor, whether or not the user changed
                        // anything.
                        d.show();
                        UserLogging.m("Wizard: tried to define cardinalities (check other msg whether user did it)");
                        if (!isLastUnknownConn) {
                            goToNextElement();
                        } else {
                            d.dismiss();
                            endOfWizardAlert();
                        }
                    }
                });
                tdialog.show();

            }
        });

    }

    private void goToNextElement() {

        if (collectedConns != null) {
            int size = collectedConns.size();
            System.out.println("" + collectedConns.size() + ", " + index);
            // find this link type somewhere in the sketch
            if (index < size) {
                // get linkSymbol
                MMLink mmlink = collectedConns.get(index).getLinkType();
                // The first element of this type that is a Link gets selected. If there is none,
                // the previous selection stays, but index still advances.
                List<IElement> elements = Elements.getModel().getElementsWithType(mmlink.getType());
                for (int k = 0; k < elements.size(); k++) {
                    // select first appearance of this link type
                    if (elements.get(k) instanceof Link) {
                        Elements.getModel().setSelectedElement(elements.get(k));
                        break;
                    }
                }
                index++;
            }

            // Example: with 3 connections, index becomes 3 on the third call. The next button
            // press then ends the wizard instead of advancing.
            if (size == index) {
                isLastUnknownConn = true;
            }
        }

    }

    /**
     * Final alert of the whole wizard. Its OK button logs the finish and dismisses this dialog,
     * which is already dismissed before the alert is shown.
     */
    private void endOfWizardAlert() {
        // show last message on view
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.getInstance());
        builder.setTitle("End of Wizard");
        builder.setMessage("There are no more missing definitions at the moment. Feel free to start me again at a later time.");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UserLogging.m("Wizard finished");
                dismiss();
            }

        });
        builder.show();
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
        // Docking at the bottom without dimming keeps the sketch visible while links are being
        // selected above the wizard.
        window.setGravity(Gravity.BOTTOM);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        wizard.show();
    }

}
