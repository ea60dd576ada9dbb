package app.menu;

import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.HashMap;

import app.ai.strategy.BasicAi;
import app.ai.strategy.CountingAi;
import app.ai.strategy.HeuristicPlayer;
import app.ai.strategy.OddsCalculator;
import app.ai.strategy.ScriptedPlayer;
import app.ai.strategy.TacticalAi;
import app.cards.Deck;
import app.core.Engine;
import app.res.shader.ShaderProgram;
import app.scene.SceneElement;
import app.scene.node.SpriteNode;
import app.screen.Screen;
import app.sprite.TextureBinding;
import app.ui2.UiScreen;
import net.garvilia.tyche.network.TCBaseNetworkMessage;
import net.garvilia.tyche.ui.elements.TCUIBaseText;
import graphics.camera.Camera2D;

/**
 * A match of Scopa between the player on this device (HUMAN) and the computer or a remote player
 * (DROID): the deck, the table, the deal, the turns, the captures, the scoring of each hand and
 * the end of the match at the points to win. The cards are drawn on a 90 x 160 table: the
 * player's hand at the bottom, the opponent's at the top, the table between, the deck on the left
 * and each side's captures on the right; the player plays by touching a hand card, and a table
 * card to pick among several captures.
 */
public class MatchScreen extends GameScreen {
	public static final int HUMAN = 0;
	public static final int DROID = 1;

	/** x of the three hand slots. */
	public static float[] slotPositions = {25.0f, 45.0f, 65.0f};

	public static final float CARD_WIDTH = 14.0f, CARD_HEIGHT = 21.0f;
	public static final float HAND_Y = 18.0f, OPPONENT_Y = 142.0f, PILE_X = 82.0f, DECK_X = 8.0f;

	public Camera2D camera = null;
	public ShaderProgram cardShader = null;
	/** The two scores, between the table and the opponent's hand. */
	public TCUIBaseText scoreText = null;
	/** A touch in table coordinates, handled by the next update. */
	public Vector2 pendingTouch = null;
	/** Cards changed place: the next update lays them out. */
	public boolean layoutPending = false;

	public GameSettings settings = null;
	public SharedPreferences statsPreferences = null;
	public PlayerProgress progress = null;
	/** The "achi" preferences the achievements are saved to when the match ends. */
	public SharedPreferences achievementPreferences = null;

	public Player[] players = null;
	public Deck deck = null;
	/** The dealer's deck, when it came before this match began. */
	public String earlyDeck = null;
	public ArrayList<Card> allCards = null;
	public BoardController table = null;

	public int turn = HUMAN;
	public int dealer = DROID;
	public int lastCapturer = -1;
	public int handCount = 0;
	public int[] handPoints = {0, 0};
	public boolean matchOver = false;
	public boolean quitPending = false;

	/** The remote side plays through a ScriptedPlayer fed by the network messages. */
	public boolean remote = false;
	public boolean multiplayer = false;
	public boolean online = false;

	/** A touched hand card that can capture in several ways, and those captures. */
	public Card pendingCard = null;
	public ArrayList<MoveRecord> choices = new ArrayList<MoveRecord>();

	public MatchScreen() {
		table = new BoardController();
		deck = new Deck();
	}

	/** Builds the table; the match starts on the first update. */
	@Override
	public boolean load(Engine engine) {
		super.load(engine);
		if (camera == null) {
			buildTable();
		}
		return true;
	}

	/** Switched in again from the menu: the request to leave is over, a new match will start. */
	@Override
	public void onResume() {
		switchPending = false;
	}

	/** A match with the options the menu saved in the "game" preferences and the card back chosen. */
	public void startFromPreferences() {
		GameSettings gameSettings = new GameSettings();
		gameSettings.load(context.getPreferences("game"));
		SceneElement back = material("back" + gameSettings.cardBack);
		for (int i = 0; i < allCards.size(); i++) {
			allCards.get(i).getModel().setMaterial(back);
		}
		achievementPreferences = context.getPreferences("achi");
		startMatch(gameSettings, context.getPreferences("stats"));
	}

