/*
 * OpenGL ES 2.0 renderer that allocates ArrayBuffer objects and maps the bind, draw and unbind
 * calls onto GLES20. Vertex attributes come either from client-side MeshData float arrays or from
 * byte offsets within the bound vertex buffer. Indexed draws read 16-bit indices.
 */
package app.render2;

import static android.opengl.GLES20.*;

import android.content.Context;
import android.util.Log;

import app.core.Engine;
import app.mesh.MeshData;
import app.model.ElementRange;
import app.render.node.GroupNode;
import graphics.mesh.ArrayBuffer;
import graphics.mesh.Buffer2;
import graphics.mesh.VertexAttribute;

public class Gles2Renderer extends BufferRenderer {
  public Gles2Renderer (Context context, Engine app) {
    super(context, app);
  }

  @Override
  public void bindAttrib (MeshData data, int loc) {
    glEnableVertexAttribArray(loc);
    // Stride 0 tells GL the floats are tightly packed, getComponentCount floats per vertex.
    glVertexAttribPointer(loc, data.getComponentCount(), GL_FLOAT, false, 0, data.getFloatBuffer());
  }

  @Override
  public Buffer2 allocBuffer (String name) {
    Buffer2 buffer = new ArrayBuffer(name);
    // Ids count up from 0, so each new buffer gets its own key in the shared map.
    buffers.put(new Integer(nextBufferId), buffer);
    nextBufferId = nextBufferId + 1;
    return buffer;
  }

  @Override
  public void bindIndexBuffer (Buffer2 buffer) {
    glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, buffer.getIndexHandle());
    return;
  }

  @Override
  public void bindVertexBuffer (Buffer2 buffer) {
    glBindBuffer(GL_ARRAY_BUFFER, buffer.getVertexHandle());
    return;
  }

  @Override
  public void unbindIndexBuffer () {
    glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, 0);
    return;
  }

  @Override
  public void unbindVertexBuffer () {
    glBindBuffer(GL_ARRAY_BUFFER, 0);
    return;
  }

  @Override
  public void drawElementsBuffer (Buffer2 buffer) {
    glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, buffer.getIndexHandle());
    glDrawElements(GL_TRIANGLES, buffer.indices.capacity(), GL_UNSIGNED_SHORT, 0);
    glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, 0);
  }

  @Override
  public void drawArraysBuffer (Buffer2 buffer) {
    // Vertex count is float capacity times 4 bytes divided by the byte stride, e.g. 60 floats with
    // a 20-byte stride gives 240 / 20 = 12 vertices.
    glDrawArrays(GL_TRIANGLES, 0, buffer.getVertices().getBuffer().capacity() * 4 / buffer.getAttributes().getVertexSize());
  }

  @Override
  public void bindVertexAttrib (VertexAttribute attribute, int loc, int stride) {
    glEnableVertexAttribArray(loc);
    // GL reads the offset as a byte offset into the buffer bound to GL_ARRAY_BUFFER, so
    // bindVertexBuffer must run first.
    glVertexAttribPointer(loc, attribute.components, GL_FLOAT, false, stride, attribute.offset);
    return;
  }

  @Override
  public void disableAttrib (int loc) {
    glDisableVertexAttribArray(loc);
  }

  @Override
  public void drawArrays (GroupNode group) {
    glDrawArrays(GL_TRIANGLES, 0, group.getAnimator().getFloatBuffer().capacity());
  }

  @Override
  public void dispatch (Buffer2 buffer) {
    glDrawElements(GL_TRIANGLES, buffer.indices.capacity(), GL_UNSIGNED_SHORT, 0);
  }

  @Override
  public void drawElements (ElementRange range) {
    // count is in triangles and offset in indices: count 4 at offset 10 draws 12 indices starting
    // at byte 20, since each unsigned short is 2 bytes.
    glDrawElements(GL_TRIANGLES, range.count * 3, GL_UNSIGNED_SHORT, range.offset * 2);
  }

  private void logGlErrors (String prefix, int param1, int param2) {
    for (;;) {
      int error = glGetError();
      if (error == GL_NO_ERROR) {
        break;
      }
      Log.e("rend", prefix + error + ": " + Integer.toString(param1) + " " + Integer.toString(param2));
    }
  }
}
