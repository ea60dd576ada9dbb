/*
 * Draws a touch stick as two textured quads, a base and a bar, each placed as a sprite node, and
 * moves the bar with the touch. Setup has to run in order. parseXml reads the geometry and the two
 * texture names, and onInput scales that geometry into position and size. buildView then turns the
 * texture names into materials, and attachSprite or attachModel builds both meshes from size and
 * adds the nodes with those materials. After setup, onKey turns touches into knobX and knobY, and
 * updateKnobPosition moves the bar node by them, reading the m_barWidget set on attach.
 */
package net.garvilia.tyche.ui.elements;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.badlogic.gdx.math.Vector2;

import app.core.Engine;
import app.render.node.ModelNode;
import app.scene.SceneElement;
import app.scene.node.GroupNode;
import app.scene2.Scene;
import app.sprite.Texture;
import app.sprite.TextureBinding;
import app.ui2.BaseView;
import graphics.mesh.VertexWriter;
import app.res.shader.ShaderProgram;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.xmlpull.v1.XmlPullParser;

/**
 * This is the slider control widget.
 */
public class TCUIStick extends BaseView {

	/**
	 * The knob starts at 0,0, which updateKnobPosition maps to the centre of the view.
	 */
	public TCUIStick(String name) {
		super();
		
		setLabel(name);

		this.offsetX = 0.0f;
		this.scaleX = 1.0f;
		this.offsetY = 0.0f;
		this.scaleY = 1.0f;
		
		this.knobX = 0.0f;
		this.knobY = 0.0f;
	}

	public String m_texture = null;
	public float offsetX, scaleX;
	public float offsetY, scaleY;
	public String m_texture2 = null;
	/**
	 * Set by buildView from m_texture and m_texture2 and handed to createSpriteNode on attach, one
	 * for the base node and one for the bar node.
	 */
	public SceneElement m_textureMaterial = null;
	public SceneElement m_texture2Material = null;
	/**
	 * Render nodes created on attach; updateKnobPosition writes to m_barWidget, so it must not run
	 * before attachSprite or attachModel.
	 */
	public ModelNode m_baseWidget = null;
	public ModelNode m_barWidget = null;
	/**
	 * m_secondSize keeps only the right and bottom of the geometry2 bounds; m_secondOffset is
	 * filled by onInput.
	 */
	public Vector2 m_secondSize;
	public Vector2 m_secondOffset;
	public float knobX;
	public float knobY;
	
	public void setTextureMaterial(SceneElement sceneElement){
		m_textureMaterial = sceneElement;
	}
	
	public void setTexture2Material(SceneElement m){
		m_texture2Material = m;
	}
		
	/**
	 * Stores the knob position only. Nothing moves until updateKnobPosition runs. The bar is
	 * placed at the view centre plus knob times half the view size, so knob values of -1 to 1
	 * span that half-size on each side.
	 */
	public void setKnobPosition(float x,float y){
		this.knobX = x;
		this.knobY = y;
		
	}
	
	public void updateKnobPosition(){
		// Example: position (20,660), size (200,100) and knob (1,0) put the bar at x 20+100+100 =
		// 220 and y 660+50 = 710, the right edge at mid height.
		m_barWidget.position[0] = this.position.x + this.size.x/2 + this.knobX * this.size.x/2;
		m_barWidget.position[1] = this.position.y + this.size.y/2 + this.knobY * this.size.y/2;
	}
	
	/**
	 * A press or drag inside the stick moves the knob towards the touch, each axis from -1 to 1
	 * about the centre; a release brings it back to the centre.
	 */
	@Override
	public void onKey(int action, int x, int y) {
		// The release resets the knob before the shared update below, so the bar returns to the
		// view centre in the same call.
		if (action == MotionEvent.ACTION_UP) {
			setKnobPosition(0, 0);
		} else {
			Vector2 touch = toNormalized(x, y);
			// An x below -1 leaves before updateKnobPosition, so both the knob values and the bar
			// keep their previous place.
			if (touch.x < -1)
				return;
			setKnobPosition(touch.x, touch.y);
		}
		updateKnobPosition();
	}

