/*
 * Records which rule variants the player has won offline games under, and unlocks once three
 * distinct variants are collected. Three slots hold variant codes in the order they were filled,
 * with -1 meaning empty. checkUnlock fills them after each finished win, and checkProgress turns
 * the filled count into the steps still to report. saveState and loadState persist the slots to
 * SharedPreferences and mirror them, with the unlocked flag, into the inherited progress map under
 * a plain key and under a key suffixed with PlayerProgress.instanceId. loadFromSnapshot merges
 * slots saved by other instances into this one, so wins from several instances can add up to the
 * unlock.
 */
package app.achievements;

import android.content.SharedPreferences;

import com.google.android.gms.games.achievement.Achievement;

import app.core.state.GameProgress;
import app.menu.PlayerProgress;
import app.menu.MatchScreen;

import java.util.ArrayList;
import java.util.Map;

public class RuleAchievement extends AchievementBase {
	
	/**
	 * Slots are filled strictly in order, first to third, each with a distinct rule code; -1 marks
	 * an empty slot and is the value written back on reset.
	 */
	public int firstRule;
	public int secondRule;
	public int thirdRule;
	
	public RuleAchievement()
	{
		numericId = 1001;
		key = "settings";
		points = 25;
		italianTitle = "Smanettone";
		englishTitle = "Geek";
		italianDescription = "Vinci 3 partite usando regole diverse tra classico" +
				", re bello, napola e re bello con napola.\nValore: +25 punti!";
		englishDescription = "Win 3 games using different rules between classic" +
				", beautiful king, naples and beautiful king with naples.\nValue: +25 points!";
		totalSteps = 2;
		playId = "YOUR_ACHIEVEMENT_ID";
		// Every slot starts empty, so the first qualifying win lands in firstRule.
		firstRule = -1;
		secondRule = -1;
		thirdRule = -1;
	}
	
	// the three rules inside this class are recorded as follows:
	// (just the last setting) 0 -> classic
	// (just the last setting) 1 -> re bello
	// (just the last setting) 2 -> napola
	// (just the last setting) 3 -> re bello & napola
	@Override
	public int checkProgress(Achievement achievement)
	{
		// -1 tells the caller there is nothing to report: either the achievement is already
		// unlocked or the reported steps already cover the filled slots.
		int result = -1;
		int value = 0;
		
		if ( achievement.getState() != Achievement.STATE_UNLOCKED )
		{
			int steps = achievement.getCurrentSteps();
			
			if ( firstRule != -1 )
				value++;
			
			if ( secondRule != -1 )
				value++;
			
			if ( thirdRule != -1 )
				value++;
		
			// Only the difference is returned, so a caller can increment by it; with two slots
			// filled and one step reported, the result is 1.
			if ( steps < value )
				result = value - steps;
		}
		
		return result;
	}
	
	@Override
	public void resetPrefs(SharedPreferences.Editor preferences)
	{
		// Every key that loadState and loadFromSnapshot read is set back to its empty value, both
		// in the preferences and in the progress map.
		preferences.putBoolean("acdone_" + Integer.toString(numericId), false);
		progress.put("acdone_" + Integer.toString(numericId), 0);
		
		preferences.putInt("rule1_" + Integer.toString(numericId), -1);
		preferences.putInt("rule2_" + Integer.toString(numericId), -1);
		preferences.putInt("rule3_" + Integer.toString(numericId), -1);
		
		progress.put("rule1_" + Integer.toString(numericId), -1);
		progress.put("rule2_" + Integer.toString(numericId), -1);
		progress.put("rule3_" + Integer.toString(numericId), -1);
		
		// The copy keyed by PlayerProgress.instanceId is what loadFromSnapshot prefers over the plain key
		// for this instance.
		progress.put("rule1_" + Integer.toString(numericId) + "_" +  PlayerProgress.instanceId, -1);
		progress.put("rule2_" + Integer.toString(numericId) + "_" +  PlayerProgress.instanceId, -1);
		progress.put("rule3_" + Integer.toString(numericId) + "_" +  PlayerProgress.instanceId, -1);
	}
	