	/** The camera, the card shader, one material per card face and back, and the 40 card nodes. */
	public void buildTable() {
		camera = new Camera2D(90, 160);
		camera.position.set(45.0f, 80.0f, 30.0f);
		camera.far = 100.0f;
		scene.addNode(new SpriteNode(camera));

		cardShader = context.getShaderManager().loadProgram("CardShader",
				"uniform mat4 u_MVPMatrix;\n"
						+ "uniform mat4 u_LocalMatrix;\n"
						+ "uniform vec3 u_Offset;\n"
						+ "attribute vec4 a_Position;\n"
						+ "attribute vec2 a_Texture;\n"
						+ "varying vec2 v_Texture;\n"
						+ "void main() {\n"
						+ "  v_Texture = a_Texture;\n"
						+ "  vec4 p = u_LocalMatrix * a_Position;\n"
						+ "  gl_Position = u_MVPMatrix * vec4(p.xyz + u_Offset, p.w);\n"
						+ "}\n",
				"precision mediump float;\n"
						+ "uniform sampler2D s_Texture;\n"
						+ "varying vec2 v_Texture;\n"
						+ "void main() {\n"
						+ "  gl_FragColor = texture2D(s_Texture, v_Texture);\n"
						+ "}\n");
		app.render.node.ModelNode quad = context.getProfiler().createModelNode(new Vector2(0, 0),
				new Vector2(CARD_WIDTH, CARD_HEIGHT), new Vector2(1, 1), "CardQuad", true);
		SceneElement back = material("back0");

		allCards = new ArrayList<Card>();
		for (int suit = 0; suit < 4; suit++) {
			for (int value = 0; value < 10; value++) {
				Card card = new Card();
				card.setCardValues(suit, value);
				app.render.node.ModelNode node = new app.render.node.ModelNode();
				node.setModel(quad.getModel());
				AnimatedSprite sprite = new AnimatedSprite();
				sprite.setShaderAndMaterial(node, back);
				sprite.setRegion(material(card.getLabel()));
				sprite.setRotationY(card.angle);
				card.setModel(sprite);
				card.setVisible(false);
				allCards.add(card);
				scene.addNode(card);
			}
		}

		UiScreen hud = context.getHud();
		hud.setScreenSize(90, 160, 900, 1600);
		hud.loadRawByName("shonarbangla", "Shonar Bangla");
		scoreText = hud.createText("matchscore", cardShader, scene, new Vector2(450, 1180), new Vector2(64, 64),
				"justify", "Shonar Bangla", "0 - 0");
	}

	// The placeholder texture assets/cards/<name>.png as a material of the card shader.
	private SceneElement material(String name) {
		if (context.getSceneRegistry().getElement("CardMat_" + name) != null) {
			return context.getSceneRegistry().getElement("CardMat_" + name);
		}
		TextureBinding binding = new TextureBinding(
				context.getTextureManager().loadAssetTexture("Card_" + name, "cards/" + name + ".png"), 0);
		return context.getSceneRegistry().addElement("CardMat_" + name, cardShader, binding);
	}

