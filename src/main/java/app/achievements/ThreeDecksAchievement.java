/*
 * Tracks wins made with distinct deck ids and unlocks after three, keeping up to three ids in the
 * slots deck1, deck2 and deck3, where -1 marks an empty slot. checkUnlock fills the slots in order
 * as wins with new ids arrive. checkProgress turns the number of filled slots into steps to submit
 * to Play Games. saveState, loadState and resetPrefs move the slots through SharedPreferences and
 * mirror them into the shared AchievementBase map, under plain keys and keys suffixed with
 * PlayerProgress.instanceId. loadFromSnapshot merges this installation's slots with ids recorded
 * by other installations, so three distinct decks won on different devices unlock it together.
 */
package app.achievements;

import android.content.SharedPreferences;

import com.google.android.gms.games.achievement.Achievement;

import app.core.state.GameProgress;
import app.menu.PlayerProgress;
import app.menu.MatchScreen;

import java.util.ArrayList;
import java.util.Map;

public class ThreeDecksAchievement extends AchievementBase {

    /**
     * Deck ids in the order they were first won with, where -1 means empty. checkUnlock and the
     * snapshot merge both fill from deck1 onward, so filled slots come before empty ones.
     */
    public int deck1;
    public int deck2;
    public int deck3;

    public ThreeDecksAchievement() {
        super();
        numericId = 1003;
        key = "deck3";
        points = 25;
        italianTitle = "Esperto di mazzi";
        englishTitle = "Deck expert";
        italianDescription = "Vinci usando tre diversi mazzi.\nValore: +25 punti!";
        englishDescription = "Win using three different decks.\nValue: +25 points!";
        totalSteps = 2;
        deck1 = -1;
        deck2 = -1;
        deck3 = -1;
        playId = "CgkIjdTPkY4XEAIQCQ";
    }


    /**
     * Counts the filled slots and returns how far the server steps lag behind that count. It
     * returns -1 when the state is 0 or the server is already level or ahead; for example, two
     * filled slots with current steps 0 give 2. No cap against the server's total steps is applied
     * here.
     */
    @Override
    public int checkProgress(Achievement a) {
        if (a.getState() == 0) return -1;
        int remaining = -1;
        int cur = a.getCurrentSteps();
        int act = 0;
        if (deck1 != -1) act++;
        if (deck2 != -1) act++;
        if (deck3 != -1) act++;

        if (cur < act) {
            remaining = act - cur;
        }
        return remaining;
    }

    @Override
    public void resetPrefs(SharedPreferences.Editor editor) {
        // Every slot is cleared to -1 in preferences and in the shared map, under both the plain
        // keys and this instance's suffixed keys.
        editor.putBoolean("acdone_" + Integer.toString(numericId), false);
        AchievementBase.put("acdone_" + Integer.toString(numericId), 0);

        editor.putInt("deck1_" + Integer.toString(numericId), -1);
        editor.putInt("deck2_" + Integer.toString(numericId), -1);
        editor.putInt("deck3_" + Integer.toString(numericId), -1);
        AchievementBase.put("deck1_" + Integer.toString(numericId), -1);
        AchievementBase.put("deck2_" + Integer.toString(numericId), -1);
        AchievementBase.put("deck3_" + Integer.toString(numericId), -1);
        AchievementBase.put("deck1_" + Integer.toString(numericId) + "_" + PlayerProgress.instanceId, -1);
        AchievementBase.put("deck2_" + Integer.toString(numericId) + "_" + PlayerProgress.instanceId, -1);
        AchievementBase.put("deck3_" + Integer.toString(numericId) + "_" + PlayerProgress.instanceId, -1);
    }

