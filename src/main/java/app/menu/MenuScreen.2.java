/*
 * Holds the state of the game's main menu and keeps its widgets, textures and saved settings in
 * step with that state. Index fields such as cardType, tableIndex, cardBack, difficulty and
 * avatarIndex are read by the update methods, which turn them into texture paths or localized
 * label text on widgets picked by fixed list positions. The save methods write groups of these
 * fields to the "game" preferences. Network callbacks drive a Wi-Fi peer flow through discovery,
 * device listing, connecting to panel 9 and disconnecting, while private helpers start Google Play
 * Games real-time matches. Several lifecycle hooks re-run the same panel-9 layout and turn reset.
 */
package app.menu;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import app.engine.gfx.Model;
import app.engine.scene.items.SelectableItem;
import app.engine.ui.UIElement;
import app.engine.util.Component;
import app.menu.anim.ScrollAnimator;
import app.menu.popup.Popup;
import com.badlogic.gdx.math.Vector2;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;

import java.util.ArrayList;
import net.garvilia.game.fenvitec.R;
import net.garvilia.game.fenvitec.Fenvitec;
import net.garvilia.game.fenvitec.network.FenvitecService;
import net.garvilia.tyche.ui.elements.TCUIBaseText;
import net.garvilia.tyche.ui.elements.TCUIImageRel;

public class MenuScreen extends GameScreen {

    /**
     * Not read or written by any code in this class.
     */
    public float scrollPosition;

    public String countryCode;
    /**
     * These three values and mulName are written to preferences only by saveMultiSettings.
     */
    public int mulAvatar, coins, level;
    public String mulName;

    public Component activeComponent = null;

    /**
     * currentPanel is the panel whose board item updateSelector highlights, and panel 9 is the one
     * connectToPeer switches to. pendingIndex is another panel index, with -1 meaning there is
     * none.
     */
    public int currentPanel = 0, pendingIndex = -1;

    public int tableIndex = 0, cardBack = 0;

    /**
     * Default of 11 games until a value is set; the difficulty range 0 to 4 matches the labels in
     * updateDifficultyText.
     */
    public int gamesToWin = 11, difficulty = 0, localMulti = -1;

    /**
     * avatarIndex picks the stats page in updateStats, while avatarGender and avatarNumber build
     * the avatar texture path.
     */
    public int avatarIndex = 0, avatarGender = 0, avatarNumber = 0;
    public String countryCode2 = null, cardName = null, playerName = null;

    public boolean musicOn = true, sfxOn = true, napulaEnabled = false, rebelloEnabled = false;

    public int selectedItem = 0;
    public ArrayList<String> optionLabels = null, optionValues = null;
    public ArrayList<TCUIBaseText> labelTexts = null;
    public TCUIBaseText titleText = null, subtitleText = null;
    public String selectedName = "";
    public Model backgroundModel = null;
    public TCUIImageRel logoImage = null;
    public Popup popup = null;
    public boolean popupShown = false, popupClosing = false;
    public int popupResult = 0;

    public String greeting = "";

    /**
     * Expected to hold at least eight entries, because onDevicesFound overwrites slots 0 to 7
     * without adding any.
     */
    public ArrayList<String> deviceNames = null;

    public boolean flagLoaded = false, frameLoaded = false;

    /**
     * connecting stops connectToPeer from running twice until onDiscoverStart or onDisconnected
     * clears it.
     */
    public boolean connecting = false, disconnecting = false, previewShown = false, okSent = false;

    public int serverMulti = -1;
    public boolean signInPending = false;

    public ArrayList<UIElement> mainButtons = null, cardSlots = null,
            optionButtons = null, gameItems = null, avatarItems = null,
            discardSlots = null, actionButtons = null, profileItems = null,
            arrowButtons = null, achieveItems = null;

    public ArrayList<SelectableItem> boardList = null;

    public Model avatarImage = null, allIcon = null, genderImage = null, flagImage = null,
            cardPreviewMaterial = null, tableImage = null, cardBackImage = null;

    public int gender = 0, allIconIndex = 0, cardType = 0;

    public PlayerProgress stats = null;

    public boolean kolyGame = false, onlineGame = false;

    public boolean exitRequested = false;

    public String pregameStatus = "";
    public String bluetoothButtonText = "";
    public String discoverText = "";
    public String bluetoothState = "";
    public String networkStatus = "";

    /**
     * Carries across calls to updateSelector whether the scroll animation was running last time,
     * so the pending highlight survives one extra call after the animator stops.
     */
    public boolean isAnimating = false;

