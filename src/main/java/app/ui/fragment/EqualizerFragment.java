/*
 * Builds the equalizer screen on top of the audio effects held in static fields of SongService: an
 * equalizer, a bass boost and a reverb. onViewCreated reads the saved settings and the effects'
 * current levels into five band sliders, two circular dials and a horizontal list of nine presets,
 * then attaches the change listeners. Each band slider shows a level as an offset from the
 * equalizer's minimum, and the fields bandLevels and selectedPreset hold that shared state.
 * Tapping a preset applies it to the equalizer and redraws the sliders, while selectCustomPreset
 * moves the selection to the last entry. onDestroyView writes the equalizer's raw band levels back
 * to shared preferences.
 */
package app.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.SelectableItem;
import app.permission.FragmentBase;
import app.media.util.PreferenceUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.zaldetor.music.musicplayer.R;
import com.zaldetor.musicplayer.service.SongService;
import com.zaldetor.musicplayer.ui.view.CircularSeekBar;

import java.io.File;
import java.util.ArrayList;

public class EqualizerFragment extends FragmentBase {

    public View blockerView;
    public ImageView switchImage;
    public static final int DEFAULT_INDEX = 0;
    public short bandCount = (short) 5;
    /**
     * Sized from bandCount when the field is set up, so it holds five entries, one per slider.
     * Each entry is a band level minus the range minimum; with a range of -1500..1500, a level of
     * 300 is stored as 1800.
     */
    public float[] bandLevels = new float[bandCount];
    public SeekBar band1Seek;
    public SeekBar band2Seek;
    public SeekBar band3Seek;
    public SeekBar band4Seek;
    public SeekBar band5Seek;
    public TextView freqLabel1;
    public TextView freqLabel2;
    public TextView freqLabel3;
    public TextView freqLabel4;
    public TextView freqLabel5;
    public CircularSeekBar bassSeek;
    public CircularSeekBar reverbSeek;
    public ArrayList<SelectableItem> presets = new ArrayList<>();
    public EqualizerAdapter presetAdapter;
    public RecyclerView presetList;
    public short reverbPreset = (short) -1;
    public short bassStrength = (short) -1;
    public int bassProgress;
    public int reverbProgress;
    /**
     * Index into presets, from 0 to 8, where 8 is the custom entry; it is kept in step with the
     * item whose selected flag is true.
     */
    public int selectedPreset = 0;

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        boolean equalizerEnabled = PreferenceUtils.isEqualizerEnabled(hostActivity);
        rootView.findViewById(R.id.btn_back).setOnClickListener(new BackClickListener(this));
        blockerView = rootView.findViewById(R.id.equalizerBlocker);
        // The blocker covers the controls only while the equalizer is turned off in preferences.
        blockerView.setVisibility(equalizerEnabled ? View.GONE : View.VISIBLE);
        switchImage = rootView.findViewById(R.id.img_switch);
        switchImage.setImageResource(equalizerEnabled ? R.drawable.ic_switch_press : R.drawable.ic_switch_normal);
        rootView.findViewById(R.id.btn_switch).setOnClickListener(new EqualizerSwitchListener(this));
        ImageView bgImage = rootView.findViewById(R.id.img_theme);
        File backgroundFile = app.ui.util2.AppUtils.getThemePhotoFile(hostActivity);
        // Disk caching is on but the memory cache is skipped, so a changed theme photo at the same
        // path is decoded again rather than served from memory.
        RequestOptions backgroundRequest = app.ui.util.AppUtils.defaultRequestOptions().placeholder(R.drawable.bg_trans).diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true);
        (backgroundFile.exists() ? Glide.with(hostActivity).asBitmap().load(backgroundFile).apply(backgroundRequest) : Glide.with(hostActivity).load(Integer.valueOf(R.drawable.bg_trans))).into(bgImage);
        band1Seek = rootView.findViewById(R.id.seekBar1);
        band2Seek = rootView.findViewById(R.id.seekBar2);
        band3Seek = rootView.findViewById(R.id.seekBar3);
        band4Seek = rootView.findViewById(R.id.seekBar4);
        band5Seek = rootView.findViewById(R.id.seekBar5);

        // A failure here is only printed, and the sliders keep whatever drawable the layout gave
        // them.
        try {
            band1Seek.setProgressDrawable(getResources().getDrawable(R.drawable.bg_progress_vertical_seekbar));
            band2Seek.setProgressDrawable(getResources().getDrawable(R.drawable.bg_progress_vertical_seekbar));
            band3Seek.setProgressDrawable(getResources().getDrawable(R.drawable.bg_progress_vertical_seekbar));
            band4Seek.setProgressDrawable(getResources().getDrawable(R.drawable.bg_progress_vertical_seekbar));
            band5Seek.setProgressDrawable(getResources().getDrawable(R.drawable.bg_progress_vertical_seekbar));
        } catch (Exception e) {
            e.printStackTrace();
        }

        freqLabel1 = rootView.findViewById(R.id.textView1);
        freqLabel2 = rootView.findViewById(R.id.textView2);
        freqLabel3 = rootView.findViewById(R.id.textView3);
        freqLabel4 = rootView.findViewById(R.id.textView4);
        freqLabel5 = rootView.findViewById(R.id.textView5);
        
        // The centre frequency is divided by 1000 with integer division, so 60000 is shown as
        // "60Hz". If the equalizer is null, the exception is caught and the labels keep their
        // layout text.
        try {
            freqLabel1.setText((SongService.equalizer.getCenterFreq((short) 0) / 1000) + "Hz");
            freqLabel2.setText((SongService.equalizer.getCenterFreq((short) 1) / 1000) + "Hz");
            freqLabel3.setText((SongService.equalizer.getCenterFreq((short) 2) / 1000) + "Hz");
            freqLabel4.setText((SongService.equalizer.getCenterFreq((short) 3) / 1000) + "Hz");
            freqLabel5.setText((SongService.equalizer.getCenterFreq((short) 4) / 1000) + "Hz");
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        bassSeek = rootView.findViewById(R.id.seek_bar_bass);
        reverbSeek = rootView.findViewById(R.id.seek_bar_3d);
        bassSeek.setCircleProgressColor(ContextCompat.getColor(hostActivity, R.color.colorAccentDark));
        bassSeek.setCircleColor(ContextCompat.getColor(hostActivity, R.color.colorWhiteTrans));
        bassSeek.setPointerColor(ContextCompat.getColor(hostActivity, R.color.colorAccentDark));
        reverbSeek.setCircleProgressColor(ContextCompat.getColor(hostActivity, R.color.colorAccentDark));
        reverbSeek.setCircleColor(ContextCompat.getColor(hostActivity, R.color.colorWhiteTrans));
        reverbSeek.setPointerColor(ContextCompat.getColor(hostActivity, R.color.colorAccentDark));
        int progressValue = 0;
        // The saved bass strength is read only when the bass effect exists; otherwise the dial
        // starts at 0.
        if (SongService.bassBoost != null) {
            try {
                progressValue = hostActivity.getSharedPreferences("SHARE_PREFERENCES", Context.MODE_PRIVATE).getInt("SONG_PREFERENCES_EQUALIZER_BASS_STRENGTH", 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        int reverbValue = 0;
        // The saved reverb value is read the same way and falls back to 0 when the reverb effect
        // is null.
        if (SongService.reverb != null) {
            try {
                reverbValue = hostActivity.getSharedPreferences("SHARE_PREFERENCES", Context.MODE_PRIVATE).getInt("SONG_PREFERENCES_EQUALIZER_REVERB_PRESET", 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Progress is set before the listeners are attached, so these starting values reach no
        // listener.
        bassSeek.setProgress(progressValue);
        reverbSeek.setProgress(reverbValue);
        bassSeek.setOnSeekBarChangeListener(new BassStrengthListener(this));
        reverbSeek.setOnSeekBarChangeListener(new ReverbPresetListener(this));
        // Without the service's equalizer (not made yet) the band sliders stay as laid out.
        if (SongService.equalizer != null) {
            // The range is read once and used for every band, so all five sliders share one scale.
            short bandLevelMin = SongService.equalizer.getBandLevelRange()[0];
            short bandLevelMax = SongService.equalizer.getBandLevelRange()[1];
            // The slider runs from 0 to the width of the range; for -1500..1500 the max is 3000,
            // and a level of 0 sits at progress 1500.
            band1Seek.setMax(bandLevelMax - bandLevelMin);
            band2Seek.setMax(bandLevelMax - bandLevelMin);
            band3Seek.setMax(bandLevelMax - bandLevelMin);
            band4Seek.setMax(bandLevelMax - bandLevelMin);
            band5Seek.setMax(bandLevelMax - bandLevelMin);
            bandLevels[0] = (float) (SongService.equalizer.getBandLevel((short) 0) - bandLevelMin);
            bandLevels[1] = (float) (SongService.equalizer.getBandLevel((short) 1) - bandLevelMin);
            bandLevels[2] = (float) (SongService.equalizer.getBandLevel((short) 2) - bandLevelMin);
            bandLevels[3] = (float) (SongService.equalizer.getBandLevel((short) 3) - bandLevelMin);
            bandLevels[4] = (float) (SongService.equalizer.getBandLevel((short) 4) - bandLevelMin);
            // As with the dials, progress is set before the band listeners exist.
            band1Seek.setProgress((int) bandLevels[0]);
            band2Seek.setProgress((int) bandLevels[1]);
            band3Seek.setProgress((int) bandLevels[2]);
            band4Seek.setProgress((int) bandLevels[3]);
            band5Seek.setProgress((int) bandLevels[4]);
            // Each band listener gets the range minimum so it can turn a slider position back into
            // a band level.
            band1Seek.setOnSeekBarChangeListener(new EqualizerBandListener(this, bandLevelMin));
            band2Seek.setOnSeekBarChangeListener(new EqBandListener1(this, bandLevelMin));
            band3Seek.setOnSeekBarChangeListener(new EqBandListener2(this, bandLevelMin));
            band4Seek.setOnSeekBarChangeListener(new EqualizerBand3SeekListener(this, bandLevelMin));
            band5Seek.setOnSeekBarChangeListener(new EqualizerBand4SeekListener(this, bandLevelMin));
        }
        Button buttonTemplate = new Button(hostActivity);
        buttonTemplate.setBackgroundColor(ContextCompat.getColor(hostActivity, R.color.colorAccent));
        buttonTemplate.setTextColor(-1);
        // Order matters: the position of each of the first eight entries is passed to usePreset as
        // the preset number, and position 8 is the custom entry.
        presets.add(new SelectableItem(getString(R.string.equalizer_normal)));
        presets.add(new SelectableItem(getString(R.string.equalizer_classical)));
        presets.add(new SelectableItem(getString(R.string.equalizer_dance)));
        presets.add(new SelectableItem(getString(R.string.equalizer_flat)));
        presets.add(new SelectableItem(getString(R.string.equalizer_folk)));
        presets.add(new SelectableItem(getString(R.string.equalizer_heavy_metal)));
        presets.add(new SelectableItem(getString(R.string.equalizer_hiphop)));
        presets.add(new SelectableItem(getString(R.string.equalizer_jazz)));
        presets.add(new SelectableItem(getString(R.string.equalizer_custom)));
        // A stored index above 8 is clamped to the custom entry so that presets.get cannot go past
        // the end of the list.
        selectedPreset = hostActivity.getSharedPreferences("SHARE_PREFERENCES", Context.MODE_PRIVATE).getInt("SONG_PREFERENCES_EQUALIZER_PRESET", 0);
        if (selectedPreset > 8) {
            selectedPreset = 8;
        }
        // The flag is set before the adapter is created, so the first bind already draws the saved
        // preset as selected.
        presets.get(selectedPreset).selected = true;
        presetList = rootView.findViewById(R.id.rvEqualizer);
        // The constructor ignores its argument; the adapter reads presets from the enclosing
        // fragment.
        presetAdapter = new EqualizerAdapter(null);
        // Orientation 0 is LinearLayoutManager.HORIZONTAL, which lays the presets out in one
        // scrolling row.
        presetList.setLayoutManager(new LinearLayoutManager(hostActivity, 0, false));
        presetList.setAdapter(presetAdapter);
        presetList.scrollToPosition(selectedPreset);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return layoutInflater.inflate(R.layout.fragment_equalizer, container, false);
    }

    /**
     * Binds the fragment's presets list directly, so any change to that list or to its flags shows
     * only after a notify call.
     */
    public class EqualizerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public EqualizerAdapter(BassStrengthListener listener) {
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new EqualizerViewHolder(LayoutInflater.from(hostActivity).inflate(R.layout.adapter_equalizer, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            EqualizerViewHolder equalizerViewHolder = (EqualizerViewHolder) holder;
            SelectableItem item = EqualizerFragment.this.presets.get(position);
            equalizerViewHolder.titleText.setText(item.label);
            // The selected preset is drawn in solid white and the rest in translucent white.
            equalizerViewHolder.titleText.setTextColor(ContextCompat.getColor(EqualizerFragment.this.hostActivity, item.selected ? R.color.colorWhite : R.color.colorWhiteTrans));
        }

        @Override
        public int getItemCount() {
            return EqualizerFragment.this.presets.size();
        }

        public class EqualizerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public TextView titleText;

            public EqualizerViewHolder(View itemView) {
                super(itemView);
                titleText = itemView.findViewById(R.id.tvItemEqualizer);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // -1 is RecyclerView.NO_POSITION, which is returned while the item is being
                // removed or has not yet been laid out.
                int currentPosition = getAdapterPosition();
                // Tapping the preset that is already selected does nothing.
                if (currentPosition != -1 && currentPosition != EqualizerFragment.this.selectedPreset) {
                    EqualizerFragment.this.presets.get(currentPosition).selected = true;
                    // The new item is flagged before the old one is cleared; both indices differ
                    // here, so exactly one item stays selected.
                    EqualizerFragment.this.presets.get(EqualizerFragment.this.selectedPreset).selected = false;
                    EqualizerFragment.this.selectedPreset = currentPosition;
                    // A full refresh rebinds both the old and the new item so that both text
                    // colours update.
                    presetAdapter.notifyDataSetChanged();
                    // The choice is saved before the effect is applied, so the stored index
                    // changes even if applying the preset fails below.
                    PreferenceUtils.saveEqualizerPreset(EqualizerFragment.this.hostActivity, currentPosition);
                    // The last entry is the custom preset, which has no built-in band levels
                    if (currentPosition != 8) {
                        try {
                            // The list position is used as the effect's preset number, so the
                            // order of the first eight list entries must match that numbering.
                            SongService.equalizer.usePreset((short) currentPosition);
                            short bandLevelMin = SongService.equalizer.getBandLevelRange()[0];
                            EqualizerFragment.this.bandLevels[0] = (float) (SongService.equalizer.getBandLevel((short) 0) - bandLevelMin);
                            EqualizerFragment.this.bandLevels[1] = (float) (SongService.equalizer.getBandLevel((short) 1) - bandLevelMin);
                            EqualizerFragment.this.bandLevels[2] = (float) (SongService.equalizer.getBandLevel((short) 2) - bandLevelMin);
                            EqualizerFragment.this.bandLevels[3] = (float) (SongService.equalizer.getBandLevel((short) 3) - bandLevelMin);
                            EqualizerFragment.this.bandLevels[4] = (float) (SongService.equalizer.getBandLevel((short) 4) - bandLevelMin);
                            // SeekBar.setProgress reports the change to the attached listener with
                            // fromUser set to false.
                            EqualizerFragment.this.band1Seek.setProgress((int) EqualizerFragment.this.bandLevels[0]);
                            EqualizerFragment.this.band2Seek.setProgress((int) EqualizerFragment.this.bandLevels[1]);
                            EqualizerFragment.this.band3Seek.setProgress((int) EqualizerFragment.this.bandLevels[2]);
                            EqualizerFragment.this.band4Seek.setProgress((int) EqualizerFragment.this.bandLevels[3]);
                            EqualizerFragment.this.band5Seek.setProgress((int) EqualizerFragment.this.bandLevels[4]);
                        } catch (Exception ignored) {
                            // Any failure, including a null equalizer, ends here; the list
                            // selection has already moved, but the sliders keep their old
                            // positions.
                            Toast.makeText(EqualizerFragment.this.hostActivity, EqualizerFragment.this.getString(R.string.update_equlizer_error), 0).show();
                        }
                    }
                }
            }
        }
    }

    /**
     * Static helper that takes the fragment explicitly. It does nothing if custom is already
     * selected; otherwise it clears the old flag, selects entry 8, saves it, then scrolls to it
     * and refreshes the list. It assumes onViewCreated has already filled presets and created
     * presetList and presetAdapter.
     */
    public static void selectCustomPreset(EqualizerFragment fragment) {
        if (fragment.selectedPreset != 8) {
            fragment.presets.get(fragment.selectedPreset).selected = false;
            fragment.presets.get(8).selected = true;
            PreferenceUtils.saveEqualizerPreset(fragment.hostActivity, 8);
            fragment.selectedPreset = 8;
            fragment.presetList.scrollToPosition(fragment.selectedPreset);
            fragment.presetAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        try {
            // Saving happens only when all three effects exist, even though only the equalizer is
            // read.
            if (!(SongService.equalizer == null || SongService.bassBoost == null || SongService.reverb == null)) {
                // Unlike bandLevels, these are raw band levels and not offsets from the minimum,
                // stored as strings; the key suffixes are fixed labels, not the frequencies read
                // from the effect.
                hostActivity.getSharedPreferences("SHARE_PREFERENCES", Context.MODE_PRIVATE).edit().putString("SONG_PREFERENCES_EQUALIZER_SEEKBAR_60HZ", String.valueOf(SongService.equalizer.getBandLevel((short) 0))).apply();
                hostActivity.getSharedPreferences("SHARE_PREFERENCES", Context.MODE_PRIVATE).edit().putString("SONG_PREFERENCES_EQUALIZER_SEEKBAR_230HZ", String.valueOf(SongService.equalizer.getBandLevel((short) 1))).apply();
                hostActivity.getSharedPreferences("SHARE_PREFERENCES", Context.MODE_PRIVATE).edit().putString("SONG_PREFERENCES_EQUALIZER_SEEKBAR_910HZ", String.valueOf(SongService.equalizer.getBandLevel((short) 2))).apply();
                hostActivity.getSharedPreferences("SHARE_PREFERENCES", Context.MODE_PRIVATE).edit().putString("SONG_PREFERENCES_EQUALIZER_SEEKBAR_3600HZ", String.valueOf(SongService.equalizer.getBandLevel((short) 3))).apply();
                hostActivity.getSharedPreferences("SHARE_PREFERENCES", Context.MODE_PRIVATE).edit().putString("SONG_PREFERENCES_EQUALIZER_SEEKBAR_14000HZ", String.valueOf(SongService.equalizer.getBandLevel((short) 4))).apply();
            }
        } catch (Exception e) {
            // A failure partway through leaves any earlier keys written and the later ones
            // unchanged.
            e.printStackTrace();
        }
        // The superclass is called last, after the levels have been read from the effect and
        // saved.
        super.onDestroyView();
    }
}
