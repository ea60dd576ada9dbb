/*
 * Draws one layer of a scene with OpenGL ES 2.0 by walking its node tree depth-first. render
 * resets the per-pass state, turns on depth testing, depth writes and alpha blending, then passes
 * each top-level node to applyNode. applyNode recurses into group nodes, takes the camera from
 * sprite nodes, draws model nodes through drawByType, and applies clear, depth, scissor, viewport
 * and depth-mask commands from texture nodes. Each draw helper follows the same order: apply the
 * material, bind attributes to shader locations, set sampler and other uniforms, draw, then
 * disable the same locations. currentActor, currentScreen and scissorStack are shared between
 * these methods and only hold meaningful values during one render call.
 */
package app.render.gl;

import android.opengl.GLES20;

import app.render.Actor;
import app.render.TintedActor;
import graphics.camera.ActorContext;
import app.core.Engine;
import app.model.ElementGroup;
import app.scene.SceneElement;
import app.mesh.MeshData;
import app.render.node.GroupNode;
import app.render.node.ModelNode;
import graphics.mesh.VertexAttribute;
import app.render.node.ParticleNode;
import app.render.node.TransformNode;
import app.render2.BufferRenderer;
import app.render2.RenderPass;
import app.scene2.Layer;
import app.scene2.SceneNode;
import app.scene.node.SpriteNode;
import app.scene.node.TextureNode;
import app.res.shader.ShaderProgram;
import app.render.props.BaseProps;
import app.sprite.TextureBinding;
import app.menu.AnimatedSprite;

import java.util.Stack;

import javax.microedition.khronos.opengles.GL10;

public class ShaderRenderer extends RenderPass
{

    //********************************************************************************************************************************
    // Variables
    //********************************************************************************************************************************
    public static float fadeAmount = 1;
    /**
     * Camera set by the most recent sprite node. Its combined matrix is uploaded as the MVP
     * uniform, and model nodes are skipped while it is null.
     */
    public ActorContext currentActor = null;
    /**
     * Assigned at the start of render and cleared at its end; every draw helper reads the buffer
     * and object manager from it.
     */
    public Engine currentScreen = null;

    //********************************************************************************************************************************
    // Shader Variables
    //********************************************************************************************************************************
    public final String attrPosition = "a_Position";
    public final String attrColor = "a_Color";
    public final String attrNormal = "a_Normal";
    public final String uniformMvp = "u_MVPMatrix";
    public final String uniformOffset = "u_Offset";
    public final String uniformLocalMatrix = "u_LocalMatrix";
    public final String uniformTOffset = "u_TOffset";
    public final String uniformScreenW = "u_ScreenW";
    public final String uniformScreenH = "u_ScreenH";
    public final String fragFader = "f_Fader";
    public final String fragHighlight = "f_Highlight";
    public final String varFColor = "v_FColor";
    /**
     * drawAttributed compares mesh attribute keys to these with equalsIgnoreCase, so "v" and "V"
     * both select the position attribute.
     */
    public final String keyVertex = "V", keyColor = "C", keyNormal = "N", keyTexCoord = "T";
    /**
     * Holds one entry for each open camera-relative scissor rectangle: true when it fell wholly
     * outside the view, false otherwise. While it holds a true entry, applyNode draws no model
     * nodes. It is created lazily and emptied at the start of every render call.
     */
    public Stack<Boolean> scissorStack = null;

    /**
     * Indexed by how many texture-coordinate streams have been seen so far in one pass: the first
     * maps to a_Texture, the second to a_Texture2. A fifth stream would index past the end and
     * throw ArrayIndexOutOfBoundsException.
     */
    public final String[] attrTextures = { "a_Texture", "a_Texture2", "a_Texture3", "a_Texture4" };
    /**
     * Indexed directly by TextureBinding.unit in bindSamplers, so units must lie in 0..3.
     */
    public final String[] samplerTextures = { "s_Texture", "s_Texture2", "s_Texture3", "s_Texture4" };

