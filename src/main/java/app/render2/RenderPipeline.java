/*
 * Base for drawing a whole scene through an ordered list of render passes; subclasses fill passes
 * and decide which layers each pass sees.
 */
package app.render2;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import app.core.Engine;
import app.scene2.Scene;

public abstract class RenderPipeline
{
  public boolean started;
  public boolean finished;
  public List<RenderPass> passes;

  public RenderPipeline () {
    super();
    this.passes = new ArrayList<RenderPass>();
    this.started = false;
    this.finished = false;
  }

  public abstract boolean render (GL10 gl, Engine context, Scene scene);

  public boolean isStarted () {
    return this.started;
  }

  public boolean isFinished () {
    return this.finished;
  }

  /**
   * Only sets the flag and always returns true; the engine argument is not read.
   */
  public boolean markStarted (Engine context) {
    this.started = true;
    return true;
  }

  public boolean markFinished (Engine context) {
    this.finished = true;
    return true;
  }
}
