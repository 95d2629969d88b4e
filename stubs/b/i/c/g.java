// Adapter: R8 short name b.i.c.g for androidx.core.app.NotificationCompat.Builder.
package b.i.c;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

import androidx.core.app.NotificationCompat;

/**
 * The real builder's fields are package-private, so the fields the code writes directly are kept
 * here under their short names and handed to the real setters in b(), just before build().
 */
public class g extends NotificationCompat.Builder {

    /** mContext */
    public Context a;
    /** mContentTitle */
    public CharSequence e;
    /** mContentText */
    public CharSequence f;
    /** mContentIntent */
    public PendingIntent g;
    /** mLargeIcon */
    public Bitmap h;
    /** mShowWhen */
    public boolean i = true;
    /** mStyle */
    public NotificationCompat.Style j;
    /** mVisibility */
    public int l = NotificationCompat.VISIBILITY_PRIVATE;
    /** mNotification: its icon is the small icon. */
    public Notification o = new Notification();

    public g(Context context, String channelId) {
        super(context, channelId);
        this.a = context;
    }

    /** addAction(int, CharSequence, PendingIntent) */
    public g a(int icon, CharSequence title, PendingIntent intent) {
        addAction(icon, title, intent);
        return this;
    }

    /** limitCharSequenceLength(CharSequence) */
    public static CharSequence c(CharSequence cs) {
        return limitCharSequenceLength(cs);
    }

    /** setFlag(int, boolean), through the public setter of each flag it serves. */
    public void d(int mask, boolean value) {
        if (mask == Notification.FLAG_ONGOING_EVENT) {
            setOngoing(value);
        } else if (mask == Notification.FLAG_ONLY_ALERT_ONCE) {
            setOnlyAlertOnce(value);
        } else if (mask == Notification.FLAG_AUTO_CANCEL) {
            setAutoCancel(value);
        }
    }

    /** build() */
    public Notification b() {
        setContentTitle(e);
        setContentText(f);
        setContentIntent(g);
        setLargeIcon(h);
        setShowWhen(i);
        setVisibility(l);
        setSmallIcon(o.icon);
        return build();
    }
}
