/*
 * Hosts the main screen: a tabbed pager of library pages beside a navigation drawer, whose header
 * shows the current song. The drawer's entries open other screens, share and feedback choosers,
 * the equalizer and a sleep-timer dialog. onViewCreated binds the views and click listeners, loads
 * the theme backgrounds and the mini player, fills the drawer header and then attaches the pager
 * to the tab strip. Every click goes through onClick, which switches on the view id and uses
 * closeDrawer for the navigation entries. The sleep-timer fields live on the fragment so the
 * dialog's listener classes, which receive this fragment, can read and update them.
 */
package app.ui.fragment;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.zaldetor.musicplayer.receiver.AlarmReceiver;
import com.zaldetor.musicplayer.service.SongService;
import com.zaldetor.musicplayer.ui.activity.MainActivity;
import com.zaldetor.musicplayer.ui.view.HorizontalProgressWheelView;
import com.zaldetor.musicplayer.ui.view.tablayout.SmartTabLayout;

import app.media.util.MediaUtils;
import app.media.util.PreferenceUtils;
import app.model.Song;
import app.permission.FragmentBase;
import app.ui.adapter.MainPagerAdapter;
import app.ui.util.AppUtils;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Priority;
import com.bumptech.glide.signature.ObjectKey;
import jp.wasabeef.glide.transformations.BlurTransformation;

import java.io.File;

