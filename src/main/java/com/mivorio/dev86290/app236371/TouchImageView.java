/*
 * An ImageView that fits its bitmap into the view through a matrix and hands touch and pinch
 * gestures to ImageTouchListener and ScaleListener, which share its matrix, zoom and size fields.
 * The bitmap size is recorded whenever an image is set, and onMeasure uses it to scale the image
 * to fit, center it and reset zoom to 1. canScrollHorizontally reads the matrix translation so a
 * parent can tell whether the image still has room to pan.
 */
package com.mivorio.dev86290.app236371;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class TouchImageView extends ImageView {
	Matrix matrix = new Matrix();
	int mode=ImageTouchListener.NONE;
	PointF lastPoint = new PointF();
	PointF startPoint = new PointF();
	/**
	 * Zoom limits relative to the fitted size; setImageResource resets maxZoom to 3.
	 */
	float minZoom = 1f, maxZoom = 3f;
	float currentZoom=1f;
	Context context;
	ScaleGestureDetector scaleDetector;
    /**
     * Filled by onMeasure: the offsets are the centering margins on each side,
     * imageWidth/imageHeight the fitted image size, minTransX/minTransY the pan limits at the
     * current zoom.
     */
    float offsetX, offsetY, imageWidth, imageHeight, viewWidth, viewHeight, minTransX, minTransY, bitmapWidth, bitmapHeight;
	float[] matrixValues;
	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setClickable(true);
		this.context = context;
		scaleDetector = new ScaleGestureDetector(context,new ScaleListener(this));
		matrix.setTranslate(1f, 1f);
		matrixValues=new float[9];
		setImageMatrix(matrix);
		setScaleType(ImageView.ScaleType.MATRIX);

		setOnTouchListener(new ImageTouchListener(this));

	}
	@Override
	public boolean canScrollHorizontally(int direction) {
	    matrix.getValues(matrixValues);
	    float transX = Math.abs(matrixValues[Matrix.MTRANS_X]);
	    float imageRealWidth=(float)Math.round(imageWidth*currentZoom);
	    // An image no wider than the view at this zoom has nothing to scroll.
	    if(imageRealWidth<viewWidth){
	        return false;
	    }
	    if (transX - direction <= 0) {
	        return false;
	    }
	    // With viewWidth 1000 and imageRealWidth 1500, transX 500 gives true for direction 1 (1499
	    // < 1500) and false for -1 (1501 ≥ 1500).
	    if (transX + viewWidth - direction >= imageRealWidth) {
	        return false;
	    }

	    return true;
	}

@Override
protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	viewWidth = MeasureSpec.getSize(widthMeasureSpec);
	viewHeight = MeasureSpec.getSize(heightMeasureSpec);

	// The smaller ratio keeps the whole bitmap inside the view, e.g. a 1000x800 view and a 500x500
	// bitmap give min(2, 1.6) = 1.6.
	float scale=Math.min(viewWidth/ bitmapWidth, viewHeight/bitmapHeight);
	  matrix.setScale(scale, scale);
	  setImageMatrix(matrix);
	  currentZoom=1f;
	// Half the leftover space centers the image: at scale 1.6 it is 800x800, so offsetX =
	// (1000-800)/2 = 100 and offsetY = 0.
	offsetY = viewHeight - (scale*bitmapHeight);
    offsetX = viewWidth - (scale*bitmapWidth);
    offsetY/=2;
    offsetX/=2;
    
    matrix.postTranslate(offsetX,offsetY);
   
	// Equals the scaled bitmap size, 800x800 in the example.
	imageWidth=viewWidth-offsetX*2;
           imageHeight=viewHeight-offsetY*2;
           // currentZoom is 1 here, so minTransX reduces to -2*offsetX, -200 in the example.
           minTransX = (viewWidth*currentZoom - viewWidth)-offsetX*2*currentZoom;
           minTransY = (viewHeight*currentZoom - viewHeight)-offsetY*2*currentZoom;
           setImageMatrix(matrix);
}
@Override
public void setImageBitmap(Bitmap bm) {
	super.setImageBitmap(bm);
	// A null bitmap keeps the previous dimensions.
	if(bm!=null){
	bitmapWidth=bm.getWidth();
	bitmapHeight=bm.getHeight();
	}
}

@Override
public void setImageDrawable(Drawable drawable) {
	super.setImageDrawable(drawable);
	if(drawable instanceof BitmapDrawable){
	    BitmapDrawable bmpd = (BitmapDrawable) drawable;
	    if(bmpd.getBitmap()!=null){
	        bitmapWidth=bmpd.getBitmap().getWidth();
	        bitmapHeight=bmpd.getBitmap().getHeight();
	    }
	}
}

@Override
public void setImageResource(int resId) {
	setMaxZoom(3f);
	super.setImageResource(resId);
	// Passing the loaded drawable through setImageDrawable fills bitmapWidth and bitmapHeight from
	// its bitmap.
	setImageDrawable(getDrawable());
}

public void setMaxZoom(float maxZoom){
	this.maxZoom=maxZoom;
}
}
