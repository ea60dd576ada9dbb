/*
 * Activity for the open source license screen: it fills the status text once Google Play services
 * are found available, and it closes when its button is pressed.
 */
package net.garvilia.game.fenvitec;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class License extends Activity {

    public TextView statusView = null;

    /**
     * Relies on statusView, which onCreate assigns; before that the field is null.
     */
    public void setStatusText(String text){
        statusView.setText(text);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license);

        statusView = (TextView) findViewById(R.id.txtOpenLicense);
        // Placeholder shown until the Play services check below succeeds; any other availability
        // result leaves it in place.
        statusView.setText("--");

        int availability = GoogleApiAvailability.getInstance().
                isGooglePlayServicesAvailable(this);
        if (availability == ConnectionResult.SUCCESS) {
            // Worker thread posts the notice back to the UI thread
            new Thread(new Runnable() {
                public void run() {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            setStatusText("See Google open source "
                                    + "software license.");
                        }
                    });

                }
            }).start();
        }

        Button btn = (Button)findViewById(R.id.mgBtnLicense);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // finish() closes this screen and returns to the one that opened it.
                finish();
            }
        });

    }

}
