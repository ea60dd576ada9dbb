/*
 * Hands every incoming network message to the screen the network handler currently holds, then
 * posts a notification if the app is in the background. The message always reaches the screen
 * first, whether the app is visible or not. The current screen must be a GameScreen; any other
 * type makes the cast throw ClassCastException before any notification is built. The notification
 * text is the app name and a fixed string resource, not the message content.
 */
package net.garvilia.game.fenvitec.network;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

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
        ((GameScreen)app.getNetworkHandler().getManager().getCurrent()).handleMessage(message);

        // The foreground flag only decides whether a notification is posted; the message has
        // already been handled by this point.
        if(!app.getNetworkHandler().isForeground()) {
            String title = app.getNetworkHandler().getContext().getString(R.string.app_name);
            String body = app.getNetworkHandler().getContext().getString(R.string.menu_wp2p_in_msg);
            Intent i = app.newIntent(Fenvitec.class);
            // Request code 0 and FLAG_UPDATE_CURRENT make every message reuse the same
            // PendingIntent, updated with the latest extras.
            PendingIntent intent = PendingIntent.getActivity(app.getNetworkHandler().getContext(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);

            Notification notification = new NotificationCompat.Builder(this, getString(R.string.notif_chn_game))
                    .g(R.drawable.abalogo)
                    .setLargeIcon(icon)
                    .c(title)
                    .b(body)
                    .a(intent)
                    .a();

            // FLAG_AUTO_CANCEL clears the notification when it is tapped.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Id 1 is the same id the report path in the other service uses, so within the app a
            // newer notification from either service replaces the older one.
            notificationManager.notify(1, notification);
        }
    }
}
