/*
 * Draws the image with baseMatrix followed by suppMatrix. fitImage recomputes the fit when the
 * image or layout changes. zoomTo, panBy and the animated zooms change only suppMatrix, and every
 * change ends in center(), which corrects the pan and applies the combined matrix. An animated
 * zoom is a single Runnable that reposts itself on the view's handler, one at a time.
 */
package com.mivorio.dev86290.app236371;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

/**
 * Matrix image view that fits the image inside the view and centres it (scale 1), and zooms and
 * pans it from there. The fit lives in baseMatrix, the user's zoom and pan in suppMatrix.
 */
public class ImageViewTouchBase extends ImageView {

    /** The least max zoom; larger images may zoom further, up to twice their pixel size. */
    static final float DEFAULT_MAX_ZOOM = 3F;
    /** Time between the frames of an animated zoom, ms. */
    private static final int FRAME_DELAY = 16;

    protected final Matrix baseMatrix = new Matrix();
    protected final Matrix suppMatrix = new Matrix();
    private final Matrix displayMatrix = new Matrix();
    private final float[] matrixValues = new float[9];
    /**
     * Bound to the looper of the thread that constructs the view; zoom frames run there.
     */
    protected final Handler handler = new Handler();
    protected DisplayedImage image;
    protected float maxZoom = DEFAULT_MAX_ZOOM;
    /**
     * Kept so a new zoom can cancel the pending frame of the last one.
     */
    private Runnable zoomAnimation;

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    /** Called once from the constructor. */
    protected void initialize() {
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    /** Called with the new scale after each zoom step. */
    protected void setBaseScale(float scale) {
    }

    /** Shows the image; reset drops the current zoom and pan. */
    public void setDisplayedImage(DisplayedImage image, boolean reset) {
        this.image = image;
        // A null image clears the bitmap; max zoom then falls back to the default and the fit is
        // skipped.
        super.setImageBitmap(image == null ? null : image.getBitmap());
        if (reset) {
            suppMatrix.reset();
        }
        maxZoom = computeMaxZoom();
        fitImage();
    }

    /** Zoom relative to the fitted image. */
    public float getScale() {
        suppMatrix.getValues(matrixValues);
        // The x scale alone is enough because zoomTo scales both axes by the same factor.
        return matrixValues[Matrix.MSCALE_X];
    }

    public float getMaxZoom() {
        return maxZoom;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Refits after every layout, so a size change redoes the fit.
        fitImage();
    }

    /** Zooms to the scale about the point (view coordinates), keeping the image inside the view. */
    public void zoomTo(float scale, float centerX, float centerY) {
        // factor is relative to the current zoom: going from 2 to 3 applies 1.5 about the point.
        float factor = scale / getScale();
        suppMatrix.postScale(factor, factor, centerX, centerY);
        center();
        setBaseScale(getScale());
    }

    /** Moves the image by the distance, as far as its edges allow. */
    public void panBy(float dx, float dy) {
        suppMatrix.postTranslate(dx, dy);
        center();
    }

    /** Zooms to the scale about the view's centre over the duration (ms). */
    public void zoomAnimated(float scale, float durationMs) {
        zoomAnimated(scale, getWidth() / 2F, getHeight() / 2F, durationMs);
    }

    /** Zooms to the scale about the point over the duration (ms); a new zoom replaces a running one. */
    public void zoomAnimated(final float scale, final float centerX, final float centerY, final float durationMs) {
        // Cancels any earlier zoom's pending frame so the two do not alternate.
        handler.removeCallbacks(zoomAnimation);
        final float startScale = getScale();
        final long startTime = SystemClock.uptimeMillis();
        zoomAnimation = new Runnable() {
            @Override
            public void run() {
                // e.g. a 300 ms zoom from 1 to 3: at 150 ms fraction is 0.5 and scale 2; once
                // fraction reaches 1 no further frame is posted.
                float fraction = Math.min(1F, (SystemClock.uptimeMillis() - startTime) / durationMs);
                zoomTo(startScale + (scale - startScale) * fraction, centerX, centerY);
                if (fraction < 1F) {
                    handler.postDelayed(this, FRAME_DELAY);
                }
            }
        };
        // The first frame runs at once on the calling thread.
        zoomAnimation.run();
    }

    /** The image's matrix: the fit followed by the user's zoom and pan. */
    protected Matrix getImageViewMatrix() {
        // Returns the same reused Matrix each time; the next call overwrites it.
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(suppMatrix);
        return displayMatrix;
    }

    /** Fits the image inside the view, centred, once the view has a size. */
    private void fitImage() {
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        // Until the view has a size this does nothing; onLayout calls it again later.
        if (image == null || image.getWidth() == 0 || viewWidth == 0 || viewHeight == 0) {
            return;
        }
        // e.g. view 1080x1920, image 2000x1000: min(0.54, 1.92) is 0.54, so 1080x540 is shown,
        // shifted down 690.
        float scale = Math.min(viewWidth / image.getWidth(), viewHeight / image.getHeight());
        baseMatrix.setScale(scale, scale);
        baseMatrix.postTranslate((viewWidth - image.getWidth() * scale) / 2F,
                (viewHeight - image.getHeight() * scale) / 2F);
        center();
    }

    /**
     * Keeps the zoomed image over the view: centred on an axis where it is smaller than the view,
     * otherwise with no gap at either edge. Applies the matrix.
     */
    protected void center() {
        if (image != null && image.getBitmap() != null) {
            RectF rect = new RectF(0, 0, image.getWidth(), image.getHeight());
            getImageViewMatrix().mapRect(rect);
            // The correction goes into suppMatrix, so it stays part of the user's pan.
            suppMatrix.postTranslate(offset(rect.left, rect.right, getWidth()),
                    offset(rect.top, rect.bottom, getHeight()));
        }
        setImageMatrix(getImageViewMatrix());
    }

    /**
     * e.g. view 1000, image from -100 to 900: not smaller, start not positive, end below 1000, so
     * it shifts by 100.
     */
    private static float offset(float start, float end, float viewSize) {
        float size = end - start;
        if (size < viewSize) {
            return (viewSize - size) / 2F - start;
        }
        if (start > 0) {
            return -start;
        }
        return end < viewSize ? viewSize - end : 0F;
    }

    /** At least DEFAULT_MAX_ZOOM; more for an image large enough to show twice its pixel size. */
    private float computeMaxZoom() {
        if (image == null || image.getWidth() == 0) {
            return DEFAULT_MAX_ZOOM;
        }
        // e.g. a 4000x3000 image on a 1080x1920 screen: max(3.70, 1.56) doubled is 7.41, above 3.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float pixelZoom = Math.max((float) image.getWidth() / metrics.widthPixels,
                (float) image.getHeight() / metrics.heightPixels);
        return Math.max(DEFAULT_MAX_ZOOM, pixelZoom * 2F);
    }
}
