/*
 * Turns integer message codes into UI updates for the activity this handler holds. Codes 1, 3, 4
 * and 5 walk the activity's fragments and update the visible ones directly. Code 1 redraws the old
 * and new current-song rows, scrolls lists, reloads header art and restarts the recent-songs load.
 * Code 3 sets the pause icon, stops the now-playing animations and calls onPlaybackPaused on mini
 * bars. Codes 4 and 5 refresh the repeat and shuffle icons. The other codes from 2 to 18 forward
 * to MainActivity helpers, unknown codes do nothing, and several list fragments keep a remembered
 * song path that code 1 reads and then overwrites.
 */
package app.ui.handler;

import android.animation.ObjectAnimator;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;



import app.media.util.MediaUtils;
import app.media.util.PreferenceUtils;
import app.model.Song;
import app.ui.fragment.AlbumSongsFragment;
import app.ui.fragment.ArtistSongsFragment;
import app.ui.fragment.FavoriteFragment;
import app.ui.fragment.FavoriteFragment2;
import app.ui.fragment.FolderFragment;
import app.ui.fragment.GenresFragment;
import app.ui.fragment.HomeFragment;
import app.ui.fragment.LastAddedFragment;
import app.ui.fragment.MiniBarFragment;
import app.ui.fragment.PlayingFragment;
import app.ui.fragment.PlaylistFragment;
import app.ui.fragment.RecentlyFragment;
import app.ui.fragment.SearchFragment;
import app.ui.fragment.SettingsFragment;
import app.ui.fragment.NowPlayingFragment;
import app.ui.fragment.SongFolderFragment;
import app.ui.fragment.SongsFragment;
import app.ui.fragment.AddWidgetFragment;

import app.ui.util.AppUtils;

import com.zaldetor.music.musicplayer.R;
import com.zaldetor.musicplayer.ui.activity.MainActivity;
import com.zaldetor.musicplayer.ui.view.DynamicSineWaveView;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.ObjectKey;

import java.util.Iterator;

/**
 * Stateless apart from the activity reference: everything it shows is read fresh at each message
 * from the fragments, from the stored preferences or from AppUtils, so the order of messages only
 * matters through the remembered path and position fields kept on the fragments.
 */
public class MainActivityHandler extends Handler {
    /**
     * Set once in the constructor and never replaced. Every case either walks this activity's
     * fragments or passes the activity to a MainActivity helper, so a handler always works on the
     * activity it was built with.
     */
    public final MainActivity activity;

