/*
 * Routes touch input for a menu laid out as scrolling panels: a side tab bar, a profile and
 * settings panel, and a network panel. It also reacts to network and Bluetooth callbacks and saves
 * the player's settings. Each touch handler tests its widgets in a fixed order and returns true
 * once one of them takes the touch. Tab touches aim the shared scroller at a panel position
 * through the reused scrollTarget vector and record the panel index with setCurrentPanel. The
 * dialogOpen flag is shared with the dialogs opened here, and it blocks certain buttons until the
 * dialog is closed.
 */
package app.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.Locale;

import app.engine.ads.AdBanner;
import app.scene.SceneElement;
import app.engine.net.DeviceInfo;
import app.scene.node.GroupNode;
import app.ui2.BaseView;
import app.ui.TableAdapter;
import app.render.gl.ShaderRenderer;
import app.menu.scroll.PanelScroller;
import net.garvilia.game.fenvitec.MoreGames;
import net.garvilia.game.fenvitec.R;
import net.garvilia.game.fenvitec.Fenvitec;
import net.garvilia.game.fenvitec.network.FenvitecBTService;
import net.garvilia.tyche.network.TCBaseNetworkMessage;
import net.garvilia.tyche.ui.elements.TCUIBaseText;
import net.garvilia.tyche.ui.elements.TCUIImageRel;

public class MenuScreen extends GameScreen
{
	public int pointerId;
	
	public AdBanner adView = null;
	
	/**
	 * Index of the panel in view; setCurrentPanel keeps the old value in previousPanel before it
	 * changes this.
	 */
	public int currentPanel = 0;
	
	public int previousPanel = -1;
	
	public int tableNumber = 0;
	
	public int cardBack = 0;
	
	/**
	 * Saved under the key "gamestowin".
	 */
	public int targetRequest = 11;
	
	public int my_skill = 0;
	
	public int local_multi = -1;
	
	/**
	 * Cycled through 0..6 by the arrow buttons in handleMainTouch, wrapping at both ends.
	 */
	public int my_urlindex = 0;
	
	public int my_gender = 0;
	
	public int my_pic = 0;
	
	public String my_urlcode2 = null;
	
	public String my_carunome = null;
	
	public String my_fullname = null;
	
	public boolean my_music = true;
	
	public boolean my_sfxfx = true;
	
	public boolean my_nap = false;
	
	public boolean my_reb = false;
	
	public int my_adsrm = 0;
	
	/**
	 * Parallel to bl_addrs: slot i holds a found device's name, and bl_count is the next free
	 * slot, never more than 8.
	 */
	public ArrayList<String> bl_names = null;
	
	public ArrayList<String> bl_addrs = null;
	
	public SceneElement bl_button = null;
	
	public boolean blv_enable = false;
	
	public boolean blbutton_enable = false;
	
	public int bl_count = 0;
	
	/**
	 * Eight text slots matched by index to Wi-Fi devices; the text "-----" marks an empty slot
	 * that cannot be picked.
	 */
	public ArrayList<TCUIBaseText> tpb = null;
	
	public TableAdapter tpb_adapter = null;
	
	public boolean oldAndroidChecked = false;
	
	public boolean wifiEnabled = false;
	
	public boolean toSend = false;
	
	public boolean wifiActive = false;
	
	public GroupNode main_net = null;
	
	public boolean is_connecting = false;
	
	/**
	 * Holds -1 until a "SERV^" message supplies the integer that follows the tag.
	 */
	public int sCoin = -1;
	
	public int serverMulti = -1;
	
	public boolean areReady = false;
	
	public ArrayList<BaseView> mp = null;
	
	public ArrayList<BaseView> extraButtons = null;
	
	public ArrayList<BaseView> netButtons = null;
	
	public ArrayList<BaseView> buttons_up = null;
	
	public ArrayList<BaseView> cb = null;
	
	public ArrayList<BaseView> buttons_dx = null;
	
	public ArrayList<BaseView> arrows = null;
	
	public GroupNode profilePanel = null;
	
	public GroupNode arrowPanel = null;
	
	public GroupNode choicePanel = null;
	
	public SceneElement asl = null;
	
	public SceneElement sl3 = null;
	
	public SceneElement sl5 = null;
	
	public TCUIImageRel selectedTab = null;
	
	public boolean msgReceived = false;
	
