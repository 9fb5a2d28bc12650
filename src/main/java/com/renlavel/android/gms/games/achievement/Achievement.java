/*
 * Shared type and state codes for achievements, plus the read-only view that parsers fill and
 * screens display.
 */
package com.renlavel.android.gms.games.achievement;

/**
 * An achievement of a game with the player's state in it.
 */
public interface Achievement {
    public static final int TYPE_STANDARD = 0;
    public static final int TYPE_INCREMENTAL = 1;

    /**
     * State codes also index AchievementsActivity's label array, so 0, 1 and 2 must keep this
     * order.
     */
    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;
    public static final int STATE_HIDDEN = 2;

    public String getAchievementId();

    public int getType();

    public String getName();

    public String getDescription();

    public int getState();

    public int getCurrentSteps();

    public int getTotalSteps();
}
