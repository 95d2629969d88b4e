package app.ui.fragment;

import android.view.View;
import android.widget.ImageView;

import app.db.SongDao;
import app.model.Song;

import com.zaldetor.music.musicplayer.R;

/**
 * Favorite row of the now-playing "more" sheet: toggles the song in the favorites and shows the
 * new state on the row's icon.
 */
public final class FavoriteClickListener implements View.OnClickListener {
    public final NowPlayingFragment fragment;
    public final Song song;
    public final ImageView favoriteIcon;

    public FavoriteClickListener(NowPlayingFragment fragment, Song song, ImageView favoriteIcon) {
        this.fragment = fragment;
        this.song = song;
        this.favoriteIcon = favoriteIcon;
    }

    @Override
    public final void onClick(View view) {
        SongDao songDao = new SongDao(fragment.hostActivity);
        songDao.open();
        songDao.toggleFavorite(fragment.hostActivity, song);
        favoriteIcon.setImageResource(songDao.isFavorite(song) ? R.drawable.ic_favorite_press : R.drawable.ic_favorite_normal);
        songDao.close();
    }
}
