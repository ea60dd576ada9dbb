/*
 * Builds a single textured mesh for a tile map described by a Book. loadTileSet makes one material
 * per entry from the texture that entry names, then calls buildGrid on page 0, which turns every
 * non-empty cell into two triangles whose UVs pick a tile out of an atlas. buildQuad writes the
 * same vertex layout for one rectangle with an explicit texture region.
 */
package app.render;

import android.util.Log;

import com.badlogic.gdx.math.Vector2;

import app.core.Engine;
import app.document.Book;
import app.document.IntBuffer2;
import app.document.TextItem;
import graphics.mesh.VertexWriter;
import app.render.node.ModelNode;
import app.scene.SceneElement;
import app.scene.SceneGroup;
import app.res.shader.ShaderProgram;
import app.sprite.Texture;
import app.sprite.TextureBinding;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SpriteGridActor extends Actor {
	/**
	 * A unit square as two triangles, three floats per vertex; buildGrid and buildQuad scale it by
	 * tile or quad size.
	 */
	public final float[] vertices = {0.0f, 1.0f, 0.0f, // upleft
			0.0f, 0.0f, 0.0f, // downleft
			1.0f, 1.0f, 0.0f, // upright

			0.0f, 0.0f, 0.0f, // downleft
			1.0f, 0.0f, 0.0f, // downright
			1.0f, 1.0f, 0.0f // upright
	};

	/**
	 * v runs opposite to y: the top corners get v 0 and the bottom corners v 1.
	 */
	public final float[] uvs = {

	0.0f, 0.0f, // upleft
			0.0f, 1.0f, // downleft
			1.0f, 0.0f, // upright

			0.0f, 1.0f, // downleft
			1.0f, 1.0f, // downright
			1.0f, 0.0f // upright
	};

	public final short[] indices = { 0, 1, 2, 3, 4, 5 };

	public Book tileSet = null;

	public SpriteGridActor() {
		super();
	}

	/**
	 * A texture is looked up by name first; if absent, a selected entry loads it from assets and
	 * any other from drawables. A material named name plus "_MAT" is reused when registered. The
	 * first missing texture returns false, leaving materials partly filled.
	 */
	public boolean loadTileSet(Book tiles, Engine engine, ShaderProgram shader) {
		this.materials = new SceneGroup();

		TextItem item = null;
		for (int i = 0; i < tiles.getEntryCount(); i++) {
			item = tiles.getEntry(i);
			String name = item.getText();
			Texture texture = null;

			texture = engine.getTextureManager().getTexture(name);
			if (texture == null) {
				if (item.isSelected()) {
					texture = engine.getTextureManager()
							.loadAssetTexture(name, name);
				} else {
					texture = engine.getTextureManager().loadDrawable(
							name, name);
				}
			}
			if (texture == null) {
				return false;
			}

			TextureBinding binding = new TextureBinding(texture, 0);

			SceneElement material = null;

			material = engine.getSceneRegistry().getElement(name + "_MAT");
			if (material == null) {
				material = engine.getSceneRegistry().addElement(
						name + "_MAT", shader, binding);
			}
			materials.elements.add(material);
		}

		ModelNode node = engine.getBufferRenderer().loadModel("SimpleImage");
		// item is the last entry read by the loop; its index, origins and size drive the whole
		// grid layout.
		buildGrid(engine, node, item, tiles.getPage(0));
		this.shader = node;
		this.tileSet = tiles;
		return true;

	}

	public Book getTileSet() {
		return tileSet;
	}

	/**
	 * A cell value minus item.getIndex() gives the atlas tile id; negative ids are empty cells.
	 * The first pass counts non-empty cells so the vertex buffer fits exactly 6 vertices per tile.
	 */
	public boolean buildGrid(Engine engine, ModelNode node, TextItem item,
			IntBuffer2 page) {
		int uvx, uvy;
		float u, v;
		float originx;
		float originy;
		float datax;
		float datay;
		int i, row, col;

		int count = 0;

		for (i = 0; i < page.getLength(); i++) {
			if (page.get(i) >= item.getIndex()) {
				count++;
			}
		}

		node.getModel().getAttributes().add(new String("V"), 1, 4, 3);
		node.getModel().getAttributes().add(new String("T"), 4, 4, 2);
		node.getModel().getVertices()
				.allocate(6 * node.getModel().getAttributes().getVertexSize() * count);

		VertexWriter dispatcher = node.getModel().getVertices();

		datax = 0;
		// Row 0 is laid out at the top: with a height of 3 and originY of 16, rows sit at y 32, 16
		// and 0.
		datay = (page.getHeight() - 1) * item.getOriginY();

		// Tiles across and down the atlas, by integer division: a width of 256 with originX 32
		// gives uvx 8 and u 0.125.
		uvx = item.getWidth() / item.getOriginX();

		uvy = item.getHeight() / item.getOriginY();

		u = 1.0f / uvx;

		v = 1.0f / uvy;

		Log.e("texx", Integer.toString(uvx));
		Log.e("texy", Integer.toString(uvy));

		// i walks the page data row by row
		i = 0;
		for (originy = datay, row = 0; row < page.getHeight(); row++, originy -= item
				.getOriginY()) {
			for (originx = datax, col = 0; col < page.getWidth(); col++, originx += item
					.getOriginX()) {
				int id = page.get(i) - item.getIndex();
				i++;

				if (id < 0) {
					continue;
				}

				// The id becomes an atlas column and row: id 10 with uvx 8 gives column 2 and row
				// 1, so texx is 0.25 and texy is one v step.
				int uv_x = id % uvx;

				int uv_y = (id - (id % uvx)) / uvx;

				float texx = uv_x * u;
				float texy = uv_y * v;

				for (int idv = 0; idv < 6; idv++) {
					// Values are interleaved in attribute order per vertex: 3 position floats,
					// then 2 UV floats.
					for (int idat = 0; idat < node.getModel().getAttributes()
							.getAttributeCount(); idat++) {
						switch (node.getModel().getAttributes().getAttribute(idat).type) {
						case 1: { // position
							dispatcher.put(originx + vertices[idv * 3]
									* item.getOriginX());
							dispatcher.put(originy + vertices[idv * 3 + 1]
									* item.getOriginY());
							dispatcher.put(vertices[idv * 3 + 2]);
							break;
						}
						case 4: { // texture coordinates
							dispatcher.put(texx + uvs[idv * 2] * u);
							dispatcher.put(texy + uvs[idv * 2 + 1] * v);
							break;
						}
						}
					}
				}
			}
		}
		// Rewound so the upload reads from the start.
		dispatcher.rewind();

		// Sized by page length, an upper bound on count, at 2 bytes per short index.
		ByteBuffer buf = ByteBuffer
				.allocateDirect(indices.length * 2 * page.getLength());
		buf.order(ByteOrder.nativeOrder());

		short[] myindices = new short[indices.length * page.getLength()];
		// Tile ith owns vertices 6*ith to 6*ith+5, so each index is shifted by 6 per tile. Indices
		// are shorts, so values must stay below 32768.
		for (int ith = 0; ith < count; ith++) {
			myindices[indices.length * ith] = (short) (indices[0] + indices.length
					* ith);
			myindices[indices.length * ith + 1] = (short) (indices[1] + indices.length
					* ith);
			myindices[indices.length * ith + 2] = (short) (indices[2] + indices.length
					* ith);
			myindices[indices.length * ith + 3] = (short) (indices[3] + indices.length
					* ith);
			myindices[indices.length * ith + 4] = (short) (indices[4] + indices.length
					* ith);
			myindices[indices.length * ith + 5] = (short) (indices[5] + indices.length
					* ith);
		}
		// Position is reset to 0 after the put so upload reads every index.
		node.getModel().indices = buf.asShortBuffer();
		node.getModel().indices.put(myindices);
		((Buffer) node.getModel().indices).position(0);

		node.getModel().upload();

		return true;
	}

	/**
	 * Uses the same attributes and winding as buildGrid for one quad: position and size scale the
	 * unit square, texoffset and texsize pick the atlas region.
	 */
	public boolean buildQuad(Engine engine, ModelNode node, Vector2 position,
			Vector2 size, Vector2 texoffset, Vector2 texsize) {
		node.getModel().getAttributes().add(new String("V"), 1, 4, 3);
		node.getModel().getAttributes().add(new String("T"), 4, 4, 2);
		node.getModel().getVertices()
				.allocate(6 * node.getModel().getAttributes().getVertexSize());

		VertexWriter dispatcher = node.getModel().getVertices();

		for (int idv = 0; idv < 6; idv++) {
			for (int idat = 0; idat < node.getModel().getAttributes()
					.getAttributeCount(); idat++) {
				switch (node.getModel().getAttributes().getAttribute(idat).type) {
				case 1: { // position
					dispatcher.put(position.x + vertices[idv * 3] * size.x);
					dispatcher.put(position.y + vertices[idv * 3 + 1] * size.y);
					dispatcher.put(vertices[idv * 3 + 2]);
					break;
				}
				case 4: { // texture coordinates
					dispatcher.put(texoffset.x + uvs[idv * 2] * texsize.x);
					dispatcher.put(texoffset.y + uvs[idv * 2 + 1] * texsize.y);
					break;
				}
				}
			}
		}

		dispatcher.rewind();

		ByteBuffer buf = ByteBuffer.allocateDirect(indices.length * 2);
		buf.order(ByteOrder.nativeOrder());

		node.getModel().indices = buf.asShortBuffer();
		node.getModel().indices.put(indices);
		((Buffer) node.getModel().indices).position(0);

		node.getModel().upload();

		return true;
	}
}
