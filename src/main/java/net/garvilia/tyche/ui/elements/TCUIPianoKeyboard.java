/*
 * Draws a multi-octave piano keyboard as one textured quad per key and highlights the key under a
 * touch. configure sets size, position, margin and octave count, and fills keys with 7 white and
 * then 5 black TCUIPianoKey entries per octave. setTextures supplies the materials. attachSprite
 * or attachModel then builds the quads and records them in keyMeshes, white keys first and black
 * keys after, keeping the black keys' x offsets in blackKeyOffsets. onKey hit-tests against that
 * same geometry and marks the hit key by writing 0.5 to its mesh's texture offset (u).
 */
package net.garvilia.tyche.ui.elements;

import android.content.Context;

import com.badlogic.gdx.math.Vector2;

import app.core.Engine;
import graphics.mesh.VertexWriter;
import app.scene.SceneElement;
import app.render.node.ModelNode;
import app.scene2.Scene;
import app.scene.node.GroupNode;
import app.res.shader.ShaderProgram;
import app.ui2.BaseView;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class TCUIPianoKeyboard extends BaseView
{
	public int selectedIndex 					= -1;
	public int octaveCount 						= -1;
	public List<TCUIPianoKey> keys 				= null;
	public SceneElement blackKeyMaterial 		= null;
	public SceneElement[] whiteKeyMaterials 	= null;
	/**
	 * Meshes in build order: indices 0 to 7 * octaveCount - 1 are the white keys from left to
	 * right, and the black keys follow; onKey depends on this layout.
	 */
	public ArrayList<ModelNode> keyMeshes 		= null;
	/**
	 * X offset of each black key from the keyboard's left edge, half a white-key width past the
	 * white key it follows; filled in the same order as the black meshes.
	 */
	public ArrayList<Vector2> blackKeyOffsets 	= null;
	/**
	 * margin.y is the height, measured back from the bottom, of the strip where onKey tests black
	 * keys; margin.x sets the width of each black key's hit band.
	 */
	public Vector2 margin 						= null;
	
	
	/**
	 * configure names white keys from this array with i % 7 and black keys from blackKeyNames with
	 * i % 5.
	 */
	public String[ ] whiteKeyNames = { "C", "D", "E", "F", "G", "A", "B", "C" };
	public String[ ] blackKeyNames = { "C#", "D#", "F#", "G#", "A#", "C#" };
    /**
     * Two triangles covering the unit square, three floats per vertex; buildKeyMesh scales them by
     * size and adds the key offset and the view position.
     */
    public final float [ ] keyVertices = {
    	0.0f, 1.0f, 0.0f,	0.0f, 0.0f, 0.0f,	1.0f, 1.0f, 0.0f,
    	0.0f, 0.0f, 0.0f,	1.0f, 0.0f, 0.0f,	1.0f, 1.0f, 0.0f,
	};
    
    /**
     * Two floats per vertex, matching keyVertices; u spans only 0 to 0.5, and the y = 1 corners
     * take v = 0, so the image is flipped vertically against mesh y.
     */
    public final float [ ] keyTexCoords = {
    	0.00f, 0.0f, 0.00f, 1.00f, 0.5f, 0.0f,
    	0.00f, 1.00f, 0.5f, 1.00f, 0.5f, 0.0f,
	};
        
    public final short [ ] indices = {
    	0, 1, 2, 3, 4, 5,
	};
    
    /**
     * For each white key within an octave, which of the three whiteKeyMaterials to use; values
     * must stay within 0 to 2.
     */
    public final short [ ] whiteMaterialIndices = {
    		2, 1, 0, 2, 1, 1, 0, 2
    	};
    
    public final short [ ] stepPattern = {
    		0, 1, 3, 4, 5, 7
    	};
    /**
     * For each white key within an octave, 1 where a black key sits to its right; the five ones
     * match the 5 black keys per octave that configure and onKey assume.
     */
    public final short [ ] blackKeyPattern = {
    		1, 1, 0, 1, 1, 1, 0
    	};


	/**
	 * The lists start empty and octaveCount stays -1 until configure, so attaching before
	 * configure builds no keys.
	 */
	public TCUIPianoKeyboard (String name)
	{
		setLabel(name);
		keys = new ArrayList <TCUIPianoKey>();
		keyMeshes = new ArrayList<ModelNode>();
		blackKeyOffsets = new ArrayList<Vector2>();
		selectedIndex = 0;
	}

	@Override
	public boolean buildView (Context context, Engine engine, ShaderProgram shader)
	{
		return false;
	}
	
	@Override
	public void onKey (int action, int x, int y)
	{
		Vector2 pos 		= this.position;
		
		float left 			= pos.x;
		// The right edge spans all 7 * octaveCount white keys, each size.x wide, so size is the
		// size of one key, not of the whole keyboard.
		float right 		= pos.x + this.size.x * 7 * octaveCount;
		float top 			= pos.y;
		float bottom 		= pos.y + this.size.y;
		
		float fx = ((float) x);
		float fy = ((float) y);		
		
		// Actions 1 and -1 only clear the highlights; any other action clears them and then
		// highlights the key under (x, y).
		if ((action == 1) || (action == -1))
		{
			for (int i=0; i < this.keyMeshes.size(); i++)
			{
				this.keyMeshes.get(i).textureOffset[0] = 0.0f;			
			}
		}
		else
		{
			for (int i=0; i < this.keyMeshes.size(); i++)
			{
				this.keyMeshes.get(i).textureOffset[0] = 0.0f;			
			}
			
			if ((fx >= left) && (fx < right))
			{
				if ((fy >= top) && (fy <= bottom))
				{
					// Points within size.y - margin.y of the top are reached only by white keys,
					// so the column index picks the key directly; for example left = 100, size.x =
					// 40 and fx = 185 give index 2.
					if ((fy - top) <= (this.size.y - margin.y))
					{
						int index = (int) ((fx - left) / this.size.x);
						this.keyMeshes.get(index).textureOffset[0] = 0.5f;			
					}
					else
					{
						boolean alreadySelected = false;
						// A black key's hit band is its quad narrowed by indOffset on each side,
						// about margin.x wide; size.x = 40 and margin.x = 24 give indOffset 8 and
						// a band from offset + 8 to offset + 32.
						int indOffset = (int) ((this.size.x - margin.x) / 2);
						
						for (int i=0; i < (5 * octaveCount); i++)
						{
							if (	
									((fx - left) >= (blackKeyOffsets.get(i).x + indOffset)) && 				
									((fx - left) <= (blackKeyOffsets.get(i).x + this.size.x - indOffset))
								)
							{
								// Black meshes follow the 7 * octaveCount white meshes, so black
								// key i sits at that base index plus i.
								this.keyMeshes.get((octaveCount * 7) + i).textureOffset[0] = 0.5f;
								alreadySelected = true;
							}
						}
						
						// A point in the black-key strip that misses every black band falls
						// through to the white key beneath it.
						if (!alreadySelected)
						{
							int index = (int) ((fx - left) / this.size.x);
							this.keyMeshes.get(index).textureOffset[0] = 0.5f;			
						}
					}
				}
			}
		}
	}
	
	/**
	 * Must run before attachSprite or attachModel, which read octaveCount, size and position; it
	 * rebuilds keys but leaves keyMeshes and blackKeyOffsets untouched.
	 */
	public boolean configure (Vector2 size, Vector2 position, Vector2 margin, int octaveCount, int selectedIndex)
	{
		int i;
		
		this.margin = margin;
		this.octaveCount = octaveCount;
		this.keys.clear();	
		this.selectedIndex = selectedIndex;
		
		this.size = size;
		this.position = position;
		
		int count = octaveCount * 7;
		
		for (i=0; i < count; i++)
		{
			TCUIPianoKey key = new TCUIPianoKey();
			key.setKeyName(this.whiteKeyNames[i % 7]);
			key.setNoteNumber(0);
			this.keys.add(key);			
		}
		
		count = octaveCount * 5;
			
		for (i=0; i < count; i++)
		{
			TCUIPianoKey key = new TCUIPianoKey();
			key.setKeyName(this.blackKeyNames[i % 5]);
			key.setNoteNumber(1);
			this.keys.add(key);			
		}
		
		return true;
	}
	
	/**
	 * Expects at least four elements: index 0 is the black-key material, and 1 to 3 are the
	 * white-key materials picked through whiteMaterialIndices.
	 */
	@Override
	public boolean setTextures (SceneElement[ ] texture)
	{
		this.blackKeyMaterial = texture[0];
		this.whiteKeyMaterials = new SceneElement[3];
		this.whiteKeyMaterials[0] = texture[1];
		this.whiteKeyMaterials[1] = texture[2];
		this.whiteKeyMaterials[2] = texture[3];
		
		return true;
	}	
	
	@Override
	public void onAttach (Engine engine)
	{
		for (int i=0; i < this.keyMeshes.size(); i++)
		{
			this.keyMeshes.get(i).isActive();
		}
	}
	
	/**
	 * Builds all white keys first and the black keys after, so keyMeshes matches the index layout
	 * onKey expects. A black key sits half a white key past white key i; with i = 0 and size.x =
	 * 40 its x offset is 20. Each call appends to keyMeshes.
	 */
	@Override
	public boolean attachSprite (Engine engine, Scene scene)
	{
		int i;
		float half;
		
		for (i=0; i < (octaveCount * 7); i++)
		{
			Vector2 offset = new Vector2(i * this.size.x, 0);
			ModelNode mesh = engine.getBufferRenderer().loadModel("WhiteKeyMesh" + Integer.toString(i));
			
			if (this.buildKeyMesh(mesh, offset))
			{
				app.scene.node.ModelNode elem = engine.getSceneManager().createSpriteNode(mesh, this.whiteKeyMaterials[this.whiteMaterialIndices[i % 7]]);
				scene.addNode(elem);
				
				this.keyMeshes.add(mesh);
				children.add(elem);				
			}			
		}
		
		for (i=0; i < (octaveCount * 7); i++)
		{
	
			if (this.blackKeyPattern[i % 7] != 0)
			{			
				half = this.size.x / 2.0f;
				Vector2 offset = new Vector2(half + (i * this.size.x), 0);
				this.blackKeyOffsets.add(offset);
				
				ModelNode mesh = engine.getBufferRenderer().loadModel("BlackKeyMesh" + Integer.toString(i));
				
				if (this.buildKeyMesh(mesh, offset))
				{
					app.scene.node.ModelNode elem = engine.getSceneManager().createSpriteNode(mesh, this.blackKeyMaterial);
					scene.addNode(elem);
					
					keyMeshes.add(mesh);
					children.add(elem);
				}
			}
		}
						
		return true;
	}

	/**
	 * Same construction as attachSprite, but the render nodes go under group instead of into the
	 * scene.
	 */
	@Override
	public boolean attachModel (Engine engine, GroupNode group)
	{
		int i;
		float half;
		
		for (i=0; i < (octaveCount * 7); i++)
		{
			Vector2 offset = new Vector2(i * this.size.x, 0);
			ModelNode mesh = engine.getBufferRenderer().loadModel("WhiteKeyMesh" + Integer.toString(i));
			
			if (this.buildKeyMesh(mesh, offset))
			{
				app.scene.node.ModelNode elem = engine.getSceneManager().createSpriteNode(mesh, this.whiteKeyMaterials[this.whiteMaterialIndices[i % 7]]);
				group.addChild(elem);
				
				this.keyMeshes.add(mesh);
				children.add(elem);				
			}			
		}
		
		for (i=0; i < (octaveCount * 7); i++)
		{
	
			if (this.blackKeyPattern[i % 7] != 0)
			{			
				half = this.size.x / 2.0f;
				Vector2 offset = new Vector2(half + (i * this.size.x), 0);
				this.blackKeyOffsets.add(offset);
				
				ModelNode mesh = engine.getBufferRenderer().loadModel("BlackKeyMesh" + Integer.toString(i));
				
				if (this.buildKeyMesh(mesh, offset))
				{
					app.scene.node.ModelNode elem = engine.getSceneManager().createSpriteNode(mesh, this.blackKeyMaterial);
					group.addChild(elem);
					
					keyMeshes.add(mesh);
					children.add(elem);
				}
			}
		}
						
		return true;
	}
	
	/**
	 * Writes six interleaved vertices into the model in the order its format lists attributes.
	 * Size, offset and the view position are baked into the coordinates, so moving the view needs
	 * the mesh rebuilt. Always returns true.
	 */
	public boolean buildKeyMesh (ModelNode key, Vector2 offset)
	{
		key.getModel().getAttributes().add(new String("V"), 1, 4, 3);
		key.getModel().getAttributes().add(new String("T"), 4, 4, 2);

		// One stride per vertex, six vertices for the two triangles.
		key.getModel().getVertices().allocate(key.getModel().getAttributes().getVertexSize() * 6);			
		VertexWriter vertices = key.getModel().getVertices();
		
		for (int i=0; i < 6; i++)
		{
			for (int j=0; j < key.getModel().getAttributes().getAttributeCount(); j++)
			{
				switch (key.getModel().getAttributes().getAttribute(j).type)
				{
					case 1: // vertices
					{
						vertices.put((this.keyVertices[i * 3 + 0] * this.size.x) + offset.x + position.x);
						vertices.put((this.keyVertices[i * 3 + 1] * this.size.y) + offset.y + position.y);
						vertices.put((this.keyVertices[i * 3 + 2]));
					}
					break;
					
					case 4: 
					{
						vertices.put((this.keyTexCoords[i * 2 + 0]));
						vertices.put((this.keyTexCoords[i * 2 + 1]));
					}
					break;
					
					default:
						
					break;					
				}
			}
		}
		
		vertices.rewind();
		
		// Two bytes per short index, in native byte order as the graphics driver reads a direct
		// buffer; the position is then reset to 0 so the whole index list is read from the start.
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(indices.length * 2);
		byteBuffer.order(ByteOrder.nativeOrder());
		key.getModel().indices = byteBuffer.asShortBuffer();
		key.getModel().indices.put(indices);
		((Buffer) key.getModel().indices).position(0);
		
		key.getModel().upload();
		
		return true;
	}	
}
