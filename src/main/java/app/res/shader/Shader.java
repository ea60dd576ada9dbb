/*
 * Holds a GL shader's handle, the last source that compiled and a flag set on success; subclasses
 * supply compile and recompile for their GL version.
 */
package app.res.shader;

import app.core.Label;

public abstract class Shader extends Label {

    public boolean compiled = false;
    public String  source = null;
    public int     handle = 0;

    public int getHandle() {
        return handle;
    }

    public boolean isCompiled() {
        return compiled;
    }

    public abstract boolean compile(String source);

    public abstract boolean recompile();

}