    /**
     * Draws type-1 nodes, whose mesh is a list of separate per-attribute MeshData children rather
     * than one interleaved buffer. Each child is bound to the location chosen by its key. A child
     * with an unknown key is still passed to bindAttrib with location -1, but it is skipped when
     * attributes are disabled.
     */
    private void drawAttributed(GL10 gl, Actor shader)
    {
        BufferRenderer nbuffer = currentScreen.getBufferRenderer();

        // Cast the internal data
        GroupNode model = (GroupNode) shader.getShader();

        // Get the material info and program
        SceneElement material = shader.getMaterial();
        ShaderProgram program = material.source;

        // Set the shader program
        currentScreen.getSceneRegistry().applyMaterial(shader.getMaterial());

        // Set the attributes
        int texIndex = 1;
        for (int i = 0; i < model.getChildCount(); i++)
        {
            MeshData data = model.getChild(i);

            // Find the location
            int location = -1;
            if (data.getAttributeKey().equalsIgnoreCase(keyVertex))
                location = program.getAttributeLocation(attrPosition);
            else if (data.getAttributeKey().equalsIgnoreCase(keyColor))
                location = program.getAttributeLocation(attrColor);
            else if (data.getAttributeKey().equalsIgnoreCase(keyTexCoord))
            {
                // texIndex starts at 1, so the first texture stream uses attrTextures[0] and each
                // later one moves to the next name.
                location = program.getAttributeLocation(attrTextures[texIndex - 1]);
                texIndex++;
            }
            else if (data.getAttributeKey().equalsIgnoreCase(keyNormal))
                location = program.getAttributeLocation(attrNormal);

            // Bind it
            nbuffer.bindAttrib(data, location);
        }

        // Activate the samplers
        bindSamplers(shader.getMaterial());

        // Set uniforms
        program.setUniformMatrix(uniformMvp, currentActor.combined);
        // The node's offset goes to u_Offset next to the camera matrix; the shader decides how the
        // two are combined.
        program.setUniformVec3(uniformOffset, shader.getShader().position);

        // Draw
        nbuffer.drawArrays(model);

        // Disable the attributes

        texIndex = 1;
        // This loop recomputes the locations in the same order as the bind loop. texIndex must be
        // reset to 1 so each texture stream resolves to the same location it was bound to.
        for (int i = 0; i < model.getChildCount(); i++)
        {
            MeshData data = model.getChild(i);

            // Find the location
            int location = -1;
            if (data.getAttributeKey().equalsIgnoreCase(keyVertex))
                location = program.getAttributeLocation(attrPosition);
            else if (data.getAttributeKey().equalsIgnoreCase(keyColor))
                location = program.getAttributeLocation(attrColor);
            else if (data.getAttributeKey().equalsIgnoreCase(keyTexCoord))
            {
                location = program.getAttributeLocation(attrTextures[texIndex - 1]);
                texIndex++;
            }
            else if (data.getAttributeKey().equalsIgnoreCase(keyNormal))
                location = program.getAttributeLocation(attrNormal);

            // Disable it
            if (location != -1)
                nbuffer.disableAttrib(location);
        }
    }

    /**
     * Draws type-3 nodes from one shared vertex buffer and index buffer, which are bound once.
     * Each point group picks its own material by materialIndex, so the program, attribute
     * locations and samplers are set up again for each group before its index ranges are drawn.
     * Only the index buffer is unbound at the end.
     */
    private void drawIndexed(GL10 gl, Actor shader)
    {
        BufferRenderer nbuffer = currentScreen.getBufferRenderer();

        // Collect data
        ParticleNode model = (ParticleNode) shader.getShader();

        // Bind the buffers
        nbuffer.bindVertexBuffer(model.getModel());
        nbuffer.bindIndexBuffer(model.getModel());

        // Activate the attributes

        int texIndex = 1;
        for (int i = 0; i < model.getPointCount(); i++)
        {
            ElementGroup group = model.getPoint(i);
            // materialIndex must be a valid position in the actor's material list, or get throws.
            SceneElement element = shader.getMaterials().elements.get(group.materialIndex);
            ShaderProgram program = element.source;
            currentScreen.getSceneRegistry().applyMaterial(element);

            // Reset for each group, because every group starts binding texture streams from the
            // first texture attribute name again.
            texIndex = 1;
            for (int j = 0; j < model.getModel().getAttributes().getAttributeCount(); j++)
            {
                VertexAttribute attr = model.getModel().getAttributes().getAttribute(j);

                int location = -1;
                // Usage codes map to shader inputs as 1 position, 8 color, 4 texture coordinates
                // and 2 normal. Any other code leaves the location at -1, and that attribute is
                // not bound.
                if (attr.type == 1)
                {
                    location = program.getAttributeLocation(attrPosition);
                }
                else if (attr.type == 8)
                {
                    location = program.getAttributeLocation(attrColor);
                }
                else if (attr.type == 4)
                {
                    location = program.getAttributeLocation(attrTextures[texIndex - 1]);
                    texIndex++;
                }
                else if (attr.type == 2)
                {
                    location = program.getAttributeLocation(attrNormal);
                }

                if (location != -1)
                {
                    // Every attribute receives the same stride from the attribute list, so the
                    // vertex buffer is read as interleaved records.
                    nbuffer.bindVertexAttrib(attr, location, model.getModel().getAttributes().getVertexSize());
                }
            }

            // Activate the samplers
            bindSamplers(element);

            // Set uniforms
            program.setUniformMatrix(uniformMvp, currentActor.combined);
            program.setUniformVec3(uniformOffset, shader.getShader().position);

            // Draw each range of the group
            for (int j = 0; j < group.ranges.size(); j++)
                nbuffer.drawElements(group.ranges.get(j));

            // Deactivate the attributes
            texIndex = 1;
            // Undoes the bindings for this group's program before the next group, which may use a
            // different program with other locations.
            for (int j = 0; j < model.getModel().getAttributes().getAttributeCount(); j++)
            {

                VertexAttribute attr = model.getModel().getAttributes().getAttribute(j);

                int location = -1;
                if (attr.type == 1)
                {
                    location = program.getAttributeLocation(attrPosition);
                }
                else if (attr.type == 8)
                {
                    location = program.getAttributeLocation(attrColor);
                }
                else if (attr.type == 4)
                {
                    location = program.getAttributeLocation(attrTextures[texIndex - 1]);
                    texIndex++;
                }
                else if (attr.type == 2)
                {
                    location = program.getAttributeLocation(attrNormal);
                }

                if (location != -1)
                    nbuffer.disableAttrib(location);
            }
        }
        // Unbind the buffers
        nbuffer.unbindIndexBuffer();

    }

