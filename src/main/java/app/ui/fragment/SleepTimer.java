/*
 * Countdown that updates a minutes label for the sleep timer shown by HomeFragment and swaps two
 * views when time runs out.
 */
package app.ui.fragment;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import app.media.util.PreferenceUtils;

public class SleepTimer extends CountDownTimer {

    /**
     * Wall-clock end time in milliseconds since the epoch; each tick shows endTime minus the
     * current time.
     */
    public final long endTime;

    public final TextView finishView;

    public final TextView hideView;

    public final TextView timeView;

    public SleepTimer(HomeFragment homeFragment, long millisInFuture, long countDownInterval, long endTime, TextView timeView, TextView finishView, TextView hideView) {
        super(millisInFuture, countDownInterval);
        this.endTime = endTime;
        this.timeView = timeView;
        this.finishView = finishView;
        this.hideView=hideView;
    }

    @Override
    public void onFinish() {
        // On finish the label reads "0 '", finishView is shown and hideView is removed from the
        // layout.
        this.timeView.setText("0 '");
        this.finishView.setVisibility(View.VISIBLE);
        this.hideView.setVisibility(View.GONE);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Remaining time comes from endTime rather than millisUntilFinished, so the label follows
        // the wall clock even if ticks arrive late.
        String remaining = PreferenceUtils.formatTime(this.endTime - System.currentTimeMillis()) + " '";
        this.timeView.setText(remaining);
    }
}
