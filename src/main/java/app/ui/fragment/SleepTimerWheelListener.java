package app.ui.fragment;

import android.util.Log;
import android.widget.TextView;

import com.zaldetor.musicplayer.ui.view.HorizontalProgressWheelView;

/**
 * Turns wheel motion into a sleep-timer minute count and shows it on the label.
 */
public class SleepTimerWheelListener implements HorizontalProgressWheelView.WheelListener {
    public final HomeFragment owner; public final TextView label;
    public SleepTimerWheelListener(HomeFragment owner, TextView timerLabelText) {
        this.owner = owner; this.label = timerLabelText; }

    @Override public void onWheelMoved(float angle, float motion) {
        Log.d("glghalgalg\u1eadlkjg","=="+angle+".."+motion);
        // Every 33 units of angle add one minute, clamped to 1..150. For example, 10 plus an angle
        // of 66 gives 12; 149 plus 66 gives 150.
        owner.timerMinutes += angle / 33;
        if (owner.timerMinutes > 150) { owner.timerMinutes = 150; }
        if (owner.timerMinutes <= 1) { owner.timerMinutes = 1; }
        // timerValue keeps only the whole minutes, and those are what the label shows.
        int minute = (int) owner.timerMinutes;
        if (minute != owner.timerValue) { owner.timerValue = minute; }
        String min = owner.timerValue + " min";
        label.setText(min);
    }
    @Override public void onWheelStart() { }
    @Override public void onWheelStop() { }}
