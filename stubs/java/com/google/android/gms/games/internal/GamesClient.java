/*
 * Each client takes a process-wide number from a synchronized counter. GamesServer keys its
 * signed-in players by that number, and the number is also the PendingIntent request code, so each
 * client's sign-in resolution is a separate intent. connect answers on the client's looper: if no
 * player is signed in for the number, it reports SIGN_IN_REQUIRED with a resolution that opens
 * GamesUiActivity for that client; otherwise it marks itself connected, reports success and calls
 * onConnected. Many other Api.Client methods return fixed values.
 */
package com.google.android.gms.games.internal;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Set;

/**
 * Stand-in for the Play Games service, which the registry does not serve: the client that the real
 * GoogleApiClient (play-services-base) builds for Games.API. It stands for one device talking to
 * the in-process games server (GamesServer). It connects only once its user has signed in through
 * the sign-in screen (GamesUiActivity); before that a connect fails with SIGN_IN_REQUIRED and a
 * resolution that opens that screen.
 */
public final class GamesClient implements Api.Client {

    public static final Api.ClientKey<GamesClient> KEY = new Api.ClientKey<GamesClient>();

    public static final Api<Api.ApiOptions.NoOptions> API = new Api<Api.ApiOptions.NoOptions>("Games.API",
            new Api.AbstractClientBuilder<GamesClient, Api.ApiOptions.NoOptions>() {
                @Override
                public GamesClient buildClient(Context context, Looper looper, ClientSettings settings,
                        Api.ApiOptions.NoOptions options, GoogleApiClient.ConnectionCallbacks callbacks,
                        GoogleApiClient.OnConnectionFailedListener failedListener) {
                    return new GamesClient(context, looper, callbacks);
                }
            }, KEY);

    private static int clientCount = 0;

    public final int number;
    public final Context context;
    public final Looper looper;
    private final GoogleApiClient.ConnectionCallbacks callbacks;
    private boolean connected = false;
    private boolean connecting = false;

    GamesClient(Context context, Looper looper, GoogleApiClient.ConnectionCallbacks callbacks) {
        synchronized (GamesClient.class) {
            this.number = ++clientCount;
        }
        this.context = context;
        this.looper = looper;
        this.callbacks = callbacks;
    }

    /** Runs r on the thread of the GoogleApiClient, as the service's answers arrive there. */
    public void post(Runnable r) {
        new Handler(looper).post(r);
    }

    @Override
    public void connect(final BaseGmsClient.ConnectionProgressReportCallbacks report) {
        connecting = true;
        post(new Runnable() {
            @Override
            public void run() {
                connecting = false;
                if (GamesServer.playerOf(number) == null) {
                    Intent intent = new Intent(context, GamesUiActivity.class)
                            .setAction(GamesUiActivity.SIGN_IN).putExtra(GamesUiActivity.EXTRA_CLIENT, number);
                    PendingIntent resolution = PendingIntent.getActivity(context, number, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    report.onReportServiceBinding(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, resolution));
                    return;
                }
                connected = true;
                report.onReportServiceBinding(ConnectionResult.RESULT_SUCCESS);
                callbacks.onConnected(null);
            }
        });
    }

    @Override
    public void disconnect(String reason) {
        disconnect();
    }

    @Override
    public void disconnect() {
        connected = false;
        connecting = false;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public boolean isConnecting() {
        return connecting;
    }

    @Override
    public void getRemoteService(IAccountAccessor accessor, Set<Scope> scopes) {
    }

    @Override
    public boolean requiresSignIn() {
        return false;
    }

    @Override
    public void onUserSignOut(BaseGmsClient.SignOutCallbacks signOutCallbacks) {
        signOutCallbacks.onSignOutComplete();
    }

    @Override
    public boolean requiresAccount() {
        return false;
    }

    @Override
    public boolean requiresGooglePlayServices() {
        return false;
    }

    @Override
    public boolean providesSignIn() {
        return false;
    }

    @Override
    public Intent getSignInIntent() {
        return null;
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        writer.append(prefix).append("games client ").append(String.valueOf(number)).append('\n');
    }

    @Override
    public IBinder getServiceBrokerBinder() {
        return null;
    }

    @Override
    public Feature[] getRequiredFeatures() {
        return new Feature[0];
    }

    @Override
    public String getEndpointPackageName() {
        return "com.google.android.gms";
    }

    @Override
    public int getMinApkVersion() {
        return 0;
    }

    @Override
    public Feature[] getAvailableFeatures() {
        return new Feature[0];
    }

    @Override
    public Set<Scope> getScopesForConnectionlessNonSignIn() {
        return Collections.emptySet();
    }

    @Override
    public String getLastDisconnectMessage() {
        return null;
    }
}
