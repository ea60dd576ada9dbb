/*
 * Base for GL mesh-buffer renderers. Subclasses create Buffer2 objects in allocBuffer and register
 * them in the shared buffers map under sequential ids. They also supply the bind, draw and unbind
 * calls that scene passes issue in order: bind buffers, bind attributes, draw, disable attributes,
 * unbind. The helpers here load models and named drawable buffers through allocBuffer, and the
 * lifecycle hooks do nothing.
 */
package app.render2;

import android.content.Context;

import java.util.HashMap;

import app.core.Engine;
import app.core.EngineModule;
import app.core.Label;
import app.mesh.MeshData;
import app.model.ElementRange;
import app.render.node.GroupNode;
import app.render.node.ModelNode;
import graphics.mesh.Buffer2;
import graphics.mesh.VertexAttribute;

public abstract class BufferRenderer extends EngineModule {
  /**
   * Every buffer made by allocBuffer, keyed by the id it was given.
   */
  public HashMap<Integer, Buffer2> buffers;
  public Integer nextBufferId;

  public BufferRenderer (Context context, Engine app) {
    super(context, app);
    this.buffers = new HashMap<Integer, Buffer2>();
    this.nextBufferId = new Integer(0);
  }

  public ModelNode loadModel (String path) {
    ModelNode model = new ModelNode();
    model.setModel(allocBuffer(path));
    return model;
  }

  public Buffer2 loadDrawableBuffer (String name, String resId) {
    // getIdentifier returns 0 when no drawable of that name exists in the app package, so no
    // buffer is allocated then.
    int id = context.getResources().getIdentifier(resId, "drawable", context.getPackageName());

    if (id == 0) {
      return null;
    }

    Buffer2 buffer = createBuffer(name, resId);
    return buffer;
  }

  public void prepareAll () {
    for (Buffer2 buffer : buffers.values()) {
      // Calls prepare on every registered buffer, in the map's iteration order.
      buffer.prepare();
    }
  }

  public Buffer2 createBuffer (String name, String source) {
    Buffer2 buffer = allocBuffer(name);
    if (buffer == null) {
      return null;
    }
    return buffer;
  }

  @Override
  public void onResume () {}

  @Override
  public void onPause () {}

  @Override
  public void dispatch (Label event) {}

  public abstract void dispatch (Buffer2 buffer);

  public abstract void disableAttrib (int loc);

  public abstract void drawElements (ElementRange range);

  public abstract void drawArrays (GroupNode group);

  public abstract Buffer2 allocBuffer (String name);

  public abstract void bindAttrib (MeshData data, int loc);

  public abstract void bindVertexAttrib (VertexAttribute attribute, int loc, int stride);

  public abstract void bindIndexBuffer (Buffer2 buffer);

  public abstract void bindVertexBuffer (Buffer2 buffer);

  public abstract void drawElementsBuffer (Buffer2 buffer);

  public abstract void drawArraysBuffer (Buffer2 buffer);

  public abstract void unbindIndexBuffer ();

  public abstract void unbindVertexBuffer ();

}
