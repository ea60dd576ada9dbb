/*
 * Forwards connection events to the current screen, cast to GameScreen, and does nothing when
 * there is no screen. Each override maps one event to one screen call. onStart goes to
 * onBluetoothConnected, onStop to onBluetoothNotDiscoverable, onSearch to onBluetoothEnabled and
 * onReset to onBluetoothDisabled. onAlert goes to onStatusChanged, onEvent to onBluetoothStarted
 * and onMessage to onPeerMessageReceived, while pause and resume keep their names.
 */
package app.ui;

import app.base.engine.connection.ConnectionAdapter;
import app.connection.MenuCallback;
import app.core.Engine;
import app.engine.net.DeviceInfo;
import app.menu.GameScreen;

/*
* Interfaccia di comunicazione tra i menu e il core del gioco
* */

public class GameAdapter extends ConnectionAdapter{
    public GameAdapter(Engine engine){
        super(engine);
    }

    @Override
    public void onMessage(String msg){
        // The current screen must be a GameScreen, otherwise the cast throws ClassCastException;
        // the same holds in every method here.
        GameScreen screen = (GameScreen)engine.getScreenManager().getCurrentScreen();
        if(screen != null) screen.onPeerMessageReceived(msg);
    }

    @Override public void onStart(){
        GameScreen screen = (GameScreen)engine.getScreenManager().getCurrentScreen();
        if(screen != null) screen.onBluetoothConnected();
    }

    @Override public void onStop(){
        GameScreen screen = (GameScreen)engine.getScreenManager().getCurrentScreen();
        if(screen != null) screen.onBluetoothNotDiscoverable();
    }

    @Override public void onPause(){
        GameScreen screen = (GameScreen)engine.getScreenManager().getCurrentScreen();
        if(screen != null) screen.onPause();
    }

    @Override public void onResume(){
        GameScreen screen = (GameScreen)engine.getScreenManager().getCurrentScreen();
        if(screen != null) screen.onResume();
    }

    @Override public void onSearch(){
        GameScreen screen = (GameScreen)engine.getScreenManager().getCurrentScreen();
        if(screen != null) screen.onBluetoothEnabled();
    }

    @Override public void onReset(){
        GameScreen screen = (GameScreen)engine.getScreenManager().getCurrentScreen();
        if(screen != null) screen.onBluetoothDisabled();
    }

    @Override
    public void setCallback(MenuCallback callback){
        // The callback must also be a DeviceInfo, since it is cast before being passed to
        // setClient.
        GameScreen screen = (GameScreen)engine.getScreenManager().getCurrentScreen();
        if(screen != null) screen.setClient((DeviceInfo)callback);
    }

    @Override
    public void onAlert(String title){
        GameScreen screen = (GameScreen)engine.getScreenManager().getCurrentScreen();
        if(screen != null) screen.onStatusChanged(title);
    }

    @Override
    public void onEvent(int id){
        GameScreen screen = (GameScreen)engine.getScreenManager().getCurrentScreen();
        if(screen != null) screen.onBluetoothStarted(id);
    }

    @Override
    public void removeCallback(MenuCallback callback){
        GameScreen screen = (GameScreen)engine.getScreenManager().getCurrentScreen();
        if(screen != null) screen.onMenuCallbackRemoved(callback);
    }
}
