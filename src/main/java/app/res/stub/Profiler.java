package app.res.stub;

import android.content.Context;

import com.badlogic.gdx.math.Vector2;

import app.core.Engine;
import app.loader.WidgetLoader;
import app.render.node.ModelNode;
import app.res.shader.ShaderProgram;
import app.scene.node.GroupNode;
import app.ui2.BaseView;
import graphics.mesh.VertexWriter;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

/**
 * The engine's builder for layouts and plain quads: loads the widgets of a layout resource into a
 * group, and makes textured quad meshes.
 */
public class Profiler {
	public Context context;
	public Engine engine;

	public Profiler(Context context, Engine engine) {
		this.context = context;
		this.engine = engine;
	}

	/**
	 * Reads the layout resource and attaches its widgets to group, scaled to width by height.
	 */
	public ArrayList<BaseView> loadViews(int resource, ShaderProgram shader, GroupNode group, int width, int height) {
		WidgetLoader loader = new WidgetLoader(context, engine);
		ArrayList<BaseView> views = loader.loadWidgets(resource, shader, group, width, height);
		loader.release();
		return views;
	}

	/**
	 * A quad of the given size with texture coordinates running from 0 to uvScale (so a scale above
	 * 1 repeats the texture). Centred on position when centred is true, else its lower-left corner
	 * is at position.
	 */
	public ModelNode createModelNode(Vector2 position, Vector2 size, Vector2 uvScale, String name, boolean centred) {
		ModelNode node = engine.getBufferRenderer().loadModel(name);
		float left = centred ? position.x - size.x / 2 : position.x;
		float bottom = centred ? position.y - size.y / 2 : position.y;
		float right = left + size.x;
		float top = bottom + size.y;
		float[] quad = {
				left, top, 0, 0, 0,
				left, bottom, 0, 0, uvScale.y,
				right, top, 0, uvScale.x, 0,
				left, bottom, 0, 0, uvScale.y,
				right, bottom, 0, uvScale.x, uvScale.y,
				right, top, 0, uvScale.x, 0 };
		short[] indices = { 0, 1, 2, 3, 4, 5 };

		node.getModel().getAttributes().add("V", 1, 4, 3);
		node.getModel().getAttributes().add("T", 4, 4, 2);
		node.getModel().getVertices().allocate(node.getModel().getAttributes().getVertexSize() * indices.length);
		VertexWriter writer = node.getModel().getVertices();
		for (int i = 0; i < quad.length; i++)
			writer.put(quad[i]);
		writer.rewind();

		ByteBuffer store = ByteBuffer.allocateDirect(indices.length * 2);
		store.order(ByteOrder.nativeOrder());
		node.getModel().indices = store.asShortBuffer();
		node.getModel().indices.put(indices);
		((Buffer) node.getModel().indices).position(0);
		node.getModel().upload();
		return node;
	}

	public void clear() {
		context = null;
		engine = null;
	}
}
