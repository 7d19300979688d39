/*
 * Builds the credits dialog by reading the app's version name from the package manager and putting
 * it, with the app name, into the formatted credits text. OK or a touch outside closes it.
 */
package ch.uzh.ifi.rerg.flexisketch.android.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ch.uzh.ifi.rerg.flexisketch.R;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shows the credits of the application: its name and version and who made it. OK or a touch
 * outside closes it.
 */
public class DialogCredits extends Dialog {

    private static Logger log = LoggerFactory.getLogger(DialogCredits.class);

    public DialogCredits(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.dialog_credits_title);
        setContentView(R.layout.dialog_credits);
        setCanceledOnTouchOutside(true);
        // The listener below needs the dialog, because this inside the anonymous class means the
        // listener.
        final Dialog dialog = this;

        Context context = getContext();
        // The empty default lets the credits text still be formatted when the package lookup
        // fails.
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            log.debug(Logging.APP, "No version of the package found", e);
        }
        TextView text = (TextView) findViewById(R.id.dialog_credits_text);
        text.setText(context.getString(R.string.dialog_credits_text, context.getString(R.string.app_name), version));

        Button buttonOk = (Button) findViewById(R.id.dialog_credits_button_ok);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                log.debug(Logging.NEUTRAL, "Credits Dialog closed");
                dialog.dismiss();
            }
        });
    }
}
