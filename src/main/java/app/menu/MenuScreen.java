/*
 * Holds the state of a card game's main menu and builds its pieces: settings indices, lobby lists,
 * the boards of the menu and two cameras. The constructor must run first, since it creates every
 * list the lobby builders append to and initializes the achievement registry that the achievements
 * callback reads. The Bluetooth and online lobby builders fill eight text rows each and keep name
 * and address lists parallel to those rows. The texture helpers turn index fields such as
 * cardType, cardBack, tableIndex and avatarNumber into asset paths, and the material helpers bind
 * those textures with briscolaShader. sendToChannel routes outgoing messages by the kolyGame,
 * onlineGame and localMulti fields.
 */
package app.menu;

import android.app.AlertDialog;
import graphics.camera.Camera2D;
import app.core.Engine;
import app.scene.SceneElement;
import app.scene.node.GroupNode;
import app.res.shader.ShaderProgram;
import app.sprite.Texture;
import app.sprite.TextureBinding;
import app.sprite.TextureManager;
import app.ui2.BaseView;
import app.ui2.UiScreen;
import app.achievements.AchievementBase;
import app.ui.GameAdapter;
import app.ui.GameClient;
import app.ui.TableAdapter;
import app.core.state.CloudSaveManager;
import app.model.cards.CardMover;
import com.badlogic.gdx.math.Vector2;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import java.util.ArrayList;
import net.garvilia.game.fenvitec.R;
import net.garvilia.game.fenvitec.Fenvitec;
import net.garvilia.tyche.ui.elements.TCUIBaseText;
import net.garvilia.tyche.ui.elements.TCUIImageRel;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import net.garvilia.game.fenvitec.network.FenvitecService;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import app.scene.SceneRegistry;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import java.util.Random;
import net.garvilia.game.fenvitec.FenvitecApp;
import android.net.wifi.WifiManager;
import android.view.MotionEvent;
import android.view.View;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.multiplayer.Invitation;
import net.garvilia.game.fenvitec.network.FenvitecBTService;
import app.gameservices.SignInFailure;
import app.updater.UpdateScheduler;
import android.os.Build;
import android.view.LayoutInflater;
import android.webkit.WebView;
import android.widget.EditText;
import java.util.Locale;
import app.engine.net.DeviceInfo;
import app.render.gl.ShaderRenderer;
import net.garvilia.game.fenvitec.MoreGames;
import net.garvilia.tyche.network.TCBaseNetworkMessage;
import app.render.node.ModelNode;
import app.render.props.CameraScissorProps;
import app.render.props.ClearProps;
import app.render.props.DepthTestProps;
import app.res.shader.ShaderManager;
import app.res.stub.Profiler;
import app.scene.node.SpriteNode;
import app.scene.node.TextureNode;
import app.scene2.SceneManager;
import android.widget.Toast;
import app.screen.Screen;
import app.render.gl.ShaderRendererBatch;
import java.util.HashMap;
import javax.microedition.khronos.opengles.GL10;
import android.view.KeyEvent;

public class MenuScreen extends GameScreen {


   //Connectivity
   public static final int SIGN_IN_REQUEST = 1000;
   /**
    * The five request codes that follow are consecutive and differ from SIGN_IN_REQUEST, so a
    * returned result can be matched to exactly one of them.
    */
   public static final int ACHIEVEMENTS_REQUEST = 16006;
   public static final int LEADERBOARD_REQUEST = 16007;
   public static final int INVITE_REQUEST = 16008;         
   public static final int WAITING_ROOM_REQUEST = 16009;
   public static final int MATCH_REQUEST = 16010;

   public float touchStartX;
   public float touchStartY;

    /**
     * Holds the dialog built by onPlayClicked. Its cancel listener sets this back to null.
     */
   
   public AlertDialog dialog = null;
   public String matchId;
   public int menuMode;
   public String statusMessage;

   //Cameras

	//camera references
    /**
     * Both cameras start null and nothing here creates them, so each must be assigned before it is
     * used.
     */
   public Camera2D boardFront = null;
	/**
	 * bkgView seeds the CardMover and hudView a SpriteNode when the scene is built; both are
	 * passed as they stand, so their values must be set before buildContent runs.
	 */
   public Camera2D boardBack = null;

   //Shader

	//local shaders
   public ShaderProgram briscolaShader = null;
	/**
	 * Shares briscolaShader's vertex stage, but its fragment stage also multiplies by the v_FColor
	 * uniform, which is why the tinted title texts are drawn with it.
	 */
   public ShaderProgram avatarSprite = null;

   public int mulGender;
   
   public int mode = 0;
    /**
     * Touch Y is flipped against this height so that Y grows upward: with a height of 1080, a
     * touch at y 1080 maps to 0.
     */
   public int screenHeight = 0;

   //Menu

    /**
     * currentPanel is the panel whose board item updateSelector highlights, and panel 9 is the one
     * connectToPeer switches to. pendingIndex is another panel index, with -1 meaning there is
     * none.
     */

    /**
     * Panel index passed to setCurrentPanel. The update methods also check pendingIndex, so labels
     * fill in while a panel is still being reached.
     */
    /**
     * Selects the touch handler in onTouch; 0 to 3 and 5 to 10 have handlers, while 4 and any
     * other value ignore touches.
     */
	
	/**
	 * Index of the panel in view; setCurrentPanel keeps the old value in previousPanel before it
	 * changes this.
	 */

    /**
     * Panel ids that the back key handles are 0, 1, 2, 5, 6, 8, 9 and 10; back from any other
     * panel returns to 0.
     */
   public int currentPanel = 0;

    /**
     * currentPanel is the panel whose board item updateSelector highlights, and panel 9 is the one
     * connectToPeer switches to. pendingIndex is another panel index, with -1 meaning there is
     * none.
     */

    /**
     * Starts at -1, which lies outside every valid list index.
     */
   public int pendingIndex = -1;

   //Settings

	//statements

    //Game data
   public int tableIndex = 0;         //Tavola attiva
   public int cardStyleIndex = 0;
   /**
    * Read by getRetroPreviewTexture. Only 0, 1 and 2 add a file name to the preview path.
    */
	/**
	 * Like tableIndex above and cardType below, this index is mapped to a label in buildContent:
	 * 0 and 1 have their own strings, and every other value falls to the third.
	 */
   public int cardBack = 0;
   public int deckIndex = 0;

    /**
     * Default of 11 games until a value is set; the difficulty range 0 to 4 matches the labels in
     * updateDifficultyText.
     */

    /**
     * Points needed to win: 11, 21 or 31, cycled by handleGameSetupTouch.
     */
	
	/**
	 * Saved under the key "gamestowin".
	 */
    /**
     * Defaults to 11, while every other option integer except localMulti starts at 0.
     */
   public int gamesToWin = 11;

    /**
     * Default of 11 games until a value is set; the difficulty range 0 to 4 matches the labels in
     * updateDifficultyText.
     */

    /**
     * Difficulty level from 0 to 4, wrapped at both ends by handleGameSetupTouch.
     */
   public int difficulty = 0;
   
   //Players

    /**
     * Default of 11 games until a value is set; the difficulty range 0 to 4 matches the labels in
     * updateDifficultyText.
     */

    /**
     * Local multiplayer mode: -1 for none, 0 for the Wi-Fi flow on panel 5, 1 for the Bluetooth
     * flow on panel 6.
     */
    /**
     * Set to 0 when the Wi-Fi panel opens and 1 when the Bluetooth panel opens; it starts at -1.
     */
    /**
     * Starts at -1 rather than 0, unlike the neighbouring option fields.
     */
    /**
     * Holds -1 when there is no local multiplayer, 0 for the path that stops Wi-Fi and 1 for the
     * path that stops Bluetooth.
     */
   public int localMulti = -1;

    /**
     * avatarIndex picks the stats page in updateStats, while avatarGender and avatarNumber build
     * the avatar texture path.
     */
	
	/**
	 * Cycled through 0..6 by the arrow buttons in handleMainTouch, wrapping at both ends.
	 */
   public int avatarIndex = 0;

   public int counter = 0;

   //Avatar

    /**
     * avatarIndex picks the stats page in updateStats, while avatarGender and avatarNumber build
     * the avatar texture path.
     */
   public int avatarGender = 0;
   /**
    * Combined with avatarGender in getAvatarTexture. For example, gender 0 and number 5 give
    * "avatars/mal5.png".
    */

    /**
     * avatarIndex picks the stats page in updateStats, while avatarGender and avatarNumber build
     * the avatar texture path.
     */
   public int avatarNumber = 0;
   /**
    * Put directly into the flag file name by getFlagTexture, so "it" loads "flags/it.png".
    */
   public String countryCode2 = null;
	/**
	 * Holds the country display name after the length cap in buildContent; countryNameCopy
	 * receives the same text.
	 */
   public String countryName = null;

   public String playerName = null;
   public int playerGender = 0;
   public int playerAvatarNumber = 0;
   public String playerAvatar = null;


   public String inviteId = null;


   //Flags
	/**
	 * Pushed to the sound system at the end of the build, and when true, music playback starts
	 * there.
	 */
   public boolean musicOn = true;
   public boolean sfxOn = true;
   public boolean napulaEnabled = false;
   public boolean rebelloEnabled = false;
   public int previewIndex;
   
   //Ads
   public int fenvitecAds = 0;
   
   //Bluetooth lobby
    /**
     * resetBluetoothState rewrites slots 0 to 7 with set(), so this list and btDeviceAddresses
     * must already hold at least eight entries.
     */
	
	/**
	 * Parallel to bl_addrs: slot i holds a found device's name, and bl_count is the next free
	 * slot, never more than 8.
	 */

    /**
     * Both Bluetooth lists and the label list start null, so they must be created before anything
     * is added to them.
     */
   public ArrayList<String> btDeviceNames = null;
   /**
    * Index i here, in btDeviceNames and in cardLabels all describe the same lobby row.
    * buildBluetoothLobby appends to the three lists together, eight entries each, so they stay the
    * same length.
    */
   public ArrayList<String> btDeviceAddresses = null;
   public ArrayList< TCUIBaseText > cardLabels = null;

   //Labels
   public TCUIBaseText titleText = null;
   public TCUIBaseText subtitleText = null;

    /**
     * One-shot text for subtitleText on panel 6. updateBluetoothLabels consumes it and resets it
     * to empty.
     */
   public String hintText2 = "";

   //Images

    //Bluetooth
   public SceneElement btButton = null;
   public TCUIImageRel btStartImage = null;

   public GameAdapter bluetoothListener = null;

   //Bluetooth
   public boolean btPending = false;
   public boolean btDiscoverable = false;
   public int discoveredCount = 0;

   //Online lobby
   public TCUIImageRel background = null;

   public SceneElement dragTexture = null;
   public TCUIImageRel mobileElement = null;
   public TCUIBaseText countryText = null;
   public TCUIBaseText onlineStatusLabel = null;

   public String greeting = "";

   /**
    * Parallel to menuButtons. buildOnlineLobby adds one placeholder name for each of the eight
    * online lobby rows.
    */

    /**
     * Expected to hold at least eight entries, because onDevicesFound overwrites slots 0 to 7
     * without adding any.
     */
    /**
     * resetWifiState rewrites slots 0 to 7, so the list must already hold at least eight entries.
     */
   public ArrayList< String > deviceNames = null;

    /**
     * The 8 device-name labels on panel 5. Entry t shows deviceNames entry t.
     */
	
	/**
	 * Eight text slots matched by index to Wi-Fi devices; the text "-----" marks an empty slot
	 * that cannot be picked.
	 */
   public ArrayList< TCUIBaseText > menuButtons = null;

   public TableAdapter wifiListener = null;

   public boolean isInvited = false;
   public boolean flagLoaded = false;
   public boolean frameLoaded = false;

    /**
     * connecting stops connectToPeer from running twice until onDiscoverStart or onDisconnected
     * clears it.
     */
   public boolean connecting = false;
   public GroupNode pregameBoard = null;

    /**
     * connecting stops connectToPeer from running twice until onDiscoverStart or onDisconnected
     * clears it.
     */
   public boolean disconnecting = false;

    /**
     * connecting stops connectToPeer from running twice until onDiscoverStart or onDisconnected
     * clears it.
     */
   public boolean previewShown = false;

    /**
     * connecting stops connectToPeer from running twice until onDiscoverStart or onDisconnected
     * clears it.
     */
   public boolean okSent = false;

    /**
     * handleReadyTouch refuses to send the ready message until this is true.
     */
   public boolean avatarLoaded = false;
   public boolean animating = false;
   public int hoverIndex = -1;
	
	/**
	 * Holds -1 until a "SERV^" message supplies the integer that follows the tag.
	 */
   public int opponentRoll = -1;
   public String earlyDeck = null;

   public int serverMulti = -1;

    /**
     * Set after this side sends the ready message. It blocks further sends.
     */
   public boolean ready = false;
   public boolean bothReady = false; 
   public boolean btEnabled = false;

	//board wrappers

    /**
     * Every view list starts null and must be built before it is iterated or filled.
     */
   
   public ArrayList< BaseView > mainButtons = null;
	/**
	 * Each of these lists is filled by hud.loadViews from one raw resource, and several then get
	 * extra views appended; later code picks items by fixed index, so inserting or removing an
	 * entry shifts every later index.
	 */
   public ArrayList< BaseView > cardSlots = null;
   public ArrayList< BaseView > optionButtons = null;
   public ArrayList< BaseView > gameItems = null;
   public ArrayList< BaseView > avatarItems = null;
   public ArrayList< BaseView > discardSlots = null;

   public ArrayList< BaseView > actionButtons = null;
   public ArrayList< BaseView > gpMenuLabels = null;
   public ArrayList< BaseView > briscolaButtons = null;
	/**
	 * buildContent appends to this list without creating it, so the list must already exist when
	 * that method runs.
	 */

   public ArrayList< BaseView > profileItems = null;
	/**
	 * Not filled in buildContent, yet indices 2 to 7 are handed to the HUD there, so it must
	 * hold at least eight views before that call.
	 */
   public ArrayList< BaseView > arrowButtons = null;

   public ArrayList< BaseView > achieveItems = null;
   public ArrayList< BaseView > achievementLabels = null;

   /**
    * Filled in the constructor with ten boards in a fixed order. multiplayerBoard, friendsBoard and
    * achievementGroup are created there but never added to this list.
    */
   public ArrayList< GroupNode > boardList = null;

	//scene nodes

   public GroupNode homeBoard = null;
   public GroupNode singlePlayerBoard = null;
   public GroupNode waitBoard = null;
   public GroupNode wifiLobbyBoard = null;

   public GroupNode btBoard = null;
   public GroupNode wifiBoard = null;
   public GroupNode profileBoard = null;
   public GroupNode gameSettingsBoard = null;
	/**
	 * Like homeBoard above, every board here is used as a parent right away by buildContent, so
	 * each must already hold a node when it runs.
	 */

   public GroupNode multiplayerBoard = null;
   public GroupNode friendsBoard = null;
   public GroupNode achievementGroup = null;

   public SceneElement avatarModel = null;
   public SceneElement flagSprite = null;
   public SceneElement flagImage = null;
   public SceneElement genderImage = null;

   public SceneElement allIcon = null;
   public SceneElement tutorialButton = null;
   public SceneElement settingsButton = null;
   public SceneElement avatarImage = null;
	/**
	 * Not created here: it is taken from the first part of the second main-menu view.
	 */

   public SceneElement imageTexture = null;

	//local materials
   public SceneElement avatarTexture = null;
	/**
	 * Holds the left-arrow material, and backButton holds the right-arrow one; both are reused for
	 * every arrow pair on the profile, lobby and stats boards.
	 */
   public SceneElement hoverTexture = null;
   public SceneElement backButton = null;

   //Preview materials
	/**
	 * Set, along with tableImage and cardBackImage, by the create...PreviewMaterial calls; the
	 * preview images on gameSettingsBoard read them right after, so those calls must come first.
	 */
   public SceneElement cardPreviewMaterial = null;
   public SceneElement tableImage = null;
   public SceneElement cardBackImage = null;
    /**
     * Each handler that navigates stores the touched button here with avatarTexture, and the next
     * touch in onTouch switches it back to imageTexture.
     */

   public TCUIImageRel backgroundImage = null;
    /**
     * Set true by every recognised handshake message except the rematch, exit and leave ones,
     * which leave it unchanged.
     */
	
   public boolean clickArmed = false;

   public String clickSoundName = "Click";
	
	/**
	 * Only 0 or 1, flipped by the paging buttons while the avatar grid is shown, and used to pick
	 * the avatar code table.
	 */ 

   public int gender = 0;
   public int lastMode = 0;
	
	/**
	 * Page of the flag grid, 0..3, shown to the user as "1/4" to "4/4".
	 */
   public int allIconIndex = 0;
   public int lastSlot = 0;
   /**
    * Chooses the deck preview in getCardPreviewTexture. Values 0 to 12 each map to one preview
    * file.
    */

	/**
	 * Index of the card style: 0 to 11 each pick their own label, and any other value, negatives
	 * included, takes the final fallback label.
	 */
   public int cardType = 0;
   public int avatarIndex2 = 0;

   public CloudSaveManager gameLogic = null;
	/**
	 * Must be non-null when buildContent runs, since it is reset on first launch and loaded from
	 * the stats preferences on every build.
	 */
   public PlayerProgress stats = null;

   public boolean kolyGame = false;
   public boolean onlineGame = false;
   /** The match ended on a lost link: its handler here reset the session and picked the panel, which the resume keeps. */
   public boolean linkLost = false;

   // For multiplayer
   public String roomId = "";
   public GroupNode googlePlayBoard = null;
   
   public TCUIImageRel backdrop = null;
   public boolean exitRequested = false;

   /**
    * Unlocks or increments on the Games services the achievements whose
    * local progress is ahead of the loaded one.
    */
   public ResultCallback< Achievements.LoadAchievementsResult > achievementsLoadedCallback = 
   new ResultCallback< Achievements.LoadAchievementsResult >() {

      // Runs when the achievement load request completes. The work is a nested scan: each server
      // achievement is compared with every locally registered one, so the cost grows with the
      // product of the two counts.
      @Override
      public void onResult( Achievements.LoadAchievementsResult result ){

         // 0: status ok
         if( result.getStatus().getStatusCode() == 0 ){

            // The registry was filled by AchievementRegistry.initialize() in the constructor,
            // which is why this callback can only give useful results after a MenuScreen exists.
            ArrayList< AchievementBase > localList = AchievementManager.getInstance().achievements;
            AchievementBuffer achievements = result.getAchievements();

            for( int i = 0; i < achievements.getCount(); i ++ ){

               Achievement achievement = achievements.get( i );

               for( int j = 0; j < localList.size(); j ++ ){

                  AchievementBase local = localList.get( j );

                  // Matching ignores case, so local ids and server ids only need to agree in
                  // letters, not in capitalization.
                  if( local.playId.equalsIgnoreCase( achievement.getAchievementId() ) ){

                     // checkProgress compares local progress with the server entry. Zero or a
                     // negative result means the server is already up to date, and nothing is
                     // sent.
                     int steps = local.checkProgress( achievement );

                     if( steps > 0 ){

                        // 0: standard achievement, 1: incremental achievement
                        if( achievement.getType() == 0 )
                           Games.Achievements.unlock( MenuScreen.this.client.getApiClient(), local.playId );

                        if( achievement.getType() == 1 )
                           Games.Achievements.increment( MenuScreen.this.client.getApiClient(), local.playId, steps );
                     }
                  }
               }
            }
            achievements.release();
         }
      }
   };
   
   public String pregameStatus = "";
	/**
	 * These status texts for the online and Bluetooth panels are seeded from string resources
	 * during the build.
	 */
   public String bluetoothButtonText = "";
   public String discoverText = "";
   public String bluetoothState = "";

    /**
     * One-shot text for countryText, consumed by updateWifiLabels.
     */
   public String networkStatus = "";

    /**
     * Carries across calls to updateSelector whether the scroll animation was running last time,
     * so the pending highlight survives one extra call after the animator stops.
     */

   public boolean isAnimating = false;
   public boolean isPaused = false;
	
	/**
	 * Set while an AlertDialog from this screen is showing; several buttons return false during
	 * that time so they cannot act again.
	 */
   public boolean dialogOpen = false;

    /**
     * Set to true whenever one of this screen's dialogs opens, and back to false by every button
     * and cancel path. The back buttons in handleOptionTouch, handleGameSetupTouch and
     * handleReadyTouch return false while it is set.
     */
   public boolean dialogOpen2 = false;
    /**
     * onTouch does nothing while this is null or its queue is empty, and every panel change goes
     * through its moveTo.
     */
	/**
	 * Created from bkgView and added to sceneRoot3 right after the colorizer node, ahead of the
	 * table.
	 */

   public CardMover panelMover = null;
    /**
     * Reset to zero when the first "OK^" reply goes out.
     */
	
	/**
	 * Set back to 0 when the "OK^" handshake starts a connection.
	 */

   public float elapsedTime = 0.0f;
   public boolean allowReady = false;
   public float fadeAmount = 0.0f;

    /**
     * Used in connectToPeer's target height; with the default 160 that target y is -80.
     */

    /**
     * Used in every cursor y coordinate as 160 - boardHeight / 2, with an extra offset of 160 in
     * either direction.
     */
    /**
     * Half of this is subtracted from every camera target Y and from designY; with the default of
     * 160, the offset is 80.
     */
	
	/**
	 * Scroll targets subtract half of this to centre a panel; with 160, a y target of 160 - 80 =
	 * 80.
	 */
    /**
     * Defaults to 160.0f, unlike the other float state, which starts at 0.0f.
     */
    /**
     * Board positions are centred with 160 - boardHeight / 2, so the default 160 gives a y of 80.
     */
   public float boardHeight = 160.0f;

    /**
     * connectToPeer writes x and y into this vector and passes it to the animator, so it must be
     * non-null before that call.
     */

    /**
     * Target handed to panelMover.moveTo. It is overwritten in place, so a branch that sets no
     * coordinates moves to the previous target again.
     */
    /**
     * One shared vector that every navigation step overwrites before passing it to
     * panelMover.moveTo.
     */
	
	/**
	 * A single vector that is reused and changed on every tab touch, so it must be set to a
	 * non-null value before any handler runs.
	 */


    /**
     * With no initializer, this is null until a Vector2 is assigned.
     */
    /**
     * Reused for every cursor move and overwritten before each moveTo call, so it must be set
     * before the back key is used.
     */ 

   public Vector2 cursorPosition;
   public GameSettings gameSettings;

   // Root of the menu scene, the last Play Games message, and flags only ever set
   public GroupNode sceneRoot3 = null;
   public String realtimeMessage = "";
   public boolean textsRequested = false;
   public boolean touchPending = false;
   public boolean inviteSeen = false;

    /**
     * Not read or written by any code in this class.
     */
    public float scrollPosition;
	/**
	 * Upper-cased without a null check when the country label is built, so it must be non-null by
	 * the time that step runs.
	 */

    public String countryCode;
    /**
     * With no initializer, mulAvatar and mulGender start at 0, while countryCode and mulName start
     * null.
     */
    public int mulAvatar,mulRules;
    public String mulName;


    public int selectedItem = 0;
    public ArrayList<String> optionLabels = null, optionValues = null;
    public ArrayList<TCUIBaseText> labelTexts = null;
    public String selectedName = "";
    public TCUIImageRel logoImage = null;
    public boolean popupShown = false, popupClosing = false;
    public int popupResult = 0;
    public boolean signInPending = false;

    public int mCurrentScore = 0;

    public int selectedOption = 0;

    public boolean onlineRequested = false;
    /**
     * Touch X is divided by scaleX (and touch Y by scaleY) in onTouch, so neither may be zero once
     * touches arrive.
     */

    /**
     * With no initializer, both scale factors are 0.0f by Java default until they are assigned.
     */
    public float scaleX;

    /**
     * With no initializer, both scale factors are 0.0f by Java default until they are assigned.
     */
    public float scaleY;
    public String inviterName = null;
    public String inviteCode = null;
    public String code = null;
    public boolean singleGame = false;
    public int homeIndex = 0;
    public boolean btConnected = false;
    public boolean btServiceStarted = false;
    public boolean wifiPeersFound = false;
    public boolean wifiDiscovering = false;
    public boolean wifiConnecting = false;
    public boolean wifiConnected = false;
    public boolean waitingForOpponent = false;
    public boolean serveSent = false;
    public boolean serveReceived = false;
    /**
     * The three values use -1 as their starting value, and resetPregameState puts them back to it.
     */
    public int playerRoll = -1;
    public int firstPlayer = -1;
    public boolean matchStarted = false;
    public ArrayList<GroupNode> panelGroups = null;
    public SceneElement pregameAvatar = null;
    public boolean wifiMatch = false;
    public boolean subPanelOpen = false;
    public boolean achievementOpened = false;
	public int pointerId;
	
	
	public SceneElement bl_button = null;
	
	public boolean blv_enable = false;
	
	public boolean blbutton_enable = false;
	
