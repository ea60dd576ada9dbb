/*
 * Tweens a float from startValue to endValue over duration with smoothStep easing. Each update
 * adds delta to time, clamps it at duration and sets done there, then recomputes value. rate is
 * stored but update never reads it.
 */
package app.tween;

public class FloatAction extends Action {
    public float startValue = 0.0f, endValue = 0.0f;
    public float value = 0.0f;
    public float rate = 0.0f;

    public FloatAction() {
        type = 1;
    }

    @Override
    public void update ( float delta ) {
        super.update( delta );

        if ( active == true ) {
            time += delta;
            if ( time > duration ) {
                time = (float)duration;
                active = false;

                setDone ( true );
            }

            // For 0 to 10 over 2: at time 0.5 the fraction is 0.25, smoothStep gives 0.15625 and
            // value is 1.5625; at time 1.0 the value is 5.
            value = Interpolation.lerp ( startValue, endValue, Interpolation.smoothStep( time / duration ) );
        }
    }

    public void setStartValue ( float startValue ) {
        this.startValue = startValue;

        // Uses the current endValue and duration; under the no-argument constructor, duration is 0
        // here.
        rate = ( endValue - startValue ) / duration;
    }

    public float getValue () {
        return value;
    }

    public FloatAction( float startValue, float endValue, float duration ) {
        type = 1;
        this.startValue = startValue;
        this.endValue = endValue;
        this.duration = (float)duration;

        // A zero duration becomes 1 with time already at 1, so the first update with a positive
        // delta clamps time, sets done and yields endValue.
        if ( this.duration == 0 ) {
            this.duration = 1;
            time = 1;
        } else {
            time = 0;
        }

        rate = ( this.endValue - this.startValue ) / this.duration;
        active = true;
        setDone( false );
        value = this.startValue;
    }
}
