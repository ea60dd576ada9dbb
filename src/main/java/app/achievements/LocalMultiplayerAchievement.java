package app.achievements;

import app.menu.MatchScreen;

/**
 * One-shot achievement for a match played to its end against a friend on a nearby device
 * (Bluetooth or Wi-Fi Direct), won or lost.
 */
public class LocalMultiplayerAchievement extends AchievementBase
{
    public LocalMultiplayerAchievement()
    {
        this.numericId = 1000;
        this.key = "localmulti";

        this.points = 20;

        this.italianTitle = "Sfida tra amici";
        this.englishTitle = "Friendly match";

        this.italianDescription = "Gioca una partita con un amico via Bluetooth o Wi-Fi Direct.\nValore: +20 punti!";
        this.englishDescription = "Play a game with a friend over Bluetooth or Wi-Fi Direct.\nValue: +20 points!";

        this.totalSteps = 2;

        this.playId = "YOUR_ACHIEVEMENT_ID_1000";
    }

    @Override
    public boolean checkUnlock(final MatchScreen gs)
    {
        if(gs.isBeingPlayed())  return false;

        if(gs.isOnlineMatch()) return false;

        // The match was against a player on a nearby device, whatever the result.
        if(gs.multiplayer)
        {
            if(!this.unlocked)
            {
                this.unlocked = true;
                this.changed = true;
            }
            return true;
        }
        return false;
    }
}
