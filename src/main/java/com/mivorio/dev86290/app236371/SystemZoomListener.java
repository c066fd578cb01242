/*
 * Sends each platform scale step to the owner's callback with factor and focus; returning false
 * makes the detector keep accumulating movement until a step is accepted.
 */
package com.mivorio.dev86290.app236371;

import android.view.ScaleGestureDetector;

final class SystemZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
{
    final SystemZoomHandler owner;

	SystemZoomListener(SystemZoomHandler owner)
	{
		this.owner = owner;
	}

	@Override
	public final boolean onScale(ScaleGestureDetector s)
	{
        ZoomCallback callback = owner.callback;

        return callback.onZoom(s.getScaleFactor(), s.getFocusX(), s.getFocusY());
	}
}
