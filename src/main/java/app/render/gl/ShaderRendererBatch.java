/*
 * Renders a scene by running its single ShaderRenderer pass over every layer in index order.
 */
package app.render.gl;

import app.core.Engine;
import app.render2.RenderPipeline;
import app.scene2.Scene;

import javax.microedition.khronos.opengles.GL10;

public class ShaderRendererBatch extends RenderPipeline
{

    public ShaderRendererBatch()
    {
        // Inherited passes are removed so that index 0, which render uses, is always this
        // ShaderRenderer.
        this.passes.clear();
        passes.add(new ShaderRenderer());
    }

    //********************************************************************************************************************************
    // Rendering Functions
    //********************************************************************************************************************************
    @Override
    public boolean render(GL10 gl, Engine paramEngine, Scene paramScene)
    {
        // Draw the layers
        for (int i = 0; i < paramScene.getLayerCount(); i++)
            this.passes.get(0).render(gl, paramEngine, paramScene.getLayer(i));

        // Always reports success; the return values of the per-layer passes are ignored.
        return true;
    }
}
