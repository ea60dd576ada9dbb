/*
 * Plays music through one MediaPlayer and short effects through a SoundPool keyed by caller-chosen
 * names, and ties both to the engine's pause and resume hooks. onPause suspends the pool's streams
 * and the music, recording in musicWasPlaying that the music had been running. onResume restarts
 * both unless pauseDeferred is set; in that case it only marks resumePending, and resumeIfDeferred
 * performs the same restart later. loadMusic must precede playMusic, and loadSound must precede
 * playSound for a given name. clear stops and releases everything and leaves the pool, the name
 * map and the player null.
 */
package app.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import app.core.Engine;
import app.core.EngineModule;
import app.core.Label;

import java.io.IOException;
import java.util.HashMap;

public class AudioPlayer extends EngineModule {
    public MediaPlayer music = null;
    public SoundPool soundPool = null;
    /**
     * Passed to SoundPool as the number of streams that can play at once, and reused by clear as
     * the bound on the stream ids it stops.
     */
    private final int maxSounds = 4;
    /**
     * Maps each name to the sound id that SoundPool.load returned for it.
     */
    public HashMap< String, Integer > sounds = null;
    public float soundVolume = 0.75f;
    public float musicVolume = 0.2f;
    public boolean musicWasPlaying = false;
    public boolean musicEnabled = true;
    public boolean soundEnabled = true;
    /**
     * When true, onResume holds off restarting audio until resumeIfDeferred is called.
     */
    public boolean pauseDeferred = false;

    /**
     * Set only by a deferred onResume, then cleared by resumeIfDeferred once the restart has
     * happened.
     */
    public boolean resumePending = false;

    public AudioPlayer( Context context, Engine engine ) {
        super( context, engine );

        soundPool = new SoundPool( maxSounds, AudioManager.STREAM_MUSIC, 100 );
        sounds    = new HashMap< String, Integer > ();
    }

    public void setMusicEnabled( boolean enabled ) {
        musicEnabled = enabled;
    }

    public void setPauseDeferred( boolean deferred ) {
        pauseDeferred = deferred;
    }

    public void setSoundEnabled( boolean enabled ) {
        soundEnabled = enabled;
    }

    @Override
    public void onPause () {
        // Pauses every active stream in the pool.
        soundPool.autoPause();

        // A second pause finds the player paused already and keeps the record (stopMusic clears it).
        if ( music != null && music.isPlaying() == true ) {
            music.pause();
            musicWasPlaying = true;
        }
    }

    @Override
    public void onResume() {
        // With deferral on, nothing restarts here; the flag tells resumeIfDeferred that a resume
        // was requested while deferral was on.
        if ( pauseDeferred == true ) {
            resumePending = true;

            return;
        }

        soundPool.autoResume();

        if ( music != null && musicWasPlaying == true ) {
            music.start();
        }
    }

    public void updateMusicVolume() {
        if ( music != null ) {
            music.setVolume ( musicVolume, musicVolume );
        }
    }

    public boolean isMusicEnabled() {
        return musicEnabled;
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    public void muteMusic() {
        if ( music != null ) {
            music.setVolume ( 0, 0 );
        }
    }

    /**
     * Needs loadMusic first, because music is used without a null check. MediaPlayer.create
     * already returns a prepared player, so prepare can throw IllegalStateException here; both
     * exceptions are swallowed and start runs anyway.
     */
    public void playMusic() {
        try {
            music.prepare();
        } catch ( IllegalStateException e ) {

        } catch ( IOException e ) {

        }

        music.start();
    }

    /**
     * Does nothing unless deferral is still on and a resume was requested while it was on.
     */
    public void resumeIfDeferred() {
        if ( pauseDeferred == false ) {
            return;
        }

        if ( resumePending == false ) {
            return;
        }

        soundPool.autoResume();

        if ( music != null && musicWasPlaying == true ) {
            music.start();
        }

        resumePending = false;
    }

    public void stopMusic() {
        // Checking musicWasPlaying means a player that onPause has paused is still stopped, and
        // the pause record is cleared.
        if ( music != null && ( music.isPlaying() == true || musicWasPlaying == true ) ) {
            music.stop();
            musicWasPlaying = false;
        }
    }

    /**
     * Any previous player is stopped and released first, so only one MediaPlayer is ever held; the
     * new one starts at the current musicVolume.
     */
    public void loadMusic( int resourceId, boolean looping ) {
        if ( music != null ) {
            if ( music.isPlaying() == true ) {
                music.stop();
            }

            music.release();
            music = null;
        }

        music = MediaPlayer.create( engine.getContext(), resourceId );
        music.setLooping( looping );
        music.setVolume( musicVolume, musicVolume );
    }

    public void loadSound( String name, int resourceId ) {
        // SoundPool loads asynchronously, so a playSound right after this call may produce no
        // sound.
        sounds.put( name, soundPool.load( engine.getContext(), resourceId, 1 ) );
    }

    public void playSound( String name ) {
        // Plays once (loop 0) at normal rate with soundVolume on both channels; an unknown name
        // gives a null id, which fails when unboxed to int.
        if ( soundEnabled == true ) {
            soundPool.play( sounds.get( name ), soundVolume, soundVolume, 1, 0, 1.0f );
        }
    }

    @Override
    public void dispatch ( Label label ) {
        // Do nothing
    }

    @Override
    public void clear() {
        super.clear();

        // Stops stream ids 0 through 3 before the pool is released.
        for ( int ii = 0; ii < maxSounds; ii++ ) {
            soundPool.stop( ii );
        }

        sounds.clear();
        sounds = null;
        soundPool.release();
        soundPool = null;

        if ( music != null ) {
            if ( music.isPlaying() == true ) {
                music.stop();
            }

            music.release();
            music = null;
        }
    }
}
