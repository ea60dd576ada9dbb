/*
 * Base for screen views. Each view keeps a position and size that define a rectangle in touch
 * coordinates, plus an anchor, an offset and child model nodes whose visibility follows the
 * enabled flag. Subclasses must build the view, attach it to a scene or group node and accept
 * textures, while the input, key, attach and detach hooks do nothing here. toLocal and
 * toNormalized both return one shared vector, so each call overwrites the previous result.
 * parseBounds reads x, y, width and height tags into a Rect until the closing property tag.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Rect;

import com.badlogic.gdx.math.Vector2;

import app.core.Engine;
import app.core.Label;
import app.scene2.Scene;
import app.scene.node.GroupNode;
import app.scene.node.ModelNode;
import app.res.shader.ShaderProgram;
import app.scene.SceneElement;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public abstract class BaseView extends Label {
    public int index = -1;
    /**
     * Reused as the return value of toLocal and toNormalized; a caller that keeps a result must
     * copy it before the next call.
     */
    public Vector2 touchPoint = null;
    public Vector2 anchor = null;
    public Vector2 offset = null;
    public Vector2 size = null;
    public Vector2 position = null;
    public ArrayList<ModelNode> children = null;
    public boolean enabled=true;
    public BaseView() {
        touchPoint=new Vector2(0,0);
        anchor=new Vector2(0,0);
        offset=new Vector2(0,0);
        position=new Vector2(0,0);
        size=new Vector2(0,0);
        children=new ArrayList<ModelNode>();
        enabled=true;
    }
    public ModelNode getChild(int childIndex) {
        // An index at or past the end returns null, while a negative index reaches ArrayList.get
        // and throws.
        if(children.size()<=childIndex) {
            return null;
        }
        return children.get(childIndex);
    }
    public boolean hitTest(int action,int touchX,int touchY) {
        // Only action 0 can report a hit. Left and top edges are inclusive, the right edge is
        // exclusive and the bottom edge inclusive: with position (10,20) and size (100,50),
        // (110,70) misses and (109,70) hits.
        final float left_side=position.x;
        final float right_side=left_side+size.x;
        final float top_side=position.y;
        final float bottom_side=top_side+size.y;
        if(action==0) {
            float posX=(float)touchX;
            float posY=(float)touchY;
            if(posX>=left_side&&posX<right_side) {
                if(posY>=top_side&&posY<=bottom_side) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Reports that nothing was parsed; subclasses that read XML override it.
     */
    public boolean parseXml(XmlPullParser parser) {
        return false;
    }
    public int getIndex() {
        return index;
    }
    public Vector2 getPosition() {
        return position;
    }
    public Vector2 getAnchor() {
        return anchor;
    }
    public Vector2 getOffset() {
        return offset;
    }
    public abstract boolean setTextures(SceneElement[] textures);
    public ArrayList<ModelNode> getChildren() {
        return children;
    }
    public Vector2 getSize() {
        return size;
    }
    public void setOffset(float x,float y) {
        offset.x=x;
        offset.y=y;
    }
    public void setSize(float width,float height) {
        size.x=width;
        size.y=height;
    }
    public boolean isEnabled() {
        return enabled;
    }
    public abstract boolean buildView(Context context,Engine engine,ShaderProgram shader);
    public abstract boolean attachSprite(Engine engine,Scene scene);
    public abstract boolean attachModel(Engine engine,GroupNode group);
    public void onInput(int screenWidth,int screenHeight,float scaleX,float scaleY) {

    }
    public void onKey(int action,int keyCode,int value) {

    }
    // Point relative to the view's position, or (-1,-1) when outside.
    public Vector2 toLocal(int touchX,int touchY) {
        final float left_side=position.x;
        final float right_side=left_side+size.x;
        final float top_side=position.y;
        final float bottom_side=top_side+size.y;
        // The sentinel is written first so an outside point comes back as (-1,-1); with position
        // (10,20), a touch at (30,25) gives (20,5).
        touchPoint.x=-1;
        touchPoint.y=-1;

        float posX=(float)touchX;
        float posY=(float)touchY;
        if(posX>=left_side&&posX<right_side) {
            if(posY>=top_side&&posY<=bottom_side) {
                touchPoint.x=posX-left_side;
                touchPoint.y=posY-top_side;
            }
        }
        return touchPoint;
    }
    // Point mapped to [-1,1] across the view, or (-100,-100) when outside.
    public Vector2 toNormalized(int touchX,int touchY) {
        final float left_side=position.x;
        final float right_side=left_side+size.x;
        final float top_side=position.y;
        final float bottom_side=top_side+size.y;

        touchPoint.x=-100;
        touchPoint.y=-100;

        float posX=(float)touchX;
        float posY=(float)touchY;
        if(posX>=left_side&&posX<right_side) {
            if(posY>=top_side&&posY<=bottom_side) {
                touchPoint.x=posX-left_side;
                touchPoint.y=posY-top_side;
                // The local offset divided by size gives 0 to 1, then subtracting 0.5 and doubling
                // gives -1 to 1: with position (0,0) and size (200,100), a touch at (150,25) gives
                // (0.5,-0.5).
                touchPoint.x=(touchPoint.x/size.x-0.5f)*2.0f;
                touchPoint.y=(touchPoint.y/size.y-0.5f)*2.0f;
            }
        }
        return touchPoint;
    }
    public void setPosition(float x,float y) {
        position.x=x;
        position.y=y;
    }
    /**
     * Walks events from the parser's current position; the text of each x, y, width or height tag
     * is parsed as an int and stored in left, top, right and bottom, so width and height are
     * stored as given in right and bottom.
     */
    public boolean parseBounds(XmlPullParser parser,Rect rect) {
        int event_type=-1;
        int type=0;
        try {
            event_type=parser.getEventType();
            while(event_type!= XmlPullParser.END_DOCUMENT) {
                if(event_type==XmlPullParser.START_DOCUMENT) {

                }
                else if(event_type==XmlPullParser.START_TAG) {
                    type=-1;
                    if(parser.getName().equals("x")) {
                        type=0;
                    }
                    else if(parser.getName().equals("y")) {
                        type=1;
                    }
                    else if(parser.getName().equals("width")) {
                        type=2;
                    }
                    else if(parser.getName().equals("height")) {
                        type=3;
                    }
                    if(type!=-1) {
                        String string_value=parser.nextText();
                        int value=Integer.parseInt(string_value);
                        switch(type) {
                            case 0:
                                rect.left=value;
                                break;
                            case 1:
                                rect.top=value;
                                break;
                            case 2:
                                rect.right=value;
                                break;
                            case 3:
                                rect.bottom=value;
                                break;
                        }
                    }
                }
                else if(event_type==XmlPullParser.END_TAG) {
                    // The first closing property tag ends the walk with true; earlier tags of any
                    // other name are passed over.
                    if(parser.getName().equals("property")) {
                        return true;
                    }
                }
                event_type=parser.next();
            }

        }
        catch(Exception e){

        }
        // Reached when the document ends or any exception, such as a non-numeric value in
        // Integer.parseInt, is caught; fields set before that stay in the rect.
        return false;
    }
    public void onAttach(Engine engine) {

    }
    public void setIndex(int newIndex) {
        index=newIndex;
    }
    public void setAnchor(float x,float y) {
        anchor.x=x;
        anchor.y=y;
    }

    /**
     * After this the child list is null, so getChild and setEnabled must not be called; position,
     * size and touchPoint are kept.
     */
    public void dispose() {
        anchor=null;
        offset=null;
        children.clear();
        children=null;
    }
    public void onDetach(Engine engine) {

    }
    public void setEnabled(boolean value) {
        // Shows or hides every child model node before storing the flag, so node visibility and
        // enabled stay in step.
        for(int child=0;child<children.size();child+=1) {
            children.get(child).setVisible(value);
        }
        enabled=value;
    }
}
