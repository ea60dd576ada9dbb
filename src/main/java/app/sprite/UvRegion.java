/*
 * A texture-coordinate rectangle given by its min and max corners, defaulting to the full 0..1
 * range. Both set methods and the copying constructors store new Vector2 objects, so later changes
 * to the passed vectors or region leave this one unchanged.
 */
package app.sprite;

import com.badlogic.gdx.math.Vector2;

public class UvRegion {
    public Vector2 min = null;
    public Vector2 max = null;

    public UvRegion() {
        min = new Vector2(0.0f, 0.0f);
        max = new Vector2(1.0f, 1.0f);
    }

    public void set(Vector2 min, Vector2 max) {
        this.min = new Vector2(min.x, min.y);
        this.max = new Vector2(max.x, max.y);
    }

    public void set(UvRegion region) {
        this.min = new Vector2(region.min.x, region.min.y);
        this.max = new Vector2(region.max.x, region.max.y);
    }

    public UvRegion(Vector2 min, Vector2 max) {
        set(min, max);
    }

    public UvRegion(UvRegion copy) {
        set(copy);
    }
}
