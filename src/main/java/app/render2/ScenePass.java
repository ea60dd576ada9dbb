/*
 * Draws one layer by walking its scene nodes depth-first. Group nodes recurse, sprite nodes pick
 * the sprite context whose combined matrix later meshes use, mesh nodes draw their actor, and
 * render-state nodes clear buffers, toggle depth testing or writes, and set the scissor or
 * viewport. render holds the engine and sprite context only for one traversal. Each mesh draw
 * binds its material, enables attribute locations looked up by name, sets samplers and uniforms,
 * draws through the engine's BufferRenderer, then disables the same locations. Sprite-relative
 * clips are recorded in clipStack, true when they miss the sprite view, which blocks mesh drawing
 * while it holds one.
 */
package app.render2;

import android.opengl.GLES20;
import android.util.Log;

import java.util.Stack;

import javax.microedition.khronos.opengles.GL10;

import app.core.Engine;
import app.mesh.MeshData;
import app.model.ElementGroup;
import app.render.Actor;
import app.render.node.GroupNode;
import app.render.node.ModelNode;
import app.render.node.ParticleNode;
import app.render.node.TransformNode;
import app.render.props.BaseProps;
import app.res.shader.ShaderProgram;
import app.scene.SceneElement;
import app.scene2.Layer;
import app.scene2.SceneNode;
import app.scene.node.SpriteNode;
import app.scene.node.TextureNode;
import app.sprite.TextureBinding;
import graphics.camera.ActorContext;
import graphics.mesh.VertexAttribute;

public class ScenePass extends RenderPass {
  /**
   * Set by the most recent sprite node; it stays current across siblings and after leaving a
   * group, until another sprite node replaces it.
   */
  public ActorContext currentSprite = null;
  public Engine renderContext = null;
  public Stack<Boolean> clipStack = null;

  /**
   * Checks only the next pending error; if there is one, it logs it and throws a RuntimeException.
   */
  public static void checkGlError (String glOperation) {
    int error = GLES20.glGetError();
    if (error != GLES20.GL_NO_ERROR) {
      Log.e("xx",  glOperation + ": glError " + error);
      throw new RuntimeException(glOperation + ": glError " + error);
    }
  }

  private void drawIndexedMesh (GL10 gl, Actor actor) {
    BufferRenderer sharedRender = renderContext.getBufferRenderer();
    ParticleNode particle = (ParticleNode)(actor.getShader());
    int index = 0;
    sharedRender.bindVertexBuffer(particle.getModel());
    sharedRender.bindIndexBuffer(particle.getModel());

    for (index = 0; index < particle.getPointCount(); index++) {
      ElementGroup group = particle.getPoint(index);
      // Each group picks its own material from the actor's list by materialIndex, so one mesh can
      // draw with several shader programs.
      SceneElement element = actor.getMaterials().elements.get(group.materialIndex);
      ShaderProgram shader = element.source;
      int loc = -1;
      int num = 1;
      renderContext.getSceneRegistry().applyMaterial(element);

      for (int i = 0; i < particle.getModel().getAttributes().getAttributeCount(); i ++) {
        VertexAttribute attribute = particle.getModel().getAttributes().getAttribute(i);
        loc = -1;

        // Attribute types map to shader inputs: 1 position, 8 color, 4 texture coordinates, 2
        // normal; any other type keeps -1 and is not bound.
        if (attribute.type == 1) {
          loc = shader.getAttributeLocation("a_Position");
        }

        if (attribute.type == 8) {
          loc = shader.getAttributeLocation("a_Color");
        }

        if (attribute.type == 4) {
          // Successive type-4 attributes get a_Texture, a_Texture2, a_Texture3 and so on, counted
          // by num.
          loc = shader.getAttributeLocation(num == 1 ? "a_Texture" : "a_Texture" + Integer.toString(num));
          num ++;
        }

        if (attribute.type == 2) {
          loc = shader.getAttributeLocation("a_Normal");
        }

        if (loc != -1) {
          sharedRender.bindVertexAttrib(attribute, loc, particle.getModel().getAttributes().getVertexSize());
        }
      }

      bindTextures(element);
      shader.setUniformMatrix("u_MVPMatrix", currentSprite.combined);
      shader.setUniformVec3("u_Offset", actor.getShader().position);

      for (int i = 0; i < group.ranges.size(); i ++) {
        sharedRender.drawElements(group.ranges.get(i));
      }
      // num restarts so the disable pass rebuilds the same names and disables exactly the
      // locations enabled above.
      num = 1;

      for (int i = 0; i < particle.getModel().getAttributes().getAttributeCount(); i ++) {
        loc = -1;
        int type = particle.getModel().getAttributes().getAttribute(i).type;

        if (type == 1) {
          loc = shader.getAttributeLocation("a_Position");
        }

        if (type == 8) {
          loc = shader.getAttributeLocation("a_Color");
        }

        if (type == 4) {
          loc = shader.getAttributeLocation(num == 1 ? "a_Texture" : "a_Texture" + Integer.toString(num));
          num ++;
        }

        if (type == 2) {
          loc = shader.getAttributeLocation("a_Normal");
        }

        if (loc != -1) {
          sharedRender.disableAttrib(loc);
        }
      }
    }
    sharedRender.unbindIndexBuffer();
  }

