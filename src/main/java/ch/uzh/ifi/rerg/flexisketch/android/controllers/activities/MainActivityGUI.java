/*
 * Builds and runs the main sketching screen for MainActivity. setupGUI inflates the layout and
 * registers the editor and context menus as listeners of the model's element container. It also
 * hands the views one shared AController and wires each toolbox, type-list and context-menu button
 * to a controller call or a dialog. The activity forwards its menu and result callbacks here:
 * onOptionsItemSelected maps action-bar items to undo, redo, storage, network and settings
 * actions. onActivityResult turns a camera shot or gallery pick into a picture that
 * ImportPictureAsyncTask decodes in the background and adds on the UI thread. A self-reposting
 * memory watcher polls the heap every ten seconds until cleanUpGUI stops it and detaches the
 * message listeners.
 */
package ch.uzh.ifi.rerg.flexisketch.android.controllers.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Parcelable;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.view.Display;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ToggleButton;

import ch.uzh.ifi.rerg.flexisketch.R;
import ch.uzh.ifi.rerg.flexisketch.android.controllers.AController;
import ch.uzh.ifi.rerg.flexisketch.android.controllers.utils.UserMessageHandler;
import ch.uzh.ifi.rerg.flexisketch.android.models.util.ConverterBitmap;
import ch.uzh.ifi.rerg.flexisketch.android.views.ButtonDeleteType;
import ch.uzh.ifi.rerg.flexisketch.android.views.Editor;
import ch.uzh.ifi.rerg.flexisketch.android.views.ViewTypeProposal;
import ch.uzh.ifi.rerg.flexisketch.android.views.dialogs.DialogClear;
import ch.uzh.ifi.rerg.flexisketch.android.views.dialogs.DialogClearAll;
import ch.uzh.ifi.rerg.flexisketch.android.views.dialogs.DialogColor;
import ch.uzh.ifi.rerg.flexisketch.android.views.dialogs.DialogConnectToServer;
import ch.uzh.ifi.rerg.flexisketch.android.views.dialogs.DialogCredits;
import ch.uzh.ifi.rerg.flexisketch.android.views.dialogs.DialogDrawingAid;
import ch.uzh.ifi.rerg.flexisketch.android.views.dialogs.DialogEditLink;
import ch.uzh.ifi.rerg.flexisketch.android.views.dialogs.DialogEditTextBox;
import ch.uzh.ifi.rerg.flexisketch.android.views.dialogs.DialogEditTextField;
import ch.uzh.ifi.rerg.flexisketch.android.views.dialogs.DialogExportImage;
import ch.uzh.ifi.rerg.flexisketch.android.views.dialogs.DialogNewType;
import ch.uzh.ifi.rerg.flexisketch.android.views.dialogs.DialogSurvey;
import ch.uzh.ifi.rerg.flexisketch.android.views.dialogs.DialogSynchronizeSketch;
import ch.uzh.ifi.rerg.flexisketch.android.views.dialogs.DialogTextBox;
import ch.uzh.ifi.rerg.flexisketch.android.views.dialogs.DialogTextField;
import ch.uzh.ifi.rerg.flexisketch.android.views.dialogs.DialogTypeLibrary;
import ch.uzh.ifi.rerg.flexisketch.android.views.menus.MenuLinkLinearLayout;
import ch.uzh.ifi.rerg.flexisketch.android.views.menus.MenuPictureLinearLayout;
import ch.uzh.ifi.rerg.flexisketch.android.views.menus.MenuScaleLinearLayout;
import ch.uzh.ifi.rerg.flexisketch.android.views.menus.MenuSymbolLinearLayout;
import ch.uzh.ifi.rerg.flexisketch.android.views.menus.MenuTextBoxLinearLayout;
import ch.uzh.ifi.rerg.flexisketch.android.views.menus.MenuTextFieldLinearLayout;
import ch.uzh.ifi.rerg.flexisketch.android.views.menus.MenuZoomProgressBar;
import ch.uzh.ifi.rerg.flexisketch.android.views.utils.ProgressDialogAsyncTask;
import ch.uzh.ifi.rerg.flexisketch.android.views.utils.TypeListAdapter;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.Controller;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.DataManager;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Logging;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.MessageManager;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Options;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.UserMessage;
import ch.uzh.ifi.rerg.flexisketch.java.models.ElementsContainer;
import ch.uzh.ifi.rerg.flexisketch.java.models.Model;
import ch.uzh.ifi.rerg.flexisketch.java.models.UndoManager;
import ch.uzh.ifi.rerg.flexisketch.java.models.types.TypeLibrary;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.PointJ;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.RectJ;

import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MainGUI
 * <p>
 * Definition of the MainActivity's User Interface and its methods.
 */
public class MainActivityGUI {

    /**
     * Request code for the picture chooser started by insertPicture; onActivityResult imports only
     * results carrying this code and ignores the 0 used for the store and load activities.
     */
    public static final int SELECT_PICTURE_REQUEST = 999;
    Logger log = LoggerFactory.getLogger(MainActivityGUI.class);
    /**
     * Name of the temporary picture file inside DataManager's temp directory; insertPicture and
     * onActivityResult both append it to that directory, so the camera output and any copied
     * gallery stream land at the same path.
     */
    private final String TEMP_IMAGE_FILE = "/tempImageFile.tmp";
    /** Authority of the app's FileProvider (AndroidManifest.xml) */
    private static final String FILE_PROVIDER = "ch.uzh.ifi.rerg.flexisketch.fileprovider";
    /**
     * Set once the low-memory dialog has been shown, and cleared by the memory watcher on the
     * first non-critical run, so the dialog appears at most once per low-memory episode.
     */
    private boolean memoryWarningDone = false;

    private MainActivity mActivity;
    private Model model;
    /**
     * The one controller built by the constructor; setupGUI hands it to the editor, the menus, the
     * type list and the dialogs, and getController exposes it to the activity.
     */
    private AController controller;

    // To address needs to single layers like Global Action Bar changes
    private Context context;
    // To occasionally display messages to the user.
    private UserMessageHandler messageHandler;

    // To remember the picture path for the camera
    private File picture;

    // To schedule the memory watcher
    private final Handler handler;
    /**
     * The same instance is passed to postDelayed and removeCallbacks, which is what lets
     * cleanUpGUI cancel the pending run.
     */
    private MemoryWatcherRunnable memoryWatcher;
    /**
     * Main drawing view, found in setupGUI; forceSketchRepaint dereferences it, so that method
     * depends on setupGUI having run.
     */
    private Editor editor;

