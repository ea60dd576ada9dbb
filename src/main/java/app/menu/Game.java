package app.menu;

import app.core.Engine;

/**
 * Static access to the one engine the game runs on, set by the activity that creates it, and the
 * id of the installation that the achievements add to their preference keys.
 */
public final class Game {

    public static String instanceId = "";

    private static Engine engine = null;

    private Game() { }

    public static void setEngine(Engine e) {
        engine = e;
    }

    public static Engine getEngine() {
        return engine;
    }
}
