package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Analytics, which the registry does not serve: one per process, it keeps the
 * app's opt-out flag and every hit its trackers were given. The real service sends none of them
 * while the app is opted out; here nothing ever leaves the process.
 */
public final class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private boolean appOptOut = false;
    private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public synchronized boolean getAppOptOut() {
        return appOptOut;
    }

    public synchronized void setAppOptOut(boolean optOut) {
        appOptOut = optOut;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId);
    }

    /** Hits are kept as they are sent, so there is nothing left to dispatch. */
    public void dispatchLocalHits() {
    }

    synchronized void send(Map<String, String> hit) {
        hits.add(hit);
    }

    /** The hits the trackers were given, oldest first (stand-in only). */
    public synchronized List<Map<String, String>> sentHits() {
        return new ArrayList<Map<String, String>>(hits);
    }
}
