/*
 * Holds a player's progress as two string-to-integer maps, stats and achievement progress, filled
 * from PlayerProgress and AchievementManager. It converts to and from versioned JSON text for
 * preference storage and snapshot bytes. merge combines two copies by taking the larger value per
 * key, so merging never lowers a number.
 */
package app.core.state;

import app.menu.AchievementManager;
import app.menu.PlayerProgress;
import app.achievements.AchievementBase;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What we need to cache/track both for achievments,
 * and for the cloud backup feature.
 */
public class GameProgress
{
	/**
	 * parseJson accepts only this exact version string and throws for any other.
	 */
	public static final String VERSION = "1.1";
	public Map<String,Integer> stats = new HashMap<String,Integer>();
	public Map<String,Integer> achievements = new HashMap<String,Integer>();
	public Map<String,Integer> getAchievements()
	{
		return achievements;
	}
	public Map<String,Integer> getStats()
	{
		return stats;
	}
	public boolean isEmpty()
	{
		return stats.keySet().size()==0&&achievements.keySet().size()==0;
	}
	public byte[] toBytes()
	{
		// Uses the platform default charset, as loadBytes does when decoding.
		return toString().getBytes();
	}
	public void clear()
	{
		stats.clear();
		achievements.clear();
	}
	/**
	 * Produces {"version":"1.1","stats":{...},"achis":{...}}; a JSONException here becomes an
	 * unchecked exception.
	 */
	@Override
	public String toString()
	{
		try
		{
			JSONObject statsJ = new JSONObject();
			for (String key : stats.keySet())
				statsJ.put(key, stats.get(key));
			JSONObject achiJ = new JSONObject();
			for (String key: achievements.keySet())
				achiJ.put(key,achievements.get(key));
			JSONObject root = new JSONObject();
			root.put("version",VERSION);
			root.put("stats",statsJ);
			root.put("achis",achiJ);
			return root.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			throw new RuntimeException("Error converting save data to JSON.",e);
		}
	}
	/**
	 * Returns a new object and modifies neither side. Keys from either map are kept, shared keys
	 * take the larger value, and ties take comparand's. For example, {a:3,b:1} merged with
	 * {a:5,c:2} gives {a:5,b:1,c:2}.
	 */
	public GameProgress merge(GameProgress comparand)
	{
		GameProgress result = new GameProgress();
		for(String key : stats.keySet())
		{
			if (comparand.stats.containsKey(key))
			{
				int thisValue = stats.get(key);
				if (thisValue>comparand.stats.get(key))
					result.stats.put(key,thisValue);
				else
					result.stats.put(key,comparand.stats.get(key));
			}
			else
			{
				result.stats.put(key,stats.get(key));
			}
		}
		
		for(String key : comparand.stats.keySet())
		{	
			if (!stats.containsKey(key))
			{
				int value = comparand.stats.get(key);
				result.stats.put(key,value);
			}
		}	
		for(String key : achievements.keySet())
		{
			if (comparand.achievements.containsKey(key))
			{
				int thisValue = achievements.get(key);
				if (thisValue>comparand.achievements.get(key))
					result.achievements.put(key,thisValue);
				else
					result.achievements.put(key,comparand.achievements.get(key));
			}
			else
			{
				result.achievements.put(key,achievements.get(key));
			}
		}

		for(String key : comparand.achievements.keySet())
		{	
			if (!achievements.containsKey(key))
			{
				result.achievements.put(key,comparand.achievements.get(key));
			}
		}
		return result;
	}
	/**
	 * A null string leaves the current contents; any other input replaces them through parseJson.
	 */
	public void load(String saveGameData)
	{
		if (saveGameData==null)
			return;
		parseJson(saveGameData);

	}
	/**
	 * Copies both maps into new ones, so changes to the copy don't reach this object.
	 */
	@Override
	public GameProgress clone()
	{
		GameProgress copy = new GameProgress();
		for (String key : stats.keySet())
			copy.stats.put(key,stats.get(key));
		for (String key : achievements.keySet())
			copy.achievements.put(key,achievements.get(key));
		return copy;
	}
	public void readAchievements(AchievementManager achievements)
	{
		// Flattens every progress entry of every achievement into one map; a key repeated across
		// achievements keeps the last value read.
		this.achievements.clear();
		for (int i=0;i<achievements.getCount();i++)
		{
			AchievementBase achievement = achievements.getAchievement(i);
			String keyName;
			int progress;
			for(int a=0;a<achievement.progressCount();a++)
			{
				keyName = achievement.keyAt(a);
				progress = achievement.valueAt(a);
				this.achievements.put(keyName, progress);				
			}
		}
	}
	public void readStats(PlayerProgress player)
	{
		// Stats are keyed by leaderboard key, and previous entries are dropped first.
		stats.clear();
		for (int i=0;i<player.getKeyCount();i++)
		{
			stats.put(player.getLeaderboardKey(i),player.getStatValue(i));
		}
	}
	public void loadBytes(byte[] bytes)
	{
		if (bytes==null)
			return;
		String json = new String(bytes);
		parseJson(json);
	}
	
	public void parseJson(String saveGameData)
	{
		// Clears first, so null or blank input yields empty progress, and a failed parse leaves
		// whatever was read before the error.
		clear();
		if (saveGameData==null||saveGameData.trim().equals(""))
			return;
		try
		{
			JSONObject obj = new JSONObject(saveGameData);
			String version = obj.getString("version");
			if (!version.equals("1.1"))
			{
				throw new RuntimeException("Unexpected loot format "+version);
			}
			// Both sections are required; a missing one raises JSONException, which is rethrown
			// unchecked with the whole input in the message.
			JSONObject stats = obj.getJSONObject("stats");
			for (Iterator<String> it = stats.keys(); it.hasNext();)
			{
				String key = it.next();
				this.stats.put(key,stats.getInt(key));
			}
			JSONObject achis = obj.getJSONObject("achis");

			for (Iterator<String> it = achis.keys(); it.hasNext();)
			{
				String key = it.next();
				achievements.put(key, achis.getInt(key));
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			throw new RuntimeException("Save data has a syntax error: "+saveGameData,e);
		}      
		catch (NumberFormatException e)
		{
			e.printStackTrace();
			throw new RuntimeException("Save data has an invalid number in it: "+saveGameData,e);
		}
		
	}
}
