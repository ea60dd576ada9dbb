/*
 * Labelled pairing of a shader program and a FrameList of texture frames; both start null, and
 * SceneRegistry's add methods set them.
 */
package app.scene;

import app.core.Label;
import app.res.shader.ShaderProgram;
import app.sprite.FrameList;

public class SceneElement extends Label
{
    // Public Variables
    public ShaderProgram source;
    public FrameList constraints;
    
    // Constructor
    public SceneElement()
    {
        super();
        
        source = null;
        constraints = null;
    }
}
