package app.render.node;

import com.badlogic.gdx.math.Matrix4;

/**
 * Base node with type 0; subclasses set their own type after calling this constructor.
 */
public class TransformNode
{
	public final float[] matrix = new float[16];
	public final float[] position = new float[3];
	public final float[] rotation = new float[3];
	public final float[] textureOffset = new float[2];
	
	public Matrix4 transform = null;
	public int type;
	
	public TransformNode()
	{
		// Only indices 0, 5, 10 and 15 are set to 1; the other entries stay 0.
		matrix[0] = 1;
		matrix[5] = 1;
		matrix[10] = 1;
		matrix[15] = 1;
		
		position[0] = 0;
		position[1] = 0;
		position[2] = 0;
		
		rotation[0] = 0;
		rotation[1] = 0;
		rotation[2] = 0;
		
		// The texture offset (u_TOffset) starts at 0 on both axes.
		textureOffset[0] = 0;
		textureOffset[1] = 0;
		
		type = 0;
		
		transform = new Matrix4();
		transform.idt();
	}
	
	public boolean isActive()
	{
		return true;
	}
	
	public int getType()
	{
		return type;
	}
	
	/**
	 * Returns a fresh default node; no field of this node is copied.
	 */
	public TransformNode copy()
	{
		TransformNode value = new TransformNode();
		
		return value;
	}
}
