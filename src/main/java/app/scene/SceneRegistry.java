/*
 * Keeps scene elements and groups in two label-keyed maps and builds elements that pair a shader
 * program with texture frames. Every create and add method first rejects a label already in use by
 * returning null, then registers the new object through dispatch, which files it by runtime class;
 * the add overloads then fill in the program and frame list. isValid checks an element against the
 * engine's shader and texture managers, and applyMaterial makes it current for drawing.
 */
package app.scene;

import android.content.Context;

import app.core.Engine;
import app.core.EngineModule;
import app.core.Label;
import app.res.shader.ShaderProgram;
import app.sprite.FrameList;
import app.sprite.TextureBinding;

import java.util.HashMap;

public class SceneRegistry extends EngineModule
{
	// Static Variables
    public static final String TAG = "c";
    
    // Public Variables
    public HashMap<String, SceneElement> items;
    public HashMap<String, SceneGroup> groups;
    /**
     * Counter behind the Incremental labels; nothing here ever decreases it.
     */
    public int nextIncrementalId;
    
    // Constructor
    public SceneRegistry(Context context, Engine engine)
    {
        super(context, engine);
        
        items = new HashMap<String, SceneElement>();
        groups = new HashMap<String, SceneGroup>();
        nextIncrementalId = 0;
    }
    
    // Methods
    @Override
    public void onResume() {}

    @Override
    public void onPause() {}

    /**
     * Returns null for a label already used by a group, just as createGroup does.
     */
    public SceneGroup addGroup(String group)
    {
        SceneGroup createdGroup = createGroup(group);
        if(createdGroup == null) return null;
        return createdGroup;
    }

    public SceneElement getElement(String label)
    {
        return items.get(label);
    }

    public SceneGroup getGroup(String label)
    {
        return groups.get(label);
    }

    public SceneElement createElement(String label)
    {
        // A duplicate label returns null and leaves the existing element in place.
        if(getElement(label) != null) return null;
        
        SceneElement element = new SceneElement();
        element.setLabel(label);
        // dispatch is what stores the element in items; without it getElement could not find it
        // and duplicates would go undetected.
        dispatch((Label) element);
        
        return element;
    }

    public SceneGroup createGroup(String label)
    {
        if(getGroup(label) != null) return null;
        
        SceneGroup group = new SceneGroup();
        group.setLabel(label);
        dispatch((Label) group);
        
        return group;
    }

    public SceneElement addElement(String label, ShaderProgram program)
    {
        SceneElement created = createElement(label);
        if(created == null) return null;
        
        created.source = program;
        created.constraints = new FrameList();
        
        return created;
    }

    public SceneElement addIncrementalElement(ShaderProgram program, TextureBinding[] targets)
    {
        // Labels already taken, such as "Incremental3" added by another call, are skipped.
        while(getElement("Incremental" + Integer.toString(nextIncrementalId)) != null) nextIncrementalId++;
        // With Incremental0 and Incremental1 taken and the counter at 0, the loop advances to 2,
        // this creates Incremental2, and the counter then moves to 3.
        SceneElement created = createElement("Incremental" + Integer.toString(nextIncrementalId));
        if(created == null) return null;
        nextIncrementalId++;
        created.source = program;
        created.constraints = new FrameList();
        // Targets are copied into a fresh list in array order; an empty array gives an element
        // with no frames.
        for(int i = 0; i < targets.length; i++) created.constraints.frames.add(targets[i]);
        return created;
    }

    public SceneElement addElement(String label, ShaderProgram program, TextureBinding[] targets)
    {
        SceneElement created = createElement(label);
        if(created == null) return null;
        
        created.source = program;
        created.constraints = new FrameList();
        for(int i = 0; i < targets.length; i++)
        {
            created.constraints.frames.add(targets[i]);
        }
        
        return created;
    }

    public SceneElement addElement(String label, ShaderProgram source, FrameList frameList)
    {
        SceneElement created = createElement(label);
        if(created == null) return null;
        
        created.source = source;
        // The given FrameList is kept by reference, so later changes to it show in the element;
        // applyMaterial binds nothing when it is null.
        created.constraints = frameList;
        
        return created;
    }

    public SceneElement addElement(String label, ShaderProgram shader, TextureBinding target1)
    {
        SceneElement create = createElement(label);
        if(create == null) return null;
        
        create.source = shader;
        create.constraints = new FrameList();
        create.constraints.frames.add(target1);
        
        return create;
    }

    public SceneElement addElement(String label, ShaderProgram program, TextureBinding target1, TextureBinding target2)
    {
        SceneElement create = createElement(label);
        if(create == null) return null;
        
        create.source = program;
        create.constraints = new FrameList();
        create.constraints.frames.add(target1);
        create.constraints.frames.add(target2);
        
        return create;
    }

    /**
     * Overwrites any entry with the same label, without the duplicate check that createElement
     * applies.
     */
    public void putElement(String label, SceneElement data)
    {
        items.put(label, data);
    }

    public void putGroup(String label, SceneGroup data)
    {
        groups.put(label, data);
    }

    public boolean isValid(SceneElement element)
    {
        // A negative index means the shader manager does not know this program.
        if(engine.getShaderManager().indexOf(element.source) < 0) return false;
        
        if(engine.getTextureManager().containsAll(element.constraints.frames) == false) return false;
        
        return true;
    }

    /**
     * Makes the element current for drawing: its program is used and its texture frames bound.
     */
    public boolean applyMaterial(SceneElement element)
    {
        // The program is switched even if binding then fails; the result reports only the texture
        // binding, and is true when there are no constraints.
        engine.getShaderManager().useProgram(element.source);
        if(element.constraints == null) return true;
        return engine.getTextureManager().bindAll(element.constraints.frames);
    }

    @Override
    public void clear()
    {
        // Only items is nulled; groups keeps its entries.
        super.clear();
        items = null;
    }

    @Override
    public void dispatch(Label value)
    {
        // isAssignableFrom also accepts subclasses; a Label of any other type is not stored.
        if(SceneElement.class.isAssignableFrom(value.getClass()) == true)
        {
            SceneElement element = (SceneElement)value;
            putElement(value.getLabel(), element);
        }
        else if(SceneGroup.class.isAssignableFrom(value.getClass()) == true)
        {
            SceneGroup group = (SceneGroup)value;
            putGroup(value.getLabel(), group);
        }
    }
}
