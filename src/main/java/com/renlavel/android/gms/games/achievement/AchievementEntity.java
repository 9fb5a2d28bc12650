/*
 * Holds one achievement as an immutable value built by VPraserUtils from the server's answer. The
 * constructor keeps seven of its thirteen arguments, and each getter returns one of the stored
 * fields unchanged.
 */
package com.renlavel.android.gms.games.achievement;

public final class AchievementEntity implements Achievement {

    private final String achievementId;
    private final int type;
    private final String name;
    private final String description;
    private final int totalSteps;
    private final int state;
    private final int currentSteps;

    /**
     * versionCode, both image URLs, formattedTotalSteps, lastUpdatedTimestamp and xpValue are
     * accepted but not stored, so no getter can return them.
     */
    public AchievementEntity(int versionCode, String achievementId, int type, String name, String description,
                             String unlockedImageUrl, String revealedImageUrl, int totalSteps, String formattedTotalSteps,
                             int state, int currentSteps, long lastUpdatedTimestamp, long xpValue) {
        this.achievementId = achievementId;
        this.type = type;
        this.name = name;
        this.description = description;
        this.totalSteps = totalSteps;
        this.state = state;
        this.currentSteps = currentSteps;
    }

    @Override
    public String getAchievementId() {
        return achievementId;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public int getCurrentSteps() {
        return currentSteps;
    }

    @Override
    public int getTotalSteps() {
        return totalSteps;
    }
}
