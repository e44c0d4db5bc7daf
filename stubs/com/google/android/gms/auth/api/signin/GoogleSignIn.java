/*
 * Stand-in for Google Sign-In: one signed-in account per app, kept in the app's
 * SharedPreferences so that it outlives the activity.
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class GoogleSignIn {
    private static Context context;

    static SharedPreferences store(Context c) {
        return c.getApplicationContext().getSharedPreferences("google_sign_in", Context.MODE_PRIVATE);
    }

    public static GoogleSignInClient getClient(Context c, GoogleSignInOptions options) {
        context = c.getApplicationContext();
        return new GoogleSignInClient(context, options);
    }

    /** The sign-in screen's answer: the account named in it, or status 12501 (cancelled). */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        // Google's library reads the result its sign-in activity puts in the Intent; this stub
        // reads only an account-name extra and writes through the context getClient saved, so
        // getClient must run first.
        String name = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (name == null)
            return Task.forException(new ApiException(12501));
        Set<String> scopes = new HashSet<>(Arrays.asList(data.getStringArrayExtra(GoogleSignInClient.EXTRA_SCOPES)));
        store(context).edit().putString("account", name).putStringSet("scopes", scopes).apply();
        return Task.forResult(getLastSignedInAccount(context));
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context c) {
        SharedPreferences sp = store(c);
        String name = sp.getString("account", null);
        if (name == null)
            return null;
        Set<Scope> scopes = new HashSet<>();
        for (String scope : sp.getStringSet("scopes", new HashSet<>()))
            scopes.add(new Scope(scope));
        return new GoogleSignInAccount(name, scopes);
    }

    public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes) {
        return account != null && account.grantedScopes.containsAll(Arrays.asList(scopes));
    }
}
