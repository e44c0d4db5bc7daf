/*
 * Stand-in for Google Play Games' entry point: its two scopes, the players client and one
 * games client per activity.
 */
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;

import java.util.Map;
import java.util.WeakHashMap;

public final class Games {
    public static final Scope SCOPE_GAMES_LITE = new Scope("https://www.googleapis.com/auth/games_lite");
    public static final Scope SCOPE_GAMES_SNAPSHOTS = new Scope("https://www.googleapis.com/auth/drive.appdata");

    private static final Map<Activity, GamesClient> gamesClients = new WeakHashMap<>();

    public static PlayersClient getPlayersClient(Activity activity, GoogleSignInAccount account) {
        return new PlayersClient(account);
    }

    public static GamesClient getGamesClient(Activity activity, GoogleSignInAccount account) {
        return gamesClients.computeIfAbsent(activity, a -> new GamesClient());
    }

    public static final class PlayersClient {
        private final GoogleSignInAccount account;

        PlayersClient(GoogleSignInAccount account) {
            this.account = account;
        }

        /** The account's player; fails with status 4 (sign-in required) without an account. */
        public Task<Player> getCurrentPlayer() {
            return account == null ? Task.forException(new ApiException(4)) : Task.forResult(new Player());
        }
    }
}
