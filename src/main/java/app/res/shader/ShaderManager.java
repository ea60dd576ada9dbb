/*
 * Keeps shaders and programs in two maps keyed by label. loadProgram compiles a vertex and a
 * fragment shader and links them in one call. The compile, link and create methods here return
 * null; subclasses for a GL version override them and register each new object through dispatch,
 * which sends a Label to the map for its type. currentProgram is shared with the subclasses'
 * useProgram to skip redundant binds.
 */
package app.res.shader;

import android.content.Context;

import app.core.Engine;
import app.core.EngineModule;
import app.core.Label;

import java.util.HashMap;

public abstract class ShaderManager extends EngineModule {

    public final static String TAG = "b";

    /**
     * Vertex and fragment shaders share this map, so their names must differ; loadProgram keeps
     * them apart with its suffixes.
     */
    public HashMap<String, Shader> shaders = null;
    public HashMap<String, ShaderProgram> programs = null;

    public ShaderProgram currentProgram = null;

    //******************************************************************************************************************

    public ShaderManager(Context applicationContext, Engine engineContext) {
        super(applicationContext, engineContext);
        shaders = new HashMap<>();
        programs = new HashMap<>();
    }

    /**
     * Compiles the vertex and fragment shaders and links them into a GL program.
     * @param programName name of the program; the shaders are stored as programName_vert and programName_frag
     * @param vertexSource source of the vertex shader
     * @param fragmentSource source of the fragment shader
     * @return the linked program, or null if it could not be created.
     */
    public ShaderProgram loadProgram(String programName, String vertexSource, String fragmentSource) {
        // For programName "sky", the shaders are registered as "sky_vert" and "sky_frag" and the
        // program as "sky".
        String vertex = programName + '_' + "vert";
        String frag = programName + '_' + "frag";
        Shader vsh = this.compileVertexShader(vertex, vertexSource);
        // Both compiles run before the null check, so a shader that compiled stays registered when
        // the other failed, and its name then counts as taken.
        Shader fsh = this.compileFragmentShader(frag, fragmentSource);
        if (vsh == null || fsh == null) return null;
        // In the GLES subclasses, this is null when the program name is already registered or the
        // link fails.
        ShaderProgram prog = this.linkProgram(programName, vsh, fsh);
        return prog;
    }

    public Shader compileVertexShader(String vertexName, String source) {
        return null;
    }

    public Shader compileFragmentShader(String fragName, String source) {
        return null;
    }

    public ShaderProgram linkProgram(String programName, Shader vertex, Shader frag) {
        return null;
    }

    public ShaderProgram getProgram(String programName) {
        return programs.get(programName);
    }

    /**
     * Position of the program among the stored programs, or -1 when this manager does not hold it.
     */
    public int indexOf(ShaderProgram program) {
        // The index follows HashMap iteration order, which is not insertion order and can shift as
        // programs are added or removed.
        int index = 0;
        for (ShaderProgram stored : programs.values()) {
            if (stored == program) return index;
            index++;
        }
        return -1;
    }

    public void linkPrograms() {
        for (ShaderProgram program : programs.values()) {
            // rebuild's result is not collected, so a program whose rebuild fails keeps the handle
            // it had.
            program.rebuild();
        }
    }

    //******************************************************************************************************************

    /**
     * Forgets the current program, so the next useProgram call binds its program again.
     */
    public void resetCurrentProgram() {
        currentProgram = null;
    }

    public abstract int useProgram(ShaderProgram program);

    //******************************************************************************************************************

    public boolean removeProgram(String programName) {
        // Removes only the map entry; no GL object is deleted here.
        boolean val = programs.remove(programName) != null;
        return val;
    }

    public boolean removeShader(String shaderName) {
        boolean val = shaders.remove(shaderName) != null;
        return val;
    }

    public void putShader(String shaderName, Shader shader) {
        // Replaces any entry with the same name; the create methods check getShader first for that
        // reason.
        shaders.put(shaderName, shader);
    }

    public Shader getShader(String shaderName) {
        Shader shader = shaders.get(shaderName);
        return shader;
    }

    public void putProgram(String programName, ShaderProgram program) {
        programs.put(programName, program);
    }

    public Shader createFragmentShader(String shaderName) {
        return null;
    }

    public ShaderProgram createProgram(String programName) {
        return null;
    }

    public Shader createVertexShader(String shaderName) {
        return null;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void clear() {
        // After this both maps are null, while currentProgram keeps its value.
        super.clear();
        shaders.clear();
        shaders = null;
        programs.clear();
        programs = null;
    }

    //******************************************************************************************************************

    @Override
    public void dispatch(Label entity) {
        // The runtime class picks the map, and any other Label is ignored; the label is the key,
        // so it must be set before dispatch.
        if ( Shader.class.isAssignableFrom(entity.getClass()) ) {
            Shader shader = (Shader) entity;
            this.putShader(entity.getLabel(), shader);
        } else if ( ShaderProgram.class.isAssignableFrom(entity.getClass())) {
            ShaderProgram program = (ShaderProgram) entity;
            this.putProgram(entity.getLabel(), program);
        }
    }

}
