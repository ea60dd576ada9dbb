/*
 * Game options and the player, opponent and multiplayer profiles, kept in step with
 * SharedPreferences. saveDefaults writes a full starting set and commits it: every key that load
 * reads, plus firstlaunch. Genders and avatars are random, and the player flag is the device
 * country. load reads those keys back into the fields and falls back to fixed defaults for any key
 * not yet stored. loadFenvitecVersion reads only the stored version, so that value can be checked
 * without a full load.
 */
package app.menu;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Random;

import app.screen.ScreenContext;
import net.garvilia.game.fenvitec.Fenvitec;

public class GameSettings extends ScreenContext {
	/**
	 * Stored under "scopaver" by saveDefaults.
	 */
	public final static int DEFAULT_FENVITEC_VERSION = 1000;
	public int fenvitecVersion;
	public int adsShown;
	public int gamesToWin;
	public int difficulty;
	public int cardType;
	public int cardBack;
	public int tableStyle;
	public int unusedSetting;
	public boolean rebelloEnabled;
	public boolean napulaEnabled;
	/**
	 * Derived in load from the stored card type number; it is not saved itself.
	 */
	public String cardTypeName;
	public int playerAvatar;
	public int playerGender;
	public String playerFlag;
	public String playerName;
	public int opponentAvatar;
	public int opponentGender;
	public String opponentFlag;
	public String opponentName;
	public String multiplayerFlag;
	public String multiplayerName;
	public int multiplayerAvatar;
	public int multiplayerGender;
	public int multiplayerRules;
	/**
	 * -1 in both load and saveDefaults when no local multiplayer state is set.
	 */
	public int localMultiplayer;
	public int serverMultiplayer;
	public boolean kolyGame;
	public boolean onlineGame;
	public boolean musicOn, sfxOn;
	
	public void loadFenvitecVersion(SharedPreferences preferences) {
		// Returns 0 when nothing was saved yet, which tells a fresh install apart from
		// DEFAULT_FENVITEC_VERSION.
		fenvitecVersion = preferences.getInt("scopaver", 0);
	}

	public void load(SharedPreferences preferences) {
		fenvitecVersion = preferences.getInt("scopaver", 0);
		adsShown = preferences.getInt("scopaads", 0);
		
		// Get our game settings.
		gamesToWin = preferences.getInt("gamestowin", 11);
		tableStyle = preferences.getInt("table", 0);
		cardBack = preferences.getInt("cardback", 1);
		difficulty = preferences.getInt("difficulty", 1);
		// Get the last game's opponent prefs.
		opponentAvatar = preferences.getInt("opp_avatar", 0);
		opponentGender = preferences.getInt("opp_gender", 0);
		// Get multiplayer cloned players data.
		multiplayerAvatar = preferences.getInt("mul_avatar", 0);
		multiplayerGender = preferences.getInt("mul_gender", 0);
		// Get local multiplayer rules.
		multiplayerRules = preferences.getInt("mul_rules", 0);
		// Get the player's preferences (from last game).
		playerAvatar = preferences.getInt("pl_avatar", 0);
		playerGender = preferences.getInt("pl_gender", 0);
		// Get our local multiplayer state.
		localMultiplayer = preferences.getInt("loc_multi", -1);
		kolyGame = preferences.getBoolean("kolygame", false);
		onlineGame = preferences.getBoolean("onlgame", false);
		serverMultiplayer = preferences.getInt("server_multi", -1);

		// Cardtype
		int ct = preferences.getInt("cardtype", 0);
		if (ct == 0) {
			cardTypeName = "poker";
		} else if (ct == 1) {
			cardTypeName = "toscane";
		} else if (ct == 2) {
			cardTypeName = "napoletane";
		} else if (ct == 3) {
			cardTypeName = "sici";
		} else if (ct == 4) {
			cardTypeName = "roma";
		} else if (ct == 5) {
			cardTypeName = "piace";
		} else if (ct == 6) {
			cardTypeName = "trieste";
		} else if (ct == 7) {
			cardTypeName = "trento";
		} else if (ct == 8) {
			cardTypeName = "lomba";
		} else if (ct == 9) {
			cardTypeName = "sarde";
		} else if (ct == 10) {
			cardTypeName = "trevi";
		} else if (ct == 11) {
			cardTypeName = "genova";
		} else if (ct == 12) {
			cardTypeName = "piemonte";
		}
		cardType = ct;

		// Locale
		playerFlag = preferences.getString("pl_flag", "us");
		if (playerFlag.isEmpty()) {
			playerFlag = "us";
		}
		opponentFlag = preferences.getString("opp_flag", "flag_cpu");
		multiplayerFlag = preferences.getString("mul_flag", "flag_unk");

		// Load player and cloned player names.
		Random random = new Random();
		int pid = random.nextInt(10000);

		// The language-based default name is used only when no pl_name is stored.
		if (Fenvitec.isItalian) {
			playerName = preferences.getString("pl_name",
					"Anonimo");
		} else {
			playerName = preferences.getString("pl_name",
					"Anonymous");
		}
		opponentName = preferences.getString("opp_name", "Droid");
		multiplayerName = preferences.getString("mul_name", "Unknown");

		rebelloEnabled = preferences.getBoolean("rebello", false);
		napulaEnabled = preferences.getBoolean("napula", false);

		musicOn = preferences.getBoolean("music", true);
		sfxOn = preferences.getBoolean("sfx", true);
	}