	/**
	 * Only 0 or 1, flipped by the paging buttons while the avatar grid is shown, and used to pick
	 * the avatar code table.
	 */
	public int shownGender = 0;
	
	/**
	 * Page of the flag grid, 0..3, shown to the user as "1/4" to "4/4".
	 */
	public int flagPage = 0;
	
	public int carsNumber = 0;
	
	public boolean game_end = false;
	
	public boolean onlineGame = false;
	
	public String networkHint = "";
	
	public String networkStatus = "";
	
	public String networkError = "";
	
	/**
	 * Set while an AlertDialog from this screen is showing; several buttons return false during
	 * that time so they cannot act again.
	 */
	public boolean dialogOpen = false;
	
	public PanelScroller scroller = null;
	
	/**
	 * Set back to 0 when the "OK^" handshake starts a connection.
	 */
	public float connectTimer = 0.0F;
	
	/**
	 * Scroll targets subtract half of this to centre a panel; with 160, a y target of 160 - 80 =
	 * 80.
	 */
	public float panelHeight = 160.0F;
	
	/**
	 * A single vector that is reused and changed on every tab touch, so it must be set to a
	 * non-null value before any handler runs.
	 */
	public Vector2 scrollTarget;

	@Override
	public void onStatusChanged(String newStatus)
	{
		// "L" and "F" mean the connection was lost or failed
		if(newStatus.equalsIgnoreCase("L") || newStatus.equalsIgnoreCase("F"))
		{
			this.networkStatus = Game.getContext().getString(R.string.network_lost);
			this.blv_enable = false;
			this.networkHint = Game.getContext().getString(R.string.network_discover);
			// The layout is rebuilt only when panel 9 is in view, so that it shows the lost
			// connection.
			if(this.currentPanel == 9)
			{
				this.applyModeLayout();
			}
			this.resetTurnState();
		}
	}

	/**
	 * Touches on the network panel: button 0 toggles Wi-Fi, the eight device slots connect to a
	 * device, and button 2 goes back to panel 1.
	 */
	public boolean handleTopTouch(int id, int action, int x, int y)
	{
		if(netButtons.get(0).hitTest(0, x, y))
		{
			if(dialogOpen)
			{
				return false;
			}
			// When a session is active, button 0 shuts it down, stopping the server before the
			// Wi-Fi layer.
			if(wifiActive)
			{
				Game.getNetwork().getServer().stop();
				Game.getNetwork().getWifi().stop();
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
					Game.getNetwork().requestWifi();
					return true;
				}
			}
			// start returns false when Wi-Fi cannot be used, and the user then sees an error
			// string in place of a connection.
			if(Game.getNetwork().getWifi().start(this.tpb_adapter))
			{
				// new connection
				wifiEnabled = true;
				toSend = true;
				return true;
			}
			networkError = Game.getContext().getString(R.string.network_wifinotena);
			return true;
		}
		// Device slots only answer while no session is active.
		if(!wifiActive)
		{
			for(int x1 = 0; x1 < 8; x1++)
			{
				if(tpb.get(x1).hitTest(0, x, y))
				{
					// A slot connects only when it shows a real name and its index falls below the
					// device count. For example, with 3 devices, slot 5 is refused even if it
					// still has stale text.
					if(!tpb.get(x1).getText().equalsIgnoreCase("-----") && x1 < Game.getNetwork().getWifi().getDeviceCount())
					{
						Game.getNetwork().getWifi().connect(x1);
						networkError = Game.getContext().getString(R.string.network_wifinodevf);
						return true;
					}
					networkError = Game.getContext().getString(R.string.network_wifinodevf);
					return true;
				}
			}
		}
		// Button 2 goes back to panel 1 at x 225 and clears the local multiplayer choice, -1
		// meaning none.
		if(netButtons.get(2).hitTest(0, x, y))
		{
			if(dialogOpen)
			{
				return false;
			}
			// A touch during a scroll animation is used up, but no second move starts.
			if(scroller.isMoving())
			{
				return true;
			}
			scrollTarget.x = 225.0F;
			scrollTarget.y = 160.0F - (panelHeight / 2);
			scroller.moveTo(scrollTarget);
			setCurrentPanel(1);
			local_multi = -1;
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
		if(bl_count >= 8)
		{
			return;
		}
		String name = bl_names.get(bl_count);
		String addr = bl_addrs.get(bl_count);
		bl_names.set(bl_count, mCb.name == null ? mCb.address : mCb.name);
		bl_addrs.set(bl_count, mCb.address == null ? "" : mCb.address);
		++bl_count;
	}

