/*
 * Turns a stock seek bar upright by swapping width and height when measuring and sizing, rotating
 * the canvas before the stock drawing, and replacing the stock drag handling with its own mapping
 * from touch height to progress. The listener is also kept in changeListener so the touch code can
 * send start and stop itself, while progress changes still go through the stock setProgress.
 */
package com.zaldetor.musicplayer.equalizer;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * A SeekBar standing upright: 0 at the bottom, max at the top. It is measured and drawn as a
 * horizontal bar turned a quarter turn to the left, and a touch sets the progress from its height.
 */
public class VerticalSeekbarCustom extends AppCompatSeekBar {
    /**
     * Kept here as well as in the base class so onTouchEvent can send start and stop tracking
     * itself; it is set only through setOnSeekBarChangeListener.
     */
    public SeekBar.OnSeekBarChangeListener changeListener;

    public VerticalSeekbarCustom(Context context) {
        super(context);
    }

    public VerticalSeekbarCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekbarCustom(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The base class gets the swapped sizes, so it lays out its track and thumb along the
        // view's height, which is the long side of the turned bar.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The base measures with the specs swapped, then the result is swapped back: a bar
        // measured 300 wide and 40 tall becomes a view 40 wide and 300 tall.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // After rotating by -90 degrees the bar's x axis points upward; shifting by the view's
        // height brings the bar back inside the view, with its start at the bottom edge.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        this.changeListener = listener;
        super.setOnSeekBarChangeListener(listener);
    }

    /**
     * Moves the thumb as well: the turned bar only places it again on a size change.
     */
    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // The current size goes through onSizeChanged above, which swaps it again before the base
        // class sees it.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (changeListener != null) {
                    changeListener.onStartTrackingTouch(this);
                }
                setProgressFromTouch(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                setProgressFromTouch(event);
                return true;
            case MotionEvent.ACTION_UP:
                setProgressFromTouch(event);
                if (changeListener != null) {
                    changeListener.onStopTrackingTouch(this);
                }
                return true;
            // A cancel ends tracking without moving the thumb to the last touch.
            case MotionEvent.ACTION_CANCEL:
                if (changeListener != null) {
                    changeListener.onStopTrackingTouch(this);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void setProgressFromTouch(MotionEvent event) {
        // With no room between the paddings there is no scale to map a touch onto, so the touch is
        // ignored.
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (height <= 0) {
            return;
        }
        // With a height of 220, 10 of padding top and bottom, max 100 and a touch at y 60,
        // fromBottom is 150 and the usable height is 200, so the value is round(100 * 150 / 200) =
        // 75. A touch inside the bottom padding gives a negative value, which is clamped to 0.
        float fromBottom = getHeight() - getPaddingBottom() - event.getY();
        int value = Math.round(getMax() * fromBottom / height);
        setProgress(Math.max(0, Math.min(getMax(), value)));
    }
}