    public ScrollAnimator touchHandler = null;

    /**
     * Used in connectToPeer's target height; with the default 160 that target y is -80.
     */
    public float boardHeight = 160.0F;

    /**
     * connectToPeer writes x and y into this vector and passes it to the animator, so it must be
     * non-null before that call.
     */
    public Vector2 cursorPosition;


    /**
     * shows the invitation inbox so the player can pick a game to join
     */
    private void showInvitationInbox() {
        // The inbox result comes back to the activity's onActivityResult under request code 16007.
        Intent intent = Games.Invitations.getInvitationInboxIntent(client
                .getApiClient());
        ((Fenvitec) game.getActivity()).startActivityForResult(intent, 16007);
    }

    /**
     * launch a UI to pick players to play with
     */
    private void showOpponentSelect() {
        // The min and max arguments of 1 and 1 limit the picker to exactly one opponent, and the
        // choice is returned under request code 16006.
        Intent intent = Games.RealTimeMultiplayer.getSelectOpponentsIntent(
                client.getApiClient(), 1, 1);
        ((Fenvitec) game.getActivity()).startActivityForResult(intent, 16006);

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
        RoomConfig.Builder builder = ((Fenvitec) game.getActivity())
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
        text.setText(game.getActivity().getString(R.string.menu_s_game));
        text.refresh(game);
        text = (TCUIBaseText) optionButtons.get(3);
        text.setText(game.getActivity().getString(R.string.menu_s_audio));
        text.refresh(game);
        text = (TCUIBaseText) optionButtons.get(5);
        text.setText(game.getActivity().getString(R.string.menu_s_sfx));
        text.refresh(game);

        text = (TCUIBaseText) optionButtons.get(7);
        text.setText(game.getActivity().getString(R.string.menu_s_about));
        text.refresh(game);
    }

    private void setSingleLabel() {
        // Position 3 of gameItems is taken to be the start label; refresh is called after the text
        // is set.
        TCUIBaseText text = (TCUIBaseText) gameItems.get(3);
        text.setText(game.getActivity().getString(R.string.menu_single_start));
        text.refresh(game);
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


        game.getTextures().setTexture(cardPreviewMaterial.constraints.parts.get(0).textureId, textureName);
    }

    private void updateGenderImage() {
        // A gender of 0 shows the male image, and any other value shows the female one.
        if(gender == 0) {
            game.getTextures().setTexture(genderImage.constraints.parts.get(0).textureId, "elems/allmal.png");
        } else {
            game.getTextures().setTexture(genderImage.constraints.parts.get(0).textureId, "elems/allfem.png");
        }
    }

    private void updateAllIcon() {
        // The index goes straight into the file name: allIconIndex 3 gives "elems/all-3.png".
        game.getTextures().setTexture(allIcon.constraints.parts.get(0).textureId, "elems/all-" +  Integer.toString(allIconIndex) + ".png");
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

        game.getTextures().setTexture(cardBackImage.constraints.parts.get(0).textureId, textureName);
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

        game.getTextures().setTexture(tableImage.constraints.parts.get(0).textureId, textureName);
    }

    private void updateAvatarImage() {
        // An avatarGender of 0 means male and any other value female. For example, gender 1 with
        // number 7 gives "avatars/fem7.png".
        String textureName = (avatarGender==0) ? "avatars/mal" : "avatars/fem";
        textureName += Integer.toString(avatarNumber);
        textureName += ".png";
        game.getTextures().setTexture(avatarImage.constraints.parts.get(0).textureId, textureName);
    }

    private void updateNameLabel() {
        // Names up to 35 characters are kept whole. A 40-character name becomes its first 32
        // characters plus "..", so 34 characters. cardName must be non-null.
        if(cardName.length() > 35) {
            cardName = cardName.substring(0, 32) + "..";
        }
        TCUIBaseText text = (TCUIBaseText) profileItems.get(4);
        text.setText(cardName);
        // The second label is found by counting back from the end of actionButtons: with 20
        // buttons it is position 14. Neither label is refreshed after setText here.
        text = (TCUIBaseText) actionButtons.get(actionButtons.size()-6);
        text.setText(cardName);
    }

    private void updateFlagImage() {
        // The country code goes straight into the path, so "it" gives "flags/it.png".
        game.getTextures().setTexture(flagImage.constraints.parts.get(0).textureId, "flags/" + countryCode2 + ".png");
    }


    @Override
    public void onEnter2() {
        super.onEnter2();
    }

