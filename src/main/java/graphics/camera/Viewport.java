/*
 * Stores the screen size in pixels; both flags report false unless a subclass overrides them.
 */
package graphics.camera;

public class Viewport {
    public int width;
    public int height;
    public Viewport(int screenWidth, int screenHeight) {
        width = screenWidth;
        height = screenHeight;
    }
    public boolean isYDown() { return false; }
    public boolean isLocked() { return false; }
}
