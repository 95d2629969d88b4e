package app.ui.adapter;

import android.content.Context;

import app.ui.fragment.AlbumsFragment;
import app.ui.fragment.ArtistsFragment;
import app.ui.fragment.FavoriteFragment2;
import app.ui.fragment.PlaylistsFragment;
import app.ui.fragment.SongsFragment;

import com.zaldetor.music.musicplayer.R;

/**
 * Main tabs. The order of titles must match the cases in f(): songs, albums, artists, playlists,
 * favorite.
 */
public class MainPagerAdapter extends b.o.b.h0 {
    public String[] titles;

    public MainPagerAdapter(b.o.b.c0 fm, Context context) {
        super(fm, 1);
        titles = new String[]{
                context.getString(R.string.songs),
                context.getString(R.string.albums),
                context.getString(R.string.artists),
                context.getString(R.string.playlists),
                context.getString(R.string.favorite)
        };
    }

    @Override
    public int c() {
        // The tab count comes from titles, so adding a tab needs both a title and a case in f().
        return titles.length;
    }

    @Override
    public CharSequence d(int position) {
        return titles[position];
    }

    @Override
    public b.o.b.m f(int i) {
        // A new fragment is created on each call.
        switch (i) {
            case 0:
                return new SongsFragment();
            case 1:
                return new AlbumsFragment();
            case 2:
                return new ArtistsFragment();
            case 3:
                return new PlaylistsFragment();
            case 4:
                return new FavoriteFragment2();
        }
        // Any index outside 0 to 4 gives null.
        return null;
    }
}
