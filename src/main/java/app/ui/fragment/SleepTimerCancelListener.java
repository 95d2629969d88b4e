/*
 * Cancels the sleep timer started by SleepTimerStartListener. It hides the countdown and cancel
 * views, shows the start view, turns the saved timer flag off, cancels the pending alarm when the
 * owner has an AlarmManager, and refreshes the owner's timer icon.
 */
package app.ui.fragment;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.view.View;
import android.widget.TextView;

import app.media.util.PreferenceUtils;

public final class SleepTimerCancelListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        HomeFragment owner = this.owner;
        countdownText.setVisibility(View.GONE);
        startButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.GONE);
        PreferenceUtils.setSleepTimerEnabled(owner.hostActivity, false);
        cancelButton.setVisibility(View.GONE);
        AlarmManager alarmManager = owner.alarmManager;
        if (alarmManager != null) {
            alarmManager.cancel(alarmIntent);
        }
        owner.updateTimerIcon();
    }

    public final HomeFragment owner;
    public final TextView countdownText;
    public final TextView startButton;
    public final TextView cancelButton;
    public final PendingIntent alarmIntent;

    /**
     * Arguments come in the order countdown, start, cancel, which differs from
     * SleepTimerStartListener.
     */
    public SleepTimerCancelListener(HomeFragment homeFragment, TextView textView, TextView textView2, TextView textView3, PendingIntent pendingIntent) {
        this.owner = homeFragment;
        this.countdownText = textView;
        this.startButton = textView2;
        this.cancelButton = textView3;
        this.alarmIntent = pendingIntent;
    }
}
