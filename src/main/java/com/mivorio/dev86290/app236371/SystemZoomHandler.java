/*
 * Pinch-zoom handler that passes touch events to the platform ScaleGestureDetector, whose
 * SystemZoomListener reports each step to the callback; isScaling mirrors the detector's
 * in-progress state.
 */
package com.mivorio.dev86290.app236371;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

// pinch zoom based on the platform's ScaleGestureDetector
final class SystemZoomHandler extends GestureHandler
{
	private final ScaleGestureDetector detector;
	
    public SystemZoomHandler(final Context context)
	{
		detector = new ScaleGestureDetector(context, new SystemZoomListener(this));
	}

	@Override
	public final boolean onTouchEvent(final MotionEvent event)
	{
        return detector.onTouchEvent(event);
	}

    @Override
    public final boolean isScaling() { return detector.isInProgress(); }
}
