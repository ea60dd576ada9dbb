/*
 * A scene node wrapping one ActorContext under the sprite type code; the no-argument constructor
 * leaves it null until setSprite runs.
 */
package app.scene.node;

import graphics.camera.ActorContext;
import app.scene2.SceneNode;

public class SpriteNode extends SceneNode 
{
    public ActorContext sprite;
    
    public SpriteNode() {
        this.sprite = null;
        this.type = SCENENODE_TYPE_SPRITE;
    }
    
    public SpriteNode(ActorContext sprite) {
        setSprite(sprite);
        this.type = SCENENODE_TYPE_SPRITE;
    }
    
    public void setSprite(ActorContext sprite) {
        this.sprite = sprite;
    }
    
    public ActorContext getSprite() {
        return this.sprite;
    }
}
