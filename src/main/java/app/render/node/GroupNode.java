/*
 * Scene node of type 1 holding mesh children, a parallel list of per-child integer indices and an
 * IndexData animator. Each added child starts with index -1; dispose releases every child and the
 * animator and nulls all three fields, so the node is unusable afterwards.
 */
package app.render.node;

import app.mesh.IndexData;
import app.mesh.MeshData;

import java.util.ArrayList;
import java.util.List;

public class GroupNode extends TransformNode
{
	// Instance Variables
	public List<Integer> indices = null;
	public List<MeshData> children = null;
	public IndexData animator = null;
	
	// Constructor
	public GroupNode()
	{
		super();
		
		children = new ArrayList<MeshData>();
		indices = new ArrayList<Integer>();
		
		animator = new IndexData();
		
		type = 1;
	}
	
	// Methods
	public void addChild(MeshData child)
	{
		children.add(child);
		// Indices grows in step with children, so getIndex(i) belongs to getChild(i).
		indices.add(new Integer(-1));
	}
	
	public int getIndex(int index)
	{
		return indices.get(index).intValue();
	}
	
	public void dispose()
	{
		for(int i = 0; i < children.size(); i++)
		{
			children.get(i).dispose();
		}
		
		children.clear();
		children = null;
		
		animator.dispose();
		animator = null;
		
		indices.clear();
		indices = null;
	}
	
	public int getChildCount()
	{
		return children.size();
	}
	
	public IndexData getAnimator()
	{
		return animator;
	}
	
	// Reads the entry without changing it
	public void updateIndex(int index, int value)
	{
		Integer entry = indices.get(index);
	}
	
	public MeshData getChild(int index)
	{
		return children.get(index);
	}

	@Override
	public boolean isActive()
	{
		return true;
	}
}
