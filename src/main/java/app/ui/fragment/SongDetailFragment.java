/*
 * Shows a song's details in labelled fields, with back and rename buttons. The song field must be
 * set before the view is created; if it is null, the value fields keep the text from the layout.
 * The rename button is hidden above API 29.
 */
package app.ui.fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldetor.music.musicplayer.R;

import app.media.util.PreferenceUtils;
import app.model.Song;
import app.permission.FragmentBase;

public class SongDetailFragment extends FragmentBase {

    public static final int PLACEHOLDER_INDEX = 0;
    /**
     * Assigned by the caller before the fragment is shown and read only in onViewCreated, so
     * changing it later does not refresh the screen.
     */
    public Song song;
    public TextView titleView;
    public TextView artistView;
    public TextView albumView;
    public TextView durationView;
    public TextView sizeView;
    public TextView pathView;

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        titleView = v.findViewById(R.id.tv_title_value);
        artistView = v.findViewById(R.id.tv_artist_value);
        albumView = v.findViewById(R.id.tv_album_value);
        durationView = v.findViewById(R.id.tv_duration_value);
        sizeView = v.findViewById(R.id.tv_size_value);
        pathView = v.findViewById(R.id.tv_path_value);

        if (song != null) {
            titleView.setText(song.title);
            artistView.setText(song.artist);
            albumView.setText(song.album);
            durationView.setText(PreferenceUtils.formatTime(song.size));
            sizeView.setText(song.albumArt);
            pathView.setText(song.path);
        }

        // Back press
        v.findViewById(R.id.btn_back).setOnClickListener(new BackPressListener2(this));

        View renameButton = v.findViewById(R.id.btn_rename);
        // Example: on API 29 rename is shown, while on API 30 and above it is hidden; the listener
        // is attached in both cases.
        renameButton.setVisibility(Build.VERSION.SDK_INT > 29 ? View.GONE : View.VISIBLE);
        renameButton.setOnClickListener(new RenameClickListener(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_detail, container, false);
    }
}
