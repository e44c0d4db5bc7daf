/* Stand-in for Google Play Games' GamesClientStatusCodes: a short text naming a status code. */
package com.google.android.gms.games;

public final class GamesClientStatusCodes {
    public static String getStatusCodeString(int code) {
        // Google's version names many more codes than these nine.
        switch (code) {
            case 0: return "SUCCESS";
            case 4: return "SIGN_IN_REQUIRED";
            case 7: return "NETWORK_ERROR";
            case 10: return "DEVELOPER_ERROR";
            case 13: return "ERROR";
            case 14: return "INTERRUPTED";
            case 15: return "TIMEOUT";
            case 12500: return "SIGN_IN_FAILED";
            case 12501: return "SIGN_IN_CANCELLED";
            default: return "unknown status code: " + code;
        }
    }
}
