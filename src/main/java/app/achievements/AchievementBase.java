package app.achievements;

import android.content.SharedPreferences;

import com.google.android.gms.games.achievement.Achievement;

import app.core.state.GameProgress;
import app.menu.MatchScreen;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * One achievement: its ids, points and texts, its unlocked state and the progress values it
 * publishes. Every achievement keeps "acdone_<numericId>" (1 once unlocked); the subclasses add
 * their own counters. All of them share one progress map, which the cloud save reads through
 * progressCount, keyAt and valueAt.
 */
public abstract class AchievementBase {
    /**
     * Progress values of every achievement, by key; each key carries the numericId of its
     * achievement after an underscore ("games_1009", "rule1_1001_<instance>").
     */
    public static Map<String, Integer> progress = new TreeMap<String, Integer>();

    public int numericId = 0;
    public String key = "";
    public int points = 0;

    public String italianTitle = "";
    public String englishTitle = "";
    public String italianDescription = "";
    public String englishDescription = "";

    /** The check phase the achievement is evaluated in (2: the end of a match). */
    public int totalSteps = 0;

    /** The achievement's id on the Play Games services. */
    public String playId = "";

    public boolean unlocked = false;
    /** Set when a check changed the achievement; cleared by clearChanged. */
    public boolean changed = false;

    public AchievementBase() {
    }

    public static void put(String key, int value) {
        progress.put(key, value);
    }

    /**
     * Steps to send to the Play Games services: 1 when unlocked here but not there, else -1.
     */
    public int checkProgress(Achievement achievement) {
        if (achievement.getState() == Achievement.STATE_UNLOCKED) return -1;
        if (unlocked) return 1;
        return -1;
    }

    public void resetPrefs(SharedPreferences.Editor editor) {
        editor.putBoolean("acdone_" + Integer.toString(numericId), false);
        put("acdone_" + Integer.toString(numericId), 0);
    }

    public void saveState(SharedPreferences.Editor editor) {
        editor.putBoolean("acdone_" + Integer.toString(numericId), unlocked);
        put("acdone_" + Integer.toString(numericId), unlocked ? 1 : 0);
    }

    public void loadState(SharedPreferences prefs) {
        unlocked = prefs.getBoolean("acdone_" + Integer.toString(numericId), false);
        put("acdone_" + Integer.toString(numericId), unlocked ? 1 : 0);
    }

    /**
     * Takes the unlocked state from a snapshot; a snapshot never locks an unlocked achievement.
     */
    public void loadFromSnapshot(GameProgress snapshot) {
        Integer done = snapshot.getAchievements().get("acdone_" + Integer.toString(numericId));
        if (done != null && done.intValue() == 1) {
            unlocked = true;
        }
        put("acdone_" + Integer.toString(numericId), unlocked ? 1 : 0);
    }

    /**
     * Looks at a match state and updates the achievement; returns true when the match counted.
     */
    public abstract boolean checkUnlock(MatchScreen match);

    public void clearChanged() {
        changed = false;
    }

    /** Reads the state from the "achi" preferences. */
    public void commitState(SharedPreferences prefs) {
        loadState(prefs);
    }

    /** Writes the state to the "achi" preferences. */
    public void restoreState(SharedPreferences prefs) {
        SharedPreferences.Editor editor = prefs.edit();
        saveState(editor);
        editor.commit();
    }

    /** How many progress values this achievement has in the shared map. */
    public int progressCount() {
        return progressKeys().size();
    }

    public String keyAt(int i) {
        return progressKeys().get(i);
    }

    public int valueAt(int i) {
        return progress.get(progressKeys().get(i)).intValue();
    }

    private ArrayList<String> progressKeys() {
        ArrayList<String> keys = new ArrayList<String>();
        String id = "_" + Integer.toString(numericId);
        for (String k : progress.keySet()) {
            if (k.endsWith(id) || k.contains(id + "_")) {
                keys.add(k);
            }
        }
        return keys;
    }
}
