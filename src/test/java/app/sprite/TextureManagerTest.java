/*
 * Loads one texture from an asset path and one from a drawable name, checks each is kept under its
 * name, then builds a material that binds them to units 0 and 1 with a shader. Applying the
 * material under RecordingGLES20 must make the shader current and bind each texture to its own
 * unit in the order given.
 */
package app.sprite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.core.Engine;
import app.render.RecordingGLES20;
import app.res.shader.ShaderProgram;
import app.scene.SceneElement;
import app.scene.SceneRegistry;
import net.garvilia.tyche.core.TCBaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TCBaseApplication.class, shadows = RecordingGLES20.class)
public class TextureManagerTest {
    @Test
    public void texturesLoadFromAssetsAndDrawablesAndAMaterialBindsThem() {
        Context context = RuntimeEnvironment.getApplication();
        Engine engine = new Engine(context);
        engine.createModules(context);
        engine.setGlContext(null);
        TextureManager textures = engine.getTextureManager();
        SceneRegistry materials = engine.getSceneRegistry();
        ShaderProgram shader = engine.getShaderManager().loadProgram("Flag",
                "attribute vec4 a_Position; void main() { gl_Position = a_Position; }",
                "void main() { gl_FragColor = vec4(1.0); }");

        Texture flag = textures.loadAssetTexture("FlagTex", "flags/flag_unk.png");
        Texture icon = textures.loadDrawable("IconTex", "ic_launcher");
        assertNotNull(flag);
        assertNotNull(icon);
        assertSame(flag, textures.getTexture("FlagTex"));
        assertSame(icon, textures.getTexture("IconTex"));

        SceneElement material = materials.addElement("FlagMat", shader,
                new TextureBinding(flag, 0), new TextureBinding(icon, 1));
        assertSame(material, materials.getElement("FlagMat"));
        assertTrue(materials.isValid(material));

        // The binds list is cleared just before applyMaterial so only its own glBindTexture calls
        // are recorded, each tagged with the unit chosen by the glActiveTexture call before it.
        RecordingGLES20.reset();
        assertTrue(materials.applyMaterial(material));
        assertSame(shader, engine.getShaderManager().currentProgram);
        assertEquals(2, RecordingGLES20.binds.size());
        // Each entry pairs a unit with a texture id: unit 0 holds the asset texture and unit 1 the
        // drawable, matching the TextureBinding arguments.
        assertArrayEquals(new int[] { 0, flag.getId() }, RecordingGLES20.binds.get(0));
        assertArrayEquals(new int[] { 1, icon.getId() }, RecordingGLES20.binds.get(1));
    }
}
