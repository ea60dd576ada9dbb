/*
 * An ordered list of scene nodes that a Scene keeps as one of its layers.
 */
package app.scene2;

import java.util.ArrayList;
import java.util.List;

public class Layer
{
    public List<SceneNode> nodes;
    public int index;
    
    public Layer() {
        this.nodes = null;
        this.index = -1;
        this.nodes = new ArrayList<SceneNode>();
    }
    
    /**
     * Throws IndexOutOfBoundsException for an index outside 0 to count minus one; unlike
     * GroupNode.getChild, it never returns null.
     */
    public SceneNode getNode(int nodeIndex) {
        return this.nodes.get(nodeIndex);
    }
        
    public void addNode(SceneNode child) {
        this.nodes.add(child);
    }
    
    public int getNodeCount() {
        return this.nodes.size();
    }
    
    public int getIndex() {
        return this.index;
    }
}
