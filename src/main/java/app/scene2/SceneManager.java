/*
 * Keeps scenes in a map by label and builds scene model nodes that wrap actors. createScene
 * refuses a name already in use and registers each new scene through dispatch, which stores it
 * under its label; getOrCreateScene reuses an existing scene instead. The create methods build a
 * fresh Actor or TintedActor, the attach methods take the caller's actor; all pass the source node
 * and element to setShaderAndMaterial, then wrap the actor in a new scene ModelNode.
 */
package app.scene2;

import android.content.Context;

import app.core.Engine;
import app.core.EngineModule;
import app.core.Label;
import app.render.Actor;
import app.render.TintedActor;
import app.render.node.GroupNode;
import app.scene.SceneElement;
import app.scene.node.ModelNode;

import java.util.HashMap;

public class SceneManager extends EngineModule
{
    public HashMap<String, Scene> scenes;
    
    public SceneManager(Context context, Engine engineModuleContext) {
        super(context, engineModuleContext);
        this.scenes = null;
        this.scenes = new HashMap<String, Scene>();
    }
    
    /**
     * The scene already kept under name, or a new one.
     */
    public Scene getOrCreateScene(String name) {
        Scene scene = findScene(name);
        if (scene != null)
            return scene;
        return createScene(name);
    }
    
    public Scene findScene(String name) {
        return this.scenes.get(name);
    }

    public Scene createScene(String name) {
        // Returns null rather than the existing scene when the name is taken; getOrCreateScene
        // covers reuse.
        if (findScene(name) != null)
            return null;
        
        Scene scene = new Scene();
        scene.setLabel(name);
        dispatch(scene);
        return scene;
    }
    
    public void putScene(String name, Scene scene) {
        scenes.put(name, scene);
    }
    
    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }
    
    @Override
    public void clear() {
        super.clear();
        this.scenes = null;
    }
    
    @Override
    public void dispatch(Label label) {
        // Labels that are not scenes are ignored; a scene whose label matches a stored one
        // replaces it.
        if (Scene.class.isAssignableFrom(label.getClass())) {
            Scene scene = (Scene)label;
            putScene(label.getLabel(), scene);
        }
    }
    
    /**
     * The texture parameter is a render-side ModelNode, a different class from the scene ModelNode
     * returned.
     */
    public ModelNode createSpriteNode(app.render.node.ModelNode texture, SceneElement element) {
        Actor actor = new Actor();
        actor.setShaderAndMaterial(texture, element);
      
        ModelNode modelNode = new ModelNode();
        modelNode.setModel(actor);
        return modelNode;
    }
    
    public ModelNode createTextureNode(app.render.node.ModelNode texture, SceneElement element) {
        // Same as createSpriteNode except that the actor is a TintedActor.
        Actor actor = new TintedActor();
        actor.setShaderAndMaterial(texture, element);
      
        ModelNode modelNode = new ModelNode();
        modelNode.setModel(actor);
        return modelNode;
    }
    
    public ModelNode createNode(GroupNode group, SceneElement element) {
        Actor actor = new Actor();
        actor.setShaderAndMaterial(group, element);
      
        ModelNode modelNode = new ModelNode();
        modelNode.setModel(actor);
        return modelNode;
    }
    
    public ModelNode createModelNode(GroupNode group, SceneElement element) {
        Actor actor = new TintedActor();
        actor.setShaderAndMaterial(group, element);
      
        ModelNode modelNode = new ModelNode();
        modelNode.setModel(actor);
        return modelNode;
    }
    
    public ModelNode attachNodeWithModel(Actor actor, GroupNode model, SceneElement element) {
        // Configures the caller's actor in place, so that same actor object ends up inside the
        // returned node.
        actor.setShaderAndMaterial(model, element);
        ModelNode modelNode = new ModelNode();
        modelNode.setModel(actor);
        return modelNode;
    }
    
    public ModelNode attachNode(Actor actor, app.render.node.ModelNode node, SceneElement element) {
        actor.setShaderAndMaterial(node, element);
        ModelNode modelNode = new ModelNode();
        modelNode.setModel(actor);
        return modelNode;        
    }
}
