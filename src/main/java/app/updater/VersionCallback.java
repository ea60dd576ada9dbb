/*
 * Receives the result of a list-version query, tagged with OP_VERSION.
 */
package app.updater;

import org.json.JSONObject;

public interface VersionCallback {
	public final static int OP_VERSION=0;

	public void onError(int reqId);
	public void onResponse(JSONObject response,int reqId);
}
