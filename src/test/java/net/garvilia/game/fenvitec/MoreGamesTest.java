/*
 * Checks the MoreGames activity's game list against an UpdateServer stub serving files from
 * stubs/updateserver. With no check due the bundled list of three shows and a tap opens a market
 * link. After UpdateScheduler.setNewBadge the activity fetches the list, stores it with its icons
 * and version and clears the badge. A server error or a list with a lower version keeps the stored
 * list, the error also leaving the badge set.
 */
package net.garvilia.game.fenvitec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import app.updater.UpdateScheduler;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.updater.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class MoreGamesTest {
    /**
     * Holds the served applist.json and the server.p12 key store passed to the server when it
     * starts.
     */
    private static final File DATA = new File("stubs/updateserver");

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();
    private UpdateServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    /**
     * Stops any running server first, then writes the new server's URL into the updater
     * preferences so the next check goes to it.
     */
    private void serve(File dir) throws Exception {
        if (server != null) server.stop();
        server = new UpdateServer(dir);
        String url = server.start(0, new File(DATA, "server.p12"));
        context.getSharedPreferences("updater", Context.MODE_PRIVATE).edit().putString("server_url", url).commit();
    }

    private File listWithVersion(int version) throws Exception {
        File dir = tmp.newFolder();
        String list = new String(Files.readAllBytes(new File(DATA, "applist.json").toPath()), "UTF-8");
        // Copies the stub list with its "version":12 text replaced, so listWithVersion(11) serves
        // the same games marked version 11; the literal must match the file's spelling exactly or
        // nothing is replaced.
        Files.write(new File(dir, "applist.json").toPath(), list.replace("\"version\":12", "\"version\":" + version).getBytes("UTF-8"));
        return dir;
    }

    private static MoreGames open() {
        ActivityController<MoreGames> c = Robolectric.buildActivity(MoreGames.class).setup();
        return c.get();
    }

    /**
     * Polls for up to 60 s, idling the main looper on each pass so results posted back from the
     * fetch are applied, then sleeping 20 ms.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void withNoCheckDueTheBundledListShowsAndATapOpensTheStoreLink() throws Exception {
        MoreGames mg = open();
        GridView grid = mg.findViewById(R.id.gridView1);
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("Briscola", mg.games.get(0).appName);
        assertNotNull(mg.games.get(0).icon);

        // Position 1 is the second game, and its store intent must carry that game's market URL.
        grid.performItemClick(null, 1, 1);
        Intent store = shadowOf(mg).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.game.tressette", store.getDataString());
    }

    @Test
    public void aDueCheckFetchesStoresAndShowsTheNewerListWithItsIcons() throws Exception {
        serve(DATA);
        UpdateScheduler.setNewBadge(context);
        MoreGames mg = open();
        waitFor(() -> mg.adapter.getCount() == 4);

        assertEquals("Burraco", mg.games.get(3).appName);
        for (int i = 0; i < 4; i++) assertNotNull(mg.games.get(i).icon);
        assertTrue(context.getFileStreamPath("burraco.png").isFile());
        assertEquals(12, UpdateScheduler.getListVersion(context));
        assertFalse(UpdateScheduler.hasNewBadge(context));
        assertFalse(UpdateScheduler.shouldCheckForUpdate(context));

        server.stop();
        server = null;
        assertEquals(4, open().adapter.getCount()); // no check due: the stored list
    }

    @Test
    public void aServerErrorOrAnOlderVersionKeepsTheStoredList() throws Exception {
        serve(DATA);
        UpdateScheduler.setNewBadge(context);
        MoreGames first = open();
        waitFor(() -> first.adapter.getCount() == 4);

        serve(tmp.newFolder()); // no data file: the server answers 500
        UpdateScheduler.setNewBadge(context);
        MoreGames failed = open();
        // Waiting for any items is enough because the stored list shows whatever the fetch does;
        // the count is then checked as exactly four.
        waitFor(() -> failed.adapter.getCount() > 0);
        assertEquals(4, failed.adapter.getCount());
        assertTrue(UpdateScheduler.hasNewBadge(context));

        // No badge is set here, since the failed fetch left it set; version 11 against the stored
        // 12 clears the badge but keeps the stored list and version.
        serve(listWithVersion(11));
        MoreGames older = open();
        waitFor(() -> older.adapter.getCount() > 0);
        assertEquals(4, older.adapter.getCount());
        assertEquals(12, UpdateScheduler.getListVersion(context));
        assertFalse(UpdateScheduler.hasNewBadge(context));
    }
}
