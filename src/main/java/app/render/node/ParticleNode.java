/*
 * ModelNode of type 3 that also keeps ElementGroup points in insertion order. getLastPoint returns
 * the most recently added point, or null when there are none, and getPointCount reports 0 when the
 * list is null.
 */
package app.render.node;

import app.model.ElementGroup;

import java.util.ArrayList;
import java.util.List;

public class ParticleNode extends ModelNode
{
	// Instance Variables
	public List<ElementGroup> points = null;
	
	// Constructor
	public ParticleNode()
	{
		super();
		
		type = 3;
		
		points = new ArrayList<ElementGroup>();
	}
	
	// Methods
	public void addPoint(ElementGroup element)
	{
		points.add(element);
	}
	
	public ElementGroup getLastPoint()
	{
		if(points.size() == 0) return null;
		return points.get(points.size() - 1);
	}
	
	public int getPointCount()
	{
		if(points == null) return 0;
		return points.size();
	}
	
	public ElementGroup getPoint(int index)
	{
		return points.get(index);
	}
}
