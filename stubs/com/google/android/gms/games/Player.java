/* Stand-in for Google Play Games' Player: the signed-in account's player. */
package com.google.android.gms.games;

public final class Player {
}
