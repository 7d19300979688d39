/*
 * Asks the user about a survey with three buttons, each of which dismisses the dialog first. Never
 * stores -1 under the hidden preference key survey through the activity, Maybe Later only
 * dismisses so the preference is left as it was, and Yes opens a fixed web address in a browser
 * with an ACTION_VIEW intent.
 */
package ch.uzh.ifi.rerg.flexisketch.android.views.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import ch.uzh.ifi.rerg.flexisketch.R;
import ch.uzh.ifi.rerg.flexisketch.android.controllers.activities.MainActivity;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DialogSurvey extends Dialog{

    /**
     * Kept as MainActivity because the listeners need updateHiddenPreference and startActivity,
     * not just a Context.
     */
    private MainActivity activity;

    private static Logger log = LoggerFactory.getLogger(DialogSurvey.class);

    public DialogSurvey(MainActivity activity){
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setTitle(R.string.dialog_survey_title);
        setContentView(R.layout.dialog_survey);
        final Dialog survey = this;
        // Tapping outside closes the dialog the same way as Maybe Later, with no preference
        // written.
        setCanceledOnTouchOutside(true);
        Button buttonNever = findViewById(R.id.dialog_survey_button_never);
        buttonNever.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                log.debug(Logging.NEUTRAL, "Survey Dialog closed with Never option");
                survey.dismiss();
                activity.updateHiddenPreference("survey",-1);
            }
        });
        Button buttonLater = findViewById(R.id.dialog_survey_button_later);
        buttonLater.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                log.debug(Logging.NEUTRAL, "Survey Dialog closed with Maybe Later option");
                survey.dismiss();
            }
        });
        Button buttonOk = findViewById(R.id.dialog_survey_button_yes);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                log.debug(Logging.NEUTRAL, "Survey Dialog closed with Yes option");
                survey.dismiss();
                // The intent is started from the activity rather than the dialog, whose window has
                // just been dismissed.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.ch"));
                activity.startActivity(browserIntent);
            }
        });
    }
}
