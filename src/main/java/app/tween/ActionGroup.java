/*
 * Runs its child actions side by side. Each update advances every child by the same delta, then
 * marks the group done once every child reports done. An empty group becomes done on its first
 * update. dispose disposes the children and nulls the list, so the group must not be updated
 * afterwards.
 */
package app.tween;

import java.util.ArrayList;

public class ActionGroup extends Action {
    public ArrayList<Action> actions = null;

    public ActionGroup() {
        type = 10;
        actions = new ArrayList<Action> ();
        actions.clear();
    }

    public void addAction( Action action ) {
        actions.add( action );
    }

    public Action getAction( int idx ) {
        return actions.get( idx );
    }

    public int getActionCount() {
        return actions.size();
    }

    /**
     * The id is set on the same object that was added, so the group sees it too.
     */
    public void addActionWithId( Action action, int id ) {
        addAction( action );
        action.setId( id );
    }

    @Override
    public void update( float delta ) {
        // The base update only sets complete; it never sets done.
        super.update( delta );

        for ( int ii = 0; ii < actions.size(); ii++ ) {
            actions.get( ii ).update( delta );
        }

        boolean allDone = true;

        // Checks every child; a single unfinished child keeps the group running.
        for( int ii = 0; ii < actions.size(); ii++ ) {
            if( actions.get( ii ).isDone() == false ) {
                allDone = false;
            }
        }

        if ( allDone ) {
            setDone( true );
        }
    }

    @Override
    public void dispose () {
        for ( int ii = 0; ii < actions.size(); ii++ ) {
            actions.get( ii ).dispose();
        }

        actions.clear();
        actions = null;
    }
}
