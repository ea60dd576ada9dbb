/*
 * Renders a scene by running its single ScenePass over every layer in order; the pass results are
 * ignored and render always returns true.
 */
package app.render2;

import javax.microedition.khronos.opengles.GL10;

import app.core.Engine;
import app.scene2.Scene;

public class ScenePipeline extends RenderPipeline {
  public ScenePipeline () {
    super();
    this.passes.clear();
    this.passes.add(new ScenePass());
  }

  @Override
  public boolean render (GL10 gl, Engine context, Scene scene) {
    for (int i = 0; i < scene.getLayerCount(); i ++) {
      this.passes.get(0).render(gl, context, scene.getLayer(i));
    }
    return true;
  }
}
