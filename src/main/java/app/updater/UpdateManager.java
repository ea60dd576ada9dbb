/*
 * Keeps three sources of the app list: the one bundled in assets, the one last saved from the
 * server and the one just fetched. It copies one of them into displayedItems for display. The
 * constructor parses the bundled and stored lists at once, while parseNetworkItems parses a server
 * reply and queues for download any icons not found locally. parseNewerVersion compares the server
 * version with the saved one and must run before saveUpdateList, which persists both the JSON and
 * latestVersion.
 */
package app.updater;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateManager {

	
	public Context context;
	
	public ArrayList<AppItem> displayedItems=null;
	public ArrayList<AppItem> networkItems=null;
	public ArrayList<AppItem> storedItems=null;
	public ArrayList<AppItem> bundledItems=null;
	
	public final static int FORMAT_VERSION=2;
	public final static int DEFAULT_LIST_VERSION=11;
	/**
	 * Set only by parseNewerVersion; while it is still -1, saveUpdateList stores -1 as the list
	 * version.
	 */
	public int latestVersion=-1;
	
	
	public ArrayList<String> pendingIconNames=null; //ext. icon query.
	/**
	 * Read cursor into pendingIconNames; it is reset when parseNetworkItems refills the list.
	 */
	public int nextIconIndex;
	
	public UpdateManager(Context context)
	{
		this.context=context;
		displayedItems=new ArrayList<AppItem>();
		networkItems=new ArrayList<AppItem>();
		storedItems=new ArrayList<AppItem>();
		bundledItems=new ArrayList<AppItem>();
		
		pendingIconNames=new ArrayList<String>();
		
		loadBundledList();
		loadStoredList();
	}
	
	private int readStoredVersion()
	{
		SharedPreferences preferences=context.getSharedPreferences("updater",Context.MODE_PRIVATE);
		int ulv=preferences.getInt("listversion",DEFAULT_LIST_VERSION);
		return ulv;
	}
	
	private boolean hasNewerListVersion()
	{
		// The stored list is shown only once a saved version exceeds the bundled one. For example,
		// a saved 12 beats 11, while a missing value reads as 11 and gives false.
		return DEFAULT_LIST_VERSION<readStoredVersion();
	}
	
	public void refreshDisplayList()
	{
		if(hasNewerListVersion()) showStoredList();
		else showBundledList();
	}
	
	public void showBundledList()
	{
		displayedItems.clear();
		// Copies references, so displayedItems shares its AppItem objects with the source list but
		// can be cleared on its own.
		for(int si=0; si<bundledItems.size(); si++) displayedItems.add(bundledItems.get(si));
	}
	
	public void showStoredList()
	{
		displayedItems.clear();
		for(int si=0; si<storedItems.size(); si++) displayedItems.add(storedItems.get(si));
	}
	
	
	public void showNetworkList()
	{
		displayedItems.clear();
		for(int si=0; si<networkItems.size(); si++) displayedItems.add(networkItems.get(si));
	}
	
	public boolean saveUpdateList(JSONObject updateList)
	{
		String strStoredJson=updateList.toString();
		// The version is saved only after the JSON has been written, so a failed write leaves the
		// previous version in preferences.
		if(!writeStoredJson(strStoredJson)) return false;
		saveListVersion(latestVersion);
		return true;
	}
	
	public void loadNetworkIcons()
	{
		for(int ni=0; ni<networkItems.size(); ni++)
		{
			AppItem updateItem=networkItems.get(ni);

			if(updateItem.appIcon==null) continue;
			if(updateItem.appIcon.isEmpty()) continue;

			// Here the downloaded file is tried before the asset, the reverse of
			// parseNetworkItems, so a downloaded icon is used in place of a bundled one with the
			// same name.
			updateItem.icon=AppItem.loadFileDrawable(context,updateItem.appIcon);
			
			if(updateItem.icon==null)
				updateItem.icon=AppItem.loadAssetDrawable(context, updateItem.appIcon);			
		}
	}
	
	public String nextPendingIconName()
	{
		// Callers must check hasNextPendingIcon first, because reading past the end throws
		// IndexOutOfBoundsException.
		String iconName=pendingIconNames.get(nextIconIndex);
		nextIconIndex++;
		return iconName;
	}
	
	public boolean hasNextPendingIcon()
	{
		return nextIconIndex<pendingIconNames.size();
	}
	
	public boolean hasPendingIcons()
	{
		return pendingIconNames.size()>0;
	}
	
	public void onStart()
	{
		
	}
	
	public void onStop()
	{
		
	}
	
	//////////////////////////////////////////////////////
	
	public String readBundledJson()
	{
		try {
			  AssetManager assetManager =context.getAssets();
			  InputStream input;
			  input =  assetManager.open("update.json");

			  int size = input.available();
			  byte[] buffer = new byte[size];
			  input.read(buffer);
			  input.close();

			// byte buffer into a string
			  String text = new String(buffer,"UTF-8");
			  return text;


		} 
		catch (IOException e) { e.printStackTrace();  }
		return null;
	}
	
	public String readStoredJson()
	{
		// Returns null when no list has been saved yet, which loadStoredList treats as nothing to
		// load.
		if(!storedFileExists("update.json")) return null;
		
		try {
			  FileInputStream input;
			  input =  context.openFileInput("update.json");

			  int size = input.available();
			  byte[] buffer = new byte[size];
			  input.read(buffer);
			  input.close();

			// byte buffer into a string
			  String text = new String(buffer,"UTF-8");
			  return text;

		} 
		catch (IOException e) { e.printStackTrace();  }
		return null;
	}
	
	public void loadBundledList()
	{
		String jsonList=readBundledJson();
		if(jsonList==null) return;
		try {
				// Parse errors are swallowed, leaving bundledItems empty.
				JSONObject jUpdates=new JSONObject(jsonList);
				parseBundledItems(jUpdates);
				
		} catch (Exception e) {	}
	}
	
	public void loadStoredList()
	{
		String jsonUpdateList=readStoredJson();
		if(jsonUpdateList==null) return;
		try {
				JSONObject jUpdates=new JSONObject(jsonUpdateList);
				parseStoredItems(jUpdates);	
		} catch (Exception e) 
		{
		}
	}
	
	private void saveListVersion(int listv)
	{
		SharedPreferences preferences=context.getSharedPreferences("updater",Context.MODE_PRIVATE);
		SharedPreferences.Editor e=preferences.edit();
		e.putInt("listversion",listv);
		// commit writes synchronously, and UpdateScheduler.getListVersion reads this same key.
		e.commit();
	}
	

	public void parseStoredItems(JSONObject jUpdates)
	{
		try {

			if(jUpdates.has("result"))
			{
				String result=jUpdates.getString("result");
				// Any result other than OK, compared case-insensitively, leaves storedItems
				// untouched. A JSONException inside the loop keeps the items added before it.
				if(result.equalsIgnoreCase("OK"))
				{
					
					storedItems.clear();
					JSONArray jItems=jUpdates.getJSONArray("items");
					
					for(int ui=0; ui<jItems.length(); ui++)
					{
						JSONObject jItem=jItems.getJSONObject(ui);
						AppItem ai=AppItem.fromJson(jItem);
						
						if(ai.appIcon!=null)
						{
							if(!ai.appIcon.isEmpty())
							{
								// Stored items prefer the downloaded icon file and fall back to
								// the bundled asset.
								ai.icon=AppItem.loadFileDrawable(context,ai.appIcon);
			
								if(ai.icon==null)
									ai.icon=AppItem.loadAssetDrawable(context, ai.appIcon);
							}			
						} 		
					
						storedItems.add(ai);
					} 

				}
			}
			
			
		} 
		catch (JSONException e) { e.printStackTrace();   }		
		
	}
	
	public boolean parseNetworkItems(JSONObject jUpdates )
	{
		try {
			
			if(jUpdates.has("result"))
			{
				String result=jUpdates.getString("result");
				if(result.equalsIgnoreCase("OK"))
				{
					
					networkItems.clear();
					// The pending queue and its cursor are cleared together, which keeps
					// nextIconIndex within the new list.
					pendingIconNames.clear();
					nextIconIndex=0;
					
					JSONArray jItems=jUpdates.getJSONArray("items");
					
					for(int ui=0; ui<jItems.length(); ui++)
					{
						JSONObject jItem=jItems.getJSONObject(ui);
						AppItem ai=AppItem.fromJson(jItem);
						
						if(ai.appIcon!=null)
						{
							if(!ai.appIcon.isEmpty())
							{	
								//First query the local assets
								ai.icon=AppItem.loadAssetDrawable(context, ai.appIcon);
							
								//Then check for the network-cache
								if(ai.icon==null) ai.icon=AppItem.loadFileDrawable(context,ai.appIcon);
							
								//if not cached locally, add to pending icon list.
								if(ai.icon==null)
									pendingIconNames.add(ai.appIcon);
								
							}			
						} 				 
			
						networkItems.add(ai);
						
					} //foreach jItems
					
					// True means the items were replaced. False covers a missing or non-OK result
					// and JSON errors, after which networkItems may already be cleared and partly
					// refilled.
					return true;
					
				}
			}
			
			
		} 
		catch (JSONException e) { e.printStackTrace();   }
		
		return false;
	}
	
	public boolean parseNewerVersion(JSONObject jResponse)
	{
		try
		{

	            if(jResponse.has("result"))
	            {
	                String result=jResponse.getString("result");
	                if(result.equalsIgnoreCase("OK"))
	                {
	                    String strVersion=jResponse.getString("version");
	                    
	                    // A non-numeric version throws NumberFormatException, which is
	                    // caught below like a JSONException.
	                    int newverv=Integer.valueOf(strVersion);
	                    int oldverv=readStoredVersion();
	                    // For example, with a saved version of 11 a server value of "12" sets
	                    // latestVersion to 12 and returns true. A value of "11" returns false and
	                    // leaves latestVersion unchanged.
	                    if(newverv>oldverv)
	                    {
	                    	latestVersion=newverv;
	                    	return true;
	                    }
	                    
	                }
	            }
			
		}
		catch (JSONException e) { e.printStackTrace();   }
		catch (NumberFormatException e) { e.printStackTrace();   }
		return false;
	}

	
	public void parseBundledItems(JSONObject jUpdates)
	{
		try {

			if(jUpdates.has("result"))
			{
				String result=jUpdates.getString("result");
				if(result.equalsIgnoreCase("OK"))
				{
					bundledItems.clear();
					JSONArray jItems=jUpdates.getJSONArray("items");
					
					for(int ui=0; ui<jItems.length(); ui++)
					{
						JSONObject jItem=jItems.getJSONObject(ui);
						AppItem ai=AppItem.fromJson(jItem);
						
						if(ai.appIcon!=null)
						{
							if(!ai.appIcon.isEmpty())
							{
								// Bundled items look only in the assets; a missing asset leaves
								// icon null.
								ai.icon=AppItem.loadAssetDrawable(context, ai.appIcon);
							}			
						} 		
					
						bundledItems.add(ai);
					} 

				}
			}
			
			
		} 
		catch (JSONException e) { e.printStackTrace();   }
	}
	
	//////////////////////////////////////////


	private boolean writeStoredJson(String json)
	{
		try {
			OutputStreamWriter osw=new OutputStreamWriter(
					context.openFileOutput("update.json", Context.MODE_PRIVATE));
			osw.write(json);
			osw.close();
		} catch (IOException e) {
			return false;
		}
		return true;
	}
	
	
	private boolean storedFileExists(String filename)
	{
		File f=context.getFileStreamPath(filename);
		return f.exists();
	}
	
	//////////////////////////////////////////
	
	
}