	public boolean oldAndroidChecked = false;
	
	public boolean wifiEnabled = false;
	
	public boolean toSend = false;
	
	public boolean wifiActive = false;
	
	public GroupNode main_net = null;
	
	public ArrayList<BaseView> extraButtons = null;
	
	public GroupNode profileInfoBoard = null;
	
	public SceneElement sl5 = null;
	
	public String networkError = "";
	public String lastMessage = "";
	public String countryNameCopy = null;
	public SceneElement wifiButton = null;
	public TCUIBaseText btTitle = null;
	public ArrayList<TCUIBaseText> deviceLabels = null;
	public boolean searching = false;
	public GroupNode settingsBoard = null;

    public int screenWidth = 0;
    public int optionIndex = 0;

    public int gender2Placeholder_unused;
    public TCUIImageRel wifiStartImage = null;
    public boolean wifiRunning = false;

   /**
    * Public constructor.
    */
   public MenuScreen(){
		
      // Both cameras cover a 90 by 160 area and sit at its centre (45, 80), 30 units out, with the
      // far plane at 100. The second block repeats the same size and position through resize
      // before each matrix is rebuilt with update(true).
      boardFront = new Camera2D( ( int ) 90.0f, ( int ) 160.0f );
		
      boardFront.position.set( 45.0f, 80.0f, 30.0f );
      boardFront.far = 100.0f;
		
      boardBack = new Camera2D( ( int ) 90.0f, ( int ) 160.0f );
		
      boardBack.position.set( 45.0f, 80.0f, 30.0f );
      boardBack.far = 100.0f;

      boardFront.resize( 90.0f,  160.0f );
		
      boardFront.position.set( 45.0f, 80.0f, 30.0f );
      boardFront.far = 100.0f;
		
      boardBack.resize( 90.0f, 160.0f );
		
      boardBack.position.set( 45.0f, 80.0f, 30.0f );
      boardBack.far = 100.0f;

      boardFront.update( true );
      boardBack.update( true );

      // Every list is created here, before any builder runs. buildBluetoothLobby and
      // buildOnlineLobby only append to these lists and then read them back by index.
      this.menuButtons = new ArrayList< TCUIBaseText >();
      this.deviceNames = new ArrayList< String >();
      this.cardLabels = new ArrayList< TCUIBaseText >();
      this.btDeviceNames = new ArrayList< String >();
      this.btDeviceAddresses = new ArrayList< String >();

      this.mainButtons = new ArrayList< BaseView >();
      this.cardSlots = new ArrayList< BaseView >();
      this.optionButtons = new ArrayList< BaseView >();
      this.achievementLabels = new ArrayList< BaseView >();

      gameItems = new ArrayList< BaseView >();
      avatarItems = new ArrayList< BaseView >();

      discardSlots = new ArrayList< BaseView >();
      gpMenuLabels = new ArrayList< BaseView >();

      actionButtons = new ArrayList< BaseView >();
      briscolaButtons = new ArrayList< BaseView >();
      profileItems = new ArrayList< BaseView > ();
		
      arrowButtons = new ArrayList< BaseView >();
      achieveItems = new ArrayList< BaseView >();

      cursorPosition = new Vector2( 0.0f, 0.0f );
      gameSettings = new GameSettings();

      //Boards
      homeBoard = new GroupNode(); 
      singlePlayerBoard = new GroupNode();
      waitBoard = new GroupNode();

      wifiLobbyBoard = new GroupNode();

      btBoard = new GroupNode();
      wifiBoard = new GroupNode();

      multiplayerBoard = new GroupNode();
      profileBoard = new GroupNode();
		
      gameSettingsBoard = new GroupNode();
      friendsBoard = new GroupNode();

      achievementGroup = new GroupNode();
      pregameBoard = new GroupNode();

      googlePlayBoard = new GroupNode();
      settingsBoard = new GroupNode();
      profileInfoBoard = new GroupNode();
		
      //Stats
      stats = new PlayerProgress();

      //Adding the boards
      this.boardList = new ArrayList< GroupNode >();
	
      // The insertion order fixes each board's index in boardList, panel by panel (panel 4 has
      // none, so panels above 4 sit one lower): home 0, multiplayer 1, settings 2, single-player
      // setup 3, Wi-Fi 5, Bluetooth 6, profile 7, game settings 8, pregame 9, Google Play 10.
      this.boardList.add( homeBoard );
      this.boardList.add( multiplayerBoard );
      this.boardList.add( settingsBoard );
      this.boardList.add( singlePlayerBoard );
      this.boardList.add( wifiLobbyBoard );
		
      this.boardList.add( btBoard );
      this.boardList.add( profileBoard );

      this.boardList.add( gameSettingsBoard );
      this.boardList.add( pregameBoard );

      this.boardList.add( googlePlayBoard );

      // The profile's three sub-panels: user data, stats and goals.
      this.panelGroups = new ArrayList< GroupNode >();
      this.panelGroups.add( profileInfoBoard );
      this.panelGroups.add( friendsBoard );
      this.panelGroups.add( achievementGroup );

      // Must run before the achievements callback fires, because that callback reads
      // AchievementRegistry.getAchievements().
      AchievementManager.getInstance().initAchievements();
   }

   /**
    * Leaves the room named by roomId, passing the room callbacks of the game's activity. The cast
    * throws ClassCastException if that activity is not a Fenvitec. Clearing onlineGame stops
    * sendToChannel from broadcasting.
    */
   private void leaveRealTimeRoom(){

      Games.RealTimeMultiplayer.leave( this.client.getApiClient(), ( ( Fenvitec ) game.getContext() ).getRoomCallbacks(), roomId );
      onlineGame = false;
  
   }

   /**
    * Clearing kolyGame stops sendToChannel from using forwardMessage, and the listener is then
    * stopped.
    */
   private void cancelInvitation(){
		
      kolyGame = false;
      listener.close();
   }
	
   private void buildBluetoothLobby(){
		
      // The start image sits to the left of the title text at the top of btBoard. The title starts
      // with the network_btbegin string.
      btStartImage = game.getHud().createImage( "btbtn", this.btButton, 
      this.btBoard, new Vector2( 3610.0f, 1290.0f ), 
      new Vector2( 150.0f, 150.0f ) );
		
      this.titleText = game.getHud().createText( "testo", briscolaShader, 
      btBoard, new Vector2( 4050.0f,  1275.0f ), new Vector2( 48.0f, 48.0f ), 
      "justify", "Shonar Bangla", game.getContext().getString( R.string.network_btbegin ) );
		
      // Keeps a copy of the title's starting text in a plain field, beside the label object
      // itself.
      this.bluetoothState = game.getContext().getString( R.string.network_btbegin );

      this.subtitleText = game.getHud().createText( "testo1", briscolaShader, 
      btBoard, new Vector2( 4050.0f,  300.0f ), new Vector2( 96.0f, 96.0f ), 
      "justify", "Shonar Bangla", "-----" );

      this.hintText2 = "-----";
		
      // Row i is placed at y = i * 100 + 450, so the eight rows run from 450 to 1150. For example,
      // row 3 is at 750.
      for( int i = 0; i < 8; i ++ ){

         TCUIBaseText pr1 = game.getHud().createText( "testo1", briscolaShader, 
         btBoard, new Vector2( 4050.0f,  i * 100 + 600 - 150 ), 
         new Vector2( 96.0f, 96.0f ), "justify", "Shonar Bangla",  "-----" );

         this.cardLabels.add( pr1 );
         this.btDeviceNames.add( new String( "-----" ) );
         this.btDeviceAddresses.add( new String( "" ) );
			
         // cardLabels.get(i) is the label just added only if cardLabels was empty before this
         // loop. A second call would keep returning the first call's labels while the lists grow
         // to sixteen.
         game.getHud().addView(cardLabels.get( i ).getLabel(), cardLabels.get( i ));
      }

      game.getHud().addView(this.titleText.getLabel(), this.titleText);
      game.getHud().addView(this.subtitleText.getLabel(), this.subtitleText);
		
   }
	
   /**
    * Binds the deck preview chosen by cardType to texture unit 0 and stores the material as
    * cardPreviewMaterial. It uses whatever briscolaShader holds at call time, so that shader is
    * expected to be assigned first.
    */
   private void createCardPreviewMaterial(){
		
      TextureBinding texBinding = new TextureBinding( 
      getCardPreviewTexture(), 0 );

      cardPreviewMaterial = game.getSceneRegistry().addElement( "cardpreviewmat", this.briscolaShader, texBinding );
		
   }
	
   /**
    * Builds "previews/" plus a file name from cardType and loads it through the texture manager.
    * For example, cardType 2 gives "previews/naplesprev.png". Any value outside 0 to 12 leaves
    * only the folder prefix.
    */
   private Texture getCardPreviewTexture(){
		
      TextureManager tm = game.getTextureManager();
		
      String text = "previews/";
		
      if( cardType == 0 )
         text = text + "pokerprev.png";
		
      if( cardType == 1 )
         text = text + "tuscanprev.png";
		
      if( cardType == 2 )
         text = text + "naplesprev.png";
		
      if( cardType == 3 )
         text = text + "siciprev.png";
		
      if( cardType == 4 )
         text = text + "romaprev.png";
		
      if( cardType == 5 )
         text = text + "piaceprev.png";
		
      if( cardType == 6 )
         text = text + "triesteprev.png";
		
      if( cardType == 7 )
         text = text + "trentoprev.png";
		
      if( cardType == 8 )
         text = text + "lombaprev.png";
		
      if( cardType == 9 )
         text = text + "sardeprev.png";
		
      if( cardType == 10 )
         text = text + "treviprev.png";
		
      if( cardType == 11 )
         text = text + "genovaprev.png";
		
      if( cardType == 12 )
         text = text + "piemonteprev.png";
		
      Texture tex = tm.loadOrGetAsset( text );
		
      return tex;
   }
	
   private Texture getPolarTexture(){
		
      TextureManager tm = game.getTextureManager();
      Texture tex = tm.loadOrGetAsset( "elems/polar2.jpg" );
      return tex;
   }

   /**
    * Unlike the other helpers, this one calls loadAssetTexture with its own key "pregameava" and
    * always uses the unknown-avatar image.
    */
   private Texture getPregameAvatarTexture(){
		
      TextureManager tm = game.getTextureManager();
      Texture tex = 
      tm.loadAssetTexture( "pregameava", "avatars/ava_unk.png" );
		
      return tex;
   }
	
   /**
    * Loads under the key "pregameflag" the same fallback flag image that getFlagTexture uses when
    * a country flag is missing.
    */
   private Texture getPregameFlagTexture(){
		
      TextureManager tm = game.getTextureManager();
      Texture tex = 
      tm.loadAssetTexture( "pregameflag", "flags/flag_unk.png" );
		
      return tex;
   }
	
   private Texture getArrowRightTexture(){
		
      TextureManager tm = game.getTextureManager();
      Texture tex = tm.loadOrGetAsset( "elems/ArrowDX.png" );
      return tex;
   }
	
   private Texture getArrowLeftTexture(){
		
      TextureManager tm = game.getTextureManager();
      Texture tex = tm.loadOrGetAsset( "elems/ArrowSX.png" );
      return tex;
   }
	
   private Texture getProfileFrameTexture(){
		
      TextureManager tm = game.getTextureManager();
      Texture tex = tm.loadOrGetAsset( "elems/frameprof2.png" );
      return tex;
   }
	
   private Texture getAllMalTexture(){
		
      TextureManager tm = game.getTextureManager();
      Texture tex = tm.loadOrGetAsset( "elems/allmal.png" );
      return tex;
   }
	
   private Texture getAllZeroTexture(){
		
      TextureManager tm = game.getTextureManager();
      Texture tex = tm.loadOrGetAsset( "elems/all-0.png" );
      return tex;
   }

   /**
    * Static entry point that only asks the given menu to show its invitation inbox.
    */
   public static void refreshMenu( MenuScreen menu ){
		
      menu.showInvitationInbox();
   }
	
   /**
    * Same pattern as createCardPreviewMaterial, but it picks the image from cardBack and stores
    * the result in cardBackImage.
    */
   private void createRetroPreviewMaterial(){
		
      TextureBinding texBinding = new TextureBinding( 
      getRetroPreviewTexture(), 0 );

      cardBackImage = game.getSceneRegistry().addElement( "retropreviewmat", briscolaShader, texBinding );
   }

   /**
    * getEngine, getNetworkEngine, getGameEngine and getSessionEngine all return the same game
    * field of the given menu.
    */
   public static Engine getEngine( MenuScreen menu ){
		
      return menu.game;
   }
	
   /**
    * cardBack 0, 1 and 2 pick the red, black and blue back previews. For example, 1 gives
    * "previews/retroblaprev.png".
    */
   private Texture getRetroPreviewTexture(){
		
      TextureManager tm = game.getTextureManager();
		
      String text = "previews/";

      if( cardBack == 0 )
         text = text + "retroredprev.png";

      if( cardBack == 1 )
         text = text + "retroblaprev.png";

      if( cardBack == 2 )
         text = text + "retrobluprev.png";
		
      Texture tex = tm.loadOrGetAsset( text );
		
      return tex;
   }

   public static Engine getNetworkEngine( MenuScreen menu ){
		
      return menu.game;
   }
	
   /**
    * Builds the table preview material from tableIndex and stores it in tableImage, bound to
    * texture unit 0.
    */
   private void createTablePreviewMaterial(){
		
      TextureBinding texBinding = new TextureBinding( 
      getTablePreviewTexture(), 0 );

      tableImage = game.getSceneRegistry().addElement( "tablepreviewmat", briscolaShader, texBinding );
   }

   public static Engine getGameEngine( MenuScreen menu ){
		
      return menu.game;
   }
	
   /**
    * tableIndex 0 to 4 pick the azure, blue, green, red and wood previews. For example, 4 gives
    * "previews/woodprev.png".
    */
   private Texture getTablePreviewTexture(){

      TextureManager tm = game.getTextureManager();
		
      String text = "previews/";

      if( tableIndex == 0 )
         text = text + "azureprev.png";

      if( tableIndex == 1 )
         text = text + "bluprev.png";
	
      if( tableIndex == 2 )
         text = text + "greenprev.png";
		
      if( tableIndex == 3 )
         text = text + "redprev.png";

      if( tableIndex == 4 )
         text = text + "woodprev.png";

      Texture tex = tm.loadOrGetAsset( text );

      return tex;
   }

   public static Engine getSessionEngine( MenuScreen menu ){
		
      return menu.game;
   }
	
   /**
    * Any avatarGender other than 0 selects the "fem" images. The number is appended unpadded, so
    * 12 gives "avatars/mal12.png" or "avatars/fem12.png".
    */
   private Texture getAvatarTexture(){

      TextureManager tm = game.getTextureManager();
		
      String fName = "";
		
      if( avatarGender == 0 )
         fName = "avatars/mal";
      else
          fName = "avatars/fem";

      fName += Integer.toString( avatarNumber ) + ".png";

      Texture tex = tm.loadOrGetAsset( fName );
      return tex;
   }

   /**
    * If countryCode2 is null, string concatenation produces "flags/null.png". The unknown flag is
    * used only when the first load returns null.
    */
   private Texture getFlagTexture(){
		
      TextureManager tm = game.getTextureManager();
		
      Texture tex = tm.loadOrGetAsset( "flags/" + countryCode2 + ".png" );
      if( tex == null )
         tex = tm.loadOrGetAsset( "flags/flag_unk.png" );

      return tex;	
   }
	
   /**
    * Same layout as the Bluetooth lobby, placed on wifiLobbyBoard. It appends to menuButtons and
    * deviceNames, and the same empty-list rule applies to menuButtons.get(i).
    */
   private void buildOnlineLobby(){
		
      this.countryText = game.getHud().createText( "testo", briscolaShader, 
      wifiLobbyBoard, new Vector2( 2250.0f,  2875.0f ),  
      new Vector2( 48.0f, 48.0f ), "justify", "Shonar Bangla", 
      game.getContext().getString( R.string.network_ready ) );
		
      this.networkStatus = game.getContext().getString( R.string.network_ready );

      this.onlineStatusLabel = game.getHud().createText( "testo1", briscolaShader, 
      wifiLobbyBoard, new Vector2( 2250.0f,  1900.0f ), new Vector2( 96.0f, 96.0f ), 
      "justify", "Shonar Bangla", "-----" );

      this.greeting = "-----";
		
      // Row i sits at y = i * 100 + 2050, so the rows run from 2050 (i = 0) to 2750 (i = 7), below
      // the status label at 1900.
      for( int i = 0; i < 8; i ++ ){

         TCUIBaseText pr1 = game.getHud().createText( "testo1", briscolaShader, 
         wifiLobbyBoard, new Vector2( 2250.0f,  i * 100 + 600 + 1600 - 150 ), 
         new Vector2( 96.0f, 96.0f ), "justify", "Shonar Bangla",  "-----" );

         this.menuButtons.add( pr1 );
         this.deviceNames.add( new String( "-----" ) );
			
         game.getHud().addView(menuButtons.get( i ).getLabel(), menuButtons.get( i ));
      }

      game.getHud().addView(this.countryText.getLabel(), this.countryText);
      game.getHud().addView(this.onlineStatusLabel.getLabel(), this.onlineStatusLabel);

      // The Wi-Fi logo, as the Bluetooth lobby shows its own.
      this.background = game.getHud().createImage( "wifibtn", this.wifiButton,
      wifiLobbyBoard, new Vector2( 1810.0f, 2890.0f ), 
      new Vector2( 150.0f, 150.0f ) );
		
   }
	
   /**
    * Rewrites the odd and upper entries of gpMenuLabels with localized strings. flushMesh is
    * called after each setText so the change is drawn. The list needs at least 11 elements, and
    * those indices must hold TCUIBaseText, or get or the cast throws.
    */
   private void updateMultiplayerLabels(){
		
      TCUIBaseText pr2 = ( TCUIBaseText ) this.gpMenuLabels.get( 1 );
      pr2.setText( game.getContext().getString( R.string.menu_gp_lead ) );
      pr2.flushMesh( game );
		
      pr2 = ( TCUIBaseText ) this.gpMenuLabels.get( 3 );
      pr2.setText( game.getContext().getString( R.string.menu_gp_achis ) );
      pr2.flushMesh( game );

      pr2 = ( TCUIBaseText ) this.gpMenuLabels.get( 5 );
      pr2.setText( game.getContext().getString( R.string.menu_gp_leave ) );
      pr2.flushMesh( game );
		
      pr2 = ( TCUIBaseText ) this.gpMenuLabels.get( 8 );
      pr2.setText( game.getContext().getString( R.string.menu_gp_quick ) );
      pr2.flushMesh( game );

      pr2 = ( TCUIBaseText ) this.gpMenuLabels.get( 10 );
      pr2.setText( game.getContext().getString( R.string.menu_gp_friend ) );
      pr2.flushMesh( game );

   }
	
   /**
    * Needs at least 14 entries in mainButtons. Indices 2, 4, 6, 8, 10 and 13 must be text
    * elements, and each is re-rendered with flushMesh after its text changes.
    */
   private void updateMainMenuLabels(){

      TCUIBaseText pr2 = ( TCUIBaseText ) this.mainButtons.get( 2 );
      pr2.setText( game.getContext().getString( R.string.menu_single ) );
      pr2.flushMesh( game );
		
      pr2 = ( TCUIBaseText ) this.mainButtons.get( 4 );
      pr2.setText( game.getContext().getString( R.string.menu_multi ) );
      pr2.flushMesh( game );

      pr2 = ( TCUIBaseText ) this.mainButtons.get( 6 );
      pr2.setText( game.getContext().getString( R.string.menu_pro ) );
      pr2.flushMesh( game );
		
      pr2 = ( TCUIBaseText ) this.mainButtons.get( 8 );
      pr2.setText( game.getContext().getString( R.string.menu_set ) );
      pr2.flushMesh( game );

      pr2 = ( TCUIBaseText ) this.mainButtons.get( 10 );
      pr2.setText( game.getContext().getString( R.string.menu_tut ) );
      pr2.flushMesh( game );
		
      TCUIBaseText abl = ( TCUIBaseText ) this.mainButtons.get( 13 );
      abl.setText( game.getContext().getString( R.string.more_apps ) );
      abl.flushMesh( game );
		
   }
	
   /**
    * Updates cardSlots indices 1, 3, 5 and 7, so the list needs at least 8 entries, all of them
    * TCUIBaseText.
    */
   private void updateMultiplayerMenuLabels(){
		
      TCUIBaseText pr3 = ( TCUIBaseText ) this.cardSlots.get( 1 );
      pr3.setText( game.getContext().getString( R.string.menu_m_gp ) );
      pr3.flushMesh( game );
		
      pr3 = ( TCUIBaseText ) this.cardSlots.get( 3 );
      pr3.setText( game.getContext().getString( R.string.menu_m_bt ) );
      pr3.flushMesh( game );

      pr3 = ( TCUIBaseText ) this.cardSlots.get( 5 );
      pr3.setText( game.getContext().getString( R.string.menu_m_wifi ) );
      pr3.flushMesh( game );
		
      pr3 = ( TCUIBaseText ) this.cardSlots.get( 7 );
      pr3.setText( game.getContext().getString( R.string.menu_m_online ) );
      pr3.flushMesh( game );
		
   }
	
   /**
    * Updates briscolaButtons indices 2, 4 and 6, so at least 7 entries are needed.
    */
   private void updateProfileLabels(){
		
      TCUIBaseText pr5 = ( TCUIBaseText ) this.briscolaButtons.get( 2 );
      pr5.setText( game.getContext().getString( R.string.menu_pr_usr ) );
      pr5.flushMesh( game );
		
      pr5 = ( TCUIBaseText ) this.briscolaButtons.get( 4 );
      pr5.setText( game.getContext().getString( R.string.menu_pr_stats ) );
      pr5.flushMesh( game );

      pr5 = ( TCUIBaseText ) this.briscolaButtons.get( 6 );
      pr5.setText( game.getContext().getString( R.string.menu_pr_goals ) );
      pr5.flushMesh( game );
		
   }
   
   /**
    * Routing order matters. kolyGame is checked first, so if it is set together with onlineGame,
    * forwardMessage wins. The two network paths apply only when localMulti is -1.
    */
   private void sendToChannel( String str ){
      
      if ( kolyGame && localMulti == -1 ){
         
         forwardMessage( str );

      }
      else if ( onlineGame && localMulti == -1 ){
         
         broadcastMessage( str );
         
      }else{
         
         // localMulti 0 sends over the Wi-Fi link and 1 over the Bluetooth link. Any other value,
         // including -1 with neither flag set, sends nothing and reports nothing.
         if ( localMulti == 0 ){
            
            game.getConnectionManager().getSocket().sendMessage2( str );
            
         }else if ( localMulti == 1 ){
            
            game.getConnectionManager().getBluetooth().send( str );
            
         }
         
      }
      
   }

/*
 * Holds the state of the game's main menu and keeps its widgets, textures and saved settings in
 * step with that state. Index fields such as cardType, tableIndex, cardBack, difficulty and
 * avatarIndex are read by the update methods, which turn them into texture paths or localized
 * label text on widgets picked by fixed list positions. The save methods write groups of these
 * fields to the "game" preferences. Network callbacks drive a Wi-Fi peer flow through discovery,
 * device listing, connecting to panel 9 and disconnecting, while private helpers start Google Play
 * Games real-time matches. Several lifecycle hooks re-run the same panel-9 layout and turn reset.
 */


    /**
     * shows the invitation inbox so the player can pick a game to join
     */
    private void showInvitationInbox() {
        // The inbox result comes back to the activity's onActivityResult under request code 16007.
        Intent intent = Games.Invitations.getInvitationInboxIntent(client
                .getApiClient());
        ((Fenvitec) game.getContext()).startActivityForResult(intent, 16007);
    }

    /**
     * launch a UI to pick players to play with
     */
    private void showOpponentSelect() {
        // The min and max arguments of 1 and 1 limit the picker to exactly one opponent, and the
        // choice is returned under request code 16006.
        Intent intent = Games.RealTimeMultiplayer.getSelectOpponentsIntent(
                client.getApiClient(), 1, 1);
        ((Fenvitec) game.getContext()).startActivityForResult(intent, 16006);

    }

    /**
     * create a room with an activated automatch
     */
    private void createAutoMatch() {
        Bundle autoMatchCriteria = null;

        // Asks automatch for one opponent at minimum and at most, with an exclusive bit mask of 0.
        autoMatchCriteria = RoomConfig.createAutoMatchCriteria(1, 1, 0);

        // The builder comes from the activity's room callbacks, so the room events of this match
        // are sent to that object, not to this screen.
        RoomConfig.Builder builder = ((Fenvitec) game.getContext())
                .getRoomCallbacks().createRoomConfigBuilder();
        builder.setAutoMatchCriteria(autoMatchCriteria);

        RoomConfig roomConfig = builder.build();

        Games.RealTimeMultiplayer.create(client.getApiClient(), roomConfig);
    }

