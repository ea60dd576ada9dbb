package app.ai.strategy;

import app.menu.BoardController;
import app.menu.Card;
import app.menu.CardMove;
import app.menu.MatchScreen;
import app.menu.MoveRecord;
import app.cards.CardList;

/**
 * Picks a card and move from the hand by scoring every candidate with scoreFor and keeping the
 * highest; higher scores are better.
 */
public class HeuristicPlayer extends OddsCalculator {
    @Override
    public void setGame(MatchScreen game) {
        super.setGame(game);
    }

    @Override
    public CardMove suggestMove(CardList cards) {
        CardMove move = new CardMove();
        BoardController bh = game.getPileManager();
        // An empty board changes the rules: there is nothing to filter moves against, so the card
        // is chosen at random.
        int cardsOnBoard = bh.countPieces();
        
        // No cards on the board? Play anything to start the board again.
        if (cardsOnBoard == 0) {
            move.move = null;
            if (cards.getSize() == 1) { move.card = handCardAt(cards, 0); }
            else { move.card = handCardAt(cards, random.nextInt(cards.getSize())); }
            return move;
        }

        int handSize = cards.getSize();
        // Scores start at -10 so that any real candidate, even the -9.9 "worst" score, beats the
        // starting value.
        float ihscore, ihscorebest = -10;
        if (handSize == 1) {
            // Last card; play the move with the best score.
            move.card = handCardAt(cards, 0);
            loadTable(cards);
            bh.filterMovesFor(move.card);
            // Only when several moves fit the card are they scored; a single fitting move is taken
            // as is.
            if (bh.hasAmbiguousFilteredMoves()) {
                int bestmoveidx = 0;
                for (int i = 0; i < bh.getFilteredMoves().size(); ++i) {
                    ihscore = scoreFor(move.card, (MoveRecord) bh.getFilteredMoves().get(i));
                    // Strict ">" keeps the first of equally scored moves.
                    if (ihscore > ihscorebest) { ihscorebest = ihscore; bestmoveidx = i; }
                }
                move.move = (MoveRecord) bh.getFilteredMoves().get(bestmoveidx);
            }
            else { move.move = bh.getSingleMove(); }
            return move;
        }

        // Build list of different possible card plays.
        loadTable(cards);

        // Best card and move in my hand.
        float[] ihand_scores = { -10, -10, -10 };
        int[] ihand_moves = { -1, -1, -1 };

        // Loop thru each card in hand....
        for (int i = 0; i < cards.getSize(); ++i) {
            // No move? Use ihscore without considering any move.
            if (groupedMelds.get(i).size() == 0 ) {
                // Without a move the card scores on what it leaves behind, and -1 marks "play
                // without a move".
                ihand_scores[i] = scoreFor(cards.getCard(i), null);
                ihand_moves[i] = -1;
            }

            // Compute ihscore for each move type for this card in hand
            // and save the one with the best ihscore.
            for (int j = 0; j < groupedMelds.get(i).size(); ++j) {
                MoveRecord m = groupedMelds.get(i).get(j);
                ihscore = scoreFor(cards.getCard(i), m);
                // The move score must beat the slot's current value, which is the -10 start or the
                // no-move score, so a card with only poor moves can keep -1.
                if (ihscore > ihand_scores[i]) { ihand_scores[i] = ihscore; ihand_moves[i] = j; }
            }
        }
        // Now, loop thru each of the cards-in-hand
        // and see which one has the best move.
        int ihand_bestcard = -1;
        // Unused slots keep -10, which never beats ihscorebest, so only real cards are picked.
        for (int i = 0; i < 3; ++i) {
            if (ihand_scores[i] > ihscorebest) { ihscorebest = ihand_scores[i]; ihand_bestcard = i; }
        }

        // If every slot scored -10 or less, ihand_bestcard stays -1 and the indexing below would
        // fail; scoreFor never returns below -10 for a no-move play.
        move.card = handCardAt(cards, ihand_bestcard);
        if (ihand_moves[ihand_bestcard] == -1) { move.move = null; }
        else { move.move = groupedMelds.get(ihand_bestcard).get(ihand_moves[ihand_bestcard]); }
        return move;
    }

    @Override
    public float scoreFor(Card card, MoveRecord move) {
        int i;
        // Moves are scored roughly on cards taken plus bonuses, and no-move plays on small
        // penalties, so any move usually outranks playing without one.
        float score = 0;
        // No move: judge what playing the card leaves on the board.
        if (move == null) {
            int boardTotal = 0;
            for (i = 0; i < game.getPileManager().countPieces(); ++i) {
                // Sums the values of every card on the board to see what this card would leave
                // there.
                boardTotal += game.getPileManager().getPieceAt(i).getNextValue();
            }
            // Leaving a board total of 10 or less scores worst.
            if (boardTotal + card.getNextValue() <= 10) { return -9.900f; }

            // Keep the ten of suit 1 while a rematch is pending.
            if (game.isRebelloEnabled() && card.getNextValue() == 10 && card.getSuit() == 1) { return -9.0f; }
            // Keep the seven of suit 1.
            if (card.getNextValue() == 7 && card.getSuit() == 1) { return -9.0f; }
            // Smaller penalties for other suit-1 cards, sixes and sevens.
            if (card.getSuit() == 1) { return -0.50f; }
            if (card.getNextValue() == 6) { return -0.40f; }
            if (card.getNextValue() == 7) { return -1.60f; }
            return 0.000f;
        }

        // Base score: one point for each card the move takes.
        score = 0 + move.cards.size();
        // This suit-1 bonus is added again further down, so a suit-1 card gets 1.0 in all.
        if (card.getSuit() == 1) { score += 0.5f; }
        if (game.isRebelloEnabled()) {
            // Bonus for playing or taking the ten of suit 1.
            if (card.getNextValue() == 10 && card.getSuit() == 1) { score += 10.0f; }
            if (move.cards.size() > 0) {
                for (i = 0; i < move.cards.size(); ++i) {
                    Card taken = move.cards.get(i);
                    if (taken.getNextValue() == 10 && taken.getSuit() == 1) { score += 10.0f; }
                }
            }
        }
        if (card.getNextValue() == 7 && card.getSuit() == 1) { score += 10.0f; }

        // Bonuses for the played card: suit 1, sixes and sevens.
        if (card.getSuit() == 1) { score += 0.5f; }
        if (card.getNextValue() == 6) { score += 1.0f; }
        if (card.getNextValue() == 7) { score += 2.0f; }

        // The same bonuses for each card the move takes.
        if (move.cards.size() > 0) {
            for (i = 0; i < move.cards.size(); ++i) {
                Card taken = move.cards.get(i);
                if (taken.getNextValue() == 7 && taken.getSuit() == 1) { score += 10.0f; }
                if (taken.getSuit() == 1) { score += 0.50f; }
                if (taken.getNextValue() == 6) { score += 1.00f; }
                if (taken.getNextValue() == 7) { score += 2.00f; }
            }
        }

        // Now, check the unmatched cards for this move.
        markUnmatchedAgainst(move);
        int unmatchedTotal = 0;
        for (i = 0; i < unmatchedCards.size(); ++i) { unmatchedTotal += unmatchedCards.get(i).getNextValue(); }
        // Penalty when the unmatched total is 10 or less.
        if (unmatchedTotal <= 10) { score -= 10.0f; }

        // Nothing unmatched: best possible score.
        if (unmatchedTotal == 0) { score = 100; }
        return score;
    }
}
