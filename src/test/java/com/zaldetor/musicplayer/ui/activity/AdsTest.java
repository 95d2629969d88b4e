/*
 * Robolectric tests of how MainActivity shows ads. A native ad loaded through SongService appears
 * in the song list, on the theme screen and in the exit dialog, and is destroyed with the
 * activity. Without a native ad, back leaves at once. An interstitial shows when a screen opens,
 * at most once per twenty seconds. AdRegistry's ad list and AppState.adLoader outlive a single
 * test, so setUp and tearDown both clear them, and tearDown also destroys any service a test
 * started.
 */
package com.zaldetor.musicplayer.ui.activity;

import static app.host.Screen.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.zaldetor.music.musicplayer.R;
import com.zaldetor.musicplayer.service.SongService;


import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import app.ads.AdRegistry;
import app.host.MediaLibrary;
import app.state.AppState;
import app.ui.fragment.HomeFragment;
import app.ui.fragment.SongsFragment;
import app.ui.fragment.ThemeFragment;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private SharedPreferences prefs;
    /**
     * Set only by loadNativeAd, so it stays null in tests that never load a native ad, and
     * tearDown checks for that.
     */
    private ServiceController<SongService> service;

    @Before
    public void setUp() throws Exception {
        // Three songs, which is the count the song-list wait loop below waits for.
        MediaLibrary.registerSongs(tmp.newFolder("music"), 3);
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("SHARE_PREFERENCES", Context.MODE_PRIVATE);
        AdRegistry.getInstance().nativeAds.clear();
        AppState.adLoader = null;
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
        AdRegistry.getInstance().nativeAds.clear();
        AppState.adLoader = null;
    }

    @Test
    public void loadedNativeAdIsShownInTheExitDialogAndTheSongList() throws Exception {
        // The ad must already be in the registry before the activity is built, so that each screen
        // finds it when it binds its views.
        loadNativeAd();
        assertEquals(1, AdRegistry.getInstance().nativeAds.size());
        UnifiedNativeAd ad = AdRegistry.getInstance().nativeAds.get(0);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        idle(500);

        // The second row of the song list is the ad row.
        SongsFragment songs = songsTab(main);
        // The songs arrive after the activity is set up, so this polls up to 100 times, each a 20
        // ms sleep plus an idle of the main looper, which is about two seconds of sleeping, until
        // all three are in the list.
        for (int i = 0; i < 100 && songs.songs.size() < 3; i++) {
            Thread.sleep(20);
            idle(500);
        }
        RecyclerView list = songs.getView().findViewById(R.id.rvAllSong);
        // View type 1 marks the ad row and 0 a song row, so the ad is expected at position 1 with
        // a song before it.
        assertEquals(1, list.getAdapter().getItemViewType(1));
        assertEquals(0, list.getAdapter().getItemViewType(0));
        UnifiedNativeAdView rowAd = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ad_view);
        assertSame(ad, rowAd.getNativeAd());

        // The theme screen shows it too.
        main.findViewById(R.id.layoutNavTheme).performClick();
        idle(500);
        ThemeFragment themes = (ThemeFragment) main.getSupportFragmentManager().findFragmentById(R.id.myLayout);
        assertSame(ad, ((UnifiedNativeAdView) themes.getView().findViewById(R.id.ad_view)).getNativeAd());
        // This first back only returns from the theme screen to home; the exit prompt is expected
        // only from the next one.
        main.onBackPressed();
        idle(500);

        // Back on the home screen asks before leaving and shows the ad.
        main.onBackPressed();
        idle(500);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertSame(ad, ((UnifiedNativeAdView) dialog.findViewById(R.id.ad_view)).getNativeAd());
        // The exit flag is already stored while the prompt is still open and the activity keeps
        // running.
        assertTrue(prefs.getBoolean("SHARE_EXIT_APP", false));
        assertFalse(main.isFinishing());

        // Cancel stays, Exit leaves.
        dialog.findViewById(R.id.dialog_cancel).performClick();
        idle(500);
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        idle(500);
        // The second back press opens a new dialog, so the latest one is fetched again rather than
        // reusing the cancelled one.
        Dialog second = ShadowDialog.getLatestDialog();
        second.findViewById(R.id.dialog_exit).performClick();
        idle(500);
        assertFalse(second.isShowing());
        assertTrue(main.isFinishing());

        // Leaving the activity destroys the ads it showed.
        controller.pause().stop().destroy();
        // Destroying the activity must both mark the shown ad destroyed and empty the registry.
        assertTrue(ad.destroyed);
        assertTrue(AdRegistry.getInstance().nativeAds.isEmpty());
    }

    @Test
    public void withoutAdBackLeavesAtOnceAndTheNextStartKeepsTheLanguageOnce() {
        // A stored language means a normal start would show the language step, which the exit flag
        // is expected to skip once.
        prefs.edit().putString("SHARE_LANGUAGE", "de").apply();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(500);
        main.onBackPressed();
        idle(500);
        assertTrue(main.isFinishing());
        // With no native ad loaded there is no prompt at all, yet the exit flag is still set.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(prefs.getBoolean("SHARE_EXIT_APP", false));

        // The next start skips the language step once and clears the flag.
        Robolectric.buildActivity(MainActivity.class).setup();
        idle(500);
        // The default here is true, so the assertion passes only if the start actually stored
        // false, not if the key was removed.
        assertFalse(prefs.getBoolean("SHARE_EXIT_APP", true));
    }

    @Test
    public void interstitialIsShownOnOpeningAScreenAtMostEveryTwentySeconds() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(500);
        assertNotNull(AppState.adLoader);
        assertTrue(AppState.adLoader.loader.isLoaded());
        // A startTime of 0 means no interstitial has been shown yet, although one is already
        // loaded.
        assertEquals(0, AppState.adLoader.startTime);

        main.findViewById(R.id.layoutNavTheme).performClick();
        idle(500);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.myLayout) instanceof ThemeFragment);
        long shownAt = AppState.adLoader.startTime;
        // Opening the theme screen shows the interstitial and stamps startTime with the wall
        // clock.
        assertTrue(shownAt > 0);
        // Closing the interstitial loads the next one.
        assertTrue(AppState.adLoader.loader.isLoaded());

        main.onBackPressed();
        idle(500);
        main.findViewById(R.id.layoutNavSetting).performClick();
        idle(500);
        // Opening the settings screen within twenty seconds leaves startTime untouched, so no
        // interstitial was shown.
        assertEquals(shownAt, AppState.adLoader.startTime);

        // Twenty seconds later (the rule reads the wall clock, so the last showing is moved back).
        main.onBackPressed();
        idle(500);
        // Moving the last showing back 20000 ms makes twenty seconds appear to have passed. If the
        // ad shows again, startTime becomes the current time, which is at least shownAt; if not,
        // it stays at shownAt minus 20000 and the check fails.
        AppState.adLoader.startTime -= 20000;
        main.findViewById(R.id.layoutNavTheme).performClick();
        idle(500);
        assertTrue(AppState.adLoader.startTime >= shownAt);
    }

    /** What the launcher does at start: the playback service loads the native ad. */
    private void loadNativeAd() {
        Intent load = new Intent(app, SongService.class).setAction("ACTION_LOAD_NATIVE_AD");
        // Starting with the load action runs the service's command handling once, with flags 0 and
        // start id 1.
        service = Robolectric.buildService(SongService.class, load).create().startCommand(0, 1);
        idle(500);
    }

    /**
     * Finds the songs tab among the home screen's child fragments, and fails the test if home has
     * none.
     */
    private static SongsFragment songsTab(MainActivity main) {
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.myLayout);
        for (Fragment child : home.getChildFragmentManager().getFragments()) {
            if (child instanceof SongsFragment) {
                return (SongsFragment) child;
            }
        }
        throw new AssertionError("no songs tab");
    }
}
