/*
 * Lists the device's audio genres in a two-column grid, loading them from MediaStore on a
 * background thread. onViewCreated binds the views, builds the adapter over the fragment's genres
 * list, embeds a mini player bar and then starts GenresLoadTask. The task queries genre ids and
 * names, loads each genre's songs and keeps only genres that have songs. Back on the main thread
 * it refills the shared list in place, toggles the empty-state text and refreshes the adapter,
 * optionally with a slide-in animation. The adapter must exist before the task finishes, which the
 * call order in onViewCreated ensures.
 */
package app.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldetor.music.musicplayer.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import app.media.util.MediaUtils;
import app.model.Genre;
import app.model.Song;
import app.permission.FragmentBase;
import app.ui.adapter.GenresAdapter;

public class GenresFragment extends FragmentBase
{
	public static final int DEFAULT_INDEX = 0;

	/**
	 * Handed to GenresAdapter in onViewCreated; onPostExecute clears and refills this same object
	 * rather than assigning a new list, then notifies the adapter.
	 */
	public List<Genre> genres = new ArrayList<Genre>();

	@SuppressLint("StaticFieldLeak")
	public class GenresLoadTask extends AsyncTask
	{
		/**
		 * Chooses whether onPostExecute plays the slide-right layout animation or only refreshes
		 * the data.
		 */
		public boolean animate;

		@Override
		public Object doInBackground(Object[] params)
		{
			params = (Void[]) params;

			// When the fragment has no host activity, nothing is queried and an empty list is
			// returned, so the screen shows the empty text.
			Context context = GenresFragment.this.hostActivity;

			List<Genre> mGenres = new ArrayList<Genre>();

			if (context != null)
			{
				String[] projection = new String[] {
					MediaStore.Audio.Genres._ID,
					MediaStore.Audio.Genres.NAME
				};

				try
				{
					// No selection or sort order is given, so every genre row comes back in the
					// provider's default order.
					Cursor cur = context.getContentResolver().query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, projection, null, null, null);
					if (cur != null && cur.moveToFirst())
					{
						do
						{
							MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI.toString();

							long id = cur.getLong(cur.getColumnIndex(MediaStore.Audio.Genres._ID));
							String name = cur.getString(cur.getColumnIndex(MediaStore.Audio.Genres.NAME));

							// Null or empty genre names are shown as "Unknown".
							if (TextUtils.isEmpty(name))
								name = "Unknown";

							// MediaUtils.loadSongs fills this list for the genre id; its size
							// decides below whether the genre is kept.
							ArrayList<Song> songs = new ArrayList<Song>();
							int offset = 22;
							MediaUtils.loadSongs(context, id, songs, offset);

							Genre genre = new Genre(id, name, songs);

							// Genres whose song list stays empty are dropped, so a genre tag with
							// no matching tracks never appears in the grid.
							if (songs.size() > 0)
								mGenres.add(genre);

						} while (cur.moveToNext());
					}
					if (cur != null) cur.close();
				}
				catch (Exception ex)
				{
					// mGenres is declared outside the try, so genres collected before a failure
					// are still returned and shown.
					ex.printStackTrace();
				}
			}

			return mGenres;
		}

		@Override
		public void onPostExecute(Object genres)
		{
			List<Genre> mGenres = (List<Genre>) genres;

			if (GenresFragment.this.loadingBar != null)
				GenresFragment.this.loadingBar.setVisibility(8);

			// Clear and addAll keep the list object the adapter was built with; the empty-state
			// check below reads the refilled list.
			GenresFragment.this.genres.clear();
			GenresFragment.this.genres.addAll(mGenres);

			if (GenresFragment.this.genres != null && GenresFragment.this.genres.size() > 0)
				GenresFragment.this.emptyText.setVisibility(View.GONE);
			else
				GenresFragment.this.emptyText.setVisibility(View.VISIBLE);

			if (this.animate)
			{
				GenresFragment fragment = GenresFragment.this;

				// Setting the layout animation, notifying and then scheduling it makes the new
				// items animate in after the data change.
				final LayoutAnimationController controller = AnimationUtils
					.loadLayoutAnimation(fragment.hostActivity, R.anim.layout_animation_slide_right);

				fragment.genresList.setLayoutAnimation(controller);
				fragment.genresAdapter.notifyDataSetChanged();
				fragment.genresList.scheduleLayoutAnimation();
			}
			else
			{
				GenresFragment.this.genresAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onPreExecute()
		{
			// Runs on the main thread before doInBackground, so the bar is visible during the
			// query.
			if (GenresFragment.this.loadingBar != null)
				GenresFragment.this.loadingBar.setVisibility(View.VISIBLE);
		}

		public GenresLoadTask(boolean animate)
		{
			this.animate = animate;

		}
	}

	public ImageView genresHideButton;

	public ProgressBar loadingBar;

	public TextView emptyText;

	public RecyclerView genresList;

	public GenresAdapter genresAdapter;

	@Override
	public void onViewCreated(@NonNull View view, Bundle savedInstanceState)
	{
		this.genresHideButton = view.findViewById(R.id.imgHideGenres);

		ImageView imgMoreGenres = view.findViewById(R.id.imgMoreGenres);

		this.loadingBar = view.findViewById(R.id.progressBar);

		this.emptyText = view.findViewById(R.id.tvNoGenres);

		this.genresList = view.findViewById(R.id.rvGenres);

		this.genresAdapter = new GenresAdapter(this.hostActivity, this.genres);

		this.genresList.setLayoutManager(new GridLayoutManager(this.hostActivity, 2));

		this.genresList.setAdapter(this.genresAdapter);

		// replace in the child fragment manager puts the mini bar into the minibarGenres container
		// instead of adding a second one.
		MiniBarFragment miniBarFragment = new MiniBarFragment();

		FragmentManager fm1 = getChildFragmentManager();
		FragmentTransaction record = fm1.beginTransaction();
		record.replace(R.id.minibarGenres, miniBarFragment);
		record.commit();

		// THREAD_POOL_EXECUTOR lets the load run in parallel with other AsyncTasks instead of
		// queuing on the serial default executor.
		Executor executorService = AsyncTask.THREAD_POOL_EXECUTOR;

		Void[] params = { };

		// The first load animates the grid in.
		AsyncTask task = new GenresLoadTask(true);
		task.executeOnExecutor(executorService, params);

		this.genresHideButton.setOnClickListener(new BackPressClickListener(this));
	}

	@Override
	public View onCreateView
	(
		@NonNull LayoutInflater inflater,
		ViewGroup container,
		Bundle savedInstanceState
	)
	{
		return inflater.inflate(R.layout.fragment_genres, container, false);
	}
}