    /**
     * Heap figures in bytes, refreshed by MemoryWatcherRunnable on each run; apart from logging,
     * only memCritical leaves this class, through controller.setLowMemory.
     */
    private long memMax = 0;
    private long memAllocated = 0;
    private long memAvailableAllocated = 0;
    private long memAvailableMax = 0;
    private long memUsed = 0;
    private boolean memCritical = false;

    /**
     * Constructor
     *
     * @param mActivity MainActivity
     */
    MainActivityGUI(MainActivity mActivity) {
        // The model is taken from the activity before the controller is built because AController
        // receives it; the no-argument Handler created here binds to the Looper of the
        // constructing thread, which is where the memory watcher later runs.
        log.debug(Logging.APP, "GUI is instantiated");
        log .trace(Logging.APP, "Enter constructor of MainActivityGUI");
        this.mActivity = mActivity;
        this.model = this.mActivity.getModel();
        this.controller = new AController(mActivity, model);
        this.context = mActivity.getApplicationContext();
        this.messageHandler = new UserMessageHandler(mActivity);
        this.handler = new Handler();
        this.memoryWatcher = new MemoryWatcherRunnable();
        log.trace(Logging.APP, "Exit constructor of MainActivityGUI");
        log.debug(Logging.APP, "Finished: GUI is instantiated");
    }

    /**
     * This method sets up the main activities. Layout is defined in R.layout.main
     */
    void setupGUI() {
        this.log.debug(Logging.APP, "GUI is setup");
        this.log.trace(Logging.APP, "Enter setupGUI()");

        // Set the layout from R.layout.main
        mActivity.setContentView(R.layout.main);
        // Keeps the display on while this window is showing.
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The calls below assume the theme provides a support action bar; getSupportActionBar
        // returns null otherwise.
        ActionBar actionBar = mActivity.getSupportActionBar();
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.icon);

        // Pass the display width and height to the controller.
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        // The controller receives the display size in pixels, read once here; nothing in this
        // class updates it later.
        controller.setDisplay(display.getWidth(), display.getHeight());

        // Scrolling starts at the origin (0, 0).
        controller.setScrolling(0, 0);

        this.log.debug(Logging.APP, "Create views");
        // Create view components
        editor = (Editor) mActivity.findViewById(R.id.main_editor);
        // These lookups only work after setContentView above, and each cast assumes the matching
        // custom view class in R.layout.main.
        MenuSymbolLinearLayout menuSymbol = (MenuSymbolLinearLayout) mActivity.findViewById(R.id.main_menu_symbol);
        MenuScaleLinearLayout menuSymbolScale = (MenuScaleLinearLayout) mActivity.findViewById(R.id.main_menu_scale);
        MenuPictureLinearLayout menuPicture = (MenuPictureLinearLayout) mActivity.findViewById(R.id.main_menu_picure);
        MenuLinkLinearLayout menuLink = (MenuLinkLinearLayout) mActivity.findViewById(R.id.main_menu_link);
        MenuTextBoxLinearLayout menuTextBox = (MenuTextBoxLinearLayout) mActivity.findViewById(R.id.main_menu_textBox);
        MenuTextFieldLinearLayout menuTextField = (MenuTextFieldLinearLayout) mActivity.findViewById(R.id.main_menu_textField);

        // The zoom bar gets the controller like the menus do, but it is registered further down as
        // a listener of the controller, not of the element container.
        MenuZoomProgressBar progressBar = (MenuZoomProgressBar) mActivity.findViewById(R.id.main_progressBar_zoom);

        this.log.debug(Logging.APP, "Add listeners");
        // Add model listeners
        ElementsContainer elements = model.getElementsContainer();
        // The editor and the six context menus all observe the same element container, so each
        // change to the elements reaches all of them.
        elements.addListener(editor);
        elements.addListener(menuSymbol);
        elements.addListener(menuSymbolScale);
        elements.addListener(menuPicture);
        elements.addListener(menuLink);
        elements.addListener(menuTextBox);
        elements.addListener(menuTextField);

        // Add controllers (listeners)
        this.log.debug(Logging.APP, "Set controllers");
        // All views get the same controller instance, so input from any of them goes through one
        // object.
        editor.setController(controller);
        progressBar.setController(controller);
        menuSymbol.setController(controller);
        menuSymbolScale.setController(controller);
        menuPicture.setController(controller);
        menuLink.setController(controller);
        menuTextBox.setController(controller);
        menuTextField.setController(controller);

        // Controller listeners
        controller.addListener(progressBar);

        // User messages
        MessageManager.addListener(messageHandler);

        // First memory check ten seconds after setup; MemoryWatcherRunnable then reposts itself
        // every ten seconds until cleanUpGUI removes it.
        handler.postDelayed(memoryWatcher, 10000);

        // Only swaps the backgrounds of buttons looked up again by id; the listeners below are
        // attached whichever icon set is used.
        if (Options.get().getUseNewIcons()) {
            setNewIcons();
        }

        this.log.debug(Logging.APP, "Setup Tool Box");
        // New Toolbox implementation
        ImageView toolboxHandle = (ImageView) mActivity.findViewById(R.id.main_toolbox_handle_image);
        // The sort icon rotated by 90 degrees marks the toolbox handle; the type-list handle below
        // uses the same icon and rotation.
        toolboxHandle.setImageDrawable(new IconDrawable(mActivity, Iconify.IconValue.fa_sort));
        toolboxHandle.setRotation(90);

        Button colorButton = (Button) mActivity.findViewById(R.id.main_button_color);
        colorButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toolbox buttons call both release() and releaseSelectedElement() before acting,
                // while the context-menu buttons further down call only release().
                controller.release();
                controller.releaseSelectedElement();
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

