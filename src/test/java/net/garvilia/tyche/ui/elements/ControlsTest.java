/*
 * Loads the controls.ui layout from the test classpath into an Engine at 900x1600. It then checks
 * how each control reacts to onKey touches, through its flags, angles, offsets, texture offsets
 * and mesh transforms. Resources are wrapped so that openRawResource(CONTROLS) returns that file,
 * and the ContextWrapper hands the wrapped Resources to the Engine. loadControls builds fresh
 * views and a fresh board for every test. The piano keyboard is instead built in code and attached
 * to its own group.
 */
package net.garvilia.tyche.ui.elements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import app.core.Engine;
import app.res.shader.ShaderProgram;
import app.scene.SceneElement;
import app.scene.node.GroupNode;
import app.sprite.TextureBinding;
import app.ui2.BaseView;
import app.ui2.font.BitmapFont;
import net.garvilia.tyche.core.TCBaseApplication;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The controls of controls.ui, loaded through WidgetLoader at design size (900x1600, so layout and
 * screen units match; y is measured from the bottom), answering touches sent to onKey.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TCBaseApplication.class)
public class ControlsTest {
    /**
     * The id the overridden openRawResource answers with controls.ui; any other id goes to the
     * real resources.
     */
    static final int CONTROLS = 0x7f7f0002;
    /**
     * Action codes passed as onKey's first argument.
     */
    static final int DOWN = 0, UP = 1, MOVE = 2;

    Engine engine;
    ShaderProgram shader;
    GroupNode board;
    ArrayList<BaseView> views;

    @Before
    public void loadControls() {
        Context base = RuntimeEnvironment.getApplication();
        Resources app = base.getResources();
        // Shares the app's assets, display metrics and configuration, so only raw resource lookups
        // change.
        Resources resources = new Resources(base.getAssets(), app.getDisplayMetrics(), app.getConfiguration()) {
            @Override
            public InputStream openRawResource(int id) {
                return id == CONTROLS ? ControlsTest.class.getResourceAsStream("controls.ui") : super.openRawResource(id);
            }
        };
        Context context = new ContextWrapper(base) {
            @Override
            public Resources getResources() {
                return resources;
            }
        };
        engine = new Engine(context);
        engine.createModules(context);
        // A minimal program that is never checked for output; the loaded quads and the scene
        // registry need one to bind to.
        shader = engine.getShaderManager().loadProgram("Controls",
                "attribute vec4 a_Position; void main() { gl_Position = a_Position; }",
                "void main() { gl_FragColor = vec4(1.0); }");
        board = new GroupNode();
        // The loader adds each view's quads to board and returns the views in layout order, as the
        // first test checks.
        views = engine.getProfiler().loadViews(CONTROLS, shader, board, 900, 1600);
    }

    BaseView view(String label) {
        for (BaseView view : views)
            if (view.getLabel().equals(label))
                return view;
        // A missing label fails the test by name, not through a later null or cast error.
        throw new AssertionError(label + " not loaded");
    }

    /** Where the transform takes the point (x, y). */
    static Vector3 place(Matrix4 transform, float x, float y) {
        // Vector3.mul(Matrix4) applies the full transform to the point, translation included.
        return new Vector3(x, y, 0).mul(transform);
    }

    @Test
    public void unknownClassInTheLayoutIsSkippedAndTheRestLoad() {
        // The layout also holds a class the loader does not know; it is dropped and the ten views
        // that remain keep their order.
        ArrayList<String> labels = new ArrayList<String>();
        for (BaseView view : views)
            labels.add(view.getLabel());
        assertEquals(Arrays.asList("backdrop", "toggle", "press", "knob", "slider", "stick", "meter", "atlas",
                "multi", "caption"), labels);
        // One node per quad: the knob, slider, stick and meter have two each.
        assertEquals(14, board.getChildCount());
    }

