/*
 * One rendering stage applied to a single layer at a time; markStarted and markFinished only set
 * their flags, always return true and ignore the engine argument.
 */
package app.render2;

import javax.microedition.khronos.opengles.GL10;

import app.core.Engine;
import app.scene2.Layer;

public abstract class RenderPass {
  public boolean started;
  public boolean finished;

  public RenderPass () {
    super();
    this.started = false;
    this.finished = false;
  }

  public abstract boolean render (GL10 gl, Engine context, Layer layer);

  public boolean markStarted (Engine context) {
    this.started = true;
    return true;
  }

  public boolean markFinished (Engine context) {
    this.finished = true;
    return true;
  }
}
