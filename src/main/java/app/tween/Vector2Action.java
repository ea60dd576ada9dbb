/*
 * Tweens a libGDX Vector2 one component at a time with smoothStep, writing into a value vector it
 * owns. startValue and endValue are held by reference, so changing those vectors during the tween
 * changes the result. The no-argument constructor leaves rate and value null, so setStartValue and
 * update need the three-argument constructor.
 */
package app.tween;

import com.badlogic.gdx.math.Vector2;

public class Vector2Action extends Action {
    public Vector2 startValue = null, endValue= null;
    public Vector2 value = null;
    public Vector2 rate = null;

    public Vector2Action() {
        type = 2;
    }

    public void setStartValue ( Vector2 startValue ) {
        this.startValue = startValue;

        // Recomputes rate only; update interpolates from startValue directly and never reads rate.
        rate.x = ( endValue.x - startValue.x ) / duration;
        rate.y = ( endValue.y - startValue.y ) / duration;
    }

    public Vector2 getValue () {
        return value;
    }

    @Override
    public void update ( float delta ) {
        super.update( delta );

        if ( active == true ) {
            time += delta;
            if ( time > duration ) {
                time = duration;
                active = false;

                setDone ( true );
            }

            // Both components share one eased fraction: start (0,0), end (4,2), duration 1, time
            // 0.5 gives t 0.5 and value (2,1).
            float t = Interpolation.smoothStep( time / duration );

            value.x = Interpolation.lerp ( startValue.x, endValue.x, t );
            value.y = Interpolation.lerp ( startValue.y, endValue.y, t );
        }
    }

    public Vector2Action( Vector2 startValue, Vector2 endValue, float duration ) {
        type = 2;
        this.startValue = startValue;
        this.endValue = endValue;
        this.duration = duration;

        // A zero duration becomes 1 with time already at 1, so the first update with a positive
        // delta finishes at endValue.
        if ( this.duration == 0 ) {
            this.duration = 1;
            time = 1;
        } else {
            time = 0;
        }

        rate = new Vector2 ( 0, 0 );
        rate.x = ( this.endValue.x - this.startValue.x ) / this.duration;
        rate.y = ( this.endValue.y - this.startValue.y ) / this.duration;

        active = true;
        setDone( false );

        // A fresh vector, so update can overwrite value without touching the caller's startValue.
        value =  new Vector2( startValue.x, startValue.y );
    }
}
