/*
 * One player's hand, captured pile, score and statistics. Choosing a move is passed to an optional
 * OddsCalculator strategy. Cards enter the hand through addCard or insertCard, and the pile
 * through addCapture or addAllCards. updateStats then rebuilds PlayerStats from the captured pile
 * alone. addScore keeps the previous score, so scoreChanged reports whether the last gain changed
 * the total.
 */
package app.menu;

import java.util.ArrayList;
import java.util.Collections;

import app.ai.strategy.OddsCalculator;
import app.cards.CardList;

public class Player {
	public OddsCalculator strategy = null;
	public PlayerStats stats = null;
	public CardList hand = null;
	public ArrayList<Card> captured = null;
	public String name = "";
	public int selectedIndex = -1;
	public int score;
	public int previousScore;
	public boolean scoreChanged;

	public Player(String name) {
		hand = new CardList();
		this.name = name;
		selectedIndex = 0;
		score = 0;
		previousScore = 0;
		scoreChanged = true;
		captured = new ArrayList<Card>();
		stats = new PlayerStats();
	}

	public void incrementTurns() {
		stats.turns++;
	}

	public void setTurns(int turns) {
		stats.turns = turns;
	}

	public OddsCalculator getStrategy() {
		return strategy;
	}

	/**
	 * Counts hand cards per slot, 0 to 2, and returns the first slot with no card. A full hand of
	 * 3 gives -1 and an empty hand gives 0. For example, cards in slots 0 and 2 give 1. Each slot
	 * must be 0, 1 or 2, or the count array overflows.
	 */
	public int findMissingSuit() {
		if (hand.getSize() == 3) {
			return -1;
		} else if (hand.getSize() == 0) {
			return 0;
		}
		
		int[] suits = {0, 0, 0};
		int i;
		for (i=0; i<hand.getSize(); i++) {
			suits[hand.getCard(i).getSlot()]++;
		}
		
		for (i=0; i<3; i++) {
			if (suits[i] == 0) {
				return i;
			}
		}
		return -1;
	}

	public PlayerStats getStats() {
		return stats;
	}

	public CardList getHand() {
		return hand;
	}

	public int getTurns() {
		return stats.turns;
	}

	public boolean hasCards() {
		return hand.getSize() != 0;
	}

	public CardMove chooseMove() {
		if (strategy == null) {
			return null;
		}

		return strategy.suggestMove(hand);
	}

	// Shuffles hand.
	public void shuffleHand() {
		// Only a full hand of three is shuffled. Slots are then reassigned by position in reverse:
		// index 0 gets slot 2 and index 2 gets slot 0.
		if (hand.getSize() == 3) {
			Collections.shuffle(hand.getCards());
			int i;
			for (i = 0; i < hand.getSize(); i++) {
				hand.getCard(i).setSlot(2 - i);
			}
		}
	}

	public boolean isScoreChanged() {
		return scoreChanged;
	}

	public void setStrategy(OddsCalculator strategy) {
		this.strategy = strategy;
	}

	// Adds a card to the hand.
	public void addCard(Card card) {
		hand.addCard(card);
	}

	// Adds a score to the player's score.
	public void addScore(int gain) {
		// For example, with score 5, a gain of 0 leaves scoreChanged false, while a gain of 2
		// makes the score 7 and sets it true.
		previousScore = score;
		score += gain;

		if (score != previousScore) {
			scoreChanged = true;
		} else {
			scoreChanged = false;
		}
	}

	// Inserts a card into a specific player's hand.
	public void insertCard(int index, Card card) {
		hand.insertCard(index, card);
	}

	// Adds all cards to the player's pile.
	public void addAllCards(BoardController table) {
		int i;
		// Copies the table's card references into the pile; the table itself is not emptied here.
		for (i = 0; i < table.countPieces(); i++) {
			captured.add(table.getPieceAt(i));
		}
	}

	// Adds a capture to the player's pile.
	public void addCapture(CardMove capture) {
		int i;
		// The played card always goes to the pile; the cards it took are added only when a move is
		// attached.
		captured.add(capture.card);

		if (capture.move == null) {
			return;
		}

		for (i = 0; i < capture.move.cards.size(); i++) {
			captured.add(capture.move.cards.get(i));
		}
	}

	/**
	 * Every figure is reset and then rebuilt from the captured pile. One point each comes from
	 * more than 20 cards, more than 5 cards of suit 1, and value 6 of suit 1. primiera is the sum,
	 * over suits 0 to 3, of each suit's best cardValue.
	 */
	public void updateStats() {
		int i;
		int persistentCount = 0;
		boolean[] foundCard = {false, false, false, false, false, false, false,
				false, false, false };
		int[] primieraHighest = {0, 0, 0, 0};
		stats.points = 0;
		stats.denariCount = 0;
		stats.primiera = 0;
		stats.hasSettebello = 0;
		stats.totalCards = captured.size();
		stats.hasDenariKing = 0;
		stats.napolaLength = 0;

		// One point for capturing more than 20 cards.
		if (stats.totalCards > 20) {
			stats.points++;
		}

		for (i = 0; i < captured.size(); i++) {
			Card card = captured.get(i);

			if (card.suit == 1) {
				stats.denariCount++;

				if (card.value == 6) {
					stats.hasSettebello = 1;
				}

				if (card.value == 9) {
					stats.hasDenariKing = 1;
				}

				foundCard[card.value] = true;
			}

			// Also add primiera scores.
			if (cardValue(card.value) > primieraHighest[card.suit]) {
				primieraHighest[card.suit] = cardValue(card.value);
			}
		}

		if (stats.denariCount > 5) {
			stats.points++;
		}

		if (stats.hasSettebello == 1) {
			stats.points++;
		}

		// Calculate primiera scores.
		stats.primiera += primieraHighest[0];
		stats.primiera += primieraHighest[1];
		stats.primiera += primieraHighest[2];
		stats.primiera += primieraHighest[3];

		// Now find the longest Napola the player made.
		for (i = 0; i < 10; i++) {
			if (foundCard[i] == true) {
				if (i == 2) {
					stats.napolaLength = 3;
				} else if (i > 2) {
					stats.napolaLength++;
				}
			} else {
				i = 10;
			}
		}
	}

	// Returns the card's value.
	private int cardValue(int value) {
		// Ranks values for primiera; 7 to 9 all score 10. For example, best cards of values 6, 5,
		// 0 and 8 give 21+18+16+10 = 65.
		if (value == 6) {
			return 21;
		} else if (value == 5) {
			return 18;
		} else if (value == 0) {
			return 16;
		} else if (value == 4) {
			return 15;
		} else if (value == 3) {
			return 14;
		} else if (value == 2) {
			return 13;
		} else if (value == 1) {
			return 12;
		} else {
			return 10;
		}
	}

}