    @Test
    public void buttonToggleKeepsItsStateAndPressButtonHoldsOnlyWhileDown() {
        TCUIButton toggle = (TCUIButton) view("toggle");
        TCUIPressButton press = (TCUIPressButton) view("press");

        // A second DOWN without an UP leaves the button toggled, so a repeated DOWN does not flip
        // it back.
        toggle.onKey(DOWN, 150, 1450);
        toggle.onKey(DOWN, 150, 1450);
        assertTrue(toggle.toggled && toggle.pressed);
        // A texture offset of 0.5 selects the pressed half of the texture, and 0 the normal half.
        assertEquals(0.5f, toggle.mesh.textureOffset[0], 0);
        toggle.onKey(UP, 150, 1450);
        assertTrue(toggle.toggled);
        assertFalse(toggle.pressed);
        // x 50 misses the button, so the state stays; the DOWN at (299, 1400) lands inside and
        // toggles it off.
        toggle.onKey(DOWN, 50, 1450);
        assertTrue(toggle.toggled);
        toggle.onKey(DOWN, 299, 1400);
        assertFalse(toggle.toggled);
        assertEquals(0, toggle.mesh.textureOffset[0], 0);

        // The press button is held only between DOWN and UP; UP clears both flags and resets the
        // offset.
        press.onKey(DOWN, 450, 1450);
        assertTrue(press.toggled && press.pressed);
        assertEquals(0.5f, press.mesh.textureOffset[0], 0);
        press.onKey(UP, 450, 1450);
        assertFalse(press.toggled || press.pressed);
        assertEquals(0, press.mesh.textureOffset[0], 0);
    }

    @Test
    public void knobTurnsToTheTouchWithinItsSwingAndSliderBarFollowsTheTouch() {
        TCUIKnob knob = (TCUIKnob) view("knob");
        // Knob at x 100..300, y 1100..1300: the left edge's middle is a quarter turn counter-clockwise.
        knob.onKey(DOWN, 100, 1200);
        assertEquals(90, knob.angle, 0.01f);
        // From the centre (200, 1200) the touch is at +50, +50, up and to the right, and that
        // gives -45, so angles grow counter-clockwise from straight up.
        knob.onKey(MOVE, 250, 1250);
        assertEquals(-45, knob.angle, 0.01f);
        // (0, 10) turned by -45 degrees is (7.071, 7.071), which is then moved to the centre.
        Vector3 tip = place(knob.barMesh.transform, 0, 10);
        assertEquals(200 + 7.071f, tip.x, 0.01f);
        assertEquals(1200 + 7.071f, tip.y, 0.01f);
        // Offset (-50, -99) would be about 153 degrees, beyond the swing, so the angle stops at
        // 140.
        knob.onKey(DOWN, 150, 1101);
        assertEquals(140, knob.angle, 0.01f);
        // x 350 is outside the knob, so the touch is ignored rather than turned into -90.
        knob.onKey(DOWN, 350, 1200);
        assertEquals(140, knob.angle, 0.01f);

        TCUISlider slider = (TCUISlider) view("slider");
        // Vertical slider at x 400..500, y 900..1300; the bar's centre moves under the touch.
        slider.onKey(DOWN, 450, 1000);
        assertEquals(-100, slider.offset2, 0.01f);
        Vector3 centre = place(slider.barMesh.transform, 0, 0);
        assertEquals(450, centre.x, 0.01f);
        assertEquals(1000, centre.y, 0.01f);
        slider.onKey(MOVE, 420, 1300);
        // 1300 - 1100 = 200, at the top end.
        assertEquals(200, slider.offset2, 0.01f);
        // x 380 lies outside 400..500, so this move leaves the offset where it was.
        slider.onKey(MOVE, 380, 1000);
        assertEquals(200, slider.offset2, 0.01f);
    }

