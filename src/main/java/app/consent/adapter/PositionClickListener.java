/*
 * Callback carrying the adapter position of a clicked row.
 */
package app.consent.adapter;

public interface PositionClickListener {
    public void onItemClick(int pos);
}
