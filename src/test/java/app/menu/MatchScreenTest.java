package app.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;

import app.core.AppRenderer;
import app.core.Engine;
import app.render.RecordingGLES20;
import app.screen.Screen;
import net.garvilia.tyche.core.TCBaseApplication;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TCBaseApplication.class, shadows = RecordingGLES20.class)
public class MatchScreenTest {
    /** The menu's side of the switch: Start sets pendingLoad and the next screen is the match. */
    static class Menu extends Screen {
        @Override public boolean update() { return true; }
        @Override public boolean onTouchAt(int x, int y) { return true; }
        @Override public Screen getNextScreen(HashMap<String, Screen> screens) { return screens.get("match"); }
    }

    private static void touch(MatchScreen match, float x, float y) {
        MotionEvent down = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN,
                x * 480 / 90.0f, 800 - y * 800 / 160.0f, 0);
        match.onTouch(null, down);
    }

    @Test
    public void aMatchAgainstEachDifficultyIsPlayedByTouchesToItsEndAndBackToTheMenu() {
        Context context = RuntimeEnvironment.getApplication();
        Engine engine = new Engine(context);
        engine.createModules(context);
        AppRenderer renderer = new AppRenderer(context, engine);
        renderer.onSurfaceCreated(null, null);
        Menu menu = new Menu();
        engine.getRenderer().putScreen("menu", menu);
        engine.getRenderer().selectScreen("menu");
        MatchScreen match = new MatchScreen();
        engine.getRenderer().putScreen("match", match);
        renderer.touchListener = match;
        renderer.onSurfaceChanged(null, 480, 800);

        for (int difficulty = 0; difficulty < 5; difficulty++) {
            engine.getPreferences("game").edit().putInt("difficulty", difficulty)
                    .putBoolean("rebello", difficulty == 2).putBoolean("napula", difficulty == 4).commit();
            menu.pendingLoad = true;
            renderer.onDrawFrame(null);
            assertSame(match, engine.getRenderer().getCurrentScreen());
            assertEquals(difficulty, match.settings.difficulty);

            int[] total = {0, 0};
            int hand = 1;
            for (int frame = 0; frame < 200000 && !match.matchOver; frame++) {
                RecordingGLES20.reset();
                renderer.onDrawFrame(null);
                if (frame == 0) {
                    // all 40 cards are drawn (the deck, both hands and the table), and the scores
                    int text = match.scoreText.getMesh().getModel().getVertices().getBuffer().capacity() / 5;
                    assertTrue(text > 0);
                    assertEquals(40 * 6 + text, RecordingGLES20.drawnVertices);
                }
                if (match.handCount != hand || match.matchOver) {
                    hand = match.handCount;
                    total[0] += match.handPoints[0];
                    total[1] += match.handPoints[1];
                }
                if (match.turn == MatchScreen.HUMAN && !match.isAnimating() && !match.layoutPending
                        && match.pendingTouch == null) {
                    // the player's cards and the table's show their faces, the opponent's their backs
                    Card mine = match.players[0].hand.getCard(0), theirs = match.players[1].hand.getCard(0);
                    assertSame(mine.getSprite().region, mine.getModel().getMaterial());
                    if (theirs != null) {
                        assertNotSame(theirs.getSprite().region, theirs.getModel().getMaterial());
                    }
                    if (match.pendingCard != null) {
                        float[] p = match.choices.get(0).cards.get(0).getModel().getShader().position;
                        touch(match, p[0], p[1]);
                    } else {
                        touch(match, MatchScreen.slotPositions[frame % match.players[0].hand.getSize()],
                                MatchScreen.HAND_Y);
                    }
                }
            }
            assertTrue(match.matchOver);
            assertEquals(total[0], match.getHumanScore());
            assertEquals(total[1], match.getDroidScore());
            assertNotEquals(total[0], total[1]);
            assertTrue(Math.max(total[0], total[1]) >= 11);
            for (int frame = 0; frame < 100 && match.layoutPending; frame++) {
                renderer.onDrawFrame(null);
            }
            assertEquals(match.players[0].name + " " + total[0] + " - " + total[1] + " " + match.players[1].name,
                    match.scoreText.text);

            PlayerProgress saved = new PlayerProgress();
            saved.load(engine.getPreferences("stats"));
            assertEquals(1, saved.singleGames[difficulty]);
            assertEquals(total[0], saved.singlePoints[difficulty]);

            // A touch after the end goes back to the menu.
            for (int frame = 0; frame < 100 && engine.getRenderer().getCurrentScreen() == match; frame++) {
                touch(match, 45, 80);
                renderer.onDrawFrame(null);
            }
            for (int frame = 0; frame < 5; frame++) {
                renderer.onDrawFrame(null);
            }
            assertSame(menu, engine.getRenderer().getCurrentScreen());
        }
    }
}
