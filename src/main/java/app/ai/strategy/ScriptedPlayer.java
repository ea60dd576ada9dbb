package app.ai.strategy;

import app.menu.BoardController;
import app.menu.CardMove;
import app.menu.MatchScreen;
import app.menu.MoveRecord;
import app.cards.CardList;

import java.util.regex.Pattern;

/**
 * Player that plays moves from queued script strings.
 */
public class ScriptedPlayer extends OddsCalculator {
    /** Current scripted move to execute. */
    public String scripted = "";
    /** Next queued move. */
    public String script_backup = "";

    @Override
    public void setGame(MatchScreen game) {
        super.setGame(game);
    }

    @Override
    public CardMove suggestMove(CardList cards) {
        if (scripted.length() == 0) {
            // Returns null when nothing is queued, so callers must handle a null move.
            if (script_backup.length() == 0) { return null; }
            else { scripted = script_backup; script_backup = ""; }
        }

        int i, j;
        // A script reads like "CARD^name MOVE^text"; the part before MOVE^ names the card and the
        // part after names the move.
        String[] scriptdata = scripted.split(Pattern.quote("MOVE^"));
        // Find the card to play, from cards on this hand, and replay it.
        i = indexOfCardNamed(scriptdata[0].replace("CARD^", ""), cards);
        // Returns before touching the queue, so an unknown card leaves the same script to be tried
        // again.
        if (i == -1) { return null; }// Card not found

        CardMove move = new CardMove();
        move.card = handCardAt(cards, i);
        // NULL move?
        if (scriptdata[1].equalsIgnoreCase("NULL")) {
            move.move = null;
        }
        else {
            // Find the move among the board's filtered moves.
            BoardController bh = game.getPileManager();
            bh.filterMovesFor(move.card);
            // If no filtered move matches the text, the code falls through with move.move still
            // null and the script is used up anyway.
            if (bh.hasAmbiguousFilteredMoves()) {
                for (j = 0; j < bh.getFilteredMoves().size(); ++j) {
                    if (scriptdata[1].equalsIgnoreCase(((MoveRecord) bh.getFilteredMoves().get(j)).moveText)) {
                        move.move = (MoveRecord) bh.getFilteredMoves().get(j);
                        // Moves the waiting script forward, so each successful call uses up
                        // exactly one script.
                        if (script_backup.length() != 0) { scripted = script_backup; script_backup = ""; }
                        else { scripted = ""; }
                        return move;
                    }
                }
            } else {
                move.move = bh.getSingleMove();
            }
        }

        if (script_backup.length() != 0) { scripted = script_backup; script_backup = ""; }
        else { scripted = ""; }
        return move;
    }

    /**
     * Queue a scripted move.
     * @param move Scripted move string. It is stored as-is in scripted or script_backup.
     */
    public void queueMove(String move) {
        // Fills the current slot first; a second call only replaces the waiting slot.
        if (scripted.length() == 0) { scripted = move; }
        else { script_backup = move; }
    }
}
