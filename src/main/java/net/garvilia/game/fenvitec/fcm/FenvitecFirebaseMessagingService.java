/*
 * Firebase messaging service that turns data messages into notifications that open the game, and
 * records new registration tokens. For each data message it picks English or Italian fields from
 * the device language and skips type "0" entirely. For type "1" it flags an update check and a new
 * badge; it then asks a showing game screen to refresh by broadcast and posts the notification.
 * Tokens are kept in the "drk_token" preferences, with the previous token stored alongside.
 */
package net.garvilia.game.fenvitec.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.updater.UpdateScheduler;

import java.util.Locale;

import net.garvilia.game.fenvitec.R;
import net.garvilia.game.fenvitec.Fenvitec;

public class FenvitecFirebaseMessagingService extends FirebaseMessagingService
{
    public static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Only a device language of exactly "it" selects the "_it" fields below; every other
        // language uses the plain ones.
        boolean isItalian = false;

        String lang = Locale.getDefault().getLanguage();
        if (lang.equals("it")) {
            isItalian = true;
            Log.d("Lang", "Italian");
        } else {
            Log.d("Lang", lang);
        }

        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // A message with an empty data map produces no notification; only the sender is logged.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            // Type "0" returns here, before any notification, badge or broadcast.
            if (remoteMessage.getData().get("datatype").equalsIgnoreCase("0")) {
                return;
            }

            // In Italian each value comes from its "_it" key instead, and a missing key gives null
            // for that part. "smalltext" becomes the collapsed content text and "text" the
            // expanded text.
            String title = remoteMessage.getData().get("title");
            if(isItalian) title = remoteMessage.getData().get("title_it");
            String bigText = remoteMessage.getData().get("smalltext");
            if(isItalian) bigText = remoteMessage.getData().get("smalltext_it");
            String smallText = remoteMessage.getData().get("text");
            if(isItalian) smallText = remoteMessage.getData().get("text_it");

            // Type "1" schedules an update check and sets the badge that MoreGames checks at start
            // when deciding on a network request.
            if (remoteMessage.getData().get("datatype").equalsIgnoreCase("1")) {
                UpdateScheduler.requestUpdateCheck(this);
                UpdateScheduler.setNewBadge(this);
            }

            // Fenvitec.isShowing gates the refresh broadcast.
            if (Fenvitec.isShowing) {
                Intent refreshList = new Intent("FENVITEC_REFRESH");
                sendBroadcast(refreshList);
            }
            showNotification(title, bigText, smallText);

        }
    }

    /**
     * Called with a new token: stores it, logs it and passes it on.
     */
    @Override
    public void onNewToken(String token) {
        saveToken(token);
        Log.d(TAG, "Refreshed token: " + token);
        sendTokenToServer(token);
    }

    /**
     * Moves the current token to "last_token", stores the new one and marks it as not sent.
     */
    private void saveToken(String token) {
        SharedPreferences tokenStore = getSharedPreferences("drk_token",
                Context.MODE_PRIVATE);
        tokenStore.getString("last_token", "");
        String current = tokenStore.getString("current_token", "");
        SharedPreferences.Editor editor = tokenStore.edit();
        editor.putString("last_token", current);
        editor.putString("current_token", token);
        editor.putBoolean("sent", false);
        // commit writes synchronously, so the values are stored before onNewToken goes on to send
        // the token.
        editor.commit();
    }

    /**
     * Sends the token to the app server; does nothing yet.
     *
     * @param token The new token.
     */
    private void sendTokenToServer(String token) {
    }

    /**
     * Shows a notification with the given body that opens the game.
     *
     * @param messageBody Notification text.
     */
    private void showSimpleNotification(String messageBody) {
        Intent intent = new Intent(this, Fenvitec.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later, and FLAG_ONE_SHOT
        // lets the intent be used once. CLEAR_TOP brings an existing game screen to the front
        // instead of stacking another.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, getString(R.string.notif_chn_updates))
                        .setSmallIcon(R.drawable.mgscopaimg)
                        .setContentTitle((CharSequence)"FCM Message")
                        .setContentText((CharSequence)messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        createChannel(notificationManager);
        // With a fixed notification id, each new notification replaces the one still shown rather
        // than adding another.
        notificationManager.notify(43214 /* ID of notification */, notificationBuilder.build());
    }

    /**
     * Creates the channel the notifications are posted on (from Android 8 on, one without a channel
     * is dropped); its name is the channel's string.
     */
    private void createChannel(NotificationManager notificationManager) {
        // Channels exist only from API 26 on. Creating a channel whose id already exists does not
        // add a second one, so calling this before every notify keeps a single channel.
        if (Build.VERSION.SDK_INT >= 26) {
            String channel = getString(R.string.notif_chn_updates);
            notificationManager.createNotificationChannel(new NotificationChannel(channel, channel,
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    /**
     * Shows a notification with a title, a short text and an expanded text that opens the game.
     *
     * @param message Expanded text.
     */
    private void showNotification(String title, String bigText, String message) {
        Intent intent = new Intent(this, Fenvitec.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Title and content text show when collapsed, and BigTextStyle shows message when
        // expanded. The channel id matches the one createChannel registers.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, getString(R.string.notif_chn_updates))
                        .setSmallIcon(R.drawable.mgscopaimg)
                        .setContentTitle((CharSequence)title)
                        .setContentText((CharSequence)bigText)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message));

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        createChannel(notificationManager);
        // Uses the same id as showSimpleNotification, so a notification from either method
        // replaces one from the other.
        notificationManager.notify(43214 /* ID of notification */, notificationBuilder.build());
    }
}
