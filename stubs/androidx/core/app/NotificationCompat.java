// Stand-in for androidx.core's NotificationCompat: its Builder (obfuscated setters) wraps android.app.Notification.Builder.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

public class NotificationCompat {
    private NotificationCompat() {
    }

    public static class Builder {
        private final Notification.Builder builder;

        public Builder(Context context, String channelId) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder = new Notification.Builder(context, channelId);
            } else {
                builder = new Notification.Builder(context);
            }
        }

        /** setSmallIcon */
        public Builder n(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        /** setContentTitle */
        public Builder i(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        /** setContentText */
        public Builder h(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        /** setPriority (used by the platform before notification channels) */
        public Builder m(int priority) {
            builder.setPriority(priority);
            return this;
        }

        /** setContentIntent */
        public Builder g(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        /** setAutoCancel */
        public Builder e(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        /** setOngoing */
        public Builder l(boolean ongoing) {
            builder.setOngoing(ongoing);
            return this;
        }

        /** build */
        public Notification b() {
            return builder.build();
        }
    }
}
