/*
 * Orthographic camera whose box is viewWidth by viewHeight, scaled by zoom, centred on position.
 * setElevation bisects a rotation angle until the world x axis, as computeAngle projects it, shows
 * on screen at a target angle. reset always rebuilds every matrix and the frustum; update(false)
 * skips the inverse and frustum, so unproject and pick rays keep using the previous ones.
 */
package graphics.camera;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

public class Camera2D extends ActorContext {
    public float zoom = 1;
    public final Vector3 tmp = new Vector3();

    public Camera2D(int screenWidth, int screenHeight) {
        super(screenWidth, screenHeight);
    }

    /**
     * Places the camera 30 units out along computeDirection(angle), aims it at the origin and
     * rebuilds the matrices, then projects the origin and (1,0,0) and returns the screen angle in
     * degrees of the projected x axis, with its y negated.
     */
    private float computeAngle(float angle) {
        Vector3 direction = computeDirection(angle);
        position.set(direction.scl(30));
        lookAt(0,0,0);
        normalizeUp();
        reset();

        Vector3 upviewportpoint = new Vector3(0, 0, 0);
        Vector3 rightviewportpoint = new Vector3(1, 0, 0);
        project(upviewportpoint);
        project(rightviewportpoint);

        Vector2 upvector = new Vector2(rightviewportpoint.x - upviewportpoint.x, -(rightviewportpoint.y - upviewportpoint.y));
        float resultangle = upvector.angle();
        return resultangle;
    }

    private Vector3 computeDirection(float angle) {
        Matrix4 rotationmatrix = new Matrix4();
        // Starts perpendicular to the rotation axis (1,0,1), so rotating keeps it unit length; at
        // angle 0 the result is (-0.707, 0, 0.707).
        Vector3 horg = new Vector3(-1, 0, 1).nor();
        double angledeg = Math.toDegrees(Math.asin(Math.tan(Math.toRadians(angle))));

        rotationmatrix.setToRotation(new Vector3(1, 0, 1).nor(), angle);
        horg.mul(rotationmatrix).nor();
        return horg;
    }

    public void setElevation(float target_elevation, float epsilon, int maxitter) {
        // The search interval is target ±5 degrees. Example: target 30 is tried first; measuring
        // 31 sets high to 30 and the next try is 27.5. The loop stops once within epsilon or after
        // maxitter tries.
        float low = target_elevation - 5;
        float high = target_elevation + 5;
        float tolerance = epsilon;
        int maxIterations = maxitter;
        int i = 0;
        float ui = target_elevation;
        float resultangle = 0.f;

        // bisect the rotation until the projected x axis shows the target angle
        while ((Math.abs(target_elevation - resultangle) > tolerance) && (i++ < maxIterations)) {
            resultangle = computeAngle(ui);
            if (target_elevation < resultangle) {
                high = ui;
            } else {
                low = ui;
            }
            ui = low + (high - low) / 2;
        }

        // The final pose uses the unit-length direction rather than the distance 30 used while
        // measuring, mirrors its y, and is not followed by reset here.
        Vector3 direction = computeDirection(ui);
        position.set(direction);
        position.y = -position.y;
        lookAt(0,0,0);
        normalizeUp();
    }

    public void resize(float aviewportwidth, float aviewportheight) {
        viewWidth = aviewportwidth;
        viewHeight = aviewportheight;
        near = 0.f;
        reset();
    }

    public void setViewportWithElevation(float width, float height, float elevation) {
        viewWidth = width;
        viewHeight = height;
        near = 0.f;
        // View size is set first because computeAngle rebuilds and projects with it.
        setElevation(elevation, 0.00000001f, 20);
        reset();
    }

    @Override
    public void reset() {
        projection.setToOrtho(-viewWidth * zoom / 2, viewWidth * zoom / 2, -viewHeight * zoom / 2, viewHeight * zoom / 2, Math.abs(near), Math.abs(far));
        view.setToLookAt(position, tmp.set(position).add(direction), up);
        combined.set(projection);
        Matrix4.mul(combined.val, view.val);
        invProjectionView.set(combined);
        Matrix4.inv(invProjectionView.val);
        frustum.update(invProjectionView);
    }

    @Override
    public void update(boolean updateFrustum) {
        projection.setToOrtho(-viewWidth * zoom / 2, viewWidth * zoom / 2, -viewHeight * zoom / 2, viewHeight * zoom / 2, Math.abs(near), Math.abs(far));
        view.setToLookAt(position, tmp.set(position).add(direction), up);
        combined.set(projection);
        Matrix4.mul(combined.val, view.val);
        if (updateFrustum) {
            invProjectionView.set(combined);
            Matrix4.inv(invProjectionView.val);
            frustum.update(invProjectionView);
        }
    }

    public void translate(float x, float y) { translate(x, y, 0); }

    public void setViewport(boolean yDown, float viewportWidth, float viewportHeight) {
        if (yDown) {
            up.set(0, -1, 0);
            direction.set(0, 0, 1);
        }
        // With zoom 1 the box spans ±width/2, so centring at half the viewport shows world 0..800
        // by 0..600 for an 800x600 viewport. When yDown is false, direction and up keep their
        // current values.
        position.set(viewportWidth / 2, viewportHeight / 2, 0);
        viewWidth = viewportWidth;
        viewHeight = viewportHeight;
        reset();
    }

    public void resetToScreen(boolean yDown) { setViewport(yDown, width, height);}

    /**
     * Rotating about the current direction leaves direction unchanged and rolls only up.
     */
    public void rotate(float angle) { rotate(direction,angle); }

    public void translate(Vector2 vector) { translate(vector.x ,vector.y, 0); }
}
