/*
 * Turns horizontal drags on the sleep-timer wheel into a whole number of minutes, stored on the
 * NowPlayingFragment and shown in a TextView.
 */
package app.ui.fragment;

import android.util.Log;
import android.widget.TextView;

import com.zaldetor.musicplayer.ui.view.HorizontalProgressWheelView;

public class WheelChangeListener implements HorizontalProgressWheelView.OnWheelListener {
    public final NowPlayingFragment owner;
    public final TextView valueText;

    public WheelChangeListener(NowPlayingFragment owner, TextView valueText) {
        this.owner = owner;
        this.valueText = valueText;
    }

    @Override
    public void onWheelStart() {

    }

    @Override
    public void onWheelScrolled(float deltaX, float totalDistance) {
        Log.d("glghalgalg\u1eadlkjg", "==" + deltaX + ".." + totalDistance);
        // Each 33 units of deltaX move the timer one minute, and the fractional timerProgress
        // accumulates so small drags still add up.
        owner.timerProgress = owner.timerProgress + deltaX / 33.0f;

        // keep the timer between 1 and 150 minutes
        if (owner.timerProgress > 150.0f) {
            owner.timerProgress = 150.0f;
        }
        if (owner.timerProgress <= 1) {
            owner.timerProgress = 1;
        }
        // Minutes are the truncated progress: 12.9 shows as 12 min, and a drag pushing 149.5 up by
        // 1.5 stops at 150.
        int newTimerMinutes = (int) owner.timerProgress;
        if (newTimerMinutes != owner.timerMinutes) {
            owner.timerMinutes = newTimerMinutes;
        }
        valueText.setText("" + owner.timerMinutes + " min");
    }

    @Override
    public void onWheelStop() {

    }
}
