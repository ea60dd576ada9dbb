/*
 * Draws a knob as two textured quads: a fixed base and a bar that turns about the base's centre,
 * swept back and forth by spinKnob or pointed at a touch by onKey. Setup runs in order. parseXml
 * reads the geometry and two texture names, onInput scales the geometry into position and size,
 * and buildView turns the names into material and material2. attachSprite or attachModel then
 * builds both meshes from position and size. After that, spinKnob and onKey rewrite only barMesh's
 * transform.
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
import graphics.mesh.VertexWriter;
import app.res.shader.ShaderProgram;
import app.sprite.Texture;
import app.sprite.TextureBinding;
import app.ui2.BaseView;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.xmlpull.v1.XmlPullParser;

public class TCUIKnob extends BaseView
{	
	/**
	 * Filled by the texture and texture2 properties; buildView uses the first for the base and the
	 * second for the bar.
	 */
	public String textureName = null;
	public String texture2Name = null;
	
	/**
	 * Registry elements keyed by texture name plus _MAT; material skins the base quad and
	 * material2 the bar.
	 */
	public SceneElement material = null;
	public SceneElement material2 = null;
	
	public ModelNode baseMesh = null;
	public ModelNode barMesh = null;
	
	/**
	 * Bar rotation in degrees about z, positive counter-clockwise; angleStep is added per spinKnob
	 * call and changes sign at ±140.
	 */
	public float angle = 0;
	public float angleStep = 0;
	
	/**
	 * Two triangles covering 0..1 with the bottom-left corner at the origin, three floats per
	 * vertex.
	 */
	public final float[] unitQuad = new float[] 
					{				
					0, 1, 0,					
					0, 0, 0,
					1, 1, 0,
										
					0, 0, 0,
					1, 0, 0,
					1, 1, 0};
	
	/**
	 * The same triangles centred on the origin, so rotating the bar's transform turns it about its
	 * middle.
	 */
	public final float centeredQuad[] = 
	{
		-0.5f, 0.5f, 0,
		
		-0.5f, -0.5f, 0,
		0.5f, 0.5f, 0,
				
		-0.5f, -0.5f, 0,
		0.5f, -0.5f, 0,
		0.5f, 0.5f, 0};
	
	/**
	 * One u,v pair per vertex in quad order; v is 0 at the quad's top edge and 1 at its bottom.
	 */
	public final float texCoords[] = 
	{		
			0,0,
			0,1,
			1,0,
			
			0,1,
			1,1,
			1,0};
	
	public final short[] indices = {0,1,2,3,4,5};
	
	
	public TCUIKnob(String name)
	{
		setLabel(name);
		
		angle = 0;
		angleStep = 1;		
	}
	
	/**
	 * Scans forward from the current event and returns the text of the first string element. The
	 * result is an empty string if the enclosing property, or the document, ends first, or if
	 * parsing throws.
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
			         case XmlPullParser.TEXT:
			        	 {			        		 			        	 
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
	
	@Override
	public void onAttach(Engine engine)
	{
		if (baseMesh != null)
			baseMesh.isActive();
		
		if (barMesh != null)
			barMesh.isActive();
	}
	
	/**
	 * Each call resets the transform to identity, so the pose is set, not accumulated, and
	 * translating to the centre first makes the rotation pivot there. The rotation uses angle from
	 * before this step. With angleStep 1, angle 140 becomes 141, is clamped to 140, and angleStep
	 * becomes -1.
	 */
	public void spinKnob()
	{
		barMesh.transform.idt();		
		barMesh.transform.translate((float)position.x + ((float)size.x / 2.0f), (float)position.y + ((float)size.y / 2.0f), 0.0f);
		barMesh.transform.rotate(0.0f, 0.0f, 1.0f, angle);
				
		angle += angleStep;
		
		// swing back and forth between -140 and 140 degrees
		if (angle > 140)
		{
			angle = 140;
			angleStep *= -1;
		}
		
		if (angle < -140)
		{
			angle = -140;
			angleStep *= -1;
		}
	}
	
	/**
	 * A press or drag inside the knob turns the bar to point at the touch: the angle is counted
	 * from straight up, counter-clockwise, and held within spinKnob's swing of -140 to 140.
	 */
	@Override
	public void onKey(int action, int x, int y)
	{
		if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE)
			return;
		// A normalized x below -1 counts as outside the knob and is ignored.
		Vector2 touch = toNormalized(x, y);
		if (touch.x < -1)
			return;
		
		// atan2(-x, y) is 0 for a touch straight above the centre; a touch at (1, 0) gives -90
		// degrees, and one directly below gives ±180, which the clamp pulls to ±140.
		angle = Math.max(-140, Math.min(140, (float)Math.toDegrees(Math.atan2(-touch.x, touch.y))));
		barMesh.transform.idt();
		barMesh.transform.translate((float)position.x + ((float)size.x / 2.0f), (float)position.y + ((float)size.y / 2.0f), 0.0f);
		barMesh.transform.rotate(0.0f, 0.0f, 1.0f, angle);
	}
	
	/**
	 * Scales anchor and offset into position and size, counting y from data downward. Anchor (10,
	 * 20), offset (100, 50), scale 2 and data 800 give size (200, 100) and position (20, 800 - (40
	 * + 100) = 660).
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
	 * Writes six vertices interleaved in attribute order. V (type 1) gets three centeredQuad
	 * floats scaled by size, and T (type 4) gets two texCoords floats. Size (200, 100) puts the
	 * corners at x ±100 and y ±50 around the origin.
	 */
	public boolean buildCenteredMesh(Engine engine, ModelNode node)
	{
		node.getModel().getAttributes().add(new String("V"), 1, 4, 3);
		node.getModel().getAttributes().add(new String("T"), 4, 4, 2);		
		
		node.getModel().getVertices().allocate(6 * node.getModel().getAttributes().getVertexSize());			
							
		VertexWriter vertex = node.getModel().getVertices();
		
		int i = 0;				
		for (i=0;i<6;i++)
		{
			for (int j=0;j<node.getModel().getAttributes().getAttributeCount();j++)
			{
				int eleType = node.getModel().getAttributes().getAttribute(j).type;
								
				if (eleType == 1)
				{					
					vertex.put(centeredQuad[i*3]  *  (float)size.x);					
					vertex.put(centeredQuad[(i*3)+1] * (float)size.y);					
					vertex.put(centeredQuad[(i*3)+2]  );
				}
				else if (eleType == 4)
				{		
						vertex.put(texCoords[(i*2)]);
						vertex.put(texCoords[(i*2)+1]);					
				}					
			}
		}
		vertex.rewind();
		
		// Two bytes per short index, in native order; position is reset to 0 so upload reads all
		// six.
		ByteBuffer ib = ByteBuffer.allocateDirect(indices.length * 2);
	    ib.order(ByteOrder.nativeOrder());
	    node.getModel().indices = ib.asShortBuffer();
	    node.getModel().indices.put(indices);
	    ((Buffer) node.getModel().indices).position(0);
		
		node.getModel().upload();
	
		return true;
	}
	
	/**
	 * Reads properties until the widget's closing tag. Geometry's left and top go to anchor, its
	 * right and bottom to offset, and texture and texture2 fill the names. An exception, such as a
	 * property with no name attribute, returns false.
	 */
	@Override
	public boolean parseXml(XmlPullParser xmlResParser)
	{		
		Rect geometnry = new Rect();
		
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
				        			parseBounds(xmlResParser, geometnry);							
									
				        			anchor.x = geometnry.left;
				        			anchor.y = geometnry.top;
				        			
				        			offset.x = geometnry.right;
				        			offset.y = geometnry.bottom;					
																
				        		}		        			
				        		else if (value.equals("texture"))
		        				{
		        					textureName = readStringProperty(xmlResParser);			        					
		        				}
		        				else if (value.equals("texture2"))
		        				{
		        					texture2Name = readStringProperty(xmlResParser);			        					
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
			         case XmlPullParser.TEXT:
			        	 {			        		 			        	 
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
	 * reused or registered under name plus _MAT, so views naming the same texture share it. If the
	 * second texture fails, material is cleared too.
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
		 
		 
		 Texture texture2 = engine.getTextureManager().getTexture(texture2Name);	 
		  if (texture2 == null)
	      {	 
	    	 if ((texture2 = engine.getTextureManager().loadDrawable(texture2Name, texture2Name)) == null)
	    	 {
	    		 material =null;
	    		 return false;
	    	 }
	      }
		      
		     
		  TextureBinding tBinding2 = new TextureBinding(texture2, 0);
		  material2 = engine.getSceneRegistry().getElement(texture2Name + "_MAT");
		  if (material2 == null)
		  {		
			  material2 = engine.getSceneRegistry().addElement(texture2Name + "_MAT", shader, tBinding2);
		  }
		 
		
		 return true;
	}

	/**
	 * Needs buildView's materials and onInput's position and size. The base is built in screen
	 * coordinates. The bar is built around the origin and translated to the view's centre, staying
	 * upright until spinKnob or onKey turns it.
	 */
	@Override
	public boolean attachSprite(Engine engine, Scene scene)
	{
		ModelNode sprite = engine.getBufferRenderer().loadModel("SimpleVUBase");				
		buildOffsetMesh(engine, sprite);		
		this.baseMesh = sprite;			
					
		app.scene.node.ModelNode baseOffsettree = engine.getSceneManager().createSpriteNode(sprite, material);		
		scene.addNode(baseOffsettree);	
		
		ModelNode bar = engine.getBufferRenderer().loadModel("SimpleVUBar");
		buildCenteredMesh(engine, bar);
		this.barMesh = bar;
				
		app.scene.node.ModelNode offsettree = engine.getSceneManager().createSpriteNode(bar, material2);		
		scene.addNode(offsettree);
		
		barMesh.transform.translate((float)position.x + (float)(size.x / 2.0f), (float)position.y + (float)(size.y / 2.0f), 0);	
		barMesh.transform.rotate(0.0f, 0.0f, 1.0f, 0.0f);
		
		children.add(baseOffsettree);
		children.add(offsettree);
				
		return true;
	}
	
	/**
	 * Same as attachSprite, but the nodes go under the group.
	 */
	@Override
	public boolean attachModel(Engine engine, GroupNode group)
	{
		ModelNode sprite = engine.getBufferRenderer().loadModel("SimpleVUBase");				
		buildOffsetMesh(engine, sprite);		
		this.baseMesh = sprite;			
					
		app.scene.node.ModelNode baseOffsettree = engine.getSceneManager().createSpriteNode(sprite, material);		
		group.addChild(baseOffsettree);	
		
		ModelNode bar = engine.getBufferRenderer().loadModel("SimpleVUBar");
		buildCenteredMesh(engine, bar);
		this.barMesh = bar;
				
		app.scene.node.ModelNode offsettree = engine.getSceneManager().createSpriteNode(bar, material2);		
		group.addChild(offsettree);
		
		barMesh.transform.translate((float)position.x + (float)(size.x / 2.0f), (float)position.y + (float)(size.y / 2.0f), 0);	
		barMesh.transform.rotate(0.0f, 0.0f, 1.0f, 0.0f);
		
		children.add(baseOffsettree);
		children.add(offsettree);
				
		return true;
	}

	/**
	 * Ignores the elements; materials come only from buildView.
	 */
	@Override
	public boolean setTextures(SceneElement[] elements)
	{
		return true;
	}
	
	/**
	 * Like buildCenteredMesh, but unitQuad is scaled by size and moved by position: position (20,
	 * 660) and size (200, 100) give corners (20, 660) to (220, 760).
	 */
	public boolean buildOffsetMesh(Engine engine, ModelNode node)
	{
		node.getModel().getAttributes().add(new String("V"), 1, 4, 3);
		node.getModel().getAttributes().add(new String("T"), 4, 4, 2);		
		
		node.getModel().getVertices().allocate(6 * node.getModel().getAttributes().getVertexSize());			
							
		VertexWriter vertex = node.getModel().getVertices();
		
		int i = 0;				
		for (i=0;i<6;i++)
		{
			for (int j=0;j<node.getModel().getAttributes().getAttributeCount();j++)
			{
				int eleType = node.getModel().getAttributes().getAttribute(j).type;
								
				if (eleType == 1)
				{					
					vertex.put(unitQuad[i*3] * (float)size.x + (float)position.x);					
					vertex.put(unitQuad[(i*3)+1] * (float)size.y + (float)position.y);					
					vertex.put(unitQuad[(i*3)+2]  );
				}
				else if (eleType == 4)
				{		
						vertex.put(texCoords[(i*2)]);
						vertex.put(texCoords[(i*2)+1]);					
				}					
			}
		}
		vertex.rewind();
		
		ByteBuffer ib = ByteBuffer.allocateDirect(indices.length * 2);
	    ib.order(ByteOrder.nativeOrder());
	    node.getModel().indices = ib.asShortBuffer();
	    node.getModel().indices.put(indices);
	    ((Buffer) node.getModel().indices).position(0);
		
		node.getModel().upload();
	
		return true;
	}
}
