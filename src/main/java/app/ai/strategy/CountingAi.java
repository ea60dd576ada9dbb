package app.ai.strategy;

import app.ai.Coord;
import app.ai.SearchNode;
import app.ai.TreeSearch;
import app.cards.CardList;
import app.menu.BoardController;
import app.menu.Card;
import app.menu.CardMove;
import app.menu.MatchScreen;
import app.menu.MoveRecord;

import java.util.ArrayList;
import java.util.Random;

// Card-counting strategy that avoids leaving takeable totals on the table.
public class CountingAi extends OddsCalculator {
	/**
	 * Indexed by cardCode, 0 to 39. It stops the same card from raising tileCounts twice.
	 */
	public boolean[] seenCodes; // cards already counted, by card code
	/**
	 * Indexed by getValue, ten slots. A value of 4 means all cards of that value have been seen.
	 */
	public int[] tileCounts; // how many cards of each value have been seen
	public int[] bestScoreByKind; // best rank value taken so far, by suit
	public int ownSpecialCount;
	/**
	 * Counted per card, not per move. One play taking two cards adds 3.
	 */
	public int ownMoveCount;
	public boolean[] ownSpecialSeen;
	public int opponentSpecialCount;
	public int opponentMoveCount;
	public boolean[] opponentSpecialSeen;
	public TreeSearch history = null;
	public SearchNode plan = null;
	public int lastChoice = -1;
	
	/**
	 * Rebuilds all counters. It must run before any other callback, and calling it again restarts
	 * the count.
	 */
	@Override
	public void setGame(MatchScreen game) {
		super.setGame(game);
		this.random = new Random();
		this.history = new TreeSearch();
		this.lastChoice = -1;
		this.seenCodes = new boolean[40];
		this.tileCounts = new int[10];
		this.ownSpecialSeen = new boolean[10];
		this.opponentSpecialSeen = new boolean[10];
		this.bestScoreByKind = new int[4];

		for (int i = 0; i < 40; i++) {
			this.seenCodes[i] = false;
		}
		for (int i = 0; i < 10; i++) {
			this.tileCounts[i] = 0;
			this.ownSpecialSeen[i] = false;
			this.opponentSpecialSeen[i] = false;
		}
		for (int i = 0; i < 4; i++) {
			this.bestScoreByKind[i] = 0;
		}

		this.ownSpecialCount = 0;
		this.ownMoveCount = 0;
		this.opponentSpecialCount = 0;
		this.opponentMoveCount = 0;
	}

	/**
	 * Adds the played card and each taken card to the opponent tallies. Seen-card counting stays
	 * guarded by seenCodes.
	 */
	@Override
	public void onOpponentMove(CardMove move) {
		if (move.card.getSuit() == 1) {
			this.opponentSpecialCount++;
			this.opponentSpecialSeen[move.card.getValue()] = true;
		}
		this.opponentMoveCount++;
		if (!this.seenCodes[cardCode(move.card)]) {
			this.tileCounts[move.card.getValue()]++;
			this.seenCodes[cardCode(move.card)] = true;
		}
		if (move.move != null) {
			for (int j = 0; j < move.move.cards.size(); j++) {
				Card c = move.move.cards.get(j);
				if (c.getSuit() == 1) {
					this.opponentSpecialCount++;
					this.opponentSpecialSeen[c.getValue()] = true;
				}
				this.opponentMoveCount++;
				if (!this.seenCodes[cardCode(move.move.cards.get(j))]) {
					this.tileCounts[move.move.cards.get(j).getValue()]++;
					this.seenCodes[cardCode(move.move.cards.get(j))] = true;
				}
			}
		}
	}

	/**
	 * Only records cards as seen. The suit-1 and move tallies are left unchanged.
	 */
	@Override
	public void onMoveApplied(CardMove move) {
		if (!this.seenCodes[cardCode(move.card)]) {
			this.tileCounts[move.card.getValue()]++;
			this.seenCodes[cardCode(move.card)] = true;
		}
		if (move.move != null) {
			for (int j = 0; j < move.move.cards.size(); j++) {
				if (!this.seenCodes[cardCode(move.move.cards.get(j))]) {
					this.tileCounts[move.move.cards.get(j).getValue()]++;
					this.seenCodes[cardCode(move.move.cards.get(j))] = true;
				}
			}
		}
	}

	/**
	 * Copies suit and value of each hand card, in order. An empty hand gives an empty list.
	 */
	public ArrayList<Coord> summarizeHand(CardList current) {
		ArrayList<Coord> tmp = new ArrayList<Coord>();
		for (int i = 0; i < current.getSize(); i++) {
			Coord tmp2 = new Coord();
			tmp2.row = current.getCard(i).getSuit();
			tmp2.col = current.getCard(i).getValue();
			tmp.add(tmp2);
		}
		return tmp;
	}

