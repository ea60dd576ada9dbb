/*
 * A scene node wrapping one Actor under the model type code; Scene.update relies on that code to
 * cast to this class.
 */
package app.scene.node;

import app.render.Actor;
import app.scene2.SceneNode;

public class ModelNode extends SceneNode
{
    public Actor model;
    
    public ModelNode() {
        this.model = null;
        this.type = SCENENODE_TYPE_MODEL;
    }
    
    public ModelNode(Actor model) {
        this.type = SCENENODE_TYPE_MODEL;
        setModel(model);
    }
    
    public void setModel(Actor model) {
        this.model = model;
    }
    
    public Actor getModel() {
        return this.model;
    }
}
