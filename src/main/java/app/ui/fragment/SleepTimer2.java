/*
 * Countdown that writes the sleep timer's remaining time into a TextView on each tick and, on
 * finish, shows the timer button again and hides the stop button.
 */
package app.ui.fragment;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import app.media.util.PreferenceUtils;

public class SleepTimer2 extends CountDownTimer {

    public final long endTimeMillis;
    public final TextView timeText;
    public final TextView timerButton;
    public final TextView stopButton;

    public SleepTimer2(NowPlayingFragment fragment, long millisInFuture, long countDownInterval, long endTimeMillis, TextView timeText, TextView timerButton, TextView stopButton) {
        super(millisInFuture, countDownInterval);
        this.endTimeMillis = endTimeMillis;
        this.timeText = timeText;
        this.timerButton = timerButton;
        this.stopButton = stopButton;
    }

    @Override
    public void onFinish() {
        timeText.setText("0 '");
        timerButton.setVisibility(View.VISIBLE);
        stopButton.setVisibility(View.GONE);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // The remaining time is computed from the absolute endTimeMillis and the wall clock rather
        // than from millisUntilFinished; formatTime's text gets a trailing apostrophe.
        timeText.setText(PreferenceUtils.formatTime(endTimeMillis - System.currentTimeMillis()) + " '");
    }
}
