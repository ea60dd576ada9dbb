/*
 * Draws a toggle button as a textured quad cut from a texture atlas. parseXml reads the widget's
 * layout XML, taking bounds from "geometry", the texture name from "texture", and atlas scale and
 * state heights as percentages from "tatlas". buildView loads the texture and gets or registers a
 * shared material named after it. attachSprite or attachModel then loads the "SimpleBtn" model,
 * fills it through buildMesh and adds it to a parent. buildMesh uses position and size, so onInput
 * must run before attaching for the quad to have real geometry. onKey, setToggled and setEnabled2
 * move the model's texture offset to pick an atlas region, and they all need model, which
 * buildMesh sets.
 */
package net.garvilia.tyche.ui.elements;

import android.content.Context;
import android.graphics.Rect;
import android.view.KeyEvent;

import com.badlogic.gdx.math.Vector2;

import app.core.Engine;
import app.scene.SceneElement;
import graphics.mesh.VertexWriter;
import app.render.node.ModelNode;
import app.scene2.Scene;
import app.scene.node.GroupNode;
import app.res.shader.ShaderProgram;
import app.sprite.Texture;
import app.sprite.TextureBinding;
import app.ui2.BaseView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.xmlpull.v1.XmlPullParser;

/**
 * Draw simple toggle button from a texture atlas
 */
public class TCUIAtlasButton extends BaseView
{
	/**
	 * Used both as the texture manager key and as the base of the material name, texture_name +
	 * "_MAT".
	 */
	public String texture_name = null;
	/**
	 * pressed makes onKey ignore repeated ACTION_DOWN events until an ACTION_UP arrives.
	 */
	public boolean enabled = true, pressed = false, toggled = false;
	public ModelNode model = null;

	/**
	 * UV multipliers; 1.0 samples the whole texture, while a twidth of 50 gives 0.5 and samples
	 * half the atlas width.
	 */
	public float scale_x 		= 1.0f, scale_y = 1.0f;
	/**
	 * Vertical texture offsets for the toggled-on and disabled states, stored as fractions of the
	 * texture height.
	 */
	public float height_on 	= 0.0f, height_off	= 0.0f;

	public SceneElement material = null;
	
	/**
	 * Moves forward from the current event and returns the text of the first <string> element;
	 * reaching </property> first, the end of the document, or any exception gives "".
	 */
	private String readString(final XmlPullParser parser) 
	{
		try 
		{
			int eventType = parser.getEventType();
			
			while(eventType != XmlPullParser.END_DOCUMENT)
			{
				if(eventType != XmlPullParser.START_DOCUMENT && eventType != XmlPullParser.END_DOCUMENT)
				{
					if(eventType == XmlPullParser.START_TAG)
					{
						if(parser.getName().equals("string"))
						{
							return parser.nextText();
						}
					}
					else if(eventType == XmlPullParser.END_TAG)
					{
						if(parser.getName().equals("property"))
						{
							return "";
						}
					}
				}
				
				eventType = parser.next();
			}
		}
		catch(Exception x)
		{
		}
		
		return "";
	}
	
	/**
	 * Each value is a whole percentage divided by 100, e.g. <ocheight>25</ocheight> gives
	 * height_on 0.25; a number that cannot be parsed ends the scan, and later tags keep their
	 * previous values.
	 */
	private void readSizes(final XmlPullParser parser) 
	{
		try 
		{
			int eventType = parser.getEventType();
			
			while(eventType != XmlPullParser.END_DOCUMENT)
			{
				if(eventType != XmlPullParser.START_DOCUMENT && eventType != XmlPullParser.END_DOCUMENT)
				{
					if(eventType == XmlPullParser.START_TAG)
					{
						if(parser.getName().equals("twidth"))
						{
							scale_x = Integer.parseInt(parser.nextText()) / 100.0f;
						}
						
						if(parser.getName().equals("theight"))
						{
							scale_y = Integer.parseInt(parser.nextText()) / 100.0f;
						}
						
						if(parser.getName().equals("ocheight"))
						{
							height_on = Integer.parseInt(parser.nextText()) / 100.0f;
						}

						if(parser.getName().equals("odheight"))
						{
							height_off = Integer.parseInt(parser.nextText()) / 100.0f;
						}
					}
					else if(eventType == XmlPullParser.END_TAG)
					{
						if(parser.getName().equals("property"))
						{
							return;
						}
					}
				}
				
				eventType = parser.next();
			}
		}
		catch(Exception x)
		{
		}
	}
	