  private void drawNode (GL10 gl, Actor actor) {
    // The actor's TransformNode type picks the path: 1 for separate arrays, 2 for one indexed
    // buffer, 3 for grouped ranges; other types draw nothing.
    TransformNode shader = actor.getShader();
    if (shader.getType() == 1) {
      drawStaticMesh(gl, actor);
      return;
    }
    if (shader.getType() == 2) {
      drawSkinnedMesh(gl, actor);
      return;
    }
    if (shader.getType() == 3) {
      drawIndexedMesh(gl, actor);
      return;
    }
    return;
  }

  private void drawSkinnedMesh (GL10 gl, Actor actor) {
    int loc = -1;
    int num = 1;
    BufferRenderer sharedRender = renderContext.getBufferRenderer();
    // Type 2 nodes are ModelNodes whose model buffer holds interleaved vertices plus the indices
    // drawn in one call.
    ModelNode model = (ModelNode)(actor.getShader());
    SceneElement material = actor.getMaterial();
    ShaderProgram shader = material.source;
    renderContext.getSceneRegistry().applyMaterial(material);
    sharedRender.bindVertexBuffer(model.getModel());

    for (int i = 0; i < model.getModel().getAttributes().getAttributeCount(); i ++) {
      VertexAttribute attribute = model.getModel().getAttributes().getAttribute(i);
      loc = -1;

      if (attribute.type == 1) {
        loc = shader.getAttributeLocation("a_Position");
      }

      if (attribute.type == 8) {
        loc = shader.getAttributeLocation("a_Color");
      }

      if (attribute.type == 4) {
        loc = shader.getAttributeLocation(num == 1 ? "a_Texture" : "a_Texture" + Integer.toString(num));
        num ++;
      }

      if (attribute.type == 2) {
        loc = shader.getAttributeLocation("a_Normal");
      }

      if (loc != -1) {
        sharedRender.bindVertexAttrib(attribute, loc, model.getModel().getAttributes().getVertexSize());
      }
    }

    bindTextures(actor.getMaterial());
    shader.setUniformMatrix("u_MVPMatrix", currentSprite.combined);
    shader.setUniformVec3("u_Offset", actor.getShader().position);
    // Unlike the other paths, this one also passes the node's transform as u_LocalMatrix.
    shader.setUniformMatrix("u_LocalMatrix", actor.getShader().transform);
    // drawElementsBuffer binds the model's index buffer itself and clears that binding after
    // drawing.
    sharedRender.drawElementsBuffer(model.getModel());
    num = 1;

    for (int i = 0; i < model.getModel().getAttributes().getAttributeCount(); i ++) {
      loc = -1;
      int type = model.getModel().getAttributes().getAttribute(i).type;

      if (type == 1) {
        loc = shader.getAttributeLocation("a_Position");
      }

      if (type == 8) {
        loc = shader.getAttributeLocation("a_Color");
      }

      if (type == 4) {
        loc = shader.getAttributeLocation(num == 1 ? "a_Texture" : "a_Texture" + Integer.toString(num));
        num ++;
      }

      if (type == 2) {
        loc = shader.getAttributeLocation("a_Normal");
      }

      if (loc != -1) {
        sharedRender.disableAttrib(loc);
      }
    }
  }

