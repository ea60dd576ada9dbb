/*
 * Builds the whole menu in one pass. isNetworkReady compiles two shader programs, loads textures
 * and registers each as a named material, creates each board's views from raw resources, and hangs
 * everything under sceneRoot3. It then reads the game, stats and achievement preferences into the
 * public fields, and only after that builds the labels that show those values. Later steps reach
 * views by fixed list index or by position from the end of a list, so the number and order of
 * items that each resource and each append produces is part of the contract. The public fields are
 * state shared with the helpers this method calls.
 */
package app.menu;

import android.content.SharedPreferences;

import com.badlogic.gdx.math.Vector2;

import app.model.cards.CardMover;
import app.render.gl.ShaderRenderer;
import app.render.node.ModelNode;
import app.render.props.BlendProps;
import app.render.props.ColorProps;
import app.render.props.ToggleProps;
import app.res.shader.ShaderManager;
import app.res.shader.ShaderProgram;
import app.res.stub.Profiler;
import app.scene.SceneElement;
import app.scene.SceneRegistry;
import app.scene.node.GroupNode;
import app.scene.node.MeshNode;
import app.scene.node.SpriteNode;
import app.scene.node.TextureNode;
import app.scene2.SceneManager;
import app.sprite.Texture;
import app.sprite.TextureBinding;
import app.sprite.TextureManager;
import app.ui.GameAdapter;
import app.ui.TableAdapter;
import app.ui2.BaseView;
import app.updater.UpdateScheduler;
import graphics.camera.Camera2D;

import java.util.ArrayList;
import java.util.Locale;
import net.garvilia.game.fenvitec.R;
import net.garvilia.game.fenvitec.Fenvitec;
import net.garvilia.tyche.ui.elements.TCUIBaseText;
import net.garvilia.tyche.ui.elements.TCUIImageRel;

/**
 * Menu screen state is held in public fields; isNetworkReady fills most of them, and the helpers
 * it calls read and change them.
 */
public class MenuScreen extends GameScreen{
	public String lastMessage;

	//camera references
	public Camera2D bkgView = null;
	/**
	 * bkgView seeds the CardMover and hudView a SpriteNode when the scene is built; both are
	 * passed as they stand, so their values must be set before isNetworkReady runs.
	 */
	public Camera2D hudView = null;

	//local shaders
	public ShaderProgram briscolaShader = null;
	/**
	 * Shares briscolaShader's vertex stage, but its fragment stage also multiplies by the v_FColor
	 * uniform, which is why the tinted title texts are drawn with it.
	 */
	public ShaderProgram avatarSprite = null;

	//statements
	public int tableIndex = 0;
	/**
	 * Like tableIndex above and cardType below, this index is mapped to a label in isNetworkReady:
	 * 0 and 1 have their own strings, and every other value falls to the third.
	 */
	public int cardBack = 0;
	public int avatarGender = 0;
	public int avatarNumber = 0;
	/**
	 * Upper-cased without a null check when the country label is built, so it must be non-null by
	 * the time that step runs.
	 */
	public String countryCode = null;
	/**
	 * Holds the country display name after the length cap in isNetworkReady; countryNameCopy
	 * receives the same text.
	 */
	public String cardName = null;
	public String playerName = null;
	public String countryNameCopy = null;
	/**
	 * Pushed to the sound system at the end of the build, and when true, music playback starts
	 * there.
	 */
	public boolean musicOn = true;
	public boolean sfxOn = true;
	public boolean rebelloEnabled = false;
	public TCUIBaseText countryText = null;
	public SceneElement btButton = null;
	public GameAdapter btMaterials = null;
	public boolean isInvited = false;
	public SceneElement wifiButton = null;
	public TCUIImageRel mobileElement = null;
	public TCUIBaseText btTitle = null;
	public String selectedName = "";
	public ArrayList<String> deviceNames = null;
	public ArrayList<TCUIBaseText> deviceLabels = null;
	public TableAdapter avatarPicker = null;
	public boolean connecting = false;
	public boolean flagLoaded = false;
	public boolean frameLoaded = false;
	public boolean previewShown = false;
	public GroupNode optionGroup = null;
	public boolean avatarLoaded = false;
	public boolean ready = false;
	public boolean btEnabled = false;
	public int hoverIndex = -1;
	public int opponentRoll = -1;
	public int serverMulti = -1;
	public boolean animating = false;
	public boolean searching = false;

