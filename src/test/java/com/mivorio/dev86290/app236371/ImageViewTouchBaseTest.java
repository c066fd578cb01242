/*
 * Drives the zoomable image views with hand-built touch events and checks the scale and
 * translation they reach. touch builds events with one or two pointers and advances a per-test
 * clock, while pinch and lift compose it into two-finger gestures on a horizontal line. Views are
 * measured and laid out at a fixed size before images are set, and the main looper is idled so any
 * snap-back or zoom step runs before the asserts read the scale or matrix.
 */
package com.mivorio.dev86290.app236371;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The zoom views: ImageViewTouch's double tap and pinch, the custom pinch detector, TouchImageView. */
@RunWith(RobolectricTestRunner.class)
public class ImageViewTouchBaseTest {

    /**
     * ACTION_POINTER_DOWN with pointer index 1 in the index bits, which marks the second finger
     * going down; the next constant does the same for lifting it.
     */
    private static final int POINTER_2_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    private static final int POINTER_2_UP = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    /**
     * Event clock for this test instance; every event moves it 50 ms ahead.
     */
    private long time = SystemClock.uptimeMillis();

    /** A touch event of one or two fingers at the x, y pairs, at the next step of time. */
    private MotionEvent touch(int action, float... xy) {
        // Values come in x, y pairs, so a trailing odd value is ignored.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Ids match indices, so the first finger keeps id 0 through every event of a gesture.
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
        }
        // Down and up share one time, and each event is 50 ms after the last, which keeps two taps
        // close together.
        time += 50;
        // The trailing arguments are meta state 0, button state 0, precision 1 by 1, device 0,
        // edge flags 0, source 0 and flags 0.
        return MotionEvent.obtain(time, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Two fingers go down on a horizontal line at the first span and spread to each next span. */
    private void pinch(View view, float x, float y, float... spans) {
        // The first finger lands at the left end of the first span; for x 240 and a span of 200
        // that is 140, and the second finger joins at 340.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x - spans[0] / 2, y));
        view.dispatchTouchEvent(touch(POINTER_2_DOWN, x - spans[0] / 2, y, x + spans[0] / 2, y));
        // The first move repeats the starting span, so it changes nothing; every later move
        // spreads the fingers to its span, 200 to 960 being a 4.8 times spread.
        for (float span : spans) {
            view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x - span / 2, y, x + span / 2, y));
        }
    }

    private void lift(View view, float x, float y) {
        view.dispatchTouchEvent(touch(POINTER_2_UP, x, y, x + 1, y));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, y));
        // Lets animations that start when the fingers lift run for a second of looper time.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /**
     * Exact measure specs and a layout at the origin give the view its final size before anything
     * reads it.
     */
    private static <T extends View> T laidOut(T view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        return view;
    }

    private static ImageViewTouch photo() {
        ImageViewTouch view = laidOut(new ImageViewTouch(RuntimeEnvironment.getApplication(), null), 480, 800);
        // The bitmap is half the view's size in both directions, so it keeps the view's
        // proportions.
        view.setDisplayedImage(new DisplayedImage(Bitmap.createBitmap(240, 400, Bitmap.Config.ARGB_8888)), true);
        return view;
    }

    @Test
    public void doubleTapZoomsThroughTheCycle() {
        ImageViewTouch view = photo();
        // Double taps cycle up to this limit: the loop expects 2, then 3, then back to 1.
        assertEquals(3f, view.getMaxZoom(), 0.001f);
        float[] expected = {2f, 3f, 1f};
        for (float scale : expected) {
            for (int tap = 0; tap < 2; tap++) {
                view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 240, 400));
                view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 240, 400));
            }
            // Two taps in a row form the double tap; idling lets the zoom finish before the scale
            // is read.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals(scale, view.getScale(), 0.001f);
        }
    }

    @Test
    public void pinchPastTheLimitsSnapsBack() {
        ImageViewTouch view = photo();
        pinch(view, 240, 400, 200, 240, 480, 960);
        // A 4.8 times spread ends at a scale of 4, above the maximum of 3, until the fingers lift.
        assertEquals(4f, view.getScale(), 0.01f);
        lift(view, 240, 400);
        assertEquals(3f, view.getScale(), 0.001f);

        // The reverse pinch, 960 down to 200, takes the scale below the fitted 1 while the fingers
        // are down.
        pinch(view, 240, 400, 960, 900, 200);
        assertTrue(view.getScale() < 1f);
        lift(view, 240, 400);
        assertEquals(1f, view.getScale(), 0.001f);
        // back at the fit, the image fills the view from its corner
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        assertEquals(0f, values[Matrix.MTRANS_X], 0.01f);
    }

    @Test
    public void customDetectorZoomsBySpanRatio() {
        ImageViewTouch view = photo();
        // The detector is driven directly, with the view's own listener as its callback, so scale
        // changes reach the view without the view's touch handling.
        TouchZoomHandler handler = new TouchZoomHandler(RuntimeEnvironment.getApplication());
        handler.callback = view.zoomListener;
        handler.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 200));
        handler.onTouchEvent(touch(POINTER_2_DOWN, 100, 200, 200, 200));
        assertTrue(handler.isScaling());
        // The span goes from 100 to 200, a ratio of 2, which sets the view's scale to 2.
        handler.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 200, 250, 200));
        assertEquals(2f, view.getScale(), 0.001f);
        // The span is now 250 over the starting 100, giving 2.5, so each step is measured from the
        // starting span.
        handler.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 25, 200, 275, 200));
        assertEquals(2.5f, view.getScale(), 0.001f);
        // Lifting the second finger ends the scaling.
        handler.onTouchEvent(touch(POINTER_2_UP, 25, 200, 275, 200));
        assertFalse(handler.isScaling());
    }

    @Test
    public void touchImageViewZoomsWithinLimitsAndPansInsideTheView() {
        TouchImageView view = new TouchImageView(RuntimeEnvironment.getApplication(), null);
        // A 200 by 100 bitmap in a 400 by 400 view, so the image is wider than tall.
        view.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        laidOut(view, 400, 400);
        pinch(view, 200, 200, 200, 240, 480, 960);
        // The same 4.8 times spread that overshot above is held at maxZoom here while the fingers
        // are still down.
        assertEquals(view.maxZoom, view.currentZoom, 0.001f);
        lift(view, 200, 200);

        float[] values = new float[9];
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 200));
        // A one-finger drag of 100 across and 50 down leaves the matrix translated to -300 and
        // -50.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 250));
        view.getImageMatrix().getValues(values);
        assertEquals(-300f, values[Matrix.MTRANS_X], 0.01f);
        assertEquals(-50f, values[Matrix.MTRANS_Y], 0.01f);
        // dragged far right, the image's left edge stops at the view's
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 900, 250));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 900, 250));
        view.getImageMatrix().getValues(values);
        assertEquals(0f, values[Matrix.MTRANS_X], 0.01f);

        // With no lift before, a shrinking pinch stops at minZoom at once, and the image then sits
        // 100 px from the top.
        pinch(view, 200, 200, 960, 900, 200);
        assertEquals(view.minZoom, view.currentZoom, 0.001f);
        view.getImageMatrix().getValues(values);
        assertEquals(100f, values[Matrix.MTRANS_Y], 0.01f);
    }

    @Test
    public void touchImageViewFromAResourceZoomsIn() {
        TouchImageView view = new TouchImageView(RuntimeEnvironment.getApplication(), null);
        // A resource image, not a bitmap, goes through the same zoom path.
        view.setImageResource(R.drawable.icon);
        laidOut(view, 400, 400);
        pinch(view, 200, 200, 200, 240, 480, 960);
        assertEquals(3f, view.currentZoom, 0.001f);
    }
}