  private void drawStaticMesh (GL10 gl, Actor actor) {
    int loc = -1;
    int num = 1;
    BufferRenderer sharedRender = renderContext.getBufferRenderer();
    // Type 1 nodes are GroupNodes whose children are separate client-side float arrays, one per
    // attribute key.
    GroupNode group = (GroupNode)(actor.getShader());
    SceneElement material = actor.getMaterial();
    ShaderProgram shader = material.source;
    renderContext.getSceneRegistry().applyMaterial(material);

    for (int i = 0; i < group.getChildCount(); i ++) {
      MeshData data = group.getChild(i);
      loc = -1;

      // Keys V, C, T and N select the position, color, texture and normal inputs, with repeated T
      // keys numbered a_Texture, a_Texture2 and so on.
      if ("V".equals(data.getAttributeKey())) {
        loc = shader.getAttributeLocation("a_Position");
      }

      if ("C".equals(data.getAttributeKey())) {
        loc = shader.getAttributeLocation("a_Color");
      }

      if ("T".equals(data.getAttributeKey())) {
        loc = shader.getAttributeLocation(num == 1 ? "a_Texture" : "a_Texture" + Integer.toString(num));
        num ++;
      } else
      if ("N".equals(data.getAttributeKey())) {
        loc = shader.getAttributeLocation("a_Normal");
      }
      sharedRender.bindAttrib(data, loc);
    }

    bindTextures(actor.getMaterial());
    shader.setUniformMatrix("u_MVPMatrix", currentSprite.combined);
    shader.setUniformVec3("u_Offset", actor.getShader().position);
    // Draws non-indexed triangles from the client arrays, with the count taken from the group's
    // animator buffer.
    sharedRender.drawArrays(group);
    num = 1;

    for (int i = 0; i < group.getChildCount(); i ++) {
      MeshData data = group.getChild(i);
      loc = -1;

      if ("V".equals(data.getAttributeKey())) {
        loc = shader.getAttributeLocation("a_Position");
      }

      if ("C".equals(data.getAttributeKey())) {
        loc = shader.getAttributeLocation("a_Color");
      }

      if ("T".equals(data.getAttributeKey())) {
        loc = shader.getAttributeLocation(num == 1 ? "a_Texture" : "a_Texture" + Integer.toString(num));
        num ++;
      } else
      if ("N".equals(data.getAttributeKey())) {
        loc = shader.getAttributeLocation("a_Normal");
      }

      if (loc != -1) {
        sharedRender.disableAttrib(loc);
      }
    }
  }

  /**
   * Points each sampler uniform at its texture unit: unit 0 uses s_Texture, unit 1 s_Texture2,
   * unit 2 s_Texture3. A missing material, constraint set or frame list sets nothing.
   */
  private void bindTextures (SceneElement effect) {
    if (effect == null) {
      return;
    }
    if (effect.constraints == null) {
      return;
    }
    if (effect.constraints.frames == null) {
      return;
    }
    for (int i = 0; i < effect.constraints.frames.size(); i ++) {
      TextureBinding buffer = effect.constraints.frames.get(i);
      String location = "s_Texture";
      if (buffer.unit > 0) {
        location = "s_Texture" + Integer.toString(buffer.unit + 1);
      }
      effect.source.setUniformInt(location, buffer.unit);
    }
  }

  @Override
  public boolean render (GL10 gl, Engine context, Layer layer) {
    // Each layer starts with no sprite context, so meshes before the layer's first sprite node are
    // skipped.
    this.currentSprite = null;
    this.renderContext = context;

    if (this.clipStack == null) {
      this.clipStack = new Stack<Boolean>();
    }
    this.clipStack.clear();
    // Default state for each layer: both faces drawn, depth testing on, and standard blending by
    // source alpha.
    GLES20.glDisable(GLES20.GL_CULL_FACE);

    GLES20.glEnable(GLES20.GL_DEPTH_TEST);
    GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    GLES20.glEnable(GLES20.GL_BLEND);

    for (int i = 0; i < layer.getNodeCount(); i++) {
      renderCommand(gl, context, layer.getNode(i));
    }

    this.currentSprite = null;
    this.renderContext = null;
    return true;
  }

