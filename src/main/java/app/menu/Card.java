/*
 * Represents one playing card by suit and value, and derives its label and scoring ranks from
 * them. It also animates its model through queued actions. The move, slide and flip methods only
 * enqueue FloatAction or Vector2Action objects, many tagged with an id, on the model. Nothing
 * moves until update runs each frame, applies the action at the head of the queue to the sprite's
 * rotation, scale or shader position, and removes it once done. Positions are read and written
 * directly in the shader's position array, where index 0 is x, 1 is y and 2 is the third
 * coordinate; getSlot compares x against MatchScreen.slotPositions.
 */
package app.menu;

import com.badlogic.gdx.math.Vector2;

import app.scene.node.ModelNode;
import app.tween.Action;
import app.tween.ActionGroup;
import app.tween.FloatAction;
import app.tween.Vector2Action;

public class Card extends ModelNode {

    public String label;

    /**
     * angle mirrors the last Y rotation written by an id-1 action and is the start value of
     * slideLeft and slideRight. bonus is the start value of moveDown's Z rotation.
     */
    public int angle = 180, bonus = 0;

    /**
     * Mirrors the scale last written by an id-4 action and is the start value of the next distance
     * animation.
     */
    public float distance = 0;

    // Sprite settings
    public Vector2 position = null,
            velocity = null,
            target = null;


    public boolean moving = false;
    public float speed = 0f;

    public int value = -1;
    public int suit = -1;

    /**
     * Only velocity and target are created; position stays null.
     */
    public Card() {
        super();
        // Initialize objects
        velocity = new Vector2(0, 0);
        target = new Vector2(0, 0);
    }

    /**
     * Builds the label from a one-letter suit prefix plus the value digits; e.g. suit 2 and value
     * 7 give "f7". A suit outside 0 to 3 adds no prefix, so suit 5 with value 7 gives just "7".
     */
    public void setCardValues( int suit, int value ) {
        this.value = value;
        this.suit = suit;

        label = "";
        if ( this.suit == 0 ) {
            label += "c";
        }
        if ( this.suit == 1 ) {
            label += "q";
        }
        if ( this.suit == 2 ) {
            label += "f";
        }
        if ( this.suit == 3 ) {
            label += "p";
        }

        label += Integer.toString( this.value );
    }


    public void moveVertical( float val ) {
        // Id 2 makes update write shader position index 2. The action starts from 0 and has zero
        // duration.
        getModel().addActionWithValue(new FloatAction(0, val, 0), 2);
    }


    public void setAngle(float angle) {
        // Writes the given value directly into shader position index 2, the coordinate that id-2
        // actions animate, and leaves the angle field untouched.
        this.getModel().getShader().position[2] = angle;
    }

    public void slideLeft() {
        // Id 1 animates the Y rotation from the current angle to 180 over 0.25 seconds; slideRight
        // goes to 0 instead.
        getModel().addActionWithValue( new FloatAction(angle, 180, 0.25f), 1);
    }

    public void slideRight() {
        getModel().addActionWithValue( new FloatAction(angle, 0, 0.25f ), 1);
    }


    /**
     * Two cards are equal when suit and value match, whatever their model or position.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (obj == this)
            return true;
        if (!(obj instanceof Card))
            return false;

        Card other = (Card) obj;

        if (suit != other.getSuit())
            return false;

        if (value != other.getValue())
            return false;

        return true;
    }


    public AnimatedSprite getSprite() {
        return (AnimatedSprite)this.model;
    }

    public String getLabel() {
        return label;
    }


    /**
     * Compares x exactly with the first three slot positions, so a card in the middle of an
     * animation, or placed anywhere else, returns -1.
     */
    public int getSlot() {
        if ( this.getModel().getShader().position[0] == MatchScreen.slotPositions[0] )
            return 0;
        if ( this.getModel().getShader().position[0] == MatchScreen.slotPositions[1] )
            return 1;
        if ( this.getModel().getShader().position[0] == MatchScreen.slotPositions[2] )
            return 2;
        return -1;
    }

    @Override
    public int hashCode() {
        // Agrees with equals because it uses only value and suit; e.g. suit 1 and value 3 give 13.
        return value + suit * 10;
    }


