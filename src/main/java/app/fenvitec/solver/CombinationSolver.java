/*
 * Enumerates subsets of the sorted cards whose getNextValue totals are at most 10, and files each
 * subset as a MoveRecord in the bucket for its sum. Callers fill items with setItems, addItem or
 * removeItem, then call computeCombinations and read the results through getBuckets.
 */
package app.fenvitec.solver;

import app.menu.Card;
import app.menu.MoveRecord;

import java.util.ArrayList;
import java.util.Collections;

public class CombinationSolver 
{
	public ArrayList<Card> items = null;
	public ItemComparator comparator = null;
	public ArrayList<ArrayList<MoveRecord>> buckets = null;
		
	public CombinationSolver()
	{
		items = new ArrayList<Card>();
		comparator = new ItemComparator();
		
		buckets = new ArrayList<ArrayList<MoveRecord>>();
		
		// Ten buckets, one per sum from 1 to 10; findCombinations writes into index sum-1.
		for(int i=0;i<10;i++)
			buckets.add(new ArrayList<MoveRecord>());
	}
	
	public ArrayList<ArrayList<MoveRecord>>  getBuckets()
	{
		return buckets;
	}
	
	public void removeItem(Card id)
	{
		items.remove(id);
		sortItems();
	}
	
	public void clearItems()
	{
		items.clear();
	}
	
	public void sortItems()
	{
		Collections.sort(items, comparator);
	}
	
	public int addItem(Card c)
	{
		items.add(c);
		sortItems();
		return items.indexOf(c); 
	}
	
	public void computeCombinations()
	{		
		// Old results are cleared first, so each call reflects only the current items.
		for(int i=0;i<10;i++)
			buckets.get(i).clear();
		
		for(int i=0;i<items.size();i++)
		{
			MoveRecord r = new MoveRecord();
			findCombinations(r,i,0);
		}
	}
	
	public void setItems(Card[] set)
	{
		clearItems();
		
		for(int i=0;i<set.length;i++)
			if(set[i] != null)
				items.add(set[i]);
		
		sortItems();
	}
	
	// Collects every combination of cards summing to at most 10, grouped by sum (bucket index = sum - 1)
	private void findCombinations(MoveRecord r, int start, int points)
	{
		if(points>10) return;
		
		int n = items.size();
		
		Card id = items.get(start);
		int newpoints = points + id.getNextValue();
		
		// Example: next values 3, 4 and 7 yield [3], [3,4], [3,7], [4] and [7]; 4+7=11 returns
		// here.
		if(newpoints>10) return;
		
		MoveRecord s = r.clone();
		s.points=newpoints;
		s.cards.add(id);
		s.moveText+=id.getLabel();
		buckets.get(newpoints-1).add(s);
		
		for(int i=start+1;i<items.size();i++)
		{
			findCombinations(s,i,newpoints);
		}	
	}

	
	public void release()
	{
		
	}

}
