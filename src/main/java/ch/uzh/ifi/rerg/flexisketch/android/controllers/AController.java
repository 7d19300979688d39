package ch.uzh.ifi.rerg.flexisketch.android.controllers;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import ch.uzh.ifi.rerg.flexisketch.R;
import ch.uzh.ifi.rerg.flexisketch.android.controllers.activities.MainActivity;
import ch.uzh.ifi.rerg.flexisketch.android.controllers.states.ASketchState;
import ch.uzh.ifi.rerg.flexisketch.android.models.util.ConverterBitmap;
import ch.uzh.ifi.rerg.flexisketch.android.network.ADataSenderImpl;
import ch.uzh.ifi.rerg.flexisketch.android.views.utils.ProgressDialogAsyncTask;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.Controller;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.states.SketchState;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Logging;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.XMLManager;
import ch.uzh.ifi.rerg.flexisketch.java.models.Model;
import ch.uzh.ifi.rerg.flexisketch.java.models.actions.ActionAddElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.actions.ActionCombined;
import ch.uzh.ifi.rerg.flexisketch.java.models.actions.IAction;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.IElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Picture;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.RectJ;
import ch.uzh.ifi.rerg.flexisketch.java.network.objects.EventEnum;

/**
 * This is the Android implementation of the controller. 
 * Sketch related functions are provided by the abstract parent class {@link Controller}, and controller related methods are implemented in the controller specific classes ending Impl.
 * The implementation of platform-specific functions is found in this class. 
 * Some of these method are not shown in the following list of inherited methods:
 * 
 * @see Controller#clientDisconnected()
 * @see Controller#createCopyOfPicture()
 * @see Controller#recreateSketchFromXML()
 * @see Controller#synchronizeSketchToServer()
 * @see Controller#unlockAllElements()
 */
public class AController extends Controller {

	/**
	 * Owning activity; used to reach the GUI and as the context for the progress-dialog sync
	 * tasks.
	 */
	MainActivity mActivity;

	public AController(MainActivity activity, Model model) {
		super(model, activity.getExternalFilesDir(null));
		mActivity = activity;
		
		// set the data sender implementation on the parent class:
		setDataSender(new ADataSenderImpl());
		
		// set the network client controller on the parent class:
		setNetworkClientController(new ANetworkClientControllerImpl(this));
	}

