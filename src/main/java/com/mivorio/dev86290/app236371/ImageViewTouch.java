/*
 * Image view that zooms by pinch and by stepped targets from getScaleTarget, and pulls the scale
 * back into range when a finger lifts. initialize builds the gesture and zoom listeners and picks
 * a pinch handler by platform version. onTouchEvent feeds each event to that handler first, and to
 * the GestureDetector only when no pinch is in progress.
 */
package com.mivorio.dev86290.app236371;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class ImageViewTouch extends ImageViewTouchBase {

	protected int			touchSlop;
	protected float			baseScale;
	protected boolean		scaling;
	protected float			zoomStep;
	protected int			zoomDirection;
	protected GestureDetector	gestureDetector;
	protected GestureHandler	scaleDetector;
	protected GestureListener	gestureListener;
	protected ZoomListener		zoomListener;

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Cycles zoom steps: with zoomStep 1 and maxScale 3, from 1 the target is 2; from 2, 2+2
	 * exceeds 3 so it returns 3 and flips zoomDirection; the next call returns 1 and flips it
	 * back.
	 */
	protected final float getScaleTarget(float currentScale, float maxScale)
	{
		float scale;
		if (zoomDirection == 1)
		{
			if (currentScale + (zoomStep * 2) <= maxScale)
			{
				scale = currentScale + zoomStep; 
			}
			else
			{
				zoomDirection = -1; // reverse at the next event
				scale = maxScale;
			}
		}
		else
		{
			zoomDirection = 1; // reverse at the next event
			scale = 1f;
		}
		return scale;
	}
	
	@Override
	protected final void initialize() {
		super.initialize();
		touchSlop = ViewConfiguration.getTouchSlop();		
		gestureListener = new GestureListener(this);
		zoomListener    = new ZoomListener(this);

		// pick the pinch handler that the platform version supports
		GestureHandler handler;
		// Below FROYO TouchZoomHandler is used, from FROYO on SystemZoomHandler; both report to
		// zoomListener.
		if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO)
		{
			handler = new TouchZoomHandler(getContext());
		}
		else
		{
			handler = new SystemZoomHandler(getContext());
		}
		handler.callback = zoomListener;
		scaleDetector   = handler;
		
     	if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO)
     	{
     		gestureDetector = new GestureDetector(getContext(), gestureListener);
     	}
     	else
     	{
     		// The four-argument constructor, present from FROYO, takes a null Handler and
     		// ignoreMultitouch set to true.
     		gestureDetector = new GestureDetector(getContext(), gestureListener, null, true);
     	}
     	baseScale = 1;		
		zoomDirection = 1;
	}

	@Override
	protected final void setBaseScale(float scale) {
		super.setBaseScale(scale);
		// While a pinch is running, baseScale keeps the value it had before the pinch.
		if (!scaleDetector.isScaling() ) 
			baseScale = scale;				
	}	
	
    @Override
    public final void setDisplayedImage(DisplayedImage image, boolean reset) {
        super.setDisplayedImage(image, reset);        
        // Recomputed for each image as a third of its max zoom, the step getScaleTarget adds.
        zoomStep = getMaxZoom() / 3f;
    }
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		if (! scaleDetector.isScaling())
			gestureDetector.onTouchEvent(event);

    	switch (event.getAction() & MotionEvent.ACTION_MASK) {
        	case MotionEvent.ACTION_UP: 
        	case MotionEvent.ACTION_POINTER_UP:
        		// On lift the scale is pulled back into the range 1 to max zoom, using argument 50
        		// below 1 and 500 above the max.
        		if (getScale() < 1f) zoomAnimated(1, 50);
        		if (getScale() > getMaxZoom()) zoomAnimated(getMaxZoom(), 500);
        		break;
        	case MotionEvent.ACTION_DOWN:
        	case MotionEvent.ACTION_POINTER_DOWN:
        		scaling = false;
        		break;
		}		
   	
		// Returning true keeps this view receiving the rest of each gesture.
		return true;
	}

}
