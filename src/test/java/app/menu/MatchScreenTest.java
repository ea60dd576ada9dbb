/*
 * Drives the launcher activity under Robolectric, with GL calls going to the RecordingGLES20
 * shadow, to start a match from the menu at each difficulty and play it to its end by touches. The
 * `tap` and `frames` helpers go through the real view and renderer, and `touch` converts table
 * coordinates into surface pixels for `tap`. For each match the test checks the vertices drawn on
 * the first frame, which card faces are shown, the running scores against the final score text,
 * the statistics saved for that difficulty, and the return to the menu.
 */
package app.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MotionEvent;

import app.core.AppRenderer;
import app.render.RecordingGLES20;
import net.garvilia.game.fenvitec.Fenvitec;
import net.garvilia.game.fenvitec.FenvitecApp;
import net.garvilia.game.fenvitec.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(application = FenvitecApp.class, shadows = RecordingGLES20.class)
public class MatchScreenTest {
    /**
     * Assigned at the start of the test; `tap`, `frames` and `touch` all read it, so it must be
     * set before any of them is called.
     */
    Fenvitec game;

    /** A touch on the view at pixel (x, y) of the 900x1600 surface, then some frames. */
    void tap(float x, float y, int frames) {
        // Only an ACTION_DOWN is sent, with no UP; with `frames` at 0 the touch is left for
        // whatever frame the caller renders next.
        game.view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        frames(frames);
    }

    void frames(int frames) {
        for (int i = 0; i < frames; i++) {
            game.view.getRenderer().onDrawFrame(null);
        }
    }

    /** A touch at table point (x, y) of the match's 90 by 160 area. */
    void touch(float x, float y) {
        // The table's y axis points up, so y is flipped against the 1600-pixel surface after
        // scaling by 10: table (45, 80) becomes pixel (450, 800).
        tap(x * 10, 1600 - y * 10, 0);
    }

    @Test
    public void aMatchAgainstEachDifficultyStartedFromTheMenuIsPlayedByTouchesToItsEnd() {
        Context app = RuntimeEnvironment.getApplication();
        // ShadowMediaPlayer needs media info for every data source it is given; this registers the
        // raw resource with a 2000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName()
                + "/" + R.raw.fal), new ShadowMediaPlayer.MediaInfo(2000, 0));
        // Committed before the activity is built so that startup already reads the flag as false.
        app.getSharedPreferences("game", 0).edit().putBoolean("firstlaunch", false).commit();
        game = Robolectric.buildActivity(Fenvitec.class).setup().get();
        AppRenderer renderer = game.view.getRenderer();
        // The surface must be created and sized before any frame is drawn, so that pixel touches
        // map onto the 900x1600 layout.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 900, 1600);
        MenuScreen menu = game.menu;
        MatchScreen match = game.match;

        for (int difficulty = 0; difficulty < 5; difficulty++) {
            frames(120);
            // After the first match the menu can come back already on panel 3; tapping its tab
            // again would then be unnecessary.
            if (menu.currentPanel != 3) {
                tap(450, 360, 120);
            }
            assertEquals(3, menu.currentPanel);
            // Each tap on the arrow steps the difficulty once; five tries are enough to cycle to
            // any of the five values, and the loop stops as soon as it matches.
            for (int i = 0; i < 5 && menu.difficulty != difficulty; i++) {
                tap(825, 380, 120);
            }
            assertEquals(difficulty, menu.difficulty);
            tap(450, 1310, 0);
            for (int frame = 0; frame < 200 && game.currentScreen() == menu; frame++) {
                frames(1);
            }
            assertSame(match, game.currentScreen());
            assertEquals(difficulty, match.settings.difficulty);

            int[] total = {0, 0};
            int hand = 1;
            // The frame cap keeps a match that never ends from hanging the test.
            for (int frame = 0; frame < 200000 && !match.matchOver; frame++) {
                RecordingGLES20.reset();
                renderer.onDrawFrame(null);
                if (frame == 0) {
                    // all 40 cards are drawn (the deck, both hands and the table), and the scores
                    int text = match.scoreText.getMesh().getModel().getVertices().getBuffer().capacity() / 5;
                    assertTrue(text > 0);
                    assertEquals(40 * 6 + text, RecordingGLES20.drawnVertices);
                }
                // `hand` starts at 1, so the points of a finished hand are added when `handCount`
                // moves on, or when the match ends before it does.
                if (match.handCount != hand || match.matchOver) {
                    hand = match.handCount;
                    total[0] += match.handPoints[0];
                    total[1] += match.handPoints[1];
                }
                // Touches are sent only while the human may act and nothing is moving or queued;
                // otherwise the frame just advances the match.
                if (match.turn == MatchScreen.HUMAN && !match.isAnimating() && !match.layoutPending
                        && match.pendingTouch == null) {
                    // the player's cards and the table's show their faces, the opponent's their backs
                    Card mine = match.players[0].hand.getCard(0), theirs = match.players[1].hand.getCard(0);
                    assertSame(mine.getSprite().region, mine.getModel().getMaterial());
                    if (theirs != null) {
                        assertNotSame(theirs.getSprite().region, theirs.getModel().getMaterial());
                    }
                    // A pending card means it can capture in more than one way, so the first card
                    // of the first choice is touched.
                    if (match.pendingCard != null) {
                        float[] p = match.choices.get(0).cards.get(0).getModel().getShader().position;
                        touch(p[0], p[1]);
                    } else {
                        // Slots are cycled by frame number so that different cards get played:
                        // with 3 cards, frame 7 touches slot 1.
                        touch(MatchScreen.slotPositions[frame % match.players[0].hand.getSize()],
                                MatchScreen.HAND_Y);
                    }
                }
            }
            assertTrue(match.matchOver);
            assertEquals(total[0], match.getHumanScore());
            assertEquals(total[1], match.getDroidScore());
            // A finished match has no tie, and the winner has reached the games-to-win target set
            // on the menu.
            assertNotEquals(total[0], total[1]);
            assertTrue(Math.max(total[0], total[1]) >= menu.gamesToWin);
            // The score text is checked only after any pending layout has been drawn.
            for (int frame = 0; frame < 100 && match.layoutPending; frame++) {
                renderer.onDrawFrame(null);
            }
            assertEquals(match.players[0].name + " " + total[0] + " - " + total[1] + " " + match.players[1].name,
                    match.scoreText.text);

            PlayerProgress saved = new PlayerProgress();
            saved.load(app.getSharedPreferences("stats", 0));
            assertEquals(1, saved.singleGames[difficulty]);
            assertEquals(total[0], saved.singlePoints[difficulty]);

            // A touch after the end goes back to the menu.
            for (int frame = 0; frame < 100 && game.currentScreen() == match; frame++) {
                tap(450, 800, 1);
            }
            assertSame(menu, game.currentScreen());
        }
    }
}
