/*
 * Detects pinch zoom by driving a CustomScaleDetector by hand and reading and writing its fields
 * directly. Before a gesture starts, it waits for a second pointer; while either pointer lies
 * within edgeSlop of a screen edge the gesture is marked sloppy, and focus follows the pointer
 * that is not at the edge. Once both pointers are clear, inProgress is set. From then on, each
 * move updates the detector and hands it to ZoomScaleListener, which calls the zoom callback.
 */
package com.mivorio.dev86290.app236371;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

// pinch zoom based on CustomScaleDetector instead of the platform's ScaleGestureDetector
final class TouchZoomHandler extends GestureHandler
{
	private final CustomScaleDetector detector;

    public TouchZoomHandler(final Context context)
    {
        detector = new CustomScaleDetector(context, new ZoomScaleListener(this));
    }

    @Override
    public final boolean onTouchEvent(final MotionEvent event)
    {
        // Index of the pointer that stays down when one of two lifts; 0 unless pointer 0 is the
        // one leaving.
        int remainingIndex = 0;
        int action = event.getAction();
        if (!detector.inProgress)
        {
            // getAction() is compared whole, so only pointer-down events for pointer index 0 or 1
            // match.
            if ((action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_2_DOWN) && event.getPointerCount() >= 2)
            {
                // a second pointer went down: start a gesture, or remember it as sloppy when a pointer is at the screen edge
                DisplayMetrics metrics = detector.context.getResources().getDisplayMetrics();
                // Edges are in raw screen pixels to match getRawX/getRawY; e.g. width 1080 and
                // edgeSlop 20 give a right edge of 1060.
                detector.rightSlopEdge = metrics.widthPixels - detector.edgeSlop;
                detector.bottomSlopEdge = metrics.heightPixels - detector.edgeSlop;
                detector.reset();
                detector.prevEvent = MotionEvent.obtain(event);
                detector.timeDelta = 0L;
                detector.setContext(event);

                float edgeSlop = detector.edgeSlop;
                float rightSlop = detector.rightSlopEdge;
                float bottomSlop = detector.bottomSlopEdge;
                float rawX = event.getRawX();
                float rawY = event.getRawY();
                float secondRawX = CustomScaleDetector.getSecondRawX(event);
                float secondRawY = CustomScaleDetector.getSecondRawY(event);
                // A pointer is sloppy when it lies within edgeSlop of any of the four screen
                // sides.
                boolean firstSloppy = rawX < edgeSlop || rawY < edgeSlop || rawX > rightSlop || rawY > bottomSlop;
                boolean secondSloppy = secondRawX < edgeSlop || secondRawY < edgeSlop || secondRawX > rightSlop || secondRawY > bottomSlop;

                if (firstSloppy && secondSloppy)
                {
                    // Both pointers are at the edge, so there is no usable focus and -1 marks
                    // that.
                    detector.focusX = -1.0F;
                    detector.focusY = -1.0F;
                    detector.sloppyGesture = true;
                }
                else if (firstSloppy)
                {
                    // Only the first pointer is at the edge, so the focus follows the second
                    // pointer (index 1).
                    detector.focusX = event.getX(1);
                    detector.focusY = event.getY(1);
                    detector.sloppyGesture = true;
                }
                else if (secondSloppy)
                {
                    detector.focusX = event.getX(0);
                    detector.focusY = event.getY(0);
                    detector.sloppyGesture = true;
                }
                else
                {
                    // Neither pointer is at an edge, so the gesture starts at once.
                    detector.inProgress = true;
                }
            }
            else if (action == MotionEvent.ACTION_MOVE && detector.sloppyGesture)
            {
                // check whether the sloppy pointers have left the screen edge
                float edgeSlop = detector.edgeSlop;
                float rightSlop = detector.rightSlopEdge;
                float bottomSlop = detector.bottomSlopEdge;
                // Same edge test as on pointer down, repeated on each move until both pointers are
                // clear.
                float rawX = event.getRawX();
                float rawY = event.getRawY();
                float secondRawX = CustomScaleDetector.getSecondRawX(event);
                float secondRawY = CustomScaleDetector.getSecondRawY(event);
                boolean firstSloppy = rawX < edgeSlop || rawY < edgeSlop || rawX > rightSlop || rawY > bottomSlop;
                boolean secondSloppy = secondRawX < edgeSlop || secondRawY < edgeSlop || secondRawX > rightSlop || secondRawY > bottomSlop;

                if (firstSloppy && secondSloppy)
                {
                    detector.focusX = -1.0F;
                    detector.focusY = -1.0F;
                }
                else if (firstSloppy)
                {
                    detector.focusX = event.getX(1);
                    detector.focusY = event.getY(1);
                }
                else if (secondSloppy)
                {
                    detector.focusX = event.getX(0);
                    detector.focusY = event.getY(0);
                }
                else
                {
                    // Both pointers have left the edge: the sloppy state ends and scaling begins
                    // on this event.
                    detector.sloppyGesture = false;
                    detector.inProgress = true;
                }
            }
            else if ((action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_POINTER_2_UP) && detector.sloppyGesture)
            {
                // The pointer index is taken from the action bits; e.g. pointer 0 lifting leaves
                // pointer 1 as the focus.
                if ((action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT == 0)
                {
                    remainingIndex = 1;
                }
                detector.focusX = event.getX(remainingIndex);
                detector.focusY = event.getY(remainingIndex);
            }
        }
        else
        {
            switch (action)
            {
                case MotionEvent.ACTION_MOVE:
                    detector.setContext(event);
                    // A step is passed on only if pressure has not dropped too far, e.g. 0.5 / 0.9
                    // ≈ 0.56 is skipped. The baseline event is replaced only when the listener
                    // accepts the step.
                    if (detector.currPressure / detector.prevPressure > 0.67F && detector.listener.onScale(detector))
                    {
                        // The old copy is recycled before it is replaced, since obtain made it a
                        // pooled copy.
                        detector.prevEvent.recycle();
                        detector.prevEvent = MotionEvent.obtain(event);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    detector.reset();
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_POINTER_2_UP:
                    detector.setContext(event);
                    if ((action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT == 0)
                    {
                        remainingIndex = 1;
                    }
                    detector.focusX = event.getX(remainingIndex);
                    detector.focusY = event.getY(remainingIndex);
                    // The focus of the pointer still down is recorded before the detector is
                    // reset.
                    detector.reset();
                    break;
                default:
                    break;
            }
        }
        // Every event is consumed, whether or not it took part in a gesture.
        return true;
    }

    @Override
    public final boolean isScaling() { return detector.inProgress; }
}
