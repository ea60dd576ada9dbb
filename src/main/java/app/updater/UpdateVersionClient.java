package app.updater;

import android.content.Context;
import android.util.Log;

import c.a.a.m;
import c.a.a.n;
import c.a.a.o;
import c.a.a.v.j;
import c.a.a.v.t;

import org.json.JSONObject;

/**
 * Same request flow as UpdateListClient, for the version request only.
 */
public class UpdateVersionClient {

	public Context context=null;
	public n requestQueue=null;
	
	public String baseUrl="";
	
	public UpdateVersionClient(Context context)
	{
		this.context=context;
		
		j 
		sslStack=SslConfig.createSslStack(context);
		
		try
    	{
    		
    		// With no keystore the queue is built without the custom TLS stack.
    		if(sslStack!=null) requestQueue=t.a(this.context, sslStack);
    		else requestQueue=t.a(this.context);
    	}catch(Exception e){}
	}
	
	public void requestVersion(String appId,final VersionCallback callback)
    {
		final int reqId=VersionCallback.OP_VERSION;
 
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
		 // Cancels every queued request; context is cleared after the filter runs.
		 requestQueue.a(new n.b_2() {
				@Override
				public boolean a(m<?> arg0) {
					return true;
				}
			});
		 context=null;
	}
	
    private void postRequest(String restUrl,JSONObject jPost,final int reqId, final VersionCallback callback)
    {
				
    	final int reqIdx=reqId;
    	
        c.a.a.v.n 
        jsonObjectRequest
        =new c.a.a.v.n(1, restUrl, jPost,
        		
                new o.b_2<JSONObject>() {
                    @Override
                    public void a(JSONObject response) {
                		try{ callback.onResponse(response,reqId)  ; } catch(Exception e){}  
                    }
                }, new o.a_2() {
                    public void a(c.a.a.t error) {
                		try{ callback.onError(reqIdx); } catch(Exception e){}
                        Log.d("ERROR",error.toString());
                    }
                });
        requestQueue.a(jsonObjectRequest);
    }	
}
