/*
 * Stateless static helpers for UI code: building Glide album-art requests, joining strings and
 * numbers, small arithmetic, toast and dialog setup, iterating fragments, and reading a binder
 * from a reply Parcel. The methods do not call one another and keep no shared state, so they can
 * be called in any order. Several take a caller-owned StringBuilder and append to it in place, so
 * text already in that builder stays at the front of the result.
 */
package app.ui.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.media.util.MediaUtils;
import app.ui.fragment.HomeFragment;



import com.zaldetor.musicplayer.ui.activity.MainActivity;

import org.xmlpull.v1.XmlPullParser;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;


public class AppUtils {
    /**
     * Only builds the Glide request for the URI from MediaUtils.getAlbumArtUri; nothing loads
     * until the caller targets it, for example with into().
     */
    public static RequestBuilder<Drawable> resolveRequest(long albumId,
                                   RequestManager requestManager,
                                   RequestOptions options) {
        return requestManager
                .load(MediaUtils.getAlbumArtUri(albumId))
                .apply(options);
    }
    /**
     * centerCrop scales the image to fill the target and crops the overflow, so art of any aspect
     * ratio fills square views.
     */
    public static RequestOptions defaultRequestOptions() {
        return new RequestOptions().centerCrop();
    }
    public static c.e.b.a.c.a_2 readBinderInterface(Parcel reply) {
        // The binder must be read before recycle(); after recycling, the parcel's contents can no
        // longer be relied on, so callers must not touch reply afterwards.
        final IBinder strongBinder = reply.readStrongBinder();
        reply.recycle();
        return c.e.b.a.c.a_2.a_3.u1(strongBinder);
    }
    /**
     * The capacity is only an initial sizing hint; the builder grows past it, but a negative value
     * throws NegativeArraySizeException. For example, (16, "Track ", 7) gives "Track 7".
     */
    public static String concatStringInt(int capacity, String left, int right) {
        return new StringBuilder(capacity).append(left).append(right).toString();
    }
    public static String concatMixedFive(
            int capacity,
            String first,
            int second,
            String third,
            int fourth) {
        return new StringBuilder(capacity)
                .append(first)
                .append(second)
                .append(third)
                .append(fourth)
                .toString();
    }
    public static String concatWithCapacity(int capacity, String left, String right) {
        return new StringBuilder(capacity).append(left).append(right).toString();
    }
    public static float scaleAndOffset(float value, float anchor, float factor, float base) {
        // Worked example: value 5, anchor 2, factor 3, base 1 gives (5 - 2) * 3 + 1 = 10.
        return ((value - anchor) * factor) + base;
    }
    public static int lengthPlusOffset(String value, int offset) {
        // String.valueOf turns a null value into "null", so null with offset 2 yields 4 + 2 = 6
        // instead of throwing.
        return String.valueOf(value).length() + offset;
    }
    public static String concatThreeStrings(int capacity, String left, String center, String right) {
        return new StringBuilder(capacity).append(left).append(center).append(right).toString();
    }
    public static String appendRecyclerInfo(RecyclerView recyclerView, StringBuilder builder) {
        // Each part goes through its own toString, and a leading space separates the text from
        // whatever the caller already put in the builder.
        builder.append(" " + recyclerView + ", adapter:" + recyclerView.getAdapter() + ", layout:" + recyclerView.getLayoutManager() + ", context:" + recyclerView.getContext());
        return builder.toString();
    }
    public static String concatStringAndInt(String prefix, int value) {
        return prefix + value;
    }
    public static String concatStringAndUri(String label, Uri value) {
        return label + value;
    }
    public static String concatWithFragment(String value, Fragment fragment, String suffix) {
        return value + fragment + suffix;
    }
    public static String concatTwoStrings(String left, String right) {
        return left + right;
    }
    public static String concatThreeStringsPlain(String left, String center, String right) {
        return left + center + right;
    }
    public static String appendTwoStrings(StringBuilder builder, String left, String right) {
        builder.append(left);
        builder.append(right);
        return builder.toString();
    }
    public static String appendParserPosition(XmlPullParser parser, StringBuilder builder, String message) {
        builder.append(parser.getPositionDescription());
        builder.append(message);
        return builder.toString();
    }
    public static StringBuilder newBuilderFourStrings(int capacity, String first, String second, String third, String fourth) {
        return new StringBuilder(capacity).append(first).append(second).append(third).append(fourth);
    }
    /**
     * The RemoteException is created with no message or cause, so message and throwable reach only
     * the c2 call and the caller must throw the returned exception itself.
     */
    public static RemoteException logAndCreateRemoteException(String message, Throwable throwable) {
        c.e.b.a.a.w.a_2.c2(message, throwable);
        return new RemoteException();
    }
    public static StringBuilder newStringBuilder(String value) {
        return new StringBuilder().append(value);
    }
    public static StringBuilder newStringBuilderTwo(String left, String right) {
        return new StringBuilder().append(left).append(right);
    }
    public static StringBuilder newStringBuilderThree(String first, String second, String third) {
        return new StringBuilder().append(first).append(second).append(third);
    }
    public static ArrayList newEmptyArrayList() {
        ArrayList<Object> list = new ArrayList<>();
        list.clear();
        return list;
    }
    public static Iterator activityListIterator(MainActivity activity) {
        // Lists only fragments added directly to the activity's support FragmentManager, not
        // fragments nested inside them.
        return activity.getSupportFragmentManager().getFragments().iterator();
    }
    public static Iterator playlistIterator(HomeFragment homeFragment) {
        // Uses the child manager, so only fragments hosted inside homeFragment are visited.
        return homeFragment.getChildFragmentManager().getFragments().iterator();
    }
    public static void setWindowBackgroundColor(int color, Window window) {
        window.setBackgroundDrawable(new ColorDrawable(color));
    }
    public static void showToastFromResource(
            Context resources,
            int resId,
            Context context,
            int duration) {
        // The text is resolved from resources, while the toast is created with context; the two
        // may be different objects. Like any Toast, this needs a thread with a Looper.
        Toast.makeText(context, resources.getString(resId), duration).show();
    }
    public static void appendResourceToView(
            Context resources,
            int resId,
            StringBuilder builder,
            TextView textView) {
        // The resource text is added after whatever the builder already holds, and the view shows
        // the whole accumulated content.
        builder.append(resources.getString(resId));
        textView.setText(builder.toString());
    }
    public static Window configureDialog(Dialog dialog, int featureId, int layoutId, boolean cancelable) {
        // The feature must be requested before setContentView, because Android rejects feature
        // requests once content has been added.
        dialog.requestWindowFeature(featureId);
        dialog.setContentView(layoutId);
        dialog.setCanceledOnTouchOutside(cancelable);
        return dialog.getWindow();
    }
    public static void showFragmentToast(FragmentActivity fragment, int resId, FragmentActivity context, int duration) {
        Toast.makeText(context, fragment.getString(resId), duration).show();
    }
    public static void appendListSize(List list, StringBuilder builder, String message) {
        // Nothing is returned, so callers read the result from the builder, for example size 3 and
        // " songs" giving "3 songs".
        builder.append(list.size());
        builder.append(message);
    }
    public static boolean endsWithIgnoreCase(String value, String suffix) {
        // Only value is lowercased, using the default locale, so "Song.MP3" with ".mp3" returns
        // true.
        return value.toLowerCase(Locale.getDefault()).endsWith(suffix);
    }
}
