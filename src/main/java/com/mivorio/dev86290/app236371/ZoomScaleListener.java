/*
 * Passes CustomScaleDetector steps to the owner's callback; a scaleFactor of -1 means it is
 * computed from the spans first.
 */
package com.mivorio.dev86290.app236371;

final class ZoomScaleListener extends ScaleListener
{
    final TouchZoomHandler owner;

	ZoomScaleListener(TouchZoomHandler owner)
	{
		this.owner = owner;
	}

	@Override
	public final boolean onScale(CustomScaleDetector s)
	{
		ZoomCallback callback = owner.callback;
		// the scale factor is computed lazily from the spans
		if (s.scaleFactor == -1.0F)
		{
			// E.g. spans 300 and 200 give 1.5.
			s.scaleFactor = s.getCurrentSpan() / s.getPreviousSpan();
		}

		return callback.onZoom(s.scaleFactor, s.focusX, s.focusY);
	}
}
