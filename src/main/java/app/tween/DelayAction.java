/*
 * Waits until the update deltas add up to duration, then sets done; it carries no value. The
 * no-argument constructor leaves active false, so update never advances that delay. For a duration
 * of 0.5, updates of 0.3 and 0.3 bring time to 0.6, which is clamped to 0.5 and marks the delay
 * done.
 */
package app.tween;

public class DelayAction extends Action {
    public DelayAction() {
        type = 123;
    }

    @Override
    public void update ( float delta ) {
        super.update( delta );

        if ( active == true ) {
            time += delta;
            // The test is strict, so time exactly equal to duration is not done until the next
            // update.
            if ( time > duration ) {
                time = (float)duration;
                active = false;

                setDone ( true );
            }
        }
    }

    public DelayAction ( float duration ) {
        type = 123;
        this.duration = duration;
        time = 0.0f;
        active = true;
        setDone( false );
    }
}
