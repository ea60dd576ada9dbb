/*
 * Counts single-player wins toward a 500-win achievement and merges that count across
 * installations that share a cloud snapshot. checkUnlock raises both the combined total (games)
 * and this installation's own contribution (gamesOffset) on each qualifying win. saveState and
 * loadState keep both values in SharedPreferences and mirror them into the shared AchievementBase
 * map, under a plain key and a PlayerProgress.instanceId-suffixed key. loadFromSnapshot sums the
 * suffixed keys of every installation into games. checkProgress turns the gap between games and
 * the Play Games steps into the number of steps to submit.
 */
package app.achievements;

import android.content.SharedPreferences;

import com.google.android.gms.games.achievement.Achievement;

import app.core.state.GameProgress;
import app.menu.PlayerProgress;
import app.menu.MatchScreen;

import java.util.ArrayList;
import java.util.Map;

public class FenvitecMasterAchievement extends AchievementBase {
    /**
     * Wins summed over every installation; checkUnlock compares it against 500.
     */
    public int games;
    /**
     * This installation's own wins. It is kept locally as gamesD_ and published under the
     * instance-suffixed key for other installations to add in.
     */
    public int gamesOffset;
    public FenvitecMasterAchievement() {
        super();
        numericId = 1012;
        key = "2nd";
        points = 2000;
        italianTitle = "Maestro di Fenvitec";
        englishTitle = "Fenvitec master";
        italianDescription = "Vinci 500 partite in giocatore singolo o online.\nValore: +2000 punti!";
        englishDescription = "Win 500 games in single player or online.\nValue: +2000 points!";
        totalSteps = 2;
        games = 0;
        gamesOffset=0;
        playId = "CgkIjdTPkY4XEAIQEg";
    }


    /**
     * Gives the number of steps to submit, or -1 when the state is 0 (STATE_UNLOCKED) or the
     * server already holds at least games steps. The submission never carries the server past its
     * total; with total 500 and current 100, games 300 gives 200 and games 700 gives 400.
     */
    @Override
    public int checkProgress(Achievement a) {
        if (a.getState() == 0) return -1;
        int remaining = -1;
        int total = a.getTotalSteps();
        int cur = a.getCurrentSteps();
        if (cur < games) {
            remaining = games - cur;
            if (games > total) {
                remaining = total - cur;
            }
        }
        return remaining;
    }

    @Override
    public void resetPrefs(SharedPreferences.Editor editor){
        editor.putBoolean("acdone_"+Integer.toString(numericId),false);
        AchievementBase.put("acdone_"+Integer.toString(numericId),0);
        editor.putInt("games_"+Integer.toString(numericId),0);
        AchievementBase.put("games_"+Integer.toString(numericId),0);
        // This installation's own wins: the local gamesD_ preference and the per-instance games_ key.
        editor.putInt("gamesD_"+Integer.toString(numericId),0);
        AchievementBase.put("games_"+Integer.toString(numericId)+"_"+ PlayerProgress.instanceId,0);
    }

    @Override
    public void saveState(SharedPreferences.Editor editor){
        // Unlocked is written to preferences as a boolean and to the shared map as 1 or 0.
        editor.putBoolean("acdone_"+Integer.toString(numericId),unlocked);
        if (unlocked){
            AchievementBase.put("acdone_"+Integer.toString(numericId),1);
        }else{
            AchievementBase.put("acdone_"+Integer.toString(numericId),0);
        }
        editor.putInt("games_"+Integer.toString(numericId),games);
        editor.putInt("gamesD_"+Integer.toString(numericId),gamesOffset);
        AchievementBase.put("games_"+Integer.toString(numericId),games);
        AchievementBase.put("games_"+Integer.toString(numericId)+"_"+PlayerProgress.instanceId,gamesOffset);
    }

    @Override
    public void loadState(SharedPreferences prefs){
        // Absent preferences yield locked and zero, and the values read are mirrored to the shared
        // map just as saveState does.
        unlocked=prefs.getBoolean("acdone_"+Integer.toString(numericId),false);
        if (unlocked){
            AchievementBase.put("acdone_"+Integer.toString(numericId),1);
        }else{
            AchievementBase.put("acdone_"+Integer.toString(numericId),0);
        }
        games=prefs.getInt("games_"+Integer.toString(numericId),0);
        gamesOffset=prefs.getInt("gamesD_"+Integer.toString(numericId),0);
        AchievementBase.put("games_"+Integer.toString(numericId),games);
        AchievementBase.put("games_"+Integer.toString(numericId)+"_"+PlayerProgress.instanceId,gamesOffset);
    }

    @Override
    public void loadFromSnapshot(GameProgress gp){
        super.loadFromSnapshot(gp);
        Map<String,Integer> map = gp.getAchievements();
        if (map.containsKey("games_"+Integer.toString(numericId))) {
            games=(Integer)map.get("games_"+Integer.toString(numericId));
        }
        if (map.containsKey("games_"+Integer.toString(numericId)+"_"+PlayerProgress.instanceId)) {
            gamesOffset=(Integer)map.get("games_"+Integer.toString(numericId)+"_"+PlayerProgress.instanceId);
        }
        // counts recorded by other installations are added to this one's
        ArrayList<Object> list = new ArrayList<Object>();
        // Keys containing "games_1012_" come from other installations, unless the key equals this
        // instance's own key ignoring case.
        for (String key: map.keySet()){
            if (key.contains("games_"+Integer.toString(numericId)+"_")) {
                if (!key.equalsIgnoreCase("games_"+Integer.toString(numericId)+"_"+PlayerProgress.instanceId)) {
                    list.add(map.get(key));
                }
            }
        }
        // The sum starts from this installation's offset and overwrites the games read earlier.
        // For example, an own offset of 150 with others at 200 and 100 gives 450.
        int total = gamesOffset;
        for (int i=0;i<list.size();i++) {
            total+=(Integer)(list.get(i));
        }
        games=total;
    }

    @Override
    public boolean checkUnlock(MatchScreen match){
        // Ongoing matches, online matches, and draws or losses are rejected before anything is
        // counted.
        if (match.isBeingPlayed()) return false;
        if (match.isOnlineMatch()) return false;
        if (match.getHumanScore()<=match.getDroidScore()) return false;
        games++;
        gamesOffset++;
        // Every counted win at or beyond 500 returns true, while unlocked and changed flip only
        // the first time; for example, 499 plus one win gives 500 and unlocks.
        if (games>=500) {
            if (!unlocked){
                unlocked=true;
                changed = true;
            }
            return true;
        }
        return false;
    }
}
