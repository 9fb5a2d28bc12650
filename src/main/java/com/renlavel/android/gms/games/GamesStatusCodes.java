/*
 * Builds Status objects from raw codes; a static helper holder, never instantiated.
 */
package com.renlavel.android.gms.games;

import com.renlavel.android.gms.common.api.Status;

public final class GamesStatusCodes {

    private GamesStatusCodes() {
    }

    public static Status createStatusInstance(int statusCode) {
        return new Status(statusCode);
    }
}
