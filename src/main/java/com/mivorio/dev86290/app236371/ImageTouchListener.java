/*
 * Turns touch events into moves of TouchImageView's matrix, keeping its state in the view's
 * fields: mode, the two points, the matrix and the sizes. Each event goes first to the scale
 * detector, then through the switch. The matrix is applied to the view at the end of every event.
 */
package com.mivorio.dev86290.app236371;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

/**
 * TouchImageView's touch handling: pinches go to its scale detector, one finger drags the image
 * within the view's bounds, and a touch that does not move is a click.
 */
final class ImageTouchListener implements View.OnTouchListener {

    /**
     * Values of view.mode; DRAG is set while a single finger is down.
     */
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    /** How far (px) a touch may move and still count as a click. */
    private static final float CLICK_SLOP = 3F;

    private final TouchImageView view;

    ImageTouchListener(TouchImageView view) {
        this.view = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        view.scaleDetector.onTouchEvent(event);
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // startPoint stays put for the click test; lastPoint moves with each step, so a
                // drag applies only the change since the last event.
                view.lastPoint.set(x, y);
                view.startPoint.set(x, y);
                view.mode = DRAG;
                break;
            case MotionEvent.ACTION_MOVE:
                if (view.mode == DRAG) {
                    view.matrix.postTranslate(x - view.lastPoint.x, y - view.lastPoint.y);
                    keepInside(view);
                    view.lastPoint.set(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
                // e.g. lifting 2 px from the start point clicks; 3 px does not.
                if (view.mode == DRAG && Math.abs(x - view.startPoint.x) < CLICK_SLOP
                        && Math.abs(y - view.startPoint.y) < CLICK_SLOP) {
                    view.performClick();
                }
                view.mode = NONE;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // A second finger ends the drag, and lifting it does not start one again, so pinch
                // movements never pan.
                view.mode = NONE;
                break;
            default:
                break;
        }
        view.setImageMatrix(view.matrix);
        return true;
    }

    /**
     * Moves the image so that no edge comes inside the view while the image is larger than it, and
     * centres it on an axis where it is smaller.
     */
    static void keepInside(TouchImageView view) {
        view.matrix.getValues(view.matrixValues);
        float x = view.matrixValues[Matrix.MTRANS_X];
        float y = view.matrixValues[Matrix.MTRANS_Y];
        view.matrix.postTranslate(limit(x, view.imageWidth * view.currentZoom, view.viewWidth) - x,
                limit(y, view.imageHeight * view.currentZoom, view.viewHeight) - y);
    }

    /**
     * e.g. view 1000, image 1500: trans is held between -500 and 0; an 800 image gets 100,
     * centred.
     */
    private static float limit(float trans, float imageSize, float viewSize) {
        if (imageSize <= viewSize) {
            return (viewSize - imageSize) / 2;
        }
        return Math.max(viewSize - imageSize, Math.min(0, trans));
    }
}
