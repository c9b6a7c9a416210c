/*
 * Pinch-zooms and pans the layout's first child by setting its scale and translation, and reports
 * taps and horizontal swipes to registered ZoomEndListeners. The touch listener installed by init
 * updates the mode and offsets from each raw event. It then passes the event to a
 * ScaleGestureDetector, whose onScale changes the scale, and to a GestureDetector, whose onFling
 * turns swipes into events. Finally it clamps the offsets so the zoomed child still covers the
 * layout and applies them. Swipes are reported only at scale 1, and the layout must hold a child
 * before a drag or pinch reaches the clamp step.
 */
package com.garbevan.crossword;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class ZoomLinearLayout extends LinearLayout implements ScaleGestureDetector.OnScaleGestureListener, GestureDetector.OnGestureListener {
    private enum Mode {
        NONE,
        DRAG,
        ZOOM
    }
    /**
     * NONE at rest or at scale 1, DRAG for a one-finger pan of a zoomed child, and ZOOM once a
     * second finger lands; the mode returns to NONE only when the last finger lifts.
     */
    private Mode mode = Mode.NONE;
    private float scale = 1F;
    private float lastScaleFactor = 0F;

    // Where the finger first  touches the screen
    private float startX = 0F;
    private float startY = 0F;

    // How much to translate the canvas
    private float dx = 0F;
    private float dy = 0F;
    /**
     * Offsets where the last gesture ended; the next drag continues from them.
     */
    private float prevDx = 0F;
    private float prevDy = 0F;
    private static final float MAX_ZOOM = 4F;            // The maximum zoom
    private static final float MIN_ZOOM = 1F;// The minimum zoom
    /**
     * Set when a drag moves more than moveDistanceTrigger pixels or a second finger lands; either
     * one stops the lift from counting as a tap.
     */
    boolean isMoved = false;
    boolean isZoomed = false;
    int moveDistanceTrigger = 5;

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {return true;}

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) { }

    @Override
    public boolean onDown(MotionEvent e) { return false; }
    @Override
    public void onShowPress(MotionEvent e) { }
    @Override
    public boolean onSingleTapUp(MotionEvent e) { return false; }
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) { return false; }
    @Override
    public void onLongPress(MotionEvent e) { }

    //swing
    private static final int SWIPE_DISTANCE_THRESHOLD = 150;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    public void onSwipeLeft() {
        // The exact comparison works because onScale clamps to MIN_ZOOM, so a fully unzoomed child
        // has a scale of exactly 1.
        if (scale == 1F) {
            fireSwingLeftEvent();
        }
    }
    public void onSwipeRight() {
        if (scale == 1F) {
            fireSwingRightEvent();
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean result = false;
        float diffY = e2.getY() - e1.getY();
        float diffX = e2.getX() - e1.getX();
        // A fling counts only if it is mostly horizontal, longer than 150 px and faster than 100
        // px/s. For example, dx 200, dy 40 and velocity 500 make a right swipe, while dx -120 is
        // ignored.
        if (Math.abs(diffX) > Math.abs(diffY)
                && Math.abs(diffX) > SWIPE_DISTANCE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
            if (diffX > 0) {
                onSwipeRight();
            } else {
                onSwipeLeft();
            }
            result = true;
        }
        return result;
    }

    public ZoomLinearLayout(Context context) {
        super(context);
        init(context);
    }

    public ZoomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ZoomLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void init(Context context) {

        final ScaleGestureDetector scaleDetector = new ScaleGestureDetector(context, this);
        final GestureDetector swingDetector = new GestureDetector(context, this);

        this.setOnTouchListener((view, event) -> {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    isMoved = false;
                    isZoomed = false;
                    // At scale 1 the mode stays NONE, so the lift always counts as a tap, even one
                    // that ends a swipe.
                    if(this.scale > 1F) {
                        mode = Mode.DRAG;
                        // Storing the finger position minus the previous offset makes dx start
                        // equal to prevDx. For example, prevDx 30 and a touch at x 100 give startX
                        // 70.
                        startX = event.getX() - prevDx;
                        startY = event.getY() - prevDy;
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (mode == Mode.DRAG) {
                        dx = event.getX() - startX ;
                        dy = event.getY() - startY;

                        // Distance is measured from the offset at the start of the gesture. For
                        // example, with a start at 100 and prevDx 0, moving to 104 gives 4 px and
                        // no move, while moving to 110 gives 10 px and sets isMoved.
                        if (Math.sqrt((dx-prevDx)*(dx-prevDx)+(dy-prevDy)*(dy-prevDy))>moveDistanceTrigger)
                            isMoved=true;
                    }

                    break;

                case MotionEvent.ACTION_UP:
                    if(mode==Mode.NONE || (mode==Mode.DRAG && !isMoved && !isZoomed)){
                        fireZoomEndEvent();
                    }
                    isMoved = false;
                    isZoomed = false;

                    mode = Mode.NONE;
                    // The clamped offset is saved so the next drag resumes from it.
                    prevDx = dx;
                    prevDy = dy;
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    // There is no ACTION_POINTER_UP case, so ZOOM lasts until the final ACTION_UP.
                    mode = Mode.ZOOM;
                    isZoomed = true;

                    break;
            }

            // Both detectors see every event after the mode update; their return values are
            // ignored, and the listener always consumes the touch.
            scaleDetector.onTouchEvent(event);
            swingDetector.onTouchEvent(event);

            if ((mode == Mode.DRAG && scale >= MIN_ZOOM) || mode == Mode.ZOOM) {
                // Stops a scrolling parent from taking over the gesture while the child is dragged
                // or pinched.
                getParent().requestDisallowInterceptTouchEvent(true);
                // This equals width × (scale − 1) / 2, how far the child, scaled about its centre,
                // overhangs each side. For example, width 1000 at scale 2 allows dx from -500 to
                // 500, and at scale 1 the offset snaps to 0.
                float maxDx = (child().getWidth() - (child().getWidth() / scale)) / 2 * scale;
                float maxDy = (child().getHeight() - (child().getHeight() / scale)) / 2 * scale;
                dx = Math.min(Math.max(dx, -maxDx), maxDx);
                dy = Math.min(Math.max(dy, -maxDy), maxDy);
                applyScaleAndTranslation();
            }

            return true;
        });
    }


    /**
     * A raw list holding only ZoomEndListener instances; the fire methods cast each entry back.
     */
    private List _listeners = new ArrayList();

    private synchronized void fireZoomEndEvent() {
        ZoomEvent event = new ZoomEvent(this);

        for(Object listener : _listeners) {
            ((ZoomEndListener) listener).handleZoomEndEvent(event);
        }
    }

    private synchronized void fireSwingLeftEvent() {
        SwingLeftEvent event = new SwingLeftEvent(this);

        for(Object listener : _listeners) {
            ((ZoomEndListener) listener).handleSwingLeftEvent(event);
        }
    }

    private synchronized void fireSwingRightEvent() {
        SwingRightEvent event = new SwingRightEvent(this);

        for(Object listener : _listeners) {
            ((ZoomEndListener) listener).handleSwingRightEvent(event);
        }
    }

    public synchronized void addEventListener( ZoomEndListener listener)   {
        _listeners.add( listener );
    }

    /**
     * Drops every registered listener, not a single one.
     */
    public synchronized void removeEventListener()   {
        if(_listeners!=null)
            _listeners.clear();
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float scaleFactor = detector.getScaleFactor();

        // Don't let the object get too small or too large.
        if(lastScaleFactor != 0F && Math.signum(scaleFactor) != Math.signum(lastScaleFactor)) {
            lastScaleFactor = 0F;
        }
        else {
            scale *= scaleFactor;
            scale = Math.max(MIN_ZOOM, Math.min(scale, MAX_ZOOM));
            lastScaleFactor = scaleFactor;
        }
        return true;
    }

    private void applyScaleAndTranslation() {
        child().setScaleX(scale);
        child().setScaleY(scale);
        child().setTranslationX(dx);
        child().setTranslationY(dy);
    }

    private View child() {
        return getChildAt(0);
    }
}
