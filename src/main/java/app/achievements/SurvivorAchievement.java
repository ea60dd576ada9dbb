package app.achievements;

import app.menu.MatchScreen;

/**
 * One-shot achievement for a survival win: the match is won although the opponent went into the
 * last hand one point or less away from the points to win.
 */
public class SurvivorAchievement extends AchievementBase
{
    public SurvivorAchievement()
    {
        this.numericId = 1005;
        this.key = "survivor";

        this.points = 40;

        this.italianTitle = "Sopravvissuto";
        this.englishTitle = "Survivor";

        this.italianDescription = "Vinci una partita quando all'avversario mancava un solo punto per vincere.\nValore: +40 punti!";
        this.englishDescription = "Win a game when your opponent was just one point away from winning.\nValue: +40 points!";

        this.totalSteps = 2;

        this.playId = "YOUR_ACHIEVEMENT_ID_1005";
    }

    @Override
    public boolean checkUnlock(final MatchScreen gs)
    {
        if(gs.isBeingPlayed())  return false;

        if(gs.isOnlineMatch()) return false;

        // previousScore is the opponent's score before the last hand.
        if(gs.getHumanScore() > gs.getDroidScore() &&
                gs.players[MatchScreen.DROID].previousScore >= gs.settings.gamesToWin - 1)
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
