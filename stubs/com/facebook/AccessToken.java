// Stand-in for the Facebook SDK's AccessToken: carries the id, name and email that the stand-in
// sign-in screen answered; the current one is the last that a sign-in gave.
package com.facebook;

public final class AccessToken {

    private static AccessToken currentAccessToken = null;

    private final String userId;
    private final String name;
    private final String email;

    public AccessToken(String userId, String name, String email) {
        this.userId = userId;
        this.name = name;
        this.email = email;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        currentAccessToken = token;
    }

    public boolean isExpired() {
        return false;
    }

    public String getUserId() {
        return userId;
    }

    String getName() {
        return name;
    }

    String getEmail() {
        return email;
    }
}
