/*
 * Robolectric tests of the messaging service, which feed it RemoteMessages or tokens and then
 * check the posted notification, the UpdateScheduler flags, the sent broadcasts and the
 * "drk_token" preferences. Each message differs only in its "datatype", and the JVM default locale
 * picks between the plain and "_it" text fields. The static Fenvitec.isShowing decides whether a
 * refresh broadcast goes out, so restore puts the locale and that flag back after every test.
 */
package net.garvilia.game.fenvitec.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import app.updater.UpdateScheduler;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Locale;

import net.garvilia.game.fenvitec.Fenvitec;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class FenvitecFirebaseMessagingServiceTest {
    /**
     * The same application the service writes to, so its notifications, broadcasts and preferences
     * are what the assertions read.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captured when the test instance is built, before any test changes it, so restore can put it
     * back.
     */
    private final Locale locale = Locale.getDefault();
    /**
     * Built through Robolectric with create() so the service's onCreate has run before any message
     * is delivered.
     */
    private final FenvitecFirebaseMessagingService service =
            Robolectric.buildService(FenvitecFirebaseMessagingService.class).create().get();

    @After
    public void restore() {
        // Both the default locale and the static flag outlive a test; left set, a later test would
        // see Italian text or an extra refresh broadcast.
        Locale.setDefault(locale);
        Fenvitec.isShowing = false;
    }

    /**
     * The shadow keeps every notification the service posted, looked up by id.
     */
    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * English and Italian text stay fixed and only "datatype" varies, so each test picks the
     * behaviour by that value alone: "2", "1" and "0" in the tests below.
     */
    private static RemoteMessage message(String datatype) {
        return new RemoteMessage.Builder("sender").addData("datatype", datatype)
                .addData("title", "New game").addData("title_it", "Nuovo gioco")
                .addData("smalltext", "Out now").addData("smalltext_it", "Disponibile")
                .addData("text", "Try Burraco").addData("text_it", "Prova Burraco").build();
    }

    @Test
    public void aMessagePostsANotificationOnItsChannelThatOpensTheGame() {
        // The English locale selects the unsuffixed fields, so the title must be "New game" rather
        // than "Nuovo gioco".
        Locale.setDefault(Locale.ENGLISH);
        service.onMessageReceived(message("2"));

        // Both posting tests read the notification under this same id.
        Notification n = notifications().getNotification(43214);
        assertNotNull(n);
        assertEquals("New game", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Out now", n.extras.getString(Notification.EXTRA_TEXT));
        // The expanded view carries the long "text" field, while the collapsed text is
        // "smalltext".
        assertEquals("Try Burraco", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // Since Android 8 a notification only shows on a channel that was created, so the channel
        // id must resolve in the manager.
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel(n.getChannelId()));
        // The tap intent must be an immutable PendingIntent that opens the Fenvitec activity.
        assertTrue(n.contentIntent.isImmutable());
        assertEquals(Fenvitec.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // A "2" message must leave the update flags untouched, in contrast with the "1" message in
        // the next test.
        assertFalse(UpdateScheduler.hasNewBadge(app));
        assertFalse(UpdateScheduler.shouldCheckForUpdate(app));
    }

    @Test
    public void anUpdateMessageAlsoSetsTheCheckAndBadgeAndRefreshesAShowingGame() {
        // Italian locale selects the "_it" fields, checked at the end through the title.
        Locale.setDefault(Locale.ITALIAN);
        // With the game marked as on screen, an update message also sends the "FENVITEC_REFRESH"
        // broadcast.
        Fenvitec.isShowing = true;
        service.onMessageReceived(message("1"));

        assertTrue(UpdateScheduler.hasNewBadge(app));
        assertTrue(UpdateScheduler.shouldCheckForUpdate(app));
        // The refresh must be the first broadcast the application saw.
        assertEquals("FENVITEC_REFRESH", shadowOf(app).getBroadcastIntents().get(0).getAction());
        Notification n = notifications().getNotification(43214);
        assertEquals("Nuovo gioco", n.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void silentAndDataLessMessagesPostNothing() {
        // Neither a "0" message nor one with no data may post, set the badge or broadcast.
        service.onMessageReceived(message("0"));
        service.onMessageReceived(new RemoteMessage.Builder("sender").build());

        assertEquals(0, notifications().size());
        assertFalse(UpdateScheduler.hasNewBadge(app));
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }

    @Test
    public void aNewTokenIsKeptAndThePreviousOneMoved() {
        // Two tokens in a row: the second becomes "current_token", the first moves to
        // "last_token", and "sent" is reset to false because the new token has not been delivered.
        service.onNewToken("first");
        service.onNewToken("second");

        SharedPreferences tokens = app.getSharedPreferences("drk_token", Context.MODE_PRIVATE);
        assertEquals("second", tokens.getString("current_token", null));
        assertEquals("first", tokens.getString("last_token", null));
        assertFalse(tokens.getBoolean("sent", true));
    }
}
