/*
 * Drives the game's main menu: it turns touches into setting changes, panel switches and dialogs,
 * and copies text from background work into labels. Touch handlers check one button at a time with
 * hitTest. A hit changes a field, saves the matching settings, refreshes a label, and sometimes
 * moves the cursor with touchHandler.moveTo and calls setCurrentPanel. Network and Bluetooth code
 * drop one-shot strings into fields, and the update methods move them into labels only while their
 * panel is showing or pending. dialogOpen2 is set while a dialog is open, and the back buttons
 * check it before acting.
 */
package app.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import app.model.cards.CardMover;
import app.res.shader.ShaderProgram;
import app.scene.SceneElement;
import app.scene.SceneRegistry;
import app.scene.node.GroupNode;
import app.sprite.Texture;
import app.sprite.TextureBinding;
import app.sprite.TextureManager;
import app.ui.GameAdapter;
import app.ui2.BaseView;
import graphics.camera.Camera2D;

import com.badlogic.gdx.math.Vector2;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Random;
import net.garvilia.game.fenvitec.R;
import net.garvilia.game.fenvitec.FenvitecApp;
import net.garvilia.tyche.ui.elements.TCUIBaseText;
import net.garvilia.tyche.ui.elements.TCUIImageRel;

/**
 * Most state is kept in public fields that the handlers read and write directly. currentPanel,
 * pendingIndex, localMulti, kolyGame and onlineGame together decide which layout and teardown path
 * the code takes.
 */
public class MenuScreen extends GameScreen {

    /**
     * Holds the dialog built by onPlayClicked. Its cancel listener sets this back to null.
     */
    public AlertDialog dialog = null;

    public Camera2D boardFront = null;

    public Camera2D boardBack = null;

    public boolean onlineGame = false;

    public SceneElement dragTexture = null;

    public SceneElement avatarTexture = null;

    public ShaderProgram briscolaShader = null;

    public ShaderProgram avatarSprite = null;

    public TCUIImageRel background = null;

    public TCUIImageRel backgroundImage = null;

    public ArrayList<BaseView> mainButtons = null;

    public ArrayList<BaseView> optionButtons = null;

    public ArrayList<BaseView> gameItems = null;

    public ArrayList<BaseView> actionButtons = null;

    public ArrayList<BaseView> achieveItems = null;

    public ArrayList<BaseView> avatarItems = null;

    public ArrayList<BaseView> discardSlots = null;

    public GroupNode achievementGroup = null;

    public TCUIBaseText titleText = null;

    public TCUIBaseText subtitleText = null;

    public TCUIBaseText countryText = null;

    public TCUIBaseText onlineStatusLabel = null;

    public ArrayList<BaseView> achievementLabels = null;

    public CardMover touchHandler = null;

    /**
     * One-shot text for subtitleText on panel 6. updateBluetoothLabels consumes it and resets it
     * to empty.
     */
    public String hintText2 = "";

    public GameAdapter btMaterials = null;

    public boolean btEnabled = false;

    public boolean btPending = false;

    /**
     * Set to true whenever one of this screen's dialogs opens, and back to false by every button
     * and cancel path. The back buttons in handleOptionTouch, handleGameSetupTouch and
     * handleReadyTouch return false while it is set.
     */
    public boolean dialogOpen2 = false;

    /**
     * handleReadyTouch refuses to send the ready message until this is true.
     */
    public boolean avatarLoaded = false;

    /**
     * Target handed to touchHandler.moveTo. It is overwritten in place, so a branch that sets no
     * coordinates moves to the previous target again.
     */
    public Vector2 cursorPosition;