    @Override
    public void loadFromSnapshot(GameProgress gp) {
        super.loadFromSnapshot(gp);

        // An unlocked achievement gets three distinct non-negative slot values. As a result,
        // checkProgress counts three and checkUnlock finds no empty slot and returns false.
        if (unlocked) {
            deck1 = 0;
            deck2 = 1;
            deck3 = 2;
        } else {
            Map<String, Integer> map = gp.getAchievements();

            if (map.containsKey("deck1_" + Integer.toString(numericId))) {
                deck1 = (Integer) map.get("deck1_" + Integer.toString(numericId));
            }
            // The instance-suffixed key is read after the plain key, so this installation's own
            // value takes precedence when both exist.
            if (map.containsKey("deck1_" + Integer.toString(numericId) + "_" + PlayerProgress.instanceId)) {
                deck1 = (Integer) map.get("deck1_" + Integer.toString(numericId) + "_" + PlayerProgress.instanceId);
            }
            if (map.containsKey("deck2_" + Integer.toString(numericId))) {
                deck2 = (Integer) map.get("deck2_" + Integer.toString(numericId));
            }
            if (map.containsKey("deck2_" + Integer.toString(numericId) + "_" + PlayerProgress.instanceId)) {
                deck2 = (Integer) map.get("deck2_" + Integer.toString(numericId) + "_" + PlayerProgress.instanceId);
            }
            if (map.containsKey("deck3_" + Integer.toString(numericId))) {
                deck3 = (Integer) map.get("deck3_" + Integer.toString(numericId));
            }
            if (map.containsKey("deck3_" + Integer.toString(numericId) + "_" + PlayerProgress.instanceId)) {
                deck3 = (Integer) map.get("deck3_" + Integer.toString(numericId) + "_" + PlayerProgress.instanceId);
            }
            ArrayList<Object> list1 = new ArrayList<Object>();
            ArrayList<Object> list2 = new ArrayList<Object>();
            ArrayList<Object> list3 = new ArrayList<Object>();

            // decks recorded by other installations
            for (String key : map.keySet()) {
                if (key.contains("deck1_" + Integer.toString(numericId) + "_")) {
                    if (!key.equalsIgnoreCase("deck1_" + Integer.toString(numericId) + "_" + PlayerProgress.instanceId)) {
                        list1.add(map.get(key));
                    }
                }
                if (key.contains("deck2_" + Integer.toString(numericId) + "_")) {
                    if (!key.equalsIgnoreCase("deck2_" + Integer.toString(numericId) + "_" + PlayerProgress.instanceId)) {
                        list2.add(map.get(key));
                    }
                }
                if (key.contains("deck3_" + Integer.toString(numericId) + "_")) {
                    if (!key.equalsIgnoreCase("deck3_" + Integer.toString(numericId) + "_" + PlayerProgress.instanceId)) {
                        list3.add(map.get(key));
                    }
                }
            }

            // This installation's filled slots go into total first and keep their positions. Three
            // of them unlock at once, without looking at other installations.
            ArrayList<Integer> total = new ArrayList<Integer>();
            if (deck1 != -1) total.add(new Integer(deck1));
            if (deck2 != -1) total.add(new Integer(deck2));
            if (deck3 != -1) total.add(new Integer(deck3));
            if (total.size() >= 3) {
                deck1 = total.get(0);
                deck2 = total.get(1);
                deck3 = total.get(2);
                unlocked = true;
                // The unlock is written to the shared map here; preferences are not touched by
                // this method.
                AchievementBase.put("acdone_" + Integer.toString(numericId), 1);
                return;
            }

            // Ids from other installations are appended in slot order: deck1 values first, then
            // deck2, then deck3. Empty -1 entries and ids already present are skipped. The
            // comparison unboxes the Integer, so equal ids match even when they are separate
            // objects.
            for (int i = 0; i < list1.size(); i++) {
                int decId = (int) list1.get(i);
                if (decId == -1) continue;
                boolean hasIt = false;
                for (int c = 0; c < total.size(); c++) {
                    if (total.get(c) == decId) {
                        hasIt = true;
                    }
                }
                if (!hasIt) total.add(new Integer(decId));
            }

            for (int i = 0; i < list2.size(); i++) {
                int decId = (int) list2.get(i);
                if (decId == -1) continue;
                boolean hasIt = false;
                for (int c = 0; c < total.size(); c++) {
                    if (total.get(c) == decId) {
                        hasIt = true;
                    }
                }
                if (!hasIt) total.add(new Integer(decId));
            }

            for (int i = 0; i < list3.size(); i++) {
                int decId = (int) list3.get(i);
                if (decId == -1) continue;
                boolean hasIt = false;
                for (int c = 0; c < total.size(); c++) {
                    if (total.get(c) == decId) {
                        hasIt = true;
                    }
                }
                if (!hasIt) total.add(new Integer(decId));
            }

            // Three or more distinct ids unlock the achievement using the first three collected.
            // For example, own deck1 4 plus another installation holding 4 and 7 gives [4, 7],
            // which is still short of three.
            if (total.size() >= 3) {
                deck1 = total.get(0);
                deck2 = total.get(1);
                deck3 = total.get(2);
                unlocked = true;
                AchievementBase.put("acdone_" + Integer.toString(numericId), 1);
                return;
            } else {
                // With fewer than three ids, the slots are cleared and refilled from total in
                // order, so [4, 7] yields deck1 4, deck2 7 and deck3 -1.
                deck1 = -1;
                deck2 = -1;
                deck3 = -1;

                for (int i = 0; i < total.size(); i++) {
                    if (i == 0) deck1 = total.get(0);
                    if (i == 1) deck2 = total.get(1);
                    if (i == 2) deck3 = total.get(2);
                }
            }


        }


    }

