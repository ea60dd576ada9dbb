/*
 * A group node with a position that starts at the origin; getPosition hands out the live vector,
 * so changes made through it stick.
 */
package app.scene.node;

import com.badlogic.gdx.math.Vector3;

public class PositionNode extends GroupNode
{
    public Vector3 position;
    
    public PositionNode() {
        this.type = SCENENODE_TYPE_POSITIONNODE;
        this.position = new Vector3(0.0f, 0.0f, 0.0f);
    }
    
    public Vector3 getPosition() {
        return this.position;
    }
}
