/*
 * Owns the app's screens by key and drives the current one. advanceScreen and render first handle
 * a pending switch: they ask the current screen for its successor, point the engine's touch input
 * at it and resume it if it is already loaded. They then load the current screen if needed and
 * update it unless it is suspended. advanceScreen finishes by updating the scene, while render
 * clears the active flag and draws. Pause and resume reach every stored screen.
 */
package app.screen;

import android.content.Context;
import android.view.KeyEvent;

import app.core.Engine;
import app.core.EngineModule;
import app.core.Label;
import app.render.gl.ShaderRendererBatch;
import app.scene2.Scene;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import javax.microedition.khronos.opengles.GL10;

public class ScreenManager extends EngineModule
{
    /**
     * Putting a new screen under an existing key replaces the old one, but current keeps whatever
     * screen it held.
     */
    public HashMap<String, Screen> screens;
    public Screen current;

    public ScreenManager(Context context, Engine engineContext) {
        super(context, engineContext);
        this.current = null;
        this.screens = null;
        this.screens = new HashMap<String, Screen>();
    }

    /**
     * A screen without a scene gets the scene named by its key (with one layer), and one without a
     * pipeline gets the shader pipeline, so it can draw once loaded.
     */
    public void putScreen(String key, Screen screen) {
        if (screen.scene == null) {
            // The scene comes from the engine's scene manager under this key, so a screen put
            // again under the same key gets the same scene back.
            screen.scene = engine.getSceneManager().getOrCreateScene(key);
            if (screen.scene.getLayerCount() == 0)
                screen.scene.addLayer();
        }
        if (screen.renderer == null)
            screen.renderer = new ShaderRendererBatch();
        screens.put(key, screen);
    }

    /**
     * The added screen becomes current at once and is loaded unless it already is.
     */
    public boolean addScreen(String key, Screen screen) {
        putScreen(key, screen);

        current = screen;

        if (!current.isLoaded())
            current.load(this.engine);

        return true;
    }
        
    public void selectScreen(String name) {
        // An unknown name sets current to null, after which advanceScreen and render return false
        // until another screen is chosen.
        current = screens.get(name);
    }
    
    public void updateAllScreens() {
        Collection<Screen> iterator = this.screens.values();
        
        Iterator<Screen> i = iterator.iterator();
        
        while (i.hasNext()) {
            Screen screen = i.next();
            
            // Each stored screen needs a scene here; putScreen gives one to every screen added
            // through it.
            Scene screenScene = screen.scene;
            
            for (int j = 0; j < screenScene.getLayerCount(); j += 1) 
                screenScene.update();
        }
    }
    
    public void deactivateAll() {
        Collection<Screen> iterator = this.screens.values();
        
        Iterator<Screen> i = iterator.iterator();
        
        while (i.hasNext()) {
            Screen screen = i.next();
            screen.setActive(false);
        }
    }
    
    public void activateAll() {
        Collection<Screen> iterator = this.screens.values();
        
        Iterator<Screen> i = iterator.iterator();
        
        while (i.hasNext()) {
            Screen screen = i.next();
            screen.setActive(true);
        }
    }
    
    public void updateCurrentScreen() {
        if (current == null)
            return;

        Scene currentScreenScene = current.scene;
        
        for (int j = 0; j < currentScreenScene.getLayerCount(); j += 1) 
            currentScreenScene.update();
    }
    
    public Screen getCurrentScreen() {
        return current;
    }
    
    public boolean advanceScreen() { 
        if (current == null)
            return false;
        
        if (current.isSwitchPending()) {
            Screen nextScreen = current.getNextScreen(screens); 
            // With no successor the call ends here with false, so the current screen is neither
            // updated nor its scene advanced.
            if (nextScreen == null)
               return false;
            
            current = nextScreen;
            // Touch input must follow the switch to reach the screen now shown.
            engine.setTouchListener(current);
            
            // A screen loaded before is only resumed; an unloaded one is loaded just below
            // instead, and load also clears its pending switch.
            if (current.isLoaded()) 
                current.onResume();
        }
       
        if (!current.isLoaded())
            current.load(this.engine);

        if (!current.isSuspended())
            current.update();

        current.updateScene();
        return true;
    }

    public boolean render(GL10 gl) {
        if (current == null)
            return false;

        if (current.isSwitchPending()) {
            Screen nextScreen = current.getNextScreen(screens); 
            if (nextScreen == null)
                return false;
            
            current = nextScreen;
            engine.setTouchListener(current);
            
            if (current.isLoaded()) 
                current.onResume();
        }
       
        if (!current.isLoaded())
            current.load(this.engine);

        if (!current.isSuspended())
            current.update();

        // The active flag is cleared on every render call; setActive or activateAll must set it
        // again.
        if (current.isActive())
            current.deactivate();
                        
        current.render(gl);
        return true;
    }
        
    public boolean renderCurrentScreen(GL10 gl) {
        // Unlike render, this does no switching, loading or updating, and it needs current to be
        // set.
        current.renderScene(gl);
        return true;
    }
    
    @Override
    public void onPause() { 
        for (Screen screen: screens.values())
            screen.onPause();
    }

    @Override
    public void onResume() { 
        for (Screen screen: screens.values())
            screen.onResume();
    }

    public boolean dispatchKeyUp(int keyCode, KeyEvent event) { 
        // Keys go only to the current screen; with no current screen the event counts as
        // unhandled.
        return (current != null) 
            ? current.onKeyUp(keyCode, event) 
                : false;
    }

    public boolean dispatchKeyDown(int keyCode, KeyEvent event) { 
        return (current != null) 
            ? current.onKeyDown(keyCode, event) 
                : false;
    }

    @Override
    public void clear() {
        super.clear();
        
        this.current = null;
        this.screens = null;
    }
    
    @Override
    public void dispatch(Label label) { }
}
