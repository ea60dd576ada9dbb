/*
 * Provides helpers for AI strategies: combinatorial hit odds from double or BigInteger factorials,
 * scans of a CardList by suit, rank and label, and a fallback move that plays a random card
 * through the game's BoardController. setGame has to be called before suggestMove or loadTable,
 * because game starts null. loadTable fills groupedMelds and hand from the controller;
 * markUnmatchedAgainst then compares hand with one move, and noUnmatchedCards and canPlayUnmatched
 * read that result. scoreFor and the on-hooks are no-op defaults that a subclass can override.
 */
package app.ai.strategy;

import app.cards.CardList;
import app.menu.BoardController;
import app.menu.Card;
import app.menu.CardMove;
import app.menu.MatchScreen;
import app.menu.MoveRecord;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Random;

/**
 * Area that every strategy can use to calculate the most
 * interesting odds
 */
public class OddsCalculator {
	
	/**
	 * There are exactly three lists, one per table card loaded by loadTable, so the table passed
	 * there may hold at most three cards.
	 */
	public ArrayList<ArrayList<MoveRecord>> groupedMelds;
	public ArrayList<Card> hand;
	public MatchScreen game;
	public ArrayList<Card> unmatchedCards;
	public Random random;
	
	public OddsCalculator()
	{
		game = null;
		groupedMelds = null;
		hand = null;
		unmatchedCards = null;
		random = null;
		
		groupedMelds = new ArrayList<ArrayList<MoveRecord>>();
		hand = new ArrayList<Card>();
		unmatchedCards = new ArrayList<Card>();
		
		groupedMelds.add(new ArrayList<MoveRecord>());
		groupedMelds.add(new ArrayList<MoveRecord>());
		groupedMelds.add(new ArrayList<MoveRecord>());
		
		random = new Random();
	}
	
	/**
	 * Computes n! / (r! (n - r)!) in doubles, e.g. combinations(5, 3) = 120 / (6 * 2) = 10.
	 * Because factorial returns 0 for 0, r = 0 or r = n divides by zero, so callers keep 0 < r <
	 * n.
	 */
	public double combinations(int n, int r)
	{
		double dividend = factorial(n);
		dividend /= (factorial(r) * factorial(n - r));
		
		return dividend;
	}
	
	/**
	 * Uses the same formula in BigInteger with exact integer division before converting to float;
	 * a zero divisor (r = 0 or r = n) makes divide throw ArithmeticException.
	 */
	public float exactCombinationRatio(int n, int r)
	{
		BigInteger dividend = factorialBig(n);
		BigInteger divisor = factorialBig(r).multiply(factorialBig(n - r));
		
		dividend = dividend.divide(divisor);
		
		return dividend.floatValue();
	}
	
	/**
	 * The result is one minus the ratio of 3-card draws from the cards not on the table to all
	 * 3-card draws; opponentHand 10 with table 2 gives 1 - 56 / 120 ≈ 0.53.
	 */
	public float chanceOfHit(int opponentHand, int table)
	{
		float chanceOfHit = 0;
		
		if ( table == 0 )
			return 0.0f;
		
		// Below three remaining cards the result is fixed at 1, and at exactly three it is fixed
		// at 0.75, which also avoids combinations(3, 3) and its zero factorial(0).
		if ( opponentHand - table < 3 )
		{
			chanceOfHit = 1.0f;
		}
		else if ( opponentHand - table == 3 )
		{
			chanceOfHit = 0.75f;
		}
		else
		{
			chanceOfHit = 1.0f - (float) (combinations(opponentHand - table, 3) / 
						   combinations(opponentHand, 3));
		}
		
		return chanceOfHit;
	}
	
	/**
	 * This is chanceOfHit with table fixed at 1; opponentHand 6 gives 1 - 10 / 20 = 0.5.
	 */
	public float chanceOfHitAfterOne(int opponentHand)
	{
		float chanceOfHit = 0;
		
		if ( opponentHand - 1 < 3 )
		{
			chanceOfHit = 1.0f;
		}
		else if ( opponentHand - 1 == 3 )
		{
			chanceOfHit = 0.75f;
		}
		else
		{
			chanceOfHit = 1.0f - (float) (combinations(opponentHand - 1, 3) / 
						   combinations(opponentHand, 3));
		}
		
		return chanceOfHit;
	}
	
