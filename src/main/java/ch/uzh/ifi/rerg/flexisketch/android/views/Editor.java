/*
 * A zoomable, scrollable sketch canvas that turns touches into controller input. The controller
 * converts touch coordinates to world points, which are forwarded as down, move and up. Moves with
 * two or more fingers and pinch gestures change scroll and zoom instead, and these values are
 * stored in the controller. onDraw reads scale and scroll back from the controller each frame,
 * applies them to the canvas and lets DrawingHandler paint the model; model changes trigger a
 * redraw through onChange. setController must run before the first touch or draw, since controller
 * and drawingHandler are used without checks.
 */
package ch.uzh.ifi.rerg.flexisketch.android.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import ch.uzh.ifi.rerg.flexisketch.android.views.utils.DragEditorEventListener;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.Controller;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Logging;
import ch.uzh.ifi.rerg.flexisketch.java.models.ElementsContainer;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.PointJ;
import ch.uzh.ifi.rerg.flexisketch.java.util.observables.IOnChangeListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Editor extends View implements IOnChangeListener<ElementsContainer> {
	private static Logger log = LoggerFactory.getLogger(Editor.class);
	private DrawingHandler drawingHandler;
	private Controller controller;
	
	/**
	 * Working copies of zoom and scroll; onDraw overwrites them from the controller, so gestures
	 * continue from the last drawn values.
	 */
	private float scaleFactor = 1.0f;
	private float scrollingPosX = 0.0f;
	private float scrollingPosY = 0.0f;
	private ScaleGestureDetector scaleDetector;
	public static final float MIN_ZOOM = 0.5f;
	public static final float MAX_ZOOM = 4.0f;
	private float lastTouchX = 0.0f;
	private float lastTouchY = 0.0f;
	private static final int INVALID_POINTER_ID = -1;
	/**
	 * Finger whose movement drives lastTouchX/Y; it is reset on up or cancel.
	 */
	private int activePointerId = INVALID_POINTER_ID;
	
	/**
	 * These start at 1 and are replaced in setController; the sketch size becomes the display size
	 * times the zoom when scaling.
	 */
	private int displayWidth = 1;
	private int displayHeight = 1;
	private int sketchWidth = 1;
	private int sketchHeight = 1;

	public Editor(Context c, AttributeSet attrs) {
		super(c, attrs);
		
		scaleDetector = new ScaleGestureDetector(c, new ScaleListener());
		setOnDragListener(new DragEditorEventListener(this));
		
		log.trace(Logging.APP, "Editor created");
	}
	
	public void setController(Controller controller) {
		this.controller = controller;
		
		displayWidth = controller.getDisplayWidth();
		displayHeight = controller.getDisplayHeight();
		sketchWidth = displayWidth;
		sketchHeight = displayHeight;
		
		drawingHandler = new DrawingHandler(controller);
		
		log.trace(Logging.APP, "Controller set for current Editor");
	}
	
	public Controller getController() {
		return controller;
	}
	
	@Override
	public void onChange(ElementsContainer model) {
		// postInvalidate may be called from a non-UI thread, so model change notifications can
		// arrive from any thread.
		postInvalidate();
		log.trace(Logging.APP, "Editor redraw was requested");
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		log.trace(Logging.APP, "Handling touch event with x = {}, y = {}", ev.getX(), ev.getY());
		// Every event goes to the scale detector first so it sees the whole pinch, even when the
		// switch below also handles the event.
		scaleDetector.onTouchEvent(ev);
		final int action = ev.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
	        case MotionEvent.ACTION_DOWN: {
	            final float x = ev.getX();
	            final float y = ev.getY();

	            lastTouchX = x;
	            lastTouchY = y;
	            activePointerId = ev.getPointerId(0);
	            
	            controller.editorInputActionDown(getWorldPoint(x, y));
	            log.trace(Logging.APP, "Sending ACTION_DOWN to controller");
	            break;
	        }
	        
	        case MotionEvent.ACTION_MOVE: {
	            final int pointerIndex = ev.findPointerIndex(activePointerId);
	            final float x = ev.getX(pointerIndex);
	            final float y = ev.getY(pointerIndex);

	            final float dx = x - lastTouchX;
	            final float dy = y - lastTouchY;

	            // Deltas are screen pixels and are divided by the zoom to get world units: at a
	            // scale of 2, a 10 pixel finger move scrolls by 5.
	            if (ev.getPointerCount() >= 2 && controller.trySetScrollingZoomingState()) {
	                scrollingPosX += dx / scaleFactor;
	                scrollingPosY += dy / scaleFactor;
	                controller.setScrolling(scrollingPosX, scrollingPosY);
	                log.trace(Logging.APP, "Scrolling canvas by dx = {} / dy = {}", dx, dy);
	            } else {
	            	controller.editorInputActionMove(getWorldPoint(x, y));
	            	log.trace(Logging.APP, "Sending ACTION_MOVE to controller");
	            }
	            invalidate();

	            // Updated in both branches so the next move measures its delta from this event.
	            lastTouchX = x;
	            lastTouchY = y;

	            break;
	        }

	        case MotionEvent.ACTION_UP: {
	            activePointerId = INVALID_POINTER_ID;
	            
	            controller.editorInputActionUp(getWorldPoint(ev.getX(), ev.getY()));
	            log.trace(Logging.APP, "Sending ACTION_UP to controller");
	            break;
	        }

	        case MotionEvent.ACTION_CANCEL: {
	            activePointerId = INVALID_POINTER_ID;
	            break;
	        }

	        case MotionEvent.ACTION_POINTER_UP: {
	            // The lifted pointer's index is packed into the action bits. If it was the tracked
	            // finger, tracking moves to the other of the first two pointers, and lastTouch is
	            // reset to that pointer so the next delta does not jump.
	            final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
	                    >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	            final int pointerId = ev.getPointerId(pointerIndex);
	            if (pointerId == activePointerId) {
	                final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
	                lastTouchX = ev.getX(newPointerIndex);
	                lastTouchY = ev.getY(newPointerIndex);
	                activePointerId = ev.getPointerId(newPointerIndex);
	                log.trace(Logging.APP, "New active pointer (ID: {})", activePointerId);
	            }
	            break;
	        }
        }
		
		return true;
	}
	
	@Override
	public void onDraw(Canvas c) {
		super.onDraw(c);
		log.trace(Logging.APP, "Drawing Editor");
		
		// save and restore keep the zoom and scroll from leaking into later drawing on the same
		// canvas.
		c.save();
		
		scaleFactor = controller.getScaleFactor();
		c.scale(scaleFactor, scaleFactor);
		
		scrollingPosX = controller.getScrollingX();
		scrollingPosY = controller.getScrollingY();
		
		// Scale is applied before translate, so a world point p lands at (p + scroll) * scale on
		// screen; this is why touch deltas are divided by the zoom.
		c.translate(scrollingPosX, scrollingPosY);
		
		drawingHandler.drawModel(c);
		
		c.restore();
	}
	
	/**
	 * Pinch zoom takes effect only when the controller grants the scroll/zoom state. The
	 * detector's step factor multiplies the current zoom, and the result is clamped to [MIN_ZOOM,
	 * MAX_ZOOM]: 3.5 * 1.2 = 4.2 becomes 4.0. Returning false lets the detector keep accumulating
	 * until a step is handled.
	 */
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
        	boolean handled = false;
            if(controller.trySetScrollingZoomingState()) {
                scaleFactor *= detector.getScaleFactor();
                scaleFactor = Math.max(MIN_ZOOM, Math.min(scaleFactor, MAX_ZOOM));
                controller.setScaleFactor(scaleFactor);
                
                sketchWidth = (int) (scaleFactor * displayWidth);
                sketchHeight = (int) (scaleFactor * displayHeight);
                
                invalidate();
                log.trace(Logging.APP, "Scaling was done, new factor {}", scaleFactor);
                handled = true;
            } else {
            	log.trace(Logging.APP, "No scaling detected");
            }
            return handled;
        }
    }
	
	private void checkBounds() {
		int overUpperBoundHorizontal = sketchWidth - displayWidth;
		int overUpperBoundVertical = sketchHeight - displayHeight;
		
		int maxScrollX = sketchWidth - displayWidth - (overUpperBoundHorizontal / 2 ) + 1;
		int maxScrollY = sketchHeight - displayHeight - (overUpperBoundVertical / 2) + 1;
		
		if(scrollingPosX * -1 < 0){
			scrollingPosX = 0.0f;
		} else if (scrollingPosX * -1 >= maxScrollX) {
			scrollingPosX = maxScrollX * -1;
		}
		
		if(scrollingPosY * -1 < 0){
			scrollingPosY = 0.0f;
		} else if (scrollingPosY * -1 >= maxScrollY) {
			scrollingPosY = maxScrollY * -1;
		}
		
		controller.setScrolling(scrollingPosX, scrollingPosY);
		log.trace(Logging.APP, "Checked bounds, max. allowed x = {}, y = {}", maxScrollX, maxScrollY);
	}
	
	private PointJ getWorldPoint(float x, float y) {
		return controller.getWorldPoint(x, y);
	}
}
