package com.talreto.hundred_in_1.CustomView;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that fits its image to the view and zooms it by pinching or double-tapping. A zoomed
 * image can be dragged around. While it is zoomed the pager given to setParent cannot swipe; back
 * at scale 1 it can. A single tap is a click.
 */
public class ZoomableImageView extends ImageView {

    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2.5f;

    // Zoom relative to the fitted image, from 1 to MAX_SCALE.
    private float mScale = 1f;
    private float mLastX, mLastY;
    private CustomViewPager mParent;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public ZoomableImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoomableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomTo(mScale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoomTo(mScale > 1f ? 1f : DOUBLE_TAP_SCALE, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }
        });
    }

    public void setParent(CustomViewPager parent) {
        mParent = parent;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    @Override
    protected void onDetachedFromWindow() {
        // A zoomed page that leaves the pager must not keep it from swiping.
        if (mScale > 1f && mParent != null) {
            mParent.setPagingEnabled(true);
        }
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The page being touched decides, so a page left zoomed does not lock the pager.
                updatePaging();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mScale > 1f && !mScaleDetector.isInProgress()) {
                    Matrix matrix = new Matrix(getImageMatrix());
                    matrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                    setBoundedMatrix(matrix);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Carry on dragging from a finger that stays down.
                int index = event.getActionIndex() == 0 ? 1 : 0;
                mLastX = event.getX(index);
                mLastY = event.getY(index);
                return true;
        }
        mLastX = event.getX();
        mLastY = event.getY();
        return true;
    }

    private void fitImage() {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0 || drawable.getIntrinsicWidth() <= 0) return;
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        mScale = 1f;
        setImageMatrix(matrix);
        updatePaging();
    }

    private void zoomTo(float scale, float focusX, float focusY) {
        if (getDrawable() == null) return;
        scale = Math.max(1f, Math.min(scale, MAX_SCALE));
        Matrix matrix = new Matrix(getImageMatrix());
        matrix.postScale(scale / mScale, scale / mScale, focusX, focusY);
        mScale = scale;
        setBoundedMatrix(matrix);
        updatePaging();
    }

    /**
     * Applies matrix after moving the image so it covers the view where it is larger than the
     * view, and is centred where it is smaller.
     */
    private void setBoundedMatrix(Matrix matrix) {
        Drawable drawable = getDrawable();
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(rect);
        matrix.postTranslate(offset(rect.left, rect.right, getWidth()), offset(rect.top, rect.bottom, getHeight()));
        setImageMatrix(matrix);
    }

    private static float offset(float start, float end, float size) {
        if (end - start <= size) return (size - (end - start)) / 2 - start;
        if (start > 0) return -start;
        if (end < size) return size - end;
        return 0;
    }

    private void updatePaging() {
        if (mParent != null) {
            mParent.setPagingEnabled(mScale <= 1f);
        }
    }
}
