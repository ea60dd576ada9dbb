package app.achievements;

import app.menu.MatchScreen;

/**
 * One-shot achievement for a late win: the match is won in its last hand by a player who was
 * behind before that hand.
 */
public class SavedByBellAchievement extends AchievementBase
{
    public SavedByBellAchievement()
    {
        this.numericId = 1002;
        this.key = "bell";

        this.points = 30;

        this.italianTitle = "Salvato dalla campanella";
        this.englishTitle = "Saved by the bell";

        this.italianDescription = "Vinci una partita nell'ultima mano, dopo essere stato in svantaggio.\nValore: +30 punti!";
        this.englishDescription = "Win a game in its last hand after being behind.\nValue: +30 points!";

        this.totalSteps = 2;

        this.playId = "YOUR_ACHIEVEMENT_ID_1002";
    }

    @Override
    public boolean checkUnlock(final MatchScreen gs)
    {
        if(gs.isBeingPlayed())  return false;

        if(gs.isOnlineMatch()) return false;

        // previousScore is each player's score before the last hand.
        if(gs.getHumanScore() > gs.getDroidScore() &&
                gs.players[MatchScreen.HUMAN].previousScore < gs.players[MatchScreen.DROID].previousScore)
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
