/*
 * Draws a meter as a fixed base quad plus a needle quad that swings about a pivot point. parseXml
 * reads the view geometry, a geometry2 rectangle for the pivot area and two texture names. onInput
 * scales both rectangles, setting position, size, pivotOffset and pivotSize, and buildView turns
 * the texture names into registry materials. attachSprite or attachModel then builds both meshes
 * and adds the nodes, since each step reads fields the step before it sets. After that, each
 * updateNeedleAngle call rebuilds the needle transform and steps needleAngle.
 */
package net.garvilia.tyche.ui.elements;

import android.content.Context;
import android.graphics.Rect;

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

public class TCUIVUMeter extends BaseView {

	
	public String m_texture = null;
	public String m_texture2 = null;
	public SceneElement m_textureMaterial = null;
	public SceneElement m_texture2Material = null;
	/**
	 * Unscaled left/top and right/bottom of the geometry2 bounds. onInput reads both, so the XML
	 * has to contain a geometry2 property before onInput runs.
	 */
	public Vector2 m_secondPivotPoint;
	public ModelNode m_baseWidget = null;
	public ModelNode m_needleWidget = null;
	public Vector2 m_secondBarOffset;
	/**
	 * Scaled pivot area set by onInput. The needle is translated to the middle of its bottom edge,
	 * relative to position, and buildNeedleMesh sizes the needle by pivotSize.
	 */
	public Vector2 pivotOffset;
	public Vector2 pivotSize;
	/**
	 * needleAngle is the value passed to rotate; needleStep is added on each updateNeedleAngle
	 * call and changes sign at the ±45 limits.
	 */
	public float needleAngle;
	public float needleStep;
	
	public TCUIVUMeter(String name) {
		super();

		setLabel(name);
		// The sweep starts at the upper limit moving upward, so the first update clamps the angle
		// and reverses the step.
		this.needleAngle = 45.0f;
		this.needleStep = 1.0f;
	
	}

