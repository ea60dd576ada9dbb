/*
 * Drives MatchScreen directly, with no rendering, through several areas: captures, sweeps, hand
 * scoring with the two optional house rules, whole matches at each computer level with their saved
 * stats, two matches linked by their messages, and two computer choices. match() writes the rule
 * settings into the "game" preferences and loads them before starting. setTable() then empties the
 * deck, hands and table so a test can build an exact position. A card is built from a suit and a
 * zero-based value, so value 4 is a 5 and value 6 a 7.
 */
package app.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MatchRulesTest {

    /**
     * setCardValues fills the card. Suit 1 is the suit whose ten cards the scoring test counts as
     * coins.
     */
    private static Card card(int suit, int value) {
        Card c = new Card();
        c.setCardValues(suit, value);
        return c;
    }

    /**
     * gamestowin is fixed at 11, which the scoring test relies on when it expects matchOver from
     * 11 points. The "stats" preferences passed to startMatch are where a finished match is
     * recorded; the difficulty test reads them back.
     */
    private static MatchScreen match(int difficulty, boolean rebello, boolean napula) {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences game = context.getSharedPreferences("game", Context.MODE_PRIVATE);
        game.edit().putInt("difficulty", difficulty).putInt("gamestowin", 11)
                .putBoolean("rebello", rebello).putBoolean("napula", napula).commit();
        GameSettings settings = new GameSettings();
        settings.load(game);
        MatchScreen m = new MatchScreen();
        m.startMatch(settings, context.getSharedPreferences("stats", Context.MODE_PRIVATE));
        return m;
    }

    /** Empties the deck, hands and table, then lays the given cards on the table. */
    private static void setTable(MatchScreen m, Card... cards) {
        // With the deck empty, the current hands are the last ones, and that changes how a cleared
        // table and leftover cards count. The sweep test adds a card back to avoid this.
        m.deck.getCards().clear();
        m.table.clear();
        for (Player p : m.players) {
            p.hand.clear();
        }
        for (Card c : cards) {
            m.table.addPiece(c);
        }
        // The turn is set to the human so playHandCard can be called at once. Tests that need the
        // computer to move set DROID afterwards.
        m.turn = MatchScreen.HUMAN;
    }

    @Test
    public void aCardTakesItsEqualBeforeAnySumAndChoosesAmongSeveral() {
        MatchScreen m = match(0, false, false);
        setTable(m, card(0, 1), card(2, 2), card(3, 4), card(1, 4), card(0, 8));
        m.players[MatchScreen.HUMAN].addCard(card(2, 4));
        m.players[MatchScreen.HUMAN].addCard(card(3, 8));
        m.players[MatchScreen.DROID].addCard(card(0, 0));

        // A 5 (value 4): the two single 5s on the table are offered, not 2+3.
        assertFalse(m.playHandCard(0));
        assertEquals(2, m.choices.size());
        for (MoveRecord r : m.choices) {
            assertEquals(1, r.cards.size());
            assertEquals(4, r.cards.get(0).getValue());
        }
        // Taking the second offered 5 moves two cards to the human's captures, the 5 played and
        // the 5 taken, and leaves four of the five table cards.
        assertTrue(m.chooseCapture(1));
        assertEquals(4, m.table.countPieces());
        assertEquals(2, m.players[MatchScreen.HUMAN].captured.size());
        assertEquals(MatchScreen.DROID, m.turn);

        // Another card touched while the choice waits plays instead, and the choice is gone.
        setTable(m, card(0, 4), card(2, 4), card(3, 8));
        m.players[MatchScreen.HUMAN].addCard(card(1, 4));
        m.players[MatchScreen.HUMAN].addCard(card(1, 8));
        assertFalse(m.playHandCard(0));
        // The 9 (value 8) takes the table's 9 and leaves the two 5s, so three table cards become
        // two.
        assertTrue(m.playHandCard(1));
        assertNull(m.pendingCard);
        assertEquals(0, m.choices.size());
        // With no choice pending, chooseCapture plays nothing and returns false.
        assertFalse(m.chooseCapture(0));
        assertEquals(2, m.table.countPieces());

                // Without an equal card a sum is taken: a 5 takes 2+3; a King finds no set (2+3+4).
        BoardController t = new BoardController();
        t.addPiece(card(0, 1));
        t.addPiece(card(2, 2));
        t.addPiece(card(1, 3));
        // filterMovesFor keeps only the table sets the given card can take. With a 2, 3 and 4
        // (values 1, 2, 3) on the table, a 5 (value 4) matches the single set 2+3.
        t.filterMovesFor(card(1, 4));
        assertEquals(1, t.getFilteredMoves().size());
        assertEquals("c1f2", t.getSingleMove().moveText);
        // No set adds up to the King, so there is neither a single move nor an ambiguous group.
        t.filterMovesFor(card(1, 9));
        assertNull(t.getSingleMove());
        assertFalse(t.hasAmbiguousFilteredMoves());
    }

    @Test
    public void clearingTheTableIsASweepExceptOnTheLastPlayWhichAlsoTakesTheRest() {
        MatchScreen m = match(0, false, false);
        setTable(m, card(0, 2), card(2, 3));
        // One card left in the deck keeps this from being the last play, so clearing the table
        // counts as a sweep.
        m.deck.getCards().add(card(3, 9));
        m.players[MatchScreen.HUMAN].addCard(card(1, 6));
        m.players[MatchScreen.HUMAN].addCard(card(2, 0));
        m.players[MatchScreen.DROID].addCard(card(3, 3));

        // The settebello takes 3+4 and clears the table: a sweep.
        assertTrue(m.playHandCard(0));
        assertEquals(0, m.table.countPieces());
        assertEquals(1, m.players[MatchScreen.HUMAN].stats.sweeps);

        // Last round: the computer lays its 4, the human's ace takes nothing; the human, the last
        // to capture, takes both when the hand ends.
        m.deck.getCards().clear();
        assertTrue(m.playOpponentTurn());
        assertTrue(m.playHandCard(0));
        // Five cards: the 7 with the 3 and 4 it took, then the computer's 4 and the human's ace
        // left on the table.
        assertEquals(5, m.players[MatchScreen.HUMAN].getStats().totalCards);
        assertEquals(0, m.players[MatchScreen.DROID].getStats().totalCards);
        // settebello + sweep + primiera
        assertEquals(3, m.handPoints[MatchScreen.HUMAN]);
        assertEquals(0, m.handPoints[MatchScreen.DROID]);

        // Clearing the table with the hand's very last card is no sweep.
        setTable(m, card(3, 3));
        // The 4 takes the lone table 4 with the hand's only card. Both cards go to the human, and
        // the hand scores a single point.
        m.players[MatchScreen.HUMAN].addCard(card(0, 3));
        assertTrue(m.playHandCard(0));
        assertEquals(2, m.players[MatchScreen.HUMAN].getStats().totalCards);
        assertEquals(1, m.handPoints[MatchScreen.HUMAN]);
    }

    @Test
    public void handPointsCountCardsCoinsSettebelloPrimieraAndTheHouseRulesWhenOn() {
        // The two low bits of rules switch the two house rules, so the four passes cover neither,
        // rebello only, napula only and both.
        for (int rules = 0; rules < 4; rules++) {
            boolean rebello = (rules & 1) != 0, napula = (rules & 2) != 0;
            MatchScreen m = match(0, rebello, napula);
            setTable(m);
            ArrayList<Card> human = m.players[MatchScreen.HUMAN].captured;
            ArrayList<Card> droid = m.players[MatchScreen.DROID].captured;
            human.clear();
            droid.clear();
            // Human: all ten coins (A-2-3-...-K: napola of 10, settebello, king), the four 7s
            // and the other suits' 6s: 21 cards, primiera 4 x 21.
            for (int v = 0; v < 10; v++) human.add(card(1, v));
            // Suits 0, 2 and 3 each give their 7 and 6 (values 6 and 5), which is six cards.
            for (int s : new int[] {0, 2, 3}) { human.add(card(s, 6)); human.add(card(s, 5)); }
            // Suit 0's ace to 5 bring the human to 10 + 6 + 5 = 21 cards.
            for (int v = 0; v < 5; v++) human.add(card(0, v));
            // Droid: the other 19 cards.
            for (int s : new int[] {2, 3}) for (int v = 0; v < 10; v++) if (v != 5 && v != 6) droid.add(card(s, v));
            for (int v = 7; v < 10; v++) droid.add(card(0, v));
            // The table is empty, so naming the last capturer leaves nothing extra to take, and
            // endHand only scores the captures.
            m.lastCapturer = MatchScreen.HUMAN;
            m.endHand();

            // cards 1 + coins 1 + settebello 1 + primiera 1, king 1 with Rebello, napola 10 with Napula
            int expected = 4 + (rebello ? 1 : 0) + (napula ? 10 : 0);
            assertEquals(expected, m.handPoints[MatchScreen.HUMAN]);
            assertEquals(0, m.handPoints[MatchScreen.DROID]);
            assertEquals(21 * 4, m.players[MatchScreen.HUMAN].getStats().primiera);
            // This is the first hand of a fresh match, so its points are the human's whole score.
            assertEquals(expected, m.getHumanScore());
            // Eleven points or more end the match, and the stats record the win.
            assertEquals(expected >= 11, m.matchOver);
        }
    }

    @Test
    public void aMatchAgainstEachDifficultyRunsToItsEndAndSavesTheStats() {
        // Odd levels turn on rebello and levels 3 and 4 turn on napula, so each rule is played
        // against more than one computer level.
        for (int difficulty = 0; difficulty < 5; difficulty++) {
            MatchScreen m = match(difficulty, difficulty % 2 == 1, difficulty >= 3);
            int[] total = {0, 0};
            int hand = m.handCount;
            // The 5000-step cap stops the loop even if the match does not end. The assertion after
            // the loop then fails.
            for (int steps = 0; !m.matchOver && steps < 5000; steps++) {
                if (m.turn == MatchScreen.HUMAN) {
                    // The human always plays the first card in hand. When that leaves a choice of
                    // captures, the first choice is taken.
                    if (!m.playHandCard(0)) {
                        assertTrue(m.chooseCapture(0));
                    }
                } else {
                    assertTrue(m.playOpponentTurn());
                }
                // A change in handCount marks a finished hand, and its handPoints are added to the
                // totals. The match's final hand is caught by matchOver instead. After each
                // finished hand, the two players' card counts must add up to all 40 cards.
                if (m.handCount != hand || m.matchOver) {
                    hand = m.handCount;
                    assertEquals(40, m.players[0].getStats().totalCards + m.players[1].getStats().totalCards);
                    total[0] += m.handPoints[0];
                    total[1] += m.handPoints[1];
                }
            }
            assertTrue(m.matchOver);
            assertEquals(total[0], m.getHumanScore());
            assertEquals(total[1], m.getDroidScore());
            // The totals must reach the 11 points needed to win and must differ, so the match
            // cannot end tied.
            assertTrue(Math.max(total[0], total[1]) >= 11);
            assertTrue(total[0] != total[1]);

            // Each level writes its own slot of the stats. After level n, exactly one game is
            // recorded in slot n, counted as won only if the human scored more.
            PlayerProgress saved = new PlayerProgress();
            saved.load(RuntimeEnvironment.getApplication().getSharedPreferences("stats", Context.MODE_PRIVATE));
            assertEquals(1, saved.singleGames[difficulty]);
            assertEquals(total[0] > total[1] ? 1 : 0, saved.singleGamesWon[difficulty]);
            assertEquals(total[0], saved.singlePoints[difficulty]);
        }
    }

    /** Two devices' matches joined by their messages: each side's moves replay on the other. */
    private static class LinkedMatch extends MatchScreen {
        /**
         * Set once both matches exist. Each side's outgoing message goes straight to the other
         * side's onMessageReceived.
         */
        LinkedMatch peer;

        @Override
        public void sendToChannel(String message) {
            peer.onMessageReceived(message);
        }
    }

    @Test
    public void theRemoteSideReplaysTheDealAndTheMovesItReceives() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = context.getSharedPreferences("game", Context.MODE_PRIVATE);
        LinkedMatch host = new LinkedMatch(), guest = new LinkedMatch();
        host.peer = guest;
        guest.peer = host;
        GameSettings settings = new GameSettings();
        // The guest starts first with server_multi 0, then the host with 1. This order puts the
        // guest in its match before the host's deal is sent.
        prefs.edit().putInt("loc_multi", 1).putInt("server_multi", 0).commit();
        settings.load(prefs);
        guest.startMatch(settings, context.getSharedPreferences("stats", Context.MODE_PRIVATE));
        settings = new GameSettings();
        prefs.edit().putInt("server_multi", 1).commit();
        settings.load(prefs);
        host.startMatch(settings, context.getSharedPreferences("stats", Context.MODE_PRIVATE));

        // The guest dealt from the host's DECK^ message: the same table, hands mirrored.
        assertEquals(4, guest.table.countPieces());
        for (int i = 0; i < 4; i++) {
            assertEquals(host.table.getPieceAt(i).getLabel(), guest.table.getPieceAt(i).getLabel());
        }
        // Seats are mirrored: the host's player 1 is the guest's player 0.
        assertEquals(host.players[1].hand.getCard(0).getLabel(), guest.players[0].hand.getCard(0).getLabel());

        // The guest leads; every move is sent as CARD^...MOVE^... and replayed by the host's
        // ScriptedPlayer, until the hand is over on both sides.
        for (int steps = 0; steps < 40 && host.handCount == 1; steps++) {
            LinkedMatch mover = guest.turn == MatchScreen.HUMAN ? guest : host;
            LinkedMatch other = mover.peer;
            // One move at a time: the mover plays, which sends its messages, then the other side's
            // playOpponentTurn replays them. After that, table size and capture piles must agree,
            // with the seats swapped.
            if (!mover.playHandCard(0)) {
                assertTrue(mover.chooseCapture(mover.choices.size() - 1));
            }
            assertTrue(other.playOpponentTurn());
            assertEquals(mover.table.countPieces(), other.table.countPieces());
            assertEquals(mover.players[0].captured.size(), other.players[1].captured.size());
        }
        // The loop stops once the host's first hand is over, so handCount is 2. Each side's points
        // must equal the other side's with the seats swapped.
        assertEquals(2, host.handCount);
        assertEquals(host.handPoints[0], guest.handPoints[1]);
        assertEquals(host.handPoints[1], guest.handPoints[0]);
        assertEquals(host.getHumanScore(), guest.getDroidScore());
    }

    @Test
    public void theCountingComputerPlaysWhenEveryTakeScoresItsWorst() {
        // Level 3 uses CountingAi and level 4 TacticalAi. ownMoveCount is set to 21 by hand to
        // reach the late-game case described below.
        for (int difficulty = 3; difficulty <= 4; difficulty++) {
            MatchScreen m = match(difficulty, false, false);
            setTable(m, card(0, 1), card(2, 4));
            m.turn = MatchScreen.DROID;
            m.players[MatchScreen.DROID].addCard(card(3, 1));
            m.players[MatchScreen.DROID].addCard(card(3, 4));
            m.players[MatchScreen.HUMAN].addCard(card(1, 0));
            // Past 20 own cards with the opponent under: each take leaves a live total below 10.
            app.ai.strategy.CountingAi counting = difficulty == 3 ? (app.ai.strategy.CountingAi) m.players[1].strategy : null;
            if (counting != null) counting.ownMoveCount = 21;
            else ((app.ai.strategy.TacticalAi) m.players[1].strategy).ownMoveCount = 21;

            assertTrue(m.playOpponentTurn());
            // Three table cards mean that neither the 2 nor the 5 took its equal and one card was
            // laid. The laid card is identified by its label.
            assertEquals(3, m.table.countPieces());
            assertEquals("p1", m.table.getPieceAt(2).getLabel());
        }
    }

    @Test
    public void theComputersLastCardTakesTheBetterOfTwoEqualCardsOnTheTableAsItIsNow() {
        for (int difficulty = 2; difficulty <= 4; difficulty++) {
            MatchScreen m = match(difficulty, false, false);
            // Two 5s (suits 0 and 1) and a King are on the table. The computer's only card is a 5,
            // and the human holds one card.
            setTable(m, card(0, 4), card(1, 4), card(3, 9));
            m.turn = MatchScreen.DROID;
            m.players[MatchScreen.DROID].addCard(card(3, 4));
            m.players[MatchScreen.HUMAN].addCard(card(1, 0));

            assertTrue(m.playOpponentTurn());
            // The suit-1 card is worth more, so the suit-0 one stays with the 10 of suit 3.
            assertEquals(2, m.table.countPieces());
            // The 5 left first on the table is the suit-0 one, so the suit-1 5 was the one taken.
            assertEquals(0, m.table.getPieceAt(0).getSuit());
            assertEquals(4, m.table.getPieceAt(0).getValue());
        }
    }
}