	/**
	 * Reads the text of the first <string> element inside the current <property>. It returns "" if
	 * the property closes first or if the document ends; a parser exception is passed on. Callers therefore
	 * get "" and never null, which later becomes a texture name and material key.
	 */
	private String readTextValue(XmlPullParser _parser) {
		try {
			String attribute;
			for(int event = _parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = _parser.next())
			switch(event) {
			case XmlPullParser.START_TAG:
				attribute = _parser.getName();
				if(attribute.equals("string")) {
					return _parser.nextText();
				} //if
				break;
			case XmlPullParser.END_TAG:
				attribute = _parser.getName();
				if(attribute.equals("property")) {
					return "";
				} //if
				break;
			}
		} catch(Exception e) {
			throw new RuntimeException(e);
		}
		return "";
	}	
	@Override
	public void onInput(int _x, int _y, float _scaleX, float _scaleY) {
		// Scales the parsed anchor and offset by the screen factors and flips y against _y, so the
		// stored y is measured from the bottom of the view. Example: anchor (10,20), offset
		// (100,50), scale 2 and _y 800 give size (200,100) and position (20, 800-(40+100)) =
		// (20,660).
		Vector2 currentAnchor = getAnchor();
		Vector2 currentOffset = getOffset();
		Vector2 newPosition = new Vector2();
		Vector2 newSize = new Vector2();
		newSize.x = currentOffset.x * _scaleX;
		newSize.y = currentOffset.y * _scaleY;
		newPosition.x = currentAnchor.x * _scaleX;
		newPosition.y = currentAnchor.y * _scaleY + newSize.y;
		setPosition((newPosition.x), _y - newPosition.y);
		setSize(newSize.x, newSize.y);

		// This reads the same anchor and offset again, so m_secondOffset ends up equal to the
		// scaled size set above.
		Vector2 inner_currentAnchor = new Vector2();
		Vector2 inner_currentOffset = new Vector2();
		
		inner_currentAnchor.x = getAnchor().x;
		inner_currentOffset.x = getOffset().x;
		
		inner_currentAnchor.y = getAnchor().y;
		inner_currentOffset.y = getOffset().y;
		
		newSize.x = inner_currentOffset.x * _scaleX;
		newSize.y = inner_currentOffset.y * _scaleY;
		newPosition.x = inner_currentAnchor.x * _scaleX;
		newPosition.y = inner_currentAnchor.y * _scaleY + newSize.y;

		
		
		m_secondOffset = new Vector2(0,0);
		m_secondOffset.x=newSize.x;
		m_secondOffset.y=newSize.y;
		
	}

	/**
	 * Each vertex array holds two triangles of one quad as x,y,z triples. BAR_VERTICES spans -1 to
	 * 1, and the mesh builders multiply it by half the size. UV_COORDS gives one u,v pair per
	 * vertex, in the same order.
	 */
	public final float BAR_VERTICES[] = { -1,1,0,-1,-1,0,1,1,0,-1,-1,0,1,-1,0,1,1,0 };
	public final float BASE_VERTICES[] = { -0.5f,0.5f,0,-0.5f,-0.5f,0,0.5f,0.5f,0,-0.5f,-0.5f,0,0.5f,-0.5f,0,0.5f,0.5f,0 };
	public final float UV_COORDS[] = { 0,0,0,1,1,0,0,1,1,1,1,0 };
	public final short BIND_INDICES[] = { 0,1,2,3,4,5 };
	
	/**
	 * Declares a position attribute (type 1, three floats) and a texture attribute (type 4, two
	 * floats), then writes the six vertices interleaved in attribute order. The quad covers the
	 * whole view, centred on the node origin; size (200,100) puts its corners at ±100, ±50. It
	 * reads size, so onInput must run first.
	 */
	public boolean buildBarMesh(Engine engine, ModelNode m){
		m.getModel().getAttributes().add(new String("V"), 1, 4, 3);
		m.getModel().getAttributes().add(new String("T"), 4, 4, 2);

		// Room for one vertex per index, six in all, because the two triangles repeat vertices
		// instead of sharing them.
		m.getModel().getVertices().allocate(m.getModel().getAttributes().getVertexSize() * BIND_INDICES.length);

		VertexWriter m_vertexWriter = m.getModel().getVertices();
		for (int i = 0; i < 6; i++) {
			for (int j = 0; j < m.getModel().getAttributes().getAttributeCount(); j++) {

				switch (m.getModel().getAttributes().getAttribute(j).type) {
				case (1): {				
					m_vertexWriter.put(BAR_VERTICES[i * 3] * this.size.x/2);
					m_vertexWriter.put(BAR_VERTICES[i * 3 + 1] * this.size.y/2);
					// bind z
					m_vertexWriter.put(BAR_VERTICES[i * 3 + 2]);

				}
					break;
				case (4): {
					m_vertexWriter.put(UV_COORDS[i * 2]);
					m_vertexWriter.put(UV_COORDS[i * 2 + 1]);
				}
					break;
				}
			}
		}
		// Rewinds the writer so upload reads from the first vertex.
		m_vertexWriter.rewind();
		// Direct buffer of two bytes per short in native order. Its position is reset to 0 after
		// the put so upload sees all six indices.
		ByteBuffer indicesBuffer = ByteBuffer.allocateDirect(BIND_INDICES.length * 2);
		indicesBuffer.order(ByteOrder.nativeOrder());
		m.getModel().indices = indicesBuffer.asShortBuffer();
		m.getModel().indices.put(BIND_INDICES);
		((Buffer) m.getModel().indices).position(0);

		m.getModel().upload();
		return true;
	}
	
