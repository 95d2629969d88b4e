/*
 * Shows folders in a RecyclerView, each row with a title, a song count line, an icon chosen by
 * storage location and a more button. Positions that are nonzero multiples of eight use an ad
 * layout that still shows that position's folder and also binds a native ad from the shared
 * registry list. Tapping a row makes the listener, which must be a FolderFragment, stack a
 * SongFolderFragment for that folder.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.AdRegistry;
import app.media.util.AdBinder;
import app.model.Folder;
import app.ui.fragment.FolderFragment;
import app.ui.fragment.SongFolderFragment;
import app.ui.util.AppUtils;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.zaldetor.music.musicplayer.R;

import java.util.List;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * Folder adapter.
 */
public class FolderAdapter extends RecyclerView.Adapter {
    public Context context;
    /**
     * Its size is the whole item count, so ad rows take no extra positions and each still shows
     * the folder at its own index.
     */
    public List<Folder> folders;
    /**
     * Holds the registry's list object itself; if it is empty, ad rows get the ad layout but no ad
     * is bound.
     */
    public List<UnifiedNativeAd> ads;
    /**
     * onClick casts this to FolderFragment, so it must be one; while null, row taps do nothing.
     */
    public FolderClickListener listener = null;

    public FolderAdapter(Context context, List<Folder> folders) {
        this.context = context;
        this.folders = folders;
        ads = AdRegistry.getInstance().nativeAds;
    }

    public interface FolderClickListener {
    }

    public class FolderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView folderImage;
        public TextView titleView, contentView;
        public View moreButton;

        public FolderViewHolder(View itemView) {
            super(itemView);
            folderImage = itemView.findViewById(R.id.imgFolderAdapter);
            moreButton = itemView.findViewById(R.id.btn_more);
            titleView = itemView.findViewById(R.id.tvTitleFolderAdapter);
            contentView = itemView.findViewById(R.id.tvContentFolderAdapter);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int pos = getAdapterPosition();
            // A negative position, such as NO_POSITION during removal or before layout, drops the
            // tap before folders.get could fail.
            if (pos < 0) return;
            Folder folder = folders.get(pos);
            FolderClickListener clickListener = listener;

            if (clickListener != null) {
                FolderFragment folderFragment = (FolderFragment) clickListener;
                if (folder == null) {
                    Toast.makeText(folderFragment.hostActivity, folderFragment.getString(R.string.error), Toast.LENGTH_SHORT).show();
                } else {
                    // Open the songs of the selected folder.
                    SongFolderFragment songFolderFragment = new SongFolderFragment();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("KEY_BUNDLE_FOLDER", folder);
                    songFolderFragment.setArguments(bundle);
                    songFolderFragment.folderCallback = folderFragment;
                    String name = SongFolderFragment.class.getName();
                    FragmentManager fragmentManager = folderFragment.getChildFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    // add keeps the folder list under the new fragment, and the back stack entry
                    // named after the class lets Back remove the song view again.
                    transaction.add(R.id.fragmentFolder, songFolderFragment);
                    transaction.addToBackStack(name);
                    transaction.commit();
                    // The sort button is hidden while the song fragment fills R.id.fragmentFolder.
                    View listContainer = folderFragment.sortButton;
                    if (listContainer != null) {
                        listContainer.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Its layout must also hold the folder views, since the superclass constructor looks them up
     * and binding fills them.
     */
    public class AdViewHolder extends FolderViewHolder {
        public UnifiedNativeAdView adView;

        public AdViewHolder(View itemView) {
            super(itemView);
            adView = itemView.findViewById(R.id.ad_view);
        }
    }

    public long lastClickTime = 0;

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        FolderViewHolder holder = (FolderViewHolder) viewHolder;
        // With 3 ads, position 8 shows ad 2 and position 16 shows ad 1 (8 % 3, 16 % 3); the folder
        // fields below are filled for ad rows too.
        int viewType = getItemViewType(position);
        if (viewType == 1 && !ads.isEmpty()) {
            // This cast holds because onCreateViewHolder() builds an AdViewHolder for every view type 1.
            UnifiedNativeAd ad = ads.get(position % ads.size());
            AdBinder.bindNativeAd(ad, ((AdViewHolder) holder).adView, false);
        }

        // Bind folder info
        Folder folder = folders.get(position);
        holder.titleView.setText(folder.title);
        TextView contentView = holder.contentView;
        StringBuilder builder = new StringBuilder();
        // The song list size and a space go into the builder first; AppUtils then gets the songs
        // string and contentView to finish the line.
        AppUtils.appendListSize(folder.songs, builder, " ");
        AppUtils.appendResourceToView(context, R.string.songs, builder, contentView);

        // Set on every bind because holders are recycled, so the button always points at the
        // folder now shown.
        holder.moreButton.setOnClickListener(new PlaylistMenuListener(this, folder));
        holder.folderImage.setImageResource(folder.onSdCard ? R.drawable.ic_folder_sd : R.drawable.ic_folder_device);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        FolderViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(context);
        if (i == 1) {
            View view;
            inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.item_folder_ads, viewGroup, false);
            holder = new AdViewHolder(view);
        } else {
            View itemView = inflater.inflate(R.layout.adapter_folder, viewGroup, false);
            holder = new FolderViewHolder(itemView);
        }

        return holder;
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    /**
     * Examples: position 0 gives 0, 8 and 16 give 1, 9 gives 0.
     */
    @Override
    public int getItemViewType(int position) {
        if (position != 0 && position % 8 == 0) // every eighth row after the first is an ad row
            return 1;
        return 0;
    }
}