	/**
	 * This is chanceOfHit with table fixed at 2; opponentHand 7 gives 1 - 10 / 35 ≈ 0.71.
	 */
	public float chanceOfHitAfterTwo(int opponentHand)
	{
		float chanceOfHit = 0;
		
		if ( opponentHand - 2 < 3 )
		{
			chanceOfHit = 1.0f;
		}
		else if ( opponentHand - 2 == 3 )
		{
			chanceOfHit = 0.75f;
		}
		else
		{
			chanceOfHit = 1.0f - (float) (combinations(opponentHand - 2, 3) / 
						   combinations(opponentHand, 3));
		}
		
		return chanceOfHit;
	}
	
	public Card handCardAt(CardList hand, int idx)
	{
		// Removes the card from the list, unlike cardAtIndex, so a card returned by suggestMove
		// has left handSet.
		return hand.removeAt(idx);
	}
	
	public Card cardAtIndex(CardList handSet, int idx)
	{
		return handSet.getCard(idx);
	}
	
	public double factorial(int value)
	{
		// Returns 0, not 1, for value <= 0, which is why the combination helpers cannot take r = 0
		// or r = n.
		double result = 0.0;
		
		if ( value <= 0 )
			return result;
		
		result = 1;
		
		for ( int i = 1; i <= value; i++ )
		{
			result *= (double) i;
		}
		
		return result;
	}
	
	public BigInteger factorialBig(int value)
	{
		BigInteger result = BigInteger.ZERO;
		
		if ( value <= 0 )
			return result;
		
		result = BigInteger.ONE;
		
		for ( int i = 1; i <= value; i++ )
		{
			result = result.multiply(BigInteger.valueOf(i));
		}
		
		return result;
	}
	
	public int indexOfCardNamed(String name, CardList handSet)
	{
		// Returns the first case-insensitive label match, or -1 when there is none.
		for ( int i = 0; i < handSet.getSize(); i++ )
		{
			if ( handSet.getCard(i).getLabel().equalsIgnoreCase(name) )
				return i;
		}
		
		return -1;
	}
	
	public CardMove suggestMove(CardList handSet)
	{
		CardMove droidMove = new CardMove();
		
		// handSet must not be empty, since random.nextInt(0) throws IllegalArgumentException.
		if ( handSet.getSize() == 1 )
			droidMove.card = handCardAt(handSet, 0);
		else
			droidMove.card = handCardAt(handSet, random.nextInt(handSet.getSize()));
		
		BoardController logic = game.getPileManager();
		
		// The controller's filtered moves now belong to this card, and one is picked at random
		// when several apply.
		logic.filterMovesFor(droidMove.card);
		
		if ( logic.hasAmbiguousFilteredMoves() == true )
		{
			// pick one of the possible moves at random
			droidMove.move = logic.getFilteredMoves().get(random.nextInt(
						      logic.getFilteredMoves().size()));
		}
		else
		{
			droidMove.move = logic.getSingleMove();
		}
		
		return droidMove;
	}
	
	public void loadTable(CardList table)
	{
		groupedMelds.get(0).clear();
		groupedMelds.get(1).clear();
		groupedMelds.get(2).clear();
		
		BoardController logic = game.getPileManager();
		
		for ( int i = 0; i < table.getSize(); i++ )
		{
			logic.filterMovesFor(table.getCard(i));
			
			for ( int n = 0; n < logic.getFilteredMoves().size(); n++ )
				groupedMelds.get(i).add(logic.getFilteredMoves().get(n));
		}
		
		hand.clear();
		
		// hand is rebuilt from the controller's pieces, which markUnmatchedAgainst later compares
		// against.
		for ( int i = 0; i < logic.countPieces(); i++ )
		{
			hand.add(logic.getPieceAt(i));
		}
	}
	
