/*
 * Runs the card game's menu screen: it turns raw touches into design coordinates, routes them to
 * the handler for the active panel, and moves the camera target between panels. Three message
 * callbacks, one per transport (local Wi-Fi, peer and online room), share a single handshake in
 * which "OK^" answers once, "READY^" marks both players ready, "SERV^n" records the opponent's
 * roll, and any other text except rematch, exit or leave messages is parsed as a profile. The
 * connect callbacks all enter panel 9 with pregame flags set, and resetPregameState returns those
 * flags to their starting values. The remaining methods refresh labels, statistics, leaderboards
 * and Bluetooth or Wi-Fi slot lists from the shared fields.
 */
package app.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.wifi.WifiManager;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.math.Vector2;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.multiplayer.Invitation;

import java.util.ArrayList;
import net.garvilia.game.fenvitec.FenvitecApp;
import net.garvilia.game.fenvitec.network.FenvitecBTService;
import net.garvilia.tyche.ui.elements.TCUIBaseText;
import net.garvilia.tyche.ui.elements.TCUIImageRel;
import app.core.Engine;
import app.gameservices.SignInFailure;
import app.graphics.Texture;
import app.model.cards.CardMover;
import app.updater.UpdateScheduler;
import app.scene.SceneElement;
import app.scene.node.GroupNode;
import app.text.Font;
import app.ui2.BaseView;
import app.ui2.UiFactory;

public class MenuScreen extends GameScreen {
    /**
     * Touch X is divided by scaleX (and touch Y by scaleY) in onTouch, so neither may be zero once
     * touches arrive.
     */
    public float scaleX;
    public float scaleY;
    public String flag;
    public int opponentLevel;
    public int opponentAvatar;
    public int opponentPoints;
    public String opponentName;
    public AlertDialog dialog = null;
    public Font textFont = null;
    /**
     * Touch Y is flipped against this height so that Y grows upward: with a height of 1080, a
     * touch at y 1080 maps to 0.
     */
    public int screenHeight = 0;
    /**
     * Selects the touch handler in onTouch; 0 to 3 and 5 to 10 have handlers, while 4 and any
     * other value ignore touches.
     */
    public int currentPanel = 0;
    public int tableIndex = 0;
    public int cardStyleIndex = 0;
    public int difficulty = 0;
    /**
     * Set to 0 when the Wi-Fi panel opens and 1 when the Bluetooth panel opens; it starts at -1.
     */
    public int localMulti = -1;
    public int statsDifficulty = 0;
    public int avatarIndex = 0;
    public String inviteId = null;
    public String inviterName = null;
    public String inviteCode = null;
    public int playerGender = 0;
    public int playerAvatar = 0;
    public String code = null;
    public String cardName = null;
    public boolean musicEnabled = true;
    public boolean sfxEnabled = true;
    public boolean singleGame = false;
    public boolean onlineGame = false;
    public int homeIndex = 0;
    /**
     * resetBluetoothState rewrites slots 0 to 7 with set(), so this list and btDeviceAddresses
     * must already hold at least eight entries.
     */
    public ArrayList<String> btDeviceNames = null;
    public ArrayList<String> btDeviceAddresses = null;
    public boolean btConnected = false;
    public boolean btServiceStarted = false;
    public int btDeviceCount = 0;
    public TCUIImageRel backButton = null;
    /**
     * resetWifiState rewrites slots 0 to 7, so the list must already hold at least eight entries.
     */
    public ArrayList<String> wifiDeviceNames = null;
    public boolean wifiPeersFound = false;
    public boolean wifiDiscovering = false;
    public boolean wifiConnecting = false;
    public boolean wifiConnected = false;
    public boolean waitingForOpponent = false;
    public boolean pregameActive = false;
    public boolean previewShown = false;
    public boolean serveSent = false;
    public boolean serveReceived = false;
    /**
     * The three values use -1 as their starting value, and resetPregameState puts them back to it.
     */
    public int playerRoll = -1;
    public int opponentRoll = -1;
    public int firstPlayer = -1;
    public boolean playerReady = false;
    public boolean bothReady = false;
    public boolean matchStarted = false;
    public ArrayList<BaseView> mainButtons = null;
    public ArrayList<BaseView> multiplayerButtons = null;
    public ArrayList<BaseView> optionButtons = null;
    public ArrayList<BaseView> profileItems = null;
    public ArrayList<BaseView> versusButtons = null;
    public ArrayList<BaseView> sideButtons = null;
    public ArrayList<BaseView> statsItems = null;
    public ArrayList<BaseView> achieveItems = null;
    public ArrayList<GroupNode> panelGroups = null;
    public GroupNode statsGroup = null;
    public Texture avatarTexture = null;
    public Texture imageTexture = null;
    public Texture avatarMaterial = null;
    public Texture arrowRightTexture = null;
    public Texture arrowLeftTexture = null;
    /**
     * Each handler that navigates stores the touched button here with avatarTexture, and the next
     * touch in onTouch switches it back to imageTexture.
     */
    public TCUIImageRel backgroundImage = null;
    /**
     * Set true by every recognised handshake message except the rematch, exit and leave ones,
     * which leave it unchanged.
     */
    public boolean clickable = false;
    public String clickSound = "Click";
    public PlayerStats stats = null;
    public boolean wifiMatch = false;
    public boolean onlineMatch = false;
    public String roomId = "";
    public boolean signingIn = false;
    public String pregameText = "";
    public String btButtonText = "";
    public String wifiButtonText = "";
    public String btStatusText = "";
    public String wifiStatusText = "";
    public boolean subPanelOpen = false;
    public boolean achievementOpened = false;
    public boolean dialogShowing = false;
    /**
     * onTouch does nothing while this is null or its queue is empty, and every panel change goes
     * through its moveTo.
     */
    public CardMover touchHandler = null;
    /**
     * Reset to zero when the first "OK^" reply goes out.
     */
    public float elapsed = 0.0F;
    /**
     * Half of this is subtracted from every camera target Y and from designY; with the default of
     * 160, the offset is 80.
     */
    public float boardHeight = 160.0F;
    /**
     * One shared vector that every navigation step overwrites before passing it to
     * touchHandler.moveTo.
     */
    public Vector2 simpleTouch;

