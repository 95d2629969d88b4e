/*
 * Acts as the single host for every screen: each screen is a fragment in R.id.myLayout, added over
 * the previous one with a back-stack entry named after its class, the name popFragment pops by.
 * onCreate creates the AdLoader kept in AppState, installs the static uiHandler, commits the home
 * screen and applies the saved language. onNewIntent opens now-playing for the two widget actions.
 * Playback, favorite, playlist and theme changes reach the screens through public static helpers
 * that walk the activity's visible fragments and, where needed, home's visible children.
 * onActivityResult turns a granted storage tree into a filesystem path and persists its URI
 * permission.
 */
package com.zaldetor.musicplayer.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;


import app.ui.util.AppUtils;
import app.state.AppState;


import app.ads.AdLoader;
import app.ads.AdRegistry;
import app.model.Song;
import app.ui.fragment.AddWidgetFragment;
import app.ui.fragment.AlbumSongsFragment;
import app.ui.fragment.AlbumsFragment;
import app.ui.fragment.ArtistSongsFragment;
import app.ui.fragment.ArtistsFragment;
import app.ui.fragment.FavoriteFragment;
import app.ui.fragment.FavoriteFragment2;
import app.ui.fragment.FolderFragment;
import app.ui.fragment.GenresFragment;
import app.ui.fragment.HomeFragment;
import app.ui.fragment.LastAddedFragment;
import app.ui.fragment.MiniBarFragment;
import app.ui.fragment.NowPlayingFragment;
import app.ui.fragment.PlaylistsFragment;
import app.ui.fragment.RecentlyFragment;
import app.ui.fragment.SearchFragment;
import app.ui.fragment.SettingsFragment;
import app.ui.fragment.SongFolderFragment;
import app.ui.fragment.PlaylistFragment;
import app.ui.fragment.SongsFragment;
import app.ui.fragment.ThemeEditFragment;
import app.ui.fragment.ThemeFragment;
import app.ui.handler.DismissDialogClickListener;
import app.ui.handler.ExitConfirmClickListener;
import app.ui.handler.MainActivityHandler;
import app.media.util.AdBinder;
import app.media.util.AgreeClickListener;
import app.media.util.MediaUtils;
import app.media.util.PreferenceUtils;
import app.media.util.StorageAccess;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.zaldetor.music.musicplayer.R;
import com.zaldetor.musicplayer.service.SongService;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Priority;
import com.bumptech.glide.signature.ObjectKey;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * Hosts its screens as fragments in R.id.myLayout. The static helpers below take the activity,
 * walk its fragments through AppUtils.activityListIterator, and act only on entries that are
 * non-null and whose isVisible() is true.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Static, so code holding no reference to this activity can still post to it. Each onCreate
     * overwrites it with a MainActivityHandler built on the newest instance, so a message posted
     * through this field goes to the activity created last.
     */
    public static Handler uiHandler;

    /**
     * The order of steps matters. The status flag is set before setContentView. The ad loader and
     * uiHandler exist before the home transaction is committed. onNewIntent is run by hand on the
     * launch intent only when there is no saved state. The locale change comes after
     * setContentView, so it affects resources read afterwards, such as fragment views created once
     * the queued transaction runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // FLAG_TRANSLUCENT_STATUS lets the content draw under the status bar; it is added before
        // setContentView inflates R.layout.activity_main.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_main);

        // The application context, not this activity, is handed to AdLoader, so the loader held in
        // AppState does not reference an activity that may be destroyed while the loader lives on.
        Context context = getApplicationContext();
        String adItemId = getString(R.string.ad_full_id);
        // The loader lives in AppState rather than on this instance, so it outlives recreation.
        // The check and the assignment sit inside one lock on AppState.class, so two activities
        // created close together cannot each build and load their own, and load() runs once per
        // new loader. onDestroy sets the field back to null, so the next onCreate builds and loads
        // a fresh one.
        synchronized (AppState.class) {
            if (AppState.adLoader == null) {
                (AppState.adLoader = new AdLoader(context, adItemId)).load();
            }
        }

        uiHandler = new MainActivityHandler(this);
        // The home screen is added with its class name as the back-stack name, the same naming
        // every replace method below uses. A recreated activity gets its screens back from the
        // saved state instead.
        if (savedInstanceState == null) {
            HomeFragment homeFragment = new HomeFragment();
            // Naming the home entry after its class matches every other transaction here.
            // onBackPressed sends a home screen to showExitDialog instead of popping it, so back
            // never removes this bottom entry.
            String backStateName = HomeFragment.class.getName();
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            // replace is used only for this first screen; every later screen is added over it, so
            // home stays in the container underneath them.
            transaction.replace(R.id.myLayout, homeFragment);
            transaction.addToBackStack(backStateName);
            transaction.commit();
            // onNewIntent only fires by itself for intents delivered to an already running
            // activity, so the launch intent is passed through it here. Because this commit is
            // queued after the home one, a widget launch that creates the activity puts
            // NowPlayingFragment on top of home.
            onNewIntent(getIntent());
        }

        // SHARE_EXIT_APP is read straight from the SHARE_PREFERENCES file with false as default.
        // While it is false, the saved language, or the default language when none is saved, is
        // lowercased into a new Locale, so a saved "FR" gives new Locale("fr"), which becomes the
        // process default and the resources locale. When it is true the locale step is skipped for
        // this start and PreferenceUtils.setExitApp(this, false) is called instead. showExitDialog
        // calls setExitApp(mainActivity, true) before exiting.
        if (!getSharedPreferences("SHARE_PREFERENCES", MODE_PRIVATE).getBoolean("SHARE_EXIT_APP", false)) {
            String language = PreferenceUtils.getLanguage(getApplicationContext());
            if (language == null) {
                // Locale.getDefault() is whatever was set last in this process, which may be a
                // language applied by an earlier onCreate rather than the device setting.
                language = java.util.Locale.getDefault().getLanguage();
            }
            Locale locale2 = new Locale(language.toLowerCase());
            // Locale.setDefault changes the default for the whole process, so later formatting
            // that relies on the default Locale follows the chosen language as well.
            Locale.setDefault(locale2);
            Resources resources = getResources();
            Configuration config = resources.getConfiguration();
            // The live Configuration object is edited in place and then pushed back through
            // updateConfiguration with the current display metrics, so later resource lookups use
            // the new locale.
            config.locale = locale2;
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        } else {
            PreferenceUtils.setExitApp(this, false);
        }
    }

    @Override
    public void onDestroy() {
        // Clearing the static reference makes the next onCreate create and load a new AdLoader
        // instead of reusing this one.
        if (AppState.adLoader != null) {
            AppState.adLoader = null;
        }

        // Every native ad is destroyed before the shared list is cleared. showExitDialog
        // finishes without a dialog while this list is empty.
        AdRegistry adOfListener = AdRegistry.getInstance();
        // nativeAds is the list held by the AdRegistry singleton; it is cleared in place, so every
        // other holder of that same list sees it empty afterwards.
        List<UnifiedNativeAd> listeners = adOfListener.nativeAds;

        for (UnifiedNativeAd listener : listeners) {
            listener.destroy();
        }

        listeners.clear();

        super.onDestroy();
    }

    /**
     * The transaction uses add(), so the previous screen stays in the container beneath the new
     * one, and popping this entry removes only what it added. The back-stack name is the
     * fragment's class name, which popFragment looks up. setCustomAnimations takes enter, exit,
     * pop-enter and pop-exit: the new screen enters with slide_left and leaves with slide_right,
     * while the covered screen gets 0, no animation, both times.
     */
    public void replaceFragmentSlideLeft(Fragment fragment) {
        String backStateName = fragment.getClass().getName();
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_left, 0, 0, R.anim.slide_right);
        transaction.add(R.id.myLayout, fragment);
        transaction.addToBackStack(backStateName);
        transaction.commit();
    }

    /**
     * Same add-and-name pattern as replaceFragmentSlideLeft, animated with slide_up on entry and
     * slide_down on pop; onNewIntent uses it to bring NowPlayingFragment up over whatever is
     * showing.
     */
    public void replaceFragmentSlideUp(Fragment fragment) {
        String backStateName = fragment.getClass().getName();
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_up, 0, 0, R.anim.slide_down);
        transaction.add(R.id.myLayout, fragment);
        transaction.addToBackStack(backStateName);
        transaction.commit();
    }

    /**
     * Unlike the two slide variants, all four animation slots are filled, so the covered screen
     * animates as well: ac_open_exit while the new one enters and ac_close_enter while it is
     * popped. The parameter is the fragment being added, despite its name.
     */
    public void replaceFragmentWithAnim(Fragment currentFragment) {
        String backStateName = currentFragment.getClass().getName();
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.setCustomAnimations(R.anim.ac_open_enter, R.anim.ac_open_exit, R.anim.ac_close_enter, R.anim.ac_close_exit);
        transaction.add(R.id.myLayout, currentFragment);
        transaction.addToBackStack(backStateName);
        transaction.commit();
    }

    /**
     * Pops the fragment currently in R.id.myLayout by its class name. If the container is empty or
     * isVisible() is false, the back stack is left as it is.
     */
    public void popCurrentFragment() {
        FragmentManager manager2 = getSupportFragmentManager();
        // findFragmentById returns the fragment most recently added to R.id.myLayout, which with
        // the add() transactions in this class is the top screen.
        Fragment fragment = manager2.findFragmentById(R.id.myLayout);
        if (fragment != null && fragment.isVisible()) {
            popFragment(fragment);
        }
    }

    /**
     * Only the first FolderFragment found with isVisible() true is reloaded; any later ones are left
     * alone.
     */
    public void reloadFolderFragment() {
        Iterator iterator = AppUtils.activityListIterator(this);
        while (iterator.hasNext()) {
            Fragment fragment = (Fragment) iterator.next();
            if (fragment != null && fragment.isVisible() && fragment instanceof FolderFragment) {
                ((FolderFragment) fragment).reloadFolders();
                break;
            }
        }
    }

    /**
     * Acts only on a HomeFragment with isVisible() true. When drawerLayout.isDrawerOpen(Gravity.START) is true, only
     * closeDrawer(Gravity.START) is called and the activity stays. Otherwise it either finishes at once or shows
     * the exit dialog.
     */
    public final void showExitDialog() {
        Iterator iterator = AppUtils.activityListIterator(this);

        while (iterator.hasNext()) {
            Fragment fragment = (Fragment) iterator.next();
            if (fragment != null && fragment.isVisible() && fragment instanceof HomeFragment) {
                HomeFragment homeFragment = (HomeFragment) fragment;

                if (homeFragment.drawerLayout != null && homeFragment.drawerLayout.isDrawerOpen(Gravity.START)) {
                    homeFragment.drawerLayout.closeDrawer(Gravity.START);
                } else {
                    // The activity used from here on is homeFragment.hostActivity cast to
                    // MainActivity, so the preference write, finish() and the dialog all go
                    // through the home screen's host.
                    MainActivity mainActivity = (MainActivity) homeFragment.hostActivity;

                    // The exit flag is written before the choice between finishing at once and
                    // showing the dialog, so it is set on both paths; onCreate reads
                    // SHARE_EXIT_APP to decide whether to apply the language.
                    PreferenceUtils.setExitApp(mainActivity, true);

                    // With no native ad in the registry the activity finishes without asking;
                    // continue then moves on to the remaining fragments of the iterator instead of
                    // leaving the loop.
                    if (AdRegistry.getInstance().nativeAds.size() == 0) {
                        mainActivity.finish();
                        continue;
                    }

                    // The dialog has no title bar, uses dialog_exit_app as its content, and its
                    // window, when present, gets 0 passed to AppUtils.setWindowBackgroundColor.
                    Dialog dialog = new Dialog(mainActivity);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_exit_app);
                    Window window = dialog.getWindow();
                    if (window != null) {
                        AppUtils.setWindowBackgroundColor(0, window);
                    }

                    List<UnifiedNativeAd> nativeAds;

                    View exitButton = dialog.findViewById(R.id.dialog_exit);
                    // The exit button gets ExitConfirmClickListener with both the activity and the
                    // dialog; the cancel button gets DismissDialogClickListener with the dialog
                    // only.
                    exitButton.setOnClickListener(new ExitConfirmClickListener(mainActivity, dialog));
                    View cancelButton = dialog.findViewById(R.id.dialog_cancel);
                    cancelButton.setOnClickListener(new DismissDialogClickListener(dialog));
                    UnifiedNativeAdView nativeAdView = dialog.findViewById(R.id.ad_view);
                    nativeAds = AdRegistry.getInstance().nativeAds;
                    // The list is read again from AdRegistry and only its first ad is bound into
                    // ad_view, with true as the third argument to AdBinder.bindNativeAd. A
                    // NullPointerException from binding is printed and swallowed, so the dialog is
                    // still shown without the ad.
                    if (nativeAds != null && !nativeAds.isEmpty()) {
                        try {
                            UnifiedNativeAd nativeAd = nativeAds.get(0);
                            AdBinder.bindNativeAd(nativeAd, nativeAdView, true);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                    dialog.show();
                }
            }
        }
    }

    /**
     * Only request codes whose low 16 bits equal 1357 are handled. On RESULT_OK (-1) with an
     * intent, the granted tree's volume id becomes a filesystem path, the URI to persist is
     * chosen, and takePersistableUriPermission is called with the intent's read and write grant
     * bits; if that throws, a dialog asks for access again. Any other outcome, including OK with a
     * null intent, may call StorageAccess.showAccessDialog on API 24 and later.
     */
    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        int i3 = Build.VERSION.SDK_INT;
        // Masking keeps the low 16 bits. FragmentActivity stores a fragment's index in the high
        // bits of requests started from a fragment, so this matches whether the activity or one of
        // its fragments made the request.
        if ((i & 65535) == 1357) {
            // uuid ends up holding a filesystem path, not a volume id: null when the intent
            // carries no data, File.separator when no volume matches, otherwise the volume path
            // joined with the folder inside it.
            String uuid = null;
            Uri resultUri = null;

            if (i2 == -1 && intent != null) {
                Uri uri = intent.getData();
                Context applicationContext = getApplicationContext();
                if (uri == null) {
                    uuid = null;
                } else {
                    // A tree document id has the form volume:relative/path, so split[0] is the
                    // volume id: ABCD-1234 in ABCD-1234:Music, or primary for the primary shared
                    // storage.
                    String f = DocumentsContract.getTreeDocumentId(uri);
                    String[] split = f.split(":");
                    String str2 = split.length > 0 ? split[0] : null;
                    String str3 = null;
                    // Resolves the volume path for the tree's volume id through the hidden StorageVolume API
                    try {
                        // The volume list and the StorageVolume getters are looked up by
                        // reflection. Any missing method, failed invoke or bad cast lands in the
                        // empty catch and leaves str3 null, which is turned into File.separator
                        // below.
                        StorageManager sStorageManager = (StorageManager) applicationContext.getSystemService("storage");
                        Class<?> storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
                        Method getVolumeList = sStorageManager.getClass().getMethod("getVolumeList");
                        Method getUuid = storageVolumeClazz.getMethod("getUuid");
                        Method getPath = storageVolumeClazz.getMethod("getPath");
                        Method isPrimary = storageVolumeClazz.getMethod("isPrimary");
                        Object volumeList = getVolumeList.invoke(sStorageManager);
                        int scoped = 0;
                        // Volumes are scanned in the order getVolumeList returns them, and the
                        // loop stops at the first match.
                        for (int length = Array.getLength(volumeList); scoped < length; ++scoped) {
                            Object storageVolumeElement = Array.get(volumeList, scoped);
                            String uuidStr = (String) getUuid.invoke(storageVolumeElement);
                            // The primary volume matches the id primary whatever its UUID is; any
                            // other volume matches only when getUuid() is non-null and equals the
                            // id exactly.
                            if ((Boolean) isPrimary.invoke(storageVolumeElement) && "primary".equals(str2)) {
                                str3 = (String) getPath.invoke(storageVolumeElement);
                                break;
                            } else if (uuidStr != null && uuidStr.equals(str2)) {
                                str3 = (String) getPath.invoke(storageVolumeElement);
                                break;
                            }
                        }
                    } catch (Exception ignored) {
                    }

                    // Worked example: volume path /storage/ABCD-1234/ with id
                    // ABCD-1234:Music/Rock/ trims to /storage/ABCD-1234 and folder Music/Rock. The
                    // folder has no leading separator, so concatThreeStringsPlain receives the
                    // volume path, the separator and the folder.
                    uuid = str3;
                    if (uuid == null) {
                        uuid = File.separator;
                    } else {
                        String absolutePath2 = File.separator;
                        if (uuid.endsWith(absolutePath2)) {
                            uuid = uuid.substring(0, uuid.length() - 1);
                        }
                        String f3 = DocumentsContract.getTreeDocumentId(uri);
                        String[] split2 = f3.split(":");

                        // split drops trailing empty strings, so an id such as primary: yields one
                        // element. The folder then defaults to the separator, is trimmed to an
                        // empty string, and uuid stays the bare volume path.
                        String string2 = !(split2.length < 2 || split2[1] == null) ? split2[1] : absolutePath2;

                        if (string2.endsWith(absolutePath2)) {
                            string2 = string2.substring(0, string2.length() - 1);
                        }
                        // An empty folder adds nothing. A folder that already starts with the
                        // separator goes to concatTwoStrings with the volume path; any other goes
                        // to concatThreeStringsPlain with the separator between them.
                        if (string2.length() > 0) {
                            if (string2.startsWith(absolutePath2)) {
                                uuid = AppUtils.concatTwoStrings(uuid, string2);
                            } else {
                                uuid = AppUtils.concatThreeStringsPlain(uuid, absolutePath2, string2);
                            }
                        }
                    }
                }
                // intent.getData() is read again. When it was null above, resultUri stays null and
                // the method returns, so the null uuid never reaches new File.
                Context applicationContext2 = getApplicationContext();
                Uri resultUri2 = intent.getData();

                if (resultUri2 == null) {
                    resultUri = null;
                } else {
                    String charSequence = resultUri2.toString();
                    // Everything after the first percent escape is dropped, keeping the escape's
                    // three characters. For example .../tree/ABCD-1234%3AMusic becomes
                    // .../tree/ABCD-1234%3A, which names the whole volume rather than the chosen
                    // folder.
                    int indexOf = charSequence.indexOf("%");
                    if (indexOf > -1) {
                        charSequence = charSequence.substring(0, indexOf + 3);
                    }
                    File file3 = new File(uuid);

                    // Only when StorageAccess.isOnExternalStorage reports the path as external is
                    // the trimmed URI saved under SHARE_SD_CARD_URI_RESULT in SHARE_PREFERENCES
                    // (mode 0 is MODE_PRIVATE) and used for the grant. Otherwise the URI exactly
                    // as the picker returned it is persisted.
                    if (!StorageAccess.isOnExternalStorage(file3, applicationContext2)) {
                        resultUri = resultUri2;
                    } else {
                        applicationContext2.getSharedPreferences("SHARE_PREFERENCES", 0).edit().putString("SHARE_SD_CARD_URI_RESULT", charSequence).apply();
                        resultUri = Uri.parse(charSequence);
                    }
                }
                if (resultUri == null) {
                    return;
                }
                // Bit 1 is FLAG_GRANT_READ_URI_PERMISSION and bit 2
                // FLAG_GRANT_WRITE_URI_PERMISSION. Masking with 3 keeps only those two, the only
                // flags takePersistableUriPermission accepts, and only the grants the result
                // intent actually carries.
                int i4 = intent.getFlags() & 3;
                try {
                    getContentResolver().takePersistableUriPermission(resultUri, i4);
                } catch (Exception e) {
                    e.printStackTrace();
                    File storageFile = new File(uuid);
                    String storageRoot = StorageAccess.getStorageRoot(storageFile, this);
                    String summary = getResources().getString(R.string.needsaccesssummary);
                    String string7 = getResources().getString(R.string.needsaccesssummary1);
                    String string8 = getResources().getString(R.string.needsaccess);
                    String message = summary + "\n" + storageRoot + "\n" + string7;
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(string8);
                    builder.setMessage(message);
                    String string = getString(R.string.agree);
                    android.content.DialogInterface.OnClickListener callback = new AgreeClickListener();
                    builder.setPositiveButton(string, callback);
                    builder.create().show();
                }
            } else if (i3 >= 24 && System.currentTimeMillis() - StorageAccess.lastRequestTime < 500L) {
                StorageAccess.showAccessDialog(null, this, StorageAccess.pendingPath);
                StorageAccess.lastRequestTime = 0L;
            }
        }
    }

    /**
     * Back is routed by the fragment currently in R.id.myLayout. Home asks to exit, FolderFragment
     * gets goBack(), ThemeEditFragment gets finishEdit(), and now-playing and search pop through
     * their host activity. Anything else is popped when isVisible() is true, and otherwise the activity
     * finishes. The default back handling is never called.
     */
    @Override
    public void onBackPressed() {
        // Any exception thrown while routing, including one from goBack, finishEdit or a pop,
        // finishes the activity instead of propagating.
        try {
            FragmentManager manager = getSupportFragmentManager();
            Fragment activeFragment = manager.findFragmentById(R.id.myLayout);
            if (activeFragment instanceof HomeFragment) {
                showExitDialog();
            } else if (activeFragment instanceof FolderFragment) {
                ((FolderFragment) activeFragment).goBack();
            } else if (activeFragment instanceof ThemeEditFragment) {
                ((ThemeEditFragment) activeFragment).finishEdit();
            } else {
                // Now-playing and search pop through popCurrentFragment, which looks up
                // R.id.myLayout again and pops only if that fragment is visible; otherwise back
                // does nothing here and the activity does not finish.
                if (activeFragment instanceof NowPlayingFragment) {
                    ((MainActivity) ((NowPlayingFragment) activeFragment).hostActivity).popCurrentFragment();
                    return;
                }
                if (activeFragment instanceof SearchFragment) {
                    ((MainActivity) ((SearchFragment) activeFragment).hostActivity).popCurrentFragment();
                    return;
                }
                // A null container means no screen is shown, so the activity finishes; a visible
                // fragment is popped through popFragment by its class name.
                if (activeFragment != null && activeFragment.isVisible()) {
                    popFragment(activeFragment);
                } else {
                    finish();
                }
            }

        } catch (Exception e) {
            finish();
        }

    }

    /**
     * POP_BACK_STACK_INCLUSIVE removes the entry named with the fragment's class and every entry
     * added after it, so any screens stacked above it go too. If no entry has that name, nothing
     * is popped. The pop is queued rather than run at once.
     */
    public final void popFragment(Fragment activeFragment) {
        String backStateName = activeFragment.getClass().getName();
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.popBackStack(backStateName, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Only ACTION_WIDGET_BIG and ACTION_WIDGET_STANDARD are handled. If any of SongService's
     * static equalizer, bassBoost or reverb is null, the service is started with
     * ACTION_REFRESH_EQUALIZER; then, when a current song can be loaded, NowPlayingFragment slides
     * up. A null intent or any other action leaves things as they are beyond the base call.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            String action = intent.getAction();
            if (action != null && (action.equals("ACTION_WIDGET_BIG") || action.equals("ACTION_WIDGET_STANDARD"))) {
                if (SongService.equalizer == null || SongService.bassBoost == null || SongService.reverb == null) {
                    startService(new Intent(this, SongService.class).setAction("ACTION_REFRESH_EQUALIZER"));
                }
                // loadCurrentSong comes from the fully qualified app.ui.util2.AppUtils, a
                // different class from the imported app.ui.util.AppUtils that supplies the
                // fragment iterators; a null result keeps now-playing closed.
                if (app.ui.util2.AppUtils.loadCurrentSong(this) != null) {
                    replaceFragmentSlideUp(new NowPlayingFragment());
                }
            }
        }
    }

    // Walks the home fragment's children without acting on them.
    public static void iterateHomeChildren(MainActivity activity) {
        Iterator<Fragment> iterator = AppUtils.activityListIterator(activity);
        while (iterator.hasNext()) {
            Fragment fragment = iterator.next();
            if (fragment != null && fragment.isVisible() && fragment instanceof HomeFragment) {
                Iterator<Fragment> playlistIterator = AppUtils.playlistIterator((HomeFragment) fragment);
                while (playlistIterator.hasNext()) {
                    playlistIterator.next();
                }
            }
        }
    }

    /**
     * Each visible NowPlayingFragment and HomeFragment gets updateTimerIcon; the two checks are
     * separate ifs, so both kinds are handled in one walk.
     */
    public static void updateTimerIcons(MainActivity activity) {
        Iterator<Fragment> iterator = AppUtils.activityListIterator(activity);
        while (iterator.hasNext()) {
            Fragment fragment = iterator.next();
            if (fragment != null && fragment.isVisible()) {
                if (fragment instanceof NowPlayingFragment) {
                    NowPlayingFragment playingFragment = (NowPlayingFragment) fragment;
                    playingFragment.updateTimerIcon();
                }

                if (fragment instanceof HomeFragment) {
                    HomeFragment homeFragment = (HomeFragment) fragment;
                    homeFragment.updateTimerIcon();
                }
            }
        }
    }

    /**
     * Updates the favorite icon on now-playing and starts LoadFavoritesTask on both favorite lists:
     * FavoriteFragment at the top level and FavoriteFragment2 under home. THREAD_POOL_EXECUTOR
     * lets these tasks run in parallel instead of queueing on the serial executor.
     */
    public static void refreshFavorites(MainActivity activity) {
        Iterator<Fragment> iterator = AppUtils.activityListIterator(activity);
        while (iterator.hasNext()) {
            Fragment fragment = iterator.next();
            if (fragment != null && fragment.isVisible()) {
                if (fragment instanceof NowPlayingFragment) {
                    ((NowPlayingFragment) fragment).updateFavoriteIcon();
                }

                if (fragment instanceof FavoriteFragment) {
                    FavoriteFragment favoriteFragment = (FavoriteFragment) fragment;
                    // The task is created per call with favoriteFragment.new, since an AsyncTask
                    // instance can be executed only once.
                    favoriteFragment.new LoadFavoritesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

                if (fragment instanceof HomeFragment) {
                    Iterator<Fragment> playlistIterator = AppUtils.playlistIterator((HomeFragment) fragment);
                    while (playlistIterator.hasNext()) {
                        Fragment candidate = playlistIterator.next();
                        if (candidate != null && candidate.isVisible() && candidate instanceof FavoriteFragment2) {
                            FavoriteFragment2 favoriteFragment2 = (FavoriteFragment2) candidate;
                            favoriteFragment2.new LoadFavoritesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }
                }
            }
        }
    }

    /**
     * Pushes the resumed state into each fragment with isVisible() true. Now-playing shows ic_play. Every
     * mini bar reached gets onPlaybackResumed. In each song list, the first row whose path equals
     * the current song's path is passed to the adapter's f().
     */
    public static void resumePlayback(MainActivity activity) {

        Iterator<Fragment> iterator = AppUtils.activityListIterator(activity);

        while (iterator.hasNext()) {
            Fragment mFragment = iterator.next();
            if (mFragment != null && mFragment.isVisible()) {
                if (mFragment instanceof NowPlayingFragment) {
                    NowPlayingFragment nowPlayingFragment = (NowPlayingFragment) mFragment;
                    // pausePlayback puts ic_pause on this same playIcon.
                    nowPlayingFragment.playIcon.setImageResource(R.drawable.ic_play);

                    // Progress is posted only when both the handler and the runnable exist; the
                    // first tick runs 100 ms later.
                    if (nowPlayingFragment.handler != null && nowPlayingFragment.progressRunnable != null) {
                        // Resume progress update
                        nowPlayingFragment.handler.postDelayed(nowPlayingFragment.progressRunnable, 100L);
                    }

                    if (nowPlayingFragment.nowPlayingAdapter != null && nowPlayingFragment.songs != null) {
                        // The playing index comes from PreferenceUtils and is checked against
                        // songs.size(), so a negative index or one past the end of the list
                        // redraws nothing.
                        int currentIndex = PreferenceUtils.getPlayingIndex(nowPlayingFragment.hostActivity);
                        if (currentIndex >= 0 && currentIndex < nowPlayingFragment.songs.size()) {
                            nowPlayingFragment.nowPlayingAdapter.notifyItemChanged(currentIndex);
                        }
                    }

                    if (nowPlayingFragment.rotateAnimator != null) {
                        // The animator restarts from its current angle instead of its old start
                        // value: paused at 135 it now runs from 135 to 495, so the artwork keeps
                        // its position. The cast requires the animator to produce a Float.
                        float currentValue = (Float) nowPlayingFragment.rotateAnimator.getAnimatedValue();
                        nowPlayingFragment.rotateAnimator.setFloatValues(currentValue, currentValue + 360f);
                        nowPlayingFragment.rotateAnimator.start();
                    }

                    if (nowPlayingFragment.waveView != null) {
                        nowPlayingFragment.waveView.startAnimation();
                    }
                }

                if (mFragment instanceof HomeFragment) {
                    HomeFragment homeFragment = (HomeFragment) mFragment;
                    Iterator<Fragment> playlistIterator = AppUtils.playlistIterator(homeFragment);

                    // Home's children come from AppUtils.playlistIterator; each must itself be
                    // non-null and visible. Mini bars get onPlaybackResumed, and the song and
                    // favorite lists redraw the current song's row.
                    while (playlistIterator.hasNext()) {
                        Fragment playlistFragment = playlistIterator.next();
                        if (playlistFragment != null && playlistFragment.isVisible()) {
                            if (playlistFragment instanceof MiniBarFragment) {
                                MiniBarFragment miniBarFragment = (MiniBarFragment) playlistFragment;
                                miniBarFragment.onPlaybackResumed();
                            }

                            if (playlistFragment instanceof SongsFragment) {
                                SongsFragment songsFragment = (SongsFragment) playlistFragment;
                                Song currentSong = app.ui.util2.AppUtils.loadCurrentSong(songsFragment.hostActivity);
                                // Rows are matched by Song.path with equals; only the first match
                                // is redrawn, so a path listed twice gets only its first row
                                // updated.
                                if (currentSong != null && songsFragment.songs.size() > 0) {
                                    for (int i = 0; i < songsFragment.songs.size(); i++) {
                                        if (songsFragment.songs.get(i).path.equals(currentSong.path)) {
                                            songsFragment.adapter.notifyItemChanged(i);
                                            break;
                                        }
                                    }
                                }
                            }

                            if (playlistFragment instanceof FavoriteFragment2) {
                                FavoriteFragment2 favoriteFragment2 = (FavoriteFragment2) playlistFragment;
                                // Mini bars held by FavoriteFragment2 are its own child fragments,
                                // reached through getChildFragmentManager rather than the home
                                // iterator.
                                List<Fragment> fragments = favoriteFragment2.getChildFragmentManager().getFragments();

                                for (Fragment f : fragments) {
                                    if (f != null && f.isVisible() && f instanceof MiniBarFragment) {
                                        ((MiniBarFragment) f).onPlaybackResumed();
                                    }
                                }

                                Song currentSong = app.ui.util2.AppUtils.loadCurrentSong(favoriteFragment2.hostActivity);
                                if (currentSong != null && favoriteFragment2.songs.size() > 0) {
                                    for (int i = 0; i < favoriteFragment2.songs.size(); i++) {
                                        if (favoriteFragment2.songs.get(i).path.equals(currentSong.path)) {
                                            favoriteFragment2.adapter.notifyItemChanged(i);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Each top-level song screen below repeats one pattern: mini bars among its
                // visible child fragments get onPlaybackResumed, then the row whose path matches
                // the current song is redrawn through that screen's adapter.
                if (mFragment instanceof AlbumSongsFragment) {
                    AlbumSongsFragment albumSongsFragment = (AlbumSongsFragment) mFragment;
                    List<Fragment> fragments = albumSongsFragment.getChildFragmentManager().getFragments();

                    for (Fragment f : fragments) {
                        if (f != null && f.isVisible() && f instanceof MiniBarFragment) {
                            ((MiniBarFragment) f).onPlaybackResumed();
                        }
                    }

                    Song currentSong = app.ui.util2.AppUtils.loadCurrentSong(albumSongsFragment.hostActivity);
                    if (currentSong != null && albumSongsFragment.songs.size() > 0) {
                        for (int i = 0; i < albumSongsFragment.songs.size(); i++) {
                            if (albumSongsFragment.songs.get(i).path.equals(currentSong.path)) {
                                albumSongsFragment.adapter.notifyItemChanged(i);
                                break;
                            }
                        }
                    }
                }

                if (mFragment instanceof ArtistSongsFragment) {
                    ArtistSongsFragment artistSongsFragment = (ArtistSongsFragment) mFragment;
                    List<Fragment> fragments = artistSongsFragment.getChildFragmentManager().getFragments();

                    for (Fragment f : fragments) {
                        if (f != null && f.isVisible() && f instanceof MiniBarFragment) {
                            ((MiniBarFragment) f).onPlaybackResumed();
                        }
                    }

                    Song currentSong = app.ui.util2.AppUtils.loadCurrentSong(artistSongsFragment.hostActivity);
                    if (currentSong != null && artistSongsFragment.songs.size() > 0) {
                        for (int i = 0; i < artistSongsFragment.songs.size(); i++) {
                            if (artistSongsFragment.songs.get(i).path.equals(currentSong.path)) {
                                artistSongsFragment.adapter.notifyItemChanged(i);
                                break;
                            }
                        }
                    }
                }

                if (mFragment instanceof PlaylistFragment) {
                    PlaylistFragment songOfPlaylistFragment = (PlaylistFragment) mFragment;
                    List<Fragment> fragments = songOfPlaylistFragment.getChildFragmentManager().getFragments();

                    for (Fragment f : fragments) {
                        if (f != null && f.isVisible() && f instanceof MiniBarFragment) {
                            ((MiniBarFragment) f).onPlaybackResumed();
                        }
                    }

                    Song currentSong = app.ui.util2.AppUtils.loadCurrentSong(songOfPlaylistFragment.hostActivity);
                    if (currentSong != null && songOfPlaylistFragment.songs.size() > 0) {
                        for (int i = 0; i < songOfPlaylistFragment.songs.size(); i++) {
                            if (songOfPlaylistFragment.songs.get(i).path.equals(currentSong.path)) {
                                songOfPlaylistFragment.adapter.notifyItemChanged(i);
                                break;
                            }
                        }
                    }
                }

                // The folder screen keeps its song list in a child SongFolderFragment, so both the
                // mini bar and the list are found among its children, each of which must be
                // visible, and the list is redrawn through songAdapter.
                if (mFragment instanceof FolderFragment) {
                    FolderFragment folderFragment = (FolderFragment) mFragment;
                    List<Fragment> fragments = folderFragment.getChildFragmentManager().getFragments();

                    for (Fragment f : fragments) {
                        if (f != null && f.isVisible()) {
                            if (f instanceof MiniBarFragment) {
                                ((MiniBarFragment) f).onPlaybackResumed();
                            }

                            if (f instanceof SongFolderFragment) {
                                SongFolderFragment songFolderFragment = (SongFolderFragment) f;
                                Song currentSong = app.ui.util2.AppUtils.loadCurrentSong(songFolderFragment.hostActivity);
                                if (currentSong != null && songFolderFragment.songs.size() > 0) {
                                    for (int i = 0; i < songFolderFragment.songs.size(); i++) {
                                        if (songFolderFragment.songs.get(i).path.equals(currentSong.path)) {
                                            songFolderFragment.songAdapter.notifyItemChanged(i);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                if (mFragment instanceof FavoriteFragment) {
                    FavoriteFragment favoriteFragment = (FavoriteFragment) mFragment;
                    List<Fragment> fragments = favoriteFragment.getChildFragmentManager().getFragments();

                    for (Fragment f : fragments) {
                        if (f != null && f.isVisible() && f instanceof MiniBarFragment) {
                            ((MiniBarFragment) f).onPlaybackResumed();
                        }
                    }

                    Song currentSong = app.ui.util2.AppUtils.loadCurrentSong(favoriteFragment.hostActivity);
                    if (currentSong != null && favoriteFragment.songs.size() > 0) {
                        for (int i = 0; i < favoriteFragment.songs.size(); i++) {
                            if (favoriteFragment.songs.get(i).path.equals(currentSong.path)) {
                                favoriteFragment.adapter.notifyItemChanged(i);
                                break;
                            }
                        }
                    }
                }

                if (mFragment instanceof LastAddedFragment) {
                    LastAddedFragment lastAddedFragment = (LastAddedFragment) mFragment;
                    List<Fragment> fragments = lastAddedFragment.getChildFragmentManager().getFragments();

                    for (Fragment f : fragments) {
                        if (f != null && f.isVisible() && f instanceof MiniBarFragment) {
                            ((MiniBarFragment) f).onPlaybackResumed();
                        }
                    }

                    Song currentSong = app.ui.util2.AppUtils.loadCurrentSong(lastAddedFragment.hostActivity);
                    if (currentSong != null && lastAddedFragment.songs.size() > 0) {
                        for (int i = 0; i < lastAddedFragment.songs.size(); i++) {
                            if (lastAddedFragment.songs.get(i).path.equals(currentSong.path)) {
                                lastAddedFragment.adapter.notifyItemChanged(i);
                                break;
                            }
                        }
                    }
                }

                if (mFragment instanceof RecentlyFragment) {
                    RecentlyFragment recentlyFragment = (RecentlyFragment) mFragment;
                    List<Fragment> fragments = recentlyFragment.getChildFragmentManager().getFragments();

                    for (Fragment f : fragments) {
                        if (f != null && f.isVisible() && f instanceof MiniBarFragment) {
                            ((MiniBarFragment) f).onPlaybackResumed();
                        }
                    }

                    Song currentSong = app.ui.util2.AppUtils.loadCurrentSong(recentlyFragment.hostActivity);
                    if (currentSong != null && recentlyFragment.songs.size() > 0) {
                        for (int i = 0; i < recentlyFragment.songs.size(); i++) {
                            if (recentlyFragment.songs.get(i).path.equals(currentSong.path)) {
                                recentlyFragment.adapter.notifyItemChanged(i);
                                break;
                            }
                        }
                    }
                }

                // Genres, settings and add-widget screens have no song list handled here, so only
                // their mini bars are updated.
                if (mFragment instanceof GenresFragment) {
                    GenresFragment genresFragment = (GenresFragment) mFragment;
                    List<Fragment> fragments = genresFragment.getChildFragmentManager().getFragments();

                    for (Fragment f : fragments) {
                        if (f != null && f.isVisible() && f instanceof MiniBarFragment) {
                            ((MiniBarFragment) f).onPlaybackResumed();
                        }
                    }
                }

                if (mFragment instanceof SearchFragment) {
                    SearchFragment searchFragment = (SearchFragment) mFragment;
                    List<Fragment> fragments = searchFragment.getChildFragmentManager().getFragments();

                    for (Fragment f : fragments) {
                        if (f != null && f.isVisible() && f instanceof MiniBarFragment) {
                            ((MiniBarFragment) f).onPlaybackResumed();
                        }
                    }

                    Song currentSong = app.ui.util2.AppUtils.loadCurrentSong(searchFragment.hostActivity);
                    // Search redraws by index into allSongs, then, whenever the input box is not
                    // empty, reruns filterSongs with the stored searchQuery so the active search
                    // is applied again.
                    if (currentSong != null && searchFragment.allSongs.size() > 0) {
                        for (int i = 0; i < searchFragment.allSongs.size(); i++) {
                            if (searchFragment.allSongs.get(i).path.equals(currentSong.path)) {
                                searchFragment.adapter.notifyItemChanged(i);
                                break;
                            }
                        }
                    }

                    if (!searchFragment.searchInput.getText().toString().equals("")) {
                        searchFragment.filterSongs(searchFragment.searchQuery);
                    }
                }

                if (mFragment instanceof SettingsFragment) {
                    SettingsFragment settingsFragment = (SettingsFragment) mFragment;
                    List<Fragment> fragments = settingsFragment.getChildFragmentManager().getFragments();

                    for (Fragment f : fragments) {
                        if (f != null && f.isVisible() && f instanceof MiniBarFragment) {
                            ((MiniBarFragment) f).onPlaybackResumed();
                        }
                    }
                }

                if (mFragment instanceof AddWidgetFragment) {
                    AddWidgetFragment addWidgetFragment = (AddWidgetFragment) mFragment;
                    List<Fragment> fragments = addWidgetFragment.getChildFragmentManager().getFragments();

                    for (Fragment f : fragments) {
                        if (f != null && f.isVisible() && f instanceof MiniBarFragment) {
                            ((MiniBarFragment) f).onPlaybackResumed();
                        }
                    }
                }
            }
        }
    }

    /**
     * Reloads the folder list, starts SongLoadTask(false) on the SongsFragment under home, and
     * starts LoadSongsTask on LastAddedFragment.
     */
    public static void refreshAllFragments(MainActivity activity) {
        Iterator<Fragment> iterator = AppUtils.activityListIterator(activity);

        while (iterator.hasNext()) {
            Fragment fragment = iterator.next();
            if (fragment != null && fragment.isVisible()) {
                // 1. Refresh FolderFragment folders
                if (fragment instanceof FolderFragment) {
                    FolderFragment folderFragment = (FolderFragment) fragment;
                    folderFragment.reloadFolders();
                }

                // 2. Refresh SongsFragment in HomeFragment
                if (fragment instanceof HomeFragment) {
                    HomeFragment homeFragment = (HomeFragment) fragment;
                    Iterator<Fragment> playlistIterator = AppUtils.playlistIterator(homeFragment);

                    while (playlistIterator.hasNext()) {
                        Fragment candidate = playlistIterator.next();
                        if (candidate != null && candidate.isVisible()) {
                            if (candidate instanceof SongsFragment) {
                                SongsFragment songsFragment = (SongsFragment) candidate;
                                songsFragment.new SongLoadTask(false)
                                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        }
                    }
                }

                // 3. Refresh LastAddedFragment
                if (fragment instanceof LastAddedFragment) {
                    LastAddedFragment lastAddedFragment = (LastAddedFragment) fragment;
                    lastAddedFragment.new LoadSongsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }
    }

    /**
     * Only the first PlaylistsFragment under home gets PlaylistLoadTask(false); the break stops there
     * even if more exist.
     */
    public static void reloadHomePlaylists(MainActivity activity) {
        Iterator<Fragment> iterator = AppUtils.activityListIterator(activity);

        while (iterator.hasNext()) {
            Fragment fragment = iterator.next();
            if (fragment != null && fragment.isVisible()) {
                if (fragment instanceof HomeFragment) {
                    HomeFragment homeFragment = (HomeFragment) fragment;

                    Iterator<Fragment> playlistIterator = AppUtils.playlistIterator(homeFragment);

                    while (playlistIterator.hasNext()) {
                        Fragment candidate = playlistIterator.next();
                        if (candidate != null && candidate.isVisible() && candidate instanceof PlaylistsFragment) {
                            PlaylistsFragment playlistsFragment = (PlaylistsFragment) candidate;
                            playlistsFragment.new PlaylistLoadTask(false)
                                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * The same walk as the other helpers, written as nested loops. Null entries and those with isVisible()
     * false are skipped. Every PlaylistsFragment under home gets PlaylistLoadTask(false), and each
     * PlaylistFragment gets LoadPlaylistTask. The method returns only when the outer iterator
     * runs out.
     */
    public static void reloadPlaylists(MainActivity mainActivity) {
        Iterator<Fragment> iterator = AppUtils.activityListIterator(mainActivity);

        while (true) {
            while (true) {
                Fragment mFragment;
                // The three nested do-whiles only advance the iterator: they return once it is
                // exhausted and otherwise loop until they hold a non-null, visible fragment.
                do {
                    do {
                        do {
                            if (!iterator.hasNext()) {
                                return;
                            }

                            mFragment = iterator.next();
                        } while (mFragment == null);
                    } while (!mFragment.isVisible());

                    // A visible home screen reloads its PlaylistsFragment children here; the
                    // enclosing do-while then keeps pulling fragments until it reaches a
                    // PlaylistFragment.
                    if (mFragment instanceof HomeFragment) {
                        HomeFragment homeFragment = (HomeFragment) mFragment;
                        Iterator<Fragment> playlistIterable = AppUtils.playlistIterator(homeFragment);

                        while (playlistIterable.hasNext()) {
                            Fragment candidate = playlistIterable.next();
                            if (candidate != null && candidate.isVisible() && candidate instanceof PlaylistsFragment) {
                                PlaylistsFragment playlistsFragment = (PlaylistsFragment) candidate;
                                playlistsFragment.new PlaylistLoadTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        }
                    }
                } while (!(mFragment instanceof PlaylistFragment));

                // After this task starts, the two while(true) loops go back to the iterator, so
                // the walk ends only through the return above.
                PlaylistFragment songOfPlaylistFragment = (PlaylistFragment) mFragment;
                songOfPlaylistFragment.new LoadPlaylistTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * Starts RecentLoadTask on RecentlyFragment. The home branch only advances through its child
     * iterator.
     */
    public static void reloadRecentlyPlayed(MainActivity mainActivity) {
        Iterator<Fragment> iterator = AppUtils.activityListIterator(mainActivity);

        while (iterator.hasNext()) {
            Fragment mFragment = iterator.next();
            if (mFragment != null && mFragment.isVisible()) {
                if (mFragment instanceof HomeFragment) {
                    HomeFragment homeFragment = (HomeFragment) mFragment;
                    Iterator<Fragment> playlistIterator = AppUtils.playlistIterator(homeFragment);

                    while (playlistIterator.hasNext()) {
                        playlistIterator.next();
                    }
                }

                if (mFragment instanceof RecentlyFragment) {
                    RecentlyFragment recentlyFragment = (RecentlyFragment) mFragment;
                    recentlyFragment.new RecentLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }
    }

    /**
     * Restarts the load task of each visible screen it recognizes, all on THREAD_POOL_EXECUTOR so
     * they run side by side rather than queueing. Home's song, album, artist, playlist and
     * favorite children are reached through AppUtils.playlistIterator; the other screens are
     * top-level entries of the activity's list. A screen type not checked here is left untouched.
     */
    public static void executeAllTasks(MainActivity activity) {
        Iterator<Fragment> iterator = AppUtils.activityListIterator(activity);

        while (iterator.hasNext()) {
            Fragment fragment = iterator.next();
            if (fragment != null && fragment.isVisible()) {
                if (fragment instanceof HomeFragment) {
                    HomeFragment homeFragment = (HomeFragment) fragment;
                    Iterator<Fragment> playlistIterator = AppUtils.playlistIterator(homeFragment);

                    while (playlistIterator.hasNext()) {
                        Fragment playlistFragment = playlistIterator.next();
                        if (playlistFragment != null && playlistFragment.isVisible()) {
                            if (playlistFragment instanceof SongsFragment) {
                                SongsFragment songsFragment = (SongsFragment) playlistFragment;
                                songsFragment.new SongLoadTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }

                            if (playlistFragment instanceof AlbumsFragment) {
                                AlbumsFragment albumsFragment = (AlbumsFragment) playlistFragment;
                                albumsFragment.new AlbumLoadTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }

                            if (playlistFragment instanceof ArtistsFragment) {
                                ArtistsFragment artistsFragment = (ArtistsFragment) playlistFragment;
                                artistsFragment.new LoadArtistsTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }

                            if (playlistFragment instanceof PlaylistsFragment) {
                                PlaylistsFragment playlistsFragment = (PlaylistsFragment) playlistFragment;
                                playlistsFragment.new PlaylistLoadTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }

                            if (playlistFragment instanceof FavoriteFragment2) {
                                FavoriteFragment2 favoriteFragment2 = (FavoriteFragment2) playlistFragment;
                                favoriteFragment2.new LoadFavoritesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        }
                    }
                }

                if (fragment instanceof AlbumSongsFragment) {
                    AlbumSongsFragment albumSongsFragment = (AlbumSongsFragment) fragment;
                    albumSongsFragment.new LoadAlbumTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

                if (fragment instanceof ArtistSongsFragment) {
                    ArtistSongsFragment artistSongsFragment = (ArtistSongsFragment) fragment;
                    artistSongsFragment.new ArtistLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

                if (fragment instanceof PlaylistFragment) {
                    PlaylistFragment songOfPlaylistFragment = (PlaylistFragment) fragment;
                    songOfPlaylistFragment.new LoadPlaylistTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

                if (fragment instanceof FolderFragment) {
                    FolderFragment folderFragment = (FolderFragment) fragment;
                    folderFragment.new LoadFoldersTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    // The folder screen's song list is whatever child sits in R.id.fragmentFolder.
                    // A null result or another fragment type fails instanceof and is skipped, and
                    // no visibility check is made on that child.
                    Fragment candidate = folderFragment.getChildFragmentManager().findFragmentById(R.id.fragmentFolder);
                    if (candidate instanceof SongFolderFragment) {
                        SongFolderFragment songFolderFragment = (SongFolderFragment) candidate;
                        songFolderFragment.new LoadFolderTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        Log.d("gihgkagkahgkahg", "== jgjag");
                    }
                }

                if (fragment instanceof FavoriteFragment) {
                    FavoriteFragment favoriteFragment = (FavoriteFragment) fragment;
                    favoriteFragment.new LoadFavoritesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

                if (fragment instanceof LastAddedFragment) {
                    LastAddedFragment lastAddedFragment = (LastAddedFragment) fragment;
                    lastAddedFragment.new LoadSongsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

                if (fragment instanceof RecentlyFragment) {
                    RecentlyFragment recentlyFragment = (RecentlyFragment) fragment;
                    recentlyFragment.new RecentLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

                if (fragment instanceof SearchFragment) {
                    SearchFragment searchFragment = (SearchFragment) fragment;
                    searchFragment.new SongLoadTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }

    }

    /**
     * Each visible ThemeFragment refreshes through updatePreview and each visible HomeFragment
     * closes its drawer through closeDrawer, both in the same walk.
     */
    public static void updateThemePreview(MainActivity mainActivity) {
        Iterator<Fragment> iterator = AppUtils.activityListIterator(mainActivity);
        while (iterator.hasNext()) {
            Fragment mFragment = iterator.next();
            if (mFragment != null && mFragment.isVisible()) {

                if (mFragment instanceof ThemeFragment) {
                    ThemeFragment themeFragment = (ThemeFragment) mFragment;
                    Log.d("glaghkaghjagklahjgl", "===");
                    themeFragment.updatePreview();
                }

                if (mFragment instanceof HomeFragment) {
                    HomeFragment homeFragment = (HomeFragment) mFragment;
                    homeFragment.closeDrawer();
                }
            }
        }
    }

    /**
     * Counterpart of resumePlayback for stopped playback. Now-playing shows ic_pause, the
     * formatted time for 0, a seek bar at 0 and a redrawn current row, and its animations are
     * halted. Mini bars are told playback stopped, and each song list redraws the current song's
     * row by path as in resumePlayback.
     */
    public static void pausePlayback(MainActivity mainActivity) {

        Iterator<Fragment> iterator = AppUtils.activityListIterator(mainActivity);
        while (iterator.hasNext()) {
            Fragment mFragment = iterator.next();
            if (mFragment != null && mFragment.isVisible()) {
                // Handle NowPlayingFragment playback stop
                if (mFragment instanceof NowPlayingFragment) {
                    NowPlayingFragment nowPlayingFragment = (NowPlayingFragment) mFragment;
                    nowPlayingFragment.playIcon.setImageResource(R.drawable.ic_pause);
                    nowPlayingFragment.timeStartView.setText(PreferenceUtils.formatTime(0L));
                    nowPlayingFragment.seekBar.setProgress(0);

                    if (nowPlayingFragment.nowPlayingAdapter != null && nowPlayingFragment.songs != null) {
                        int currentIndex = PreferenceUtils.getPlayingIndex(nowPlayingFragment.hostActivity);
                        if (currentIndex >= 0 && currentIndex < nowPlayingFragment.songs.size()) {
                            nowPlayingFragment.nowPlayingAdapter.notifyItemChanged(currentIndex);
                        }
                    }

                    if (nowPlayingFragment.rotateAnimator != null) {
                        // pause() keeps the animator's current value, which resumePlayback reads
                        // so rotation continues from the same angle.
                        nowPlayingFragment.rotateAnimator.pause();
                    }
                    if (nowPlayingFragment.waveView != null) {
                        // Removing animationRunnable drops its pending callbacks on waveView;
                        // resumePlayback restarts the wave with startAnimation.
                        nowPlayingFragment.waveView.removeCallbacks(nowPlayingFragment.waveView.animationRunnable);
                    }
                }

                // Handle HomeFragment and its playlist fragments
                if (mFragment instanceof HomeFragment) {
                    HomeFragment homeFragment = (HomeFragment) mFragment;
                    Iterator<Fragment> playlistIterator = AppUtils.playlistIterator(homeFragment);

                    while (playlistIterator.hasNext()) {
                        Fragment playlistFragment = playlistIterator.next();
                        if (playlistFragment != null && playlistFragment.isVisible()) {
                            // Home's mini bars receive onPlaybackStopped and then
                            // onPlaybackPaused, in that order; mini bars inside the other screens
                            // below get only onPlaybackStopped.
                            boolean isMiniBarFragment = playlistFragment instanceof MiniBarFragment;

                            if (isMiniBarFragment) {
                                MiniBarFragment miniBarFragment = (MiniBarFragment) playlistFragment;
                                miniBarFragment.onPlaybackStopped();
                            }

                            if (isMiniBarFragment) {
                                MiniBarFragment miniBarFragment = (MiniBarFragment) playlistFragment;
                                miniBarFragment.onPlaybackPaused();
                            }

                            // Instead of redrawing one row, home's SongsFragment gets
                            // scrollToCurrentSong and FavoriteFragment2 gets highlightCurrentSong.
                            if (playlistFragment instanceof SongsFragment) {
                                SongsFragment songsFragment = (SongsFragment) playlistFragment;
                                songsFragment.scrollToCurrentSong();
                            }

                            if (playlistFragment instanceof FavoriteFragment2) {
                                FavoriteFragment2 favoriteFragment2 = (FavoriteFragment2) playlistFragment;
                                favoriteFragment2.highlightCurrentSong();
                            }
                        }
                    }
                }

                // Handle AlbumSongsFragment
                if (mFragment instanceof AlbumSongsFragment) {
                    // From here each top-level screen follows the same pattern as in
                    // resumePlayback, with onPlaybackStopped in place of onPlaybackResumed.
                    AlbumSongsFragment albumSongsFragment = (AlbumSongsFragment) mFragment;
                    List<Fragment> fragments = albumSongsFragment.getChildFragmentManager().getFragments();

                    for (Fragment f : fragments) {
                        if (f != null && f.isVisible() && f instanceof MiniBarFragment) {
                            MiniBarFragment miniBarFragment = (MiniBarFragment) f;
                            miniBarFragment.onPlaybackStopped();
                        }
                    }

                    Song currentSong = app.ui.util2.AppUtils.loadCurrentSong(albumSongsFragment.hostActivity);
                    if (currentSong != null && albumSongsFragment.songs.size() > 0) {
                        for (int i = 0; i < albumSongsFragment.songs.size(); i++) {
                            if (albumSongsFragment.songs.get(i).path.equals(currentSong.path)) {
                                albumSongsFragment.adapter.notifyItemChanged(i);
                                break;
                            }
                        }
                    }
                }

                // Handle ArtistSongsFragment
                if (mFragment instanceof ArtistSongsFragment) {
                    ArtistSongsFragment artistSongsFragment = (ArtistSongsFragment) mFragment;
                    List<Fragment> fragments = artistSongsFragment.getChildFragmentManager().getFragments();

                    for (Fragment f : fragments) {
                        if (f != null && f.isVisible() && f instanceof MiniBarFragment) {
                            MiniBarFragment miniBarFragment = (MiniBarFragment) f;
                            miniBarFragment.onPlaybackStopped();
                        }
                    }

                    Song currentSong = app.ui.util2.AppUtils.loadCurrentSong(artistSongsFragment.hostActivity);
                    if (currentSong != null && artistSongsFragment.songs.size() > 0) {
                        for (int i = 0; i < artistSongsFragment.songs.size(); i++) {
                            if (artistSongsFragment.songs.get(i).path.equals(currentSong.path)) {
                                artistSongsFragment.adapter.notifyItemChanged(i);
                                break;
                            }
                        }
                    }
                }

                // Handle PlaylistFragment
                if (mFragment instanceof PlaylistFragment) {
                    PlaylistFragment songOfPlaylistFragment = (PlaylistFragment) mFragment;
                    List<Fragment> fragments = songOfPlaylistFragment.getChildFragmentManager().getFragments();

                    for (Fragment f : fragments) {
                        if (f != null && f.isVisible() && f instanceof MiniBarFragment) {
                            MiniBarFragment miniBarFragment = (MiniBarFragment) f;
                            miniBarFragment.onPlaybackStopped();
                        }
                    }

                    Song currentSong = app.ui.util2.AppUtils.loadCurrentSong(songOfPlaylistFragment.hostActivity);
                    if (currentSong != null && songOfPlaylistFragment.songs.size() > 0) {
                        for (int i = 0; i < songOfPlaylistFragment.songs.size(); i++) {
                            if (songOfPlaylistFragment.songs.get(i).path.equals(currentSong.path)) {
                                songOfPlaylistFragment.adapter.notifyItemChanged(i);
                                break;
                            }
                        }
                    }
                }

                // Handle FolderFragment
                if (mFragment instanceof FolderFragment) {
                    FolderFragment folderFragment = (FolderFragment) mFragment;
                    List<Fragment> fragments = folderFragment.getChildFragmentManager().getFragments();

                    for (Fragment f : fragments) {
                        if (f != null && f.isVisible()) {
                            if (f instanceof MiniBarFragment) {
                                MiniBarFragment miniBarFragment = (MiniBarFragment) f;
                                miniBarFragment.onPlaybackStopped();
                            }

                            if (f instanceof SongFolderFragment) {
                                SongFolderFragment songFolderFragment = (SongFolderFragment) f;
                                Song currentSong = app.ui.util2.AppUtils.loadCurrentSong(songFolderFragment.hostActivity);
                                if (currentSong != null && songFolderFragment.songs.size() > 0) {
                                    for (int i = 0; i < songFolderFragment.songs.size(); i++) {
                                        if (songFolderFragment.songs.get(i).path.equals(currentSong.path)) {
                                            songFolderFragment.songAdapter.notifyItemChanged(i);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Handle FavoriteFragment
                if (mFragment instanceof FavoriteFragment) {
                    FavoriteFragment favoriteFragment = (FavoriteFragment) mFragment;
                    List<Fragment> fragments = favoriteFragment.getChildFragmentManager().getFragments();

                    for (Fragment f : fragments) {
                        if (f != null && f.isVisible() && f instanceof MiniBarFragment) {
                            MiniBarFragment miniBarFragment = (MiniBarFragment) f;
                            miniBarFragment.onPlaybackStopped();
                        }
                    }

                    Song currentSong = app.ui.util2.AppUtils.loadCurrentSong(favoriteFragment.hostActivity);
                    if (currentSong != null && favoriteFragment.songs.size() > 0) {
                        for (int i = 0; i < favoriteFragment.songs.size(); i++) {
                            if (favoriteFragment.songs.get(i).path.equals(currentSong.path)) {
                                favoriteFragment.adapter.notifyItemChanged(i);
                                break;
                            }
                        }
                    }
                }

                // Handle LastAddedFragment
                if (mFragment instanceof LastAddedFragment) {
                    LastAddedFragment lastAddedFragment = (LastAddedFragment) mFragment;
                    List<Fragment> fragments = lastAddedFragment.getChildFragmentManager().getFragments();

                    for (Fragment f : fragments) {
                        if (f != null && f.isVisible() && f instanceof MiniBarFragment) {
                            MiniBarFragment miniBarFragment = (MiniBarFragment) f;
                            miniBarFragment.onPlaybackStopped();
                        }
                    }

                    Song currentSong = app.ui.util2.AppUtils.loadCurrentSong(lastAddedFragment.hostActivity);
                    if (currentSong != null && lastAddedFragment.songs.size() > 0) {
                        for (int i = 0; i < lastAddedFragment.songs.size(); i++) {
                            if (lastAddedFragment.songs.get(i).path.equals(currentSong.path)) {
                                lastAddedFragment.adapter.notifyItemChanged(i);
                                break;
                            }
                        }
                    }
                }

                // Handle RecentlyFragment
                if (mFragment instanceof RecentlyFragment) {
                    RecentlyFragment recentlyFragment = (RecentlyFragment) mFragment;
                    List<Fragment> fragments = recentlyFragment.getChildFragmentManager().getFragments();

                    for (Fragment f : fragments) {
                        if (f != null && f.isVisible() && f instanceof MiniBarFragment) {
                            MiniBarFragment miniBarFragment = (MiniBarFragment) f;
                            miniBarFragment.onPlaybackStopped();
                        }
                    }

                    Song currentSong = app.ui.util2.AppUtils.loadCurrentSong(recentlyFragment.hostActivity);
                    if (currentSong != null && recentlyFragment.songs.size() > 0) {
                        for (int i = 0; i < recentlyFragment.songs.size(); i++) {
                            if (recentlyFragment.songs.get(i).path.equals(currentSong.path)) {
                                recentlyFragment.adapter.notifyItemChanged(i);
                                break;
                            }
                        }
                    }
                }

                // Handle GenresFragment
                if (mFragment instanceof GenresFragment) {
                    GenresFragment genresFragment = (GenresFragment) mFragment;
                    List<Fragment> fragments = genresFragment.getChildFragmentManager().getFragments();

                    for (Fragment f : fragments) {
                        if (f != null && f.isVisible() && f instanceof MiniBarFragment) {
                            MiniBarFragment miniBarFragment = (MiniBarFragment) f;
                            miniBarFragment.onPlaybackStopped();
                        }
                    }
                }

                // Handle SearchFragment
                if (mFragment instanceof SearchFragment) {
                    SearchFragment searchFragment = (SearchFragment) mFragment;
                    List<Fragment> fragments = searchFragment.getChildFragmentManager().getFragments();

                    for (Fragment f : fragments) {
                        if (f != null && f.isVisible() && f instanceof MiniBarFragment) {
                            MiniBarFragment miniBarFragment = (MiniBarFragment) f;
                            miniBarFragment.onPlaybackStopped();
                        }
                    }

                    Song currentSong = app.ui.util2.AppUtils.loadCurrentSong(searchFragment.hostActivity);
                    if (currentSong != null && searchFragment.allSongs.size() > 0) {
                        for (int i = 0; i < searchFragment.allSongs.size(); i++) {
                            if (searchFragment.allSongs.get(i).path.equals(currentSong.path)) {
                                searchFragment.adapter.notifyItemChanged(i);
                                break;
                            }
                        }
                    }

                    // As in resumePlayback, a non-empty search box makes the search screen rerun
                    // filterSongs with searchQuery after its row is redrawn.
                    if (!searchFragment.searchInput.getText().toString().equals("")) {
                        searchFragment.filterSongs(searchFragment.searchQuery);
                    }
                }

                // Handle SettingsFragment
                if (mFragment instanceof SettingsFragment) {
                    SettingsFragment settingsFragment = (SettingsFragment) mFragment;
                    List<Fragment> fragments = settingsFragment.getChildFragmentManager().getFragments();

                    for (Fragment f : fragments) {
                        if (f != null && f.isVisible() && f instanceof MiniBarFragment) {
                            MiniBarFragment miniBarFragment = (MiniBarFragment) f;
                            miniBarFragment.onPlaybackStopped();
                        }
                    }
                }

                // Handle AddWidgetFragment
                if (mFragment instanceof AddWidgetFragment) {
                    AddWidgetFragment addWidgetFragment = (AddWidgetFragment) mFragment;
                    List<Fragment> fragments = addWidgetFragment.getChildFragmentManager().getFragments();

                    for (Fragment f : fragments) {
                        if (f != null && f.isVisible() && f instanceof MiniBarFragment) {
                            MiniBarFragment miniBarFragment = (MiniBarFragment) f;
                            miniBarFragment.onPlaybackStopped();
                        }
                    }
                }
            }
        }
    }

    /**
     * Reloads the artwork in home's mini bar and starts a load task, with false, on the home song, artist
     * and playlist lists. The album list gets albumAdapter.notifyDataSetChanged() instead of a task.
     */
    public static void loadSongArt(MainActivity mainactivity) {
        Iterator<Fragment> iterator = AppUtils.activityListIterator(mainactivity);

        while (iterator.hasNext()) {
            Fragment fragment = iterator.next();
            if (fragment != null && fragment.isVisible()) {
                if (fragment instanceof HomeFragment) {
                    HomeFragment homeFragment = (HomeFragment) fragment;
                    Iterator<Fragment> playlistIterator = AppUtils.playlistIterator(homeFragment);

                    while (playlistIterator.hasNext()) {
                        Fragment candidate = playlistIterator.next();
                        if (candidate != null && candidate.isVisible()) {
                            if (candidate instanceof MiniBarFragment) {
                                MiniBarFragment miniBarFragment = (MiniBarFragment) candidate;
                                // The artwork follows the current song from
                                // app.ui.util2.AppUtils.loadCurrentSong; with no current song the
                                // request is skipped and the view keeps what it shows.
                                Song currentSong = app.ui.util2.AppUtils.loadCurrentSong(miniBarFragment.hostActivity);

                                if (currentSong != null) {
                                    RequestBuilder glideRequest;
                                    // A duration of 0 selects art read from the file itself
                                    // through MediaUtils.extractEmbeddedArt on the song's path;
                                    // any other value is passed to MediaUtils.getAlbumArtUri.
                                    if (currentSong.duration == 0L) {
                                        glideRequest = Glide.with(miniBarFragment).load(MediaUtils.extractEmbeddedArt(currentSong.path));
                                    } else {
                                        glideRequest = Glide.with(miniBarFragment).load(MediaUtils.getAlbumArtUri(currentSong.duration));
                                    }

                                    RequestOptions requestOptions;
                                    if (currentSong.duration == 0L) {
                                        requestOptions = AppUtils.defaultRequestOptions().placeholder(R.drawable.ic_songs_default);
                                        // Art read from the file skips the memory cache, so each
                                        // call decodes again from Glide's disk cache or the
                                        // source; DiskCacheStrategy.ALL keeps both the source and
                                        // transformed results on disk, and HIGH priority puts it
                                        // ahead of other queued loads.
                                        requestOptions = requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL)
                                                .skipMemoryCache(true)
                                                .priority(Priority.HIGH);
                                        glideRequest.apply(requestOptions).into(miniBarFragment.artworkView);
                                    } else {
                                        requestOptions = AppUtils.defaultRequestOptions().placeholder(R.drawable.ic_songs_default);
                                        // ObjectKey(duration) becomes part of Glide's cache key,
                                        // so images loaded for different values are cached apart
                                        // and a cached bitmap for one value is not served for
                                        // another.
                                        requestOptions = (requestOptions.signature(new ObjectKey(currentSong.duration)));
                                        glideRequest.apply(requestOptions).into(miniBarFragment.artworkView);
                                    }
                                }
                            }

                            if (candidate instanceof SongsFragment) {
                                SongsFragment songsFragment = (SongsFragment) candidate;
                                songsFragment.new SongLoadTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }

                            if (candidate instanceof AlbumsFragment) {
                                AlbumsFragment albumsFragment = (AlbumsFragment) candidate;
                                // Albums are not reloaded; notifyDataSetChanged only rebinds the
                                // rows the adapter already holds.
                                albumsFragment.albumAdapter.notifyDataSetChanged();
                            }

                            if (candidate instanceof ArtistsFragment) {
                                ArtistsFragment artistsFragment = (ArtistsFragment) candidate;
                                artistsFragment.new LoadArtistsTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }

                            if (candidate instanceof PlaylistsFragment) {
                                PlaylistsFragment playlistsFragment = (PlaylistsFragment) candidate;
                                playlistsFragment.new PlaylistLoadTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        }
                    }
                }
            }
        }
    }
}
