/*
 * Scene node of type 2 wrapping a Buffer2 model; it counts as active only while that model reports
 * valid, and copy gives the new node the same Buffer2 reference.
 */
package app.render.node;

import graphics.mesh.Buffer2;

public class ModelNode extends TransformNode
{
	// Instance Variables
	public Buffer2 model = new Buffer2();
	
	// Constructor
	public ModelNode()
	{
		super();
		
		type = 2;
	}
	
	// Methods
	public void setModel(Buffer2 model)
	{
		this.model = model;
	}

	@Override
	public boolean isActive()
	{
		return model.isValid();
	}
	
	public Buffer2 getModel()
	{
		return model;
	}

	@Override
	public TransformNode copy()
	{
		ModelNode value = new ModelNode();
		
		value.setModel(getModel());
		
		return value;
	}
}