    /**
     * Only the odd positions 1, 3, 5 and 7 of optionButtons are given text here. Each label gets
     * its string, then refresh is called with the game.
     */
    private void setSettingsLabels() {

        TCUIBaseText text = (TCUIBaseText) optionButtons.get(1);
        text.setText(game.getContext().getString(R.string.menu_s_game));
        text.flushMesh(game);
        text = (TCUIBaseText) optionButtons.get(3);
        text.setText(game.getContext().getString(R.string.menu_s_audio));
        text.flushMesh(game);
        text = (TCUIBaseText) optionButtons.get(5);
        text.setText(game.getContext().getString(R.string.menu_s_sfx));
        text.flushMesh(game);

        text = (TCUIBaseText) optionButtons.get(7);
        text.setText(game.getContext().getString(R.string.menu_s_about));
        text.flushMesh(game);
    }

    private void setSingleLabel() {
        // Position 3 of gameItems is taken to be the start label; refresh is called after the text
        // is set.
        TCUIBaseText text = (TCUIBaseText) gameItems.get(3);
        text.setText(game.getContext().getString(R.string.menu_single_start));
        text.flushMesh(game);
    }

    private void updateCardPreview() {

        // Each cardType from 0 to 12 adds one preview file to this folder prefix. For any other
        // value the name stays the bare prefix, and that is what reaches setTexture.
        String textureName = "previews/";

        if(cardType == 0) {
            textureName += "pokerprev.png";
        } else if(cardType == 1) {
            textureName += "tuscanprev.png";
        } else if(cardType == 2) {
            textureName += "naplesprev.png";
        } else if(cardType == 3) {
            textureName += "siciprev.png";
        } else if(cardType == 4) {
            textureName += "romaprev.png";
        } else if(cardType == 5) {
            textureName += "piaceprev.png";
        } else if(cardType == 6) {
            textureName += "triesteprev.png";
        } else if(cardType == 7) {
            textureName += "trentoprev.png";
        } else if(cardType == 8) {
            textureName += "lombaprev.png";
        } else if(cardType == 9) {
            textureName += "sardeprev.png";
        } else if(cardType == 10) {
            textureName += "treviprev.png";
        } else if(cardType == 11) {
            textureName += "genovaprev.png";
        } else if(cardType == 12) {
            textureName += "piemonteprev.png";
        }



        /*
        * SHOW CARD PREVIEW
         */


        game.getTextureManager().reloadAsset(cardPreviewMaterial.constraints.frames.get(0).texture, textureName);
    }

    private void updateGenderImage() {
        // A gender of 0 shows the male image, and any other value shows the female one.
        if(gender == 0) {
            game.getTextureManager().reloadAsset(avatarModel.constraints.frames.get(0).texture, "elems/allmal.png");
        } else {
            game.getTextureManager().reloadAsset(avatarModel.constraints.frames.get(0).texture, "elems/allfem.png");
        }
    }

    private void updateAllIcon() {
        // The index goes straight into the file name: allIconIndex 3 gives "elems/all-3.png".
        game.getTextureManager().reloadAsset(avatarImage.constraints.frames.get(0).texture, "elems/all-" +  Integer.toString(allIconIndex) + ".png");
    }

    private void updateCardBack() {
        // The checks are separate ifs on one value, so at most one adds a file. Values outside 0
        // to 2 leave only the folder prefix.
        String textureName = "previews/";
        if(cardBack == 0) {
            textureName += "retroredprev.png";
        }
        if(cardBack == 1) {
            textureName += "retroblaprev.png";
        }
        if(cardBack == 2) {
            textureName += "retrobluprev.png";
        }

        game.getTextureManager().reloadAsset(cardBackImage.constraints.frames.get(0).texture, textureName);
    }

    private void updateTableImage() {
        // Same pattern as updateCardBack, for table indices 0 to 4.
        String textureName = "previews/";
        if(tableIndex == 0) {
            textureName += "azureprev.png";
        }
        if(tableIndex == 1) {
            textureName += "bluprev.png";
        }
        if(tableIndex == 2) {
            textureName += "greenprev.png";
        }
        if(tableIndex == 3) {
            textureName += "redprev.png";
        }
        if(tableIndex == 4) {
            textureName += "woodprev.png";
        }

        game.getTextureManager().reloadAsset(tableImage.constraints.frames.get(0).texture, textureName);
    }

    private void updateAvatarImage() {
        // An avatarGender of 0 means male and any other value female. For example, gender 1 with
        // number 7 gives "avatars/fem7.png".
        String textureName = (avatarGender==0) ? "avatars/mal" : "avatars/fem";
        textureName += Integer.toString(avatarNumber);
        textureName += ".png";
        game.getTextureManager().reloadAsset(allIcon.constraints.frames.get(0).texture, textureName);
    }

    private void updateNameLabel() {
        // Names up to 35 characters are kept whole. A 40-character name becomes its first 32
        // characters plus "..", so 34 characters. countryName must be non-null.
        if(countryName.length() > 35) {
            countryName = countryName.substring(0, 32) + "..";
        }
        TCUIBaseText text = (TCUIBaseText) profileItems.get(4);
        text.setText(countryName);
        // The second label is found by counting back from the end of actionButtons: with 20
        // buttons it is position 14. Neither label is refreshed after setText here.
        text = (TCUIBaseText) actionButtons.get(actionButtons.size()-6);
        text.setText(countryName);
    }

    private void updateFlagImage() {
        // The country code goes straight into the path, so "it" gives "flags/it.png".
        game.getTextureManager().reloadAsset(flagImage.constraints.frames.get(0).texture, "flags/" + countryCode2 + ".png");
    }


    @Override
    public void onEnter2() {
        super.onEnter2();
    }

    public void refreshBluetoothState() {
        // A null Bluetooth object is shown the same way as an adapter that is turned off. When
        // Bluetooth is on, neither string is changed.
        if(game.getConnectionManager().getBluetooth() == null) {
            bluetoothButtonText = game.getContext().getString(R.string.menu_bt_enable);
            bluetoothState = game.getContext().getString(R.string.menu_bt_state_disabled);
        } else if(!game.getConnectionManager().getBluetooth().isEnabled()) {
            bluetoothButtonText = game.getContext().getString(R.string.menu_bt_enable);
            bluetoothState = game.getContext().getString(R.string.menu_bt_state_disabled);
        }
    }

    @Override
    public void onTick() {
        super.onTick();
        // Panel 9 is the panel connectToPeer opens. The same check and turn reset also run in
        // onStep, onPause2, onResume2 and onDisconnected.
        if(currentPanel == 9)
            applyModeLayout();

        resetPregameState();
    }

    public void updateDifficultyText() {
        // Position 12 of gameItems holds the difficulty label. Values 0 to 3 get their own
        // strings, and every other value, 4 included, falls to the last one.
        TCUIBaseText text = (TCUIBaseText) gameItems.get(12);
        if(difficulty == 0) {
            text.setText(game.getContext().getString(R.string.menu_gl_nb));
        } else if(difficulty == 1) {
            text.setText(game.getContext().getString(R.string.menu_gl_ea));
        } else if (difficulty == 2) {
            text.setText(game.getContext().getString(R.string.menu_gl_me));
        } else if(difficulty == 3) {
            text.setText(game.getContext().getString(R.string.menu_gl_hd));
        } else {
            text.setText(game.getContext().getString(R.string.menu_gl_ch));
        }
    }

    @Override
    public void onStep() {
        super.onStep();
        if(currentPanel == 9)
            applyModeLayout();

        resetPregameState();
    }

    public void updateGamesToWin() {
        // Position 11 of gameItems shows the plain number, for example "11" at the default.
        TCUIBaseText text = (TCUIBaseText) gameItems.get(11);
        text.setText(Integer.toString(gamesToWin));
    }


    @Override
    public void onHide() {
        super.onHide();
        // Called after the base class has handled the hide.
        showConnecting();
    }

    public void updateSoundText() {
        // Positions 19 and 20 of gameItems show yes or no for rebelloEnabled and napulaEnabled.
        TCUIBaseText text = (TCUIBaseText) gameItems.get(19);
        if(rebelloEnabled) {
            text.setText(game.getContext().getString(R.string.menu_gx_yes));
        } else {
            text.setText(game.getContext().getString(R.string.menu_gx_no));
        }

        text = (TCUIBaseText) gameItems.get(20);
        if(napulaEnabled) {
            text.setText(game.getContext().getString(R.string.menu_gx_yes));
        } else {
            text.setText(game.getContext().getString(R.string.menu_gx_no));
        }
    }


    @Override
    public void onPause2() {
        super.onPause2();
        // The listener is told about the pause before the panel-9 layout and turn reset run.
        listener.close();
        if(currentPanel == 9)
            applyModeLayout();

        resetPregameState();

    }

    public void refreshAllTexts() {
        // The three label updates run before resetState, so they see the field values from before
        // that reset.
        updateGamesToWin();
        updateDifficultyText();
        updateSoundText();

        resetOpponentInfo();
    }

    @Override
    public void onResume2() {

        // Unlike the other lifecycle overrides here, this one does not call super before applying
        // the layout.
        if(currentPanel == 9)
            applyModeLayout();

        resetPregameState();

    }


    @Override
    public void onBackPressed() {
        // Back and menu both only raise exitRequested and clear the shared static handled flag in
        // GameScreen. The exit itself is left to code that reads the flag.
        exitRequested = true;
        GameScreen.handled = false;
    }

    public void updateAchievements() {

        // achieveItems must have at least as many entries as the manager reports, and position i
        // in that list must match achievement i.
        for(int i=0;i<AchievementManager.getInstance().getCount();i++) {

            if(AchievementManager.getInstance().getAchievement(i).unlocked) {

                game.getTextureManager().reloadAsset(((TCUIImageRel)achieveItems.get(i)).getMaterial().constraints.frames.get(0).texture, "achieve/" + AchievementManager.getInstance().getAchievement(i).key + ".png");


            } else {

                // A locked achievement uses its icon name plus "g": an icon "x" loads
                // "achieve/x.png" when unlocked and "achieve/xg.png" when locked.
                game.getTextureManager().reloadAsset(((TCUIImageRel)achieveItems.get(i)).getMaterial().constraints.frames.get(0).texture, "achieve/" + AchievementManager.getInstance().getAchievement(i).key + "g" + ".png");

            }

        }
    }


    @Override
    public void onMenuPressed() {
        exitRequested = true;
        GameScreen.handled = false;
    }


    public void updateSelector() {

        // The highlight is cleared from every item first, so only the current panel and maybe the
        // pending one are left selected.
        for(int i=0;i<boardList.size();i++) {
            boardList.get(i).setVisible(false);
        }

        // Panel numbers above 4 are shifted down by one: panel 6 maps to item 5, and panels 4 and
        // 5 both map to item 4.
        if(currentPanel > 4) {
            boardList.get(currentPanel-1).setVisible(true);
        } else {
            boardList.get(currentPanel).setVisible(true);
        }

        if(pendingIndex == -1) {
            return;
        }

        // If the animator is still running, the pending item stays highlighted and isAnimating is
        // set. The first call after it stops only clears isAnimating and still highlights. The
        // next call drops pendingIndex and returns.
        if(!panelMover.isRunning()) {
            if(isAnimating) {
                isAnimating = false;
            } else {
                pendingIndex  = -1;
                return;
            }
        } else {
            isAnimating = true;
        }

        if(pendingIndex > 4)
             boardList.get(pendingIndex-1).setVisible(true);
        else boardList.get(pendingIndex).setVisible(true);
    }

    public void updateStats() {
        String label = "";

        // Pages 0 to 4 are the single-player difficulties, reusing the difficulty strings and
        // indexing the per-difficulty stats arrays. Page 5 shows local multiplayer and page 6
        // online play.
        if(avatarIndex <= 4) {
            label = game.getContext().getString(R.string.menu_gl_nb);
            if(avatarIndex == 1)
                label = game.getContext().getString(R.string.menu_gl_ea);
            else if(avatarIndex == 2)
                label = game.getContext().getString(R.string.menu_gl_me);
            else if(avatarIndex == 3)
                label = game.getContext().getString(R.string.menu_gl_hd);
            else if(avatarIndex == 4)
                label = game.getContext().getString(R.string.menu_gl_ch);


            TCUIBaseText text = (TCUIBaseText) arrowButtons.get(2);
            text.setText(game.getContext().getString(R.string.menu_st_single));
            text = (TCUIBaseText) arrowButtons.get(3);
            text.setText(label);

            text = (TCUIBaseText) arrowButtons.get(4);
            text.setText(game.getContext().getString(R.string.menu_st_tgames)
                    + " " + Integer.toString(stats.singleGames[avatarIndex]));
            text = (TCUIBaseText) arrowButtons.get(5);
            text.setText(game.getContext().getString(R.string.menu_st_won)
                    + " " + Integer.toString(stats.singleGamesWon[avatarIndex]));

            text = (TCUIBaseText) arrowButtons.get(6);
            text.setText(game.getContext().getString(R.string.menu_st_lost)
                    + " " + Integer.toString(stats.singleGamesLost[avatarIndex]));

            text = (TCUIBaseText) arrowButtons.get(7);
            // Every page adds stats.achiScore to its points. For example, singlePoints[2] of 120
            // and an achiScore of 30 show 150.
            text.setText(game.getContext().getString(R.string.menu_st_points)
                    + " " + Integer.toString(stats.singlePoints[avatarIndex] + stats.achiScore));
        } else {
            // For pages above 6, only the header at position 2 is set, to the online label, and
            // positions 3 to 7 keep their old text.
            label = game.getContext().getString(R.string.menu_st_online);

            if(avatarIndex == 5) {
                label = game.getContext().getString(R.string.menu_st_multi);
            }

            TCUIBaseText text = (TCUIBaseText) arrowButtons.get(2);
            text.setText(label);

            if(avatarIndex == 5) {
                text = (TCUIBaseText) arrowButtons.get(3);
                // Multiplayer pages have no difficulty, so the subtitle row is emptied.
                text.setText("");
                text = (TCUIBaseText) arrowButtons.get(4);
                text.setText(game.getContext().getString(R.string.menu_st_tgames)
                        + " " + Integer.toString(stats.multiGames));

                text = (TCUIBaseText) arrowButtons.get(5);
                text.setText(game.getContext().getString(R.string.menu_st_won)
                        + " " + Integer.toString(stats.multiGamesWon));


                text = (TCUIBaseText) arrowButtons.get(6);
                text.setText(game.getContext().getString(R.string.menu_st_lost)
                        + " " + Integer.toString(stats.multiGamesLost));

                text = (TCUIBaseText) arrowButtons.get(7);
                text.setText(game.getContext().getString(R.string.menu_st_points)
                        + " " + Integer.toString(stats.multiPoints + stats.achiScore));

            } else if(avatarIndex == 6) {
                text = (TCUIBaseText) arrowButtons.get(3);
                text.setText("");
                text = (TCUIBaseText) arrowButtons.get(4);
                text.setText(game.getContext().getString(R.string.menu_st_tgames)
                        + " " + Integer.toString(stats.onlineGames));

                text = (TCUIBaseText) arrowButtons.get(5);
                text.setText(game.getContext().getString(R.string.menu_st_won)
                        + " " + Integer.toString(stats.onlineGamesWon));


                text = (TCUIBaseText) arrowButtons.get(6);
                text.setText(game.getContext().getString(R.string.menu_st_lost)
                        + " " + Integer.toString(stats.onlineGamesLost));

                text = (TCUIBaseText) arrowButtons.get(7);
                text.setText(game.getContext().getString(R.string.menu_st_points)
                        + " " + Integer.toString(stats.onlinePoints + stats.achiScore));

            }
        }
    }



    @Override
    public void onDiscoverStart() {
        // Clearing connecting lets connectToPeer run again after a new discovery starts.
        connecting = false;
        discoverText = game.getContext().getString(R.string.network_discover);
        networkStatus = game.getContext().getString(R.string.network_ready);
    }

    public void savePrefs() {
        // apply writes the two audio flags to memory at once and to disk in the background.
        // saveGameSettings writes the same keys again.
        SharedPreferences.Editor editor = game.getPreferences("game").edit();
        editor.putBoolean("music", musicOn);
        editor.putBoolean("sfx", sfxOn);
        editor.apply();
    }

    @Override
    public void connectToPeer() {

        // A second call while a connection is already under way returns without changing any
        // state.
        if(connecting) {
            // failsafe
            return;
        }

        connecting = true;

        discoverText = game.getContext().getString(R.string.network_disconnect);

        // Shows the peer's name when the Wi-Fi layer has one, and otherwise a general connecting
        // message.
        if(game.getConnectionManager().getWifiDirect().hasConnectingDevice())
            networkStatus = game.getContext().getString(R.string.network_connwith)
                    + " " + game.getConnectionManager().getWifiDirect().getConnectingDeviceName();
        else networkStatus = game.getContext().getString(R.string.network_conn);

        // The connection only starts once the Wi-Fi group exists. The service starts first, then
        // role 1 runs the server and any other role connects to the group owner's address. Without
        // a group, the status and panel still change below.
        if(game.getConnectionManager().getWifiDirect().isGroupFormed()) {
            game.getConnectionManager().getSocket().startService2(FenvitecService.class);
            if(game.getConnectionManager().getWifiDirect().getGroupRole() == 1)
                game.getConnectionManager().getSocket().startServer();
            else game.getConnectionManager().getSocket().connectToGroupOwner(
                    game.getConnectionManager().getWifiDirect().getGroupOwnerAddress());
        }

        disconnecting = true;

        // animate to pregame
        cursorPosition.x = 405.0F;
        // With the default boardHeight of 160 this is 160 - 80 - 160 = -80, so the animator
        // scrolls to (405, -80).
        cursorPosition.y = 160.0F - (boardHeight/2.0F) - 160.0F;
        panelMover.moveTo(cursorPosition);

        // Panel 9 is the state the lifecycle hooks check before calling applyModeLayout.
        setCurrentPanel(9);

        previewShown = true;

        // The pregame flags are reset for the new connection attempt; the handshake runs on both
        // ends of the group, the owner's too.
        okSent = false;
        waitingForOpponent = true;


        pregameStatus = game.getContext().getString(R.string.pregame_conn);

    }


    public void saveGameSettings() {

        // Writes every game option under its own key in the shared "game" preferences, using apply
        // so the write to disk happens in the background.
        SharedPreferences.Editor editor = game.getPreferences("game").edit();
        editor.putInt("gamestowin", gamesToWin);
        editor.putInt("difficulty", difficulty);
        editor.putInt("cardtype", cardType);
        editor.putInt("cardback", cardBack);
        editor.putInt("table", tableIndex);
        editor.putInt("loc_multi", localMulti);
        editor.putBoolean("kolygame", kolyGame);
        editor.putBoolean("onlgame", onlineGame);
        editor.putBoolean("music", musicOn);
        editor.putBoolean("sfx", sfxOn);
        editor.putBoolean("rebello", rebelloEnabled);
        editor.putBoolean("napula", napulaEnabled);
        editor.apply();

    }

    @Override
    public void onWifiDisabled() {
        networkStatus = game.getContext().getString(R.string.network_wifidisabled);
        // Clears flagLoaded only; frameLoaded keeps whatever onWifiEnabled set. The Wi-Fi layer is
        // also turned off.
        flagLoaded = false;
        game.getConnectionManager().getWifiDirect().setReady(false);
    }

    public void saveMultiSettings() {
        SharedPreferences.Editor editor = game.getPreferences("game").edit();

        editor.putInt("mul_avatar", mulAvatar);
        editor.putInt("mul_gender", mulGender);
        editor.putInt("mul_rules", mulRules);
        editor.putString("mul_flag", countryCode);
        editor.putString("mul_name", mulName);
        editor.putInt("loc_multi", localMulti);
        editor.putBoolean("kolygame", kolyGame);
        editor.putBoolean("onlgame", onlineGame);
        editor.putInt("server_multi", serverMulti);

        // commit writes to disk synchronously and returns whether it worked, unlike the apply
        // calls in the other save methods.
        editor.commit();

    }

    @Override
    public void onDisconnected() {
        // Runs the same panel-9 layout and turn reset as the lifecycle hooks, then stops the
        // connection and Wi-Fi. Clearing connecting lets connectToPeer run again.
        if(currentPanel == 9)
            applyModeLayout();

        resetPregameState();

        connecting = false;
        game.getConnectionManager().getSocket().stopService2();
        game.getConnectionManager().getWifiDirect().setReady(false);
        discoverText = game.getContext().getString(R.string.network_discover);
        networkStatus = game.getContext().getString(R.string.network_ready);
    }

    public void savePlayerSettings() {
        SharedPreferences.Editor editor = game.getPreferences("game").edit();

        // The player profile is kept under "pl_" keys, apart from the "mul_" keys written by
        // saveMultiSettings.
        editor.putInt("pl_avatar", avatarNumber);
        editor.putInt("pl_gender", avatarGender);
        editor.putString("pl_flag", countryCode2);
        editor.putString("pl_name", playerName);

        editor.apply();

    }

    @Override
    public void onWifiEnabled() {
        networkStatus = game.getContext().getString(R.string.network_wifienabled);
        frameLoaded = true;
        flagLoaded = true;
    }

    @Override
    public void onWifiNoDevice() {
        networkStatus = game.getContext().getString(R.string.network_wifinodev);

    }

    @Override
    public void updateNetworkName () {
        // The assignment inside the test stores the device name and checks it for null in one
        // step. If there is no name, the device address is shown instead.
        if((greeting = game.getConnectionManager().getWifiDirect().getThisDeviceName()) == null) {
            greeting = game.getConnectionManager().getWifiDirect().getThisDeviceAddress();
        }
    }

