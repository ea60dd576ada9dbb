package app.ai.strategy;

import app.cards.CardList;
import app.menu.BoardController;
import app.menu.Card;
import app.menu.CardMove;
import app.menu.MatchScreen;
import app.menu.MoveRecord;

// Simple strategy: take as many cards as possible, chasing the key Denari.
public class BasicAi extends OddsCalculator {

	/**
	 * Only forwards the call. This class keeps no counting state of its own.
	 */
	@Override
	public void setGame(MatchScreen game) {
		super.setGame(game);
	}

	@Override
	public CardMove suggestMove(CardList cur) {
		CardMove out = new CardMove();
		BoardController t = this.game.getPileManager();
		// Leading on an empty table gives a random card. It needs random to be set before this
		// runs.
		if (t.countPieces() == 0) {
			/* Nothing on the table */
			out.move = null;
			if (cur.getSize() == 1) {
				out.card = handCardAt(cur, 0);
				return out;
			} else {
				// Pick a random card to lay down.
				out.card = handCardAt(cur, this.random.nextInt(cur.getSize()));
				return out;
			}
		}
		if (cur.getSize() == 1) {
			t.filterMovesFor(out.card = handCardAt(cur, 0));
			if (t.hasAmbiguousFilteredMoves()) {
				// Several ways to take: pick the best scoring one
				float bestChoiceScore = -10;
				int bestJ = 0;
				for (int j = 0; j < t.getFilteredMoves().size(); j++) {
					float curScore = scoreFor(out.card, (MoveRecord) t.getFilteredMoves().get(j));
					if (curScore > bestChoiceScore) {
						bestChoiceScore = curScore;
						bestJ = j;
					}
				}
				out.move = (MoveRecord) t.getFilteredMoves().get(bestJ);
			} else {
				out.move = t.getSingleMove();
			}
			return out;
		} else {
			loadTable(cur);
			// These three-slot arrays require a hand of at most three cards.
			float[] bestScore = new float[3];
			float bestScores = -10;
			int[] hi = new int[3];
			bestScore[0] = -10;
			bestScore[1] = -10;
			bestScore[2] = -10;
			hi[0] = -1;
			hi[1] = -1;
			hi[2] = -1;
			for (int i = 0; i < cur.getSize(); i++) {
				// A card with no take is scored as a drop only. hi -1 later turns into a null
				// move.
				if (this.groupedMelds.get(i).size() == 0) {
					bestScore[i] = scoreFor(cur.getCard(i), null);
					hi[i] = -1;
				}
				for (int j = 0; j < this.groupedMelds.get(i).size(); j++) {
					float curScore = scoreFor(cur.getCard(i), this.groupedMelds.get(i).get(j));
					if (curScore > bestScore[i]) {
						bestScore[i] = curScore;
						hi[i] = j;
					}
				}
			}
			int bestI = -1;
			// Strict >, so the lowest hand index wins ties. Unused slots never beat -10.
			for (int i = 0; i < 3; i++) {
				if (bestScore[i] > bestScores) {
					bestScores = bestScore[i];
					bestI = i;
				}
			}

			out.card = handCardAt(cur, bestI);
			if (hi[bestI] == -1) {
				out.move = null;
			} else {
				out.move = this.groupedMelds.get(bestI).get(hi[bestI]);
			}
			return out;
		}
	}

	@Override
	public float scoreFor(Card myMove, MoveRecord theirMove) {
		float out = 0;
		// Drop scores stay between -.99 and 0. Any take with at least one card scores 1 or more,
		// so taking always beats dropping.
		if (theirMove == null) {
			if ((this.game.isRebelloEnabled()) && myMove.getNextValue() == 10 && myMove.getSuit() == 1) {
				// Oh boy. Do NOT set the 10Denari. This is usually not a good idea in early game...
				out = -.99f;
			} else if (myMove.getNextValue() == 7 && myMove.getSuit() == 1) {
				// Setting the 7Denari gives it away. So be wary.
				out = -.99f;
			} else {
				if (myMove.getNextValue() == 7) {
					// As this move has no payoff, prefer everything else.
					out = -.66f;
				} else {
					out = 0;
				}
			}
		} else {
			// Philosophy: I really want to get everything, almost as much as I don't want to drop the 10Denari.
			// Lower, but still relevant, priority: I want to drop the 7Denari, and other cards.
			// Special notes: I want to take the Settebello so I would rather discard / get something else.
			out = out + theirMove.cards.size();

			if (this.game.isRebelloEnabled()) {
				// I'll want to take these with the 10Denari...
				if (myMove.getNextValue() == 10 && myMove.getSuit() == 1) {
					out = out + 5;
				}
				for (int j = 0; j < theirMove.cards.size(); j++) {
					if (theirMove.cards.get(j).getNextValue() == 10 && theirMove.cards.get(j).getSuit() == 1) {
						out = out + 5;
					}
				}
			}

			if (myMove.getNextValue() == 7 && myMove.getSuit() == 1) {
				// I want the Settebello.
				out = out + 5;
			}
			for (int j = 0; j < theirMove.cards.size(); j++) {
				if (theirMove.cards.get(j).getNextValue() == 7 && theirMove.cards.get(j).getSuit() == 1) {
					// I still want the Settebello.
					out = out + 5;
				}
			}
		}
		return out;
	}
}
