package app.host;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldetor.music.musicplayer.R;
import com.zaldetor.musicplayer.application.MyApplication;
import com.zaldetor.musicplayer.service.SongService;
import com.zaldetor.musicplayer.ui.activity.MainActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import app.model.Folder;
import app.ui.adapter.SongAdapter;

/**
 * Host helper (tests and the start example): a media library of tagged songs, the main screen
 * launched over it, the waits for the app's background work, and reading and driving what a
 * screen shows (lists and their rows, a song row's menu, touches).
 */
public final class Screen {

    private Screen() {
    }

    // ------------------------------------------------------------------ library and launch

    /**
     * Writes four songs in three folders under root and registers them as the device's media
     * library: rock: Alpha and Beta by Artist A on Album A, genre Rock; jazz: Gamma by Artist B on
     * Album B, genre Jazz; pop: Delta by Artist C on Album C, genre Pop.
     */
    public static void registerLibrary(File root) throws Exception {
        File rock = new File(root, "rock");
        File jazz = new File(root, "jazz");
        File pop = new File(root, "pop");
        assertTrue(rock.mkdirs() && jazz.mkdirs() && pop.mkdirs());
        WavWriter.write(new File(rock, "Alpha.wav"), 3000, "Alpha", "Artist A", "Album A", "Rock");
        WavWriter.write(new File(rock, "Beta.wav"), 4000, "Beta", "Artist A", "Album A", "Rock");
        WavWriter.write(new File(jazz, "Gamma.wav"), 5000, "Gamma", "Artist B", "Album B", "Jazz");
        WavWriter.write(new File(pop, "Delta.wav"), 3500, "Delta", "Artist C", "Album C", "Pop");
        MediaLibrary.register(root);
        // The folder list lives in static fields that outlast one test's application.
        MyApplication.isLoaded = false;
        MyApplication.isLoading = false;
        MyApplication.folders = new ArrayList<Folder>();
    }

    /** The main screen, storage permissions granted, with the home tabs loaded. */
    public static MainActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /** The main screen as launch() gives it, then ms of the main looper's clock let pass. */
    public static MainActivity launch(long ms) {
        MainActivity main = launch();
        idle(ms);
        return main;
    }

