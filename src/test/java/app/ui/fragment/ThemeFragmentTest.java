/*
 * Checks the theme screen, reached from the navigation's theme item, with Robolectric. Choosing a
 * built-in background or a gallery picture opens ThemeEditFragment. Its brightness seek bar, blur
 * switch and apply button produce the theme photo file and the SHARE_THEME_INDEX preference. The
 * screen on top is found through the fragment in R.id.myLayout. Results are read from three
 * places: the file returned by AppUtils.getThemePhotoFile, the preference, and
 * ThemeFragment.selectedIndex. After apply, the test polls with waitUntil until the theme list is
 * back before asserting.
 */
package app.ui.fragment;

import static app.host.Screen.clickRow;
import static app.host.Screen.idle;
import static app.host.Screen.launch;
import static app.host.Screen.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.zaldetor.music.musicplayer.R;
import com.zaldetor.musicplayer.ui.activity.MainActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.host.MediaLibrary;
import app.ui.util2.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class ThemeFragmentTest {

    /**
     * Gives each test a fresh music folder and a place for the picked picture, both removed
     * afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private SharedPreferences prefs;
    private File themePhoto;

    @Before
    public void setUp() throws Exception {
        // One song gives MainActivity a library to load. The built-in images come from the theme/
        // asset folder, as theme/3.jpg and theme/5.jpg below show.
        MediaLibrary.registerSongs(tmp.newFolder("music"), 1);
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("SHARE_PREFERENCES", Context.MODE_PRIVATE);
        // Only the file's location is taken here. Success is judged by its length becoming
        // positive, and the first test asserts it does not exist yet.
        themePhoto = AppUtils.getThemePhotoFile(app);
    }

    @Test
    public void builtInBackgroundDarkenedAndBlurredBecomesTheThemePhoto() throws Exception {
        MainActivity main = launch(500);
        ThemeFragment themes = openThemes(main);
        assertEquals(9, themes.themeAdapter.getItemCount());
        assertFalse(themePhoto.exists());

        // Row 2 counts from zero, so it is the third built-in image. That is why imagePath is
        // theme/3.jpg and the stored index after apply is 2.
        clickRow(themes.themeRecycler, 2);
        ThemeEditFragment edit = (ThemeEditFragment) top(main, ThemeEditFragment.class);
        assertEquals("theme/3.jpg", edit.imagePath);
        assertTrue(edit.sourceBitmap != null);

        SeekBar brightness = edit.getView().findViewById(R.id.seek_bar_brightness);
        // Dragging from the right edge to the middle moves brightness off its end. The check only
        // needs a value strictly between 0 and 255, so the exact pixel-to-progress mapping does
        // not matter.
        drag(brightness, brightness.getWidth() - 1, brightness.getWidth() / 2f);
        assertTrue(String.valueOf(edit.brightness), edit.brightness < 255 && edit.brightness > 0);
        edit.getView().findViewById(R.id.btn_blur).performClick();
        idle(500);
        assertTrue(edit.blurEnabled);
        // getCreatedFromResId names the drawable the switch image was loaded from, which shows it
        // was redrawn in its pressed form.
        assertEquals(R.drawable.ic_switch_press, shadowOf(edit.blurSwitch.getDrawable()).getCreatedFromResId());

        edit.getView().findViewById(R.id.btn_apply).performClick();
        // The file and preference are read only once the theme list is back on top.
        waitUntil(() -> top(main) instanceof ThemeFragment);
        assertTrue(themePhoto.length() > 0);
        assertEquals(2, prefs.getInt("SHARE_THEME_INDEX", -5));
        // themes is the instance captured before the editor opened. This checks that it holds the
        // new index.
        assertEquals(2, themes.selectedIndex);
    }

    @Test
    public void ownPictureIsPickedEditedAndAppliedAsThemeMinusOne() throws Exception {
        // A starting index of 4 makes the change to -1 visible. The getInt default of -5 below
        // marks a key that is missing.
        prefs.edit().putInt("SHARE_THEME_INDEX", 4).apply();
        File picture = tmp.newFile("holiday.jpg");
        // Copying a bundled image gives the picker result a real, decodable JPEG behind a file:
        // URI.
        try (InputStream in = app.getAssets().open("theme/5.jpg")) {
            Files.copy(in, picture.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        MainActivity main = launch(500);
        ThemeFragment themes = openThemes(main);

        themes.getView().findViewById(R.id.btn_add).performClick();
        idle(500);
        // peek leaves the intent queued. The same intent is handed back to receiveResult, which
        // pairs it with the request code the fragment used.
        Intent pick = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        idle(500);

        ThemeEditFragment edit = (ThemeEditFragment) top(main, ThemeEditFragment.class);
        // Position -1 marks an editor opened for a picked picture rather than a built-in row, and
        // apply stores that -1 as the theme index.
        assertEquals(-1, edit.position);
        assertTrue(edit.sourceBitmap != null);
        edit.getView().findViewById(R.id.btn_apply).performClick();
        waitUntil(() -> top(main) instanceof ThemeFragment);
        assertTrue(themePhoto.length() > 0);
        assertEquals(-1, prefs.getInt("SHARE_THEME_INDEX", -5));
        assertEquals(-1, themes.selectedIndex);
    }

    @Test
    public void backOrAPickWithoutPictureChangesNothing() {
        prefs.edit().putInt("SHARE_THEME_INDEX", 4).apply();
        MainActivity main = launch(500);
        ThemeFragment themes = openThemes(main);

        // Back from the editor leaves without applying.
        clickRow(themes.themeRecycler, 6);
        // The typed top() asserts the editor is in front. Its return value is not needed.
        top(main, ThemeEditFragment.class);
        main.onBackPressed();
        idle(500);
        top(main, ThemeFragment.class);
        // The index is still the 4 set before launch, and no photo file was written.
        assertEquals(4, prefs.getInt("SHARE_THEME_INDEX", -5));
        assertFalse(themePhoto.exists());

        // A picker that answers without a picture shows the error and opens no editor.
        themes.getView().findViewById(R.id.btn_add).performClick();
        idle(500);
        Intent pick = shadowOf(main).peekNextStartedActivityForResult().intent;
        // An OK result with an empty Intent carries no data URI.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent());
        idle(500);
        assertEquals(main.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        top(main, ThemeFragment.class);
        assertFalse(themePhoto.exists());
    }

    private ThemeFragment openThemes(MainActivity main) {
        main.findViewById(R.id.layoutNavTheme).performClick();
        idle(500);
        return (ThemeFragment) top(main, ThemeFragment.class);
    }

    /**
     * Returns the fragment now in R.id.myLayout, or null. It is typed Object, so callers use
     * instanceof or the typed overload below.
     */
    private static Object top(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.myLayout);
    }

    /**
     * On a mismatch, the actual fragment's toString becomes the message, naming the screen that is
     * really on top.
     */
    private static Object top(MainActivity main, Class<?> type) {
        Object top = top(main);
        assertTrue(String.valueOf(top), type.isInstance(top));
        return top;
    }

    /** Waits (up to a minute: the photo is encoded as JPEG on a background thread) for condition. */
    private static void waitUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // 3000 rounds of 20 ms sleeps make up the minute. Each round also runs idle(500), so
        // main-thread callbacks posted when the background work ends are processed. The final
        // assertion reports a timeout.
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle(500);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Sends down, two moves (halfway and at the target) and up, all at mid-height, so the SeekBar
     * tracks a drag and takes progress from the final x. The closing idle lets listeners run.
     */
    private static void drag(SeekBar seekBar, float fromX, float toX) {
        float y = seekBar.getHeight() / 2f;
        touch(seekBar, MotionEvent.ACTION_DOWN, fromX, y);
        touch(seekBar, MotionEvent.ACTION_MOVE, (fromX + toX) / 2f, y);
        touch(seekBar, MotionEvent.ACTION_MOVE, toX, y);
        touch(seekBar, MotionEvent.ACTION_UP, toX, y);
        idle(500);
    }
}