  public void renderCommand (GL10 gl, Engine context, SceneNode command) {
    // An invisible node hides its whole subtree, since groups recurse only past this check.
    if (!command.isVisible()) {
      return;
    }
    switch (command.getType()) {
    case 3: // group
      app.scene.node.GroupNode group = (app.scene.node.GroupNode)(command);

      if (!command.isVisible()) {
        break;
      }
      for (int i = 0; i < group.getChildCount(); i ++) {
        this.renderCommand(gl, context, group.getChild(i));
      }
      break;

    case 2: // sprite
      this.currentSprite = ((SpriteNode)(command)).getSprite();
      this.currentSprite.reset();
      break;

    case 1: // mesh
      // Meshes need a sprite context for u_MVPMatrix, and they are suppressed while a sprite clip
      // has missed its view.
      if (this.currentSprite == null) {
        break;
      }
      if (this.clipStack.contains(true)) {
        break;
      }

      app.scene.node.ModelNode modelCommand = (app.scene.node.ModelNode)(command);
      Actor actor = modelCommand.getModel();

      if (!actor.isVisible()) {
        break;
      }
      this.drawNode(gl, actor);
      break;

    case 0: // render state
      // Render-state nodes carry BaseProps: kind picks the operation, index 1 selects the enabling
      // or explicit form, and red, green, blue and alpha hold either a color or an x, y, width,
      // height rectangle.
      TextureNode textureCommand = (TextureNode)(command);
      BaseProps properties = textureCommand.getTexture();

      // color buffer
      if (properties.kind == 0) {
        GLES20.glClearColor(properties.red, properties.green, properties.blue, properties.alpha);
        // Clears the depth buffer along with the color, so geometry drawn earlier does not occlude
        // what follows.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        break;
      }

      // depth enable/disable
      if (properties.kind == 1) {
        if (properties.index == 1) {
          GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        } else {
          GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        }
        break;
      }

      // scissor clip enable/disable
      if (properties.kind == 2) {
        if (properties.index == 1) {
          GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
          // This rectangle is in window pixels, unlike kind 4, which is relative to the sprite
          // view.
          GLES20.glScissor((int)(properties.red), (int)(properties.green), (int)(properties.blue), (int)(properties.alpha));
        } else {
          GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
        }
        break;
      }

      // viewport
      if (properties.kind == 3) {
        if (properties.index == 1) {
          // given rectangle
          GLES20.glViewport((int)(properties.red), (int)(properties.green), (int)(properties.blue), (int)(properties.alpha));
        } else {
          // whole view
          GLES20.glViewport(0, 0, this.renderContext.getViewWidth(), this.renderContext.getViewHeight());
        }
      }

      // scissor clip relative to the current sprite view
      if (properties.kind == 4) {
        if (this.currentSprite == null) {
          break;
        }

        // The area (red, green, blue, alpha as x, y, width, height) is in the same space as the
        // sprite position, and the sprite view is centered there. The area is intersected with
        // that view and then scaled to pixels.
        if (properties.index == 1) {
          // sprite rendering coordinates
          float viewHeight = context.getViewHeight();
          float viewWidth = context.getViewWidth();
          float spriteHeight = this.currentSprite.viewHeight;
          float spriteWidth = this.currentSprite.viewWidth;
          // Scale is sprite units per view pixel: a 400-unit sprite view on an 800-pixel view
          // gives 0.5.
          float scaleHeight = spriteHeight / viewHeight;
          float scaleWidth = spriteWidth / viewWidth;
          float areaTop = properties.green + properties.alpha;
          float areaRight = properties.red + properties.blue;
          float spriteX = this.currentSprite.position.x;
          float spriteY = this.currentSprite.position.y;
          float spriteRight = spriteX + spriteWidth / 2.0f;
          float spriteLeft = spriteX - spriteWidth / 2.0f;
          float spriteTop = spriteY + spriteHeight / 2.0f;
          float spriteBottom = spriteY - spriteHeight / 2.0f;
          boolean clipIn = true;

          // The comparisons are strict, so an area that only touches the view's edge still counts
          // as inside and yields a zero-size scissor.
          if ((properties.red > spriteRight) || (areaRight < spriteLeft) || (areaTop < spriteBottom) || (properties.green > spriteTop)) {
            clipIn = false;
          }

          if (clipIn) {
            // intersection of the area with the sprite view, relative to its bottom left corner
            areaRight = Math.min(areaRight, spriteRight) - spriteLeft;
            areaTop = Math.min(areaTop, spriteTop) - spriteBottom;
            spriteX = Math.max(properties.red, spriteLeft) - spriteLeft;
            spriteY = Math.max(properties.green, spriteBottom) - spriteBottom;
          }

          if (clipIn) {
            // With scale 0.5 those become x 200, y 200, right 600 and top 400, so the scissor box
            // starts at 200,200 and is 400 by 200.
            spriteX = spriteX / scaleWidth;
            spriteY = spriteY / scaleHeight;
            areaRight = areaRight / scaleWidth;
            areaTop = areaTop / scaleHeight;

            // A visible clip pushes an entry that does not block drawing, so its matching end pops
            // it and not an outer missed clip.
            this.clipStack.push(false);
            GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
            GLES20.glScissor((int)(spriteX), (int)(spriteY), (int)(areaRight - spriteX), (int)(areaTop - spriteY));
          } else {
            // A clip that misses the sprite view hides everything, so meshes are skipped until a
            // kind 4 node with another index pops this entry.
            this.clipStack.push(true);
          }
        } else {
          if (!this.clipStack.empty()) {
            this.clipStack.pop();
          }
          GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
        }
      } else
      if (properties.kind == 5) {
        if (properties.index == 1) {
          GLES20.glDepthMask(true);
        } else {
          GLES20.glDepthMask(false);
        }
      }

    // Kinds 3, 5 and most of 4 reach here without a break of their own, and default only leaves
    // the switch.
    default:
      break;
    }
  }
}
