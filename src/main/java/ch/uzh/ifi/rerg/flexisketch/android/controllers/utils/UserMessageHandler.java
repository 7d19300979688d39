/*
 * Turns each published UserMessage into text shown to the user. The message content picks a
 * localized string resource, and any additional text is appended. The display type then chooses an
 * OK dialog, a short or long toast, or a pair of fatal toasts that ends the main activity. The
 * context given at construction is the only state kept, and it is used both to look up resources
 * and to create the dialog or toasts.
 */
package ch.uzh.ifi.rerg.flexisketch.android.controllers.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import ch.uzh.ifi.rerg.flexisketch.R;
import ch.uzh.ifi.rerg.flexisketch.android.controllers.activities.MainActivity;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.UserMessage;
import ch.uzh.ifi.rerg.flexisketch.java.util.observables.IOnMessageListener;

public class UserMessageHandler implements IOnMessageListener{

    /**
     * Used both to resolve string resources and as the owner of dialogs and toasts; for the DIALOG
     * display type it has to be an Activity context, since Android cannot attach an AlertDialog to
     * a non-activity context.
     */
    private Context context;

    public UserMessageHandler(Context context){
        this.context = context;
    }

    /**
     * Runs as the message listener callback and must be called on the UI thread, because it
     * creates toasts and dialogs. The text is built first and shown afterwards, so every display
     * type gets the same text, apart from where the type name appears.
     */
    public void onMessage(UserMessage message){
        StringBuilder outputMessage = new StringBuilder();

        //determine which message should be displayed
        switch (message.getMessageContent()){
            //INFOs
            case INFO_UNDO_EMPTY:
                outputMessage.append(context.getString(R.string.options_undo_info));
                break;

            case INFO_REDO_EMPTY:
                outputMessage.append(context.getString(R.string.options_redo_info));
                break;

            case INFO_SAVE_OK:
                outputMessage.append(context.getString(R.string.info_save_successful));
                break;

            case INFO_LOAD_OK:
                outputMessage.append(context.getString(R.string.info_load_successful));
                break;

            case INFO_CONNECTION_ESTABLISHED:
                outputMessage.append(context.getString(R.string.info_connection_established));
                break;

            case INFO_CONNECTION_REESTABLISHED:
                outputMessage.append(context.getString(R.string.info_connection_reestablished));
                break;

            case INFO_SYNC_TO_SERVER:
                outputMessage.append(context.getString(R.string.info_sync_to_server));
                break;

            case INFO_SYNC_FROM_SERVER:
                outputMessage.append(context.getString(R.string.info_sync_from_server));
                break;

            // WARNINGs
            case WARN_NO_VIDEO_FILES_ALLOWED:
                outputMessage.append(context.getString(R.string.warning_video_not_allowed));
                break;

            case WARN_INCOMPATIBLE_FORMAT:
                outputMessage.append(context.getString(R.string.warning_incompatible_format));
                break;

            case WARN_DUPLICATES_NOT_LOADED:
                outputMessage.append(context.getString(R.string.type_library_duplicate_found));
                break;

            case WARN_CONNECTION_FAILED:
                outputMessage.append(context.getString(R.string.warning_connection_failed));
                break;

            case WARN_CONNECTION_LOST:
                outputMessage.append(context.getString(R.string.warning_connection_lost));
                break;

            case WARN_USE_EXISTING_TYPE:
                outputMessage.append(context.getString(R.string.warning_use_existing_type));
                break;

            // ERRORs
            case ERR_TYPE_NAME_EMPTY:
                outputMessage.append(context.getString(R.string.dialog_new_type_empty_string));
                break;

            case ERR_ANNOTATION_NAME_EMPTY:
                outputMessage.append(context.getString(R.string.dialog_annotation_name_empty_string));
                break;

            case ERR_TYPELIBRARY_UPGRADE_FAILED:
                outputMessage.append(context.getString(R.string.type_set_upgrade_failed));
                break;

            case ERR_TYPELIBRARY_NOT_FOUND:
                outputMessage.append(context.getString(R.string.type_set_info_file_not_found));
                break;

            case ERR_SKETCH_UPGRADE_FAILED:
                outputMessage.append(context.getString(R.string.sketch_upgrade_failed));
                break;

            case ERR_FILE_NAME_EMPTY:
                outputMessage.append(context.getString(R.string.error_file_name_empty));
                break;

            case ERR_FILE_EXISTS:
                outputMessage.append(context.getString(R.string.error_file_exists));
                break;

            case ERR_WRITING_FAILED:
                outputMessage.append(context.getString(R.string.error_writing_failed));
                break;

            case ERR_FILE_NOT_FOUND:
                outputMessage.append(context.getString(R.string.error_file_not_found));
                break;

            case ERR_NO_STORAGE_ACCESS:
                outputMessage.append(context.getString(R.string.error_no_storage_access));
                break;

            case ERR_EXPORT_PICTURE_TOO_LARGE:
                outputMessage.append(context.getString(R.string.error_exporting_image_OOM));
                break;

            case ERR_SYMBOL_TYPE_NAME_EXISTS:
                outputMessage.append(context.getString(R.string.type_library_symbol_type_name_exists));
                break;

            case ERR_LINK_TYPE_NAME_EXISTS:
                outputMessage.append(context.getString(R.string.type_library_link_type_name_exists));
                break;

            case ERR_LINK_SAME_TYPE_NAME_EXISTS:
                outputMessage.append(context.getString(R.string.type_library_link_same_type_name_exists));
                break;

            // Content values without a mapping fall back to a fixed English text naming the raw
            // content value, so new values still produce a visible message instead of an empty
            // one.
            default:
                outputMessage.append("Unknown message! Passed message content: ").append(message.getMessageContent());
                break;
        }

        // Additional text is appended after a single space, e.g. INFO_SAVE_OK with additional text
        // "a.sketch" becomes the save-success string followed by " a.sketch". The additional
        // message has to be non-null because equals is called on it; an empty string appends
        // nothing.
        if(!message.getAdditionalMessage().equals("")){
            outputMessage.append(" ").append(message.getAdditionalMessage());
        }

        // The message type's toString serves as the dialog title and as the toast prefix, so it is
        // what the user sees as the category.
        String type = message.getMessageType().toString();

        //display message with an action that depends on MessageDisplayType
        switch(message.getMessageDisplayType()){
            case DIALOG:
                //creates alert dialog with a standard OK button
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(type);
                builder.setMessage(outputMessage.toString());
                // A button click dismisses an AlertDialog by default, so the empty listener only
                // serves to add an OK button.
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                });
                builder.show();
                break;

            // Toast variants put the type name, a colon and a space before the text.
            case TOAST_SHORT:
                Toast.makeText(context, type + ": " + outputMessage.toString(), Toast.LENGTH_SHORT).show();
                break;

            case TOAST_LONG:
                Toast.makeText(context, type + ": " + outputMessage.toString(), Toast.LENGTH_LONG).show();
                break;

            // Fatal messages leave out the type prefix. Both toasts are queued by the system and
            // shown one after another, so they can still appear after the activity below finishes.
            case FATAL:
                Toast.makeText(context, outputMessage.toString(), Toast.LENGTH_LONG).show();
                Toast.makeText(context, "Application must be closed, sorry!", Toast.LENGTH_LONG).show();
                // Ends the activity returned by the static accessor, not necessarily the one held
                // as context.
                MainActivity.getInstance().finish();
                break;

            // Any other display type falls back to a short toast without the type prefix.
            default:
                Toast.makeText(context, outputMessage.toString(), Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
