/*
 * Carries one piece of text with its origin, size, selection flag and index; width, height and
 * index start at -1 until set, and the setters overwrite fields without checks.
 */
package app.document;

import app.core.Label;

public class TextItem extends Label {
    public int originX;
    public int originY;
    public String text=null;
    public boolean selected=false;
    /**
     * Stays -1 until setIndex is called.
     */
    public int index=-1;
    public int width;
    public int height;
    public TextItem() {
        text=new String();
        text="";
        width=-1;
        height=-1;
        selected=false;

    }
    public void setIndex(int newIndex) {
        index=newIndex;
    }
    public int getIndex() {
        return index;
    }
    public int getHeight() {
        return height;
    }
    public String getText() {
        return text;
    }
    public int getWidth() {
        return width;
    }
    public int getOriginY() {
        return originY;
    }

    public int getOriginX() {
        return originX;
    }
    public boolean isSelected() {
        return selected;
    }

    public void setOrigin(int x,int y) {
        originX=x;
        originY=y;
    }
    /**
     * Sets text and size together but leaves the selection flag as it was, unlike setTextBox,
     * which also replaces it.
     */
    public void setTextSize(String newText,int newWidth,int newHeight) {
        text=newText;
        width=newWidth;
        height=newHeight;
    }
    public void setTextBox(String newText,int newWidth,int newHeight,boolean newSelected) {
        text=newText;
        width=newWidth;
        height=newHeight;
        selected=newSelected;
    }
}
