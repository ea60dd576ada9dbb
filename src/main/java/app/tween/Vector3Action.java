package app.tween;

import com.badlogic.gdx.math.Vector3;

/**
 * Tweens a libGDX Vector3 one component at a time with smoothStep into a value vector it owns,
 * finishing when the accumulated deltas pass duration. startValue and endValue are kept by
 * reference, so mutating them mid-tween shifts the output. The no-argument constructor leaves rate
 * and value null, so setStartValue and update only work on instances built by the three-argument
 * constructor.
 */
public class Vector3Action extends Action {
    public Vector3 startValue = null, endValue = null;
    public Vector3 value = null;
    public Vector3 rate = null;

    public Vector3Action() {
        type = 3;
    }

    public void setStartValue ( Vector3 startValue ) {
        this.startValue = startValue;

        // Only rate is recomputed, and update never reads rate.
        rate.x = ( endValue.x - startValue.x ) / duration;
        rate.y = ( endValue.y - startValue.y ) / duration;
        rate.z = ( endValue.z - startValue.z ) / duration;
    }

    @Override
    public void update ( float delta ) {
        super.update( delta );

        if ( active == true ) {
            time += delta;
            // Strict comparison: with duration 2, updates of 1 and 1 leave time at 2 and not done;
            // the next update clamps it and sets done.
            if ( time > duration ) {
                time = duration;
                active = false;

                setDone ( true );
            }

            // One eased fraction drives all three axes: start (0,0,0), end (2,4,6), duration 2 and
            // time 1 give t 0.5 and value (1,2,3).
            float t = Interpolation.smoothStep( time / duration );

            value.x = Interpolation.lerp ( startValue.x, endValue.x, t );
            value.y = Interpolation.lerp ( startValue.y, endValue.y, t );
            value.z = Interpolation.lerp ( startValue.z, endValue.z, t );
        }
    }

    public Vector3Action( Vector3 startValue, Vector3 endValue, float duration ) {
        type = 3;
        this.startValue = startValue;
        this.endValue = endValue;
        this.duration = duration;

        // A zero duration becomes 1 with time already at 1, so the first update with a positive
        // delta clamps time and yields endValue.
        if ( this.duration == 0 ) {
            this.duration = 1;
            time = 1;
        } else {
            time = 0;
        }

        rate = new Vector3 ( 0, 0, 0 );
        rate.x = ( this.endValue.x - this.startValue.x ) / this.duration;
        rate.y = ( this.endValue.y - this.startValue.y ) / this.duration;
        rate.z = ( this.endValue.z - this.startValue.z ) / this.duration;

        active = true;
        setDone( false );

        // A copy, so writes to value never alter the caller's startValue.
        value =  new Vector3( startValue.x, startValue.y, startValue.z );
    }
}
