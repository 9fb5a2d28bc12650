package com.renlavel.android.gms.games.ui.activities;

/**
 * A platform the player can sign in with, handed to onHandleCustomUI.
 */
public class SocialPlatforms {

    private final int type;
    private final String name;

    public SocialPlatforms(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
