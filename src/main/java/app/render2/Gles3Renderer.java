/*
 * Same bind, draw and unbind contract as the GLES 2.0 path, but allocBuffer creates VertexArray
 * objects and the calls go to GLES30. Vertex data is read from the bound buffers or from
 * client-side MeshData arrays, and indices are 16-bit.
 */
package app.render2;

import static android.opengl.GLES30.*;

import android.content.Context;
import android.util.Log;

import app.core.Engine;
import app.mesh.MeshData;
import app.model.ElementRange;
import app.render.node.GroupNode;
import graphics.mesh.Buffer2;
import graphics.mesh.VertexArray;
import graphics.mesh.VertexAttribute;

/** Gles3Renderer
 *  GLES3.0 mesh buffer rendering.
 *
 */
public class Gles3Renderer extends BufferRenderer {
  public Gles3Renderer (Context context, Engine app) {
    super(context, app);
  }

  @Override
  public void bindAttrib (MeshData data, int loc) {
    glEnableVertexAttribArray(loc);
    glVertexAttribPointer(loc, data.getComponentCount(), GL_FLOAT, false, 0, data.getFloatBuffer());
  }

  @Override
  public Buffer2 allocBuffer (String name) {
    Buffer2 buffer = new VertexArray(name);
    buffers.put(new Integer(nextBufferId), buffer);
    nextBufferId = nextBufferId + 1;
    return buffer;
  }

  @Override
  public void drawElementsBuffer (Buffer2 buffer) {
    glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, buffer.getIndexHandle());
    // Draws the full index buffer as triangles, then resets the binding to 0, so later element
    // draws need bindIndexBuffer first.
    glDrawElements(GL_TRIANGLES, buffer.indices.capacity(), GL_UNSIGNED_SHORT, 0);
    glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, 0);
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
  public void drawArraysBuffer (Buffer2 buffer) {
    // Divides the vertex data size in bytes by the stride: 36 floats are 144 bytes, and a 12-byte
    // stride gives 12 vertices.
    glDrawArrays(GL_TRIANGLES, 0, buffer.getVertices().getBuffer().capacity() * 4 / buffer.getAttributes().getVertexSize());
  }

  @Override
  public void bindVertexAttrib (VertexAttribute attribute, int loc, int stride) {
    glEnableVertexAttribArray(loc);
    // Stride and offset are bytes within the vertex buffer bound by bindVertexBuffer.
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
    // Uses whatever element buffer the caller already bound and draws all of this buffer's
    // indices.
    glDrawElements(GL_TRIANGLES, buffer.indices.capacity(), GL_UNSIGNED_SHORT, 0);
  }

  @Override
  public void drawElements (ElementRange range) {
    // A range of 2 triangles at offset 6 draws 6 indices beginning at byte 12.
    glDrawElements(GL_TRIANGLES, range.count * 3, GL_UNSIGNED_SHORT, range.offset * 2);
  }

  private void logGlErrors (String prefix, int param1, int param2) {
    // Drains every queued GL error, since glGetError reports one per call.
    for (;;) {
      int error = glGetError();
      if (error == GL_NO_ERROR) {
        break;
      }
      Log.e("rend", prefix + error + ": " + Integer.toString(param1) + " " + Integer.toString(param2));
    }
  }
}
