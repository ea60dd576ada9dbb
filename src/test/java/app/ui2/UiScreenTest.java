/*
 * Loads a bitmap font through the engine's HUD and checks that text views measure and mesh their
 * strings with it. The width helper recomputes a string's width from the font's advances and
 * kerning pairs, giving the figure each view's textWidth must match. New text set on a view added
 * to the HUD is checked after a drawn frame, and a second view must share the same loaded font.
 */
package app.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.badlogic.gdx.math.Vector2;

import app.core.Engine;
import app.res.shader.ShaderProgram;
import app.scene.node.GroupNode;
import app.ui2.font.BitmapFont;
import net.garvilia.tyche.core.TCBaseApplication;
import net.garvilia.tyche.ui.elements.TCUIBaseText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TCBaseApplication.class)
public class UiScreenTest {
    /** Advances plus kerning, in font pixels. */
    static float width(BitmapFont font, String text) {
        float width = 0;
        // Kerning is looked up for each adjacent pair and skipped when getKerning gives null; for
        // AV the sum is the advance of A, the AV kerning amount, then the advance of V.
        for (int i = 0; i < text.length(); i++) {
            width += font.getChar(text.charAt(i)).xadvance;
            if (i + 1 < text.length() && font.getKerning(text.charAt(i), text.charAt(i + 1)) != null)
                width += font.getKerning(text.charAt(i), text.charAt(i + 1)).amount;
        }
        return width;
    }

    @Test
    public void bitmapFontLoadsAndTextIsMeasuredAndRemeshedForEveryViewUsingIt() {
        Context context = RuntimeEnvironment.getApplication();
        Engine engine = new Engine(context);
        engine.createModules(context);
        ShaderProgram shader = engine.getShaderManager().loadProgram("Text",
                "attribute vec4 a_Position; void main() { gl_Position = a_Position; }",
                "void main() { gl_FragColor = vec4(1.0); }");
        UiScreen hud = engine.getHud();
        hud.setScreenSize(90, 160, 900, 1600);

        assertTrue(hud.loadRawByName("shonarbangla", "Shonar Bangla"));
        BitmapFont font = engine.getFontManager().getFont("Shonar Bangla");
        assertEquals(32, font.getSize());
        assertTrue(font.getKerning('A', 'V').amount != 0);

        // An offset of 320 design units scales to 32, the font's size, so widths are in font pixels.
        GroupNode group = new GroupNode();
        TCUIBaseText first = hud.createText("first", shader, group, new Vector2(0, 0), new Vector2(320, 320),
                "left", "Shonar Bangla", "AV");
        assertEquals(width(font, "AV"), first.textWidth, 0.001f);
        // The capacity reads as glyph count times 6 times 5, so the buffer grows with the string:
        // 60 for the two glyphs of AV, 120 for the four of Ciao.
        assertEquals(2 * 6 * 5, first.getMesh().getModel().getVertices().getBuffer().capacity());
        assertTrue(font.isReady());

        hud.addView("first", first);
        first.setText("Ciao");
        // The new mesh size and width are checked only after a frame has been drawn with the view
        // added to the HUD.
        engine.drawFrame(null);
        assertEquals(4 * 6 * 5, first.getMesh().getModel().getVertices().getBuffer().capacity());
        assertEquals(width(font, "Ciao"), first.textWidth, 0.001f);

        TCUIBaseText second = hud.createText("second", shader, group, new Vector2(0, 400), new Vector2(320, 320),
                "left", "Shonar Bangla", "AV");
        assertNotNull(second);
        assertSame(font, second.getFont());
        assertEquals(width(font, "AV"), second.textWidth, 0.001f);
        assertEquals(2, group.getChildCount());
    }
}
