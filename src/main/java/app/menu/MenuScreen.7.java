/*
 * Menu screen state for a GameScreen subclass, held entirely in public mutable fields: cameras and
 * a shader, screen size and scale factors, game options, player and multiplayer profile data,
 * Bluetooth discovery results and lists of UI views. Nothing here checks ranges or creates
 * objects, so any code that writes these fields must keep the values sensible and create each
 * object before use.
 */
package app.menu;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.Toast;

import app.core.Engine;
import graphics.camera.Camera2D;
import app.scene.SceneElement;
import app.screen.Screen;
import app.res.shader.ShaderProgram;
import app.scene.node.SpriteNode;
import app.ui2.BaseView;
import app.ui.GameAdapter;
import app.core.state.CloudSaveManager;
import app.model.cards.CardMover;
import app.render.gl.ShaderRenderer;
import app.render.gl.ShaderRendererBatch;

import com.badlogic.gdx.math.Vector2;
import com.google.android.gms.games.Games;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;
import net.garvilia.game.fenvitec.R;
import net.garvilia.game.fenvitec.Fenvitec;
import net.garvilia.game.fenvitec.network.FenvitecBTService;
import net.garvilia.tyche.ui.elements.TCUIBaseText;
import net.garvilia.tyche.ui.elements.TCUIImageRel;

public class MenuScreen extends GameScreen {
    /**
     * Both cameras start null and nothing here creates them, so each must be assigned before it is
     * used.
     */
    public Camera2D boardFront = null;
    public Camera2D boardBack = null;
    public ShaderProgram avatarSprite = null;

    public int screenWidth = 0;
    public int screenHeight = 0;

    public int currentPanel = 0;

    /**
     * Starts at -1, which lies outside every valid list index.
     */
    public int pendingIndex = -1;

    /**
     * With no initializer, both scale factors are 0.0f by Java default until they are assigned.
     */
    public float scaleX, scaleY;

    //Game data
    public int tableIndex = 0;         //Tavola attiva
    public int cardStyleIndex = 0;
    public int cardBack = 0;
    public int deckIndex = 0;
    /**
     * Defaults to 11, while every other option integer except localMulti starts at 0.
     */
    public int gamesToWin = 11;
    public int difficulty = 0;
    /**
     * Starts at -1 rather than 0, unlike the neighbouring option fields.
     */
    public int localMulti = -1;
    public int optionIndex = 0;
    public int counter = 0;
    public int gender = 0;
    /**
     * With no initializer, mulAvatar and level start at 0, while countryCode and mulName start
     * null.
     */
    public int mulAvatar;
    public String countryCode;
    public int level;
    public String mulName;
    public int avatarGender = 0;
    public int avatarNumber = 0;
    public String countryCode2 = null;
    public String cardName = null;
    public String playerName = null;
    public int playerGender = 0;
    public int playerAvatar = 0;
    public String inviteId = null;
    public String countryNameCopy = null;
    public boolean musicOn = true;
    public boolean sfxOn = true;
    public boolean napulaEnabled = false;
    public boolean rebelloEnabled = false;
    public int fenvitecAds = 0;

    /**
     * Both Bluetooth lists and the label list start null, so they must be created before anything
     * is added to them.
     */
    public ArrayList<String> btDeviceNames = null;
    public ArrayList<String> btDeviceAddresses = null;
    public ArrayList<TCUIBaseText> cardLabels = null;

    public TCUIBaseText subtitleText = null;

    public String hintText2 = "";

    //Bluetooth
    public SceneElement btButton = null;
    public GameAdapter btMaterials = null;
    public boolean btPending = false;
    public boolean btDiscoverable = false;
    public int discoveredCount = 0;


    /**
     * With no initializer, this is null until a Vector2 is assigned.
     */
    public Vector2 cursorPosition;
    public boolean dialogOpen = false;
    public boolean dialogOpen2 = false;
    public CardMover touchHandler = null;
    public boolean allowReady = false;
    public float elapsedTime = 0.0f;
    /**
     * Defaults to 160.0f, unlike the other float state, which starts at 0.0f.
     */
    public float boardHeight = 160.0f;
    public SceneElement avatarTexture = null;
    public SceneElement avatarModel = null;

    /**
     * Every view list starts null and must be built before it is iterated or filled.
     */
    public ArrayList<BaseView> mainButtons = null;
    public ArrayList<BaseView> cardSlots = null;
    public ArrayList<BaseView> optionButtons = null;
    public ArrayList<BaseView> gameItems = null;
    public ArrayList<BaseView> avatarItems = null;
    public ArrayList<BaseView> discardSlots = null;
    public ArrayList<BaseView> actionButtons = null;
    public ArrayList<BaseView> gpMenuLabels = null;

    public ArrayList<BaseView> achievementLabels = null;
    public TCUIImageRel backgroundImage = null;
    public TCUIImageRel backdrop = null;
    public boolean clickArmed = false;
    public String clickSoundName = "Click";

    public int allIconIndex = 0;
    public int lastSlot = 0;

    public int gender2Placeholder_unused;
}
