/*
 * Perspective camera using a vertical field of view in degrees and an aspect of viewWidth over
 * viewHeight. reset always refreshes the inverse matrix and frustum; update does so only when
 * asked.
 */
package graphics.camera;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;

public class PerspectiveCamera extends ActorContext {
    public float fieldOfView = 67;
    public final Vector3 tmp = new Vector3();

    public PerspectiveCamera (int screenWidth, int screenHeight) {
        super(screenWidth, screenHeight);
    }

    @Override
    public void update (boolean updateFrustum) {
        // viewHeight starts at 0, so it must be set, for example by setFovAndViewport, before this
        // runs.
        float aspect = viewWidth / viewHeight;
        projection.setToProjection(Math.abs(near), Math.abs(far), fieldOfView, aspect);
        view.setToLookAt(position, tmp.set(position).add(direction), up);
        combined.set(projection);
        // combined = projection × view; near and far are used as absolute values.
        Matrix4.mul(combined.val, view.val);
        if (updateFrustum) {
            invProjectionView.set(combined);
            Matrix4.inv(invProjectionView.val);
            frustum.update(invProjectionView);
        }
    }
    public void setFovAndViewport(float fieldOfViewException, float viewportWidth, float viewportHeight){
        fieldOfView = fieldOfViewException;
        viewWidth = viewportWidth;
        viewHeight = viewportHeight;
        reset();
    }

    @Override
    public void reset() {
        float aspect = viewWidth / viewHeight;
        projection.setToProjection(Math.abs(near), Math.abs(far), fieldOfView, aspect);
        view.setToLookAt(position, tmp.set(position).add(direction), up);
        combined.set(projection);
        Matrix4.mul(combined.val, view.val);

        invProjectionView.set(combined);
        Matrix4.inv(invProjectionView.val);
        frustum.update(invProjectionView);
    }
}
