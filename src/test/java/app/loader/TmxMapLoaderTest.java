/*
 * Loads a Tiled TMX map from the "maps" test assets and checks both the parsed map and the tile
 * grid node built from it. A broken file returns null and leaves the root group empty. The valid
 * map is added as the root's first child, and its tileset and layer are read back from the
 * loader's map. The grid actor's material, texture and vertex buffer are then compared with the
 * tiles drawn, and assertVertex reads one five-float vertex, checking x, y and u.
 */
package app.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.core.Engine;
import app.document.IntBuffer2;
import app.document.TextItem;
import app.render.SpriteGridActor;
import app.res.shader.Gles20ShaderProgram;
import app.res.shader.ShaderProgram;
import app.scene.node.GroupNode;
import app.scene.node.ModelNode;
import graphics.mesh.Buffer2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.FloatBuffer;

@RunWith(RobolectricTestRunner.class)
public class TmxMapLoaderTest {

    @Test
    public void aTwoByTwoMapBecomesATileGridNode() throws Exception {
        Context context = TestAssets.context("maps");
        Engine engine = new Engine(context);
        engine.createModules(context);
        ShaderProgram shader = new Gles20ShaderProgram();
        GroupNode root = new GroupNode();
        TmxMapLoader loader = new TmxMapLoader(context, engine);

        // The failed load adds nothing to root, so the next node becomes its first child.
        assertNull(loader.loadEntity("maps", "broken.tmx", shader, root, 0, 0));
        assertEquals(0, root.getChildCount());

        ModelNode node = loader.loadEntity("maps", "town.tmx", shader, root, 0, 0);
        assertSame(node, root.getChild(0));
        // The map's cursorX reads 32, the same step by which the vertex x positions below advance.
        assertEquals(32, loader.map.cursorX);
        TextItem tileset = loader.map.getEntry(0);
        assertEquals("ground", tileset.getLabel());
        assertEquals(1, tileset.getIndex());
        // The image is looked up next to the map, whatever folder the TMX names.
        assertEquals("maps/ground.png", tileset.getText());
        IntBuffer2 layer = loader.map.getPage(0);
        assertEquals("floor", layer.getLabel());
        // The layer's second cell holds gid 2, the tile drawn at u 0.5 in the top row.
        assertEquals(2, layer.get(1));

        SpriteGridActor grid = (SpriteGridActor) node.getModel();
        assertNotNull(engine.getTextureManager().getTexture("maps/ground.png"));
        // The material is registered under the texture path with "_MAT" appended.
        assertSame(engine.getSceneRegistry().getElement("maps/ground.png_MAT"), grid.getMaterial());
        Buffer2 mesh = ((app.render.node.ModelNode) grid.getShader()).getModel();
        assertTrue(mesh.isValid());
        // Three drawn tiles (gid 0 is empty), six vertices of position and uv each.
        FloatBuffer vertices = mesh.getVertices().getBuffer();
        // 3 tiles × 6 vertices × 5 floats = 90 floats.
        assertEquals(3 * 6 * 5, vertices.capacity());
        // Top row first: tile 1 at (0,64) from u 0, tile 2 at (32,64) from u 0.5, then the
        // lower right cell at (32,32).
        assertVertex(vertices, 0, 0, 64, 0);
        assertVertex(vertices, 6, 32, 64, 0.5f);
        assertVertex(vertices, 12, 32, 32, 0.5f);
    }

    private static void assertVertex(FloatBuffer vertices, int vertex, float x, float y, float u) {
        assertEquals(x, vertices.get(vertex * 5), 0f);
        assertEquals(y, vertices.get(vertex * 5 + 1), 0f);
        // u is the fourth float of each five-float vertex, after x, y and the third position
        // component.
        assertEquals(u, vertices.get(vertex * 5 + 3), 0f);
    }
}
