/* Stand-in for Google Play services' ApiException: a failed call with its status code. */
package com.google.android.gms.common.api;

import com.google.android.gms.games.GamesClientStatusCodes;

public class ApiException extends Exception {
    private final int statusCode;

    public ApiException(int statusCode) {
        super(statusCode + ": " + GamesClientStatusCodes.getStatusCodeString(statusCode));
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
