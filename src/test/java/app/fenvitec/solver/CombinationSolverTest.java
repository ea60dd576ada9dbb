/*
 * Checks that the solver groups every subset of its cards whose points sum to at most ten into
 * buckets by sum, writing move texts in sorted card order. The bucket helper reads bucket sum − 1,
 * checks each record's points against the sum, and sorts the texts so the comparison ignores
 * record order. Running computeCombinations twice checks that a repeat gives the same buckets.
 * addItem and removeItem are checked to keep the sorted order before the next computation.
 */
package app.fenvitec.solver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.menu.Card;
import app.menu.MoveRecord;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CombinationSolverTest {

    private static Card card(int suit, int value) {
        Card c = new Card();
        c.setCardValues(suit, value);
        return c;
    }

    /** The move texts of one bucket (sum = index + 1), sorted, with their points checked. */
    private static List<String> bucket(CombinationSolver solver, int sum) {
        List<String> texts = new ArrayList<String>();
        for (MoveRecord r : solver.getBuckets().get(sum - 1)) {
            assertEquals(sum, r.points);
            texts.add(r.moveText);
        }
        Collections.sort(texts);
        return texts;
    }

    @Test
    public void everySubsetUpToTenIsGroupedOnceByItsSumInCardOrder() {
        CombinationSolver solver = new CombinationSolver();
        // Points are value + 1: f7 = 8, c2 = 3, q0 = 1, p1 = 2; sorted by value, then suit.
        solver.setItems(new Card[] { card(2, 7), card(0, 2), null, card(1, 0), card(3, 1) });
        assertEquals("q0", solver.items.get(0).getLabel());
        assertEquals("f7", solver.items.get(3).getLabel());

        // The second pass shows that recomputing replaces the buckets instead of adding
        // duplicates.
        for (int pass = 0; pass < 2; pass++) {
            solver.computeCombinations();
            assertEquals(Arrays.asList("q0"), bucket(solver, 1));
            assertEquals(Arrays.asList("p1"), bucket(solver, 2));
            assertEquals(Arrays.asList("c2", "q0p1"), bucket(solver, 3));
            assertEquals(Arrays.asList("q0c2"), bucket(solver, 4));
            assertEquals(Arrays.asList("p1c2"), bucket(solver, 5));
            assertEquals(Arrays.asList("q0p1c2"), bucket(solver, 6));
            // No subset sums to 7: f7 alone is 8, and the other three cards together reach only 1
            // + 2 + 3 = 6.
            assertTrue(bucket(solver, 7).isEmpty());
            assertEquals(Arrays.asList("f7"), bucket(solver, 8));
            assertEquals(Arrays.asList("q0f7"), bucket(solver, 9));
            // c2+f7 and q0+p1+f7 make 11 and are left out.
            assertEquals(Arrays.asList("p1f7"), bucket(solver, 10));
        }

        // An added card takes its sorted place; a removed one leaves the combinations.
        assertEquals(0, solver.addItem(card(0, 0)));
        // After the insert, index 4 holds f7, so removing it empties bucket 8 and leaves c0 as a
        // second one-point card.
        solver.removeItem(solver.items.get(4));
        solver.computeCombinations();
        assertEquals(Arrays.asList("c0", "q0"), bucket(solver, 1));
        assertEquals(Arrays.asList("c0q0", "p1"), bucket(solver, 2));
        assertTrue(bucket(solver, 8).isEmpty());
    }
}
