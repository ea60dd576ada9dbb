/*
 * One node of TreeSearch's game tree: my card (move), the opponent's card (response), whether mine
 * took the trick (wins), a score, and links to the parent and children. Both constructors start
 * with no cards, a score of 0 and an empty child list; only one of them sets parent.
 */
package app.ai;

import java.util.ArrayList;

/*
* Classe nodo
* */
public class SearchNode {
    public boolean fromPlayer;
    public Coord move;
    public Coord response;
    public boolean expanded;
    public int score;
    public boolean wins;

    public SearchNode parent;
    public ArrayList<SearchNode> children;

    public SearchNode(SearchNode p){
        parent = null;
        fromPlayer = false;
        expanded = false;
        children = new ArrayList<SearchNode>();
        parent = p;
        score = 0;
        wins = false;
        expanded = false;
        move = response = null;
    }

    public SearchNode(){
        parent = null;
        fromPlayer = false;
        expanded = false;
        children = new ArrayList<SearchNode>();
        expanded = false;
        score = 0;
        wins = false;
        move = response = null;
    }
}
