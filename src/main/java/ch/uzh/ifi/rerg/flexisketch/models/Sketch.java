/*
 * Turns touch input into either a new symbol or a link between two symbols of the shared element
 * model. start() opens the path and signals the listener thread that input has begun, move()
 * extends or rebuilds the path according to the current mode, and end() records the final point
 * and signals that input stopped. createNewElement() then uses the start and end points and the
 * path bounds to add a link or a symbol, records an undo action and resets the shared path. Every
 * path change notifies the model's observers.
 */
package ch.uzh.ifi.rerg.flexisketch.models;

import android.graphics.Paint;
import android.graphics.RectF;

import ch.uzh.ifi.rerg.flexisketch.Options;
import ch.uzh.ifi.rerg.flexisketch.controllers.SketchInputListener;
import ch.uzh.ifi.rerg.flexisketch.controllers.undo.ActionAddLink;
import ch.uzh.ifi.rerg.flexisketch.controllers.undo.ActionAddSymbol;
import ch.uzh.ifi.rerg.flexisketch.controllers.undo.UndoManager;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Elements;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Link;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Symbol;
import ch.uzh.ifi.rerg.flexisketch.models.elements.types.TypeLibrary;
import ch.uzh.ifi.rerg.flexisketch.utils.Lines;
import ch.uzh.ifi.rerg.flexisketch.utils.TracedPath;

public class Sketch {

    /**
     * These values choose how move() builds the path; end() sets mode back to 0 (MODE_DEFAULT), so
     * a shape mode lasts for one stroke only.
     */
    public static final int MODE_DEFAULT  = 0;
    public static final int MODE_LINE     = 1;
    public static final int MODE_CIRCLE   = 2;
    public static final int MODE_RECTANGLE= 3;
    public static final int MODE_TRIANGLE= 4;
    public static final int MODE_RHOMBUS = 5;
    public static final int MODE_MAN=6;

    private int mode = MODE_DEFAULT;

    // Indicates if the phone is in sketch mode.
    private boolean isSketching = false;

    // Last position of touch points.
    private float mx;
    /**
     * In MODE_DEFAULT mx/my follow the previous touch point; the shape modes never update them
     * after start(), so they stay the anchor corner of the shape.
     */
    private float my = 0;

    // First position of touch points.
    private float start_x;
    private float start_y = 0;

    // End positions of touch points.
    private float end_x;
    private float end_y = 0;

    // Path drawn at the touch screen.
    private TracedPath path = new TracedPath();

    // Listener to check whether the sketching is finished.
    private SketchInputListener listener = new SketchInputListener(this);

    /**
     * The listener runs on its own thread from construction on; start() and end() signal it
     * through inputStarted() and inputInterrupted().
     */
    public Sketch() {
        new Thread(listener).start();
    }

    public boolean isSketching() {
        return isSketching;
    }

    public void setMode(int newMode) {
        mode = newMode;
    }

    public TracedPath getPath() {
        return path;
    }

    /**
     * For sketching.
     * Called when the user makes a touch.
     *
     * @param x touch x
     * @param y touch y
     */
    public void start(float x, float y) {
        isSketching = true;
        listener.inputStarted(); // For conditional waiting.

        path.moveTo(x, y);
        mx = x;
        my = y;
        start_x = x;
        start_y = y;

        // Observers of the element model are notified so they see the path as soon as it begins.
        Elements.getModel().notifyObservers(Elements.getModel());
    }

