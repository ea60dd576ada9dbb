/*
 * Receives the results of list, version and icon requests. The OP_ constants come back as reqId so
 * that one listener can tell the requests apart.
 */
package app.updater;

import org.json.JSONObject;

public interface ListCallback {

	public final static int OP_VERSION=0;
	public final static int OP_ITEMS=1;
	
	public final static int OP_ICON=1;
	
	public void onError(int reqId);
	public void onItemsResponse(JSONObject response,int reqId);
	
	public void onIconLoaded(String localFileName,String srvPath,int reqId);
	public void onIconFailed(String localFileName,String srvPath,int reqId);
	
	public void onFailure(int reqId);
}
