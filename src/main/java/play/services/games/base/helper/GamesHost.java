package play.services.games.base.helper;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;

import app.gameservices.SignInFailure;

/**
 * Keeps the connection to the Google Play games services and runs the sign-in. At start the
 * client connects silently when automatic login is on (preference "startlogin" in "gpautolog");
 * a silent attempt that needs the sign-in screen just fails. Only a sign-in the user starts opens
 * that screen, whose result comes back through onActivityResult.
 */
public class GamesHost implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /** Request code of the sign-in screen. */
    public static final int RC_RESOLVE = 9001;

    /** Told how each sign-in ends. */
    public interface Listener {
        void onSignInSucceeded();

        void onSignInFailed(SignInFailure failure);
    }

    public Activity activity = null;
    public GoogleApiClient apiClient = null;
    public Listener listener = null;

    /** The local player, once loaded after sign-in. */
    public Player player = null;

    public boolean connecting = false;
    public boolean userInitiated = false;
    public boolean expectingResolution = false;
    public ConnectionResult connectionResult = null;
    public SignInFailure failure = null;

    public GamesHost(Activity activity) {
        this.activity = activity;
    }

    /** Builds the client of the games services; call once, before onStart. */
    public void setup(Listener l) {
        listener = l;
        apiClient = new GoogleApiClient.Builder(activity, this, this)
                .addApi(Games.API).addScope(Games.SCOPE_GAMES).build();
    }

    public GoogleApiClient getApiClient() {
        return apiClient;
    }

    public boolean isSignedIn() {
        return apiClient != null && apiClient.isConnected();
    }

    /** The progress is saved to the cloud only while signed in. */
    public boolean shouldSaveToCloud() {
        return isSignedIn();
    }

    public void onStart(Activity act) {
        activity = act;
        if (isSignedIn() || connecting) return;
        if (activity.getSharedPreferences("gpautolog", 0).getBoolean("startlogin", true)) {
            connect();
        }
    }

    public void onStop() {
        connecting = false;
        if (apiClient.isConnected()) apiClient.disconnect();
    }

    /** Signs in at the user's request, opening the sign-in screen when one is needed. */
    public void beginUserInitiatedSignIn() {
        if (isSignedIn()) {
            notifyListener(true);
            return;
        }
        userInitiated = true;
        if (connectionResult != null) {
            resolveConnectionResult();
        } else if (!connecting) {
            connect();
        }
    }

    /** Connects again, as the service asks when it needs the client to reconnect. */
    public void requestSignIn() {
        if (apiClient.isConnected()) {
            apiClient.reconnect();
        } else {
            connect();
        }
    }

    public void loadPlayer() {
        if (isSignedIn()) player = Games.Players.getCurrentPlayer(apiClient);
    }

    public void signOut() {
        if (!isSignedIn()) return;
        Games.signOut(apiClient);
        apiClient.disconnect();
        player = null;
    }

    /** Takes the result of the sign-in screen; other request codes are not the helper's. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_RESOLVE) return;
        expectingResolution = false;
        if (resultCode == Activity.RESULT_OK) {
            connect();
        } else {
            // Cancelled or refused: the sign-in ends here until the user starts it again.
            connectionResult = null;
            failure = new SignInFailure(ConnectionResult.SIGN_IN_REQUIRED, resultCode);
            notifyListener(false);
        }
    }

    void connect() {
        connecting = true;
        failure = null;
        apiClient.connect();
    }

    void resolveConnectionResult() {
        if (expectingResolution) return;
        if (connectionResult.hasResolution()) {
            try {
                expectingResolution = true;
                connectionResult.startResolutionForResult(activity, RC_RESOLVE);
            } catch (IntentSender.SendIntentException e) {
                expectingResolution = false;
                connect();
            }
        } else {
            failure = new SignInFailure(connectionResult.getErrorCode());
            connectionResult = null;
            notifyListener(false);
        }
    }

    void notifyListener(boolean success) {
        userInitiated = false;
        if (listener == null) return;
        if (success) {
            listener.onSignInSucceeded();
        } else {
            listener.onSignInFailed(failure);
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        connecting = false;
        connectionResult = null;
        notifyListener(true);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        connecting = false;
        connectionResult = result;
        if (userInitiated) {
            resolveConnectionResult();
        } else {
            failure = new SignInFailure(result.getErrorCode());
            notifyListener(false);
        }
    }
}