    /**
     * Chooses the draw path from the node's type: 1 is per-attribute meshes, 2 is sprites and 3 is
     * indexed groups. Any other type draws nothing.
     */
    private void drawByType(GL10 gl, Actor shader)
    {
        TransformNode node = shader.getShader();

        if (node.getType() == 1)
        {
            drawAttributed(gl, shader);
        }
        else if (node.getType() == 2)
        {
            drawSprite(gl, shader);
        }
        else if (node.getType() == 3)
        {
            drawIndexed(gl, shader);
        }
    }

    /**
     * Draws type-2 nodes from one interleaved vertex buffer. In addition to the MVP matrix and
     * offset, it uploads the texture offset, the local matrix, the global fade amount and,
     * depending on the actor's runtime class, a highlight pulse and a tint color.
     */
    private void drawSprite(GL10 gl, Actor shader)
    {
        BufferRenderer nbuffer = currentScreen.getBufferRenderer();
        // Collect data
        ModelNode model = (ModelNode) shader.getShader();
        SceneElement material = shader.getMaterial();
        ShaderProgram program = material.source;
        currentScreen.getSceneRegistry().applyMaterial(shader.getMaterial());

        // Bind the buffers
        nbuffer.bindVertexBuffer(model.getModel());

        // Activate the attributes
        int texIndex = 1;
        for (int i = 0; i < model.getModel().getAttributes().getAttributeCount(); i++)
        {
            VertexAttribute attr = model.getModel().getAttributes().getAttribute(i);

            int location = -1;
            if (attr.type == 1)
            {
                location = program.getAttributeLocation(attrPosition);
            }
            else if (attr.type == 8)
            {
                location = program.getAttributeLocation(attrColor);
            }
            else if (attr.type == 4)
            {
                location = program.getAttributeLocation(attrTextures[texIndex - 1]);
                texIndex++;
            }
            else if (attr.type == 2)
            {
                location = program.getAttributeLocation(attrNormal);
            }

            if (location != -1)
            {
                nbuffer.bindVertexAttrib(attr, location, model.getModel().getAttributes().getVertexSize());
            }
        }

        // Activate the samplers
        bindSamplers(shader.getMaterial());

        // Set uniforms
        program.setUniformMatrix(uniformMvp, currentActor.combined);
        program.setUniformVec3(uniformOffset, shader.getShader().position);
        // Texture offset and local matrix come from the node, so one vertex buffer can be shown at
        // different texture offsets and transforms.
        program.setUniformVec2(uniformTOffset, shader.getShader().textureOffset);
        program.setUniformMatrix(uniformLocalMatrix, shader.getShader().transform);

        // Set the fade amount
        program.setUniformFloat(fragFader, ShaderRenderer.fadeAmount);

        // Set highlighting
        if (shader instanceof AnimatedSprite)
            program.setUniformFloat(fragHighlight, ((AnimatedSprite) shader).pulseScale);

        // Set the color
        if (shader instanceof TintedActor)
        {
            // A new three-float array is built from the tint on every draw. Actors that are not
            // TintedActor leave v_FColor at whatever value this program last received, because GL
            // uniforms persist per program.
            program.setUniformVec3(varFColor, new float[] {
                    ((TintedActor) shader).getTint().x,
                    ((TintedActor) shader).getTint().y,
                    ((TintedActor) shader).getTint().z
            });
        }

        // Draw
        nbuffer.drawArraysBuffer(model.getModel());

        // Disable the attributes
        texIndex = 1;

        // Uses the same usage-to-location mapping as the bind loop, with texIndex reset, so
        // exactly the enabled locations are disabled.
        for (int i = 0; i < model.getModel().getAttributes().getAttributeCount(); i++)
        {
            VertexAttribute attr = model.getModel().getAttributes().getAttribute(i);

            int location = -1;
            if (attr.type == 1)
            {
                location = program.getAttributeLocation(attrPosition);
            }
            else if (attr.type == 8)
            {
                location = program.getAttributeLocation(attrColor);
            }
            else if (attr.type == 4)
            {
                location = program.getAttributeLocation(attrTextures[texIndex - 1]);
                texIndex++;
            }
            else if (attr.type == 2)
            {
                location = program.getAttributeLocation(attrNormal);
            }

            if (location != -1)
                nbuffer.disableAttrib(location);
        }
    }

