/*
 * Turns an ImageView into a zoomable photo view with two matrices: baseMatrix, refitted in
 * onPreDraw whenever the drawable or the view size changes, and suppMatrix, which the gesture
 * callbacks scale or translate. Every change goes through apply. It composes base then supp into
 * drawMatrix via getDisplayRect, nudges suppMatrix so the mapped image stays centred or edge to
 * edge, and hands drawMatrix to the view. Touches reach both detectors through onTouch, and single
 * taps are resolved against the current display rectangle.
 */
package com.example.imagescan.look;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

/**
 * Shows the image of an ImageView fitted and centred, zoomed by a pinch or a double tap (up to
 * MAX_SCALE) and moved by a drag while zoomed. A single tap on the photo is reported with its
 * place on the photo (0 to 1 across and down); a tap beside it with the view coordinates.
 */
public class PhotoViewAttacher implements View.OnTouchListener, ViewTreeObserver.OnPreDrawListener {

    /**
     * Only pinch zoom uses this limit; onScale clamps the total scale between 1 and this, while a
     * double tap goes straight to DOUBLE_TAP_SCALE.
     */
    private static final float MAX_SCALE = 3f;
    /**
     * A double tap jumps to this zoom from any smaller scale; at this scale or more, the next
     * double tap returns to 1.
     */
    private static final float DOUBLE_TAP_SCALE = 2f;

    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    private final ImageView imageView;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    /** fits the drawable into the view */
    private final Matrix baseMatrix = new Matrix();
    /** the user's zoom and move on top */
    private final Matrix suppMatrix = new Matrix();
    /**
     * Scratch result of base then supp. getDisplayRect reuses it and apply gives it to the view,
     * so it is refilled before each setImageMatrix.
     */
    private final Matrix drawMatrix = new Matrix();
    /**
     * Reused output of getDisplayRect: callers get this same object, so its contents change on the
     * next call.
     */
    private final RectF displayRect = new RectF();
    /**
     * The drawable and view size the current baseMatrix was fitted for; onPreDraw compares against
     * them so it refits only on a change.
     */
    private Drawable fittedDrawable;
    private int fittedWidth, fittedHeight;
    private OnPhotoTapListener photoTapListener;
    private OnViewTapListener viewTapListener;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        // The MATRIX scale type is needed for setImageMatrix in apply to take effect.
        imageView.setScaleType(ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        // The pre-draw listener runs before each frame, so the first fit happens once the view has
        // a size, and later drawable or layout changes refit.
        imageView.getViewTreeObserver().addOnPreDrawListener(this);
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                RectF rect = getDisplayRect();
                // A tap outside the photo, with no drawable, or with no photo listener falls
                // through to the view listener.
                if (photoTapListener != null && rect != null && rect.contains(e.getX(), e.getY())) {
                    // Gives the tap as a fraction of the displayed rectangle; e.g. with the rect
                    // spanning 100..300 across, a tap at x 250 gives (250-100)/200 = 0.75.
                    photoTapListener.onPhotoTap(PhotoViewAttacher.this.imageView, (e.getX() - rect.left) / rect.width(),
                            (e.getY() - rect.top) / rect.height());
                } else if (viewTapListener != null) {
                    viewTapListener.onViewTap(PhotoViewAttacher.this.imageView, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // The factor is relative to the present scale: at 1.0 it is 2/1 = 2, giving 2.0;
                // at 2.5 it is 1/2.5 = 0.4, giving 1.0, back to the plain fit.
                float scale = getScale() < DOUBLE_TAP_SCALE ? DOUBLE_TAP_SCALE / getScale() : 1f / getScale();
                // Scaling about the tap point keeps the tapped pixel under the finger; apply then
                // recentres the image if it became smaller than the view.
                suppMatrix.postScale(scale, scale, e.getX(), e.getY());
                apply();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The distances are how far the finger moved backwards, so they are negated; along
                // an axis where the image is not larger than the view, apply cancels the move.
                suppMatrix.postTranslate(-distanceX, -distanceY);
                apply();
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the resulting total scale to 1..MAX_SCALE; e.g. at 2.8 with a factor of
                // 1.2 the target is min(3, 3.36) = 3, so the applied factor is 3/2.8 ≈ 1.07.
                float target = Math.max(1f, Math.min(MAX_SCALE, getScale() * detector.getScaleFactor()));
                float factor = target / getScale();
                suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                apply();
                return true;
            }
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        viewTapListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Consumes every event so that both detectors see the whole gesture.
        return true;
    }

    /** A new drawable or a new view size fits the image afresh, unzoomed. */
    @Override
    public boolean onPreDraw() {
        Drawable d = imageView.getDrawable();
        // This is a reference comparison, so setting the same drawable object again does not reset
        // the zoom.
        if (d != fittedDrawable || imageView.getWidth() != fittedWidth || imageView.getHeight() != fittedHeight) {
            fittedDrawable = d;
            fittedWidth = imageView.getWidth();
            fittedHeight = imageView.getHeight();
            baseMatrix.reset();
            // Without a drawable, or with an unknown intrinsic size, the base stays the identity.
            if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
                // CENTER scales uniformly to fit inside the view and centres the result; e.g. a
                // 400x200 image in a 200x200 view scales by 0.5 to 200x100 and shifts down 50.
                baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                        new RectF(0, 0, fittedWidth, fittedHeight), Matrix.ScaleToFit.CENTER);
            }
            suppMatrix.reset();
            apply();
        }
        // Returning true lets the current frame draw.
        return true;
    }

    /**
     * This is the scale of suppMatrix alone, i.e. the zoom relative to the fit; only X is read,
     * since each postScale here uses equal factors.
     */
    private float getScale() {
        float[] values = new float[9];
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private RectF getDisplayRect() {
        Drawable d = imageView.getDrawable();
        if (d == null) {
            return null;
        }
        // Base comes first, then supp, so supp acts in view coordinates on the already fitted
        // image.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        drawMatrix.mapRect(displayRect);
        return displayRect;
    }

    /** Keeps the photo on screen: centred along a side where it is smaller than the view, else edge to edge. */
    private void apply() {
        RectF rect = getDisplayRect();
        if (rect != null) {
            int width = imageView.getWidth(), height = imageView.getHeight();
            // If the image is not wider than the view, shift it to centre; if wider, close any gap
            // at the left or right edge, else leave it. E.g. for a 200 wide view and a 300 wide
            // image at left 20, the gap is at the left, so dx = -20.
            float dx = rect.width() <= width ? (width - rect.width()) / 2 - rect.left
                    : rect.left > 0 ? -rect.left : rect.right < width ? width - rect.right : 0;
            float dy = rect.height() <= height ? (height - rect.height()) / 2 - rect.top
                    : rect.top > 0 ? -rect.top : rect.bottom < height ? height - rect.bottom : 0;
            suppMatrix.postTranslate(dx, dy);
            // Recomputes drawMatrix so it includes the correction just posted.
            getDisplayRect();
        }
        imageView.setImageMatrix(drawMatrix);
    }
}
