package com.google.android.gms.games.achievement;

/**
 * Stand-in for the Play Games service, which the registry does not serve: one achievement of
 * the signed-in player as the games server knows it.
 */
public class Achievement {

    public static final int TYPE_STANDARD = 0;
    public static final int TYPE_INCREMENTAL = 1;

    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;

    private final String id;
    private final int type;
    private final int state;
    private final int currentSteps;

    public Achievement(String id, int type, int state, int currentSteps) {
        this.id = id;
        this.type = type;
        this.state = state;
        this.currentSteps = currentSteps;
    }

    public String getAchievementId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getState() {
        return state;
    }

    public int getCurrentSteps() {
        return currentSteps;
    }

    /**
     * The steps that unlock an incremental achievement. The game's console definitions are not
     * known to the stand-in server, which never caps increments: no step count is the total.
     */
    public int getTotalSteps() {
        return Integer.MAX_VALUE;
    }
}
