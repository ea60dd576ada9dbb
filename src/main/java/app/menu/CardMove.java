/*
 * Encodes a card's label with its move, or "MOVE^NULL" when none is set.
 */
package app.menu;

public class CardMove
{
	public MoveRecord move;
	public Card card;
	public CardMove()
	{}
	
	public String encode()
	{
		String base = "CARD^"+card.getLabel();
		if (move==null)
		{
			return base+"MOVE^NULL";
		}
		return base+move.encode();
	}
}