	@Override
	public boolean parseXml(XmlPullParser _parser) {

		String attributeName;
		Rect bounds = new Rect();

		try {
			// Ends with true at </widget> or at the end of the document. Any exception returns
			// false, including the RuntimeException from readTextValue and a property with no name
			// attribute, where equals is called on null.
			for (int event = _parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = _parser.next()) {
				switch (event) {
				case XmlPullParser.START_TAG:
					attributeName = _parser.getName();
					if (attributeName.equals("property")) {
						attributeName = _parser.getAttributeValue(null, "name");
						if (attributeName.equals("geometry")) {
							// One Rect is reused for every geometry property. Left and top become
							// the anchor, and right and bottom become the offset that onInput
							// scales into size.
							parseBounds(_parser, bounds);
							anchor.x = bounds.left;
							anchor.y = bounds.top;
							offset.x = bounds.right;
							offset.y = bounds.bottom;							
						} // if
						else if (attributeName.equals("texture")) {
							m_texture = readTextValue(_parser);
						} // else if
						else if (attributeName.equals("texture2")) {
							m_texture2 = readTextValue(_parser);
						} // else if
						else if (attributeName.equals("geometry2")) {
							parseBounds(_parser, bounds);
							
							m_secondSize = new Vector2(0,0);
							m_secondSize.x=bounds.right;
							m_secondSize.y=bounds.bottom;
						}
					} //if
					break;
				case XmlPullParser.END_TAG:
					attributeName = _parser.getName();
					if (attributeName.equals("widget")) {
						return true;
					} // if
					break;
				} //switch
			} //for
			 
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	@Override
	public boolean buildView(Context _context, Engine _engine, ShaderProgram _shaderProgram) {
		// Looks the texture up by name and, if it is missing, loads it as a drawable under that
		// same name. If that fails it returns false before any material is assigned.
		Texture texture = _engine.getTextureManager().getTexture(m_texture);
		if (texture == null) {
			texture = _engine.getTextureManager().loadDrawable(m_texture,m_texture);
			if (texture == null) {
				return false;
			}
		}
		TextureBinding binding = new TextureBinding(texture, 0);
		// Materials are kept in the registry under the texture name plus _MAT, so views using the
		// same texture reuse one material.
		m_textureMaterial = _engine.getSceneRegistry().getElement(m_texture + "_MAT");
		if (m_textureMaterial == null) {
			m_textureMaterial = _engine.getSceneRegistry().addElement(m_texture + "_MAT", _shaderProgram, (binding));
		} 

		texture = _engine.getTextureManager().getTexture(m_texture2);
		if (texture == null) {
			texture = _engine.getTextureManager().loadDrawable(m_texture2,m_texture2);
			if (texture == null) {
				// When the second texture fails, the first material is cleared as well, so a false
				// result leaves m_textureMaterial null.
				m_textureMaterial = null;
				return false;
			}
		}
		binding = new TextureBinding(texture, 0);
		m_texture2Material = _engine.getSceneRegistry().getElement(m_texture2 + "_MAT");
		if (m_texture2Material == null) {
			m_texture2Material = _engine.getSceneRegistry().addElement(m_texture2 + "_MAT", _shaderProgram, (binding));
		}		
		return true;
	}


	@Override
	public boolean attachSprite(Engine engine, Scene scene) {
		// Needs buildView first, because the nodes take both materials, and onInput first, because
		// the meshes and positions use size. Both nodes start at the view centre, which is also
		// where updateKnobPosition puts the bar for knob 0,0.
		ModelNode baseNode = engine.getBufferRenderer().loadModel("SimpleSliderBase");
		buildBaseMesh(engine, baseNode);
		
		m_baseWidget = baseNode;
		m_baseWidget.position[0] = this.position.x + this.size.x/2;
		m_baseWidget .position[1] = this.position.y + this.size.y/2;
		m_baseWidget .position[2] = 0;
		app.scene.node.ModelNode gNode = engine.getSceneManager().createSpriteNode(m_baseWidget, m_textureMaterial);
		scene.addNode(gNode);
		
		//now the bar										
		ModelNode barNode = engine.getBufferRenderer().loadModel("SimpleSliderBar");
		buildBarMesh(engine, barNode);
		m_barWidget = barNode;
		ModelNode b = m_barWidget;
		app.scene.node.ModelNode barSceneNode = engine.getSceneManager().createSpriteNode(b, m_texture2Material);
		scene.addNode(barSceneNode);
		m_barWidget.position[0] = this.position.x + this.size.x/2;
		m_barWidget.position[1] = this.position.y + this.size.y/2;
		m_barWidget.position[2] = 0;
		
		// Both scene nodes are kept in the inherited children list as well as in the scene.
		children.add(gNode);
		children.add(barSceneNode);
		
		return true;
	}
	
	
	@Override
	public void onAttach(Engine engine) {
	if (m_baseWidget!=null)
		m_baseWidget.isActive();
		if (m_barWidget!=null)
			m_barWidget.isActive();
	}
	
	/**
	 * Same as attachSprite, but the nodes go under a group node.
	 */
	@Override
	public boolean attachModel(Engine engine, GroupNode root) {
		ModelNode baseNode = engine.getBufferRenderer().loadModel("SimpleSliderBase");
		buildBaseMesh(engine , baseNode);
		
		m_baseWidget = baseNode;
		m_baseWidget.position[0] = this.position.x + this.size.x/2;
		m_baseWidget.position[1] = this.position.y + this.size.y/2;

		app.scene.node.ModelNode gNode = engine.getSceneManager().createSpriteNode(m_baseWidget, m_textureMaterial);
		root.addChild(gNode);
	
		
		//now the bar										
		ModelNode barNode = engine.getBufferRenderer().loadModel("SimpleSliderBar");
		buildBarMesh(engine, barNode);
		m_barWidget = barNode;
				
		
		app.scene.node.ModelNode barSceneNode = engine.getSceneManager().createSpriteNode(m_barWidget, m_texture2Material);
		root.addChild(barSceneNode);
		
	
		m_barWidget.position[0] = this.position.x + this.size.x/2;
		m_barWidget.position[1] = this.position.y + this.size.y/2;
		children.add(gNode);
		children.add(barSceneNode);
		
		return true;
	}
	
	/**
	 * Builds the same quad as buildBarMesh, from BAR_VERTICES scaled by half the size, so base and
	 * bar meshes have equal extent and differ only in material.
	 */
	public boolean buildBaseMesh(Engine engine,ModelNode model){
		model.getModel().getAttributes().add(new String("V"), 1, 4, 3);
		model.getModel().getAttributes().add(new String("T"), 4, 4, 2);

		model.getModel().getVertices().allocate(model.getModel().getAttributes().getVertexSize() * BIND_INDICES.length);

		VertexWriter m_vertexWriter = model.getModel().getVertices();
		for (int i = 0; i < 6; i++) {
			for (int j = 0; j < model.getModel().getAttributes().getAttributeCount(); j++) {

				switch (model.getModel().getAttributes().getAttribute(j).type) {
				case (1): {				
					m_vertexWriter.put(BAR_VERTICES[i * 3] * this.size.x/2);
					m_vertexWriter.put(BAR_VERTICES[i * 3 + 1] * this.size.y/2);
					// bind z
					m_vertexWriter.put(BAR_VERTICES[i * 3 + 2]);

				}
					break;
				case (4): {
					m_vertexWriter.put(UV_COORDS[i * 2]);
					m_vertexWriter.put(UV_COORDS[i * 2 + 1]);
				}
					break;
				}
			}
		}
		m_vertexWriter.rewind();
		ByteBuffer indicesBuffer = ByteBuffer.allocateDirect(BIND_INDICES.length * 2);
		indicesBuffer.order(ByteOrder.nativeOrder());
		model.getModel().indices = indicesBuffer.asShortBuffer();
		model.getModel().indices.put(BIND_INDICES);
		((Buffer) model.getModel().indices).position(0);

		model.getModel().upload();
		return true;
	}

	@Override
	public boolean setTextures(SceneElement[] materials) {
		
		return false;
	}



}