    @Override
    public void onDevicesFound() {
        String old = "";

        int i;
        int maxdev = 0;


        // At most eight peers are copied into the fixed slots, and a peer with no name shows its
        // address. With 10 peers, only the first 8 appear and the count reads 8.
        for(i=0;i<game.getConnectionManager().getWifiDirect().getPeerCount();i++) {
            if(maxdev<8) {
                old = deviceNames.get(maxdev);
                String device = game.getConnectionManager().getWifiDirect().getPeerName(i);
                if(device == null) {
                    device = game.getConnectionManager().getWifiDirect().getPeerAddress(i);
                }
                deviceNames.set(maxdev, device);
                maxdev++;
            }
        }

        // display the devices found
        networkStatus = game.getContext().getString(R.string.network_wififound)
                + " " + Integer.toString(maxdev) + " "
                + game.getContext().getString(R.string.network_wififoundtwo);

        // Slots after the last peer are filled with dashes so old names do not stay. For example,
        // 3 peers fill slots 0 to 2, and slots 3 to 7 show "-----".
        for(i=maxdev;i<8;i++) {
            old = deviceNames.get(i);
            deviceNames.set(i, "-----");

        }
    }

/*
 * Drives the game's main menu: it turns touches into setting changes, panel switches and dialogs,
 * and copies text from background work into labels. Touch handlers check one button at a time with
 * hitTest. A hit changes a field, saves the matching settings, refreshes a label, and sometimes
 * moves the cursor with panelMover.moveTo and calls setCurrentPanel. Network and Bluetooth code
 * drop one-shot strings into fields, and the update methods move them into labels only while their
 * panel is showing or pending. dialogOpen2 is set while a dialog is open, and the back buttons
 * check it before acting.
 */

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
            resetWifiState();
            resetPregameState();
        } else if (localMulti == 1)
        {
            activateScene();
            resetBluetoothState();
            resetPregameState();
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
            panelMover.moveTo(cursorPosition);

            return;
        }

        if (onlineGame && localMulti == -1) {
            leaveRealTimeRoom();
            cursorPosition.x = 225.0f;
            cursorPosition.y = 160.0f - boardHeight / 2.0f + 160.0f;
            setCurrentPanel(10);
            panelMover.moveTo(cursorPosition);
            return;
        }

        if (localMulti == 0)
        {
            cursorPosition.x = 225.0f;
            cursorPosition.y = 160.0f - boardHeight / 2.0f - 160.0f;
            setCurrentPanel(5);
            resetScenes();
            resetWifiState();
        } else if (localMulti == 1)
        {
            cursorPosition.x = 405.0f;
            cursorPosition.y = 160.0f - boardHeight / 2.0f;
            setCurrentPanel(6);
            activateScene();
            resetBluetoothState();
        }


        // Reached for every localMulti value outside the early-return branches. If localMulti is
        // neither 0 nor 1, the cursor goes back to its last target and the panel is left
        // unchanged.
        panelMover.moveTo(cursorPosition);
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
     * The pregame handshake on panel 9, a step per frame: "OK^" each second until it is answered,
     * then this side's profile and roll ("SERV^n") once, the opponent's profile shown when it has
     * come (the Ready button waits for it), and the match once both sides are ready, the higher
     * roll serving (dealing first).
     */
    public void updatePregame() {
        if (!waitingForOpponent || currentPanel != 9) {
            return;
        }
        if (!okSent) {
            // A new link: the profile and roll go out again once it is answered.
            serveSent = false;
            if (elapsedTime <= 0.0f) {
                sendToChannel("OK^");
            }
            elapsedTime = elapsedTime >= 1000.0f ? 0.0f : elapsedTime + frameTime;
            return;
        }
        if (!serveSent) {
            playerRoll = new Random().nextInt(1000000);
            sendToChannel(playerName.replace("%", "") + "%" + countryCode2 + "%" + avatarGender + "%" + avatarNumber + "%"
                    + ((rebelloEnabled ? 1 : 0) + (napulaEnabled ? 2 : 0)));
            sendToChannel("SERV^" + playerRoll);
            serveSent = true;
        }
        // parseProfile sets btEnabled when the opponent's profile has come.
        if (btEnabled) {
            btEnabled = false;
            ((TCUIBaseText) actionButtons.get(actionButtons.size() - 3)).setText(truncate(mulName));
            ((TCUIBaseText) actionButtons.get(actionButtons.size() - 5)).setText(
                    new Locale("", countryCode.toUpperCase(Locale.US)).getDisplayCountry());
            loadFlag(countryCode);
            game.getTextureManager().reloadAsset(pregameAvatar.constraints.frames.get(0).texture,
                    (mulGender == 0 ? "avatars/mal" : "avatars/fem") + mulAvatar + ".png");
            avatarLoaded = true;
        }
        if (ready && bothReady && opponentRoll != -1) {
            waitingForOpponent = false;
            serverMulti = playerRoll > opponentRoll ? 1 : 0;
            saveMultiSettings();
            switchPending = true;
        }
    }

    /**
     * Maps cardType to a localized deck name in achievementLabels entry 8. Values 0 to 11 each
     * have their own string; any other value, negative ones included, gets the last string.
     */
    public void refreshRegionLabel() {
        TCUIBaseText btt3 = (TCUIBaseText) achievementLabels.get(8);

        btt3.setText(cardType == 0 ? game.getContext().getString(R.string.menu_gc_pok) :
                (cardType == 1 ? game.getContext().getString(R.string.menu_gc_tus) :
                        (cardType == 2 ? game.getContext().getString(R.string.menu_gc_nap) :
                                (cardType == 3 ? game.getContext().getString(R.string.menu_gc_sici) :
                                        (cardType == 4 ? game.getContext().getString(R.string.menu_gc_roma) :
                                                (cardType == 5 ? game.getContext().getString(R.string.menu_gc_piace) :
                                                        (cardType == 6 ? game.getContext().getString(R.string.menu_gc_trieste) :
                                                                (cardType == 7 ? game.getContext().getString(R.string.menu_gc_trento) :
                                                                        (cardType == 8 ? game.getContext().getString(R.string.menu_gc_lomba) :
                                                                                (cardType == 9 ? game.getContext().getString(R.string.menu_gc_sarde) :
                                                                                        (cardType == 10 ? game.getContext().getString(R.string.menu_gc_trevi) :
                                                                                                (cardType == 11 ? game.getContext().getString(R.string.menu_gc_genova) :
                                                                                                        game.getContext().getString(R.string.menu_gc_piemonte)))))))))))));

    }

    /**
     * Shows the card-back name for cardBack 0 or 1 in achievementLabels entry 9. Every other value
     * gets the third string.
     */
    public void updateCardBackText() {
        TCUIBaseText btt = (TCUIBaseText) achievementLabels.get(9);

        btt.setText(cardBack == 0 ? game.getContext().getString(R.string.menu_gb_re) :
                (cardBack == 1 ? game.getContext().getString(R.string.menu_gb_bk) :
                        game.getContext().getString(R.string.menu_gb_bl)));
    }

    /**
     * Shows the table name for tableIndex 0 to 3 in achievementLabels entry 10. Every other value
     * gets the fifth string.
     */
    public void updateTableText() {
        TCUIBaseText btt = (TCUIBaseText) achievementLabels.get(10);

        btt.setText(tableIndex == 0 ? game.getContext().getString(R.string.menu_gt_az) :
                (tableIndex == 1 ? game.getContext().getString(R.string.menu_gt_bl) :
                        (tableIndex == 2 ? game.getContext().getString(R.string.menu_gt_gr) :
                                (tableIndex == 3 ? game.getContext().getString(R.string.menu_gt_re) :
                                        game.getContext().getString(R.string.menu_gt_wo)))));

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
     * Only pauses the audio channels the user has turned on. Disabled music is never touched here,
     * so onResume does not start it by mistake.
     */
    @Override
    public void onPause() {
        GameScreen.paused = true;

        // Returns early if the engine or its clock is missing, for example when the activity
        // pauses before setup finishes.
        if (game == null) {
            return;
        }

        if (game.getAudioPlayer() == null) {
            return;
        }

        if (sfxOn) {
            game.getAudioPlayer().setSoundEnabled(false);
        }

        if (musicOn) {
            game.getAudioPlayer().onPause();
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

        if (game.getConnectionManager().getBluetooth() == null) {
            return;
        }

        game.getConnectionManager().getBluetooth().stopService();

    }

    // Profile message format: name%country%gender%avatar%rules
    public void parseProfile(String info) {

        String[] raw = info.split("%");

        if (raw.length == 5) {
            this.mulName = raw[0];
            this.countryCode = raw[1];
            int rank = Integer.valueOf(raw[2]);
            int av = Integer.valueOf(raw[3]);
            int coins = Integer.valueOf(raw[4]);
            this.mulAvatar = av;
            this.mulGender = rank;
            this.mulRules = coins;
            btEnabled = true;
        } else if (info.startsWith("DECK^")) {
            // The dealer's match has begun before this side's: its deck waits for the match here.
            earlyDeck = info;
        }

    }

    /**
     * Needs both the overlay and the selection to exist. If either is missing, neither is touched.
     */
    public void resetScenes() {
        if (game.getConnectionManager().getWifiDirect() == null) {
            return;
        }

        if (game.getConnectionManager().getSocket() == null) {
            return;
        }

        game.getConnectionManager().getWifiDirect().cancelConnection();
        game.getConnectionManager().getSocket().shutdown();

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

            panelMover.moveTo(cursorPosition);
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

            game.getAudioPlayer().setMusicEnabled(musicOn);

            // Turning music on plays the looping R.raw.fal sound and starts the music. Turning it
            // off only stops the music.
            if (musicOn) {
                game.getAudioPlayer().loadMusic(R.raw.fal, true);
                game.getAudioPlayer().playMusic();
            } else {
                game.getAudioPlayer().stopMusic();
            }

            return true;

        }

        if (optionButtons.get(4).hitTest(0, x, y)) {
            sfxOn = !sfxOn;

            updateAudioLabels();
            savePrefs();

            game.getAudioPlayer().setSoundEnabled(sfxOn);

            return true;

        }


        if (optionButtons.get(6).hitTest(0, x, y)) {

            Dialog dialog = new LegalDialog(game.getContext());
            dialog.setTitle("About");
            dialog.show();

            return true;

        }

        if (optionButtons.get(8).hitTest(0, x, y)) {

            // Back button. An open dialog makes it refuse the touch. If panelMover reports an
            // empty queue, the touch is taken but nothing moves. Otherwise it returns to panel 0
            // at x = 45.
            if (dialogOpen2) {
                return false;
            }

            if (panelMover.hasQueuedMoves()) {
                return true;
            }

            cursorPosition.x = 45.0f;
            cursorPosition.y = 160.0f - boardHeight / 2f;
            panelMover.moveTo(cursorPosition);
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

        Activity activ = (Activity) game.getContext();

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
        TextureManager tm = game.getTextureManager();
        tm.reloadAsset(flagSprite.constraints.frames.get(0).texture, "flags/" + code + ".png");
    }

    /**
     * Sends a screen view with a null screen name, which clears the name set by sendMenuScreenView
     * for later hits.
     */
    public void clearMenuScreenView() {
        Activity activ = (Activity) game.getContext();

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
        SharedPreferences pref = game.getContext().getSharedPreferences("gpautolog", 0);
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean("startlogin", false);
        edit.commit();
        exitRequested = true;
    }

    /**
     * Sets the same flag back to true. Unlike disableAutoLogin, it leaves exitRequested alone.
     */
    public void enableAutoLogin() {
        SharedPreferences pref = game.getContext().getSharedPreferences("gpautolog", 0);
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

            if (panelMover.hasQueuedMoves()) {
                return true;
            }

            cursorPosition.x = 45.0f;
            cursorPosition.y = 160.0f - boardHeight / 2f;
            panelMover.moveTo(cursorPosition);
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
     * Marks a dialog as open, shows the message, and then immediately joins the online room
     * without waiting for the user. Both the button and a cancel clear dialogOpen2 and leave the
     * online game (cancelInvitation).
     */
    public void onPlayClicked() {
        dialogOpen2 = true;

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(game.getContext());
        dialogBuilder.setCancelable(true).
                setMessage(game.getContext().getString(R.string.koly_message)).
                setPositiveButton(game.getContext().getString(R.string.koly_exit),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dream, int which) {

                                dialogOpen2 = false;
                                cancelInvitation();

                            }

                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {

                dialogOpen2 = false;
                dialog = null;
                cancelInvitation();

            }
        });

        dialog = dialogBuilder.create();
        dialog.show();

        // The online game's client is made the first time it is asked for; its messages take the
        // online route (sendToChannel).
        if (listener == null) {
            setState(new GameClient(game));
        }
        kolyGame = true;
        localMulti = -1;
        listener.connect();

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

            if (panelMover.hasQueuedMoves()) {
                return true;
            }


            // In the invitation or online case, the code moves to panel 1 or panel 10 and then
            // calls applyModeSelection to tear down the connection.
            if (kolyGame && localMulti == -1) {
                cursorPosition.x = 225.0f;
                cursorPosition.y = 160.0f - boardHeight / 2.0f;
                setCurrentPanel(1);
                panelMover.moveTo(cursorPosition);
                applyModeSelection();
                return true;

            } else if (onlineGame && localMulti == -1) {
                cursorPosition.x = 225.0f;
                cursorPosition.y = 160.0f - boardHeight / 2.0f + 160.0f;
                panelMover.moveTo(cursorPosition);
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

            panelMover.moveTo(cursorPosition);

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
            pregameStatus = game.getContext().getString(R.string.pregame_wait);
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

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(game.getContext());
        dialogBuilder.setCancelable(true).
                setMessage(game.getContext().getString(R.string.link_modiano)).
                setPositiveButton(game.getContext().getString(R.string.generic_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dream, int which) {
                                dialogOpen2 = false;

                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("http://www.modiano.it"));
                                getGameEngine(MenuScreen.this).getContext().startActivity(intent);

                            }

                        }).setNegativeButton(game.getContext().getString(R.string.generic_cancel), new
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

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(game.getContext());
        dialogBuilder.setCancelable(true).
                setMessage(game.getContext().getString(R.string.link_brisk)).
                setPositiveButton(game.getContext().getString(R.string.generic_ok),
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

                        }).setNegativeButton(game.getContext().getString(R.string.generic_cancel), new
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

        TextureManager tops = game.getTextureManager();
        TextureBinding bind = null;
        SceneElement elem = null;
        Texture text = null;
        Random random = new Random();
        SceneRegistry cache = game.getSceneRegistry();

        for (int k = 0; k < AchievementManager.getInstance().getCount(); ++k) {
            // unlocked achievements use the colored icon, locked ones the grey "g" variant
            if (AchievementManager.getInstance().getAchievement(k).unlocked) {
                text = tops.loadAssetTexture("AchLM" + Integer.toString(k), "achieve/" +
                        AchievementManager.getInstance().getAchievement(k).key + ".png");
            } else {
                text = tops.loadAssetTexture("AchLM" + Integer.toString(k), "achieve/" +
                        AchievementManager.getInstance().getAchievement(k).key + "g.png");
            }
            bind = new TextureBinding(text, 0);
            elem = cache.addElement("AchLMMat" + Integer.toString(k), briscolaShader, bind);
            achieveItems.add(game.getHud().createImage
                    ("achielement", elem, achievementGroup, new Vector2(-1787.5f + (225) * (k % 4),
                            250 + (225) * (k / 4)), new Vector2(200f, 200f)));
        }

        // The hint text goes into achievementGroup after all the icons, so it shares their group.
        game.getHud().createText("testo", briscolaShader, achievementGroup,
                new Vector2(-1350, 1270), new Vector2(48f, 48f), "justify", "Shonar Bangla",
                game.getContext().getString(R.string.menu_ach_hint));
    }

    /**
     * Offers to view a pending invitation. "See" refreshes the menu and sets inviteSeen. "Later"
     * cancels, and both that and dismissal only clear dialogOpen2.
     */
    @Override
    public void showInviteDialog() {

        dialogOpen2 = true;

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(game.getContext());
        dialogBuilder.setCancelable(true).
                setMessage(game.getContext().getString(R.string.gpg_invite)).
                setPositiveButton(game.getContext().getString(R.string.gpg_invite_see),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dream, int which) {

                                refreshMenu(MenuScreen.this);
                                inviteSeen = true;
                                dialogOpen2 = false;

                            }

                        }).setNegativeButton(game.getContext().getString(R.string.gpg_invite_later), new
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

    // Fills the statistics panel for the currently selected difficulty.
    public void showStats() {
        // The chosen difficulty is copied first so that the label and every stats array below use
        // the same index; it must be a valid index into gamesPlayed, gamesWon, gamesLost and
        // points.
        this.avatarIndex = difficulty;
        String string = game.getContext().getString(net.garvilia.game.fenvitec.R.string.menu_gl_nb);
        // Levels 1 to 4 replace the default label, and 0 or any other value keeps menu_gl_nb.
        int level = this.avatarIndex;
        if (level == 1) {
            string = game.getContext().getString(net.garvilia.game.fenvitec.R.string.menu_gl_ea);
        } else if (level == 2) {
            string = game.getContext().getString(net.garvilia.game.fenvitec.R.string.menu_gl_me);
        } else if (level == 3) {
            string = game.getContext().getString(net.garvilia.game.fenvitec.R.string.menu_gl_hd);
        } else if (level == 4) {
            string = game.getContext().getString(net.garvilia.game.fenvitec.R.string.menu_gl_ch);
        }
        // Each call appends eight views to statsItems and does not remove the ones already there.
        arrowButtons.add(game.getHud().createImage("arrowsxst", hoverTexture, friendsBoard,
                new Vector2(-1775.0F, 1150.0F), new Vector2(100.0F, 100.0F)));
        arrowButtons.add(game.getHud().createImage("arrowdxst", backButton, friendsBoard,
                new Vector2(-1025.0F, 1150.0F), new Vector2(100.0F, 100.0F)));
        arrowButtons.add(game.getHud()
                .createText("testo", briscolaShader, friendsBoard, new Vector2(-1350.0F, 175.0F), new Vector2(96.0F, 96.0F),
                "justify", "Shonar Bangla",
                game.getContext().getString(net.garvilia.game.fenvitec.R.string.menu_st_single)));
        ArrayList<BaseView> list = arrowButtons;
        ((TCUIBaseText) list.get(list.size() - 1)).setColor(1.0F, 0.5F, 0.5F);
        arrowButtons.add(game.getHud()
                .createText("testo1", briscolaShader, friendsBoard, new Vector2(-1350.0F, 290.0F), new Vector2(84.0F, 84.0F),
                "justify", "Shonar Bangla", string));
        arrowButtons.add(game.getHud()
                .createText("testo2", briscolaShader, friendsBoard, new Vector2(-1750.0F, 500.0F), new Vector2(84.0F, 84.0F),
                "default", "Shonar Bangla",
                game.getContext().getString(net.garvilia.game.fenvitec.R.string.menu_st_tgames) + " "
                + Integer.toString(this.stats.singleGames[this.avatarIndex])));
        arrowButtons.add(game.getHud()
                .createText("testo2", briscolaShader, friendsBoard, new Vector2(-1750.0F, 590.0F), new Vector2(84.0F, 84.0F),
                "default", "Shonar Bangla",
                game.getContext().getString(net.garvilia.game.fenvitec.R.string.menu_st_won) + " "
                + Integer.toString(this.stats.singleGamesWon[this.avatarIndex])));
        arrowButtons.add(game.getHud()
                .createText("testo2", briscolaShader, friendsBoard, new Vector2(-1750.0F, 680.0F), new Vector2(84.0F, 84.0F),
                "default", "Shonar Bangla",
                game.getContext().getString(net.garvilia.game.fenvitec.R.string.menu_st_lost) + " "
                + Integer.toString(this.stats.singleGamesLost[this.avatarIndex])));
        ArrayList<BaseView> list1 = arrowButtons;
        UiScreen factory = game.getHud();
        ShaderProgram font = briscolaShader;
        GroupNode group = friendsBoard;
        Vector2 position = new Vector2(-1750.0F, 790.0F);
        Vector2 size = new Vector2(84.0F, 84.0F);
        String pointsLabel = game.getContext().getString(net.garvilia.game.fenvitec.R.string.menu_st_points);
        PlayerProgress playerStats = this.stats;
        // The points line shows this difficulty's points plus the global bonusPoints; for example,
        // 120 and 15 display as 135.
        list1.add(factory.createText("testo2", font, group, position, size, "default", "Shonar Bangla",
                pointsLabel + " " + Integer.toString(playerStats.singlePoints[this.avatarIndex] + playerStats.achiScore)));
    }

    /**
     * Handles only DOWN and POINTER_DOWN actions and returns false for them unless the pointer
     * index is above 1; every other action also falls through to false.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        CardMover mover = panelMover;
        if (mover != null && !mover.hasQueuedMoves()) {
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
                float designX = panelMover.getSprite().position.x - 45.0F + event.getX(pointerIndex) / scaleX;
                float designY = panelMover.getSprite().position.y - boardHeight / 2.0F
                        + (screenHeight - event.getY(pointerIndex)) / scaleY;
                // Each case passes both coordinate pairs to its handler, and a true result plays
                // clickSound.
                switch (currentPanel) {
                    case 0:
                        if (handleSideTouch((int) screenX, (int) screenY, (int) designX, (int) designY)) {
                            game.getAudioPlayer().playSound(clickSoundName);
                        }
                        break;
                    case 1:
                        if (handleMultiplayerTouch((int) screenX, (int) screenY, (int) designX, (int) designY)) {
                            game.getAudioPlayer().playSound(clickSoundName);
                        }
                        break;
                    case 2:
                        if (handleOptionTouch((int) screenX, (int) screenY, (int) designX, (int) designY)) {
                            game.getAudioPlayer().playSound(clickSoundName);
                        }
                        break;
                    case 3:
                        if (handleGameSetupTouch((int) screenX, (int) screenY, (int) designX, (int) designY)) {
                            game.getAudioPlayer().playSound(clickSoundName);
                        }
                        break;
                    case 5:
                        if (handleTopTouch((int) screenX, (int) screenY, (int) designX, (int) designY)) {
                            game.getAudioPlayer().playSound(clickSoundName);
                        }
                        break;
                    case 6:
                        if (handleBluetoothTouch((int) screenX, (int) screenY, (int) designX, (int) designY)) {
                            game.getAudioPlayer().playSound(clickSoundName);
                        }
                        break;
                    case 7:
                        if (handleMainTouch((int) screenX, (int) screenY, (int) designX, (int) designY)) {
                            game.getAudioPlayer().playSound(clickSoundName);
                        }
                        break;
                    case 8:
                        if (onCardOptionTouch((int) screenX, (int) screenY, (int) designX, (int) designY)) {
                            game.getAudioPlayer().playSound(clickSoundName);
                        }
                        break;
                    case 9:
                        if (handleReadyTouch((int) screenX, (int) screenY, (int) designX, (int) designY)) {
                            game.getAudioPlayer().playSound(clickSoundName);
                        }
                        break;
                    case 10:
                        if (onMainMenuTouch((int) screenX, (int) screenY, (int) designX, (int) designY)) {
                            game.getAudioPlayer().playSound(clickSoundName);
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
        Vector2 target = cursorPosition;
        target.x = 405.0F;
        // With boardHeight 160 this target Y is -80, the same row used by the Bluetooth and room
        // connections.
        target.y = 160.0F - boardHeight / 2.0F - 160.0F;
        panelMover.moveTo(target);
        setCurrentPanel(9);
        previewShown = true;
        okSent = false;
        pregameStatus = game.getContext().getString(net.garvilia.game.fenvitec.R.string.pregame_conn);
        lastMessage = "";
        waitingForOpponent = true;
        wifiMatch = true;
        // Any open dialog is dismissed and dialogShowing cleared, so the multiplayer buttons stop
        // refusing touches.
        AlertDialog openDialog = dialog;
        if (openDialog != null) {
            openDialog.dismiss();
            dialog = null;
            dialogOpen2 = false;
        }
    }

    @Override
    public void onBluetoothConnected() {
        // Unlike onWifiConnected, this path leaves wifiMatch unchanged and does not close a
        // dialog.
        bluetoothState = game.getContext().getString(net.garvilia.game.fenvitec.R.string.network_conn);
        btConnected = true;
        bluetoothButtonText = game.getContext().getString(net.garvilia.game.fenvitec.R.string.network_disconnect);
        Vector2 target = cursorPosition;
        target.x = 405.0F;
        target.y = 160.0F - boardHeight / 2.0F - 160.0F;
        panelMover.moveTo(target);
        setCurrentPanel(9);
        previewShown = true;
        okSent = false;
        pregameStatus = game.getContext().getString(net.garvilia.game.fenvitec.R.string.pregame_conn);
        lastMessage = "";
        waitingForOpponent = true;
    }

    // Shows the first panel group and hides all the others.
    public void showFirstPanelGroup() {
        // panelGroups must be non-empty, because index 0 is read without a check.
        GroupNode firstGroup = panelGroups.get(0);
        int i = 1;
        firstGroup.setVisible(true);
        for (; i < panelGroups.size(); i++) {
            panelGroups.get(i).setVisible(false);
        }
        subPanelOpen = false;
    }

    @Override
    public void onBluetoothConnecting() {
        bluetoothState = game.getContext().getString(net.garvilia.game.fenvitec.R.string.network_connecting);
    }

    public void resetPregameState() {
        // Clearing previewShown lets the next "OK^" send a reply again.
        previewShown = false;
        okSent = false;
        serveSent = false;
        serveReceived = false;
        playerRoll = -1;
        opponentRoll = -1;
        firstPlayer = -1;
        ready = false;
        bothReady = false;
        matchStarted = false;
    }

    @Override
    public void onBluetoothNotDiscoverable() {
        bluetoothState = game.getContext().getString(net.garvilia.game.fenvitec.R.string.network_btnotvisi);
        // When the device is not discoverable, the Bluetooth service is started here and the fact
        // is recorded in btServiceStarted.
        game.getConnectionManager().getBluetooth().startService(FenvitecBTService.class);
        btServiceStarted = true;
    }

    public void resetBluetoothState() {
        int i = 0;
        btConnected = false;
        btServiceStarted = false;
        discoveredCount = 0;
        for (; i < 8; i++) {
            String previousName = btDeviceNames.get(i);
            // Empty slots show "-----" with an empty address.
            btDeviceNames.set(i, "-----");
            String previousAddress = btDeviceAddresses.get(i);
            btDeviceAddresses.set(i, "");
        }
        // The button and status texts go back to their initial prompts after the slots are
        // cleared.
        bluetoothButtonText = game.getContext().getString(net.garvilia.game.fenvitec.R.string.network_enable);
        bluetoothState = game.getContext().getString(net.garvilia.game.fenvitec.R.string.network_btbegin);
    }

    @Override
    public void onBluetoothDiscoverable() {
        bluetoothState = game.getContext().getString(net.garvilia.game.fenvitec.R.string.network_discoverok);
    }

    public void resetWifiState() {
        int i = 0;
        wifiDiscovering = false;
        wifiConnecting = false;
        wifiConnected = false;
        // The button shows Enable again, and its touch starts Wi-Fi Direct only while this is clear.
        wifiEnabled = false;
        discoverText = game.getContext().getString(net.garvilia.game.fenvitec.R.string.network_enable);
        networkStatus = game.getContext().getString(net.garvilia.game.fenvitec.R.string.network_wifibegin);
        // Only names are cleared here, because the Wi-Fi side keeps no address list.
        for (; i < 8; i++) {
            String previousName = deviceNames.get(i);
            deviceNames.set(i, "-----");
        }
    }

    @Override
    public void onBluetoothDisabled() {
        bluetoothState = game.getContext().getString(net.garvilia.game.fenvitec.R.string.network_btnotena);
    }

    public void resetOpponentAvatar() {
        // The texture behind the first atlas page of avatarMaterial is replaced in place, so every
        // view that uses that material shows the unknown-avatar image.
        game.getTextureManager().reloadAsset(pregameAvatar.constraints.frames.get(0).texture, "avatars/ava_unk.png");
    }

    @Override
    public void onBluetoothEnabled() {
        bluetoothState = game.getContext().getString(net.garvilia.game.fenvitec.R.string.network_btena);
        // A discovery scan starts as soon as Bluetooth reports itself enabled.
        game.getConnectionManager().getBluetooth().startDiscovery();
    }

    public void resetOpponentInfo() {
        countryCode = "flag_unk";
        mulName = "?????";
        mulGender = 0;
        mulRules = 0;
        mulAvatar = -1;
        ArrayList<BaseView> buttons = this.actionButtons;
        ((TCUIBaseText) buttons.get(buttons.size() - 3)).setText(mulName);
        ArrayList<BaseView> buttons1 = this.actionButtons;
        ((TCUIBaseText) buttons1.get(buttons1.size() - 5)).setText(mulName);
        loadFlag(countryCode);
        resetOpponentAvatar();
    }

    @Override
    public void onSignInSucceeded() {
        // After the player loads and the menu items are cleared, the camera goes to x 225 and y 80
        // (with the default boardHeight), and panel 1 opens with its tab (main button 3) highlighted.
        client.loadPlayer();
        // The cloud save is read off the UI thread, as its first open blocks; update applies and
        // saves its result.
        new Thread() {
            @Override
            public void run() {
                gameLogic.loadFromCloud();
            }
        }.start();
        GameScreen.inputBlocked = false;
        clearMenuItems();
        Vector2 target = cursorPosition;
        target.x = 225.0F;
        target.y = 160.0F - boardHeight / 2.0F;
        panelMover.moveTo(target);
        setCurrentPanel(1);
        (backgroundImage = (TCUIImageRel) mainButtons.get(3)).setMaterial(avatarTexture);
    }

    public void loadAchievements() {
        if (client.isSignedIn()) {
            // The result arrives asynchronously through achievementCallback, and nothing is
            // requested while signed out.
            Games.Achievements.load(client.getApiClient(), true).setResultCallback(achievementsLoadedCallback);
        }
    }

    @Override
    public void onRoomConnected() {
        // The room id is taken from the static currentRoom, which must be set before this callback
        // runs.
        roomId = GameScreen.multiplayerRoom.getRoomId();
        Vector2 target = cursorPosition;
        target.x = 405.0F;
        target.y = 160.0F - boardHeight / 2.0F - 160.0F;
        panelMover.moveTo(target);
        setCurrentPanel(9);
        // A new handshake: nothing of an earlier room (profile and roll sent, ready) carries over.
        resetPregameState();
        previewShown = true;
        pregameStatus = game.getContext().getString(net.garvilia.game.fenvitec.R.string.pregame_conn);
        lastMessage = "";
        waitingForOpponent = true;
        onlineGame = true;
    }

    public void submitScores() {
        if (client.isSignedIn()) {
            Leaderboards leaderboards = Games.Leaderboards;
            GoogleApiClient apiClient = client.getApiClient();
            PlayerProgress playerStats = this.stats;
            // The total leaderboard receives totalPoints plus bonusPoints.
            leaderboards.submitScore(apiClient, playerStats.totalLeaderboardId, playerStats.totalPoints + playerStats.achiScore);
            int i = 0;
            // Leaderboard i holds the points of difficulty i + 1.
            while (i < 4) {
                Leaderboards leaderboards1 = Games.Leaderboards;
                GoogleApiClient client1 = client.getApiClient();
                PlayerProgress playerStats1 = this.stats;
                // Because i is incremented before points is indexed, points must hold at least
                // five entries and leaderboardIds at least four.
                String leaderboardId = playerStats1.leaderboardIds[i];
                int[] points = playerStats1.singlePoints;
                i++;
                leaderboards1.submitScore(client1, leaderboardId, points[i] + playerStats1.achiScore);
            }
        }
    }

    public void trackShare() {
        ((FenvitecApp) ((Activity) game.getContext()).getApplication()).getTracker(FenvitecApp.TrackerName.APP_TRACKER)
                .send(new HitBuilders.EventBuilder().setCategory("menu").setAction("share").setLabel("btn").build());
        // dispatchLocalHits asks Google Analytics to send queued hits now instead of waiting for
        // its next dispatch.
        GoogleAnalytics.getInstance((FenvitecApp) ((Activity) game.getContext()).getApplication()).dispatchLocalHits();
    }

    public void updateAudioLabels() {
        // Option entries 3 and 5 must be text views; each shows its localised label followed by "
        // On" or " Off".
        TCUIBaseText text = (TCUIBaseText) optionButtons.get(3);
        if (musicOn) {
            text.setText(game.getContext().getString(net.garvilia.game.fenvitec.R.string.menu_s_audio) + " On");
        } else {
            text.setText(game.getContext().getString(net.garvilia.game.fenvitec.R.string.menu_s_audio) + " Off");
        }
        TCUIBaseText text1 = (TCUIBaseText) optionButtons.get(5);
        if (sfxOn) {
            text1.setText(game.getContext().getString(net.garvilia.game.fenvitec.R.string.menu_s_sfx) + " On");
        } else {
            text1.setText(game.getContext().getString(net.garvilia.game.fenvitec.R.string.menu_s_sfx) + " Off");
        }
    }

    @Override
    public void onSignInFailed(SignInFailure failure) {
        super.onSignInFailed(failure);
        // After the base class handles the failure, signingIn is cleared and touches are taken
        // again.
        signInPending = false;
        GameScreen.inputBlocked = false;
    }

    @Override
    public void onInvitationReceived(Invitation invitation) {
        // The invitation's contents are ignored, and the same invite dialog is shown for every
        // invitation.
        showInviteDialog();
    }

    /**
     * An opponent joined the online room: the pregame panel, as for the other links, and the
     * handshake's first "OK^".
     */
    @Override
    public void onUserAdded() {
        Vector2 target = cursorPosition;
        target.x = 405.0F;
        target.y = 160.0F - boardHeight / 2.0F - 160.0F;
        panelMover.moveTo(target);
        setCurrentPanel(9);
        // A new handshake: nothing of an earlier one (profile and roll sent, ready) carries over.
        resetPregameState();
        previewShown = true;
        pregameStatus = game.getContext().getString(net.garvilia.game.fenvitec.R.string.pregame_conn);
        lastMessage = "";
        waitingForOpponent = true;
        AlertDialog openDialog = dialog;
        if (openDialog != null) {
            openDialog.dismiss();
            dialog = null;
            dialogOpen2 = false;
        }
        sendToChannel("OK^");
    }

    // The online room's messages take the same handshake as the other links.
    @Override
    public void onChatMessage(String message) {
        onPeerMessageReceived(message);
    }

    // The opponent left the online or the Play Games room: as a lost connection.
    @Override
    public void onUserLeft() {
        onConnectionError();
    }

    /**
     * The online room's connection failed or dropped: the search dialog closes and the menu goes
     * back to the multiplayer panel, leaving the room (a Play Games room: to the Google Play panel).
     */
    @Override
    public void onConnectionError() {
        if ((!kolyGame && !onlineGame) || localMulti != -1) {
            return;
        }
        AlertDialog openDialog = dialog;
        if (openDialog != null) {
            openDialog.dismiss();
            dialog = null;
            dialogOpen2 = false;
        }
        networkStatus = game.getContext().getString(net.garvilia.game.fenvitec.R.string.network_lost);
        applyModeLayout();
        resetPregameState();
    }

    @Override
    public void onPeerMessageReceived(String message) {
        // The message is kept in statusText until one of the branches below clears it; rematch,
        // exit and leave messages stay stored.
        statusText = message;
        if (message.contains("OK^")) {
            clickArmed = true;
            if (!okSent) {
                // The reply "OK^1" itself contains "OK^", so each side answers at most once until
                // previewShown is cleared again, and the handshake cannot echo forever.
                sendToChannel("OK^1");
                elapsedTime = 0.0F;
                okSent = true;
                statusText = "";
            }
            statusText = "";
        } else if (statusText.equalsIgnoreCase("READY^")) {
            bothReady = true;
            clickArmed = true;
            statusText = "";
        } else if (statusText.contains("SERV^")) {
            clickArmed = true;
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
            clickArmed = true;
            if (!okSent) {
                sendToChannel("OK^1");
                elapsedTime = 0.0F;
                okSent = true;
                realtimeMessage = "";
            }
            realtimeMessage = "";
        } else if (realtimeMessage.equalsIgnoreCase("READY^")) {
            bothReady = true;
            clickArmed = true;
            realtimeMessage = "";
        } else if (realtimeMessage.contains("SERV^")) {
            clickArmed = true;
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
        if (cardSlots.get(0).hitTest(0, designX, designY)) {
            if (client.isSignedIn()) {
                Vector2 target = cursorPosition;
                target.x = 225.0F;
                target.y = 160.0F - boardHeight / 2.0F + 160.0F;
                panelMover.moveTo(target);
                setCurrentPanel(10);
                (backgroundImage = (TCUIImageRel) cardSlots.get(0)).setMaterial(avatarTexture);
                return true;
            }
            // When signed out, input is blocked and sign-in starts; the touch still counts as a
            // click.
            GameScreen.inputBlocked = true;
            client.beginUserInitiatedSignIn();
            return true;
        }
        if (cardSlots.get(4).hitTest(0, designX, designY)) {
            if (game.getConnectionManager().isWifiDirectSupported()) {
                Vector2 target = cursorPosition;
                target.x = 225.0F;
                // With boardHeight 160 the Wi-Fi panel's target is (225, -80), and the Bluetooth
                // panel's target below is (405, 80).
                target.y = 160.0F - boardHeight / 2.0F - 160.0F;
                panelMover.moveTo(target);
                setCurrentPanel(5);
                localMulti = 0;
                game.getConnectionManager().initWifiDirect();
                wifiPeersFound = false;
                (backgroundImage = (TCUIImageRel) cardSlots.get(4)).setMaterial(avatarTexture);
                // Wi-Fi is switched on through WifiManager when it is off, after the network layer
                // has already been started.
                WifiManager wifiManager = (WifiManager) game.getContext().getApplicationContext().getSystemService("wifi");
                if (!wifiManager.isWifiEnabled()) {
                    wifiManager.setWifiEnabled(true);
                }
            } else {
                showToast(game.getContext().getString(net.garvilia.game.fenvitec.R.string.menu_m_wifi_notavail));
            }
            return true;
        }
        if (cardSlots.get(2).hitTest(0, designX, designY)) {
            if (game.getConnectionManager().isBluetoothAvailable()) {
                Vector2 target = cursorPosition;
                target.x = 405.0F;
                target.y = 160.0F - boardHeight / 2.0F;
                panelMover.moveTo(target);
                setCurrentPanel(6);
                localMulti = 1;
                refreshBluetoothState();
                game.getConnectionManager().initBluetooth();
                game.getConnectionManager().getBluetooth().setListener(bluetoothListener);
                (backgroundImage = (TCUIImageRel) cardSlots.get(2)).setMaterial(avatarTexture);
            } else {
                showToast(game.getContext().getString(net.garvilia.game.fenvitec.R.string.menu_m_bt_notavail));
            }
            return true;
        }
        if (cardSlots.get(6).hitTest(0, designX, designY)) {
            // While a dialog is showing, the play and back buttons refuse touches with false, so
            // no click sound plays.
            if (dialogOpen2) {
                return false;
            }
            onPlayClicked();
            return true;
        }
        if (cardSlots.get(8).hitTest(0, designX, designY)) {
            if (dialogOpen2) {
                return false;
            }
            // With an empty mover queue the touch is consumed, but the camera stays where it is.
            if (panelMover.hasQueuedMoves()) {
                return true;
            }
            Vector2 target = cursorPosition;
            target.x = 45.0F;
            target.y = 160.0F - boardHeight / 2.0F;
            panelMover.moveTo(target);
            setCurrentPanel(0);
            return true;
        }
        if (mobileElement.hitTest(0, designX, designY)) {
            // goBack runs, but the method still returns false, so this touch plays no click sound.
            goBack();
        }
        return false;
    }

    @Override
    public void onMessageReceived(String message) {
        // This is the Wi-Fi transport's copy of the handshake, stored in lastMessage.
        lastMessage = message;
        if (message.contains("OK^")) {
            clickArmed = true;
            if (!okSent) {
                sendToChannel("OK^1");
                elapsedTime = 0.0F;
                okSent = true;
                lastMessage = "";
            }
            lastMessage = "";
        } else if (lastMessage.equalsIgnoreCase("READY^")) {
            bothReady = true;
            clickArmed = true;
            lastMessage = "";
        } else if (lastMessage.contains("SERV^")) {
            clickArmed = true;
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

/*
 * Routes touch input for a menu laid out as scrolling panels: a side tab bar, a profile and
 * settings panel, and a network panel. It also reacts to network and Bluetooth callbacks and saves
 * the player's settings. Each touch handler tests its widgets in a fixed order and returns true
 * once one of them takes the touch. Tab touches aim the shared scroller at a panel position
 * through the reused scrollTarget vector and record the panel index with setCurrentPanel. The
 * dialogOpen flag is shared with the dialogs opened here, and it blocks certain buttons until the
 * dialog is closed.
 */

	@Override
	public void onStatusChanged(String newStatus)
	{
		// "L" and "F" mean the Bluetooth link was lost or failed; the lobby's texts say so
		if(newStatus.equalsIgnoreCase("L") || newStatus.equalsIgnoreCase("F"))
		{
			this.bluetoothState = game.getContext().getString(R.string.network_lost);
			this.blv_enable = false;
			this.bluetoothButtonText = game.getContext().getString(R.string.network_discover);
			// The layout is rebuilt only when panel 9 is in view, so that it shows the lost
			// connection.
			if(this.currentPanel == 9)
			{
				this.applyModeLayout();
			}
			this.resetPregameState();
		}
	}

	/**
	 * Touches on the network panel: button 0 toggles Wi-Fi, the eight device slots connect to a
	 * device, and button 2 goes back to panel 1.
	 */
	public boolean handleTopTouch(int id, int action, int x, int y)
	{
		if(avatarItems.get(0).hitTest(0, x, y))
		{
			if(dialogOpen)
			{
				return false;
			}
			// When a session is active, button 0 shuts it down, stopping the server before the
			// Wi-Fi layer.
			if(wifiActive)
			{
				game.getConnectionManager().getSocket().shutdown();
				game.getConnectionManager().getWifiDirect().cancelConnection();
				return true;
			}
			// Wi-Fi is already up, so this only flags that data must be sent again.
			if(wifiEnabled)
			{
				toSend = true;
				return true;
			}
			// old android check
			if(!oldAndroidChecked)
			{
				// SDK levels 14 and 15 are Android 4.0.x. On those levels the first touch asks the
				// network layer for Wi-Fi and does not start it; the flag makes sure this is done
				// only once.
				int sdk = Build.VERSION.SDK_INT;
				if(sdk == 14 || sdk == 15)
				{
					oldAndroidChecked = true;
					game.getConnectionManager().openWirelessSettings();
					return true;
				}
			}
			// start returns false when Wi-Fi cannot be used, and the user then sees an error
			// string in place of a connection.
			// The search waits until the player has granted its permissions and touches again.
			if(!game.getConnectionManager().getWifiDirect().requestPermissions())
			{
				return true;
			}
			if(game.getConnectionManager().getWifiDirect().startWithListener(this.wifiListener))
			{
				// new connection
				wifiEnabled = true;
				toSend = true;
				return true;
			}
			networkError = game.getContext().getString(R.string.network_wifinotena);
			return true;
		}
		// Device slots only answer while no session is active.
		if(!wifiActive)
		{
			for(int x1 = 0; x1 < 8; x1++)
			{
				if(menuButtons.get(x1).hitTest(0, x, y))
				{
					// A slot connects only when it shows a real name and its index falls below the
					// device count. For example, with 3 devices, slot 5 is refused even if it
					// still has stale text.
					if(!menuButtons.get(x1).getText().equalsIgnoreCase("-----") && x1 < game.getConnectionManager().getWifiDirect().getPeerCount())
					{
						game.getConnectionManager().getWifiDirect().connectToPeer(x1);
						networkError = game.getContext().getString(R.string.network_wifinodevf);
						return true;
					}
					networkError = game.getContext().getString(R.string.network_wifinodevf);
					return true;
				}
			}
		}
		// Button 2 goes back to panel 1 at x 225 and clears the local multiplayer choice, -1
		// meaning none.
		if(avatarItems.get(2).hitTest(0, x, y))
		{
			if(dialogOpen)
			{
				return false;
			}
			// A touch during a scroll animation is used up, but no second move starts.
			if(panelMover.hasQueuedMoves())
			{
				return true;
			}
			cursorPosition.x = 225.0F;
			cursorPosition.y = 160.0F - (boardHeight / 2);
			panelMover.moveTo(cursorPosition);
			setCurrentPanel(1);
			localMulti = -1;
			return true;
		}
		return false;
	}

	/**
	 * Stores a found device in the next free slot. A null name falls back to the address, and a
	 * null address is kept as an empty string. Devices after the eighth are dropped.
	 */
	@Override
	public void setClient(DeviceInfo mCb)
	{
		if(discoveredCount >= 8)
		{
			return;
		}
		String name = btDeviceNames.get(discoveredCount);
		String addr = btDeviceAddresses.get(discoveredCount);
		btDeviceNames.set(discoveredCount, mCb.name == null ? mCb.address : mCb.name);
		btDeviceAddresses.set(discoveredCount, mCb.address == null ? "" : mCb.address);
		++discoveredCount;
	}

	/**
	 * Touches on the main panel. Tabs at cb indices 1, 3 and 5 pick one of the profile, arrow and
	 * choice sub-panels; each highlights its own tab with the asl material, sets the other two to
	 * sl3, and enables only its own panel. Index 7 goes back to panel 0.
	 */
	public boolean handleMainTouch(int id, int action, int x, int y)
	{
		if(briscolaButtons.get(1).hitTest(0, x, y))
		{
			((TCUIImageRel)briscolaButtons.get(1)).setMaterial(avatarTexture);
			((TCUIImageRel)briscolaButtons.get(3)).setMaterial(imageTexture);
			((TCUIImageRel)briscolaButtons.get(5)).setMaterial(imageTexture);
			profileInfoBoard.setVisible(true);
			friendsBoard.setVisible(false);
			achievementGroup.setVisible(false);
			return true;
		}
		if(briscolaButtons.get(3).hitTest(0, x, y))
		{
			((TCUIImageRel)briscolaButtons.get(3)).setMaterial(avatarTexture);
			((TCUIImageRel)briscolaButtons.get(1)).setMaterial(imageTexture);
			((TCUIImageRel)briscolaButtons.get(5)).setMaterial(imageTexture);
			profileInfoBoard.setVisible(false);
			friendsBoard.setVisible(true);
			achievementGroup.setVisible(false);
			return true;
		}
		if(briscolaButtons.get(5).hitTest(0, x, y))
		{
			((TCUIImageRel)briscolaButtons.get(5)).setMaterial(avatarTexture);
			((TCUIImageRel)briscolaButtons.get(1)).setMaterial(imageTexture);
			((TCUIImageRel)briscolaButtons.get(3)).setMaterial(imageTexture);
			profileInfoBoard.setVisible(false);
			friendsBoard.setVisible(false);
			achievementGroup.setVisible(true);
			return true;
		}
		if(briscolaButtons.get(7).hitTest(0, x, y))
		{
			if(dialogOpen)
			{
				return false;
			}
			if(panelMover.hasQueuedMoves())
			{
				return true;
			}
			cursorPosition.x = 45.0F;
			cursorPosition.y = 160.0F - (boardHeight / 2);
			panelMover.moveTo(cursorPosition);
			setCurrentPanel(0);
			return true;
		}
		// While the choice sub-panel is enabled, every touch left over goes to handleCardTouch, so
		// the checks below never run.
		if(achievementGroup.isVisible())
		{
			return handleAchievementTouch(id, action, x, y);
		}
		if(arrowButtons.get(0).hitTest(0, x, y) && friendsBoard.isVisible())
		{
			// Wraps downward, so 0 becomes -1 and then 6; setPlStuff then applies the new index.
			--avatarIndex;
			if(avatarIndex < 0)
			{
				avatarIndex = 6;
			}
			updateStats();
			return true;
		}
		if(arrowButtons.get(1).hitTest(0, x, y) && friendsBoard.isVisible())
		{
			++avatarIndex;
			if(avatarIndex > 6)
			{
				avatarIndex = 0;
			}
			updateStats();
			return true;
		}
		// flag grid: the last child of the profile panel
		boolean flagsShown = profileInfoBoard.getChild(profileInfoBoard.getChildCount() - 1).isVisible();
		Locale locale = null;
		if(flagsShown && profileInfoBoard.isVisible())
		{
			// The tap is turned into coordinates local to the last buttons_dx widget, and
			// getFlagIndex returns -1 on a miss.
			int flag = getFlagIndex(profileItems.get(profileItems.size() - 1).toLocal(x, y));
			if(flag != -1)
			{
				String language;
				// The language of the new locale follows the isItalian flag, so the country name
				// comes out in Italian or in English.
				if(!Fenvitec.isItalian)
				{
					language = "en";
				}
				else
				{
					language = "it";
				}
				if(allIconIndex == 0)
				{
					locale = new Locale(language, ProfileData.flagCodes1[flag]);
					countryCode2 = ProfileData.flagCodes1[flag];
				}
				else if(allIconIndex == 1)
				{
					locale = new Locale(language, ProfileData.flagCodes2[flag]);
					countryCode2 = ProfileData.flagCodes2[flag];
				}
				else if(allIconIndex == 2)
				{
					locale = new Locale(language, ProfileData.flagCodes3[flag]);
					countryCode2 = ProfileData.flagCodes3[flag];
				}
				else if(allIconIndex == 3)
				{
					// Only indices 0..48 on the last page have a flag; a higher index reports the
					// touch as not handled.
					if(flag > 48)
					{
						new Locale(language, language);
						return false;
					}
					locale = new Locale(language, ProfileData.flagCodes4[flag]);
					countryCode2 = ProfileData.flagCodes4[flag];
				}
				// The country name is worked out in the language of the locale just built, then
				// saved together with the flag code.
				countryName = locale.getDisplayCountry(locale);
				savePlayerSettings();
				updateFlagImage();
				updateNameLabel();
				return true;
			}
		}
		// avatar grid: the second to last child of the profile panel
		if(profileInfoBoard.getChild(profileInfoBoard.getChildCount() - 2).isVisible() && profileInfoBoard.isVisible())
		{
			// Indices above 30 are ignored, just like a miss (-1).
			int avatar = getAvatarIndex(profileItems.get(profileItems.size() - 2).toLocal(x, y));
			if(avatar != -1 && avatar <= 30)
			{
				int gender = this.gender;
				avatarGender = gender;
				if(gender == 0)
				{
					// The avatar number comes from the code after its first three characters, so a
					// code ending in "12" gives my_pic 12. A suffix that is not a number would
					// throw NumberFormatException.
					avatarNumber = Integer.valueOf(ProfileData.avatarCodes0[avatar].substring(3));
				}
				else if(gender == 1)
				{
					avatarNumber = Integer.valueOf(ProfileData.avatarCodes1[avatar].substring(3));
				}
				savePlayerSettings();
				updateAvatarImage();
				return true;
			}
		}
		// Name edit: hides the last four profile children, both grids among them, then opens a
		// text dialog filled in with the current name.
		if(profileItems.get(2).hitTest(0, x, y) && profileInfoBoard.isVisible())
		{
			profileInfoBoard.getChild(profileInfoBoard.getChildCount() - 4).setVisible(false);
			profileInfoBoard.getChild(profileInfoBoard.getChildCount() - 3).setVisible(false);
			profileInfoBoard.getChild(profileInfoBoard.getChildCount() - 2).setVisible(false);
			profileInfoBoard.getChild(profileInfoBoard.getChildCount() - 1).setVisible(false);
			LayoutInflater li = LayoutInflater.from(game.getContext());
			final View promptView = li.inflate(R.layout.briscola_prompt, null);
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(game.getContext());
			alertDialogBuilder.setView(promptView);
			final EditText userInput = (EditText) promptView.findViewById(R.id.editTextDialogUserInput);
			userInput.setText(playerName);
			// Set before the dialog is shown, and cleared again by OK, by Cancel and by the cancel
			// listener, so every way of closing it unblocks the buttons.
			dialogOpen = true;
			alertDialogBuilder
				.setCancelable(true)
				.setPositiveButton(game.getContext().getString(R.string.generic_ok), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						// Empty input keeps the previous name, but the labels are still refreshed
						// and the settings saved.
						if(!userInput.getText().toString().isEmpty())
						{
							playerName = userInput.getText().toString();
						}
						((TCUIBaseText)profileItems.get(2)).setText(truncate(playerName));
						((TCUIBaseText)actionButtons.get(actionButtons.size() - 4)).setText(truncate(playerName));
						savePlayerSettings();
						dialogOpen = false;
					}
				}).setNegativeButton(game.getContext().getString(R.string.generic_cancel), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.cancel();
						dialogOpen = false;
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						dialogOpen = false;
					}
				});

			// create alert dialog
			AlertDialog alertD = alertDialogBuilder.create();
			((TCUIBaseText)profileItems.get(3)).setText(game.getContext().getString(R.string.menu_pr_hint));
			alertD.show();
			return true;
		}
		// Shows the avatar grid in place of the flag grid. It also enables the children at -4 and
		// -3, which the paging buttons 5 and 6 need before they will act.
		if(profileItems.get(0).hitTest(0, x, y) && profileInfoBoard.isVisible())
		{
			profileInfoBoard.getChild(profileInfoBoard.getChildCount() - 2).setVisible(true);
			profileInfoBoard.getChild(profileInfoBoard.getChildCount() - 1).setVisible(false);
			profileInfoBoard.getChild(profileInfoBoard.getChildCount() - 4).setVisible(true);
			profileInfoBoard.getChild(profileInfoBoard.getChildCount() - 3).setVisible(true);
			if(gender == 0)
			{
				((TCUIBaseText)profileItems.get(3)).setText(game.getContext().getString(R.string.menu_pr_ava0));
			}
			else
			{
				((TCUIBaseText)profileItems.get(3)).setText(game.getContext().getString(R.string.menu_pr_ava1));
			}
			return true;
		}
		// Shows the flag grid, and the label shows the page as 1-based, so flagPage 2 reads "3/4".
		if(profileItems.get(1).hitTest(0, x, y) && profileInfoBoard.isVisible())
		{
			profileInfoBoard.getChild(profileInfoBoard.getChildCount() - 2).setVisible(false);
			profileInfoBoard.getChild(profileInfoBoard.getChildCount() - 1).setVisible(true);
			profileInfoBoard.getChild(profileInfoBoard.getChildCount() - 4).setVisible(true);
			profileInfoBoard.getChild(profileInfoBoard.getChildCount() - 3).setVisible(true);
			((TCUIBaseText)profileItems.get(3)).setText(Integer.toString(allIconIndex + 1) + "/" + 4);
			return true;
		}
		// Previous page: acts only while child -4 is enabled, and otherwise falls through to the
		// checks below. In avatar mode it flips the gender; in flag mode it steps the page back,
		// wrapping from 0 to 3.
		if(profileItems.get(5).hitTest(0, x, y) && profileInfoBoard.isVisible())
		{
			if(profileInfoBoard.getChild(profileInfoBoard.getChildCount() - 4).isVisible())
			{
				if(profileInfoBoard.getChild(profileInfoBoard.getChildCount() - 2).isVisible())
				{
					gender = 1 - gender;
					updateGenderImage();
					if(gender == 0)
					{
						((TCUIBaseText)profileItems.get(3)).setText(game.getContext().getString(R.string.menu_pr_ava0));
					}
					else
					{
						((TCUIBaseText)profileItems.get(3)).setText(game.getContext().getString(R.string.menu_pr_ava1));
					}
				}
				if(profileInfoBoard.getChild(profileInfoBoard.getChildCount() - 1).isVisible())
				{
					--allIconIndex;
					if(allIconIndex < 0)
					{
						allIconIndex = 3;
					}
					((TCUIBaseText)profileItems.get(3)).setText(Integer.toString(allIconIndex + 1) + "/" + 4);
					updateAllIcon();
				}
				return true;
			}
		}
		// Next page: mirrors the previous button. The gender flip is the same, since there are
		// only two values, and the flag page wraps from 3 to 0.
		if(profileItems.get(6).hitTest(0, x, y) && profileInfoBoard.isVisible())
		{
			if(profileInfoBoard.getChild(profileInfoBoard.getChildCount() - 4).isVisible())
			{
				if(profileInfoBoard.getChild(profileInfoBoard.getChildCount() - 2).isVisible())
				{
					gender = 1 - gender;
					updateGenderImage();
					if(gender == 0)
					{
						((TCUIBaseText)profileItems.get(3)).setText(game.getContext().getString(R.string.menu_pr_ava0));
					}
					else
					{
						((TCUIBaseText)profileItems.get(3)).setText(game.getContext().getString(R.string.menu_pr_ava1));
					}
				}
				if(profileInfoBoard.getChild(profileInfoBoard.getChildCount() - 1).isVisible())
				{
					++allIconIndex;
					if(allIconIndex > 3)
					{
						allIconIndex = 0;
					}
					((TCUIBaseText)profileItems.get(3)).setText(Integer.toString(allIconIndex + 1) + "/" + 4);
					updateAllIcon();
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Called once Bluetooth is up; starts the game's Bluetooth service and enables the Bluetooth
	 * button.
	 */
	@Override
	public void onBluetoothStarted(int i)
	{
		this.bluetoothState = game.getContext().getString(R.string.network_btvisi);
		game.getConnectionManager().getBluetooth().startService(FenvitecBTService.class);
		this.blbutton_enable = true;
	}

	/**
	 * Sorts a peer message by its tag. The checks use contains, except for READY^, so their order
	 * matters: any text holding "OK^" is taken as a handshake before the other tags are tested.
	 */
	@Override
	public void onNetworkMessage(TCBaseNetworkMessage tcmsg)
	{
		if(tcmsg.msg.contains("OK^"))
		{
			clickArmed = true;
			// The reply "OK^1" itself contains "OK^". The is_connecting guard makes sure each side
			// replies only once, so the handshake does not echo back and forth.
			if(!okSent)
			{
				sendToChannel("OK^1");
				elapsedTime = 0.0F;
				okSent = true;
			}
		}
		else if(tcmsg.msg.equalsIgnoreCase("READY^"))
		{
			clickArmed = true;
			bothReady = true;
		}
		else if(tcmsg.msg.contains("SERV^"))
		{
			clickArmed = true;
			// The number after the tag is parsed, so "SERV^3" gives 3; text that is not a number
			// throws NumberFormatException.
			opponentRoll = Integer.valueOf(tcmsg.msg.replace("SERV^", ""));
		}
		else if(tcmsg.msg.contains("REMATCH^") || tcmsg.msg.contains("EXIT^") || tcmsg.msg.contains("LEAVE^"))
		{
			// Rematch, exit and leave messages are not handled on this screen.
			return;
		}
		else
		{
			// Any message without a tag is read as the peer's profile data.
			parseProfile(tcmsg.msg);
			return;
		}
	}

	/**
	 * Writes every menu and profile setting under fixed keys; the key names must match the ones
	 * the reading code uses.
	 */
	public void savePreferences(SharedPreferences prefs)
	{
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("rebello", rebelloEnabled);
		editor.putBoolean("napula", napulaEnabled);
		editor.putInt("scopaads", fenvitecAds);
		editor.putInt("gamestowin", gamesToWin);
		editor.putInt("difficulty", difficulty);
		editor.putInt("cardtype", cardType);
		editor.putInt("cardback", cardBack);
		editor.putInt("table", tableIndex);
		editor.putInt("loc_multi", localMulti);
		editor.putBoolean("kolygame", kolyGame);
		editor.putBoolean("onlgame", onlineGame);
		editor.putInt("server_multi", serverMulti);
		editor.putInt("pl_avatar", avatarNumber);
		editor.putInt("pl_gender", avatarGender);
		editor.putString("pl_flag", countryCode2);
		editor.putString("pl_name", playerName);
		editor.putBoolean("music", musicOn);
		editor.putBoolean("sfx", sfxOn);
		// commit writes to storage at once and blocks until the write is done.
		editor.commit();
	}

	/**
	 * Same slot filling as setClient: at most 8 entries, name falling back to address, and a null
	 * address stored as empty.
	 */
	@Override
	public void addPlayerSlotChecked(DeviceInfo mCb)
	{
		if(discoveredCount >= 8)
		{
			return;
		}
		String name = btDeviceNames.get(discoveredCount);
		String addr = btDeviceAddresses.get(discoveredCount);
		btDeviceNames.set(discoveredCount, mCb.name == null ? mCb.address : mCb.name);
		btDeviceAddresses.set(discoveredCount, mCb.address == null ? "" : mCb.address);
		++discoveredCount;
	}
	
	/**
	 * Every panel change goes through here, so previousPanel always holds the panel shown before
	 * the last switch.
	 */
	public void setCurrentPanel(int newIndex)
	{
		pendingIndex = this.currentPanel;
		this.currentPanel = newIndex;
	}

	/**
	 * Touches on the side tab bar. Tabs 1, 3, 5 and 7 scroll to fixed positions: tab 1 to (45, 320
	 * - 80 = 240) for panel 3, tab 3 to (225, 80) for panel 1, tab 5 to (-135, 80) for panel 7,
	 * and tab 7 to (45, 80 - 160 = -80) for panel 2. Each highlights the chosen tab.
	 */
	public boolean handleSideTouch(int i, int ev, int x, int y)
	{
		// ignore touches while the screen is fading
		if(ShaderRenderer.fadeAmount != 1.0F)
		{
			return false;
		}
		if(mainButtons.get(1).hitTest(0, x, y))
		{
			cursorPosition.x = 45.0F;
			cursorPosition.y = 320.0F - (boardHeight / 2);
			panelMover.moveTo(cursorPosition);
			setCurrentPanel(3);
			backgroundImage = (TCUIImageRel)mainButtons.get(1);
			backgroundImage.setMaterial(avatarTexture);
			return true;
		}
		else if(mainButtons.get(3).hitTest(0, x, y))
		{
			cursorPosition.x = 225.0F;
			cursorPosition.y = 160.0F - (boardHeight / 2);
			panelMover.moveTo(cursorPosition);
			setCurrentPanel(1);
			backgroundImage = (TCUIImageRel)mainButtons.get(3);
			backgroundImage.setMaterial(avatarTexture);
			return true;
		}
		else if(mainButtons.get(5).hitTest(0, x, y))
		{
			cursorPosition.x = -135.0F;
			cursorPosition.y = 160.0F - (boardHeight / 2);
			panelMover.moveTo(cursorPosition);
			setCurrentPanel(7);
			backgroundImage = (TCUIImageRel)mainButtons.get(5);
			backgroundImage.setMaterial(avatarTexture);
			return true;
		}
		else if(mainButtons.get(7).hitTest(0, x, y))
		{
			cursorPosition.x = 45.0F;
			cursorPosition.y = 160.0F - (boardHeight / 2) - 160.0F;
			panelMover.moveTo(cursorPosition);
			setCurrentPanel(2);
			backgroundImage = (TCUIImageRel)mainButtons.get(7);
			backgroundImage.setMaterial(avatarTexture);
			return true;
		}
		else if(mainButtons.get(9).hitTest(0, x, y))
		{
			// Opens a dialog with a WebView that loads the tutorial page from the app's Italian or
			// English asset folder.
			LayoutInflater li = LayoutInflater.from(game.getContext());
			final View promptView = li.inflate(R.layout.briscola_tut, null);
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(game.getContext());
			alertDialogBuilder.setView(promptView);
			WebView webView = (WebView)promptView.findViewById(R.id.webView1);
			if(Fenvitec.isItalian)
			{
				webView.loadUrl("file:///android_asset/tutit/tut.html");
			}
			else
			{
				webView.loadUrl("file:///android_asset/tuten/tut.html");
			}
			dialogOpen = true;
			alertDialogBuilder
				.setCancelable(true)
				.setPositiveButton(game.getContext().getString(R.string.generic_ok), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						dialogOpen = false;
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						dialogOpen = false;
					}
				});

			// create alert dialog
			AlertDialog alertD = alertDialogBuilder.create();
			alertD.show();
			return true;
		}
		else if(mainButtons.get(11).hitTest(0, x, y))
		{
			((Activity)game.getContext()).finish();
			return true;
		}
		else if(mainButtons.get(14).hitTest(0, x, y))
		{
			// sendShareEvent runs first; then a plain-text send intent is built and offered
			// through the system chooser.
			trackShare();
			String e = ((Activity)game.getContext()).getString(R.string.shr_main) + " " + ((Activity)game.getContext()).getString(R.string.shr_link);
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Fenvitec");
			sendIntent.putExtra(Intent.EXTRA_TEXT, e);
			((Activity)game.getContext()).startActivity(Intent.createChooser(sendIntent, "Share with"));
			return true;
		}
		else if(mainButtons.get(15).hitTest(0, x, y))
		{
			((Fenvitec)game.getContext()).showGamesMenu();
			return true;
		}
		else if(mainButtons.get(12).hitTest(0, x, y))
		{
			// Starts the MoreGames activity on top of the current one.
			Intent intent = new Intent(game.getContext(), MoreGames.class);
			((Activity)game.getContext()).startActivity(intent);
			return true;
		}
		return false;
	}

/*
 * Builds the whole menu in one pass. buildContent compiles two shader programs, loads textures
 * and registers each as a named material, creates each board's views from raw resources, and hangs
 * everything under sceneRoot3. It then reads the game, stats and achievement preferences into the
 * public fields, and only after that builds the labels that show those values. Later steps reach
 * views by fixed list index or by position from the end of a list, so the number and order of
 * items that each resource and each append produces is part of the contract. The public fields are
 * state shared with the helpers this method calls.
 */
	
	/**
	 * Builds the menu and returns true once every step completes. Both programs share a vertex
	 * stage that applies u_LocalMatrix, adds u_Offset to x, y and z while keeping w, then applies
	 * u_MVPMatrix. briscolaShader scales the texel's RGB by f_Fader and keeps alpha; avatarSprite
	 * also multiplies by v_FColor. For example, a white texel with fader 0.5 and color (1, 0.5,
	 * 0.5) comes out as (0.5, 0.25, 0.25) with its own alpha. Preferences load before any label
	 * shows saved values, and preview materials exist before the previews use them.
	 */
	@Override
	public boolean buildContent() {
		// fadeAmount is a static field, so this reset affects every user of ShaderRenderer, not
		// just this screen.
		ShaderRenderer.fadeAmount = 0.0f;
		// creazione istanze
		wifiListener = new TableAdapter(game);
		game.getConnectionManager().initSocket();
		game.getConnectionManager().getSocket().setPort(1099);
        bluetoothListener = new GameAdapter(game);

		// riferimenti scene manager
		// cose hud
		final TextureManager texMgr = game.getTextureManager();
		// These handles are fetched once and reused for every material, node and view created
		// below.
		final ShaderManager shMgr = game.getShaderManager();
		final SceneRegistry mgr = game.getSceneRegistry();
		final Profiler hud = game.getProfiler();
		final SceneManager graph = game.getSceneManager();
		// cose scena
		final ClearProps colorIndep = new ClearProps(0f, 0f, 0f, 1f);
		final DepthTestProps blendProp2 = new DepthTestProps(0);
		final CameraScissorProps blendProp = new CameraScissorProps(-177f, 20f, 45f, 60f, 1);
		final CameraScissorProps blendBKG = new CameraScissorProps(0, 0, 90, 90, 0);
		// Only these two texture nodes are attached to sceneRoot3, on either side of the mover and
		// the table.
		final TextureNode colorizerNode = new TextureNode(colorIndep);
		final TextureNode translucentNode = new TextureNode(blendProp2);
		new TextureNode(blendProp);
		new TextureNode(blendBKG);

        // scene elements
		panelMover = new CardMover(boardFront);
		new SpriteNode(boardBack);
		dialogOpen2 = false;

		// CreazionE prima shader program
		briscolaShader = shMgr
				.loadProgram(
						"BriscolaShader",
						"uniform mat4 u_MVPMatrix;      \n"
				                + "uniform mat4 u_LocalMatrix;      \n"
				                + "attribute vec4 a_Position;     \n"
				                + "attribute vec2 a_Texture;        \n"
				                + "varying vec2 v_Texture;          \n"
				                + "uniform vec3 u_Offset;"+"\t\t\t\n"
				                + "uniform vec3 u_TOffset;"+"\t\t\t\n"
				                + "void main()                    \n"
				                + "{                              \n"
				                + "   v_Texture = a_Texture; \n"
				                + "   vec4 tmppos = u_LocalMatrix*a_Position; \n"
				                + "   vec4 myPos = vec4(tmppos.x+u_Offset.x,tmppos.y+u_Offset.y,tmppos.z+u_Offset.z,tmppos.w); \n"
				                + "   gl_Position = u_MVPMatrix   \n"
				                + "               * myPos;   \n"
				                + "}                              \n",

						"precision mediump float;       \n"
				                + "uniform sampler2D s_Texture;      \n"
				                + "varying vec2 v_Texture;          \n"
				                + "uniform float f_Fader;"+"\t\t\t\n"
				                + "void main()                    \n"
				                + "{                              \n"
				                + "   vec4 base  = texture2D(s_Texture, v_Texture);     \n"
				                + "  gl_FragColor = vec4(base.x*f_Fader,base.y*f_Fader,base.z*f_Fader,base.w);\n"
				                + "}                                \n");

		// CreazionE seconda shader program (con colore)
		avatarSprite = shMgr
				.loadProgram(
						"BriscolaShaderMUI3",
						"uniform mat4 u_MVPMatrix;      \n"
				                + "uniform mat4 u_LocalMatrix;      \n"
				                + "attribute vec4 a_Position;     \n"
				                + "attribute vec2 a_Texture;        \n"
				                + "varying vec2 v_Texture;          \n"
				                + "uniform vec3 u_Offset;"+"\t\t\t\n"
				                + "uniform vec3 u_TOffset;"+"\t\t\t\n"
				                + "void main()                    \n"
				                + "{                              \n"
				                + "   v_Texture = a_Texture; \n"
				                + "   vec4 tmppos = u_LocalMatrix*a_Position; \n"
				                + "   vec4 myPos = vec4(tmppos.x+u_Offset.x,tmppos.y+u_Offset.y,tmppos.z+u_Offset.z,tmppos.w); \n"
				                + "   gl_Position = u_MVPMatrix   \n"
				                + "               * myPos;   \n"
				                + "}                              \n",

						"precision mediump float;       \n"
				                + "uniform sampler2D s_Texture;      \n"
				                + "varying vec2 v_Texture;          \n"
				                + "uniform float f_Fader;"+"\t\t\t\n"
				                + "uniform vec3 v_FColor;"+"\t\t\t\n"
				                + "void main()                    \n"
				                + "{                              \n"
				                + "   vec4 base  = texture2D(s_Texture, v_Texture);     \n"
				                + "  gl_FragColor = vec4(base.x*f_Fader*v_FColor.x,base.y*f_Fader*v_FColor.y,base.z*f_Fader*v_FColor.z,base.w);\n"
				                + "}                                \n");

		// prendo il country code
		String countryStr = game.getContext().getResources().getConfiguration().locale.getCountry().toLowerCase();
	
		// CREAZIONE VT
		final ModelNode objVT = hud.createModelNode(new Vector2(0, 0), new Vector2(40, 10), new Vector2(1, 0.25f), "VT", true);
		// countryStr comes from the device's configured locale, lower-cased, not from the saved
		// countryCode; it only picks the logo height and one texture below.
		objVT.position[0] = 45; // affianca sx
		objVT.position[1] = 150; // altezza display
		objVT.position[2] = 5; // uno strato avanti
	
		// altezza diversa per l'italiano
		if (countryStr.equalsIgnoreCase("it")) {
			objVT.position[1] = 148; // altezza display
		}
	
		// Preparazione variabili a Manager per texture
		final Texture textura = texMgr.loadResource("TranspaTex", R.drawable.transp);
		// Every material follows the same pattern: load a texture under a cache key, wrap it in a
		// TextureBinding, and register it with mgr under a material id drawn with briscolaShader.
		// The returned SceneElement is what images and nodes receive.
		final TextureBinding programT = new TextureBinding(textura, 0);
	
		final String materialIDXYZ1 = "TranspaMat";
		final SceneElement materialBTN = mgr.addElement(materialIDXYZ1, briscolaShader, programT);
	
		final Texture textura2 = texMgr.loadResource("MobiTex", R.drawable.mobielem);
		final TextureBinding programT2 = new TextureBinding(textura2, 0);
		final String materialIDXYZ2 = "MobiMat";
		final SceneElement materialBTN2 = mgr.addElement(materialIDXYZ2, briscolaShader, programT2);
	
		Texture textura3;
		// Both branches use the cache key MobiTex2, so only the drawable chosen by the device
		// country differs.
		if (countryStr.equalsIgnoreCase("it")) {
			textura3 = texMgr.loadResource("MobiTex2", R.drawable.mobielem2);
		}
		else{
			textura3 = texMgr.loadResource("MobiTex2", R.drawable.mobielem2en);
		}
		
		final TextureBinding programT3 = new TextureBinding(textura3, 0);
		final String materialIDXYZ3 = "MobiMat2";
		final SceneElement materialBTN3 = mgr.addElement(materialIDXYZ3, briscolaShader, programT3);
	
		// Kept in a field, unlike the other images built from these materials, which are created
		// and not stored.
		mobileElement = game.getHud().createImage("mobielement", materialBTN3, multiplayerBoard, new Vector2(1900, 760f), new Vector2(700, 700));

		final Texture texturabtnGP = texMgr.loadResource("Btngp", R.drawable.gp64);
		final TextureBinding programTPlayBTNGP = new TextureBinding(texturabtnGP, 0);
		final String materialIDPlayBTNGP = "LogoMat2gp";
		final SceneElement materialgp = mgr.addElement(materialIDPlayBTNGP, briscolaShader, programTPlayBTNGP);

		game.getHud().createImage("backbtngp", materialgp, multiplayerBoard, new Vector2(1900f, 205f), new Vector2(100, 100));

		final Texture texturabtnGPA = texMgr.loadResource("Btngpa", R.drawable.gpachi);
		final TextureBinding programTPlayBTNGPA = new TextureBinding(texturabtnGPA, 0);
		final String materialIDPlayBTNGPA = "LogoMat2gpa";
		final SceneElement materialgpa = mgr.addElement(materialIDPlayBTNGPA, briscolaShader, programTPlayBTNGPA);

		game.getHud().createImage("backbtngpa", materialgpa, googlePlayBoard, new Vector2(1900f, -695f), new Vector2(100, 100));

		final Texture texturabtnGPL = texMgr.loadResource("Btngpl", R.drawable.gpleader);
		final TextureBinding programTPlayBTNGPL = new TextureBinding(texturabtnGPL, 0);
		final String materialIDPlayBTNGPL = "LogoMat2gpl";
		final SceneElement materialgpl = mgr.addElement(materialIDPlayBTNGPL, briscolaShader, programTPlayBTNGPL);

		game.getHud().createImage("backbtngpa", materialgpl, googlePlayBoard, new Vector2(1900f, -895f), new Vector2(100, 100));

		final Texture texturabtnGPMUL = texMgr.loadResource("Btngpmul", R.drawable.gpmulti);
		final TextureBinding programTPlayBTNGPMUL = new TextureBinding(texturabtnGPMUL, 0);
		final String materialIDPlayBTNGPMUL = "LogoMat2gpmul";
		mgr.addElement(materialIDPlayBTNGPMUL, briscolaShader, programTPlayBTNGPMUL);

		game.getHud().createImage("mobielement", materialBTN2, settingsBoard, new Vector2(400f, 2360f), new Vector2(600, 600));

		// The same TranspaMat material backs images on two boards, so anything done to that
		// material shows on both.
		game.getHud().createImage("mobielement", materialBTN, wifiLobbyBoard, new Vector2(1825f, 1850f), new Vector2(850, 1000));
		game.getHud().createImage("mobielement", materialBTN, btBoard, new Vector2(3625f, 250f), new Vector2(850, 1000));
	
		final Texture logoTex = texMgr.loadResource("LogoTex", R.drawable.logo);
		final TextureBinding programFact3 = new TextureBinding(logoTex, 0);
		final SceneElement materialLogo = mgr.addElement("LogoMat", briscolaShader, programFact3);
		// logoNode pairs objVT with the logo material and is attached to homeBoard once that
		// board's views are loaded.
		final app.scene.node.ModelNode logoNode = graph.createSpriteNode(objVT, materialLogo);
	
		// carico la texture del tavolo
		final Texture tableTex = texMgr.loadAssetFile("TableTex", "tables/tavoloscopa.pkm");
		final TextureBinding tableBinding = new TextureBinding(tableTex, 0);
		final SceneElement materialTable = mgr.addElement("TableMat", briscolaShader, tableBinding);

		// carico la texture dei pulsanti
		final Texture textura220 = texMgr.loadResource("Btn2Tex", R.drawable.btnbkg2);
		final TextureBinding programTPlayBTN2 = new TextureBinding(textura220, 0);
		final String materialIDPlayBTN2 = "Btn2Mat";
		avatarTexture = mgr.addElement(materialIDPlayBTN2, briscolaShader, programTPlayBTN2);
	
		final ModelNode objVT2 = hud.createModelNode(new Vector2(45, 80), new Vector2(450, 640), new Vector2(20, 24), "VT", true);
		// objVT2 carries the table material; its z is set to 0, while the logo's objVT uses 5.
		final app.scene.node.ModelNode table = graph.createSpriteNode(objVT2, materialTable);
		objVT2.position[2] = 0;
	
		// LOGO BT
		final Texture btLogoTex = texMgr.loadResource("BTTex", R.drawable.btlogo);
		final TextureBinding btLogoTexBinding = new TextureBinding(btLogoTex, 0);
	
		// LOGO WIFI
		final Texture wifiLogoTex = texMgr.loadResource("WifiTex", R.drawable.wifilogo);
		final TextureBinding wifiLogoTexBinding = new TextureBinding(wifiLogoTex, 0);
	
		// btButton and wifiButton hold the logo materials themselves, not views built from them.
		btButton = mgr.addElement("BTMat", briscolaShader, btLogoTexBinding);
		wifiButton = mgr.addElement("WifiMat", briscolaShader, wifiLogoTexBinding);
	
		// Clearing first means a repeated build adds children to an empty root instead of stacking
		// a second copy.
		sceneRoot3.clearChildren();
		// -------------------------------
		sceneRoot3.addChild(colorizerNode);
		sceneRoot3.addChild(panelMover);
		sceneRoot3.addChild(table);
		sceneRoot3.addChild(translucentNode);
	
		// mainMenuCreazione Collezioni Views
		mainButtons = hud.loadViews(R.raw.briscola_main, briscolaShader, homeBoard, 90, 160);
		homeBoard.addChild(logoNode);
	
		// Every loadViews call passes the same two numbers and one shader; the board argument
		// decides where the views attach, so each board must exist before its call.
		gpMenuLabels = hud.loadViews(R.raw.briscola_gp, briscolaShader, googlePlayBoard, 90, 160);
		cardSlots = hud.loadViews(R.raw.briscola_multi, briscolaShader, multiplayerBoard, 90, 160);
		optionButtons = hud.loadViews(R.raw.briscola_settings, briscolaShader, settingsBoard, 90, 160);
		achievementLabels = hud.loadViews(R.raw.briscola_gamesettings, briscolaShader, gameSettingsBoard, 90, 160);
		gameItems = hud.loadViews(R.raw.briscola_newsingle, briscolaShader, singlePlayerBoard, 90, 160);
		avatarItems = hud.loadViews(R.raw.briscola_wifi, briscolaShader, wifiLobbyBoard, 90, 160);
		// These views go under pregameBoard, the pregame panel that later also receives both flag
		// and avatar images and four name and country texts.
		actionButtons = hud.loadViews(R.raw.briscola_pregame, briscolaShader, pregameBoard, 90, 160);
		discardSlots = hud.loadViews(R.raw.briscola_bt, briscolaShader, btBoard, 90, 160);
		briscolaButtons = hud.loadViews(R.raw.briscola_profile, briscolaShader, profileBoard, 90, 160);

		// aggiungo qualche elemento al board
		sceneRoot3.addChild(homeBoard);
		sceneRoot3.addChild(multiplayerBoard);
		sceneRoot3.addChild(settingsBoard);
		sceneRoot3.addChild(profileBoard);
		sceneRoot3.addChild(wifiLobbyBoard);
		sceneRoot3.addChild(btBoard);
	
		// Three groups are nested under profileBoard rather than sceneRoot3; friendsBoard and
		// achievementGroup are disabled below, so only profileInfoBoard of the three stays
		// enabled.
		profileBoard.addChild(profileInfoBoard);
		profileBoard.addChild(friendsBoard);
		profileBoard.addChild(achievementGroup);
		sceneRoot3.addChild(gameSettingsBoard);
		sceneRoot3.addChild(singlePlayerBoard);
		sceneRoot3.addChild(pregameBoard);
		sceneRoot3.addChild(googlePlayBoard);
	
		// Crea testi iniziali
		setSettingsLabels();
	
		final Texture mobiTexProva = texMgr.loadResource("MobiTex2gp", R.drawable.gpl);
		final TextureBinding programTProva = new TextureBinding(mobiTexProva, 0);
		final String materialIDProva = "MobiMat2gp";
		final SceneElement materialBTNProva = mgr.addElement(materialIDProva, briscolaShader, programTProva);
		// Stored in backdrop and placed on googlePlayBoard, next to the other images built from the
		// gp materials.
		backdrop = game.getHud().createImage("brandgp", materialBTNProva, googlePlayBoard, new Vector2(1825f, -325f), new Vector2(200, 200));
	
		// Index 16 requires briscola_main to yield at least 17 views; that view is enabled only
		// when UpdateScheduler reports a new badge for this context.
		if(UpdateScheduler.hasNewBadge(game.getContext())){
			mainButtons.get(16).setEnabled(true);
		}
		else{
			mainButtons.get(16).setEnabled(false);
		}

		friendsBoard.setVisible(false);
		achievementGroup.setVisible(false);
	
		// The flag is raised before the five label updates that follow run.
		textsRequested = true; // richiesta testi
		updateMainMenuLabels();
		updateMultiplayerMenuLabels();
		updateMultiplayerLabels();
		setSingleLabel();
		updateProfileLabels();

		// The cast requires view 1 of briscola_main to be a TCUIImageRel; any other view type
		// there throws a ClassCastException.
		TCUIImageRel pad1 = (TCUIImageRel) mainButtons.get(1);
		imageTexture = pad1.getMaterial();
	
		// Three separate preference files are used: general settings, stats and achievements.
		final SharedPreferences sharedPref = game.getPreferences("game");
		final SharedPreferences statsPref = game.getPreferences("stats");
		final SharedPreferences achiPref = game.getPreferences("achi");
		// firstlaunch defaults to true, so a missing key counts as a first launch and takes the
		// reset branch.
		if (sharedPref.getBoolean("firstlaunch", true)) {
			resetPreferences(sharedPref);
			stats.reset(statsPref);
		}
	
		// preparo i multi settings
		saveMultiSettings();
		// loadPreferences runs here, before the labels that read playerName, countryCode,
		// cardType, tableIndex and cardBack are built; moving those labels above this point would
		// show the field initial values, and a null countryCode would fail.
		stats.load(statsPref);
		loadPreferences(sharedPref);
		// The achievements are loaded on every launch (their per-device keys need the install id
		// stats.load sets); the save below then writes them back to achiPref.
		AchievementManager.getInstance().load(achiPref);
		AchievementManager.getInstance().save(achiPref);
	
		// Aggiorno gli achievement!!
		AchievementManager.getInstance().refreshAll();
	
		// The right and left arrow materials are created once and shared by every arrow image that
		// follows.
		final TextureBinding progressRightTexBinding = new TextureBinding(getArrowRightTexture(), 0);
		backButton = mgr.addElement("ProfArrDX", briscolaShader, progressRightTexBinding);
	
		final TextureBinding progressLeftTexBinding = new TextureBinding(getArrowLeftTexture(), 0);
		hoverTexture = mgr.addElement("ProfArrSX", briscolaShader, progressLeftTexBinding);
	
		// PROFILE LOGO
		final TextureBinding progressLogoTexBinding = new TextureBinding(getAvatarTexture(), 0);
		// Each get...Texture helper supplies the texture for one profile or pregame material; they
		// are read after the preferences are loaded.
		final TextureBinding progressAvatarTexBinding = new TextureBinding(getPregameAvatarTexture(), 0);
		final TextureBinding progressAvBinding = new TextureBinding(getFlagTexture(), 0);
		final TextureBinding progressFlagTexBinding = new TextureBinding(getPolarTexture(), 0);
	
		// PROFILE FRAME
		final TextureBinding progressFrameTexBinding = new TextureBinding(getProfileFrameTexture(), 0);
	
		final TextureBinding allMalTexBinding = new TextureBinding(getAllMalTexture(), 0);
		final TextureBinding allZeroBinding = new TextureBinding(getAllZeroTexture(), 0);
	
		// Field names and material ids differ: allIcon is AvaMainMat, flagImage is FlagMainMat,
		// settingsButton is PolaMainMat and tutorialButton is ProfFrameMainMat.
		allIcon = mgr.addElement("AvaMainMat", briscolaShader, progressLogoTexBinding);
		flagImage = mgr.addElement("FlagMainMat", briscolaShader, progressAvBinding);
		settingsButton = mgr.addElement("PolaMainMat", briscolaShader, progressFlagTexBinding);
		tutorialButton = mgr.addElement("ProfFrameMainMat", briscolaShader, progressFrameTexBinding);
		
		avatarModel = mgr.addElement("ProfFrameMainMat2", briscolaShader, allMalTexBinding);
		
		avatarImage = mgr.addElement("ProfFrameMainMat3", briscolaShader, allZeroBinding);
		pregameAvatar = mgr.addElement("PreGameAvaMat", briscolaShader, progressAvatarTexBinding);
	
		final TextureBinding flagSpriteTexBinding = new TextureBinding(getPregameFlagTexture(), 0);
		flagSprite = mgr.addElement("PreGameFlagMaterial", briscolaShader, flagSpriteTexBinding);

		// Both calls run after every profile material exists and before the profile images that
		// use them are created.
		showStats();
		createAchievementItems();
		updateGenderImage();

		// ----- PROFILE BOARD LOADING ------
		profileItems.add(game.getHud().createImage("provapola", settingsButton, profileInfoBoard, new Vector2(-1750f, 240f), new Vector2(170, 250)));
		// This avatar image and the frame below are not stored, so they take no slot in
		// profileItems.
		game.getHud().createImage("prova", allIcon, profileInfoBoard, new Vector2(-1735f, 250f), new Vector2(140, 223));
		profileItems.add(game.getHud().createImage("provaflag", flagImage, profileInfoBoard, new Vector2(-1050f, 230f), new Vector2(100, 100)));
		game.getHud().createImage("provaframe", tutorialButton, profileInfoBoard, new Vector2(-1775f, 560f), new Vector2(850, 700));

		// truncate(playerName) is applied both here and to the name in the pregame panel.
		profileItems.add(game.getHud().createText("testo", briscolaShader, profileInfoBoard, new Vector2(-1350f, 175f), new Vector2(84, 84), "justify", "Shonar Bangla", truncate(playerName)));

		profileItems.add(game.getHud().createText("testo", briscolaShader, profileInfoBoard, new Vector2(-1350f, 1270f), new Vector2(48, 48), "justify", "Shonar Bangla", game.getContext().getString(R.string.menu_pr_hint)));

		// recupera il nome del paese dal codice salvato
		Locale locale = new Locale("en", this.countryCode2.toUpperCase(Locale.US));
		// countryCode becomes the region of a Locale; Fenvitec.isItalian picks Italian rather than
		// English, and the country name is rendered in that same language.
		if (Fenvitec.isItalian) {
			locale = new Locale("it", this.countryCode2.toUpperCase(Locale.ITALY));
		}

		final String maxP = locale.getDisplayCountry(locale);
		// Names longer than 35 characters are cut to their first 32 plus "..", so a 40-character
		// name becomes 34 characters; names of 35 or fewer pass unchanged.
		if (maxP.length() > 35) {
			countryName = maxP.substring(0, 32) + "..";
		}
		else{
			countryName = maxP;
		}

		countryNameCopy = countryName;
		profileItems.add(game.getHud().createText("testo", briscolaShader, profileInfoBoard, new Vector2(-1350f, 498f), new Vector2(72, 72), "justify", "Shonar Bangla", countryName)); // NAZIONE MAIN

		// This arrow pair sits at y 860 and uses the same shared arrow materials as the lobby and
		// stats rows.
		profileItems.add(game.getHud().createImage("arrowsx", hoverTexture, profileInfoBoard, new Vector2(-1775f, 860f), new Vector2(100, 100)));
		profileItems.add(game.getHud().createImage("arrowdx", backButton, profileInfoBoard, new Vector2(-1025f, 860f), new Vector2(100, 100)));

		// gameItems gets arrows for rows -1470 and -1270, then two titles, then two values, and
		// then the same for rows -1070 and -870; the HUD calls further down pick entries by index,
		// so this append order is fixed.
		gameItems.add(game.getHud().createImage("arrowsxsp1", hoverTexture, singlePlayerBoard, new Vector2(25f, -1470f), new Vector2(100, 100)));
		gameItems.add(game.getHud().createImage("arrowdxsp1", backButton, singlePlayerBoard, new Vector2(775f, -1470f), new Vector2(100, 100)));
	
		gameItems.add(game.getHud().createImage("arrowsxsp2", hoverTexture, singlePlayerBoard, new Vector2(25f, -1270f), new Vector2(100, 100)));
		gameItems.add(game.getHud().createImage("arrowdxsp2", backButton, singlePlayerBoard, new Vector2(775f, -1270f), new Vector2(100, 100)));
	
		// Titles use avatarSprite and are given color (1, 0.5, 0.5) through setColor; the value
		// texts use briscolaShader and get no color call.
		gameItems.add(game.getHud().createText("testosets", avatarSprite, singlePlayerBoard, new Vector2(450f, -1550f), new Vector2(96, 96), "justify", "Shonar Bangla", game.getContext().getString(R.string.menu_gw_master)));
		// The view just appended sits at size() - 1, and the cast requires createText to return a
		// TCUIBaseText.
		TCUIBaseText newT = (TCUIBaseText) gameItems.get(gameItems.size() - 1);
		newT.setColor(1.0f, 0.5f, 0.5f);
	
		gameItems.add(game.getHud().createText("testodifficolta", avatarSprite, singlePlayerBoard, new Vector2(450f, -1350f), new Vector2(96, 96), "justify", "Shonar Bangla", game.getContext().getString(R.string.menu_gl_master)));
		newT = (TCUIBaseText) gameItems.get(gameItems.size() - 1);
		newT.setColor(1.0f, 0.5f, 0.5f);
	
		gameItems.add(game.getHud().createText("valoresets", briscolaShader, singlePlayerBoard, new Vector2(450f, -1455f), new Vector2(96, 96), "justify", "Shonar Bangla", game.getContext().getString(R.string.menu_gw_master)));
		gameItems.add(game.getHud().createText("valoredifficolta", briscolaShader, singlePlayerBoard, new Vector2(450f, -1255f), new Vector2(96, 96), "justify", "Shonar Bangla", game.getContext().getString(R.string.menu_gl_master)));
	
		// -------------------
		gameItems.add(game.getHud().createImage("arrowsxsp3", hoverTexture, singlePlayerBoard, new Vector2(25f, -1070f), new Vector2(100, 100)));
		gameItems.add(game.getHud().createImage("arrowdxsp3", backButton, singlePlayerBoard, new Vector2(775f, -1070f), new Vector2(100, 100)));
	
		gameItems.add(game.getHud().createImage("arrowsxsp3", hoverTexture, singlePlayerBoard, new Vector2(25f, -870f), new Vector2(100, 100)));
		gameItems.add(game.getHud().createImage("arrowdxsp3", backButton, singlePlayerBoard, new Vector2(775f, -870f), new Vector2(100, 100)));
	
		gameItems.add(game.getHud().createText("testore", avatarSprite, singlePlayerBoard, new Vector2(450f, -1150f), new Vector2(96, 96), "justify", "Shonar Bangla", game.getContext().getString(R.string.menu_gk_master)));
		newT = (TCUIBaseText) gameItems.get(gameItems.size() - 1);
		newT.setColor(1.0f, 0.5f, 0.5f);
	
		gameItems.add(game.getHud().createText("testonapola", avatarSprite, singlePlayerBoard, new Vector2(450f, -950f), new Vector2(96, 96), "justify", "Shonar Bangla", game.getContext().getString(R.string.menu_gn_master)));
		newT = (TCUIBaseText) gameItems.get(gameItems.size() - 1);
		newT.setColor(1.0f, 0.5f, 0.5f);
	
		gameItems.add(game.getHud().createText("valorere", briscolaShader, singlePlayerBoard, new Vector2(450f, -1055f), new Vector2(96, 96), "justify", "Shonar Bangla", game.getContext().getString(R.string.menu_gx_yes)));
		gameItems.add(game.getHud().createText("valorenapola", briscolaShader, singlePlayerBoard, new Vector2(450f, -855f), new Vector2(96, 96), "justify", "Shonar Bangla", game.getContext().getString(R.string.menu_gx_no)));
	
		//pregameLobby
		actionButtons.add(game.getHud().createImage("prflag", flagImage, pregameBoard, new Vector2(4375f, 1775f), new Vector2(100, 100)));
		// The first flag, avatar, country and name belong to the set at y 1775 and 1650; the
		// second set uses flagSprite and pregameAvatar at y 2475, and its texts at 2725 and 2350
		// start as "?????".
		actionButtons.add(game.getHud().createImage("prava", allIcon, pregameBoard, new Vector2(3675f, 1775f), new Vector2(140, 223)));
		actionButtons.add(game.getHud().createText("paesemio", briscolaShader, pregameBoard, new Vector2(4050f, 2025f), new Vector2(72, 72), "justify", "Shonar Bangla", countryName));
		actionButtons.add(game.getHud().createText("paesealtro", briscolaShader, pregameBoard, new Vector2(4050f, 2725f), new Vector2(72, 72), "justify", "Shonar Bangla", "?????"));
		actionButtons.add(game.getHud().createText("testomio", briscolaShader, pregameBoard, new Vector2(4050f, 1650f), new Vector2(84, 84), "justify", "Shonar Bangla", truncate(playerName)));
		actionButtons.add(game.getHud().createText("testoaltro", briscolaShader, pregameBoard, new Vector2(4050f, 2350f), new Vector2(84, 84), "justify", "Shonar Bangla", "?????"));
		actionButtons.add(game.getHud().createImage("prflag", flagSprite, pregameBoard, new Vector2(4375f, 2475f), new Vector2(100, 100)));
		actionButtons.add(game.getHud().createImage("prava", pregameAvatar, pregameBoard, new Vector2(3675f, 2475f), new Vector2(140, 223)));

		// The stats board has three arrow rows, at y 1780, 2230 and 2680, one for each setting
		// shown below.
		achievementLabels.add(game.getHud().createImage("arrowsxg1", hoverTexture, gameSettingsBoard, new Vector2(-1775f, 1780f), new Vector2(100, 100)));
		achievementLabels.add(game.getHud().createImage("arrowdxg1", backButton, gameSettingsBoard, new Vector2(-1025f, 1780f), new Vector2(100, 100)));
	
		achievementLabels.add(game.getHud().createImage("arrowsxg2", hoverTexture, gameSettingsBoard, new Vector2(-1775f, 2230f), new Vector2(100, 100)));
		achievementLabels.add(game.getHud().createImage("arrowdxg2", backButton, gameSettingsBoard, new Vector2(-1025f, 2230f), new Vector2(100, 100)));
	
		achievementLabels.add(game.getHud().createImage("arrowsxg3", hoverTexture, gameSettingsBoard, new Vector2(-1775f, 2680f), new Vector2(100, 100)));
		achievementLabels.add(game.getHud().createImage("arrowdxg3", backButton, gameSettingsBoard, new Vector2(-1025f, 2680f), new Vector2(100, 100)));
		
		String cardVal;
		String curkey;
		String retroVal;
		
		// Traced: cardType 3 gives menu_gc_sici, while 12, 20 or -1 all give menu_gc_piemonte.
		final int test = cardType;
		if (test == 0) {
			cardVal = game.getContext().getString(R.string.menu_gc_pok);
		}
		else if (test == 1) {
			cardVal = game.getContext().getString(R.string.menu_gc_tus);
		}
		else if (test == 2) {
			cardVal = game.getContext().getString(R.string.menu_gc_nap);
		}
		else if (test == 3) {
			cardVal = game.getContext().getString(R.string.menu_gc_sici);
		}
		else if (test == 4) {
			cardVal = game.getContext().getString(R.string.menu_gc_roma);
		}
		else if (test == 5) {
			cardVal = game.getContext().getString(R.string.menu_gc_piace);
		}
		else if (test == 6) {
			cardVal = game.getContext().getString(R.string.menu_gc_trieste);
		}
		else if (test == 7) {
			cardVal = game.getContext().getString(R.string.menu_gc_trento);
		}
		else if (test == 8) {
			cardVal = game.getContext().getString(R.string.menu_gc_lomba);
		}
		else if (test == 9) {
			cardVal = game.getContext().getString(R.string.menu_gc_sarde);
		}
		else if (test == 10) {
			cardVal = game.getContext().getString(R.string.menu_gc_trevi);
		}
		else if (test == 11) {
			cardVal = game.getContext().getString(R.string.menu_gc_genova);
		}
		else {
			cardVal = game.getContext().getString(R.string.menu_gc_piemonte);
		}
	
		// tableIndex 0 to 3 have their own strings; 4 and every other value give menu_gt_wo.
		final int test2 = tableIndex;
		if (test2 == 0) {
			curkey = game.getContext().getString(R.string.menu_gt_az);
		}
		else if (test2 == 1) {
			curkey = game.getContext().getString(R.string.menu_gt_bl);
		}
		else if (test2 == 2) {
			curkey = game.getContext().getString(R.string.menu_gt_gr);
		}
		else if (test2 == 3) {
			curkey = game.getContext().getString(R.string.menu_gt_re);
		}
		else {
			curkey = game.getContext().getString(R.string.menu_gt_wo);
		}
	
		// cardBack 2, and any value other than 0 or 1, gives menu_gb_bl.
		final int test3 = cardBack;
		if (test3 == 0) {
			retroVal = game.getContext().getString(R.string.menu_gb_re);
		}
		else if (test3 == 1) {
			retroVal = game.getContext().getString(R.string.menu_gb_bk);
		}
		else {
			retroVal = game.getContext().getString(R.string.menu_gb_bl);
		}
	
		// The values at y 1950, 2400 and 2850 are each 300 units from their titles at 1650, 2100
		// and 2550.
		achievementLabels.add(game.getHud().createText("testocarte", briscolaShader, gameSettingsBoard, new Vector2(-1350f, 1950f), new Vector2(72, 72), "justify", "Shonar Bangla", cardVal));
		achievementLabels.add(game.getHud().createText("testoretro", briscolaShader, gameSettingsBoard, new Vector2(-1350f, 2400f), new Vector2(72, 72), "justify", "Shonar Bangla", retroVal));
		achievementLabels.add(game.getHud().createText("testotavolo", briscolaShader, gameSettingsBoard, new Vector2(-1350f, 2850f), new Vector2(72, 72), "justify", "Shonar Bangla", curkey));
	
		achievementLabels.add(game.getHud().createText("testocarte", briscolaShader, gameSettingsBoard, new Vector2(-1350f, 1650f), new Vector2(96, 96), "justify", "Shonar Bangla", game.getContext().getString(R.string.menu_gc_master)));
		achievementLabels.add(game.getHud().createText("testoretro", briscolaShader, gameSettingsBoard, new Vector2(-1350f, 2100f), new Vector2(96, 96), "justify", "Shonar Bangla", game.getContext().getString(R.string.menu_gb_master)));
		achievementLabels.add(game.getHud().createText("testotavolo", briscolaShader, gameSettingsBoard, new Vector2(-1350f, 2550f), new Vector2(96, 96), "justify", "Shonar Bangla", game.getContext().getString(R.string.menu_gt_master)));
	
		// These calls must run before the three preview images at the end are created, since those
		// read cardPreviewMaterial, cardBackImage and tableImage.
		createCardPreviewMaterial();
		createTablePreviewMaterial();
		createRetroPreviewMaterial();
		buildOnlineLobby();
		buildBluetoothLobby();
	
		// The card and table previews go through createScaledImage with two extra values, 1 and
		// 0.25, while the card back uses a plain square image.
		achievementLabels.add(game.getHud().createScaledImage("cardpreview", cardPreviewMaterial, gameSettingsBoard, new Vector2(-1650f, 1730f), new Vector2(600f, 200f), 1f, 0.25f));
		achievementLabels.add(game.getHud().createImage("retropreview", cardBackImage, gameSettingsBoard, new Vector2(-1450f, 2180f), new Vector2(200, 200)));
		achievementLabels.add(game.getHud().createScaledImage("tablepreview", tableImage, gameSettingsBoard, new Vector2(-1650f, 2630f), new Vector2(600f, 200f), 1f, 0.25f));
		
		// These two frames are the last children this method attaches to profileInfoBoard, which
		// matters for the count-from-end disabling below.
		profileItems.add(game.getHud().createImage("provaframe2", avatarModel, profileInfoBoard, new Vector2(-1675f, 585f), new Vector2(650, 650)));
		profileItems.add(game.getHud().createImage("provaframe22", avatarImage, profileInfoBoard, new Vector2(-1700f, 615f), new Vector2(700, 560 )));
	
		// disabilito gli ultimi quattro elementi del profilo
		profileInfoBoard.getChild(profileInfoBoard.getChildCount() - 4).setVisible(false);
		// Counting from getChildCount() disables whichever four children were attached last, so
		// reordering the creates above changes which views start hidden.
		profileInfoBoard.getChild(profileInfoBoard.getChildCount() - 3).setVisible(false);
		profileInfoBoard.getChild(profileInfoBoard.getChildCount() - 2).setVisible(false);
		profileInfoBoard.getChild(profileInfoBoard.getChildCount() - 1).setVisible(false);
	
		// These indices count from the first view that loadViews returned for briscola_newsingle,
		// followed by the fixed append order above.
		game.getHud().addView(gameItems.get(11).getLabel(), gameItems.get(11));
		game.getHud().addView(gameItems.get(12).getLabel(), gameItems.get(12));
		game.getHud().addView(gameItems.get(19).getLabel(), gameItems.get(19));
		game.getHud().addView(gameItems.get(20).getLabel(), gameItems.get(20));

		// If profileItems starts empty, indices 2, 3 and 4 are the player-name, hint and country
		// texts appended above.
		game.getHud().addView(profileItems.get(2).getLabel(), profileItems.get(2));
		game.getHud().addView(profileItems.get(3).getLabel(), profileItems.get(3));
		game.getHud().addView(profileItems.get(4).getLabel(), profileItems.get(4));
	
		game.getHud().addView(optionButtons.get(3).getLabel(), optionButtons.get(3));
		game.getHud().addView(optionButtons.get(5).getLabel(), optionButtons.get(5));
	
		// These indices count from the first view that briscola_gamesettings produced, before the
		// arrows and texts appended here.
		game.getHud().addView(achievementLabels.get(8).getLabel(), achievementLabels.get(8));
		game.getHud().addView(achievementLabels.get(9).getLabel(), achievementLabels.get(9));
		game.getHud().addView(achievementLabels.get(10).getLabel(), achievementLabels.get(10));
	
		game.getHud().addView(arrowButtons.get(2).getLabel(), arrowButtons.get(2));
		game.getHud().addView(arrowButtons.get(3).getLabel(), arrowButtons.get(3));
		game.getHud().addView(arrowButtons.get(4).getLabel(), arrowButtons.get(4));
		game.getHud().addView(arrowButtons.get(5).getLabel(), arrowButtons.get(5));
		game.getHud().addView(arrowButtons.get(6).getLabel(), arrowButtons.get(6));
		game.getHud().addView(arrowButtons.get(7).getLabel(), arrowButtons.get(7));
	
		((TCUIBaseText) avatarItems.get(1)).setText(game.getContext().getString(R.string.network_enable));
		// Both network panels get the same setup: the button text is set, mirrored in a String
		// field, paired with a starting status text, and the view is handed to the HUD.
		discoverText = game.getContext().getString(R.string.network_enable);
		networkStatus = game.getContext().getString(R.string.network_wifibegin);
		game.getHud().addView(avatarItems.get(1).getLabel(), avatarItems.get(1));
	
		((TCUIBaseText) discardSlots.get(1)).setText(game.getContext().getString(R.string.network_enable));
		bluetoothButtonText = game.getContext().getString(R.string.network_enable);
		bluetoothState = game.getContext().getString(R.string.network_btbegin);
		game.getHud().addView(discardSlots.get(1).getLabel(), discardSlots.get(1));
	
		// size() - 6 to size() - 3 are the paesemio, paesealtro, testomio and testoaltro texts,
		// because exactly two images were appended after them; index 4 counts from the first
		// briscola_pregame view.
		game.getHud().addView(actionButtons.get(actionButtons.size() - 6).getLabel(), actionButtons.get(actionButtons.size() - 6));
		game.getHud().addView(actionButtons.get(actionButtons.size() - 5).getLabel(), actionButtons.get(actionButtons.size() - 5));
		game.getHud().addView(actionButtons.get(actionButtons.size() - 4).getLabel(), actionButtons.get(actionButtons.size() - 4));
		game.getHud().addView(actionButtons.get(actionButtons.size() - 3).getLabel(), actionButtons.get(actionButtons.size() - 3));
		game.getHud().addView(actionButtons.get(4).getLabel(), actionButtons.get(4));
	
		((TCUIBaseText) cardSlots.get(1)).setText(game.getContext().getString(R.string.menu_m_gp));
		game.getHud().addView(cardSlots.get(1).getLabel(), cardSlots.get(1));
	
		((TCUIBaseText) gpMenuLabels.get(12)).setText(Integer.toString(GameScreen.pendingInvitations) + " " + game.getContext().getString(R.string.menu_gp_invites));
		// pendingInvitations is static on GameScreen; with 3 pending, the text reads "3 " followed
		// by the menu_gp_invites string.
		game.getHud().addView(gpMenuLabels.get(12).getLabel(), gpMenuLabels.get(12));
	
		// Views 7 to 12 of gpMenuLabels start disabled, including the invitation count just set.
		gpMenuLabels.get(7).setEnabled(false);
		gpMenuLabels.get(8).setEnabled(false);
		gpMenuLabels.get(9).setEnabled(false);
		gpMenuLabels.get(10).setEnabled(false);
		gpMenuLabels.get(11).setEnabled(false);
		gpMenuLabels.get(12).setEnabled(false);
	
		// Both refreshes run only after every text view and list above exists.
		refreshAllTexts();
		updateAudioLabels();
	
		// audio prep calls: the click sound the touches play
		game.getAudioPlayer().loadSound(clickSoundName, R.raw.click);
		game.getAudioPlayer().setMusicEnabled(musicOn);
		// Both flags are pushed after the preferences are loaded; playback starts only when
		// musicOn is true, while sfxOn is only passed on.
		game.getAudioPlayer().setSoundEnabled(sfxOn);
	
		if (musicOn) {
			game.getAudioPlayer().loadMusic(R.raw.fal, true);
			game.getAudioPlayer().playMusic();
		}
		// Reached whenever no call above throws, so the method never returns false.
		return true;
	}

/*
 * Menu screen state for a GameScreen subclass, held entirely in public mutable fields: cameras and
 * a shader, screen size and scale factors, game options, player and multiplayer profile data,
 * Bluetooth discovery results and lists of UI views. Nothing here checks ranges or creates
 * objects, so any code that writes these fields must keep the values sensible and create each
 * object before use.
 */

/*
 * Runs the main menu of a card game: when it resumes, it shuts down any online, invitation or
 * local multiplayer session that was left open and resets the menu's state. It then registers the
 * menu's text and view elements with the shared stage and places the front camera. Next it loads
 * the saved game, stats and achievement preferences, merges and saves them, and syncs with online
 * services when the player is signed in. The back key moves between numbered panels, sliding the
 * card mover's cursor to each panel's spot on the board.
 */

    /**
     * Reverses onPause under the same null checks and the same per-channel conditions.
     */
    @Override
    public void onResume(){
        sendMenuScreenView();
        ((Fenvitec) game.getContext()).logStartMenu();
        ready = false;
        bothReady = false;
        clickArmed = false;
        allowReady = false;
        touchPending = false;
        counter = -1;

        // After a link lost during the match, the lost session's handler has already reset it and
        // picked the lobby or panel, which stays.
        if (!linkLost) {
            // The mode flags are cleared only after these checks, so each check sees the session
            // that was active before the resume. Every teardown ends in resetState and sets
            // disconnecting.
            if (kolyGame){
                cancelInvitation();
                resetOpponentInfo();
                disconnecting = true;
            }
            if (onlineGame){
                leaveRealTimeRoom();
                resetOpponentInfo();
                disconnecting = true;
            }
            if (localMulti != -1){
                if (localMulti == 0){
                    resetScenes();
                    resetWifiState();
                } else if (localMulti == 1){
                    activateScene();
                    resetBluetoothState();
                }
                resetOpponentInfo();
                disconnecting = true;
            }
            // All session flags return to their idle values before saveMultiSettings stores them.
            localMulti = -1;
            kolyGame = false;
            onlineGame = false;
        }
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
        game.getHud().addView(gameItems.get(11).getLabel(), gameItems.get(11));
        game.getHud().addView(gameItems.get(12).getLabel(), gameItems.get(12));
        game.getHud().addView(gameItems.get(19).getLabel(), gameItems.get(19));
        game.getHud().addView(gameItems.get(20).getLabel(), gameItems.get(20));
        game.getHud().addView(profileItems.get(2).getLabel(), profileItems.get(2));
        game.getHud().addView(profileItems.get(3).getLabel(), profileItems.get(3));
        game.getHud().addView(profileItems.get(4).getLabel(), profileItems.get(4));
        game.getHud().addView(optionButtons.get(3).getLabel(), optionButtons.get(3));
        game.getHud().addView(optionButtons.get(5).getLabel(), optionButtons.get(5));
        game.getHud().addView(achievementLabels.get(8).getLabel(), achievementLabels.get(8));
        game.getHud().addView(achievementLabels.get(9).getLabel(), achievementLabels.get(9));
        game.getHud().addView(achievementLabels.get(10).getLabel(), achievementLabels.get(10));
        game.getHud().addView(arrowButtons.get(2).getLabel(), arrowButtons.get(2));
        game.getHud().addView(arrowButtons.get(3).getLabel(), arrowButtons.get(3));
        game.getHud().addView(arrowButtons.get(4).getLabel(), arrowButtons.get(4));
        game.getHud().addView(arrowButtons.get(5).getLabel(), arrowButtons.get(5));
        game.getHud().addView(arrowButtons.get(6).getLabel(), arrowButtons.get(6));
        game.getHud().addView(arrowButtons.get(7).getLabel(), arrowButtons.get(7));
        game.getHud().addView(gpMenuLabels.get(12).getLabel(), gpMenuLabels.get(12));
        game.getHud().addView(avatarItems.get(1).getLabel(), avatarItems.get(1));
        game.getHud().addView(discardSlots.get(1).getLabel(), discardSlots.get(1));
        game.getHud().addView(actionButtons.get(4).getLabel(), actionButtons.get(4));
        // These indices count back from the end of the list, so actionButtons needs at least six
        // entries.
        game.getHud().addView(actionButtons.get(actionButtons.size()-6).getLabel(), actionButtons.get(actionButtons.size()-6));
        game.getHud().addView(actionButtons.get(actionButtons.size()-5).getLabel(), actionButtons.get(actionButtons.size()-5));
        game.getHud().addView(actionButtons.get(actionButtons.size()-3).getLabel(), actionButtons.get(actionButtons.size()-3));
        game.getHud().addView(actionButtons.get(actionButtons.size()-4).getLabel(), actionButtons.get(actionButtons.size()-4));
        game.getHud().addView(cardSlots.get(1).getLabel(), cardSlots.get(1));
        // Only the first eight card labels and menu buttons are registered.
        for (int i=0;i<8;i++){
            game.getHud().addView(cardLabels.get(i).getLabel(), cardLabels.get(i));
        }

        game.getHud().addView(titleText.getLabel(), titleText);
        game.getHud().addView(subtitleText.getLabel(), subtitleText);
        for (int i=0; i<8;i++) {
            game.getHud().addView(menuButtons.get(i).getLabel(), menuButtons.get(i));
        }

        game.getHud().addView(onlineStatusLabel.getLabel(), onlineStatusLabel);
        game.getHud().addView(countryText.getLabel(), countryText);

        if (!linkLost) {
            currentPanel = 0;
            pendingIndex = -1;

            showFirstPanelGroup();

            // With boardHeight at 160, the camera goes to (45, 80, 30) at zoom 100.
            boardFront.position.set(45f, 160f - boardHeight / 2f, 30f);
            boardFront.zoom = 100f;
            boardFront.update(true);
        }
        linkLost = false;

        // Saved values are loaded before refresh, merge and persist run, so the merge works on
        // stored stats and achievements rather than old in-memory data.
        loadPreferences(game.getPreferences("game"));
        SharedPreferences statsPrefs = game.getPreferences("stats");
        SharedPreferences achiPrefs = game.getPreferences("achi");

        stats.load(statsPrefs);
        AchievementManager.getInstance().load(achiPrefs);


        AchievementManager.getInstance().refreshAll();
        gameLogic.mergeLocal(stats, AchievementManager.getInstance());
        gameLogic.persist(stats, AchievementManager.getInstance());
        stats.save(statsPrefs);

        // Cloud save, score submission and achievement loading run only when Settings2 reports a
        // signed-in player; the cloud save waits until the cloud copy has been loaded.
        if (isConnected() && client.isSignedIn() && gameLogic.isLoaded()) gameLogic.saveToCloud();

        if (isConnected() && client.isSignedIn()){
            submitScores();
            loadAchievements();
        }



        updateAudioLabels();
        updateStats();
        updateAchievements();

        game.getHud()
                .setScreenSize(90f,160f,900f,1600f);
        // The button at index 16 is shown only when UpdateScheduler reports a new badge.
        if (UpdateScheduler.hasNewBadge(game.getContext())){
            mainButtons.get(16).setEnabled(true);
        } else {
            mainButtons.get(16).setEnabled(false);
        }
        super.onResume();

        if (game == null) {
            return;
        }

        if (game.getAudioPlayer() == null) {
            return;
        }

        if (sfxOn) {
            game.getAudioPlayer().setSoundEnabled(true);
        }

        if (musicOn) {
            game.getAudioPlayer().onResume();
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
            }else if (panelMover!=null){
                // Navigation runs only when the mover's queue is not empty. On panel 0 it returns
                // false, so back leaves the menu instead.
                if (!panelMover.hasQueuedMoves()){
                    if (currentPanel==0){
                        return false;
                    }
                    if (backgroundImage!=null) backgroundImage.setMaterial(imageTexture);
                    // Panel 8 goes back to panel 2 at (45, -80) when boardHeight is 160.
                    if (currentPanel==8){
                        cursorPosition.x=45f;
                        cursorPosition.y=160f - boardHeight / 2f - 160f;
                        panelMover.moveTo(cursorPosition);
                        setCurrentPanel(2);
                    }else if (currentPanel==10){
                        cursorPosition.x=225f;
                        cursorPosition.y=160f - boardHeight / 2f;
                        panelMover.moveTo(cursorPosition);
                        setCurrentPanel(1);
                        localMulti=-1;
                    }else if (currentPanel==5){
                        cursorPosition.x=225f;
                        cursorPosition.y=160f - boardHeight / 2f;
                        panelMover.moveTo(cursorPosition);
                        setCurrentPanel(1);
                        localMulti=-1;
                    }else if (currentPanel==6){
                        cursorPosition.x=225f;
                        cursorPosition.y=160f - boardHeight / 2f;
                        panelMover.moveTo(cursorPosition);
                        setCurrentPanel(1);
                        localMulti=-1;
                    }else if(currentPanel==9){
                        if (kolyGame && localMulti == -1){
                            cursorPosition.x=225f;
                            cursorPosition.y=160f - boardHeight / 2f;
                            setCurrentPanel(1);
                            panelMover.moveTo(cursorPosition);
                            applyModeSelection();
                            return true;
                        }else if (onlineGame && localMulti == -1){
                            cursorPosition.x=225f;
                            cursorPosition.y=160f - boardHeight / 2f + 160f;
                            panelMover.moveTo(cursorPosition);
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
                        panelMover.moveTo(cursorPosition);
                    }else{
                        cursorPosition.x=45f;
                        cursorPosition.y=160f - boardHeight / 2f;
                        panelMover.moveTo(cursorPosition);
                        setCurrentPanel(0);
                    }
                    // The click sound plays after any back navigation that does not return early.
                    game.getAudioPlayer().playSound(clickSoundName);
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


    /**
     * Loads the screen and builds the menu the first time: the menu's scene root goes into the
     * screen's scene and the HUD gets its 90x160 design size before buildContent fills them;
     * then the save merger for the stats and achievements is made.
     */
    @Override
    public boolean load(Engine context) {
        super.load(context);
        game = context;
        if (sceneRoot3 == null) {
            sceneRoot3 = new GroupNode();
            scene.addNode(sceneRoot3);
            game.getHud().setScreenSize(90f, 160f, 900f, 1600f);
            buildContent();
            gameLogic = new CloudSaveManager(client, game);
        }
        return true;
    }

    /**
     * Per frame: advances the panel mover, raises the fade the build starts at 0 back to 1, pumps
     * the panel selection and the status labels, and asks for the match once Start was touched.
     */
    @Override
    public boolean update() {
        if (panelMover == null) {
            return true;
        }
        panelMover.act(frameTime / 1000.0f);
        if (ShaderRenderer.fadeAmount < 1.0f) {
            ShaderRenderer.fadeAmount = Math.min(1.0f, ShaderRenderer.fadeAmount + frameTime / 1000.0f);
        }
        updateSelector();
        updateBluetoothLabels();
        updateWifiLabels();
        updatePregameStatus();
        updatePregame();
        // The cloud save's result reaches the stats, the achievements and both saves.
        if (gameLogic.isPendingSave()) {
            gameLogic.flushPending(stats, AchievementManager.getInstance());
            // The match counts on from the merged stats.
            stats.save(game.getPreferences("stats"));
            updateStats();
            updateAchievements();
        }
        // Start on the single-player setup hands over to the match screen.
        if (onlineRequested) {
            onlineRequested = false;
            switchPending = true;
        }
        return true;
    }

    /**
     * The screen the menu hands over to when a match starts.
     */
    @Override
    public Screen getNextScreen(HashMap<String, Screen> screens) {
        Screen match = screens.get("match");
        // The match sends its moves through the same online client.
        if (match instanceof GameScreen) {
            ((GameScreen) match).setState(listener);
            if (earlyDeck != null) {
                ((GameScreen) match).onMessageReceived(earlyDeck);
                earlyDeck = null;
            }
        }
        return match;
    }

    /**
     * The surface size: touches are scaled from it to the 90 by 160 design area.
     */
    @Override
    public boolean onSurfaceChanged(int width, int height) {
        screenWidth = width;
        screenHeight = height;
        scaleX = width / 90.0f;
        scaleY = height / 160.0f;
        return true;
    }

    /**
     * Reads the "game" preferences through GameSettings into the menu's fields; the keys are the
     * ones savePreferences writes.
     */
    public void loadPreferences(SharedPreferences prefs) {
        gameSettings.load(prefs);
        rebelloEnabled = gameSettings.rebelloEnabled;
        napulaEnabled = gameSettings.napulaEnabled;
        fenvitecAds = gameSettings.adsShown;
        gamesToWin = gameSettings.gamesToWin;
        difficulty = gameSettings.difficulty;
        cardType = gameSettings.cardType;
        cardBack = gameSettings.cardBack;
        tableIndex = gameSettings.tableStyle;
        localMulti = gameSettings.localMultiplayer;
        kolyGame = gameSettings.kolyGame;
        onlineGame = gameSettings.onlineGame;
        serverMulti = gameSettings.serverMultiplayer;
        avatarNumber = gameSettings.playerAvatar;
        avatarGender = gameSettings.playerGender;
        countryCode2 = gameSettings.playerFlag;
        playerName = gameSettings.playerName;
        musicOn = gameSettings.musicOn;
        sfxOn = gameSettings.sfxOn;
    }

    /**
     * Writes the default "game" preferences of a first launch, firstlaunch=false among them.
     */
    public void resetPreferences(SharedPreferences prefs) {
        gameSettings.saveDefaults(prefs, game.getContext());
    }

    public void showToast(final String text) {
        ((Activity) game.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(game.getContext(), text, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Opens the detail dialog of achievement i; closing it lets the goals grid take touches again.
     */
    public void showAchievementDetail(int i) {
        AchievementDialog detail = new AchievementDialog(game.getContext());
        detail.setAchievementIndex(i);
        detail.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                achievementOpened = false;
            }
        });
        detail.show();
    }

    /**
     * Cell of the flag grid (7 by 7 flags per page) under a point local to the grid image, -1 when
     * the point is outside it.
     */
    public int getFlagIndex(Vector2 local) {
        return getGridIndex(local, profileItems.get(profileItems.size() - 1), 7, 7);
    }

    /**
     * Cell of the avatar grid (6 by 6, 31 avatars) under a point local to the grid image, -1 when
     * the point is outside it.
     */
    public int getAvatarIndex(Vector2 local) {
        return getGridIndex(local, profileItems.get(profileItems.size() - 2), 6, 6);
    }

    private int getGridIndex(Vector2 local, BaseView grid, int columns, int rows) {
        if (local.x < 0 || local.y < 0) {
            return -1;
        }
        int column = (int) (local.x * columns / grid.size.x);
        int row = rows - 1 - (int) (local.y * rows / grid.size.y);
        if (column >= columns || row < 0) {
            return -1;
        }
        return row * columns + column;
    }

    /**
     * Clears the highlight of the last touched menu item.
     */
    public void clearMenuItems() {
        if (backgroundImage != null) backgroundImage.setMaterial(imageTexture);
    }

    /**
     * Shows the connecting status on the Wi-Fi panel.
     */
    public void showConnecting() {
        networkStatus = game.getContext().getString(R.string.network_connecting);
    }

    /**
     * Touches on the game settings panel (8): views 2 to 7 are the left and right arrows of the
     * deck style (13 decks), the card back (3) and the table (5); view 0 goes back to panel 2.
     * Each change refreshes its label and preview and is saved.
     */
    public boolean onCardOptionTouch(int screenX, int screenY, int designX, int designY) {
        if (achievementLabels.get(0).hitTest(0, designX, designY)) {
            if (panelMover.hasQueuedMoves()) {
                return true;
            }
            cursorPosition.x = 45.0f;
            cursorPosition.y = 160.0f - boardHeight / 2f - 160.0f;
            panelMover.moveTo(cursorPosition);
            setCurrentPanel(2);
            return true;
        }
        if (achievementLabels.get(2).hitTest(0, designX, designY)) {
            cardType = (cardType + 12) % 13;
        } else if (achievementLabels.get(3).hitTest(0, designX, designY)) {
            cardType = (cardType + 1) % 13;
        } else if (achievementLabels.get(4).hitTest(0, designX, designY)) {
            cardBack = (cardBack + 2) % 3;
        } else if (achievementLabels.get(5).hitTest(0, designX, designY)) {
            cardBack = (cardBack + 1) % 3;
        } else if (achievementLabels.get(6).hitTest(0, designX, designY)) {
            tableIndex = (tableIndex + 4) % 5;
        } else if (achievementLabels.get(7).hitTest(0, designX, designY)) {
            tableIndex = (tableIndex + 1) % 5;
        } else {
            return false;
        }
        refreshRegionLabel();
        updateCardBackText();
        updateTableText();
        updateCardPreview();
        updateCardBack();
        updateTableImage();
        saveGameSettings();
        return true;
    }

    /**
     * Touches on the Bluetooth panel (6): view 0 switches Bluetooth on and starts a search, or
     * ends the connection when one is up; the eight device rows connect to the device they show;
     * view 2 goes back to panel 1.
     */
    public boolean handleBluetoothTouch(int screenX, int screenY, int designX, int designY) {
        if (discardSlots.get(0).hitTest(0, designX, designY)) {
            if (btConnected) {
                activateScene();
                resetBluetoothState();
                resetPregameState();
            } else if (!game.getConnectionManager().getBluetooth().isEnabled()) {
                game.getConnectionManager().getBluetooth().makeDiscoverable();
            } else {
                // The game's service stops with each link: the phone listens again before it searches.
                if (game.getConnectionManager().getBluetooth().service == null) {
                    game.getConnectionManager().getBluetooth().startService(FenvitecBTService.class);
                }
                game.getConnectionManager().getBluetooth().startDiscovery();
            }
            return true;
        }
        for (int i = 0; i < 8; i++) {
            if (cardLabels.get(i).hitTest(0, designX, designY)) {
                if (i >= discoveredCount || btDeviceAddresses.get(i).isEmpty()) {
                    return false;
                }
                game.getConnectionManager().getBluetooth().connect(btDeviceAddresses.get(i));
                onBluetoothConnecting();
                return true;
            }
        }
        if (discardSlots.get(2).hitTest(0, designX, designY)) {
            if (panelMover.hasQueuedMoves()) {
                return true;
            }
            cursorPosition.x = 225.0f;
            cursorPosition.y = 160.0f - boardHeight / 2f;
            panelMover.moveTo(cursorPosition);
            setCurrentPanel(1);
            localMulti = -1;
            return true;
        }
        return false;
    }

    /**
     * Touches on the Google Play panel (10): leaderboards, achievements, sign out, back to panel
     * 1, quick match, invite friends and the invitation inbox.
     */
    public boolean onMainMenuTouch(int screenX, int screenY, int designX, int designY) {
        if (gpMenuLabels.get(0).hitTest(0, designX, designY)) {
            ((Activity) game.getContext()).startActivityForResult(
                    Games.Leaderboards.getAllLeaderboardsIntent(client.getApiClient()), LEADERBOARD_REQUEST);
            return true;
        }
        if (gpMenuLabels.get(2).hitTest(0, designX, designY)) {
            ((Activity) game.getContext()).startActivityForResult(
                    Games.Achievements.getAchievementsIntent(client.getApiClient()), ACHIEVEMENTS_REQUEST);
            return true;
        }
        if (gpMenuLabels.get(4).hitTest(0, designX, designY) || gpMenuLabels.get(6).hitTest(0, designX, designY)) {
            if (panelMover.hasQueuedMoves()) {
                return true;
            }
            if (gpMenuLabels.get(4).hitTest(0, designX, designY)) {
                disableAutoLogin();
                client.signOut();
            }
            cursorPosition.x = 225.0f;
            cursorPosition.y = 160.0f - boardHeight / 2f;
            panelMover.moveTo(cursorPosition);
            setCurrentPanel(1);
            return true;
        }
        if (gpMenuLabels.get(7).hitTest(0, designX, designY)) {
            createAutoMatch();
            return true;
        }
        if (gpMenuLabels.get(9).hitTest(0, designX, designY)) {
            showOpponentSelect();
            return true;
        }
        if (gpMenuLabels.get(11).hitTest(0, designX, designY)) {
            showInvitationInbox();
            return true;
        }
        return false;
    }
}