	/** Moves every card to where the match has it: hands, table, deck and the capture piles. */
	public void layoutCards() {
		if (scoreText != null) {
			scoreText.setText(players[HUMAN].name + " " + getHumanScore() + " - " + getDroidScore() + " "
					+ players[DROID].name);
			scoreText.flushMesh(context);
		}
		for (int i = 0; i < allCards.size(); i++) {
			allCards.get(i).setVisible(false);
		}
		float depth = 0;
		for (int i = 0; i < deck.getCardCount(); i++) {
			place(deck.getCards().get(i), DECK_X, OPPONENT_Y, false, depth += 0.01f);
		}
		for (int p = 0; p < 2; p++) {
			float y = p == HUMAN ? HAND_Y : OPPONENT_Y;
			for (int i = 0; i < players[p].hand.getSize(); i++) {
				Card card = players[p].hand.getCard(i);
				place(card, slotPositions[i], y, p == HUMAN, 1.0f);
				if (card == pendingCard) {
					card.flipUp();
				}
			}
			for (int i = 0; i < players[p].captured.size(); i++) {
				place(players[p].captured.get(i), PILE_X, y, false, depth += 0.01f);
			}
		}
		for (int i = 0; i < table.countPieces(); i++) {
			Card card = table.getPieceAt(i);
			place(card, 10.0f + (i % 6) * 14.0f, 95.0f - (i / 6) * 23.0f, true, 1.0f);
			for (int c = 0; c < choices.size(); c++) {
				if (choices.get(c).cards.contains(card)) {
					card.flipUp();
				}
			}
		}
	}

	// Shows the card and sends it to (x, y), turning it face up or down on the way.
	private void place(Card card, float x, float y, boolean faceUp, float depth) {
		card.setVisible(true);
		card.flipDown();
		float[] position = card.getModel().getShader().position;
		position[2] = depth;
		if (position[0] != x || position[1] != y) {
			card.moveTo(new Vector2(x, y));
		}
		if (faceUp && card.angle != 0) {
			card.slideRight();
		} else if (!faceUp && card.angle != 180) {
			card.slideLeft();
		}
	}

