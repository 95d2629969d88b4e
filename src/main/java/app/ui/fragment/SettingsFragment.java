/*
 * Settings screen showing the theme image, a headset toggle, a language picker dialog, a
 * song-history limit seek bar and an add-widget entry. The fragment is itself the click listener
 * for the four tappable rows and dispatches on view id in onClick. Current values are read through
 * PreferenceUtils, while the headset and language choices are written straight into the
 * "SHARE_PREFERENCES" file. Choosing a language saves it, closes the dialog and recreates the
 * activity. LanguageAdapter is an inner class so its rows can reach the fragment's host activity
 * and language label.
 */
package app.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.zaldetor.music.musicplayer.R;
import com.zaldetor.musicplayer.ui.activity.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.media.util.PreferenceUtils;
import app.model.Option;
import app.permission.FragmentBase;
import app.ui.util.AppUtils;

@SuppressWarnings("deprecation")
public class SettingsFragment extends FragmentBase implements View.OnClickListener
{
	public static final int DEFAULT_INDEX = 0;

	/**
	 * Set each time the language dialog is built and used to scroll the list to the current
	 * choice.
	 */
	public int selectedLanguageIndex = DEFAULT_INDEX;

	public TextView languageText;

	public SeekBar seekBar;

	public TextView numSongText;

	public ImageView headsetSwitch;

