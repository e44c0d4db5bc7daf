/* Stand-in for Google Play Games' GamesClient: keeps where and how Google's popups show. */
package com.google.android.gms.games;

import android.view.View;

public final class GamesClient {
    public View viewForPopups;
    public int gravityForPopups;

    public void setViewForPopups(View view) {
        viewForPopups = view;
    }

    public void setGravityForPopups(int gravity) {
        gravityForPopups = gravity;
    }
}
