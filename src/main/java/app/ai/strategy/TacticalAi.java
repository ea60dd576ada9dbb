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

// Card-counting strategy that also chases primiera and the best 6s.
public class TacticalAi extends OddsCalculator {
	/**
	 * Indexed by cardCode, so it only supports codes 0 to 39. It keeps a card from being counted
	 * twice in tileCounts when the same card is reported by several callbacks.
	 */
	public boolean[] seenCodes; // cards already counted, by card code
	/**
	 * Indexed by getValue, ten slots. A slot reaching 4 is read by scoreFor as "every card of that
	 * value has been seen".
	 */
	public int[] tileCounts; // how many cards of each value have been seen
	/**
	 * Holds one slot per suit, updated only in onOwnMove from this player's own cards. It
	 * starts at 0, so the first rankValue above 0 always raises it.
	 */
	public int[] bestScoreByKind; // best rank value taken so far, by suit
	/**
	 * Counts suit-1 cards from onOwnMove, both the played card and every card it took.
	 */
	public int ownSpecialCount;
	/**
	 * Grows by one per card, not per move. A play that takes two cards adds 3.
	 */
	public int ownMoveCount;
	public boolean[] ownSpecialSeen;
	public int opponentSpecialCount;
	public int opponentMoveCount;
	public boolean[] opponentSpecialSeen;
	/**
	 * history, plan and lastChoice are set or reset here but are not read by any method shown.
	 */
	public TreeSearch history = null;
	public SearchNode plan = null;
	public int lastChoice = -1;

