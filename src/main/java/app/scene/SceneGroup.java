/*
 * Labelled list of SceneElements, empty when created; SceneRegistry stores groups by label.
 */
package app.scene;

import app.core.Label;

import java.util.ArrayList;
import java.util.List;

public class SceneGroup extends Label
{
    // Public Variables
    public List<SceneElement> elements;
    
    // Constructor
    public SceneGroup()
    {
        super();
        
        elements = new ArrayList<SceneElement>();
    }
}