	@Override
	public void loadFromSnapshot(GameProgress p)
	{
		// When the base load reports the achievement unlocked, the slots get three distinct codes
		// and no merging is done, so every slot counts as filled.
		super.loadFromSnapshot(p);
		
		if ( unlocked == true )
		{
			firstRule = 0;
			secondRule = 1;
			thirdRule = 2;
			return;
		}
		
		Map<String,Integer> temp = p.getAchievements();
		
		// For each slot the plain key is read first and is then overwritten by this instance's
		// suffixed key when present, so the instance's own value wins.
		if ( temp.containsKey("rule1_" + Integer.toString(numericId)) )
			firstRule = temp.get("rule1_" + Integer.toString(numericId));
		
		if ( temp.containsKey("rule1_" + Integer.toString(numericId) + "_" +  PlayerProgress.instanceId) )
			firstRule = temp.get("rule1_" + Integer.toString(numericId) + "_" +  PlayerProgress.instanceId);
		
		if ( temp.containsKey("rule2_" + Integer.toString(numericId)) )
			secondRule = temp.get("rule2_" + Integer.toString(numericId));
		
		if ( temp.containsKey("rule2_" + Integer.toString(numericId) + "_" +  PlayerProgress.instanceId) )
			secondRule = temp.get("rule2_" + Integer.toString(numericId) + "_" +  PlayerProgress.instanceId);
		
		if ( temp.containsKey("rule3_" + Integer.toString(numericId)) )
			thirdRule = temp.get("rule3_" + Integer.toString(numericId));
		
		if ( temp.containsKey("rule3_" + Integer.toString(numericId) + "_" +  PlayerProgress.instanceId) )
			thirdRule = temp.get("rule3_" + Integer.toString(numericId) + "_" +  PlayerProgress.instanceId);
		
		// These lists collect values saved under other instances' suffixed keys. The plain key
		// never matches because it lacks the underscore after the id, and this instance's key is
		// excluded by the equalsIgnoreCase test.
		ArrayList<Integer> oldRules1 = new ArrayList<Integer>();
		ArrayList<Integer> oldRules2 = new ArrayList<Integer>();
		ArrayList<Integer> oldRules3 = new ArrayList<Integer>();

		for ( String key : temp.keySet() )
		{
			if ( key.contains("rule1_" + Integer.toString(numericId) + "_") &&
				 !key.equalsIgnoreCase("rule1_" + Integer.toString(numericId) + "_" +  
						 				PlayerProgress.instanceId) )
			{
				oldRules1.add(temp.get(key));
			}
			
			if ( key.contains("rule2_" + Integer.toString(numericId) + "_") &&
					 !key.equalsIgnoreCase("rule2_" + Integer.toString(numericId) + "_" +  
							 				PlayerProgress.instanceId) )
			{
				oldRules2.add(temp.get(key));
			}
			
			if ( key.contains("rule3_" + Integer.toString(numericId) + "_") &&
					 !key.equalsIgnoreCase("rule3_" + Integer.toString(numericId) + "_" +  
							 				PlayerProgress.instanceId) )
			{
				oldRules3.add(temp.get(key));
			}
		}
		
		// This instance's non-empty slots go first, in slot order, so they keep their positions
		// when the list is copied back.
		ArrayList<Integer> allRules = new ArrayList<Integer>();
		
		if ( firstRule != -1 )
			allRules.add(new Integer(firstRule));
		
		if ( secondRule != -1 )
			allRules.add(new Integer(secondRule));
		
		if ( thirdRule != -1 )
			allRules.add(new Integer(thirdRule));
		
		// Three filled local slots unlock without looking at other instances, and the acdone
		// progress entry is set to 1 to match.
		if ( allRules.size() >= 3 )
		{
			firstRule = allRules.get(0);
			secondRule = allRules.get(1);
			thirdRule = allRules.get(2);
			unlocked = true;
			
			progress.put("acdone_" + Integer.toString(numericId), 1);
			
			return;
		}
		
		// Values from other instances are appended, rule1 lists first, then rule2, then rule3,
		// skipping -1 and codes already present. For example, local slots {0} plus another
		// instance's rule1 = 1 and rule2 = 2 give {0, 1, 2} and unlock.
		for ( int i = 0; i < oldRules1.size(); i++ )
		{
			boolean duplicate = false;
			int oldRule = oldRules1.get(i);
			
			if ( oldRule == -1 )
				continue;
			
			for ( int n = 0; n < allRules.size(); n++ )
			{
				int recordedRule = allRules.get(n);
				
				if ( recordedRule == oldRule )
					duplicate = true;
			}
			
			if ( !duplicate )
				allRules.add(new Integer(oldRule));
		}
		
		for ( int i = 0; i < oldRules2.size(); i++ )
		{
			boolean duplicate = false;
			int oldRule = oldRules2.get(i);
			
			if ( oldRule == -1 )
				continue;
			
			for ( int n = 0; n < allRules.size(); n++ )
			{
				int recordedRule = allRules.get(n);
				
				if ( recordedRule == oldRule )
					duplicate = true;
			}
			
			if ( !duplicate )
				allRules.add(new Integer(oldRule));
		}
		
		for ( int i = 0; i < oldRules3.size(); i++ )
		{
			boolean duplicate = false;
			int oldRule = oldRules3.get(i);
			
			if ( oldRule == -1 )
				continue;
			
			for ( int n = 0; n < allRules.size(); n++ )
			{
				int recordedRule = allRules.get(n);
				
				if ( recordedRule == oldRule )
					duplicate = true;
			}
			
			if ( !duplicate )
				allRules.add(new Integer(oldRule));
		}
		
		if ( allRules.size() >= 3 )
		{
			firstRule = allRules.get(0);
			secondRule = allRules.get(1);
			thirdRule = allRules.get(2);
			unlocked = true;
			
			progress.put("acdone_" + Integer.toString(numericId), 1);
			
			return;
		}
		else
		{
			// With fewer than three distinct codes, the slots are cleared and refilled from
			// allRules in order and the rest stay -1, so codes merged from other instances now sit
			// in this instance's slots.
			firstRule = -1;
			secondRule = -1;
			thirdRule = -1;
		}
		
		for ( int i = 0; i < allRules.size(); i++ )
		{
			if ( i == 0 )
				firstRule = allRules.get(0);
			
			if ( i == 1 )
				secondRule = allRules.get(1);
			
			if ( i == 2 )
				thirdRule = allRules.get(2);
		}
	}
	
