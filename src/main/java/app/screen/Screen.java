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

/**
 * Base screen: holds a scene and renderer, tracks input flags and smooths frame timing.
 */
public abstract class Screen implements View.OnTouchListener
{
    public Engine context;
    public ScreenContext state;
    public RenderPipeline renderer;
    public Scene scene;
    public boolean pressed;
    public boolean dragging;
    public boolean pendingLoad;
    public boolean active;
    public float frameTime;
    public float averageFrameTime;
    public long  lastFrameTime;    
    public Widget touchTarget;
    public Widget focusTarget;
    
    public static final float FRAME_SAMPLES = 40.0f;
    public static final float EASE_RATE = 0.1f;
    
    public Screen() {
        this.touchTarget = null;
        this.focusTarget = null;
        this.pressed = false;
        this.dragging = false;
        this.pendingLoad = false;
        this.active = false;
        this.state = null;
        // 17.5 ms seeds both averages so the first frames do not start from zero.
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
    
    public boolean isPendingLoad() { 
        return this.pendingLoad; 
    }
    
    public boolean isPressed() {
        return this.pressed; 
    }
    
    public boolean isDragging() {
        return this.dragging;
    }
    
    public void deactivate() { 
        this.active = false; 
    }
    
    public boolean updateScene() {
        if (this.scene == null)
            return false;
        
        this.scene.isRunning();
        return true;
    }

    // Smooths the measured frame duration (capped at 30 ms) into a running average
    public void updateFrameTime() {
        long now = SystemClock.uptimeMillis();
        float lastFrameMs;

        // lastFrameTime is 0 before the first call, so the current estimate is used instead of a
        // gap measured from boot.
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
    
    public Screen getNextScreen(HashMap<String, Screen> screens) {
        return null;
    }
    
    public abstract boolean update();
    
    public void setState(ScreenContext state) {
        this.state = state;
    }
    
    /**
     * Returns false when no scene or renderer is set; otherwise returns the renderer's result.
     */
    public boolean render(GL10 gl) { 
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
     * renderer must be non-null here or this throws. Clears pendingLoad, so a pending screen
     * switch is cancelled, and marks the screen loaded (pressed), so the screen manager loads it
     * once and resumes it when it is switched in again.
     */
    public boolean load(Engine context) {
        this.context = context;
                
        if (!this.renderer.isStarted()) {
            this.renderer.markStarted(this.context); 
        } 
        
        if (!this.renderer.isFinished()) {
            this.renderer.markFinished(this.context);
        }
        
        this.pendingLoad = false;
        this.pressed = true;
        return true;
    }

    public void onPause() { }

    public void onResume() { }

    public void onExit() { }
    
    public abstract boolean onTouchAt(int x, int y);
    
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        return false;
    }
}
