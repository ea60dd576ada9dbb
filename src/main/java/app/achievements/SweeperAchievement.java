/*
 * Counts the player's sweeps in offline matches toward 50 and unlocks the achievement at that
 * total. sweeps holds the total over all installations and sweepsOffset holds only this
 * installation's sweeps. Both are saved in the preferences, and the shared map publishes the total
 * under "sweeps_1006" and this installation's count under "sweeps_1006_<instanceId>".
 * loadFromSnapshot rebuilds the total from the per-installation entries. checkProgress reports to
 * the Play Games services only the steps they lack, up to 50.
 */
package app.achievements;

import android.content.SharedPreferences;

import com.google.android.gms.games.achievement.Achievement;

import app.core.state.GameProgress;
import app.menu.MatchScreen;
import app.menu.PlayerProgress;

import java.util.ArrayList;
import java.util.Map;

/**
 * Counts the player's sweeps toward 50, checked at the end of every hand (step 1); sweeps is the
 * combined total and sweepsOffset the sweeps made on this installation.
 */
public class SweeperAchievement extends AchievementBase {
    public int sweeps;
    public int sweepsOffset;
    public SweeperAchievement() {
        super();
        numericId = 1006;
        key = "sweep";
        points = 50;
        italianTitle = "Spazzino";
        englishTitle = "Sweeper";
        italianDescription = "Fai 50 scope in giocatore singolo o multigiocatore.\nValore: +50 punti!";
        englishDescription = "Make 50 sweeps in single player or multiplayer.\nValue: +50 points!";
        totalSteps = 1;
        sweeps = 0;
        sweepsOffset = 0;
        playId = "YOUR_ACHIEVEMENT_ID_1006";
    }


    @Override
    public int checkProgress(Achievement a) {
        if (a.getState() == Achievement.STATE_UNLOCKED) return -1;
        int remaining = -1;
        int cur = a.getCurrentSteps();
        // Returns -1 when the services already hold at least as many steps as sweeps.
        if (cur < sweeps) {
            remaining = sweeps - cur;
            if (sweeps > 50) {
                // Caps the steps so the services never go past 50. For example, 60 sweeps and 40
                // current steps gives 10, not 20.
                remaining = 50 - cur;
            }
        }
        return remaining;
    }

    @Override
    public void resetPrefs(SharedPreferences.Editor editor){
        super.resetPrefs(editor);
        editor.putInt("sweeps_"+Integer.toString(numericId),0);
        // "sweepsD_" is where the preferences keep sweepsOffset.
        editor.putInt("sweepsD_"+Integer.toString(numericId),0);
        AchievementBase.put("sweeps_"+Integer.toString(numericId),0);
        AchievementBase.put("sweeps_"+Integer.toString(numericId)+"_"+PlayerProgress.instanceId,0);
    }

    @Override
    public void saveState(SharedPreferences.Editor editor){
        super.saveState(editor);
        editor.putInt("sweeps_"+Integer.toString(numericId),sweeps);
        editor.putInt("sweepsD_"+Integer.toString(numericId),sweepsOffset);
        AchievementBase.put("sweeps_"+Integer.toString(numericId),sweeps);
        // Other installations add this entry to their own count, so it must be this installation's
        // count and not the total, or sweeps would be counted twice.
        AchievementBase.put("sweeps_"+Integer.toString(numericId)+"_"+PlayerProgress.instanceId,sweepsOffset);
    }

    @Override
    public void loadState(SharedPreferences prefs){
        super.loadState(prefs);
        sweeps=prefs.getInt("sweeps_"+Integer.toString(numericId),0);
        sweepsOffset=prefs.getInt("sweepsD_"+Integer.toString(numericId),0);
        AchievementBase.put("sweeps_"+Integer.toString(numericId),sweeps);
        AchievementBase.put("sweeps_"+Integer.toString(numericId)+"_"+PlayerProgress.instanceId,sweepsOffset);
    }

    @Override
    public void loadFromSnapshot(GameProgress gp){
        super.loadFromSnapshot(gp);
        Map<String,Integer> map = gp.getAchievements();
        // This installation's count is taken from the snapshot only when the snapshot has an entry
        // for it; otherwise the loaded value stays.
        if (map.containsKey("sweeps_"+Integer.toString(numericId)+"_"+PlayerProgress.instanceId)) {
            sweepsOffset=map.get("sweeps_"+Integer.toString(numericId)+"_"+PlayerProgress.instanceId);
        }
        // sweeps recorded by other installations are added to this one's
        ArrayList<Integer> list = new ArrayList<Integer>();
        for (String k: map.keySet()){
            // The trailing "_" leaves out the plain total key, and the second test leaves out this
            // installation's own key. Without them those sweeps would be added twice.
            if (k.contains("sweeps_"+Integer.toString(numericId)+"_")
                    && !k.equalsIgnoreCase("sweeps_"+Integer.toString(numericId)+"_"+PlayerProgress.instanceId)) {
                list.add(map.get(k));
            }
        }
        // The total is this installation's count plus every other installation's count. For
        // example, 12 here and 20 and 5 elsewhere gives 37.
        int total = sweepsOffset;
        for (int i=0;i<list.size();i++) {
            total+=list.get(i);
        }
        sweeps=total;
    }

    @Override
    public boolean checkUnlock(MatchScreen match){
        // At the end of each hand, offline, the player's sweeps of that hand are added.
        if (match.isOnlineMatch()) return false;
        // The match is not checked for being over, because this runs at the end of every hand; the
        // sweeps are that hand's.
        int made = match.players[MatchScreen.HUMAN].getStats().sweeps;
        if (made==0) return false;
        sweeps+=made;
        sweepsOffset+=made;
        // For example, 47 sweeps plus 4 in this hand gives 51, which unlocks the achievement.
        // Sweeps past 50 keep counting, and checkProgress caps them.
        if (sweeps>=50) {
            if (!unlocked){
                unlocked=true;
                changed = true;
            }
        }
        return true;
    }
}
