/*
 * Opens a named entry from the app's packaged assets through the context's asset manager and
 * returns its whole content through the base class's readInput.
 */
package app.resource;

import android.content.Context;

import java.io.IOException;

public class AssetResource extends Resource
{
    public AssetResource(Context context) {
        super(context);
        setType(ResourceManager.ResourceType.RESOURCE_TYPE_ASSET);
    }
    
    /**
     * Refuses with false while a stream is already open, so callers close first; a missing asset
     * makes open throw IOException, which leaves input null and returns false.
     */
    @Override
    public boolean open2(String resourcePath) {
        if (this.input != null)
            return false;
        
        try {
            this.input = getContext().getAssets().open(resourcePath); 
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
}
