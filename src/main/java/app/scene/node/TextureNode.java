/*
 * A scene node wrapping one BaseProps value under the texture type code; the no-argument
 * constructor leaves it null until setTexture runs.
 */
package app.scene.node;

import app.render.props.BaseProps;
import app.scene2.SceneNode;

public class TextureNode extends SceneNode
{
    public BaseProps texture;
    
    public TextureNode() {
        this.texture = null;
        this.type = SCENENODE_TYPE_TEXTURE;
    }
    
    public TextureNode(BaseProps texture) {
        setTexture(texture);
        this.type = SCENENODE_TYPE_TEXTURE;
    }
    
    public void setTexture(BaseProps texture) {
        this.texture = texture;
    }
    
    public BaseProps getTexture() {
        return this.texture;
    }
}