    /**
     * Runs only while panel 6 is current or pending, so strings set meanwhile wait in their fields
     * until then. Each non-empty one-shot string is applied once and then cleared.
     */
    public void updateBluetoothLabels() {
        if (currentPanel == 6 || pendingIndex == 6) {

            if (!hintText2.isEmpty()) {
                subtitleText.setText(hintText2);
                hintText2 = "";
            }

            if (!bluetoothState.isEmpty()) {
                titleText.setText(bluetoothState);
                bluetoothState = "";
            }

            if (!bluetoothButtonText.isEmpty()) {
                ((TCUIBaseText) discardSlots.get(1)).setText(bluetoothButtonText);
                bluetoothButtonText = "";
            }

            // Needs at least 8 entries in both cardLabels and btDeviceNames. Because the compare
            // ignores case, a name that differs only in letter case is not rewritten.
            for (int t = 0; t < 8; t++) {
                if (!cardLabels.get(t).getText().equalsIgnoreCase(btDeviceNames.get(t))) {
                    cardLabels.get(t).setText(btDeviceNames.get(t));
                }
            }

        }
    }

    /**
     * Tears down the connection for the selected mode without changing the layout. kolyGame is
     * checked before onlineGame, so with both set only cancelInvitation runs. A localMulti of 0
     * clears the Wi-Fi side and 1 the Bluetooth side, and both then reset turn state. Any other
     * combination does nothing.
     */
    public void applyModeSelection() {
        if (kolyGame && localMulti == -1) {
            cancelInvitation();

            return;
        }

        if (onlineGame && localMulti == -1) {
            leaveRealTimeRoom();
            return;
        }

        if (localMulti == 0)
        {
            resetScenes();
            clearWifiPeers();
            resetTurnState();
        } else if (localMulti == 1)
        {
            activateScene();
            clearBluetoothDevices();
            resetTurnState();
        }
    }

    /**
     * Does the same teardown as applyModeSelection but also picks the panel and cursor target,
     * without calling resetTurnState. With the default boardHeight of 160, y is 160 - 80 = 80 for
     * panels 1 and 6, and 80 - 160 = -80 for panels 10 and 5.
     */
    public void applyModeLayout() {
        if (kolyGame && localMulti == -1) {
            cancelInvitation();
            cursorPosition.x = 225.0f;
            cursorPosition.y = 160.0f - boardHeight / 2.0f;
            setCurrentPanel(1);
            touchHandler.moveTo(cursorPosition);

            return;
        }

        if (onlineGame && localMulti == -1) {
            leaveRealTimeRoom();
            cursorPosition.x = 225.0f;
            cursorPosition.y = 160.0f - boardHeight / 2.0f - 160.0f;
            setCurrentPanel(10);
            touchHandler.moveTo(cursorPosition);
            return;
        }

        if (localMulti == 0)
        {
            cursorPosition.x = 225.0f;
            cursorPosition.y = 160.0f - boardHeight / 2.0f - 160.0f;
            setCurrentPanel(5);
            resetScenes();
            clearWifiPeers();
        } else if (localMulti == 1)
        {
            cursorPosition.x = 405.0f;
            cursorPosition.y = 160.0f - boardHeight / 2.0f;
            setCurrentPanel(6);
            activateScene();
            clearBluetoothDevices();
        }


        // Reached for every localMulti value outside the early-return branches. If localMulti is
        // neither 0 nor 1, the cursor goes back to its last target and the panel is left
        // unchanged.
        touchHandler.moveTo(cursorPosition);
    }

    /**
     * Copies pregameStatus, which handleReadyTouch sets after sending the ready message, into
     * actionButtons entry 4 once, while panel 9 is current or pending.
     */
    public void updatePregameStatus() {
        if (currentPanel == 9 || pendingIndex == 9) {

            if (pregameStatus.isEmpty()) {
                return;
            }

            ((TCUIBaseText)actionButtons.get(4)).setText(pregameStatus);
            pregameStatus = "";

        }
    }

