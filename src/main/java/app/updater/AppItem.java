/*
 * Describes one entry of an app list and builds it from a JSON object without ever throwing. Its
 * two static loaders fetch an icon Drawable from the APK assets or from the app's private files.
 * Each loader returns null on failure, so callers can try one source and fall back to the other.
 */
package app.updater;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class AppItem {
	
	public int id;
	public int appListId;
	public int itemVersion;
	public String appName;
	public String appNameIt;
	public String appIcon;
	public String appLink;
	
	public boolean newRelease;
	public boolean updRelease;
	
	
	public Drawable icon=null;
	
	static public AppItem fromJson(JSONObject jItem)
	{
		// A missing or mistyped required key throws inside the try and is swallowed. Fields read
		// before it keep their values, later ones stay null, 0 or false, and a non-null item is
		// still returned.
		AppItem ei=new AppItem();
		try {
			ei.id=jItem.getInt("id");
			ei.appListId=jItem.getInt("applistid");
			ei.itemVersion=jItem.getInt("itemversion");
			ei.appIcon=jItem.getString("appicon");
			ei.appLink=jItem.getString("applink");
			ei.appName=jItem.getString("appname");
			ei.appNameIt=jItem.getString("appname_it");
			
			ei.newRelease=false;
			if(jItem.has("new_release")){ int nr=jItem.getInt("new_release"); if(nr==1) ei.newRelease=true; }			
			
			ei.updRelease=false;
			if(jItem.has("upd_release")){ int ur=jItem.getInt("upd_release"); if(ur==1) ei.updRelease=true; }
			
		
		} catch (Exception e) { }
		
		
		return ei;
	}
	
	static public Drawable loadAssetDrawable(Context context,String filename)
	{
		Drawable ret=null;
		try {
			InputStream ins=context.getAssets().open(filename);
			ret=Drawable.createFromStream(ins, null);
			ins.close();
		} catch (IOException e) {}
		return ret;
	}
	
	static public Drawable loadFileDrawable(Context context,String filename)
	{
		Drawable ret=null;
		try {
			// openFileInput takes a bare file name, so only the last path segment is used:
			// "icons/a.png" opens "a.png".
			String[] spp=filename.split("/");
			InputStream ins=context.openFileInput(spp[spp.length-1]);
			ret=Drawable.createFromStream(ins, null);
			ins.close();
		} catch (Exception e) {}
		return ret;
	}
	
}
