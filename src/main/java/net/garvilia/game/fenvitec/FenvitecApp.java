/*
 * Application class that opts the app out of Google Analytics at start-up and installs MultiDex
 * when the base context is attached. It also creates one Analytics tracker per TrackerName on
 * first request and caches it in a map.
 */
package net.garvilia.game.fenvitec;

import android.content.Context;

import androidx.multidex.MultiDex;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

import net.garvilia.tyche.core.TCBaseApplication;

public class FenvitecApp extends TCBaseApplication  {

    public static GoogleAnalytics analytics;
    public static Tracker defaultTracker;

    public static final String TRACKING_ID = "UA-00000000-0";

    public static GoogleAnalytics getAnalytics() {
        return analytics;
    }

    public static Tracker getDefaultTracker(){
        return defaultTracker;
    }

    public void onCreate() {
        super.onCreate();

        // Sets the opt-out flag only when it is off, so every launch runs with analytics opted
        // out.
        if(!GoogleAnalytics.getInstance(this).getAppOptOut()){
            GoogleAnalytics.getInstance(this).setAppOptOut(true);
        }
    }

    /**
     * Identifies a tracker kept by the application; each is created once.
     */
    public enum TrackerName {
        APP_TRACKER,
    }

    public HashMap<TrackerName, Tracker> trackers = new HashMap<TrackerName, Tracker>();

    /**
     * Synchronized, so two callers asking for the same name at once share one tracker instead of
     * each creating one. The first call for a name builds the tracker with TRACKING_ID.
     */
    synchronized public Tracker getTracker(TrackerName trackerId) {
        if (!trackers.containsKey(trackerId)) {

            Tracker t = GoogleAnalytics.getInstance(this).newTracker(TRACKING_ID);
            trackers.put(trackerId, t);
        }
        return trackers.get(trackerId);
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

}