    /**
     * Maps cardType to a localized deck name in achievementLabels entry 8. Values 0 to 11 each
     * have their own string; any other value, negative ones included, gets the last string.
     */
    public void refreshRegionLabel() {
        TCUIBaseText btt3 = (TCUIBaseText) achievementLabels.get(8);

        btt3.setText(cardType == 0 ? Game.getContext().getString(R.string.menu_gc_pok) :
                (cardType == 1 ? Game.getContext().getString(R.string.menu_gc_tus) :
                        (cardType == 2 ? Game.getContext().getString(R.string.menu_gc_nap) :
                                (cardType == 3 ? Game.getContext().getString(R.string.menu_gc_sici) :
                                        (cardType == 4 ? Game.getContext().getString(R.string.menu_gc_roma) :
                                                (cardType == 5 ? Game.getContext().getString(R.string.menu_gc_piace) :
                                                        (cardType == 6 ? Game.getContext().getString(R.string.menu_gc_trieste) :
                                                                (cardType == 7 ? Game.getContext().getString(R.string.menu_gc_trento) :
                                                                        (cardType == 8 ? Game.getContext().getString(R.string.menu_gc_lomba) :
                                                                                (cardType == 9 ? Game.getContext().getString(R.string.menu_gc_sarde) :
                                                                                        (cardType == 10 ? Game.getContext().getString(R.string.menu_gc_trevi) :
                                                                                                (cardType == 11 ? Game.getContext().getString(R.string.menu_gc_genova) :
                                                                                                        Game.getContext().getString(R.string.menu_gc_piemonte)))))))))))));

    }

    /**
     * Shows the card-back name for cardBack 0 or 1 in achievementLabels entry 9. Every other value
     * gets the third string.
     */
    public void updateCardBackText() {
        TCUIBaseText btt = (TCUIBaseText) achievementLabels.get(9);

        btt.setText(cardBack == 0 ? Game.getContext().getString(R.string.menu_gb_re) :
                (cardBack == 1 ? Game.getContext().getString(R.string.menu_gb_bk) :
                        Game.getContext().getString(R.string.menu_gb_bl)));
    }

    /**
     * Shows the table name for tableIndex 0 to 3 in achievementLabels entry 10. Every other value
     * gets the fifth string.
     */
    public void updateTableText() {
        TCUIBaseText btt = (TCUIBaseText) achievementLabels.get(10);

        btt.setText(tableIndex == 0 ? Game.getContext().getString(R.string.menu_gt_az) :
                (tableIndex == 1 ? Game.getContext().getString(R.string.menu_gt_bl) :
                        (tableIndex == 2 ? Game.getContext().getString(R.string.menu_gt_gr) :
                                (tableIndex == 3 ? Game.getContext().getString(R.string.menu_gt_re) :
                                        Game.getContext().getString(R.string.menu_gt_wo)))));

    }

    /**
     * The Wi-Fi counterpart of updateBluetoothLabels, for panel 5. It moves greeting,
     * networkStatus and discoverText into their labels once, then syncs the 8 menuButtons with
     * deviceNames.
     */
    public void updateWifiLabels() {
        if (currentPanel == 5 || pendingIndex == 5) {
            if (!greeting.isEmpty()) {
                onlineStatusLabel.setText(greeting);
                greeting = "";
            }
            if (!networkStatus.isEmpty()) {
                countryText.setText(networkStatus);
                networkStatus = "";
            }

            if (!discoverText.isEmpty()) {
                ((TCUIBaseText) avatarItems.get(1)).setText(discoverText);
                discoverText = "";
            }

            for (int t = 0; t < 8; t++) {
                if (!menuButtons.get(t).getText().equalsIgnoreCase(deviceNames.get(t))) {
                    menuButtons.get(t).setText(deviceNames.get(t));
                }
            }
        }
    }

    /**
     * One-shot text for countryText, consumed by updateWifiLabels.
     */
    public String networkStatus = "";

    public ArrayList<String> deviceNames = null;

    public ArrayList<String> btDeviceNames = null;

    public ArrayList<String> btDeviceAddresses = null;

    /**
     * The 8 device-name labels on panel 5. Entry t shows deviceNames entry t.
     */
    public ArrayList<TCUIBaseText> menuButtons = null;

    /**
     * Set after this side sends the ready message. It blocks further sends.
     */
    public boolean ready = false;

    public boolean bothReady = false;

    public int serverMulti = -1;

    public int mCurrentScore = 0;

    public int selectedOption = 0;

