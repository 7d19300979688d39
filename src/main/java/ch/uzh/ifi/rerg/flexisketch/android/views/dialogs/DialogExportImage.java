/*
 * Lets the user name a PNG export of the current sketch, checks the name, and then renders and
 * writes the image in a background task. The Enter key and the OK button both call saveImage,
 * which only validates the name and stores the target path in outputFile; on success the dialog
 * closes and an ExportImageAsyncTask is started with that path. The task shifts the sketch so its
 * padded bounds start at the origin, draws the model onto a white bitmap, encodes it as PNG and
 * writes the file, then shifts the sketch back. A status code set in the background step picks the
 * user message shown afterwards.
 */
package ch.uzh.ifi.rerg.flexisketch.android.views.dialogs;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import ch.uzh.ifi.rerg.flexisketch.R;
import ch.uzh.ifi.rerg.flexisketch.android.controllers.activities.MainActivity;
import ch.uzh.ifi.rerg.flexisketch.android.views.DrawingHandler;
import ch.uzh.ifi.rerg.flexisketch.android.views.utils.ProgressDialogAsyncTask;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.Controller;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Configurations;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Logging;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.MessageManager;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.UserMessage;
import ch.uzh.ifi.rerg.flexisketch.java.models.Model;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.RectJ;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DialogExportImage extends Dialog {

    private Button buttonOk;
    private Button buttonCancel;
    private EditText editText;
    /**
     * Set by saveImage on success and handed to the export task, so saveImage must run before each
     * task is created.
     */
    private File outputFile;
    private Model model;
    private Controller controller;
    private MainActivity mActivity;

    private static Logger log = LoggerFactory.getLogger(DialogExportImage.class);

    public DialogExportImage(MainActivity mActivity, Controller controller, Model model)
    {
        super(mActivity);
        this.controller = controller;
        this.model = (model);
        this.mActivity = mActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setTitle(R.string.dialog_export_image_title);
        setContentView(R.layout.dialog_export_image);
        // The anonymous listeners below use this reference because inside them this would mean the
        // listener itself.
        final Dialog image = this;
        // Show the soft keyboard when the dialog opens
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        setCanceledOnTouchOutside(true);
        editText = findViewById(R.id.dialog_export_image_edit);
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down event is acted on, so one Enter press starts at most one
                // export instead of one per down and up event; other keys, and a rejected name,
                // return false and leave the event to the EditText.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            if (saveImage()) {
                                image.dismiss();
                                ExportImageAsyncTask mergingTask = new ExportImageAsyncTask(mActivity,outputFile);
                                mergingTask.execute();
                                return true;
                            }
                    }
                }
                return false;
            }
        });
        buttonOk = findViewById(R.id.dialog_export_image_button_ok);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same path as the Enter key: validate, close, then export in the background.
                if (saveImage()) {
                    image.dismiss();
                    ExportImageAsyncTask mergingTask = new ExportImageAsyncTask(mActivity,outputFile);
                    mergingTask.execute();
                }
            }
        });
        buttonCancel = findViewById(R.id.dialog_export_image_button_cancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                log.debug(Logging.NEUTRAL, "Export Image Dialog canceled");
                image.dismiss();
            }
        });
    }

    /**
     * Returns true only when the name is non-empty and no file of that name exists yet; nothing is
     * written here. For the input plan the target is plan.png in a fixed folder under the external
     * storage directory, and a second export named plan is refused with a toast.
     */
    private boolean saveImage(){
        boolean res = false;
        if(editText.getText().toString().isEmpty()){
            // display error message "filename is empty"
            Toast.makeText(getContext(), R.string.dialog_export_image_empty_string, Toast.LENGTH_SHORT).show();
        }
        else{
            File file = new File(Environment.getExternalStorageDirectory()+ File.separator + "FlexiSketch");
            // Creates the export folder if it is missing, so the later write has a parent
            // directory.
            file.mkdirs();
            outputFile = new File(Environment.getExternalStorageDirectory() + File.separator + "FlexiSketch" + File.separator + editText.getText().toString() + ".png");
            if(outputFile.exists()){
                // display error message "File already exists"
                Toast.makeText(getContext(), R.string.dialog_export_image_exists, Toast.LENGTH_SHORT).show();
            }else {
                res = true;
            }
        }
        return res;
    }

    /**
     * Does the rendering after the dialog is already dismissed, so results reach the user only
     * through MessageManager.
     */
    private class ExportImageAsyncTask extends ProgressDialogAsyncTask {
        /**
         * Result codes for the result field; because an int field starts at 0, SUCCESS is the
         * value left when no catch block assigns another code.
         */
        private final int SUCCESS = 0;
        private final int OUT_OF_MEMORY = 1;
        private final int ILLEGAL_ARGUMENT = 2;
        private final int IOEXCEPTION = 3;
        int result;
        File outputFile;

        ExportImageAsyncTask(MainActivity activity, File outputFile){
            super(activity, activity.getString(R.string.info_exporting_image));
            this.outputFile = outputFile;
        }

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            controller.trySetScrollingZoomingState();
        }

        @Override
        protected Void doInBackground(Void... params){
            RectJ rect = controller.getSketchDimensions(1);
            // Extend the sketch boundaries by 30 pixels in each direction
            rect.left -= Configurations.PADDING_EXPORT_IMAGE;
            rect.top -= Configurations.PADDING_EXPORT_IMAGE;
            rect.right += Configurations.PADDING_EXPORT_IMAGE;
            rect.bottom += Configurations.PADDING_EXPORT_IMAGE;
            // Temporarily move sketch to the top left corner of the screen.
            controller.moveSketch(-rect.left, -rect.top);
            int width = (int) rect.width();
            int height = (int) rect.height();

            // A zero or negative size, which Bitmap.createBitmap rejects, is raised to 1.
            width = (width > 0) ? width : 1;
            height = (height > 0) ? height : 1;

            Bitmap bitmap = null;
            // Create our drawing
            try {
                // ARGB_8888 takes 4 bytes per pixel, so a 2000 by 1500 export needs about 12 MB
                // and can fail with the OutOfMemoryError caught below.
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawColor(Color.WHITE);

                // The model is drawn in the shifted coordinates, so its padded bounds fill the
                // bitmap.
                DrawingHandler drawingHandler = new DrawingHandler(controller);
                drawingHandler.drawModelWithoutState(model, canvas);

                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // The whole PNG is encoded into memory before the file is touched, so a failure
                // while encoding leaves no partial file; PNG is lossless and the quality value 100
                // has no effect on it.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
                try {
                    // The boolean from createNewFile is not used; FileOutputStream creates or
                    // truncates the file either way.
                    outputFile.createNewFile();
                    FileOutputStream fo = new FileOutputStream(outputFile);
                    try {
                        fo.write(bytes.toByteArray());
                    } finally {
                        fo.close();
                    }
                } catch (IOException e) {
                    log.error(Logging.NEUTRAL, "Error while exporting sketch to file: ", e);
                    result = IOEXCEPTION;
                }
            } catch (OutOfMemoryError e){
                result = OUT_OF_MEMORY;
                log.error(Logging.NEUTRAL, "Error while exporting sketch to file (Out of memory): ", e);
            } catch (IllegalArgumentException e){
                result = ILLEGAL_ARGUMENT;
                log.error(Logging.NEUTRAL, "Error while exporting sketch to file: ", e);
            } finally {
                // Moving by the padded corner undoes the earlier shift of (-left, -top); being in
                // finally, the sketch returns to its place on every path, including failures.
                controller.moveSketch(rect.left,rect.top);
                if (bitmap != null) {
                    // Recycling the bitmap frees up some heap space
                    bitmap.recycle();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void param){
            super.onPostExecute(param);
            // Back to selecting; on the UI thread, since the views follow the state change.
            controller.mergeDisabled();
            // SUCCESS also covers the case where nothing was assigned; an
            // IllegalArgumentException, such as one from an unusable bitmap size, shows the same
            // too-large message as running out of memory.
            switch (result){
                case(SUCCESS):{
                    MessageManager.publishMessage(new UserMessage(UserMessage.MessageContent.INFO_SAVE_OK, UserMessage.MessageType.INFO, UserMessage.MessageDisplayType.TOAST_SHORT));
                    log.debug(Logging.NEUTRAL, "Sketch exported to file successfully (filename: {})", outputFile.getAbsolutePath());
                    break;
                }
                case(OUT_OF_MEMORY):{
                    MessageManager.publishMessage(new UserMessage(UserMessage.MessageContent.ERR_EXPORT_PICTURE_TOO_LARGE, UserMessage.MessageType.ERROR, UserMessage.MessageDisplayType.TOAST_SHORT));
                    break;
                }
                case(ILLEGAL_ARGUMENT):{
                    MessageManager.publishMessage(new UserMessage(UserMessage.MessageContent.ERR_EXPORT_PICTURE_TOO_LARGE, UserMessage.MessageType.ERROR, UserMessage.MessageDisplayType.TOAST_SHORT));
                    break;
                }
                case(IOEXCEPTION):{
                    MessageManager.publishMessage(new UserMessage(UserMessage.MessageContent.ERR_WRITING_FAILED, UserMessage.MessageType.ERROR, UserMessage.MessageDisplayType.TOAST_SHORT));
                    break;
                }
            }
        }
    }
}