                log.debug(Logging.MODEL, "Color selection button pushed");
                // The color dialog receives only a context, unlike the text-field and drawing-aid
                // dialogs, which are also handed the controller.
                new DialogColor(v.getContext()).show();
            }
        });

        Button textFieldButton = (Button) mActivity.findViewById(R.id.main_button_text_field);
        textFieldButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                controller.release();
                controller.releaseSelectedElement();

                log.debug(Logging.MODEL, "Freefloating Textbox button pushed");
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                // Haptic feedback fires before the dialog is shown, as in the other toolbox
                // handlers.
                new DialogTextField(v.getContext(), controller).show();
            }
        });

        Button drawingAidButton = (Button) mActivity.findViewById(R.id.main_button_drawing_aid);
        drawingAidButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                controller.release();
                controller.releaseSelectedElement();

                log.debug(Logging.MODEL, "Geometric Figures button pushed");
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                new DialogDrawingAid(v.getContext(), controller).show();
            }
        });

        Button imageButton = (Button) mActivity.findViewById(R.id.main_button_image);
        imageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                controller.release();
                controller.releaseSelectedElement();

                log.debug(Logging.MODEL, "Picture button pushed");
                // No haptic feedback is given for this button; the picture flow continues in
                // insertPicture and comes back through onActivityResult.
                insertPicture();
            }
        });

        // Toolbox - Typelist
        this.log.debug(Logging.APP, "Setup TypeLibrary");
        TypeLibrary typeLibrary = model.getTypeLibrary();
        // The adapter is built on the library's current list of types and then registered as a
        // library listener, so types added or removed later reach the list.
        TypeListAdapter adapter = new TypeListAdapter(mActivity, typeLibrary.getAvailableTypes(), controller);
        ListView typeList = (ListView) mActivity.findViewById(R.id.main_typelist_list);
        typeList.setAdapter(adapter);
        typeList.setScrollbarFadingEnabled(false);
        typeLibrary.addListener(adapter);

        ImageView typeLibraryHandle = (ImageView) mActivity.findViewById(R.id.main_typelist_handle_image);
        typeLibraryHandle.setImageDrawable(new IconDrawable(mActivity, Iconify.IconValue.fa_sort));
        typeLibraryHandle.setRotation(90);

        Button saveOpenTypes = (Button) mActivity.findViewById(R.id.main_typelist_button_store);
        saveOpenTypes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                controller.release();
                controller.releaseSelectedElement();

                log.debug(Logging.MM, "Typeset Save menu button pushed");
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                // Clear the undo history
                mActivity.getModel().getUndoManager().clear();
                // The undo history is emptied just before the type library dialog opens, so steps
                // made before it can no longer be undone or redone once it is shown.
                new DialogTypeLibrary(mActivity, controller).show();
            }
        });

        ButtonDeleteType deleteType = (ButtonDeleteType) mActivity.findViewById(R.id.main_typelist_button_delete);
        // Only the controller is handed over; no click listener is set on this button here.
        deleteType.setController(controller);

        // Set up the proposed Type editor
        this.log.debug(Logging.APP, "Setup type proposals editor");
        ViewTypeProposal proposalView = (ViewTypeProposal) mActivity.findViewById(R.id.main_view_type_proposal);
        // The proposal view shares the controller and, like the adapter, is registered below as a
        // listener of the same TypeLibrary.
        proposalView.setController(controller);
        // Listen on the Typelibrary for changes so that the proposal list changes accordingly
        typeLibrary.addListener(proposalView);

        // Context Menues (Move)
        this.log.debug(Logging.APP, "Setup context menus of elements");

        // Symbol Menu
        // Symbol Menu - Add Type
        Button menuSymbolAdd = (Button) mActivity.findViewById(R.id.main_menu_button_add_type);
        // Context-menu handlers call release() but not releaseSelectedElement(), unlike the
        // toolbox buttons.
        menuSymbolAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                controller.release();

                log.debug(Logging.MM, "Add Type icon pushed");
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

                // Dialog to define a new Type
                new DialogNewType(v.getContext(), controller).show();
            }
        });

        // Symbol Menu - Add Text Box
        Button menuSymbolTextBox = (Button) mActivity.findViewById(R.id.main_menu_button_text_box_symbol);
        menuSymbolTextBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                controller.release();

                log.debug(Logging.MODEL, "Add Textbox icon pushed");
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

                new DialogTextBox(v.getContext(), controller).show();
            }
        });

        // Symbol Menu - Merge Link Toggle Button
        final ToggleButton toggleButtonMerge = (ToggleButton) mActivity.findViewById(R.id.main_menu_toggle_button_merge_symbol);
        // Checking dims the button to 70% opacity and enables merging; unchecking restores full
        // opacity and disables it.
        toggleButtonMerge.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                controller.release();
                buttonView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

                if (isChecked) {
                    log.debug(Logging.MODEL, "Merge icon activated");

                    toggleButtonMerge.setAlpha(0.7f);

                    controller.mergeEnabled();
                } else {
                    log.debug(Logging.MODEL, "Merge icon deactivated");
                    toggleButtonMerge.setAlpha(1f);
                    controller.mergeDisabled();
                }
            }
        });

        // Symbol Menu - Delete
        Button menuSymbolDelete = (Button) mActivity.findViewById(R.id.main_menu_delete_symbol);
        menuSymbolDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                log.debug(Logging.MODEL, "Symbol delete icon pushed");
                // Delete goes through deleteElement, which does the release and haptic feedback
                // itself; the picture, link, text-box and text-field delete buttons share it.
                deleteElement(v);
            }
        });

        // Symbol Menu - Scale Symbol
        Button menuScaleButton = (Button) mActivity.findViewById(R.id.main_menu_scale_symbol);
        // A touch listener rather than a click listener, so the press and the drag that follows
        // can be forwarded as one scaling gesture.
        menuScaleButton.setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // release() runs on every touch event, including each move, before the event is
                // forwarded.
                controller.release();
                boolean handled = false;

                switch (event.getAction()) {
                    // The press first starts scaling and then feeds the same point as an editor
                    // press. Returning true here is what makes Android keep delivering this
                    // gesture's MOVE and UP events to the button. Coordinates are relative to the
                    // button, since getX and getY report positions in the receiving view.
                    case MotionEvent.ACTION_DOWN: {
                        controller.scaleElementStart(event.getX(), event.getY());
                        controller.editorInputActionDown(new PointJ(event.getX(), event.getY()));
                        handled = true;
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        controller.editorInputActionMove(new PointJ(event.getX(), event.getY()));

                        handled = true;
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        controller.editorInputActionUp(new PointJ(event.getX(), event.getY()));

                        handled = true;
                        break;
                    }
                    // Any other action, such as ACTION_CANCEL, is not consumed and forwards
                    // nothing to the controller.
                    default:
                        break;
                }

                return handled;
            }
        });

        // Picture Menu
        // Picture Menu -> Add Type
        Button menuPictureType = (Button) mActivity.findViewById(R.id.main_menu_button_add_type_picture);
        menuPictureType.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                controller.release();

                log.debug(Logging.MM, "Picture Add Type icon pushed");
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                new DialogNewType(v.getContext(), controller).show();
            }
        });

        // Picture Menu - Add Text Box
        Button menuPictureTextBox = (Button) mActivity.findViewById(R.id.main_menu_button_text_box_picture);
        menuPictureTextBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                controller.release();

                log.debug(Logging.MODEL, "Picture textbox icon pushed");
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                new DialogTextBox(v.getContext(), controller).show();
            }
        });

        // Picture Menu - Delete
        Button menuPictureDelete = (Button) mActivity.findViewById(R.id.main_menu_delete_picture);
        menuPictureDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                log.debug(Logging.MODEL, "Picture delete icon pushed");
                deleteElement(v);
            }
        });

        // Link Menu
        // Link Menu - Add Type
        Button menuLinkType = (Button) mActivity.findViewById(R.id.main_menu_button_add_type_link);
        // The link menu offers the same add-type and text-box dialogs as the symbol and picture
        // menus, plus an edit-link dialog.
        menuLinkType.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                controller.release();

                log.debug(Logging.MM, "Link Add Type icon pushed");
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                new DialogNewType(v.getContext(), controller).show();
            }
        });

        // Link Menu -  Add Text Box
        Button menuLinkTextBox = (Button) mActivity.findViewById(R.id.main_menu_button_text_box_link);
        menuLinkTextBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                controller.release();

                log.debug(Logging.MODEL, "Add Textbox on a link icon pushed");
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                new DialogTextBox(v.getContext(), controller).show();
            }
        });

        // Link Menu -  Edit Link
        Button menuLinkEdit = (Button) mActivity.findViewById(R.id.main_menu_button_edit_link);
        menuLinkEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                controller.release();

                log.debug(Logging.MODEL, "Link appearance icon pushed");
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                new DialogEditLink(v.getContext(), controller).show();
            }
        });

        // Link Menu -  Delete
        Button menuLinkDelete = (Button) mActivity.findViewById(R.id.main_menu_delete_link);
        menuLinkDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                log.debug(Logging.MODEL, "Link delete icon pushed");
                deleteElement(v);
            }
        });

        // TextBox Menu
        // TextBox Menu -  Edit Textbox
        Button menuTextBoxEdit = (Button) mActivity.findViewById(R.id.main_menu_button_edit_textBox);
        menuTextBoxEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                controller.release();

                log.debug(Logging.MODEL, "Textbox Edit icon pushed");
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                new DialogEditTextBox(v.getContext(), controller).show();
            }
        });

        // TextBox Menu -  Hide
        final ToggleButton menuTextBoxHide = (ToggleButton) mActivity.findViewById(R.id.main_menu_button_hide_textBox);
        menuTextBoxHide.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                controller.release();

                log.debug(Logging.MODEL, "Textbox Hide icon pushed");
                // Changing the checked state in code also fires this listener; the model records
                // nothing when the text box's state does not change.
                controller.hideSelectedTextBox(isChecked);
                buttonView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            }
        });

        // TextBox Menu -  Delete
        Button menuTextBoxDelete = (Button) mActivity.findViewById(R.id.main_menu_delete_textBox);
        menuTextBoxDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                log.debug(Logging.MODEL, "Textbox delete icon pushed");
                deleteElement(v);
            }
        });

        // Text Field Menu
        // Text Field Menu -  Edit
        Button menuTextFieldEdit = (Button) mActivity.findViewById(R.id.main_menu_button_edit_textField);
        menuTextFieldEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                controller.release();

                log.debug(Logging.MODEL, "Freefloat Textbox Edit icon pushed");
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                new DialogEditTextField(v.getContext(), controller).show();
            }
        });

        // Text Field Menu -  Delete
        Button menuTextFieldDelete = (Button) mActivity.findViewById(R.id.main_menu_delete_textField);
        menuTextFieldDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                log.debug(Logging.MODEL, "Freefloat Textbox Delete icon pushed");
                deleteElement(v);
            }
        });

        // Picture Menu - Copy
        Button menuPictureCopy = (Button) mActivity.findViewById(R.id.main_menu_button_copy_picture);
        // Copies the selected picture through a direct controller call with no dialog; haptic
        // feedback follows the call.
        menuPictureCopy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                controller.release();

                log.debug(Logging.MODEL, "Picture Copy icon pushed");
                controller.copyPicture();
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            }
        });

        this.log.debug(Logging.APP, "Finished: GUI is setup");
        this.log.trace(Logging.APP, "Exit setupGUI()");
    }

    /**
     * Sets the button icon for new mockup.
     */
    @SuppressWarnings("deprecation") // For the older API versions
    private void setNewIcons() {
        // Looks up each button again by the ids setupGUI uses and replaces its background with a
        // font icon. setBackgroundDrawable is the older API name, which is why the deprecation
        // warning is suppressed.
        Button colorButton = (Button) mActivity.findViewById(R.id.main_button_color);
        colorButton.setBackgroundDrawable(new IconDrawable(mActivity, Iconify.IconValue.fa_paint_brush));

        Button textFieldButton = (Button) mActivity.findViewById(R.id.main_button_text_field);
        textFieldButton.setBackgroundDrawable(new IconDrawable(mActivity, Iconify.IconValue.fa_font));

        Button drawingAidButton = (Button) mActivity.findViewById(R.id.main_button_drawing_aid);
        drawingAidButton.setBackgroundDrawable(new IconDrawable(mActivity, Iconify.IconValue.fa_user));

        Button imageButton = (Button) mActivity.findViewById(R.id.main_button_image);
        imageButton.setBackgroundDrawable(new IconDrawable(mActivity, Iconify.IconValue.fa_image));

        Button saveOpenTypes = (Button) mActivity.findViewById(R.id.main_typelist_button_store);
        saveOpenTypes.setBackgroundDrawable(new IconDrawable(mActivity, Iconify.IconValue.fa_floppy_o));

        ButtonDeleteType deleteType = (ButtonDeleteType) mActivity.findViewById(R.id.main_typelist_button_delete);
        deleteType.setBackgroundDrawable(new IconDrawable(mActivity, Iconify.IconValue.fa_trash_o));

        Button menuSymbolAdd = (Button) mActivity.findViewById(R.id.main_menu_button_add_type);
        menuSymbolAdd.setBackgroundDrawable(new IconDrawable(mActivity, Iconify.IconValue.fa_plus_circle));

        Button menuSymbolTextBox = (Button) mActivity.findViewById(R.id.main_menu_button_text_box_symbol);
        menuSymbolTextBox.setBackgroundDrawable(new IconDrawable(mActivity, Iconify.IconValue.fa_font));

        ToggleButton toggleButtonMerge = (ToggleButton) mActivity.findViewById(R.id.main_menu_toggle_button_merge_symbol);
        toggleButtonMerge.setBackgroundDrawable(new IconDrawable(mActivity, Iconify.IconValue.fa_magnet));

        Button menuSymbolDelete = (Button) mActivity.findViewById(R.id.main_menu_delete_symbol);
        menuSymbolDelete.setBackgroundDrawable(new IconDrawable(mActivity, Iconify.IconValue.fa_trash));

        Button menuScaleButton = (Button) mActivity.findViewById(R.id.main_menu_scale_symbol);
        menuScaleButton.setBackgroundDrawable(new IconDrawable(mActivity, Iconify.IconValue.fa_arrows_alt));

        Button menuPictureType = (Button) mActivity.findViewById(R.id.main_menu_button_add_type_picture);
        menuPictureType.setBackgroundDrawable(new IconDrawable(mActivity, Iconify.IconValue.fa_plus_circle));

        Button menuPictureTextBox = (Button) mActivity.findViewById(R.id.main_menu_button_text_box_picture);
        menuPictureTextBox.setBackgroundDrawable(new IconDrawable(mActivity, Iconify.IconValue.fa_font));

        Button menuPictureDelete = (Button) mActivity.findViewById(R.id.main_menu_delete_picture);
        menuPictureDelete.setBackgroundDrawable(new IconDrawable(mActivity, Iconify.IconValue.fa_trash));

        Button menuLinkType = (Button) mActivity.findViewById(R.id.main_menu_button_add_type_link);
        menuLinkType.setBackgroundDrawable(new IconDrawable(mActivity, Iconify.IconValue.fa_plus_circle));

        Button menuLinkTextBox = (Button) mActivity.findViewById(R.id.main_menu_button_text_box_link);
        menuLinkTextBox.setBackgroundDrawable(new IconDrawable(mActivity, Iconify.IconValue.fa_font));

        Button menuLinkEdit = (Button) mActivity.findViewById(R.id.main_menu_button_edit_link);
        menuLinkEdit.setBackgroundDrawable(new IconDrawable(mActivity, Iconify.IconValue.fa_pencil));

        Button menuLinkDelete = (Button) mActivity.findViewById(R.id.main_menu_delete_link);
        menuLinkDelete.setBackgroundDrawable(new IconDrawable(mActivity, Iconify.IconValue.fa_trash));

        Button menuTextBoxEdit = (Button) mActivity.findViewById(R.id.main_menu_button_edit_textBox);
        menuTextBoxEdit.setBackgroundDrawable(new IconDrawable(mActivity, Iconify.IconValue.fa_pencil));

        ToggleButton menuTextBoxHide = (ToggleButton) mActivity.findViewById(R.id.main_menu_button_hide_textBox);
        menuTextBoxHide.setBackgroundDrawable(new IconDrawable(mActivity, Iconify.IconValue.fa_eye_slash));

        Button menuTextBoxDelete = (Button) mActivity.findViewById(R.id.main_menu_delete_textBox);
        menuTextBoxDelete.setBackgroundDrawable(new IconDrawable(mActivity, Iconify.IconValue.fa_trash));

        Button menuTextFieldEdit = (Button) mActivity.findViewById(R.id.main_menu_button_edit_textField);
        menuTextFieldEdit.setBackgroundDrawable(new IconDrawable(mActivity, Iconify.IconValue.fa_pencil));

        Button menuTextFieldDelete = (Button) mActivity.findViewById(R.id.main_menu_delete_textField);
        menuTextFieldDelete.setBackgroundDrawable(new IconDrawable(mActivity, Iconify.IconValue.fa_trash));

        Button menuPictureCopy = (Button) mActivity.findViewById(R.id.main_menu_button_copy_picture);
        menuPictureCopy.setBackgroundDrawable(new IconDrawable(mActivity, Iconify.IconValue.fa_crop));
    }

    public void setupAddonGUI(){
        // The boolean from checkAddon is discarded here; onPrepareOptionsMenu repeats the same
        // check to hide the network items.
        mActivity.checkAddon("NETWORKING");
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
        this.log.trace(Logging.APP, "Enter onActivityResult()");

        // The release calls run for every result, including cancelled ones and ones carrying other
        // request codes.
        controller.release();
        controller.releaseSelectedElement();

        // A cancelled chooser or camera returns a code other than RESULT_OK and imports nothing.
        if (resultCode == Activity.RESULT_OK) {
            this.log.debug(Logging.APP, "Receiving intent result");

            if ((requestCode == SELECT_PICTURE_REQUEST)) {
                this.log.debug(Logging.APP, "Received intent result for picture select request");

                try {
                    // Rebuilds the same temp path as insertPicture, the temp directory followed by
                    // /tempImageFile.tmp; the picture field set there is not read here.
                    String path = DataManager.getTempDir(mActivity.getExternalFilesDir(null), false).getPath()
                            + TEMP_IMAGE_FILE;
                    File pictureFile = new File(path);
                    // Three cases are distinguished. No data intent counts as a camera shot, and
                    // an intent without an action counts as a pick. Otherwise it counts as a
                    // camera shot only if the action equals ACTION_IMAGE_CAPTURE.
                    boolean pictureFromCamera = (data == null) ? true : (data.getAction() == null) ? false : data
                            .getAction().equals(MediaStore.ACTION_IMAGE_CAPTURE);
                    this.log.debug(Logging.APP, "Picture from camera: {}", pictureFromCamera);

                    boolean incompatibleFilePath = false;
                    String selectedImagePath = null;

                    if (pictureFromCamera) {
                        Uri.fromFile(pictureFile);
                        // A camera shot is read from the temp path passed as EXTRA_OUTPUT, and no
                        // extension checks are made for it.
                        selectedImagePath = pictureFile.getPath();
                    } else {
                        // A pick without a URI leaves selectedImagePath null, so the import below
                        // is skipped.
                        Uri selectedImageUri = (data == null) ? null : data.getData();
                        if (selectedImageUri != null) {
                            String[] proj = {MediaStore.Images.Media.DATA};
                            // Asks the media store for the DATA column, a file-system path. A null
                            // cursor or an empty result leaves the path null, which leads to the
                            // stream copy below.
                            Cursor cursor = mActivity.managedQuery(selectedImageUri, proj,
                                            null, null, null);
                            if (cursor != null && cursor.moveToFirst()) {
                                selectedImagePath = cursor.getString(cursor
                                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                            }
                            // The checks below look at the picked item's own name: its path, else its URI.
                            String pickedName = (selectedImagePath != null) ? selectedImagePath : selectedImageUri.toString();
                            // Without a readable file path (API 29+, other providers) the picture
                            // is copied from its stream into the temp file and read from there.
                            if (selectedImagePath == null || !new File(selectedImagePath).canRead()) {
                                // openInputStream or the copy can throw, and the catch at the end
                                // of this method then only logs. selectedImagePath then points at
                                // the copy, while the checks below keep using pickedName.
                                copyToFile(mActivity.getContentResolver().openInputStream(selectedImageUri), pictureFile);
                                selectedImagePath = pictureFile.getPath();
                            }

                            // The lists are upper case because the name is upper-cased before
                            // matching; contains() matches an extension anywhere in the name, not
                            // only at its end.
                            final String[] videoFileTypes = {".3GP", ".MP4", ".TS", ".WEBM", ".MKV"};
                            final String[] incompatiblePictureFileTypes = {".WEBP"};

                            // For example, a name ending in /clip.mp4 becomes .../CLIP.MP4,
                            // matches .MP4 and is rejected with the no-video warning. A name
                            // holding .webp matches .WEBP and gets the incompatible-format warning
                            // instead.
                            String pathUpperCase = pickedName.toUpperCase(Locale.getDefault());
                            incompatibleFilePath = false;
                            for (String currentVideoFileType : videoFileTypes) {
                                if (pathUpperCase.contains(currentVideoFileType)) {
                                    incompatibleFilePath = true;
                                    break;
                                }
                            }

                            // The WebP loop only runs when no video extension matched, so each
                            // pick yields at most one warning.
                            if (incompatibleFilePath) {
                                MessageManager.publishMessage(new UserMessage(UserMessage.MessageContent.WARN_NO_VIDEO_FILES_ALLOWED, UserMessage.MessageType.WARNING, UserMessage.MessageDisplayType.TOAST_SHORT));
                            } else {
                                incompatibleFilePath = false;
                                for (String currentPictureFileType : incompatiblePictureFileTypes) {
                                    if (pathUpperCase.contains(currentPictureFileType)) {
                                        incompatibleFilePath = true;
                                        break;
                                    }
                                }

                                if (incompatibleFilePath) {
                                    MessageManager.publishMessage(new UserMessage(UserMessage.MessageContent.WARN_INCOMPATIBLE_FORMAT, UserMessage.MessageType.WARNING, UserMessage.MessageDisplayType.TOAST_SHORT));
                                }
                            }
                        }
                    }
                    // Reached from both branches: a camera result always passes the flag, while a
                    // pick needs a path and no rejected extension. The import runs asynchronously,
                    // so this method returns before the picture is added.
                    if (selectedImagePath != null && !incompatibleFilePath) {
                        this.log.debug(Logging.APP, "Path of selected picture: {}", selectedImagePath);
                        new ImportPictureAsyncTask(mActivity, selectedImagePath, pictureFile).execute();
                    }
                } catch (Exception ex) {
                    // Any failure while resolving, copying or starting the import is only logged;
                    // no message reaches the user from this path.
                    this.log.error(Logging.APP, "Exception while receiving intent result!", ex);
                }
            }
        }
        this.log.trace(Logging.APP, "Exit onActivityResult()");
    }

    /**
     * Asynchronous Task for importing a picture into the sketch.
     */
    private class ImportPictureAsyncTask extends ProgressDialogAsyncTask {
        private String filePath;
        private File pictureFile;
        /**
         * Written by doInBackground only after decoding succeeds; onPostExecute takes null as a
         * failed import.
         */
        private String imageBase64;
        private RectJ rect;

        ImportPictureAsyncTask(Activity activity, String filePath, File pictureFile) {
            // The progress dialog text comes from the activity's string resources.
            super(activity, activity.getString(R.string.info_importing_picture));
            this.activity = activity;
            this.filePath = filePath;
            this.pictureFile = pictureFile;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Decoding, Base64 encoding and the placement math run on the background thread; only
            // the controller call in onPostExecute runs on the UI thread.
            Bitmap bitmap = ConverterBitmap.getMaxResolutionImageFromFile(filePath);
            if (bitmap == null) {
                // Not decodable as a picture (e.g. a video picked by its content URI)
                pictureFile.delete();
                return null;
            }
            // This local shadows the field of the same name. Only the this. assignment further
            // down hands the result to onPostExecute, so an early return leaves the field null.
            String imageBase64 = ConverterBitmap.getBase64StringFromBitmap(bitmap);
            int[] wh = {bitmap.getWidth(), bitmap.getHeight()};
            // The picture is centred on the middle of the current view, in world coordinates.
            PointJ centerCurrentView = controller.getCenterOfCurrentViewInWorld();
            RectJ rect = new RectJ();

            // The centre is cast to int first, and the halves use integer division, so odd sizes
            // lose a pixel. For example, with centre (500, 300) and a 201 x 100 bitmap, wh[0]/2 is
            // 100, giving left 400, right 600 (width 200), top 250 and bottom 350.
            rect.left = (int) centerCurrentView.x - wh[0] / 2;
            rect.right = (int) centerCurrentView.x + wh[0] / 2;
            rect.top = (int) centerCurrentView.y - wh[1] / 2;
            rect.bottom = (int) centerCurrentView.y + wh[1] / 2;

            // The picture is added on the UI thread (onPostExecute), where the views follow the model.
            this.imageBase64 = imageBase64;
            this.rect = rect;
            pictureFile.delete();
            // The Base64 string already holds the image, so the bitmap's pixels are freed here.
            bitmap.recycle();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (imageBase64 == null) {
                MessageManager.publishMessage(new UserMessage(UserMessage.MessageContent.WARN_INCOMPATIBLE_FORMAT, UserMessage.MessageType.WARNING, UserMessage.MessageDisplayType.TOAST_SHORT));
            } else {
                // The rectangle is in world coordinates and sized to the decoded bitmap's pixel
                // dimensions.
                controller.addPicture(imageBase64, rect);
            }
        }
    }

    /**
     * Copies the stream into the file and closes the stream.
     */
    private static void copyToFile(InputStream in, File file) throws IOException {
        // Creating the FileOutputStream creates the file or truncates an existing one before
        // copying.
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop. Each chunk of up to
            // 8192 bytes is written with the count actually read, so a short final read writes no
            // stale bytes.
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
        } finally {
            // Both streams are closed even when reading or writing throws; the exception then
            // propagates to the catch in onActivityResult.
            in.close();
            out.close();
        }
    }

    private class MemoryWatcherRunnable implements Runnable {
        /**
         * Runtime figures describe this process's Java heap, not the whole device.
         */
        Runtime runtime = Runtime.getRuntime();
        public void run() {
                memMax = runtime.maxMemory();
                memAllocated = runtime.totalMemory();
                memAvailableAllocated = runtime.freeMemory();
                // used counts allocated heap that is not free, and availableMax is what could
                // still be allocated up to the limit. For example, max 256 MB, total 100 MB and
                // free 20 MB give used 80 MB and availableMax 176 MB, well above the 10 MiB
                // (10,485,760 bytes) threshold.
                memUsed = memAllocated - memAvailableAllocated;
                memAvailableMax = memMax - memUsed;
                memCritical = memAvailableMax < (10 * 1024 * 1024);

                log.debug(Logging.APP, "Memory: max {}, used {}, critical {}", memMax, memUsed, memCritical);
                log.trace(Logging.APP, "Memory: max {}, availableMax {}, alloc {}, availableAlloc {}, used {}, critical {}", memMax, memAvailableMax, memAllocated, memAvailableAllocated, memUsed, memCritical);

                // The dialog is requested on every critical run, but informCriticalMemory shows it
                // only while memoryWarningDone is false; a non-critical run re-arms it.
                if (memCritical) {
                    informCriticalMemory();
                } else {
                    memoryWarningDone = false;
                }

                // The controller receives the current state on every run, critical or not, so it
                // also learns when memory recovers.
                controller.setLowMemory(memCritical);

                // Reposting from inside run makes the watcher periodic, and cleanUpGUI's
                // removeCallbacks with the same instance ends the chain. Since the delay counts
                // from the end of each run, the period is slightly over ten seconds.
                handler.postDelayed(this, 10000);
        }
    }

    /**
     * This method is responsible for deleting an element of sketch. Involves all elements.
     *
     * @param v View
     */
    private void deleteElement(View v) {
        // Shared by the four context-menu delete buttons; release() runs before
        // deleteSelectedElement, and the passed view only supplies the haptic feedback.
        this.log.debug(Logging.MODEL, "Delete selected element");
        this.log.trace(Logging.APP, "Enter deleteElement()");

        controller.release();
        controller.deleteSelectedElement();
        v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

        this.log.trace(Logging.APP, "Exit deleteElement()");
    }

    /**
     * Lets the user take a picture with the camera or pick one from the gallery.
     */
    private void insertPicture() {
        // Create temp file
        File tempDir = DataManager.getTempDir(mActivity.getExternalFilesDir(null), false);
        // The directory must exist before the camera is asked to write into it; the boolean result
        // of mkdirs is not checked.
        tempDir.mkdirs();
        // File(parent, child) resolves the child against tempDir despite its leading slash, giving
        // the same path that onActivityResult builds by string concatenation.
        picture = new File(tempDir, TEMP_IMAGE_FILE);

        // Use external camera activity
        Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera is asked to write the full image to the temp file. The result handler reads
        // it back from the same path.
        // A content URI of the app's FileProvider: file URIs may not leave the app (API 24+).
        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(mActivity, FILE_PROVIDER, picture));
        // Without these grant flags the camera app would have no permission to write the image
        // through the FileProvider URI.
        intentCamera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Access gallery
        Intent intentGallery = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        // Chooser
        Intent chooser = Intent.createChooser(intentCamera, "Select Source");
        // The camera intent is the chooser's main target, and the gallery picker is added through
        // EXTRA_INITIAL_INTENTS, so both appear in one list and both return under
        // SELECT_PICTURE_REQUEST.
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{intentGallery});
        mActivity.startActivityForResult(chooser, SELECT_PICTURE_REQUEST);
    }

    /**
     * Method to define the actions upon user interaction with the MainActivity's action bar items. Once a menu button
     * is pushed, its respective action is invoked. There are a variety of options to be chosen from the action bar's
     * overflow menu.
     *
     * @param item Item selected on menu option
     * @return Boolean
     */
    boolean onOptionsItemSelected(MenuItem item) {
        // Every action-bar selection first releases the controller and disables merging, before
        // the switch runs and even for items not handled here.
        this.log.trace(Logging.APP, "Enter onOptionsItemSelected()");

        this.controller.release();
        this.controller.mergeDisabled();
        Intent intent;

        switch (item.getItemId()) {

            // Showing the credits
            case android.R.id.home:
                // The home button opens the credits dialog; setupGUI set it up as an up button
                // showing the app icon.
                this.log.debug(Logging.NEUTRAL, "Show Credits pressed");
                new DialogCredits(mActivity).show();
                return true;

            // Undo
            case R.id.menu_undo:
                this.log.debug(Logging.NEUTRAL, "Undo triggered");

                // performUndo reports whether anything was undone: success gives a 100 ms
                // vibration and failure a short toast shown with the application context; redo
                // below follows the same pattern.
                if (controller.performUndo()) {
                    Vibrator vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(100);
                } else {
                    Toast.makeText(this.context, R.string.options_undo_info, Toast.LENGTH_SHORT).show();
                }

                return true;

            // Redo
            case R.id.menu_redo:
                this.log.debug(Logging.NEUTRAL, "Redo triggered");

                if (controller.performRedo()) {
                    Vibrator vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(100);
                } else {
                    Toast.makeText(this.context, R.string.options_redo_info, Toast.LENGTH_SHORT).show();
                }
                return true;

            // Reset View
            case R.id.menu_reset_view:
                this.log.debug(Logging.APP, "Menu - Reset View pushed");

                // Scrolling and scale are reset before forceSketchRepaint posts an invalidate of
                // the editor.
                this.controller.resetScrolling();
                this.controller.resetScaleFactor();
                forceSketchRepaint();
                return true;

            // Save Sketch
            case R.id.menu_save:
                this.log.debug(Logging.NEUTRAL, "Menu - Save Menu pushed");
                // Clear the undo history

                UndoManager uManager = this.model.getUndoManager();

                // The undo history is emptied before StoreActivity starts. Its result comes back
                // with request code 0, for which onActivityResult only performs the release calls.
                uManager.clear();
                intent = new Intent(this.context, StoreActivity.class);
                mActivity.startActivityForResult(intent, 0);
                return true;

            // Load Sketch
            case R.id.menu_load:
                this.log.debug(Logging.NEUTRAL, "Menu - Load Menu pushed");
                Intent dIntent = new Intent(this.context, LoadActivity.class);
                // Also started with request code 0, so LoadActivity's result triggers no picture
                // import.
                mActivity.startActivityForResult(dIntent, 0);
                return true;

            // Clear Sketch
            case R.id.menu_clear_sketch:
                this.log.debug(Logging.MODEL, "Menu - Clear sketch pushed");
                new DialogClear(mActivity, controller).show();
                return true;

            // Clear All
            case R.id.menu_clear_all:
                this.log.debug(Logging.MODEL, "Menu - Clear all pushed");

                new DialogClearAll(mActivity, controller).show();
                return true;

            // Export Image
            case R.id.menu_export:
                this.log.debug(Logging.NEUTRAL, "Menu - Screenshot pushed");
                DialogExportImage dialogExportImage = new DialogExportImage(mActivity, controller, model);
                dialogExportImage.show();
                return true;

            // Connect to Server
            case R.id.menu_connect_to_server:
                this.log.debug(Logging.NEUTRAL, "Menu - Connect to Server pushed");

                // Connection activated
                if (!this.controller.isConnected()) {
                    // The same item connects or disconnects depending on isConnected, and
                    // onPrepareOptionsMenu sets its title to match. The null host and false flag
                    // differ from showReconnectDialog, which passes a host and true.
                    new DialogConnectToServer(mActivity, controller, null, false).show();
                } else {
                    // Disconnect
                    this.controller.disconnectNetwork();
                }
                return true;

            // Synchronization
            case R.id.menu_sync_server:
                this.log.debug(Logging.NEUTRAL, "Menu - Sync with Server pushed");
                // Only reachable while connected, since onPrepareOptionsMenu disables the item
                // otherwise.
                new DialogSynchronizeSketch(mActivity, controller).show();
                return true;

            // Settings
            case R.id.menu_settings:
                this.log.debug(Logging.NEUTRAL, "Menu - Settings pushed");

                intent = new Intent(mActivity, PrefsActivity.class);
                // Settings open with startActivity, so no result comes back to onActivityResult.
                mActivity.startActivity(intent);
                return true;

            // Survey
            case R.id.menu_survey:
                this.log.debug(Logging.NEUTRAL, "Menu - Survey pushed");
                showSurvey();
                return true;

            // Exit Application
            case R.id.menu_exit:
                this.log.debug(Logging.NEUTRAL, "Menu - Exit pushed");
                // finish() closes this activity, not the whole process.
                mActivity.finish();
                return true;

            default:
        }

        // Unhandled ids return false so the framework can pass the selection on to other handlers.
        return false;
    }

    void cleanUpGUI() {
        log.trace(Logging.APP, "cleanUpGUI()");
        // clearAll(false) runs first. Then the pending post is removed, without which the watcher
        // would keep reposting itself after the screen is gone.
        this.controller.clearAll(false);
        handler.removeCallbacks(memoryWatcher);
        // The message handler shows messages in this activity, which is gone now.
        MessageManager.removeAllListeners();
    }

    /**
     * Inflates the options menu of the MainActivity's action bar.
     *
     * @param menu Menu
     * @return boolean
     */
    boolean onCreateOptionsMenu(Menu menu) {
        this.log.trace(Logging.APP, "Enter onCreateOptionsMenu()");

        // The options menu resource is inflated, then undo and redo get font icons in the
        // dark-theme primary text colour, sized for the action bar.
        mActivity.getMenuInflater().inflate(R.layout.options_menu, menu);

        menu.findItem(R.id.menu_undo)
                .setIcon(new IconDrawable(mActivity, Iconify.IconValue.fa_undo).colorRes(R.color.abc_primary_text_material_dark).actionBarSize());
        menu.findItem(R.id.menu_redo)
                .setIcon(new IconDrawable(mActivity, Iconify.IconValue.fa_repeat).colorRes(R.color.abc_primary_text_material_dark).actionBarSize());

        this.log.trace(Logging.APP, "Exit onCreateOptionsMenu()");
        return true;
    }

    /**
     * Method invoked on action bar 'PrepareOptionsMenu' event. Invokes itself when accessing the action bar's
     * overflow menu,
     *
     * @param menu Menu
     * @return bool
     */
    boolean onPrepareOptionsMenu(Menu menu) {
        // Runs before the menu is shown: the connect item's title and the sync item's enabled
        // state follow the connection state each time.
        if (!this.controller.isConnected()) {
            menu.findItem(R.id.menu_connect_to_server).setTitle(R.string.options_connectToServer);
            menu.findItem(R.id.menu_sync_server).setEnabled(false);
        } else {
            menu.findItem(R.id.menu_connect_to_server).setTitle(R.string.options_connectToServer_disconnect);
            menu.findItem(R.id.menu_sync_server).setEnabled(true);
        }

        // Without the NETWORKING add-on both network items are hidden, whatever state was set just
        // above.
        if (!mActivity.checkAddon("NETWORKING")) {
            menu.findItem(R.id.menu_connect_to_server).setVisible(false);
            menu.findItem(R.id.menu_sync_server).setVisible(false);
        }

        mActivity.invalidateOptionsMenu();
        return true;
    }

    /**
     * Method to retrieve the controller instance.
     *
     * @return Controller
     */
    Controller getController() {
        // Returns the AController built in the constructor, typed as its Controller base.
        return this.controller;
    }

    private void informCriticalMemory() {
        if (!memoryWarningDone) {
            // Called from the memory watcher on the handler's thread. setCancelable(false) leaves
            // the OK button as the only way to close the dialog, and the flag set at the end
            // blocks further dialogs until memory recovers.
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(R.string.warning_low_memory_title);
            builder.setMessage(R.string.warning_low_memory_text);
            builder.setCancelable(false);

            builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            AlertDialog alert = builder.create();

            alert.show();

            memoryWarningDone = true;
        }
    }

    public void showReconnectDialog(String host) {
        // Opens the connect dialog with the given host and the true flag, unlike the menu path,
        // which passes null and false.
        new DialogConnectToServer(mActivity, controller, host, true).show();
    }

    public void showSurvey() {
        // Also reached from the Survey item in onOptionsItemSelected.
        new DialogSurvey(mActivity).show();
    }

    /**
     * Forces a repaint of the sketch editor.
     */
    public void forceSketchRepaint(){
        // postInvalidate may be called from any thread, and the redraw happens on the UI thread.
        // editor is only set in setupGUI, so calling this earlier throws a NullPointerException.
        this.editor.postInvalidate();
    }
}