	/**
	 * Touches on the main panel. Tabs at cb indices 1, 3 and 5 pick one of the profile, arrow and
	 * choice sub-panels; each highlights its own tab with the asl material, sets the other two to
	 * sl3, and enables only its own panel. Index 7 goes back to panel 0.
	 */
	public boolean handleMainTouch(int id, int action, int x, int y)
	{
		if(cb.get(1).hitTest(0, x, y))
		{
			((TCUIImageRel)cb.get(1)).setMaterial(asl);
			((TCUIImageRel)cb.get(3)).setMaterial(sl3);
			((TCUIImageRel)cb.get(5)).setMaterial(sl3);
			profilePanel.setEnabled(true);
			arrowPanel.setEnabled(false);
			choicePanel.setEnabled(false);
			return true;
		}
		if(cb.get(3).hitTest(0, x, y))
		{
			((TCUIImageRel)cb.get(3)).setMaterial(asl);
			((TCUIImageRel)cb.get(1)).setMaterial(sl3);
			((TCUIImageRel)cb.get(5)).setMaterial(sl3);
			profilePanel.setEnabled(false);
			arrowPanel.setEnabled(true);
			choicePanel.setEnabled(false);
			return true;
		}
		if(cb.get(5).hitTest(0, x, y))
		{
			((TCUIImageRel)cb.get(5)).setMaterial(asl);
			((TCUIImageRel)cb.get(1)).setMaterial(sl3);
			((TCUIImageRel)cb.get(3)).setMaterial(sl3);
			profilePanel.setEnabled(false);
			arrowPanel.setEnabled(false);
			choicePanel.setEnabled(true);
			return true;
		}
		if(cb.get(7).hitTest(0, x, y))
		{
			if(dialogOpen)
			{
				return false;
			}
			if(scroller.isMoving())
			{
				return true;
			}
			scrollTarget.x = 45.0F;
			scrollTarget.y = 160.0F - (panelHeight / 2);
			scroller.moveTo(scrollTarget);
			setCurrentPanel(0);
			return true;
		}
		// While the choice sub-panel is enabled, every touch left over goes to handleCardTouch, so
		// the checks below never run.
		if(choicePanel.isEnabled())
		{
			return handleCardTouch(id, action, x, y);
		}
		if(arrows.get(0).hitTest(0, x, y) && arrowPanel.isEnabled())
		{
			// Wraps downward, so 0 becomes -1 and then 6; setPlStuff then applies the new index.
			--my_urlindex;
			if(my_urlindex < 0)
			{
				my_urlindex = 6;
			}
			setPlStuff();
			return true;
		}
		if(arrows.get(1).hitTest(0, x, y) && arrowPanel.isEnabled())
		{
			++my_urlindex;
			if(my_urlindex > 6)
			{
				my_urlindex = 0;
			}
			setPlStuff();
			return true;
		}
		// flag grid: the last child of the profile panel
		boolean flagsShown = profilePanel.getChild(profilePanel.getChildCount() - 1).isEnabled();
		Locale locale = null;
		if(flagsShown && profilePanel.isEnabled())
		{
			// The tap is turned into coordinates local to the last buttons_dx widget, and
			// getFlagIndex returns -1 on a miss.
			int flag = getFlagIndex(buttons_dx.get(buttons_dx.size() - 1).toLocal(x, y));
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
				if(flagPage == 0)
				{
					locale = new Locale(language, ProfileData.flagCodes1[flag]);
					my_urlcode2 = ProfileData.flagCodes1[flag];
				}
				else if(flagPage == 1)
				{
					locale = new Locale(language, ProfileData.flagCodes2[flag]);
					my_urlcode2 = ProfileData.flagCodes2[flag];
				}
				else if(flagPage == 2)
				{
					locale = new Locale(language, ProfileData.flagCodes3[flag]);
					my_urlcode2 = ProfileData.flagCodes3[flag];
				}
				else if(flagPage == 3)
				{
					// Only indices 0..48 on the last page have a flag; a higher index reports the
					// touch as not handled.
					if(flag > 48)
					{
						new Locale(language, language);
						return false;
					}
					locale = new Locale(language, ProfileData.flagCodes4[flag]);
					my_urlcode2 = ProfileData.flagCodes4[flag];
				}
				// The country name is worked out in the language of the locale just built, then
				// saved together with the flag code.
				my_carunome = locale.getDisplayCountry(locale);
				savePlayerSettings();
				return true;
			}
		}
		// avatar grid: the second to last child of the profile panel
		if(profilePanel.getChild(profilePanel.getChildCount() - 2).isEnabled() && profilePanel.isEnabled())
		{
			// Indices above 30 are ignored, just like a miss (-1).
			int avatar = getAvatarIndex(buttons_dx.get(buttons_dx.size() - 2).toLocal(x, y));
			if(avatar != -1 && avatar <= 30)
			{
				int gender = this.shownGender;
				my_gender = gender;
				if(gender == 0)
				{
					// The avatar number comes from the code after its first three characters, so a
					// code ending in "12" gives my_pic 12. A suffix that is not a number would
					// throw NumberFormatException.
					my_pic = Integer.valueOf(ProfileData.avatarCodes0[avatar].substring(3));
				}
				else if(gender == 1)
				{
					my_pic = Integer.valueOf(ProfileData.avatarCodes1[avatar].substring(3));
				}
				savePlayerSettings();
				return true;
			}
		}
		// Name edit: hides the last four profile children, both grids among them, then opens a
		// text dialog filled in with the current name.
		if(buttons_dx.get(2).hitTest(0, x, y) && profilePanel.isEnabled())
		{
			profilePanel.getChild(profilePanel.getChildCount() - 4).setEnabled(false);
			profilePanel.getChild(profilePanel.getChildCount() - 3).setEnabled(false);
			profilePanel.getChild(profilePanel.getChildCount() - 2).setEnabled(false);
			profilePanel.getChild(profilePanel.getChildCount() - 1).setEnabled(false);
			LayoutInflater li = LayoutInflater.from(Game.getContext());
			final View promptView = li.inflate(R.layout.briscola_prompt, null);
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Game.getContext());
			alertDialogBuilder.setView(promptView);
			final EditText userInput = (EditText) promptView.findViewById(R.id.editTextDialogUserInput);
			userInput.setText(my_fullname);
			// Set before the dialog is shown, and cleared again by OK, by Cancel and by the cancel
			// listener, so every way of closing it unblocks the buttons.
			dialogOpen = true;
			alertDialogBuilder
				.setCancelable(true)
				.setPositiveButton(Game.getContext().getString(R.string.generic_ok), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						// Empty input keeps the previous name, but the labels are still refreshed
						// and the settings saved.
						if(!userInput.getText().toString().isEmpty())
						{
							my_fullname = userInput.getText().toString();
						}
						((TCUIBaseText)buttons_dx.get(2)).setText(truncate(my_fullname));
						((TCUIBaseText)buttons_up.get(buttons_up.size() - 4)).setText(truncate(my_fullname));
						savePlayerSettings();
						dialogOpen = false;
					}
				}).setNegativeButton(Game.getContext().getString(R.string.generic_cancel), new DialogInterface.OnClickListener()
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
			((TCUIBaseText)buttons_dx.get(3)).setText(Game.getContext().getString(R.string.menu_pr_hint));
			alertD.show();
			return true;
		}
		// Shows the avatar grid in place of the flag grid. It also enables the children at -4 and
		// -3, which the paging buttons 5 and 6 need before they will act.
		if(buttons_dx.get(0).hitTest(0, x, y) && profilePanel.isEnabled())
		{
			profilePanel.getChild(profilePanel.getChildCount() - 2).setEnabled(true);
			profilePanel.getChild(profilePanel.getChildCount() - 1).setEnabled(false);
			profilePanel.getChild(profilePanel.getChildCount() - 4).setEnabled(true);
			profilePanel.getChild(profilePanel.getChildCount() - 3).setEnabled(true);
			if(shownGender == 0)
			{
				((TCUIBaseText)buttons_dx.get(3)).setText(Game.getContext().getString(R.string.menu_pr_ava0));
			}
			else
			{
				((TCUIBaseText)buttons_dx.get(3)).setText(Game.getContext().getString(R.string.menu_pr_ava1));
			}
			return true;
		}
		// Shows the flag grid, and the label shows the page as 1-based, so flagPage 2 reads "3/4".
		if(buttons_dx.get(1).hitTest(0, x, y) && profilePanel.isEnabled())
		{
			profilePanel.getChild(profilePanel.getChildCount() - 2).setEnabled(false);
			profilePanel.getChild(profilePanel.getChildCount() - 1).setEnabled(true);
			profilePanel.getChild(profilePanel.getChildCount() - 4).setEnabled(true);
			profilePanel.getChild(profilePanel.getChildCount() - 3).setEnabled(true);
			((TCUIBaseText)buttons_dx.get(3)).setText(Integer.toString(flagPage + 1) + "/" + 4);
			return true;
		}
		// Previous page: acts only while child -4 is enabled, and otherwise falls through to the
		// checks below. In avatar mode it flips the gender; in flag mode it steps the page back,
		// wrapping from 0 to 3.
		if(buttons_dx.get(5).hitTest(0, x, y) && profilePanel.isEnabled())
		{
			if(profilePanel.getChild(profilePanel.getChildCount() - 4).isEnabled())
			{
				if(profilePanel.getChild(profilePanel.getChildCount() - 2).isEnabled())
				{
					shownGender = 1 - shownGender;
					if(shownGender == 0)
					{
						((TCUIBaseText)buttons_dx.get(3)).setText(Game.getContext().getString(R.string.menu_pr_ava0));
					}
					else
					{
						((TCUIBaseText)buttons_dx.get(3)).setText(Game.getContext().getString(R.string.menu_pr_ava1));
					}
				}
				if(profilePanel.getChild(profilePanel.getChildCount() - 1).isEnabled())
				{
					--flagPage;
					if(flagPage < 0)
					{
						flagPage = 3;
					}
					((TCUIBaseText)buttons_dx.get(3)).setText(Integer.toString(flagPage + 1) + "/" + 4);
				}
				return true;
			}
		}
		// Next page: mirrors the previous button. The gender flip is the same, since there are
		// only two values, and the flag page wraps from 3 to 0.
		if(buttons_dx.get(6).hitTest(0, x, y) && profilePanel.isEnabled())
		{
			if(profilePanel.getChild(profilePanel.getChildCount() - 4).isEnabled())
			{
				if(profilePanel.getChild(profilePanel.getChildCount() - 2).isEnabled())
				{
					shownGender = 1 - shownGender;
					if(shownGender == 0)
					{
						((TCUIBaseText)buttons_dx.get(3)).setText(Game.getContext().getString(R.string.menu_pr_ava0));
					}
					else
					{
						((TCUIBaseText)buttons_dx.get(3)).setText(Game.getContext().getString(R.string.menu_pr_ava1));
					}
				}
				if(profilePanel.getChild(profilePanel.getChildCount() - 1).isEnabled())
				{
					++flagPage;
					if(flagPage > 3)
					{
						flagPage = 0;
					}
					((TCUIBaseText)buttons_dx.get(3)).setText(Integer.toString(flagPage + 1) + "/" + 4);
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
		this.networkStatus = Game.getContext().getString(R.string.network_btvisi);
		Game.getNetwork().getBluetooth().startService(FenvitecBTService.class);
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
			msgReceived = true;
			// The reply "OK^1" itself contains "OK^". The is_connecting guard makes sure each side
			// replies only once, so the handshake does not echo back and forth.
			if(!is_connecting)
			{
				sendToChannel("OK^1");
				connectTimer = 0.0F;
				is_connecting = true;
			}
		}
		else if(tcmsg.msg.equalsIgnoreCase("READY^"))
		{
			msgReceived = true;
			areReady = true;
		}
		else if(tcmsg.msg.contains("SERV^"))
		{
			msgReceived = true;
			// The number after the tag is parsed, so "SERV^3" gives 3; text that is not a number
			// throws NumberFormatException.
			sCoin = Integer.valueOf(tcmsg.msg.replace("SERV^", ""));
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
		editor.putBoolean("rebello", my_reb);
		editor.putBoolean("napula", my_nap);
		editor.putInt("scopaads", my_adsrm);
		editor.putInt("gamestowin", targetRequest);
		editor.putInt("difficulty", my_skill);
		editor.putInt("cardtype", carsNumber);
		editor.putInt("cardback", cardBack);
		editor.putInt("table", tableNumber);
		editor.putInt("loc_multi", local_multi);
		editor.putBoolean("kolygame", game_end);
		editor.putBoolean("onlgame", onlineGame);
		editor.putInt("server_multi", serverMulti);
		editor.putInt("pl_avatar", my_pic);
		editor.putInt("pl_gender", my_gender);
		editor.putString("pl_flag", my_urlcode2);
		editor.putString("pl_name", my_fullname);
		editor.putBoolean("music", my_music);
		editor.putBoolean("sfx", my_sfxfx);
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
		if(bl_count >= 8)
		{
			return;
		}
		String name = bl_names.get(bl_count);
		String addr = bl_addrs.get(bl_count);
		bl_names.set(bl_count, mCb.name == null ? mCb.address : mCb.name);
		bl_addrs.set(bl_count, mCb.address == null ? "" : mCb.address);
		++bl_count;
	}
	
	/**
	 * Every panel change goes through here, so previousPanel always holds the panel shown before
	 * the last switch.
	 */
	public void setCurrentPanel(int newIndex)
	{
		previousPanel = this.currentPanel;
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
		if(mp.get(1).hitTest(0, x, y))
		{
			scrollTarget.x = 45.0F;
			scrollTarget.y = 320.0F - (panelHeight / 2);
			scroller.moveTo(scrollTarget);
			setCurrentPanel(3);
			selectedTab = (TCUIImageRel)mp.get(1);
			selectedTab.setMaterial(asl);
			return true;
		}
		else if(mp.get(3).hitTest(0, x, y))
		{
			scrollTarget.x = 225.0F;
			scrollTarget.y = 160.0F - (panelHeight / 2);
			scroller.moveTo(scrollTarget);
			setCurrentPanel(1);
			selectedTab = (TCUIImageRel)mp.get(3);
			selectedTab.setMaterial(asl);
			return true;
		}
		else if(mp.get(5).hitTest(0, x, y))
		{
			scrollTarget.x = -135.0F;
			scrollTarget.y = 160.0F - (panelHeight / 2);
			scroller.moveTo(scrollTarget);
			setCurrentPanel(7);
			selectedTab = (TCUIImageRel)mp.get(5);
			selectedTab.setMaterial(asl);
			return true;
		}
		else if(mp.get(7).hitTest(0, x, y))
		{
			scrollTarget.x = 45.0F;
			scrollTarget.y = 160.0F - (panelHeight / 2) - 160.0F;
			scroller.moveTo(scrollTarget);
			setCurrentPanel(2);
			selectedTab = (TCUIImageRel)mp.get(7);
			selectedTab.setMaterial(asl);
			return true;
		}
		else if(mp.get(9).hitTest(0, x, y))
		{
			// Opens a dialog with a WebView that loads the tutorial page from the app's Italian or
			// English asset folder.
			LayoutInflater li = LayoutInflater.from(Game.getContext());
			final View promptView = li.inflate(R.layout.briscola_tut, null);
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Game.getContext());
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
				.setPositiveButton(Game.getContext().getString(R.string.generic_ok), new DialogInterface.OnClickListener()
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
		else if(mp.get(11).hitTest(0, x, y))
		{
			((Activity)Game.getContext()).finish();
			return true;
		}
		else if(mp.get(14).hitTest(0, x, y))
		{
			// sendShareEvent runs first; then a plain-text send intent is built and offered
			// through the system chooser.
			sendShareEvent();
			String e = ((Activity)Game.getContext()).getString(R.string.shr_main) + " " + ((Activity)Game.getContext()).getString(R.string.shr_link);
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Fenvitec");
			sendIntent.putExtra(Intent.EXTRA_TEXT, e);
			((Activity)Game.getContext()).startActivity(Intent.createChooser(sendIntent, "Share with"));
			return true;
		}
		else if(mp.get(15).hitTest(0, x, y))
		{
			((Fenvitec)Game.getContext()).showGamesMenu();
			return true;
		}
		else if(mp.get(12).hitTest(0, x, y))
		{
			// Starts the MoreGames activity on top of the current one.
			Intent intent = new Intent(Game.getContext(), MoreGames.class);
			((Activity)Game.getContext()).startActivity(intent);
			return true;
		}
		return false;
	}
}
