/*
 * Posts a system notification when the network layer reports something while the app is in the
 * background; in the foreground, report returns without doing anything. The notification always
 * shows the app name and a fixed string resource rather than the reported message. Tapping it
 * opens the Fenvitec activity and clears the notification.
 */
package net.garvilia.game.fenvitec.network;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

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
        if(!app.getNetworkHandler().isForeground()) {
            String title = app.getNetworkHandler().getContext().getString(R.string.app_name);
            String body = app.getNetworkHandler().getContext().getString(R.string.menu_wp2p_in_msg);
            Intent i = app.newIntent(Fenvitec.class);
            // Request code 0 with FLAG_UPDATE_CURRENT means repeated reports reuse one
            // PendingIntent, and its extras are replaced by those of the newest intent.
            PendingIntent intent = PendingIntent.getActivity(app.getNetworkHandler().getContext(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);

            Notification notification = new NotificationCompat.Builder(this, getString(R.string.notif_chn_game))
                    .g(R.drawable.abalogo)
                    .setLargeIcon(icon)
                    .c(title)
                    .b(body)
                    .a(intent)
                    .a();

            // FLAG_AUTO_CANCEL makes the system remove the notification once the user taps it.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // The fixed id 1 makes each new report replace the previous notification instead of
            // adding another.
            notificationManager.notify(1, notification);
        }
    }
}
