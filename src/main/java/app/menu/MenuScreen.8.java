/*
 * Runs the main menu of a card game: when it resumes, it shuts down any online, invitation or
 * local multiplayer session that was left open and resets the menu's state. It then registers the
 * menu's text and view elements with the shared stage and places the front camera. Next it loads
 * the saved game, stats and achievement preferences, merges and saves them, and syncs with online
 * services when the player is signed in. The back key moves between numbered panels, sliding the
 * card mover's cursor to each panel's spot on the board.
 */
package app.menu;

import android.content.SharedPreferences;
import android.view.KeyEvent;

import com.badlogic.gdx.math.Vector2;

import app.model.cards.CardMover;
import app.menu.sync.AdvancedGameLogic;
import app.updater.UpdateScheduler;
import app.scene.SceneElement;
import app.ui2.BaseView;
import graphics.camera.Camera2D;
import java.util.ArrayList;
import net.garvilia.game.fenvitec.Fenvitec;
import net.garvilia.tyche.ui.elements.TCUIBaseText;
import net.garvilia.tyche.ui.elements.TCUIImageRel;

/**
 * Most of the state is in public fields, so other menu code reads and changes it directly.
 */
public class MenuScreen extends GameScreen {
    public Camera2D boardFront = null;
    public Camera2D boardBack = null;

    /**
     * Panel ids that the back key handles are 0, 1, 2, 5, 6, 8, 9 and 10; back from any other
     * panel returns to 0.
     */
    public int currentPanel = 0;
    public int pendingIndex = -1;

    public int deckIndex = 0;
    public int gamesToWin = 11;
    public int difficulty = 0;
    /**
     * Holds -1 when there is no local multiplayer, 0 for the path that stops Wi-Fi and 1 for the
     * path that stops Bluetooth.
     */
    public int localMulti = -1;

    public int counter = 0;

    public String cardName = null;
    public String playerName = null;
    public int playerGender = 0;
    public int playerAvatar = 0;
    public boolean musicOn = true;
    public boolean sfxOn = true;
    public boolean rebelloEnabled = false;

    public ArrayList<TCUIBaseText> cardLabels = null;

    public TCUIBaseText titleText = null;
    public TCUIBaseText subtitleText = null;

    public String hintText2 = "";

    public SceneElement wifiButton = null;
    public TCUIImageRel wifiStartImage = null;
    public boolean wifiRunning = false;
    public TCUIImageRel btButton = null;
    public SceneElement btStartImage = null;

    public TCUIBaseText achievementLabels = null;

    public TCUIBaseText countryText = null;

    public ArrayList<TCUIBaseText> menuButtons = null;

    public boolean disconnecting = false;

    public boolean avatarLoaded = false;

    public boolean animating = false;
    public int hoverIndex = -1;
    public int opponentRoll = -1;
    public int serverMulti = -1;
    public boolean ready = false;
    public boolean bothReady = false;

    public ArrayList<BaseView> mainButtons = null;

    public ArrayList<BaseView> cardSlots = null;
    public ArrayList<BaseView> optionButtons = null;

    public ArrayList<BaseView> gameItems = null;

    public ArrayList<BaseView> avatarItems = null;

    public ArrayList<BaseView> discardSlots = null;
    public ArrayList<BaseView> actionButtons = null;
    public ArrayList<BaseView> gpMenuLabels = null;
    public ArrayList<BaseView> profileItems = null;

    public ArrayList<BaseView> arrowButtons = null;
    public ArrayList<BaseView> dialogItems = null;


    public SceneElement imageTexture = null;
    public TCUIImageRel backgroundImage = null;

    public boolean clickArmed = false;
    public String clickSoundName = "Click";

    public AdvancedGameLogic gameLogic = null;
    public PlayerStats stats = null;
    public boolean invitationGame = false;
    public boolean onlineGame = false;
    public boolean dialogOpen = false;
    public boolean dialogOpen2 = false;

    public CardMover touchHandler = null;
    public boolean allowReady = false;
    /**
     * Board positions are centred with 160 - boardHeight / 2, so the default 160 gives a y of 80.
     */
    public float boardHeight = 160.0F;
    /**
     * Reused for every cursor move and overwritten before each moveTo call, so it must be set
     * before the back key is used.
     */
    public Vector2 cursorPosition;