	/**
	 * Returns the first <string> text in the current property. It gives "" on an early
	 * </property> or at the end of the document, passes a parser exception on, and never returns
	 * null.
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
		
		// Applies the same scaling as for the view geometry, but to geometry2. Example at scale 1:
		// pivot (30,10) and bar offset (20,60) give pivotSize (20,60) and pivotOffset (30, 10+60)
		// = (30,70).
		Vector2 barAnchor = m_secondPivotPoint;
		Vector2 barOffset = m_secondBarOffset;
		Vector2 barPosition = new Vector2();
		Vector2 barSize = new Vector2();
		
		barSize.x = barOffset.x * _scaleX;
		barSize.y = barOffset.y * _scaleY;
		barPosition.x = barAnchor.x * _scaleX;
		barPosition.y = barAnchor.y * _scaleY + barSize.y;
			

	    this.pivotOffset = new Vector2(0,0);
	    this.pivotSize = new Vector2(0,0);
	    
	    this.pivotOffset.x = barPosition.x;
	    this.pivotOffset.y = barPosition.y;
	    
	    this.pivotSize.x = barSize.x;
	    this.pivotSize.y = barSize.y;
	    
		

	}
	
	
	public final float NEEDLE_VERTICES[] = { 0,1,0, 0,0,0, 1,1,0, 0,0,0, 1,0,0, 1,1,0 };
	public final float BASE_VERTICES[] = { -0.5f,1,0, -0.5f,0,0, 0.5f,1,0, -0.5f,0,0, 0.5f,0,0, 0.5f,1,0 };
	public final float UV_COORDS[] = { 0,0,0,1,1,0,0,1,1,1,1,0 };
	public final short BIND_INDICES[] = { 0,1,2,3,4,5 };
	
	// Sweeps the needle back and forth between -45 and 45 degrees
	public void updateNeedleAngle(){
		
		// Reset to identity on every call, so the translate and rotate do not stack on earlier
		// ones. Example: position (0,500), pivotOffset (30,70) and pivotSize (20,60) put the pivot
		// at (0+30+10, 500-60+70) = (40,510).
		m_needleWidget.transform.idt();
		
		m_needleWidget.transform.translate(
				this.position.x + this.pivotOffset.x + this.pivotSize.x/2,
				this.position.y - this.pivotSize.y + this.pivotOffset.y,0);
			
		
		this.m_needleWidget.transform.rotate(0, 0, 1, this.needleAngle);
		// The angle is applied before the step, so each call draws the previous value. At 45 with
		// step 1 it becomes 46, is clamped to 45 and the step turns to -1, so each end angle is
		// drawn on two calls in a row.
		needleAngle+=this.needleStep;
		if (this.needleAngle > 45.0f){
			this.needleAngle = 45.0f;
			this.needleStep*=-1;
		}
		if (this.needleAngle < -45.0f){
			this.needleAngle = -45.0f;
			this.needleStep*=-1;
		}
		
	}
	
	/**
	 * Writes the 0..1 unit square from NEEDLE_VERTICES, scaled by size and shifted by position, so
	 * the base mesh is in absolute coordinates and attach never moves its node. Size (200,100) at
	 * (20,660) spans x 20..220 and y 660..760.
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

					m_vertexWriter.put(NEEDLE_VERTICES[i*3]*this.size.x + this.position.x);
					m_vertexWriter.put(NEEDLE_VERTICES[i*3+1]*this.size.y + this.position.y);
					m_vertexWriter.put(NEEDLE_VERTICES[i*3+2]);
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
		// Two bytes per short index, in native order for direct memory. The index position is
		// rewound so that upload reads from index 0.
		ByteBuffer indicesBuffer = ByteBuffer.allocateDirect(BIND_INDICES.length * 2);
		indicesBuffer.order(ByteOrder.nativeOrder());
		model.getModel().indices = indicesBuffer.asShortBuffer();
		model.getModel().indices.put(BIND_INDICES);
		((Buffer) model.getModel().indices).position(0);

		model.getModel().upload();
		return true;
	}

	@Override
	public boolean parseXml(XmlPullParser _parser) {

		String attributeName;
		Rect bounds = new Rect();

		try {
			// Returns true at </widget> or at the end of the document and false on any exception.
			// Unlike the stick, geometry2 keeps all four bounds here: left/top as pivot point and
			// right/bottom as bar offset.
			for (int event = _parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = _parser.next()) {
				switch (event) {
				case XmlPullParser.START_TAG:
					attributeName = _parser.getName();
					if (attributeName.equals("property")) {
						attributeName = _parser.getAttributeValue(null, "name");
						if (attributeName.equals("geometry")) {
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
						}
						else if (attributeName.equals("geometry2")) {
							parseBounds(_parser, bounds);
							this.m_secondPivotPoint = new Vector2(0,0);
							this.m_secondPivotPoint.x=bounds.left;
							this.m_secondPivotPoint.y=bounds.top;							
							this.m_secondBarOffset= new Vector2(0,0);
							this.m_secondBarOffset.x = bounds.right;
							this.m_secondBarOffset.y = bounds.bottom;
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
		Texture texture = _engine.getTextureManager().getTexture(m_texture);
		if (texture == null) {
			texture = _engine.getTextureManager().loadDrawable(m_texture,m_texture);
			if (texture == null) {
				return false;
			} // if
		}
		TextureBinding binding = new TextureBinding(texture, 0);
		// Registry key is the texture name plus _MAT; an existing material under that key is
		// reused rather than rebuilt.
		m_textureMaterial = _engine.getSceneRegistry().getElement(m_texture + "_MAT");
		if (m_textureMaterial == null) {
			m_textureMaterial = _engine.getSceneRegistry().addElement(m_texture + "_MAT", _shaderProgram, (binding));
		}


		texture = _engine.getTextureManager().getTexture(m_texture2);
		if (texture == null) {
			texture = _engine.getTextureManager().loadDrawable(m_texture2,m_texture2);
			if (texture == null) {
				// When the second texture cannot be loaded, the first material is dropped too, so
				// m_textureMaterial is null after a false result.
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
	public void onAttach(Engine engine) {
		if (m_baseWidget!=null)
			m_baseWidget.isActive();
		if (m_needleWidget!=null)
			m_needleWidget.isActive();
	}

	/**
	 * Needs onInput first, for size, position and the pivot fields, and buildView first, for the
	 * two materials.
	 */
	@Override
	public boolean attachSprite(Engine engine, Scene scene) {
		//setup the base texture
		ModelNode baseNode = engine.getBufferRenderer().loadModel("SimpleVUBase");
		buildBaseMesh(engine, baseNode);
		m_baseWidget = baseNode;
		
		app.scene.node.ModelNode gNode = engine.getSceneManager().createSpriteNode(m_baseWidget, m_textureMaterial);
		scene.addNode(gNode);
		
		//now the needle										
		ModelNode needle = engine.getBufferRenderer().loadModel("SimpleVUBar");
		buildNeedleMesh(engine, needle);
		m_needleWidget = needle;
			
		app.scene.node.ModelNode gNeedleNode = engine.getSceneManager().createSpriteNode(m_needleWidget, m_texture2Material);
		scene.addNode(gNeedleNode);

		// The needle starts at the pivot turned -45, while needleAngle starts at 45. The first
		// updateNeedleAngle resets the transform and draws 45.
		m_needleWidget.transform.translate(this.position.x+ this.pivotOffset.x + this.pivotSize.x/2,this.position.y -this.pivotSize.y + this.pivotOffset.y, 0);
		m_needleWidget.transform.rotate(0, 0, 1, -45.0f);
		
	
		children.add(gNode);
		children.add(gNeedleNode);
		
		return true;
	}
	
