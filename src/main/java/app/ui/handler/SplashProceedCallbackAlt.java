/*
 * Permission callback that moves the splash activity on through proceed, regardless of the result
 * code passed in.
 */
package app.ui.handler;

import app.permission.PermissionCallback;

import com.zaldetor.musicplayer.ui.activity.SplashScreenActivity;

public final class SplashProceedCallbackAlt implements PermissionCallback {
    public final SplashScreenActivity activity;

    public final void onPermissionResult(int i) {
        this.activity.proceed();
    }

    public SplashProceedCallbackAlt(SplashScreenActivity splashScreenActivity) {
        this.activity = splashScreenActivity;
    }
}
