/*
 * Base type for mesh data streams. Each subclass keeps one buffer tagged with an attribute key,
 * returns it from the float or short accessor that matches its type, and returns null from the
 * other.
 */
package app.mesh;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public abstract class MeshData {
    public String attributeKey;

    public String getAttributeKey() {
        return attributeKey;
    }

    public abstract int getKind();
    public abstract FloatBuffer getFloatBuffer();
    public abstract ShortBuffer getShortBuffer();

    public abstract int getComponentCount();

    public abstract void dispose();
}
