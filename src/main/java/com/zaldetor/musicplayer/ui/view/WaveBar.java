/*
 * setPlaying and animationRunnable drive the bars together. setPlaying stores the flag, drops any
 * pending frame and posts a new one when playing. Each frame recomputes the four levels and posts
 * the next frame only while playing is still true. Detaching drops the pending frame, and
 * attaching restarts the loop if playing, so a view taken off the window and put back resumes.
 * onDraw only reads levels.
 */
package com.zaldetor.musicplayer.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.zaldetor.music.musicplayer.R;

/**
 * The "now playing" mark of a list row: a few vertical bars that rise and fall while playing and
 * stand still at their last heights when paused.
 */
public class WaveBar extends View {
    public static final int BAR_COUNT = 4;
    public static final long FRAME_DELAY = 60L;

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Each bar's height as a share of the padded height, drawn up from the bottom; once animated,
     * the values stay within 0.2..1.0.
     */
    public final float[] levels = {0.5f, 0.8f, 0.3f, 0.6f};
    /**
     * Each bar moves at its own speed, so the bars never line up.
     */
    public final float[] speeds = {0.9f, 1.3f, 1.7f, 1.1f};
    public float phase = 0.0f;
    public boolean playing = false;

    public final Runnable animationRunnable = new Runnable() {
        @Override
        public void run() {
            phase += 0.35f;
            for (int i = 0; i < BAR_COUNT; i++) {
                // abs(sin) folds the wave into 0..1, and adding i offsets each bar's starting
                // point. On the first frame phase is 0.35, so bar 0 gets 0.2 + 0.8 * |sin(0.315)|,
                // about 0.45.
                levels[i] = 0.2f + 0.8f * (float) Math.abs(Math.sin(phase * speeds[i] + i));
            }
            invalidate();
            if (playing) {
                postDelayed(this, FRAME_DELAY);
            }
        }
    };

    public WaveBar(Context context) {
        super(context);
        init(context);
    }

    public WaveBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WaveBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(context.getResources().getColor(R.color.colorAccent));
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
        // Dropping the pending frame first keeps a single loop even when true is passed twice.
        // With false, no frame runs again and the bars keep their last heights.
        removeCallbacks(animationRunnable);
        if (playing) {
            post(animationRunnable);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(animationRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (playing) {
            removeCallbacks(animationRunnable);
            post(animationRunnable);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        float gap = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f, getResources().getDisplayMetrics());
        // Bars share the width left after the 1.5 dp gaps: 30 px wide with 3 px gaps gives bars of
        // (30 - 9) / 4 = 5.25 px.
        float barWidth = (width - gap * (BAR_COUNT - 1)) / BAR_COUNT;
        float bottom = getPaddingTop() + height;
        for (int i = 0; i < BAR_COUNT; i++) {
            float left = getPaddingLeft() + i * (barWidth + gap);
            canvas.drawRect(left, bottom - height * levels[i], left + barWidth, bottom, paint);
        }
    }
}
