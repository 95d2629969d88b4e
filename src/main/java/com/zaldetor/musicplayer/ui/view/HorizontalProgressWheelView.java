/*
 * Turns horizontal drags into pixel steps. onTouchEvent keeps the last x and a running total,
 * reports each nonzero step to one OnWheelListener and redraws. onDraw reads the same total to
 * slide evenly spaced marks under a fixed center mark. Both listener shapes are stored in
 * scrollingListener, the second wrapped in an adapter, so setting one replaces the other. The
 * class never resets the total, so the marks keep their place from one drag to the next.
 */
package com.zaldetor.musicplayer.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal ruler that is dragged sideways. A drag reports each horizontal step in pixels and
 * the running total since the view was made; dragging the ruler to the left gives positive steps,
 * as if later marks were pulled under the center. Touch down and up report start and stop.
 */
public class HorizontalProgressWheelView extends View {

    /**
     * Listener shape used by the now-playing sleep timer.
     */
    public interface OnWheelListener {
        void onWheelStart();

        /**
         * deltaX is the step since the last reported move, positive when dragging left;
         * totalDistance is the sum of all steps so far.
         */
        void onWheelScrolled(float deltaX, float totalDistance);

        void onWheelStop();
    }

    /**
     * Listener shape used by the home screen sleep timer; the same events under other names.
     */
    public interface WheelListener {
        void onWheelMoved(float deltaX, float totalDistance);

        void onWheelStart();

        void onWheelStop();
    }

    public OnWheelListener scrollingListener;
    public final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public float lastTouchX;
    public float totalScrollDistance;
    /**
     * Makes sure onWheelStop is sent only once per down, even if both an up and a cancel arrive.
     */
    public boolean scrollStarted;
    public int lineWidth;
    public int lineSpacing;
    public int lineHeight;

    public HorizontalProgressWheelView(Context context) {
        super(context);
        init();
    }

    public HorizontalProgressWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HorizontalProgressWheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        lineWidth = dp(2);
        lineSpacing = dp(10);
        lineHeight = dp(16);
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(lineWidth);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        centerPaint.setColor(Color.WHITE);
        centerPaint.setStrokeWidth(lineWidth * 1.5f);
        centerPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setScrollingListener(OnWheelListener listener) {
        this.scrollingListener = listener;
    }

    public void setScrollingListener(final WheelListener listener) {
        // A null listener clears scrollingListener instead of wrapping null.
        this.scrollingListener = listener == null ? null : new OnWheelListener() {
            @Override
            public void onWheelStart() {
                listener.onWheelStart();
            }

            @Override
            public void onWheelScrolled(float deltaX, float totalDistance) {
                listener.onWheelMoved(deltaX, totalDistance);
            }

            @Override
            public void onWheelStop() {
                listener.onWheelStop();
            }
        };
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                scrollStarted = true;
                // Keeps a scrolling parent from taking over the horizontal drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (scrollingListener != null) {
                    scrollingListener.onWheelStart();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Old x minus new x: a move from 200 to 180 gives 20. lastTouchX follows the
                // finger only when a step is reported.
                float delta = lastTouchX - event.getX();
                if (delta != 0) {
                    lastTouchX = event.getX();
                    totalScrollDistance += delta;
                    invalidate();
                    if (scrollingListener != null) {
                        scrollingListener.onWheelScrolled(delta, totalScrollDistance);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrollStarted) {
                    scrollStarted = false;
                    if (scrollingListener != null) {
                        scrollingListener.onWheelStop();
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        // At 2 dp wide and 10 dp apart, the marks repeat every 12 dp.
        int step = lineWidth + lineSpacing;
        // The marks shift with the scroll distance, wrapping every step.
        float offset = -(totalScrollDistance % step);
        // Java's % keeps the sign of the total. With a 24 px step, a total of 50 gives an offset
        // of -2 and a total of -50 gives 2. The extra mark at i = -1 and the +2 in count cover
        // both directions.
        int count = width / step + 2;
        float centerY = height / 2.0f;
        for (int i = -1; i < count; i++) {
            float x = getPaddingLeft() + offset + i * step;
            // Marks that fall outside the padded area are skipped rather than drawn over the
            // padding.
            if (x < getPaddingLeft() || x > getPaddingLeft() + width) {
                continue;
            }
            // Marks fade towards both ends of the ruler.
            float distance = Math.abs(x - (getPaddingLeft() + width / 2.0f)) / (width / 2.0f);
            // Alpha falls evenly from 255 at the center to 0 at the edges; a mark halfway out gets
            // 127.
            linePaint.setAlpha((int) (255 * Math.max(0.0f, 1.0f - distance)));
            // Side marks are half as tall as the center mark.
            canvas.drawLine(x, centerY - lineHeight / 4.0f, x, centerY + lineHeight / 4.0f, linePaint);
        }
        float centerX = getPaddingLeft() + width / 2.0f;
        // The center mark is drawn last, over any side mark at the same x, and it never moves.
        canvas.drawLine(centerX, centerY - lineHeight / 2.0f, centerX, centerY + lineHeight / 2.0f, centerPaint);
    }
}
