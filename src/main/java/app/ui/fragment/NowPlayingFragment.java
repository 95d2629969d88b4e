/*
 * Drives the now-playing screen of the music player. It shows the current song that AppUtils loads
 * and mirrors the play state from the static SongService.isPlaying flag, using a rotating album
 * image and a sine-wave view. It turns button taps into service intents, dialogs or database
 * writes. onViewCreated binds the views, builds the rotation animator and the Handler/runnable
 * pair, then calls updateUi, updateRepeatIcon and updateTimerIcon, and onDestroyView undoes the
 * runnable and both animations. A single onClick switch handles every button: it opens bottom
 * sheets for the playing queue, playlists and a song menu, plus plain dialogs for the sleep timer
 * and volume. Favorite state is not kept in a field; it is read again from the TABLE_FAVORITE
 * table each time it is shown.
 */
package app.ui.fragment;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zaldetor.music.musicplayer.R;
import com.zaldetor.musicplayer.equalizer.VerticalSeekbarCustom;
import com.zaldetor.musicplayer.receiver.AlarmReceiver;
import com.zaldetor.musicplayer.service.SongService;
import com.zaldetor.musicplayer.ui.activity.MainActivity;
import com.zaldetor.musicplayer.ui.view.DynamicSineWaveView;
import com.zaldetor.musicplayer.ui.view.HorizontalProgressWheelView;

import app.db.SongDao;
import app.db.SongDbHelper;
import app.media.util.AdBinder;
import app.media.util.MediaUtils;
import app.media.util.PreferenceUtils;
import app.model.Category;
import app.model.Song;
import app.permission.FragmentBase;
import app.touch.SwipeTouchCallback;
import app.ui.adapter.PlayingQueueAdapter;
import app.ui.adapter.PlaylistAdapter;
import app.ui.util2.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the click listener for every button bound in onViewCreated, so all of those
 * taps arrive at onClick.
 */
public class NowPlayingFragment extends FragmentBase implements View.OnClickListener {
    public static final int ZERO_VALUE = 0;
    /**
     * Holds the sleep-timer countdown started by the timer dialog; it stays null until that dialog
     * finds a saved end time more than a second away.
     */
    public CountDownTimer countDownTimer;
    public ImageView albumArt;
    public ImageView favoriteIcon;
    public ImageView playIcon;
    public RecyclerView recyclerView;
    public ImageView repeatIcon;
    public ImageView shuffleIcon;
    public SeekBar seekBar;
    public AlarmManager alarmManager;
    public AudioManager audioManager;
    /**
     * Backing list for the queue adapter; the queue dialog clears and refills this same instance
     * before handing it to a new adapter.
     */
    public List<Song> songs = new ArrayList<>();
    public ItemTouchHelper itemTouchHelper;
    public DynamicSineWaveView waveView;
    /**
     * Playing index read when the queue dialog opens; it stays -1 from the constructor until then.
     */
    public int currentPosition;
    public ImageView timerIcon;
    public PlayingQueueAdapter nowPlayingAdapter;
    /**
     * timerProgress and timerMinutes are both reset to 15 each time the timer dialog opens, before
     * the wheel listener can change them.
     */
    public float timerProgress = 0.0f;
    public int timerMinutes = 0;
    public ObjectAnimator rotateAnimator;
    public TextView artistView;
    /**
     * Recreated in onViewCreated and set to null in onDestroyView together with progressRunnable;
     * code that posts to it checks for null first.
     */
    public Handler handler = new Handler();
    public Runnable progressRunnable;
    public TextView timeEndView;
    public TextView timeStartView;
    public TextView titleView;

    public NowPlayingFragment() {
        countDownTimer = null;
        currentPosition = -1;
    }

