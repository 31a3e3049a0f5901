// The notification builder (shrunk name uq0.d): hands each call on to androidx's
// NotificationCompat.Builder.
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

import androidx.core.app.NotificationCompat;

public class uq0 {

    public static class d {
        private final NotificationCompat.Builder builder;

        public d(Context context, String channelId) {
            builder = new NotificationCompat.Builder(context, channelId);
        }

        public d j(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public d i(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public d q(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public d m(Bitmap icon) {
            builder.setLargeIcon(icon);
            return this;
        }

        public d h(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        public d o(boolean ongoing) {
            builder.setOngoing(ongoing);
            return this;
        }

        public d a(int icon, CharSequence title, PendingIntent intent) {
            builder.addAction(icon, title, intent);
            return this;
        }

        public Notification b() {
            return builder.build();
        }
    }
}