	//board wrappers
	public ArrayList<BaseView> mainButtons = null;
	/**
	 * Each of these lists is filled by hud.loadViews from one raw resource, and several then get
	 * extra views appended; later code picks items by fixed index, so inserting or removing an
	 * entry shifts every later index.
	 */
	public ArrayList<BaseView> cardSlots = null;
	public ArrayList<BaseView> optionButtons = null;
	public ArrayList<BaseView> gameItems = null;
	public ArrayList<BaseView> avatarItems = null;
	public ArrayList<BaseView> discardSlots = null;
	public ArrayList<BaseView> actionButtons = null;
	public ArrayList<BaseView> gpMenuLabels = null;
	public ArrayList<BaseView> briscolaButtons = null;
	/**
	 * isNetworkReady appends to this list without creating it, so the list must already exist when
	 * that method runs.
	 */
	public ArrayList<BaseView> profileItems = null;
	/**
	 * Not filled in isNetworkReady, yet indices 2 to 7 are handed to the HUD there, so it must
	 * hold at least eight views before that call.
	 */
	public ArrayList<BaseView> arrowButtons = null;
	public ArrayList<BaseView> achievementLabels = null;

	//scene nodes
	public GroupNode homeBoard = null;
	/**
	 * Like homeBoard above, every board here is used as a parent right away by isNetworkReady, so
	 * each must already hold a node when it runs.
	 */
	public GroupNode goalsBoard = null;
	public GroupNode settingsBoard = null;
	public GroupNode onlineBoard = null;
	public GroupNode btBoard = null;
	public GroupNode profileBoard = null;
	public GroupNode lobbyBoard = null;
	public GroupNode statsBoard = null;
	public GroupNode profileInfoBoard = null;
	public GroupNode friendsBoard = null;
	public GroupNode achievementGroup = null;

	//local materials
	public SceneElement avatarTexture = null;
	/**
	 * Not created here: it is taken from the first part of the second main-menu view.
	 */
	public SceneElement imageTexture = null;
	public SceneElement allIcon = null;
	public SceneElement settingsButton = null;
	public SceneElement tutorialButton = null;
	public SceneElement avatarModel = null;
	public SceneElement avatarImage = null;
	public SceneElement flagImage = null;
	public SceneElement flagSprite = null;
	public SceneElement pregameAvatar = null;
	public SceneElement backButton = null;
	/**
	 * Holds the left-arrow material, and backButton holds the right-arrow one; both are reused for
	 * every arrow pair on the profile, lobby and stats boards.
	 */
	public SceneElement hoverTexture = null;
	/**
	 * Set, along with tableImage and cardBackImage, by the create...PreviewMaterial calls; the
	 * preview images on statsBoard read them right after, so those calls must come first.
	 */
	public SceneElement cardPreviewMaterial = null;
	public SceneElement tableImage = null;
	public SceneElement cardBackImage = null;

	/**
	 * Index of the card style: 0 to 11 each pick their own label, and any other value, negatives
	 * included, takes the final fallback label.
	 */
	public int cardType = 0;
	/**
	 * Must be non-null when isNetworkReady runs, since it is reset on first launch and loaded from
	 * the stats preferences on every build.
	 */
	public PlayerProgress stats = null;
	public GroupNode waitingBoard = null;
	public TCUIImageRel backdrop = null;
	/**
	 * These status texts for the online and Bluetooth panels are seeded from string resources
	 * during the build.
	 */
	public String bluetoothButtonText = "";
	public String discoverText = "";
	public String bluetoothState = "";
	public String networkStatus = "";
	public boolean dialogOpen2 = false;
	/**
	 * Created from bkgView and added to sceneRoot3 right after the colorizer node, ahead of the
	 * table.
	 */
	public CardMover mover = null;
	
