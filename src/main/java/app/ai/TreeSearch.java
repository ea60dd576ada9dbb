/*
 * Picks my card in a two-player trick-taking game by building the whole game tree of both
 * remaining hands. setup stores the hands and the trump suit. buildTree fills root with every
 * lead-reply pair and recurses through expandNode until a hand runs out. evaluate folds scores
 * upward so that bestMove or bestReplyTo can take the lowest-valued child, and findChild steps
 * down to the node for the cards actually played.
 */
package app.ai;

import app.menu.Card;

import java.util.ArrayList;

/*
* Algoritmo ai
* */
public class TreeSearch {

    public ArrayList<Coord> myCards = null;
    public ArrayList<Coord> oppCards = null;
    public int trumpSuit = -1;
    public  SearchNode root = null;

    public SearchNode getRoot(){
        return root;
    }

    /**
     * Adds the node's score only when my card lost, plus the mean of its children's values; e.g. a
     * losing node scored 21 with children valued 4 and 10 gives 21 + 7 = 28.
     */
    public float evaluate(SearchNode n){
        float myscore = 0;
        float oppscore = 0.0f;
        for(int i = 0; i < n.children.size();i++)
            oppscore += evaluate(n.children.get(i));

        if(n.children.size() != 0) oppscore /= n.children.size();
        if(!n.wins) myscore = n.score;
        return myscore + oppscore;
    }

    /**
     * Returns the first child whose move and response match both cards by value and suit, or null
     * if none does.
     */
    public SearchNode findChild(SearchNode n, Card myMove, Card oppResponse){
        for(int i = 0; i < n.children.size();i++){
            if(n.children.get(i).move.col == myMove.getValue() && n.children.get(i).move.row == myMove.getSuit()){
                if(n.children.get(i).response.col == oppResponse.getValue() && n.children.get(i).response.row == oppResponse.getSuit())
                    return n.children.get(i);
            }
        }

        return null;
    }

    /**
     * Stores the list references; the search removes cards only from copies, so these hands are
     * not shrunk.
     */
    public void setup(ArrayList<Coord> imyCards, ArrayList<Coord> ioppCards,int iTrumpSuit){
        trumpSuit = iTrumpSuit;
        this.myCards = imyCards;
        this.oppCards = ioppCards;
    }

    /**
     * Rebuilds root from scratch. With three cards each, root gets 9 children, each of those gets
     * 4 and each of those 1, for 36 leaves, so the tree grows with the square of the factorial of
     * the hand size.
     */
    public void buildTree( boolean myTurn){
        root = new SearchNode();
        if(myTurn){//carte mie
            for(int i = 0; i < myCards.size(); i++) {
                 Coord myCard = myCards.get(i);
                 Coord coord = myCard.clone();
                 for (int j = 0; j < oppCards.size(); j++) {
                     Coord oppCard = oppCards.get(j);
                     Coord copy = oppCard.clone();

                     SearchNode node = new SearchNode(root);
                     node.fromPlayer = myTurn;
                     node.move = myCard;
                     node.response = oppCard;

                     // compareCards returns 0 when its first card wins, so here wins means my lead
                     // took the trick.
                     int winner = compareCards(coord, copy);
                     node.wins = false;
                     if(winner == 0) node.wins = true;
                     node.score = Card.getRankStatic(coord.col) + Card.getRankStatic(copy.col);
                     root.children.add(node);
                 }
             }
        }else{ //carte opp
            for(int i = 0; i < oppCards.size(); i++) {
                 Coord oppCard = oppCards.get(i);
                  Coord coord = oppCard.clone();
                  for (int j = 0; j < myCards.size(); j++) {
                      Coord myCard = myCards.get(j);
                      Coord copy = myCard.clone();

                      SearchNode node = new SearchNode(root);
                      node.fromPlayer = myTurn;
                      node.move = myCard;
                      node.response = oppCard;

                      int winner = compareCards(coord, copy);
                      node.wins = false;
                      if(winner == 1) node.wins = true;
                      node.score = Card.getRankStatic(copy.col) + Card.getRankStatic(coord.col);
                      root.children.add(node);
                  }
              }
        }

        // Each child gets its own copies because expandNode removes cards from the lists it
        // receives.
        for(int i = 0; i < root.children.size();i++){
            SearchNode node = root.children.get(i);
            expandNode(node, copyCards(myCards), copyCards(oppCards));
        }
    }

    public ArrayList<Coord> copyCards(ArrayList<Coord> array){
        ArrayList<Coord> clone = new ArrayList<Coord>();
        for(int i = 0; i < array.size();i++)
            clone.add(array.get(i).clone());

        return clone;
    }

