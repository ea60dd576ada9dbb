/*
 * Base scene node with a visibility flag, true by default, and an int type code that each subclass
 * sets to one of the constants below; -1 means none is set.
 */
package app.scene2;

public class SceneNode {
    public boolean visible;
    public int type;
    
    /**
     * Scene.update compares node codes against SCENENODE_TYPE_MODEL to choose the nodes it casts
     * to ModelNode.
     */
    public static final int SCENENODE_TYPE_TEXTURE      = 0;
    public static final int SCENENODE_TYPE_MODEL        = 1;
    public static final int SCENENODE_TYPE_SPRITE       = 2;
    public static final int SCENENODE_TYPE_GROUP        = 3;
    public static final int SCENENODE_TYPE_POSITIONNODE = 4;
            
    public SceneNode() {
        this.visible = true;
        this.type = -1;
    }
    
    public void setVisible(boolean visible) {
        this.visible = visible;
    }
    
    public boolean isVisible() {
        return this.visible;
    }

    public int getType() {
        return this.type;
    }
}
