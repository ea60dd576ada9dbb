/*
 * Runs actions one at a time in the order they were added. The caller advances the head with
 * updateFirst, and removeCompleted drops the head once it is done, so the next action first moves
 * on a later call. Actions behind the head keep their state until they reach the front.
 */
package app.tween;

import java.util.ArrayList;

public class ActionQueue {
    public ArrayList<Action> actions = null;

    public ActionQueue() {
        actions = new ArrayList<Action> ();
    }

    public void addAction ( Action action ) {
        actions.add( action );
    }

    /**
     * Returns null on an empty queue.
     */
    public Action peekAction () {
        if ( actions.size() >= 1 ) {
            return actions.get( 0 );
        } else {
            return null;
        }
    }

    public boolean hasActions () {
        return actions.size() == 0 ? false : true;
    }

    /**
     * Looks at every action, not just the head, and stops at the first one that is not done.
     */
    public boolean hasIncompleteActions() {
        boolean hasActionsLeft = false;

        for ( int ii = 0; ii < actions.size(); ii++ ) {
            if( actions.get( ii ).isDone() == false ) {
                hasActionsLeft = true;
                break;
            }
        }

        return hasActionsLeft;
    }

    /**
     * Removes at most the head, and only when it is done; it returns true whether or not anything
     * was removed.
     */
    public boolean removeCompleted () {
        if ( actions.size() >= 1 ) {
            Action action = actions.get( 0 );

            if ( action.isDone () == true ) {
                actions.remove( 0 );
            }
        }

        return true;
    }

    public void clear () {
        actions.clear();
    }

    /**
     * Only the head moves; an empty queue is left alone, and the call returns true either way.
     */
    public boolean updateFirst ( float delta ) {
        if ( actions.size() >= 1 ) {
            Action action = actions.get( 0 );

            action.update( delta );
        }

        return true;
    }

    /**
     * Leaves actions null, so every other method throws after this.
     */
    public void dispose () {
        for ( int ii = 0; ii < actions.size(); ii++ ) {
            actions.get( ii ).dispose();
        }

        actions.clear();
        actions = null;
    }
}