    @Override
    public void onResume(){
        prepareMenu();
        ((Fenvitec) PlayerStats.getGame()).logStartMenu();
        ready = false;
        bothReady = false;
        clickArmed = false;
        allowReady = false;
        touchPending = false;
        counter = -1;

        // The mode flags are cleared only after these checks, so each check sees the session that
        // was active before the resume. Every teardown ends in resetState and sets disconnecting.
        if (invitationGame){
            cancelInvitation();
            resetState();
            disconnecting = true;
        }
        if (onlineGame){
            leaveRealTimeRoom();
            resetState();
            disconnecting = true;
        }
        if (localMulti != -1){
            if (localMulti == 0){
                stopWifi();
                clearWifiPeers();
            } else if (localMulti == 1){
                stopBluetooth();
                clearBluetoothDevices();
            }
            resetState();
            disconnecting = true;
        }
        // All session flags return to their idle values before saveMultiSettings stores them.
        localMulti = -1;
        invitationGame = false;
        onlineGame = false;
        avatarLoaded = false;
        animating = false;
        hoverIndex = -1;
        opponentRoll = -1;
        serverMulti = -1;
        saveMultiSettings();

        // Puts the default background material back, because panel changes may have swapped it.
        if (backgroundImage!=null) backgroundImage.setMaterial(imageTexture);

        // Fixed indices are used here, so each list must already be built with at least that many
        // entries. For example, gameItems needs 21 entries.
        PlayerStats.getStage().register(gameItems.get(11));
        PlayerStats.getStage().register(gameItems.get(12));
        PlayerStats.getStage().register(gameItems.get(19));
        PlayerStats.getStage().register(gameItems.get(20));
        PlayerStats.getStage().register(profileItems.get(2));
        PlayerStats.getStage().register(profileItems.get(3));
        PlayerStats.getStage().register(profileItems.get(4));
        PlayerStats.getStage().register(optionButtons.get(3));
        PlayerStats.getStage().register(optionButtons.get(5));
        PlayerStats.getStage().register(dialogItems.get(8));
        PlayerStats.getStage().register(dialogItems.get(9));
        PlayerStats.getStage().register(dialogItems.get(10));
        PlayerStats.getStage().register(arrowButtons.get(2));
        PlayerStats.getStage().register(arrowButtons.get(3));
        PlayerStats.getStage().register(arrowButtons.get(4));
        PlayerStats.getStage().register(arrowButtons.get(5));
        PlayerStats.getStage().register(arrowButtons.get(6));
        PlayerStats.getStage().register(arrowButtons.get(7));
        PlayerStats.getStage().register(gpMenuLabels.get(12));
        PlayerStats.getStage().register(avatarItems.get(1));
        PlayerStats.getStage().register(discardSlots.get(1));
        PlayerStats.getStage().register(actionButtons.get(4));
        // These indices count back from the end of the list, so actionButtons needs at least six
        // entries.
        PlayerStats.getStage().register(actionButtons.get(actionButtons.size()-6));
        PlayerStats.getStage().register(actionButtons.get(actionButtons.size()-5));
        PlayerStats.getStage().register(actionButtons.get(actionButtons.size()-3));
        PlayerStats.getStage().register(actionButtons.get(actionButtons.size()-4));
        PlayerStats.getStage().register(cardSlots.get(1));
        // Only the first eight card labels and menu buttons are registered.
        for (int i=0;i<8;i++){
            PlayerStats.getStage().register(cardLabels.get(i));
        }

        PlayerStats.getStage().register(titleText);
        PlayerStats.getStage().register(subtitleText);
        for (int i=0; i<8;i++) {
            PlayerStats.getStage().register(menuButtons.get(i));
        }

        PlayerStats.getStage().register(achievementLabels);
        PlayerStats.getStage().register(countryText);

        currentPanel = 0;
        pendingIndex = -1;

        selectFirstEntry();

        // With boardHeight at 160, the camera goes to (45, 80, 30) at zoom 100.
        boardFront.position.set(45f, 160f - boardHeight / 2f, 30f);
        boardFront.zoom = 100f;
        boardFront.update(true);

        // Saved values are loaded before refresh, merge and persist run, so the merge works on
        // stored stats and achievements rather than old in-memory data.
        loadPreferences(PlayerStats.getPreferences("game"));
        SharedPreferences statsPrefs = PlayerStats.getPreferences("stats");
        SharedPreferences achiPrefs = PlayerStats.getPreferences("achi");

        stats.load(statsPrefs);
        AchievementManager2.getInstance().load(achiPrefs);


        AchievementManager2.getInstance().refresh();
        gameLogic.mergeLocal(stats, AchievementManager2.getInstance());
        gameLogic.persist(stats, AchievementManager2.getInstance());

        // Cloud save, score submission and achievement loading run only when Settings2 reports a
        // signed-in player.
        if (Settings2.isSignedIn()) gameLogic.saveToCloud();

        if (Settings2.isSignedIn()){
            submitScores();
            loadAchievements();
        }



        updateAudioLabels();
        updateStats();
        updateAchievements();

        PlayerStats.getStage()
                .setScreenSize(90f,160f,900f,1600f);
        // The button at index 16 is shown only when UpdateScheduler reports a new badge.
        if (UpdateScheduler.hasNewBadge(PlayerStats.getGame())){
            mainButtons.get(16).setEnabled(true);
        } else {
            mainButtons.get(16).setEnabled(false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Returns false to let the back key through while a transition or either dialog is active.
        // After that, the back key is always consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (GameScreen.transitioning){
                return false;
            }
            if (dialogOpen2){
                return false;
            }else if (dialogOpen){
                return false;
            }else if (touchHandler!=null){
                // Navigation runs only when the mover's queue is not empty. On panel 0 it returns
                // false, so back leaves the menu instead.
                if (!touchHandler.isQueueEmpty()){
                    if (currentPanel==0){
                        return false;
                    }
                    if (backgroundImage!=null) backgroundImage.setMaterial(imageTexture);
                    // Panel 8 goes back to panel 2 at (45, -80) when boardHeight is 160.
                    if (currentPanel==8){
                        cursorPosition.x=45f;
                        cursorPosition.y=160f - boardHeight / 2f - 160f;
                        touchHandler.moveTo(cursorPosition);
                        setCurrentPanel(2);
                    }else if (currentPanel==10){
                        cursorPosition.x=225f;
                        cursorPosition.y=160f - boardHeight / 2f;
                        touchHandler.moveTo(cursorPosition);
                        setCurrentPanel(1);
                        localMulti=-1;
                    }else if (currentPanel==5){
                        cursorPosition.x=225f;
                        cursorPosition.y=160f - boardHeight / 2f;
                        touchHandler.moveTo(cursorPosition);
                        setCurrentPanel(1);
                        localMulti=-1;
                    }else if (currentPanel==6){
                        cursorPosition.x=225f;
                        cursorPosition.y=160f - boardHeight / 2f;
                        touchHandler.moveTo(cursorPosition);
                        setCurrentPanel(1);
                        localMulti=-1;
                    }else if(currentPanel==9){
                        if (invitationGame && localMulti == -1){
                            cursorPosition.x=225f;
                            cursorPosition.y=160f - boardHeight / 2f;
                            setCurrentPanel(1);
                            touchHandler.moveTo(cursorPosition);
                            applyModeSelection();
                            return true;
                        }else if (onlineGame && localMulti == -1){
                            cursorPosition.x=225f;
                            cursorPosition.y=160f - boardHeight / 2f + 160f;
                            touchHandler.moveTo(cursorPosition);
                            setCurrentPanel(10);
                            applyModeSelection();
                            return true;
                        }
                        // Wi-Fi goes back to panel 5 at (225, -80) and Bluetooth to panel 6 at
                        // (405, 80). If neither applies, the panel stays the same and the cursor
                        // moves to its last position.
                        if (localMulti==0){
                            cursorPosition.x=225f;
                            cursorPosition.y=160f - boardHeight / 2f - 160f;
                            setCurrentPanel(5);
                        }else if (localMulti==1){
                            cursorPosition.x=405f;
                            cursorPosition.y=160f - boardHeight / 2f;
                            setCurrentPanel(6);
                        }
                        touchHandler.moveTo(cursorPosition);
                    }else{
                        cursorPosition.x=45f;
                        cursorPosition.y=160f - boardHeight / 2f;
                        touchHandler.moveTo(cursorPosition);
                        setCurrentPanel(0);
                    }
                    // The click sound plays after any back navigation that does not return early.
                    PlayerStats.getAudio().play(clickSoundName);
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public void onHide2(){

    }

    /**
     * Has no body, so calls leave the layout unchanged.
     */
    public void updateLayout(){

    }
}
