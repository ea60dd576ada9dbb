package net.garvilia.game.fenvitec;

import net.garvilia.tyche.core.TCBaseActivity;

/**
 * The game's launcher activity: it hosts the GL view, the engine and the first screen.
 */
public class Fenvitec extends TCBaseActivity {

	/** True when the device's language is Italian: the texts then use their Italian variants. */
	public static boolean isItalian = false;

	/** True while the game is showing; gates the push service's refresh broadcast. */
	public static boolean n0 = false;

}