    // Adds the current song, or the whole playing list when addPlayingList is set, to the playlist
    public final void addToPlaylist(Category playlist, Song song, boolean addPlayingList) {
        // The DAO is opened here and closed at the end of the method, after the toast and the
        // handler message.
        SongDao songDao = new SongDao(hostActivity);
        songDao.open();
        Activity activity;
        String message;
        // Single-song mode maps the DAO's result string to a message: "ADD_SONG_ERROR" gives the
        // error text, "ADD_SONG_AVAILABLE" means the song is already in the playlist, and any
        // other value counts as added.
        if (!addPlayingList) {
            String result = songDao.addSongToPlaylist(hostActivity, song, playlist.name);
            if (!result.equals("ADD_SONG_ERROR")) {
                if (!result.equals("ADD_SONG_AVAILABLE")) {
                    activity = hostActivity;
                    message = activity.getString(R.string.added_playlist);
                } else {
                    activity = hostActivity;
                    message = activity.getString(R.string.song_available_playlist);
                }
            } else {
                activity = hostActivity;
                message = activity.getString(R.string.error);
            }
        } else {
            // Whole-list mode copies the saved playing list into a new list and reports success
            // whatever the DAO did.
            ArrayList<Song> list = app.ui.util.AppUtils.newEmptyArrayList();
            list.addAll(AppUtils.loadPlayingList(hostActivity));
            songDao.addSongsToPlaylist(hostActivity, list, playlist.name);
            activity = hostActivity;
            message = activity.getString(R.string.added_playlist);
        }
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        // MainActivity.uiHandler is static and can be null, so the message is only sent when a
        // handler exists.
        Handler mainHandler = MainActivity.uiHandler;
        if (mainHandler != null) {
            mainHandler.sendEmptyMessage(8);
        }
        songDao.close();
    }