	/**
	 * This overwrites any stored values with defaults, including the random player profile.
	 */
	public void saveDefaults(SharedPreferences preferences, Context context) {
		SharedPreferences.Editor editor = preferences.edit();

		// Set up default values for the main game settings.
		editor.putInt("scopaver", GameSettings.DEFAULT_FENVITEC_VERSION);
		editor.putInt("gamestowin", 11);
		editor.putInt("difficulty", 1);
		editor.putInt("cardtype", 0);
		editor.putInt("cardback", 1);
		editor.putInt("table", 0);
		editor.putInt("scopaads", 0);
		editor.putBoolean("rebello", false);
		editor.putBoolean("napula", false);

		// Generate random data for the player settings.
		Random random = new Random();
		int avatarID = 0;
				
		// Set the player's gender.
		int gender = random.nextInt(2);
		editor.putInt("pl_gender", gender);
		
		// Set the player's avatar.
		avatarID = random.nextInt(31) + 1;
		editor.putInt("pl_avatar", avatarID);
		
		// Get the current user's locale.
		String locale = context.getResources().getConfiguration().locale.getCountry().toLowerCase();
		editor.putString("pl_flag", locale);

		// Set a default name.
		int pid = random.nextInt(10000);
		if (Fenvitec.isItalian) {
			editor.putString("pl_name", "Anonimo");
		} else {
			editor.putString("pl_name", "Anonymous");
		}

		// Set opponent genders.
		int opGender = random.nextInt(2);
		editor.putInt("opp_gender", opGender);
		editor.putInt("mul_gender", random.nextInt(2));

		int opAvatar = random.nextInt(31) + 1;
		editor.putString("opp_name", "Droid");
		editor.putString("mul_name", "Unknown");
		editor.putInt("opp_avatar", opAvatar);
		editor.putInt("mul_avatar", random.nextInt(31) + 1);
		editor.putString("opp_flag", "flag_cpu");
		editor.putString("mul_flag", "flag_unk");
		editor.putInt("mul_rules", 0);

		editor.putInt("loc_multi", -1);
		editor.putBoolean("kolygame", false);
		editor.putBoolean("onlgame", false);
		editor.putInt("server_multi", -1);

		editor.putBoolean("music", true);
		editor.putBoolean("sfx", true);

		// We've launched the game again.
		editor.putBoolean("firstlaunch", false);

		// Commit our nice shiny prefs!
		editor.commit();
	}
}
