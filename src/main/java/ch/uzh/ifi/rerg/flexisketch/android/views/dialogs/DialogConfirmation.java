package ch.uzh.ifi.rerg.flexisketch.android.views.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ch.uzh.ifi.rerg.flexisketch.R;
import ch.uzh.ifi.rerg.flexisketch.android.views.utils.ConfirmTypeEnum;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.Controller;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.DataManager;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Logging;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.MessageManager;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.UserMessage;
import ch.uzh.ifi.rerg.flexisketch.java.models.Model;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Asks the user to confirm loading or deleting a stored sketch or type library, or clearing the
 * type library, and does it on OK. A loaded sketch or library is shown at once; loading a sketch
 * also finishes the activity that offered it (the list of sketches). Errors are published by the
 * DataManager. Whoever shows the dialog can refresh its list in an OnDismissListener.
 */
public class DialogConfirmation extends Dialog {

    private static Logger log = LoggerFactory.getLogger(DialogConfirmation.class);

    private Activity activity;
    private Controller controller;
    private String fileName;
    private String title;
    private ConfirmTypeEnum type;

    public DialogConfirmation(Activity activity, Controller controller, String fileName, String title, ConfirmTypeEnum type) {
        super(activity);
        this.activity = activity;
        this.controller = controller;
        this.fileName = fileName;
        this.title = title;
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.dialog_confirmation_title);
        setContentView(R.layout.dialog_confirmation);
        setCanceledOnTouchOutside(true);
        final Dialog dialog = this;

        TextView text = (TextView) findViewById(R.id.dialog_confirmation_text);
        text.setText(title);

        Button buttonOk = (Button) findViewById(R.id.dialog_confirmation_button_ok);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                log.debug(Logging.NEUTRAL, "Confirmation Dialog {} {}, OK pushed", type, fileName);
                confirmed();
                dialog.dismiss();
            }
        });
        Button buttonCancel = (Button) findViewById(R.id.dialog_confirmation_button_cancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                log.debug(Logging.NEUTRAL, "Confirmation Dialog {} canceled", type);
                dialog.dismiss();
            }
        });
    }

    /**
     * Carries out the confirmed action.
     */
    private void confirmed() {
        File externalFilesDir = activity.getExternalFilesDir(null);
        Model model = controller.getModel();

        switch (type) {
            case LOAD_SKETCH:
                // Nothing stays selected or half drawn from the sketch that is replaced.
                controller.release();
                controller.releaseSelectedElement();
                // The sketch brings its own types, so the library of the old sketch goes (see
                // TypeLibrary.clear).
                model.clearTypeLibrary();
                if (DataManager.retrieveSketch(fileName, externalFilesDir, model)) {
                    publishLoaded();
                }
                showModel(model);
                activity.finish();
                break;
            case DELETE_SKETCH:
                DataManager.getSketchFile(externalFilesDir, fileName).delete();
                break;
            case LOAD_TYPE_LIBRARY:
                if (DataManager.retrieveTypeLibrary(fileName, externalFilesDir, model)) {
                    publishLoaded();
                }
                showModel(model);
                break;
            case DELETE_TYPE_LIBRARY:
                DataManager.getTypeLibraryFile(externalFilesDir, fileName).delete();
                break;
            case CLEAR_TYPE_LIBRARY:
                model.clearTypeLibrary();
                break;
            default:
        }
    }

    /** Lets the views show the loaded elements and types. */
    private void showModel(Model model) {
        model.notifyElements();
        model.getTypeLibrary().notifyObservers(model.getTypeLibrary());
    }

    private void publishLoaded() {
        MessageManager.publishMessage(new UserMessage(UserMessage.MessageContent.INFO_LOAD_OK,
                UserMessage.MessageType.INFO, UserMessage.MessageDisplayType.TOAST_SHORT));
    }
}
