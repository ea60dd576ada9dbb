/*
 * Tracks wins toward 100. A win is a match neither being played nor online, with the human score
 * above the droid score. Every such win raises gamesWon, the total across devices, and pointWins,
 * this device's share. saveState and loadState move both counters and the unlocked flag between
 * SharedPreferences and AchievementBase.put keys. loadFromSnapshot recomputes gamesWon from every
 * device's key, and checkProgress derives the Play Games step increment from it.
 */
package app.achievements;

import android.content.SharedPreferences;

import com.google.android.gms.games.achievement.Achievement;

import app.core.state.GameProgress;
import app.menu.MatchScreen;
import app.menu.PlayerProgress;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class GoodPlayerAchievement extends AchievementBase
{
    /**
     * Combined win count tested against 100; loadFromSnapshot overwrites it with the sum over
     * devices.
     */
    public int gamesWon = 0;
    /**
     * This device's wins only, stored as gamesD_ locally and under games_1010_ plus the instance
     * id through AchievementBase.
     */
    public int pointWins = 0;

    public GoodPlayerAchievement()
    {
        this.numericId = 1010;
        this.key = "laurel";
        this.points = 300;

        this.italianTitle = "Giocatore bravo";
        this.englishTitle = "Serious gamer";

        this.italianDescription = "Vinci 100 partite in giocatore singolo o online.\nValore: +300 punti!";
        this.englishDescription = "Win 100 games in single player or online.\nValue: +300 points!";

        this.totalSteps = 2;

        this.playId = "YOUR_ACHIEVEMENT_ID_1010";
    }

    /**
     * Returns how many steps to add on Play Games, or -1 when already unlocked or when
     * currentSteps already reaches gamesWon; the cap keeps the server count within totalSteps.
     */
    @Override
    public int checkProgress(final Achievement obj)
    {
        if(obj.getState() == Achievement.STATE_UNLOCKED) return -1;

        int currentSteps = 0;
        int totalSteps   = 0;

        int rem_steps = -1;

        totalSteps = obj.getTotalSteps();
        currentSteps = obj.getCurrentSteps();

        if(currentSteps < this.gamesWon)
        {
            rem_steps = this.gamesWon - currentSteps;

            // Example: currentSteps 95, totalSteps 100 and gamesWon 105 give 10 at first, then the
            // cap lowers it to 5.
            if(this.gamesWon > totalSteps)
                rem_steps = totalSteps - currentSteps;
        }
        return rem_steps;
    }

    /**
     * The editor writes persist only after the caller commits or applies the editor.
     */
    @Override
    public void resetPrefs(final SharedPreferences.Editor editor)
    {
        String r = "acdone_" + Integer.toString(this.numericId);
        editor.putBoolean(r, false);
        AchievementBase.put(r, 0);

        r = "games_" + Integer.toString(this.numericId);
        editor.putInt(r, 0);
        AchievementBase.put(r, 0);

        // This device's own wins: the local gamesD_ preference and the per-device games_ key.
        editor.putInt("gamesD_" + Integer.toString(this.numericId), 0);
        r = "games_" + Integer.toString(this.numericId) + "_" + PlayerProgress.instanceId;
        AchievementBase.put(r, 0);
    }

    /**
     * Writes unlocked as a boolean preference and as 1 or 0 through AchievementBase.put, gamesWon
     * under games_, and pointWins under gamesD_.
     */
    @Override
    public void saveState(final SharedPreferences.Editor editor)
    {
        String r = "acdone_" + Integer.toString(this.numericId);
        editor.putBoolean(r, this.unlocked);
        if (this.unlocked == true) AchievementBase.put(r, 1);
        else AchievementBase.put(r, 0);

        r = "games_" + Integer.toString(this.numericId);
        editor.putInt(r, this.gamesWon);
        editor.putInt("gamesD_" + Integer.toString(this.numericId), this.pointWins);
        AchievementBase.put(r, this.gamesWon);

        r = "games_" + Integer.toString(this.numericId) + "_" + PlayerProgress.instanceId;
        AchievementBase.put(r, this.pointWins);
    }

    /**
     * Missing preferences default to false and 0.
     */
    @Override
    public void loadState(final SharedPreferences prefs)
    {
        String r = "acdone_" + Integer.toString(this.numericId);
        this.unlocked = prefs.getBoolean(r, false);
        if (this.unlocked == true) AchievementBase.put(r, 1);
        else AchievementBase.put(r, 0);

        r = "games_" + Integer.toString(this.numericId);
        this.gamesWon = prefs.getInt(r, 0);
        this.pointWins = prefs.getInt("gamesD_" + Integer.toString(this.numericId), 0);
        AchievementBase.put(r, this.gamesWon);

        r = "games_" + Integer.toString(this.numericId) + "_" + PlayerProgress.instanceId;
        AchievementBase.put(r, this.pointWins);
    }

    @Override
    public void loadFromSnapshot(final GameProgress snapshot)
    {
        super.loadFromSnapshot(snapshot);

        Map<String, Integer> tmpMap = snapshot.getAchievements();
        String key = "";

        key = "games_" + Integer.toString(this.numericId);
        if(tmpMap.containsKey(key))     this.gamesWon = (tmpMap.get(key)).intValue();

        key = "games_" + Integer.toString(this.numericId) + "_" + PlayerProgress.instanceId;
        // When the snapshot has no key for this device, pointWins stays as it was.
        if(tmpMap.containsKey(key)) this.pointWins = (tmpMap.get(key)).intValue();

        // Sum this device's wins with those recorded by other devices
        ArrayList<Integer> gamesList = new ArrayList<Integer>();
        Iterator<String> it = tmpMap.keySet().iterator();

        while(it.hasNext())
        {
            key = it.next();
            // contains matches any key holding games_1010_, and the plain games_1010 total lacks
            // the trailing underscore, so it is skipped.
            if(!key.contains("games_" + Integer.toString(this.numericId) + "_")) continue;

            // This device's key is skipped because pointWins already starts the sum; the check
            // ignores case.
            if(key.equalsIgnoreCase("games_" + Integer.toString(this.numericId) + "_" + PlayerProgress.instanceId)) continue;

            gamesList.add(tmpMap.get(key));
        }

        // Example: pointWins 40 and other devices holding 35 and 25 give gamesWon 100.
        int totalGames = this.pointWins;

        for(int i = 0; i<gamesList.size(); i++)
        {
            totalGames += ((Integer)gamesList.get(i)).intValue();
        }
        this.gamesWon = totalGames;
    }

    /**
     * Once gamesWon reaches 100, every win returns true; unlocked and changed are set only on the
     * first crossing.
     */
    @Override
    public boolean checkUnlock(final MatchScreen gs)
    {
        if(gs.isBeingPlayed())  return false;
        if(gs.isOnlineMatch() )     return false;

        if(gs.getHumanScore() > gs.getDroidScore())
        {
            this.gamesWon++;
            this.pointWins++;

            if(this.gamesWon >= 100)
            {
                if(!this.unlocked)
                {
                    this.unlocked = true;
                    this.changed = true;
                }
                return true;
            }
        }
        return false;
    }
}
