/*
 * Draws a textured rectangle for a UI layout. parseXml reads the widget's geometry, texture name
 * and optional atlas settings from XML, and buildView then resolves the texture and a material
 * shared through the scene registry. attachSprite or attachModel builds a six-vertex quad and
 * wraps it in a sprite node added to a scene or a group. onInput turns the layout geometry into a
 * screen position and size with Y pointing up, and buildMesh bakes that position and size straight
 * into the vertex positions, so both must be set before attaching. The UV scale and offset fields
 * choose which part of the texture is shown.
 */
package net.garvilia.tyche.ui.elements;

import android.content.Context;
import android.graphics.Rect;

import com.badlogic.gdx.math.Vector2;

import app.core.Engine;
import graphics.mesh.VertexWriter;
import app.scene.SceneElement;
import app.render.node.ModelNode;
import app.scene2.Scene;
import app.scene.node.GroupNode;
import app.res.shader.ShaderProgram;
import app.sprite.Texture;
import app.sprite.TextureBinding;
import app.ui2.BaseView;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.xmlpull.v1.XmlPullParser;

public class TCUIImage extends BaseView {

    /**
     * Filled from the texture property; buildView uses it both as the texture lookup name and as
     * the prefix of the material's registry key.
     */
    public String textureName = null;

    /**
     * Holds the model filled by the most recent attachSprite or attachModel call, and stays null
     * until one of them runs.
     */
    public ModelNode mesh = null;
    /**
     * Six x,y,z triples forming two triangles over the unit square 0..1. buildMesh multiplies them
     * by size and adds position, so corner (1,1) with size (200,100) and position (20,860) lands
     * at (220,960).
     */
    public final float[] vertices = new float[]{ 0, 1,0, 0, 0,0, 1, 1,0, 0, 0,0, 1, 0,0, 1, 1,0 };
    /**
     * One u,v pair per vertex; v is 0 where the vertex y is 1 and 1 where y is 0, so v runs
     * opposite to the quad's y axis.
     */
    public final float[] uvs = new float[]{ 0,0, 0,1, 1,0, 0,1, 1,1, 1,0 };
    /**
     * Each vertex is used exactly once, so the indices are just 0 to 5 in order.
     */
    public final short[] indices = new short[]{ 0,1,2, 3,4,5 };

    /**
     * Set by buildView and passed to createSpriteNode when attaching.
     */
    public SceneElement material = null;

    // tmode - float or int
    // twidth|theight - the values times 100 if int
    // toffset[XY] - ditto as scaling factor
    public float widthScale = 1.0f, heightScale = 1.0f;
    /**
     * buildMesh writes each texture coordinate as offset + uv * scale; with widthScale 0.5 and
     * offsetX 0.25, u runs from 0.25 to 0.75, the middle half of the texture.
     */
    public float offsetX = 0.0f, offsetY = 0.0f;

    // change uv scaling and scene texture
    public void setMaterial(SceneElement texture) {
        // Only replaces the field, which attachSprite and attachModel read when they create the
        // node.
        material = texture;
    }
    public void setOffset2(float ofst_x, float ofst_y) {
        // Like setScale, this takes effect only when buildMesh next writes the UVs, so it must be
        // called before attaching.
        offsetX = ofst_x;
        offsetY = ofst_y;
    }
    public void setScale(float width, float height) {
        widthScale = width;
        heightScale = height;
    }

    // accessors
    public SceneElement getMaterial() {
        return material;
    }

    /**
     * Starting at the current event, advances to the first string start tag and returns its text,
     * leaving the parser on that tag's end. Returns an empty string if the enclosing property
     * closes first, if the document ends, or if the parser throws.
     */
    private String readStringProperty(XmlPullParser p) {
        try {
            int etype = p.getEventType();
            while (etype != XmlPullParser.END_DOCUMENT) {
                switch (etype) {
                    case XmlPullParser.START_DOCUMENT:
                    case XmlPullParser.END_DOCUMENT: {
                        break;
                    }
                    case XmlPullParser.START_TAG: {
                        if (p.getName().equals("string")) {
                            return p.nextText();
                        }
                        break;
                    }
                    case XmlPullParser.END_TAG: {
                        if (p.getName().equals("property")) {
                            return "";
                        }
                        break;
                    }
                    case XmlPullParser.TEXT: {
                        break;
                    }
                    default:
                        break;
                }
                etype = p.next();
            }
        } catch (Exception e) {

        }
        return "";
    }

