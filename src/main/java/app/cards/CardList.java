/*
 * Wraps a mutable list of Card objects with add, insert, remove and lookup helpers; getCards hands
 * out the live list itself.
 */
package app.cards;

import app.menu.Card;

import java.util.ArrayList;
import java.util.List;

/*
* Lista di carte
* */
public class CardList {
    public List<Card> cards = null;
    public CardList(){
        cards = new ArrayList();
    }

    public void clear(){
        cards.clear();
    }

    public boolean removeCard(Card c){
       return cards.remove(c);
    }

    public List<Card> getCards(){
        return cards;
    }

    public void addCard(Card c){
        cards.add(c);
    }

    public int getSize(){
        return cards.size();
    }

    /**
     * Out-of-range indexes, negatives included, return null instead of throwing; getCard follows
     * the same rule.
     */
    public Card removeAt(int id){
        if(cards.size() > id && id >= 0)
            return cards.remove(id);
        else return null;
    }

    public void insertCard(int id, Card card){
        cards.add(id, card);
    }

    /**
     * Looks up by getSlot, not by list position, returning the first match or null.
     */
    public Card findById(int id){
        for(int i = 0; i <cards.size(); i++){
            Card c = cards.get(i);
            if(c.getSlot() == id)
                return c;
        }
        return null;
    }

    public Card getCard(int id){
        if(cards.size() > id && id >= 0)
            return cards.get(id);
        else return null;
    }

    /**
     * Returns the index of the first card with value r and suit s, or -1.
     */
    public int indexOf(int r, int s){
        for(int i = 0; i < cards.size(); i++){
            Card card = cards.get(i);
            if(card.getValue() == r && card.getSuit() == s) return i;
        }
        return -1;
    }
}
