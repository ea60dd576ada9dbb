/*
 * Stores width times height ints in one flat array filled in order through append, with a write
 * cursor that allocate resets to zero.
 */
package app.document;

import app.core.Label;

public class IntBuffer2 extends Label {
    public int[] data=null;
    public int width=-1;
    public int height=-1;
    public int cursor=-1;
    public void allocate(int nwidth,int nheight) {
        width=nwidth;
        height=nheight;
        data=new int[width*height];
        cursor=0;
    }
    public int getHeight() {
        return height;
    }
    public int getWidth() {
        return width;
    }
    public int getLength() {
        return data.length;
    }
    public int get(int ind) {
        // An index at or past the end yields -1 instead of throwing.
        if(ind>=data.length)
            return -1;
        return data[ind];
    }
    public void append(int val) {
        // Once the cursor reaches the end, further values are dropped: a 2 by 3 buffer keeps only
        // the first six appends.
        if(cursor<data.length) {
            data[cursor]=val;
            cursor+=1;
        }
    }
}
