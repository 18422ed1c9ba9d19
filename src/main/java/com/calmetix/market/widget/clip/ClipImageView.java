/*
 * Keeps the image transform in one Matrix, which is set as the ImageView's image matrix. fit()
 * picks a scale at which the image covers the square frame and records it as minScale. Drags add
 * translations, and pinches multiply the scale within the range minScale to four times minScale.
 * After each change keepFrameCovered pushes the image back so the frame stays filled. The frame is
 * a square inset by ClipView.BORDERDISTANCE on the left and right and centred vertically, and
 * clip() cuts that same square from a render of the view.
 */
package com.calmetix.market.widget.clip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image under a ClipView: moved by dragging, zoomed by pinching, always covering the square
 * clip frame; clip() returns the part inside the frame.
 */
public class ClipImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener {

    /**
     * Upper zoom bound, as a multiple of minScale.
     */
    private static final float MAX_ZOOM = 4f;

    private final Matrix matrix = new Matrix();
    /**
     * Scratch array for reading the current scale in onScale.
     */
    private final float[] values = new float[9];
    private ScaleGestureDetector scaleDetector;
    private float minScale;
    private float lastX, lastY;
    /**
     * Pointer count of the previous event. A change resets the drag anchor, so adding or lifting a
     * finger does not make the image jump.
     */
    private int lastPointerCount;
    /**
     * False until fit() has run for the current drawable.
     */
    private boolean fitted;

    public ClipImageView(Context context) {
        this(context, null);
    }

    public ClipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, this);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new image needs a new fit, which the next layout does once the view has a size.
        fitted = false;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // fit() needs a width to size the frame, so it waits for layout. A size change refits and
        // drops the user's zoom and position.
        if ((changed || !fitted) && getDrawable() != null && getWidth() > 0) {
            fit();
        }
    }

    /**
     * Scales the image to cover the clip frame and centres it
     */
    private void fit() {
        Drawable d = getDrawable();
        int side = getFrameSide();
        // The larger ratio makes both sides reach the frame. For example, frame 600 and image
        // 1200x800 give max(0.5, 0.75) = 0.75, so the image is shown at 900x600.
        minScale = Math.max((float) side / d.getIntrinsicWidth(), (float) side / d.getIntrinsicHeight());
        matrix.setScale(minScale, minScale);
        // Centres the scaled image in the view. Because the frame is also centred in the view, the
        // image is centred on the frame too.
        matrix.postTranslate((getWidth() - d.getIntrinsicWidth() * minScale) / 2,
                (getHeight() - d.getIntrinsicHeight() * minScale) / 2);
        setImageMatrix(matrix);
        fitted = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return false;
        }
        // The scale detector sees every event first. The drag below still runs during a pinch and
        // moves the image with the centre of the pointers.
        scaleDetector.onTouchEvent(event);
        // drag by the centre of all pointers
        int count = event.getPointerCount();
        float x = 0, y = 0;
        for (int i = 0; i < count; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        // Averages over all pointers, including one that is being lifted in a POINTER_UP event.
        x /= count;
        y /= count;
        int action = event.getActionMasked();
        // At a new gesture or a changed finger count, measuring starts from here instead of from
        // the old position.
        if (count != lastPointerCount || action == MotionEvent.ACTION_DOWN) {
            lastX = x;
            lastY = y;
        }
        lastPointerCount = count;
        if (action == MotionEvent.ACTION_MOVE) {
            matrix.postTranslate(x - lastX, y - lastY);
            keepFrameCovered();
            lastX = x;
            lastY = y;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Resets the count so the next gesture starts fresh.
            lastPointerCount = 0;
        } else if (action == MotionEvent.ACTION_POINTER_UP) {
            // the lifted pointer is still counted in this event
            lastPointerCount = -1;
        }
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        matrix.getValues(values);
        // Only scaling and translation are ever applied, so MSCALE_X is the uniform scale.
        float scale = values[Matrix.MSCALE_X];
        // Clamps the wanted scale. For example, with minScale 0.75, current 2.8 and factor 1.2,
        // the wanted 3.36 is cut to 3.0, and postScale applies 3.0/2.8.
        float target = Math.max(minScale, Math.min(minScale * MAX_ZOOM, scale * detector.getScaleFactor()));
        matrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
        keepFrameCovered();
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning true accepts every pinch.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    /**
     * Moves the image back so that no part of the clip frame is left empty
     */
    private void keepFrameCovered() {
        Drawable d = getDrawable();
        // The image's bounds under the current matrix, in view coordinates.
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(rect);
        int side = getFrameSide();
        float frameLeft = ClipView.BORDERDISTANCE;
        float frameTop = (getHeight() - side) / 2;
        float dx = 0, dy = 0;
        // The scale never drops below minScale, so the image is at least as large as the frame and
        // only one edge per axis can be inside it. For example, frameLeft 60 and rect.left 80 give
        // dx = -20.
        if (rect.left > frameLeft) {
            dx = frameLeft - rect.left;
        } else if (rect.right < frameLeft + side) {
            dx = frameLeft + side - rect.right;
        }
        if (rect.top > frameTop) {
            dy = frameTop - rect.top;
        } else if (rect.bottom < frameTop + side) {
            dy = frameTop + side - rect.bottom;
        }
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    private int getFrameSide() {
        // The frame spans the view's width minus both borders.
        return getWidth() - ClipView.BORDERDISTANCE * 2;
    }

    /**
     * @return the image inside the clip frame, as shown
     */
    public Bitmap clip() {
        // Renders the view as it is currently drawn and copies out the frame square. The full
        // bitmap is recycled and only the copy is returned.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        int side = getFrameSide();
        // This position matches the frame used by keepFrameCovered: x at BORDERDISTANCE, y
        // centred.
        Bitmap clipped = Bitmap.createBitmap(bitmap, ClipView.BORDERDISTANCE, (getHeight() - side) / 2, side, side);
        bitmap.recycle();
        return clipped;
    }
}
