/*
 * Asks whether to synchronize the sketch from the server or to it, then calls the matching
 * controller method. A Wrapper flag, true for from-server, is shared by the two radio button
 * listeners, which set it, and the OK listener, which reads it after dismissing the dialog. From
 * server is preselected both on screen and in the flag, so OK without touching the options pulls
 * from the server. Cancel and tapping outside only dismiss.
 */
package ch.uzh.ifi.rerg.flexisketch.android.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import ch.uzh.ifi.rerg.flexisketch.R;
import ch.uzh.ifi.rerg.flexisketch.android.controllers.utils.Wrapper;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.Controller;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DialogSynchronizeSketch extends Dialog{

    private Controller controller;

    private static Logger log = LoggerFactory.getLogger(DialogSynchronizeSketch.class);

    public DialogSynchronizeSketch(Context context, Controller controller){
        super(context);
        this.controller = controller;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        setTitle(R.string.dialog_sychronize_sketch);
        setContentView(R.layout.dialog_synchronize_sketch);
        final Dialog sketch = this;
        setCanceledOnTouchOutside(true);
        // Create the wrapper which contains the information on whether to synchronize from or to the server.
        // Should be changed by the radio buttons
        final Wrapper fromServer = new Wrapper();
        // Starts as true to match the preselected from-server option; a holder object is used
        // because the listeners can only capture final locals yet must share the choice.
        fromServer.setBool(true);

        RadioButton optionFromServer = findViewById(R.id.dialog_synchronize_sketch_from_server);
        // Checked states are set in code rather than left to the layout, so the screen and the
        // flag agree before any click.
        optionFromServer.setChecked(true);
        optionFromServer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fromServer.setBool(true);
                log.debug(Logging.NEUTRAL, "Synchronize Sketch FROM server chosen");
            }
        });
        RadioButton optionToServer = findViewById(R.id.dialog_synchronize_sketch_to_server);
        optionToServer.setChecked(false);
        optionToServer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fromServer.setBool(false);
                log.debug(Logging.NEUTRAL, "Synchronize Sketch TO server chosen");
            }
        });

        Button buttonOk = findViewById(R.id.dialog_synchronize_sketch_button_ok);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                log.debug(Logging.NEUTRAL, "Synchronize Sketch Dialog, OK pushed");
                sketch.dismiss();
                // Reads the flag at click time, so the last radio button clicked decides the
                // direction.
                if(fromServer.getBool()){
                    controller.synchronizeSketchFromServer();
                }
                else{
                    controller.synchronizeSketchToServer();
                }
            }
        });

        Button buttonCancel = findViewById(R.id.dialog_synchronize_sketch_button_cancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                log.debug(Logging.NEUTRAL, "Synchronize Sketch Dialog canceled");
                sketch.dismiss();
            }
        });
    }
}
