package app.media.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.zaldetor.music.musicplayer.R;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public final class AdBinder {

    /**
     * Fills the ad view with the ad's headline and call to action. The large style stacks them
     * with the body text between; the small one is a single row. A null view throws
     * NullPointerException, which the callers catch.
     */
    public static void bindNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView, boolean large) {
        Context context = adView.getContext();
        adView.removeAllViews();
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(large ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER_VERTICAL);

        TextView headline = new TextView(context);
        headline.setText(nativeAd.getHeadline());
        headline.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
        content.addView(headline, new LinearLayout.LayoutParams(large ? LinearLayout.LayoutParams.MATCH_PARENT : 0,
                LinearLayout.LayoutParams.WRAP_CONTENT, large ? 0f : 1f));
        adView.setHeadlineView(headline);

        if (large) {
            TextView body = new TextView(context);
            body.setText(nativeAd.getBody());
            body.setTextColor(ContextCompat.getColor(context, R.color.colorWhiteTrans));
            content.addView(body);
            adView.setBodyView(body);
        }

        Button callToAction = new Button(context);
        callToAction.setText(nativeAd.getCallToAction());
        content.addView(callToAction);
        adView.setCallToActionView(callToAction);

        adView.addView(content);
        adView.setNativeAd(nativeAd);
        adView.setVisibility(View.VISIBLE);
    }

    /**
     * Offers the audio file behind uri to other apps through the system chooser, with read
     * access granted to the receiver.
     */
    public static void shareFile(Context context, Uri uri) {
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("audio/*");
        intent.putExtra("android.intent.extra.STREAM", uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, "Share"));
    }

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