	@Override
	public View onCreateView
	(
		@NonNull LayoutInflater inflater,
		ViewGroup container,
		Bundle savedInstanceState
	)
	{
		return inflater.inflate(R.layout.fragment_settings, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, Bundle savedInstanceState)
	{
		// All four rows share this fragment as listener; onClick tells them apart by view id.
		view.findViewById(R.id.btn_back).setOnClickListener(this);

		view.findViewById(R.id.layout_headset).setOnClickListener(this);

		view.findViewById(R.id.layout_language).setOnClickListener(this);

		view.findViewById(R.id.layout_add_widget).setOnClickListener(this);

		this.languageText = view.findViewById(R.id.tv_language_value);

		this.numSongText = view.findViewById(R.id.tv_num_song);

		this.headsetSwitch = view.findViewById(R.id.img_switch);

		this.seekBar = view.findViewById(R.id.seek_bar);

		ImageView img_theme = view.findViewById(R.id.img_theme);

		// The theme photo file comes from app.ui.util2.AppUtils, not the imported
		// app.ui.util.AppUtils.
		File imgPath = app.ui.util2.AppUtils.getThemePhotoFile(this.hostActivity);

		/**
		 * load theme image
		 */

		RequestOptions options = AppUtils.defaultRequestOptions()
						.placeholder(R.drawable.bg_trans)
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.skipMemoryCache(true);

		// An existing theme file is loaded as a bitmap with the transparent placeholder, caching
		// all disk variants but skipping the memory cache; otherwise the transparent drawable
		// itself is shown.
		RequestBuilder builder;
		builder = (imgPath.exists())
				? Glide.with(this.hostActivity).asBitmap().load(imgPath).apply(options)
				: Glide.with(this.hostActivity).load(R.drawable.bg_trans);

		builder.into(img_theme);

		/**
		 * headset switch button
		 */

		this.headsetSwitch.setImageResource((PreferenceUtils.isHeadsetEnabled(this.hostActivity))
				? R.drawable.ic_switch_press
				: R.drawable.ic_switch_normal);

		// Shows the stored language code if one exists, otherwise the device's default language,
		// named in the device's display locale.
		Locale locale = (PreferenceUtils.getLanguage(this.hostActivity) != null)
				? new Locale(PreferenceUtils.getLanguage(this.hostActivity))
				: new Locale(Locale.getDefault().getLanguage());

		this.languageText.setText(locale.getDisplayLanguage());

		/**
		 * number of songs
		 */

		this.seekBar.setMax(90);

		this.numSongText.setText("" + PreferenceUtils.getHistoryLimit(this.hostActivity));

		this.seekBar.setProgress(PreferenceUtils.getHistoryLimit(this.hostActivity) - 10);

		this.seekBar.setOnSeekBarChangeListener(new HistorySeekListener(this));

		MiniBarFragment miniBarFragment = new MiniBarFragment();

		FragmentManager fm1 = getChildFragmentManager();
		FragmentTransaction record = fm1.beginTransaction();
		record.replace(R.id.minibarSetting, miniBarFragment);
		record.commit();
	}

	/**
	 * Lists the language Options as radio rows; tapping a row saves its code, updates the label
	 * and recreates the activity.
	 */
	public class LanguageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
	{
		public List<Option> languages;

		public Dialog dialog;

		public class LanguageViewHolder extends RecyclerView.ViewHolder
						implements View.OnClickListener
		{
			public TextView titleText;

			public RadioButton radioButton;

			public LanguageViewHolder(@NonNull View itemView)
			{
				super(itemView);

				this.radioButton = itemView.findViewById(R.id.rbLanguage);

				this.titleText = itemView.findViewById(R.id.tvLanguage);

				itemView.setOnClickListener(this);
			}

			@Override
			public void onClick(View v)
			{
				int adapterPosition = getAdapterPosition();

				Option language = languages.get(adapterPosition);

				// label holds the language code and value its display name, as built in onClick's
				// language case.
				String languageCode = language.label;

				Context context = hostActivity;

				SharedPreferences sharedPreferences = context.getSharedPreferences("SHARE_PREFERENCES", Context.MODE_PRIVATE);

				// apply updates the in-memory preferences at once and writes to disk later, so the
				// recreated activity already sees the new code.
				sharedPreferences.edit().putString("SHARE_LANGUAGE", languageCode).apply();

				SettingsFragment.this.languageText.setText(language.value);

				// The dialog is dismissed before the activity is recreated.
				if (LanguageAdapter.this.dialog != null && LanguageAdapter.this.dialog.isShowing())

					LanguageAdapter.this.dialog.dismiss();

				SettingsFragment.this.getActivity().recreate();
			}
		}

		@Override
		public void onBindViewHolder
		(
			@NonNull RecyclerView.ViewHolder holder,
			int position
		)
		{
			LanguageViewHolder languageViewHolder = (LanguageViewHolder) holder;

			Option language = this.languages.get(position);

			languageViewHolder.titleText.setText(language.value);

			// Only the Option marked enabled when the dialog was built shows a checked radio
			// button.
			languageViewHolder.radioButton.setChecked(language.enabled);
		}

		@NonNull

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
		{
			Context context = SettingsFragment.this.hostActivity;

			LayoutInflater inflater = LayoutInflater.from(context);

			View view = inflater.inflate(R.layout.adapter_language, parent, false);

			LanguageViewHolder viewHolder = new LanguageViewHolder(view);

			return viewHolder;
		}

		public LanguageAdapter(List<Option> languages, Dialog dialog)
		{
			this.languages = languages;

			this.dialog = dialog;
		}

		@Override
		public int getItemCount()
		{
			return this.languages.size();
		}
	}

	@SuppressLint("NonConstantResourceId")
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.layout_add_widget:
			{
				((MainActivity) this.hostActivity).replaceFragmentWithAnim(new AddWidgetFragment());

				break;
			}

			case R.id.layout_headset:
			{
				// Toggles by writing the inverse of the current value, then re-reads it to pick
				// the switch icon.
				boolean isHeadsetEnabled = PreferenceUtils.isHeadsetEnabled(this.hostActivity);

				Context context = this.hostActivity;

				SharedPreferences sharedPreferences = context.getSharedPreferences("SHARE_PREFERENCES", Context.MODE_PRIVATE);

				sharedPreferences.edit().putBoolean("PREF_HEADSET", !isHeadsetEnabled).apply();

				this.headsetSwitch.setImageResource((PreferenceUtils.isHeadsetEnabled(this.hostActivity))
								? R.drawable.ic_switch_press
								: R.drawable.ic_switch_normal);

				break;
			}

			case R.id.layout_language:
			{
				List<Option> languages = new ArrayList<>();

				// Entries are language codes; their display names come from Locale.
				String[] languagesDef = this.hostActivity.getResources().getStringArray(R.array.entries_list_language);

				int selectedLanguage = DEFAULT_INDEX;

				for (int i = 0; i < languagesDef.length; i++)
				{
					String languageDisplayName = new Locale(languagesDef[i]).getDisplayLanguage();

					languages.add(new Option(languagesDef[i], languageDisplayName, false));

					// A stored code is matched ignoring case, otherwise the device language is
					// matched exactly. If nothing matches, index 0 stays selected, so the first
					// entry is checked.
					if (((PreferenceUtils.getLanguage(this.hostActivity) != null) ? PreferenceUtils.getLanguage(this.hostActivity)
						.equalsIgnoreCase(languagesDef[i]) : Locale.getDefault().getLanguage().equals(languagesDef[i])) )
					{
						selectedLanguage = i;
					}
				}

				// Guards an empty language array, where index 0 would not exist.
				if (selectedLanguage < languages.size())
				{
					languages.get(selectedLanguage).enabled = true;
				}

				this.selectedLanguageIndex = selectedLanguage;

				Dialog dialog = new Dialog(this.hostActivity);

				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

				dialog.setContentView(R.layout.dialog_language);

				Window window = dialog.getWindow();

				if (window != null)
				{
					int transparentColor = 0;

					AppUtils.setWindowBackgroundColor(transparentColor, window);
				}

				TextView tvCancelLanguage = dialog.findViewById(R.id.tvCancelLanguage);

				int recyclerViewId = R.id.rvLanguage;

				RecyclerView languageList = dialog.findViewById(recyclerViewId);

				Dialog dialog2 = dialog;

				// The adapter gets the dialog so a row tap can dismiss it.
				LanguageAdapter languageAdapter = new LanguageAdapter(languages, dialog2);

				Context context2 = this.hostActivity;

				languageList.setLayoutManager(new LinearLayoutManager(context2));

				languageList.setAdapter(languageAdapter);

				if (this.selectedLanguageIndex < languages.size())
				{
					languageList.scrollToPosition(this.selectedLanguageIndex);
				}

				tvCancelLanguage.setOnClickListener(new DialogDismissListener3(dialog));

				dialog.show();

				break;
			}

			// Back leaves the settings screen through the host activity's back handling.
			case R.id.btn_back:
				this.hostActivity.onBackPressed();
				break;

			default:
				break;
		}
	}
}
