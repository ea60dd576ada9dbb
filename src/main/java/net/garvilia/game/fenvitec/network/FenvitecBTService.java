/*
 * Posts a system notification when the network layer reports something while the app is in the
 * background; in the foreground, report returns without doing anything. The notification always
 * shows the app name and a fixed string resource rather than the reported message. Tapping it
 * opens the Fenvitec activity and clears the notification.
 */
package net.garvilia.game.fenvitec.network;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import net.garvilia.game.fenvitec.R;
import net.garvilia.game.fenvitec.Fenvitec;
import net.garvilia.tyche.network.TCBTConnectionService;

public class FenvitecBTService extends TCBTConnectionService {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void report(String message) {
        // The network handler's foreground flag is the only gate here, so with the app visible no
        // notification is ever posted.
        if(!app.getEngine().isActive()) {
            String title = app.getEngine().getContext().getString(R.string.app_name);
            String body = app.getEngine().getContext().getString(R.string.menu_wp2p_in_msg);
            Intent i = app.createLauncherIntent(Fenvitec.class);
            // Request code 0 with FLAG_UPDATE_CURRENT means repeated reports reuse one
            // PendingIntent, and its extras are replaced by those of the newest intent.
            PendingIntent intent = PendingIntent.getActivity(app.getEngine().getContext(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);

            Notification notification = new NotificationCompat.Builder(this, getString(R.string.notif_chn_game))
                    .setSmallIcon(R.drawable.abalogo)
                    .setLargeIcon(icon)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setContentIntent(intent)
                    .build();

            // FLAG_AUTO_CANCEL makes the system remove the notification once the user taps it.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Since Android 8 a notification shows only on a channel that exists.
            if(Build.VERSION.SDK_INT >= 26) notificationManager.createNotificationChannel(
                    new NotificationChannel(getString(R.string.notif_chn_game), getString(R.string.notif_chn_game), NotificationManager.IMPORTANCE_DEFAULT));
            // The fixed id 1 makes each new report replace the previous notification instead of
            // adding another.
            notificationManager.notify(1, notification);
        }
    }
}
