/*
 * SceneRegistry subclass adding no behaviour; its constructor only forwards the context and
 * engine.
 */
package app.scene;

import android.content.Context;

import app.core.Engine;

public class AltSceneRegistry extends SceneRegistry
{
    // Constructor
    public AltSceneRegistry(Context context, Engine parent)
    {
        super(context, parent);
    }
}
