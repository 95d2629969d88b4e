/*
 * Theme picker screen with a horizontal list of nine built-in theme images from the app's assets,
 * a preview of the saved theme photo and an add button for picking an image. Choosing a list item,
 * or returning from the image picker, opens ThemeEditFragment with this fragment as its callback.
 * selectedIndex mirrors the saved theme index and decides which row shows the selected and adjust
 * marks. updatePreview rereads that index and reloads both images.
 */
package app.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.zaldetor.music.musicplayer.R;
import com.zaldetor.musicplayer.ui.activity.MainActivity;

import app.ads.AdRegistry;
import app.media.util.AdBinder;
import app.media.util.PreferenceUtils;
import app.permission.FragmentBase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class ThemeFragment extends FragmentBase implements ThemeEditFragment.ThemeCallback {

    public ImageView previewImage;
    public ImageView addImage;
    public RecyclerView themeRecycler;
    public ThemeAdapter themeAdapter;
    /**
     * Asset-relative paths, one per list row; the adapter's item count and the valid selection
     * range both come from its size.
     */
    public List<String> themeFiles = new ArrayList<>();

    /**
     * Position of the highlighted row. A negative value means no built-in theme is selected, which
     * is the only case where the custom photo also appears on the add button.
     */
    public int selectedIndex = 0;

    /**
     * Rereads the saved theme index and reloads the preview and add images. It returns early while
     * previewImage is still null, so it does nothing before onViewCreated has found the views.
     * Only the previously selected row is notified here; the new index takes effect when rows are
     * next bound.
     */
    public final void updatePreview() {
        if (previewImage == null) {
            return;
        }
        int oldSelectedIndex = selectedIndex;
        selectedIndex = PreferenceUtils.getThemeIndex(hostActivity);
        // The bounds check skips the notify when the old index is negative or past the list, since
        // no such row exists.
        if (oldSelectedIndex >= 0 && oldSelectedIndex < themeFiles.size()) {
            themeAdapter.notifyItemChanged(oldSelectedIndex);
        }

        File imgFile = app.ui.util2.AppUtils.getThemePhotoFile(hostActivity);
        // The bg_trans placeholder shows while loading, and the memory cache is bypassed for these
        // loads.
        RequestOptions requestOptions = app.ui.util.AppUtils.defaultRequestOptions()
                .placeholder(R.drawable.bg_trans)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true);
        // Without a photo file, both images fall back to the transparent background.
        if (imgFile.exists()) {
            Glide.with(hostActivity).asBitmap().load(imgFile)
                    .apply(requestOptions)
                    .into(previewImage);
            // A custom photo is only shown on the add button when no built-in theme is selected
            if (selectedIndex >= 0) {
                return;
            }
            Glide.with(hostActivity).asBitmap().load(imgFile)
                    .apply(requestOptions)
                    .into(addImage);
        } else {
            Glide.with(hostActivity).load(R.drawable.bg_trans)
                    .apply(requestOptions)
                    .into(previewImage);
            Glide.with(hostActivity).load(R.drawable.bg_trans)
                    .apply(requestOptions)
                    .into(addImage);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        // Only results with request code 724 open the editor; other codes are ignored, and a null
        // Intent has already returned above.
        if (requestCode == 724) {
            Uri uri = data.getData();
            if (uri == null) {
                Toast.makeText(hostActivity, hostActivity.getString(R.string.error), Toast.LENGTH_SHORT).show();
                return;
            }

            // Open theme edit
            MainActivity activity = (MainActivity) hostActivity;
            ThemeEditFragment editFragment = new ThemeEditFragment();
            // Position -1 with a URI and an empty path marks a picked image, as opposed to the
            // built-in asset case in the row click.
            editFragment.position = -1;
            editFragment.imageUri = uri;
            editFragment.imagePath = "";
            editFragment.callback = this;
            activity.replaceFragmentWithAnim(editFragment);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Read before the list is built so the first bind already marks the saved row.
        selectedIndex = PreferenceUtils.getThemeIndex(hostActivity);

        final int maxThemeIndex = 9;
        // Builds nine entries, "theme/1.jpg" through "theme/9.jpg"; a view made again (back from
        // the editor) starts from an empty list.
        themeFiles.clear();
        // List position p holds the image numbered p + 1, so a selectedIndex of 0 marks
        // theme/1.jpg.
        for (int i = 1; i <= maxThemeIndex; i++) {
            String f = "";
            if (i > 0) {
                f = "theme/" + i + ".jpg";
            }
            themeFiles.add(f);
        }

        // Only the first registered ad is bound; when there are none, the ad view keeps its
        // inflated state.
        List<UnifiedNativeAd> nativeAds = AdRegistry.getInstance().nativeAds;
        if (!nativeAds.isEmpty()) {
            UnifiedNativeAd nativeAd = nativeAds.get(0);
            UnifiedNativeAdView adView = view.findViewById(R.id.ad_view);
            AdBinder.bindNativeAd(nativeAd, adView, false);
        }

        view.findViewById(R.id.btn_back).setOnClickListener(new ActivityBackClickListener(this));

        previewImage = view.findViewById(R.id.img_preview);
        addImage = view.findViewById(R.id.img_add);
        themeRecycler = view.findViewById(R.id.recycler_view);

        themeAdapter = new ThemeAdapter();
        themeRecycler.setLayoutManager(new LinearLayoutManager(hostActivity, LinearLayoutManager.HORIZONTAL, false));
        themeRecycler.setAdapter(themeAdapter);

        // Must come after the view assignments above, because updatePreview returns early while
        // previewImage is null.
        updatePreview();

        view.findViewById(R.id.btn_add).setOnClickListener(new PickImageClickListener(this));

        // Scrolls so the saved theme is on screen; a negative or out-of-range index skips the
        // scroll.
        if (themeRecycler != null && selectedIndex >= 0 && selectedIndex < themeFiles.size()) {
            themeRecycler.scrollToPosition(selectedIndex);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_theme, container, false);
    }

    /**
     * Reads the outer selectedIndex at bind time, so calling notifyItemChanged on a row is enough
     * to move its marks.
     */
    public class ThemeAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return themeFiles.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = getContext();
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View view = layoutInflater.inflate(R.layout.theme_item, parent, false);
            return new ThemeViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            ThemeViewHolder themeViewHolder = (ThemeViewHolder) holder;

            String filePath = "file:///android_asset/" + Uri.parse(themeFiles.get(position));
            Glide.with(hostActivity).asBitmap().load(filePath).into(themeViewHolder.thumbImage);

            themeViewHolder.selectedMark.setVisibility(selectedIndex == position ? View.VISIBLE : View.GONE);
            // The adjust mark shows on the selected row unless it is position 0, which gets only
            // the selected mark.
            themeViewHolder.adjustMark.setVisibility((position != 0 && selectedIndex == position) ? View.VISIBLE : View.GONE);
        }

        public class ThemeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public ImageView thumbImage;
            public View selectedMark;
            public ImageView adjustMark;

            public ThemeViewHolder(View itemView) {
                super(itemView);

                thumbImage = itemView.findViewById(R.id.img_thumb);
                selectedMark = itemView.findViewById(R.id.view_selected);
                adjustMark = itemView.findViewById(R.id.img_adjust);

                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // getAdapterPosition returns NO_POSITION (-1) when the row has no current adapter
                // position, and such taps are ignored.
                int position = getAdapterPosition();
                if (position < 0) {
                    return;
                }
                // Both the old and the new row are notified so the marks move from one to the
                // other; this method does not write the saved theme index.
                int oldSelectedIndex = selectedIndex;
                selectedIndex = position;
                if (oldSelectedIndex >= 0 && oldSelectedIndex < themeFiles.size()) {
                    ThemeAdapter.this.notifyItemChanged(oldSelectedIndex);
                }
                ThemeAdapter.this.notifyItemChanged(position);

                // The bounds check leaves filePath empty for a position outside the list.
                String filePath = "";
                if (position >= 0 && position < themeFiles.size()) {
                    filePath = themeFiles.get(position);
                }

                // Open theme edit
                MainActivity activity = (MainActivity) hostActivity;
                ThemeEditFragment editFragment = new ThemeEditFragment();
                // A non-negative position with a null URI and an asset path marks a built-in
                // theme, the counterpart of the picker case in onActivityResult.
                editFragment.position = position;
                editFragment.imageUri = null;
                editFragment.imagePath = filePath;
                editFragment.callback = ThemeFragment.this;
                activity.replaceFragmentWithAnim(editFragment);
            }
        }
    }
}