    /**
     * Points each sampler uniform at the texture unit with the same number; for example, a frame
     * on unit 1 sets s_Texture2 to 1. A null material, null constraints or a null frame list
     * leaves the samplers unchanged. This method only sets uniforms and binds no textures.
     */
    private void bindSamplers(SceneElement material)
    {
        // If the material is empty, just return
        if (material == null)
            return;

        // If there are no frames, just return
        if (material.constraints == null)
            return;
        if (material.constraints.frames == null)
            return;

        // Bind the samplers
        for (int i = 0; i < material.constraints.frames.size(); i++)
        {
            TextureBinding frame = material.constraints.frames.get(i);
            // frame.unit selects both the sampler name and its value, so units outside 0..3 throw
            // here.
            material.source.setUniformInt(samplerTextures[frame.unit], frame.unit);
        }
    }

    //********************************************************************************************************************************
    // Rendering Functions
    //********************************************************************************************************************************
    @Override
    public boolean render(GL10 gl, Engine paramEngine, Layer paramLayer)
    {
        // The camera is cleared for each layer, so a layer must contain a sprite node before its
        // model nodes for anything to be drawn.
        currentActor = null;
        currentScreen = paramEngine;
        if (scissorStack == null)
            scissorStack = new Stack<Boolean>();
        // Clearing the stack stops a culled scissor left over from an earlier layer from hiding
        // this layer's models.
        scissorStack.clear();

        // Turn off culling
        GLES20.glDisable(GLES20.GL_CULL_FACE);

        // Depth testing depth
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        // Depth writes and standard alpha blending (source alpha, one minus source alpha) are
        // restored here because texture nodes in an earlier layer may have changed them.
        GLES20.glDepthMask(true);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glEnable(GLES20.GL_BLEND);

        // Draw all the visible nodes
        for (int i = 0; i < paramLayer.getNodeCount(); i++)
        {
            applyNode(gl, paramEngine, paramLayer.getNode(i));
        }

        // Cleared after the pass so the camera and engine are not kept between frames.
        currentActor = null;
        currentScreen = null;
        return true;
    }

