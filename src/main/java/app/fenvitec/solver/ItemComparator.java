/*
 * Orders cards by ascending value, breaking ties by ascending suit, and returns 0 only when both
 * match.
 */
package app.fenvitec.solver;

import app.menu.Card;

import java.util.Comparator;

public class ItemComparator implements Comparator<Card>
{
	@Override
	public int compare(Card arg0, Card arg1) 
	{
		if(arg0.getValue()<arg1.getValue()) return -1;
		if(arg1.getValue()<arg0.getValue()) return 1;
		if(arg0.getSuit()<arg1.getSuit()) return -1;
		if(arg1.getSuit()<arg0.getSuit()) return 1;
		
		return 0;
	}
}
