/*
 * One recorded move: the cards involved, a text description and a point count. encode puts "MOVE^"
 * before the text. clone builds a separate list holding the same Card objects, so changing either
 * list leaves the other alone.
 */
package app.menu;

import java.util.ArrayList;

public class MoveRecord {
	public ArrayList<Card> cards = null;
	public String moveText = "";
	public int points = 0;

	public MoveRecord() {
		cards = new ArrayList<Card>();
		cards.clear();
		moveText = "";
		points = 0;
	}

	public String encode() {
		return "MOVE^" + moveText;
	}
	
	@Override
	public MoveRecord clone() {
		MoveRecord moveRecord = new MoveRecord();
		
		for (int cardIndex = 0; cardIndex < cards.size(); cardIndex++) {
			moveRecord.cards.add(cards.get(cardIndex));
		}
		
		moveRecord.moveText = moveText;
		moveRecord.points = points;
		return moveRecord;
	}
	
}