	/**
	 * Every counter and table is rebuilt here, so this must run before any other callback. Calling
	 * it again starts the count over.
	 */
	@Override
	public void setGame(MatchScreen game) {
		super.setGame(game);
		this.random = new Random();
		this.history = new TreeSearch();
		this.lastChoice = -1;
		this.seenCodes = new boolean[40];
		this.tileCounts = new int[10];
		this.bestScoreByKind = new int[4];
		this.ownSpecialSeen = new boolean[10];
		this.opponentSpecialSeen = new boolean[10];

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
	 * Updates the opponent tallies for the played card and each card in move.move. The seen-card
	 * count is still guarded by seenCodes, so repeated reports do not raise tileCounts twice.
	 */
	@Override
	public void onOpponentMove(CardMove move) {
		if (move.card.getSuit() == 1) {
			this.opponentSpecialCount++;
			this.opponentSpecialSeen[move.card.getValue()] = true;
		}
		// Like ownMoveCount, this counts cards, so one take of three cards adds 4.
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
	 * Only feeds the seen-card table. It leaves the suit-1 and move tallies untouched.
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
	 * Copies suit and value of each hand card, in hand order. An empty hand gives an empty list.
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
	 * Marks every card now on the table as seen. It is safe to repeat because seenCodes skips
	 * cards already counted.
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
		// Runs first, so table cards are already in tileCounts when the lead card is chosen below.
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
				// The strict > keeps the earliest hand card when counts tie. tmp always ends at a
				// valid index because every count is at least 0 and so beats -1.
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
		// With a single hand card there is no card to choose, only which take to make with it.
		if (cur.getSize() == 1) {
			loadTable(cur);
			t.filterMovesFor(out.card = handCardAt(cur, 0));
			if (t.hasAmbiguousFilteredMoves()) {
				// Several ways to take: pick the best scoring one
				float bestChoiceScore = -10;
				// If every choice scores -10 or less, bestJ stays 0 and the first choice is used.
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
				// A card with no take is scored once as a plain drop. hi stays -1 to mark it.
				if (this.groupedMelds.get(i).size() == 0) {
					bestScore[i] = scoreFor(cur.getCard(i), null);
					hi[i] = -1;
				}
				for (int j = 0; j < this.groupedMelds.get(i).size(); j++) {
					float curScore = scoreFor(cur.getCard(i), this.groupedMelds.get(i).get(j));
					// A take must beat the -10 start to replace it. For a card that has takes, a
					// score of -10 or less leaves hi at -1, and that card is then played as a
					// drop.
					if (curScore > bestScore[i]) {
						bestScore[i] = curScore;
						hi[i] = j;
					}
				}
			}
			int bestI = 0;
			// When every card scores -10 or less the first one is played, like bestJ above.
			// Strict >, so the lowest hand index wins a tie. Unused slots stay at -10 and never
			// win.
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
	 * Same counting as onOpponentMove but on the own tallies. It also raises bestScoreByKind for
	 * every card played or taken.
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
			// Sums getNextValue over the whole table before this card is added.
			int totalSet = 0;
			for (int j = 0; j < this.game.getPileManager().countPieces(); j++) {
				totalSet = totalSet + this.game.getPileManager().getPieceAt(j).getNextValue();
			}
			// Example: table 2 and 3, dropping a 4 gives 9. That is penalised unless tileCounts[8]
			// is 4.
			if (totalSet + myMove.getNextValue() <= 10) {
				// Do I have anything to set that will total to ten? I should never do this.
				if (this.tileCounts[(totalSet + myMove.getNextValue()) - 1] == 4) {
					// All four cards of that value are gone, so nobody can take the table.
					out = 0;
				} else {
					out = -9.9f;
				}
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
			// When this holds, take size is left out and the score rests only on the bonuses
			// below.
			if ((this.ownMoveCount > 20) && (this.opponentMoveCount <= 20)) {
				// Not sure why I'm going worse than my counterpart. 
			} else {
				// Philosophy: I really want to get everything, almost as much as I don't want to drop the 10Denari.
				// Lower, but still relevant, priority: I want to drop the 7Denari, and other cards.
				// Special notes: I want to take the Settebello so I would rather discard / get something else. Same for the 7Denari.
				// Preferences are also based on who has the most cards by the opponent.
				out = out + theirMove.cards.size();
			}

			// Together with the two later +.5 checks, a suit-1 card played to take can gain +1
			// from the played card alone.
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

			if (this.game.isNapulaEnabled()) {
				// If it wasn't already assigned, I want primiera.
				if (!(this.ownSpecialSeen[0] || this.ownSpecialSeen[1] || this.ownSpecialSeen[2]) || !(this.opponentSpecialSeen[0] || this.opponentSpecialSeen[1] || this.opponentSpecialSeen[2])) {
					if (myMove.getSuit() == 1) {
						boolean hasLess = false; // I need to have missing at least one card lower than me.
						// hasLess turns true if any lower suit-1 value is still missing from
						// ownSpecialSeen. The bonus applies only when all of them were already
						// taken.
						for (int j = 0; j < myMove.getValue(); j++) {
							if (!this.ownSpecialSeen[j]) {
								hasLess = true;
							}
						}
						if (!hasLess) {
							// Ensure to yield the priority to take Primiera.
							out = out + myMove.getValue() + 1;
						}
					}
					for (int j = 0; j < theirMove.cards.size(); j++) {
						Card c = theirMove.cards.get(j);
						if (c.getSuit() == 1) {
							boolean hasLess = false; // I need to have missing at least one card lower than me.
							for (int n = 0; n < c.getValue(); n++) {
								if (!this.ownSpecialSeen[n]) {
									hasLess = true;
								}
							}
							if (!hasLess) {
								// Ensure to yield the priority to take Primiera.
								out = out + c.getValue() + 1;
							}
						}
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
				// I want a 6, but I want the best one. In fact, I want to spam with 6s.
				if (rankValue(myMove) > this.bestScoreByKind[myMove.getSuit()]) {
					out = out + 1;
				}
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
					// I want a 6, but I want the best one. In fact, I want to spam with 6s.
					if (rankValue(theirMove.cards.get(j)) > this.bestScoreByKind[theirMove.cards.get(j).getSuit()]) {
						out = out + 1;
					}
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
			// This overwrites every bonus above, so clearing the table beats any other take.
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
