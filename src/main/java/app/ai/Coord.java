/*
 * A card's row (suit, as TreeSearch reads it) and col (value), both -1 until set.
 */
package app.ai;

/*
* Coordinate gioco
* */
public class Coord {
    public int row;
    public int col;

    public Coord(){
        row = col = -1;
    }

    @Override
    public Coord clone(){
        Coord clone = new Coord();
        clone.row = row;
        clone.col = col;
        return clone;
    }
}
