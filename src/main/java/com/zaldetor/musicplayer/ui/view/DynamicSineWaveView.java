package com.zaldetor.musicplayer.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a set of sine lines across its width and moves them while animationRunnable keeps
 * re-posting itself. Each wave has its own amplitude (a share of half the height), number of
 * cycles across the width, phase speed, color and stroke width; a wave with a zero stroke or a
 * transparent color is kept but not drawn.
 */
public class DynamicSineWaveView extends View {
    /**
     * One frame every 16 ms, about 60 per second.
     */
    public static final long FRAME_DELAY = 16L;

    public final List<Wave> waves = new ArrayList<>();
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Path path = new Path();
    public float baseWaveAmplitudeScale = 1.0f;
    /**
     * Grows by one step per frame; each wave multiplies it by its own speed.
     */
    public float phase = 0.0f;

    /**
     * Advances the phase, redraws and posts itself again. Removing it from the view's callbacks
     * stops the animation where it is.
     */
    public Runnable animationRunnable = new Runnable() {
        @Override
        public void run() {
            phase += 0.15f;
            invalidate();
            postDelayed(this, FRAME_DELAY);
        }
    };

    public DynamicSineWaveView(Context context) {
        super(context);
        init();
    }

    public DynamicSineWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DynamicSineWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void addWave(float amplitude, float cycles, float speed, int color, float strokeWidth) {
        waves.add(new Wave(amplitude, cycles, speed, color, strokeWidth));
        invalidate();
    }

    public void setBaseWaveAmplitudeScale(float scale) {
        baseWaveAmplitudeScale = scale;
        invalidate();
    }

    /**
     * Starts, or restarts, the redraw loop. Any pending frame is dropped first, so repeated calls
     * never run two loops at once.
     */
    public void startAnimation() {
        removeCallbacks(animationRunnable);
        post(animationRunnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(animationRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        float centerY = height / 2.0f;
        for (Wave wave : waves) {
            if (wave.strokeWidth <= 0.0f || Color.alpha(wave.color) == 0) {
                continue;
            }
            paint.setColor(wave.color);
            paint.setStrokeWidth(wave.strokeWidth);
            // The amplitude is tapered towards both ends so each line starts and ends on the
            // center line.
            float maxAmplitude = (centerY - wave.strokeWidth) * wave.amplitude * baseWaveAmplitudeScale;
            path.reset();
            for (int x = 0; x <= width; x += 2) {
                float position = (float) x / width;
                float taper = (float) Math.sin(Math.PI * position);
                double angle = 2.0 * Math.PI * wave.cycles * position + phase * wave.speed;
                float y = centerY + (float) (maxAmplitude * taper * Math.sin(angle));
                if (x == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            canvas.drawPath(path, paint);
        }
    }

    public static class Wave {
        public final float amplitude;
        public final float cycles;
        public final float speed;
        public final int color;
        public final float strokeWidth;

        public Wave(float amplitude, float cycles, float speed, int color, float strokeWidth) {
            this.amplitude = amplitude;
            this.cycles = cycles;
            this.speed = speed;
            this.color = color;
            this.strokeWidth = strokeWidth;
        }
    }
}
