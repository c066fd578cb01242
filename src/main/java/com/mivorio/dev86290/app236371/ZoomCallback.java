/*
 * Receives each pinch step as a scale factor and focus point, returning whether it handled it.
 */
package com.mivorio.dev86290.app236371;

public interface ZoomCallback
{
    boolean onZoom(float scaleFactor, float focusX, float focusY);
}