    @Test
    public void stickReportsTheTouchDirectionAndRecentresOnRelease() {
        TCUIStick stick = (TCUIStick) view("stick");
        // Stick at x 600..800, y 1100..1300, centred at (700, 1200) like its base.
        assertEquals(700, stick.m_baseWidget.position[0], 0.01f);
        assertEquals(1200, stick.m_baseWidget.position[1], 0.01f);

        // Offset (+50, -50) over a half-size of 100 gives knob values of 0.5 and -0.5, and the bar
        // sits under the touch.
        stick.onKey(DOWN, 750, 1150);
        assertEquals(0.5f, stick.knobX, 0.001f);
        assertEquals(-0.5f, stick.knobY, 0.001f);
        Vector3 bar = place(stick.m_barWidget.transform, stick.m_barWidget.position[0], stick.m_barWidget.position[1]);
        assertEquals(750, bar.x, 0.01f);
        assertEquals(1150, bar.y, 0.01f);

        // UP zeroes the knob values and puts the bar back on the centre.
        stick.onKey(UP, 750, 1150);
        assertEquals(0, stick.knobX, 0);
        assertEquals(0, stick.knobY, 0);
        assertEquals(700, stick.m_barWidget.position[0], 0.01f);
        assertEquals(1200, stick.m_barWidget.position[1], 0.01f);
    }

    @Test
    public void vuMeterNeedleStandsOnItsPivotAtTheLevelShown() {
        TCUIVUMeter meter = (TCUIVUMeter) view("meter");
        // Meter at x 100..400, y 600..800; the needle pivot is 140 + 10 in from the left.
        Vector3 pivot = place(meter.m_needleWidget.transform, 0, 0);
        assertEquals(250, pivot.x, 0.01f);
        assertEquals(750, pivot.y, 0.01f);

        // Sets the angle directly and then asks for the needle to be redrawn.
        meter.needleAngle = 30;
        meter.needleStep = 0;
        meter.updateNeedleAngle();
        // (0, 10) turned by 30 degrees gives (-5, 8.660), so a positive angle leans the needle
        // counter-clockwise.
        Vector3 tip = place(meter.m_needleWidget.transform, 0, 10);
        assertEquals(250 - 5, tip.x, 0.01f);
        assertEquals(750 + 8.660f, tip.y, 0.01f);
    }

    @Test
    public void atlasButtonAndMultiMaterialButtonToggleOnTouchAndShowTheirStates() {
        TCUIAtlasButton atlas = (TCUIAtlasButton) view("atlas");
        // Atlas button at x 100..300, y 400..500.
        atlas.onKey(DOWN, 150, 450);
        assertTrue(atlas.toggled);
        assertEquals(0.5f, atlas.model.textureOffset[0], 0);
        atlas.onKey(UP, 150, 450);
        // The UP and a second DOWN toggle the atlas button back off.
        atlas.onKey(DOWN, 150, 450);
        assertFalse(atlas.toggled);
        assertEquals(0, atlas.model.textureOffset[0], 0);
        // setToggled moves the second texture offset.
        atlas.setToggled(true);
        assertEquals(0.5f, atlas.model.textureOffset[1], 0);
        // Once disabled through setEnabled2, setToggled no longer changes toggled, and the second
        // offset returns to 0.
        atlas.setEnabled2(false);
        atlas.setToggled(false);
        assertTrue(atlas.toggled);
        assertEquals(0, atlas.model.textureOffset[1], 0);

        TCUIMultiMaterialButton multi = (TCUIMultiMaterialButton) view("multi");
        // Multi-material button at x 400..600, y 400..500.
        multi.onKey(DOWN, 599, 500);
        assertTrue(multi.toggled);
        assertEquals(0.5f, multi.mesh.textureOffset[0], 0);
        multi.onKey(UP, 599, 500);
        assertFalse(multi.pressed);
        // The disabled material shows while disabled; on re-enabling, the material follows the
        // toggle: clicked while toggled, normal once a second DOWN untoggles it.
        multi.setEnabled(false);
        assertSame(multi.disabledMaterial, multi.getChild(0).getModel().getMaterial());
        multi.setEnabled(true);
        assertSame(multi.clickedMaterial, multi.getChild(0).getModel().getMaterial());
        multi.onKey(DOWN, 599, 500);
        multi.setEnabled(true);
        assertSame(multi.normalMaterial, multi.getChild(0).getModel().getMaterial());
    }