    // Fills the statistics panel for the currently selected difficulty.
    public void showStats() {
        // The chosen difficulty is copied first so that the label and every stats array below use
        // the same index; it must be a valid index into gamesPlayed, gamesWon, gamesLost and
        // points.
        this.statsDifficulty = difficulty;
        String string = engine.getContext().getString(net.garvilia.game.fenvitec.R.string.menu_gl_nb);
        // Levels 1 to 4 replace the default label, and 0 or any other value keeps menu_gl_nb.
        int level = this.statsDifficulty;
        if (level == 1) {
            string = engine.getContext().getString(net.garvilia.game.fenvitec.R.string.menu_gl_ea);
        } else if (level == 2) {
            string = engine.getContext().getString(net.garvilia.game.fenvitec.R.string.menu_gl_me);
        } else if (level == 3) {
            string = engine.getContext().getString(net.garvilia.game.fenvitec.R.string.menu_gl_hd);
        } else if (level == 4) {
            string = engine.getContext().getString(net.garvilia.game.fenvitec.R.string.menu_gl_ch);
        }
        // Each call appends eight views to statsItems and does not remove the ones already there.
        statsItems.add(engine.getUiFactory().createImage("arrowsxst", arrowLeftTexture, statsGroup,
                new Vector2(-1775.0F, 1150.0F), new Vector2(100.0F, 100.0F)));
        statsItems.add(engine.getUiFactory().createImage("arrowdxst", arrowRightTexture, statsGroup,
                new Vector2(-1025.0F, 1150.0F), new Vector2(100.0F, 100.0F)));
        statsItems.add(engine.getUiFactory()
                .createText("testo", textFont, statsGroup, new Vector2(-1350.0F, 175.0F), new Vector2(96.0F, 96.0F),
                "justify", "Shonar Bangla",
                engine.getContext().getString(net.garvilia.game.fenvitec.R.string.menu_st_single)));
        ArrayList<BaseView> list = statsItems;
        ((TCUIBaseText) list.get(list.size() - 1)).setColor(1.0F, 0.5F, 0.5F);
        statsItems.add(engine.getUiFactory()
                .createText("testo1", textFont, statsGroup, new Vector2(-1350.0F, 290.0F), new Vector2(84.0F, 84.0F),
                "justify", "Shonar Bangla", string));
        statsItems.add(engine.getUiFactory()
                .createText("testo2", textFont, statsGroup, new Vector2(-1750.0F, 500.0F), new Vector2(84.0F, 84.0F),
                "default", "Shonar Bangla",
                engine.getContext().getString(net.garvilia.game.fenvitec.R.string.menu_st_tgames) + " "
                + Integer.toString(this.stats.gamesPlayed[this.statsDifficulty])));
        statsItems.add(engine.getUiFactory()
                .createText("testo2", textFont, statsGroup, new Vector2(-1750.0F, 590.0F), new Vector2(84.0F, 84.0F),
                "default", "Shonar Bangla",
                engine.getContext().getString(net.garvilia.game.fenvitec.R.string.menu_st_won) + " "
                + Integer.toString(this.stats.gamesWon[this.statsDifficulty])));
        statsItems.add(engine.getUiFactory()
                .createText("testo2", textFont, statsGroup, new Vector2(-1750.0F, 680.0F), new Vector2(84.0F, 84.0F),
                "default", "Shonar Bangla",
                engine.getContext().getString(net.garvilia.game.fenvitec.R.string.menu_st_lost) + " "
                + Integer.toString(this.stats.gamesLost[this.statsDifficulty])));
        ArrayList<BaseView> list1 = statsItems;
        UiFactory factory = engine.getUiFactory();
        Font font = textFont;
        GroupNode group = statsGroup;
        Vector2 position = new Vector2(-1750.0F, 790.0F);
        Vector2 size = new Vector2(84.0F, 84.0F);
        String pointsLabel = engine.getContext().getString(net.garvilia.game.fenvitec.R.string.menu_st_points);
        PlayerStats playerStats = this.stats;
        // The points line shows this difficulty's points plus the global bonusPoints; for example,
        // 120 and 15 display as 135.
        list1.add(factory.createText("testo2", font, group, position, size, "default", "Shonar Bangla",
                pointsLabel + " " + Integer.toString(playerStats.points[this.statsDifficulty] + playerStats.bonusPoints)));
    }

