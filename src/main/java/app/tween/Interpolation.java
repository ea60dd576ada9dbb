/*
 * Static easing and blending helpers. The curves map progress p to a fraction (0 stays 0 and 1
 * stays 1 for the polynomials), and lerp blends from start to end by that fraction.
 */
package app.tween;

public class Interpolation
{
	// Functions to return [0,1]

	// Linear
	public static float linear ( float p )
	{ return p; }
	
	// Smooth start-stop, pre-unrolled multiplications
	public static float smoothStep( float p )
	{ return p*p*(3.0f-2.0f*p); }
	
	/**
	 * Equals 6p^5 - 15p^4 + 10p^3; at p = 0.5 it gives 0.125 * 4 = 0.5, and it is flatter near the
	 * ends than smoothStep.
	 */
	public static float smootherStep( float p )
	{ return p*p*p*(p*(p*6.0f-15.0f)+10.0f); }
	
	// Interpolation functions
	public static float lerp( float start, float end, float fraction ) 
	{ return ( start + ( ( end - start ) * fraction ) ); }
	
	/**
	 * Uses the same easing curve that the tween actions apply.
	 */
	public static float smoothLerp( float start, float end, float fraction )
	{ return lerp( start, end, smoothStep( fraction ) ); }
}