	@Override
	public void loadState(SharedPreferences preferences)
	{
		// Missing preferences give false and -1, the same as a fresh or reset achievement.
		unlocked = preferences.getBoolean("acdone_" + Integer.toString(numericId), false);
		
		if ( unlocked == true )
			progress.put("acdone_" + Integer.toString(numericId), 1);
		else
			progress.put("acdone_" + Integer.toString(numericId), 0);
		
		firstRule = preferences.getInt("rule1_" + Integer.toString(numericId), -1);
		secondRule = preferences.getInt("rule2_" + Integer.toString(numericId), -1);
		thirdRule = preferences.getInt("rule3_" + Integer.toString(numericId), -1);
		
		progress.put("rule1_" + Integer.toString(numericId), firstRule);
		progress.put("rule2_" + Integer.toString(numericId), secondRule);
		progress.put("rule3_" + Integer.toString(numericId), thirdRule);
		
		// The suffixed copies are kept equal to the plain keys; in loadFromSnapshot, suffixed keys
		// with other instance ids are the ones merged as other instances' rules.
		progress.put("rule1_" + Integer.toString(numericId) + "_" +  PlayerProgress.instanceId, firstRule);
		progress.put("rule2_" + Integer.toString(numericId) + "_" +  PlayerProgress.instanceId, secondRule);
		progress.put("rule3_" + Integer.toString(numericId) + "_" +  PlayerProgress.instanceId, thirdRule);
	}
	
	@Override
	public void saveState(SharedPreferences.Editor preferences)
	{
		// This is the same mirroring as in loadState, so the progress map reflects the slots just
		// saved.
		preferences.putBoolean("acdone_" + Integer.toString(numericId), unlocked);
		
		if ( unlocked == true )
			progress.put("acdone_" + Integer.toString(numericId), 1);
		else
			progress.put("acdone_" + Integer.toString(numericId), 0);
		
		preferences.putInt("rule1_" + Integer.toString(numericId), firstRule);
		preferences.putInt("rule2_" + Integer.toString(numericId), secondRule);
		preferences.putInt("rule3_" + Integer.toString(numericId), thirdRule);
		
		progress.put("rule1_" + Integer.toString(numericId), firstRule);
		progress.put("rule2_" + Integer.toString(numericId), secondRule);
		progress.put("rule3_" + Integer.toString(numericId), thirdRule);
		
		progress.put("rule1_" + Integer.toString(numericId) + "_" +  PlayerProgress.instanceId, firstRule);
		progress.put("rule2_" + Integer.toString(numericId) + "_" +  PlayerProgress.instanceId, secondRule);
		progress.put("rule3_" + Integer.toString(numericId) + "_" +  PlayerProgress.instanceId, thirdRule);
	}
	
	@Override
	public boolean checkUnlock(MatchScreen game)
	{
		// Only a finished offline match counts; a match still in play or played online never
		// records a rule.
		if ( game.isBeingPlayed() == true )
			return false;
		
		if ( game.isOnlineMatch() == true )
			return false;
		
		// Ties and losses record nothing.
		if ( game.getHumanScore() > game.getDroidScore() )
		{
			// The code is 1 for re bello, plus 2 for napola: both enabled give 3, neither gives 0.
			int rule = 0;
			
			if ( game.isRebelloEnabled() == true )
				rule = 1;
			
			if ( game.isNapulaEnabled() == true )
				rule += 2;

			// Each win fills at most one slot, the first empty one, and only when its code differs
			// from the slots before it; a repeat returns false. changed flags the new state.
			if ( firstRule == -1 )
			{
				firstRule = rule;
				changed = true;
				return true;
			}
			
			if ( firstRule == rule )
				return false;
			
			if ( secondRule == -1 )
			{
				secondRule = rule;
				changed = true;
				return true;
			}
			
			if ( secondRule == rule )
				return false;
			
			// Filling the third slot sets unlocked. When the achievement is already unlocked, the
			// slot stays empty but true is still returned; when the third slot is already filled,
			// the method ends with false.
			if ( thirdRule == -1 )
			{
				if ( !unlocked )
				{
					thirdRule = rule;
					unlocked = true;
					changed = true;
				}
				
				return true;
			}
		}
		
		return false;
	}
}
