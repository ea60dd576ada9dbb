/*
 * A drawable actor that can spin about its Y and Z axes, scale evenly and pulse. The rotation and
 * scale setters rebuild the shader transform at once, so changes made through them show on the
 * next draw. pulseScale only moves while pulsing is on, between startPulse and stopPulse.
 * getMaterial shows either a front region or a back material, chosen by rotationY.
 */
package app.menu;

import app.render.Actor;
import app.scene.SceneElement;

public class AnimatedSprite extends Actor {

	public float rotationY = 0.0f;
	public float rotationZ = 0.0f;
	public float scale = 1.0f;
	public SceneElement region = null;
	public float pulseScale = 1.0f;
	public float pulseTime = 0.0f;
	public boolean pulsing = false;

	public AnimatedSprite() {
		super();
		pulseScale = 1.0f;
		pulsing = false;
	}

	public void setRegion(SceneElement region) {
		this.region = region;
	}
	
	public void setRotationY(float rotationY) {
		this.rotationY = rotationY;
		applyTransform();
	}

	public void setRotationZ(float rotationZ) {
		this.rotationZ = rotationZ;
		applyTransform();
	}

	public void updatePulse(float deltaTime) {
		if (pulsing) {
			// pulseScale swings between 0.33, when the cosine is -1, and about 1.0, when it is 1.
			// It starts near 1.0 at pulseTime 0. With the factor of 5, one full swing takes about
			// 1.26 units of deltaTime.
			pulseScale = (0.33f + (((float) Math.cos(pulseTime) + 1.0f) / 3.0f));
			pulseTime += deltaTime * 5.0f;
		}
	}

	public void startPulse() {
		pulseScale = 1.0f;
		pulseTime = 0.0f;
		pulsing = true;
	}

	public void stopPulse() {
		pulseScale = 1.0f;
		pulseTime = 0.0f;
		pulsing = false;
	}

	public void applyTransform() {
		// Reset to identity first, so each call builds the transform only from the current fields
		// and never adds onto the last one.
		shader.transform.idt();

		shader.transform.rotate(0.0f, 0.0f, 1.0f, rotationZ);
		shader.transform.rotate(0.0f, 1.0f, 0.0f, rotationY);
		shader.transform.scale(scale, scale, 1.0f);
	}
	
	public void setScale(float scale) {
		this.scale = scale;
		applyTransform();
	}

	@Override
	public SceneElement getMaterial() {
		// For example, rotationY 45 returns region, while 180 returns the first material as the
		// back face. If either materials or region is unset, this returns null.
		if (materials != null) {
			if (region != null) {
				// Front side faces the viewer outside the 90..270 degree range.
				if ((rotationY % 360.0f < 90.0f) || (rotationY % 360.0f > 270.0f)) {
					return region;
				} else {
					return materials.elements.get(0);
				}
			}
		}
		
		return null;
	}

}