    public void refreshBluetoothState() {
        // A null Bluetooth object is shown the same way as an adapter that is turned off. When
        // Bluetooth is on, neither string is changed.
        if(game.getNetwork().getBluetooth() == null) {
            bluetoothButtonText = game.getActivity().getString(R.string.menu_bt_enable);
            bluetoothState = game.getActivity().getString(R.string.menu_bt_state_disabled);
        } else if(!game.getNetwork().getBluetooth().isEnabled()) {
            bluetoothButtonText = game.getActivity().getString(R.string.menu_bt_enable);
            bluetoothState = game.getActivity().getString(R.string.menu_bt_state_disabled);
        }
    }

    @Override
    public void onTick() {
        super.onTick();
        // Panel 9 is the panel connectToPeer opens. The same check and turn reset also run in
        // onStep, onPause2, onResume2 and onDisconnected.
        if(currentPanel == 9)
            applyModeLayout();

        resetTurnState();
    }

    public void updateDifficultyText() {
        // Position 12 of gameItems holds the difficulty label. Values 0 to 3 get their own
        // strings, and every other value, 4 included, falls to the last one.
        TCUIBaseText text = (TCUIBaseText) gameItems.get(12);
        if(difficulty == 0) {
            text.setText(game.getActivity().getString(R.string.menu_gl_nb));
        } else if(difficulty == 1) {
            text.setText(game.getActivity().getString(R.string.menu_gl_ea));
        } else if (difficulty == 2) {
            text.setText(game.getActivity().getString(R.string.menu_gl_me));
        } else if(difficulty == 3) {
            text.setText(game.getActivity().getString(R.string.menu_gl_hd));
        } else {
            text.setText(game.getActivity().getString(R.string.menu_gl_ch));
        }
    }

    @Override
    public void onStep() {
        super.onStep();
        if(currentPanel == 9)
            applyModeLayout();

        resetTurnState();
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
            text.setText(game.getActivity().getString(R.string.menu_gx_yes));
        } else {
            text.setText(game.getActivity().getString(R.string.menu_gx_no));
        }

