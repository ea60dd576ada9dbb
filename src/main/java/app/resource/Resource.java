/*
 * Base for a labeled data source that keeps one input and one output stream; subclasses open input
 * in open2 and hand its bytes out through readInput. close shuts both streams and nulls them,
 * which lets open2 run again, since both subclasses refuse to open while input is non-null.
 */
package app.resource;

import android.content.Context;

import app.core.Label;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class Resource extends Label
{
    public Context context;
    public ResourceManager.ResourceType type;
    /**
     * Null until a subclass's open2 succeeds, and again after close.
     */
    public InputStream input;
    public OutputStream output;
    public File file;
    
    public Resource(Context context) {
        super();
        setContext(context);
        // Subclass constructors overwrite this with their own type after this runs.
        setType(ResourceManager.ResourceType.RESOURCE_TYPE_UNDEFINED);
        this.input = null;
        this.output = null;
    }
    
    public void setContext(Context context) {
        this.context = context;
    }
    
    /**
     * Close errors are swallowed, and each stream is nulled whether or not its close threw, so a
     * later open2 can always proceed.
     */
    public void close() {
        if (this.input != null) {
            try { this.input.close(); } catch (IOException ex) { }
            this.input = null;
        }   

        if (this.output != null) {
            try { this.output.close(); } catch (IOException ex) { }
            this.output = null;
        }
    }
    
    public void release() {
        close();
    }
    
    public Context getContext() {
        return this.context;
    }
    public InputStream getInput() {
        return this.input;
    }
    public OutputStream getOutput() {
        return this.output;
    }
    
    public abstract byte[] readBytes();

    /**
     * Reads the open input to its end; null when no input is open or reading fails.
     */
    public byte[] readInput() {
        if (this.input == null)
            return null;

        // Copies only the count bytes each read returns, until read gives -1. The stream stays
        // open at its end, so a second call returns an empty array until the resource is closed
        // and reopened.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        try {
            int count;
            while ((count = this.input.read(chunk)) != -1)
                bytes.write(chunk, 0, count);
        } catch (IOException ex) {
            return null;
        }
        return bytes.toByteArray();
    }
    public abstract boolean open2(String resourcePath);
    
    public ResourceManager.ResourceType getType() {
        return this.type;
    }
    
    public void setType(ResourceManager.ResourceType type) {
        this.type = type;
    }
}
