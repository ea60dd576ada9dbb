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
    static class CountingScreen extends Screen {
        int paused, resumed;
        @Override public boolean update() { return true; }
        @Override public boolean onTouchAt(int x, int y) { return true; }
        @Override public void onPause() { paused++; }
        @Override public void onResume() { resumed++; }
    }

    @Test
    public void modulesAreBuiltForEachModeFollowStopAndStartAndAreReleased() {
        Context context = RuntimeEnvironment.getApplication();
        Engine engine = new Engine(context);
        engine.createModules(context);
        assertTrue(engine.getObjectManager() instanceof DefaultSceneRegistry);
        assertTrue(engine.getInputHandler() instanceof GlTextureManager);
        assertTrue(engine.getPhysicsSystem() instanceof Gles20ShaderManager);
        assertTrue(engine.getNetwork() instanceof Gles2Renderer);
        for (Object module : new Object[] { engine.getClock(), engine.getCamera(), engine.getRenderer(),
                engine.getParticles(), engine.getStorage(), engine.getSoundSystem(), engine.getHud(),
                engine.getScene(), engine.getProfiler() })
            assertNotNull(module);

        Engine gl30 = new Engine(context);
        gl30.setMode(Engine.MODE_GL30);
        gl30.createModules(context);
        assertTrue(gl30.getObjectManager() instanceof AltSceneRegistry);
        assertTrue(gl30.getInputHandler() instanceof AndroidTextureLoader);
        assertTrue(gl30.getPhysicsSystem() instanceof Gles30ShaderManager);
        assertTrue(gl30.getNetwork() instanceof Gles3Renderer);

        CountingScreen screen = new CountingScreen();
        ScreenManager screens = engine.getRenderer();
        screens.addScreen("menu", screen);
        engine.stop();
        assertEquals(1, screen.paused);
        assertEquals(0, screen.resumed);
        assertFalse(engine.isActive());
        engine.start();
        assertEquals(1, screen.paused);
        assertEquals(1, screen.resumed);
        assertTrue(engine.isActive());

        engine.release();
        assertNull(engine.getRenderer());
        assertNull(engine.getSoundSystem());
        assertNull(screens.getEngine());
        assertFalse(engine.isActive());
    }
}
