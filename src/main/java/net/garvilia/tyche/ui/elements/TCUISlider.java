/*
 * Slider widget made of a fixed base quad and a bar quad that moves along one axis. parseXml reads
 * the texture names, the direction and two rectangles from layout XML, and buildView turns the two
 * textures into materials. onInput scales the rectangles to the screen, flipping y, and derives
 * the bar size. attachSprite or attachModel then builds the base with its position baked into the
 * vertices, and the bar centred on the origin and placed by its transform. animateBar moves that
 * transform back and forth between the ends of the base. The calls must follow this order, since
 * each step reads fields that the previous one sets.
 */
package net.garvilia.tyche.ui.elements;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;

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

public class TCUISlider extends BaseView
{
	/**
	 * Texture names for the base and the bar; with "_MAT" appended they also name the materials.
	 */
	public String textureName 							= null;
	public String texture2Name							= null;
	public SceneElement baseMaterial 					= null;
	public SceneElement barMaterial 					= null;
	public ModelNode baseMesh 							= null;
	public ModelNode barMesh 							= null;
	/**
	 * True moves the bar along x in animateBar; false moves it along y.
	 */
	public boolean horizontal 							= false;
	
    /**
     * handleStart and handleEnd hold the geometry2 rectangle unscaled; onInput derives
     * handlePosition and handleScale from them, and handleScale sets the bar quad's width and
     * height.
     */
    public Vector2 handleStart;
    public Vector2 handleEnd;    
    public Vector2 handleScale;    
    public Vector2 handlePosition;
    
    public final float [ ] baseVertices = {
    	0.0f, 1.0f, 0.0f,	0.0f, 0.0f, 0.0f,	1.0f, 1.0f, 0.0f,
    	0.0f, 0.0f, 0.0f,	1.0f, 0.0f, 0.0f,	1.0f, 1.0f, 0.0f,
	};     
    
    /**
     * Unit square centred on the origin, so the bar can be placed by its transform alone.
     */
    public final float [ ] barVertices = {
    	-0.5f, 0.5f, 0.0f,		-0.5f, -0.5f, 0.0f,		0.5f, 0.5f, 0.0f,
    	-0.5f, -0.5f, 0.0f,		0.5f, -0.5f, 0.0f,		0.5f, 0.5f, 0.0f,
	};
    
    public final float [ ] texCoords = {
    	0.f, 0.f, 0.f, 1.f, 1.f, 0.f,	0.f, 1.f, 1.f, 1.f, 1.f, 0.f,
	};
        
    public final short [ ] indices = {
    	0, 1, 2, 3, 4, 5,
	};
    
    /**
     * offset2 is the bar's current displacement from the base centre along the slide axis; speed
     * is added on each animateBar call and changes sign at either end.
     */
    public float offset2 							= 0.0f;
    public float speed 							= 0.0f;
 
	public TCUISlider (String name)
	{
		setLabel(name);
		offset2 = 0.0f;
		speed = 1.0f;
	}
	
	/**
	 * Each texture is taken from the engine's cache or loaded under its own name, and a material
	 * named texture + "_MAT" is reused if it already exists, so sliders sharing a texture share
	 * its material. Returns false if either texture can't be loaded; a missing second texture also
	 * clears baseMaterial.
	 */
	@Override
	public boolean buildView (Context context, Engine engine, ShaderProgram shader)
	{
		Texture texture = engine.getTextureManager( ).getTexture(this.textureName);
		
		if (texture == null)
		{
			texture = engine.getTextureManager().loadDrawable(this.textureName, this.textureName);
			
			if (texture == null)
			{
				return false;
			}
		}
		
		TextureBinding textureBinding = new TextureBinding(texture, 0);
		this.baseMaterial = engine.getSceneRegistry().getElement(this.textureName + "_MAT");
		
		if (this.baseMaterial == null)
		{
			this.baseMaterial = engine.getSceneRegistry().addElement(this.textureName + "_MAT", shader, textureBinding);
		}
		
		texture = engine.getTextureManager( ).getTexture(this.texture2Name);
		
		if (texture == null)
		{
			texture = engine.getTextureManager().loadDrawable(this.texture2Name, this.texture2Name);
			
			if (texture == null)
			{
				this.baseMaterial = null;
				return false;
			}
		}
		
		textureBinding = new TextureBinding(texture, 0);
		this.barMaterial = engine.getSceneRegistry().getElement(this.texture2Name + "_MAT");
		
		if (this.barMaterial == null)
		{
			this.barMaterial = engine.getSceneRegistry().addElement(this.texture2Name + "_MAT", shader, textureBinding);
		}
		
		return true;
	}

