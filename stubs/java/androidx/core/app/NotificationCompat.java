/*
 * Stand-in for androidx.core's NotificationCompat, which is not on Maven Central: its Builder
 * with the members this app calls, on the platform Notification.Builder.
 */
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

public class NotificationCompat {

    public static class Builder {
        private final Notification.Builder builder;

        public Builder(Context context, String channelId) {
            builder = Build.VERSION.SDK_INT >= 26
                    ? new Notification.Builder(context, channelId)
                    : new Notification.Builder(context);
        }

        /** Sets the title. */
        public Builder b(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        /** Sets the text. */
        public Builder a(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        /** Sets the small icon. */
        public Builder c(int iconId) {
            builder.setSmallIcon(iconId);
            return this;
        }

        /** Sets the priority. */
        public Builder b(int priority) {
            builder.setPriority(priority);
            return this;
        }

        /** Sets the intent sent when the notification is tapped. */
        public Builder a(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        /** Makes the notification ongoing. */
        public Builder a(boolean ongoing) {
            builder.setOngoing(ongoing);
            return this;
        }

        /** Sets the accent colour. */
        public Builder a(int argb) {
            builder.setColor(argb);
            return this;
        }

        public Builder addAction(int icon, CharSequence title, PendingIntent intent) {
            builder.addAction(icon, title, intent);
            return this;
        }

        /** Builds the notification. */
        public Notification a() {
            return builder.build();
        }
    }
}
