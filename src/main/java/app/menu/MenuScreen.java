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
import app.achievements.AchievementBase;
import app.ui.GameAdapter;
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
   
   public AlertDialog dialog = null;
   public String matchId;
   public int menuMode;
   public String statusMessage;

   //Cameras
   public Camera2D boardFront = null;
   public Camera2D boardBack = null;

   //Shader
   public ShaderProgram briscolaShader = null;
   public ShaderProgram avatarSprite = null;

   public int level;
   
   public int mode = 0;
   public int screenHeight = 0;

   //Menu
   public int currentPanel = 0;
   public int pendingIndex = -1;

   //Settings
   public int tableIndex = 0;
   public int cardStyleIndex = 0;
   /**
    * Read by getRetroPreviewTexture. Only 0, 1 and 2 add a file name to the preview path.
    */
   public int cardBack = 0;
   public int deckIndex = 0;
   public int gamesToWin = 11;
   public int difficulty = 0;
   
   //Players
   public int localMulti = -1;
   public int avatarIndex = 0;

   public int counter = 0;

   //Avatar
   public int avatarGender = 0;
   /**
    * Combined with avatarGender in getAvatarTexture. For example, gender 0 and number 5 give
    * "avatars/mal5.png".
    */
   public int avatarNumber = 0;
   /**
    * Put directly into the flag file name by getFlagTexture, so "it" loads "flags/it.png".
    */
   public String countryCode2 = null;
   public String cardName = null;

   public String playerName = null;
   public int playerGender = 0;
   public int playerAvatarNumber = 0;
   public String playerAvatar = null;


   public String inviteId = null;


   //Flags
   public boolean musicOn = true;
   public boolean sfxOn = true;
   public boolean napulaEnabled = false;
   public boolean rebelloEnabled = false;
   public int previewIndex;
   
   //Ads
   public int fenvitecAds = 0;
   
   //Bluetooth lobby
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
   public String hintText2 = "";

   //Images
   public SceneElement btButton = null;
   public TCUIImageRel btStartImage = null;

   public GameAdapter btMaterials = null;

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
   public ArrayList< String > deviceNames = null;
   public ArrayList< TCUIBaseText > menuButtons = null;

   public TableAdapter avatarPicker = null;

   public boolean isInvited = false;
   public boolean flagLoaded = false;
   public boolean frameLoaded = false;
   public boolean connecting = false;
   public GroupNode optionGroup = null;
   public boolean disconnecting = false;
   public boolean previewShown = false;
   public boolean okSent = false;
   public boolean avatarLoaded = false;
   public boolean animating = false;
   public int hoverIndex = -1;
   public int opponentRoll = -1;

   public int serverMulti = -1;
   public boolean ready = false;
   public boolean bothReady = false; 
   public boolean btEnabled = false;
   
   public ArrayList< BaseView > mainButtons = null;
   public ArrayList< BaseView > cardSlots = null;
   public ArrayList< BaseView > optionButtons = null;
   public ArrayList< BaseView > gameItems = null;
   public ArrayList< BaseView > avatarItems = null;
   public ArrayList< BaseView > discardSlots = null;

   public ArrayList< BaseView > actionButtons = null;
   public ArrayList< BaseView > gpMenuLabels = null;
   public ArrayList< BaseView > briscolaButtons = null;

   public ArrayList< BaseView > profileItems = null;
   public ArrayList< BaseView > arrowButtons = null;

   public ArrayList< BaseView > achieveItems = null;
   public ArrayList< BaseView > achievementLabels = null;

   /**
    * Filled in the constructor with ten boards in a fixed order. goalsBoard, friendsBoard and
    * achievementGroup are created there but never added to this list.
    */
   public ArrayList< GroupNode > boardList = null;

   public GroupNode homeBoard = null;
   public GroupNode lobbyBoard = null;
   public GroupNode waitBoard = null;
   public GroupNode onlineBoard = null;

   public GroupNode btBoard = null;
   public GroupNode wifiBoard = null;
   public GroupNode profileBoard = null;
   public GroupNode statsBoard = null;

   public GroupNode goalsBoard = null;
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

   public SceneElement imageTexture = null;
   public SceneElement avatarTexture = null;
   public SceneElement hoverTexture = null;
   public SceneElement backButton = null;

   //Preview materials
   public SceneElement cardPreviewMaterial = null;
   public SceneElement tableImage = null;
   public SceneElement cardBackImage = null;

   public TCUIImageRel backgroundImage = null;
	
   public boolean clickArmed = false;

   public String clickSoundName = "Click"; 

   public int gender = 0;
   public int lastMode = 0;
   public int allIconIndex = 0;
   public int lastSlot = 0;
   /**
    * Chooses the deck preview in getCardPreviewTexture. Values 0 to 12 each map to one preview
    * file.
    */
   public int cardType = 0;
   public int avatarIndex2 = 0;

   public CloudSaveManager gameLogic = null;
   public PlayerProgress stats = null;

   public boolean kolyGame = false;
   public boolean onlineGame = false;

   // For multiplayer
   public String roomId = "";
   public GroupNode waitingBoard = null;
   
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
            AchievementList localList = AchievementRegistry.getAchievements();
            AchievementBuffer achievements = result.getAchievements();

            for( int i = 0; i < achievements.getCount(); i ++ ){

               Achievement achievement = achievements.get( i );

               for( int j = 0; j < localList.size(); j ++ ){

                  AchievementBase local = localList.get( j );

                  // Matching ignores case, so local ids and server ids only need to agree in
                  // letters, not in capitalization.
                  if( local.id.equalsIgnoreCase( achievement.getAchievementId() ) ){

                     // pendingSteps compares local progress with the server entry. Zero or a
                     // negative result means the server is already up to date, and nothing is
                     // sent.
                     int steps = local.pendingSteps( achievement );

                     if( steps > 0 ){

                        // 0: standard achievement, 1: incremental achievement
                        if( achievement.getType() == 0 )
                           Games.Achievements.unlock( MenuScreen.this.client.getApiClient(), local.id );

                        if( achievement.getType() == 1 )
                           Games.Achievements.increment( MenuScreen.this.client.getApiClient(), local.id, steps );
                     }
                  }
               }
            }
         }
      }
   };
   
   public String pregameStatus = "";
   public String bluetoothButtonText = "";
   public String discoverText = "";
   public String bluetoothState = "";
   public String networkStatus = "";

   public boolean isAnimating = false;
   public boolean isPaused = false;
   public boolean dialogOpen = false;
   public boolean dialogOpen2 = false;

   public CardMover touchHandler = null;

   public float elapsedTime = 0.0f;
   public boolean allowReady = false;
   public float fadeAmount = 0.0f;
   public float boardHeight = 160.0f; 

   public Vector2 cursorPosition;
   public GameSettings gameSettings;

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
      lobbyBoard = new GroupNode();
      waitBoard = new GroupNode();

      onlineBoard = new GroupNode();

      btBoard = new GroupNode();
      wifiBoard = new GroupNode();

      goalsBoard = new GroupNode();
      profileBoard = new GroupNode();
		
      statsBoard = new GroupNode();
      friendsBoard = new GroupNode();

      achievementGroup = new GroupNode();
      optionGroup = new GroupNode();

      waitingBoard = new GroupNode();
		
      //Stats
      stats = new PlayerProgress();

      //Adding the boards
      this.boardList = new ArrayList< GroupNode >();
	
      // The insertion order fixes each board's index in boardList: home 0, lobby 1, wait 2,
      // profile 3, online 4, Bluetooth 5, Wi-Fi 6, stats 7, options 8, waiting 9.
      this.boardList.add( homeBoard );
      this.boardList.add( lobbyBoard );
      this.boardList.add( waitBoard );

      this.boardList.add( profileBoard );
      this.boardList.add( onlineBoard );
		
      this.boardList.add( btBoard );
      this.boardList.add( wifiBoard );

      this.boardList.add( statsBoard );
      this.boardList.add( optionGroup );

      this.boardList.add( waitingBoard );

      // Must run before the achievements callback fires, because that callback reads
      // AchievementRegistry.getAchievements().
      AchievementRegistry.initialize();
   }

   /**
    * Leaves the room named by roomId, passing the room callbacks of the game's activity. The cast
    * throws ClassCastException if that activity is not a Fenvitec. Clearing onlineGame stops
    * sendToChannel from broadcasting.
    */
   private void leaveRealTimeRoom(){

      Games.RealTimeMultiplayer.leave( this.client.getApiClient(), ( ( Fenvitec ) game.getActivity() ).getRoomCallbacks(), roomId );
      onlineGame = false;
  
   }

   /**
    * Clearing kolyGame stops sendToChannel from using forwardMessage, and the listener is then
    * stopped.
    */
   private void cancelInvitation(){
		
      kolyGame = false;
      listener.stop();
   }
	
   private void buildBluetoothLobby(){
		
      // The start image sits to the left of the title text at the top of btBoard. The title starts
      // with the network_btbegin string.
      btStartImage = game.getUi().createImage( "btbtn", this.btButton, 
      this.btBoard, new Vector2( 3610.0f, 1290.0f ), 
      new Vector2( 150.0f, 150.0f ) );
		
      this.titleText = game.getUi().createText( "testo", briscolaShader, 
      btBoard, new Vector2( 4050.0f,  1275.0f ), new Vector2( 48.0f, 48.0f ), 
      "justify", "Shonar Bangla", game.getActivity().getString( R.string.network_btbegin ) );
		
      // Keeps a copy of the title's starting text in a plain field, beside the label object
      // itself.
      this.bluetoothState = game.getActivity().getString( R.string.network_btbegin );

      this.subtitleText = game.getUi().createText( "testo1", briscolaShader, 
      btBoard, new Vector2( 4050.0f,  300.0f ), new Vector2( 96.0f, 96.0f ), 
      "justify", "Shonar Bangla", "-----" );

      this.hintText2 = "-----";
		
      // Row i is placed at y = i * 100 + 450, so the eight rows run from 450 to 1150. For example,
      // row 3 is at 750.
      for( int i = 0; i < 8; i ++ ){

         TCUIBaseText pr1 = game.getUi().createText( "testo1", briscolaShader, 
         btBoard, new Vector2( 4050.0f,  i * 100 + 600 - 150 ), 
         new Vector2( 96.0f, 96.0f ), "justify", "Shonar Bangla",  "-----" );

         this.cardLabels.add( pr1 );
         this.btDeviceNames.add( new String( "-----" ) );
         this.btDeviceAddresses.add( new String( "" ) );
			
         // cardLabels.get(i) is the label just added only if cardLabels was empty before this
         // loop. A second call would keep returning the first call's labels while the lists grow
         // to sixteen.
         game.getUi().addText( cardLabels.get( i ) );
      }

      game.getUi().addText( this.titleText );
      game.getUi().addText( this.subtitleText );
		
   }
	
   /**
    * Binds the deck preview chosen by cardType to texture unit 0 and stores the material as
    * cardPreviewMaterial. It uses whatever briscolaShader holds at call time, so that shader is
    * expected to be assigned first.
    */
   private void createCardPreviewMaterial(){
		
      TextureBinding texBinding = new TextureBinding( 
      getCardPreviewTexture(), 0 );

      cardPreviewMaterial = game.getMaterials().createMaterial( "cardpreviewmat", this.briscolaShader, texBinding );
		
   }
	
   /**
    * Builds "previews/" plus a file name from cardType and loads it through the texture manager.
    * For example, cardType 2 gives "previews/naplesprev.png". Any value outside 0 to 12 leaves
    * only the folder prefix.
    */
   private Texture getCardPreviewTexture(){
		
      TextureManager tm = game.getTextures();
		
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
		
      TextureManager tm = game.getTextures();
      Texture tex = tm.loadOrGetAsset( "elems/polar2.jpg" );
      return tex;
   }

   /**
    * Unlike the other helpers, this one calls loadAssetTexture with its own key "pregameava" and
    * always uses the unknown-avatar image.
    */
   private Texture getPregameAvatarTexture(){
		
      TextureManager tm = game.getTextures();
      Texture tex = 
      tm.loadAssetTexture( "pregameava", "avatars/ava_unk.png" );
		
      return tex;
   }
	
   /**
    * Loads under the key "pregameflag" the same fallback flag image that getFlagTexture uses when
    * a country flag is missing.
    */
   private Texture getPregameFlagTexture(){
		
      TextureManager tm = game.getTextures();
      Texture tex = 
      tm.loadAssetTexture( "pregameflag", "flags/flag_unk.png" );
		
      return tex;
   }
	
   private Texture getArrowRightTexture(){
		
      TextureManager tm = game.getTextures();
      Texture tex = tm.loadOrGetAsset( "elems/ArrowDX.png" );
      return tex;
   }
	
   private Texture getArrowLeftTexture(){
		
      TextureManager tm = game.getTextures();
      Texture tex = tm.loadOrGetAsset( "elems/ArrowSX.png" );
      return tex;
   }
	
   private Texture getProfileFrameTexture(){
		
      TextureManager tm = game.getTextures();
      Texture tex = tm.loadOrGetAsset( "elems/frameprof2.png" );
      return tex;
   }
	
   private Texture getAllMalTexture(){
		
      TextureManager tm = game.getTextures();
      Texture tex = tm.loadOrGetAsset( "elems/allmal.png" );
      return tex;
   }
	
   private Texture getAllZeroTexture(){
		
      TextureManager tm = game.getTextures();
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

      cardBackImage = game.getMaterials().createMaterial( "retropreviewmat", briscolaShader, texBinding );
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
		
      TextureManager tm = game.getTextures();
		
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

      tableImage = game.getMaterials().createMaterial( "tablepreviewmat", briscolaShader, texBinding );
   }

   public static Engine getGameEngine( MenuScreen menu ){
		
      return menu.game;
   }
	
   /**
    * tableIndex 0 to 4 pick the azure, blue, green, red and wood previews. For example, 4 gives
    * "previews/woodprev.png".
    */
   private Texture getTablePreviewTexture(){

      TextureManager tm = game.getTextures();
		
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

      TextureManager tm = game.getTextures();
		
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
		
      TextureManager tm = game.getTextures();
		
      Texture tex = tm.loadOrGetAsset( "flags/" + countryCode2 + ".png" );
      if( tex == null )
         tex = tm.loadOrGetAsset( "flags/flag_unk.png" );

      return tex;	
   }
	
   /**
    * Same layout as the Bluetooth lobby, placed on onlineBoard. It appends to menuButtons and
    * deviceNames, and the same empty-list rule applies to menuButtons.get(i).
    */
   private void buildOnlineLobby(){
		
      this.countryText = game.getUi().createText( "testo", briscolaShader, 
      onlineBoard, new Vector2( 2250.0f,  2875.0f ),  
      new Vector2( 48.0f, 48.0f ), "justify", "Shonar Bangla", 
      game.getActivity().getString( R.string.network_ready ) );
		
      this.networkStatus = game.getActivity().getString( R.string.network_ready );

      this.onlineStatusLabel = game.getUi().createText( "testo1", briscolaShader, 
      onlineBoard, new Vector2( 2250.0f,  1900.0f ), new Vector2( 96.0f, 96.0f ), 
      "justify", "Shonar Bangla", "-----" );

      this.greeting = "-----";
		
      // Row i sits at y = i * 100 + 2050, so the rows run from 2050 (i = 0) to 2750 (i = 7), below
      // the status label at 1900.
      for( int i = 0; i < 8; i ++ ){

         TCUIBaseText pr1 = game.getUi().createText( "testo1", briscolaShader, 
         onlineBoard, new Vector2( 2250.0f,  i * 100 + 600 + 1600 - 150 ), 
         new Vector2( 96.0f, 96.0f ), "justify", "Shonar Bangla",  "-----" );

         this.menuButtons.add( pr1 );
         this.deviceNames.add( new String( "-----" ) );
			
         game.getUi().addText( menuButtons.get( i ) );
      }

      game.getUi().addText( this.countryText );
      game.getUi().addText( this.onlineStatusLabel );

      // The image is created from dragTexture, so it uses whatever that field holds when this
      // method runs.
      this.background = game.getUi().createImage( "wifibtn", this.dragTexture,
      onlineBoard, new Vector2( 1810.0f, 2890.0f ), 
      new Vector2( 150.0f, 150.0f ) );
		
   }
	
   /**
    * Rewrites the odd and upper entries of gpMenuLabels with localized strings. flushMesh is
    * called after each setText so the change is drawn. The list needs at least 11 elements, and
    * those indices must hold TCUIBaseText, or get or the cast throws.
    */
   private void updateMultiplayerLabels(){
		
      TCUIBaseText pr2 = ( TCUIBaseText ) this.gpMenuLabels.get( 1 );
      pr2.setText( game.getActivity().getString( R.string.menu_gp_lead ) );
      pr2.flushMesh( game );
		
      pr2 = ( TCUIBaseText ) this.gpMenuLabels.get( 3 );
      pr2.setText( game.getActivity().getString( R.string.menu_gp_achis ) );
      pr2.flushMesh( game );

      pr2 = ( TCUIBaseText ) this.gpMenuLabels.get( 5 );
      pr2.setText( game.getActivity().getString( R.string.menu_gp_leave ) );
      pr2.flushMesh( game );
		
      pr2 = ( TCUIBaseText ) this.gpMenuLabels.get( 8 );
      pr2.setText( game.getActivity().getString( R.string.menu_gp_quick ) );
      pr2.flushMesh( game );

      pr2 = ( TCUIBaseText ) this.gpMenuLabels.get( 10 );
      pr2.setText( game.getActivity().getString( R.string.menu_gp_friend ) );
      pr2.flushMesh( game );

   }
	
   /**
    * Needs at least 14 entries in mainButtons. Indices 2, 4, 6, 8, 10 and 13 must be text
    * elements, and each is re-rendered with flushMesh after its text changes.
    */
   private void updateMainMenuLabels(){

      TCUIBaseText pr2 = ( TCUIBaseText ) this.mainButtons.get( 2 );
      pr2.setText( game.getActivity().getString( R.string.menu_single ) );
      pr2.flushMesh( game );
		
      pr2 = ( TCUIBaseText ) this.mainButtons.get( 4 );
      pr2.setText( game.getActivity().getString( R.string.menu_multi ) );
      pr2.flushMesh( game );

      pr2 = ( TCUIBaseText ) this.mainButtons.get( 6 );
      pr2.setText( game.getActivity().getString( R.string.menu_pro ) );
      pr2.flushMesh( game );
		
      pr2 = ( TCUIBaseText ) this.mainButtons.get( 8 );
      pr2.setText( game.getActivity().getString( R.string.menu_set ) );
      pr2.flushMesh( game );

      pr2 = ( TCUIBaseText ) this.mainButtons.get( 10 );
      pr2.setText( game.getActivity().getString( R.string.menu_tut ) );
      pr2.flushMesh( game );
		
      TCUIBaseText abl = ( TCUIBaseText ) this.mainButtons.get( 13 );
      abl.setText( game.getActivity().getString( R.string.more_apps ) );
      abl.flushMesh( game );
		
   }
	
   /**
    * Updates cardSlots indices 1, 3, 5 and 7, so the list needs at least 8 entries, all of them
    * TCUIBaseText.
    */
   private void updateMultiplayerMenuLabels(){
		
      TCUIBaseText pr3 = ( TCUIBaseText ) this.cardSlots.get( 1 );
      pr3.setText( game.getActivity().getString( R.string.menu_m_gp ) );
      pr3.flushMesh( game );
		
      pr3 = ( TCUIBaseText ) this.cardSlots.get( 3 );
      pr3.setText( game.getActivity().getString( R.string.menu_m_bt ) );
      pr3.flushMesh( game );

      pr3 = ( TCUIBaseText ) this.cardSlots.get( 5 );
      pr3.setText( game.getActivity().getString( R.string.menu_m_wifi ) );
      pr3.flushMesh( game );
		
      pr3 = ( TCUIBaseText ) this.cardSlots.get( 7 );
      pr3.setText( game.getActivity().getString( R.string.menu_m_online ) );
      pr3.flushMesh( game );
		
   }
	
   /**
    * Updates briscolaButtons indices 2, 4 and 6, so at least 7 entries are needed.
    */
   private void updateProfileLabels(){
		
      TCUIBaseText pr5 = ( TCUIBaseText ) this.briscolaButtons.get( 2 );
      pr5.setText( game.getActivity().getString( R.string.menu_pr_usr ) );
      pr5.flushMesh( game );
		
      pr5 = ( TCUIBaseText ) this.briscolaButtons.get( 4 );
      pr5.setText( game.getActivity().getString( R.string.menu_pr_stats ) );
      pr5.flushMesh( game );

      pr5 = ( TCUIBaseText ) this.briscolaButtons.get( 6 );
      pr5.setText( game.getActivity().getString( R.string.menu_pr_goals ) );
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
         
         // localMulti 0 sends over the Bluetooth link and 1 over the Wi-Fi link. Any other value,
         // including -1 with neither flag set, sends nothing and reports nothing.
         if ( localMulti == 0 ){
            
            game.getLocalLinks().getBluetoothLink().send( str );
            
         }else if ( localMulti == 1 ){
            
            game.getLocalLinks().getWifiLink().send( str );
            
         }
         
      }
      
   }
   
}
