/*
 * Cancel button of the sleep timer. It swaps the cancel and start buttons and hides the
 * remaining-time label. It then stores the timer as disabled, cancels the scheduled alarm and
 * refreshes the timer icon.
 */
package app.ui.fragment;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.view.View;
import android.widget.TextView;

import app.media.util.PreferenceUtils;

public final class SleepTimerCancelListener2 implements View.OnClickListener {

    public final NowPlayingFragment fragment;
    public final TextView cancelView;
    public final TextView startView;
    public final TextView remainingView;
    public final PendingIntent pendingIntent;

    public SleepTimerCancelListener2(NowPlayingFragment fragment, TextView cancelView, TextView startView, TextView remainingView, PendingIntent pendingIntent) {
        this.fragment = fragment;
        this.cancelView = cancelView;
        this.startView = startView;
        this.remainingView = remainingView;
        this.pendingIntent = pendingIntent;
    }

    @Override
    public final void onClick(View view) {
        NowPlayingFragment nowPlayingFragment = this.fragment;
        cancelView.setVisibility(View.GONE);
        startView.setVisibility(View.VISIBLE);
        remainingView.setVisibility(View.GONE);
        // The saved flag and the alarm are separate states, so both are reset here.
        PreferenceUtils.setSleepTimerEnabled(nowPlayingFragment.hostActivity, false);
        remainingView.setVisibility(View.GONE);
        AlarmManager alarmManager = nowPlayingFragment.alarmManager;
        // AlarmManager cancels only alarms whose intent matches this PendingIntent. When the
        // fragment has no alarm manager, the cancel step is skipped.
        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent);
        }
        nowPlayingFragment.updateTimerIcon();
    }
}
