package app.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zaldetor.music.musicplayer.R;
import com.zaldetor.musicplayer.ui.activity.MainActivity;

import app.media.util.PreferenceUtils;
import app.permission.FragmentBase;
import app.ui.util2.AppUtils;

import jp.wasabeef.glide.transformations.internal.FastBlur;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Edits a theme background before it is applied: a built-in picture (imagePath, an asset path such
 * as "theme/3.jpg", with position its index) or the user's own picture (imageUri, position -1).
 * The brightness slider darkens it and the blur switch blurs it. Apply writes the result to the
 * theme photo file, stores the theme index, tells the theme screen and leaves; Back leaves without
 * applying.
 */
public class ThemeEditFragment extends FragmentBase implements View.OnClickListener {
    /**
     * The radius and sampling of the app's other blurred background (the drawer).
     */
    public static final int BLUR_RADIUS = 24;
    public static final int BLUR_SAMPLING = 4;
    /**
     * The largest side of the bitmap the sliders work on, so each change redraws quickly.
     */
    public static final int PREVIEW_SIZE = 540;

    /**
     * Told once a theme has been applied.
     */
    public interface ThemeCallback {
        void updatePreview();
    }

    public int position;
    public Uri imageUri;
    public String imagePath;
    public ThemeCallback callback;
    /**
     * 0..255, where 255 leaves the picture as it is and lower values darken it.
     */
    public int brightness = 255;
    public boolean blurEnabled = false;
    public ImageView previewView;
    public ImageView blurSwitch;
    /**
     * The picture decoded at about the screen size, and a smaller copy for the preview.
     */
    public Bitmap sourceBitmap;
    public Bitmap previewSource;
    /**
     * The picture with the current brightness and blur.
     */
    public Bitmap blurredBitmap;

    /**
     * Recomputes blurredBitmap from the preview copy, or from the full picture when it is about to
     * be saved.
     */
    public static void applyBlur(ThemeEditFragment fragment, boolean fullSize) {
        Bitmap base = fullSize ? fragment.sourceBitmap : fragment.previewSource;
        if (base == null) {
            fragment.blurredBitmap = null;
            return;
        }
        Bitmap result = base.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        if (fragment.blurEnabled) {
            Bitmap small = Bitmap.createScaledBitmap(base, Math.max(1, base.getWidth() / BLUR_SAMPLING),
                    Math.max(1, base.getHeight() / BLUR_SAMPLING), true).copy(Bitmap.Config.ARGB_8888, true);
            Bitmap blurred = FastBlur.blur(small, BLUR_RADIUS, true);
            if (blurred != null) {
                canvas.drawBitmap(blurred, null, new Rect(0, 0, result.getWidth(), result.getHeight()),
                        new Paint(Paint.FILTER_BITMAP_FLAG));
            }
        }
        canvas.drawColor(Color.argb(255 - fragment.brightness, 0, 0, 0));
        fragment.blurredBitmap = result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_theme_edit, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        previewView = view.findViewById(R.id.img_preview);
        blurSwitch = view.findViewById(R.id.img_blur);
        view.findViewById(R.id.btn_back).setOnClickListener(this);
        view.findViewById(R.id.btn_apply).setOnClickListener(this);
        view.findViewById(R.id.btn_blur).setOnClickListener(this);
        SeekBar brightnessBar = view.findViewById(R.id.seek_bar_brightness);
        brightnessBar.setProgress(brightness * 100 / 255);
        brightnessBar.setOnSeekBarChangeListener(new BrightnessSeekListener(this));
        blurSwitch.setImageResource(blurEnabled ? R.drawable.ic_switch_press : R.drawable.ic_switch_normal);

        sourceBitmap = loadSource();
        if (sourceBitmap == null) {
            Toast.makeText(hostActivity, hostActivity.getString(R.string.error), Toast.LENGTH_SHORT).show();
            return;
        }
        float scale = Math.min(1.0f, (float) PREVIEW_SIZE / Math.max(sourceBitmap.getWidth(), sourceBitmap.getHeight()));
        previewSource = scale < 1.0f ? Bitmap.createScaledBitmap(sourceBitmap,
                Math.max(1, Math.round(sourceBitmap.getWidth() * scale)),
                Math.max(1, Math.round(sourceBitmap.getHeight() * scale)), true) : sourceBitmap;
        applyBlur(this, false);
        previewView.setImageBitmap(blurredBitmap);
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finishEdit();
                return;
            case R.id.btn_blur:
                blurEnabled = !blurEnabled;
                blurSwitch.setImageResource(blurEnabled ? R.drawable.ic_switch_press : R.drawable.ic_switch_normal);
                applyBlur(this, false);
                previewView.setImageBitmap(blurredBitmap);
                return;
            case R.id.btn_apply:
                applyTheme();
                return;
            default:
                return;
        }
    }

    /**
     * Saves the edited picture as the theme photo and the theme index, refreshes the theme screen
     * (and, through message 18, closes the home drawer), then leaves the editor.
     */
    public final void applyTheme() {
        applyBlur(this, true);
        if (blurredBitmap == null) {
            Toast.makeText(hostActivity, hostActivity.getString(R.string.error), Toast.LENGTH_SHORT).show();
            return;
        }
        new ApplyThemeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Writes the theme photo. The screens load it through Glide's disk cache under the same file
     * name, so that cache is cleared too, or they would keep showing the previous picture.
     */
    public class ApplyThemeTask extends AsyncTask<Void, Void, Boolean> {
        public final Bitmap bitmap = blurredBitmap;
        public final Context context = hostActivity.getApplicationContext();

        @Override
        protected Boolean doInBackground(Void... voids) {
            File themeFile = AppUtils.getThemePhotoFile(context);
            try (FileOutputStream out = new FileOutputStream(themeFile)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            Glide.get(context).clearDiskCache();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean saved) {
            if (!saved) {
                Toast.makeText(context, context.getString(R.string.error), Toast.LENGTH_SHORT).show();
                return;
            }
            PreferenceUtils.setThemeIndex(context, position);
            if (callback != null) {
                callback.updatePreview();
            }
            Handler mainHandler = MainActivity.uiHandler;
            if (mainHandler != null) {
                mainHandler.sendEmptyMessage(18);
            }
            if (hostActivity != null && isAdded()) {
                finishEdit();
            }
        }
    }

    /**
     * Leaves the editor (Back, or after Apply) by popping it off the back stack.
     */
    public void finishEdit() {
        ((MainActivity) hostActivity).popFragment(this);
    }

    /**
     * Decodes the picture, sampled down to about the screen size; null when it can't be read.
     */
    public final Bitmap loadSource() {
        DisplayMetrics metrics = hostActivity.getResources().getDisplayMetrics();
        int reqWidth = Math.max(1, metrics.widthPixels);
        int reqHeight = Math.max(1, metrics.heightPixels);
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = openPicture()) {
                BitmapFactory.decodeStream(in, null, options);
            }
            int sampleSize = 1;
            while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            try (InputStream in = openPicture()) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public final InputStream openPicture() throws IOException {
        if (imageUri != null) {
            return hostActivity.getContentResolver().openInputStream(imageUri);
        }
        return hostActivity.getAssets().open(imagePath);
    }
}
