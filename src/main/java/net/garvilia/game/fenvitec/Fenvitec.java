package net.garvilia.game.fenvitec;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;

import java.util.Locale;

import app.consent.adapter.ConsentItemRegistry;
import app.core.Engine;
import app.gameservices.SignInFailure;
import app.menu.Game;
import app.menu.GameScreen;
import app.menu.MatchScreen;
import app.menu.MenuScreen;
import app.menu.MultiplayerListener;
import app.menu.RateAppHelper;
import gdpr.consent.ConsentManager;
import net.garvilia.tyche.core.TCBaseActivity;
import net.garvilia.tyche.core.TCBaseApplication;
import net.garvilia.tyche.core.TCBaseGLSurfaceView;
import play.services.games.base.helper.GamesHost;

/**
 * The game's launcher activity: it hosts the GL view, the engine and the first screen.
 */
public class Fenvitec extends TCBaseActivity {

	/** True when the device's language is Italian: the texts then use their Italian variants. */
	public static boolean isItalian = false;

	/** True while the game is showing; gates the push service's refresh broadcast. */
	public static boolean isShowing = false;

	public TCBaseGLSurfaceView view = null;
	public Engine engine = null;
	public MenuScreen menu = null;
	public MatchScreen match = null;
	public GamesHost gamesHost = null;
	public MultiplayerListener roomCallbacks = null;

	/**
	 * Creates the GL view with its engine, hands the engine to the application and the screens,
	 * registers the menu as the first screen (the match beside it), which then takes the view's
	 * touches, and joins the Play Games helper, the room callbacks and the ad to the screens.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isItalian = Locale.getDefault().getLanguage().equals("it");

		view = new TCBaseGLSurfaceView(this);
		setContentView(view);
		engine = view.getEngine();
		((TCBaseApplication) getApplication()).setEngine(engine);
		Game.setEngine(engine);

		gamesHost = new GamesHost(this);
		gamesHost.setup(new GamesHost.Listener() {
			@Override
			public void onSignInSucceeded() {
				Games.Invitations.registerInvitationListener(gamesHost.getApiClient(), new OnInvitationReceivedListener() {
					@Override
					public void onInvitationReceived(Invitation invitation) {
						currentScreen().onInvitationReceived(invitation);
					}

					@Override
					public void onInvitationRemoved(String invitationId) {
						currentScreen().onInvitationRemoved(invitationId);
					}
				});
				currentScreen().onSignInSucceeded();
			}

			@Override
			public void onSignInFailed(SignInFailure failure) {
				currentScreen().onSignInFailed(failure);
			}
		});
		roomCallbacks = new MultiplayerListener(engine, gamesHost);

		menu = new MenuScreen();
		match = new MatchScreen();
		for (GameScreen screen : new GameScreen[] { menu, match }) {
			screen.setClient(gamesHost);
			setAd(screen);
		}
		engine.getScreenManager().putScreen("match", match);
		engine.getScreenManager().addScreen("menu", menu);
		view.initRenderer(menu);

		RateAppHelper.onAppLaunched(this);
		startConsentIfNeeded();
	}

	private void setAd(final GameScreen screen) {
		InterstitialAd ad = new InterstitialAd(this);
		ad.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				screen.markAdReady();
			}

			@Override
			public void onAdClosed() {
				screen.onAdDismissed();
			}
		});
		screen.setAd(ad, new AdRequest.Builder().build());
	}

	public GameScreen currentScreen() {
		return (GameScreen) engine.getScreenManager().getCurrentScreen();
	}

	/** The room callbacks the menu hands to the real-time multiplayer calls. */
	public MultiplayerListener getRoomCallbacks() {
		return roomCallbacks;
	}

	/** Sends the analytics screen view of the start menu. */
	public void logStartMenu() {
		Tracker tracker = ((FenvitecApp) getApplication()).getTracker(FenvitecApp.TrackerName.APP_TRACKER);
		tracker.setScreenName("startmenu");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	/**
	 * Shows the menu's Google Play panel once the player is signed in; a player signed out is
	 * asked to sign in first.
	 */
	public void showGamesMenu() {
		if (!gamesHost.isSignedIn()) {
			gamesHost.beginUserInitiatedSignIn();
			return;
		}
		menu.cursorPosition.x = 225.0f;
		menu.cursorPosition.y = 160.0f - menu.boardHeight / 2.0f + 160.0f;
		menu.panelMover.moveTo(menu.cursorPosition);
		menu.setCurrentPanel(10);
	}

	/**
	 * Results of the sign-in and of the Play Games screens: the waiting room (16008) either
	 * starts the room's match or leaves the room; the opponents picked (16006) get a room made
	 * for them, to which they are invited; the invitation accepted in the inbox (16007) joins its
	 * room. Either room then goes through the waiting room.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		gamesHost.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 16008) {
			if (resultCode == RESULT_OK) {
				currentScreen().onRoomConnected();
			} else if (GameScreen.multiplayerRoom != null) {
				Games.RealTimeMultiplayer.leave(gamesHost.getApiClient(), roomCallbacks,
						GameScreen.multiplayerRoom.getRoomId());
				GameScreen.multiplayerActive = false;
			}
		} else if (requestCode == 16006 && resultCode == RESULT_OK && data != null) {
			RoomConfig.Builder builder = roomCallbacks.createRoomConfigBuilder();
			builder.addPlayersToInvite(data.getStringArrayListExtra(Games.EXTRA_PLAYER_IDS));
			Games.RealTimeMultiplayer.create(gamesHost.getApiClient(), builder.build());
		} else if (requestCode == 16007 && resultCode == RESULT_OK && data != null) {
			Invitation invitation = data.getExtras().getParcelable(Multiplayer.EXTRA_INVITATION);
			RoomConfig.Builder builder = roomCallbacks.createRoomConfigBuilder();
			builder.setInvitationIdToAccept(invitation.getInvitationId());
			Games.RealTimeMultiplayer.join(gamesHost.getApiClient(), builder.build());
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		gamesHost.onStart(this);
	}

	@Override
	protected void onStop() {
		gamesHost.onStop();
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		view.onResume();
		isShowing = true;
	}

	@Override
	protected void onPause() {
		isShowing = false;
		view.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		view.releaseEngine();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return engine.getScreenManager().dispatchKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return engine.getScreenManager().dispatchKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
	}

	/**
	 * Starts the privacy consent screens over the game while the consent library still needs the
	 * user's answers (first run, or a required consent left declined).
	 */
	public void startConsentIfNeeded() {
		ConsentManager consentManager = new ConsentManager(this);
		consentManager.setAppName(getString(R.string.app_name));
		consentManager.setAppPackage(getPackageName());
		consentManager.setConsentFilter(ConsentItemRegistry.ADMOB_KEY + "|" + ConsentItemRegistry.ANALYTICS_KEY
				+ "|" + ConsentItemRegistry.FIREBASE_KEY + "|" + ConsentItemRegistry.MAPS_KEY);
		if (consentManager.needsConsentPrompt()) {
			consentManager.launchConsent(this);
		}
		consentManager.release();
	}

}