    public int getValue() {
        return value;
    }

    public int getNextValue() {
        return value+1;
    }



    public int getSuit() {
        return suit;
    }

    /**
     * Ordering weight: value 0 gives 310, 2 gives 200, and 9, 8 and 7 give 10, 9 and 8. Any other
     * value is returned unchanged, so 0 ranks above 2, which ranks above every other value.
     */
    public int getRank() {
        if ( value == 0) {
            return 310;
        }
        if ( value == 2) {
            return 200;
        }
        if ( value == 9 ) {
            return 10;
        }

        if ( value == 8 )
            return 9;
        if ( value == 7 )
            return 8;

        return value;
    }

    public AnimatedSprite getSpriteView() {
        return (AnimatedSprite) this.model;
    }


    public void moveUp() {
        // Id 3 animates the Z rotation from -90 up to 0 over 0.25 seconds; moveDown goes from
        // bonus to -90.
        getModel().addActionWithValue(new FloatAction(-90, 0, 0.25f), 3);
    }

    public void moveDown() {
        getModel().addActionWithValue(new FloatAction(bonus, -90, 0.25f), 3);
    }


    public void flipUp() {
        ((AnimatedSprite)this.model).startPulse();
    }


    public void flipDown() {
        ((AnimatedSprite)this.model).stopPulse();
    }


    /**
     * Groups a position move and an id-4 scale move of 0.5 seconds into one queue entry, so both
     * advance together; update applies each member of such a group.
     */
    public void moveToWithDistance( Vector2 target, float dist ) {
        ActionGroup ag = new ActionGroup();
        Action startPos = new Vector2Action(new Vector2(getModel().getShader().position[0], getModel().getShader().position[1]),
                new Vector2(target), 0.5f );
        ag.addAction(startPos);
        Action startDistance = new FloatAction(distance,dist, 0.5f);
        ag.addActionWithId(startDistance,4);

        getModel().addAction(ag);
    }

    public void moveTo( Vector2 target ) {
        Action startPos = new Vector2Action(new Vector2(getModel().getShader().position[0], getModel().getShader().position[1]),
                new Vector2(target), 0.5f );
        getModel().addAction(startPos);
    }

    /**
     * Same as moveTo but in 0.25 seconds; moveSlow takes 0.75.
     */
    public void moveFast(Vector2 target ) {
        Action startPos = new Vector2Action(new Vector2(getModel().getShader().position[0], getModel().getShader().position[1]),
                new Vector2(target), 0.25f );
        getModel().addAction(startPos);
    }

    /**
     * Place the card at the position of the given slot
     * @param z Slot index
     */
    public void setSlot( int z ) {
        // z indexes MatchScreen.slotPositions directly with no range check, and only x changes.
        getModel().getShader().position[0] = MatchScreen.slotPositions[z];
    }

    /**
     * Animate the distance of the card to the given value
     * @param dist Target distance
     */
    public void moveToDistance( float dist ) {
        // Starts from the current distance field, so the scale continues from the last value
        // update wrote.
        getModel().addActionWithValue(new FloatAction(distance, dist, 0.25f), 4);
    }