    public int tableIndex = 0;

    public int cardStyleIndex = 0;

    public int cardBack = 0;

    public int deckIndex = 0;

    /**
     * Points needed to win: 11, 21 or 31, cycled by handleGameSetupTouch.
     */
    public int gamesToWin = 11;

    /**
     * Difficulty level from 0 to 4, wrapped at both ends by handleGameSetupTouch.
     */
    public int difficulty = 0;

    /**
     * Local multiplayer mode: -1 for none, 0 for the Wi-Fi flow on panel 5, 1 for the Bluetooth
     * flow on panel 6.
     */
    public int localMulti = -1;

    public int avatarIndex = 0;

    public int counter = 0;

    public int avatarGender = 0;

    public String mulName;

    public String playerName = null;

    public int mulAvatar;

    public int coins;

    public int level;

    public int playerGender = 0;

    public int playerAvatar = 0;

    public SceneElement flagSprite = null;

    public boolean musicOn = true;

    public boolean sfxOn = true;

    public boolean napulaEnabled = false;

    public boolean rebelloEnabled = false;

    public boolean btDiscoverable = false;

    public String countryCode;

    public boolean exitRequested = false;

    public String pregameStatus = "";

    public String bluetoothButtonText = "";

    public String discoverText = "";

    public String bluetoothState = "";

    /**
     * Panel index passed to setCurrentPanel. The update methods also check pendingIndex, so labels
     * fill in while a panel is still being reached.
     */
    public int currentPanel = 0;

    public ArrayList<TCUIBaseText> cardLabels = null;

    public String greeting = "";

    public int pendingIndex = -1;

    public int cardType = 0;

    public boolean kolyGame = false;

    public boolean onlineRequested = false;

    /**
     * Used in every cursor y coordinate as 160 - boardHeight / 2, with an extra offset of 160 in
     * either direction.
     */
    public float boardHeight = 160.0f;

    /**
     * Only pauses the audio channels the user has turned on. Disabled music is never touched here,
     * so onResume does not start it by mistake.
     */
    @Override
    public void onPause() {

        // Returns early if the engine or its clock is missing, for example when the activity
        // pauses before setup finishes.
        if (Game == null) {
            return;
        }

        if (Game.getClock() == null) {
            return;
        }

        if (sfxOn) {
            Game.getClock().setSfxEnabled(false);
        }

        if (musicOn) {
            Game.getClock().pauseMusic();
        }

    }

    /**
     * Reverses onPause under the same null checks and the same per-channel conditions.
     */
    @Override
    public void onResume() {

        if (Game == null) {
            return;
        }

        if (Game.getClock() == null) {
            return;
        }

        if (sfxOn) {
            Game.getClock().setSfxEnabled(true);
        }

        if (musicOn) {
            Game.getClock().resumeMusic();
        }

    }

    /**
     * Turns main button 16 back on every time the screen is shown.
     */
    @Override
    public void onShow() {

        mainButtons.get(16).setEnabled(true);

    }

    /**
     * Cuts a string to at most 25 characters. A 30-character name keeps its first 25, and a
     * shorter one comes back whole. A null argument throws.
     */
    public String truncate(String inp) {
        return inp.subSequence(0, Math.min(inp.length(), 25)).toString();
    }

    /**
     * Updates the scene root only if one exists. applyModeSelection calls this for Bluetooth mode.
     */
    public void activateScene() {

        if (Game.getScene().getRoot() == null) {
            return;
        }

        Game.getScene().getRoot().update();

    }

    // Profile message format: name%country%level%avatar%coins
    public void parseProfile(String info) {

        String[] raw = info.split("%");

        if (raw.length == 5) {
            this.mulName = raw[0];
            this.countryCode = raw[1];
            int rank = Integer.valueOf(raw[2]);
            int av = Integer.valueOf(raw[3]);
            int coins = Integer.valueOf(raw[4]);
            this.mulAvatar = av;
            this.level = rank;
            this.coins = coins;
            btEnabled = true;
        }

    }

