/*
 * Robolectric tests for the settings screen: choosing a language, the headset switch and the
 * add-widget guide. They read the app's SHARE_PREFERENCES file directly to check what each tap
 * stored. openSettings and waitForTop reach a screen by tapping the nav item, idling and asserting
 * the type of the fragment in myLayout. The language test changes the process-wide default Locale,
 * so setUp saves it and tearDown puts it back for the tests that follow.
 */
package app.ui.fragment;

import static app.host.Screen.idle;
import static app.host.Screen.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zaldetor.music.musicplayer.R;
import com.zaldetor.musicplayer.ui.activity.MainActivity;

import java.util.Locale;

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
import org.robolectric.shadows.ShadowDialog;

import app.host.MediaLibrary;

/**
 * Each test launches MainActivity over a newly registered music folder and reaches the settings
 * through the nav item.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    /**
     * JUnit creates a new directory before each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private SharedPreferences prefs;
    private Locale defaultLocale;

    @Before
    public void setUp() throws Exception {
        MediaLibrary.registerSongs(tmp.newFolder("music"), 1);
        app = RuntimeEnvironment.getApplication();
        // The same preferences file the app writes, so the asserts see each stored value directly.
        prefs = app.getSharedPreferences("SHARE_PREFERENCES", Context.MODE_PRIVATE);
        defaultLocale = Locale.getDefault();
    }

    @After
    public void tearDown() {
        // Restores the default Locale, which the language test changes for the whole process.
        Locale.setDefault(defaultLocale);
    }

    @Test
    public void chosenLanguageIsStoredAndAppliedWhenTheScreenIsRebuilt() {
        // The controller is kept because, after a recreate, controller.get() returns the new
        // activity; a plain launch would leave only the first one.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle(500);
        MainActivity first = controller.get();
        SettingsFragment settings = openSettings(first);

        settings.getView().findViewById(R.id.layout_language).performClick();
        idle(500);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView languages = dialog.findViewById(R.id.rvLanguage);
        // The entries are en, de, es, fr, ...; the device language (English) is checked.
        languages.scrollToPosition(3);
        idle(500);
        assertTrue(((RadioButton) languages.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.rbLanguage)).isChecked());
        // Position 3 is the fourth entry, which the stored value below shows is "fr".
        languages.findViewHolderForAdapterPosition(3).itemView.performClick();
        idle(500);

        assertEquals("fr", prefs.getString("SHARE_LANGUAGE", null));
        // Picking a language closes the dialog.
        assertFalse(dialog.isShowing());
        MainActivity recreated = controller.get();
        // The activity is rebuilt after the choice, so the controller now holds a new instance.
        assertNotSame(first, recreated);
        assertEquals("fr", recreated.getResources().getConfiguration().locale.getLanguage());
        // The choice is applied to the rebuilt activity's configuration and to the default Locale,
        // which tearDown restores.
        assertEquals("fr", Locale.getDefault().getLanguage());
    }

    @Test
    public void headsetSwitchFlipsTheUnplugSettingBothWays() {
        MainActivity main = launch(500);
        SettingsFragment settings = openSettings(main);
        // On until the user turns it off.
        assertEquals(R.drawable.ic_switch_press, shadowOf(settings.headsetSwitch.getDrawable()).getCreatedFromResId());

        settings.getView().findViewById(R.id.layout_headset).performClick();
        idle(500);
        // The fallback true is the opposite of what is expected, so a missing key would fail this
        // check.
        assertFalse(prefs.getBoolean("PREF_HEADSET", true));
        assertEquals(R.drawable.ic_switch_normal, shadowOf(settings.headsetSwitch.getDrawable()).getCreatedFromResId());

        settings.getView().findViewById(R.id.layout_headset).performClick();
        idle(500);
        // The fallback false is the opposite of what is expected, so this check proves true was
        // stored.
        assertTrue(prefs.getBoolean("PREF_HEADSET", false));
        assertEquals(R.drawable.ic_switch_press, shadowOf(settings.headsetSwitch.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void addWidgetGuideWalksThroughItsPagesWhenTheLauncherCannotPin() {
        MainActivity main = launch(500);
        SettingsFragment settings = openSettings(main);
        settings.getView().findViewById(R.id.layout_add_widget).performClick();
        AddWidgetFragment addWidget = (AddWidgetFragment) waitForTop(main, AddWidgetFragment.class);
        View screen = addWidget.getView();

        // The standard-widget button hides the first layout and shows the pager with its steps.
        screen.findViewById(R.id.btn_widget_standard).performClick();
        idle(500);
        assertEquals(View.GONE, addWidget.firstLayout.getVisibility());
        assertEquals(View.VISIBLE, addWidget.secondLayout.getVisibility());
        ViewPager pager = addWidget.widgetPager;
        assertEquals(4, pager.getAdapter().getCount());
        // Three taps on next move from page 0 to pages 1, 2 and 3, and next stays visible before
        // each tap.
        for (int page = 1; page <= 3; page++) {
            assertEquals(View.VISIBLE, addWidget.nextText.getVisibility());
            addWidget.nextText.performClick();
            idle(500);
            assertEquals(page, pager.getCurrentItem());
        }
        // On the last of the four pages, next is hidden and only the got-it button is shown.
        assertEquals(View.GONE, addWidget.nextText.getVisibility());
        assertEquals(View.VISIBLE, addWidget.gotItText.getVisibility());
        String[] steps = main.getResources().getStringArray(R.array.widget_guide_steps);
        // The last page shows its counter "4/4" and the fourth string of the steps array.
        assertTrue(showsText(pager, "4/4") && showsText(pager, steps[3]));

        addWidget.gotItText.performClick();
        idle(500);
        // Got-it returns the pager to page 0 and brings back the first layout.
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.VISIBLE, addWidget.firstLayout.getVisibility());
        assertEquals(View.GONE, addWidget.secondLayout.getVisibility());
    }

    private static boolean showsText(ViewPager pager, String text) {
        // Only pages the pager keeps attached are searched, which includes the current page.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            TextView step = page.findViewById(R.id.tv_step_widget);
            TextView guide = page.findViewById(R.id.tv_guide_widget);
            // contentEquals compares the text with any CharSequence, so styled text matches too.
            if (text.contentEquals(step.getText()) || text.contentEquals(guide.getText())) {
                return true;
            }
        }
        return false;
    }

    private SettingsFragment openSettings(MainActivity main) {
        main.findViewById(R.id.layoutNavSetting).performClick();
        // Taps the nav item, then checks the settings fragment is now in myLayout before returning
        // it.
        return (SettingsFragment) waitForTop(main, SettingsFragment.class);
    }

    private static Object waitForTop(MainActivity main, Class<?> type) {
        idle(500);
        // The fragment in myLayout is the one shown, since each screen is swapped into that
        // container.
        Object top = main.getSupportFragmentManager().findFragmentById(R.id.myLayout);
        // The message on failure names the fragment that was found instead.
        assertTrue(String.valueOf(top), type.isInstance(top));
        return top;
    }
}
