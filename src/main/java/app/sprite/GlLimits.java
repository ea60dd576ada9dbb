/*
 * Holds queried GL limits in one-element arrays, the shape glGetIntegerv writes into.
 */
package app.sprite;

public class GlLimits {
    public int[] maxTextureSize = new int[1];
    public int[] maxTextureUnits = new int[1];
}
