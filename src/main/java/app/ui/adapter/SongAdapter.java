/*
 * Shows a list of songs in a RecyclerView and highlights the song saved as current. For list type
 * 23 it also supports drag reordering, which is written to the playlist table. For other types,
 * position 1 becomes a native ad row whose holder extends the song holder, so the ad and that
 * position's song are bound together. Tapping a row saves the song, the whole list and the index
 * as the playback state, then requests now-playing. Drags start through SongDragTouchListener on
 * the handle and reach onItemMove through ItemMoveCallback.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.zaldetor.music.musicplayer.R;
import com.zaldetor.musicplayer.service.SongService;
import com.zaldetor.musicplayer.ui.activity.MainActivity;
import com.zaldetor.musicplayer.ui.view.WaveBar;

import app.ads.AdRegistry;
import app.db.SongDao;
import app.db.SongDbHelper;
import app.media.util.AdBinder;
import app.media.util.MediaUtils;
import app.media.util.PreferenceUtils;
import app.model.Category;
import app.model.Song;
import app.touch.DragStartListener;
import app.touch.ItemMoveCallback;
import app.ui.util.AppUtils;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.ObjectKey;

import java.util.Collections;
import java.util.List;
import com.google.android.gms.ads.formats.UnifiedNativeAd;


public class SongAdapter extends RecyclerView.Adapter implements ItemMoveCallback {
	
	/**
	 * Only the four-argument constructor sets this; when it is null, touching the drag handle does
	 * nothing.
	 */
	public DragStartListener dragListener;
    public Context context;
    public List<Song> songs;
	/**
	 * Picks the behaviour; the value 23 turns on drag handles and playlist saves on move, and
	 * turns off ad rows.
	 */
	public int listType;
	public long lastClickTime = 0;
	/**
	 * This is the same list object as the registry's native ads, not a copy.
	 */
	public List<UnifiedNativeAd> adSlots;

    /**
     * This listener is optional; every call to it in this file checks for null first.
     */
    public OnSongActionListener actionListener = null;
    public SongAdapter(Context context, List<Song> songs, int list_type) {
        this.context = context;
        this.songs = songs;
		this.listType = list_type;
		adSlots = AdRegistry.getInstance().nativeAds;
	}

	@Override
	public void onItemDismiss(int position) {
	}

	@Override
	public boolean onItemMove(int fromPosition, int toPosition) {
		// Order is kept in each song's playCount field, which is written to the TIME_ADD_TO_DB
		// column. The two songs swap those values and then swap places in the list. For example,
		// moving A (100) onto B (200) leaves A holding 200 and B holding 100.
		Song songA = songs.get(fromPosition);
		Song songB = songs.get(toPosition);
		// If either song is null, nothing moves, and returning false tells the caller the move was
		// refused.
		if (songA != null && songB != null) {
			//swap TIME_ADD_TO_DB value
			long temp = songA.playCount;
			songA.playCount = songB.playCount;
			songB.playCount = temp;

			//save and request updating song position on song list playlist
			SQLiteDatabase db = new SongDbHelper(context).getWritableDatabase();
			String playlistName;
			ContentValues value;

			if (listType != 4 && listType == 23) // save on playlist table
			{
				// The playlist name is read from songA's mimeType field. Both rows are matched on
				// their own song path plus that one name.
				playlistName = songA.mimeType;
				value = new ContentValues();
				value.put("TIME_ADD_TO_DB", songA.playCount);

				db.update("TABLE_PLAYLIST", value, "SONG_PATH=? and PLAYLIST_NAME=?", new String[]{songA.path, playlistName});

				// The same ContentValues object is cleared and reused, so the second update sets
				// only songB's value.
				value.clear();
				value.put("TIME_ADD_TO_DB", songB.playCount);
				db.update("TABLE_PLAYLIST", value, "SONG_PATH=? and PLAYLIST_NAME=?", new String[]{songB.path, playlistName});

				if (MainActivity.uiHandler != null) {
					MainActivity.uiHandler.sendEmptyMessage(16);
				}

			}
			// The list swap and notifyItemMoved run for every list type, so the on-screen order
			// changes even when nothing is saved.
			Collections.swap(songs, fromPosition, toPosition);
			notifyItemMoved(fromPosition, toPosition);

			if (db != null) db.close();
			return true;
		} else
			return false;
	}

	@SuppressLint({"SetTextI18n", "ClickableViewAccessibility"})
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,int position)
    {
		// List type 23 never binds ads. For other types, the ad at position modulo the ad count is
		// bound; for example, position 1 with 2 ads uses ad 1.
		switch (listType){
			case 23: break;
			default:
				if (getItemViewType(position) == 1 && !adSlots.isEmpty()) // if ths item is Ad then try o bind
				{
					AdBinder.bindNativeAd(adSlots.get(position % adSlots.size()), ((SongAdViewHolder) holder).adView, false);
				}
		}

        // Ad and song holders both reach this point, because the ad holder is a SongViewHolder, so
        // the song at this position fills its row views.
        final Song songInstance = songs.get(position);
		SongViewHolder holderSong = (SongViewHolder) holder;
		// Visibility and colours are reset on every bind, because holders are recycled between
		// rows.
		holderSong.cover.setVisibility(View.VISIBLE);
		holderSong.positionView.setVisibility(View.INVISIBLE);
		// A zero duration loads art extracted from the file, with no memory caching. Otherwise the
		// duration value feeds getAlbumArtUri and serves as the Glide cache signature.
		if (songInstance.duration == 0)
			Glide.with(context)
				.load(MediaUtils.extractEmbeddedArt(songInstance.path))
				.apply(AppUtils.defaultRequestOptions()
					.placeholder(R.drawable.ic_songs_default)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.skipMemoryCache(true))
				.into(holderSong.cover);
        else
			Glide.with(context)
				.load(MediaUtils.getAlbumArtUri(songInstance.duration))
				.apply(AppUtils.defaultRequestOptions()
					.placeholder(R.drawable.ic_songs_default)
					.signature(new ObjectKey(songInstance.duration)))
				.into(holderSong.cover);

		holderSong.titleView.setText(songInstance.title);
		holderSong.contentView.setText(songInstance.artist);
		holderSong.contentView.setVisibility(View.VISIBLE);

		// The saved current song is read on every bind and compared by path. Only the matching row
		// gets accent colours and the wave bar, which animates while the service reports playback.
		Song current_song = app.ui.util2.AppUtils.loadCurrentSong(context);
		if (current_song != null && current_song.path.equals(songInstance.path)) {
			holderSong.titleView.setTextColor(context.getResources().getColor(R.color.colorAccent));
			holderSong.contentView.setTextColor(context.getResources().getColor(R.color.colorAccent));
			holderSong.waveBar.setVisibility(View.VISIBLE);
			holderSong.waveBar.setPlaying(SongService.isPlaying);
		} else {
			holderSong.titleView.setTextColor(context.getResources().getColor(R.color.colorWhite));
			holderSong.contentView.setTextColor(context.getResources().getColor(R.color.colorWhiteTrans));
			holderSong.waveBar.setVisibility(View.GONE);
		}

		holderSong.checkBox.setChecked(songInstance.favorite);

        // A new menu listener is made per bind, so it refers to this row's current song and
        // holder.
        holderSong.moreButton.setOnClickListener(new SongMenuListener(this, songInstance, holderSong));

		// The touch listener is attached to every row, but the handle is visible only for list
		// type 23, and a view set to GONE receives no touches.
		holderSong.dragHandle.setVisibility(listType == 23 ? View.VISIBLE : View.GONE);
		holderSong.dragHandle.setOnTouchListener(new SongDragTouchListener(this, holderSong));
    }

	@Override
	public int getItemViewType(int position) {
		// Type 23 lists never have ad rows. Otherwise position 1 is an ad whenever there are at
		// least two songs. The song at that index still shows in the ad holder, so neither the
		// list nor the item count shifts.
		if (listType == 23) return 0;
		if (position == 1 && position < songs.size())
			return 1; // 1 is ads type
		return 0;
	}

	@Override
    public int getItemCount() {
        return songs.size();
    }

	@Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

       LayoutInflater inflater = LayoutInflater.from(context);
		// Ad rows use their own layout but a subclass of SongViewHolder, so onBindViewHolder can
		// cast every holder to SongViewHolder.
		if (viewType == 1)  //item ads
		{
			View view = LayoutInflater.from(context).inflate(R.layout.item_song_ads, parent, false);
			return new SongAdViewHolder(view);
		} else {
			return new SongViewHolder(inflater.inflate(R.layout.adapter_list_song, parent, false));

		}
    }

    public class SongViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public ImageView cover;
        public TextView titleView;
        public TextView contentView,positionView;
        public View moreButton;
		public WaveBar waveBar;
		public CheckBox checkBox;
        public ImageView dragHandle;

        public SongViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView)itemView.findViewById(R.id.img_song);
            moreButton = itemView.findViewById(R.id.img_more);
			waveBar = (WaveBar)itemView.findViewById(R.id.waveBar);
			checkBox = (CheckBox) itemView.findViewById(R.id.checkboxSong);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
            positionView = (TextView) itemView.findViewById(R.id.tv_position);
            dragHandle = (ImageView) itemView.findViewById(R.id.img_drag);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
			int position = getAdapterPosition();
			// This ignores taps on a row that is no longer bound to a position.
			if (position < 0) return;

			Song s = songs.get(position);
			// The playback state is saved in order: the song, the whole list and then its index.
			// With shuffle on, the service is first told to rebuild its shuffled list, and then
			// now-playing is requested.
			app.ui.util2.AppUtils.saveCurrentSong(context, s);
			app.ui.util2.AppUtils.saveSongList(context, songs);
			PreferenceUtils.setPlayingIndex(context, position);
			if (app.ui.util2.AppUtils.isShuffleEnabled(context)) {
				context.startService(new Intent(context, SongService.class).setAction("ACTION_REFRESH_LIST_SHUFFLE"));
			}

			app.ui.util2.AppUtils.requestNowPlaying(context);

        }

        @Override
        public boolean onLongClick(View v) {
			int position = getAdapterPosition();
			// Returning true even for an ignored press consumes it, so a long press never also
			// fires the normal click.
			if (position < 0) return true;
			Song b = songs.get(position);
			if (actionListener != null)
				actionListener.onSongLongPressed(b, position);
            return true;
        }

    }

	public class SongAdViewHolder extends SongViewHolder{
		public UnifiedNativeAdView adView;
		public SongAdViewHolder(View itemView) {
			super(itemView);
			adView = (UnifiedNativeAdView) itemView.findViewById(R.id.ad_view);
		}

	}

	/**
	 * Adds the song through SongDao and shows a toast for the result string. ADD_SONG_ERROR shows
	 * the error message and ADD_SONG_AVAILABLE shows song_available_playlist. Any other result
	 * counts as success and also notifies actionListener. The main handler gets message 8 in every
	 * case, and the DAO is closed last.
	 */
	public final void addSongToPlaylist(Category playlist, Song song) {
		SongDao songDao = new SongDao(context);
		songDao.open();
		String result = songDao.addSongToPlaylist(context, song, playlist.name);
		// The result must not be null, because equals is called on it.
		if (result.equals("ADD_SONG_ERROR")) {
			AppUtils.showToastFromResource(context, R.string.error, context, Toast.LENGTH_SHORT);
		} else if (result.equals("ADD_SONG_AVAILABLE")) {
			AppUtils.showToastFromResource(context, R.string.song_available_playlist, context, Toast.LENGTH_SHORT);
		} else {
			AppUtils.showToastFromResource(context, R.string.added_playlist, context, Toast.LENGTH_SHORT);
			if (actionListener != null) {
				actionListener.onListChanged();
			}
		}
		if (MainActivity.uiHandler != null)
			MainActivity.uiHandler.sendEmptyMessage(8);
		songDao.close();
	}

	/**
	 * The owner implements these callbacks; within this file only onSongLongPressed and
	 * onListChanged are called.
	 */
	public interface OnSongActionListener {
        void onSetAsRingtone(Song song, int position);
        void onListChanged();
		void onSongDeleted(Song song);
        void onSongLongPressed(Song song, int position);
        void onRemoveFromPlaylist(Song song, int position);
    }
	
	/**
	 * Use this constructor to make the drag handle work; the three-argument constructor leaves
	 * dragListener null.
	 */
	public SongAdapter(Context context, List<Song> songs, int list_type, DragStartListener dragListener) {
		this.context = context;
		this.songs = songs;
		this.listType = list_type;
		adSlots = AdRegistry.getInstance().nativeAds;
		this.dragListener = dragListener;
	}


}