	/**
	 * Same steps as attachSprite, but both nodes are added as children of root rather than to a
	 * scene.
	 */
	@Override
	public boolean attachModel(Engine engine, GroupNode root) {
		//setup the base texture
		ModelNode baseNode = engine.getBufferRenderer().loadModel("SimpleVUBase");
		buildBaseMesh(engine, baseNode);
		m_baseWidget = baseNode;

		app.scene.node.ModelNode gNode = engine.getSceneManager().createSpriteNode(m_baseWidget, m_textureMaterial);
		root.addChild(gNode);
		
		//now the needle										
		ModelNode needle = engine.getBufferRenderer().loadModel("SimpleVUBar");
		buildNeedleMesh(engine, needle);
		m_needleWidget = needle;
				
		app.scene.node.ModelNode gNeedleNode = engine.getSceneManager().createSpriteNode(m_needleWidget, m_texture2Material);
		root.addChild(gNeedleNode);

		
		m_needleWidget.transform.translate(this.position.x+ this.pivotOffset.x + this.pivotSize.x/2,this.position.y -this.pivotSize.y + this.pivotOffset.y, 0);
		m_needleWidget.transform.rotate(0, 0, 1, -45.0f);
		
	
		children.add(gNode);
		children.add(gNeedleNode);
		
		return true;
		
	}
	
	/**
	 * Uses BASE_VERTICES, x from -0.5 to 0.5 and y from 0 to 1, scaled by pivotSize. The node
	 * origin therefore sits at the middle of the needle's bottom edge, the point rotate turns it
	 * about; pivotSize (20,60) gives x -10..10 and y 0..60.
	 */
	public boolean buildNeedleMesh(Engine engine,ModelNode model){
		model.getModel().getAttributes().add(new String("V"), 1, 4, 3);
		model.getModel().getAttributes().add(new String("T"), 4, 4, 2);

		model.getModel().getVertices().allocate(model.getModel().getAttributes().getVertexSize() * BIND_INDICES.length);

		VertexWriter m_vertexWriter = model.getModel().getVertices();
		for (int i = 0; i < 6; i++) {
			for (int j = 0; j < model.getModel().getAttributes().getAttributeCount(); j++) {

				switch (model.getModel().getAttributes().getAttribute(j).type) {
				case (1): {				
					m_vertexWriter.put(BASE_VERTICES[i * 3] * this.pivotSize.x);
					m_vertexWriter.put(BASE_VERTICES[i * 3 + 1] * this.pivotSize.y);
					// bind z
					m_vertexWriter.put(BASE_VERTICES[i * 3 + 2]);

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
		// Rewound so upload starts at the first vertex; the index buffer below is built the same
		// way as in buildBaseMesh.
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
		
		
		return true;
	}

	
}
