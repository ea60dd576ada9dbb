/*
 * Decides when the app should ask the server for a newer list, using values kept in the
 * "update_scheduled" preferences. shouldCheckOnLaunch counts launches and raises a should_check
 * flag after five launches or five days since the tracked start, whichever comes first. The flag
 * stays set until resetLaunchTracking clears it and restarts the count. A separate new_badge flag
 * is set and cleared on request, and getListVersion reads the version that UpdateManager saves.
 */
package app.updater;

import android.content.Context;
import android.content.SharedPreferences;

public class UpdateScheduler {
    
    public static final int LAUNCH_THRESHOLD=5;
    public static final int INTERVAL_DAYS=5;
    
    public static boolean hasNewBadge(Context context)
    {
        SharedPreferences preferences=context.getSharedPreferences("update_scheduled",Context.MODE_PRIVATE);
        boolean nb=preferences.getBoolean("new_badge",false);
        return nb;
    }
    
    public static boolean shouldCheckForUpdate(Context context)
    {
        SharedPreferences preferences=context.getSharedPreferences("update_scheduled",Context.MODE_PRIVATE);
        boolean scu=preferences.getBoolean("should_check",false);
        return scu;
    }
        
    public static int getListVersion(Context context)
    {
        SharedPreferences preferences=context.getSharedPreferences("updater",Context.MODE_PRIVATE);
        // Uses the same file, key and default as UpdateManager.readStoredVersion, so both report
        // 11 before any list has been saved.
        int listv=preferences.getInt("listversion",UpdateManager.DEFAULT_LIST_VERSION);
        return listv;
    }
    
    
    public static void clearNewBadge(Context context)
    {
        SharedPreferences preferences=context.getSharedPreferences("update_scheduled",Context.MODE_PRIVATE);
        SharedPreferences.Editor e=preferences.edit();
        e.putBoolean("new_badge",false);
        e.commit();
    }
    
    public static void resetLaunchTracking(Context context)
    {
        SharedPreferences preferences=context.getSharedPreferences("update_scheduled",Context.MODE_PRIVATE);
        SharedPreferences.Editor e=preferences.edit();

        long react = System.currentTimeMillis();
        e.putLong("date_first_launch",react);
        e.putLong("launch_count",0);
        e.putBoolean("should_check",false);
        e.commit();
        
    }
    
    public static void setNewBadge(Context context)
    {
        SharedPreferences preferences=context.getSharedPreferences("update_scheduled",Context.MODE_PRIVATE);
        SharedPreferences.Editor e=preferences.edit();
        e.putBoolean("new_badge",true);
        e.commit();
    }
    
    public static void requestUpdateCheck(Context context)
    {
        SharedPreferences preferences=context.getSharedPreferences("update_scheduled",Context.MODE_PRIVATE);
        SharedPreferences.Editor e=preferences.edit();
        e.putBoolean("should_check",true);
        e.commit();
    }
    public static boolean shouldCheckOnLaunch(Context context)
    {
        SharedPreferences preferences=context.getSharedPreferences("update_scheduled",Context.MODE_PRIVATE);
        // A check that is still pending is reported again on every launch, without counting that
        // launch.
        if(preferences.getBoolean("should_check",false)) return true;
        
        SharedPreferences.Editor e=preferences.edit();

        long launch_count = preferences.getLong("launch_count", 0) + 1;
        e.putLong("launch_count",launch_count);
        // Get date of first launch
        Long date_firstLaunch = preferences.getLong("date_first_launch", 0);
        // On the very first call no start date exists yet, so the current time becomes the start
        // of the interval.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            e.putLong("date_first_launch", date_firstLaunch);
        }
        // Check after enough launches or once the interval since the first launch has passed
        if (launch_count >= LAUNCH_THRESHOLD) {
            e.putLong("date_first_launch",System.currentTimeMillis());
            e.putLong("launch_count",0);
            e.putBoolean("should_check",true);
            e.commit();
            
            return true;
        }
        else
        {
            if (System.currentTimeMillis() >= date_firstLaunch +
                INTERVAL_DAYS * 24 * 60 * 60 * 1000) {
                
                e.putLong("date_first_launch",System.currentTimeMillis());
                e.putLong("launch_count",0);
                e.putBoolean("should_check",true);
                e.commit();
                
                return true;
            }
        }
        
        
        // Saves the incremented count and any new start date even when no check is due.
        e.commit();
        
        return false;
    }
}
