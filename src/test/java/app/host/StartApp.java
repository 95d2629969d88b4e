/*
 * Runs the app's launch path in a Robolectric sandbox over a folder of audio files, prints what
 * the home screen shows and saves it as a PNG where native drawing is possible. Runner builds the
 * sandbox's properties before any test runs, and switches on native graphics when canDraw finds
 * the runtime library. start registers the folder with MediaLibrary, then walks splash, Dexter's
 * permission prompt and MainActivity in that order, running each started SongService intent
 * through Screen.runService. It waits for loading to end, prints each tab, checks generated titles
 * and hands off to savePng. tearDown clears Dexter's static instance between runs.
 */
package app.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.DexterActivity;
import com.zaldetor.music.musicplayer.R;
import com.zaldetor.musicplayer.service.SongService;
import com.zaldetor.musicplayer.ui.activity.MainActivity;
import com.zaldetor.musicplayer.ui.activity.SplashScreenActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.internal.SandboxTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import app.ui.fragment.HomeFragment;

/**
 * The start command (README "Start"): starts the launcher activity on a folder of audio files,
 * grants the storage permissions at the prompt as a user would, follows into MainActivity and
 * prints what the home screen shows: the tab titles and the texts of each tab's list. Where this
 * machine's Robolectric can draw (its native runtime is on the class path for this OS and CPU)
 * the run uses native graphics and saves the screen as a PNG; elsewhere it says so and goes on.
 *
 * <pre>
 * mvn -B -q test -Dtest=StartApp -Dmusic.folder=/path/to/folder [-Dmusic.png=/path/to/screen.png]
 * </pre>
 * Without music.folder it generates three tagged WAV files itself, so it also runs as a test.
 */
@RunWith(StartApp.Runner.class)
@Config(qualifiers = "w411dp-h891dp", shadows = {ShadowDeviceEqualizer.class, ShadowDeviceBassBoost.class})
public class StartApp {

