/*
 * Lays out a text string as one textured quad per character from a bitmap font, with each
 * character's glyph rectangle picked out of the font's atlas page. parseXml reads the geometry,
 * font resource, font name, alignment and text, and onInput scales the geometry into position and
 * size. buildView then finds or loads the font and makes a material from its texture. attachSprite
 * or attachModel fill the shared "SimpleTxt" model with glyph geometry and add a text node as the
 * first child, which setTranslation tints. setText only marks the text dirty; the mesh is rebuilt
 * in onAttach or onDetach. The mesh builders dereference font, alignment and text, so these must
 * be set first.
 */
package net.garvilia.tyche.ui.elements;

import android.content.Context;
import android.graphics.Rect;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import graphics.mesh.Buffer2;
import graphics.mesh.VertexWriter;
import app.loader.BitmapFontLoader;
import app.core.Engine;
import app.scene.SceneElement;
import app.render.node.ModelNode;
import app.render.TintedActor;
import app.scene2.Scene;
import app.scene.node.GroupNode;
import app.res.shader.ShaderProgram;
import app.ui2.BaseView;
import app.ui2.font.BitmapFont;
import app.ui2.font.FontChar;
import app.ui2.font.FontKerning;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.xmlpull.v1.XmlPullParser;

public class TCUIBaseTextRel extends BaseView {

    public String text = null;
    public String fontResource = null;
    public String fontName = null;
    /**
     * Compared ignoring case with "justify" (centred on position.x) and "right" (ending at
     * position.x); any other value runs rightwards from position.x. hitTest and both mesh builders
     * call equalsIgnoreCase on it, so it must not be null by then.
     */
    public String alignment = null;
    public Vector3 translation = null;
    public SceneElement material = null;
    public BitmapFont font = null;
    public float scaleX = 0;
    public float scaleY = 0;
    /**
     * Holds the cursor x after the last glyph drawn by a build, raised to at least size.x; hitTest
     * uses it as the box width.
     */
    public float textWidth = 0;
    public float margin = 0;
    /**
     * Set by setText and cleared at the end of each build; onDetach rebuilds only while it is set.
     */
    public boolean dirty = false;
    /**
     * The model node of the last build, which rebuildIfDirty rebuilds into; null until
     * attachSprite or attachModel has run.
     */
    public ModelNode mesh = null;

    /**
     * A unit quad as two triangles, three floats per vertex; the builders scale x and y by the
     * glyph's size and position them, and copy z unchanged.
     */
    public final float glyphVertices[] = {
        0.0f, 1.0f,  0.0f,
        0.0f, 0.0f,  0.0f,
        1.0f, 1.0f,  0.0f,

        0.0f, 0.0f,  0.0f,
        1.0f, 0.0f,  0.0f,
        1.0f, 1.0f,  0.0f
    };

    /**
     * One (u, v) pair per vertex of glyphVertices, in the same order; v is 0 where the quad's y is
     * 1, so the top of the glyph's atlas rectangle lands on the quad's top edge.
     */
    public final float glyphTexCoords[] = {
        0.0f, 0.0f,
        0.0f, 1.0f,
        1.0f, 0.0f,

        0.0f, 1.0f,
        1.0f, 1.0f,
        1.0f, 0.0f
    };

    /**
     * Indices for one glyph; the builders add 6 * i for the i-th character of the text.
     */
    public final short glyphIndices[] = {
        0, 1, 2, 3, 4, 5
    };

    /**
     * translation is created before setTranslation because that method writes into it; with no
     * child attached yet, only the local value becomes (1, 1, 1).
     */
    public TCUIBaseTextRel(String Name) {
        setLabel(Name);

        translation = new Vector3();
        setTranslation(1.0f, 1.0f, 1.0f);
    }

    /**
     * Once a text node is the first child, the value is also pushed to it as its tint; before
     * attachment only the local copy changes.
     */
    public void setTranslation(float x, float y, float z) {
        //set local
        translation.set(x, y, z);
        //send to base text node
        if (children.size() != 0) {
            //use children
            ((TintedActor) children.get(0).getModel()).setTint(translation);
        }
    }

