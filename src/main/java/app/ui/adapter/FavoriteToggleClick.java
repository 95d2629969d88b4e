/*
 * Toggles the favorite flag for one song in SongDao, then sets the heart icon by reading the flag
 * back from the database instead of inverting the old icon, so the icon shows what was stored.
 */
package app.ui.adapter;

import android.view.View;
import android.widget.ImageView;

import app.db.SongDao;
import app.model.Song;

import com.zaldetor.music.musicplayer.R;

public final class FavoriteToggleClick implements View.OnClickListener {
    public final SongAdapter menu;
    public final Song song;
    public final ImageView favoriteIcon;

    public FavoriteToggleClick(SongAdapter menu, Song song, ImageView favoriteIcon) {
        this.menu = menu;
        this.song = song;
        this.favoriteIcon = favoriteIcon;
    }

    @Override
    public final void onClick(View view) {
        SongDao songDao = new SongDao(this.menu.context);
        songDao.open();
        songDao.toggleFavorite(this.menu.context, this.song);
        this.favoriteIcon.setImageResource(songDao.isFavorite(this.song) ? R.drawable.ic_favorite_press : R.drawable.ic_favorite_normal);
        songDao.close();
    }
}