    /**
     * Handles only DOWN and POINTER_DOWN actions and returns false for them unless the pointer
     * index is above 1; every other action also falls through to false.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        CardMover mover = touchHandler;
        if (mover != null && !mover.isQueueEmpty()) {
            // Restores the previously highlighted button to imageTexture before any new hit can
            // pick another one.
            TCUIImageRel selected = this.backgroundImage;
            if (selected != null) {
                selected.setMaterial(imageTexture);
            }
            // The pointer index is read from the action's pointer-ID bits; pointers beyond the
            // second are consumed with true before anything else is checked.
            int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
            event.getPointerCount();
            if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN
                    || (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
                if (pointerIndex > 1) {
                    return true;
                }
                // While the static inputBlocked flag is set, for instance during sign-in, presses
                // are refused.
                if (GameScreen.inputBlocked) {
                    return false;
                }
                float screenX = event.getX(pointerIndex) / scaleX;
                float screenY = (screenHeight - event.getY(pointerIndex)) / scaleY;
                // Design coordinates add the camera position to the scaled touch, offset by 45 in
                // X and by boardHeight / 2 in Y; with the camera at (0, 0) and boardHeight 160, a
                // screen point (100, 200) becomes (55, 120).
                float designX = touchHandler.getCamera().position.x - 45.0F + event.getX(pointerIndex) / scaleX;
                float designY = touchHandler.getCamera().position.y - boardHeight / 2.0F
                        + (screenHeight - event.getY(pointerIndex)) / scaleY;
                // Each case passes both coordinate pairs to its handler, and a true result plays
                // clickSound.
                switch (currentPanel) {
                    case 0:
                        if (handleSideTouch((int) screenX, (int) screenY, (int) designX, (int) designY)) {
                            engine.getAudio().playSound(clickSound);
                        }
                        break;
                    case 1:
                        if (handleMultiplayerTouch((int) screenX, (int) screenY, (int) designX, (int) designY)) {
                            engine.getAudio().playSound(clickSound);
                        }
                        break;
                    case 2:
                        if (handleOptionTouch((int) screenX, (int) screenY, (int) designX, (int) designY)) {
                            engine.getAudio().playSound(clickSound);
                        }
                        break;
                    case 3:
                        if (handleMenuTouch2((int) screenX, (int) screenY, (int) designX, (int) designY)) {
                            engine.getAudio().playSound(clickSound);
                        }
                        break;
                    case 5:
                        if (handleTopTouch((int) screenX, (int) screenY, (int) designX, (int) designY)) {
                            engine.getAudio().playSound(clickSound);
                        }
                        break;
                    case 6:
                        if (handleBluetoothTouch((int) screenX, (int) screenY, (int) designX, (int) designY)) {
                            engine.getAudio().playSound(clickSound);
                        }
                        break;
                    case 7:
                        if (handleMainTouch((int) screenX, (int) screenY, (int) designX, (int) designY)) {
                            engine.getAudio().playSound(clickSound);
                        }
                        break;
                    case 8:
                        if (onCardOptionTouch((int) screenX, (int) screenY, (int) designX, (int) designY)) {
                            engine.getAudio().playSound(clickSound);
                        }
                        break;
                    case 9:
                        if (handleReadyTouch((int) screenX, (int) screenY, (int) designX, (int) designY)) {
                            engine.getAudio().playSound(clickSound);
                        }
                        break;
                    case 10:
                        if (onMainMenuTouch((int) screenX, (int) screenY, (int) designX, (int) designY)) {
                            engine.getAudio().playSound(clickSound);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        return false;
    }

    public void onWifiConnected() {
        Vector2 target = simpleTouch;
        target.x = 405.0F;
        // With boardHeight 160 this target Y is -80, the same row used by the Bluetooth and room
        // connections.
        target.y = 160.0F - boardHeight / 2.0F - 160.0F;
        touchHandler.moveTo(target);
        setCurrentPanel(9);
        pregameActive = true;
        previewShown = false;
        pregameText = engine.getContext().getString(net.garvilia.game.fenvitec.R.string.pregame_conn);
        lastMessage = "";
        waitingForOpponent = true;
        wifiMatch = true;
        // Any open dialog is dismissed and dialogShowing cleared, so the multiplayer buttons stop
        // refusing touches.
        AlertDialog openDialog = dialog;
        if (openDialog != null) {
            openDialog.dismiss();
            dialog = null;
            dialogShowing = false;
        }
    }

    @Override
    public void onBluetoothConnected() {
        // Unlike onWifiConnected, this path leaves wifiMatch unchanged and does not close a
        // dialog.
        btStatusText = engine.getContext().getString(net.garvilia.game.fenvitec.R.string.network_conn);
        btConnected = true;
        btButtonText = engine.getContext().getString(net.garvilia.game.fenvitec.R.string.network_disconnect);
        Vector2 target = simpleTouch;
        target.x = 405.0F;
        target.y = 160.0F - boardHeight / 2.0F - 160.0F;
        touchHandler.moveTo(target);
        setCurrentPanel(9);
        pregameActive = true;
        previewShown = false;
        pregameText = engine.getContext().getString(net.garvilia.game.fenvitec.R.string.pregame_conn);
        lastMessage = "";
        waitingForOpponent = true;
    }

    // Shows the first panel group and hides all the others.
    public void showFirstPanelGroup() {
        // panelGroups must be non-empty, because index 0 is read without a check.
        SceneElement firstGroup = panelGroups.get(0);
        int i = 1;
        firstGroup.setVisible(true);
        for (; i < panelGroups.size(); i++) {
            panelGroups.get(i).setVisible(false);
        }
        subPanelOpen = false;
    }

    @Override
    public void onBluetoothConnecting() {
        btStatusText = engine.getContext().getString(net.garvilia.game.fenvitec.R.string.network_connecting);
    }

    public void resetPregameState() {
        // Clearing previewShown lets the next "OK^" send a reply again.
        pregameActive = false;
        previewShown = false;
        serveSent = false;
        serveReceived = false;
        playerRoll = -1;
        opponentRoll = -1;
        firstPlayer = -1;
        playerReady = false;
        bothReady = false;
        matchStarted = false;
    }

    @Override
    public void onBluetoothNotDiscoverable() {
        btStatusText = engine.getContext().getString(net.garvilia.game.fenvitec.R.string.network_btnotvisi);
        // When the device is not discoverable, the Bluetooth service is started here and the fact
        // is recorded in btServiceStarted.
        engine.getNetwork().getBluetooth().startService(FenvitecBTService.class);
        btServiceStarted = true;
    }

    public void resetBluetoothState() {
        int i = 0;
        btConnected = false;
        btServiceStarted = false;
        btDeviceCount = 0;
        for (; i < 8; i++) {
            String previousName = btDeviceNames.get(i);
            // Empty slots show "-----" with an empty address.
            btDeviceNames.set(i, "-----");
            String previousAddress = btDeviceAddresses.get(i);
            btDeviceAddresses.set(i, "");
        }
        // The button and status texts go back to their initial prompts after the slots are
        // cleared.
        btButtonText = engine.getContext().getString(net.garvilia.game.fenvitec.R.string.network_enable);
        btStatusText = engine.getContext().getString(net.garvilia.game.fenvitec.R.string.network_btbegin);
    }

    @Override
    public void onBluetoothDiscoverable() {
        btStatusText = engine.getContext().getString(net.garvilia.game.fenvitec.R.string.network_discoverok);
    }

    public void resetWifiState() {
        int i = 0;
        wifiDiscovering = false;
        wifiConnecting = false;
        wifiConnected = false;
        wifiButtonText = engine.getContext().getString(net.garvilia.game.fenvitec.R.string.network_enable);
        wifiStatusText = engine.getContext().getString(net.garvilia.game.fenvitec.R.string.network_wifibegin);
        // Only names are cleared here, because the Wi-Fi side keeps no address list.
        for (; i < 8; i++) {
            String previousName = wifiDeviceNames.get(i);
            wifiDeviceNames.set(i, "-----");
        }
    }

    @Override
    public void onBluetoothDisabled() {
        btStatusText = engine.getContext().getString(net.garvilia.game.fenvitec.R.string.network_btnotena);
    }

    public void resetOpponentAvatar() {
        // The texture behind the first atlas page of avatarMaterial is replaced in place, so every
        // view that uses that material shows the unknown-avatar image.
        engine.getTextures().replace(avatarMaterial.atlas.pages.get(0).textureId, "avatars/ava_unk.png");
    }

    @Override
    public void onBluetoothEnabled() {
        btStatusText = engine.getContext().getString(net.garvilia.game.fenvitec.R.string.network_btena);
        // A discovery scan starts as soon as Bluetooth reports itself enabled.
        engine.getNetwork().getBluetooth().startDiscovery();
    }

    public void resetOpponentInfo() {
        flag = "flag_unk";
        opponentName = "?????";
        opponentLevel = 0;
        opponentPoints = 0;
        opponentAvatar = -1;
        ArrayList<BaseView> buttons = this.versusButtons;
        ((TCUIBaseText) buttons.get(buttons.size() - 3)).setText(opponentName);
        ArrayList<BaseView> buttons1 = this.versusButtons;
        ((TCUIBaseText) buttons1.get(buttons1.size() - 5)).setText(opponentName);
        loadFlag(flag);
        resetOpponentAvatar();
    }

    @Override
    public void onSignInSucceeded() {
        // After the player loads and the menu items are cleared, the camera goes to x 225 and y 80
        // (with the default boardHeight), and panel 1 opens with side button 4 highlighted.
        gameHelper.loadPlayer();
        clearMenuItems();
        Vector2 target = simpleTouch;
        target.x = 225.0F;
        target.y = 160.0F - boardHeight / 2.0F;
        touchHandler.moveTo(target);
        setCurrentPanel(1);
        (backgroundImage = (TCUIImageRel) sideButtons.get(4)).setMaterial(avatarTexture);
    }

    public void loadAchievements() {
        if (gameHelper.isSignedIn()) {
            // The result arrives asynchronously through achievementCallback, and nothing is
            // requested while signed out.
            Games.Achievements.load(gameHelper.getApiClient(), true).setResultCallback(achievementCallback);
        }
    }

    @Override
    public void onRoomConnected() {
        // The room id is taken from the static currentRoom, which must be set before this callback
        // runs.
        roomId = GameScreen.currentRoom.getRoomId();
        Vector2 target = simpleTouch;
        target.x = 405.0F;
        target.y = 160.0F - boardHeight / 2.0F - 160.0F;
        touchHandler.moveTo(target);
        setCurrentPanel(9);
        pregameActive = true;
        previewShown = false;
        pregameText = engine.getContext().getString(net.garvilia.game.fenvitec.R.string.pregame_conn);
        lastMessage = "";
        waitingForOpponent = true;
        onlineMatch = true;
    }

    public void submitScores() {
        if (gameHelper.isSignedIn()) {
            Leaderboards leaderboards = Games.Leaderboards;
            GoogleApiClient client = gameHelper.getApiClient();
            PlayerStats playerStats = this.stats;
            // The total leaderboard receives totalPoints plus bonusPoints.
            leaderboards.submitScore(client, playerStats.totalLeaderboardId, playerStats.totalPoints + playerStats.bonusPoints);
            int i = 0;
            // Leaderboard i holds the points of difficulty i + 1.
            while (i < 4) {
                Leaderboards leaderboards1 = Games.Leaderboards;
                GoogleApiClient client1 = gameHelper.getApiClient();
                PlayerStats playerStats1 = this.stats;
                // Because i is incremented before points is indexed, points must hold at least
                // five entries and leaderboardIds at least four.
                String leaderboardId = playerStats1.leaderboardIds[i];
                int[] points = playerStats1.points;
                i++;
                leaderboards1.submitScore(client1, leaderboardId, points[i] + playerStats1.bonusPoints);
            }
        }
    }

    public void trackShare() {
        ((FenvitecApp) ((Activity) engine.getContext()).getApplication()).getTracker(FenvitecApp.TrackerName.APP_TRACKER)
                .send(new HitBuilders.EventBuilder().setCategory("menu").setAction("share").setLabel("btn").build());
        // dispatchLocalHits asks Google Analytics to send queued hits now instead of waiting for
        // its next dispatch.
        GoogleAnalytics.getInstance((FenvitecApp) ((Activity) engine.getContext()).getApplication()).dispatchLocalHits();
    }

    public void updateAudioLabels() {
        // Option entries 3 and 5 must be text views; each shows its localised label followed by "
        // On" or " Off".
        TCUIBaseText text = (TCUIBaseText) optionButtons.get(3);
        if (musicEnabled) {
            text.setText(engine.getContext().getString(net.garvilia.game.fenvitec.R.string.menu_s_audio) + " On");
        } else {
            text.setText(engine.getContext().getString(net.garvilia.game.fenvitec.R.string.menu_s_audio) + " Off");
        }
        TCUIBaseText text1 = (TCUIBaseText) optionButtons.get(5);
        if (sfxEnabled) {
            text1.setText(engine.getContext().getString(net.garvilia.game.fenvitec.R.string.menu_s_sfx) + " On");
        } else {
            text1.setText(engine.getContext().getString(net.garvilia.game.fenvitec.R.string.menu_s_sfx) + " Off");
        }
    }

    @Override
    public void onSignInFailed(SignInFailure failure) {
        super.onSignInFailed(failure);
        // After the base class handles the failure, signingIn is cleared.
        signingIn = false;
    }

    @Override
    public void onInvitationReceived(Invitation invitation) {
        // The invitation's contents are ignored, and the same invite dialog is shown for every
        // invitation.
        showInviteDialog();
    }

    @Override
    public void onPeerMessageReceived(String message) {
        // The message is kept in statusText until one of the branches below clears it; rematch,
        // exit and leave messages stay stored.
        statusText = message;
        if (message.contains("OK^")) {
            clickable = true;
            if (!previewShown) {
                // The reply "OK^1" itself contains "OK^", so each side answers at most once until
                // previewShown is cleared again, and the handshake cannot echo forever.
                sendToChannel("OK^1");
                elapsed = 0.0F;
                previewShown = true;
                statusText = "";
            }
            statusText = "";
        } else if (statusText.equalsIgnoreCase("READY^")) {
            bothReady = true;
            clickable = true;
            statusText = "";
        } else if (statusText.contains("SERV^")) {
            clickable = true;
            // The text after the marker is parsed as the roll: "SERV^4" gives 4, and "SERV^x"
            // keeps the earlier roll.
            opponentRoll = parseRoll(statusText.replace("SERV^", ""), opponentRoll);
            statusText = "";
        } else if (!statusText.contains("REMATCH^") && !statusText.contains("EXIT^") && !statusText.contains("LEAVE^")) {
            parseProfile(statusText);
            statusText = "";
        }
    }

    @Override
    public void onRoomMessageReceived(String message) {
        // The base class sees the message first, and then the same handshake as in
        // onPeerMessageReceived runs on realtimeMessage.
        super.onRoomMessageReceived(message);
        realtimeMessage = message;
        if (message.contains("OK^")) {
            clickable = true;
            if (!previewShown) {
                sendToChannel("OK^1");
                elapsed = 0.0F;
                previewShown = true;
                realtimeMessage = "";
            }
            realtimeMessage = "";
        } else if (realtimeMessage.equalsIgnoreCase("READY^")) {
            bothReady = true;
            clickable = true;
            realtimeMessage = "";
        } else if (realtimeMessage.contains("SERV^")) {
            clickable = true;
            opponentRoll = parseRoll(realtimeMessage.replace("SERV^", ""), opponentRoll);
            realtimeMessage = "";
        } else if (!realtimeMessage.contains("REMATCH^") && !realtimeMessage.contains("EXIT^")
                && !realtimeMessage.contains("LEAVE^")) {
            parseProfile(realtimeMessage);
            realtimeMessage = "";
        }
    }

    public boolean handleMultiplayerTouch(int screenX, int screenY, int designX, int designY) {
        // Buttons are tested in the order 0, 4, 2, 6, 8, and the first hit decides the action.
        if (multiplayerButtons.get(0).hitTest(0, designX, designY)) {
            if (gameHelper.isSignedIn()) {
                Vector2 target = simpleTouch;
                target.x = 225.0F;
                target.y = 160.0F - boardHeight / 2.0F + 160.0F;
                touchHandler.moveTo(target);
                setCurrentPanel(10);
                (backgroundImage = (TCUIImageRel) multiplayerButtons.get(0)).setMaterial(avatarTexture);
                return true;
            }
            // When signed out, input is blocked and sign-in starts; the touch still counts as a
            // click.
            GameScreen.inputBlocked = true;
            gameHelper.beginUserInitiatedSignIn();
            return true;
        }
        if (multiplayerButtons.get(4).hitTest(0, designX, designY)) {
            if (engine.getNetwork().isWifiAvailable()) {
                Vector2 target = simpleTouch;
                target.x = 225.0F;
                // With boardHeight 160 the Wi-Fi panel's target is (225, -80), and the Bluetooth
                // panel's target below is (405, 80).
                target.y = 160.0F - boardHeight / 2.0F - 160.0F;
                touchHandler.moveTo(target);
                setCurrentPanel(5);
                localMulti = 0;
                engine.getNetwork().startWifi();
                wifiPeersFound = false;
                (backgroundImage = (TCUIImageRel) multiplayerButtons.get(4)).setMaterial(avatarTexture);
                // Wi-Fi is switched on through WifiManager when it is off, after the network layer
                // has already been started.
                WifiManager wifiManager = (WifiManager) engine.getContext().getApplicationContext().getSystemService("wifi");
                if (!wifiManager.isWifiEnabled()) {
                    wifiManager.setWifiEnabled(true);
                }
            } else {
                showToast(engine.getContext().getString(net.garvilia.game.fenvitec.R.string.menu_m_wifi_notavail));
            }
            return true;
        }
        if (multiplayerButtons.get(2).hitTest(0, designX, designY)) {
            if (engine.getNetwork().isBluetoothAvailable()) {
                Vector2 target = simpleTouch;
                target.x = 405.0F;
                target.y = 160.0F - boardHeight / 2.0F;
                touchHandler.moveTo(target);
                setCurrentPanel(6);
                localMulti = 1;
                refreshBluetoothState();
                engine.getNetwork().startBluetooth();
                (backgroundImage = (TCUIImageRel) multiplayerButtons.get(2)).setMaterial(avatarTexture);
            } else {
                showToast(engine.getContext().getString(net.garvilia.game.fenvitec.R.string.menu_m_bt_notavail));
            }
            return true;
        }
        if (multiplayerButtons.get(6).hitTest(0, designX, designY)) {
            // While a dialog is showing, the play and back buttons refuse touches with false, so
            // no click sound plays.
            if (dialogShowing) {
                return false;
            }
            onPlayClicked();
            return true;
        }
        if (multiplayerButtons.get(8).hitTest(0, designX, designY)) {
            if (dialogShowing) {
                return false;
            }
            // With an empty mover queue the touch is consumed, but the camera stays where it is.
            if (touchHandler.isQueueEmpty()) {
                return true;
            }
            Vector2 target = simpleTouch;
            target.x = 45.0F;
            target.y = 160.0F - boardHeight / 2.0F;
            touchHandler.moveTo(target);
            setCurrentPanel(0);
            return true;
        }
        if (backButton.hitTest(0, designX, designY)) {
            // goBack runs, but the method still returns false, so this touch plays no click sound.
            goBack();
        }
        return false;
    }

    @Override
    public void onPause() {
        GameScreen.paused = true;
    }

    @Override
    public void onResume() {
        ArrayList<BaseView> buttons = this.mainButtons;
        // The badge toggle runs only when at least 17 main buttons exist and entry 16 and the
        // engine are non-null, so a resume before the menu is built skips it.
        if (buttons != null && buttons.size() > 16 && this.mainButtons.get(16) != null) {
            Engine currentEngine = engine;
            if (currentEngine != null) {
                if (UpdateScheduler.hasNewBadge(currentEngine.getContext())) {
                    this.mainButtons.get(16).setEnabled(true);
                } else {
                    this.mainButtons.get(16).setEnabled(false);
                }
            }
        }
        super.onResume();
    }

    @Override
    public void onMessageReceived(String message) {
        // This is the Wi-Fi transport's copy of the handshake, stored in lastMessage.
        lastMessage = message;
        if (message.contains("OK^")) {
            clickable = true;
            if (!previewShown) {
                sendToChannel("OK^1");
                elapsed = 0.0F;
                previewShown = true;
                lastMessage = "";
            }
            lastMessage = "";
        } else if (lastMessage.equalsIgnoreCase("READY^")) {
            bothReady = true;
            clickable = true;
            lastMessage = "";
        } else if (lastMessage.contains("SERV^")) {
            clickable = true;
            opponentRoll = parseRoll(lastMessage.replace("SERV^", ""), opponentRoll);
            lastMessage = "";
        } else if (!lastMessage.contains("REMATCH^") && !lastMessage.contains("EXIT^") && !lastMessage.contains("LEAVE^")) {
            parseProfile(lastMessage);
            lastMessage = "";
        }
    }

    private static int parseRoll(String text, int fallback) {
        try {
            // Any text that is not an integer, including an empty suffix, returns the fallback
            // instead of throwing.
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public boolean handleAchievementTouch(int screenX, int screenY, int designX, int designY) {
        // Once a detail is open, touches are ignored until achievementOpened is cleared.
        if (achievementOpened) {
            return false;
        }
        for (int i = 0; i < achieveItems.size(); i++) {
            if (achieveItems.get(i).hitTest(0, designX, designY)) {
                // The index of the first achievement item that was hit selects the detail to show.
                showAchievementDetail(i);
                achievementOpened = true;
                return true;
            }
        }
        return false;
    }
}