        text = (TCUIBaseText) gameItems.get(20);
        if(napulaEnabled) {
            text.setText(game.getActivity().getString(R.string.menu_gx_yes));
        } else {
            text.setText(game.getActivity().getString(R.string.menu_gx_no));
        }
    }


    @Override
    public void onPause2() {
        super.onPause2();
        // The listener is told about the pause before the panel-9 layout and turn reset run.
        listener.onPause();
        if(currentPanel == 9)
            applyModeLayout();

        resetTurnState();

    }

    public void refreshAllTexts() {
        // The three label updates run before resetState, so they see the field values from before
        // that reset.
        updateGamesToWin();
        updateDifficultyText();
        updateSoundText();

        resetState();
    }

    @Override
    public void onResume2() {

        // Unlike the other lifecycle overrides here, this one does not call super before applying
        // the layout.
        if(currentPanel == 9)
            applyModeLayout();

        resetTurnState();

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
        for(int i=0;i<AchievementManager2.getInstance().count();i++) {

            if(AchievementManager2.getInstance().get(i).unlocked) {

                game.getTextures().setTexture(((TCUIImageRel)achieveItems.get(i)).getImage().constraints.parts.get(0).textureId, "achieve/" + AchievementManager2.getInstance().get(i).iconName + ".png");


            } else {

                // A locked achievement uses its icon name plus "g": an icon "x" loads
                // "achieve/x.png" when unlocked and "achieve/xg.png" when locked.
                game.getTextures().setTexture(((TCUIImageRel)achieveItems.get(i)).getImage().constraints.parts.get(0).textureId, "achieve/" + AchievementManager2.getInstance().get(i).iconName + "g" + ".png");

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
            boardList.get(i).setSelected(false);
        }

        // Panel numbers above 4 are shifted down by one: panel 6 maps to item 5, and panels 4 and
        // 5 both map to item 4.
        if(currentPanel > 4) {
            boardList.get(currentPanel-1).setSelected(true);
        } else {
            boardList.get(currentPanel).setSelected(true);
        }

        if(pendingIndex == -1) {
            return;
        }

        // If the animator is still running, the pending item stays highlighted and isAnimating is
        // set. The first call after it stops only clears isAnimating and still highlights. The
        // next call drops pendingIndex and returns.
        if(!touchHandler.isRunning()) {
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
             boardList.get(pendingIndex-1).setSelected(true);
        else boardList.get(pendingIndex).setSelected(true);
    }

    public void updateStats() {
        String label = "";

        // Pages 0 to 4 are the single-player difficulties, reusing the difficulty strings and
        // indexing the per-difficulty stats arrays. Page 5 shows local multiplayer and page 6
        // online play.
        if(avatarIndex <= 4) {
            label = game.getActivity().getString(R.string.menu_gl_nb);
            if(avatarIndex == 1)
                label = game.getActivity().getString(R.string.menu_gl_ea);
            else if(avatarIndex == 2)
                label = game.getActivity().getString(R.string.menu_gl_me);
            else if(avatarIndex == 3)
                label = game.getActivity().getString(R.string.menu_gl_hd);
            else if(avatarIndex == 4)
                label = game.getActivity().getString(R.string.menu_gl_ch);


            TCUIBaseText text = (TCUIBaseText) arrowButtons.get(2);
            text.setText(game.getActivity().getString(R.string.menu_st_single));
            text = (TCUIBaseText) arrowButtons.get(3);
            text.setText(label);

            text = (TCUIBaseText) arrowButtons.get(4);
            text.setText(game.getActivity().getString(R.string.menu_st_tgames)
                    + " " + Integer.toString(stats.singleGames[avatarIndex]));
            text = (TCUIBaseText) arrowButtons.get(5);
            text.setText(game.getActivity().getString(R.string.menu_st_won)
                    + " " + Integer.toString(stats.singleGamesWon[avatarIndex]));

            text = (TCUIBaseText) arrowButtons.get(6);
            text.setText(game.getActivity().getString(R.string.menu_st_lost)
                    + " " + Integer.toString(stats.singleGamesLost[avatarIndex]));

            text = (TCUIBaseText) arrowButtons.get(7);
            // Every page adds stats.achiScore to its points. For example, singlePoints[2] of 120
            // and an achiScore of 30 show 150.
            text.setText(game.getActivity().getString(R.string.menu_st_points)
                    + " " + Integer.toString(stats.singlePoints[avatarIndex] + stats.achiScore));
        } else {
            // For pages above 6, only the header at position 2 is set, to the online label, and
            // positions 3 to 7 keep their old text.
            label = game.getActivity().getString(R.string.menu_st_online);

            if(avatarIndex == 5) {
                label = game.getActivity().getString(R.string.menu_st_multi);
            }

            TCUIBaseText text = (TCUIBaseText) arrowButtons.get(2);
            text.setText(label);

            if(avatarIndex == 5) {
                text = (TCUIBaseText) arrowButtons.get(3);
                // Multiplayer pages have no difficulty, so the subtitle row is emptied.
                text.setText("");
                text = (TCUIBaseText) arrowButtons.get(4);
                text.setText(game.getActivity().getString(R.string.menu_st_tgames)
                        + " " + Integer.toString(stats.multiGames));

                text = (TCUIBaseText) arrowButtons.get(5);
                text.setText(game.getActivity().getString(R.string.menu_st_won)
                        + " " + Integer.toString(stats.multiGamesWon));


                text = (TCUIBaseText) arrowButtons.get(6);
                text.setText(game.getActivity().getString(R.string.menu_st_lost)
                        + " " + Integer.toString(stats.multiGamesLost));

                text = (TCUIBaseText) arrowButtons.get(7);
                text.setText(game.getActivity().getString(R.string.menu_st_points)
                        + " " + Integer.toString(stats.multiPoints + stats.achiScore));

            } else if(avatarIndex == 6) {
                text = (TCUIBaseText) arrowButtons.get(3);
                text.setText("");
                text = (TCUIBaseText) arrowButtons.get(4);
                text.setText(game.getActivity().getString(R.string.menu_st_tgames)
                        + " " + Integer.toString(stats.onlineGames));

                text = (TCUIBaseText) arrowButtons.get(5);
                text.setText(game.getActivity().getString(R.string.menu_st_won)
                        + " " + Integer.toString(stats.onlineGamesWon));


                text = (TCUIBaseText) arrowButtons.get(6);
                text.setText(game.getActivity().getString(R.string.menu_st_lost)
                        + " " + Integer.toString(stats.onlineGamesLost));

                text = (TCUIBaseText) arrowButtons.get(7);
                text.setText(game.getActivity().getString(R.string.menu_st_points)
                        + " " + Integer.toString(stats.onlinePoints + stats.achiScore));

            }
        }
    }



    @Override
    public void onDiscoverStart() {
        // Clearing connecting lets connectToPeer run again after a new discovery starts.
        connecting = false;
        discoverText = game.getActivity().getString(R.string.network_discover);
        networkStatus = game.getActivity().getString(R.string.network_ready);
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

        discoverText = game.getActivity().getString(R.string.network_disconnect);

        // Shows the peer's name when the Wi-Fi layer has one, and otherwise a general connecting
        // message.
        if(game.getNetwork().getWifi().hasPeerName())
            networkStatus = game.getActivity().getString(R.string.network_connwith)
                    + " " + game.getNetwork().getWifi().getConnectedPeerName();
        else networkStatus = game.getActivity().getString(R.string.network_conn);

        // The connection only starts once the Wi-Fi group exists. The service starts first, then
        // role 1 runs the server and any other role connects to the group owner's address. Without
        // a group, the status and panel still change below.
        if(game.getNetwork().getWifi().isGroupFormed()) {
            game.getNetwork().getConnection().startService(FenvitecService.class);
            if(game.getNetwork().getWifi().getRole() == 1)
                game.getNetwork().getConnection().startServer();
            else game.getNetwork().getConnection().connectTo(
                    game.getNetwork().getWifi().getGroupOwnerAddress());
        }

        disconnecting = true;

        // animate to pregame
        cursorPosition.x = 405.0F;
        // With the default boardHeight of 160 this is 160 - 80 - 160 = -80, so the animator
        // scrolls to (405, -80).
        cursorPosition.y = 160.0F - (boardHeight/2.0F) - 160.0F;
        touchHandler.moveTo(cursorPosition);

        // Panel 9 is the state the lifecycle hooks check before calling applyModeLayout.
        setCurrentPanel(9);

        previewShown = true;

        // The pregame flags are reset for the new connection attempt.
        okSent = false;


        pregameStatus = game.getActivity().getString(R.string.pregame_conn);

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
        networkStatus = game.getActivity().getString(R.string.network_wifidisabled);
        // Clears flagLoaded only; frameLoaded keeps whatever onWifiEnabled set. The Wi-Fi layer is
        // also turned off.
        flagLoaded = false;
        game.getNetwork().getWifi().setActive(false);
    }

    public void saveMultiSettings() {
        SharedPreferences.Editor editor = game.getPreferences("game").edit();

        editor.putInt("mul_avatar", mulAvatar);
        editor.putInt("mul_gender", level);
        editor.putInt("mul_rules", coins);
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

        resetTurnState();

        connecting = false;
        game.getNetwork().getConnection().stop();
        game.getNetwork().getWifi().setActive(false);
        discoverText = game.getActivity().getString(R.string.network_discover);
        networkStatus = game.getActivity().getString(R.string.network_ready);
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
        networkStatus = game.getActivity().getString(R.string.network_wifienabled);
        frameLoaded = true;
        flagLoaded = true;
    }

    @Override
    public void onWifiNoDevice() {
        networkStatus = game.getActivity().getString(R.string.network_wifinodev);

    }

    @Override
    public void updateNetworkName () {
        // The assignment inside the test stores the device name and checks it for null in one
        // step. If there is no name, the device address is shown instead.
        if((greeting = game.getNetwork().getWifi().getThisDeviceName()) == null) {
            greeting = game.getNetwork().getWifi().getThisDeviceAddress();
        }
    }

    @Override
    public void onDevicesFound() {
        String old = "";

        int i;
        int maxdev = 0;


        // At most eight peers are copied into the fixed slots, and a peer with no name shows its
        // address. With 10 peers, only the first 8 appear and the count reads 8.
        for(i=0;i<game.getNetwork().getWifi().getPeerCount();i++) {
            if(maxdev<8) {
                old = deviceNames.get(maxdev);
                String device = game.getNetwork().getWifi().getPeerName(i);
                if(device == null) {
                    device = game.getNetwork().getWifi().getPeerAddress(i);
                }
                deviceNames.set(maxdev, device);
                maxdev++;
            }
        }

        // display the devices found
        networkStatus = game.getActivity().getString(R.string.network_wififound)
                + " " + Integer.toString(maxdev) + " "
                + game.getActivity().getString(R.string.network_wififoundtwo);

        // Slots after the last peer are filled with dashes so old names do not stay. For example,
        // 3 peers fill slots 0 to 2, and slots 3 to 7 show "-----".
        for(i=maxdev;i<8;i++) {
            old = deviceNames.get(i);
            deviceNames.set(i, "-----");

        }
    }


}
