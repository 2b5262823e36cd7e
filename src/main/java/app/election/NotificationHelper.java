/*
 * Clears every notification the app has posted, through the system NotificationManager.
 */
package app.election;

import android.app.NotificationManager;
import android.content.Context;

public class NotificationHelper {

    // Removes every notification the app has posted.
    public static void cancelAll(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without the service, notifications stay as they are and nothing throws.
        if (notificationManager != null)
            notificationManager.cancelAll();
    }
}
