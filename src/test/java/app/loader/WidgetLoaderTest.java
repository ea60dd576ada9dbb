/*
 * Loads a widget layout from a raw resource and checks the widgets it creates, their placement
 * scaled to a 90 by 160 screen, and their hit tests. withPanel wraps the application context so
 * one resource id answers with the test's panel.ui stream, while every other id falls through to
 * the real resources. The engine is built over that context and a small GLES shader program is
 * loaded for the widgets. loadViews is expected to return the views in layout order and add each
 * one as a child of the board group.
 */
package app.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import app.core.Engine;
import app.res.shader.ShaderProgram;
import app.scene.node.GroupNode;
import app.ui2.BaseView;
import net.garvilia.tyche.core.TCBaseApplication;
import net.garvilia.tyche.ui.elements.TCUIBaseText;
import net.garvilia.tyche.ui.elements.TCUIImageRel;

import java.io.InputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TCBaseApplication.class)
public class WidgetLoaderTest {
    /**
     * Resource id that the wrapped Resources answers with panel.ui, so no real resource is needed
     * under it.
     */
    static final int PANEL = 0x7f7f0001;

    /** The app's context, with the test's panel.ui served as the raw resource PANEL. */
    static Context withPanel(Context base) {
        Resources app = base.getResources();
        // Built from the base assets, display metrics and configuration, so every other lookup
        // behaves like the app's own resources.
        Resources resources = new Resources(base.getAssets(), app.getDisplayMetrics(), app.getConfiguration()) {
            @Override
            public InputStream openRawResource(int id) {
                // panel.ui is read from the test class's package on the classpath.
                return id == PANEL ? WidgetLoaderTest.class.getResourceAsStream("panel.ui") : super.openRawResource(id);
            }
        };
        // Only getResources is overridden, and every other call goes to the base context.
        return new ContextWrapper(base) {
            @Override
            public Resources getResources() {
                return resources;
            }
        };
    }

    @Test
    public void layoutCreatesItsWidgetsPlacedOnTheScreenAndTheyAnswerHits() {
        Context context = withPanel(RuntimeEnvironment.getApplication());
        Engine engine = new Engine(context);
        engine.createModules(context);
        // The shader sources are minimal, giving the widgets a program to reference.
        ShaderProgram shader = engine.getShaderManager().loadProgram("Panel",
                "attribute vec4 a_Position; void main() { gl_Position = a_Position; }",
                "void main() { gl_FragColor = vec4(1.0); }");
        GroupNode board = new GroupNode();

        // The last two arguments are the screen width and height that the design units are scaled
        // to.
        ArrayList<BaseView> views = engine.getProfiler().loadViews(PANEL, shader, board, 90, 160);

        assertEquals(2, views.size());
        TCUIImageRel button = (TCUIImageRel) views.get(0);
        TCUIBaseText label = (TCUIBaseText) views.get(1);
        assertEquals("playButton", button.getLabel());
        assertEquals("Play", label.getText());
        // Both views were also added to the board group.
        assertEquals(2, board.getChildCount());
        // The button's material is the one registered for the ic_launcher image.
        assertSame(engine.getSceneRegistry().getElement("ic_launcher_MAT"), button.getMaterial());
        // 900x1600 design units onto 90x160, y measured from the bottom: x 10..40, y 100..140.
        assertEquals(10, button.getPosition().x, 0.001f);
        assertEquals(100, button.getPosition().y, 0.001f);
        assertEquals(30, button.getSize().x, 0.001f);
        assertEquals(40, button.getSize().y, 0.001f);
        // After a leading 0, hitTest takes x and y. (20, 120) is inside, x 5 lies left of 10, and
        // y 90 lies below 100.
        assertTrue(button.hitTest(0, 20, 120));
        assertFalse(button.hitTest(0, 5, 120));
        assertFalse(button.hitTest(0, 20, 90));
    }
}
