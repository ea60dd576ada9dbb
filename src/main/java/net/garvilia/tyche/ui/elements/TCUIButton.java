/*
 * Draws a two-state button as one quad, with the position and size baked into its vertices.
 * parseXml reads the geometry and texture name, and onInput scales the geometry into screen
 * position and size. buildView loads the texture and finds or creates a material named after it.
 * attachSprite or attachModel then write the quad into the shared "SimpleBtn" model and add a node
 * for it. A press flips the toggled state and stores 0.5 or 0 in the model's texture offset, so
 * onKey and setToggled need the mesh built first.
 */
package net.garvilia.tyche.ui.elements;

import android.content.Context;
import android.graphics.Rect;

import com.badlogic.gdx.math.Vector2;

import graphics.mesh.VertexWriter;
import app.core.Engine;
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

public class TCUIButton extends BaseView {

    /**
     * Set by a press inside the button and cleared by any type 1 event, so holding down toggles
     * only once.
     */
    public boolean pressed = false;
    public String textureName = null;
    public boolean toggled = false;
    public ModelNode mesh = null;

    /**
     * A unit quad as two triangles; buildMesh scales it by size and moves it to position.
     */
    public final float vertices[] = {
        0.0f, 1.0f,  0.0f,
        0.0f, 0.0f,  0.0f,
        1.0f, 1.0f,  0.0f,

        0.0f, 0.0f,  0.0f,
        1.0f, 0.0f,  0.0f,
        1.0f, 1.0f,  0.0f
    };

    /**
     * u spans only 0 to 0.5, the left half of the texture, and v is 0 at the quad's top.
     */
    public final float texCoords[] = {
        0.0f, 0.0f,
        0.0f, 1.0f,
        0.5f, 0.0f,

        0.0f, 1.0f,
        0.5f, 1.0f,
        0.5f, 0.0f
    };

    public final short indices[] = {
        0, 1, 2, 3, 4, 5
    };

    public SceneElement material = null;

    public TCUIButton(String Name) {
        setLabel(Name);
    }

