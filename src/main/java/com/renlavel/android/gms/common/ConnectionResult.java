/*
 * Carries the numeric code and message of a connection attempt. Only code SUCCESS (0) counts as
 * success; the client itself sets the other three constants for sign-in required, network failure
 * and sign-in failure.
 */
package com.renlavel.android.gms.common;

/**
 * The outcome of a connection to the Renlavel platform.
 */
public final class ConnectionResult {

    public static final int SUCCESS = 0;
    public static final int SIGN_IN_REQUIRED = 4;
    public static final int NETWORK_ERROR = 7;
    public static final int SIGN_IN_FAILED = 17;

    private final int errorCode;
    private final String errorMessage;

    public ConnectionResult(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Compares only the code, so a server reply with code 0 counts as success whatever its message
     * says.
     */
    public boolean isSuccess() {
        return errorCode == SUCCESS;
    }
}
