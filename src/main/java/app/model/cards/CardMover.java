/*
 * A sprite node that plays queued tween actions to slide its sprite. Each act call advances only
 * the first action, and while that action is a position action its x,y are copied onto the sprite,
 * keeping z. When it finishes, completed actions are removed, and a following position action is
 * re-based to start at the sprite's current place, so chained moves join up.
 */
package app.model.cards;

import com.badlogic.gdx.math.Vector2;

import app.tween.Action;
import app.tween.ActionQueue;
import app.tween.Vector2Action;
import app.scene.node.SpriteNode;
import graphics.camera.ActorContext;

public class CardMover extends SpriteNode {
	public ActionQueue actions = null;
	public CardMover()
	{
		super();
		actions = new ActionQueue();
	}
	public void addAction(Action action)
	{
		actions.addAction(action);
	}
	public void addActionWithDelay(Action action, int delay)
	{
		actions.addAction(action);
		// The delay is stored as the action's id after queuing.
		action.setId(delay);
	}
	public ActionQueue getActions()
	{
		return actions;
	}
	public boolean hasQueuedMoves()
	{
		return actions.hasActions();
	}
	public boolean isRunning()
	{
		return actions.hasIncompleteActions();
	}
	public CardMover(ActorContext context)
	{
		super(context);
		actions = new ActionQueue();
	}
	public void moveTo(Vector2 position)
	{
		// Tweens from a copy of the sprite's current x,y to a copy of the target, so later changes
		// to either vector don't alter the tween.
		addAction(new Vector2Action(new Vector2(getSprite().position.x,getSprite().position.y),new Vector2(position),1.25f));
	}
	public void act(float delta)
	{
		actions.updateFirst(delta);
		if (hasQueuedMoves())
		{
			Action action = getActions().peekAction();
			// type 2 is a Vector2Action moving the sprite
			if (action.getType() == 2)
			{
				Vector2Action vectorAction = (Vector2Action)action;
				float oldZ = getSprite().position.z;
				getSprite().position.set(vectorAction.getValue().x,vectorAction.getValue().y,oldZ);
				setVisible(true);
			}
			if (action.isDone())
			{
				getActions().removeCompleted();
				if (hasQueuedMoves())
				{
					action = getActions().peekAction();
					if (action.getType() != 2)
						return;
					if (!action.isComplete())
					{
						Vector2Action vectorAction = (Vector2Action)action;
						vectorAction.setStartValue(new Vector2(getSprite().position.x,getSprite().position.y));
					}					
				}
			}
		}
	}
}