    /**
     * The box is textWidth wide and spans from position.y - size.y to position.y. Only type 0 can
     * hit. Example: position (100, 50), textWidth 40, size.y 20 with "justify" accepts x in [80,
     * 120) and y in [30, 50].
     */
    @Override
    public boolean hitTest(int type, int x, int y) {

        float left = 0;
        float right = 0;
        float low = 0;
        float high = 0;
        boolean center = alignment.equalsIgnoreCase("justify");
        boolean rightAlign = alignment.equalsIgnoreCase("right");

        if (center) {
            left = position.x - (textWidth / 2);
            right = position.x + (textWidth / 2);
            high = position.y - (size.y);
            low = position.y;
        } else {
            left = position.x;
            right = position.x + textWidth;
            high = position.y - (size.y);
            low = position.y;
        }

        // Checked after the first branch, so "right" overrides the left-to-right box set there.
        if (rightAlign) {
            left = position.x - textWidth;
            right = position.x;
            high = position.y - (size.y);
            low = position.y;
        }

        if (type == 0) {
            // The left edge is inclusive and the right edge exclusive; both vertical edges are
            // inclusive.
            if ((x >= left && x < right)) {
                if ((y >= high && y <= low)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setFontName(String name) {
        fontName = name;
    }

    /**
     * The new string does not appear until onAttach or onDetach calls rebuildIfDirty.
     */
    public void setText(String text) {
        this.text = text;
        this.dirty = true;
    }

    public Vector3 getTranslation() {
        return translation;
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

    public String getText() {
        return text;
    }

    /**
     * Rebuilds into the mesh kept from the last build, so it needs an earlier build. It does not
     * check dirty itself: onDetach checks it, but onAttach calls this unconditionally. Once the
     * buffer has been uploaded it is reset and built once again. Always returns true.
     */
    public boolean rebuildIfDirty(Engine engine) {
        Buffer2 buffer = mesh.getModel();
        if (buffer.isValid()) {

            //free buffer
            buffer.reset();

            //build
            buildMesh(engine, mesh);
        }

        return true;
    }

    public void setTranslation(Vector3 t) {
        //set local
        translation.set(t);
        //send to base text node
        if (children.size() != 0) {
            //use children
            ((TintedActor) children.get(0).getModel()).setTint(translation);
        }
    }

    /**
     * Scans forward from the parser's current event to the first <string> element and returns its
     * text. It returns "" on reaching the enclosing </property> or the end of the document, and a
     * parser exception is swallowed with the same "" result.
     */
    private String readStringProperty(XmlPullParser parser) {

        try {

            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {

                if (event == XmlPullParser.START_TAG) {

                    if (parser.getName().equals("string")) {
                        return parser.nextText();
                    }

                } else if (event == XmlPullParser.END_TAG) {
                    if (parser.getName().equals("property")) {
                        break;
                    }
                }

                event = parser.next();
            }

        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Walks events until the closing </widget> and picks property elements by their name
     * attribute; unknown names are skipped. Any exception returns false, and the fields read so
     * far stay set.
     */
    @Override
    public boolean parseXml(XmlPullParser parser) {

        Rect rc = new Rect();

        try {

            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {

                if (event == XmlPullParser.START_TAG) {

                    if (parser.getName().equals("property")) {

                        // A property with no name attribute gives null here, and the equals calls
                        // below then throw, which the catch turns into false.
                        String name = parser.getAttributeValue(null, "name");

                        // parseBounds fills rc. Its left and top become the anchor, and its right
                        // and bottom become the offset, which onInput uses as the size.
                        if (name.equals("geometry")) {
                            parseBounds(parser, rc);

                            //position reference
                            anchor.x = rc.left;
                            anchor.y = rc.top;

                            //size reference
                            offset.x = rc.right;
                            offset.y = rc.bottom;
                        }

                        if (name.equals("font")) {
                            fontResource = readStringProperty(parser);
                        }

                        if (name.equals("alignment")) {
                            alignment = readStringProperty(parser);
                        }

                        if (name.equals("fontname")) {
                            fontName = readStringProperty(parser);
                        }

                        if (name.equals("text")) {
                            text = readStringProperty(parser);
                        }
                    }

                } else if (event == XmlPullParser.END_TAG) {
                    if (parser.getName().equals("widget")) {
                        break;
                    }
                }

                event = parser.next();
            }

        } catch (Exception e) {
            return false;
        }

        return true;
    }

    public void setAlignment(String alignment) {
        this.alignment = alignment;
    }

    /**
     * Rebuilds only while dirty, so text set since the last build reaches the mesh here.
     */
    @Override
    public void onDetach(Engine engine) {
        if (dirty) {
            rebuildIfDirty(engine);
        }
    }

    /**
     * Multiplies anchor and offset by the scale factors to get position and size, then flips y by
     * subtracting it from x. Example: anchor (10, 20), offset (100, 30), scale 2 and x 800 give
     * position (20, 760) and size (200, 60). hitTest measures its box from position.y - size.y to
     * position.y.
     */
    @Override
    public void onInput(int type, int x, float scaleX, float scaleY) {

        //get position
        Vector2 pos = getAnchor();
        Vector2 brc = getOffset();

        //calculate new position
        Vector2 np = new Vector2();
        Vector2 ns = new Vector2();

        //scale to screen size
        ns.x = brc.x * scaleX;
        ns.y = brc.y * scaleY;

        //scale to screen size
        np.x = pos.x * scaleX;
        np.y = pos.y * scaleY;

        //invert y coord!
        np.y = x - np.y;

        //set position
        setPosition(np.x, np.y);
        setSize(ns.x, ns.y);

        //update current scaling
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    /**
     * Reuses a font already registered under fontName. Otherwise it loads the raw resource named
     * by fontResource and looks fontName up again. Either way it calls retainFont and builds a
     * material from the shader and the font texture. Returns false if loading fails or the loaded
     * resource does not register fontName.
     */
    @Override
    public boolean buildView(Context context, Engine eng, ShaderProgram sp) {

        //look for font
        font = eng.getFontManager().getFont(this.fontName);

        //do we have a font still
        if (font != null) {

            //increment
            eng.getFontManager().retainFont(this.fontName);
            //build a new material again
            material = eng.getSceneRegistry().addIncrementalElement(sp, font.getTexture());

            //it worked
            return true;

        } else {

            //load font
            BitmapFontLoader fontLoader = new BitmapFontLoader(context, eng);

            //get id
            int id1 = context.getResources().getIdentifier(
                fontResource,
                "raw",
                context.getPackageName()
            );

            //load font
            if (!fontLoader.loadFont(id1)) {
                // The loader is released on both outcomes before control leaves this branch.
                fontLoader.release();
                return false;
            } else {
                fontLoader.release();
            }

            //look for font loaded
            font = eng.getFontManager().getFont(this.fontName);

            //do we have font now
            if (font == null) {
                return false;
            }

            //increment
            eng.getFontManager().retainFont(this.fontName);
            //build a new material again
            material = eng.getSceneRegistry().addIncrementalElement(sp, font.getTexture());
        }

        return true;
    }

    /**
     * The texture comes from the font in buildView, so the array passed in is ignored and the call
     * always succeeds.
     */
    @Override
    public boolean setTextures(SceneElement[] te) {
        return true;
    }

    @Override
    public void onKey(int key, int type, int index) {
    }

    /**
     * Builds and uploads glyphs into the shared "SimpleTxt" model, then adds a text node with the
     * font material to the scene. That node becomes children[0], which setTranslation tints.
     * Requires font and material from buildView.
     */
    @Override
    public boolean attachSprite(Engine eng, Scene st) {

        //get model
        ModelNode pool = eng.getBufferRenderer().loadModel("SimpleTxt");
        buildMeshAndUpload(eng, pool);
        // Glyph vertices are laid out from the origin, not from position, so the position is
        // stored in the node's position.
        pool.position[0] = position.x;
        pool.position[1] = position.y;

        //build a node for it
        app.scene.node.ModelNode node = eng.getSceneManager().createTextureNode(pool, material);
        //add node to group
        st.addNode(node);
        //add to child list
        children.add(node);

        return true;
    }

    /**
     * Same as attachSprite, but the node goes under a group node instead of a scene.
     */
    @Override
    public boolean attachModel(Engine eng, GroupNode st) {

        //get model
        ModelNode pool = eng.getBufferRenderer().loadModel("SimpleTxt");
        //build mesh data
        buildMeshAndUpload(eng, pool);
        pool.position[0] = position.x;
        pool.position[1] = position.y;

        //build a node for it
        app.scene.node.ModelNode node = eng.getSceneManager().createTextureNode(pool, material);
        //add node to group
        st.addChild(node);
        //add to child list
        children.add(node);

        return true;
    }

    public void setFont(BitmapFont font) {
        this.font = font;
    }

    /**
     * Rebuilds without checking dirty; mesh must already exist from attachSprite or attachModel,
     * or getModel is called on null.
     */
    @Override
    public void onAttach(Engine eng) {
        rebuildIfDirty(eng);
    }

    /**
     * Runs two passes over the text. The first sums each drawn character's advance plus kerning,
     * scaled by size.x, into prewidth, which sets the alignment shift. The second writes six
     * interleaved vertices per character, advancing the cursor the same way, so textWidth ends as
     * the cursor after the last drawn glyph on the last line. It then writes the indices and calls
     * update on the model. buildMeshAndUpload is the same but calls upload instead.
     */
    public boolean buildMesh(Engine eng, ModelNode mesh) {

        //Create vertex and index data
        float psfX = 1.0f / font.getWidth();
        float psfY = 1.0f / font.getHeight();
        boolean aligned = alignment.equalsIgnoreCase("justify");
        boolean aligned2 = alignment.equalsIgnoreCase("right");
        float offsetBegin = 0.0f;
        float prewidth = 0;
        float x = 0.0f;
        float y = 0.0f;

        //get length
        int length = text.length();

        //measure length
        for (int i = 0; i < length; i++) {

            //get c
            char c = text.charAt(i);

            //map right single quotation mark to apostrophe
            if (c == 0x2019) {
                c = '\'';
            }

            //line breaks add no width
            if (c == '\n') {
                continue;
            }

            //get c2
            int c2 = -1;
            if (i < length - 1) {
                c2 = text.charAt(i + 1);
            }

            //map right single quotation mark to apostrophe
            if (c2 == 0x2019) {
                c2 = '\'';
            }

            FontChar ch = font.getChar(c);
            // A character the font lacks adds no width and writes no vertices.
            if (ch != null) {

                FontKerning kn = font.getKerning(c, c2);
                // Advance and kerning are in font units divided by getScale, then multiplied by
                // size.x. Example: advance 40, scale 32 and size.x 16 give 20.
                float kv = kn == null ? 0.0f : (float) kn.amount / (float) font.getSize();

                prewidth += ((float) ch.xadvance / font.getSize()) * size.x + kv * size.x;
            }
        }

        //add center offset
        if (aligned) {
            offsetBegin = prewidth / 2;
        } else if (aligned2) {
            offsetBegin = prewidth;
        } else {
            offsetBegin = 0.0f;
        }

        //calculate buffer length
        mesh.getModel().getAttributes().add(new String("V"), 1, 4, 3);
        mesh.getModel().getAttributes().add(new String("T"), 4, 4, 2);

        //allocate buffer
        mesh.getModel().getVertices().allocate(mesh.getModel().getAttributes().getVertexSize() * 6 * length);
        VertexWriter vw = mesh.getModel().getVertices();

        //generate vertex data
        for (int i = 0; i < length; i++) {

            //get c
            char c = text.charAt(i);

            //map right single quotation mark to apostrophe
            if (c == 0x2019) {
                c = '\'';
            }

            //line break: move down one line and back to the start
            if (c == '\n') {
                // A newline moves the cursor down one scaled line height and back to x 0, and
                // writes no vertices.
                y -= ((float) font.getLineHeight() / font.getSize()) * size.y;
                x = 0;
                continue;
            }

            //get c2
            int c2 = -1;
            if (i < length - 1) {
                c2 = text.charAt(i + 1);
            }

            //map right single quotation mark to apostrophe
            if (c2 == 0x2019) {
                c2 = '\'';
            }

            FontChar ch = font.getChar(c);
            if (ch != null) {

                FontKerning kn = font.getKerning(c, c2);
                float kv = kn == null ? 0.0f : (float) kn.amount / (float) font.getSize();

                for (int n = 0; n < 6; n++) {

                    // Attributes are interleaved: every attribute of one corner is written before
                    // the next corner starts.
                    for (int d = 0; d < mesh.getModel().getAttributes().getAttributeCount(); d++) {

                        //get vertex attribute type
                        int type = mesh.getModel().getAttributes().getAttribute(d).type;

                        //write vertex data
                        if (type == 1) {
                            float finalX = ((float) ch.width / font.getSize());
                            float finalY = ((float) ch.height / font.getSize());
                            float offx = ((float) ch.xoffset / font.getSize());
                            float offy = ((float) ch.yoffset / font.getSize());
                            float offh = ((float) font.getLineHeight() / font.getSize());
                            // offse is the font scale minus the glyph height, in font units
                            // divided by scale.
                            float offse = ((float) font.getSize() - ch.height) / font.getSize();

                            float posy = y - offy * size.y;
                            // addx is the quad's bottom edge. It starts at the line's y, is
                            // lowered by offsetY and by one line height, and is raised by offse,
                            // all scaled by size.y; the quad's top is addx plus finalY * size.y.
                            float addx = posy + offse * size.y - offh * size.y;

                            int j = n * 3;
                            //left from center + left from cursor - center
                            vw.put(finalX * glyphVertices[j] * size.x + x + offx * size.x - offsetBegin);
                            vw.put(finalY * glyphVertices[j + 1] * size.y + addx);
                            vw.put(glyphVertices[j + 2]);
                        } else if (type == 4) {
                            int j = n * 2;
                            // Selects the glyph's atlas rectangle. Example: texX 64, texWidth 16,
                            // page width 256 and u 1 give (64 + 16) / 256 = 0.3125.
                            vw.put((ch.x + (ch.width * glyphTexCoords[j])) * psfX);
                            vw.put((ch.y + (ch.height * glyphTexCoords[j + 1])) * psfY);
                        }
                    }
                }

                //add to cursor
                x += ((float) ch.xadvance / font.getSize()) * size.x + kv * size.x;
                //set width of text
                textWidth = x;
            }
        }

        //reset position to start
        vw.rewind();

        //alloc main buffer
        ByteBuffer bb = ByteBuffer.allocateDirect(glyphIndices.length * 2 * length);
        bb.order(ByteOrder.nativeOrder());

        //convert to short
        mesh.getModel().indices = bb.asShortBuffer();

        //add indices
        for (int i = 0; i < length; i++) {
            short idx[] = new short[glyphIndices.length];
            for (int j = 0; j < glyphIndices.length; j++) {
                // Character i gets indices 6i to 6i+5; for example, the third character gets 12 to
                // 17. The short cast wraps values past 32767.
                idx[j] = (short) (glyphIndices[j] + glyphIndices.length * i);
            }
            mesh.getModel().indices.put(idx);
        }

        //reset
        ((Buffer) mesh.getModel().indices).position(0);

        //done
        mesh.getModel().update();
        // Kept so that rebuildIfDirty can later rebuild into the same model.
        this.mesh = mesh;

        //make sure that the text width remains the full size
        //if it was too small at the loading stage or the text
        //is too small
        if (textWidth < size.x) {
            // With this floor, hitTest's box is never narrower than the element's size.
            textWidth = size.x;
        }

        //set clean
        this.dirty = false;
        return true;
    }

    /**
     * Produces the same layout, vertices and indices as buildMesh but finishes with upload;
     * attachSprite and attachModel use it for the first build.
     */
    public boolean buildMeshAndUpload(Engine eng, ModelNode mesh) {

        //Create vertex and index data
        float psfX = 1.0f / font.getWidth();
        float psfY = 1.0f / font.getHeight();
        boolean aligned = alignment.equalsIgnoreCase("justify");
        boolean aligned2 = alignment.equalsIgnoreCase("right");
        float offsetBegin = 0.0f;
        float prewidth = 0;
        float x = 0.0f;
        float y = 0.0f;

        //get length
        int length = text.length();

        //measure length
        for (int i = 0; i < length; i++) {

            //get c
            char c = text.charAt(i);

            //map right single quotation mark to apostrophe
            if (c == 0x2019) {
                c = '\'';
            }

            //line breaks add no width
            if (c == '\n') {
                continue;
            }

            //get c2
            int c2 = -1;
            if (i < length - 1) {
                c2 = text.charAt(i + 1);
            }

            //map right single quotation mark to apostrophe
            if (c2 == 0x2019) {
                c2 = '\'';
            }

            FontChar ch = font.getChar(c);
            if (ch != null) {

                FontKerning kn = font.getKerning(c, c2);
                float kv = kn == null ? 0.0f : (float) kn.amount / (float) font.getSize();

                prewidth += ((float) ch.xadvance / font.getSize()) * size.x + kv * size.x;
            }
        }

        //add center offset
        if (aligned) {
            offsetBegin = prewidth / 2;
        } else if (aligned2) {
            offsetBegin = prewidth;
        } else {
            offsetBegin = 0.0f;
        }

        //calculate buffer length
        mesh.getModel().getAttributes().add(new String("V"), 1, 4, 3);
        mesh.getModel().getAttributes().add(new String("T"), 4, 4, 2);

        //allocate buffer
        mesh.getModel().getVertices().allocate(mesh.getModel().getAttributes().getVertexSize() * 6 * length);
        VertexWriter vw = mesh.getModel().getVertices();

        //generate vertex data
        for (int i = 0; i < length; i++) {

            //get c
            char c = text.charAt(i);

            //map right single quotation mark to apostrophe
            if (c == 0x2019) {
                c = '\'';
            }

            //line break: move down one line and back to the start
            if (c == '\n') {
                y -= ((float) font.getLineHeight() / font.getSize()) * size.y;
                x = 0;
                continue;
            }

            //get c2
            int c2 = -1;
            if (i < length - 1) {
                c2 = text.charAt(i + 1);
            }

            //map right single quotation mark to apostrophe
            if (c2 == 0x2019) {
                c2 = '\'';
            }

            FontChar ch = font.getChar(c);
            if (ch != null) {

                FontKerning kn = font.getKerning(c, c2);
                float kv = kn == null ? 0.0f : (float) kn.amount / (float) font.getSize();

                for (int n = 0; n < 6; n++) {

                    for (int d = 0; d < mesh.getModel().getAttributes().getAttributeCount(); d++) {

                        //get vertex attribute type
                        int type = mesh.getModel().getAttributes().getAttribute(d).type;

                        //write vertex data
                        if (type == 1) {
                            float finalX = ((float) ch.width / font.getSize());
                            float finalY = ((float) ch.height / font.getSize());
                            float offx = ((float) ch.xoffset / font.getSize());
                            float offy = ((float) ch.yoffset / font.getSize());
                            float offh = ((float) font.getLineHeight() / font.getSize());
                            float offse = ((float) font.getSize() - ch.height) / font.getSize();

                            float posy = y - offy * size.y;
                            float addx = posy + offse * size.y - offh * size.y;

                            int j = n * 3;
                            //left from center + left from cursor - center
                            vw.put(finalX * glyphVertices[j] * size.x + x + offx * size.x - offsetBegin);
                            vw.put(finalY * glyphVertices[j + 1] * size.y + addx);
                            vw.put(glyphVertices[j + 2]);
                        } else if (type == 4) {
                            int j = n * 2;
                            vw.put((ch.x + (ch.width * glyphTexCoords[j])) * psfX);
                            vw.put((ch.y + (ch.height * glyphTexCoords[j + 1])) * psfY);
                        }
                    }
                }

                //add to cursor
                x += ((float) ch.xadvance / font.getSize()) * size.x + kv * size.x;
                //set width of text
                textWidth = x;
            }
        }

        //reset position to start
        vw.rewind();

        //alloc main buffer
        ByteBuffer bb = ByteBuffer.allocateDirect(glyphIndices.length * 2 * length);
        bb.order(ByteOrder.nativeOrder());

        //convert to short
        mesh.getModel().indices = bb.asShortBuffer();

        //add indices
        for (int i = 0; i < length; i++) {
            short idx[] = new short[glyphIndices.length];
            for (int j = 0; j < glyphIndices.length; j++) {
                idx[j] = (short) (glyphIndices[j] + glyphIndices.length * i);
            }
            mesh.getModel().indices.put(idx);
        }

        //reset
        ((Buffer) mesh.getModel().indices).position(0);

        //done
        mesh.getModel().upload();
        // Kept for later rebuilds through rebuildIfDirty, which use buildMesh.
        this.mesh = mesh;

        //make sure that the text width remains the full size
        //if it was too small at the loading stage or the text
        //is too small
        if (textWidth < size.x) {
            textWidth = size.x;
        }

        //set clean
        this.dirty = false;
        // Always returns true; a null font, alignment or text throws earlier instead.
        return true;
    }
}
