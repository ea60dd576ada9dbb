/*
 * Keeps a bit mask of the deck styles the player has won an offline match with, and unlocks the
 * achievement once all 13 bits are set. checkUnlock adds bits at the end of a match. The mask is
 * kept in the "achi" preferences and in the shared progress map under a plain key and a
 * per-installation key. loadFromSnapshot ORs in the masks of every installation, and checkProgress
 * turns the count of set bits into steps for the Play Games services.
 */
package app.achievements;

import android.content.SharedPreferences;

import com.google.android.gms.games.achievement.Achievement;

import app.core.state.GameProgress;
import app.menu.MatchScreen;
import app.menu.PlayerProgress;

import java.util.Map;

/**
 * Tracks the deck styles won with as a bit mask (bit n for deck id n); unlocks once a game was
 * won with each of the DECKS styles.
 */
public class DeckMasterAchievement extends AchievementBase {

    public static final int DECKS = 13;

    /**
     * Bit n is set once a match with card type n was won; starts at 0.
     */
    public int decks;

    public DeckMasterAchievement() {
        super();
        numericId = 1004;
        key = "deck13";
        points = 100;
        italianTitle = "Maestro dei mazzi";
        englishTitle = "Deck master";
        italianDescription = "Vinci con ognuno dei 13 mazzi.\nValore: +100 punti!";
        englishDescription = "Win with each of the 13 decks.\nValue: +100 points!";
        totalSteps = 2;
        decks = 0;
        playId = "YOUR_ACHIEVEMENT_ID_1004";
    }

    /**
     * The number of set bits, not the highest bit: for a mask of 0b1011 this returns 3.
     */
    public int deckCount() {
        return Integer.bitCount(decks);
    }

    @Override
    public int checkProgress(Achievement a) {
        if (a.getState() == Achievement.STATE_UNLOCKED) return -1;
        // Sends only the decks the services have not counted yet. For example, 5 local decks and 3
        // current steps gives 2; -1 means there is nothing to send.
        int remaining = -1;
        int cur = a.getCurrentSteps();
        if (cur < deckCount()) {
            remaining = deckCount() - cur;
        }
        return remaining;
    }

    @Override
    public void resetPrefs(SharedPreferences.Editor editor) {
        editor.putBoolean("acdone_" + Integer.toString(numericId), false);
        AchievementBase.put("acdone_" + Integer.toString(numericId), 0);
        editor.putInt("decks_" + Integer.toString(numericId), 0);
        AchievementBase.put("decks_" + Integer.toString(numericId), 0);
        // The per-installation copy is zeroed too, so the next cloud save does not bring back this
        // installation's old mask.
        AchievementBase.put("decks_" + Integer.toString(numericId) + "_" + PlayerProgress.instanceId, 0);
    }

    @Override
    public void saveState(SharedPreferences.Editor editor) {
        super.saveState(editor);
        editor.putInt("decks_" + Integer.toString(numericId), decks);
        AchievementBase.put("decks_" + Integer.toString(numericId), decks);
        AchievementBase.put("decks_" + Integer.toString(numericId) + "_" + PlayerProgress.instanceId, decks);
    }

    @Override
    public void loadState(SharedPreferences prefs) {
        super.loadState(prefs);
        decks = prefs.getInt("decks_" + Integer.toString(numericId), 0);
        AchievementBase.put("decks_" + Integer.toString(numericId), decks);
        AchievementBase.put("decks_" + Integer.toString(numericId) + "_" + PlayerProgress.instanceId, decks);
    }

    @Override
    public void loadFromSnapshot(GameProgress gp) {
        super.loadFromSnapshot(gp);
        if (unlocked) {
            // (1 << 13) - 1 = 8191 sets all 13 deck bits, so an unlocked achievement always shows
            // a full count.
            decks = (1 << DECKS) - 1;
            return;
        }
        // The decks of every installation are joined, so a deck won on two devices counts once.
        Map<String, Integer> map = gp.getAchievements();
        for (String k : map.keySet()) {
            // The first test matches the plain key; the second matches only keys with a trailing
            // "_" and an instance id.
            if (k.equals("decks_" + Integer.toString(numericId)) || k.contains("decks_" + Integer.toString(numericId) + "_")) {
                // decks is not cleared first, so the local mask is kept and joined with the
                // snapshot's.
                decks |= map.get(k);
            }
        }
        if (deckCount() >= DECKS) {
            unlocked = true;
            AchievementBase.put("acdone_" + Integer.toString(numericId), 1);
        }
    }

    @Override
    public boolean checkUnlock(MatchScreen match) {
        // Only a finished, offline match that the human won counts toward this.
        if (match.isBeingPlayed()) return false;
        if (match.isOnlineMatch()) return false;
        if (match.getHumanScore() <= match.getDroidScore()) return false;
        // The match's deck style is taken as the deck id.
        int bit = 1 << match.getCardType();
        // A deck that is already counted leaves the mask unchanged and the match does not count.
        // For example, card type 3 gives bit 8.
        if ((decks & bit) != 0) return false;
        decks |= bit;
        changed = true;
        if (deckCount() >= DECKS) {
            unlocked = true;
        }
        return true;
    }
}
