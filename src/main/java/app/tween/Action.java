/*
 * Base step for tweens. update sets complete on every call, while done changes only through
 * setDone, which the subclasses use to signal the end; the group and queue containers poll isDone.
 * type holds the code each subclass sets in its constructor, and id is assigned by the caller.
 */
package app.tween;

public class Action {
    public boolean done = false;
    public int type = -1;
    public int id = -1;

    public boolean complete = false;
    /**
     * Subclasses advance time toward duration only while active is true.
     */
    public float time = 0, duration = 0;
    public boolean active = false;

    public Action() {
        done = false;
        type = -1;
        id = -1;
        complete = false;
    }

    public void setId ( int id ) {
        this.id = id;
    }

    public int getType () {
        return type;
    }

    public int getId () {
        return id;
    }

    public boolean isDone () {
        return done;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setDone ( boolean done ) {
        this.done = done;
    }

    public void update ( float delta ) {
        complete = true;
    }

    public void dispose () {
    }
}