    @Test
    public void pianoKeyboardMadeFromCodeHighlightsTheTouchedKey() {
        TCUIPianoKeyboard piano = new TCUIPianoKeyboard("piano");
        // One octave of 40x200 keys from (100, 100); black keys are hit in the top 80 units.
        piano.configure(new Vector2(40, 200), new Vector2(100, 100), new Vector2(24, 80), 1, 0);
        // One drawable-backed element serves all four textures, because only the texture offsets
        // are checked.
        SceneElement keys = engine.getSceneRegistry().addElement("keys_MAT", shader,
                new TextureBinding(engine.getTextureManager().loadDrawable("badge_new", "badge_new"), 0));
        piano.setTextures(new SceneElement[] { keys, keys, keys, keys });
        GroupNode group = new GroupNode();
        piano.attachModel(engine, group);
        // One child per key of the octave, with key 7 the first black key.
        assertEquals(12, group.getChildCount());
        assertEquals("C#", piano.keys.get(7).getKeyName());

        // x 185 falls in the third white key (180..220) and y 150 is below the black keys' band,
        // so mesh 2 lights up.
        piano.onKey(DOWN, 185, 150);
        assertEquals(0.5f, piano.keyMeshes.get(2).textureOffset[0], 0);
        // The first black key's band is x 128..152; just right of it the white key beneath answers.
        piano.onKey(MOVE, 150, 250);
        // A move lights the newly touched key and clears the previous one.
        assertEquals(0, piano.keyMeshes.get(2).textureOffset[0], 0);
        assertEquals(0.5f, piano.keyMeshes.get(7).textureOffset[0], 0);
        piano.onKey(MOVE, 160, 250);
        assertEquals(0, piano.keyMeshes.get(7).textureOffset[0], 0);
        assertEquals(0.5f, piano.keyMeshes.get(1).textureOffset[0], 0);
        // UP clears the highlight on every key.
        piano.onKey(UP, 160, 250);
        for (int i = 0; i < piano.keyMeshes.size(); i++)
            assertEquals(0, piano.keyMeshes.get(i).textureOffset[0], 0);
    }

    @Test
    public void textRelLaysOutItsTextAroundItsPlaceAndRemeshesOnce() {
        TCUIBaseTextRel caption = (TCUIBaseTextRel) view("caption");
        BitmapFont font = engine.getFontManager().getFont("Shonar Bangla");
        // Geometry 32 high at scale 1 is the font's size, so widths are in font pixels.
        assertEquals(advance(font, "Play"), caption.textWidth, 0.001f);
        assertEquals(100, caption.getMesh().position[0], 0);
        assertEquals(300, caption.getMesh().position[1], 0);
        // Justified: the box is centred on x 100 and runs 32 down from y 300.
        assertTrue(caption.hitTest(0, 100 - (int) (caption.textWidth / 2), 280));
        assertFalse(caption.hitTest(0, 100 + (int) (caption.textWidth / 2) + 1, 280));

        // setText alone does not update the width checked below; the mesh is rebuilt on onDetach.
        caption.setText("Play again");
        caption.onDetach(engine);
        assertEquals(advance(font, "Play again"), caption.textWidth, 0.001f);
        assertEquals(2, caption.getMesh().getModel().getAttributes().getAttributeCount());
        // 10 * 6 * 5 = 300: the ten characters of "Play again", space included, with 6 vertices
        // each and 5 values per vertex.
        assertEquals(10 * 6 * 5, caption.getMesh().getModel().getVertices().getBuffer().capacity());
    }

    /** Advances plus kerning, in font pixels. */
    static float advance(BitmapFont font, String text) {
        // Adds each character's xadvance, plus kerning only for pairs the font defines (getKerning
        // gives null otherwise); "Play" gets 4 advances and at most 3 kernings.
        float width = 0;
        for (int i = 0; i < text.length(); i++) {
            width += font.getChar(text.charAt(i)).xadvance;
            if (i + 1 < text.length() && font.getKerning(text.charAt(i), text.charAt(i + 1)) != null)
                width += font.getKerning(text.charAt(i), text.charAt(i + 1)).amount;
        }
        return width;
    }
}