public class HomeFragment extends FragmentBase implements View.OnClickListener {
    public static final int defaultState;
    public ViewPager viewPager;
    public MainPagerAdapter pagerAdapter;
    public ImageView imgTheme;
    public ImageView imgNavBlur;
    public ImageView imgNavTimer;
    public TextView tvTitle;
    public TextView tvArtist;
    public View navHeader;
    public DrawerLayout drawerLayout;
    public ImageView imgCircle;
    /**
     * Null until the sleep-timer dialog is first opened, where it is fetched from the system
     * services.
     */
    public AlarmManager alarmManager;
    /**
     * Reset to 15.0f each time the timer dialog opens.
     */
    public float scrollValue = 0.0f;
    /**
     * The minutes shown in the timer dialog, starting at 15 on each opening.
     */
    public int timerMinutes = 0;
    /**
     * Kept across dialog openings so a new opening can cancel the countdown the previous one
     * started.
     */
    public CountDownTimer countDownTimer = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.zaldetor.music.musicplayer.R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // All twelve drawer and toolbar ids below route to the single onClick switch in this
        // fragment.
        view.findViewById(com.zaldetor.music.musicplayer.R.id.imgNavHome).setOnClickListener(this);
        view.findViewById(com.zaldetor.music.musicplayer.R.id.imgSearchHome).setOnClickListener(this);
        view.findViewById(com.zaldetor.music.musicplayer.R.id.layoutNavSetting).setOnClickListener(this);
        view.findViewById(com.zaldetor.music.musicplayer.R.id.layoutNavTheme).setOnClickListener(this);
        view.findViewById(com.zaldetor.music.musicplayer.R.id.layoutNavGenres).setOnClickListener(this);
        view.findViewById(com.zaldetor.music.musicplayer.R.id.layoutNavFolder).setOnClickListener(this);
        view.findViewById(com.zaldetor.music.musicplayer.R.id.layoutNavTimer).setOnClickListener(this);
        view.findViewById(com.zaldetor.music.musicplayer.R.id.layoutNavEqualizer).setOnClickListener(this);
        view.findViewById(com.zaldetor.music.musicplayer.R.id.layoutNavShareApp).setOnClickListener(this);
        view.findViewById(com.zaldetor.music.musicplayer.R.id.layoutNavFeedback).setOnClickListener(this);
        view.findViewById(com.zaldetor.music.musicplayer.R.id.layoutNavColor).setOnClickListener(this);
        view.findViewById(com.zaldetor.music.musicplayer.R.id.layoutNavHistory).setOnClickListener(this);
        DrawerLayout drawerLayout = (DrawerLayout) view.findViewById(com.zaldetor.music.musicplayer.R.id.drawer_layout);
        this.drawerLayout = drawerLayout;
        this.tvTitle = (TextView) view.findViewById(com.zaldetor.music.musicplayer.R.id.tvTitleNavHeader);
        this.tvArtist = (TextView) view.findViewById(com.zaldetor.music.musicplayer.R.id.tvArtistNavHeader);
        this.navHeader = view.findViewById(com.zaldetor.music.musicplayer.R.id.layoutNavHeader);
        this.imgCircle = (ImageView) view.findViewById(com.zaldetor.music.musicplayer.R.id.img_circle);
        this.imgTheme = (ImageView) view.findViewById(com.zaldetor.music.musicplayer.R.id.img_theme);
        this.imgNavBlur = (ImageView) view.findViewById(com.zaldetor.music.musicplayer.R.id.img_nav_blur);
        // Must be bound before updateTimerIcon runs further down, because that method sets this
        // view's image without a null check.
        this.imgNavTimer = (ImageView) view.findViewById(com.zaldetor.music.musicplayer.R.id.imgNavTimer);
        this.viewPager = (ViewPager) view.findViewById(com.zaldetor.music.musicplayer.R.id.viewPager);
        // Built on the child fragment manager, so the pager's page fragments belong to this
        // fragment.
        this.pagerAdapter = new MainPagerAdapter(getChildFragmentManager(), this.hostActivity);
        loadThemeImages();
        MiniBarFragment miniFrag = new MiniBarFragment();
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // replace removes whatever fragment is already in the minibar container before adding the
        // new one.
        transaction.replace(com.zaldetor.music.musicplayer.R.id.minibarHome, miniFrag);
        transaction.commit();
        updateTimerIcon();
        // With no current song the header is hidden and only the default art is loaded.
        Song song = app.ui.util2.AppUtils.loadCurrentSong(this.hostActivity);
        if (song != null) {
            RequestBuilder<Drawable> request;
            // The id used for the art lookup is read from song.duration, and the same field feeds
            // the cache signature and art Uri below.
            long albumId = song.duration;
            RequestOptions placeholder = new RequestOptions().centerCrop().placeholder(com.zaldetor.music.musicplayer.R.drawable.ic_songs_default);
            RequestOptions options;
            if (albumId == 0) {
                // No album id: load the art embedded in the file itself
                options = placeholder.diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).priority(Priority.HIGH);
                request = Glide.with(this.hostActivity).load(MediaUtils.extractEmbeddedArt(song.path));
            } else {
                // The ObjectKey signature makes Glide's cache key depend on this value, so art
                // cached for one id is not reused for another.
                options = placeholder.signature(new ObjectKey(song.duration));
                request = Glide.with(this.hostActivity).load(MediaUtils.getAlbumArtUri(song.duration));
            }
            request.apply(options).into(this.imgCircle);
            this.navHeader.setVisibility(View.VISIBLE);
            this.tvTitle.setText(song.title);
            this.tvArtist.setText(song.artist);
        } else {
            this.navHeader.setVisibility(View.GONE);
            Glide.with(this.hostActivity).load(Integer.valueOf(com.zaldetor.music.musicplayer.R.drawable.ic_songs_default)).into(this.imgCircle);
        }
        this.viewPager.setAdapter(this.pagerAdapter);
        // Keeps up to four pages on each side of the current one alive instead of recreating them
        // on swipe.
        this.viewPager.setOffscreenPageLimit(4);
        // true asks the ViewPager to draw pages from last to first, as this transformer is set up
        // with.
        this.viewPager.setPageTransformer(true, new c.a.a.a.b_2());
        SmartTabLayout smartTabLayout = (SmartTabLayout) view.findViewById(com.zaldetor.music.musicplayer.R.id.smart_tab);
        // The adapter is set first because the tab strip builds its tabs from the pager's adapter.
        smartTabLayout.setViewPager(this.viewPager);
        // A fully transparent colour, so whatever sits behind the strip shows through.
        smartTabLayout.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Does nothing when imgTheme is unbound, and in that case the blurred drawer image is skipped
     * too.
     */
    public void loadThemeImages() {
        if (this.imgTheme != null) {
            File themePhotoFile = app.ui.util2.AppUtils.getThemePhotoFile(this.hostActivity);
            // Shared options: bg_trans placeholder, full disk caching and no memory cache, so each
            // call decodes again instead of reusing an in-memory copy.
            RequestOptions fallback = app.ui.util.AppUtils.defaultRequestOptions().placeholder(com.zaldetor.music.musicplayer.R.drawable.bg_trans).diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true);
            // A saved theme photo is loaded as a bitmap; without one the plain bg_trans drawable
            // is shown.
            if (themePhotoFile.exists()) {
                Glide.with(this.hostActivity).asBitmap().load(themePhotoFile).apply(fallback).into(this.imgTheme);
            } else {
                Glide.with(this.hostActivity).load(Integer.valueOf(com.zaldetor.music.musicplayer.R.drawable.bg_trans)).into(this.imgTheme);
            }
            if (this.imgNavBlur != null) {
                // The drawer background loads the same file with a blur of radius 24 on an image
                // sampled down by 4.
                Glide.with(this.hostActivity).asBitmap().load(themePhotoFile).apply(fallback).transform(new BlurTransformation(24, 4)).into(this.imgNavBlur);
            }
        }
    }

    /**
     * Cases that break out of the switch end with showInterstitialIfDue(20). Cases that return
     * skip it.
     */
    @Override
    @SuppressLint({"NonConstantResourceId"})
    public void onClick(View v) {
        MainActivity mainActivity;
        int id = v.getId();
        switch (id) {
            case com.zaldetor.music.musicplayer.R.id.imgNavHome:
                DrawerLayout drawerLayout = this.drawerLayout;
                // Opens the drawer only when it is closed, so repeated taps do not restart the
                // opening.
                if (drawerLayout != null && !drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.openDrawer(GravityCompat.START, true);
                }
                return;
            case com.zaldetor.music.musicplayer.R.id.imgSearchHome:
                // This cast, like the later MainActivity casts, requires the host to be a
                // MainActivity.
                FragmentActivity activity = (MainActivity) this.hostActivity;
                SearchFragment searchFragment = new SearchFragment();
                String name = SearchFragment.class.getName();
                FragmentManager manager = activity.getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                // add rather than replace keeps the home screen underneath, and the back-stack
                // entry named after the class lets back remove the search screen.
                transaction.add(com.zaldetor.music.musicplayer.R.id.myLayout, searchFragment);
                transaction.addToBackStack(name);
                transaction.commit();
                closeDrawer();
                return;
            case com.zaldetor.music.musicplayer.R.id.layoutNavEqualizer:
                // The equalizer screen opens only when all three audio effects held by SongService
                // exist.
                if (!(SongService.equalizer == null || SongService.bassBoost == null || SongService.reverb == null)) {
                    try {
                        // Reading the first band's center frequency checks that the effect still
                        // answers; a throw shows the error toast and leaves without opening the
                        // screen.
                        SongService.equalizer.getCenterFreq((short) 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        app.ui.util.AppUtils.showFragmentToast(this.hostActivity, com.zaldetor.music.musicplayer.R.string.error, this.hostActivity, Toast.LENGTH_SHORT);
                        return;
                    }
                    ((MainActivity) this.hostActivity).replaceFragmentWithAnim(new EqualizerFragment());
                    // This branch calls showInterstitialIfDue itself and returns, so the call
                    // after the switch is not reached.
                    app.ui.util2.AppUtils.showInterstitialIfDue(20);
                    return;
                } else {
                    app.ui.util.AppUtils.showFragmentToast(this.hostActivity, com.zaldetor.music.musicplayer.R.string.error, this.hostActivity, Toast.LENGTH_SHORT);
                    // With an effect missing, the service is asked to rebuild the equalizer, and a
                    // later tap can then succeed.
                    this.hostActivity.startService(new Intent(this.hostActivity, SongService.class).setAction("ACTION_REFRESH_EQUALIZER"));
                    return;
                }
            case com.zaldetor.music.musicplayer.R.id.layoutNavFeedback:
                closeDrawer();
                FragmentActivity host = this.hostActivity;
                String appName = host.getPackageName();
                // Opens a mail chooser whose subject is the package name followed by ": Feedback".
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "feedback@mail.example", null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, appName + ": Feedback");
                host.startActivity(Intent.createChooser(emailIntent, "Feedback"));
                return;
            case com.zaldetor.music.musicplayer.R.id.layoutNavFolder:
                mainActivity = (MainActivity) this.hostActivity;
                mainActivity.replaceFragmentWithAnim(new FolderFragment());
                closeDrawer();
                // break, unlike return, leads to showInterstitialIfDue(20) after the switch.
                break;
            case com.zaldetor.music.musicplayer.R.id.layoutNavGenres:
                ((MainActivity) this.hostActivity).replaceFragmentSlideLeft(new GenresFragment());
                closeDrawer();
                break;
            default:
                // The remaining ids are matched here; an unmatched id returns at the inner default
                // without the interstitial call.
                switch (id) {
                    case com.zaldetor.music.musicplayer.R.id.layoutNavHistory:
                        ((MainActivity) this.hostActivity).replaceFragmentWithAnim(new RecentlyFragment());
                        closeDrawer();
                        break;
                    case com.zaldetor.music.musicplayer.R.id.layoutNavSetting:
                        mainActivity = (MainActivity) this.hostActivity;
                        mainActivity.replaceFragmentWithAnim(new SettingsFragment());
                        closeDrawer();
                        break;
                    case com.zaldetor.music.musicplayer.R.id.layoutNavShareApp:
                        closeDrawer();
                        Context context = this.hostActivity;
                        String appName2 = context.getPackageName();
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        // The shared text is the package name followed by a store page address
                        // built from that same package name.
                        shareIntent.putExtra(Intent.EXTRA_TEXT, appName2 + ": https://play.google.com/store/apps/details?id=" + context.getPackageName());
                        shareIntent.setType("text/plain");
                        context.startActivity(Intent.createChooser(shareIntent, "Share"));
                        return;
                    case com.zaldetor.music.musicplayer.R.id.layoutNavTheme:
                        mainActivity = (MainActivity) this.hostActivity;
                        mainActivity.replaceFragmentWithAnim(new ThemeFragment());
                        closeDrawer();
                        break;
                    case com.zaldetor.music.musicplayer.R.id.layoutNavTimer:
                        Dialog dialog = new Dialog(this.hostActivity);
                        // Sets up the dialog without a title using the timer layout; the window
                        // may be null, so the transparent background is applied only when it
                        // exists.
                        Window window = app.ui.util.AppUtils.configureDialog(dialog, Window.FEATURE_NO_TITLE, com.zaldetor.music.musicplayer.R.layout.dialog_timer, true);
                        if (window != null) {
                            app.ui.util.AppUtils.setWindowBackgroundColor(Color.TRANSPARENT, window);
                        }
                        TextView tvTimer = (TextView) dialog.findViewById(com.zaldetor.music.musicplayer.R.id.tv_timer);
                        TextView tvTimerVal = (TextView) dialog.findViewById(com.zaldetor.music.musicplayer.R.id.tv_time_value);
                        TextView tvStart = (TextView) dialog.findViewById(com.zaldetor.music.musicplayer.R.id.tv_star);
                        TextView tvStop = (TextView) dialog.findViewById(com.zaldetor.music.musicplayer.R.id.tv_stop);
                        TextView tvCancel = (TextView) dialog.findViewById(com.zaldetor.music.musicplayer.R.id.tv_cancel);
                        HorizontalProgressWheelView rulerWheel = (HorizontalProgressWheelView) dialog.findViewById(com.zaldetor.music.musicplayer.R.id.seek_bar);
                        this.alarmManager = (AlarmManager) this.hostActivity.getSystemService(Context.ALARM_SERVICE);
                        Intent intentAlarm = new Intent(this.hostActivity, AlarmReceiver.class);
                        // Start and cancel both get this one PendingIntent, so they refer to the
                        // same alarm (request code 1021, AlarmReceiver).
                        PendingIntent timerIntent = PendingIntent.getBroadcast(this.hostActivity, 1021, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
                        // While a timer is set, the remaining time and Stop are shown and Start is
                        // hidden; otherwise only Start shows.
                        boolean isSet = PreferenceUtils.isSleepTimerEnabled(this.hostActivity);
                        tvTimer.setVisibility(isSet ? View.VISIBLE : View.GONE);
                        tvStart.setVisibility(isSet ? View.GONE : View.VISIBLE);
                        tvStop.setVisibility(isSet ? View.VISIBLE : View.GONE);
                        // PREF_OLD_TIMER holds the timer's end time in milliseconds; when it is
                        // absent the 0 default makes the remaining time negative.
                        long timeOld = this.hostActivity.getSharedPreferences("SHARE_PREFERENCES", Context.MODE_PRIVATE).getLong("PREF_OLD_TIMER", 0);
                        // For example, an end time 90,000 ms from now gives milis 90,000, and
                        // SleepTimer then counts down 90 seconds, ticking every 1000 ms.
                        long milis = timeOld - System.currentTimeMillis();
                        // A remaining time of one second or less counts as finished and shows 0
                        // instead of starting a countdown.
                        if (milis > 1000) {
                            // The countdown of an earlier opening of this dialog is stopped first.
                            if (this.countDownTimer != null) this.countDownTimer.cancel();
                            this.countDownTimer = new SleepTimer(this, milis, 1000, timeOld, tvTimer, tvStart, tvStop).start();
                        } else {
                            tvTimer.setText("0 '");
                        }
                        this.scrollValue = 15.0f;
                        int i = 15;
                        this.timerMinutes = i;
                        tvTimerVal.setText(i + " min");
                        // Turning the wheel updates tvTimerVal through this listener, which also
                        // receives this fragment.
                        rulerWheel.setScrollingListener(new SleepTimerWheelListener(this, tvTimerVal));
                        tvCancel.setOnClickListener(new DismissDialogClickListener(dialog));
                        // Stop and Start receive the same timerIntent, so cancelling clears the
                        // alarm that starting set.
                        tvStop.setOnClickListener(new SleepTimerCancelListener(this, tvStop, tvStart, tvTimer, timerIntent));
                        tvStart.setOnClickListener(new SleepTimerStartListener(this, timerIntent, tvTimer, tvStop, tvStart));
                        dialog.show();
                        return;
                    default:
                        return;
                }
        }
        // Reached only by the cases that break: folder, genres, history, settings and theme.
        app.ui.util2.AppUtils.showInterstitialIfDue(20);
    }

    public void updateTimerIcon() {
        // Shows the pressed icon while the sleep-timer preference is enabled and the normal icon
        // otherwise.
        boolean isTimer = PreferenceUtils.isSleepTimerEnabled(this.hostActivity);
        this.imgNavTimer.setImageResource(isTimer ? com.zaldetor.music.musicplayer.R.drawable.ic_timer_press : com.zaldetor.music.musicplayer.R.drawable.ic_timer_normal_nav);
    }

    public void closeDrawer() {
        DrawerLayout drawerLayout = this.drawerLayout;
        // Closes only an open drawer, and does nothing when the drawer view was not found.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            this.drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    static {
        defaultState = 0;
    }
}
