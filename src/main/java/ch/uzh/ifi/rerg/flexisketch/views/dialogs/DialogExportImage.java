/*
 * Exports the sketch as a PNG file named by the user. saveImage rejects an empty name or an
 * existing file, then temporarily rescales the model by the inverse of the global scale factor and
 * shifts it so the padded bounds of its visible elements start at the origin. The editor draws the
 * model onto a white bitmap of that size, the PNG bytes are written to a FlexiSketch folder on
 * external storage, and the model is moved and scaled back. Enter and OK close the dialog only
 * when saveImage returns true, while Cancel always closes it.
 */
package ch.uzh.ifi.rerg.flexisketch.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import ch.uzh.ifi.rerg.flexisketch.Configurations;
import ch.uzh.ifi.rerg.flexisketch.R;
import ch.uzh.ifi.rerg.flexisketch.models.GlobalData;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Elements;
import ch.uzh.ifi.rerg.flexisketch.models.elements.IElement;
import ch.uzh.ifi.rerg.flexisketch.utils.UserLogging;
import ch.uzh.ifi.rerg.flexisketch.views.Editor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DialogExportImage extends Dialog
{

    private EditText editText;
    private Button buttonOk, buttonCancel;

    private Editor editor;

    public DialogExportImage(Context context, Editor editor)
    {
        super(context);
        this.editor = editor;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle(R.string.dialog_export_image_title);
        setContentView(R.layout.dialog_export_image);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        editText = (EditText) findViewById(R.id.dialog_export_image_edit);
        final DialogExportImage image=this;
        editText.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;

                // Enter submits on key-down. When saving fails, the event is not consumed and the
                // dialog stays open so the user can enter another name.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER)
                {
                    if (saveImage())
                    {
                        image.dismiss();
                        result = true;
                    }
                }

                return result;
            }
        });

        buttonOk = (Button) findViewById(R.id.dialog_export_image_button_ok);
        buttonOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (saveImage())
                {
                    image.dismiss();
                }
            }
        });

        buttonCancel = (Button) findViewById(R.id.dialog_export_image_button_cancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UserLogging.n("Screenshot Dialog canceled");
                image.dismiss();
            }
        });
    }

    /**
     * Returns true only when the file was written. Each false path has already shown a toast that
     * gives the reason.
     */
    private boolean saveImage()
    {

        if (editText.getText().toString().isEmpty())
        {
            Toast.makeText(getContext(), R.string.dialog_export_image_empty_string, Toast.LENGTH_SHORT).show();
            return false;
        }
        else {

            File storagePath = new File(Environment.getExternalStorageDirectory() + File.separator + "FlexiSketch");
            storagePath.mkdirs();

            // A name such as "plan" becomes FlexiSketch/plan.png under the external storage root,
            // so the user does not type the extension.
            File imageFile = new File(Environment.getExternalStorageDirectory() + File.separator +
                    "FlexiSketch" + File.separator + editText.getText().toString() + ".png");

            // An existing file is never overwritten; the user must choose another name.
            if (! imageFile.exists()) {

                float scale = GlobalData.get().getScaleFactor();
                // Scaling by the inverse of the factor undoes the current zoom, so the export is
                // drawn at factor 1. For example, a factor of 2 means scaling by 0.5. The original
                // factor is kept in scale for the restore.
                Elements.getModel().scaleAll(1/ GlobalData.get().getScaleFactor());

                RectF freeBoundaries = new RectF();
                // Only visible elements widen the bounds. The union starts from an empty
                // rectangle, which RectF replaces with the first rectangle it is given.
                for (IElement e : Elements.getModel().getElements()) {
                    if (e.isVisible()) {
                        freeBoundaries.union(e.getBoundaries());
                    }
                }

                // margins
                freeBoundaries.left = freeBoundaries.left - Configurations.PADDING_EXPORT_IMAGE;
                freeBoundaries.top = freeBoundaries.top - Configurations.PADDING_EXPORT_IMAGE;
                freeBoundaries.right = freeBoundaries.right + Configurations.PADDING_EXPORT_IMAGE;
                freeBoundaries.bottom = freeBoundaries.bottom + Configurations.PADDING_EXPORT_IMAGE;

                // Shifting by the negated padded corner moves that corner to the origin, so
                // everything lands inside the bitmap. Example with a padding of 10: visible bounds
                // from (30, 40) to (130, 90) pad to (20, 30) to (140, 100), the model moves by
                // (-20, -30), and the bitmap is 120 by 70.
                Elements.getModel().moveAll(-freeBoundaries.left, -freeBoundaries.top);

                // Width and height are truncated to whole pixels. RGB_565 has no alpha channel,
                // and the fill that follows gives the image a solid white background.
                Bitmap bitmap = Bitmap.createBitmap((int)freeBoundaries.width(), (int)freeBoundaries.height(), Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawColor(Color.WHITE);

                editor.drawModel(canvas);

                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument of 100 does not change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);

                try {
                    imageFile.createNewFile();
                    FileOutputStream fo = new FileOutputStream(imageFile);
                    try {
                        fo.write(bytes.toByteArray());
                    } finally {
                        fo.close();
                    }
                }
                catch (IOException e) {
                    // restore the model's position and scale before giving up
                    bitmap.recycle();
                    Elements.getModel().moveAll(freeBoundaries.left, freeBoundaries.top);
                    Elements.getModel().scaleAll(scale);
                    Toast.makeText(getContext(), R.string.dialog_export_image_fail_writing, Toast.LENGTH_SHORT).show();
                    return false;
                }

                bitmap.recycle();

                // Undoes the move first and the scale second, the reverse of the order in which
                // they were applied. The catch above restores in the same order.
                Elements.getModel().moveAll(freeBoundaries.left, freeBoundaries.top);

                Elements.getModel().scaleAll(scale);

                Toast.makeText(getContext(), "'" + imageFile.getName() + "' successfully saved into " + imageFile.getParent(), Toast.LENGTH_LONG).show();
                return true;
            }
            else {
                Toast.makeText(getContext(), R.string.dialog_export_image_exists, Toast.LENGTH_SHORT).show();
                return false;
            }
        }
    }
}
