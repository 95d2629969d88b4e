package app.ui.fragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldetor.music.musicplayer.R;
import com.zaldetor.musicplayer.application.MyApplication;
import com.zaldetor.musicplayer.ui.activity.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.host.MediaLibrary;
import app.host.WavWriter;
import app.model.Folder;

/**
 * Test support for the library screens: a media library of four tagged songs in three folders
 * (rock: Alpha and Beta by Artist A on Album A, genre Rock; jazz: Gamma by Artist B on Album B,
 * genre Jazz; pop: Delta by Artist C on Album C, genre Pop), the main screen launched over it,
 * and the waits, look-ups and row clicks the tests use.
 */
public final class LibraryScreens {

    private LibraryScreens() {
    }

    /** Writes the four songs under root and registers them as the device's media library. */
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

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper, letting background tasks run, until condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
            idle();
        }
    }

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

    /** Lays the list out so that its rows exist. */
    public static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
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
}
