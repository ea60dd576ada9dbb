/*
 * Checks which modules the engine builds in its default mode and in GL30 mode, and how start, stop
 * and release reach the screens. createModules picks the scene registry, texture manager, shader
 * manager and renderer classes according to the mode set beforehand, so setMode has to come first.
 * A counting screen added to the screen manager records how often stop and start pause and resume
 * it. Release is then checked to clear the managers and detach the screen manager from the engine.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.render2.Gles2Renderer;
import app.render2.Gles3Renderer;
import app.res.shader.Gles20ShaderManager;
import app.res.shader.Gles30ShaderManager;
import app.scene.AltSceneRegistry;
import app.scene.DefaultSceneRegistry;
import app.screen.Screen;
import app.screen.ScreenManager;
import app.sprite.AndroidTextureLoader;
import app.sprite.GlTextureManager;
import net.garvilia.tyche.core.TCBaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TCBaseApplication.class)
public class EngineTest {
    /**
     * Minimal screen that counts pause and resume calls; update and onSurfaceChanged simply report
     * success.
     */
    static class CountingScreen extends Screen {
        int paused, resumed;
        @Override public boolean update() { return true; }
        @Override public boolean onSurfaceChanged(int x, int y) { return true; }
        @Override public void onPause() { paused++; }
        @Override public void onResume() { resumed++; }
    }

    @Test
    public void modulesAreBuiltForEachModeFollowStopAndStartAndAreReleased() {
        Context context = RuntimeEnvironment.getApplication();
        Engine engine = new Engine(context);
        // Without setMode the engine uses its default mode, which yields the GLES 2.0 classes
        // asserted below.
        engine.createModules(context);
        assertTrue(engine.getSceneRegistry() instanceof DefaultSceneRegistry);
        assertTrue(engine.getTextureManager() instanceof GlTextureManager);
        assertTrue(engine.getShaderManager() instanceof Gles20ShaderManager);
        assertTrue(engine.getBufferRenderer() instanceof Gles2Renderer);
        // The modules that do not depend on the mode only need to exist after createModules.
        for (Object module : new Object[] { engine.getAudioPlayer(), engine.getSceneManager(), engine.getScreenManager(),
                engine.getResourceManager(), engine.getStorage(), engine.getFontManager(), engine.getHud(),
                engine.getConnectionManager(), engine.getProfiler() })
            assertNotNull(module);

        Engine gl30 = new Engine(context);
        // The mode is set before createModules, because that is where the mode-specific classes
        // are chosen.
        gl30.setMode(Engine.MODE_GL30);
        gl30.createModules(context);
        assertTrue(gl30.getSceneRegistry() instanceof AltSceneRegistry);
        assertTrue(gl30.getTextureManager() instanceof AndroidTextureLoader);
        assertTrue(gl30.getShaderManager() instanceof Gles30ShaderManager);
        assertTrue(gl30.getBufferRenderer() instanceof Gles3Renderer);

        CountingScreen screen = new CountingScreen();
        ScreenManager screens = engine.getScreenManager();
        screens.addScreen("menu", screen);
        // stop pauses the added screen once and makes the engine inactive, without resuming the
        // screen.
        engine.stop();
        assertEquals(1, screen.paused);
        assertEquals(0, screen.resumed);
        assertFalse(engine.isActive());
        engine.start();
        // start resumes the screen without pausing it again, so each count ends at one.
        assertEquals(1, screen.paused);
        assertEquals(1, screen.resumed);
        assertTrue(engine.isActive());

        // After release the getters return null, the old screen manager no longer refers to the
        // engine, and the engine stays inactive.
        engine.release();
        assertNull(engine.getScreenManager());
        assertNull(engine.getFontManager());
        assertNull(screens.getEngine());
        assertFalse(engine.isActive());
    }
}
