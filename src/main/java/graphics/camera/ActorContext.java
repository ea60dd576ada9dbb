/*
 * Holds the shared camera state: position, direction and up, near and far planes, view size, and
 * projection, view, combined and inverse matrices with a frustum. reset, apply and update do
 * nothing here, so project, unproject and pick rays give useful results only after a subclass has
 * filled combined and invProjectionView. The scratch vectors, the scratch matrix and pickRay are
 * overwritten by each call that uses them.
 */
package graphics.camera;

import com.badlogic.gdx.math.Frustum;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;

import javax.microedition.khronos.opengles.GL10;

public class ActorContext extends Viewport {
    public final Vector3 position = new Vector3();
    public final Vector3 direction = new Vector3(0,0,-1);
    public final Vector3 up = new Vector3(0,1,0);
    public final Matrix4 projection = new Matrix4();
    public final Matrix4 view = new Matrix4();
    public final Matrix4 combined = new Matrix4();
    public final Matrix4 invProjectionView = new Matrix4();
    public float near = 1;
    public float far = 10000;
    public float viewWidth = 0;
    public float viewHeight = 0;
    public final Frustum frustum = new Frustum();
    public final Matrix4 tmpMatrix = new Matrix4();
    public final Vector3 tmpVector = new Vector3();
    public final Vector3 tmpVector2 = new Vector3();
    /**
     * getPickRay returns this same object, so each call overwrites the ray a caller got from the
     * previous one.
     */
    public final Ray pickRay = new Ray(new Vector3(), new Vector3());

    public ActorContext(int screenWidth, int screenHeight) {
        super(screenWidth, screenHeight);
    }
    @Override
    public boolean isLocked() { return true; }
    public void reset() { }
    public void apply(GL10 gl){ }
    public void lookAt (float x, float y, float z) { direction.set(x, y, z).sub(position).nor(); }
    public void translate (float x, float y, float z) { position.add(x, y, z); }
    /**
     * Makes up perpendicular to direction: right = direction × up, then up = right × direction,
     * both normalized.
     */
    public void normalizeUp () { tmpVector2.set(direction).crs(up).nor(); up.set(tmpVector2).crs(direction).nor(); }
    public void rotate (float angle, float axisX, float axisY, float axisZ) { rotate(tmpVector.set(axisX, axisY, axisZ), angle); }
    public void translate (Vector3 vec) { position.add(vec); }
    public void rotate (Vector3 axis, float angle) {
        tmpMatrix.setToRotation(axis, angle);
        direction.mul(tmpMatrix).nor();
        up.mul(tmpMatrix).nor();
    }
    public void unprojectInViewport (Vector3 screenCoords, float viewportX, float viewportY, float viewportWidth, float viewportHeight) {
        float x = screenCoords.x, y = screenCoords.y;
        // Turns a top-down window row into a bottom-up one using the full screen height: with
        // height 600, row 299 becomes 300, then the viewport offset is removed.
        y = height - y - 1;
        y -= viewportY;
        // Maps into normalized device coordinates -1..1: x 400 in an 800-wide viewport at 0 gives
        // 0; depth 0..1 becomes -1..1, near plane to far plane.
        screenCoords.x = (2 * (x - viewportX)) / viewportWidth - 1;
        screenCoords.y = (2 * y) / viewportHeight - 1;
        screenCoords.z = 2 * screenCoords.z - 1;
        screenCoords.prj(invProjectionView);
    }
    public void unproject (Vector3 screenCoords) { unprojectInViewport(screenCoords, 0, 0, width, height); }
    public void project (Vector3 worldCoords) { projectInViewport(worldCoords, 0, 0, width, height); }
    public void projectInViewport (Vector3 worldCoords, float viewportX, float viewportY, float viewportWidth, float viewportHeight) {
        // Inverse of unprojectInViewport except that y stays bottom-up: NDC (0,0,0) in an 800x600
        // viewport at 0,0 gives (400,300,0.5).
        worldCoords.prj(combined);
        worldCoords.x = viewportWidth * (worldCoords.x + 1) / 2 + viewportX;
        worldCoords.y = viewportHeight * (worldCoords.y + 1) / 2 + viewportY;
        worldCoords.z = (worldCoords.z + 1) / 2;
    }
    public Ray getPickRayInViewport (float screenX, float screenY, float viewportX, float viewportY, float viewportWidth, float viewportHeight) {
        // Depths 0 and 1 land on the near and far planes; the ray direction is the normalized
        // difference of the two unprojected points.
        unprojectInViewport(pickRay.origin.set(screenX, screenY, 0), viewportX, viewportY, viewportWidth, viewportHeight);
        unprojectInViewport(pickRay.direction.set(screenX, screenY, 1), viewportX, viewportY, viewportWidth, viewportHeight);
        pickRay.direction.sub(pickRay.origin).nor();
        return pickRay;
    }
    public Ray getPickRay (float screenX, float screenY) { return getPickRayInViewport(screenX, screenY, 0, 0, width, height); }
    public void update (boolean ignored) { }
}
