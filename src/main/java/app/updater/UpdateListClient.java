/*
 * Sends list and version queries to the update server and downloads icons, all through one Volley
 * queue. Each JSON request is a POST of {"appId": ...} to baseUrl plus a script name, and its
 * reply reaches the ListCallback tagged with an OP_ constant. Downloaded icons are saved as PNG
 * files in private storage before the callback hears of them. cancelAll drops every queued request
 * and the context.
 */
package app.updater;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;

import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

public class UpdateListClient {

	public Context context=null;
	public RequestQueue requestQueue=null;
	
	/**
	 * Prefix for every request URL; it is joined directly to the script name, so it needs its own
	 * trailing separator.
	 */
	public String baseUrl="";
	
	public UpdateListClient(Context context)
	{
		this.context=context;
		
		HurlStack 
		sslStack=SslConfig.createSslStack(context);
		
		try
    	{
    		if(sslStack!=null) requestQueue=Volley.newRequestQueue(this.context, sslStack);
    		else requestQueue=Volley.newRequestQueue(this.context);

    	}catch(Exception e){}
	}
	
	public void requestVersion(String appId,final ListCallback callback)
    {
		final int reqId=ListCallback.OP_VERSION;
 
		String restUrl=baseUrl+"getapplistversion.php";

		
		JSONObject jPost=new JSONObject();
		try
		{
			jPost.put("appId",appId);
			// Version replies also arrive through onItemsResponse and are told apart only by reqId
			// OP_VERSION (0).
			postRequest(restUrl,jPost,reqId,callback);
		}
		catch(Exception e){}
    }
	
	public void setBaseUrl(String baseUrl)
	{
		this.baseUrl=baseUrl;
	}
	
	public void cancelAll() 
	{
		requestQueue.cancelAll(new RequestQueue.RequestFilter() {
			@Override
			public boolean apply(Request<?> arg0) {
				return true;
			}
		});
		
		context=null;
	}
	
	public void requestItems(String appId,final ListCallback callback)
    {
		final int reqId=ListCallback.OP_ITEMS;
 
		String restUrl=baseUrl+"getapplistitems.php";

		
		JSONObject jPost=new JSONObject();
		try
		{
			jPost.put("appId",appId);
			postRequest(restUrl,jPost,reqId,callback);
		}
		catch(Exception e){}
    }
	
	public void downloadIcon(String path,final String name,final ListCallback callback)
	{
		final String fPath=path;
		final String fName=name;
		
		// A maxWidth and maxHeight of 0 make Volley decode the image at full size, and a null
		// config uses its default.
		ImageRequest imgRequest=new ImageRequest(baseUrl+path,new Response.Listener<Bitmap>() {
			
			@Override
			public void onResponse(Bitmap response) {
				
				// The file is named after the caller's name, not the server path, and onIconFailed
				// is reported when writing fails.
				if(!storeIcon(UpdateListClient.this,name,response)){
					try {
						callback.onIconFailed(fName, fPath, ListCallback.OP_ICON);
					} catch (Exception e2) {	}
					return;
				}
				
				try {
					callback.onIconLoaded(fName, fPath, ListCallback.OP_ICON);	
				} catch (Exception e2) {	}
				
			}
		}, 0,0, null,new Response.ErrorListener() {
			
			public void onErrorResponse(com.android.volley.VolleyError error) {
				try {
					callback.onIconFailed(fName, fPath, ListCallback.OP_ICON);
				} catch (Exception e) {	}
				
				Log.d("ERROR",error.toString());	
				
			}
		});
		requestQueue.add(imgRequest);	
	}
	
	static public boolean storeIcon(UpdateListClient DM,String name,Bitmap icon)
	{
		return DM.writeIconFile(name,icon);
	}
	
	
	private boolean writeIconFile(String name,Bitmap bm)
	{
		FileOutputStream fos=null;
		try{
			fos=context.openFileOutput(name, Context.MODE_PRIVATE);
			// PNG is lossless, so the quality argument has no effect; MODE_PRIVATE replaces any
			// existing file rather than appending to it.
			bm.compress(Bitmap.CompressFormat.PNG,100,fos);

		}catch(Exception e){ e.printStackTrace(); return false; }
		finally
		{
			if(fos!=null){
				try {
					fos.close();
				} catch (IOException e) { e.printStackTrace(); return false; }
			}
		}
		return true;
	}
	
	
	
	///////////////// ~ PRIVATE
    
    
    private void postRequest(String restUrl,JSONObject jPost,final int reqId, final ListCallback callback)
    {
				
    	final int reqIdx=reqId;
    	
        com.android.volley.toolbox.JsonObjectRequest 
        jsonObjectRequest
        =new com.android.volley.toolbox.JsonObjectRequest(1, restUrl, jPost,
        		
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                		// Exceptions thrown by the callback are swallowed so that they do not
                		// escape into Volley's response delivery.
                		try{ callback.onItemsResponse(response,reqId); } catch(Exception e){}  
                    }
                }, new Response.ErrorListener() {
                    public void onErrorResponse(com.android.volley.VolleyError error) {
                		try{ callback.onError(reqIdx); } catch(Exception e){}
                        Log.d("ERROR",error.toString());
                    }
                });
        requestQueue.add(jsonObjectRequest);
    }
	
}
