/*
 * Turns horizontal wheel motion into a sleep-timer length for the home screen, keeping the running
 * value and the whole minutes in the owning fragment and showing the minutes in a label.
 */
package app.ui.fragment;

import android.util.Log;
import android.widget.TextView;

import com.zaldetor.musicplayer.ui.view.HorizontalProgressWheelView;

public class SleepTimerWheelListener implements HorizontalProgressWheelView.WheelListener {
    public final HomeFragment owner; public final TextView label;
    public SleepTimerWheelListener(HomeFragment owner, TextView timerLabelText) {
        this.owner = owner; this.label = timerLabelText; }

    @Override public void onWheelMoved(float angle, float motion) {
        Log.d("glghalgalg\u1eadlkjg","=="+angle+".."+motion);
        // Every 33 units of angle move the timer by one minute, and the running value is clamped
        // to 1..150; for example, 149.5 plus 66/33 becomes 151.5, which is capped at 150.
        owner.scrollValue += angle / 33;
        if (owner.scrollValue > 150) { owner.scrollValue = 150; }
        if (owner.scrollValue <= 1) { owner.scrollValue = 1; }
        // timerMinutes keeps only the whole minutes, and those are what the label shows.
        int minute = (int) owner.scrollValue;
        if (minute != owner.timerMinutes) { owner.timerMinutes = minute; }
        String min = owner.timerMinutes + " min";
        label.setText(min);
    }
    @Override public void onWheelStart() { }
    @Override public void onWheelStop() { }}
