/*
 * Countdown that writes the sleep timer's remaining time into a text view on each tick. When it
 * finishes, it shows one view and hides another.
 */
package app.ui.fragment;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import app.media.util.PreferenceUtils;

public class SleepCountDownTimer extends CountDownTimer {

    public final long endTime;
    public final TextView remainingView;
    public final TextView showView;
    public final TextView hideView;

    public SleepCountDownTimer(NowPlayingFragment fragment, long millisInFuture, long countDownInterval, long endTime, TextView remainingView, TextView showView, TextView hideView) {
        super(millisInFuture, countDownInterval);
        // A wall-clock end time in milliseconds. The label is computed from it rather than from
        // millisUntilFinished, so the text follows the real deadline.
        this.endTime = endTime;
        this.remainingView = remainingView;
        this.showView = showView;
        this.hideView = hideView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        final long remaining = endTime - System.currentTimeMillis();
        // The text is the formatted time followed by " '", matching the "0 '" shown on finish.
        String time = PreferenceUtils.formatTime(remaining) + " '";
        remainingView.setText(time);
    }

    @Override
    public void onFinish() {
        remainingView.setText("0 '");
        showView.setVisibility(View.VISIBLE);
        hideView.setVisibility(View.GONE);
    }
}
