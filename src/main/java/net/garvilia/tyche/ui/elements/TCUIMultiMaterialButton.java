/*
 * Shows a toggle button as one textured quad with normal, clicked and disabled materials. parseXml
 * reads the geometry and three texture names, buildView makes the materials, and onInput scales
 * the geometry into position and size. attachSprite or attachModel builds the quad, setting mesh
 * and renderNode. A press inside flips toggled and shifts the texture offset, and setEnabled
 * pushes the chosen material onto renderNode.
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
import graphics.mesh.VertexWriter;
import app.res.shader.ShaderProgram;
import app.sprite.Texture;
import app.sprite.TextureBinding;
import app.ui2.BaseView;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.xmlpull.v1.XmlPullParser;

public class TCUIMultiMaterialButton extends BaseView
{	
	/**
	 * enabled gates presses and setToggled; pressed blocks further toggles until a release
	 * arrives.
	 */
	public boolean enabled = true;
	public boolean pressed = false;
	
	public String textureName = null;
	public String textureClickedName = null;
	public String textureDisabledName = null;
	
	/**
	 * Flipped on each accepted press and by setToggled; it chooses between clicked and normal
	 * material.
	 */
	public boolean toggled = false;
	
	public ModelNode mesh = null;
	
	/**
	 * Two triangles covering 0..1 in x and y; texCoords put v 0 at the top edge.
	 */
	public final float[] unitQuad = new float[] 
	{				
		0, 1, 0,					
		0, 0, 0,
		1, 1, 0,
							
		0, 0, 0,
		1, 0, 0,
		1, 1, 0};
	
	public final float texCoords[] = 
	{		
		0,0,
		0,1,
		1,0,
		
		0,1,
		1,1,
		1,0};
	
	public final short[] indices = {0,1,2,3,4,5};
	
	/**
	 * material is the current choice; normalMaterial keeps the base texture's material so
	 * setToggled(false) can restore it.
	 */
	public SceneElement material = null;
	public SceneElement normalMaterial = null;
	public SceneElement clickedMaterial = null;
	public SceneElement disabledMaterial = null;
	
	/**
	 * Node from the last attach call; setEnabled sets its material.
	 */
	public app.scene.node.ModelNode renderNode = null;
	
	
	public TCUIMultiMaterialButton(String name)
	{
		setLabel(name);
	}
	
	/**
	 * Returns the first string element's text after the current event. It returns an empty string
	 * if the enclosing property, or the document, ends first, or if parsing throws.
	 */
	private String readStringProperty(XmlPullParser xmlParser)
	{
		try
		{
			int eventType = xmlParser.getEventType();		
			while (eventType != XmlPullParser.END_DOCUMENT)
			{	
				switch (eventType)
				{
					case XmlPullParser.END_DOCUMENT:
						break;
					
					case XmlPullParser.START_DOCUMENT:
						break;
					
					case XmlPullParser.START_TAG:
					{
						if (xmlParser.getName().equals("string"))
						{
							return xmlParser.nextText();
						}
						break;
					}
					
					case XmlPullParser.END_TAG:
					{
						if (xmlParser.getName().equals("property"))
						{
							return "";
						}
						break;
					}
				}
				eventType = xmlParser.next();
			}
		}
		catch(Exception e)
		{
			
		}	
		
		return "";
	}
	
	/**
	 * The hit test is half-open in x and closed in y: position (20, 660) and size (200, 100)
	 * accept x from 20 to below 220 and y from 660 through 760. Touches are compared with position
	 * directly, so they must use onInput's coordinates.
	 */
	@Override
	public void onKey(int action, int touchX, int touchY)
	{
		float left = position.x;
		float right = size.x + left;
		float top = position.y;
		float bottom = size.y + top;
		
		// action 0 presses and flips the toggle state, action 1 releases
		if (action == 0 && !pressed && enabled)
		{
			if (touchX >= left && touchX < right && touchY >= top && touchY <= bottom)
			{
				toggled = !toggled;
				pressed = true;
				
				if (toggled)
				{
					// The visible toggle state is shown through the texture offset, not by
					// swapping the material.
					mesh.textureOffset[0] = 0.5f;
				}
				else
				{
					mesh.textureOffset[0] = 0.0f;
				}
			}
		}
		else if (action == 1)
		{
			pressed = false;
		}
	}
	
	/**
	 * Changes only toggled and the material field; the node shows it on the next setEnabled.
	 * Ignored while disabled.
	 */
	public void setToggled(boolean toggled)
	{
		if (!enabled)
			return;
		
		this.toggled = toggled;
		
		if (toggled)
		{
			material = clickedMaterial;
		}
		else
		{
			material = normalMaterial;
		}
	}
	
	public boolean isEnabled()
	{
		return enabled;
	}
	
	/**
	 * Needs renderNode, which attachSprite and attachModel set, so calling this before an attach
	 * throws NullPointerException.
	 */
	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
		
		// When re-enabling, enabled is already true, so setToggled's guard passes and material
		// returns to clicked or normal.
		if (!enabled)
		{
			material = disabledMaterial;
		}
		else
		{
			setToggled(toggled);
		}
		
		renderNode.getModel().setMaterial(material);
	}
	
	/**
	 * Reads properties until the widget's closing tag; texture, textureclicked and texturedisabled
	 * fill the three names. An exception, including a property without a name attribute, returns
	 * false.
	 */
	@Override
	public boolean parseXml(XmlPullParser xmlResParser)
	{		
		Rect geometry = new Rect();
		
		try
		{			
			int eventType = xmlResParser.getEventType();		
			while (eventType != XmlPullParser.END_DOCUMENT)
			{	
				switch (eventType)
				{
					case XmlPullParser.END_DOCUMENT:
						break;
					
					case XmlPullParser.START_DOCUMENT:
						break;
					
					case XmlPullParser.START_TAG:
					{
						if (xmlResParser.getName().equals("property"))
						{
							String value = xmlResParser.getAttributeValue(null, "name");
							
							if (value.equals("geometry"))
							{
								parseBounds(xmlResParser, geometry);							
								
								anchor.x = geometry.left;
								anchor.y = geometry.top;
								
								offset.x = geometry.right;
								offset.y = geometry.bottom;					
							}		        			
							else if (value.equals("texture"))
							{
								textureName = readStringProperty(xmlResParser);			        					
							}
							else if (value.equals("textureclicked"))
							{
								textureClickedName = readStringProperty(xmlResParser);			        					
							}
							else if (value.equals("texturedisabled"))
							{
								textureDisabledName = readStringProperty(xmlResParser);			        					
							}
						}
						break;
					}
					
					case XmlPullParser.END_TAG:
					{
						if (xmlResParser.getName().equals("widget"))
						{
							return true;
						}			        	 	
						break;
					}
				}
				eventType = xmlResParser.next();
			}
		}
		catch(Exception e)
		{
			return false;
		}	
		
		return true;
	}
	
	/**
	 * Each name is taken from the texture manager or loaded as a drawable, and its material is
	 * reused or registered under name plus _MAT. A texture that cannot be found fails the call,
	 * leaving earlier materials set.
	 */
	@Override
	public boolean buildView(Context context, Engine engine, ShaderProgram shader)
	{
		Texture texture = engine.getTextureManager().getTexture(textureName);	 
		if (texture == null)
		{	 
			if ((texture = engine.getTextureManager().loadDrawable(textureName, textureName)) == null)
			{
				return false;
			}
		}
		
		TextureBinding tBinding = new TextureBinding(texture, 0);
		material = engine.getSceneRegistry().getElement(textureName + "_MAT");
		if (material == null)
		{		
			material = engine.getSceneRegistry().addElement(textureName + "_MAT", shader, tBinding);
		}
		
		Texture textureClicked = engine.getTextureManager().getTexture(textureClickedName);	 
		if (textureClicked == null)
		{	 
			if ((textureClicked = engine.getTextureManager().loadDrawable(textureClickedName, textureClickedName)) == null)
			{
				return false;
			}
		}
		
		TextureBinding tBindingClicked = new TextureBinding(textureClicked, 0);
		clickedMaterial = engine.getSceneRegistry().getElement(textureClickedName + "_MAT");
		if (clickedMaterial == null)
		{		
			clickedMaterial = engine.getSceneRegistry().addElement(textureClickedName + "_MAT", shader, tBindingClicked);
		}
		
		Texture textureDisabled = engine.getTextureManager().getTexture(textureDisabledName);	 
		if (textureDisabled == null)
		{	 
			if ((textureDisabled = engine.getTextureManager().loadDrawable(textureDisabledName, textureDisabledName)) == null)
			{
				return false;
			}
		}
		
		TextureBinding tBindingDisabled = new TextureBinding(textureDisabled, 0);
		disabledMaterial = engine.getSceneRegistry().getElement(textureDisabledName + "_MAT");
		if (disabledMaterial == null)
		{		
			disabledMaterial = engine.getSceneRegistry().addElement(textureDisabledName + "_MAT", shader, tBindingDisabled);
		}
		
		// Done last so normalMaterial holds the base texture's material.
		normalMaterial = material;
		
		return true;
	}
	
	/**
	 * Needs buildView's material and onInput's position and size.
	 */
	@Override
	public boolean attachSprite(Engine engine, Scene scene)
	{
		ModelNode sprite = engine.getBufferRenderer().loadModel("SimpleBtn");				
		buildMesh(engine, sprite);		
		
		app.scene.node.ModelNode offsettree = engine.getSceneManager().createSpriteNode(sprite, material);		
		scene.addNode(offsettree);
		
		children.add(offsettree);
		renderNode = offsettree;
		
		return true;
	}
	
	@Override
	public void onAttach(Engine engine)
	{
		if (mesh != null)
			mesh.isActive();
	}
	
	@Override
	public boolean attachModel(Engine engine, GroupNode group)
	{
		ModelNode sprite = engine.getBufferRenderer().loadModel("SimpleBtn");				
		buildMesh(engine, sprite);		
		
		app.scene.node.ModelNode offsettree = engine.getSceneManager().createSpriteNode(sprite, material);		
		group.addChild(offsettree);
		
		children.add(offsettree);
		renderNode = offsettree;
		
		return true;
	}
	
	/**
	 * Also records the node as mesh, which onKey needs before any touch is handled.
	 */
	public boolean buildMesh(Engine engine, ModelNode node)
	{
		node.getModel().getAttributes().add(new String("V"), 1, 4, 3);
		node.getModel().getAttributes().add(new String("T"), 4, 4, 2);		
		
		node.getModel().getVertices().allocate(6 * node.getModel().getAttributes().getVertexSize());			
		
		VertexWriter vertex = node.getModel().getVertices();
		
		for (int i=0;i<6;i++)
		{
			for (int j=0;j<node.getModel().getAttributes().getAttributeCount();j++)
			{
				int eleType = node.getModel().getAttributes().getAttribute(j).type;
				
				// Per vertex: V gets unitQuad scaled by size and moved by position, and T gets two
				// texCoords floats, in attribute order.
				if (eleType == 1)
				{					
					vertex.put(unitQuad[i*3] * (float)size.x + (float)position.x);					
					vertex.put(unitQuad[(i*3)+1] * (float)size.y + (float)position.y);					
					vertex.put(unitQuad[(i*3)+2]);
				}
				else if (eleType == 4)
				{		
					vertex.put(texCoords[(i*2)]);
					vertex.put(texCoords[(i*2)+1]);					
				}					
			}
		}
		vertex.rewind();
		
		// Six shorts of two bytes, native order; position goes back to 0 so upload reads from the
		// start.
		ByteBuffer ib = ByteBuffer.allocateDirect(indices.length * 2);
		ib.order(ByteOrder.nativeOrder());
		node.getModel().indices = ib.asShortBuffer();
		node.getModel().indices.put(indices);
		((Buffer) node.getModel().indices).position(0);
		
		node.getModel().upload();
		
		this.mesh = node;
		
		return true;
	}
	
	/**
	 * Anchor (10, 20), offset (100, 50), scale 2 and data 800 give size (200, 100) and position
	 * (20, 800 - (40 + 100) = 660).
	 */
	@Override
	public void onInput(int type, int data, float scaleX, float scaleY)
	{
		Vector2 startPos = getAnchor();
		Vector2 endPos = getOffset();
		
		Vector2 normalizedPos = new Vector2();
		Vector2 normalizedSize = new Vector2();
		
		normalizedSize.x = (endPos.x * scaleX);
		normalizedSize.y = (endPos.y * scaleY);
		
		normalizedPos.x = (startPos.x * scaleX);
		normalizedPos.y = data - ((startPos.y * scaleY) + normalizedSize.y);				
		
		setPosition((float)normalizedPos.x, (float)normalizedPos.y);
		setSize((float)normalizedSize.x, (float)normalizedSize.y);		
	}
	
	/**
	 * Always reports false without using the elements.
	 */
	@Override
	public boolean setTextures(SceneElement[] elements)
	{
		return false;
	}
}
