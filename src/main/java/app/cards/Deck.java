/*
 * Keeps the full card set in originalCards and a draw pile in cards. draw deals from the end of
 * the pile and counts each draw. encode and decode turn the pile into a string of card labels and
 * back, looking the labels up in the full set.
 */
package app.cards;

import app.menu.Card;

import java.util.ArrayList;
import java.util.Collections;

/*
* Mazzo di carte
* */
public class Deck {
    public ArrayList<Card> originalCards = null;
    public ArrayList<Card> cards = null;
    public int drawCount;

    public Deck(){
        originalCards = null;
        cards = new ArrayList<Card>();
        drawCount = 0;
    }

    /**
     * Copies the list into a new pile but keeps newCards itself as the full set that findCard
     * searches.
     */
    public void setCards(ArrayList<Card> newCards){
        originalCards = newCards;
        cards = new ArrayList<Card>();
        for(int i = 0; i < originalCards.size();i++) cards.add(originalCards.get(i));
    }

    public int getCardCount(){
        if(cards == null) return 0;
        else return cards.size();
    }

    public Card draw(){
        if(cards == null) return null;
        int l = cards.size();
        if(l == 0) return null;
        drawCount++;
        return cards.remove(l-1);
    }

    public ArrayList<Card> getOriginalCards() {
        return originalCards;
    }

    public ArrayList<Card> getCards() {
        return cards;
    }

    public String encode(){
        String msg = "DECK^";
        for(int i = 0; i < cards.size();i++)
            msg += cards.get(i).getLabel();
        return msg;
    }

    public void shuffle(){
        if(cards != null)Collections.shuffle(cards);
    }

    /**
     * Reads two-character labels from index 0, so it expects only the label part of what encode
     * writes. An unknown label adds null, and a trailing odd character is ignored.
     */
    public void decode(String msg){
        cards = new ArrayList<Card>();
        int n = msg.length() / 2;
        String label;
        for(int i = 0; i < n;i++){
             label = msg.charAt(i * 2) + "";
            label += msg.charAt(i * 2 + 1);
            Card card = findCard(label);
            cards.add(card);
        }
    }

    public int getDrawCount(){
        return drawCount;
    }

    public Card findCard(String label){
        for(int i = 0; i < originalCards.size();i++){
            Card card = originalCards.get(i);
            if(card.getLabel().equalsIgnoreCase(label)) return originalCards.get(i);
        }

        return null;
    }
}
