/*
 * Counts launches and records a start time in the "rate_app" preferences. It shows a three-button
 * rating prompt once 10 launches have built up or 5 days have passed since that start time. Each
 * prompt resets both the count and the start time, so the next one waits a full period again. All
 * three buttons set "dontshowagain"; after that, onAppLaunched only refreshes appName and
 * packageName and returns. showRateDialog reads those static names, so it needs onAppLaunched to
 * have run first.
 */
package app.menu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

import net.garvilia.game.fenvitec.Fenvitec;

public class RateAppHelper {
	public static final int DAYS_UNTIL_PROMPT = 5;
	public static final int LAUNCHES_UNTIL_PROMPT = 10;
	public static String appName = "";
	public static String packageName = "";

	public static String getPackageName() {
		return packageName;
	}

	public static void onAppLaunched(final Context context) {
		// Set the app name.
		appName = context.getString(net.garvilia.game.fenvitec.R.string.app_name);

		// Set the package name.
		packageName = context.getApplicationInfo().packageName;

		// Mode 0 is Context.MODE_PRIVATE.
		final SharedPreferences prefs = context.getSharedPreferences("rate_app", 0);
		if (prefs.getBoolean("dontshowagain", false)) { return ; }

		SharedPreferences.Editor editor = prefs.edit();

		// Increment launch counter.
		long launch_count = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launch_count);

		// Get date of first launch.
		Long date_firstLaunch = prefs.getLong("date_first_launch", 0);
		// 0 means no start time has been stored, so the current time becomes the start.
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong("date_first_launch", date_firstLaunch);
		}

		// Prompt after enough launches or after n days.
		if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
			// The reset is committed before the dialog opens; the buttons then write
			// "dontshowagain" through this same editor.
			editor.putLong("date_first_launch", System.currentTimeMillis());
			editor.putLong("launch_count", 0);
			editor.commit();
			showRateDialog(context, editor);
		} else if (System.currentTimeMillis() >= date_firstLaunch +
				(DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
			editor.putLong("date_first_launch", System.currentTimeMillis());
			editor.putLong("launch_count", 0);
			editor.commit();
			showRateDialog(context, editor);
		}

		// On launches with no prompt, this commit is what stores the new launch count.
		editor.commit();
	}

	public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
		String message1 = mContext.getString(net.garvilia.game.fenvitec.R.string.br_rdlg_part1);
		String message2 = mContext.getString(net.garvilia.game.fenvitec.R.string.br_rdlg_part2);
		String button1 = mContext.getString(net.garvilia.game.fenvitec.R.string.br_rdlg_btn1);
		String button2 = mContext.getString(net.garvilia.game.fenvitec.R.string.br_rdlg_btn2);
		String button3 = mContext.getString(net.garvilia.game.fenvitec.R.string.br_rdlg_btn3);
		String title = mContext.getString(net.garvilia.game.fenvitec.R.string.br_rdlg_title);

		Dialog dialog = new Dialog(mContext);

		AlertDialog.Builder buildDialog = new AlertDialog.Builder(mContext);
		buildDialog.setMessage(message1 + " " + appName + message2);
		buildDialog.setTitle(title + " " + appName);
		buildDialog.setIcon(mContext.getApplicationInfo().icon);
		// The dialog cannot be cancelled, so the user must pick one of the three buttons to close
		// it.
		buildDialog.setCancelable(false);

		// Setup our dialog menu.
		buildDialog.setPositiveButton(button1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {		
				// The flag is committed before the store is opened, so the prompt stays off even
				// when no store app can handle the link.
				editor.putBoolean("dontshowagain", true);
				editor.commit();
				try {
					mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
				} catch (ActivityNotFoundException ex) {
					// No store app is installed; the dialog simply closes.
				}
				dialogInterface.dismiss();
			}
		});
		buildDialog.setNeutralButton(button2, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				
				editor.putBoolean("dontshowagain", true);
				editor.commit();
				
				// By default, set up the device mail application!
				Uri data;
				// ACTION_SENDTO with mailto data limits the chooser to mail apps. The Italian
				// setting swaps in a different subject line.
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);
				
				String uriText = 
					"mailto:" + Uri.encode("feedback@mail.example") + 
					"?subject=" + Uri.encode("Sweep suggestion") + 
					"&body=" + Uri.encode("");
				data = Uri.parse(uriText);
				
				if (Fenvitec.isItalian) {
					uriText = 
						"mailto:" + Uri.encode("feedback@mail.example") + 
						"?subject=" + Uri.encode("Suggerimenti per Fenvitec") + 
						"&body=" + Uri.encode("");
					data = Uri.parse(uriText);
				}

				emailIntent.setData(data);
				
				try {
					mContext.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
				} catch (Exception ex) {
					// If the chooser cannot be started, a short "no mail" toast is shown instead.
					Toast.makeText(mContext, net.garvilia.game.fenvitec.R.string.br_nomail, Toast.LENGTH_SHORT).show();
				}
				
				dialogInterface.dismiss();
			}
		});
		buildDialog.setNegativeButton(button3, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				// Save that we shouldn't show this window again!
				if (editor != null) {
					editor.putBoolean("dontshowagain", true);
					editor.commit();
				}

				dialogInterface.dismiss();
			}
		});

		AlertDialog alert = buildDialog.create();
		alert.show();
	}
}