    /**
     * Method used to update the card
     * @param deltatime Time step
     */
    public void update(float deltatime) {
        ((AnimatedSprite) this.model).updatePulse(deltatime);

        // Use the scripting model to
        // update the displacement and rotation
        getModel().addDelay(deltatime);
        if ( getModel().isRunning() ) {
            // Only the head of the queue is applied each frame, so queued actions run one after
            // another.
            Action action = getModel().getActions().peekAction();

            // Type 1 is a float action whose id picks the target: 1 is Y rotation and angle, 2 is
            // shader position index 2, 3 is Z rotation, and 4 is scale and distance.
            if (action.getType() == 1) {
                if ( action.getId() == 1 ) {
                    FloatAction fa = (FloatAction) action;
                    this.getSprite().setRotationY(fa.getValue());
                    angle = (int)fa.getValue();
                }
                else if ( action.getId() == 2 ) {
                    FloatAction fa = (FloatAction) action;
                    this.getSprite().getShader().position[2] = fa.getValue();
                }
                else if ( action.getId() == 3 ) {
                    FloatAction fa = (FloatAction) action;
                    this.getSprite().setRotationZ( fa.getValue() );
                }
                else if ( action.getId() == 4 ) {
                    FloatAction fa = (FloatAction) action;
                    this.getSprite().setScale( fa.getValue() );
                    distance = fa.getValue();
                }
            }
            else if ( action.getType() == 2 ) {
                Vector2Action va = (Vector2Action) action;
                this.getModel().getShader().position[0] = va.getValue().x;
                this.getModel().getShader().position[1] = va.getValue().y;
            }
            else if ( action.getType() == 10 ) {
                // Type 10 is a group. Only its position members and its id-4 float members are
                // applied; other members change nothing here.
                ActionGroup actionGroup = (ActionGroup) action;
                for ( int i = 0; i < actionGroup.getActionCount(); i++ )  {
                    Action a = actionGroup.getAction(i);
                    if (a.getType() == 2) {
                        Vector2Action va = (Vector2Action) a;
                        this.getModel().getShader().position[0] = va.getValue().x;
                        this.getModel().getShader().position[1] = va.getValue().y;
                    }
                    else if (a.getType() == 1) {
                        if ( a.getId() == 4 ) {
                            FloatAction fa = (FloatAction) a;
                            this.getSprite().setScale( fa.getValue() );
                            distance = fa.getValue();
                        }
                    }
                }
            }

            if ( action.isDone() ) {
                getModel().getActions().removeCompleted();
                if ( getModel().isRunning() ) {
                    // the next movement starts from the current position
                    Action e = getModel().getActions().peekAction();
                    // A queued move records its start when it is enqueued, and without this reset
                    // it would jump back to that old position. For example, after two moveTo calls
                    // in a row, the second would otherwise start from where the card stood before
                    // the first.
                    if ( e.getType() == 2 && !e.isComplete() ) {
                        Vector2Action vectaction = (Vector2Action) e;
                        vectaction.setStartValue(new Vector2(this.getModel().getShader().position[0], this.getModel().getShader().position[1]));
                    }
                    else if ( e.getType() == 10 && !e.isComplete() ) {
                        ActionGroup actionGroup = (ActionGroup) e;
                        for ( int i = 0; i < actionGroup.getActionCount(); i++ )  {
                            Action a = actionGroup.getAction(i);
                            if (a.getType() == 2 && !a.isComplete()) {
                                Vector2Action va = (Vector2Action) a;
                                va.setStartValue(new Vector2(this.getModel().getShader().position[0], this.getModel().getShader().position[1]));
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Like moveToWithDistance, but both parts take 0.25 seconds.
     */
    public void moveFastWithDistance(Vector2 target, float dist ) {
        ActionGroup ag = new ActionGroup();
        Action startPos = new Vector2Action(new Vector2(getModel().getShader().position[0], getModel().getShader().position[1]),
                new Vector2(target), 0.25f );
        ag.addAction(startPos);
        Action startDistance = new FloatAction(distance,dist, 0.25f);
        ag.addActionWithId(startDistance,4);

        getModel().addAction(ag);
    }

    public void moveSlow(Vector2 target) {
        Action startPos = new Vector2Action(new Vector2(getModel().getShader().position[0], getModel().getShader().position[1]),
                new Vector2(target), 0.75f );
        getModel().addAction(startPos);
    }


    /**
     * Points per value: 0 gives 11, 2 gives 10, 9 gives 4, 8 gives 3, 7 gives 2, and any other
     * value gives 0.
     */
    public static int getRankStatic( int value ) {

        if ( value == 0) {
            return 11;
        }
        if ( value == 2) {
            return 10;
        }
        if ( value == 9 ) {
            return 4;
        }

        if ( value == 8 )
            return 3;
        if ( value == 7 )
            return 2;

        return 0;


    }

    /**
     * Same mapping as getRank, for a bare value without a Card.
     */
    public static int getRankValue( int value ) {
        if ( value == 0) {
            return 310;
        }
        if ( value == 2) {
            return 200;
        }
        if ( value == 9 ) {
            return 10;
        }

        if ( value == 8 )
            return 9;
        if ( value == 7 )
            return 8;

        return value;

    }
}
