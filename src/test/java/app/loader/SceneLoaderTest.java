/*
 * Loads a scene file from test assets and checks how it becomes engine objects: a texture, a
 * material in the scene registry, and model nodes on the scene's current layer. The engine is
 * built over a TestAssets context holding only the "scene" folder. The scene needs a layer added
 * before loading so the nodes have somewhere to go. After a missing file returns false, the test
 * checks the real file's first node for its material, interleaved vertex data and index order, and
 * the two nodes after it for their octree primitive ranges.
 */
package app.loader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.core.Engine;
import app.render.Actor;
import app.render.node.ParticleNode;
import app.res.shader.Gles20ShaderProgram;
import app.res.shader.ShaderProgram;
import app.scene.SceneElement;
import app.scene.node.ModelNode;
import app.scene2.Scene;
import app.sprite.Texture;
import graphics.mesh.Buffer2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

@RunWith(RobolectricTestRunner.class)
public class SceneLoaderTest {

    @Test
    public void aSceneWithOneTexturedMeshBecomesAnActorInTheScene() throws Exception {
        Context context = TestAssets.context("scene");
        Engine engine = new Engine(context);
        engine.createModules(context);
        ShaderProgram shader = new Gles20ShaderProgram();
        Scene scene = new Scene();
        // Loaded nodes go to the current layer, so a layer must exist before loadFromAssets.
        scene.addLayer();
        SceneLoader loader = new SceneLoader(context, engine);

        // A missing file makes loadFromAssets return false rather than throw.
        assertFalse(loader.loadFromAssets("scene", "missing.xml", shader, scene));
        assertTrue(loader.loadFromAssets("scene", "room.xml", shader, scene));

        // "export\Tile.png" is read as the asset scene/tile.png.
        Texture tile = engine.getTextureManager().getTexture("tile");
        assertNotNull(tile);
        SceneElement floor = engine.getSceneRegistry().getElement("floor_1");
        // The material keeps the shader passed to the loader as its source, and the loaded texture
        // as its first frame.
        assertSame(shader, floor.source);
        assertSame(tile, floor.constraints.frames.get(0).texture);

        // Three nodes: the textured mesh followed by two octree nodes.
        assertEquals(3, scene.getCurrentLayer().getNodeCount());
        Actor actor = ((ModelNode) scene.getCurrentLayer().getNode(0)).getModel();
        assertSame(floor, actor.getMaterial());
        Buffer2 mesh = ((ParticleNode) actor.getShader()).getModel();
        assertTrue(mesh.isValid());
        // Position and uv of each vertex, the 12 bytes between them skipped.
        assertEquals(20, mesh.getAttributes().getVertexSize());
        FloatBuffer vertices = mesh.getVertices().getBuffer();
        float[] read = new float[vertices.capacity()];
        vertices.get(read);
        // Each group of five is x, y, z, u, v for one corner of a unit quad, with v running
        // opposite to y (y 0 has v 1).
        assertArrayEquals(new float[] {0, 0, 0, 0, 1, 1, 0, 0, 1, 1, 0, 1, 0, 0, 0, 1, 1, 0, 1, 0},
                read, 0f);
        ShortBuffer indices = mesh.indices;
        // The index buffer is rewound before reading, so the read starts at its first index.
        indices.position(0);
        short[] order = new short[indices.capacity()];
        indices.get(order);
        // Two triangles over the four vertices, sharing the edge between vertices 1 and 2.
        assertArrayEquals(new short[] {0, 1, 2, 2, 1, 3}, order);

        // Each octree node's primitives go to the actor of its own mesh reference.
        for (int i = 1; i <= 2; i++) {
            ParticleNode node = (ParticleNode) ((ModelNode) scene.getCurrentLayer().getNode(i)).getModel().getShader();
            assertEquals(1, node.getPointCount());
            // The first octree node's range starts at index 0, and the second at index 3, where
            // the second triangle of the index list begins.
            assertEquals(i == 1 ? 0 : 3, node.getPoint(0).ranges.get(0).offset);
        }
    }
}