    // ------------------------------------------------------------------ waits

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper and lets ms of its clock pass (delayed posts, animations). */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Idles the main looper until condition holds, letting AsyncTasks on the pool finish; false
     * when it still doesn't hold after timeoutMs.
     */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
    }

    /** Idles the main looper, letting background tasks run, until condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        try {
            if (!idleUntil(condition, 10000)) {
                fail("condition not met in 10 s");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new AssertionError(e);
        }
    }

    // ------------------------------------------------------------------ fragments

    /** The first added fragment of type, searched in the activity and every child manager. */
    public static <T> T find(MainActivity main, Class<T> type) {
        return find(main.getSupportFragmentManager(), type);
    }

    private static <T> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment) && fragment.isAdded()) return type.cast(fragment);
            if (fragment.isAdded()) {
                T child = find(fragment.getChildFragmentManager(), type);
                if (child != null) return child;
            }
        }
        return null;
    }

    /** The fragment on top of the activity's main container. */
    public static Fragment top(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.myLayout);
    }

    // ------------------------------------------------------------------ lists

    /** The list once it holds count rows, laid out so its rows exist. */
    public static RecyclerView loaded(BooleanSupplier listFound, Supplier<RecyclerView> list, int count) {
        waitFor(() -> listFound.getAsBoolean() && list.get().getAdapter() != null
                && list.get().getAdapter().getItemCount() == count);
        RecyclerView view = list.get();
        layout(view);
        return view;
    }

    /** The songs tab of the home screen once it lists count songs. */
    public static RecyclerView songsTab(MainActivity activity, int count) {
        return list(activity, R.id.rvAllSong, count);
    }

    /** The list with this id on the activity's screen once it holds count rows. */
    public static RecyclerView list(Activity activity, int id, int count) {
        return loaded(() -> activity.findViewById(id) != null, () -> (RecyclerView) activity.findViewById(id), count);
    }

    /** Lays the list out (after idling the main looper) so that its rows exist. */
    public static void layout(RecyclerView list) {
        idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
    }

    /** Scrolls list to position and clicks that row, letting 500 ms pass after each. */
    public static void clickRow(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle(500);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        row.itemView.performClick();
        idle(500);
    }

    /** The row at position, laid out. */
    public static View row(RecyclerView list, int position) {
        layout(list);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    /** The row of list whose R.id.tv_title (or the given title view) shows text. */
    public static RecyclerView.ViewHolder row(RecyclerView list, int titleId, String text) {
        layout(list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder == null) continue;
            TextView title = holder.itemView.findViewById(titleId);
            if (title != null && text.contentEquals(title.getText())) return holder;
        }
        throw new AssertionError("no row shows " + text + ", rows: " + titles(list, titleId));
    }

    public static RecyclerView.ViewHolder row(RecyclerView list, String text) {
        return row(list, R.id.tv_title, text);
    }

    /** The texts the rows of list show in their title views, in row order. */
    public static List<String> titles(RecyclerView list, int titleId) {
        layout(list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            TextView title = holder == null ? null : holder.itemView.findViewById(titleId);
            titles.add(title == null ? null : title.getText().toString());
        }
        return titles;
    }

    public static List<String> titles(RecyclerView list) {
        return titles(list, R.id.tv_title);
    }

    /** Texts of the TextViews with id textId in the rows the list shows, in row order. */
    public static List<String> rowTexts(RecyclerView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView text = row.findViewById(textId);
            if (text != null && text.isShown()) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    /** The non-empty texts of every shown TextView under view, in layout order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            if (!text.isEmpty()) {
                texts.add(text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    // ------------------------------------------------------------------ song rows

    /** Taps the row: the song at position starts playing. */
    public static void tap(RecyclerView list, int position) {
        row(list, position).performClick();
        idle();
    }

    /**
     * Taps the row's more button and returns the song sheet it opens. The sheet ignores a tap that
     * comes within 500 ms of the previous one on the same list, so this waits that long first.
     */
    public static Dialog openMenu(RecyclerView list, int position) {
        SongAdapter adapter = (SongAdapter) list.getAdapter();
        while (System.currentTimeMillis() - adapter.lastClickTime < 510) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        Dialog before = ShadowDialog.getLatestDialog();
        row(list, position).findViewById(R.id.img_more).performClick();
        idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        if (sheet == null || sheet == before || !sheet.isShowing()) {
            fail("no song sheet opened");
        }
        return sheet;
    }

    /** Opens the row's sheet and taps the action with the given id in it. */
    public static void runAction(RecyclerView list, int position, int actionId) {
        Dialog sheet = openMenu(list, position);
        View action = sheet.findViewById(actionId);
        assertNotNull(action);
        action.performClick();
        idle();
    }

    // ------------------------------------------------------------------ service

    private static ServiceController<SongService> service;
    private static int startId;

    /**
     * Runs an intent the app sent to SongService as Android does: the first one creates the
     * service, later ones go to the same service's onStartCommand (a new test's application starts
     * a new one; nothing in the app stops the service). While a song plays,
     * the mini bar turns the cover with an endless animation that asks for a frame after every
     * frame, and each frame moves Robolectric's clock on, so idling would play the songs to their
     * end: animations are switched off as the developer option "animator duration scale: off" does.
     */
    public static SongService runService(Intent intent) {
        try {
            ValueAnimator.class.getMethod("setDurationScale", float.class).invoke(null, 0f);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        if (service == null || service.get().getApplication() != RuntimeEnvironment.getApplication()) {
            service = Robolectric.buildService(SongService.class, intent).create();
        }
        return service.withIntent(intent).startCommand(0, ++startId).get();
    }

    /** The next intent the app sent to SongService with this action (earlier ones are skipped), or null. */
    public static Intent nextServiceIntent(String action) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ touches

    /** One touch event of the given action at (x, y) in view's coordinates, sent to view. */
    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
