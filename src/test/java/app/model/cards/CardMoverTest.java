/*
 * Drives a CardMover over an ActorContext camera through two queued moves and checks the camera
 * ends on the second target once the queue drains.
 */
package app.model.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;

import org.junit.Test;

import graphics.camera.ActorContext;

public class CardMoverTest {
    @Test
    public void queuedMovesRunInTurnUntilTheQueueIsDone() {
        ActorContext camera = new ActorContext(90, 160);
        CardMover mover = new CardMover(camera);
        assertFalse(mover.hasQueuedMoves());

        mover.moveTo(new Vector2(45, 80));
        mover.moveTo(new Vector2(135, 80));
        assertTrue(mover.hasQueuedMoves());
        // The loop is capped at 200 ticks of 0.05 s, 10 s of simulated time, so a queue that never
        // drains fails the assertion below instead of hanging.
        for (int i = 0; i < 200 && mover.hasQueuedMoves(); i++) {
            mover.act(0.05f);
        }
        assertFalse(mover.hasQueuedMoves());
        assertEquals(135, camera.position.x, 0.01f);
        assertEquals(80, camera.position.y, 0.01f);
    }
}