    /**
     * Returns the text of the first <string> before the closing </property>, or "" at that point,
     * at the end of the document or on a parser exception.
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
     * Reads only the geometry and texture properties, up to the closing </widget>. Any exception
     * returns false, including the one from a property with no name attribute.
     */
    @Override
    public boolean parseXml(XmlPullParser parser) {

        Rect rc = new Rect();

        try {

            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {

                if (event == XmlPullParser.START_TAG) {

                    if (parser.getName().equals("property")) {

                        String name = parser.getAttributeValue(null, "name");
                        if (name.equals("geometry")) {
                            parseBounds(parser, rc);

                            //position reference
                            anchor.x = rc.left;
                            anchor.y = rc.top;

                            //size reference
                            offset.x = rc.right;
                            offset.y = rc.bottom;
                        }

                        if (name.equals("texture")) {
                            textureName = readStringProperty(parser);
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

    /**
     * Loads the texture from drawables under its own name if it is not already known; returns
     * false only if that load fails. The material is keyed by textureName + "_MAT", so buttons
     * sharing a texture share one material, created by the first.
     */
    @Override
    public boolean buildView(Context context, Engine eng, ShaderProgram sp) {

        Texture text = eng.getTextureManager().getTexture(textureName);

        //check if we already loaded this texture
        if (text == null) {
            text = eng.getTextureManager().loadDrawable(textureName, textureName);
            if (text == null) {
                return false;
            }
        }

        TextureBinding binding = new TextureBinding(text, 0);

        material = eng.getSceneRegistry().getElement(textureName + "_MAT");

        if (material == null) {
            //build a new material again
            material = eng.getSceneRegistry().addElement(textureName + "_MAT", sp, binding);
        }
        return true;
    }

    /**
     * Always reports failure, whatever array is passed in.
     */
    @Override
    public boolean setTextures(SceneElement[] te) {
        return false;
    }

    /**
     * Here y is flipped from the bottom edge. Example: anchor (10, 20), offset (100, 30), scale 2
     * and x 800 give position (20, 800 - (40 + 60)) = (20, 700) and size (200, 60). The scale
     * factors are not stored.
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
        np.y = x - (np.y + ns.y);

        //set position
        setPosition(np.x, np.y);
        setSize(ns.x, ns.y);
    }

    /**
     * Does nothing until a mesh has been built.
     */
    @Override
    public void onAttach(Engine eng) {
        if (mesh != null) {
            mesh.isActive();
        }
    }

    /**
     * position must already be set by onInput, because buildMesh bakes it into the vertices of the
     * shared "SimpleBtn" model.
     */
    @Override
    public boolean attachSprite(Engine eng, Scene st) {

        //get model
        ModelNode pool = eng.getBufferRenderer().loadModel("SimpleBtn");
        buildMesh(eng, pool);

        //build a node for it
        app.scene.node.ModelNode node = eng.getSceneManager().createSpriteNode(pool, material);
        //add node to group
        st.addNode(node);
        //add to child list
        children.add(node);

        return true;
    }

    @Override
    public boolean attachModel(Engine eng, GroupNode st) {

        //get model
        ModelNode pool = eng.getBufferRenderer().loadModel("SimpleBtn");
        //build mesh data
        buildMesh(eng, pool);

        //build a node for it
        app.scene.node.ModelNode node = eng.getSceneManager().createSpriteNode(pool, material);
        //add node to group
        st.addChild(node);
        //add to child list
        children.add(node);

        return true;
    }

    /**
     * Writes six interleaved vertices and six indices, then uploads. Example: position (20, 700)
     * and size (200, 60) place the quad at x 20..220, y 700..760.
     */
    public boolean buildMesh(Engine eng, ModelNode mesh) {

        //calculate buffer length
        mesh.getModel().getAttributes().add(new String("V"), 1, 4, 3);
        mesh.getModel().getAttributes().add(new String("T"), 4, 4, 2);

        //allocate buffer
        mesh.getModel().getVertices().allocate(mesh.getModel().getAttributes().getVertexSize() * 6);
        VertexWriter vw = mesh.getModel().getVertices();

        //fill it
        for (int n = 0; n < 6; n++) {

            for (int i = 0; i < mesh.getModel().getAttributes().getAttributeCount(); i++) {

                //get vertex attribute type
                int type = mesh.getModel().getAttributes().getAttribute(i).type;

                //write vertex data
                if (type == 1) {

                    int j = n * 3;
                    vw.put(vertices[j] * size.x + position.x);
                    vw.put(vertices[j + 1] * size.y + position.y);
                    vw.put(vertices[j + 2]);

                } else if (type == 4) {
                    int j = n * 2;
                    vw.put(texCoords[j]);
                    vw.put(texCoords[j + 1]);
                }
            }
        }

        //reset position to start
        vw.rewind();

        //alloc main buffer
        ByteBuffer bb = ByteBuffer.allocateDirect(indices.length * 2);
        bb.order(ByteOrder.nativeOrder());

        //convert to short
        mesh.getModel().indices = bb.asShortBuffer();

        //add indices
        mesh.getModel().indices.put(indices);
        //reset
        ((Buffer) mesh.getModel().indices).position(0);

        //done
        mesh.getModel().upload();
        this.mesh = mesh;

        return true;
    }

    /**
     * mesh must have been built by an attach call; before that it is null.
     */
    public void setToggled(boolean toggled) {
        this.toggled = toggled;

        if (toggled) {
            mesh.textureOffset[0] = 0.5f;
        } else {
            mesh.textureOffset[0] = 0.0f;
        }
    }

    /**
     * The box runs from position to position + size, with the right edge exclusive and the other
     * edges inclusive. A type 0 event inside it flips toggled once and sets pressed, which blocks
     * further type 0 toggles until a type 1 event.
     */
    @Override
    public void onKey(int type, int x, int y) {

        //check if this is for us
        float left = position.x;
        float right = position.x + size.x;
        float top = position.y;
        float bottom = position.y + size.y;

        if (type == 0 && !pressed) {
            if ((x >= left && x < right)) {
                if ((y >= top && y <= bottom)) {

                    //toggle button state
                    toggled = !toggled;
                    pressed = true;

                    //select the texture half for the new state
                    if (toggled) {
                        mesh.textureOffset[0] = 0.5f;
                    } else {
                        mesh.textureOffset[0] = 0.0f;
                    }
                }
            }
        } else if (type == 1) {
            // Any type 1 event clears pressed, wherever it happens.
            pressed = false;
        }
    }
}