    /**
     * The implicit super() is the no-argument Handler constructor, which binds to the Looper of
     * the calling thread and throws if that thread has none. handleMessage then runs on that
     * thread, and because every branch touches views, the handler must be created on the main
     * thread.
     */
    public MainActivityHandler(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Only msg.what is read; arg1, arg2 and obj are ignored, so callers pass nothing else. Each
     * case ends with return, so no case falls through into the next.
     */
    @Override // android.os.Handler
    public void handleMessage(Message msg) {
        // Codes 1 to 18 are handled; any other value, including zero or a negative code, reaches
        // default and is dropped without effect.
        switch (msg.what) {
            // When no fragment is visible, the walk below finds nothing to update and the message
            // has no effect. Fragments that are hidden keep their old highlight and remembered
            // path until a later message arrives while they are visible.
            case 1:
                // Current song changed: refresh every visible fragment that shows it
                Handler handler = MainActivity.uiHandler;
                // Every case here walks the activity's whole fragment list. Null entries and
                // entries that fail isVisible() are skipped. A fragment only gets updated if it matches
                // one of the instanceof checks below.
                Iterator fragmentIterator = AppUtils.activityListIterator(this.activity);
                // The checks inside are separate if statements, not else-if, so a fragment that is
                // an instance of more than one listed type runs every branch it matches, in the
                // order written.
                while (fragmentIterator.hasNext()) {
                    Fragment fragment = (Fragment) fragmentIterator.next();
                    // The visibility filter applies at two levels in most branches: a nested child
                    // is updated only when both it and its parent pass isVisible().
                    if (fragment != null && fragment.isVisible()) {
                        // The home branch updates its children first and its own header
                        // afterwards, so the header art request starts after the nested lists have
                        // been notified.
                        if (fragment instanceof HomeFragment) {
                            HomeFragment homeFragment = (HomeFragment) fragment;
                            // Children come from AppUtils.playlistIterator on the home fragment
                            // rather than from a child fragment manager, unlike the other
                            // branches, which call getChildFragmentManager() directly.
                            Iterator homeChildIterator = AppUtils.playlistIterator(homeFragment);
                            while (homeChildIterator.hasNext()) {
                                Fragment childFragment = (Fragment) homeChildIterator.next();
                                if (childFragment != null && childFragment.isVisible()) {
                                    // Any visible mini bar among the home children refreshes its
                                    // own playing index; what it shows is decided inside
                                    // MiniBarFragment.
                                    if (childFragment instanceof MiniBarFragment) {
                                        MiniBarFragment miniBarFragment = (MiniBarFragment) childFragment;
                                        miniBarFragment.refreshPlayingIndex();
                                    }
                                    // Both the previously remembered row and the new current row
                                    // are notified so the old highlight is cleared and the new one
                                    // drawn. Example: paths [a, b, c], selectedPath "a", current
                                    // song "c": row 0 is notified through selectedPath, row 2
                                    // through the current song, and selectedPath becomes "c". If
                                    // the song did not change, the same row is notified twice.
                                    if (childFragment instanceof SongsFragment) {
                                        SongsFragment songsFragment = (SongsFragment) childFragment;
                                        // May be null when no song is current; the loop then
                                        // notifies only the old row, and selectedPath is cleared
                                        // below.
                                        Song song = app.ui.util2.AppUtils.loadCurrentSong(songsFragment.hostActivity);
                                        // songs is dereferenced with no null check, so it must
                                        // already be set before this message arrives. With an
                                        // empty list the loop is skipped and only the remembered
                                        // path changes.
                                        if (songsFragment.songs.size() > 0) {
                                            for (int i = 0; i < songsFragment.songs.size(); i++) {
                                                // Each listed song must have a non-null path because
                                                // equals is called on it; the remembered path itself
                                                // may be null, and equals(null) is simply false.
                                                String songPath = songsFragment.songs.get(i).path;
                                                if (songPath.equals(songsFragment.selectedPath)) {
                                                    // Every row whose path matches is notified, so a
                                                    // list holding the same path more than once redraws
                                                    // each copy.
                                                    songsFragment.adapter.notifyItemChanged(i);
                                                }
                                                if (song != null && songPath.equals(song.path)) {
                                                    // This list is only redrawn, not scrolled; the other
                                                    // list branches below also call scrollToPosition on
                                                    // the new row.
                                                    songsFragment.adapter.notifyItemChanged(i);
                                                }
                                            }
                                        }
                                        // The stored path is the baseline the next song-change
                                        // message compares against. Setting it to null when
                                        // nothing is current means the next message clears no old
                                        // row.
                                        songsFragment.selectedPath = song != null ? song.path : null;
                                    }
                                    // The nested favourites list repeats the same pattern but
                                    // remembers its path in playingPath and also scrolls to the
                                    // new row.
                                    if (childFragment instanceof FavoriteFragment2) {
                                        FavoriteFragment2 favoriteFragment2 = (FavoriteFragment2) childFragment;
                                        // This fragment's own mini bar lives in its child fragment
                                        // manager, one level below the home fragment's children.
                                        Iterator childIterator = favoriteFragment2.getChildFragmentManager().getFragments().iterator();
                                        while (childIterator.hasNext()) {
                                            Fragment playingFragment = (Fragment) childIterator.next();
                                            if (playingFragment != null && playingFragment.isVisible() && (playingFragment instanceof MiniBarFragment)) {
                                                MiniBarFragment playingFrag = (MiniBarFragment) playingFragment;
                                                playingFrag.refreshPlayingIndex();
                                            }
                                        }
                                        // Loaded separately from the SongsFragment branch above,
                                        // so each list compares against its own fresh read of the
                                        // current song.
                                        Song song2 = app.ui.util2.AppUtils.loadCurrentSong(favoriteFragment2.hostActivity);
                                        if (favoriteFragment2.songs.size() > 0) {
                                            for (int i2 = 0; i2 < favoriteFragment2.songs.size(); i2++) {
                                                String songPath2 = favoriteFragment2.songs.get(i2).path;
                                                // playingPath holds the path stored by the previous
                                                // message, or null after a message with no current
                                                // song.
                                                if (songPath2.equals(favoriteFragment2.playingPath)) {
                                                    favoriteFragment2.adapter.notifyItemChanged(i2);
                                                }
                                                if (song2 != null && songPath2.equals(song2.path)) {
                                                    favoriteFragment2.adapter.notifyItemChanged(i2);
                                                    // When several rows share the current path, each is
                                                    // scrolled to in turn and the last matching index is
                                                    // where the list ends up.
                                                    favoriteFragment2.recyclerView.scrollToPosition(i2);
                                                }
                                            }
                                        }
                                        // Updated after the loop so the comparisons above still
                                        // see the previous song's path.
                                        favoriteFragment2.playingPath = song2 != null ? song2.path : null;
                                    }
                                }
                            }
                            // Read after the children are processed; a null result hides the
                            // header and resets the art instead of showing stale details.
                            Song playingSong = app.ui.util2.AppUtils.loadCurrentSong(homeFragment.hostActivity);
                            if (playingSong != null) {
                                // The duration both chooses between the two image sources and
                                // serves as the key for the non-zero case.
                                long songDuration = playingSong.duration;
                                // The placeholder is set on the shared base options, so both
                                // branches show the default song icon while loading or when
                                // loading fails.
                                RequestOptions baseOptions = AppUtils.defaultRequestOptions().placeholder(R.drawable.ic_songs_default);
                                RequestOptions glideOptions;
                                RequestBuilder<Drawable> requestBuilder;
                                // A zero duration picks a different image source. The art is
                                // loaded from the song's own file URI with DiskCacheStrategy.ALL, skipMemoryCache(true) and a 300
                                // by 150 size. Otherwise it is loaded from getAlbumArtUri keyed by
                                // duration, with an options entry built from that same duration.
                                if (songDuration == 0L) {
                                    // skipMemoryCache(true) keeps this image out of Glide's
                                    // in-memory cache while DiskCacheStrategy.ALL still allows
                                    // disk caching; override asks for a 300 by 150 decode.
                                    glideOptions = baseOptions.diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).override(300, 150);
                                    // The loaded model is whatever MediaUtils.extractEmbeddedArt
                                    // returns for the song's path.
                                    requestBuilder = Glide.with(homeFragment.hostActivity).load(MediaUtils.extractEmbeddedArt(playingSong.path));
                                } else {
                                    // In Glide a signature becomes part of the cache key, so two
                                    // requests whose duration values differ do not share a cached
                                    // image even if their load model matches.
                                    glideOptions = baseOptions.signature(new ObjectKey(playingSong.duration));
                                    requestBuilder = Glide.with(homeFragment.hostActivity).load(MediaUtils.getAlbumArtUri(playingSong.duration));
                                }
                                // Loading into the same ImageView makes Glide clear that view's
                                // previous request, so a fast run of song changes leaves only the
                                // latest art showing.
                                requestBuilder.apply(glideOptions).into(homeFragment.imgCircle);
                                // The nav header shows only while a song is current.
                                homeFragment.navHeader.setVisibility(View.VISIBLE);
                                // Title and artist are written straight from the Song object, with
                                // no fallback text for null values.
                                homeFragment.tvTitle.setText(playingSong.title);
                                homeFragment.tvArtist.setText(playingSong.artist);
                            } else {
                                // Nothing is current, so the header is hidden and the placeholder
                                // is loaded into the circle image through Glide, which also
                                // replaces any request still pending on that view.
                                homeFragment.navHeader.setVisibility(View.GONE);
                                Glide.with(homeFragment.hostActivity).load(R.drawable.ic_songs_default).into(homeFragment.imgCircle);
                            }
                        }
                        // NowPlayingFragment is checked on its own, and updateUi runs first on
                        // every song change, before any row is touched.
                        if (fragment instanceof NowPlayingFragment) {
                            // Runs for the now-playing screen itself, independently of the home
                            // branch, since the checks are not chained.
                            NowPlayingFragment nowPlayingFragment = (NowPlayingFragment) fragment;
                            nowPlayingFragment.updateUi();
                            // Row updates need both the list and its adapter; until both exist
                            // only updateUi and the child album art refresh run, and
                            // currentPosition is left unchanged.
                            if (nowPlayingFragment.songs != null && nowPlayingFragment.nowPlayingAdapter != null) {
                                // The new index is read from app.ui.util2.AppUtils; case 3 reads
                                // its index from PreferenceUtils instead.
                                int newPosition = app.ui.util2.AppUtils.getPlayingIndex(nowPlayingFragment.hostActivity);
                                // Only the new row is scrolled to and redrawn here; if the index
                                // is not below the list size, both calls are skipped.
                                if (newPosition < nowPlayingFragment.songs.size()) {
                                    RecyclerView recyclerView = nowPlayingFragment.recyclerView;
                                    // The recycler view can still be null while its adapter is
                                    // set, so scrolling and redrawing the new row are skipped in
                                    // that case.
                                    if (recyclerView != null) {
                                        recyclerView.scrollToPosition(newPosition);
                                        nowPlayingFragment.nowPlayingAdapter.notifyItemChanged(newPosition);
                                    }
                                }
                                // currentPosition holds the index stored by the previous message.
                                // Example: previous 2, new 5 in a list of 10: row 5 is scrolled to
                                // and redrawn, row 2 is redrawn to clear its highlight, and
                                // currentPosition becomes 5.
                                int previousPosition = nowPlayingFragment.currentPosition;
                                // Both bounds are checked because the stored value may be outside
                                // the current list, for example when the list shrank since the
                                // last message.
                                if (previousPosition >= 0 && previousPosition < nowPlayingFragment.songs.size()) {
                                    nowPlayingFragment.nowPlayingAdapter.notifyItemChanged(nowPlayingFragment.currentPosition);
                                }
                                // Stored even when the new index was out of range; the next
                                // message's range check then keeps it from being used as a row.
                                nowPlayingFragment.currentPosition = newPosition;
                            }
                            // Only children of type PlayingFragment reload their album art; a mini
                            // bar inside this screen is not refreshed here.
                            Iterator childIterator = nowPlayingFragment.getChildFragmentManager().getFragments().iterator();
                            while (childIterator.hasNext()) {
                                Fragment playingFragment2 = (Fragment) childIterator.next();
                                if (playingFragment2 != null && playingFragment2.isVisible() && (playingFragment2 instanceof PlayingFragment)) {
                                    PlayingFragment playingFrag2 = (PlayingFragment) playingFragment2;
                                    playingFrag2.loadAlbumArt();
                                }
                            }
                        }
                        // Album, artist, playlist, favourite and last-added lists share one shape:
                        // refresh the visible mini bar child, redraw the old and new rows, scroll
                        // to the new row, then store the new path.
                        if (fragment instanceof AlbumSongsFragment) {
                            AlbumSongsFragment albumSongsFragment = (AlbumSongsFragment) fragment;
                            Iterator childIterator = albumSongsFragment.getChildFragmentManager().getFragments().iterator();
                            while (childIterator.hasNext()) {
                                Fragment playingFragment3 = (Fragment) childIterator.next();
                                if (playingFragment3 != null && playingFragment3.isVisible() && (playingFragment3 instanceof MiniBarFragment)) {
                                    MiniBarFragment playingFrag3 = (MiniBarFragment) playingFragment3;
                                    playingFrag3.refreshPlayingIndex();
                                }
                            }
                            // A null current song leaves only the old row to redraw and clears
                            // currentSongPath below.
                            Song song3 = app.ui.util2.AppUtils.loadCurrentSong(albumSongsFragment.hostActivity);
                            // songs is used without a null check, so it must be loaded before a
                            // song-change message reaches a visible album list.
                            if (albumSongsFragment.songs.size() > 0) {
                                for (int i4 = 0; i4 < albumSongsFragment.songs.size(); i4++) {
                                    String songPath3 = albumSongsFragment.songs.get(i4).path;
                                    if (songPath3.equals(albumSongsFragment.currentSongPath)) {
                                        albumSongsFragment.adapter.notifyItemChanged(i4);
                                    }
                                    if (song3 != null && songPath3.equals(song3.path)) {
                                        albumSongsFragment.adapter.notifyItemChanged(i4);
                                        // Scrolling follows the redraw so the moved-to row shows
                                        // its new highlight.
                                        albumSongsFragment.recyclerView.scrollToPosition(i4);
                                    }
                                }
                            }
                            // Kept as the old-row key for the next song-change message.
                            albumSongsFragment.currentSongPath = song3 != null ? song3.path : null;
                        }
                        // Same pattern as the album list, with this fragment's own adapter,
                        // recycler view and remembered path.
                        if (fragment instanceof ArtistSongsFragment) {
                            ArtistSongsFragment artistSongsFragment = (ArtistSongsFragment) fragment;
                            Iterator childIterator = artistSongsFragment.getChildFragmentManager().getFragments().iterator();
                            while (childIterator.hasNext()) {
                                Fragment playingFragment4 = (Fragment) childIterator.next();
                                if (playingFragment4 != null && playingFragment4.isVisible() && (playingFragment4 instanceof MiniBarFragment)) {
                                    MiniBarFragment playingFrag4 = (MiniBarFragment) playingFragment4;
                                    playingFrag4.refreshPlayingIndex();
                                }
                            }
                            // Read from this fragment's host activity, like every other list
                            // branch.
                            Song song4 = app.ui.util2.AppUtils.loadCurrentSong(artistSongsFragment.hostActivity);
                            if (artistSongsFragment.songs.size() > 0) {
                                for (int i5 = 0; i5 < artistSongsFragment.songs.size(); i5++) {
                                    String songPath4 = artistSongsFragment.songs.get(i5).path;
                                    if (songPath4.equals(artistSongsFragment.currentSongPath)) {
                                        artistSongsFragment.adapter.notifyItemChanged(i5);
                                    }
                                    if (song4 != null && songPath4.equals(song4.path)) {
                                        artistSongsFragment.adapter.notifyItemChanged(i5);
                                        artistSongsFragment.recyclerView.scrollToPosition(i5);
                                    }
                                }
                            }
                            // Overwritten even when no row matched, so a song outside this list
                            // still becomes the baseline.
                            artistSongsFragment.currentSongPath = song4 != null ? song4.path : null;
                        }
                        // Same pattern again for the playlist screen.
                        if (fragment instanceof PlaylistFragment) {
                            PlaylistFragment playlistFragment = (PlaylistFragment) fragment;
                            Iterator childIterator = playlistFragment.getChildFragmentManager().getFragments().iterator();
                            while (childIterator.hasNext()) {
                                Fragment playingFragment5 = (Fragment) childIterator.next();
                                if (playingFragment5 != null && playingFragment5.isVisible() && (playingFragment5 instanceof MiniBarFragment)) {
                                    MiniBarFragment playingFrag5 = (MiniBarFragment) playingFragment5;
                                    playingFrag5.refreshPlayingIndex();
                                }
                            }
                            // As in the other branches, a null result here means only the old row
                            // is redrawn.
                            Song song5 = app.ui.util2.AppUtils.loadCurrentSong(playlistFragment.hostActivity);
                            if (playlistFragment.songs.size() > 0) {
                                for (int i6 = 0; i6 < playlistFragment.songs.size(); i6++) {
                                    String songPath5 = playlistFragment.songs.get(i6).path;
                                    if (songPath5.equals(playlistFragment.currentSongPath)) {
                                        playlistFragment.adapter.notifyItemChanged(i6);
                                    }
                                    if (song5 != null && songPath5.equals(song5.path)) {
                                        playlistFragment.adapter.notifyItemChanged(i6);
                                        playlistFragment.recyclerView.scrollToPosition(i6);
                                    }
                                }
                            }
                            // Next message compares against this value to find the row to clear.
                            playlistFragment.currentSongPath = song5 != null ? song5.path : null;
                        }
                        // The folder screen has no song list of its own; highlighting happens in a
                        // SongFolderFragment child, which keeps its own remembered path and
                        // adapter named songAdapter.
                        if (fragment instanceof FolderFragment) {
                            FolderFragment folderFragment = (FolderFragment) fragment;
                            Iterator childIterator = folderFragment.getChildFragmentManager().getFragments().iterator();
                            while (childIterator.hasNext()) {
                                Fragment playingFragment6 = (Fragment) childIterator.next();
                                if (playingFragment6 != null && playingFragment6.isVisible()) {
                                    if (playingFragment6 instanceof MiniBarFragment) {
                                        MiniBarFragment playingFrag6 = (MiniBarFragment) playingFragment6;
                                        playingFrag6.refreshPlayingIndex();
                                    }
                                    // Checked separately from the mini bar test, so the same child
                                    // walk serves both kinds of child.
                                    if (playingFragment6 instanceof SongFolderFragment) {
                                        SongFolderFragment songFolderFragment = (SongFolderFragment) playingFragment6;
                                        // Loaded per child, so each visible SongFolderFragment
                                        // compares against a fresh read.
                                        Song song6 = app.ui.util2.AppUtils.loadCurrentSong(songFolderFragment.hostActivity);
                                        if (songFolderFragment.songs.size() > 0) {
                                            for (int i7 = 0; i7 < songFolderFragment.songs.size(); i7++) {
                                                String songPath6 = songFolderFragment.songs.get(i7).path;
                                                if (songPath6.equals(songFolderFragment.currentSongPath)) {
                                                    songFolderFragment.songAdapter.notifyItemChanged(i7);
                                                }
                                                if (song6 != null && songPath6.equals(song6.path)) {
                                                    songFolderFragment.songAdapter.notifyItemChanged(i7);
                                                    // The folder child's own recycler view is scrolled,
                                                    // not the parent's.
                                                    songFolderFragment.recyclerView.scrollToPosition(i7);
                                                }
                                            }
                                        }
                                        // Stored on the child, so a new SongFolderFragment
                                        // instance starts with whatever value that field is
                                        // initialised to.
                                        songFolderFragment.currentSongPath = song6 != null ? song6.path : null;
                                    }
                                }
                            }
                        }
                        // This favourites screen remembers its previous path in a field named
                        // currentPath rather than currentSongPath.
                        if (fragment instanceof FavoriteFragment) {
                            FavoriteFragment favoriteFragment = (FavoriteFragment) fragment;
                            Iterator childIterator = favoriteFragment.getChildFragmentManager().getFragments().iterator();
                            while (childIterator.hasNext()) {
                                Fragment playingFragment7 = (Fragment) childIterator.next();
                                if (playingFragment7 != null && playingFragment7.isVisible() && (playingFragment7 instanceof MiniBarFragment)) {
                                    MiniBarFragment playingFrag7 = (MiniBarFragment) playingFragment7;
                                    playingFrag7.refreshPlayingIndex();
                                }
                            }
                            // As in the branches above, a null song only clears the old row and
                            // the stored path.
                            Song song7 = app.ui.util2.AppUtils.loadCurrentSong(favoriteFragment.hostActivity);
                            if (favoriteFragment.songs.size() > 0) {
                                for (int i8 = 0; i8 < favoriteFragment.songs.size(); i8++) {
                                    String songPath7 = favoriteFragment.songs.get(i8).path;
                                    if (songPath7.equals(favoriteFragment.currentPath)) {
                                        favoriteFragment.adapter.notifyItemChanged(i8);
                                    }
                                    if (song7 != null && songPath7.equals(song7.path)) {
                                        favoriteFragment.adapter.notifyItemChanged(i8);
                                        favoriteFragment.recyclerView.scrollToPosition(i8);
                                    }
                                }
                            }
                            // Cleared to null when no song is current.
                            favoriteFragment.currentPath = song7 != null ? song7.path : null;
                        }
                        // Same pattern for the last-added list.
                        if (fragment instanceof LastAddedFragment) {
                            LastAddedFragment lastAddedFragment = (LastAddedFragment) fragment;
                            Iterator childIterator = lastAddedFragment.getChildFragmentManager().getFragments().iterator();
                            while (childIterator.hasNext()) {
                                Fragment playingFragment8 = (Fragment) childIterator.next();
                                if (playingFragment8 != null && playingFragment8.isVisible() && (playingFragment8 instanceof MiniBarFragment)) {
                                    MiniBarFragment playingFrag8 = (MiniBarFragment) playingFragment8;
                                    playingFrag8.refreshPlayingIndex();
                                }
                            }
                            // Read fresh so the comparison matches the song now current.
                            Song song8 = app.ui.util2.AppUtils.loadCurrentSong(lastAddedFragment.hostActivity);
                            if (lastAddedFragment.songs.size() > 0) {
                                for (int i9 = 0; i9 < lastAddedFragment.songs.size(); i9++) {
                                    String songPath8 = lastAddedFragment.songs.get(i9).path;
                                    if (songPath8.equals(lastAddedFragment.currentSongPath)) {
                                        lastAddedFragment.adapter.notifyItemChanged(i9);
                                    }
                                    if (song8 != null && songPath8.equals(song8.path)) {
                                        lastAddedFragment.adapter.notifyItemChanged(i9);
                                        lastAddedFragment.recyclerView.scrollToPosition(i9);
                                    }
                                }
                            }
                            // Becomes the old-row key for the next message.
                            lastAddedFragment.currentSongPath = song8 != null ? song8.path : null;
                        }
                        // The recent list is reloaded rather than diffed: the mini bar child
                        // refreshes first, then a new load task starts in the background.
                        if (fragment instanceof RecentlyFragment) {
                            RecentlyFragment recentlyFragment = (RecentlyFragment) fragment;
                            Iterator childIterator = recentlyFragment.getChildFragmentManager().getFragments().iterator();
                            while (childIterator.hasNext()) {
                                Fragment playingFragment9 = (Fragment) childIterator.next();
                                if (playingFragment9 != null && playingFragment9.isVisible() && (playingFragment9 instanceof MiniBarFragment)) {
                                    MiniBarFragment playingFrag9 = (MiniBarFragment) playingFragment9;
                                    playingFrag9.refreshPlayingIndex();
                                }
                            }
                            Song song9 = app.ui.util2.AppUtils.loadCurrentSong(recentlyFragment.hostActivity);
                            // The task is an inner-class instance bound to this fragment through
                            // recentlyFragment.new, so it works on this fragment's data.
                            RecentlyFragment.RecentLoadTask loadTask = recentlyFragment.new RecentLoadTask();
                            // THREAD_POOL_EXECUTOR lets tasks run in parallel, so two song changes
                            // in quick succession can start two loads that overlap; new Void[0]
                            // passes an empty parameter list.
                            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                        }
                        // The genres screen shows no song rows here, so only its mini bar child is
                        // refreshed.
                        if (fragment instanceof GenresFragment) {
                            GenresFragment genresFragment = (GenresFragment) fragment;
                            Iterator childIterator = genresFragment.getChildFragmentManager().getFragments().iterator();
                            while (childIterator.hasNext()) {
                                Fragment playingFragment10 = (Fragment) childIterator.next();
                                if (playingFragment10 != null && playingFragment10.isVisible() && (playingFragment10 instanceof MiniBarFragment)) {
                                    MiniBarFragment playingFrag10 = (MiniBarFragment) playingFragment10;
                                    playingFrag10.refreshPlayingIndex();
                                }
                            }
                        }
                        // The search screen diffs over allSongs but scrolls resultList, so the
                        // indexes must line up between the full list and what the result list
                        // shows.
                        if (fragment instanceof SearchFragment) {
                            SearchFragment searchFragment = (SearchFragment) fragment;
                            Iterator childIterator = searchFragment.getChildFragmentManager().getFragments().iterator();
                            while (childIterator.hasNext()) {
                                Fragment playingFragment11 = (Fragment) childIterator.next();
                                if (playingFragment11 != null && playingFragment11.isVisible() && (playingFragment11 instanceof MiniBarFragment)) {
                                    MiniBarFragment playingFrag11 = (MiniBarFragment) playingFragment11;
                                    playingFrag11.refreshPlayingIndex();
                                }
                            }
                            Song song10 = app.ui.util2.AppUtils.loadCurrentSong(searchFragment.hostActivity);
                            // allSongs is used without a null check and must be set before this
                            // message reaches a visible search screen.
                            if (searchFragment.allSongs.size() > 0) {
                                for (int i10 = 0; i10 < searchFragment.allSongs.size(); i10++) {
                                    String songPath9 = searchFragment.allSongs.get(i10).path;
                                    if (songPath9.equals(searchFragment.currentSongPath)) {
                                        searchFragment.adapter.notifyItemChanged(i10);
                                    }
                                    if (song10 != null && songPath9.equals(song10.path)) {
                                        searchFragment.adapter.notifyItemChanged(i10);
                                        searchFragment.resultList.scrollToPosition(i10);
                                    }
                                }
                            }
                            // Stored before the filter runs, so filterSongs can see the new
                            // current path.
                            searchFragment.currentSongPath = song10 != null ? song10.path : null;
                            // Comparing the input text with "" tests for an empty box; the filter
                            // that follows uses the stored searchQuery field, not the text just
                            // read.
                            if (!searchFragment.searchInput.getText().toString().equals("")) {
                                // Reapplying the query rebuilds the filtered results after the
                                // redraws above.
                                searchFragment.filterSongs(searchFragment.searchQuery);
                            }
                        }
                        // Settings shows no song rows here; only the mini bar child is refreshed.
                        if (fragment instanceof SettingsFragment) {
                            SettingsFragment settingsFragment = (SettingsFragment) fragment;
                            Iterator childIterator = settingsFragment.getChildFragmentManager().getFragments().iterator();
                            while (childIterator.hasNext()) {
                                Fragment playingFragment12 = (Fragment) childIterator.next();
                                if (playingFragment12 != null && playingFragment12.isVisible() && (playingFragment12 instanceof MiniBarFragment)) {
                                    MiniBarFragment playingFrag12 = (MiniBarFragment) playingFragment12;
                                    playingFrag12.refreshPlayingIndex();
                                }
                            }
                        }
                        // Same as settings: a visible mini bar child is the only thing updated.
                        if (fragment instanceof AddWidgetFragment) {
                            AddWidgetFragment addWidgetFragment = (AddWidgetFragment) fragment;
                            Iterator childIterator = addWidgetFragment.getChildFragmentManager().getFragments().iterator();
                            while (childIterator.hasNext()) {
                                Fragment widgetChild = (Fragment) childIterator.next();
                                if (widgetChild != null && widgetChild.isVisible() && (widgetChild instanceof MiniBarFragment)) {
                                    MiniBarFragment miniBarFragment2 = (MiniBarFragment) widgetChild;
                                    miniBarFragment2.refreshPlayingIndex();
                                }
                            }
                        }
                    }
                }
                // Ends the song-change case only after every fragment has been checked.
                return;
            // Resuming is delegated to a static MainActivity helper that takes the activity.
            case 2:
                MainActivity.resumePlayback(this.activity);
                return;
            // Unlike case 1, no remembered path or position is written here; lists redraw only the
            // current song's row, and the first matching row ends each search.
            case 3:
                // Play state changed: refresh the play controls and highlighted rows
                Handler handler2 = MainActivity.uiHandler;
                Iterator fragmentIterator2 = AppUtils.activityListIterator(this.activity);
                while (fragmentIterator2.hasNext()) {
                    Fragment fragment2 = (Fragment) fragmentIterator2.next();
                    if (fragment2 != null && fragment2.isVisible()) {
                        if (fragment2 instanceof NowPlayingFragment) {
                            NowPlayingFragment nowPlayingFragment = (NowPlayingFragment) fragment2;
                            // The icon is set to the pause drawable on every such message,
                            // whatever it showed before.
                            nowPlayingFragment.playIcon.setImageResource(R.drawable.ic_pause);
                            if (nowPlayingFragment.nowPlayingAdapter != null && nowPlayingFragment.songs != null) {
                                // The stored index is range-checked against the current list
                                // before use, so an outdated index cannot redraw a row that no
                                // longer exists.
                                int savedPosition = PreferenceUtils.getPlayingIndex(nowPlayingFragment.hostActivity);
                                if (savedPosition >= 0 && savedPosition < nowPlayingFragment.songs.size()) {
                                    nowPlayingFragment.nowPlayingAdapter.notifyItemChanged(savedPosition);
                                }
                            }
                            // The animator may not exist yet, hence the null check;
                            // ObjectAnimator.pause keeps its current progress so a later resume
                            // continues from there.
                            ObjectAnimator objectAnimator = nowPlayingFragment.rotateAnimator;
                            if (objectAnimator != null) {
                                objectAnimator.pause();
                            }
                            // removeCallbacks drops pending posts of animationRunnable from the
                            // view's queue; a run already in progress is not interrupted.
                            DynamicSineWaveView dynamicSineWaveView = nowPlayingFragment.waveView;
                            if (dynamicSineWaveView != null) {
                                dynamicSineWaveView.removeCallbacks(dynamicSineWaveView.animationRunnable);
                            }
                        }
                        // Only the home children are touched here; the header set up in case 1 is
                        // left as it is.
                        if (fragment2 instanceof HomeFragment) {
                            Iterator homeChildIterator = AppUtils.playlistIterator((HomeFragment) fragment2);
                            while (homeChildIterator.hasNext()) {
                                Fragment playlistFrag = (Fragment) homeChildIterator.next();
                                if (playlistFrag != null && playlistFrag.isVisible()) {
                                    if (playlistFrag instanceof MiniBarFragment) {
                                        MiniBarFragment miniBarFragment3 = (MiniBarFragment) playlistFrag;
                                        // The mini bar handles the paused state itself through
                                        // onPlaybackPaused.
                                        miniBarFragment3.onPlaybackPaused();
                                    }
                                    if (playlistFrag instanceof SongsFragment) {
                                        SongsFragment songsFragment2 = (SongsFragment) playlistFrag;
                                        // The songs list decides for itself how to scroll; this
                                        // handler passes no index.
                                        songsFragment2.scrollToCurrentSong();
                                    }
                                    if (playlistFrag instanceof FavoriteFragment2) {
                                        FavoriteFragment2 favoriteFragment22 = (FavoriteFragment2) playlistFrag;
                                        // The nested favourites list highlights the current row
                                        // through its own method rather than the diff used in case
                                        // 1.
                                        favoriteFragment22.highlightCurrentSong();
                                    }
                                }
                            }
                        }
                        // Album, artist, playlist, favourite, last-added and recent lists follow
                        // one shape here: mini bar child paused, then only the first row matching
                        // the current song redrawn.
                        if (fragment2 instanceof AlbumSongsFragment) {
                            AlbumSongsFragment albumSongsFragment2 = (AlbumSongsFragment) fragment2;
                            Iterator childIterator = albumSongsFragment2.getChildFragmentManager().getFragments().iterator();
                            while (childIterator.hasNext()) {
                                Fragment playingFragment13 = (Fragment) childIterator.next();
                                if (playingFragment13 != null && playingFragment13.isVisible() && (playingFragment13 instanceof MiniBarFragment)) {
                                    MiniBarFragment playingFrag13 = (MiniBarFragment) playingFragment13;
                                    playingFrag13.onPlaybackPaused();
                                }
                            }
                            Song playingSong2 = app.ui.util2.AppUtils.loadCurrentSong(albumSongsFragment2.hostActivity);
                            // A null song or an empty list skips the search entirely.
                            if (playingSong2 != null && albumSongsFragment2.songs.size() > 0) {
                                for (int i12 = 0; i12 < albumSongsFragment2.songs.size(); i12++) {
                                    if (albumSongsFragment2.songs.get(i12).path.equals(playingSong2.path)) {
                                        albumSongsFragment2.adapter.notifyItemChanged(i12);
                                        // break stops at the first match, so when the same path
                                        // appears twice only the earlier row is redrawn.
                                        break;
                                    }
                                }
                            }
                        }
                        // Same shape for the artist list.
                        if (fragment2 instanceof ArtistSongsFragment) {
                            ArtistSongsFragment artistSongsFragment2 = (ArtistSongsFragment) fragment2;
                            Iterator childIterator = artistSongsFragment2.getChildFragmentManager().getFragments().iterator();
                            while (childIterator.hasNext()) {
                                Fragment playingFragment14 = (Fragment) childIterator.next();
                                if (playingFragment14 != null && playingFragment14.isVisible() && (playingFragment14 instanceof MiniBarFragment)) {
                                    MiniBarFragment playingFrag14 = (MiniBarFragment) playingFragment14;
                                    playingFrag14.onPlaybackPaused();
                                }
                            }
                            Song playingSong3 = app.ui.util2.AppUtils.loadCurrentSong(artistSongsFragment2.hostActivity);
                            if (playingSong3 != null && artistSongsFragment2.songs.size() > 0) {
                                for (int i13 = 0; i13 < artistSongsFragment2.songs.size(); i13++) {
                                    if (artistSongsFragment2.songs.get(i13).path.equals(playingSong3.path)) {
                                        artistSongsFragment2.adapter.notifyItemChanged(i13);
                                        break;
                                    }
                                }
                            }
                        }
                        // Same shape for the playlist screen.
                        if (fragment2 instanceof PlaylistFragment) {
                            PlaylistFragment playlistFragment2 = (PlaylistFragment) fragment2;
                            Iterator childIterator = playlistFragment2.getChildFragmentManager().getFragments().iterator();
                            while (childIterator.hasNext()) {
                                Fragment playingFragment15 = (Fragment) childIterator.next();
                                if (playingFragment15 != null && playingFragment15.isVisible() && (playingFragment15 instanceof MiniBarFragment)) {
                                    MiniBarFragment playingFrag15 = (MiniBarFragment) playingFragment15;
                                    playingFrag15.onPlaybackPaused();
                                }
                            }
                            Song playingSong4 = app.ui.util2.AppUtils.loadCurrentSong(playlistFragment2.hostActivity);
                            if (playingSong4 != null && playlistFragment2.songs.size() > 0) {
                                for (int i14 = 0; i14 < playlistFragment2.songs.size(); i14++) {
                                    if (playlistFragment2.songs.get(i14).path.equals(playingSong4.path)) {
                                        playlistFragment2.adapter.notifyItemChanged(i14);
                                        break;
                                    }
                                }
                            }
                        }
                        // As in case 1, the song rows belong to a SongFolderFragment child found
                        // in the same walk as the mini bar.
                        if (fragment2 instanceof FolderFragment) {
                            FolderFragment folderFragment2 = (FolderFragment) fragment2;
                            Iterator childIterator = folderFragment2.getChildFragmentManager().getFragments().iterator();
                            while (childIterator.hasNext()) {
                                Fragment playingFragment16 = (Fragment) childIterator.next();
                                if (playingFragment16 != null && playingFragment16.isVisible()) {
                                    if (playingFragment16 instanceof MiniBarFragment) {
                                        MiniBarFragment miniBarFragment4 = (MiniBarFragment) playingFragment16;
                                        miniBarFragment4.onPlaybackPaused();
                                    }
                                    if (playingFragment16 instanceof SongFolderFragment) {
                                        SongFolderFragment songFolderFragment2 = (SongFolderFragment) playingFragment16;
                                        Song playingSong5 = app.ui.util2.AppUtils.loadCurrentSong(songFolderFragment2.hostActivity);
                                        // Only the child's songAdapter is notified; nothing is
                                        // scrolled.
                                        if (playingSong5 != null && songFolderFragment2.songs.size() > 0) {
                                            for (int i15 = 0; i15 < songFolderFragment2.songs.size(); i15++) {
                                                if (songFolderFragment2.songs.get(i15).path.equals(playingSong5.path)) {
                                                    songFolderFragment2.songAdapter.notifyItemChanged(i15);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Same shape for the favourites screen.
                        if (fragment2 instanceof FavoriteFragment) {
                            FavoriteFragment favoriteFragment2 = (FavoriteFragment) fragment2;
                            Iterator childIterator = favoriteFragment2.getChildFragmentManager().getFragments().iterator();
                            while (childIterator.hasNext()) {
                                Fragment playingFragment17 = (Fragment) childIterator.next();
                                if (playingFragment17 != null && playingFragment17.isVisible() && (playingFragment17 instanceof MiniBarFragment)) {
                                    MiniBarFragment playingFrag17 = (MiniBarFragment) playingFragment17;
                                    playingFrag17.onPlaybackPaused();
                                }
                            }
                            Song playingSong6 = app.ui.util2.AppUtils.loadCurrentSong(favoriteFragment2.hostActivity);
                            if (playingSong6 != null && favoriteFragment2.songs.size() > 0) {
                                for (int i16 = 0; i16 < favoriteFragment2.songs.size(); i16++) {
                                    if (favoriteFragment2.songs.get(i16).path.equals(playingSong6.path)) {
                                        favoriteFragment2.adapter.notifyItemChanged(i16);
                                        break;
                                    }
                                }
                            }
                        }
                        // Same shape for the last-added list.
                        if (fragment2 instanceof LastAddedFragment) {
                            LastAddedFragment lastAddedFragment2 = (LastAddedFragment) fragment2;
                            Iterator childIterator = lastAddedFragment2.getChildFragmentManager().getFragments().iterator();
                            while (childIterator.hasNext()) {
                                Fragment playingFragment18 = (Fragment) childIterator.next();
                                if (playingFragment18 != null && playingFragment18.isVisible() && (playingFragment18 instanceof MiniBarFragment)) {
                                    MiniBarFragment playingFrag18 = (MiniBarFragment) playingFragment18;
                                    playingFrag18.onPlaybackPaused();
                                }
                            }
                            Song playingSong7 = app.ui.util2.AppUtils.loadCurrentSong(lastAddedFragment2.hostActivity);
                            if (playingSong7 != null && lastAddedFragment2.songs.size() > 0) {
                                for (int i17 = 0; i17 < lastAddedFragment2.songs.size(); i17++) {
                                    if (lastAddedFragment2.songs.get(i17).path.equals(playingSong7.path)) {
                                        lastAddedFragment2.adapter.notifyItemChanged(i17);
                                        break;
                                    }
                                }
                            }
                        }
                        // Here the recent list is redrawn in place; the background reload task is
                        // started only on a song-change message.
                        if (fragment2 instanceof RecentlyFragment) {
                            RecentlyFragment recentlyFragment2 = (RecentlyFragment) fragment2;
                            Iterator childIterator = recentlyFragment2.getChildFragmentManager().getFragments().iterator();
                            while (childIterator.hasNext()) {
                                Fragment playingFragment19 = (Fragment) childIterator.next();
                                if (playingFragment19 != null && playingFragment19.isVisible() && (playingFragment19 instanceof MiniBarFragment)) {
                                    MiniBarFragment playingFrag19 = (MiniBarFragment) playingFragment19;
                                    playingFrag19.onPlaybackPaused();
                                }
                            }
                            Song playingSong8 = app.ui.util2.AppUtils.loadCurrentSong(recentlyFragment2.hostActivity);
                            // songs must be set before this message reaches a visible recent list.
                            if (playingSong8 != null && recentlyFragment2.songs.size() > 0) {
                                for (int i18 = 0; i18 < recentlyFragment2.songs.size(); i18++) {
                                    if (recentlyFragment2.songs.get(i18).path.equals(playingSong8.path)) {
                                        recentlyFragment2.adapter.notifyItemChanged(i18);
                                        break;
                                    }
                                }
                            }
                        }
                        // Genres again refreshes only its mini bar child.
                        if (fragment2 instanceof GenresFragment) {
                            Iterator childIterator = ((GenresFragment) fragment2).getChildFragmentManager().getFragments().iterator();
                            while (childIterator.hasNext()) {
                                Fragment playingFragment20 = (Fragment) childIterator.next();
                                if (playingFragment20 != null && playingFragment20.isVisible() && (playingFragment20 instanceof MiniBarFragment)) {
                                    MiniBarFragment playingFrag20 = (MiniBarFragment) playingFragment20;
                                    playingFrag20.onPlaybackPaused();
                                }
                            }
                        }
                        // As in case 1, the row search runs over allSongs, and the filter is
                        // reapplied when the input box holds text.
                        if (fragment2 instanceof SearchFragment) {
                            SearchFragment searchFragment2 = (SearchFragment) fragment2;
                            Iterator childIterator = searchFragment2.getChildFragmentManager().getFragments().iterator();
                            while (childIterator.hasNext()) {
                                Fragment playingFragment21 = (Fragment) childIterator.next();
                                if (playingFragment21 != null && playingFragment21.isVisible() && (playingFragment21 instanceof MiniBarFragment)) {
                                    MiniBarFragment playingFrag21 = (MiniBarFragment) playingFragment21;
                                    playingFrag21.onPlaybackPaused();
                                }
                            }
                            Song playingSong9 = app.ui.util2.AppUtils.loadCurrentSong(searchFragment2.hostActivity);
                            if (playingSong9 != null && searchFragment2.allSongs.size() > 0) {
                                for (int i19 = 0; i19 < searchFragment2.allSongs.size(); i19++) {
                                    if (searchFragment2.allSongs.get(i19).path.equals(playingSong9.path)) {
                                        searchFragment2.adapter.notifyItemChanged(i19);
                                        break;
                                    }
                                }
                            }
                            // The emptiness test reads the text field while the filter call uses
                            // the stored query.
                            if (!searchFragment2.searchInput.getText().toString().equals("")) {
                                searchFragment2.filterSongs(searchFragment2.searchQuery);
                            }
                        }
                        // Only the mini bar child is told about the pause.
                        if (fragment2 instanceof SettingsFragment) {
                            SettingsFragment settingsFragment2 = (SettingsFragment) fragment2;
                            Iterator childIterator = settingsFragment2.getChildFragmentManager().getFragments().iterator();
                            while (childIterator.hasNext()) {
                                Fragment playingFragment22 = (Fragment) childIterator.next();
                                if (playingFragment22 != null && playingFragment22.isVisible() && (playingFragment22 instanceof MiniBarFragment)) {
                                    MiniBarFragment playingFrag22 = (MiniBarFragment) playingFragment22;
                                    playingFrag22.onPlaybackPaused();
                                }
                            }
                        }
                        // Only the mini bar child is told about the pause here too.
                        if (fragment2 instanceof AddWidgetFragment) {
                            AddWidgetFragment addWidgetFragment2 = (AddWidgetFragment) fragment2;
                            Iterator childIterator = addWidgetFragment2.getChildFragmentManager().getFragments().iterator();
                            while (childIterator.hasNext()) {
                                Fragment widgetChild2 = (Fragment) childIterator.next();
                                if (widgetChild2 != null && widgetChild2.isVisible() && (widgetChild2 instanceof MiniBarFragment)) {
                                    MiniBarFragment miniBarFragment5 = (MiniBarFragment) widgetChild2;
                                    miniBarFragment5.onPlaybackPaused();
                                }
                            }
                        }
                    }
                }
                // Ends the play-state case after the whole fragment walk.
                return;
            // Only NowPlayingFragment reacts to this message; every other fragment is skipped.
            case 4:
                Handler handler3 = MainActivity.uiHandler;
                Iterator fragmentIterator3 = AppUtils.activityListIterator(this.activity);
                while (fragmentIterator3.hasNext()) {
                    Fragment compFragment = (Fragment) fragmentIterator3.next();
                    if (compFragment != null && compFragment.isVisible() && (compFragment instanceof NowPlayingFragment)) {
                        NowPlayingFragment nowPlayingFragment2 = (NowPlayingFragment) compFragment;
                        // The repeat mode is read inside updateRepeatIcon; this handler only
                        // chooses which fragment to call.
                        nowPlayingFragment2.updateRepeatIcon();
                    }
                }
                return;
            // Only NowPlayingFragment reacts to this message. Its shuffle icon is set from the
            // stored shuffle flag, so the icon follows that flag, not the previous icon.
            case 5:
                Handler handler4 = MainActivity.uiHandler;
                Iterator fragmentIterator4 = AppUtils.activityListIterator(this.activity);
                while (fragmentIterator4.hasNext()) {
                    Fragment compFragment2 = (Fragment) fragmentIterator4.next();
                    if (compFragment2 != null && compFragment2.isVisible() && (compFragment2 instanceof NowPlayingFragment)) {
                        NowPlayingFragment nowPlayingFragment3 = (NowPlayingFragment) compFragment2;
                        // The flag is read from the host activity at each message, so sending this
                        // code twice gives the same icon both times.
                        boolean isShuffled = app.ui.util2.AppUtils.isShuffleEnabled(nowPlayingFragment3.hostActivity);
                        // ic_shuffle_press is shown when shuffle is on and ic_shuffle_normal when
                        // it is off.
                        nowPlayingFragment3.shuffleIcon.setImageResource(isShuffled ? R.drawable.ic_shuffle_press : R.drawable.ic_shuffle_normal);
                    }
                }
                return;
            // Pausing is delegated to a static MainActivity helper that takes the activity.
            case 6:
                MainActivity.pausePlayback(this.activity);
                return;
            // Favourite updates are handled entirely by MainActivity.refreshFavorites.
            case 7:
                MainActivity.refreshFavorites(this.activity);
                return;
            // Playlist reloading is handled by MainActivity.reloadPlaylists.
            case 8:
                MainActivity.reloadPlaylists(this.activity);
                return;
            // Timer icon updates are handled by MainActivity.updateTimerIcons.
            case 9:
                MainActivity.updateTimerIcons(this.activity);
                return;
            // MainActivity.executeAllTasks does the work for this code.
            case 10:
                MainActivity.executeAllTasks(this.activity);
                return;
            // Each message builds a new NowPlayingFragment, so sending it twice requests two
            // replacements.
            case 11:
                // replaceFragmentSlideUp is an instance method on the activity, called with a
                // newly constructed fragment.
                this.activity.replaceFragmentSlideUp(new NowPlayingFragment());
                return;
            case 12:
                // Song art loading for this code is handled by MainActivity.loadSongArt.
                MainActivity.loadSongArt(this.activity);
                return;
            case 13:
                // Called on the activity instance rather than through a static helper.
                this.activity.reloadFolderFragment();
                return;
            case 14:
                // Recent-list reloading for this code goes through
                // MainActivity.reloadRecentlyPlayed.
                MainActivity.reloadRecentlyPlayed(this.activity);
                return;
            case 15:
                // MainActivity.iterateHomeChildren does the work for this code.
                MainActivity.iterateHomeChildren(this.activity);
                return;
            case 16:
                // Home playlist reloading is handled by MainActivity.reloadHomePlaylists.
                MainActivity.reloadHomePlaylists(this.activity);
                return;
            case 17:
                // MainActivity.refreshAllFragments does the work for this code.
                MainActivity.refreshAllFragments(this.activity);
                return;
            case 18:
                // Theme preview updates are handled by MainActivity.updateThemePreview.
                MainActivity.updateThemePreview(this.activity);
                return;
            // Codes with no case are ignored without logging or error, so a sender gets no sign
            // that its message did nothing.
            default:
                return;
        }
    }
}
