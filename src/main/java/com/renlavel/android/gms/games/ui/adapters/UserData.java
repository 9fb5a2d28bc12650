package com.renlavel.android.gms.games.ui.adapters;

/**
 * A player's details, given by the publisher or the game for direct login.
 */
public class UserData {

    private final String id;
    private final String name;
    private final String email;
    private final String image;

    public UserData(String id, String name, String email, String image) {
        this.id = id;
        this.name = name;
        this.email = email;
        this.image = image;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getImage() {
        return image;
    }
}
