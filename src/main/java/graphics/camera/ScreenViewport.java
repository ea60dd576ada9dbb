/*
 * A Viewport sized to the screen, keeping its unlocked, y-up defaults.
 */
package graphics.camera;

public class ScreenViewport extends Viewport {
    public ScreenViewport(int screenWidth, int screenHeight) {
        super(screenWidth, screenHeight);
    }
}
