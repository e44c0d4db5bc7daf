/*
 * Tests CTSignInClient against the Google Sign-In and Play Games stubs, which keep the signed-in
 * account in SharedPreferences and complete each Task at once. Each test builds a fresh Main and
 * attaches a recorder that logs every listener callback as a string. Tests compare the whole log,
 * so the order and count of callbacks matter. The sign-in screen is played by taking the started
 * Intent back and handing it to processResult, with or without an account name. Origin 0 marks a
 * dialog sign-in and origin 1 a silent one.
 */
package com.evnedor.special;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Objects.CExtension;

import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.evnedor.faultyflap.Main;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClientStatusCodes;

import Runtime.MMFRuntime;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CTSignInClientTest
{
    private final List<String> events = new ArrayList<>();
    private Main main;
    private SharedPreferences prefs;

    /**
     * data prints as the account name, because the stub account's toString returns its name.
     */
    private final CTSignInClient.OnSignInListener recorder = new CTSignInClient.OnSignInListener() {
        public void onSignInComplete(GoogleSignInAccount data, int origin) { events.add("in " + data + " " + origin); }
        public void onSignOutComplete(Void data) { events.add("out"); }
        public void onSignError(String what, int origin) { events.add("error " + what + " " + origin); }
        public void onSignPending(int code) { events.add("pending " + code); }
        public void onSignDisconnected() { events.add("disconnected"); }
        public void onRevokedAccess() { events.add("revoked"); }
    };

    @Before
    public void start() throws Exception {
        // Robolectric keeps statics from one test to the next: the Google client is built anew.
        Field google = CTSignInClient.class.getDeclaredField("mGoogleSignInClient");
        google.setAccessible(true);
        // The target is null because the field is static; without this reset, the Google client an
        // earlier test built, with its options, would be used again.
        google.set(null, null);
        main = Robolectric.buildActivity(Main.class).setup().get();
        // The client keeps Login_Status here: 1 after a sign-in and 0 after a sign-out.
        prefs = PreferenceManager.getDefaultSharedPreferences(main);
    }

    private CTSignInClient client(CTSignInClient client) {
        client.setOnSignInListener(new CExtension(), recorder);
        return client;
    }

    /** Plays the player in the sign-in screen: null cancels, a name chooses that account. */
    private void answerDialog(int requestCode, String accountName) {
        // Fails if the client started nothing or used a different request code.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(requestCode, request.requestCode);
        // Copying the request keeps its scopes extra, which the sign-in stub records as the scopes
        // granted to the chosen account.
        Intent answer = new Intent(request.intent);
        if (accountName != null)
            answer.putExtra(AccountManager.KEY_ACCOUNT_NAME, accountName);
        CTSignInClient.processResult(answer);
    }

    /** A client through which ann@example.com has signed in with the dialog, events cleared. */
    private CTSignInClient signedIn() {
        CTSignInClient client = client(new CTSignInClient(main, false));
        client.signInNormal(9);
        answerDialog(9, "ann@example.com");
        // Cleared so that callers' asserts see only what follows the sign-in.
        events.clear();
        return client;
    }

    @Test
    public void googleClientIsBuiltOnce() {
        new CTSignInClient(main, false);
        GoogleSignInClient google = CTSignInClient.getGoogleSigInClient();
        CTSignInClient later = new CTSignInClient(main, true, true);

        assertSame(later, CTSignInClient.getInstance());
        // The second constructor, with other arguments, keeps the Google client the first one
        // built, while getInstance moves to the newer object.
        assertSame(google, CTSignInClient.getGoogleSigInClient());
        assertTrue(later.isConnected());
    }

    @Test
    public void dialogSignsInAndRestoresAutoEnd() {
        CTSignInClient client = client(new CTSignInClient(main, false));
        main.app.hdr2Options = 0x401;
        client.signInNormal(9);
        // The 0x400 bit is cleared while the dialog is up, so 0x401 becomes 0x001, and the answer
        // puts the bit back.
        assertEquals(0x001, main.app.hdr2Options);
        answerDialog(9, "ann@example.com");

        assertEquals(0x401, main.app.hdr2Options);
        assertEquals(Arrays.asList("in ann@example.com 0"), events);
        assertEquals(1, prefs.getInt("Login_Status", -1));
        // The stub keeps one GamesClient per activity and ignores the account, so this returns the
        // one whose popup view the client set to main's view.
        assertSame(main.mainView, Games.getGamesClient(main, null).viewForPopups);
        assertTrue(client.isSignedIn());
        assertEquals("ann@example.com", client.getAccount().toString());
        // the snapshot scope is always asked for by this constructor
        assertTrue(GoogleSignIn.hasPermissions(client.getAccount(), Games.SCOPE_GAMES_SNAPSHOTS, Games.SCOPE_GAMES_LITE));
    }

    @Test
    public void cancelledDialogReportsErrorAndLeavesClearAutoEndAlone() {
        CTSignInClient client = client(new CTSignInClient(main, true, false));
        main.app.hdr2Options = 0x001;
        client.signInNormal(9);
        answerDialog(9, null);

        // The bit was already clear, so the cancelled sign-in has nothing to restore and leaves
        // 0x001.
        assertEquals(0x001, main.app.hdr2Options);
        // The stub's cancel status 12501 comes back as 1005.
        assertEquals(1005, client.getLastErrorCode());
        assertEquals("User cancelled ...", client.getLastErrorMessage());
        assertEquals(Arrays.asList("error When LogIn with dialog ... 0", "disconnected"), events);
        assertFalse(client.isSignedIn());
    }

    @Test
    public void laterClientSignsInSilentlyWithTheFirstOptions() {
        signedIn();
        client(new CTSignInClient(main, true, true)).signInSilently();
        // The account stored by the first client's dialog sign-in is found silently, giving origin
        // 1.
        assertEquals(Arrays.asList("in ann@example.com 1"), events);
    }

    @Test
    public void silentSignInWithNoAccountFails() {
        CTSignInClient client = client(new CTSignInClient(main, false));
        client.signInSilently();

        // With nothing stored, the stub's silentSignIn fails with status 4, which maps to 1004,
        // and the client then reports a disconnect.
        assertEquals(1004, client.getLastErrorCode());
        assertEquals(Arrays.asList("error When signing silently 1", "disconnected"), events);
    }

    @Test
    public void autoGoesSilentOnlyAfterAnEarlierSignIn() {
        CTSignInClient client = client(new CTSignInClient(main, false));
        client.signInAuto(5);
        answerDialog(5, "ann@example.com");
        assertEquals(Arrays.asList("in ann@example.com 0"), events);
        events.clear();

        client.signInAuto(5);
        // The second call starts no activity, because the sign-in goes silent.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        assertEquals(Arrays.asList("in ann@example.com 1"), events);
    }

    @Test
    public void signOutForgetsTheAccount() {
        client(new CTSignInClient(main, false)).signOut();
        // With nothing signed in, signOut calls no listener at all.
        assertEquals(Arrays.asList(), events);

        CTSignInClient client = signedIn();
        client.signOut();

        assertEquals(Arrays.asList("out", "disconnected"), events);
        assertEquals(0, prefs.getInt("Login_Status", -1));
        assertFalse(client.isSignedIn());
        assertNull(client.getAccount());
    }

    @Test
    public void signOutByUIAndRevokeAccess() {
        CTSignInClient client = signedIn();
        client.signOutByUI();
        assertEquals(0, prefs.getInt("Login_Status", -1));
        client.revokeAccess();
        // The log covers both calls and ends with a single disconnected.
        assertEquals(Arrays.asList("out", "revoked", "disconnected"), events);
        assertNull(client.getAccount());
    }

    @Test
    public void errorMessageMapsStatusCodes() {
        CTSignInClient client = new CTSignInClient(main, false);
        // Pairs of Google status and client code: 2, 3, 4, 6, 8, 16 and 20 each gain 1000, 12501
        // (cancelled) becomes 1005, and 7 passes through unchanged.
        int[][] mapped = {{2, 1002}, {3, 1003}, {4, 1004}, {6, 1006}, {8, 1008}, {16, 1016}, {20, 1020}, {12501, 1005}, {7, 7}};
        for (int[] pair : mapped)
            assertEquals(pair[1], client.errorMessage(new ApiException(pair[0])).code);
        // An unmapped code keeps the status stub's text for it as its message.
        assertEquals(GamesClientStatusCodes.getStatusCodeString(7), client.errorMessage(new ApiException(7)).message);
        // No dialog yet: one appears only once isDebuggable is set below.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // an exception with no message reads the signin_other_error string first (every branch then overwrites it)
        ApiException noMessage = new ApiException(4) {
            @Override
            public String getMessage() { return null; }
        };
        assertEquals(1004, client.errorMessage(noMessage).code);

        MMFRuntime.isDebuggable = true;
        client.errorMessage(new ApiException(6));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // With isDebuggable on, status 6 also shows its message in an alert dialog.
        assertEquals("Network error connection ...", shadowOf(dialog).getMessage().toString());
    }
}
