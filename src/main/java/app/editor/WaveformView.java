/*
 * Renders the editor's waveform and converts between frame positions, seconds and milliseconds
 * using the loaded file's sample rate and samples per frame. setSoundFile turns the frame gains
 * into bar heights once. On each display tick the fragment passes in the markers and offset, and
 * onDraw draws only the frames in view. Touches go first to a GestureDetector that reports only
 * flings; the rest reach the listener as start, move and end.
 */
package app.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import app.editor.audio.SoundFile;

/**
 * Draws the gains of a sound file, one pixel per frame, scrolled by an offset, with the selection
 * between a start and an end marker and the playback position. Touches go to the listener, which
 * moves the markers or the offset.
 */
public class WaveformView extends View {

    /**
     * Receives the touches on the waveform (x in view pixels, velocity in pixels per second).
     */
    public interface WaveformListener {
        void waveformTouchStart(float x);

        void waveformTouchMove(float x);

        void waveformTouchEnd();

        void waveformFling(float velocityX);
    }

    private final Paint selectedPaint = new Paint();
    private final Paint unselectedPaint = new Paint();
    private final Paint markerPaint = new Paint();
    private final Paint playbackPaint = new Paint();
    private final GestureDetector gestureDetector;
    private SoundFile soundFile;
    /**
     * One scaled height per frame, from 0 to 1; while it is null, onDraw draws nothing.
     */
    private float[] heights;
    private float density = 1.0f;
    private int offset;
    private int selectionStart;
    private int selectionEnd;
    /**
     * -1 matches no frame, so no play line is drawn.
     */
    private int playbackPos = -1;
    private WaveformListener listener;

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectedPaint.setColor(0xFF42A5F5);
        unselectedPaint.setColor(0xFF757575);
        markerPaint.setColor(0xFFFFFFFF);
        markerPaint.setAntiAlias(true);
        playbackPaint.setColor(0xFFFFEB3B);
        setBackgroundColor(0xFF212121);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (listener != null) {
                    listener.waveformFling(velocityX);
                }
                // Returning true makes the detector claim the up event of a fling, so onTouchEvent
                // sends waveformFling in place of waveformTouchEnd.
                return true;
            }
        });
    }

    public void setListener(WaveformListener listener) {
        this.listener = listener;
    }

    /**
     * Takes the frame gains of the file, scaled to 0..1 between the smallest and the largest.
     */
    public void setSoundFile(SoundFile soundFile) {
        this.soundFile = soundFile;
        int[] gains = soundFile.getFrameGains();
        int min = Integer.MAX_VALUE;
        // max can start at 0 because SoundFile's gains are never negative.
        int max = 0;
        for (int gain : gains) {
            min = Math.min(min, gain);
            max = Math.max(max, gain);
        }
        heights = new float[gains.length];
        for (int i = 0; i < gains.length; i++) {
            // Gains 10, 20 and 30 give 0, 0.5 and 1; equal gains all give 0, which avoids a
            // division by zero.
            heights[i] = max > min ? (gains[i] - min) / (float) (max - min) : 0;
        }
        invalidate();
    }

    public void setDensity(float density) {
        this.density = density;
        markerPaint.setStrokeWidth(2 * density);
        playbackPaint.setStrokeWidth(density);
    }

    /**
     * The last position: the number of frames.
     */
    public int getMaxPos() {
        // 0 before a file is set.
        return heights == null ? 0 : heights.length;
    }

    public void setParameters(int start, int end, int offset) {
        selectionStart = start;
        selectionEnd = end;
        this.offset = offset;
    }

    /**
     * The position played now, -1 for none.
     */
    public void setPlayback(int pos) {
        playbackPos = pos;
    }

    /**
     * The distance from a marker within which a touch drags it.
     */
    public int getMarkerTouchSlop() {
        // 24 dp in pixels, for example 48 at density 2.
        return (int) (24 * density);
    }

    public double pixelsToSeconds(int pixels) {
        // Before a file is set every conversion gives 0.
        if (soundFile == null) {
            return 0;
        }
        // Frames times samples per frame over the sample rate: frame 1148 at 1152 samples and
        // 44100 Hz is 29.99 s.
        return (double) pixels * soundFile.getSamplesPerFrame() / soundFile.getSampleRate();
    }

    public int secondsToPixels(double seconds) {
        if (soundFile == null) {
            return 0;
        }
        // Rounded to the nearest frame.
        return (int) (seconds * soundFile.getSampleRate() / soundFile.getSamplesPerFrame() + 0.5);
    }

    public int pixelsToMillisecs(int pixels) {
        return (int) (pixelsToSeconds(pixels) * 1000 + 0.5);
    }

    public int millisecsToPixels(int msecs) {
        return secondsToPixels(msecs / 1000.0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        if (listener == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                listener.waveformTouchStart(event.getX());
                break;
            case MotionEvent.ACTION_MOVE:
                listener.waveformTouchMove(event.getX());
                break;
            case MotionEvent.ACTION_UP:
            // A cancelled gesture ends the touch the same way as lifting the finger.
            case MotionEvent.ACTION_CANCEL:
                listener.waveformTouchEnd();
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (heights == null) {
            return;
        }
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int center = height / 2;
        float radius = 6 * density;
        // The bars leave two handle radii free at the top and bottom for the marker circles.
        float room = center - 2 * radius;
        // Stops at the view's width or at the last frame, whichever comes first.
        for (int x = 0; x < width && offset + x < heights.length; x++) {
            int i = offset + x;
            Paint paint = i >= selectionStart && i < selectionEnd ? selectedPaint : unselectedPaint;
            float half = heights[i] * room;
            // The extra pixel makes a height of zero still draw a line.
            canvas.drawLine(x, center - half, x, center + 1 + half, paint);
            if (i == playbackPos) {
                canvas.drawLine(x, 0, x, height, playbackPaint);
            }
        }
        // the start marker has its handle at the top, the end marker at the bottom
        float startX = selectionStart - offset;
        float endX = selectionEnd - offset;
        // Markers are drawn even when scrolled out of view; their x is then negative or beyond the
        // width.
        canvas.drawLine(startX, 0, startX, height, markerPaint);
        canvas.drawCircle(startX, radius, radius, markerPaint);
        canvas.drawLine(endX, 0, endX, height, markerPaint);
        canvas.drawCircle(endX, height - radius, radius, markerPaint);
    }
}