    /**
     * Needs both the overlay and the selection to exist. If either is missing, neither is touched.
     */
    public void resetScenes() {
        if (Game.getScene().getOverlay() == null) {
            return;
        }

        if (Game.getScene().getSelection() == null) {
            return;
        }

        Game.getScene().getOverlay().update();
        Game.getScene().getSelection().clearSelection();

    }

    /**
     * Checks only the even-numbered entries of optionButtons. It returns true when a touch is
     * handled, so the caller can stop, and false when nothing was hit.
     */
    public boolean handleOptionTouch(int keyCode, int pid, int x, int y) {

        if (optionButtons.get(0).hitTest(0, x, y)) {
            // Target for panel 8 is x = -135 and, with the default boardHeight, y = -80. The
            // touched image then takes avatarTexture as its material.
            cursorPosition.x = -90.0f - 45.0f;
            cursorPosition.y = 160.0f - boardHeight / 2.0f - 160.0f;

            touchHandler.moveTo(cursorPosition);
            setCurrentPanel(8);

            backgroundImage = (TCUIImageRel) optionButtons.get(0);
            backgroundImage.setMaterial(avatarTexture);

            return true;

        }

        if (optionButtons.get(2).hitTest(0, x, y)) {
            musicOn = !musicOn;

            // The preference is saved before the clock is told, so the saved value matches the new
            // state even if playback fails afterwards.
            updateAudioLabels();
            savePrefs();

            Game.getClock().setMusicEnabled(musicOn);

            // Turning music on plays the looping R.raw.fal sound and starts the music. Turning it
            // off only stops the music.
            if (musicOn) {
                Game.getClock().playSound(R.raw.fal, true);
                Game.getClock().playMusic();
            } else {
                Game.getClock().stopMusic();
            }

            return true;

        }

        if (optionButtons.get(4).hitTest(0, x, y)) {
            sfxOn = !sfxOn;

            updateAudioLabels();
            savePrefs();

            Game.getClock().setSfxEnabled(sfxOn);

            return true;

        }


        if (optionButtons.get(6).hitTest(0, x, y)) {

            Dialog dialog = new LegalDialog(Game.getContext());
            dialog.setTitle("About");
            dialog.show();

            return true;

        }

        if (optionButtons.get(8).hitTest(0, x, y)) {

            // Back button. An open dialog makes it refuse the touch. If touchHandler reports an
            // empty queue, the touch is taken but nothing moves. Otherwise it returns to panel 0
            // at x = 45.
            if (dialogOpen2) {
                return false;
            }

            if (touchHandler.isQueueEmpty()) {
                return true;
            }

            cursorPosition.x = 45.0f;
            cursorPosition.y = 160.0f - boardHeight / 2f;
            touchHandler.moveTo(cursorPosition);
            setCurrentPanel(0);
            return true;

        }

        return false;
    }

    /**
     * Casts the context to Activity, which throws if the engine's context is anything else. The
     * hit starts a new analytics session, and dispatchLocalHits sends queued hits right away
     * instead of waiting for the next scheduled dispatch.
     */
    public void sendMenuScreenView() {

        Activity activ = (Activity) Game.getContext();

        Tracker tracker = ((FenvitecApp) activ.getApplication()).getTracker(
                FenvitecApp.TrackerName.APP_TRACKER);
        tracker.setScreenName("menu");
        tracker.send(new HitBuilders.ScreenViewBuilder().setNewSession().build());
        GoogleAnalytics.getInstance((FenvitecApp) activ.getApplication()).dispatchLocalHits();
    }

    /**
     * Reloads the image of the first source texture bound to flagSprite. For code "xx" the asset
     * path is "flags/xx.png".
     */
    public void loadFlag(String code) {
        TextureManager tm = Game.getInputHandler();
        tm.reloadTexture(flagSprite.constraints.source.get(0).texture, "flags/" + code + ".png");
    }