	@Override
	public void clientDisconnected(final String host, int port) {
		// This can be called off the UI thread, so the dialog is posted to the main looper,
		// because Android views may only be touched on that thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// No reconnect after a disconnect the user asked for (the client is dropped first)
				// or once connected again.
				if (client == null || isConnected()) return;
				mActivity.getGUI().showReconnectDialog(host);
			}
		};
		handler.post(runnable);
	}
	
	@Override
	public boolean createCopyOfPicture(RectJ boundaries, Picture picture) {
		boolean result = false;
		// Returns null only if no action was created; then nothing is sent and the result stays
		// false.
		IAction action = createCroppedPicture(boundaries, picture);
		if (action != null) {
			dataSender.send(EventEnum.ELEMENT_ADDED, action);
			result = true;
			
			// select the new picture
			Object[] params = action.getParams();
			// The first parameter of the add action is the new picture. It is selected by
			// hit-testing its origin, so the copy must already be in the model.
			IElement pic = (IElement) params[0];
			selectElement(pic.getOrigin().x, pic.getOrigin().y);
		}
		return result;
	}

	/**
	 * Crops the picture's bitmap to the part of the picture inside the given boundaries and adds
	 * the result as a new Picture through the undo manager. The passed boundaries are clamped in
	 * place, so the caller's rectangle is changed.
	 */
	private IAction createCroppedPicture(RectJ boundaries, Picture picture) {
		Bitmap bitmap = ConverterBitmap.getBitmapFromBase64(picture.getImageBase64());

		// find the scaling factor
		float zoomX = bitmap.getWidth() / picture.boundaries.width();
		float zoomY = bitmap.getHeight() / picture.boundaries.height();

		// calculate intersection
		if (boundaries.left < picture.boundaries.left)
			boundaries.left = picture.boundaries.left;
		// Clamping keeps the crop inside the source bitmap; a region outside it makes
		// Bitmap.createBitmap throw.
		if (boundaries.right > picture.boundaries.right)
			boundaries.right = picture.boundaries.right;
		if (boundaries.top < picture.boundaries.top)
			boundaries.top = picture.boundaries.top;
		if (boundaries.bottom > picture.boundaries.bottom)
			boundaries.bottom = picture.boundaries.bottom;

		// crop the bitmap
		int x = (int) ((boundaries.left - picture.boundaries.left) * zoomX);
		// Despite their names, x, y, width and height are the left, right, top and bottom pixel
		// offsets. For example, left 30 on a picture at left 10 with zoomX 2 gives x = 40.
		int y = (int) ((boundaries.right - picture.boundaries.left) * zoomX);
		int width = (int) ((boundaries.top - picture.boundaries.top) * zoomY);
		int height = (int) ((boundaries.bottom - picture.boundaries.top) * zoomY);
		// Pixel size of the crop, taken as right minus left and bottom minus top.
		int w = y - x;
		int h = height - width;
		Bitmap b = Bitmap.createBitmap(bitmap, x, width, w, h);
		
		// release memory
		if (b != bitmap) bitmap.recycle();
		// The cropped bitmap is encoded before it is recycled, since a recycled bitmap can no
		// longer be read.
		String s = ConverterBitmap.getBase64StringFromBitmap(b);
		bitmap = null;
		b.recycle();
		b = null;
		System.gc();
		
		// create the new picture, add it to undo manager, and add it too!
		Picture newImage = new Picture(s, boundaries);
		IAction addAction = new ActionAddElement(newImage);
		// The new picture is added through the undo manager, so the copy can be undone like any
		// other edit.
		model.executeActionAndAddToUndoManager(addAction);
		return addAction;
	}
	
	/**
	 * The Android sketch state ends a sketch once the waiting time after the last stroke has passed.
	 */
	@Override
	public SketchState createSketchState() {
		return new ASketchState(this);
	}

	@Override
	public void recreateSketchFromXML(String xml) {
		new SyncFromServerAsyncTask(mActivity, xml).execute();
	}
	
	@Override
	public void synchronizeSketchToServer() {
		new SyncToServerAsyncTask(mActivity).execute();
	}
	
	@Override
	public void unlockAllElements() {
		// Unlocks by server ID, so each element needs the ID it got from the server. One repaint
		// follows the whole loop.
		for (IElement element : elements.getElements()) {
			setElementLocked(element.getServerID(), false);
		}
		mActivity.getGUI().forceSketchRepaint();
	}
	
	// Context is the MainActivity
	private class SyncFromServerAsyncTask extends ProgressDialogAsyncTask {
		/**
		 * XML received from the server, parsed on a background thread.
		 */
		String sketch;
		IAction action;

		SyncFromServerAsyncTask(MainActivity mActivity, String sketch) {
			super(mActivity, mActivity.getString(R.string.info_sync_from_server));
			this.sketch = sketch;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before parsing starts. The sketch is cleared even if the XML
			// later fails to parse.
			clearAll(false);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// A parse failure leaves action null, so the cleared sketch stays empty.
				action = (ActionCombined) XMLManager.xmlToAction(sketch, ActionCombined.class);
			} catch (Exception e) {
				log.error(Logging.APP, "Error while trying to restore a sketch synced from server!", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void params) {
			super.onPostExecute(params);
			if (action != null) {
				// execute redo action
				model.executeRedoAction(action);
				
				// update undo manager
				Object[] actions = action.getParams();
				// Each sub-action is registered separately, so the restored elements can be undone
				// one at a time rather than as one block.
				for (int i = 0; i < actions.length; i++) {
					model.getUndoManager().addAction((IAction) actions[i]);
				}
			}
		}
	}
	
	// Context is the MainActivity
	private class SyncToServerAsyncTask extends ProgressDialogAsyncTask {
		SyncToServerAsyncTask(MainActivity mActivity) {
			super(mActivity, mActivity.getString(R.string.info_sync_to_server));
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			String sketch = XMLManager.writeStateToXML(model);
			// A null or empty serialization sends nothing to the server.
			if (sketch != null && !sketch.equals(""))
				dataSender.send(EventEnum.SYNC_TO_SERVER, sketch);
			return null;
		}
	}
}
