/*
 * Drives a countdown display of the time left. Each tick rewrites timeView with the formatted
 * remaining time followed by " '". On finish it shows "0 '", makes replayView visible and sets
 * hiddenView to GONE.
 */
package app.ui.fragment;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import app.media.util.PreferenceUtils;

public class DurationCountdownTimer extends CountDownTimer {
    public final TextView hiddenView;
    public final TextView replayView;
    public final TextView timeView;
    public final long totalMillis;

    public DurationCountdownTimer(HomeFragment activity, long millisInFuture, long countDownInterval, long totalMillis, TextView timeView, TextView replayView, TextView hiddenView) {
        super(millisInFuture, countDownInterval);
        this.totalMillis = totalMillis;
        this.timeView = timeView;
        this.replayView = replayView;
        this.hiddenView = hiddenView;
    }

    @Override // android.os.CountDownTimer
    public void onFinish() {
        this.timeView.setText("0 '");
        this.replayView.setVisibility(View.VISIBLE);
        this.hiddenView.setVisibility(View.GONE);
    }

    @Override // android.os.CountDownTimer
    public void onTick(long millisUntilFinished) {
        // The remaining time comes from the wall clock, not from millisUntilFinished, so
        // totalMillis must be an absolute end time in System.currentTimeMillis() terms. For
        // example, an end 90000 ms from now gives formatTime(90000) + " '". Missed or late ticks
        // still show the true time left.
        String time = PreferenceUtils.formatTime(this.totalMillis - System.currentTimeMillis()) + " '";
        this.timeView.setText(time);
    }
}
