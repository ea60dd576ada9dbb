package app.menu;

import android.content.SharedPreferences;

import java.util.UUID;

import app.core.state.GameProgress;

/**
 * Career statistics, kept in the "stats" preferences: games, wins, losses and points against the
 * computer per difficulty (0 to 4), in multiplayer and online, plus the installation id that
 * tells this device's achievement counters apart from other devices'.
 */
public class PlayerProgress {
	public static final int LEVELS = 5;

	public static String instanceId = "";

	public int[] singleGames = new int[LEVELS];
	public int[] singleGamesWon = new int[LEVELS];
	public int[] singleGamesLost = new int[LEVELS];
	public int[] singlePoints = new int[LEVELS];
	public int multiGames, multiGamesWon, multiGamesLost, multiPoints;
	public int onlineGames, onlineGamesWon, onlineGamesLost, onlinePoints;
	public int achiScore;
	public int totalPoints;

	// Play Games leaderboards: the total and difficulties 1 to 4 (submitScores).
	public String totalLeaderboardId = "YOUR_LEADERBOARD_ID_TOTAL";
	public String[] leaderboardIds = {"YOUR_LEADERBOARD_ID_1", "YOUR_LEADERBOARD_ID_2",
			"YOUR_LEADERBOARD_ID_3", "YOUR_LEADERBOARD_ID_4"};

	public PlayerProgress() {
	}

	// Keys of the values, in the order getStatValue reads them.
	public int getKeyCount() {
		return LEVELS * 4 + 8;
	}

	public String getLeaderboardKey(int index) {
		if (index < LEVELS * 4) {
			String[] names = {"sgames", "swon", "slost", "spoints"};
			return names[index / LEVELS] + (index % LEVELS);
		}
		String[] names = {"mgames", "mwon", "mlost", "mpoints", "ogames", "owon", "olost", "opoints"};
		return names[index - LEVELS * 4];
	}

	public int getStatValue(int index) {
		if (index < LEVELS * 4) {
			int[][] rows = {singleGames, singleGamesWon, singleGamesLost, singlePoints};
			return rows[index / LEVELS][index % LEVELS];
		}
		int[] values = {multiGames, multiGamesWon, multiGamesLost, multiPoints,
				onlineGames, onlineGamesWon, onlineGamesLost, onlinePoints};
		return values[index - LEVELS * 4];
	}

	public void setStatValue(int index, int value) {
		if (index < LEVELS * 4) {
			int[][] rows = {singleGames, singleGamesWon, singleGamesLost, singlePoints};
			rows[index / LEVELS][index % LEVELS] = value;
			return;
		}
		switch (index - LEVELS * 4) {
			case 0: multiGames = value; break;
			case 1: multiGamesWon = value; break;
			case 2: multiGamesLost = value; break;
			case 3: multiPoints = value; break;
			case 4: onlineGames = value; break;
			case 5: onlineGamesWon = value; break;
			case 6: onlineGamesLost = value; break;
			default: onlinePoints = value; break;
		}
	}

	/** Takes the values a cloud save holds (the merged local and cloud stats). */
	public void updateFromScores(GameProgress scores) {
		for (int i = 0; i < getKeyCount(); i++) {
			Integer value = scores.getStats().get(getLeaderboardKey(i));
			if (value != null) {
				setStatValue(i, value.intValue());
			}
		}
		updateTotal();
	}

	public void load(SharedPreferences preferences) {
		for (int i = 0; i < getKeyCount(); i++) {
			setStatValue(i, preferences.getInt(getLeaderboardKey(i), 0));
		}
		instanceId = preferences.getString("instanceid", "");
		if (instanceId.length() == 0) {
			instanceId = UUID.randomUUID().toString();
			preferences.edit().putString("instanceid", instanceId).commit();
		}
		updateTotal();
	}

	public void save(SharedPreferences preferences) {
		SharedPreferences.Editor editor = preferences.edit();
		for (int i = 0; i < getKeyCount(); i++) {
			editor.putInt(getLeaderboardKey(i), getStatValue(i));
		}
		editor.commit();
	}

	// Zeroes every value in memory and in the preferences; the installation id stays.
	public void reset(SharedPreferences preferences) {
		for (int i = 0; i < getKeyCount(); i++) {
			setStatValue(i, 0);
		}
		updateTotal();
		save(preferences);
	}

	/**
	 * Records a finished match: against the computer at the given difficulty, or in multiplayer or
	 * online. points are the player's match points.
	 */
	public void addMatch(boolean online, boolean multi, int difficulty, boolean won, int points) {
		if (online) {
			onlineGames++;
			if (won) onlineGamesWon++; else onlineGamesLost++;
			onlinePoints += points;
		} else if (multi) {
			multiGames++;
			if (won) multiGamesWon++; else multiGamesLost++;
			multiPoints += points;
		} else {
			singleGames[difficulty]++;
			if (won) singleGamesWon[difficulty]++; else singleGamesLost[difficulty]++;
			singlePoints[difficulty] += points;
		}
		updateTotal();
	}

	public void updateTotal() {
		totalPoints = multiPoints + onlinePoints;
		for (int i = 0; i < LEVELS; i++) {
			totalPoints += singlePoints[i];
		}
	}
}