    /**
     * Sends a screen view with a null screen name, which clears the name set by sendMenuScreenView
     * for later hits.
     */
    public void clearMenuScreenView() {
        Activity activ = (Activity) Game.getContext();

        Tracker tracker = ((FenvitecApp) activ.getApplication()).getTracker(
                FenvitecApp.TrackerName.APP_TRACKER);
        tracker.setScreenName(null);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        GoogleAnalytics.getInstance((FenvitecApp) activ.getApplication()).dispatchLocalHits();

    }

    /**
     * Writes false under "startlogin" in the private "gpautolog" preferences. commit writes
     * synchronously, so the value is on disk before exitRequested is set.
     */
    public void disableAutoLogin() {
        SharedPreferences pref = Game.getContext().getSharedPreferences("gpautolog", 0);
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean("startlogin", false);
        edit.commit();
        exitRequested = true;
    }

    /**
     * Sets the same flag back to true. Unlike disableAutoLogin, it leaves exitRequested alone.
     */
    public void enableAutoLogin() {
        SharedPreferences pref = Game.getContext().getSharedPreferences("gpautolog", 0);
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean("startlogin", true);
        edit.commit();
    }

    /**
     * Same contract as handleOptionTouch: it returns true for a handled touch and false when
     * nothing was hit or a dialog blocks the back button.
     */
    public boolean handleGameSetupTouch(int keyCode, int pid, int x, int y) {

        if (gameItems.get(2).hitTest(0, x, y)) {
            // Requests online play and clears every local and online mode flag first, so later
            // mode checks start from "no mode", then saves that.
            onlineRequested = true;
            localMulti = -1;
            kolyGame = false;
            onlineGame = false;
            saveMultiSettings();

            backgroundImage = (TCUIImageRel) gameItems.get(2);
            backgroundImage.setMaterial(avatarTexture);

            return true;
        }

        if (gameItems.get(4).hitTest(0, x, y)) {

            if (dialogOpen2) {
                return false;
            }

            if (touchHandler.isQueueEmpty()) {
                return true;
            }

            cursorPosition.x = 45.0f;
            cursorPosition.y = 160.0f - boardHeight / 2f;
            touchHandler.moveTo(cursorPosition);
            setCurrentPanel(0);
            return true;
        }

        // games to win cycle through 11, 21 and 31
        if (gameItems.get(5).hitTest(0, x, y)) {
            // Down steps by 10 and wraps to the top. From 11, 11 - 10 = 1 is below 11, so it
            // becomes 31; from 31 it becomes 21.
            gamesToWin -= 10;
            if (gamesToWin < 11) {
                gamesToWin = 31;
            }
            updateGamesToWin();
            saveGameSettings();
            return true;
        }

        if (gameItems.get(6).hitTest(0, x, y)) {
            // Up steps by 10 and wraps to the bottom. From 31, 31 + 10 = 41 is above 31, so it
            // becomes 11.
            gamesToWin += 10;
            if (gamesToWin > 31) {
                gamesToWin = 11;
            }
            updateGamesToWin();
            saveGameSettings();
            return true;
        }

        // difficulty cycles through 0..4
        if (gameItems.get(7).hitTest(0, x, y)) {
            // Decrements and wraps, so 0 becomes 4.
            difficulty--;
            if (difficulty < 0) {
                difficulty = 4;
            }
            updateDifficultyText();
            saveGameSettings();
            return true;
        }

        if (gameItems.get(8).hitTest(0, x, y)) {
            difficulty++;
            if (difficulty > 4) {
                difficulty = 0;
            }
            updateDifficultyText();
            saveGameSettings();
            return true;
        }

        if (gameItems.get(13).hitTest(0, x, y)) {
            rebelloEnabled = !rebelloEnabled;
            updateSoundText();
            saveGameSettings();
            return true;
        }

        if (gameItems.get(14).hitTest(0, x, y)) {
            rebelloEnabled = !rebelloEnabled;
            updateSoundText();
            saveGameSettings();
            return true;
        }

        if (gameItems.get(15).hitTest(0, x, y)) {
            napulaEnabled = !napulaEnabled;
            updateSoundText();
            saveGameSettings();
            return true;
        }

        if (gameItems.get(16).hitTest(0, x, y)) {
            napulaEnabled = !napulaEnabled;
            updateSoundText();
            saveGameSettings();
            return true;
        }

        return false;
    }

