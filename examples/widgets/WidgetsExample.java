/*
 * The widgets example (not part of the test run; start it with examples/widgets/run.sh): loads
 * controls.ui through WidgetLoader under Robolectric, sends a few touches and prints the states.
 */
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import app.core.Engine;
import app.res.shader.ShaderProgram;
import app.scene.node.GroupNode;
import app.ui2.BaseView;
import net.garvilia.tyche.core.TCBaseApplication;
import net.garvilia.tyche.ui.elements.TCUIBaseTextRel;
import net.garvilia.tyche.ui.elements.TCUIButton;
import net.garvilia.tyche.ui.elements.TCUIKnob;
import net.garvilia.tyche.ui.elements.TCUISlider;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TCBaseApplication.class)
public class WidgetsExample {
    static final int LAYOUT = 0x7f7f0003;

    @Test
    @SuppressWarnings("deprecation")
    public void run() {
        // The layout is served as the raw resource LAYOUT from this folder, not from the app's res.
        Context base = RuntimeEnvironment.getApplication();
        Resources res = base.getResources();
        Resources resources = new Resources(base.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
            @Override
            public InputStream openRawResource(int id) {
                try {
                    return id == LAYOUT ? new FileInputStream("examples/widgets/controls.ui") : super.openRawResource(id);
                } catch (IOException e) {
                    throw new Resources.NotFoundException(e.toString());
                }
            }
        };
        Context context = new ContextWrapper(base) {
            @Override
            public Resources getResources() {
                return resources;
            }
        };
        Engine engine = new Engine(context);
        engine.createModules(context);
        ShaderProgram shader = engine.getShaderManager().loadProgram("Example",
                "attribute vec4 a_Position; void main() { gl_Position = a_Position; }",
                "void main() { gl_FragColor = vec4(1.0); }");

        // Layout and screen are both 900x1600; touches are in screen units, y up from the bottom.
        ArrayList<BaseView> views = engine.getProfiler().loadViews(LAYOUT, shader, new GroupNode(), 900, 1600);
        TCUIBaseTextRel title = (TCUIBaseTextRel) views.get(0);
        TCUIButton mute = (TCUIButton) views.get(1);
        TCUIButton talk = (TCUIButton) views.get(2);
        TCUIKnob pan = (TCUIKnob) views.get(3);
        TCUISlider volume = (TCUISlider) views.get(4);
        System.out.printf("loaded %d controls; \"%s\" is %.1f wide%n", views.size(), title.getText(), title.textWidth);

        for (BaseView view : views) {
            view.onKey(0, 150, 1350);   // down on mute (x 100..300, y 1300..1400)
            view.onKey(0, 450, 1350);   // down on talk (x 400..600)
        }
        System.out.printf("mute toggled %b, talk held %b%n", mute.toggled, talk.pressed);
        for (BaseView view : views)
            view.onKey(1, 450, 1350);   // release
        System.out.printf("after release: mute toggled %b, talk held %b%n", mute.toggled, talk.pressed);

        pan.onKey(0, 100, 1100);        // left edge of the knob (centre 200, 1100)
        volume.onKey(0, 450, 1100);     // three quarters up the slider (y 800..1200)
        System.out.printf("pan angle %.1f, volume offset %.1f of +-%.1f%n", pan.angle, volume.offset2,
                volume.getSize().y / 2);
    }
}
