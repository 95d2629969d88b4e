package com.zaldetor.musicplayer.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;


import app.permission.PermissionCallback;
import app.permission.PermissionErrorHandler;
import app.permission.PermissionsListener;
import app.ui.handler.SplashProceedCallback;
import app.ui.handler.SplashProceedCallbackAlt;
import app.ui.handler.StartMainRunnable;

import com.karumi.dexter.Dexter;
import com.zaldetor.music.musicplayer.R;
import com.zaldetor.musicplayer.service.SongService;

/**
 * The launcher. It asks the service to load the native ads, asks for storage access and, once
 * every permission is granted, goes on to MainActivity. A refusal shows the dialog of
 * PermissionsListener; coming back from the app's settings page (request 1000) asks again.
 */
public class SplashScreenActivity extends AppCompatActivity {
    public static final int REQUEST_PERMISSIONS = 100;
    public static final int REQUEST_SETTINGS = 1000;
    /**
     * How long the splash stays once access is granted.
     */
    public static final long SPLASH_DELAY = 1000L;

    public Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // The ads fill AdRegistry while the permission request runs, so the first screens
        // already have one.
        startService(new Intent(this, SongService.class).setAction("ACTION_LOAD_NATIVE_AD"));
        checkPermissions(new SplashProceedCallback(this));
    }

    /**
     * Asks for the storage permissions. Cancel on the refusal dialog finishes the splash.
     */
    public final void checkPermissions(PermissionCallback callback) {
        Dexter.withContext(this)
                .withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new PermissionsListener(callback, REQUEST_PERMISSIONS, this, true))
                .withErrorListener(new PermissionErrorHandler(this))
                .check();
    }

    /**
     * Starts MainActivity after the splash delay; StartMainRunnable also finishes this activity.
     */
    public void proceed() {
        handler.postDelayed(new StartMainRunnable(this), SPLASH_DELAY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The settings page gives no result of its own, so the permissions are checked again.
        if (requestCode == REQUEST_SETTINGS) {
            checkPermissions(new SplashProceedCallbackAlt(this));
        }
    }
}