    /**
     * Reads atlas settings until the tatlas property's end tag, writing directly into the scale
     * and offset fields. Values count as hundredths unless a tmode of float has already been read,
     * so tmode must come before the values it should affect: twidth 150 gives 1.5 in int mode but
     * 150.0 after tmode float. A parse error stops reading and keeps the fields already written.
     */
    private void readAtlasProperties(XmlPullParser p) {
        try {
            int etype = p.getEventType();
            String result = "";
            boolean intMode = true;
            while (etype != XmlPullParser.END_DOCUMENT) {
                switch (etype) {
                    case XmlPullParser.START_DOCUMENT:
                    case XmlPullParser.END_DOCUMENT: {
                        break;
                    }
                    case XmlPullParser.START_TAG: {
                        if (p.getName().equals("twidth")) {
                            result = p.nextText();
                            if (intMode)
                                widthScale = (float) Integer.parseInt(result) / 100.0f;
                            else
                                widthScale = Float.parseFloat(result);
                        }
                        if (p.getName().equals("theight")){
                            result = p.nextText();
                            if (intMode)
                                heightScale = (float) Integer.parseInt(result) / 100.0f;
                            else
                                heightScale = Float.parseFloat(result);
                        }
                        if (p.getName().equals("toffsetx")){
                            result = p.nextText();
                            if (intMode)
                                offsetX = (float) Integer.parseInt(result) / 100.0f;
                            else
                                offsetX = Float.parseFloat(result);
                        }
                        if (p.getName().equals("toffsety")){
                            result = p.nextText();
                            if (intMode)
                                offsetY = (float) Integer.parseInt(result) / 100.0f;
                            else
                                offsetY = Float.parseFloat(result);
                        }
                        if (p.getName().equals("tmode")) {
                            // Any other tmode text leaves int mode on, and once switched off it
                            // stays off for the rest of this property.
                            if (p.nextText().equalsIgnoreCase("float"))
                                intMode = false;
                        }
                        break;
                    }
                    case XmlPullParser.END_TAG: {
                        // Returning here leaves the parser on the property end tag, and parseXml's
                        // loop steps past it.
                        if (p.getName().equals("property")) {
                            return;
                        }
                        break;
                    }
                    case XmlPullParser.TEXT: {
                        break;
                    }
                    default:
                        break;
                }
                etype = p.next();
            }
        } catch (Exception e) {

        }
    }

    // Overrides -------------------------------------------------------------------------------------------------------------------------------------------------

    public TCUIImage(String name) {
        // Scale 1 and offset 0 map the UVs onto the whole texture until a tatlas property or a
        // setter changes them.
        setLabel(name);
        widthScale = 1.0f;
        heightScale = 1.0f;
        offsetX = 0.0f;
        offsetY = 0.0f;
    }

