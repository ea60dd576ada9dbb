/*
 * Base for one app screen, holding its scene, render pipeline, lifecycle flags and frame timing,
 * and taking touch events as a view listener. ScreenManager fills in a missing scene and renderer,
 * loads the screen when it is not yet loaded, and on each advance or render call runs update.
 * render draws through the pipeline with the engine stored by load, so load must come first.
 * Subclasses supply update and onSurfaceChanged and may override the empty input, lifecycle and
 * getNextScreen hooks.
 */
package app.screen;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import app.core.Engine;
import app.render2.RenderPipeline;
import app.scene2.Scene;

import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

public abstract class Screen implements View.OnTouchListener
{
    public Engine context;
    public ScreenContext state;
    public RenderPipeline renderer;
    public Scene scene;
    public boolean loaded;
    /**
     * While true, ScreenManager skips update but still draws the screen.
     */
    public boolean suspended;
    /**
     * While true, ScreenManager asks getNextScreen for a replacement; load clears it.
     */
    public boolean switchPending;
    public boolean active;
    public float frameTime;
    public float averageFrameTime;
    public long  lastFrameTime;    
    public Widget touchTarget;
    public Widget focusTarget;
    
    /**
     * Each sample counts for 1/40 of the running average, and frameTime moves a tenth of the way
     * toward that average per call.
     */
    public static final float FRAME_SAMPLES = 40.0f;
    public static final float EASE_RATE = 0.1f;
    
    public Screen() {
        this.touchTarget = null;
        this.focusTarget = null;
        this.loaded = false;
        this.suspended = false;
        this.switchPending = false;
        this.active = false;
        this.state = null;
        this.frameTime = 17.5f;
        this.averageFrameTime = 17.5f;
    }
    
    public void setActive(boolean istrue) {
        this.active = istrue;
    }
    
    public ScreenContext getState() { 
        return this.state;
    }
    
    public boolean isActive() { 
        return this.active; 
    }
    
    public boolean isSwitchPending() { 
        return this.switchPending; 
    }
    
    public boolean isLoaded() {
        return this.loaded; 
    }
    
    public boolean isSuspended() {
        return this.suspended;
    }
    
    public void deactivate() { 
        this.active = false; 
    }
    
    public boolean updateScene() {
        // Returns false only when no scene is set.
        if (this.scene == null)
            return false;
        
        this.scene.isRunning();
        return true;
    }

    // Smooths the measured frame duration (capped at 30 ms) into a running average
    public void updateFrameTime() {
        // Example: with both values at 17.5 and a 50 ms gap capped to 30, the average becomes
        // (17.5*39+30)/40 = 17.8125 and frameTime becomes 17.5+0.1*0.3125 = 17.53125.
        long now = SystemClock.uptimeMillis();
        float lastFrameMs;

        // lastFrameTime is 0 before the first call, so that call uses frameTime itself as its
        // sample instead of the time since boot.
        if (lastFrameTime > 0) {
            lastFrameMs = (float)(now - lastFrameTime);
            if (lastFrameMs > 30.0f)
                lastFrameMs = 30.0f;
        } else {
            lastFrameMs = frameTime;
        }

        this.averageFrameTime = (averageFrameTime * (FRAME_SAMPLES - 1.0f) 
            + lastFrameMs) / FRAME_SAMPLES;
        this.frameTime += EASE_RATE * (averageFrameTime - frameTime);
        this.lastFrameTime = now;
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
    
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }
    
    /**
     * Returning null keeps this screen: ScreenManager then returns false for that call even while
     * switchPending is set.
     */
    public Screen getNextScreen(HashMap<String, Screen> screens) {
        return null;
    }
    
    public abstract boolean update();
    
    public void setState(ScreenContext state) {
        this.state = state;
    }
    
    public boolean render(GL10 gl) { 
        // Needs both a scene and a renderer; if either is missing it returns false without
        // drawing.
        if (this.scene == null)
            return false;
        
        if (this.renderer == null)
            return false;
                
        this.scene.isRunning();
        return renderer.render(gl, context, this.scene);
    }
    
    public boolean renderScene(GL10 gl) {
        return ((this.scene != null && this.renderer != null))
            ? renderer.render(gl, this.context, this.scene) 
                : false;
    }
    
    public void onEnter() { }
    
    /**
     * renderer must be non-null here or this throws. Clears switchPending, so a pending screen
     * switch is cancelled, and marks the screen loaded, so the screen manager loads it once and
     * resumes it when it is switched in again.
     */
    public boolean load(Engine context) {
        this.context = context;
                
        // Each pipeline step runs only if it has not run yet, so loading again repeats neither.
        if (!this.renderer.isStarted()) {
            this.renderer.markStarted(this.context); 
        } 
        
        if (!this.renderer.isFinished()) {
            this.renderer.markFinished(this.context);
        }
        
        this.switchPending = false;
        this.loaded = true;
        return true;
    }

    public void onPause() { }

    public void onResume() { }

    public void onExit() { }
    
    /** The drawing surface's size, on every change of it. */
    public abstract boolean onSurfaceChanged(int width, int height);
    
    /**
     * Handles nothing by default and returns false, leaving the event unconsumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        return false;
    }
}
