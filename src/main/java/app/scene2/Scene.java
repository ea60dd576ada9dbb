/*
 * A labeled scene holding an ordered list of layers and a current layer that addNode appends to.
 * addLayer appends a new layer and makes it current, so nodes go to the newest layer unless
 * setCurrentLayer picks another by index. update walks every node of every layer in order.
 */
package app.scene2;

import app.core.Label;
import app.scene.node.ModelNode;

import java.util.ArrayList;
import java.util.List;

public class Scene extends Label
{
    public List<Layer> layers;
    public Layer current;
            
    public Scene() {
        this.current = null; 
        this.layers = null;
        this.layers = new ArrayList<Layer>();
    }
    
    public boolean isRunning() {
        return true;
    }
    
    public void setCurrentLayer(int layerIndex) {
        // Throws IndexOutOfBoundsException for an index outside the layer list.
        this.current = this.layers.get(layerIndex);
    }
    
    public boolean addNode(SceneNode node) {
        // Until addLayer or setCurrentLayer has run, current is null and the node is refused with
        // false.
        if (current == null)
            return false;
        
        this.current.addNode(node);
        return true;
    }
    
    public void update() {
        for (int i = 0; i < layers.size(); i += 1) {
            Layer layer = layers.get(i);
            
            for (int j = 0; j < layer.getNodeCount(); j += 1) {
                SceneNode node = layer.getNode(j);
                
                // Only model nodes carry a shader that needs updating
                if (node.getType() == SceneNode.SCENENODE_TYPE_MODEL) {
                    ModelNode modelNode = (ModelNode)node;
                    modelNode.getModel().getShader().isActive();
                }
            }
        }
    }
    
    public int getLayerCount() {
        return this.layers.size();
    }
    
    public Layer getLayer(int index) {
        return this.layers.get(index);
    }
    
    public Layer getCurrentLayer() {
        return this.current;
    }
    
    public Layer addLayer() {
        Layer layer = new Layer();
        this.layers.add(layer);
        this.current = layer;
        return layer;
    }
}
