/*
 * Adds an RGB tint starting at white; setters copy into the one Vector3 that getTint returns.
 */
package app.render;

import com.badlogic.gdx.math.Vector3;

public class TintedActor extends Actor {
	public Vector3 tint = null;

	public TintedActor() {
		super();
		tint = new Vector3(1, 1, 1);
	}

	public void setTint(float r, float g, float b) {
		tint.set(r, g, b);
	}

	public void setTint(Vector3 rgb) {
		tint.set(rgb);
	}

	public Vector3 getTint() {
		return tint;
	}
}
