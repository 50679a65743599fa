/*
 * Draws a custom circular progress view. The constructor sets up three paints from dimension and
 * colour resources, and onSizeChanged fits the circle's bounds to the view's size and padding.
 * onDraw then paints the rim, the arc and the text from those bounds. setText and setProgress
 * store a value and call invalidate, so the change shows on the next draw.
 */
package com.pelsavia.app.ui_framework.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.pelsavia.R;

/**
 * A circular gauge: a full rim, an arc of mProgress degrees (0..360) drawn clockwise from the top
 * over it, and a text in the centre.
 */
public class ProgressWheel extends View {

    private static final int RIM_WIDTH_DP = 12;
    private static final int TEXT_SIZE_SP = 22;

    private int mProgress = 0;
    private String mText = "";

    private final Paint mRimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mCircleBounds = new RectF();

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The 12dp rim is converted to pixels for the screen density, e.g. 24px at density 2.0.
        // The bar paint uses the same width, so the arc exactly covers the rim.
        float rimWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, RIM_WIDTH_DP,
                getResources().getDisplayMetrics());

        mRimPaint.setStyle(Paint.Style.STROKE);
        mRimPaint.setStrokeWidth(rimWidth);
        mRimPaint.setColor(getResources().getColor(R.color.progress_wheel_rim));

        mBarPaint.setStyle(Paint.Style.STROKE);
        mBarPaint.setStrokeWidth(rimWidth);
        mBarPaint.setColor(getResources().getColor(R.color.progress_wheel_bar));

        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
                getResources().getDisplayMetrics()));
        mTextPaint.setColor(getResources().getColor(R.color.progress_wheel_text));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The largest square that fits inside the padding, inset by half the stroke so the rim
        // is not clipped.
        int width = w - getPaddingLeft() - getPaddingRight();
        int height = h - getPaddingTop() - getPaddingBottom();
        // Example: with w=200, h=120, no padding and a 24px stroke, size is 120 and inset is 12.
        // Left is 40+12=52 and top is 12, giving bounds 52..148 by 12..108, a circle centred at
        // (100,60).
        float size = Math.min(width, height);
        float inset = mRimPaint.getStrokeWidth() / 2;
        float left = getPaddingLeft() + (width - size) / 2 + inset;
        float top = getPaddingTop() + (height - size) / 2 + inset;
        mCircleBounds.set(left, top, left + size - 2 * inset, top + size - 2 * inset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawArc(mCircleBounds, 0, 360, false, mRimPaint);
        // A start angle of -90 degrees is the top of the circle, so a progress of 90 sweeps a
        // quarter turn clockwise to the right side.
        canvas.drawArc(mCircleBounds, -90, mProgress, false, mBarPaint);
        // Centre the text vertically on its ascent and descent.
        float textY = mCircleBounds.centerY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        canvas.drawText(mText, mCircleBounds.centerX(), textY, mTextPaint);
    }

    public void setText(String text) {
        mText = text;
        // invalidate only schedules a redraw, and it has to be called on the UI thread.
        invalidate();
    }

    /**
     * @param progress the arc length in degrees, 0..360
     */
    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }
}
