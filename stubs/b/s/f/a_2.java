// Adapter: R8 short name b.s.f.a_2 for androidx.media.app.NotificationCompat.MediaStyle.
package b.s.f;

import android.app.PendingIntent;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.core.app.NotificationCompat;
import androidx.media.app.NotificationCompat.MediaStyle;

/**
 * The real style's fields are package-private, so the fields the code writes directly are kept
 * here under their short names and handed to the real setters in a(builder).
 */
public class a_2 extends MediaStyle {

    /** mActionsToShowInCompact */
    public int[] b;
    /** mToken */
    public MediaSessionCompat.Token c;
    /** mCancelButtonIntent */
    public PendingIntent d;

    /** setBuilder(NotificationCompat.Builder) */
    public void a(NotificationCompat.Builder builder) {
        setShowActionsInCompactView(b);
        setMediaSession(c);
        setCancelButtonIntent(d);
        setBuilder(builder);
    }
}
