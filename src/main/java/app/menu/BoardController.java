package app.menu;

import java.util.ArrayList;
import java.util.List;

import app.fenvitec.solver.CombinationSolver;

/**
 * The table: the cards laid face up and the captures a played card can make on them. A card takes
 * a table card of its own value when there is one; otherwise any set of table cards whose values
 * sum to its value. The sets come from the CombinationSolver.
 */
public class BoardController {
	public ArrayList<Card> pieces = null;
	public CombinationSolver solver = null;
	public ArrayList<MoveRecord> filteredMoves = null;

	public BoardController() {
		pieces = new ArrayList<Card>();
		solver = new CombinationSolver();
		filteredMoves = new ArrayList<MoveRecord>();
	}

	public int countPieces() {
		return pieces.size();
	}

	public Card getPieceAt(int index) {
		return pieces.get(index);
	}

	public void addPiece(Card card) {
		pieces.add(card);
	}

	// Takes the captured cards off the table.
	public void removePieces(List<Card> cards) {
		for (int i = 0; i < cards.size(); i++) {
			pieces.remove(cards.get(i));
		}
	}

	public void clear() {
		pieces.clear();
		filteredMoves.clear();
	}

	/**
	 * Collects the captures the card can make. A single table card of the same value comes before
	 * any sum: when one exists, only those are offered.
	 */
	public void filterMovesFor(Card card) {
		filteredMoves.clear();

		int total = card.getNextValue();
		if (total < 1 || total > 10) {
			return;
		}

		solver.setItems(pieces.toArray(new Card[pieces.size()]));
		solver.computeCombinations();
		ArrayList<MoveRecord> bucket = solver.getBuckets().get(total - 1);

		for (int i = 0; i < bucket.size(); i++) {
			if (bucket.get(i).cards.size() == 1) {
				filteredMoves.add(bucket.get(i));
			}
		}
		if (filteredMoves.size() == 0) {
			filteredMoves.addAll(bucket);
		}
	}

	public boolean hasAmbiguousFilteredMoves() {
		return filteredMoves.size() > 1;
	}

	public List<MoveRecord> getFilteredMoves() {
		return filteredMoves;
	}

	/**
	 * The only capture, or null when the card takes nothing (it is laid on the table).
	 */
	public MoveRecord getSingleMove() {
		if (filteredMoves.size() == 1) {
			return filteredMoves.get(0);
		}
		return null;
	}
}
