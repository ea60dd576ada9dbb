package app.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import app.menu.Card;

import org.junit.Test;

import java.util.ArrayList;

public class TreeSearchTest {

    private static Coord coord(int suit, int value) {
        Coord c = new Coord();
        c.row = suit;
        c.col = value;
        return c;
    }

    private static Card card(int suit, int value) {
        Card c = new Card();
        c.setCardValues(suit, value);
        return c;
    }

    @Test
    public void theTreeWeighsEveryTrickAndPicksTheCardThatGivesAwayLeast() {
        TreeSearch search = new TreeSearch();
        search.trumpSuit = 2;
        // A trump beats a plain card; on one suit the higher rank wins (ace over three over
        // king); an off-suit reply without trump loses to the lead.
        assertEquals(1, search.compareCards(coord(0, 0), coord(2, 1)));
        assertEquals(0, search.compareCards(coord(0, 0), coord(0, 2)));
        assertEquals(1, search.compareCards(coord(0, 9), coord(0, 2)));
        assertEquals(0, search.compareCards(coord(1, 3), coord(0, 0)));

        ArrayList<Coord> mine = new ArrayList<Coord>();
        mine.add(coord(0, 0)); // ace, 11 points
        mine.add(coord(1, 3)); // four, no points
        ArrayList<Coord> theirs = new ArrayList<Coord>();
        theirs.add(coord(0, 2)); // three, 10 points
        theirs.add(coord(2, 9)); // king of trumps, 4 points
        search.setup(mine, theirs, 2);
        search.buildTree(true);

        SearchNode root = search.getRoot();
        assertEquals(4, root.children.size());
        SearchNode aceOnThree = search.findChild(root, card(0, 0), card(0, 2));
        assertEquals(21, aceOnThree.score);
        assertEquals(1, aceOnThree.children.size());
        // Ace on three is won (0 given), then the four loses to the king (4 given).
        assertEquals(4f, search.evaluate(aceOnThree), 0f);
        // Ace under the king gives 15, then the three led wins over the four: 10 more.
        assertEquals(25f, search.evaluate(search.findChild(root, card(0, 0), card(2, 9))), 0f);

        assertSame(mine.get(0), search.bestMove(root));
        // Against the king of trumps the four is thrown, not the ace.
        assertSame(mine.get(1), search.bestReplyTo(root, card(2, 9)));
    }
}
