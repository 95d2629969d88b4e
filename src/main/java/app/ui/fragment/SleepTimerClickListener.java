/*
 * Starts the sleep timer selected in NowPlayingFragment. It stores the enabled flag, schedules the
 * given PendingIntent with AlarmManager at the end time, and saves that time. It then shows the
 * remaining-minutes views and replaces any running SleepCountDownTimer with a new one that ticks
 * every second until the same end time.
 */
package app.ui.fragment;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import app.media.util.PreferenceUtils;

public final class SleepTimerClickListener implements View.OnClickListener {
    public final TextView remainingText;
    public final TextView shownText;
    public final PendingIntent pendingIntent;
    public final TextView hiddenText;
    public final NowPlayingFragment fragment;

    public SleepTimerClickListener(NowPlayingFragment fragment, PendingIntent pendingIntent, TextView remainingText, TextView shownText, TextView hiddenText) {
        this.fragment = fragment;
        this.pendingIntent = pendingIntent;
        this.remainingText = remainingText;
        this.shownText = shownText;
        this.hiddenText = hiddenText;
    }

    @Override
    public final void onClick(View v) {
        NowPlayingFragment sleepTimerFragment = this.fragment;
        PendingIntent alarmIntent = this.pendingIntent;
        TextView remainingText = this.remainingText;
        TextView shownText = this.shownText;
        TextView hiddenText = this.hiddenText;
        // A zero-minute selection starts nothing and leaves the views unchanged.
        if(sleepTimerFragment.timerMinutes == 0) {
            return;
        }

        PreferenceUtils.setSleepTimerEnabled(sleepTimerFragment.hostActivity, true);
        // Converts minutes to milliseconds; for example, 30 minutes gives 1,800,000 ms.
        long duration = sleepTimerFragment.timerMinutes * 1000 * 60;
        long endTime = System.currentTimeMillis() + duration;
        AlarmManager alarmManager = sleepTimerFragment.alarmManager;
        if(alarmManager != null) {
            if(Build.VERSION.SDK_INT >= 23) {
                // Type 0 is AlarmManager.RTC_WAKEUP, so endTime is read as wall-clock time. From
                // API 23 the alarm can also fire in Doze idle mode.
                alarmManager.setExactAndAllowWhileIdle(0, endTime, alarmIntent);
            }
            else {
                alarmManager.setExact(0, endTime, alarmIntent);
            }

            // The end time is saved only when an alarm was actually scheduled.
            PreferenceUtils.setSleepTimerEndTime(sleepTimerFragment.hostActivity, endTime);
        }

        // Visibility 0 is VISIBLE and 8 is GONE. The minutes are shown at once with an apostrophe
        // mark, for example 30'.
        remainingText.setVisibility(0);
        remainingText.setText(sleepTimerFragment.timerMinutes + "\'");
        shownText.setVisibility(0);
        hiddenText.setVisibility(8);
        sleepTimerFragment.updateTimerIcon();
        // Any earlier countdown is cancelled first, so only one timer updates these views.
        if(sleepTimerFragment.countDownTimer != null) {
            sleepTimerFragment.countDownTimer.cancel();
            sleepTimerFragment.countDownTimer = null;
        }

        // Recomputed from endTime so that the countdown and the alarm finish at the same moment,
        // even though time has passed since endTime was set.
        long remaining = endTime - System.currentTimeMillis();
        sleepTimerFragment.countDownTimer = new SleepCountDownTimer(sleepTimerFragment, remaining, 1000L, endTime, remainingText, hiddenText, shownText).start();
    }
}