	@Override
	public boolean parseXml(final XmlPullParser parser)
	{
		final Rect location = new Rect();
		
		try
		{
			int eventType = parser.getEventType();

			while(eventType != XmlPullParser.END_DOCUMENT)
			{
				if(eventType != XmlPullParser.START_DOCUMENT && eventType != XmlPullParser.END_DOCUMENT)
				{
					if(eventType == XmlPullParser.START_TAG)
					{
						if(parser.getName().equals("property"))
						{
							// A property without a name attribute gives null here, so the equals
							// call throws and parseXml returns false.
							final String tag = parser.getAttributeValue(null, "name");
							
							if(tag.equals("geometry"))
							{
								// right and bottom go into offset, which onInput treats as width
								// and height rather than edges.
								parseBounds(parser, location);
								this.anchor.x = location.left;
								this.anchor.y = location.top;
								this.offset.x = location.right;
								this.offset.y = location.bottom;
							}
							else if(tag.equals("texture"))
							{
								texture_name = readString(parser);
							}
							else if(tag.equals("tatlas"))
							{
								readSizes(parser);
							}
						}
					}
					else if(eventType == XmlPullParser.END_TAG)
					{
						// Stops at this widget's closing tag and leaves the parser there.
						if(parser.getName().equals("widget"))
						{
							break;
						}
					}
				}

				eventType = parser.next();
			}
		}
		catch(Exception x)
		{
			return false;
		}
		
		return true;
	}

	public TCUIAtlasButton(final String name)
	{
		 setLabel(name);
		 scale_x = scale_y = 1.0f;
	}
	
	public void setScale(final float sx, final float sy)
	{
		scale_x = sx;
		scale_y = sy;
	}
	
	public boolean getEnabled()
	{
		return enabled;
	}
	
	/**
	 * Disabling shows the height_off row; enabling again restores the row for the stored toggled
	 * state through setToggled.
	 */
	public void setEnabled2(final boolean state)
	{
		enabled = state;
		
		if(enabled == false)
		{
			model.textureOffset[1] = height_off;
		}
		else
		{
			setToggled(toggled);
		}
	}
	
	public void setToggled(final boolean state)
	{
		// While disabled, the toggled flag itself is left unchanged, not only its display.
		if(enabled == false) return;
		
		toggled = state;
		
		if(state == false) model.textureOffset[1] = 0.0f;
		else model.textureOffset[1] = height_on;
	}

	@Override
	public boolean buildView(final Context context, final Engine c, final ShaderProgram shader)
	{
		/* create states */
        Texture tex = c.getTextureManager().getTexture(texture_name);
        
        if(tex == null)
        {
        	tex = c.getTextureManager().loadDrawable(texture_name, texture_name);
        	
        	if(tex == null) return false;
        }
        
        final TextureBinding state = new TextureBinding(tex, 0);
        
        material = c.getSceneRegistry().getElement(texture_name + "_MAT");
        
        // Buttons that share texture_name share one material, because the registry is checked
        // before a new element is added.
        if(material == null)
        {
            material = c.getSceneRegistry().addElement(texture_name + "_MAT", shader, state);
        }
        
        return true;
	}
	
	@Override
	public boolean setTextures(final SceneElement[] list)
	{
		return false;
	}
	
	@Override
	public boolean attachSprite(final Engine c, final Scene parent)
	{
		app.scene.node.ModelNode node = null;
		// Each attach loads the model again and rebuilds its mesh from the current position and
		// size.
		final ModelNode m = c.getBufferRenderer().loadModel("SimpleBtn");
		
		buildMesh(c, m);
		node = c.getSceneManager().createSpriteNode(m, material);
		parent.addNode(node);
		this.children.add(node);
		
		return true;
	}
	
	@Override
	public void onAttach(final Engine c)
	{
		if(model != null)
		{
			model.isActive();
		}
	}
	
	@Override
	public boolean attachModel(final Engine c, final GroupNode parent)
	{
		app.scene.node.ModelNode node = null;
		final ModelNode m = c.getBufferRenderer().loadModel("SimpleBtn");
		
		buildMesh(c, m);
		node = c.getSceneManager().createSpriteNode(m, material);
		parent.addChild(node);
		this.children.add(node);
		
		return true;
	}
	
	/* simple anchoring system for real layouting
	 * this set the upper left position and the objects size
	 */
	@Override
	public void onInput(int x, int y, float scaleX, float scaleY)
	{
		// Converts a top-left, y-down layout into a bottom-left position: anchor (10,20), offset
		// (100,40), scale 2 and y 800 give a size of 200x80 and a position of (20, 800-(40+80)) =
		// (20,680).
		final Vector2 upper_left = getAnchor();
		final Vector2 size_offset = getOffset();
		final Vector2 real = new Vector2();
		final Vector2 size = new Vector2();
		
		size.x = size_offset.x * scaleX;
		size.y = size_offset.y * scaleY;
		
		real.x = upper_left.x * scaleX;
		real.y = upper_left.y * scaleY;
		real.y = y - (real.y + size.y);
		
		setPosition(real.x, real.y);
		setSize(size.x, size.y);
	}
	
