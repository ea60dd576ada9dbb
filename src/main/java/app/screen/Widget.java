/*
 * A node in a widget tree with a child list, a parent link, pointer and touch indexes and an
 * enabled flag; its touch, target, update and scale methods are no-ops for subclasses to override.
 */
package app.screen;

import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class Widget 
{
    public ArrayList<Widget> children;
    public Widget           parent;
    public int              pointerId;
    public int              touchIndex;    
    public boolean          enabled;

    public Widget()
    {
        this.parent     = null;
        this.children   = new ArrayList<Widget>();
        this.pointerId  = -1;
        this.touchIndex = -1;
        this.enabled    = false;
    }

    public boolean onTouchEvent(View screen, MotionEvent event) { return false; }

    public int      getPointerId() { return this.pointerId; }
    public boolean  isEnabled()    { return this.enabled;   }

    public void setEnabled(boolean enable) { this.enabled = enable; }

    /**
     * addChild does not set the child's parent, so parent stays null unless assigned directly.
     */
    public void addChild(Widget child)     {this.children.add(child); }

    public Widget findTarget() { return null; }

    public void update() { }
    
    public boolean handleScale(float scale) { return true; }
};
