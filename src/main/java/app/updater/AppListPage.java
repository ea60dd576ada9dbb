/*
 * Groups a list of app items with a page number and a total count.
 */
package app.updater;

import java.util.ArrayList;

public class AppListPage {
	public int page;
	public int total;
	
	public ArrayList<AppItem> items=new ArrayList<AppItem>();
	
	
}
