/*
 * SceneRegistry subclass with no additions of its own; construction passes the context and engine
 * to the base.
 */
package app.scene;

import android.content.Context;

import app.core.Engine;

public class DefaultSceneRegistry extends SceneRegistry
{
    // Constructor
    public DefaultSceneRegistry(Context context, Engine parent)
    {
        super(context, parent);
    }
}
