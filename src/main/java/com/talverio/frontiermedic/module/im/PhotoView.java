/*
 * Zoomable ImageView: a ScaleGestureDetector and a GestureDetector both see every touch. Pinch and
 * double tap go through zoom, which keeps the running scale between 1 and 4 and applies it to
 * matrix around the gesture's focus. A scroll pans the matrix only while zoomed in. Back at scale
 * 1, the view returns to FIT_CENTER, and the next zoom copies the fitted image matrix again.
 */
package com.talverio.frontiermedic.module.im;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that zooms with two fingers or a double tap, moves the zoomed picture with one
 * finger, and clicks on a single tap.
 */
public class PhotoView extends ImageView {

    private static final float MAX_SCALE = 4f;

    /**
     * Holds the zoom and pan; it is only used while the scale type is MATRIX.
     */
    private final Matrix matrix = new Matrix();
    /**
     * Running zoom relative to the fitted picture, kept within 1..MAX_SCALE by zoom.
     */
    private float scale = 1f;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // When zoomed in, the factor 1/scale brings the picture back to 1 (at 2.5 the
                // factor is 0.4); at 1 it doubles.
                zoom(scale > 1f ? 1f / scale : 2f, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scale > 1f) {
                    // The detector reports old position minus new, so the distances are negated to
                    // move the picture with the finger.
                    matrix.postTranslate(-distanceX, -distanceY);
                    setImageMatrix(matrix);
                }
                return true;
            }
        });
    }

    private void zoom(float factor, float focusX, float focusY) {
        // Clamps the factor so scale times factor stays between 1 and MAX_SCALE; at scale 3, a
        // pinch factor of 2 becomes 4/3, giving exactly 4.
        factor = Math.max(1f / scale, Math.min(factor, MAX_SCALE / scale));
        if (getScaleType() != ScaleType.MATRIX) {
            // On the first zoom, the matrix that FIT_CENTER produced is copied, so scaling starts
            // from the picture as shown.
            matrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
        }
        scale *= factor;
        // Anything within 1% of 1 counts as fully zoomed out: the scale snaps to 1, and FIT_CENTER
        // refits the picture, dropping any pan.
        if (scale < 1.01f) {
            scale = 1f;
            setScaleType(ScaleType.FIT_CENTER);
            return;
        }
        matrix.postScale(factor, factor, focusX, focusY);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event so pinches, taps and scrolls can all be recognised;
        // returning true keeps the rest of the gesture coming to this view.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // While zoomed in, a pager around the picture leaves the finger to it.
        if (getParent() != null) {
            // Two fingers also keep the parent out, so a pinch that starts at scale 1 isn't taken
            // as a swipe.
            getParent().requestDisallowInterceptTouchEvent(scale > 1f || event.getPointerCount() > 1);
        }
        return true;
    }
}
