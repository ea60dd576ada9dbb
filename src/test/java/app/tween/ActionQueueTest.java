/*
 * Exercises the tween actions: an ActionQueue advances only its head action on updateFirst and
 * drops finished ones on removeCompleted, while an ActionGroup advances its members together and
 * finishes with its longest one.
 */
package app.tween;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import org.junit.Test;

public class ActionQueueTest {
    @Test
    public void queuedActionsRunOneAfterAnotherAndEndOnTheirTargets() {
        ActionQueue queue = new ActionQueue();
        DelayAction wait = new DelayAction(0.5f);
        Vector2Action move = new Vector2Action(new Vector2(0, 0), new Vector2(10, 20), 1f);
        queue.addAction(wait);
        queue.addAction(move);

        // 0.3 s leaves the 0.5 s delay unfinished, so it stays at the head; a second 0.3 s reaches
        // 0.6 s and completes it, and the move then starts at 0 because the 0.1 s overshoot is not
        // carried into it.
        queue.updateFirst(0.3f);
        queue.removeCompleted();
        assertSame(wait, queue.peekAction());
        queue.updateFirst(0.3f);
        queue.removeCompleted();
        assertSame(move, queue.peekAction());
        assertEquals(0f, move.getValue().x, 0f);

        queue.updateFirst(0.5f);
        assertEquals(5f, move.getValue().x, 0.001f);   // smooth step is symmetric around the middle
        assertEquals(10f, move.getValue().y, 0.001f);
        // 0.7 s more takes the move to 1.2 s of its 1 s, and its value lands exactly on the
        // target.
        queue.updateFirst(0.7f);
        assertEquals(10f, move.getValue().x, 0f);
        assertEquals(20f, move.getValue().y, 0f);
        assertFalse(queue.hasIncompleteActions());
        queue.removeCompleted();
        assertFalse(queue.hasActions());
    }

    @Test
    public void groupEndsWhenItsLongestActionEndsAndZeroDurationJumpsToTheEnd() {
        ActionGroup group = new ActionGroup();
        FloatAction fade = new FloatAction(1f, 0f, 0f);
        FloatAction scale = new FloatAction(1f, 3f, 2f);
        group.addAction(fade);
        group.addActionWithId(scale, 7);

        // The zero-length fade jumps to its end value on the first update, while the 2 s scale
        // keeps the group open.
        group.update(0.1f);
        assertEquals(0f, fade.getValue(), 0f);
        assertTrue(fade.isDone());
        assertFalse(group.isDone());
        group.update(2f);
        assertEquals(3f, scale.getValue(), 0f);
        assertEquals(7, group.getAction(1).getId());
        assertTrue(group.isDone());
    }
}
