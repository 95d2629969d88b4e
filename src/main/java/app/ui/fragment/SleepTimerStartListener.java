package app.ui.fragment;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import app.media.util.PreferenceUtils;

/**
 * Starts a sleep timer of the owner's timerMinutes. It saves the enabled flag, sets an exact
 * wall-clock alarm that fires alarmIntent, and stores the end time. It swaps the start view for
 * the countdown and cancel views. It then replaces any running countdown with a
 * DurationCountdownTimer that ticks each second toward the same end time.
 */
public final class SleepTimerStartListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        HomeFragment owner = this.owner;
        // A zero minute setting does nothing at all.
        if (owner.timerMinutes != 0) {
            PreferenceUtils.setSleepTimerEnabled(owner.hostActivity, true);
            // Minutes to milliseconds: 30 gives 1,800,000 ms.
            long duration = owner.timerMinutes * 1000 * 60;
            long endTime = System.currentTimeMillis() + duration;
            AlarmManager alarmManager = owner.alarmManager;
            if (alarmManager != null) {
                if (Build.VERSION.SDK_INT >= 23) {
                    // Type 0 is AlarmManager.RTC_WAKEUP; the idle-allowed call on API 23+ lets the
                    // alarm fire during Doze.
                    alarmManager.setExactAndAllowWhileIdle(0, endTime, alarmIntent);
                } else {
                    alarmManager.setExact(0, endTime, alarmIntent);
                }
                // The end time is saved only when an AlarmManager exists, though the UI and
                // countdown still start without one.
                PreferenceUtils.setSleepTimerEndTime(owner.hostActivity, endTime);
            }
            countdownText.setVisibility(View.VISIBLE);
            countdownText.setText(owner.timerMinutes + "'");
            cancelButton.setVisibility(View.VISIBLE);
            startButton.setVisibility(View.GONE);
            owner.updateTimerIcon();
            // Any earlier countdown is cancelled first, so only one timer updates the views.
            CountDownTimer timer = owner.countDownTimer;
            if (timer != null) {
                timer.cancel();
                owner.countDownTimer = null;
            }
            long remaining = endTime - System.currentTimeMillis();
            // The remaining time is taken from the end time again, so the countdown matches the
            // alarm.
            owner.countDownTimer = new DurationCountdownTimer(owner, remaining, 1000L, endTime, countdownText, startButton, cancelButton).start();
        }
    }

    public final HomeFragment owner;
    public final PendingIntent alarmIntent;
    public final TextView countdownText;
    public final TextView cancelButton;
    public final TextView startButton;

    /**
     * Arguments come in the order countdown, cancel, start, which differs from
     * SleepTimerCancelListener.
     */
    public SleepTimerStartListener(HomeFragment homeFragment, PendingIntent pendingIntent, TextView textView, TextView textView2, TextView textView3) {
        this.owner = homeFragment;
        this.alarmIntent = pendingIntent;
        this.countdownText = textView;
        this.cancelButton = textView2;
        this.startButton = textView3;
    }
}