	/** True while a card is still moving or turning. */
	public boolean isAnimating() {
		for (int i = 0; i < allCards.size(); i++) {
			if (allCards.get(i).getModel() != null && allCards.get(i).getModel().isRunning()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Per frame: animates the cards; once they are still, handles the player's touch or plays the
	 * opponent's turn, and after the match a touch goes back to the menu.
	 */
	@Override
	public boolean update() {
		if (camera == null) {
			return true;
		}
		if (quitPending) {
			quitPending = false;
			players = null;
			switchPending = true;
			return true;
		}
		if (players == null) {
			startFromPreferences();
		}
		for (int i = 0; i < allCards.size(); i++) {
			allCards.get(i).update(frameTime / 1000.0f);
		}
		if (isAnimating()) {
			return true;
		}
		if (layoutPending) {
			layoutPending = false;
			layoutCards();
			return true;
		}
		Vector2 touch = pendingTouch;
		pendingTouch = null;
		if (matchOver) {
			if (touch != null) {
				players = null;
				switchPending = true;
			}
			return true;
		}
		if (touch != null && turn == HUMAN) {
			handleTouch(touch.x, touch.y);
		} else if (turn == DROID) {
			playOpponentTurn();
		}
		return true;
	}

	// A hand card plays it; with captures to pick from, a table card picks the first that takes it.
	private void handleTouch(float x, float y) {
		if (pendingCard != null) {
			for (int c = 0; c < choices.size(); c++) {
				for (Card card : choices.get(c).cards) {
					if (isHit(card, x, y)) {
						chooseCapture(c);
						return;
					}
				}
			}
		}
		for (int i = 0; i < players[HUMAN].hand.getSize(); i++) {
			if (isHit(players[HUMAN].hand.getCard(i), x, y)) {
				playHandCard(i);
				layoutPending = true;
				return;
			}
		}
	}

	private boolean isHit(Card card, float x, float y) {
		float[] position = card.getModel().getShader().position;
		return Math.abs(x - position[0]) <= CARD_WIDTH / 2 && Math.abs(y - position[1]) <= CARD_HEIGHT / 2;
	}

	/** The surface size reaches only the first screen; touches are scaled by the engine's view size. */
	@Override
	public boolean onSurfaceChanged(int width, int height) {
		return true;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			int width = context.getViewWidth(), height = context.getViewHeight();
			pendingTouch = new Vector2(event.getX() * 90.0f / width, (height - event.getY()) * 160.0f / height);
		}
		return true;
	}

	/**
	 * After the match, back to the menu. The menu's own request for the match is over, or it
	 * would hand straight back to a new match.
	 */
	@Override
	public Screen getNextScreen(HashMap<String, Screen> screens) {
		Screen menu = screens.get("menu");
		menu.switchPending = false;
		return menu;
	}

	/**
	 * Starts a match with the options the menu saved in the "game" preferences; the career stats
	 * are read from and written back to statsPreferences.
	 */
	public void startMatch(GameSettings gameSettings, SharedPreferences stats) {
		settings = gameSettings;
		statsPreferences = stats;
		progress = new PlayerProgress();
		progress.load(statsPreferences);

		online = (settings.kolyGame || settings.onlineGame) && settings.localMultiplayer == -1;
		multiplayer = settings.localMultiplayer >= 0;
		remote = online || multiplayer;

		players = new Player[2];
		players[HUMAN] = new Player(settings.playerName);
		players[DROID] = new Player(remote ? settings.multiplayerName : settings.opponentName);
		players[DROID].setStrategy(remote ? new ScriptedPlayer() : strategyFor(settings.difficulty));

		if (allCards == null) {
			allCards = new ArrayList<Card>();
			for (int suit = 0; suit < 4; suit++) {
				for (int value = 0; value < 10; value++) {
					Card card = new Card();
					card.setCardValues(suit, value);
					allCards.add(card);
				}
			}
		}

		matchOver = false;
		handCount = 0;
		// The server of a multiplayer match deals first; against the computer the player leads.
		dealer = (remote && settings.serverMultiplayer == 1) ? HUMAN : DROID;
		startHand();
	}

	/** Difficulty 0 to 4, from the random player up to the counting, primiera-chasing one. */
	public OddsCalculator strategyFor(int difficulty) {
		switch (difficulty) {
			case 1: return new BasicAi();
			case 2: return new HeuristicPlayer();
			case 3: return new CountingAi();
			case 4: return new TacticalAi();
			default: return new OddsCalculator();
		}
	}

	public void startHand() {
		handCount++;
		lastCapturer = -1;
		table.clear();
		pendingCard = null;
		choices.clear();
		for (int p = 0; p < 2; p++) {
			players[p].hand.clear();
			players[p].captured.clear();
			players[p].stats.sweeps = 0;
			// A new deck: the strategies start counting again.
			if (players[p].strategy != null) {
				players[p].strategy.setGame(this);
			}
		}
		deck.setCards(allCards);
		if (!remote || dealer == HUMAN) {
			deck.shuffle();
			if (remote) {
				sendToChannel(deck.encode());
			}
			deal(true);
		} else if (earlyDeck != null) {
			String early = earlyDeck;
			earlyDeck = null;
			onMessageReceived(early);
		}
		// Otherwise the dealer's DECK^ message starts the hand.
	}

	/** Three cards each, the dealer last, and four on the table at the start of a hand. */
	public void deal(boolean first) {
		for (int i = 0; i < 3; i++) {
			players[1 - dealer].addCard(deck.draw());
		}
		for (int i = 0; i < 3; i++) {
			players[dealer].addCard(deck.draw());
		}
		if (first) {
			for (int i = 0; i < 4; i++) {
				table.addPiece(deck.draw());
			}
		}
		turn = 1 - dealer;
		layoutPending = true;
	}

	/**
	 * The player touched a hand card. Returns true when it was played; false when it is not the
	 * player's turn or the card can capture in several ways (the choices then wait for
	 * chooseCapture).
	 */
	public boolean playHandCard(int index) {
		if (matchOver || turn != HUMAN || players[HUMAN].hand.getCard(index) == null) {
			return false;
		}
		Card card = players[HUMAN].hand.getCard(index);
		// Another card touched while captures wait to be picked replaces that choice.
		pendingCard = null;
		choices.clear();
		table.filterMovesFor(card);
		if (table.hasAmbiguousFilteredMoves()) {
			pendingCard = card;
			choices.addAll(table.getFilteredMoves());
			return false;
		}
		CardMove move = new CardMove();
		move.card = card;
		move.move = table.getSingleMove();
		players[HUMAN].hand.removeCard(card);
		applyMove(HUMAN, move);
		return true;
	}

	/** Plays the waiting card with the capture picked among choices. */
	public boolean chooseCapture(int index) {
		if (pendingCard == null || index < 0 || index >= choices.size()) {
			return false;
		}
		CardMove move = new CardMove();
		move.card = pendingCard;
		move.move = choices.get(index);
		players[HUMAN].hand.removeCard(pendingCard);
		pendingCard = null;
		choices.clear();
		applyMove(HUMAN, move);
		return true;
	}

	/**
	 * The computer's (or the remote player's) turn. Returns false when it is not its turn or the
	 * remote move has not arrived yet.
	 */
	public boolean playOpponentTurn() {
		if (matchOver || turn != DROID || !players[DROID].hasCards()) {
			return false;
		}
		CardMove move = players[DROID].chooseMove();
		if (move == null) {
			return false;
		}
		applyMove(DROID, move);
		return true;
	}

	/**
	 * A capture takes its cards off the table into the player's pile (a sweep when it clears the
	 * table, except on the last play of the hand); otherwise the card is laid on the table.
	 */
	public void applyMove(int p, CardMove move) {
		if (move.move != null) {
			table.removePieces(move.move.cards);
			players[p].addCapture(move);
			lastCapturer = p;
			boolean lastPlay = deck.getCardCount() == 0 && !players[0].hasCards() && !players[1].hasCards();
			if (table.countPieces() == 0 && !lastPlay) {
				players[p].stats.sweeps++;
			}
		} else {
			table.addPiece(move.card);
		}
		players[p].incrementTurns();
		layoutPending = true;

		if (players[p].strategy != null) {
			players[p].strategy.onOwnMove(move);
		}
		if (players[1 - p].strategy != null) {
			players[1 - p].strategy.onOpponentMove(move);
		}
		if (remote && p == HUMAN) {
			sendToChannel(move.encode());
		}

		turn = 1 - p;
		if (!players[0].hasCards() && !players[1].hasCards()) {
			if (deck.getCardCount() > 0) {
				deal(false);
			} else {
				endHand();
			}
		}
	}

	/**
	 * The last capturer takes what is left on the table; each player scores the cards, the coins,
	 * the settebello, the sweeps, the primiera (the higher total) and, when their rule is on, the
	 * king of coins and the napola. The match ends when a player has reached the points to win
	 * and the scores differ.
	 */
	public void endHand() {
		if (lastCapturer >= 0) {
			players[lastCapturer].addAllCards(table);
		}
		table.clear();

		players[HUMAN].updateStats();
		players[DROID].updateStats();
		for (int p = 0; p < 2; p++) {
			PlayerStats stats = players[p].getStats();
			int points = stats.points + stats.sweeps;
			if (stats.primiera > players[1 - p].getStats().primiera) {
				points++;
			}
			if (isRebelloEnabled() && stats.hasDenariKing == 1) {
				points++;
			}
			if (isNapulaEnabled() && stats.napolaLength >= 3) {
				points += stats.napolaLength;
			}
			handPoints[p] = points;
		}
		players[HUMAN].addScore(handPoints[HUMAN]);
		players[DROID].addScore(handPoints[DROID]);
		AchievementManager.getInstance().checkAchievements(this, 1);

		int human = getHumanScore(), droid = getDroidScore();
		if ((human >= settings.gamesToWin || droid >= settings.gamesToWin) && human != droid) {
			endMatch();
		} else {
			dealer = 1 - dealer;
			startHand();
		}
	}

	/**
	 * Records the match in the career stats and saves them to the "stats" preferences; checks the
	 * achievements and saves them to the "achi" preferences.
	 */
	public void endMatch() {
		matchOver = true;
		AchievementManager.getInstance().checkAchievements(this, 2);
		if (achievementPreferences != null) {
			AchievementManager.getInstance().save(achievementPreferences);
		}
		progress.addMatch(online, multiplayer, settings.difficulty,
				getHumanScore() > getDroidScore(), getHumanScore());
		progress.save(statsPreferences);
		showInterstitial();
	}

	/**
	 * A network message from the remote player: its move, or the deck the dealer shuffled.
	 */
	@Override
	public void onMessageReceived(String message) {
		if (message.startsWith("CARD^")) {
			if (players[DROID].strategy instanceof ScriptedPlayer) {
				((ScriptedPlayer) players[DROID].strategy).queueMove(message);
			}
		} else if (message.startsWith("DECK^")) {
			if (players == null) {
				// Come through the menu before this match has begun: startHand deals it.
				earlyDeck = message;
				return;
			}
			deck.setCards(allCards);
			deck.decode(message.substring("DECK^".length()));
			deal(true);
		}
	}

	// The same message through the Wi-Fi service and from the online server.
	@Override
	public void onNetworkMessage(TCBaseNetworkMessage message) {
		onMessageReceived(message.msg);
	}

	@Override
	public void onChatMessage(String message) {
		onMessageReceived(message);
	}

	// The same message over the Bluetooth link.
	@Override
	public void onPeerMessageReceived(String message) {
		onMessageReceived(message);
	}

	/**
	 * The opponent left or the link dropped while the match is played: the next update goes back
	 * to the menu, whose own handler for the same event resets the session and picks its panel.
	 */
	private MenuScreen leaveMatch() {
		quitPending = true;
		MenuScreen menu = (MenuScreen) game.getScreenManager().screens.get("menu");
		menu.linkLost = true;
		return menu;
	}

	@Override
	public void onUserLeft() {
		if (isBeingPlayed()) leaveMatch().onUserLeft();
	}

	@Override
	public void onConnectionError() {
		if (isBeingPlayed()) leaveMatch().onConnectionError();
	}

	@Override
	public void onDisconnected() {
		if (isBeingPlayed()) leaveMatch().onDisconnected();
	}

	@Override
	public void onStatusChanged(String status) {
		if (isBeingPlayed()) leaveMatch().onStatusChanged(status);
	}

	/** To the remote player, by the route the menu chose (see MenuScreen.sendToChannel). */
	public void sendToChannel(String message) {
		if (settings.kolyGame && settings.localMultiplayer == -1) {
			forwardMessage(message);
		} else if (settings.onlineGame && settings.localMultiplayer == -1) {
			broadcastMessage(message);
		} else if (settings.localMultiplayer == 0) {
			game.getConnectionManager().getSocket().sendMessage2(message);
		} else if (settings.localMultiplayer == 1) {
			game.getConnectionManager().getBluetooth().send(message);
		}
	}

	public BoardController getPileManager() {
		return table;
	}

	/** The Rebello rule (king of coins scores) is on. */
	public boolean isRebelloEnabled() {
		return settings.rebelloEnabled;
	}

	/** The Napula rule (a run of coins from the ace scores) is on. */
	public boolean isNapulaEnabled() {
		return settings.napulaEnabled;
	}

	/** True while the match is still being played. */
	public boolean isBeingPlayed() {
		return !matchOver;
	}

	public boolean isOnlineMatch() {
		return online;
	}

	public int getHumanScore() {
		return players[HUMAN].score;
	}

	public int getDroidScore() {
		return players[DROID].score;
	}

	/** The deck style the match is played with. */
	public int getCardType() {
		return settings.cardType;
	}

	/** Both players went past the points to win (extra time). */
	public boolean isExtraTime() {
		return getHumanScore() >= settings.gamesToWin && getDroidScore() >= settings.gamesToWin;
	}

	public boolean isRemoteTurn() {
		return remote && turn == DROID;
	}

	public boolean isQuitPending() {
		return quitPending;
	}
}