    /**
     * Walks events from the current position and returns true at the widget end tag, or also when
     * the document ends first. It returns false if any exception escapes, which includes a
     * property start tag with no name attribute, since pname is then null.
     */
    @Override
    public boolean parseXml(XmlPullParser p) {
        Rect geometry = new Rect();
        try {
            // assume initial tag has already been found
            int etype = p.getEventType();
            while (etype != XmlPullParser.END_DOCUMENT) {
                switch (etype) {
                    case XmlPullParser.START_DOCUMENT:
                    case XmlPullParser.END_DOCUMENT: {
                        break;
                    }
                    case XmlPullParser.START_TAG: {
                        if (p.getName().equals("property")) {
                            // read the attributes of the property
                            String pname = p.getAttributeValue(null, "name");
                            if (pname.equals("geometry")) {
                                // add x & y to anchor, width & height to offset
                                parseBounds(p, geometry);
                                // onInput later scales offset into the size, so right and bottom
                                // act as an extent rather than a far corner.
                                anchor.x = geometry.left;
                                anchor.y = geometry.top;
                                offset.x = geometry.right;
                                offset.y = geometry.bottom;
                            }
                            else if (pname.equals("texture")) {
                                // Leaves textureName empty when the property has no string child.
                                textureName = readStringProperty(p);
                            }
                            else if (pname.equals("tatlas")) {
                                readAtlasProperties(p);
                            }
                        }
                        break;
                    }
                    case XmlPullParser.END_TAG: {
                        if (p.getName().equals("widget")) {
                            return true;
                        }
                        break;
                    }
                    case XmlPullParser.TEXT: {
                        break;
                    }
                    default:
                        break;
                }
                etype = p.next();
            }
        }
        catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Ignores the array and returns false; the texture comes only from textureName in buildView.
     */
    @Override
    public boolean setTextures(SceneElement[] textures) {
        return false;
    }

    /**
     * Looks in the texture manager first and falls back to loading a drawable under the same name,
     * returning false only when both give null. The shader is used only when no element is
     * registered under textureName + "_MAT", so views sharing a texture reuse one material.
     */
    @Override
    public boolean buildView(Context context, Engine engine, ShaderProgram shader) {
        // create the sprite texture
        Texture tex = engine.getTextureManager().getTexture(textureName);
        if (tex == null)
            if ((tex = engine.getTextureManager().loadDrawable(textureName, textureName)) == null)
                return false;
        TextureBinding tb = new TextureBinding(tex, 0);
        material =
                engine.getSceneRegistry().getElement(textureName + "_MAT");
        if (material == null) {
            material =
                engine.getSceneRegistry().addElement(
                textureName + "_MAT", shader, tb);
        }
        return true;
    }

    @Override
    public void onAttach(Engine engine) {
        // mesh is set only by the attach methods, so before either runs this does nothing.
        if (mesh != null)
            mesh.isActive();
    }

    /**
     * Loads a SimpleImage model, fills it through buildMesh and wraps it with material in a sprite
     * node that is added to the scene and to children. material comes from buildView, so buildView
     * must run first. Each call fills a new model and replaces mesh.
     */
    @Override
    public boolean attachSprite(Engine engine, Scene scene) {
        ModelNode imageMesh = engine.getBufferRenderer().loadModel("SimpleImage");
        buildMesh(engine, imageMesh);
        mesh = imageMesh;
        // create a scene element
        app.scene.node.ModelNode vcn = engine.getSceneManager().createSpriteNode(imageMesh, material);
        scene.addNode(vcn);
        children.add(vcn);
        return true;
    }

    /**
     * Same steps as attachSprite, except that the node goes under parentGroup rather than into a
     * scene.
     */
    @Override
    public boolean attachModel(Engine engine, GroupNode parentGroup) {
        ModelNode imageMesh = engine.getBufferRenderer().loadModel("SimpleImage");
        buildMesh(engine, imageMesh);
        mesh = imageMesh;
        // create a scene element
        app.scene.node.ModelNode vcn = engine.getSceneManager().createSpriteNode(imageMesh, material);
        parentGroup.addChild(vcn);
        children.add(vcn);
        return true;
    }

    /**
     * Declares position and texture attributes, fills six interleaved vertices, adds an index
     * buffer, uploads the model and always returns true; engine is not read.
     */
    public boolean buildMesh(Engine engine, ModelNode mesh) {
        final int interleaving = 2;
        VertexWriter vBuffer;
        int tIdx;
        int vertexCount;
        int stride;
        // attribute usages: 1 = position, 4 = texture coordinates
        mesh.getModel().getAttributes().add(new String("V"), 1, 4, 3);
        mesh.getModel().getAttributes().add(new String("T"), 4, 4, interleaving);
        // prepare a vertex buffer
        vertexCount = 6;
        // The allocation is stride times six, so the loop has to write every declared attribute
        // for every vertex to fill it.
        stride = mesh.getModel().getAttributes().getVertexSize();
        mesh.getModel().getVertices().allocate(stride * vertexCount);
        vBuffer = mesh.getModel().getVertices();
        tIdx = 0;
        for (int v = 0; v < vertexCount; v++) {
            // write position and texture coordinates for each vertex
            for (int i = 0; i < mesh.getModel().getAttributes().getAttributeCount(); i++) {
                int usage = mesh.getModel().getAttributes().getAttribute(i).type;
                switch (usage) {
                    case 1: {
                        // Positions are absolute: the unit quad is stretched to size and moved to
                        // position, and this class never sets the mesh's own position.
                        vBuffer.put((vertices[tIdx * 3]) * size.x + position.x);
                        vBuffer.put((vertices[tIdx * 3 + 1]) * size.y + position.y);
                        vBuffer.put(vertices[tIdx * 3 + 2]);
                    }
                    break;
                    case 4: {
                        vBuffer.put(offsetX + uvs[tIdx * interleaving]
                                * widthScale);
                        vBuffer.put(offsetY + uvs[tIdx * interleaving + 1]
                                * heightScale);
                    }
                    break;
                }
            }
            ++tIdx;
        }
        // Rewinding lets the upload read the vertices from the first float.
        vBuffer.rewind();
        // prepare an index buffer
        ByteBuffer ibStore = ByteBuffer.allocateDirect(indices.length * 2);
        ibStore.order(ByteOrder.nativeOrder());
        mesh.getModel().indices = ibStore.asShortBuffer();
        mesh.getModel().indices.put(indices);
        ((Buffer) mesh.getModel().indices).position(0);
        mesh.getModel().upload();
        // done
        return true;
    }

    /**
     * Ignores touchID and recomputes layout, scaling anchor and offset to screen pixels and giving
     * a Y-up position at the element's bottom-left corner. Example: viewHeight 1000, anchor
     * (10,20), offset (100,50) and scales of 2 give size (200,100) and position (20, 1000 - (40 +
     * 100)) = (20,860).
     */
    @Override
    public void onInput(int touchID, int viewHeight, float scrxScale, float scryScale) {
        Vector2 anc = getAnchor();
        Vector2 ofs = getOffset();
        // convert to screen co-ordinates
        Vector2 adjAnchor = new Vector2();
        Vector2 adjOffset = new Vector2();
        adjOffset.x = ofs.x * scrxScale;
        adjOffset.y = ofs.y * scryScale;
        adjAnchor.x = anc.x * scrxScale;
        // Adding the scaled height before flipping makes the result the bottom edge, which fits a
        // quad that grows upward from position.
        adjAnchor.y = anc.y * scryScale + adjOffset.y;
        // flip y for Y+ up
        adjAnchor.y = viewHeight - adjAnchor.y;
        // save values
        setPosition(adjAnchor.x, adjAnchor.y);
        // buildMesh reads position and size at the moment it runs.
        setSize(adjOffset.x, adjOffset.y);
    }

    /**
     * Key events are ignored.
     */
    @Override
    public void onKey(int keyCode, int keyUpDown, int keyFlags) {

    }


}
