/*
 * Tests achievements by playing real matches instead of setting flags: match builds a MatchScreen
 * from the "game" preferences, playHand stages one scripted last hand on it, and each test then
 * reads fields of the achievements held by the singleton AchievementManager. Every test starts
 * from freshly initialised achievements and an empty shared progress map, while the "game",
 * "stats" and "achi" preferences live in the Robolectric application. The first test also launches
 * the activity and drives its renderer and touches to open an achievement dialog.
 */
package app.achievements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.menu.AchievementDialog;
import app.menu.AchievementManager;
import app.menu.Card;
import app.menu.GameSettings;
import app.menu.MatchScreen;
import app.menu.Player;
import app.menu.PlayerProgress;
import app.render.RecordingGLES20;
import app.sprite.TextureManager;
import net.garvilia.game.fenvitec.Fenvitec;
import net.garvilia.game.fenvitec.FenvitecApp;
import net.garvilia.game.fenvitec.R;

/**
 * A plain Application is the default; only the test that launches the activity switches to
 * FenvitecApp and the recording GLES shadow.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AchievementsTest {

    static final int H = MatchScreen.HUMAN, D = MatchScreen.DROID;

    AchievementManager manager;

    /**
     * The manager is a singleton and progress is static, so both are reset before each test;
     * otherwise counters from one test would carry into the next.
     */
    @Before
    public void freshAchievements() {
        manager = AchievementManager.getInstance();
        manager.initAchievements();
        AchievementBase.progress.clear();
    }

    static Card card(int suit, int value) {
        Card c = new Card();
        c.setCardValues(suit, value);
        return c;
    }

    static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** A match against the computer (multi -1, online false) or a remote player. */
    static MatchScreen match(int deck, boolean rebello, int multi, boolean online) {
        SharedPreferences game = prefs("game");
        // The file is cleared first so no key from an earlier match survives; gamestowin 11 is the
        // target that the scores given to playHand are measured against.
        game.edit().clear().putInt("difficulty", 0).putInt("gamestowin", 11).putInt("cardtype", deck)
                .putBoolean("rebello", rebello).putInt("loc_multi", multi).putInt("server_multi", 1)
                .putBoolean("onlgame", online).commit();
        GameSettings settings = new GameSettings();
        settings.load(game);
        // The remote side's messages go nowhere: its moves are given to the match in playHand.
        MatchScreen m = new MatchScreen() {
            @Override
            public void sendToChannel(String message) {
            }
        };
        // The achievement preferences are set after the start, and every save then goes to "achi",
        // which the restart test reads back.
        m.startMatch(settings, prefs("stats"));
        m.achievementPreferences = prefs("achi");
        return m;
    }

    /**
     * Plays a last hand from the given scores: the player's settebello takes 3+4 and clears the
     * table (a sweep), the opponent lays its 4 and the player, last to capture, takes it: the
     * player scores settebello, sweep and primiera (3), the opponent nothing.
     */
    static void playHand(MatchScreen m, int humanBefore, int droidBefore) {
        // With the deck, table, hands and captures emptied, only the four cards below are in play
        // and the hand is the last one.
        m.deck.getCards().clear();
        m.table.clear();
        for (Player p : m.players) {
            p.hand.clear();
            p.captured.clear();
        }
        m.players[H].score = humanBefore;
        m.players[D].score = droidBefore;
        // Read against the method comment, the value argument is the rank less one: 6 is the
        // seven, and 2 and 3 are the three and four that add up to it.
        m.table.addPiece(card(0, 2));
        m.table.addPiece(card(2, 3));
        m.players[H].addCard(card(1, 6));
        m.players[D].addCard(card(3, 3));
        m.turn = H;
        assertTrue(m.playHandCard(0));
        // In an online match the opponent's card arrives as a channel message instead of being
        // chosen by the computer.
        if (m.remote) m.onMessageReceived("CARD^p3MOVE^NULL");
        assertTrue(m.playOpponentTurn());
        // Example: from 9 the player ends on 12, from 10 on 13, while the opponent's score does
        // not move.
        assertEquals(humanBefore + 3, m.getHumanScore());
    }

    @SuppressWarnings("unchecked")
    <T extends AchievementBase> T get(Class<T> type) {
        // Returns the first achievement that is an instance of the type and fails the test when
        // there is none.
        for (AchievementBase a : manager.achievements) {
            if (type.isInstance(a)) return (T) a;
        }
        throw new AssertionError(type);
    }

    @Test
    @Config(application = FenvitecApp.class, shadows = RecordingGLES20.class)
    public void aLateWinUnlocksItsAchievementsAndTheMenuShowsOneInItsGridAndDialogAfterAStart() {
        // From 9 against 10 the player finishes 12 to 10, having been behind and having let the
        // opponent get one point from 11.
        playHand(match(0, false, -1, false), 9, 10);
        // Behind before the last hand, and the opponent one point from the 11: both unlock.
        assertTrue(get(SavedByBellAchievement.class).unlocked);
        assertTrue(get(SurvivorAchievement.class).unlocked);
        assertFalse(get(ExtraTimeAchievement.class).unlocked);
        assertFalse(get(OnlineAchievement.class).unlocked);
        assertFalse(get(LocalMultiplayerAchievement.class).unlocked);
        // The two achievements unlocked here are worth 30 and 40 points together.
        assertEquals(30 + 40, manager.getUnlockedScore());
        // The index matters because the textures are named "AchLM" followed by the achievement's
        // position.
        int survivor = manager.achievements.indexOf(get(SurvivorAchievement.class));

        // A new start: the menu shows what the match saved.
        manager.initAchievements();
        Context app = RuntimeEnvironment.getApplication();
        prefs("game").edit().putBoolean("firstlaunch", false).commit();
        // Robolectric's shadow player needs media info for each data source it is given; here the
        // sound lasts 2000 ms and prepares with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.fal),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start and resume, so onCreate builds the
        // engine and the menu.
        Fenvitec game = Robolectric.buildActivity(Fenvitec.class, launch).setup().get();

        assertTrue(get(SurvivorAchievement.class).unlocked);
        TextureManager textures = game.engine.getTextureManager();
        assertEquals("achieve/survivor.png", textures.getTexture("AchLM" + survivor).getSource().path);
        // Index 0 is the online achievement, which is still locked, and its texture points to a
        // different image.
        assertEquals("achieve/onlineg.png", textures.getTexture("AchLM0").getSource().path);

        // The profile tab, its goals page, then the grid's seventh icon (third of the second row).
        game.view.getRenderer().onSurfaceCreated(null, null);
        game.view.getRenderer().onSurfaceChanged(null, 900, 1600);
        for (int[] touch : new int[][] {{450, 660}, {650, 110}, {550, 575}}) {
            // 120 frames before each touch give the screen time to settle, so each touch lands
            // after the previous panel has finished moving.
            for (int i = 0; i < 120; i++) game.view.getRenderer().onDrawFrame(null);
            game.view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, touch[0], touch[1], 0));
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AchievementDialog && dialog.isShowing());
        assertEquals("Survivor", ((TextView) dialog.findViewById(R.id.achiname_text)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.achidesc_text)).getText().toString().contains("one point away"));
        ImageView logo = dialog.findViewById(R.id.achilogo_img);
        assertEquals(R.drawable.acsurvivor, shadowOf(logo.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void oneShotAchievementsFollowTheKindOfMatchAndItsScores() {
        // A comfortable win: no late win, no survival.
        playHand(match(0, false, -1, false), 10, 0);
        assertFalse(get(SavedByBellAchievement.class).unlocked);
        assertFalse(get(SurvivorAchievement.class).unlocked);

        // Both past the 11 and level: the win comes in extra time.
        playHand(match(0, false, -1, false), 11, 11);
        assertTrue(get(ExtraTimeAchievement.class).unlocked);

        // An online win counts for the online achievement only.
        MatchScreen online = match(0, false, -1, true);
        playHand(online, 10, 0);
        assertTrue(online.matchOver);
        assertTrue(get(OnlineAchievement.class).unlocked);
        assertFalse(get(LocalMultiplayerAchievement.class).unlocked);
        // Only the two offline wins above count, 10 to 0 and 11 to 11; the online win leaves the
        // counter alone.
        assertEquals(2, get(NoviceAchievement.class).gamesWon);

        // A match against a friend nearby.
        playHand(match(0, false, 1, false), 10, 0);
        assertTrue(get(LocalMultiplayerAchievement.class).unlocked);
    }

    @Test
    public void winCountersCountFinishedOfflineWinsOnly() {
        NoviceAchievement novice = get(NoviceAchievement.class);
        AverageGamerAchievement average = get(AverageGamerAchievement.class);
        novice.gamesWon = 8;
        MatchScreen m = match(0, false, -1, false);
        // A hand that does not end the match counts nothing.
        playHand(m, 0, 0);
        assertFalse(m.matchOver);
        assertEquals(8, novice.gamesWon);
        playHand(m, 8, 0);
        assertEquals(9, novice.gamesWon);
        assertFalse(novice.unlocked);
        playHand(match(0, false, -1, false), 8, 0);
        assertEquals(10, novice.gamesWon);
        // Both wins in this test came from the 8 to 11 hand, which brought the counter to 10 and
        // unlocked the achievement.
        assertEquals(2, novice.pointWins);
        assertTrue(novice.unlocked && novice.changed);
        assertEquals(2, average.games);
        assertEquals(2, average.gamesOffset);
    }

    @Test
    public void distinctDecksAndRulesAreCountedOnceEach() {
        ThreeDecksAchievement three = get(ThreeDecksAchievement.class);
        DeckMasterAchievement master = get(DeckMasterAchievement.class);
        RuleAchievement rules = get(RuleAchievement.class);
        // Deck 4 is played twice but fills only one slot, so the slots hold 4, 7 and 2 in the
        // order they were first played.
        int[] decks = {4, 4, 7, 2};
        for (int deck : decks) {
            // Only deck 7 is played with rebello, so the rule slots fill with 0 and then 1, and
            // the third stays -1.
            playHand(match(deck, deck == 7, -1, false), 10, 0);
            manager.refreshAll();
        }
        assertEquals(4, three.deck1);
        assertEquals(7, three.deck2);
        assertEquals(2, three.deck3);
        assertTrue(three.unlocked);
        assertEquals(3, master.deckCount());
        assertEquals(0, rules.firstRule);
        assertEquals(1, rules.secondRule);
        assertEquals(-1, rules.thirdRule);

        // Each of the thirteen decks unlocks the deck master.
        for (int deck = 0; deck < DeckMasterAchievement.DECKS; deck++) {
            // The deck master stays locked until the last of the thirteen decks has been played.
            assertFalse(master.unlocked);
            playHand(match(deck, false, -1, false), 10, 0);
            manager.refreshAll();
        }
        assertTrue(master.unlocked);
    }

    @Test
    public void sweepsAddUpAtTheEndOfEveryHand() {
        SweeperAchievement sweeper = get(SweeperAchievement.class);
        // Every scripted hand holds one sweep: 48 becomes 49, then 50 on the second hand, which
        // unlocks the achievement.
        sweeper.sweeps = 48;
        MatchScreen m = match(0, false, -1, false);
        playHand(m, 0, 0);
        assertFalse(m.matchOver);
        assertEquals(49, sweeper.sweeps);
        assertFalse(sweeper.unlocked);
        playHand(m, 3, 0);
        assertEquals(50, sweeper.sweeps);
        assertEquals(2, sweeper.sweepsOffset);
        assertTrue(sweeper.unlocked);
    }

    @Test
    public void progressIsSavedAtTheMatchEndAndSurvivesARestart() {
        get(NoviceAchievement.class).gamesWon = 9;
        MatchScreen m = match(5, false, -1, false);
        // From 9 wins the 9 to 10 win makes 10, which unlocks the novice achievement and records
        // deck 5 and one sweep.
        playHand(m, 9, 10);

        // A separate manager loading "achi" stands for a restart, so nothing comes from the
        // singleton's memory.
        AchievementManager restarted = new AchievementManager();
        restarted.initAchievements();
        restarted.load(prefs("achi"));
        for (int i = 0; i < restarted.getCount(); i++) {
            assertEquals(manager.getAchievement(i).key, manager.getAchievement(i).unlocked, restarted.getAchievement(i).unlocked);
        }
        NoviceAchievement novice = (NoviceAchievement) restarted.getAchievement(manager.achievements.indexOf(get(NoviceAchievement.class)));
        assertTrue(novice.unlocked);
        assertEquals(10, novice.gamesWon);
        assertEquals(1, novice.pointWins);
        assertEquals(5, ((ThreeDecksAchievement) restarted.getAchievement(4)).deck1);
        assertEquals(1, ((SweeperAchievement) restarted.getAchievement(7)).sweeps);

        // Saving again keeps the progress; a reset clears this installation's count everywhere,
        // so a snapshot made afterwards does not bring the old wins back.
        restarted.save(prefs("achi"));
        assertEquals(10, prefs("achi").getInt("games_1008", 0));
        SharedPreferences.Editor editor = prefs("achi").edit();
        // resetPrefs sets this installation's entry in the shared progress map to 0, so loadState
        // finds nothing to restore.
        novice.resetPrefs(editor);
        editor.commit();
        assertEquals(Integer.valueOf(0), AchievementBase.progress.get("games_1008_" + PlayerProgress.instanceId));
        novice.loadState(prefs("achi"));
        assertEquals(0, novice.gamesWon + novice.pointWins);
    }
}
