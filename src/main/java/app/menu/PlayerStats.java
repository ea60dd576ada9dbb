package app.menu;

/**
 * One player's record of a hand, filled by Player.updateStats; sweeps are counted by the match as
 * they happen.
 */
public class PlayerStats {
	public int turns = 0;
	public int points = 0;
	public int denariCount = 0;
	public int primiera = 0;
	public int hasSettebello = 0;
	public int totalCards = 0;
	public int hasDenariKing = 0;
	public int napolaLength = 0;
	public int sweeps = 0;

	public PlayerStats() {
	}
}