	/**
	 * Builds the menu and returns true once every step completes. Both programs share a vertex
	 * stage that applies u_LocalMatrix, adds u_Offset to x, y and z while keeping w, then applies
	 * u_MVPMatrix. briscolaShader scales the texel's RGB by f_Fader and keeps alpha; avatarSprite
	 * also multiplies by v_FColor. For example, a white texel with fader 0.5 and color (1, 0.5,
	 * 0.5) comes out as (0.5, 0.25, 0.25) with its own alpha. Preferences load before any label
	 * shows saved values, and preview materials exist before the previews use them.
	 */
	@Override
	public boolean isNetworkReady() {
		// fadeAmount is a static field, so this reset affects every user of ShaderRenderer, not
		// just this screen.
		ShaderRenderer.fadeAmount = 0.0f;
		// creazione istanze
		avatarPicker = new TableAdapter(game);
		game.getScene().prepare();
		game.getScene().getController().setMode(1099);
        btMaterials = new GameAdapter(game);

		// riferimenti scene manager
		// cose hud
		final TextureManager texMgr = game.getTextureManager();
		// These handles are fetched once and reused for every material, node and view created
		// below.
		final ShaderManager shMgr = game.getShaderManager();
		final SceneRegistry mgr = game.getObjectManager();
		final Profiler hud = game.getProfiler();
		final SceneManager graph = game.getSceneManager();
		// cose scena
		final ColorProps colorIndep = new ColorProps(0f, 0f, 0f, 1f);
		final ToggleProps blendProp2 = new ToggleProps(0);
		final BlendProps blendProp = new BlendProps(-177f, 20f, 45f, 60f, 1);
		final BlendProps blendBKG = new BlendProps(0, 0, 90, 90, 0);
		// Only these two texture nodes are attached to sceneRoot3, on either side of the mover and
		// the table.
		final TextureNode colorizerNode = new TextureNode(colorIndep);
		final TextureNode translucentNode = new TextureNode(blendProp2);
		new TextureNode(blendProp);
		new TextureNode(blendBKG);

        // scene elements
		mover = new CardMover(bkgView);
		new SpriteNode(hudView);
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
		mobileElement = game.getHud().createImage("mobielement", materialBTN3, goalsBoard, new Vector2(1900, 760f), new Vector2(700, 700));

		final Texture texturabtnGP = texMgr.loadResource("Btngp", R.drawable.gp64);
		final TextureBinding programTPlayBTNGP = new TextureBinding(texturabtnGP, 0);
		final String materialIDPlayBTNGP = "LogoMat2gp";
		final SceneElement materialgp = mgr.addElement(materialIDPlayBTNGP, briscolaShader, programTPlayBTNGP);

		game.getHud().createImage("backbtngp", materialgp, goalsBoard, new Vector2(1900f, 205f), new Vector2(100, 100));

		final Texture texturabtnGPA = texMgr.loadResource("Btngpa", R.drawable.gpachi);
		final TextureBinding programTPlayBTNGPA = new TextureBinding(texturabtnGPA, 0);
		final String materialIDPlayBTNGPA = "LogoMat2gpa";
		final SceneElement materialgpa = mgr.addElement(materialIDPlayBTNGPA, briscolaShader, programTPlayBTNGPA);

		game.getHud().createImage("backbtngpa", materialgpa, waitingBoard, new Vector2(1900f, -695f), new Vector2(100, 100));

		final Texture texturabtnGPL = texMgr.loadResource("Btngpl", R.drawable.gpleader);
		final TextureBinding programTPlayBTNGPL = new TextureBinding(texturabtnGPL, 0);
		final String materialIDPlayBTNGPL = "LogoMat2gpl";
		final SceneElement materialgpl = mgr.addElement(materialIDPlayBTNGPL, briscolaShader, programTPlayBTNGPL);

		game.getHud().createImage("backbtngpa", materialgpl, waitingBoard, new Vector2(1900f, -895f), new Vector2(100, 100));

		final Texture texturabtnGPMUL = texMgr.loadResource("Btngpmul", R.drawable.gpmulti);
		final TextureBinding programTPlayBTNGPMUL = new TextureBinding(texturabtnGPMUL, 0);
		final String materialIDPlayBTNGPMUL = "LogoMat2gpmul";
		mgr.addElement(materialIDPlayBTNGPMUL, briscolaShader, programTPlayBTNGPMUL);

		game.getHud().createImage("mobielement", materialBTN2, settingsBoard, new Vector2(400f, 2360f), new Vector2(600, 600));

		// The same TranspaMat material backs images on two boards, so anything done to that
		// material shows on both.
		game.getHud().createImage("mobielement", materialBTN, onlineBoard, new Vector2(1825f, 1850f), new Vector2(850, 1000));
		game.getHud().createImage("mobielement", materialBTN, btBoard, new Vector2(3625f, 250f), new Vector2(850, 1000));
	
		final Texture logoTex = texMgr.loadResource("LogoTex", R.drawable.logo);
		final TextureBinding programFact3 = new TextureBinding(logoTex, 0);
		final SceneElement materialLogo = mgr.addElement("LogoMat", briscolaShader, programFact3);
		// logoNode pairs objVT with the logo material and is attached to homeBoard once that
		// board's views are loaded.
		final MeshNode logoNode = graph.createNode(objVT, materialLogo);
	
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
		final MeshNode table = graph.createNode(objVT2, materialTable);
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
		sceneRoot3.clear();
		// -------------------------------
		sceneRoot3.addChild(colorizerNode);
		sceneRoot3.addChild(mover);
		sceneRoot3.addChild(table);
		sceneRoot3.addChild(translucentNode);
	
		// mainMenuCreazione Collezioni Views
		mainButtons = hud.loadViews(R.raw.briscola_main, briscolaShader, homeBoard, 90, 160);
		homeBoard.addChild(logoNode);
	
		// Every loadViews call passes the same two numbers and one shader; the board argument
		// decides where the views attach, so each board must exist before its call.
		gpMenuLabels = hud.loadViews(R.raw.briscola_gp, briscolaShader, waitingBoard, 90, 160);
		cardSlots = hud.loadViews(R.raw.briscola_multi, briscolaShader, goalsBoard, 90, 160);
		optionButtons = hud.loadViews(R.raw.briscola_settings, briscolaShader, settingsBoard, 90, 160);
		achievementLabels = hud.loadViews(R.raw.briscola_gamesettings, briscolaShader, statsBoard, 90, 160);
		gameItems = hud.loadViews(R.raw.briscola_newsingle, briscolaShader, lobbyBoard, 90, 160);
		avatarItems = hud.loadViews(R.raw.briscola_wifi, briscolaShader, onlineBoard, 90, 160);
		// These views go under optionGroup, the pregame panel that later also receives both flag
		// and avatar images and four name and country texts.
		actionButtons = hud.loadViews(R.raw.briscola_pregame, briscolaShader, optionGroup, 90, 160);
		discardSlots = hud.loadViews(R.raw.briscola_bt, briscolaShader, btBoard, 90, 160);
		briscolaButtons = hud.loadViews(R.raw.briscola_profile, briscolaShader, profileBoard, 90, 160);

		// aggiungo qualche elemento al board
		sceneRoot3.addChild(homeBoard);
		sceneRoot3.addChild(goalsBoard);
		sceneRoot3.addChild(settingsBoard);
		sceneRoot3.addChild(profileBoard);
		sceneRoot3.addChild(onlineBoard);
		sceneRoot3.addChild(btBoard);
	
		// Three groups are nested under profileBoard rather than sceneRoot3; friendsBoard and
		// achievementGroup are disabled below, so only profileInfoBoard of the three stays
		// enabled.
		profileBoard.addChild(profileInfoBoard);
		profileBoard.addChild(friendsBoard);
		profileBoard.addChild(achievementGroup);
		sceneRoot3.addChild(statsBoard);
		sceneRoot3.addChild(lobbyBoard);
		sceneRoot3.addChild(optionGroup);
		sceneRoot3.addChild(waitingBoard);
	
		// Crea testi iniziali
		setSettingsLabels();
	
		final Texture mobiTexProva = texMgr.loadResource("MobiTex2gp", R.drawable.gpl);
		final TextureBinding programTProva = new TextureBinding(mobiTexProva, 0);
		final String materialIDProva = "MobiMat2gp";
		final SceneElement materialBTNProva = mgr.addElement(materialIDProva, briscolaShader, programTProva);
		// Stored in backdrop and placed on waitingBoard, next to the other images built from the
		// gp materials.
		backdrop = game.getHud().createImage("brandgp", materialBTNProva, waitingBoard, new Vector2(1825f, -325f), new Vector2(200, 200));
	
		// Index 16 requires briscola_main to yield at least 17 views; that view is enabled only
		// when UpdateScheduler reports a new badge for this context.
		if(UpdateScheduler.hasNewBadge(game.getContext())){
			mainButtons.get(16).setEnabled(true);
		}
		else{
			mainButtons.get(16).setEnabled(false);
		}

		friendsBoard.setEnabled(false);
		achievementGroup.setEnabled(false);
	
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
		imageTexture = pad1.getPart(0).getNode().getMaterial();
	
		// Three separate preference files are used: general settings, stats and achievements.
		final SharedPreferences sharedPref = game.getPreferences("game");
		final SharedPreferences statsPref = game.getPreferences("stats");
		final SharedPreferences achiPref = game.getPreferences("achi");
		// firstlaunch defaults to true, so a missing key counts as a first launch and takes the
		// reset branch.
		if (sharedPref.getBoolean("firstlaunch", true)) {
			resetPreferences(sharedPref);
			stats.reset(statsPref);
			// On first launch, achievements are loaded rather than reset; the save below then
			// writes them back to achiPref.
			AchievementManager2.getInstance().load(achiPref);
		}
	
		// preparo i multi settings
		saveMultiSettings();
		// loadPreferences runs here, before the labels that read playerName, countryCode,
		// cardType, tableIndex and cardBack are built; moving those labels above this point would
		// show the field initial values, and a null countryCode would fail.
		stats.load(statsPref);
		loadPreferences(sharedPref);
		AchievementManager2.getInstance().save(achiPref);
	
		// Aggiorno gli achievement!!
		AchievementManager2.getInstance().refresh();
	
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
		prepareProfileBoard();
		updateAvatarGender();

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
		Locale locale = new Locale("en", this.countryCode.toUpperCase(Locale.US));
		// countryCode becomes the region of a Locale; Fenvitec.isItalian picks Italian rather than
		// English, and the country name is rendered in that same language.
		if (Fenvitec.isItalian) {
			locale = new Locale("it", this.countryCode.toUpperCase(Locale.ITALY));
		}

		final String maxP = locale.getDisplayCountry(locale);
		// Names longer than 35 characters are cut to their first 32 plus "..", so a 40-character
		// name becomes 34 characters; names of 35 or fewer pass unchanged.
		if (maxP.length() > 35) {
			cardName = maxP.substring(0, 32) + "..";
		}
		else{
			cardName = maxP;
		}

		countryNameCopy = cardName;
		profileItems.add(game.getHud().createText("testo", briscolaShader, profileInfoBoard, new Vector2(-1350f, 498f), new Vector2(72, 72), "justify", "Shonar Bangla", cardName)); // NAZIONE MAIN

		// This arrow pair sits at y 860 and uses the same shared arrow materials as the lobby and
		// stats rows.
		profileItems.add(game.getHud().createImage("arrowsx", hoverTexture, profileInfoBoard, new Vector2(-1775f, 860f), new Vector2(100, 100)));
		profileItems.add(game.getHud().createImage("arrowdx", backButton, profileInfoBoard, new Vector2(-1025f, 860f), new Vector2(100, 100)));

		// gameItems gets arrows for rows -1470 and -1270, then two titles, then two values, and
		// then the same for rows -1070 and -870; the HUD calls further down pick entries by index,
		// so this append order is fixed.
		gameItems.add(game.getHud().createImage("arrowsxsp1", hoverTexture, lobbyBoard, new Vector2(25f, -1470f), new Vector2(100, 100)));
		gameItems.add(game.getHud().createImage("arrowdxsp1", backButton, lobbyBoard, new Vector2(775f, -1470f), new Vector2(100, 100)));
	
		gameItems.add(game.getHud().createImage("arrowsxsp2", hoverTexture, lobbyBoard, new Vector2(25f, -1270f), new Vector2(100, 100)));
		gameItems.add(game.getHud().createImage("arrowdxsp2", backButton, lobbyBoard, new Vector2(775f, -1270f), new Vector2(100, 100)));
	
		// Titles use avatarSprite and are given color (1, 0.5, 0.5) through setColor; the value
		// texts use briscolaShader and get no color call.
		gameItems.add(game.getHud().createText("testosets", avatarSprite, lobbyBoard, new Vector2(450f, -1550f), new Vector2(96, 96), "justify", "Shonar Bangla", game.getContext().getString(R.string.menu_gw_master)));
		// The view just appended sits at size() - 1, and the cast requires createText to return a
		// TCUIBaseText.
		TCUIBaseText newT = (TCUIBaseText) gameItems.get(gameItems.size() - 1);
		newT.setColor(1.0f, 0.5f, 0.5f);
	
		gameItems.add(game.getHud().createText("testodifficolta", avatarSprite, lobbyBoard, new Vector2(450f, -1350f), new Vector2(96, 96), "justify", "Shonar Bangla", game.getContext().getString(R.string.menu_gl_master)));
		newT = (TCUIBaseText) gameItems.get(gameItems.size() - 1);
		newT.setColor(1.0f, 0.5f, 0.5f);
	
		gameItems.add(game.getHud().createText("valoresets", briscolaShader, lobbyBoard, new Vector2(450f, -1455f), new Vector2(96, 96), "justify", "Shonar Bangla", game.getContext().getString(R.string.menu_gw_master)));
		gameItems.add(game.getHud().createText("valoredifficolta", briscolaShader, lobbyBoard, new Vector2(450f, -1255f), new Vector2(96, 96), "justify", "Shonar Bangla", game.getContext().getString(R.string.menu_gl_master)));
	
		// -------------------
		gameItems.add(game.getHud().createImage("arrowsxsp3", hoverTexture, lobbyBoard, new Vector2(25f, -1070f), new Vector2(100, 100)));
		gameItems.add(game.getHud().createImage("arrowdxsp3", backButton, lobbyBoard, new Vector2(775f, -1070f), new Vector2(100, 100)));
	
		gameItems.add(game.getHud().createImage("arrowsxsp3", hoverTexture, lobbyBoard, new Vector2(25f, -870f), new Vector2(100, 100)));
		gameItems.add(game.getHud().createImage("arrowdxsp3", backButton, lobbyBoard, new Vector2(775f, -870f), new Vector2(100, 100)));
	
		gameItems.add(game.getHud().createText("testore", avatarSprite, lobbyBoard, new Vector2(450f, -1150f), new Vector2(96, 96), "justify", "Shonar Bangla", game.getContext().getString(R.string.menu_gk_master)));
		newT = (TCUIBaseText) gameItems.get(gameItems.size() - 1);
		newT.setColor(1.0f, 0.5f, 0.5f);
	
		gameItems.add(game.getHud().createText("testonapola", avatarSprite, lobbyBoard, new Vector2(450f, -950f), new Vector2(96, 96), "justify", "Shonar Bangla", game.getContext().getString(R.string.menu_gn_master)));
		newT = (TCUIBaseText) gameItems.get(gameItems.size() - 1);
		newT.setColor(1.0f, 0.5f, 0.5f);
	
		gameItems.add(game.getHud().createText("valorere", briscolaShader, lobbyBoard, new Vector2(450f, -1055f), new Vector2(96, 96), "justify", "Shonar Bangla", game.getContext().getString(R.string.menu_gx_yes)));
		gameItems.add(game.getHud().createText("valorenapola", briscolaShader, lobbyBoard, new Vector2(450f, -855f), new Vector2(96, 96), "justify", "Shonar Bangla", game.getContext().getString(R.string.menu_gx_no)));
	
		//pregameLobby
		actionButtons.add(game.getHud().createImage("prflag", flagImage, optionGroup, new Vector2(4375f, 1775f), new Vector2(100, 100)));
		// The first flag, avatar, country and name belong to the set at y 1775 and 1650; the
		// second set uses flagSprite and pregameAvatar at y 2475, and its texts at 2725 and 2350
		// start as "?????".
		actionButtons.add(game.getHud().createImage("prava", allIcon, optionGroup, new Vector2(3675f, 1775f), new Vector2(140, 223)));
		actionButtons.add(game.getHud().createText("paesemio", briscolaShader, optionGroup, new Vector2(4050f, 2025f), new Vector2(72, 72), "justify", "Shonar Bangla", cardName));
		actionButtons.add(game.getHud().createText("paesealtro", briscolaShader, optionGroup, new Vector2(4050f, 2725f), new Vector2(72, 72), "justify", "Shonar Bangla", "?????"));
		actionButtons.add(game.getHud().createText("testomio", briscolaShader, optionGroup, new Vector2(4050f, 1650f), new Vector2(84, 84), "justify", "Shonar Bangla", truncate(playerName)));
		actionButtons.add(game.getHud().createText("testoaltro", briscolaShader, optionGroup, new Vector2(4050f, 2350f), new Vector2(84, 84), "justify", "Shonar Bangla", "?????"));
		actionButtons.add(game.getHud().createImage("prflag", flagSprite, optionGroup, new Vector2(4375f, 2475f), new Vector2(100, 100)));
		actionButtons.add(game.getHud().createImage("prava", pregameAvatar, optionGroup, new Vector2(3675f, 2475f), new Vector2(140, 223)));

		// The stats board has three arrow rows, at y 1780, 2230 and 2680, one for each setting
		// shown below.
		achievementLabels.add(game.getHud().createImage("arrowsxg1", hoverTexture, statsBoard, new Vector2(-1775f, 1780f), new Vector2(100, 100)));
		achievementLabels.add(game.getHud().createImage("arrowdxg1", backButton, statsBoard, new Vector2(-1025f, 1780f), new Vector2(100, 100)));
	
		achievementLabels.add(game.getHud().createImage("arrowsxg2", hoverTexture, statsBoard, new Vector2(-1775f, 2230f), new Vector2(100, 100)));
		achievementLabels.add(game.getHud().createImage("arrowdxg2", backButton, statsBoard, new Vector2(-1025f, 2230f), new Vector2(100, 100)));
	
		achievementLabels.add(game.getHud().createImage("arrowsxg3", hoverTexture, statsBoard, new Vector2(-1775f, 2680f), new Vector2(100, 100)));
		achievementLabels.add(game.getHud().createImage("arrowdxg3", backButton, statsBoard, new Vector2(-1025f, 2680f), new Vector2(100, 100)));
		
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
		achievementLabels.add(game.getHud().createText("testocarte", briscolaShader, statsBoard, new Vector2(-1350f, 1950f), new Vector2(72, 72), "justify", "Shonar Bangla", cardVal));
		achievementLabels.add(game.getHud().createText("testoretro", briscolaShader, statsBoard, new Vector2(-1350f, 2400f), new Vector2(72, 72), "justify", "Shonar Bangla", retroVal));
		achievementLabels.add(game.getHud().createText("testotavolo", briscolaShader, statsBoard, new Vector2(-1350f, 2850f), new Vector2(72, 72), "justify", "Shonar Bangla", curkey));
	
		achievementLabels.add(game.getHud().createText("testocarte", briscolaShader, statsBoard, new Vector2(-1350f, 1650f), new Vector2(96, 96), "justify", "Shonar Bangla", game.getContext().getString(R.string.menu_gc_master)));
		achievementLabels.add(game.getHud().createText("testoretro", briscolaShader, statsBoard, new Vector2(-1350f, 2100f), new Vector2(96, 96), "justify", "Shonar Bangla", game.getContext().getString(R.string.menu_gb_master)));
		achievementLabels.add(game.getHud().createText("testotavolo", briscolaShader, statsBoard, new Vector2(-1350f, 2550f), new Vector2(96, 96), "justify", "Shonar Bangla", game.getContext().getString(R.string.menu_gt_master)));
	
		// These calls must run before the three preview images at the end are created, since those
		// read cardPreviewMaterial, cardBackImage and tableImage.
		createCardPreviewMaterial();
		createTablePreviewMaterial();
		createRetroPreviewMaterial();
		buildOnlineLobby();
		buildBluetoothLobby();
	
		// The card and table previews go through createScaledImage with two extra values, 1 and
		// 0.25, while the card back uses a plain square image.
		achievementLabels.add(game.getHud().createScaledImage("cardpreview", cardPreviewMaterial, statsBoard, new Vector2(-1650f, 1730f), new Vector2(600f, 200f), 1f, 0.25f));
		achievementLabels.add(game.getHud().createImage("retropreview", cardBackImage, statsBoard, new Vector2(-1450f, 2180f), new Vector2(200, 200)));
		achievementLabels.add(game.getHud().createScaledImage("tablepreview", tableImage, statsBoard, new Vector2(-1650f, 2630f), new Vector2(600f, 200f), 1f, 0.25f));
		
		// These two frames are the last children this method attaches to profileInfoBoard, which
		// matters for the count-from-end disabling below.
		profileItems.add(game.getHud().createImage("provaframe22", avatarImage, profileInfoBoard, new Vector2(-1700f, 615f), new Vector2(700, 560 )));
		profileItems.add(game.getHud().createImage("provaframe2", avatarModel, profileInfoBoard, new Vector2(-1675f, 585f), new Vector2(650, 650)));
	
		// disabilito gli ultimi quattro elementi del profilo
		profileInfoBoard.getChild(profileInfoBoard.getChildCount() - 4).setEnabled(false);
		// Counting from getChildCount() disables whichever four children were attached last, so
		// reordering the creates above changes which views start hidden.
		profileInfoBoard.getChild(profileInfoBoard.getChildCount() - 3).setEnabled(false);
		profileInfoBoard.getChild(profileInfoBoard.getChildCount() - 2).setEnabled(false);
		profileInfoBoard.getChild(profileInfoBoard.getChildCount() - 1).setEnabled(false);
	
		// These indices count from the first view that loadViews returned for briscola_newsingle,
		// followed by the fixed append order above.
		game.getHud().addView(gameItems.get(11));
		game.getHud().addView(gameItems.get(12));
		game.getHud().addView(gameItems.get(19));
		game.getHud().addView(gameItems.get(20));

		// If profileItems starts empty, indices 2, 3 and 4 are the player-name, hint and country
		// texts appended above.
		game.getHud().addView(profileItems.get(2));
		game.getHud().addView(profileItems.get(3));
		game.getHud().addView(profileItems.get(4));
	
		game.getHud().addView(optionButtons.get(3));
		game.getHud().addView(optionButtons.get(5));
	
		// These indices count from the first view that briscola_gamesettings produced, before the
		// arrows and texts appended here.
		game.getHud().addView(achievementLabels.get(8));
		game.getHud().addView(achievementLabels.get(9));
		game.getHud().addView(achievementLabels.get(10));
	
		game.getHud().addView(arrowButtons.get(2));
		game.getHud().addView(arrowButtons.get(3));
		game.getHud().addView(arrowButtons.get(4));
		game.getHud().addView(arrowButtons.get(5));
		game.getHud().addView(arrowButtons.get(6));
		game.getHud().addView(arrowButtons.get(7));
	
		((TCUIBaseText) avatarItems.get(1)).setText(game.getContext().getString(R.string.network_enable));
		// Both network panels get the same setup: the button text is set, mirrored in a String
		// field, paired with a starting status text, and the view is handed to the HUD.
		discoverText = game.getContext().getString(R.string.network_enable);
		networkStatus = game.getContext().getString(R.string.network_wifibegin);
		game.getHud().addView(avatarItems.get(1));
	
		((TCUIBaseText) discardSlots.get(1)).setText(game.getContext().getString(R.string.network_enable));
		bluetoothButtonText = game.getContext().getString(R.string.network_enable);
		bluetoothState = game.getContext().getString(R.string.network_btbegin);
		game.getHud().addView(discardSlots.get(1));
	
		// size() - 6 to size() - 3 are the paesemio, paesealtro, testomio and testoaltro texts,
		// because exactly two images were appended after them; index 4 counts from the first
		// briscola_pregame view.
		game.getHud().addView(actionButtons.get(actionButtons.size() - 6));
		game.getHud().addView(actionButtons.get(actionButtons.size() - 5));
		game.getHud().addView(actionButtons.get(actionButtons.size() - 4));
		game.getHud().addView(actionButtons.get(actionButtons.size() - 3));
		game.getHud().addView(actionButtons.get(4));
	
		((TCUIBaseText) cardSlots.get(1)).setText(game.getContext().getString(R.string.menu_m_gp));
		game.getHud().addView(cardSlots.get(1));
	
		((TCUIBaseText) gpMenuLabels.get(12)).setText(Integer.toString(GameScreen.pendingInvitations) + " " + game.getContext().getString(R.string.menu_gp_invites));
		// pendingInvitations is static on GameScreen; with 3 pending, the text reads "3 " followed
		// by the menu_gp_invites string.
		game.getHud().addView(gpMenuLabels.get(12));
	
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
	
		// audio prep calls
		game.getSoundSystem().setMusicEnabled(musicOn);
		// Both flags are pushed after the preferences are loaded; playback starts only when
		// musicOn is true, while sfxOn is only passed on.
		game.getSoundSystem().setSfxEnabled(sfxOn);
	
		if (musicOn) {
			game.getSoundSystem().playMusic();
		}
		// Reached whenever no call above throws, so the method never returns false.
		return true;
	}


}
