package app.ui.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.ui.fragment.AlbumsFragment;
import app.ui.fragment.ArtistsFragment;
import app.ui.fragment.FavoriteFragment2;
import app.ui.fragment.PlaylistsFragment;
import app.ui.fragment.SongsFragment;

import com.zaldetor.music.musicplayer.R;

/**
 * Main tabs. The order of titles must match the cases in getItem(): songs, albums, artists, playlists,
 * favorite.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {
    public String[] titles;

    public MainPagerAdapter(FragmentManager fm, Context context) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        titles = new String[]{
                context.getString(R.string.songs),
                context.getString(R.string.albums),
                context.getString(R.string.artists),
                context.getString(R.string.playlists),
                context.getString(R.string.favorite)
        };
    }

    @Override
    public int getCount() {
        // The tab count comes from titles, so adding a tab needs both a title and a case in getItem().
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public Fragment getItem(int i) {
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