	@Override
	public void onKey(final int action, final int code, final int character)
	{
		// code and character are tested as x and y coordinates against the bounds; w and h are the
		// right and top edges, not the width and height.
		final float x = this.position.x, y = this.position.y;
		final float w = x + this.size.x, h = y + this.size.y;
		
		if(action == KeyEvent.ACTION_DOWN && this.pressed == false && enabled)
		{
			// The left edge counts as inside but the right edge does not; the vertical test
			// includes both edges.
			if(code < x || code >= w) return;
			if(character < y || character > h) return;
			
			toggled = !toggled;
			this.pressed = true;
			
			if(toggled == true)
			{
				// Toggling by input moves the horizontal offset, picking the right half of the
				// atlas, while setToggled moves the vertical offset.
				model.textureOffset[0] = 0.5f;
			}
			else
			{
				model.textureOffset[0] = 0.0f;
			}
		}
		else if(action == KeyEvent.ACTION_UP)
		{
			// Any ACTION_UP clears pressed, wherever it happens.
			this.pressed = false;
		}
	}
    
    /**
     * Two triangles, (0,1),(0,0),(1,1) and (0,0),(1,0),(1,1), form a unit quad that buildMesh
     * scales by size and moves by position.
     */
    public final float[] vertices = new float[]
    {
		0.0f, 1.0f, 0.0f,
		0.0f, 0.0f, 0.0f,
		
		1.0f, 1.0f, 0.0f,
		0.0f, 0.0f, 0.0f,
		
		1.0f, 0.0f, 0.0f,
		1.0f, 1.0f, 0.0f

    };
    
    /**
     * v is flipped relative to vertex y, so a vertex at y=1 samples v=0.
     */
    public final float[] uvs = new float[]
    {
		0.0f, 0.0f,		
		0.0f, 1.0f,
		
		1.0f, 0.0f,
		0.0f, 1.0f,
		
		1.0f, 1.0f, 
		1.0f, 0.0f

    };
    
    /**
     * Each vertex is written out separately, so the indices simply run 0 to 5.
     */
    public final short[] indices = new short[] { 0, 1, 2, 3, 4, 5 };
    
    /* build basic model containing geometry, index and texture uv information */
    public boolean buildMesh(final Engine c, final ModelNode m)
    {
        // Attribute types 1 and 4 are the values the usage checks in the loop below test for.
        m.getModel().getAttributes().add(new String("V"), 1, 4, 3);
        m.getModel().getAttributes().add(new String("T"), 4, 4, 2);
        
        m.getModel().getVertices().allocate(m.getModel().getAttributes().getVertexSize() * 6);
        
        final VertexWriter w = m.getModel().getVertices();
        
        // Writes the vertices interleaved: for each of the six vertices, each attribute in the
        // order it was added, giving x, y, z, u, v.
        for(int i = 0; i < indices.length; ++i)
        {
	        for(int j = 0; j < m.getModel().getAttributes().getAttributeCount(); ++j)
	        {
	        	final int u = m.getModel().getAttributes().getAttribute(j).type;
	        	
	        	/* usage 1: position, usage 4: texture coordinates */
	        	if(u == 1)
	        	{
	        		w.put((vertices[i * 3 + 0] * this.size.x) + this.position.x);
	        		w.put((vertices[i * 3 + 1] * this.size.y) + this.position.y);
	        		w.put(vertices[i * 3 + 2]);
	        	}
	        	else if(u == 4)
	        	{
	        		w.put(uvs[i * 2 + 0] * scale_x);
	        		w.put(uvs[i * 2 + 1] * scale_y);
	        	}
	        }
        }

        // Rewinding lets upload read the vertex data from the start.
        w.rewind();
        
        // Six shorts need 12 bytes; native byte order makes the buffer match the platform's
        // layout.
        final ByteBuffer tmp = ByteBuffer.allocateDirect(indices.length*2);
        tmp.order(ByteOrder.nativeOrder());
        m.getModel().indices = tmp.asShortBuffer();
        m.getModel().indices.put(indices);
        // The put moved the position to the end; resetting it to 0 exposes all six indices to
        // upload.
        m.getModel().indices.position(0);
        m.getModel().upload();
        
        // Stored last, so the state setters act on the most recently built model.
        model = m;
    	
    	return true;
    }
}