    @Override
    public void loadState(SharedPreferences prefs) {

        // Absent slot preferences read as -1, and each value read is copied to both the plain and
        // the instance-suffixed shared keys.
        unlocked = prefs.getBoolean("acdone_" + Integer.toString(numericId), false);
        if (unlocked) {
            AchievementBase.put("acdone_" + Integer.toString(numericId), 1);
        } else {
            AchievementBase.put("acdone_" + Integer.toString(numericId), 0);
        }
        deck1 = prefs.getInt("deck1_" + Integer.toString(numericId), -1);
        deck2 = prefs.getInt("deck2_" + Integer.toString(numericId), -1);
        deck3 = prefs.getInt("deck3_" + Integer.toString(numericId), -1);
        AchievementBase.put("deck1_" + Integer.toString(numericId), deck1);
        AchievementBase.put("deck2_" + Integer.toString(numericId), deck2);
        AchievementBase.put("deck3_" + Integer.toString(numericId), deck3);
        AchievementBase.put("deck1_" + Integer.toString(numericId) + "_" + PlayerProgress.instanceId, deck1);
        AchievementBase.put("deck2_" + Integer.toString(numericId) + "_" + PlayerProgress.instanceId, deck2);
        AchievementBase.put("deck3_" + Integer.toString(numericId) + "_" + PlayerProgress.instanceId, deck3);
    }

    @Override
    public void saveState(SharedPreferences.Editor editor) {

        // Unlocked is stored as a boolean in preferences and as 1 or 0 in the shared map.
        editor.putBoolean("acdone_" + Integer.toString(numericId), unlocked);
        if (unlocked) {
            AchievementBase.put("acdone_" + Integer.toString(numericId), 1);
        } else {
            AchievementBase.put("acdone_" + Integer.toString(numericId), 0);
        }

        // Slots are written as they are, -1 included, so an empty slot is still empty after the
        // next loadState.
        editor.putInt("deck1_" + Integer.toString(numericId), deck1);
        editor.putInt("deck2_" + Integer.toString(numericId), deck2);
        editor.putInt("deck3_" + Integer.toString(numericId), deck3);
        AchievementBase.put("deck1_" + Integer.toString(numericId), deck1);
        AchievementBase.put("deck2_" + Integer.toString(numericId), deck2);
        AchievementBase.put("deck3_" + Integer.toString(numericId), deck3);
        AchievementBase.put("deck1_" + Integer.toString(numericId) + "_" + PlayerProgress.instanceId, deck1);
        AchievementBase.put("deck2_" + Integer.toString(numericId) + "_" + PlayerProgress.instanceId, deck2);
        AchievementBase.put("deck3_" + Integer.toString(numericId) + "_" + PlayerProgress.instanceId, deck3);
    }

    @Override
    public boolean checkUnlock(MatchScreen match) {
        // Only finished, non-online wins with a strictly higher human score reach the slot logic.
        if (match.isBeingPlayed()) return false;
        if (match.isOnlineMatch()) return false;
        if (match.getHumanScore() <= match.getDroidScore()) return false;
        // The match's deck style is taken as the deck id.
        int id = match.getCardType();
        // The id goes into the first empty slot only if it differs from every filled slot before
        // it, and true reports progress even before the third deck. For example, with deck1 2 and
        // deck2 -1, a win with deck 5 fills deck2 and returns true, while a win with deck 2
        // returns false.
        if (deck1 == -1) {
            deck1 = id;
            changed = true;
            return true;
        }
        if (deck1 == id) return false;
        if (deck2 == -1) {
            deck2 = id;
            changed = true;
            return true;
        }
        if (deck2 == id) return false;
        // The third distinct id unlocks the achievement. If it is already unlocked, the slot is
        // left as it is but true is still returned.
        if (deck3 == -1) {
            if (!unlocked) {
                deck3 = id;
                unlocked = true;
                changed = true;
            }
            return true;
        }
        // Reached when all three slots are already filled, so there is nothing new to record.
        return false;
    }
}
