/*
 * Holds a document's text entries and page buffers in two insertion-ordered lists, along with a
 * page size and cursor that callers set and read directly; the lists are created in the
 * constructor, so add and get work at once.
 */
package app.document;

import app.core.Label;

import java.util.ArrayList;

public class Book extends Label {
    public ArrayList<TextItem> entries=null;
    public ArrayList<IntBuffer2> pages=null;
    /**
     * Page size and cursor start at -1 until their setters run; nothing here checks them against
     * the pages' own dimensions.
     */
    public int pageWidth=-1;
    public int pageHeight=-1;
    public int cursorX=-1;
    public int cursorY=-1;
    public Book() {
        // initialize array lists
        entries=new ArrayList<TextItem>();
        pages=new ArrayList<IntBuffer2>();
    }
    public void setPageSize(int nwidth,int nheight) {
        pageWidth=nwidth;
        pageHeight=nheight;
    }
    public void setCursor(int x,int y) {
        cursorX=x;
        cursorY=y;
    }
    public int getEntryCount() {
        return entries.size();
    }
    public void addEntry(TextItem item) {
        entries.add(item);
    }
    public TextItem getEntry(int index) {
        return entries.get(index);
    }
    public void addPage(IntBuffer2 page) {
        pages.add(page);
    }
    public int getPageCount() {
        return pages.size();
    }
    public IntBuffer2 getPage(int index) {
        return pages.get(index);
    }
}