    /**
     * Removes this node's two cards from ml and ol, then adds every pair of remaining cards with
     * the trick's winner leading, and recurses; an empty hand yields no children and ends the
     * recursion.
     */
    public void expandNode(SearchNode node, ArrayList<Coord> ml, ArrayList<Coord> ol){
        int mPos = -1;
        for(int i  = 0; i < ml.size();i++){
            if( node.move.col == ml.get(i).col && node.move.row == ml.get(i).row )
                mPos = i;
        }
        // Matching is by row and col because the lists hold clones; an absent card removes
        // nothing.
        if(mPos != -1) ml.remove(mPos);

        int oPos = -1;
        for(int i  = 0; i < ol.size();i++){
            if( node.response.col == ol.get(i).col && node.response.row == ol.get(i).row )
                oPos = i;
        }
        if(oPos != -1) ol.remove(oPos);

        if(node.wins){ //il nodo e' mio
            for(int i = 0; i < ml.size(); i++) {
                 Coord myCard = ml.get(i);
                 Coord coord = myCard.clone();
                 for (int j = 0; j < ol.size(); j++) {
                     Coord oppCard = ol.get(j);
                     Coord copy = oppCard.clone();

                     SearchNode cnode = new SearchNode(node);
                     cnode.fromPlayer = node.wins;
                     cnode.move = myCard;
                     cnode.response = oppCard;

                     int winner = compareCards(coord, copy);
                     cnode.wins = false;
                     if(winner == 0) cnode.wins = true;
                     cnode.score = Card.getRankStatic(coord.col) + Card.getRankStatic(copy.col);
                     node.children.add(cnode);
                 }
             }
        }else{ //il nodo e' dell'opp
            //carte opp
            for(int i = 0; i < ol.size(); i++) {
                 Coord oppCard = ol.get(i);
                 Coord coord = oppCard.clone();
                 for (int j = 0; j < ml.size(); j++) {
                     Coord myCard = ml.get(j);
                     Coord copy = myCard.clone();

                     SearchNode cnode = new SearchNode(node);
                     cnode.fromPlayer = node.wins;
                     cnode.move = myCard;
                     cnode.response = oppCard;

                     int winner = compareCards(coord, copy);
                     cnode.wins = false;
                     if(winner == 1) cnode.wins = true;
                     cnode.score = Card.getRankStatic(copy.col) + Card.getRankStatic(coord.col);

                     node.children.add(cnode);
                 }
             }
        }

        for(int i = 0; i < node.children.size();i++){
            SearchNode cnode = node.children.get(i);
            expandNode(cnode, copyCards(ml), copyCards(ol));
        }
    }

    /**
     * Considers only children that answer with the opponent's card and returns the move of the
     * lowest-valued one, the earliest on ties. The others get 10000, which the strict comparison
     * never takes, so null comes back when none match.
     */
    public Coord bestReplyTo(SearchNode n, Card oppMove){
        ArrayList<Float> vs = new ArrayList<Float>();
        for(int j = 0; j < n.children.size();j++){
           if(n.children.get(j).response.col == oppMove.getValue() && n.children.get(j).response.row == oppMove.getSuit())
                vs.add(evaluate(n.children.get(j)));
           else vs.add(new Float(10000));
        }

        float val = 10000.0f;
        int pos = -1;
        for(int k = 0; k < vs.size();k++){
            if(vs.get(k) < val) {
                val = vs.get(k);
                pos = k;
            }
        }

        if(pos != -1) return n.children.get(pos).move;
        else return null;
    }

    /**
     * Returns the move of the lowest-valued move-reply child, the earliest on ties, or null if
     * there are no children.
     */
    public Coord bestMove(SearchNode n){
        ArrayList<Float> vs = new ArrayList<Float>();
        for(int j = 0; j < n.children.size();j++)
            vs.add(evaluate(n.children.get(j)));

        float val = 10000.0f;
        int pos = -1;
        for(int k = 0; k < vs.size();k++){
            if(vs.get(k) < val) {
                val = vs.get(k);
                pos = k;
            }
        }

        if(pos != -1) return n.children.get(pos).move;
        else return null;
    }

    /**
     * Returns 0 if mov wins and 1 if opp wins. A trump beats a non-trump, and a non-trump of a
     * suit other than mov's loses. Same-suit cards go to the higher getRankValue, with equal
     * values going to opp.
     */
    public int compareCards(Coord mov, Coord opp){
        int suit = mov.row;
        if(suit == trumpSuit) {
            if (opp.row != trumpSuit) return 0;
            else {
                int v1 = Card.getRankValue(mov.col);
                int v2 = Card.getRankValue(opp.col);
                if (v1 > v2) return 0;
                else return 1;
            }
        }
        else if(opp.row == trumpSuit) return 1;
        else{ //uguale
            if(opp.row != suit) return 0;
            else{
                int v1 = Card.getRankValue(mov.col);
                int v2 = Card.getRankValue(opp.col);
                if (v1 > v2) return 0;
                else return 1;
            }
        }
    }
}