    /**
     * For sketching.
     * Called when the user moves the finger on the touch screen.
     *
     * @param x touch x
     * @param y touch y
     */
    public void move(float x, float y) {
        if(mode == MODE_DEFAULT){
            // The previous point is the control point and the midpoint is the end point, which
            // smooths the stroke: from (10,10) to (20,30) this adds quadTo(10,10,15,20).
            path.quadTo(mx, my, (x + mx)/2, (y + my)/2);
            mx = x;
            my = y;
        }else if(mode == MODE_LINE)
            {
            // Each shape mode clears and redraws the whole shape from the anchor to the current
            // finger, so only the latest drag position remains.
            path.reset();


            path.moveTo(mx, my);

            path.lineTo(x, y);


        }else if(mode == MODE_CIRCLE){
            path.reset();



            // The ellipse fills the box between anchor and finger: mx=0, x=100 gives rx=50 and
            // centre x 50, and the first point lies at x=100.
            float rx=(x-mx)/2;
            float ry=(y-my)/2;
            float fx=0;
            float fy=0;



            path.moveTo((float)(fx+mx+rx+rx*Math.cos(0)),(float)(fy+my+ry+ry*Math.sin(0)));
            // The ellipse is approximated by 60 straight segments, and the last lineTo closes it
            // at angle 0.
            for(int i=1; i<60;i++) {
                double angle=2*Math.PI* i/60;
                fx=(float)(mx+rx+rx*Math.cos(angle));
                fy=(float)(my+ry+ry*Math.sin(angle));
                path.lineTo(fx,fy);

            }
            path.lineTo((float)(mx+rx+rx*Math.cos(0)),(float)(my+ry+ry*Math.sin(0)));
        }else if(mode == MODE_RECTANGLE){
            path.reset();


            path.moveTo(mx,my);
            path.lineTo(mx,y);
            path.lineTo(x,y);
            path.lineTo(x,my);
            path.lineTo(mx,my);

        }else if(mode == MODE_TRIANGLE){
            path.reset();


            // The apex sits at the top middle of the box, and the base runs along the finger's y.
            path.moveTo((mx+x)/2,my);
            path.lineTo(mx,y);
            path.lineTo(x,y);
            path.lineTo((mx+x)/2,my);


        }else if(mode == MODE_RHOMBUS){

            path.reset();
            // The corners are the midpoints of the four box edges.
            path.moveTo((mx+x)/2,my);
            path.lineTo(mx,(my+y)/2);
            path.lineTo((mx+x)/2,y);
            path.lineTo(x,(my+y)/2);
            path.lineTo((mx+x)/2,my);
        }else if(mode == MODE_MAN){
            path.reset();

            // The box is cut into sixths: anchor (0,0) and finger (60,120) give rx=10 and ry=20, a
            // 20-segment head centred at (30,20), a body from (30,40) to (30,80), legs to (20,120)
            // and (40,120), and arms from (30,60) up to (20,40) and (40,40).
            float rx=(x-mx)/6;
            float ry=(y-my)/6;
            float fx=0;
            float fy=0;

            path.moveTo((float)(fx+mx+3*rx+rx*Math.cos(0)),(float)(fy+my+ry+ry*Math.sin(0)));
            for(int i=1; i<20;i++) {
                double angle=2*Math.PI*i/20;
                fx=(float)(mx+3*rx+rx*Math.cos(angle));
                fy=(float)(my+ry+ry*Math.sin(angle));
                path.lineTo(fx,fy);

            }
            path.lineTo((float)(mx+3*rx+rx*Math.cos(0)),(float)(my+ry+ry*Math.sin(0)));


            // moveTo before each limb keeps the limbs as separate strokes, not one connected line.
            path.moveTo(mx+3*rx,my+2*ry);
            path.lineTo(mx+3*rx,my+4*ry);
            path.moveTo(mx+3*rx,my+4*ry);
            path.lineTo(mx+2*rx,my+6*ry);
            path.moveTo(mx+3*rx,my+4*ry);
            path.lineTo(mx+4*rx,my+6*ry);
            path.moveTo(mx+3*rx,my+3*ry);
            path.lineTo(mx+2*rx,my+2*ry);
            path.moveTo(mx+3*rx,my+3*ry);
            path.lineTo(mx+4*rx,my+2*ry);



        }

       // Observers are notified after every move in every mode.
       Elements.getModel().notifyObservers(Elements.getModel());
    }

    /**
     * For sketching.
     * Called when the touch has finished.
     *
     * @param x touch x
     * @param y touch y
     */
    public void end(float x, float y) {
        isSketching = false;

        end_x = x;
        end_y = y;
        // The end point is stored here for the link check in createNewElement().
        mode = 0;
        listener.inputInterrupted(); //fire event
    }

    /**
     * A link is made only if linking is enabled, start and end touch two different symbols, the
     * path bounds lie inside the box around both symbols, and no visible equal link exists.
     * Otherwise the stroke becomes a symbol.
     */
    public void createNewElement() {
        Symbol symbol1 = null;
        Symbol symbol2 = null;

        // Linking.
        boolean linking = false;
        if(Options.get().getLinking()) {
            symbol1 = Elements.getModel().checkTouchSymbol(start_x, start_y);
            symbol2 = Elements.getModel().checkTouchSymbol(end_x, end_y);
            if(symbol1 != null && symbol2 != null && symbol1 != symbol2) {
                RectF rect = new RectF();
                path.computeBounds(rect, true);

                float top = Math.min(symbol1.getBoundaries().top, symbol2.getBoundaries().top);
                float bot = Math.max(symbol1.getBoundaries().bottom, symbol2.getBoundaries().bottom);
                float left = Math.min(symbol1.getBoundaries().left, symbol2.getBoundaries().left);
                float right = Math.max(symbol1.getBoundaries().right, symbol2.getBoundaries().right);

                // Linking can only be performed if path is "on top of" the symbols.
                if(bot >= rect.bottom && rect.top >= top && left <= rect.left && rect.right <= right) {
                    // check if this connection already exists
                    boolean exists = false;
                    // A link equal to this one that is not visible does not block a new link.
                    for(Link link : Elements.getModel().getLinks()) {
                        if(link.isEqual(symbol1,symbol2) && link.isVisible())
                            exists = true;
                    }

                    if(!exists)
                        linking = true;
                }
            }
        }

        // Create link if user linked nodes.
        if(linking) {
            Link link = new Link(symbol1, symbol2);
            Elements.getModel().addLink(link);
            // The path is reset after use, so the next stroke starts empty.
            path.reset();

            UndoManager.getManager().addAction(new ActionAddLink(link));
        }
        else {
            // Store a copy of the drawn path as a new symbol.
            Lines lines = new Lines();
            // The symbol gets new TracedPath and Paint objects built from the current ones,
            // because the shared path is reset two lines later.
            TracedPath newPath = new TracedPath(path);
            Paint newPaint = new Paint(PaintLibrary.getLibrary().getSketchPaint());
            lines.addPair(newPath, newPaint);

            Symbol symbol = new Symbol(lines);
            Elements.getModel().addSymbol(symbol);
            path.reset();

            // The undo action is recorded only after the symbol has been added to the model.
            UndoManager.getManager().addAction(new ActionAddSymbol(symbol));

            // Recognition
            if(Options.get().getRecognize())
                TypeLibrary.getInstance().recognizeSymbol(symbol);
        }
    }
}
