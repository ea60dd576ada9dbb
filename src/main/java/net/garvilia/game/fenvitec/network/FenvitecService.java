/*
 * Hands every incoming network message to the screen the network handler currently holds, then
 * posts a notification if the app is in the background. The message always reaches the screen
 * first, whether the app is visible or not. The current screen must be a GameScreen; any other
 * type makes the cast throw ClassCastException before any notification is built. The notification
 * text is the app name and a fixed string resource, not the message content.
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

import app.menu.GameScreen;

import net.garvilia.game.fenvitec.R;
import net.garvilia.game.fenvitec.Fenvitec;
import net.garvilia.tyche.network.TCBaseConnectionService;
import net.garvilia.tyche.network.TCBaseNetworkMessage;

public class FenvitecService extends TCBaseConnectionService {

    @Override
    public void onCreate() {
        super.onCreate();
    }


    @Override
    public void onMessageReceived(TCBaseNetworkMessage message) {
        ((GameScreen)app.getEngine().getScreenManager().getCurrentScreen()).onNetworkMessage(message);

        // The foreground flag only decides whether a notification is posted; the message has
        // already been handled by this point.
        if(!app.getEngine().isActive()) {
            String title = app.getEngine().getContext().getString(R.string.app_name);
            String body = app.getEngine().getContext().getString(R.string.menu_wp2p_in_msg);
            Intent i = app.createLauncherIntent(Fenvitec.class);
            // Request code 0 and FLAG_UPDATE_CURRENT make every message reuse the same
            // PendingIntent, updated with the latest extras.
            PendingIntent intent = PendingIntent.getActivity(app.getEngine().getContext(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);

            Notification notification = new NotificationCompat.Builder(this, getString(R.string.notif_chn_game))
                    .setSmallIcon(R.drawable.abalogo)
                    .setLargeIcon(icon)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setContentIntent(intent)
                    .build();

            // FLAG_AUTO_CANCEL clears the notification when it is tapped.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Since Android 8 a notification shows only on a channel that exists.
            if(Build.VERSION.SDK_INT >= 26) notificationManager.createNotificationChannel(
                    new NotificationChannel(getString(R.string.notif_chn_game), getString(R.string.notif_chn_game), NotificationManager.IMPORTANCE_DEFAULT));
            // Id 1 is the same id the report path in the other service uses, so within the app a
            // newer notification from either service replaces the older one.
            notificationManager.notify(1, notification);
        }
    }
}
