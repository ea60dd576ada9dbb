package net.garvilia.tyche.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Base {@link android.app.Activity} class
 */
public class TCBaseActivity extends Activity {



	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Callback for results from other activities; ignores them here
	 * @param requestCode The initial request code
	 * @param resultCode Result code of the other activity
	 * @param data Data from the other activity
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}


}
