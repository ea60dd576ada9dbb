/*
 * Keeps the ordered list of achievements used by the menu and the match, and passes each operation
 * on to every entry. initAchievements fills fifteen entries in a fixed order, and that order is
 * the index getAchievement and the achievement dialog use. Loading and saving preferences, loading
 * a progress snapshot, clearing changed flags and checking unlocks are all loops that call one
 * method per entry, so each entry keeps its own state. The points of unlocked entries add up to
 * the score.
 */
package app.menu;

import android.content.SharedPreferences;

import java.util.ArrayList;

import app.achievements.AchievementBase;
import app.achievements.DeckMasterAchievement;
import app.achievements.ExpertAchievement;
import app.achievements.ExtraTimeAchievement;
import app.achievements.AverageGamerAchievement;
import app.achievements.GoodPlayerAchievement;
import app.achievements.LocalMultiplayerAchievement;
import app.achievements.NoviceAchievement;
import app.achievements.OnlineAchievement;
import app.achievements.RuleAchievement;
import app.achievements.SavedByBellAchievement;
import app.achievements.FenvitecGodAchievement;
import app.achievements.FenvitecMasterAchievement;
import app.achievements.SurvivorAchievement;
import app.achievements.SweeperAchievement;
import app.achievements.ThreeDecksAchievement;
import app.core.state.GameProgress;

public class AchievementManager {
    /**
     * Set by getInstance on its first call. The public constructor can still make separate
     * managers, which getInstance does not return.
     */
    private static AchievementManager instance = null;

    public ArrayList<AchievementBase> achievements = null;

    /**
     * The one manager the menu and the match share, made with its achievements on first use.
     */
    public static AchievementManager getInstance() {
        if (instance == null) {
            instance = new AchievementManager();
            instance.initAchievements();
        }
        return instance;
    }

    /**
     * Default constructor
     */
    public AchievementManager() {

        achievements = new ArrayList<>();
    }

    public int getCount() {
        return achievements.size();
    }


    /**
     * Clears the list first, so a second call rebuilds the same fifteen fresh entries instead of
     * appending duplicates. List position is the index getAchievement uses, so reordering changes
     * which entry each index shows.
     */
    public void initAchievements() {
        achievements.clear();
        achievements.add( new OnlineAchievement() );
        achievements.add( new LocalMultiplayerAchievement() );
        achievements.add( new RuleAchievement() );
        achievements.add( new SavedByBellAchievement() );

        achievements.add( new ThreeDecksAchievement() );
        achievements.add( new DeckMasterAchievement() );
        achievements.add( new SurvivorAchievement() );
        achievements.add( new SweeperAchievement() );
        achievements.add( new ExtraTimeAchievement() );

        achievements.add( new NoviceAchievement() );
        achievements.add( new AverageGamerAchievement() );
        achievements.add( new GoodPlayerAchievement() );
        achievements.add( new ExpertAchievement() );
        achievements.add( new FenvitecMasterAchievement() );
        achievements.add( new FenvitecGodAchievement() );
    }

    /**
     * Sums the points of unlocked entries only; e.g. unlocked entries worth 10 and 25, with the
     * rest locked, give 35.
     */
    public int getUnlockedScore() {
        int score = 0;

        for ( int i = 0; i < achievements.size(); i++) {
            if ( achievements.get(i).unlocked) {
                score += achievements.get(i).points;
            }
        }

        return score;
    }

    /**
     * Calls clearChanged on every entry; checkAchievements skips any entry whose changed flag is
     * set.
     */
    public void refreshAll() {
        for ( int i = 0; i < achievements.size(); i++) {
            achievements.get(i).clearChanged();
        }
    }

    /**
     * Only an index at or past the end gives null; a negative index reaches ArrayList.get and
     * throws IndexOutOfBoundsException.
     */
    public AchievementBase getAchievement(int i) {
        if ( i >= achievements.size() )
            return null;

        return achievements.get(i);
    }

    /**
     * Hands the same progress snapshot to every entry's loadFromSnapshot, in list order.
     */
    public void setListener( GameProgress ap ) {
        for ( int i = 0; i < achievements.size(); i++) {
            achievements.get(i).loadFromSnapshot(ap);
        }
    }

    /**
     * Passes the preferences to each entry's commitState; apply below does the same with
     * restoreState.
     */
    public void load(SharedPreferences pref) {
        for ( int i = 0; i < achievements.size(); i++) {
            achievements.get(i).commitState(pref);
        }
    }

    public void apply(SharedPreferences pref) {
        for ( int i = 0; i < achievements.size(); i++) {
            achievements.get(i).restoreState(pref);
        }
    }

    /**
     * step is compared with each entry's totalSteps, so one call considers only entries registered
     * for that step. Each entry that qualifies gets the match screen itself in checkUnlock.
     */
    public void checkAchievements( MatchScreen ms, int step ) {

        // only achievements still open and bound to this step are checked
        for ( int i = 0; i < achievements.size(); i++) {
            if ( achievements.get(i).unlocked == false && achievements.get(i).changed == false &&
                    achievements.get(i).totalSteps == step) {
                achievements.get(i).checkUnlock( ms );
            }
        }
    }


    /**
     * All entries write their state into one editor, and a single synchronous commit stores them
     * together.
     */
    public void save(SharedPreferences pref) {
        SharedPreferences.Editor ed = pref.edit();
        for ( int i = 0; i < achievements.size(); i++) {
            achievements.get(i).saveState( ed );
        }

        // Nothing reaches the preferences until this call, since each entry only wrote into the
        // shared editor.
        ed.commit();
    }
}
