/*
 * Forwards WiFi and peer events to the current screen, cast to GameScreen, and ignores them when
 * there is no screen. The screen calls do not all share the event's name. onWifiConnected triggers
 * connectToPeer, onScanStarted reports onWifiConnected and onScanFinished reports onWifiNoDevice.
 * onPeerFound calls updateNetworkName and onPeerChanged calls onDevicesFound.
 */
package app.ui;

import app.connection.WifiListener;
import app.core.Engine;
import app.menu.GameScreen;

/*
* Interfaccia di comunicazione con il WiFi direct
* */
public class TableAdapter extends WifiListener{
    public TableAdapter(Engine engine){
        super(engine);
    }

    @Override
    public void onWifiEnabled(){
        // The cast throws ClassCastException if the current screen is not a GameScreen, here and
        // in each handler.
        GameScreen screen = (GameScreen)engine.getScreenManager().getCurrentScreen();
        if(screen != null) screen.onWifiEnabled();
    }

    @Override
    public void onWifiDisabled(){
        GameScreen screen = (GameScreen)engine.getScreenManager().getCurrentScreen();
        if(screen != null) screen.onWifiDisabled();
    }

    @Override
    public void onWifiConnected(){
        GameScreen screen = (GameScreen)engine.getScreenManager().getCurrentScreen();
        if(screen != null) screen.connectToPeer();
    }

    @Override
    public void onWifiDisconnected(){
        GameScreen screen = (GameScreen)engine.getScreenManager().getCurrentScreen();
        if(screen != null) screen.onDisconnected();
    }

    @Override
    public void onScanStarted(){
        GameScreen screen = (GameScreen)engine.getScreenManager().getCurrentScreen();
        if(screen != null) screen.onWifiConnected();
    }

    @Override
    public void onScanFinished(){
        GameScreen screen = (GameScreen)engine.getScreenManager().getCurrentScreen();
        if(screen != null) screen.onWifiNoDevice();
    }

    @Override
    public void onPeerFound(){
        GameScreen screen = (GameScreen)engine.getScreenManager().getCurrentScreen();
        if(screen != null) screen.updateNetworkName();
    }

    /**
     * Losing a peer is reported to the screen the same way as a WiFi disconnect.
     */
    @Override
    public void onPeerLost(){
        GameScreen screen = (GameScreen)engine.getScreenManager().getCurrentScreen();
        if(screen != null) screen.onDisconnected();
    }

    @Override
    public void onPeerChanged(){
        GameScreen screen = (GameScreen)engine.getScreenManager().getCurrentScreen();
        if(screen != null) screen.onDevicesFound();
    }
}
