/* Stand-in for Google Sign-In's account: a name and the scopes granted to it, equal by name. */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.Set;

public final class GoogleSignInAccount {
    private final String name;
    final Set<Scope> grantedScopes;

    GoogleSignInAccount(String name, Set<Scope> grantedScopes) {
        this.name = name;
        this.grantedScopes = grantedScopes;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GoogleSignInAccount && ((GoogleSignInAccount) o).name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
