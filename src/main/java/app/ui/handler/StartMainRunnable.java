/*
 * Runnable that opens MainActivity from the splash activity and then finishes the splash screen,
 * so pressing back in MainActivity does not return to it.
 */
package app.ui.handler;

import android.app.Activity;
import android.content.Intent;

import com.zaldetor.musicplayer.ui.activity.MainActivity;
import com.zaldetor.musicplayer.ui.activity.SplashScreenActivity;

import java.util.Objects;

public final class StartMainRunnable implements Runnable {
    public final SplashScreenActivity activity;

    public final void run() {
        SplashScreenActivity splashScreenActivity = this.activity;
        // Throws NullPointerException before any activity is started if no splash activity was
        // supplied.
        Objects.requireNonNull(splashScreenActivity);
        splashScreenActivity.startActivity(new Intent(splashScreenActivity, MainActivity.class));
        ((Activity) splashScreenActivity).finish();
    }

    public StartMainRunnable(SplashScreenActivity splashScreenActivity) {
        this.activity = splashScreenActivity;
    }
}
