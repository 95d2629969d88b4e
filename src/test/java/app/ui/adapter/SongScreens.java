package app.ui.adapter;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zaldetor.music.musicplayer.R;
import com.zaldetor.musicplayer.service.SongService;
import com.zaldetor.musicplayer.ui.activity.MainActivity;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Test helper: drives a song list as a user does (waits for it to load, taps a row, opens a row's
 * menu) and waits for the main looper and the app's background tasks.
 */
public final class SongScreens {

    private SongScreens() {
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until condition holds (background tasks post their results there). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not met in 10 s");
    }

    /** The list once it holds count rows, laid out so its rows exist. */
    public static RecyclerView loaded(BooleanSupplier listFound, java.util.function.Supplier<RecyclerView> list, int count) {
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
    public static RecyclerView list(android.app.Activity activity, int id, int count) {
        return loaded(() -> activity.findViewById(id) != null, () -> (RecyclerView) activity.findViewById(id), count);
    }

    /**
     * Runs an intent the app sent to SongService through a real SongService. While a song plays,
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
        return Robolectric.buildService(SongService.class, intent).create().startCommand(0, 1).get();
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

    public static void layout(RecyclerView view) {
        idle();
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
    }

    public static View row(RecyclerView list, int position) {
        layout(list);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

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
}
