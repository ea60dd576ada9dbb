/*
 * Holds what the renderer needs for one drawable object: a group of scene materials, a
 * TransformNode kept in the field named shader, position, size, visibility and a queue of tween
 * actions. Run state comes from the queue: isRunning while any action is queued, isDone once none
 * is incomplete, and update drops the completed ones.
 */
package app.render;

import com.badlogic.gdx.math.Vector3;

import app.render.node.TransformNode;
import app.scene.SceneElement;
import app.scene.SceneGroup;
import app.tween.Action;
import app.tween.ActionQueue;

public class Actor {
	public SceneGroup materials = null;
	public TransformNode shader = null;
	public Vector3 position;
	public Vector3 size;
	public boolean visible = true;
	public ActionQueue actions = null;

	public Actor() {
		super();
		materials = null;
		shader = null;
		visible = true;
		actions = new ActionQueue();
	}

	public ActionQueue getActions() {
		return actions;
	}

	public void addAction(Action action) {
		actions.addAction(action);
	}

	public void addActionWithValue(Action action, int value) {
		actions.addAction(action);
		// The id is set after queuing; the queue holds the same object, so it sees the id.
		action.setId(value);
	}

	public SceneElement getMaterial() {
		if (materials == null) {
			return null;
		}

		// Returns only the first material; an empty group makes get(0) throw.
		return materials.elements.get(0);
	}

	public SceneGroup getMaterials() {
		return materials;
	}

	public void setMaterial(SceneElement material) {
		if (materials == null) {
			materials = new SceneGroup();
			materials.elements.add(material);
		} else {
			// An existing group must already hold an element, because set(0) replaces slot 0 and
			// cannot append.
			materials.elements.set(0, material);
		}
	}

	public void setMaterials(SceneGroup materials) {
		this.materials = materials;
	}

	public void setShader(TransformNode shader) {
		this.shader = shader;
	}

	public void setShaderAndMaterial(TransformNode shader,
			SceneElement material) {
		setShader(shader);
		setMaterial(material);
	}

	public void setShaderAndMaterials(TransformNode shader,
			SceneGroup materials) {
		setShader(shader);
		setMaterials(materials);
	}

	public TransformNode getShader() {
		return shader;
	}

	public boolean isRunning() {
		return actions.hasActions();
	}

	/**
	 * This returns whether no incomplete actions remain.
	 */
	public boolean isDone() {
		return !actions.hasIncompleteActions();
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void update() {
		actions.removeCompleted();
	}

	public void addDelay(float delay) {
		// The delay goes only to the first queued action.
		actions.updateFirst(delay);
	}

	public void dispose() {
		if (materials != null) {
			materials.elements = null;
		}
		materials = null;
		shader = null;
		// After this, the action methods would hit a null queue, so dispose must come last.
		actions = null;
	}

}
