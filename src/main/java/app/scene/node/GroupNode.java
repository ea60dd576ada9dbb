/*
 * A scene node holding an ordered list of child nodes that can be read, removed and appended by
 * index.
 */
package app.scene.node;

import app.scene2.SceneNode;

import java.util.ArrayList;
import java.util.List;

public class GroupNode extends SceneNode
{
    public ArrayList<SceneNode> children;
    
    public GroupNode() {
        this.type = SCENENODE_TYPE_GROUP;
        this.children = null;
        this.children = new ArrayList<SceneNode>();
    }
    
    public SceneNode getChild(int childIndex) {
        // Only the upper bound is checked: an index equal to or past the count yields null, for
        // example index 3 with three children.
        if (getChildCount() <= childIndex)
            return null;
        
        return this.children.get(childIndex);
    }
    
    public void clearChildren() {
        this.children.clear();
    }
        
    /**
     * Removal shifts later children down one place, so the child at index 2 moves to 1.
     */
    public boolean removeChild(int childIndex) {
        if (getChildCount() <= childIndex)
            return false;
        
        this.children.remove(childIndex);
        return true;
    }
    
    public void addChild(SceneNode child) {
        this.children.add(child);
    }
    
    public int getChildCount() {
        return this.children.size();
    }
    
    public void addChildren(List<SceneNode> children) {
        for (int i = 0; i < children.size(); i += 1)
            this.children.add(children.get(i));
    }
}
