package app.achievements;

import app.menu.MatchScreen;

/**
 * One-shot achievement for a win in an online match; only the unlocked flag from the base class
 * changes.
 */
public class OnlineAchievement extends AchievementBase
{
    public OnlineAchievement()
    {
        this.numericId = 999;
        this.key = "online";

        this.points = 20;

        this.italianTitle = "Giocatore online";
        this.englishTitle = "Online player";

        this.italianDescription = "Vinci una partita online.\nValore: +20 punti!";
        this.englishDescription = "Win an online game.\nValue: +20 points!";

        this.totalSteps = 2;

        this.playId = "YOUR_ACHIEVEMENT_ID_999";
    }

    @Override
    public boolean checkUnlock(final MatchScreen gs)
    {
        if(gs.isBeingPlayed())  return false;

        // Only online matches count here, the ones the other achievements leave out.
        if(!gs.isOnlineMatch()) return false;

        if(gs.getHumanScore() > gs.getDroidScore())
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
