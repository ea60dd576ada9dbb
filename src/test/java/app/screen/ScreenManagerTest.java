/*
 * Wires an Engine, an AppRenderer and a TableScreen together, then calls the renderer's GL
 * callbacks by hand under the RecordingGLES20 shadow. The scene holds a camera node and one sprite
 * whose material pairs a minimal shader with a drawable texture on unit 0. A surface change must
 * reach both the screen and the engine. One drawn frame must issue exactly six vertices and leave
 * the material's shader as the current program.
 */
package app.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.badlogic.gdx.math.Vector2;

import app.core.AppRenderer;
import app.core.Engine;
import app.render.RecordingGLES20;
import app.res.shader.ShaderProgram;
import app.scene.SceneElement;
import app.scene.node.SpriteNode;
import app.sprite.TextureBinding;
import graphics.camera.Camera2D;
import net.garvilia.tyche.core.TCBaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TCBaseApplication.class, shadows = RecordingGLES20.class)
public class ScreenManagerTest {
    /**
     * Minimal screen: update always reports success, and onSurfaceChanged keeps the size it is
     * given so the test can read it back.
     */
    static class TableScreen extends Screen {
        int surfaceWidth, surfaceHeight;
        @Override public boolean update() { return true; }
        @Override public boolean onSurfaceChanged(int x, int y) { surfaceWidth = x; surfaceHeight = y; return true; }
    }

    @Test
    public void screenDrawsItsSceneThroughTheRendererCallbacks() {
        Context context = RuntimeEnvironment.getApplication();
        Engine engine = new Engine(context);
        engine.createModules(context);
        AppRenderer renderer = new AppRenderer(context, engine);
        TableScreen screen = new TableScreen();
        renderer.touchListener = screen;
        renderer.onSurfaceCreated(null, null);

        engine.getScreenManager().addScreen("table", screen);
        ShaderProgram shader = engine.getShaderManager().loadProgram("Table",
                "attribute vec4 a_Position; void main() { gl_Position = a_Position; }",
                "void main() { gl_FragColor = vec4(1.0); }");
        SceneElement material = engine.getSceneRegistry().addElement("TableMat", shader,
                new TextureBinding(engine.getTextureManager().loadDrawable("TableTex", "ic_launcher"), 0));
        Camera2D camera = new Camera2D(90, 160);
        screen.scene.addNode(new SpriteNode(camera));
        screen.scene.addNode(engine.getSceneManager().createSpriteNode(
                engine.getProfiler().createModelNode(new Vector2(45, 80), new Vector2(40, 40), new Vector2(1, 1), "VT", true),
                material));

        renderer.onSurfaceChanged(null, 480, 800);
        assertEquals(480, screen.surfaceWidth);
        assertEquals(800, engine.getViewHeight());

        // Counts are reset after setup so only this frame's glDrawArrays calls add to
        // drawnVertices; the expected 6 is the total for the whole frame.
        RecordingGLES20.reset();
        renderer.onDrawFrame(null);
        assertEquals(6, RecordingGLES20.drawnVertices);
        assertSame(shader, engine.getShaderManager().currentProgram);
    }
}
