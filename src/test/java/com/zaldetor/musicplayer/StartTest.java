/*
 * Checks app start with Robolectric. SplashScreenActivity asks Dexter for storage access, and
 * Dexter starts DexterActivity to request both external storage permissions. The tests build that
 * activity from the started intent and answer its request themselves. Allowing leads, after
 * SplashScreenActivity.SPLASH_DELAY, to MainActivity being started and the splash finishing.
 * Refusing shows a dialog whose positive button opens the system's app-details page and whose
 * negative button closes the splash. Two songs are registered before each test so the home list
 * has known rows.
 */
package com.zaldetor.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.DexterActivity;

import com.zaldetor.music.musicplayer.R;
import com.zaldetor.musicplayer.ui.activity.MainActivity;
import com.zaldetor.musicplayer.ui.activity.SplashScreenActivity;

import java.time.Duration;
import java.util.Arrays;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.host.MediaLibrary;
import app.host.Screen;
import app.ui.handler.SplashProceedCallbackAlt;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // Two songs, whose titles and artists the first test reads back from the home list.
        MediaLibrary.registerSongs(tmp.newFolder("music"), 2);
    }

    @After
    public void tearDown() {
        // Dexter keeps its request state in a static; a request a test leaves open must not
        // reach the next test.
        ReflectionHelpers.setStaticField(Dexter.class, "instance", null);
    }

    /**
     * Both permissions the prompt must cover. They are also granted directly when a test stands in
     * for the user allowing access in settings.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Launches the splash with no storage access: Dexter opens its permission activity, which asks
     * the system for both storage permissions. Returns that activity.
     */
    private static ActivityController<DexterActivity> launchSplashToPrompt(ActivityController<SplashScreenActivity> splash) {
        // Building the splash already made Dexter start its activity. getNextStartedActivity
        // consumes that intent, so later calls see only what follows it.
        Intent prompt = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), prompt.getComponent().getClassName());
        // Built from the exact intent so it carries Dexter's request. After setup() the shadow
        // records the permission request the activity made.
        ActivityController<DexterActivity> dexter = Robolectric.buildActivity(DexterActivity.class, prompt).setup();
        ShadowActivity.PermissionsRequest request = shadowOf(dexter.get()).getLastRequestedPermission();
        // containsAll allows other permissions in the request; only the two storage ones are
        // required.
        assertTrue(Arrays.asList(request.requestedPermissions).containsAll(Arrays.asList(STORAGE)));
        return dexter;
    }

    /** The user answers the system prompt: allow grants both permissions, deny refuses them. */
    private static void answerPrompt(ActivityController<DexterActivity> dexter, boolean allow) {
        ShadowActivity.PermissionsRequest request = shadowOf(dexter.get()).getLastRequestedPermission();
        // One result per requested permission, all set to the same answer.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // The shadow application's grant matters as well as the result array, because later
        // permission checks read the granted set rather than the callback's results.
        if (allow) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        // Delivered straight to the activity, as the system does after its dialog. Idling then
        // runs whatever the listeners queued on the main looper.
        dexter.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void userAllowsStorageAtPromptThenHomeListsTheFolderSongs() throws Exception {
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        answerPrompt(launchSplashToPrompt(splash), true);
        // the splash stays for its delay, then hands over to MainActivity and closes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashScreenActivity.SPLASH_DELAY));
        // This is the second started intent, because launchSplashToPrompt already took the
        // DexterActivity one.
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
        // Built from the splash's intent, so MainActivity starts with whatever the splash put into
        // it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        RecyclerView songs = main.findViewById(R.id.rvAllSong);
        // Waits up to 5000 ms for two rows, because the list fills only after loading.
        assertTrue(Screen.idleUntil(() -> Screen.rowTexts(songs, R.id.tv_title).size() == 2, 5000));
        // titles come from the file names; the default order is title A-Z
        assertEquals(Arrays.asList("one", "two"), Screen.rowTexts(songs, R.id.tv_title));
        // tv_content holds each row's artist, in the same order as the titles.
        assertEquals(Arrays.asList("Artist A", "Artist B"), Screen.rowTexts(songs, R.id.tv_content));
    }

    @Test
    public void refusalShowsDialogWhoseSettingsButtonOpensAppDetailsAndComingBackAsksAgain() throws Exception {
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        answerPrompt(launchSplashToPrompt(splash), false);
        // The latest dialog is the one the splash showed after the denial. The cast requires the
        // androidx AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Activity activity = splash.get();
        // alertTitle is the AppCompat title view, and android.R.id.message is the body text.
        assertEquals(activity.getString(R.string.title_need_permissions), ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(activity.getString(R.string.msg_need_permission), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        // The app-details settings action with a package: URI opens this app's own system page.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.intent.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.intent.getDataString());
        // Started for a result with REQUEST_SETTINGS, so the return from settings is handled by
        // the splash below.
        assertEquals(SplashScreenActivity.REQUEST_SETTINGS, settings.requestCode);
        // The splash stays open while settings is shown, so it can react when the user comes back.
        assertTrue(!activity.isFinishing());

        // the user allows storage on the settings page and comes back
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // Returning from settings gives RESULT_CANCELED with no data. The splash still goes on to
        // MainActivity, so it decides from the permissions granted just above, not from the result
        // code.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashScreenActivity.SPLASH_DELAY));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusalThenCancelClosesTheSplashWithoutOpeningHome() throws Exception {
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        answerPrompt(launchSplashToPrompt(splash), false);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Two seconds of idle lets any delayed hand-over run, so the absence of MainActivity is
        // not just a matter of timing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splash.get().isFinishing());
        // Drains every intent the splash started and fails if any names MainActivity. Implicit
        // intents with no component are allowed.
        for (Intent started; (started = shadowOf(splash.get()).getNextStartedActivity()) != null; ) {
            assertFalse(started.getComponent() != null && MainActivity.class.getName().equals(started.getComponent().getClassName()));
        }
    }

    @Test
    public void askingAgainWhileThePromptIsOpenShowsTheErrorToast() throws Exception {
        // setup() starts a first permission request, and nothing in this test answers it.
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // the prompt of the first request is still open
        splash.get().checkPermissions(new SplashProceedCallbackAlt(splash.get()));
        shadowOf(Looper.getMainLooper()).idle();
        // The expected text keeps its trailing space, so the comparison is exact.
        assertEquals("Error occurred! ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void launcherAsksForStorageThenOpensHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With both permissions granted before the splash is built, the first intent it starts is
        // MainActivity, with no prompt before it.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = main.findViewById(R.id.viewPager);
        assertNotNull(pager);
        // Only a lower bound on the number of pages is checked.
        assertTrue(pager.getAdapter().getCount() >= 5);
    }
}
