/*
 * Renders a text label as a textured mesh with one quad per character, laid out from a bitmap
 * font's glyph metrics. parseXml fills geometry, font, alignment and text. buildView then finds or
 * loads the font and creates the texture region. attachSprite or attachModel builds the mesh and
 * wraps it in a node kept in children. onInput scales the parsed geometry into position and size,
 * which the mesh builders read only at build time. setText marks the mesh dirty, and flushMesh
 * rebuilds it in place on attach, or on detach when dirty.
 */
package net.garvilia.tyche.ui.elements;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;

import app.core.Engine;
import app.scene2.Scene;
import app.scene.node.GroupNode;
import app.loader.BitmapFontLoader;
import graphics.mesh.Buffer2;
import graphics.mesh.VertexWriter;
import app.render.node.ModelNode;
import app.render.TintedActor;
import app.scene.SceneElement;
import app.res.shader.ShaderProgram;
import app.ui2.BaseView;
import app.ui2.font.BitmapFont;
import app.ui2.font.FontChar;
import app.ui2.font.FontKerning;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.xmlpull.v1.XmlPullParser;

public class TCUIBaseText
        extends BaseView
{


    public String text = null;
    public String fontResource = null;
    public String fontName = null;
    public String alignment = null;
    /**
     * Texture region created in buildView from the shader and the font's texture; the attach
     * methods pair it with the mesh.
     */
    public SceneElement region = null;
    public BitmapFont font = null;
    /**
     * Holds the RGB tint given to setColor, not a location; the constructor starts it at white.
     */
    public Vector3 position2 = null;

    /**
     * Last scale factors passed to onInput.
     */
    public float scaleX = 0;
    public float scaleY = 0;

    /**
     * Unit quad as two triangles, with x, y, z for each vertex; each corner is scaled to a glyph's
     * size and moved to its pen position when the mesh is built.
     */
    public final float[] quadVertices = new float[] {
            0.0f, 1.0f, 0.0f,
            0.0f, 0.0f, 0.0f,
            1.0f, 1.0f, 0.0f,

            0.0f, 0.0f, 0.0f,
            1.0f, 0.0f, 0.0f,
            1.0f, 1.0f, 0.0f };

    /**
     * Texture coordinates that match quadVertices vertex for vertex, with v inverted so that quad
     * y = 1 samples v = 0; the builders scale them into the glyph's rectangle in the font texture.
     */
    public final float[] uvVertices = new float[] {
            0.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
            1.0f, 0.0f };

    /**
     * The two triangles share no vertices, so a character's indices are just 0 to 5, offset by 6
     * per character when the index buffer is filled.
     */
    public final short[] indices = { 0, 1, 2, 3, 4, 5 };
    /**
     * Set by the mesh builders and read by hitTest; zero until the first build.
     */
    public float textWidth = 0.0f;
    public float padding = 0.0f;
    /**
     * Set by setText and cleared at the end of a build; onDetach rebuilds only while it is set.
     */
    public boolean dirty = false;
    public ModelNode mesh = null;

    /**
     * position2 must exist before setColor writes into it.
     */
    public TCUIBaseText(String label) {
        setLabel(label);
        position2 = new Vector3();
        setColor(1, 1, 1);
    }

    /**
     * Walks parser events from the current one until the widget end tag or the end of the
     * document, reading each property element by its name attribute and ignoring unknown names.
     * Any exception returns false and keeps the fields already set.
     */
    @Override
    public boolean parseXml(XmlPullParser parser) {

        Rect rect = new Rect();

        try {
            int type = parser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {

                switch (type) {
                    case XmlPullParser.START_TAG:
                        if (parser.getName().equals("property")) {
                            String name = parser.getAttributeValue(null, "name");

                            // The rect's left and top become the anchor, and its right and bottom
                            // the offset; onInput later scales both into position and size.
                            if (name.equals("geometry")) {
                                parseBounds(parser, rect);
                                anchor.x = rect.left;
                                anchor.y = rect.top;
                                offset.x = rect.right;
                                offset.y = rect.bottom;

                            } else if (name.equals("font"))
                                fontResource = readStringProperty(parser);
                            else if (name.equals("alignment"))
                                alignment = readStringProperty(parser);
                            else if (name.equals("fontname"))
                                fontName = readStringProperty(parser);
                            else if (name.equals("text"))
                                text = readStringProperty(parser);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // The first widget end tag returns true before any further events are
                        // read.
                        if (parser.getName().equals("widget"))
                            return true;
                        break;
                }

                type = parser.next();
            }
        }
        catch (Exception e) { return false; }

        return true;
    }

    /**
     * Builds a box textWidth wide that spans size.y below position.y, and reports a hit only for a
     * down action inside it.
     */
    @Override
    public boolean hitTest(int action, int x, int y) {

        // With "justify" the box is centred on position.x, and any other value starts it at
        // position.x. The "right" check runs afterwards and overrides this, so the box ends at
        // position.x.
        boolean justified = alignment.equalsIgnoreCase("justify");
        boolean leftAligned = alignment.equalsIgnoreCase("right");

        float xStart = position.x - (textWidth / 2);
        float xEnd = position.x + (textWidth / 2);
        float yStart = position.y - size.y;
        float yEnd = position.y;

        if (justified) {
            xStart = position.x - (textWidth / 2);
            xEnd = position.x + (textWidth / 2);
            yStart = position.y - size.y;
            yEnd = position.y;
        } else {
            xStart = position.x;
            xEnd = position.x + textWidth;
            yStart = position.y - size.y;
            yEnd = position.y;
        }

        if (leftAligned) {
            xStart = position.x - textWidth;
            xEnd = position.x;
            yStart = position.y - size.y;
            yEnd = position.y;
        }

        // x excludes the right edge, while y includes both edges. Example: position.x = 100,
        // textWidth = 60 and "justify" give a hit for 70 <= x < 130.
        if (action == MotionEvent.ACTION_DOWN) {
            if (x >= xStart && x < xEnd &&
                    y >= yStart && y <= yEnd)
                return true;
        }

        return false;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public void setText(String text) {
        this.text = text;
        dirty = true;
    }

    public Vector3 getPosition2() {
        return position2;
    }

    public BitmapFont getFont() {

        return font;
    }

    public String getAlignment() {
        return alignment;
    }

    public String getFontName() {
        return fontName;
    }

    public ModelNode getMesh() {
        return mesh;
    }

    /**
     * Multiplies the parsed anchor and offset by sx and sy to get position and size, with y taken
     * as state minus the scaled anchor y. Example: anchor (10, 20), offset (200, 40), sx = sy = 2
     * and state = 800 give position (20, 760) and size (400, 80).
     */
    @Override
    public void onInput(int mode, int state, float sx, float sy)
    {
        Vector2 a = getAnchor();
        Vector2 o = getOffset();

        Vector2 sa = new Vector2();
        Vector2 so = new Vector2();

        so.x = o.x * sx;
        so.y = o.y * sy;
        sa.x = a.x * sx;
        sa.y = a.y  * sy;

        setPosition(sa.x,state - sa.y);
        setSize(so.x, so.y);

        scaleX = sx;
        scaleY = sy;

    }


    public String getText() {
        return text;
    }

    /**
     * Accepts any textures without storing them; the font texture arrives through region instead.
     */
    @Override
    public boolean setTextures(SceneElement[] textures) {
        return true;
    }

    /**
     * Works on this.mesh, so an attach call must have set it first; a rebuild also refreshes
     * textWidth and clears dirty.
     */
    public boolean flushMesh(Engine engine)
    {

        Buffer2 mesh_model = mesh.getModel();
        boolean submit = true;
        // Rebuilds once the buffer has been uploaded, from a cleared buffer. The result is always
        // true.
        if (mesh_model.isValid())
        {
            mesh_model.reset();

            buildTextMesh(engine, this.mesh);
        }

        return submit;
    }

    /**
     * Advances from the current property start tag to its first string child and returns that
     * element's text, leaving the parser on the string's end tag. Reaching the property's end, the
     * end of the document, or an exception gives an empty string.
     */
    private String readStringProperty(XmlPullParser parser)
    {
        try {
            int type = parser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {

                switch (type) {
                    case XmlPullParser.START_TAG:
                        if (parser.getName().equals("string")) {
                            return parser.nextText();
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (parser.getName().equals("property"))
                            return "";
                        break;
                }

                type = parser.next();
            }
        }
        catch (Exception e) { return ""; }

        return "";
    }

    public void setAlignment(String alignment) {
        this.alignment = alignment;
    }

    /**
     * Rebuilds only when setText has changed the text since the last build.
     */
    @Override
    public void onDetach(Engine engine)
    {

        if (dirty)
            flushMesh(engine);
    }

    /**
     * Lays out text into the model's vertex and index buffers and uploads them. Needs font from
     * buildView, plus alignment and text, all non-null. It makes two passes: the first sums the
     * advances for the alignment shift, and the second writes one quad per character at a running
     * pen position.
     */
    public boolean buildTextMesh(Engine engine, ModelNode mesh) {

        float invTexWidth = (1.0f / font.getWidth());
        float invTexHeight = (1.0f / font.getHeight());
        boolean justified = alignment.equalsIgnoreCase("justify");
        boolean leftAligned = alignment.equalsIgnoreCase("right");
        float justify = 0.0f;

        int labelLength = text.length();

        /* Calculate the justification */
        for (int j = 0; j< labelLength;j++)
        {
            // U+2019 is mapped to the ASCII apostrophe for both the current and the next
            // character, so glyph and kerning lookups use the same character.
            char c = text.charAt(j);
            if (c == 0x2019)
                c = 0x27;

            if (c == '\n') {
                continue;
            }

            // -1 marks that the last character has no successor for kerning.
            int next = (j < (labelLength-1) ? text.charAt(j+1) : -1);
            next = (next == 0x2019 ? 0x27 : next);
            FontChar fontChar = font.getChar(c);


            if (fontChar == null)
                continue;

            FontKerning kerning = font.getKerning(c, next);
            // Advance and kerning are in font units, so dividing by font.getSize() and multiplying
            // by size.x turns them into view units. Example: size.x = 20, font size 32 and
            // xadvance 16 give 10 per glyph.
            float kerningOffset = (kerning != null) ? (float)kerning.amount / (float)font.getSize() : 0.0f;

            justify += (size.x * ((float)fontChar.xadvance / (float)font.getSize()) + (size.x * kerningOffset));

        }

        // justify is subtracted from every x, so "justify" shifts the text left by half its total
        // advance, "right" by all of it, and other values not at all. The total adds up the
        // advances of all lines. Example: two glyphs of advance 10 with no kerning give 20, so
        // "justify" shifts by 10.
        justify = (justified ? (justify / 2) : (leftAligned ? justify : 0) );


        // Type 1 receives three floats per vertex and type 4 two floats in the loop below, written
        // in the order the attributes are declared here.
        mesh.getModel().getAttributes().add(new String("V"), 1, 4, 3);
        mesh.getModel().getAttributes().add(new String("T"), 4, 4, 2);

        // Sized for six vertices for every character, including newlines and glyphs the font
        // lacks, although those write nothing.
        mesh.getModel().getVertices().allocate(mesh.getModel().getAttributes().getVertexSize() * 6 * labelLength);

        VertexWriter stream = mesh.getModel().getVertices();

        float y = 0;
        float x = 0;

        for (int i = 0; i < labelLength; ++i)
        {
            char cd = text.charAt(i);
            if (cd == 0x2019)
                cd = 0x27;

            // A newline drops the pen by one line height scaled to size.y and returns it to the
            // left edge without emitting a quad.
            if (cd == '\n') {
                y -= ((float)font.getLineHeight() / (float)font.getSize()) * size.y;
                x = 0;
                continue;
            }

            int next = (i < (labelLength-1) ? text.charAt(i+1) : -1);
            next = (next == 0x2019 ? 0x27 : next);
            FontChar fontChar = font.getChar(cd);
            // Characters with no glyph are skipped and add no advance.
            if (fontChar == null)
                continue;

            FontKerning kerning = font.getKerning(cd, next);
            float kerningOffset = (kerning != null) ? (float)kerning.amount / (float)font.getSize() : 0.0f;

            for (int m = 0; m<6;m++)
            {
                for (int j = 0; j < mesh.getModel().getAttributes().getAttributeCount(); ++j)
                {
                    switch (mesh.getModel().getAttributes().getAttribute(j).type) {
                        case 4: // texture coordinates
                            // Maps the unit UV into the glyph's rectangle in the texture. Example:
                            // glyph x = 64, width = 16 and a 256-wide texture give u from 0.25 to
                            // 0.3125.
                            stream.put((this.uvVertices[(m * 2)] * (fontChar.width * invTexWidth)) + (fontChar.x * invTexWidth));
                            stream.put((this.uvVertices[(m * 2) + 1] * (fontChar.height * invTexHeight)) + (fontChar.y * invTexHeight));
                            break;
                        case 1: // vertex position

                            float q = ((float) fontChar.width / (float) font.getSize());
                            float z = ((float) fontChar.height / (float) font.getSize());
                            float u = ((float) fontChar.xoffset / (float) font.getSize());
                            float v = ((float) fontChar.yoffset / (float) font.getSize());
                            float w = ((float) font.getLineHeight() / (float) font.getSize());
                            float t = (((float) font.getSize() - fontChar.height) / (float) font.getSize());

                            // Each metric is in font units divided by the font size and then
                            // scaled by size. x is the pen position plus the glyph's x offset,
                            // minus justify. y starts at position.y, moves down by the glyph's y
                            // offset and the current line, adds the gap between the font size and
                            // the glyph height, and subtracts one line height.
                            float top = -(v * size.y) + y;

                            stream.put(quadVertices[(m * 3)] * size.x * q + position.x + x + size.x * u - justify);
                            stream.put(quadVertices[(m * 3) + 1] * size.y * z + position.y + t * size.y + top - size.y * w);
                            stream.put(quadVertices[(m * 3) + 2]);

                            break;
                    }
                }
            }

            // textWidth follows the pen after each glyph, so after the loop it holds the end of
            // the last line, and hitTest uses that value.
            x = textWidth = x + (size.x * ((float)fontChar.xadvance / (float)font.getSize()) + (size.x * kerningOffset));

        }


        stream.rewind();
        // Two bytes per short index and six indices per character, in native byte order.
        ByteBuffer idx = ByteBuffer.allocateDirect((indices.length * 2) * labelLength);
        idx.order(ByteOrder.nativeOrder());
        mesh.getModel().indices = idx.asShortBuffer();
        for (int i = 0; i< labelLength; i++)
        {
            short idxs[] = new short[indices.length];
            // The cast to short keeps indices correct only while 6 * labelLength stays within the
            // short range.
            for (int j = 0; j < idxs.length; j++)
                idxs[j] = (short)(indices[j] + (indices.length * i));

            mesh.getModel().indices.put(idxs);
        }

        // Both buffers are rewound to the start before upload.
        mesh.getModel().indices.position(0);
        mesh.getModel().upload();
        this.mesh = mesh;

        // Never narrower than size.x, so the hit box is at least as wide as the view.
        if (textWidth < size.x)
            textWidth = size.x;

        dirty = false;
        return true;
    }

    /**
     * fontResource must name a raw resource whose font registers under fontName, because the
     * lookup after loading uses fontName.
     */
    @Override
    public boolean buildView(Context context, Engine engine, ShaderProgram shader) {


        // A font already registered under fontName is used and retained in that store, so it
        // serves every view that names it.
        font = engine.getFontManager().getFont(fontName);
        if (font != null)
        {
            engine.getFontManager().retainFont(fontName);
            region = engine.getSceneRegistry().addIncrementalElement(shader, font.getTexture());
            return true;
        }

        // The loader is released whether loading succeeds or fails.
        BitmapFontLoader loader = new BitmapFontLoader(context, engine);
        int id = context.getResources().getIdentifier(fontResource,
                "raw", context.getPackageName());

        boolean collectFont = loader.loadFont(id);
        if (!collectFont) {
            loader.release();
            return false;
        }
        loader.release();

        font = engine.getFontManager().getFont(fontName);
        if (font == null)
            return false;

        engine.getFontManager().retainFont(fontName);
        // Whether found or loaded, the font is retained once for each successful buildView.
        region = engine.getSceneRegistry().addIncrementalElement(shader, font.getTexture());
        return true;
    }

    @Override
    public void onKey(int mk, int mode, int k)
    {
    }

    /**
     * Rebuilds unconditionally, unlike onDetach.
     */
    @Override
    public void onAttach(Engine engine)
    {
        flushMesh(engine);
    }

    /**
     * Needs a successful buildView first, because the build reads font and the node needs region.
     * The node is added to both the scene and children, where setColor looks for it.
     */
    @Override
    public boolean attachSprite(Engine engine, Scene scene) {

        ModelNode mesh = engine.getBufferRenderer().loadModel("SimpleTxt");
        rebuildTextMesh(engine,mesh);

        app.scene.node.ModelNode sprite = engine.getSceneManager().createTextureNode(mesh, region);
        scene.addNode(sprite);
        children.add(sprite);
        return true;
    }

    /**
     * Same sequence as attachSprite, but the node is added to the given group.
     */
    @Override
    public boolean attachModel(Engine engine, GroupNode group) {

        ModelNode mesh = engine.getBufferRenderer().loadModel("SimpleTxt");
        rebuildTextMesh(engine,mesh);

        app.scene.node.ModelNode model = engine.getSceneManager().createTextureNode(mesh, region);

        group.addChild(model);
        children.add(model);

        return true;
    }


    public void setFont(BitmapFont font) {
        this.font = font;
    }

    /**
     * Only the first child is tinted, and its model must be a TintedActor; before any attach the
     * colour is only stored.
     */
    public void setColor(float r, float g, float b) {
        position2.set(r,g,b);
        if (children.size() == 0)
            return;
        TintedActor model = (TintedActor)children.get(0).getModel();
        model.setTint(position2);
    }

    public void setColor(Vector3 color) {
        position2.set(color);
        if (children.size() == 0)
            return;
        TintedActor model = (TintedActor)children.get(0).getModel();
        model.setTint(position2);
    }



    /**
     * Produces the same layout and buffers as buildTextMesh and is the builder the attach methods
     * call on a freshly loaded model; it stores that model in this.mesh for flushMesh.
     */
    public boolean rebuildTextMesh(Engine engine, ModelNode mesh) {

        float invTexWidth = (1.0f / font.getWidth());
        float invTexHeight = (1.0f / font.getHeight());
        boolean justified = alignment.equalsIgnoreCase("justify");
        boolean leftAligned = alignment.equalsIgnoreCase("right");
        int labelLength = text.length();

        /* Calculate the justification */
        float justify = 0.0f;

        for (int j = 0; j< labelLength;j++)
        {
            char c = text.charAt(j);
            if (c == 0x2019)
                c = 0x27;

            if (c == '\n') {
                continue;
            }

            int next = (j < (labelLength-1) ? text.charAt(j+1) : -1);
            next = (next == 0x2019 ? 0x27 : next);
            FontChar fontChar = font.getChar(c);


            if (fontChar == null)
                continue;

            FontKerning kerning = font.getKerning(c, next);
            float kerningOffset = (kerning != null) ? (float)kerning.amount / (float)font.getSize() : 0.0f;

            justify += (size.x * ((float)fontChar.xadvance / (float)font.getSize()) + (size.x * kerningOffset));

        }

        justify = (justified ? (justify / 2) : (leftAligned ? justify : 0) );

        mesh.getModel().getAttributes().add(new String("V"), 1, 4, 3);
        mesh.getModel().getAttributes().add(new String("T"), 4, 4, 2);

        mesh.getModel().getVertices().allocate(mesh.getModel().getAttributes().getVertexSize() * 6 * labelLength);

        VertexWriter writer = mesh.getModel().getVertices();

        float x = 0.0f;  float y = 0.0f;

        for (int i = 0; i< labelLength; i++)
        {
            char c = text.charAt(i);
            if (c == 0x2019)
                c = 0x27;

            if (c == '\n') {
                y -= ((float)font.getLineHeight() / (float)font.getSize()) * size.y;
                x = 0.0f;
                continue;
            }

            int next = (i < (labelLength-1) ? text.charAt(i+1) : -1);
            next = (next == 0x2019 ? 0x27 : next);
            FontChar fontChar = font.getChar(c);
            if (fontChar == null)
                continue;

            FontKerning kerning = font.getKerning(c, next);
            float kerningOffset = (kerning != null) ? (float)kerning.amount / (float)font.getSize() : 0.0f;

            for (int m = 0; m<6;m++)
            {
                for (int j = 0; j< mesh.getModel().getAttributes().getAttributeCount();j++)
                {
                    switch (mesh.getModel().getAttributes().getAttribute(j).type)
                    {
                        case 4: // texture coordinates
                            writer.put((this.uvVertices[(m*2)] * (fontChar.width * invTexWidth)) + (fontChar.x * invTexWidth));
                            writer.put((this.uvVertices[(m*2)+1] * (fontChar.height * invTexHeight)) + (fontChar.y * invTexHeight));
                            break;
                        case 1: // vertex position

                            float q = ((float) fontChar.width / (float) font.getSize());
                            float z = ((float) fontChar.height / (float) font.getSize());
                            float u = ((float) fontChar.xoffset / (float) font.getSize());
                            float v = ((float) fontChar.yoffset / (float) font.getSize());
                            float w = ((float) font.getLineHeight() / (float) font.getSize());
                            float t = (((float) font.getSize() - fontChar.height) / (float) font.getSize());

                            float top = -(v * size.y) + y;

                            writer.put(quadVertices[(m * 3)] * size.x * q + position.x + x + size.x * u - justify);
                            writer.put(quadVertices[(m * 3) + 1] * size.y * z + position.y + t * size.y + top - size.y * w);
                            writer.put(quadVertices[(m * 3) + 2]);

                            break;

                    }
                }
            }

            x = textWidth = x + (size.x * ((float)fontChar.xadvance / (float)font.getSize()) + (size.x * kerningOffset));

        }

        writer.rewind();

        ByteBuffer idx = ByteBuffer.allocateDirect((indices.length * 2) * labelLength);
        idx.order(ByteOrder.nativeOrder());
        mesh.getModel().indices = idx.asShortBuffer();
        for (int i = 0; i< labelLength; i++)
        {
            short idxs[] = new short[indices.length];
            for (int j = 0; j < idxs.length; j++)
                idxs[j] = (short)(indices[j] + (indices.length * i));

            mesh.getModel().indices.put(idxs);
        }

        mesh.getModel().indices.position(0);
        mesh.getModel().upload();
        this.mesh = mesh;

        if (textWidth < size.x)
            textWidth = size.x;

        dirty = false;
        return true;
    }

}