	/**
	 * Counts table cards as seen. Repeating it is harmless because of seenCodes.
	 */
	@Override
	public void onReset() {
		for (int j = 0; j < this.game.getPileManager().countPieces(); j++) {
			if (!this.seenCodes[cardCode(this.game.getPileManager().getPieceAt(j))]) {
				this.tileCounts[this.game.getPileManager().getPieceAt(j).getValue()]++;
				this.seenCodes[cardCode(this.game.getPileManager().getPieceAt(j))] = true;
			}
		}
	}

	@Override
	public CardMove suggestMove(CardList cur) {
		// Runs first so table cards count toward the lead choice below.
		onReset();
		CardMove out = new CardMove();
		BoardController t = this.game.getPileManager();
		if (t.countPieces() == 0) {
			/* Nothing on the table */
			out.move = null;
			if (cur.getSize() == 1) {
				out.card = handCardAt(cur, 0);
				return out;
			} else {
				// Choose the card that appeared the most in previous move history. Neat trick.
				int bestTileCount = -1;
				int tmp = -1;
				// Strict >, so the earliest card wins ties. tmp always becomes valid because
				// counts start at 0, above -1.
				for (int i = 0; i < cur.getSize(); i++) {
					if (this.tileCounts[cur.getCard(i).getValue()] > bestTileCount) {
						bestTileCount = this.tileCounts[cur.getCard(i).getValue()];
						tmp = i;
					}
				}
				out.card = handCardAt(cur, tmp);
				return out;
			}
		}
		if (cur.getSize() == 1) {
			loadTable(cur);
			t.filterMovesFor(out.card = handCardAt(cur, 0));
			if (t.hasAmbiguousFilteredMoves()) {
				// Several ways to take: pick the best scoring one
				float bestChoiceScore = -10;
				// If no choice beats -10, the first one is used.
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
				if (this.groupedMelds.get(i).size() == 0) {
					bestScore[i] = scoreFor(cur.getCard(i), null);
					hi[i] = -1;
				}
				for (int j = 0; j < this.groupedMelds.get(i).size(); j++) {
					float curScore = scoreFor(cur.getCard(i), this.groupedMelds.get(i).get(j));
					// A take must exceed -10. Otherwise hi stays -1 and the card is played as a
					// drop.
					if (curScore > bestScore[i]) {
						bestScore[i] = curScore;
						hi[i] = j;
					}
				}
			}
			int bestI = 0;
			// When every card scores -10 or less the first one is played, like bestJ above.
			// Strict >, so the lowest index wins ties. Unused slots stay at -10.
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

	/**
	 * Raises bestScoreByKind and the own tallies for the played card and everything it took.
	 */
	@Override
	public void onOwnMove(CardMove move) {
		if (rankValue(move.card) > this.bestScoreByKind[move.card.getSuit()]) {
			this.bestScoreByKind[move.card.getSuit()] = rankValue(move.card);
		}
		if (move.card.getSuit() == 1) {
			this.ownSpecialSeen[move.card.getValue()] = true;
			this.ownSpecialCount++;
		}
		this.ownMoveCount++;
		if (!this.seenCodes[cardCode(move.card)]) {
			this.tileCounts[move.card.getValue()]++;
			this.seenCodes[cardCode(move.card)] = true;
		}
		if (move.move != null) {
			for (int j = 0; j < move.move.cards.size(); j++) {
				Card c = move.move.cards.get(j);
				if (c.getSuit() == 1) {
					this.ownSpecialCount++;
					this.ownSpecialSeen[c.getValue()] = true;
				}
				this.ownMoveCount++;
				if (rankValue(move.move.cards.get(j)) > this.bestScoreByKind[move.move.cards.get(j).getSuit()]) {
					this.bestScoreByKind[move.move.cards.get(j).getSuit()] = rankValue(move.move.cards.get(j));
				}
				if (!this.seenCodes[cardCode(move.move.cards.get(j))]) {
					this.tileCounts[move.move.cards.get(j).getValue()]++;
					this.seenCodes[cardCode(move.move.cards.get(j))] = true;
				}
			}
		}
	}

	@Override
	public float scoreFor(Card myMove, MoveRecord theirMove) {
		float out = 0;
		if (theirMove == null) {
			int totalSet = 0;
			for (int j = 0; j < this.game.getPileManager().countPieces(); j++) {
				totalSet = totalSet + this.game.getPileManager().getPieceAt(j).getNextValue();
			}
			// Unlike TacticalAi, any drop giving a total of 10 or less is penalised here, even
			// when all four cards of that value are gone. Example: table 5, dropping 3 gives 8 and
			// scores -9.9.
			if (totalSet + myMove.getNextValue() <= 10) {
				// Do I have anything to set that will total to ten? I should never do this.
				out = -9.9f;
			} else if ((this.game.isRebelloEnabled()) && myMove.getNextValue() == 10 && myMove.getSuit() == 1) {
				// Oh boy. Do NOT set the 10Denari. This is never a good idea. Ever.
				out = -9;
			} else if (myMove.getNextValue() == 7 && myMove.getSuit() == 1) {
				// Setting the 7Denari gives it away. So be wary.
				out = -9;
			} else {
				// This is a middle game move, which is in my case strategic.
				// Thus, the depends on the number of denari I currently hold, and/or...
				if (myMove.getSuit() == 1) {
					// I will want to get the Denari counter which is higher, instead, for the win.
					if (this.ownSpecialCount <= 5 && this.opponentSpecialCount <= 5) {
						out = -.5f;
					} else {
						out = 0;
					}
				} else if (myMove.getNextValue() == 6) {
					// I'm not sure I need to remove a 6, because I have definitely better options. Worse option regardless...
					out = -.4f;
				} else if (myMove.getNextValue() == 7) {
					out = -1.6f;
				} else {
					out = 0;
				}
			}
		} else {
			// When this holds, the base for take size is skipped.
			if ((this.ownMoveCount > 20) && (this.opponentMoveCount <= 20)) {
				// Not sure why I'm going worse than my counterpart. 
			} else {
				// Philosophy: I really want to get everything, almost as much as I don't want to drop the 10Denari.
				// Same extent as everything: I want to drop the 7Denari, and other cards.
				// Special notes: I want to take the Settebello so I would rather discard / get something else. Same for the 7Denari.
				// Preferences are also based on who has the most cards by the opponent.
				out = out + theirMove.cards.size();
			}

			if (myMove.getSuit() == 1) {
				if (this.ownSpecialCount <= 5 && this.opponentSpecialCount <= 5) {
					out = out + .5f;
				}
			}

			if (this.game.isRebelloEnabled()) {
				// I definitely want to take the 10Denari, if I can...
				if (myMove.getNextValue() == 10 && myMove.getSuit() == 1) {
					out = out + 10;
				}
				for (int j = 0; j < theirMove.cards.size(); j++) {
					if (theirMove.cards.get(j).getNextValue() == 10 && theirMove.cards.get(j).getSuit() == 1) {
						out = out + 10;
					}
				}
			}
			
			if (myMove.getNextValue() == 7 && myMove.getSuit() == 1) {
				// I want the Settebello.
				out = out + 10;
			}

			if (myMove.getSuit() == 1) {
				if (this.ownSpecialCount <= 5 && this.opponentSpecialCount <= 5) {
					out = out + .5f;
				}
			}
			if (myMove.getNextValue() == 6) {
				// I'm not sure how spamming with 6s is good as I need a bit stronger cards for my 7s rest.
				out = out + 1;
			}
			if (myMove.getNextValue() == 7) {
				// No restrictions to take a 7.
				out = out + 2;
			}
			for (int j = 0; j < theirMove.cards.size(); j++) {
				if (theirMove.cards.get(j).getNextValue() == 7 && theirMove.cards.get(j).getSuit() == 1) {
					// I still want the Settebello.
					out = out + 10;
				}
				if (theirMove.cards.get(j).getSuit() == 1) {
					if (this.ownSpecialCount <= 5 && this.opponentSpecialCount <= 5) {
						out = out + .5f;
					}
				}
				if (theirMove.cards.get(j).getNextValue() == 6) {
					// I'm not sure how spamming with 6s is good as I need a bit stronger cards for my 7s rest.
					out = out + 1;
				}
				if (theirMove.cards.get(j).getNextValue() == 7) {
					out = out + 2;
				}
			}
			// Collect the cards left on the table after this take
			markUnmatchedAgainst(theirMove);
			int totalOfBoard = 0;
			for (int j = 0; j < unmatchedCards.size(); j++) {
				// Now I want to consider the leftover card count using the same value conditions as triggering...
				totalOfBoard = totalOfBoard + unmatchedCards.get(j).getNextValue();
			}
			// Overrides all bonuses, so a take that clears the table always scores 100.
			if (totalOfBoard == 0) {
				// Clearing the table is the best move.
				out = 100;
			} else if (totalOfBoard <= 10 && this.tileCounts[totalOfBoard - 1] < 4) {
				// Leaving a total the opponent can still take is bad.
				out = out - 10;
			}
		}
		return out;
	}
}
