/*
 * Keeps found resources in a map by name and looks new ones up in the packaged assets first, then
 * in external storage. The constructor checks whether external storage is mounted read-write and,
 * if so, stores its root path with a trailing separator; that prefix turns names into storage
 * paths. findResource registers each new find through dispatch, so a later request for the same
 * name gets the same object back with its stream reopened.
 */
package app.resource;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import app.core.Engine;
import app.core.EngineModule;
import app.core.Label;

import java.io.File;
import java.util.HashMap;

public class ResourceManager extends EngineModule
{
    public static enum ResourceType {
        RESOURCE_TYPE_UNDEFINED,
        RESOURCE_TYPE_ASSET,
        RESOURCE_TYPE_EXTSTORAGE,
        RESOURCE_TYPE_INTSTORAGE,
    } 
    
    public AssetManager assets;
    public String storagePath;
    public boolean storageAvailable;
    /**
     * Keyed by each resource's label, which findResource sets to the requested name; putting a
     * second resource under a name replaces the first.
     */
    public HashMap<String, Resource> resources;
    
    public ResourceManager(Context context, Engine engineContext) {
        super(context, engineContext);
        this.resources = null;
        this.resources = new HashMap<String, Resource>();
        this.assets = getContext().getAssets();
        
        if (updateStorageAvailable() == true) {
            this.storagePath = 
                Environment.getExternalStorageDirectory().getAbsolutePath() 
                    + File.separator;
        } else {
            this.storagePath = "ERROR";
        }
    }

    public void putResource(String resourceName, Resource resource) {
        this.resources.put(resourceName, resource);
    }
    
    /**
     * True only for a read-write mount; a read-only mount counts as unavailable, like every other
     * state.
     */
    public boolean checkStorageMounted() {
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }

        if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return false;
        }

        return false;
    }

    public boolean isStorageAvailable() {
        return this.storageAvailable;
    }
    
    /**
     * Stores the result in storageAvailable, which findResource reads; the flag changes only when
     * this runs.
     */
    public boolean updateStorageAvailable() {
        return (this.storageAvailable = checkStorageMounted());
    }
    
    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }
  
    @Override
    public void dispatch(Label label) {
        // Labels that are not resources are ignored; a resource is stored under its label.
        if (Resource.class.isAssignableFrom(label.getClass())) {
            Resource resource = (Resource)label;
            this.putResource(label.getLabel(), resource);
        }
    }
    
    @Override
    public void clear() {
        super.clear();
        this.resources = null;
    }
    
    /**
     * Returns the resource registered under the name, its stream opened again; otherwise opens it
     * from the assets or, when they lack it, from external storage, and registers it. Returns null
     * when neither holds it.
     */
    public Resource findResource(String resourceName) {
        Resource resource = this.resources.get(resourceName);
        if (resource != null) {
            // The last caller read its stream to the end, so it opens again from the start.
            resource.close();
            // Asset resources reopen by bare name and the others by storage root plus name,
            // matching how each one was first opened.
            resource.open2(resource.getType() == ResourceType.RESOURCE_TYPE_ASSET ? resourceName : this.storagePath + resourceName);
            return resource;
        }

        resource = new AssetResource(getContext());
        // Example: for "a.png" missing from the assets, the lookup retries storagePath + "a.png",
        // but only when storage was found mounted.
        if (!resource.open2(resourceName)) {
            if (!isStorageAvailable())
                return null;
            resource = new ExternalResource(getContext());
            if (!resource.open2(this.storagePath + resourceName))
                return null;
        }
        resource.setLabel(resourceName);
        dispatch(resource);
        return resource;
    }
}