    /**
     * Applies one node and, for groups, its whole subtree in child order. An invisible node hides
     * all of its descendants. The order of nodes matters, because state commands and the camera
     * apply only to nodes that come after them.
     */
    public void applyNode(GL10 paramGLController, Engine paramEngine, SceneNode paramNode)
    {
        if (!paramNode.isVisible())
            return;

        switch (paramNode.getType())
        {
            // Group nodes only recurse; they change no GL state themselves.
            case 3:
                app.scene.node.GroupNode group = (app.scene.node.GroupNode) paramNode;

                // Call the updates
                if (paramNode.isVisible())
                {
                    for (int i = 0; i < group.getChildCount(); i++)
                        applyNode(paramGLController, paramEngine, group.getChild(i));
                }

                break;
            case 2:
                // Sets the camera that every later model node uses until another sprite node
                // replaces it. reset is called before any drawing with it.
                currentActor = ((SpriteNode) paramNode).getSprite();
                currentActor.reset();

                break;

            case 1:
                // A model is drawn only when a camera exists, no culled scissor is pending and the
                // actor itself is visible.
                if (currentActor != null && !scissorStack.contains(true))
                {
                    Actor actor = ((app.scene.node.ModelNode) paramNode).getModel();
                    if (actor.isVisible())
                        drawByType(paramGLController, actor);
                }
                break;
            case 0:
                // Texture nodes carry state commands: kind selects the command, index is used as
                // an on/off flag, and red, green, blue and alpha hold the command's numbers.
                BaseProps pool = ((TextureNode) paramNode).getTexture();

                if (pool.kind == 0)
                {
                    // Clears color and depth together, using the node's four components as the
                    // clear color.
                    GLES20.glClearColor(pool.red, pool.green, pool.blue, pool.alpha);
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                }
                else if (pool.kind == 1)
                {
                    // An index of exactly 1 enables depth testing; any other value disables it.
                    if (pool.index == 1)
                        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
                    else
                        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
                }
                else if (pool.kind == 2)
                {
                    // Scissor in window pixels, with red as x, green as y, blue as width and alpha
                    // as height.
                    if (pool.index == 1)
                    {
                        GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
                        GLES20.glScissor((int) pool.red, (int) pool.green, (int) pool.blue, (int) pool.alpha);
                    }
                    else
                        GLES20.glDisable(GLES20.GL_SCISSOR_TEST);

                }
                else if (pool.kind == 3)
                {
                    // Any index other than 1 restores the viewport to the engine's full width and
                    // height.
                    if (pool.index == 1)
                        GLES20.glViewport((int) pool.red, (int) pool.green, (int) pool.blue, (int) pool.alpha);
                    else
                        GLES20.glViewport(0, 0, currentScreen.getViewWidth(), currentScreen.getViewHeight());
                }
                else if (pool.kind == 4)
                {
                    // Get the current actor
                    if (currentActor != null)
                    {
                        // If its new, scissor
                        if (pool.index == 1)
                        {
                            // Camera-relative scissor. The view is centred on the camera position:
                            // for an 800x480 engine and a 400x240 viewport at (200,120), left=0,
                            // right=400, top=0, bottom=240, and rWidth=rHeight=0.5 view units per
                            // pixel. The node's rectangle uses red and green as left and top, and
                            // blue and alpha as width and height.
                            float actorY = paramEngine.getViewHeight();
                            float actorX = paramEngine.getViewWidth();
                            float projY = currentActor.viewHeight;
                            float projX = currentActor.viewWidth;
                            float posX = currentActor.position.x;
                            float posY = currentActor.position.y;
                            float right = posX + projX / 2;
                            float left = posX - projX / 2;
                            float top = posY - projY / 2;
                            float bottom = posY + projY / 2;

                            float rHeight = projY / actorY;
                            float rWidth = projX / actorX;

                            float newLeft = pool.red;
                            float newRight = pool.blue + newLeft;
                            float newTop = pool.green;
                            float newBottom = pool.alpha + newTop;
                            // Only scissor when the rectangle overlaps the camera's view
                            boolean scissor = ((newLeft > right || newRight < left || newBottom < top || newTop > bottom) == false);

                            if (scissor)
                            {
                                // Clamps the rectangle to the view and measures it from the view's
                                // left and top. With red=100, green=50, blue=100, alpha=60 in the
                                // example above, this gives lx=100, rx=200, ry=50, ly=110 in view
                                // units.
                                float lx = Math.max(newLeft, left) - left;
                                float rx = Math.min(newRight, right) - left;
                                float ry = Math.max(newTop, top) - top;
                                float ly = Math.min(newBottom, bottom) - top;

                                // Convert from view units to pixels
                                lx = lx / rWidth;
                                // Dividing by units per pixel converts to pixels: the example
                                // becomes lx=200, rx=400, ry=100, ly=220, so
                                // glScissor(200,100,200,120).
                                rx = rx / rWidth;
                                ry = ry / rHeight;
                                ly = ly / rHeight;
                                // A visible rectangle pushes an entry that does not block drawing,
                                // so its matching end pops it and not an outer culled entry.
                                scissorStack.push(false);

                                GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
                                GLES20.glScissor((int) lx, (int) ry, (int) (rx - lx), (int) (ly - ry));
                            }
                            else
                            {
                                // A rectangle that misses the view changes no GL scissor state. It
                                // only pushes an entry that blocks model drawing until a later
                                // kind-4 node pops it.
                                scissorStack.push(true);
                            }

                        }
                        else
                        {
                            // Ending a camera scissor removes the innermost entry and always
                            // turns scissor testing off.
                            if (!scissorStack.empty())
                                scissorStack.pop();
                            GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
                        }
                    }
                }
                else if (pool.kind == 5)
                {
                    // An index of exactly 1 enables depth writes; any other value disables them
                    // until a later node or the next render call turns them on again.
                    if (pool.index == 1)
                        GLES20.glDepthMask(true);
                    else
                        GLES20.glDepthMask(false);
                }
                break;
        }

    }
}