    /**
     * Marks a dialog as open, shows the message, and then immediately calls createRoomConfig
     * without waiting for the user. Both the button and a cancel clear dialogOpen2 and call
     * onDialogClosed.
     */
    public void onPlayClicked() {
        dialogOpen2 = true;

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Game.getContext());
        dialogBuilder.setCancelable(true).
                setMessage(Game.getContext().getString(R.string.koly_message)).
                setPositiveButton(Game.getContext().getString(R.string.koly_exit),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dream, int which) {

                                dialogOpen2 = false;
                                listener.onDialogClosed();

                            }

                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {

                dialogOpen2 = false;
                dialog = null;
                listener.onDialogClosed();

            }
        });

        dialog = dialogBuilder.create();
        dialog.show();

        listener.createRoomConfig();

    }


    /**
     * Button 2 leaves the pre-game panel, and button 3 marks this player ready. Both return false
     * when the touch cannot be handled yet.
     */
    public boolean handleReadyTouch(int keyCode, int pid, int x, int y) {

        if (actionButtons.get(2).hitTest(0, x, y)) {

            if (dialogOpen2) {
                return false;
            }

            if (touchHandler.isQueueEmpty()) {
                return true;
            }


            // In the invitation or online case, the code moves to panel 1 or panel 10 and then
            // calls applyModeSelection to tear down the connection.
            if (kolyGame && localMulti == -1) {
                cursorPosition.x = 225.0f;
                cursorPosition.y = 160.0f - boardHeight / 2.0f;
                setCurrentPanel(1);
                touchHandler.moveTo(cursorPosition);
                applyModeSelection();
                return true;

            } else if (onlineGame && localMulti == -1) {
                cursorPosition.x = 225.0f;
                cursorPosition.y = 160.0f - boardHeight / 2.0f + 160.0f;
                touchHandler.moveTo(cursorPosition);
                setCurrentPanel(10);
                applyModeSelection();
                return true;

            }


            // Local modes go back to their device panels using the same coordinates as
            // applyModeLayout. applyModeSelection then resets the connection and the turn state.
            if (localMulti == 0) {
                cursorPosition.x = 225.0f;
                cursorPosition.y = 160.0f - boardHeight / 2.0f - 160.0f;
                setCurrentPanel(5);

            } else if (localMulti == 1) {
                cursorPosition.x = 405.0f;
                cursorPosition.y = 160.0f - boardHeight / 2.0f;
                setCurrentPanel(6);

            }

            touchHandler.moveTo(cursorPosition);

            applyModeSelection();
            return true;

        }

        if (actionButtons.get(3).hitTest(0, x, y)) {

            if (!avatarLoaded) {
                return false;
            }

            if (ready) {
                return false;
            }


            // Sends once per session. The ready flag blocks repeats, and pregameStatus gives the
            // waiting text for updatePregameStatus to show.
            sendToChannel("READY^");
            pregameStatus = Game.getContext().getString(R.string.pregame_wait);
            ready = true;
            return true;


        }

        return false;
    }

    /**
     * Asks before leaving the app. OK opens a web page through ACTION_VIEW, and Cancel or
     * dismissal only clears dialogOpen2.
     */
    public void showModianoDialog() {
        dialogOpen2 = true;

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Game.getContext());
        dialogBuilder.setCancelable(true).
                setMessage(Game.getContext().getString(R.string.link_modiano)).
                setPositiveButton(Game.getContext().getString(R.string.generic_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dream, int which) {
                                dialogOpen2 = false;

                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("http://www.modiano.it"));
                                getGameEngine(MenuScreen.this).getContext().startActivity(intent);

                            }

                        }).setNegativeButton(Game.getContext().getString(R.string.generic_cancel), new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dream, int id) {
                        // cancel() also fires the cancel listener below, so dialogOpen2 is cleared
                        // on both paths.
                        dream.cancel();
                        dialogOpen2 = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {

                dialogOpen2 = false;

            }
        });

        dialogBuilder.create().show();

    }

    /**
     * Same confirm pattern as showModianoDialog, but OK opens a store listing through a market:
     * URI instead of a web page.
     */
    public void goBack() {

        dialogOpen2 = true;

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Game.getContext());
        dialogBuilder.setCancelable(true).
                setMessage(Game.getContext().getString(R.string.link_brisk)).
                setPositiveButton(Game.getContext().getString(R.string.generic_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dream, int which) {
                                dialogOpen2 = false;
                                // Any exception from startActivity is ignored, for example when no
                                // installed app handles the market: scheme. The dialog is then
                                // simply closed.
                                try {
                                    Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse
                                            ("market://details?id=com.example.briscola"));
                                    getSessionEngine(MenuScreen.this).getContext().startActivity(viewIntent);
                                } catch (Exception e) {
                                }
                            }

                        }).setNegativeButton(Game.getContext().getString(R.string.generic_cancel), new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dream, int id) {
                        dream.cancel();
                        dialogOpen2 = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {

                dialogOpen2 = false;

            }
        });

        dialogBuilder.create().show();


    }

    /**
     * Builds one sprite per achievement in a grid 4 columns wide with 225-unit spacing, starting
     * at x = -1787.5 and y = 250. For k = 5 the column is 1 and the row is 1, giving x = -1562.5
     * and y = 475. Texture and material names end in k, so each achievement gets its own entries.
     */
    public void createAchievementItems() {

        TextureManager tops = Game.getInputHandler();
        TextureBinding bind = null;
        SceneElement elem = null;
        Texture text = null;
        Random random = new Random();
        SceneRegistry cache = Game.getObjectManager();

        for (int k = 0; k < AchievementRegistry.getInstance().getCount(); ++k) {
            // unlocked achievements use the colored icon, locked ones the grey "g" variant
            if (AchievementRegistry.getInstance().getAchievement(k).unlocked) {
                text = tops.loadAssetTexture("AchLM" + Integer.toString(k), "achieve/" +
                        AchievementRegistry.getInstance().getAchievement(k).iconName + ".png");
            } else {
                text = tops.loadAssetTexture("AchLM" + Integer.toString(k), "achieve/" +
                        AchievementRegistry.getInstance().getAchievement(k).iconName + "g.png");
            }
            bind = new TextureBinding(text, 0);
            elem = cache.addElement("AchLMMat" + Integer.toString(k), briscolaShader, bind);
            achieveItems.add(Game.getHud().addSprite
                    ("achielement", elem, achievementGroup, new Vector2(-1787.5f + (225) * (k % 4),
                            250 + (225) * (k / 4)), new Vector2(200f, 200f)));
        }

        // The hint text goes into achievementGroup after all the icons, so it shares their group.
        Game.getHud().addText("testo", briscolaShader, achievementGroup,
                new Vector2(-1350, 1270), new Vector2(48f, 48f), "justify", "Shonar Bangla",
                Game.getContext().getString(R.string.menu_ach_hint));
    }

    /**
     * Offers to view a pending invitation. "See" refreshes the menu and sets inviteSeen. "Later"
     * cancels, and both that and dismissal only clear dialogOpen2.
     */
    @Override
    public void showInviteDialog() {

        dialogOpen2 = true;

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Game.getContext());
        dialogBuilder.setCancelable(true).
                setMessage(Game.getContext().getString(R.string.gpg_invite)).
                setPositiveButton(Game.getContext().getString(R.string.gpg_invite_see),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dream, int which) {

                                refreshMenu(MenuScreen.this);
                                inviteSeen = true;
                                dialogOpen2 = false;

                            }

                        }).setNegativeButton(Game.getContext().getString(R.string.gpg_invite_later), new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dream, int id) {
                        dream.cancel();

                        dialogOpen2 = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {

                dialogOpen2 = false;


            }
        });

        dialogBuilder.create().show();

    }



}
