/*
 * Opens a file from external storage by its full path and reads it whole through the base class;
 * release adds nothing to the base close.
 */
package app.resource;

import android.content.Context;

import java.io.FileInputStream;
import java.io.IOException;

public class ExternalResource extends Resource
{
    public ExternalResource(Context context) {
        super(context);
        setType(ResourceManager.ResourceType.RESOURCE_TYPE_EXTSTORAGE);
    }

    /**
     * Expects a complete filesystem path, not a bare name, and refuses with false while a stream
     * is already open; a file that cannot be opened leaves input null.
     */
    @Override
    public boolean open2(String resourcePath) {
        if (this.input != null)
            return false;
        
        try {
            this.input = new FileInputStream(resourcePath);
            return true;
        } catch (IOException ex) {
            this.input = null;
        }
        
        return false;
    }

    @Override
    public byte[] readBytes() {
        return readInput();
    }
        
    @Override
    public void release() {
        super.release();
    }
}
