/*
 * Click handler for the ringtone option. It closes the sheet, then checks in order: with no
 * current song it shows a message; without write-settings access it sends the user to grant it;
 * otherwise it sets the current song as the ringtone.
 */
package app.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zaldetor.music.musicplayer.R;

public final class RingtoneSetListener implements View.OnClickListener {
    public final NowPlayingFragment fragment;
    public final BottomSheetDialog dialog;

    public RingtoneSetListener(NowPlayingFragment fragment, BottomSheetDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        NowPlayingFragment nowPlayingFragment = this.fragment;
        BottomSheetDialog bottomSheetDialog = this.dialog;
        bottomSheetDialog.dismiss();
        if (app.ui.util2.AppUtils.loadCurrentSong(nowPlayingFragment.hostActivity) == null) {
            Toast.makeText(nowPlayingFragment.hostActivity, nowPlayingFragment.hostActivity.getString(R.string.msg_cannot_set_ringtone), Toast.LENGTH_SHORT).show();
        } else if (Build.VERSION.SDK_INT >= 23 && !Settings.System.canWrite(nowPlayingFragment.hostActivity)) {
            // Ask for the permission to modify system settings first
            Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
            // The package: URI opens that screen for this app only. The activity is started for a
            // result with request code 713, and the ringtone is not set on this tap.
            intent.setData(Uri.parse("package:" + nowPlayingFragment.hostActivity.getPackageName()));
            nowPlayingFragment.startActivityForResult(intent, 713);
        } else {
            nowPlayingFragment.setAsRingtone();
        }
    }
}
