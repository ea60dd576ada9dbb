/*
 * Unlocks on a match won in extra time, with the human score above the droid score. It returns
 * false while the match is being played, for online matches, and when it is the remote turn with a
 * quit pending. Every qualifying win returns true, but unlocked and changed are set only on the
 * first one.
 */
package app.achievements;

import app.menu.MatchScreen;

public class ExtraTimeAchievement extends AchievementBase
{
    public ExtraTimeAchievement()
    {
        this.numericId = 1007;
        this.key = "swatch";

        this.points = 30;

        this.italianTitle = "Supplementari";
        this.englishTitle = "Extra Time";

        this.italianDescription = "Vinci una partita dopo che entrambi i giocatori hanno superato il limite di punti richiesto per vincere.\nValore: +30 punti!";
        this.englishDescription = "Win a game after both players scored more points than the ones required to win.\nValue: +30 points!";

        this.totalSteps = 2;

        this.playId = "YOUR_ACHIEVEMENT_ID_1007";
    }

    @Override
    public boolean checkUnlock(final MatchScreen gs)
    {

        if(gs.isBeingPlayed())  return false;

        if(gs.isOnlineMatch()) return false;

        if(gs.isRemoteTurn() && gs.isQuitPending())	return false;

        if(gs.isExtraTime())
        {
            if(gs.getHumanScore() > gs.getDroidScore())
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