    /** Runs the class with native graphics where the native runtime exists for this machine. */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            // Binding Properties into the injector makes the sandbox read its settings, graphics
            // mode included, from the set built below rather than from the system properties
            // alone.
            super(testClass, SandboxTestRunner.defaultInjector().bind(Properties.class, properties()).build());
        }

        private static Properties properties() {
            // All system properties are copied so other -D options still reach Robolectric, and
            // graphicsMode is only added when absent, so an explicit
            // -Drobolectric.graphicsMode=LEGACY keeps legacy drawing.
            Properties properties = new Properties();
            properties.putAll(System.getProperties());
            if (canDraw() && properties.getProperty("robolectric.graphicsMode") == null) {
                properties.setProperty("robolectric.graphicsMode", GraphicsMode.Mode.NATIVE.name());
            }
            return properties;
        }
    }

    /** True when Robolectric's native runtime library for this OS and CPU is on the class path. */
    static boolean canDraw() {
        String os = System.getProperty("os.name", "").toLowerCase();
        String arch = System.getProperty("os.arch", "").toLowerCase();
        // For example os.name "Mac OS X" with os.arch "arm64" gives "native/mac/aarch64/", and
        // Linux with "amd64" gives "native/linux/x86_64/"; any other arch name is used unchanged.
        String dir = "native/" + (os.contains("mac") ? "mac" : os.contains("win") ? "windows" : "linux") + "/"
                + (arch.equals("amd64") ? "x86_64" : arch.equals("arm64") ? "aarch64" : arch) + "/";
        // Every library file name is tried in that one directory, and the first one found on the
        // class path answers true.
        for (String name : new String[]{"librobolectric-nativeruntime.so", "librobolectric-nativeruntime.dylib",
                "robolectric-nativeruntime.dll"}) {
            if (StartApp.class.getClassLoader().getResource(dir + name) != null) {
                return true;
            }
        }
        return false;
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        // Dexter keeps its instance in a static field; clearing it lets a later test in the same
        // JVM build its own instead of reusing this one.
        ReflectionHelpers.setStaticField(Dexter.class, "instance", null);
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String folderName = System.getProperty("music.folder");
        List<String> generated = new ArrayList<>();
        File folder;
        // With no folder given, three tagged WAV files are written, and their titles are kept in
        // generated for the check at the end.
        if (folderName == null || folderName.isEmpty()) {
            folder = tmp.newFolder("music");
            WavWriter.write(new File(folder, "Morning Light.wav"), 3000, "Morning Light", "Ada", "First Album", "Pop");
            WavWriter.write(new File(folder, "Night Drive.wav"), 4000, "Night Drive", "Ben", "Second Album", "Rock");
            WavWriter.write(new File(folder, "River Song.wav"), 5000, "River Song", "Cleo", "First Album", "Folk");
            generated.addAll(Arrays.asList("Morning Light", "Night Drive", "River Song"));
        } else {
            // The absolute path makes the printed folder and the registration independent of the
            // working directory.
            folder = new File(folderName).getAbsoluteFile();
            assertTrue("no such folder: " + folder, folder.isDirectory());
        }
        MediaLibrary.register(folder);
        int indexed;
        // The count of audio rows the media store holds after registration decides later whether
        // the wait expects song rows; a null cursor counts as zero.
        try (Cursor cursor = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID}, null, null, null)) {
            indexed = cursor == null ? 0 : cursor.getCount();
        }
        System.out.println("Music folder: " + folder + " (" + indexed + " audio files)");

        // The launcher: Dexter's prompt asks for storage access, and the user allows it.
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // The splash's started services are drained before reading its next activity, so
        // SongService exists before the prompt is answered.
        runStartedServices(app);
        Intent prompt = shadowOf(splash.get()).getNextStartedActivity();
        // The splash must open Dexter's prompt first; any other activity fails the run here.
        assertEquals(DexterActivity.class.getName(), prompt.getComponent().getClassName());
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, prompt).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(dexter).getLastRequestedPermission();
        System.out.println("Permission prompt: " + String.join(", ", request.requestedPermissions) + " -> allowed");
        // Granting in the shadow application first means the app's own permission checks see the
        // grant once Dexter reports the result, as after a user's tap on allow.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        // Letting the splash delay pass runs its delayed start of the next activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashScreenActivity.SPLASH_DELAY));

        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        runStartedServices(app);
        RecyclerView songs = main.findViewById(R.id.rvAllSong);
        // Loading counts as done when the progress bar view exists, no view with its id is shown,
        // and, unless the library is empty, the songs list has rows; the result is ignored, so
        // after 15 s the run prints whatever is shown.
        Screen.idleUntil(() -> main.findViewById(R.id.progressBar) != null
                && !anyShown(main.getWindow().getDecorView(), R.id.progressBar)
                && (indexed == 0 || songs.getChildCount() > 0), 15000);
        // One more second of the looper's clock lets delayed posts after loading settle before
        // texts are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        System.out.println("Home screen:");
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.myLayout);
        assertTrue(home instanceof HomeFragment);
        ViewPager pager = main.findViewById(R.id.viewPager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>"; a page
            // not yet created, or without a view, prints as an empty list.
            Fragment page = home.getChildFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + i);
            View list = page == null || page.getView() == null ? null : firstList(page.getView());
            List<String> texts = list == null ? new ArrayList<String>() : Screen.visibleTexts(list);
            System.out.println("  [" + pager.getAdapter().getPageTitle(i) + "] " + String.join(" | ", texts));
        }
        System.out.println("  [mini bar] " + String.join(" | ", Screen.visibleTexts(main.findViewById(R.id.minibarHome))));
        // Titles are only checked for generated files, whose order is known; rowTexts reads the
        // shown rows in child order.
        if (!generated.isEmpty()) {
            assertEquals(generated, Screen.rowTexts(songs, R.id.tv_title));
        }
        savePng(main);
    }

    /** Services the app started run as they would on a phone (the splash asks for the ads). */
    private static void runStartedServices(Application app) {
        // Every started-service intent is drained; only SongService ones are run, and the others
        // are dropped.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (SongService.class.getName().equals(intent.getComponent().getClassName())) {
                Screen.runService(intent);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean anyShown(View view, int id) {
        // isShown is true only when the view and all its ancestors are visible, so a bar inside a
        // hidden parent does not count.
        if (view.getId() == id && view.isShown()) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (anyShown(((ViewGroup) view).getChildAt(i), id)) {
                    return true;
                }
            }
        }
        return false;
    }

    // Depth-first in layout order, so a page holding several lists reports its first one.
    private static View firstList(View view) {
        if (view instanceof RecyclerView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = firstList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void skipLayoutAnimations(View view) {
        // Both a view's own animation and a group's layout animation are cleared, down the whole
        // tree.
        view.clearAnimation();
        if (view instanceof ViewGroup) {
            ((ViewGroup) view).setLayoutAnimation(null);
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                skipLayoutAnimations(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Saves the screen as a PNG when this run draws with native graphics; else says why not. */
    private static void savePng(MainActivity main) {
        // The registry holds the mode this sandbox actually runs in, which is Runner's choice or
        // the user's property.
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE) {
            System.out.println("No PNG: this run draws no pixels (Robolectric's native graphics runtime is not"
                    + " on the class path for " + System.getProperty("os.name") + "/" + System.getProperty("os.arch")
                    + ", or robolectric.graphicsMode was set).");
            return;
        }
        // The default path is resolved against the working directory, which under Maven is the
        // project folder.
        File png = new File(System.getProperty("music.png", "target/start-screen.png")).getAbsoluteFile();
        try {
            // The rows are drawn in place: the lists' slide-in, which a phone runs over its
            // first frames, does not advance in a single drawing here, so it is skipped.
            View root = main.getWindow().getDecorView();
            skipLayoutAnimations(root);
            // The bitmap takes the decor view's laid-out size; a zero size makes createBitmap
            // throw, which the catch below turns into a message.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The parent folder is created so a music.png in a new directory can be written.
            png.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen saved: " + png + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
        } catch (Throwable e) {
            System.out.println("No PNG: drawing the screen failed here: " + e);
        }
    }
}
