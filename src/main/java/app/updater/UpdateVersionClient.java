/*
 * Sends only the list-version query, as a POST of {"appId": ...} to baseUrl plus
 * getapplistversion.php, over its own Volley queue. The queue uses the keystore-backed stack when
 * it loads and the default stack otherwise. Replies go to VersionCallback.onResponse and failures
 * to onError, both tagged OP_VERSION, and any exception the callback throws is swallowed.
 * cancelAll drops every queued request and releases the context.
 */
package app.updater;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

public class UpdateVersionClient {

	public Context context=null;
	public RequestQueue requestQueue=null;
	
	public String baseUrl="";
	
	public UpdateVersionClient(Context context)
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
	
	public void requestVersion(String appId,final VersionCallback callback)
    {
		final int reqId=VersionCallback.OP_VERSION;
 
		// baseUrl is joined without a separator, so it must end with one.
		String restUrl=baseUrl+"getapplistversion.php";

		
		JSONObject jPost=new JSONObject();
		try
		{
			jPost.put("appId",appId);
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
					// Accepting every request cancels all of them, whatever their tag.
					return true;
				}
			});
		 // Volley does not call the listeners of cancelled requests afterwards.
		 context=null;
	}
	
    private void postRequest(String restUrl,JSONObject jPost,final int reqId, final VersionCallback callback)
    {
				
    	final int reqIdx=reqId;
    	
        com.android.volley.toolbox.JsonObjectRequest 
        jsonObjectRequest
        =new com.android.volley.toolbox.JsonObjectRequest(1, restUrl, jPost,
        		
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                		try{ callback.onResponse(response,reqId)  ; } catch(Exception e){}  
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
