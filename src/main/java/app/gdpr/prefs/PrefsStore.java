/*
 * Wraps a private SharedPreferences file for the consent flow. It holds boolean flags for EU
 * citizenship, finished setup and underage status, plus int and long accessors by any key. Every
 * setter writes through apply(), so reads see the value at once while the disk write happens in
 * the background. Any flag never written reads as false.
 */
package app.gdpr.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {

    //Storage
    public SharedPreferences prefs = null;

    public PrefsStore(Context context)
    {
        prefs = context.getSharedPreferences("gdpr_prefs", Context.MODE_PRIVATE);
    }

    public void setEuCitizen(boolean euCitizen){

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("eucitizen",euCitizen);
        editor.apply();
    }

    public boolean isEuCitizen()
    {
        return prefs.getBoolean("eucitizen",false);
    }

    public boolean isSetupDone(){

        return prefs.getBoolean("setup",false);
    }

    public boolean isUnderage(){

        return prefs.getBoolean("underage",false);
    }

    public void setSetupDone(boolean finished){

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("setup",finished);
        editor.apply();
    }

    public void setUnderage(boolean isUnderage){

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("underage",isUnderage);
        editor.apply();
    }

    /**
     * Drops the preferences reference, so no accessor may be called on this instance afterwards.
     */
    public void release(){

        prefs = null;
    }

    /**
     * Generic keys live in the same file as the flags, so they must not reuse the flag keys, since
     * reading a stored boolean as an int fails.
     */
    public int getInt(String field, int defaultValue)
    {
        return prefs.getInt(field, defaultValue);
    }

    public void putInt(String field, int value)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(field, value);
        editor.apply();
    }

    public long getLong(String field, long defaultValue)
    {
        return prefs.getLong(field, defaultValue);
    }

    public void putLong(String field, long value)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(field, value);
        editor.apply();
    }

}
