/*
 * Static helpers for the consent screens. One checks whether the device's local date is on or
 * after a fixed cutoff day. Another loads a text asset as one UTF-8 string. The third shows a
 * non-cancelable one-button dialog that reports acceptance through AcceptListener and tints its
 * buttons with the app's dark primary color.
 */
package app.gdpr.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Calendar;

import net.garvilia.game.fenvitec.R;

public class GdprDialogs {

    public static boolean isGdprRequired()
    {
        Calendar c = Calendar.getInstance();

        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, so one is added to get the usual month number; May
        // reads as 4 and becomes 5.
        int month = c.get(Calendar.MONTH)+1;
        // DAY_OF_MONTH is already 1-based.
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Any later year passes; in the cutoff year the month must be past the cutoff month, or
        // equal to it with the day on or past the cutoff day; every earlier moment returns false.
        if(year>2018){
            return true;
        }
        if(year==2018){
            if(month>5){
                return true;
            }
            if(month==5 && day>=25){
                return true;
            }
        }
        return false;
    }

    /**
     * Lines are joined with no separator, so line breaks in the asset are lost. The reader is
     * closed before returning.
     */
    public static String readAssetText(Context context, String filename) throws IOException {

        BufferedReader reader = new BufferedReader(
                new InputStreamReader(context.getAssets().open(filename), "UTF-8"));
        try {

        StringBuilder strb = new StringBuilder();

        String line = null;
        while ((line = reader.readLine()) != null) {
            strb.append(line);
        }

        return strb.toString();
        } finally {
            reader.close();
        }

    }

    public interface AcceptListener{
        void onAccepted();
    }

    /**
     * Back presses and outside taps cannot dismiss the dialog, so the positive button is the only
     * way out; with a null listener it just closes.
     */
    public static void showConsentDialog(final Activity activity, String title, String msg, final AcceptListener listener)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(msg)
                .setTitle(title)
                .setCancelable(false)
                .setPositiveButton(activity.getString(R.string.gdpr_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        if (listener!=null){
                            listener.onAccepted();
                        }
                    }
                });
        final AlertDialog dialog = builder.create();
        // Colors are set in the show listener because the dialog's buttons can be fetched once it
        // is shown.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                Button btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                btn.setTextColor(activity.getBaseContext().getResources().getColor(R.color.colorPrimaryDarkGDPR));
                btn = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                btn.setTextColor(activity.getBaseContext().getResources().getColor(R.color.colorPrimaryDarkGDPR));
                btn = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                btn.setTextColor(activity.getBaseContext().getResources().getColor(R.color.colorPrimaryDarkGDPR));
            }
        });
        dialog.show();
    }
}
