/*
 * Runs music playback as an Android service around one static MediaPlayer, with equalizer, bass
 * boost and preset reverb effects attached to that player's audio session. Work arrives as action
 * strings through onStartCommand, as audio focus changes and as completion and error callbacks
 * from the player. The current song, playing list, index, shuffle flag and repeat mode live in
 * AppUtils storage, not here. So playSongAt only records a choice, and startPlayback must follow
 * to rebuild the player and play it. Every change of state is pushed to the foreground
 * notification, to both widget types and, when it exists, to MainActivity.uiHandler as numbered
 * messages.
 */
package com.zaldetor.musicplayer.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.media.session.MediaSessionCompat;
import android.widget.RemoteViews;
import android.widget.Toast;

import app.ui.util2.AppUtils;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import app.model.Song;
import app.db.SongDao;
import app.playback.AudioNoisyReceiver;
import app.playback.PlaybackReceiver;
import app.playback.control.NativeAdCollector;
import app.playback.control.EmptyAdListener;
import app.playback.control.MediaSessionCallback;
import app.playback.control.NotificationHelper;
import app.media.util.PreferenceUtils;

import com.zaldetor.music.musicplayer.R;
import com.zaldetor.musicplayer.ui.activity.MainActivity;
import com.zaldetor.musicplayer.widgets.BigWidget;
import com.zaldetor.musicplayer.widgets.StandardWidget;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressLint("Registered")
public class SongService extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    /**
     * Static, so other classes reach the same player. reloadMediaPlayer, startPlayback and
     * setupAudioEffects replace it wholesale by stopping, releasing and creating a new instance;
     * only onDestroy leaves it null.
     */
    public static MediaPlayer mediaPlayer;
    /**
     * equalizer, bassBoost and reverb are created by setupAudioEffects on the current player's
     * audio session id. Each call releases the previous ones first, and onDestroy releases them as
     * well.
     */
    public static Equalizer equalizer;
    public static BassBoost bassBoost;
    public static PresetReverb reverb;
    /**
     * Holds the intended play state rather than asking the player. startPlayback sets it true
     * before prepare, and its IOException handler resets it to false.
     */
    public static boolean isPlaying;
    /**
     * Not assigned in this class; ACTION_UPDATE_TIME_TASK seeks the live player to this
     * millisecond position.
     */
    public static int seekPosition;
    /**
     * headsetClickCount and headsetPressCount are not read or written in this class.
     */
    public int headsetClickCount, headsetPressCount;
    /**
     * hasError marks a failed load or playback of the current song. onCompletion uses it to avoid
     * replaying a broken track, and togglePlayPause refuses to start while it is set. It is
     * cleared whenever a data source is prepared successfully.
     */
    public boolean hasError, shouldRestart = false;
    /**
     * Set false on a transient focus loss and true on regain by audioFocusListener.
     */
    public static boolean audioFocusGranted = true;
    /**
     * Created in onCreate and passed to NotificationHelper; it stays null if creation threw.
     */
    public MediaSessionCompat mediaSession;
    /**
     * Indices into the saved playing list still waiting to play in shuffle mode, taken from the
     * front with remove(0). refreshShuffleQueue fills it without the current song, and it is
     * refilled when it runs empty or when shuffle is switched on.
     */
    public List<Integer> shuffleQueue = new ArrayList<>();
    /**
     * Assigned at the end of onCreate. requestAudioFocus uses it without a null check, so focus
     * must not be requested before onCreate finishes.
     */
    public AudioManager audioManager;

    // Instance is created but not kept
    {
        new PlaybackReceiver();
    }

    /**
     * onCreate replaces this with a fresh instance registered for ACTION_AUDIO_BECOMING_NOISY, and
     * onDestroy unregisters whatever the field then holds.
     */
    public AudioNoisyReceiver noisyReceiver = new AudioNoisyReceiver();
    /**
     * False from onError until a new source is prepared. While false, onCompletion returns at
     * once, so an errored player does not move the queue on.
     */
    public boolean playbackReady = true;
    
    // Handle loss of audio focus
    public boolean pausedByFocusLoss = false;
    /**
     * The same listener object is given to every focus request and abandon call. pausedByFocusLoss
     * makes a regained focus resume only playback that a loss had paused, never a pause the user
     * chose.
     */
    public AudioManager.OnAudioFocusChangeListener audioFocusListener = focusChange -> {
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
                || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
          // Lost focus for a short time, but we have to stop
          // playback. We don't release the media player because playback
          // is likely to resume
          if (isPlaying) {
              togglePlayPause();
              // togglePlayPause has just re-posted the notification through startForeground, and
              // this call leaves the foreground state and removes it.
              stopForeground(true);
              pausedByFocusLoss = true;
          }
          audioFocusGranted = false;
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
          // Regained focus
              if (!isPlaying) {
                if (pausedByFocusLoss) {
                  togglePlayPause();
                }
              }
          audioFocusGranted = true;
          pausedByFocusLoss = false;
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
          // On permanent loss the player is paused but audioFocusGranted is left unchanged.
          // Setting pausedByFocusLoss lets a later AUDIOFOCUS_GAIN resume playback.
          if (isPlaying) {
            togglePlayPause();
            pausedByFocusLoss = true;
          }
        }
    };
    
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started with intents and never bound, so there is no binder.
        return null;
    }

    // Xử lí sự kiện kết thúc bài hát
    @Override
    public void onCompletion(MediaPlayer mp) {
        // Settings are read fresh on every completion, so changes made through onStartCommand take
        // effect for the next track. Each branch below either returns early with playback stopped,
        // or saves an index through playSongAt and falls through to startPlayback.
        boolean shuffleIsOn = AppUtils.isShuffleEnabled(this);
        int repeatMode = AppUtils.getRepeatMode(this);
        int songIndexInQueue = AppUtils.getPlayingIndex(this);
        List<Song> currentPlayingList = AppUtils.loadPlayingList(this);

        // A one-song list whose song failed would otherwise be replayed again and again, so
        // nothing further happens.
        if (currentPlayingList.size() == 1 && hasError) {
            // If there is only one song and there is error, must ignore :p.
            return;
        }

        // onError returns false, which makes MediaPlayer also call this method; the cleared flag
        // stops that call from advancing.
        if (!playbackReady) {
            return;
        }

        // Repeat modes: 0 = off, 1 = repeat one, 2 = repeat all
        if (shuffleIsOn) {
            switch (repeatMode) {
                // Shuffle with repeat one changes no index, so the break leads startPlayback to
                // replay the same saved song.
                case 1: {
                    if (hasError) {
                        // if playing meet error, do not play.
                        return;
                    }
                    break;
                }
                case 0:
                default: {
                    // An empty queue means every other song has played. The player is rewound and
                    // marked stopped, and the queue is refilled for the next round.
                    // stopForeground(false) leaves foreground state but keeps the notification
                    // visible.
                    List<Integer> shuffleList = shuffleQueue;
                    if (shuffleList == null || shuffleList.size() <= 0) {
                        mediaPlayer.seekTo(0);
                        isPlaying = false;
                        refreshShuffleQueue();
                        updateNotification();
                        updateWidgets();
                        stopForeground(false);
                        if (MainActivity.uiHandler != null) {
                            MainActivity.uiHandler.sendEmptyMessage(6);
                        }
                        return;
                    } else {
                        // The front index is consumed. If it is not below the list size,
                        // playSongAt keeps the saved song and startPlayback restarts it.
                        playSongAt(currentPlayingList, shuffleList.remove(0));
                    }
                    break;
                }
                case 2: {
                    // Shuffle with repeat all refills the queue whenever it runs dry, so playback
                    // cycles without end. With a one-song list no index is taken, and
                    // startPlayback replays that song.
                    if (shuffleQueue.size() == 0) {
                        refreshShuffleQueue();
                    }
                    if (currentPlayingList.size() != 1) {
                        playSongAt(currentPlayingList, shuffleQueue.remove(0));
                    }
                    break;
                }
            }
        } else {
            switch (repeatMode) {
                case 0: {
                    // Neu bai hat cuoi cung => ket thuc
                    if (songIndexInQueue >= currentPlayingList.size() - 1) {
                        mediaPlayer.seekTo(0);
                        isPlaying = false;
                        updateNotification();
                        updateWidgets();
                        stopForeground(false);
                        if (MainActivity.uiHandler != null) {
                            MainActivity.uiHandler.sendEmptyMessage(6);
                        }
                        return;
                    } else {
                        playSongAt(currentPlayingList, songIndexInQueue + 1);
                    }
                    break;
                }
                case 2: {
                    // Repeat all wraps around: index 4 of a 5-song list goes to 0.
                    if (songIndexInQueue >= currentPlayingList.size() - 1) {
                        playSongAt(currentPlayingList, 0);
                    } else {
                        playSongAt(currentPlayingList, songIndexInQueue + 1);
                    }
                    break;
                }
                case 1:
                default: {
                    // Repeat one, and any unknown mode, keeps the saved song unless it failed, so
                    // startPlayback replays it.
                    if (hasError) {
                        // Sometimes repeat song is get error, so just throw that song
                        return;
                    }
                    break;
                }
            }
        }

        // Whatever song the branches above saved is played here on a newly built player.
        startPlayback();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // The flag is cleared on every error call, but the rest runs once per failure because
        // hasError guards it. Returning false makes MediaPlayer go on to call onCompletion.
        playbackReady = false;
        if (!hasError) {
            hasError = true;
            isPlaying = false;
            stopForeground(true);
            if (mediaPlayer != null) {
                mediaPlayer.stop();
            }
            if (MainActivity.uiHandler != null) {
                MainActivity.uiHandler.sendEmptyMessage(3);
            }
        }
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A new service starts in the not-playing state, whatever state was stored before.
        PreferenceUtils.setPlayingState(this, false);

        noisyReceiver = new AudioNoisyReceiver();
        IntentFilter audioNoisyIntent = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        // This registration is paired with the unregisterReceiver call in onDestroy.
        registerReceiver(noisyReceiver, audioNoisyIntent);
        isPlaying = false;
        // The player must exist before setupAudioEffects, since the effects attach to its audio
        // session id.
        reloadMediaPlayer();
        setupAudioEffects();
        // The shuffle queue lives in memory only; a new service rebuilds it from the saved list.
        refreshShuffleQueue();

        try {
            // Creation runs inside try so a failure does not abort onCreate; mediaSession then
            // stays null for the notification builder.
            mediaSession = new MediaSessionCompat(this, "MediaNotification");
            mediaSession.setActive(true);
            mediaSession.setCallback(new MediaSessionCallback(this));
            mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
                    | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Assigned last; nothing earlier in onCreate requests audio focus.
        audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void onDestroy() {
        // Abandon audio focus
        if (audioManager != null) {
            // On O and later the abandon call takes an AudioFocusRequest, so one is built around
            // the same listener. Older versions abandon by listener.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AudioFocusRequest audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN).setOnAudioFocusChangeListener(audioFocusListener).build();
                audioManager.abandonAudioFocusRequest(audioFocusRequest);
            } else {
                audioManager.abandonAudioFocus(audioFocusListener);
            }
        }

        if (mediaSession != null) {
            mediaSession.release();
        }

        try {
            if (noisyReceiver != null) {
                unregisterReceiver(noisyReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The static field is set to null after release so that no other code calls into a
        // released player.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (equalizer != null) {
            equalizer.release();
        }
        if (reverb != null) {
            reverb.release();
        }
        if (bassBoost != null) {
            bassBoost.release();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every return value here is START_NOT_STICKY, so after the process is killed the system
        // does not recreate the service until another start command arrives.
        if (intent == null) {
            return START_NOT_STICKY;
        }

        String action = intent.getAction();

        if (action == null) {
            return START_NOT_STICKY;
        }

        // Each case maps an action string to one operation; unknown actions fall through and do
        // nothing.
        switch (action) {
            case "ACTION_REFRESH_LIST_SHUFFLE": {
                refreshShuffleQueue();
                break;
            }
            case "ACTION_LOAD_NATIVE_AD": {
                // The loaded native ad is handed to the NativeAdCollector singleton, with
                // EmptyAdListener as the listener.
                final AdLoader adLoader = new AdLoader.Builder(getApplicationContext(), getString(R.string.ad_native_id))
                        .forUnifiedNativeAd(NativeAdCollector.INSTANCE)
                        .withAdListener(new EmptyAdListener(this))
                        .build();

                adLoader.loadAd(new AdRequest.Builder()
                        .addTestDevice("TEST_DEVICE_ID_PLACEHOLDER") // test device
                        .build());
                break;
            }
            case "ACTION_UPDATE_CHANGE_ALBUM_ART": {
                // Widgets and the notification are refreshed only when a current song is saved.
                Song song = AppUtils.loadCurrentSong(getApplicationContext());
                if (song != null) {
                    updateWidgets();
                    updateNotification();
                }
                break;
            }
            case "ACTION_UPDATE_TIME_TASK": {
                // Seeks only when a player exists; the target comes from the static seekPosition.
                if (mediaPlayer != null) {
                    mediaPlayer.seekTo(seekPosition);
                }
                break;
            }
            case "ACTION_PREVIOUS_SONG": {
                playPreviousSong();
                break;
            }
            case "ACTION_TOGGLE_PLAY_PAUSE": {
                togglePlayPause();
                break;
            }
            case "ACTION_NOW_PLAY": {
                startPlayback();
                break;
            }
            case "ACTION_NEXT_SONG": {
                playNextSong();
                break;
            }
            case "ACTION_STOP_NOTIFICATION": {
                // Pauses first, so the player, widgets and UI agree it stopped, then removes the
                // foreground notification.
                if (isPlaying) {
                    togglePlayPause();
                }
                stopForeground(true);
                break;
            }
            case "ACTION_REFRESH_EQUALIZER": {
                setupAudioEffects();
                break;
            }
            case "ACTION_REPEAT": {
                // Cycles the mode 0 → 1 → 2 → 0. Leaving mode 1 turns looping off on the live
                // player, except in a one-song list. Entering mode 1 does not turn looping on
                // here; that happens at the next startPlayback.
                int repeatMode = AppUtils.getRepeatMode(this);
                List<Song> currentPlayingList = AppUtils.loadPlayingList(this);
                // Repeat modes: 0 = off, 1 = repeat one, 2 = repeat all
                switch (repeatMode) {
                    case 0: {
                        repeatMode = 1;
                        break;
                    }
                    case 1: {
                        if (mediaPlayer != null) {
                            if (currentPlayingList.size() != 1) {
                                mediaPlayer.setLooping(false);
                            }
                        }
                        repeatMode = 2;
                        break;
                    }
                    case 2: {
                        if (mediaPlayer != null) {
                            mediaPlayer.setLooping(false);
                        }
                        repeatMode = 0;
                        break;
                    }
                }
                // The new mode is written straight to SharedPreferences, and message 4 lets the UI
                // refresh.
                getSharedPreferences("SHARE_PREFERENCES", Context.MODE_PRIVATE).edit().putInt("SHARE_REPEAT", repeatMode).apply();
                if (MainActivity.uiHandler != null) {
                    MainActivity.uiHandler.sendEmptyMessage(4);
                }
                break;
            }
            case "ACTION_SHUFFLE": {
                // The queue is rebuilt only when shuffle is being switched on, and before the flag
                // flips. The next track after enabling shuffle then comes from a fresh order.
                boolean shuffleIsOn = AppUtils.isShuffleEnabled(this);
                if (!shuffleIsOn) {
                    refreshShuffleQueue();
                }
                AppUtils.setShuffleEnabled(getApplicationContext(), !shuffleIsOn);
                if (MainActivity.uiHandler != null) {
                    MainActivity.uiHandler.sendEmptyMessage(5);
                }
                break;
            }
            case "ACTION_REFRESH_MEDIA_PLAYER": {
                // Reload lại để set datasource cho mediaPlayer
                reloadMediaPlayer();
                break;
            }
        }

        return START_NOT_STICKY;
    }

    /**
     * The channel is created on every call, and creating an existing channel id does not duplicate
     * it. startForeground always uses the same id, so each call replaces one notification and
     * keeps the service in the foreground. Any RuntimeException from building it is printed and
     * ignored.
     */
    public final void updateNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create notification channel
            String CHANNEL_ID = "Music_Player_V3";
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "MusicPlayer", NotificationManager.IMPORTANCE_LOW);
            notificationChannel.enableVibration(false);
            NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
              notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        try {
            Song song = AppUtils.loadCurrentSong(getApplicationContext());
            Notification notification =
                    NotificationHelper.buildNotification(this, mediaSession, isPlaying, song);
            startForeground(1994, notification);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Ignores repeat mode. Shuffle takes the front of the queue, refilling it once if it is empty;
     * if it is still empty the index stays put and the current song restarts. Without shuffle the
     * index wraps: index 2 of 3 goes to 0.
     */
    public final void playNextSong() {
        List<Song> playingList = AppUtils.loadPlayingList(this);
        if (playingList != null && playingList.size() > 0) {
            int currentSongIndex = AppUtils.getPlayingIndex(this);
            int newSongIndex = currentSongIndex;
            if (AppUtils.isShuffleEnabled(this)) {
                if (shuffleQueue != null && shuffleQueue.size() > 0) {
                    newSongIndex = shuffleQueue.remove(0);
                } else {
                    refreshShuffleQueue();
                    if (shuffleQueue != null && shuffleQueue.size() > 0) {
                        newSongIndex = shuffleQueue.remove(0);
                    }
                }
            } else {
                if (currentSongIndex < playingList.size() - 1) {
                    newSongIndex = currentSongIndex + 1;
                } else {
                    newSongIndex = 0;
                }
            }

            playSongAt(playingList, newSongIndex);
            startPlayback();
        }
    }

    /**
     * An empty or null list leaves the queue as it was. A null current song leaves it cleared and
     * empty. Otherwise the queue gets every index whose path differs from the current song's and
     * which is not the saved index, then it is shuffled. Example: list [A, B, C] with B current at
     * index 1 gives a shuffle of {0, 2}.
     */
    public final void refreshShuffleQueue() {
        if (shuffleQueue == null) {
            shuffleQueue = new ArrayList<>();
        }
        List<Song> playingList = AppUtils.loadPlayingList(getApplicationContext());
        if (playingList != null && playingList.size() > 0) {
            shuffleQueue.clear();

            Song currentSong = AppUtils.loadCurrentSong(getApplicationContext());
            if (currentSong == null) {
                return;
            }

            for (int i = 0; i < playingList.size(); i++) {
                if (!playingList.get(i).path.equals(currentSong.path) && i != AppUtils.getPlayingIndex(getApplicationContext()))
                    shuffleQueue.add(i);
            }
            Collections.shuffle(shuffleQueue);
        }
    }

    /**
     * Prepares the saved song without starting it; onCreate and ACTION_REFRESH_MEDIA_PLAYER use
     * it. With no saved song the player stays empty. On IOException, hasError blocks
     * togglePlayPause and setupAudioEffects is skipped. The listeners are attached in every case.
     */
    public final void reloadMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        mediaPlayer = new MediaPlayer();

        try {
            Song song = AppUtils.loadCurrentSong(this);
            if (song != null) {
                // set media source
                mediaPlayer.reset();
                // Above API Q the source is a content Uri built from the song id; otherwise the
                // stored file path is used.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    // Scoped directory
                    Uri mediaContentUri =
                            AppUtils.buildMediaUri(song.id, 2);
                    mediaPlayer.setDataSource(getApplicationContext(), mediaContentUri);
                } else {
                    // Local Uri
                    mediaPlayer.setDataSource(song.path);
                }
                // prepare is synchronous, so the calling thread blocks until the file is ready or
                // an IOException is thrown.
                mediaPlayer.prepare();

                hasError = false;
                playbackReady = true;
            }
            updateWidgets();
            setupAudioEffects();
        } catch (IOException e) {
            e.printStackTrace();
            hasError = true;
        }

        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
    }

    /**
     * In shuffle mode "previous" draws from the same forward queue as playNextSong. Without
     * shuffle the index steps back and wraps: index 0 of 4 becomes 4, then 3; index 2 becomes 1.
     */
    public final void playPreviousSong() {
        List<Song> playingList = AppUtils.loadPlayingList(this);
        if (playingList != null && playingList.size() > 0) {
            int currentSongIndex = AppUtils.getPlayingIndex(this);
            int newSongIndex = currentSongIndex;

            if (AppUtils.isShuffleEnabled(this)) {
                if (shuffleQueue != null && shuffleQueue.size() > 0) {
                    newSongIndex = shuffleQueue.remove(0);
                } else {
                    refreshShuffleQueue();
                    if (shuffleQueue != null && shuffleQueue.size() > 0) {
                        newSongIndex = shuffleQueue.remove(0);
                    }
                }
            } else {
                newSongIndex = currentSongIndex <= 0 ? playingList.size() : currentSongIndex;
                newSongIndex--;
            }

            playSongAt(playingList, newSongIndex);
            startPlayback();
        }
    }

    /**
     * Always builds a new MediaPlayer for the saved song, and returns without change if none is
     * saved. Because mediaPlayer is non-null by then, setupAudioEffects only re-creates the
     * effects on the new session before the source is set.
     */
    public final void startPlayback() {
        Song currentSong = AppUtils.loadCurrentSong(getApplicationContext());
        if (currentSong == null) {
            return;
        }

        // Init media player.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        } else {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            mediaPlayer = new MediaPlayer();
        }

        setupAudioEffects();
        mediaPlayer.setOnErrorListener(this);

        try {
            // Both flags are reset before the attempt so the error paths can set them again for
            // this song.
            playbackReady = true;
            hasError = false;

            requestAudioFocus();

            // Set before prepare so the notification built below shows playing; the catch resets
            // it.
            isPlaying = true;
            mediaPlayer.reset();
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                // Scoped directory
                Uri mediaContentUri =
                    AppUtils.buildMediaUri(currentSong.id, 2);
                mediaPlayer.setDataSource(getApplicationContext(), mediaContentUri);
            } else {
                // Local Uri
                mediaPlayer.setDataSource(currentSong.path);
            }

            // Only repeat one loops in the player itself; the other modes rely on onCompletion to
            // choose what plays next.
            int repeatMode = AppUtils.getRepeatMode(this);
            switch (repeatMode) {
                case 0:
                case 2:
                default: {
                    mediaPlayer.setLooping(false);
                    break;
                }
                case 1: {
                    mediaPlayer.setLooping(true);
                    break;
                }
            }

            mediaPlayer.prepare();
            mediaPlayer.start();
            mediaPlayer.setOnCompletionListener(this);
            updateNotification();
        } catch (IOException e) {
            e.printStackTrace();
            hasError = true;
            isPlaying = false;
            stopForeground(true);
            Toast.makeText(getApplicationContext(), getString(R.string.cannot_play_this_song), Toast.LENGTH_SHORT).show();
        }

        // This runs after the try, so the song is added to recently played whether or not it
        // started.
        SongDao songDao = new SongDao(getApplicationContext());
        songDao.open();
        songDao.recordRecentlyPlayed(getApplicationContext(), currentSong);
        songDao.close();

        if (MainActivity.uiHandler != null) {
            MainActivity.uiHandler.sendEmptyMessage(1);
        }

        updateWidgets();
    }

    /**
     * Asks for full, long-term focus for music. The grant result is not checked here; later
     * changes reach audioFocusListener. On O and later, a delayed grant arrives there as
     * AUDIOFOCUS_GAIN.
     */
    public final void requestAudioFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();

            AudioFocusRequest audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(audioAttributes)
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener(audioFocusListener)
                    .build();

            audioManager.requestAudioFocus(audioFocusRequest);
        } else {
            audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    /**
     * Only saves the song and its index; callers must call startPlayback to hear it. An index at
     * or past the end is ignored, so index 5 of a 5-song list keeps the current song.
     */
    public final void playSongAt(List<Song> playingList, int newSongIndex) {
        if (newSongIndex >= playingList.size()) {
            // Index out of range: keep the current song
            return;
        }
        Song newSong = playingList.get(newSongIndex);
        AppUtils.saveCurrentSong(this, newSong);
        AppUtils.setPlayingIndex(this, newSongIndex);
    }

    /**
     * If no player exists, one is prepared for the saved song first, in the same steps as
     * reloadMediaPlayer. The effects are then rebuilt from SharedPreferences on that player's
     * session. An exception anywhere after this point is printed, and the remaining effect steps
     * are skipped.
     */
    public final void setupAudioEffects() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();

            try {
                Song song = AppUtils.loadCurrentSong(this);
                if (song != null) {
                    // set media source
                    mediaPlayer.reset();
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                        // Scoped directory
                        Uri mediaContentUri =
                                AppUtils.buildMediaUri(song.id, 2);
                        mediaPlayer.setDataSource(getApplicationContext(), mediaContentUri);
                    } else {
                        // Local Uri
                        mediaPlayer.setDataSource(song.path);
                    }
                    mediaPlayer.prepare();

                    hasError = false;
                    playbackReady = true;
                }
                updateWidgets();
            } catch (IOException e) {
                e.printStackTrace();
                hasError = true;
            }

            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
        }

        // Previous equalizer, reverb and bass boost are released before new ones are created on
        // the current session.
        if (equalizer != null) {
            equalizer.release();
        }
        if (reverb != null) {
            reverb.release();
        }
        if (bassBoost != null) {
            bassBoost.release();
        }

        try {
            equalizer = new Equalizer(0, mediaPlayer.getAudioSessionId());
            bassBoost = new BassBoost(0, mediaPlayer.getAudioSessionId());
            // The settings are round-tripped through their string form, and strength 52 is
            // applied; setStrength below then replaces it with bassProgress.
            BassBoost.Settings bassBoostSettingTemp = bassBoost.getProperties();
            BassBoost.Settings bassBoostSetting = new BassBoost.Settings(bassBoostSettingTemp.toString());
            bassBoostSetting.strength = 52;
            bassBoost.setProperties(bassBoostSetting);

            reverb = new PresetReverb(0, mediaPlayer.getAudioSessionId());
            reverb.setPreset(PresetReverb.PRESET_NONE);

            // Traced: a stored bass value of 1 gives 52.63158, cast to 52, and 0 gives 0. The
            // reverb preset uses integer division: 19 gives 114 / 19 = 6, and 10 gives 60 / 19 =
            // 3.
            short bassProgress = (short) (52.63158f * (getApplicationContext().getSharedPreferences("SHARE_PREFERENCES", Context.MODE_PRIVATE).getInt("SONG_PREFERENCES_EQUALIZER_BASS_STRENGTH", 0)));
            short reverbProgress = (short) (getApplicationContext().getSharedPreferences("SHARE_PREFERENCES", Context.MODE_PRIVATE).getInt("SONG_PREFERENCES_EQUALIZER_REVERB_PRESET", 0) * 6 / 19);

            bassBoost.setStrength(bassProgress);
            reverb.setPreset(reverbProgress);

            // Positions below 8 go to usePreset. From 8 up, five stored strings are parsed as band
            // levels, and a non-numeric string throws into the catch below.
            int presetPos = getApplicationContext().getSharedPreferences("SHARE_PREFERENCES", Context.MODE_PRIVATE).getInt("SONG_PREFERENCES_EQUALIZER_PRESET", 0);
            if (presetPos >= 8) {
                // custom
                // Band 1 = 60Hz
                // Band 2 = 230Hz
                // Band 3 = 910Hz
                // Band 4 = 3.6kHz
                // Band 5 = 14kHz
                short band1 = Short.parseShort(getApplicationContext().getSharedPreferences("SHARE_PREFERENCES", Context.MODE_PRIVATE).getString("SONG_PREFERENCES_EQUALIZER_SEEKBAR_60HZ", "0"));
                short band2 = Short.parseShort(getApplicationContext().getSharedPreferences("SHARE_PREFERENCES", Context.MODE_PRIVATE).getString("SONG_PREFERENCES_EQUALIZER_SEEKBAR_230HZ", "0"));
                short band3 = Short.parseShort(getApplicationContext().getSharedPreferences("SHARE_PREFERENCES", Context.MODE_PRIVATE).getString("SONG_PREFERENCES_EQUALIZER_SEEKBAR_910HZ", "0"));
                short band4 = Short.parseShort(getApplicationContext().getSharedPreferences("SHARE_PREFERENCES", Context.MODE_PRIVATE).getString("SONG_PREFERENCES_EQUALIZER_SEEKBAR_3600HZ", "0"));
                short band5 = Short.parseShort(getApplicationContext().getSharedPreferences("SHARE_PREFERENCES", Context.MODE_PRIVATE).getString("SONG_PREFERENCES_EQUALIZER_SEEKBAR_14000HZ", "0"));

                // The equalizer's bands 0 to 4 take band1 to band5 in that order.
                equalizer.setBandLevel((short) 0, band1);
                equalizer.setBandLevel((short) 1, band2);
                equalizer.setBandLevel((short) 2, band3);
                equalizer.setBandLevel((short) 3, band4);
                equalizer.setBandLevel((short) 4, band5);
            } else {
                equalizer.usePreset((short) presetPos);
            }

            // One stored flag switches all three effects on or off together.
            if (PreferenceUtils.isEqualizerEnabled(this)) {
                bassBoost.setEnabled(true);
                reverb.setEnabled(true);
                equalizer.setEnabled(true);
            } else {
                bassBoost.setEnabled(false);
                reverb.setEnabled(false);
                equalizer.setEnabled(false);
            }

            equalizer.getCenterFreq((short) 0);
        } catch (Exception e) {
            e.printStackTrace();
            e.getMessage();
        }
    }

    /**
     * Pausing needs a player. Starting also needs no current error, asks for audio focus first and
     * resumes the prepared player in place. Otherwise an error toast is shown.
     */
    public final void togglePlayPause() {
        if (isPlaying) {
            if (mediaPlayer != null) {
                mediaPlayer.pause();
                isPlaying = false;
                updateNotification();
                updateWidgets();

                if (MainActivity.uiHandler != null) {
                    MainActivity.uiHandler.sendEmptyMessage(3);
                }
            }
        } else {
            if (mediaPlayer != null && !hasError) {
                requestAudioFocus();
                mediaPlayer.start();
                isPlaying = true;
                updateNotification();
                updateWidgets();
                if (MainActivity.uiHandler != null) {
                    MainActivity.uiHandler.sendEmptyMessage(2);
                }
                // The flag defaults to true and is set false after the first start, so only that
                // first resume records the song here. Later starts through startPlayback record it
                // there.
                if (getSharedPreferences("SHARE_PREFERENCES", Context.MODE_PRIVATE).getBoolean("SHARE_UPDATE_RECENT_FIRST_INSTALL_APP", true)) {
                    Song currentSong = AppUtils.loadCurrentSong(this);
                    if (currentSong != null) {
                        SongDao songDao = new SongDao(getApplicationContext());
                        songDao.open();
                        songDao.recordRecentlyPlayed(getApplicationContext(), currentSong);
                        songDao.close();
                        if (MainActivity.uiHandler != null) {
                            MainActivity.uiHandler.sendEmptyMessage(14);
                        }
                    }
                    getSharedPreferences("SHARE_PREFERENCES", Context.MODE_PRIVATE).edit().putBoolean("SHARE_UPDATE_RECENT_FIRST_INSTALL_APP", false).apply();
                }
            } else {
                Toast.makeText(this, getString(R.string.error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds fresh RemoteViews for each widget provider and pushes them to all of its instances
     * through its ComponentName. Any runtime exception during the update is printed and ignored.
     */
    public final void updateWidgets() {
        try {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(SongService.this);
            ComponentName componentStandWidget =
                new ComponentName(SongService.this, StandardWidget.class);
            int[] appIds = appWidgetManager.getAppWidgetIds(componentStandWidget);

            Intent intentUpdate0 = new Intent(SongService.this, StandardWidget.class);
            intentUpdate0.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intentUpdate0.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appIds);

            RemoteViews standardViews = StandardWidget.buildViews(SongService.this);
            appWidgetManager.updateAppWidget(componentStandWidget, standardViews);

            ComponentName componentBigWidget =
                new ComponentName(SongService.this, BigWidget.class);
            int[] appIds1 = appWidgetManager.getAppWidgetIds(componentBigWidget);

            Intent intentUpdate1 = new Intent(SongService.this, StandardWidget.class);
            intentUpdate1.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intentUpdate1.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appIds1);

            RemoteViews bigViews = BigWidget.buildViews(SongService.this);
            appWidgetManager.updateAppWidget(componentBigWidget, bigViews);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}
