/*
 * Builds OpenGL ES 2.0 shaders and programs by name. Each create method makes a Gles20 object,
 * labels it and registers it through dispatch. Each compile or link method calls create, then
 * compiles or links, and unregisters the name again on failure. A name already in use makes create
 * return null, so compile and link return null as well. useProgram binds with glUseProgram and
 * remembers the program in currentProgram to skip binding the same handle twice.
 */
package app.res.shader;

import android.content.Context;
import android.opengl.GLES20;

import app.core.Engine;

public class Gles20ShaderManager extends ShaderManager {
    public Gles20ShaderManager(Context applicationContext, Engine engineContext) {
        super(applicationContext, engineContext);
    }

    @Override
    public Shader compileFragmentShader(String fragName, String source) {
        Shader frag = this.createFragmentShader(fragName);
        if (frag == null) return null;
        // On a compile error the name is removed from the shader map before null is returned, so a
        // later call can reuse the same name.
        if (!frag.compile(source)) {
            this.removeShader(fragName);
            return null;
        }
        return frag;
    }

    @Override
    public ShaderProgram linkProgram(String name, Shader vertex, Shader frag) {
        ShaderProgram prog = this.createProgram(name);
        if (prog == null) return null;
        // Same pattern as the shader methods: a failed link frees the program name before
        // returning null.
        if (!prog.link(vertex, frag)) {
            this.removeProgram(name);
            return null;
        }
        return prog;
    }

    @Override
    public Shader compileVertexShader(String vertexName, String source) {
        Shader vertex = this.createVertexShader(vertexName);
        if (vertex == null) return null;
        if (!vertex.compile(source)) {
            this.removeShader(vertexName);
            return null;
        }
        return vertex;
    }

    @Override
    public Shader createFragmentShader(String shaderName) {
        // getShader searches one map that holds both vertex and fragment shaders, so the two kinds
        // cannot share a name.
        if (this.getShader(shaderName) == null) {
            Shader shader = new Gles20FragmentShader();
            shader.setLabel(shaderName);
            this.dispatch(shader);
            return shader;
        } else {
            return null;
        }
    }

    @Override
    public ShaderProgram createProgram(String programName) {
        if (this.getProgram(programName) == null) {
            ShaderProgram program = new Gles20ShaderProgram();
            program.setLabel(programName);
            this.dispatch(program);
            return program;
        } else {
            return null;
        }
    }

    @Override
    public Shader createVertexShader(String shaderName) {
        if (this.getShader(shaderName) == null) {
            Shader shader = new Gles20VertexShader();
            shader.setLabel(shaderName);
            this.dispatch(shader);
            return shader;
        } else {
            return null;
        }
    }

    @Override
    public int useProgram(ShaderProgram program) {
        if ( currentProgram != null ) {
            // Handles are compared rather than objects, so two program objects holding the same GL
            // handle count as already bound.
            if ( currentProgram.getHandle() != program.getHandle() ) {
                GLES20.glUseProgram(program.getHandle());
                currentProgram = program;
                return program.getHandle();
            } else {
                // No GL call on this path; resetCurrentProgram clears currentProgram so that the
                // next call binds again.
                return currentProgram.getHandle();
            }
        } else {
            GLES20.glUseProgram(program.getHandle());
            currentProgram = program;
            return program.getHandle();
        }
    }
}