	public int indexOfHighestOfSuit(CardList handSet, int suit)
	{
		// With no card of the suit, index stays 0 and the first card is returned; ties keep the
		// earliest card because the comparison is strict.
		int index = 0;
		int maxScore = -1;
		
		for ( int i = 0; i < handSet.getSize(); i++ )
		{
			if ( handSet.getCard(i).getSuit() == suit && handSet.getCard(i).getRank() > maxScore )
			{
				maxScore = handSet.getCard(i).getRank();
				index = i;
			}
		}
		
		return index;
	}
	
	public int indexOfLowestOfSuit(CardList handSet, int suit)
	{
		int index = 0;
		// 10000 works as a starting minimum only while ranks stay below it.
		int minScore = 10000;
		
		for ( int i = 0; i < handSet.getSize(); i++ )
		{
			if ( handSet.getCard(i).getSuit() == suit && handSet.getCard(i).getRank() < minScore )
			{
				minScore = handSet.getCard(i).getRank();
				index = i;
			}
		}
		
		return index;
	}
	
	public int indexOfLowest(CardList handSet)
	{
		int index = 0;
		int minScore = 10000;
		
		for ( int i = 0; i < handSet.getSize(); i++ )
		{
			if ( handSet.getCard(i).getRank() < minScore )
			{
				minScore = handSet.getCard(i).getRank();
				index = i;
			}
		}
		
		return index;
	}
	
	public int countOfSuit(CardList handSet, int suit)
	{
		int count = 0;
		
		for ( int i = 0; i < handSet.getSize(); i++ )
		{
			if ( handSet.getCard(i).getSuit() == suit )
				count++;
		}
		
		return count;
	}
	
	public int rankValue(Card card)
	{
		// Value 6 weighs most (21), then 5, 0, 4, 3, 2, 1 in that order; any other value gets 10.
		int val = card.getValue();
		
		if ( val == 6 )
			return 21;
		
		if ( val == 5 )
			return 18;
		
		if ( val == 0 )
			return 16;
		
		if ( val == 4 )
			return 15;
		
		if ( val == 3 )
			return 14;
		
		if ( val == 2 )
			return 13;
		
		if ( val == 1 )
			return 12;
		
		return 10;
	}
	
	public int cardCode(Card card)
	{
		// Suit 2 with value 7 gives 27; codes stay distinct only while values are 0 to 9.
		return (card.getSuit() * 10) + card.getValue();
	}
	
	public void markUnmatchedAgainst(MoveRecord move)
	{
		// Keeps the hand cards whose label matches none of the move's cards, ignoring case; hand
		// must already be loaded by loadTable.
		unmatchedCards.clear();
		
		for ( int i = 0; i < hand.size(); i++ )
		{
			Card fromHand = hand.get(i);
			boolean found = false;
			
			for ( int n = 0; n < move.cards.size(); n++ )
			{
				Card fromTable = move.cards.get(n);
				
				if ( fromHand.getLabel().equalsIgnoreCase(fromTable.getLabel()) )
					found = true;
			}
			
			if ( !found )
				unmatchedCards.add(fromHand);
		}
	}
	
	public boolean noUnmatchedCards()
	{
		return unmatchedCards.size() == 0;
	}
	
	public boolean canPlayUnmatched()
	{
		// Sums getNextValue and returns false as soon as the total passes 10: values 6 and 5 fail
		// at 11, while 3 and 4 return true at 7. An empty list or a zero total also returns false.
		int totalForScrap = 0;
		
		for ( int i = 0; i < unmatchedCards.size(); i++ )
		{
			totalForScrap += unmatchedCards.get(i).getNextValue();
			
			if ( totalForScrap > 10 )
				return false;
		}
		
		return totalForScrap != 0;
	}
	
	public void setGame(MatchScreen app)
	{
		game = app;
	}
	
	public float scoreFor(Card card, MoveRecord move)
	{
		// -1 is the default score when no strategy overrides this.
		return -1.0f;
	}

	public void onMoveApplied(CardMove move) {
		// default implementation should do nothing
	}

	public void onOpponentMove(CardMove move) {
		// default hand implementation should do nothing
	}

	public void onOwnMove(CardMove move) {
		// default hand implementation should do nothing
	}

	public void onReset() {
		// default hand implementation should do nothing
	}

}