    /**
     * Builds a bottom sheet listing the playlists from MediaUtils; choosing a playlist or creating
     * one is handled by listeners that receive the dialog, the current song and the mode flag.
     */
    public final void showAddToPlaylistDialog(boolean addPlayingList) {
        Song currentSong = AppUtils.loadCurrentSong(hostActivity);
        // Only single-song mode needs a current song; with addPlayingList set, the dialog opens
        // even when no song is saved.
        if (!addPlayingList && currentSong == null) {
            return;
        }
        View dialogView = LayoutInflater.from(hostActivity).inflate(R.layout.dialog_list_playlist, null);
        BottomSheetDialog dialog = new BottomSheetDialog(hostActivity, R.style.dialogBottomSheet);
        dialog.setContentView(dialogView);
        ((View) dialogView.getParent()).setBackgroundColor(ZERO_VALUE);
        View createPlaylistButton = dialog.findViewById(R.id.layoutCreatePlaylistDialog);
        RecyclerView playlistView = (RecyclerView) dialog.findViewById(R.id.rvListPlaylistDialog);
        List<Category> playlists = MediaUtils.getPlaylists(hostActivity);
        PlaylistAdapter playlistAdapter = new PlaylistAdapter(hostActivity, playlists);
        playlistAdapter.itemClickListener = new DialogSelectListener(this, dialog, currentSong, addPlayingList);
        playlistView.setLayoutManager(new LinearLayoutManager(hostActivity));
        playlistView.setAdapter(playlistAdapter);
        createPlaylistButton.setOnClickListener(new CreatePlaylistDialogListener(this, dialog, currentSong, addPlayingList));
        dialog.show();
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View view) {
        Intent intent;
        // Each case ends in return, so no case falls through to the next one.
        switch (view.getId()) {
            case R.id.btn_hide:
                ((MainActivity) hostActivity).popCurrentFragment();
                return;
            case R.id.btn_more:
                // The song menu needs a current song; without one, only the error toast is shown.
                Song currentSong = AppUtils.loadCurrentSong(hostActivity);
                if (currentSong == null) {
                    app.ui.util.AppUtils.showFragmentToast(hostActivity, R.string.error, hostActivity, 0);
                    return;
                }
                View inflate = LayoutInflater.from(hostActivity).inflate(R.layout.dialog_more_now_playing, null);
                BottomSheetDialog dialog = new BottomSheetDialog(hostActivity, R.style.dialogBottomSheet);
                dialog.setContentView(inflate);
                ((View) inflate.getParent()).setBackgroundColor(ZERO_VALUE);
                ImageView songImg = (ImageView) dialog.findViewById(R.id.imgSongDialogSong);
                TextView tvSongTitle = (TextView) dialog.findViewById(R.id.tvTitleDialogSong);
                TextView tvArtist = (TextView) dialog.findViewById(R.id.tvArtistDialogSong);
                View detailsButton = dialog.findViewById(R.id.btn_detail);
                View btnAddToPlaylist = dialog.findViewById(R.id.btn_add_to_playlist);
                View btnShare = dialog.findViewById(R.id.btn_share);
                View btnSetAsRingtone = dialog.findViewById(R.id.btn_set_ringtone);
                View btnCut = dialog.findViewById(R.id.btn_cut);
                View btnFavorite = dialog.findViewById(R.id.btn_favorite);
                ImageView imgFavorite = (ImageView) dialog.findViewById(R.id.img_favorite);
                try {
                    // The cut button is offered only for paths ending in ".mp3", compared
                    // case-insensitively, so "a/b.MP3" yields ".mp3" and shows it. A path with no
                    // dot makes lastIndexOf return -1 and substring(-1) throw, and the catch then
                    // hides the button, as it also does for a null path.
                    String lowerCase = currentSong.path.substring(currentSong.path.lastIndexOf(".")).trim().toLowerCase();
                    if (lowerCase.equals(".mp3"))
                    {
                        btnCut.setVisibility(ZERO_VALUE);
                    }
                    else
                    {
                        btnCut.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    btnCut.setVisibility(View.GONE);
                }
                long duration = currentSong.duration;
                RequestOptions requestOptions = app.ui.util.AppUtils.defaultRequestOptions().placeholder(R.drawable.ic_songs_default);
                // Duration chooses the art source. Zero means the art is pulled from the file
                // itself and skips the memory cache; otherwise the URI from
                // MediaUtils.getAlbumArtUri is loaded with the duration as Glide's signature, so a
                // different value gives a different cache key.
                if (duration == ZERO_VALUE)
                {
                    Glide.with(hostActivity).load(MediaUtils.extractEmbeddedArt(currentSong.path)).apply(requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).priority(Priority.HIGH)).into(songImg);
                } else
                {
                    Glide.with(hostActivity).load(MediaUtils.getAlbumArtUri(currentSong.duration)).apply(requestOptions.signature(new ObjectKey(currentSong.duration))).into(songImg);
                }
                tvSongTitle.setText(currentSong.title);
                tvArtist.setText(currentSong.artist);
                boolean isFavorite;
                // A song counts as favorite when TABLE_FAVORITE holds at least one row with its
                // path; the database is opened only for this check and closed once the icon is
                // set.
                SQLiteDatabase HwietDatabase = new SongDbHelper(hostActivity).getWritableDatabase();
                Cursor query = HwietDatabase.query("TABLE_FAVORITE", new String[]{"SONG_PATH"}, "SONG_PATH=?", new String[]{currentSong.path}, null, null, null);
                if (query != null) {
                    isFavorite = query.getCount() > 0;
                    query.close();
                } else {
                    isFavorite = false;
                }
                imgFavorite.setImageResource(isFavorite ? R.drawable.ic_favorite_press : R.drawable.ic_favorite_normal);
                HwietDatabase.close();
                // Every menu listener gets this fragment, and most also get the dialog, so they
                // can call back into the fragment and dismiss the sheet.
                detailsButton.setOnClickListener(new OpenSongDetailsListener(this, dialog, currentSong));
                btnFavorite.setOnClickListener(new FavoriteClickListener(this, currentSong, imgFavorite));
                btnAddToPlaylist.setOnClickListener(new ShowAddToPlaylistListener(this, dialog));
                btnShare.setOnClickListener(new ShareClickListener(this, dialog, currentSong));
                btnSetAsRingtone.setOnClickListener(new RingtoneSetListener(this, dialog));
                btnCut.setOnClickListener(new CutSongClickListener(this, dialog, currentSong));
                dialog.show();
                return;
            case R.id.btn_timer:
                // Sleep-timer dialog: it shows the running countdown when the saved end time is
                // still ahead and wires the start, stop and cancel actions.
                Dialog dialog2 = new Dialog(hostActivity);
                Window configureDialog = app.ui.util.AppUtils.configureDialog(dialog2, 1, R.layout.dialog_timer, true);
                if (configureDialog != null) {
                    app.ui.util.AppUtils.setWindowBackgroundColor(ZERO_VALUE, configureDialog);
                }
                TextView tvTitle = (TextView) dialog2.findViewById(R.id.tv_timer);
                TextView tvMinutes = (TextView) dialog2.findViewById(R.id.tv_time_value);
                TextView tvResume = (TextView) dialog2.findViewById(R.id.tv_star);
                TextView tvStop = (TextView) dialog2.findViewById(R.id.tv_stop);
                TextView tvCancel = (TextView) dialog2.findViewById(R.id.tv_cancel);
                HorizontalProgressWheelView seekBar = (HorizontalProgressWheelView) dialog2.findViewById(R.id.seek_bar);
                alarmManager = (AlarmManager) hostActivity.getSystemService(Context.ALARM_SERVICE);
                Intent intent2 = new Intent(hostActivity, AlarmReceiver.class);
                // Start and stop get the same PendingIntent, built with a fixed request code and
                // FLAG_UPDATE_CURRENT, so both act on one broadcast to AlarmReceiver.
                PendingIntent broadcast = PendingIntent.getBroadcast(hostActivity, 1021, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
                boolean isActiveTimer = PreferenceUtils.isSleepTimerEnabled(hostActivity);
                // With the timer enabled, the countdown title and stop are shown and start is
                // hidden; otherwise it is the reverse.
                tvTitle.setVisibility(isActiveTimer ? View.VISIBLE : View.GONE);
                tvResume.setVisibility(!isActiveTimer ? View.VISIBLE : View.GONE);
                tvStop.setVisibility(isActiveTimer ? View.VISIBLE : View.GONE);
                // PREF_OLD_TIMER is read as an end time in epoch milliseconds. An end time 90,000
                // ms after now gives a 90 s countdown ticking every 1000 ms, while one second or
                // less, including a missing value of 0, shows a zero title instead.
                long timerEnd = hostActivity.getSharedPreferences("SHARE_PREFERENCES", ZERO_VALUE).getLong("PREF_OLD_TIMER", 0);
                long remainingTime = timerEnd - System.currentTimeMillis();
                if (remainingTime > 1000) {
                    // The countdown of an earlier opening of this dialog is stopped first.
                    if (countDownTimer != null) countDownTimer.cancel();
                    countDownTimer = new SleepTimer2(this, remainingTime, 1000, timerEnd, tvTitle, tvResume, tvStop).start();
                } else {
                    tvTitle.setText("0 " + '\'');
                }
                timerProgress = 15.0f;
                timerMinutes = 15;
                tvMinutes.setText(timerMinutes + " min");
                seekBar.setScrollingListener(new WheelChangeListener(this, tvMinutes));
                tvCancel.setOnClickListener(new DialogCancelListener(dialog2));
                tvStop.setOnClickListener(new SleepTimerCancelListener2(this, tvStop, tvResume, tvTitle, broadcast));
                tvResume.setOnClickListener(new SleepTimerClickListener(this, broadcast, tvTitle, tvStop, tvResume));
                dialog2.show();
                return;
            case R.id.btn_equalizer:
                // The equalizer screen opens only when the service's equalizer, bass boost and
                // reverb all exist and a probe call to getCenterFreq(0) succeeds; a failed probe
                // shows the error toast and stops there.
                if (!(SongService.equalizer == null || SongService.bassBoost == null || SongService.reverb == null)) {
                    try {
                        SongService.equalizer.getCenterFreq((short) 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        app.ui.util.AppUtils.showFragmentToast(hostActivity, R.string.error, hostActivity, 0);
                        return;
                    }
                    ((MainActivity) hostActivity).replaceFragmentWithAnim(new EqualizerFragment());
                    return;
                }
                // When any effect is missing, the service also receives ACTION_REFRESH_EQUALIZER
                // in addition to the error toast.
                app.ui.util.AppUtils.showFragmentToast(hostActivity, R.string.error, hostActivity, 0);
                hostActivity.startService(new Intent(hostActivity, SongService.class).setAction("ACTION_REFRESH_EQUALIZER"));
                return;
            case R.id.btn_favorite:
                // Toggles the stored favorite state of the current song through the DAO;
                // favoriteIcon is redrawn by updateFavoriteIcon, not in this case.
                Song song = AppUtils.loadCurrentSong(hostActivity);
                SongDao songDao = new SongDao(hostActivity);
                songDao.open();
                songDao.toggleFavorite(hostActivity, song);
                songDao.close();
                return;
            case R.id.btn_list_playing:
                // Queue sheet: it reloads the saved playing list into songs each time it opens, so
                // edits made in an earlier sheet come back from storage.
                currentPosition = PreferenceUtils.getPlayingIndex(this.hostActivity);
                View dialogView = LayoutInflater.from(hostActivity).inflate(R.layout.dialog_list_playing, null);
                BottomSheetDialog listPlayingDialog = new BottomSheetDialog(hostActivity, R.style.dialogBottomSheet);
                listPlayingDialog.setContentView(dialogView);
                ((View) dialogView.getParent()).setBackgroundColor(ZERO_VALUE);
                recyclerView = listPlayingDialog.findViewById(R.id.rvListPlaying);
                songs.clear();
                songs.addAll(AppUtils.loadPlayingList(hostActivity));
                // The adapter gets a drag callback and a move listener that both point back to
                // this fragment, and the same adapter backs a SwipeTouchCallback attached through
                // ItemTouchHelper.
                PlayingQueueAdapter adapter = new PlayingQueueAdapter(hostActivity, songs, new DragCallbackAdapter(NowPlayingFragment.this)
                );
                adapter.moveListener = new NowPlayingIndexListener(NowPlayingFragment.this);
                nowPlayingAdapter = adapter;
                recyclerView.setLayoutManager(new LinearLayoutManager(hostActivity));
                recyclerView.setAdapter(nowPlayingAdapter);
                SwipeTouchCallback swipeTouchCallback = new SwipeTouchCallback(nowPlayingAdapter);
                itemTouchHelper = new ItemTouchHelper(swipeTouchCallback);
                itemTouchHelper.attachToRecyclerView(recyclerView);
                int playingIndex = AppUtils.getPlayingIndex(hostActivity);
                // Scrolls to the playing row only when its index is below the list size, so an
                // index left over from a longer list does not scroll past the end.
                if (playingIndex < songs.size()) {
                    recyclerView.scrollToPosition(playingIndex);
                }
                View btnHide = listPlayingDialog.findViewById(R.id.btn_hide);
                View btnMore = listPlayingDialog.findViewById(R.id.btn_more);
                // The sheet's own hide button only dismisses the sheet, while its more button
                // opens a menu anchored to that button.
                btnHide.setOnClickListener(new BottomSheetDismissListener(listPlayingDialog));
                btnMore.setOnClickListener(new SongMenuClickListener(this, btnMore));
                listPlayingDialog.show();
                return;
            case R.id.btn_next:
                // Next, play/pause and previous are forwarded to AppUtils; the icons change later
                // through updateUi.
                AppUtils.requestNextSong(hostActivity);
                return;
            case R.id.btn_play:
                AppUtils.requestTogglePlayPause(hostActivity);
                return;
            case R.id.btn_previous:
                AppUtils.requestPreviousSong(hostActivity);
                return;
            case R.id.btn_repeat:
                Context context = hostActivity;
                // Repeat and shuffle changes are sent to SongService as actions; their icons are
                // set by updateRepeatIcon and the shuffle code in onViewCreated, not in these
                // cases.
                intent = new Intent(context, SongService.class);
                intent.setAction("ACTION_REPEAT");
                context.startService(intent);
                return;
            case R.id.btn_shuffle:
                Context context2 = hostActivity;
                intent = new Intent(context2, SongService.class);
                intent.setAction("ACTION_SHUFFLE");
                context2.startService(intent);
                return;
            case R.id.btn_share:
                Song cSong = AppUtils.loadCurrentSong(hostActivity);
                // Sharing needs a current song; its file is turned into a URI by
                // AppUtils.getFileUri and passed to AdBinder.shareFile.
                if (cSong == null) return;
                Uri fileUri = AppUtils.getFileUri(hostActivity, new File(cSong.path));
                AdBinder.shareFile(hostActivity, fileUri);
                return;
            case R.id.btn_volume:
                // audioManager is set in onViewCreated; if it is null, the tap does nothing.
                if (this.audioManager != null) {
                    View volumeView = LayoutInflater.from(hostActivity).inflate(R.layout.dialog_volume, null);
                    Dialog dialogVolume = new Dialog(hostActivity);
                    dialogVolume.setContentView(volumeView);
                    Window window = dialogVolume.getWindow();
                    if (window != null) {
                        window.setBackgroundDrawable(new ColorDrawable(ZERO_VALUE));
                        // The window keeps its attributes except for the gravity value and the
                        // flag bit of value 2, which the mask -3 clears.
                        WindowManager.LayoutParams attr = window.getAttributes();
                        attr.gravity = 8388659;
                        attr.flags = (attr.flags & -3);
                        window.setAttributes(attr);
                    }
                    VerticalSeekbarCustom customSeekBar = (VerticalSeekbarCustom) dialogVolume.findViewById(R.id.seek_bar_custom);
                    // The bar's range runs from 0 to the stream's maximum volume and starts at the
                    // stream's current volume; later changes go to VolumeSeekListener.
                    customSeekBar.setMax(this.audioManager.getStreamMaxVolume(3));
                    int streamVolume = this.audioManager.getStreamVolume(3);
                    Log.d("glglaghlaghalkhg", "===" + streamVolume);
                    try {
                        // A failure to set the progress drawable is only logged, and the dialog
                        // still opens.
                        customSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.bg_progress_vertical_seekbar));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    customSeekBar.setProgress(streamVolume);
                    customSeekBar.setOnSeekBarChangeListener(new VolumeSeekListener(this));
                    dialogVolume.show();
                    return;
                }
                return;
            default:
                return;
        }
    }

    public void updateFavoriteIcon() {
        // With no current song the icon falls back to the normal drawable, though the database is
        // still opened and closed.
        Song currentSong = AppUtils.loadCurrentSong(hostActivity);
        SQLiteDatabase writableDatabase = new SongDbHelper(hostActivity).getWritableDatabase();
        boolean isFavorite = false;
        if (currentSong != null) {
            Cursor query = writableDatabase.query("TABLE_FAVORITE", new String[]{"SONG_PATH"}, "SONG_PATH=?", new String[]{currentSong.path}, null, null, null);
            if (query != null) {
                isFavorite = query.getCount() > 0;
                query.close();
            }
        }
        favoriteIcon.setImageResource(isFavorite ? R.drawable.ic_favorite_press : R.drawable.ic_favorite_normal);
        if (writableDatabase != null) {
            writableDatabase.close();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The result code is not checked: on API 23 and up, returning with request code 713
        // re-reads Settings.System.canWrite, and setAsRingtone runs only if the app may now write
        // system settings.
        if (requestCode == 713 && Build.VERSION.SDK_INT >= 23) {
            if (!Settings.System.canWrite(hostActivity)) {
                app.ui.util.AppUtils.showFragmentToast(hostActivity, R.string.need_enable_premission, hostActivity, 0);
            } else {
                setAsRingtone();
            }
        }
    }

    /**
     * Marks the song's MediaStore row as a ringtone by its id, then builds the content URI for
     * that id under the external audio collection and makes it the default ringtone. Any Throwable
     * along the way, such as a SecurityException without write-settings access, ends in the same
     * failure toast as a missing song.
     */
    public final void setAsRingtone() {
        Song song = AppUtils.loadCurrentSong(hostActivity);
        if (song == null) {
            app.ui.util.AppUtils.showFragmentToast(hostActivity, R.string.msg_cannot_set_ringtone, hostActivity, 0);
            return;
        }
        try {
            long id = song.id;
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns._ID, id);
            contentValues.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, Boolean.TRUE);
            hostActivity.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, contentValues, "_id=" + id, null);
            Uri withAppendedId = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/media"), id);
            RingtoneManager.setActualDefaultRingtoneUri(hostActivity, RingtoneManager.TYPE_RINGTONE, withAppendedId);
            Toast.makeText(hostActivity, hostActivity.getString(R.string.msg_set_as_ring_tone_success), Toast.LENGTH_SHORT).show();
        } catch (Throwable e) {
            app.ui.util.AppUtils.showFragmentToast(hostActivity, R.string.msg_cannot_set_ringtone, hostActivity, 0);
        }
    }

    /**
     * Besides the timer icon, asks the queue adapter to redraw the row at the saved playing index,
     * but only once the queue sheet has created the adapter and only for an index inside songs.
     */
    public void updateTimerIcon() {
        boolean isActiveTimer = PreferenceUtils.isSleepTimerEnabled(hostActivity);
        timerIcon.setImageResource(isActiveTimer ? R.drawable.ic_timer_press : R.drawable.ic_timer_normal);
        if (!(nowPlayingAdapter == null || songs == null)) {
            int position = PreferenceUtils.getPlayingIndex(hostActivity);
            if (position >= 0 && position < songs.size()) {
                nowPlayingAdapter.notifyItemChanged(position);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_now_playing, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        view.findViewById(R.id.btn_hide).setOnClickListener(this);
        view.findViewById(R.id.btn_more).setOnClickListener(this);
        view.findViewById(R.id.btn_timer).setOnClickListener(this);
        view.findViewById(R.id.btn_equalizer).setOnClickListener(this);
        view.findViewById(R.id.btn_list_playing).setOnClickListener(this);
        view.findViewById(R.id.btn_shuffle).setOnClickListener(this);
        view.findViewById(R.id.btn_repeat).setOnClickListener(this);
        view.findViewById(R.id.btn_previous).setOnClickListener(this);
        view.findViewById(R.id.btn_play).setOnClickListener(this);
        view.findViewById(R.id.btn_next).setOnClickListener(this);
        view.findViewById(R.id.btn_favorite).setOnClickListener(this);
        view.findViewById(R.id.btn_share).setOnClickListener(this);
        view.findViewById(R.id.btn_volume).setOnClickListener(this);
        playIcon = (ImageView) view.findViewById(R.id.img_play);
        favoriteIcon = (ImageView) view.findViewById(R.id.img_favorite);
        repeatIcon = (ImageView) view.findViewById(R.id.img_repeat);
        shuffleIcon = (ImageView) view.findViewById(R.id.img_shuffle);
        albumArt = (ImageView) view.findViewById(R.id.img_song);
        waveView = (DynamicSineWaveView) view.findViewById(R.id.waveView);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        artistView = (TextView) view.findViewById(R.id.tv_artist);
        timeStartView = (TextView) view.findViewById(R.id.tv_time_star);
        timeEndView = (TextView) view.findViewById(R.id.tv_time_end);
        timerIcon = (ImageView) view.findViewById(R.id.img_timer);
        seekBar = (SeekBar) view.findViewById(R.id.seek_bar);
        // applyDimension converts 2.0 in the unit given by its first argument into pixels for this
        // screen; the result is the last argument of the two colored waves layered over the first
        // one.
        float applyDimension = TypedValue.applyDimension(1, 2.0f, hostActivity.getResources().getDisplayMetrics());
        waveView.addWave(0.5f, 0.5f, 0.0f, ZERO_VALUE, 0.0f);
        waveView.addWave(0.5f, 2.0f, 0.5f, getResources().getColor(R.color.colorAccent), applyDimension);
        waveView.addWave(0.1f, 2.0f, 0.7f, getResources().getColor(R.color.colorRed), applyDimension);
        waveView.setBaseWaveAmplitudeScale(1.0f);
        waveView.startAnimation();
        float rotation = 0.0f;
        // The album image turns a full 360 degrees every 5000 ms at constant speed and repeats
        // forever; it is built here but only started by updateUi while playback is on.
        rotateAnimator = ObjectAnimator.ofFloat(albumArt, View.ROTATION, rotation, 360.0f);
        rotateAnimator.setDuration(5000L);
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        audioManager = (AudioManager) hostActivity.getSystemService(Context.AUDIO_SERVICE);
        audioManager.getStreamVolume(3);
        // onDestroyView drops both; a view made again (back from another screen) gets new ones.
        handler = new Handler();
        progressRunnable = new ProgressUpdater(this);
        seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
        // updateUi uses the views, animator, handler and runnable set above, so it must run after
        // them.
        updateUi();
        updateRepeatIcon();
        boolean isShuffleEnabled = AppUtils.isShuffleEnabled(hostActivity);
        shuffleIcon.setImageResource(isShuffleEnabled ? R.drawable.ic_shuffle_press : R.drawable.ic_shuffle_normal);
        updateTimerIcon();
    }

    @Override
    public void onDestroyView() {
        // The handler and runnable are cleared only when both exist; removing the callbacks stops
        // the progress updates that updateUi posts.
        Handler handler = this.handler;
        if (handler != null) {
            Runnable runnable = this.progressRunnable;
            if (runnable != null) {
                handler.removeCallbacks(runnable);
                this.handler = null;
                this.progressRunnable = null;
            }
        }
        ObjectAnimator objectAnimator = this.rotateAnimator;
        if (objectAnimator != null && objectAnimator.isRunning()) {
            this.rotateAnimator.cancel();
        }
        DynamicSineWaveView dynamicSineWaveView = this.waveView;
        if (dynamicSineWaveView != null) {
            // The wave view's own animation runnable is removed from its queue and the reference
            // dropped, so a later updateUi skips the wave.
            dynamicSineWaveView.removeCallbacks(dynamicSineWaveView.animationRunnable);
            this.waveView = null;
        }
        super.onDestroyView();
    }

    /**
     * Refreshes title, artist, art, play icon and favorite icon from the saved current song, then
     * sets the animations to match SongService.isPlaying and posts progressRunnable after 100 ms.
     * With no current song it returns at once, leaving the animations and progress updates as they
     * were.
     */
    public final void updateUi() {
        Song currentSong = AppUtils.loadCurrentSong(hostActivity);
        if (currentSong == null) {
            return;
        }
        titleView.setText(currentSong.title);
        artistView.setText(currentSong.artist);
        // The song is loaded and null-checked a second time before the art source is chosen by
        // duration, using the same rule as the song menu.
        Song cSong = AppUtils.loadCurrentSong(hostActivity);
        if (cSong != null) {
            long duration = cSong.duration;
            RequestOptions requestOptions = new RequestOptions().centerCrop().placeholder(R.drawable.ic_songs_default_2);
            if (duration == ZERO_VALUE) {

                Glide.with(this).load(MediaUtils.extractEmbeddedArt(cSong.path)).apply(requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true)).into(albumArt);
            } else {
                Glide.with(this).load(MediaUtils.getAlbumArtUri(cSong.duration)).apply(requestOptions.signature(new ObjectKey(cSong.duration))).into(albumArt);
            }
        }
        playIcon.setImageResource(SongService.isPlaying ? R.drawable.ic_play : R.drawable.ic_pause);
        updateFavoriteIcon();
        if (SongService.isPlaying) {
            ObjectAnimator objectAnimator = this.rotateAnimator;
            if (objectAnimator != null) {
                // Rotation resumes from its current angle: if the animated value is 120, the new
                // range is 120 to 480, so starting again does not jump back to 0.
                float floatValue = (float) objectAnimator.getAnimatedValue();
                objectAnimator.setFloatValues(floatValue, floatValue + 360.0f);
                rotateAnimator.start();
            }
            DynamicSineWaveView dynamicSineWaveView = this.waveView;
            if (dynamicSineWaveView != null) {
                dynamicSineWaveView.startAnimation();
            }
        } else {
            ObjectAnimator objectAnimator2 = this.rotateAnimator;
            if (objectAnimator2 != null) {
                // When playback is off the rotation is paused rather than cancelled, keeping its
                // angle for the next resume, and the wave's runnable is removed.
                objectAnimator2.pause();
            }
            DynamicSineWaveView dynamicSineWaveView2 = this.waveView;
            if (dynamicSineWaveView2 != null) {
                dynamicSineWaveView2.removeCallbacks(dynamicSineWaveView2.animationRunnable);
            }
        }
        Handler handler = this.handler;
        if (handler != null) {
            Runnable runnable = this.progressRunnable;
            if (runnable != null) {
                // Posted only while handler and runnable are set, that is between onViewCreated
                // and onDestroyView.
                handler.postDelayed(runnable, 100);
            }
        }
    }

    public final String wrapColorTag(String numItem, String color) {
        // Wraps text in an HTML font tag, for example ("5", "#fff") gives "<font
        // color=#fff>5</font>"; the color is inserted without quotes.
        return "<font color=" + color + ">" + numItem + "</font>";
    }

    public void updateRepeatIcon() {
        ImageView repeatIcon;
        int resId;
        // Repeat modes 0, 1 and 2 map to the none, one and all icons.
        int repeatMode = AppUtils.getRepeatMode(hostActivity);
        if (repeatMode == 0) {
            repeatIcon = this.repeatIcon;
            resId = R.drawable.ic_repeat_none;
        } else if (repeatMode == 1) {
            repeatIcon = this.repeatIcon;
            resId = R.drawable.ic_repeat_one;
        } else if (repeatMode != 2) {
            // Any other mode returns without touching the icon, so it keeps whatever it showed
            // before.
            return;
        } else {
            repeatIcon = this.repeatIcon;
            resId = R.drawable.ic_repeat_all;
        }
        repeatIcon.setImageResource(resId);
    }

}
