/*
 * Keeps one integer progress within 0..max and draws it as an arc. Code changes and touches both
 * go through updateProgress, which clamps the value, skips unchanged values, tells the listener
 * with the fromUser flag and redraws. onDraw turns progress into a sweep angle and a pointer
 * position, and progressAt turns a touch point back into progress, so both depend on START_ANGLE
 * and SWEEP_ANGLE. onMeasure keeps the view square.
 */
package com.zaldetor.musicplayer.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A round dial: a circle track, the arc of the progress over it and a pointer at the end of the
 * arc. The arc starts at the bottom left and runs clockwise over 270 degrees, like a knob. The
 * range is 0..max, 19 unless set (the equalizer scales 0..19 to the bass strength and the reverb
 * preset). Touching the dial moves the pointer to the touched angle.
 */
public class CircularSeekBar extends View {
    public static final int DEFAULT_MAX = 19;
    /**
     * Canvas angles start at the right-hand side and run clockwise because y grows downward, so
     * 135 is the lower left.
     */
    public static final float START_ANGLE = 135.0f;
    public static final float SWEEP_ANGLE = 270.0f;

    public interface OnCircularSeekBarChangeListener {
        void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser);

        void onStopTrackingTouch(CircularSeekBar seekBar);

        void onStartTrackingTouch(CircularSeekBar seekBar);
    }

    public final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF circleRect = new RectF();
    public OnCircularSeekBarChangeListener listener;
    /**
     * May be 0: onDraw then draws no progress arc, and progressAt always gives 0.
     */
    public int max = DEFAULT_MAX;
    public int progress = 0;
    public float strokeWidth;
    public float pointerRadius;

    public CircularSeekBar(Context context) {
        super(context);
        init();
    }

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircularSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // 4 dp converted to pixels; the pointer's radius is twice this.
        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        pointerRadius = strokeWidth * 2;
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(strokeWidth);
        circlePaint.setStrokeCap(Paint.Cap.ROUND);
        circlePaint.setColor(Color.GRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.CYAN);
        pointerPaint.setStyle(Paint.Style.FILL);
        pointerPaint.setColor(Color.CYAN);
    }

    public void setCircleColor(int color) {
        circlePaint.setColor(color);
        invalidate();
    }

    public void setCircleProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    public void setPointerColor(int color) {
        pointerPaint.setColor(color);
        invalidate();
    }

    public void setOnSeekBarChangeListener(OnCircularSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public int getProgress() {
        return progress;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
        // Lowering max pulls progress down through setProgress, so the listener hears the change
        // with fromUser false.
        if (progress > max) {
            setProgress(max);
        }
        invalidate();
    }

    /**
     * Sets the progress from code, kept within 0..max; the listener hears fromUser false.
     */
    public void setProgress(int progress) {
        updateProgress(progress, false);
    }

    private void updateProgress(int value, boolean fromUser) {
        value = Math.max(0, Math.min(max, value));
        // An unchanged value stops here with no callback and no redraw, so moving within one step
        // stays quiet.
        if (value != progress) {
            progress = value;
            if (listener != null) {
                listener.onProgressChanged(this, progress, fromUser);
            }
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        // The smaller side wins so the circle fits: a 300 by 200 space gives a 200 by 200 view.
        int size = Math.min(width, height);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The circle is inset by the pointer's radius so the pointer dot at either end of the arc
        // stays inside the view; the left padding is the only padding read, and it is applied to
        // all four sides.
        float inset = pointerRadius + getPaddingLeft();
        circleRect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(circleRect, START_ANGLE, SWEEP_ANGLE, false, circlePaint);
        // Progress 10 of max 19 gives 270 * 10 / 19, about 142.1 degrees, so the pointer sits near
        // 277 degrees, just right of the top.
        float sweep = max > 0 ? SWEEP_ANGLE * progress / max : 0.0f;
        canvas.drawArc(circleRect, START_ANGLE, sweep, false, progressPaint);
        double angle = Math.toRadians(START_ANGLE + sweep);
        float radius = circleRect.width() / 2.0f;
        // Cosine and sine of the same clockwise canvas angle used by drawArc give the point on the
        // circle at the end of the arc.
        float x = circleRect.centerX() + (float) (radius * Math.cos(angle));
        float y = circleRect.centerY() + (float) (radius * Math.sin(angle));
        canvas.drawCircle(x, y, pointerRadius, pointerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // Up and cancel only report the stop; the progress stays where the last down or move set
        // it.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                updateProgress(progressAt(event.getX(), event.getY()), true);
                return true;
            case MotionEvent.ACTION_MOVE:
                updateProgress(progressAt(event.getX(), event.getY()), true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * The progress at a touched point: its angle from the arc's start, clockwise. A touch in the
     * gap below the dial goes to the nearer end.
     */
    private int progressAt(float x, float y) {
        // atan2 with y first gives the touch angle from the view's center in the canvas sense,
        // from -180 to 180 starting at the right-hand side.
        double degrees = Math.toDegrees(Math.atan2(y - getHeight() / 2.0f, x - getWidth() / 2.0f));
        // Adding 720 keeps the value positive before the modulo, which leaves 0..360 clockwise
        // from the arc's start. A touch straight above the center (-90) gives (-90 - 135 + 720) %
        // 360 = 135.
        double fromStart = (degrees - START_ANGLE + 720.0) % 360.0;
        if (fromStart > SWEEP_ANGLE) {
            // The gap is 90 degrees wide. A touch in its first 45 degrees (fromStart 270 up to
            // 315) snaps to the end, and a touch in the rest snaps to the start: 300 becomes max
            // and 330 becomes 0.
            fromStart = fromStart - SWEEP_ANGLE < (360.0 - SWEEP_ANGLE) / 2 ? SWEEP_ANGLE : 0.0;
        }
        // With max 19, fromStart 135 gives round(0.5 * 19) = round(9.5) = 10.
        return (int) Math.round(fromStart / SWEEP_ANGLE * max);
    }
}