	/**
	 * Reads forward from the parser's current event to the first string element and returns its
	 * text. It returns "" if the enclosing property ends first, if the document ends or if parsing
	 * throws. It consumes events, so the caller's loop resumes after the value.
	 */
	private String readStringValue(XmlPullParser xml)
	{
		try
		{
			String value = "";
			int eventType = xml.getEventType();
	
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				if ((eventType == XmlPullParser.START_DOCUMENT) || (eventType == XmlPullParser.END_DOCUMENT))
				{
				}
				else if (eventType == XmlPullParser.START_TAG)
				{
					if (xml.getName( ).equals("string"))
					{
						value = xml.nextText();
						break;
					}
				}
				else if (eventType == XmlPullParser.END_TAG)
				{
					if (xml.getName( ).equals("property"))
					{
						value = "";
						break;
					}
				}			
				
				eventType = xml.next( );        	
			}		
			
			return value;
		}
		catch (Exception ex)
		{
		}
		
		return "";
	}
	
	
	/**
	 * Reads property elements until the closing widget tag. Returns false if the parser throws,
	 * including when a property has no name attribute, because the null name then fails on equals.
	 */
	@Override
	public boolean parseXml (XmlPullParser xml)
	{
		Rect pointF = new Rect();
		
		try
		{
			int eventType = xml.getEventType();
	
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				if ((eventType == XmlPullParser.START_DOCUMENT) || (eventType == XmlPullParser.END_DOCUMENT))
				{
				}
				else if (eventType == XmlPullParser.START_TAG)
				{
					if (xml.getName( ).equals("property"))
					{
						String name = xml.getAttributeValue( null, "name" );
						
						if (name.equals("geometry"))
						{
					        // Rect serves only as four numbers: left and top become anchor, and
					        // right and bottom become offset, which onInput scales as the widget's
					        // size.
					        this.parseBounds (xml,  pointF);

							this.anchor.x = pointF.left;
					        this.anchor.y = pointF.top;					        
					        this.offset.x = pointF.right;
					        this.offset.y = pointF.bottom;
						}
						else if (name.equals("texture"))
						{
							this.textureName = this.readStringValue(xml);
						}
						else if (name.equals("texture2"))
						{
							this.texture2Name = this.readStringValue(xml);
						}
						else if (name.equals("direction"))
						{
							String dir = this.readStringValue(xml);
							
							if (dir.equals("horizontal"))
							{
								this.horizontal = true;
							}
							else
							{
								this.horizontal = false;
							}
						}
						else if (name.equals("geometry2"))
						{					
							// handleEnd likewise takes right and bottom, which onInput scales as
							// the bar's size.
							this.parseBounds (xml,  pointF);
							
							this.handleStart = new Vector2(0,0);
							this.handleEnd = new Vector2(0,0);
							
							this.handleStart.x = pointF.left;
							this.handleStart.y = pointF.top;
														
							this.handleEnd.x = pointF.right;
							this.handleEnd.y = pointF.bottom;						
						}
					}
				}
				else if (eventType == XmlPullParser.END_TAG)
				{
					if (xml.getName( ).equals("widget"))
					{
						break;
					}
				}			
				
				eventType = xml.next( );        	
			}
			
			return true;
		}
		catch (Exception ex)
		{
			return false;
		}
	}
	
	/**
	 * Materials come from buildView, so the textures passed here are not read.
	 */
	@Override
	public boolean setTextures (SceneElement[ ] texture)
	{
		return true;
	}	
	
	/**
	 * geometry2 must have been parsed first, since handleStart and handleEnd are read without
	 * checks. Layout values scale by w and h, then y is flipped so the position is the rectangle's
	 * lower edge measured from the screen bottom: anchor.y = 100, size.y = 50, h = 2 and
	 * screenHeight = 800 give 800 - (200 + 100) = 500.
	 */
	@Override
	public void onInput (int orientation, int screenHeight, float w, float h)
	{
		Vector2 pos 		= this.getAnchor();
		Vector2 sz 			= this.getOffset();
		Vector2 newPos 		= new Vector2();
		Vector2 newSz 		= new Vector2();
		
		// Scaling
		newSz.x 	= sz.x * w;
		newSz.y 	= sz.y * h;
		newPos.x 	= pos.x * w;
		newPos.y 	= pos.y * h + newSz.y;
		
		//Positioning (y is flipped against the screen height)
		newPos.y 	= screenHeight - newPos.y;
		this.setPosition(newPos.x, newPos.y);
		this.setSize(newSz.x, newSz.y);
		
		// Handle scaling
		newSz.x 	= this.handleEnd.x * w;
		newSz.y 	= this.handleEnd.y * h;
		newPos.x 	= this.handleStart.x * w;
		// The handle position is scaled and shifted like the widget position but not flipped;
		// buildBarMesh reads handleScale but not handlePosition.
		newPos.y 	= this.handleStart.y * h + newSz.y;
		
		// Setting values
		this.handlePosition = new Vector2(0,0);
		this.handleScale = new Vector2(0,0); 
		
		this.handlePosition.x = newPos.x;
		this.handlePosition.y = newPos.y;		
				
		this.handleScale.x = newSz.x;
		this.handleScale.y = newSz.y;		
	}
	
	/**
	 * Either mesh may still be null if no attach call has run.
	 */
	@Override
	public void onAttach (Engine engine)
	{
		if (this.baseMesh != null)
		{
			this.baseMesh.isActive();
		}
		
		if (this.barMesh != null)
		{
			this.barMesh.isActive();
		}
	}	
	
    /**
     * Resets the bar transform to identity on each call so translations don't pile up, then places
     * the bar centre at the base centre plus offset2 along the slide axis. offset2 then steps by
     * speed and bounces between -half and half. With size.y = 20 and speed 1, offset2 climbs to
     * 10; the next step to 11 clamps it to 10 and speed becomes -1. The drawn position trails the
     * updated offset2 by one call.
     */
    public void animateBar()
    {
		float half = size.y / 2;
    	barMesh.transform.idt();
    	
    	if (this.horizontal == false)
    	{
        	barMesh.transform.translate(this.position.x + (this.size.x / 2), this.position.y + this.offset2 + (this.size.y / 2), 0);
    	}
    	else
    	{
        	barMesh.transform.translate(this.position.x + this.offset2 + (this.size.x / 2), this.position.y + (this.size.y / 2), 0);

    		// The horizontal range uses half the width; it is set after the translate because only
    		// the range check reads it.
    		half = size.x / 2;
    	}
    	    	
    	this.offset2 += this.speed;
    	    	
    	if (this.offset2 > half)
    	{
    		this.offset2 = half;
    		this.speed *= -1.0f;
    	}
    	
    	if (this.offset2 < -half)
    	{
    		this.offset2 = -half;
    		this.speed *= -1.0f;
    	}
    }
	
    /**
     * A press or drag inside the slider moves the bar's centre under the touch along the slide
     * axis: offset2 becomes the touch's distance from the base centre, within half the base.
     */
    @Override
    public void onKey(int action, int x, int y)
    {
    	if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE)
    		return;
    	Vector2 touch = this.toNormalized(x, y);
    	if (touch.x < -1)
    		return;
    	
    	barMesh.transform.idt();
    	if (this.horizontal == false)
    	{
    		this.offset2 = touch.y * this.size.y / 2;
        	barMesh.transform.translate(this.position.x + (this.size.x / 2), this.position.y + this.offset2 + (this.size.y / 2), 0);
    	}
    	else
    	{
    		this.offset2 = touch.x * this.size.x / 2;
        	barMesh.transform.translate(this.position.x + this.offset2 + (this.size.x / 2), this.position.y + (this.size.y / 2), 0);
    	}
    }
	
	/**
	 * The base carries its position in its vertices, while the bar is built around the origin and
	 * moved to the base centre by its transform, which animateBar later replaces. Both nodes join
	 * children only when both meshes build; the method returns true either way.
	 */
	@Override
	public boolean attachSprite (Engine engine, Scene scene)
	{
		this.baseMesh = engine.getBufferRenderer().loadModel("SimpleSliderBase");
		
		if (this.buildBaseMesh(engine, this.baseMesh))
		{
			app.scene.node.ModelNode elem = engine.getSceneManager().createSpriteNode(this.baseMesh, this.baseMaterial);
			scene.addNode(elem);
			
			this.barMesh = engine.getBufferRenderer().loadModel("SimpleSliderBar");
			
			if (this.buildBarMesh(engine, this.barMesh))
			{
				app.scene.node.ModelNode elem2 = engine.getSceneManager().createSpriteNode(this.barMesh, this.barMaterial);
				scene.addNode(elem2);
				
				this.barMesh.transform.translate(this.position.x + (this.size.x / 2), this.position.y + (this.size.y / 2), 0);
				
				children.add(elem);
				children.add(elem2);			
				
				return true;
			}
		}
		
		return true;
	}
	
	/**
	 * Same as attachSprite, but the nodes are added to group.
	 */
	@Override
	public boolean attachModel (Engine engine, GroupNode group)
	{
		this.baseMesh = engine.getBufferRenderer().loadModel("SimpleSliderBase");
		
		if (this.buildBaseMesh(engine, this.baseMesh))
		{
			app.scene.node.ModelNode elem = engine.getSceneManager().createSpriteNode(this.baseMesh, this.baseMaterial);
			group.addChild(elem);
			
			this.barMesh = engine.getBufferRenderer().loadModel("SimpleSliderBar");
			
			if (this.buildBarMesh(engine, this.barMesh))
			{
				app.scene.node.ModelNode elem2 = engine.getSceneManager().createSpriteNode(this.barMesh, this.barMaterial);
				group.addChild(elem2);
				
				this.barMesh.transform.translate(this.position.x + (this.size.x / 2), this.position.y + (this.size.y / 2), 0);
				
				children.add(elem);
				children.add(elem2);			
				
				return true;
			}
		}
		
		return true;
	}
	
	/**
	 * Interleaves six vertices in the format's attribute order; the unit quad is scaled by size
	 * and shifted by position, so a moved or resized slider needs the base rebuilt.
	 */
	public boolean buildBaseMesh (Engine engine, ModelNode mesh)
	{
		mesh.getModel().getAttributes().add(new String("V"), 1, 4, 3);
		mesh.getModel().getAttributes().add(new String("T"), 4, 4, 2);

		mesh.getModel().getVertices().allocate(mesh.getModel().getAttributes().getVertexSize() * 6);			
		VertexWriter vertices = mesh.getModel().getVertices();
		
		for (int i=0; i < 6; i++)
		{
			for (int j=0; j < mesh.getModel().getAttributes().getAttributeCount(); j++)
			{
				switch ( mesh.getModel().getAttributes().getAttribute(j).type)
				{
					case 1: // vertices
					{
						vertices.put((this.baseVertices[i * 3 + 0] * this.size.x) + position.x);
						vertices.put((this.baseVertices[i * 3 + 1] * this.size.y) + position.y);
						vertices.put((this.baseVertices[i * 3 + 2]));
					}
					break;
					
					case 4: 
					{
						vertices.put((this.texCoords[i * 2 + 0]));
						vertices.put((this.texCoords[i * 2 + 1]));
					}
					break;
					
					default:
						break;
				}
			}
		}
		
		vertices.rewind();
		// Two bytes per short index, in native order for the graphics driver; the index position
		// is reset to 0 so the buffer is read from its start.
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect (this.indices.length * 2);
		byteBuffer.order( ByteOrder.nativeOrder() );
		mesh.getModel().indices = byteBuffer.asShortBuffer();
		mesh.getModel().indices.put(this.indices);
		((Buffer) mesh.getModel().indices).position(0);
		mesh.getModel().upload();
		
		return true;
	}
	
	/**
	 * Same layout as buildBaseMesh, but scaled by handleScale with no position added, so onInput
	 * must have run first.
	 */
	public boolean buildBarMesh (Engine engine, ModelNode mesh)
	{
		mesh.getModel().getAttributes().add(new String("V"), 1, 4, 3);
		mesh.getModel().getAttributes().add(new String("T"), 4, 4, 2);

		mesh.getModel().getVertices().allocate(mesh.getModel().getAttributes().getVertexSize() * 6);			
		VertexWriter vertices = mesh.getModel().getVertices();
		
		for (int i=0; i < 6; i++)
		{
			for (int j=0; j < mesh.getModel().getAttributes().getAttributeCount(); j++)
			{
				switch ( mesh.getModel().getAttributes().getAttribute(j).type)
				{
					case 1: // vertices, centered on the origin
					{
						vertices.put((this.barVertices[i * 3 + 0] * this.handleScale.x));
						vertices.put((this.barVertices[i * 3 + 1] * this.handleScale.y));
						vertices.put((this.barVertices[i * 3 + 2]));
					}
					break;
					
					case 4: 
					{
						vertices.put((this.texCoords[i * 2 + 0]));
						vertices.put((this.texCoords[i * 2 + 1]));
					}
					break;
					
					default:
						break;
				}
			}
		}
		
		vertices.rewind();
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect (this.indices.length * 2);
		byteBuffer.order( ByteOrder.nativeOrder() );
		mesh.getModel().indices = byteBuffer.asShortBuffer();
		mesh.getModel().indices.put(this.indices);
		((Buffer) mesh.getModel().indices).position(0);
		mesh.getModel().upload();
		
		return true;
	}	
}
