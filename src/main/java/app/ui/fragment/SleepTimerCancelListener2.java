package app.ui.fragment;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.view.View;
import android.widget.TextView;

import app.media.util.PreferenceUtils;

/**
 * Cancels the sleep timer. It restores the start button, clears the stored flag and removes the
 * scheduled alarm.
 */
public final class SleepTimerCancelListener2 implements View.OnClickListener {

    public final SleepTimerFragment fragment;
    public final TextView cancelView;
    public final TextView startView;
    public final TextView remainingView;
    public final PendingIntent pendingIntent;

    public SleepTimerCancelListener2(SleepTimerFragment nowPlayingFragment, TextView textView, TextView textView2, TextView textView3, PendingIntent pendingIntent) {
        this.fragment = nowPlayingFragment;
        this.cancelView = textView;
        this.startView = textView2;
        this.remainingView = textView3;
        this.pendingIntent = pendingIntent;
    }

    @Override
    public final void onClick(View view) {
        SleepTimerFragment nowPlayingFragment = this.fragment;
        cancelView.setVisibility(View.GONE);
        startView.setVisibility(View.VISIBLE);
        remainingView.setVisibility(View.GONE);
        PreferenceUtils.setSleepTimerEnabled(nowPlayingFragment.hostActivity, false);
        remainingView.setVisibility(View.GONE);
        // The alarm manager may be null if no timer was ever scheduled. The PendingIntent must
        // match the one used to set the alarm, or cancel removes nothing.
        AlarmManager alarmManager = nowPlayingFragment.alarmManager;
        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent);
        }
        nowPlayingFragment.updateTimerIcon();
    }
}
