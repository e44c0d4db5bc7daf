/*
 * Drives Main, KeyboardHeight and CTSignInClient in turn, and each step needs the one before it:
 * the keyboard listener needs a laid-out activity, and the sign-in answer needs the Intent that
 * the sign-in call started.
 */
package com.evnedor.faultyflap;

import static org.robolectric.Shadows.shadowOf;

import Extensions.KeyboardHeight;
import Objects.CExtension;
import Runtime.MMFRuntime;

import android.accounts.AccountManager;
import android.os.Looper;

import com.evnedor.special.CTSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Not a test: the README's start. Robolectric launches Main, and this plays the engine's
 * extensions on it, printing what their listeners receive. Run: mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example
{
	@Test
	public void run()
	{
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// Prints true when creating Main set the engine's static instance to it.
		System.out.println("Main started; engine runtime: " + (MMFRuntime.inst == main));

		// The listener prints px, px divided by main's scaleY, and the orientation; it fires only
		// after the forced layout and looper drain below.
		new KeyboardHeight(main).setHeightListener((px, dp, orientation) ->
				System.out.println("keyboard height: " + px + " px, " + dp + " scaled, orientation " + orientation)).init();
		main.findViewById(android.R.id.content).requestLayout();
		shadowOf(Looper.getMainLooper()).idle();

		CTSignInClient client = new CTSignInClient(main, true, true);
		client.setOnSignInListener(new CExtension(), new CTSignInClient.OnSignInListener() {
			public void onSignInComplete(GoogleSignInAccount data, int origin) { System.out.println("signed in: " + data + ", origin " + origin); }
			public void onSignOutComplete(Void data) { System.out.println("signed out"); }
			public void onSignError(String what, int origin) { System.out.println("sign-in error: " + what + ", origin " + origin); }
			public void onSignPending(int code) { System.out.println("pending: " + code); }
			public void onSignDisconnected() { System.out.println("disconnected"); }
			public void onRevokedAccess() { System.out.println("access revoked"); }
		});

		// Robolectric only records the sign-in screen and does not show it; getNextStartedActivity
		// takes its Intent back, and the sign-in stub reads the account-name extra as the chosen
		// account.
		client.signInNormal(9001);
		// The player chooses an account in the sign-in screen; the extension hands the result on.
		CTSignInClient.processResult(shadowOf(main).getNextStartedActivity().putExtra(AccountManager.KEY_ACCOUNT_NAME, "player@example.com"));
		System.out.println("isSignedIn: " + client.isSignedIn() + ", account: " + client.getAccount());

		// Clears the stored account, so getAccount then prints null.
		client.signOut();
		System.out.println("isSignedIn: " + client.isSignedIn() + ", account: " + client.getAccount());
	}
}
