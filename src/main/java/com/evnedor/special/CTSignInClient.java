/*
 * Wraps Google Play Games sign-in for the runtime. The constructors build one shared
 * GoogleSignInClient and start a background silent check. The sign-in methods then reuse the last
 * signed-in account, try a silent sign-in, or launch the account picker, whose result comes back
 * through processResult. Outcomes are routed through the static on* methods, which update the
 * cached account and the persisted Login_Status preference before forwarding to the single
 * registered listener. Most state is static and shared across instances, with mCTSignInClient
 * pointing at the most recently constructed one, so processResult and getInstance depend on a
 * constructor having run first.
 */
package com.evnedor.special;

import Objects.CExtension;

import Runtime.MMFRuntime;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.GamesClientStatusCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.Objects;

public class CTSignInClient
{
    /**
     * Mirror of the persisted Login_Status value: 1 after a successful sign-in, 0 after sign-out.
     */
    private static int LastLoginStatus;

    private static CTSignInClient mCTSignInClient;
    private static Activity activity;
    private static GoogleSignInClient mGoogleSignInClient;
    private static String packageName;
    private static String TAG = "MMFRuntime";
    private static OnSignInListener mSignInListener;
    /**
     * While true, the next successful sign-in attaches the games popup view and gravity; each
     * constructor sets it back to true.
     */
    private static boolean firstTime = true;
    /**
     * Account cached from the last sign-in outcome; isSignedIn compares against it, and failures,
     * disconnects and a failed player lookup set it to null.
     */
    private static GoogleSignInAccount signInAccount;
    private static CExtension ho;

    /**
     * Last mapped failure, replaced by the objects errorMessage returns; read by getLastErrorCode
     * and getLastErrorMessage.
     */
    public CTSignInClient.ErrorStatus errMsg = new CTSignInClient.ErrorStatus();

    private static GoogleSignInOptions signInOptions;

    /**
     * Resource id resolved at construction, used by errorMessage when an exception carries no
     * message.
     */
    int signin_other_error = MMFRuntime.inst.getStringResourceByName("signin_other_error");

    /**
     * True only while this instance has cleared the auto-end flag and still owes a restore.
     */
    private boolean appEndOn = false;

    // 0x400 is the application's automatic end option flag
    private void RestoreAutoEnd() {

        // Restores the flag only if SuspendAutoEnd actually cleared it, so a flag that was off
        // beforehand stays off.
        if (appEndOn){
            appEndOn = false;
            MMFRuntime.inst.app.hdr2Options |= 0x400;
        }
    }

    /**
     * Clears the auto-end option before an external sign-in activity is launched and remembers
     * doing so; does nothing if the app is absent, the flag is already off, or a restore is still
     * pending.
     */
    private void SuspendAutoEnd() {
        if (!appEndOn && MMFRuntime.inst.app != null) {
            if ((MMFRuntime.inst.app.hdr2Options & 0x400) != 0) {
                appEndOn = true;
                MMFRuntime.inst.app.hdr2Options &= ~0x400;
            }
        }
    }

    /**
     * Callbacks fired by the static on* methods; origin is 1 for silent or background flows and 0
     * for the result of the interactive picker.
     */
    public interface OnSignInListener
    {
        void onSignInComplete(GoogleSignInAccount data, int origin);
        void onSignOutComplete(Void data);
        void onSignError(String what, int origin );
        void onSignPending(int code);
        void onSignDisconnected();
        void onRevokedAccess();
    }

    /**
     * Pairs a mapped error code with a message; a fresh instance holds code 0 and an empty
     * message.
     */
    class ErrorStatus
    {
        int code;
        String message;

        ErrorStatus() { clear(); }
        public void clear(){
            code = 0;
            message = "";
        }
    }


    /**
     * Snapshot scope is always requested here. email only adds the e-mail address.
     */
    public CTSignInClient(Activity a, boolean email){
        activity = a;
        packageName = a.getPackageName();
        firstTime = true;

        // Options and client are built only when no client exists yet, so a later construction
        // with different flags keeps the first options and client.
        if (mGoogleSignInClient == null){
            GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
            builder.requestId();
            builder.requestScopes(Games.SCOPE_GAMES_SNAPSHOTS);
            builder.requestScopes(Games.SCOPE_GAMES_LITE);
            // request the e-mail address or not
            if (email)
                builder.requestEmail();

            signInOptions = builder.build();
            mGoogleSignInClient = GoogleSignIn.getClient(activity, signInOptions );

        }
        mCTSignInClient = this;
        // Starts a background silent sign-in that refreshes the cached account without notifying
        // the listener.
        checkSignIn();

    }

    /**
     * Same flow as the two-argument constructor, except that the snapshot scope is requested only
     * when cloudSave is true.
     */
    public CTSignInClient(Activity a, boolean cloudSave, boolean email){
        activity = a;
        packageName = a.getPackageName();
        firstTime = true;


        if (mGoogleSignInClient == null){

            GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
            builder.requestScopes(Games.SCOPE_GAMES_LITE);
            builder.requestId();
            // process cloud save or not
            if (cloudSave)
                builder.requestScopes(Games.SCOPE_GAMES_SNAPSHOTS);

            if (email)
            {
                builder.requestEmail();
            }

            signInOptions = builder.build();
            mGoogleSignInClient = GoogleSignIn.getClient(activity, signInOptions );
        }
        mCTSignInClient = this;
        checkSignIn();

        Log.d("CT", "isCloud: "+(cloudSave ? "yes" : "no"));
    }
    /**
     * Returns the most recently constructed instance, or null before any construction.
     */
    public static CTSignInClient getInstance(){
        return mCTSignInClient;
    }

    public static GoogleSignInClient getGoogleSigInClient(){
        return mGoogleSignInClient;
    }

    /**
     * Reports only whether the shared client has been created, not whether an account is signed
     * in.
     */
    public boolean isConnected(){
        return mGoogleSignInClient != null;
    }

    /**
     * If the last signed-in account already grants every scope in the shared options, completes at
     * once with origin 1; otherwise asks the client for a silent sign-in and reports its outcome
     * on the activity's thread.
     */
    public void signInSilently() {
        Log.d(TAG, "signInSilently()");
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);

        if (GoogleSignIn.hasPermissions( account, signInOptions.getScopeArray())) {
            onSignInComplete(account, 1);
        } else {
            mGoogleSignInClient.silentSignIn().addOnCompleteListener( activity, new OnCompleteListener<GoogleSignInAccount>() {
                @Override
                public void onComplete(Task<GoogleSignInAccount> task) {
                    if (task.isSuccessful()) {
                        Log.d(TAG, "signInSilently(): success");
                        onSignInComplete(task.getResult(), 1);
                    } else {
                        String what="";
                        try {
                            what= Objects.requireNonNull(task.getException()).getMessage();

                            Log.d(TAG, "signInSilently(): failure " + what);

                            if (what!=null)
                                if (what.contains("8")) {
                                    onSignPending(1008);
                                }
                            // Rethrows the failure as ApiException so the catch below can record a
                            // mapped error in errMsg.
                            task.getResult(ApiException.class);

                        }
                        catch (ApiException e){
                            signInAccount = null;
                            errMsg = mCTSignInClient.errorMessage(e);

                        }
                        // Reached after the catch as well, so a recorded ApiException still ends
                        // in an error callback followed by a disconnect.
                        onSignError("When signing silently", 1);
                        onSignDisconnected();

                    } // end success
                }
            });
        }
    }

    private void checkSignIn(){

        // The silent sign-in task may already be complete, in which case the account is taken
        // directly; otherwise the listener below fills it in later. This path never calls the
        // sign-in listener.
        Task<GoogleSignInAccount> t = mGoogleSignInClient.silentSignIn();
        if (t.isSuccessful()) {
            signInAccount = t.getResult();
            checkPlayer();
        } else {
            t.addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
                @Override
                public void onComplete(Task<GoogleSignInAccount> task) {
                    try {
                        signInAccount = task.getResult(ApiException.class);
                        if (signInAccount != null)
                            checkPlayer();
                    } catch (ApiException apiException) {
                        signInAccount = null;
                    }
                }
            });
        }

    }

    /**
     * Confirms the account can load the current player; if that lookup fails with an ApiException
     * the cached account is cleared, which makes isSignedIn return false.
     */
    private void checkPlayer(){
        Task<Player> taskPlayer = Games.getPlayersClient(activity, signInAccount).getCurrentPlayer();
        if (!taskPlayer.isSuccessful())
            taskPlayer.addOnCompleteListener(new OnCompleteListener<Player>() {
                @Override
                public void onComplete(Task<Player> task) {
                    try {
                        task.getResult(ApiException.class);
                    } catch (ApiException e) {
                        signInAccount = null;
                    }
                }
            });
    }

    /**
     * Returns null only when no instance has been constructed; otherwise returns the platform's
     * last signed-in account, which may itself be null.
     */
    public GoogleSignInAccount getAccount() {
        if (mCTSignInClient!= null)
            return GoogleSignIn.getLastSignedInAccount(activity);
        return null;
    }

    /**
     * Launches the interactive account picker; the activity must pass the returned intent to
     * processResult, which also restores the auto-end flag suspended here.
     */
    public void signInNormal(int requestCode) {
        Log.d(TAG, "signIn()");
        SuspendAutoEnd();
        Intent i = mGoogleSignInClient.getSignInIntent();
        if (i != null)
            activity.startActivityForResult( i, requestCode);
    }

    public void signInAuto(int requestCode) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        Log.d(TAG, "signInAuto()");

        // A Login_Status of 1 means the previous session ended signed in, so a silent attempt is
        // made; any other value, including the default 0, shows the picker.
        if (sp.getInt("Login_Status", 0) != 1) {
            SuspendAutoEnd();
            Intent i = mGoogleSignInClient.getSignInIntent();
            if (i != null)
                activity.startActivityForResult( i, requestCode);
        } else {
            signInSilently();
        }
    }


    public void signOut() {
        // Relies on isSignedIn, so once a disconnect has cleared the cached account this returns
        // early even if the platform still holds an account.
        if (!isSignedIn()){
            Log.d(TAG, "you already signOut()");
            return;
        }

        mGoogleSignInClient.signOut().addOnCompleteListener(activity, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    Log.d(TAG, "signOut(): success");
                    onSignOutComplete(task.getResult());
                } else
                    onSignError("signOut() failed!", 1);
                // A disconnect is reported after both success and failure of the sign-out task.
                onSignDisconnected();
            }
        });
    }

    /**
     * Only updates local state and notifies the listener; the Google client itself is not signed
     * out.
     */
    public void signOutByUI() {
        onSignOutComplete(null);
    }

    /**
     * True only when the platform's last account is non-null and equals the account cached here.
     */
    public boolean isSignedIn(){
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        return account != null && account.equals(signInAccount);
    }

    /**
     * Handles the intent returned by the picker launched from signInNormal or signInAuto; needs a
     * constructed instance because it uses mCTSignInClient.
     */
    public static void processResult(Intent data) {
        mCTSignInClient.RestoreAutoEnd();
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        try{
            onSignInComplete(task.getResult(ApiException.class), 0);
        }

        catch(ApiException e) {
            mCTSignInClient.errMsg = mCTSignInClient.errorMessage(e);
            onSignError("When LogIn with dialog ...", 0);
            onSignDisconnected();
        }
    }

    public void setOnSignInListener(CExtension h, OnSignInListener listener) {
        mSignInListener = listener;
        ho = h;
    }

    /**
     * On the first success after a construction, points Games popups at the runtime's main view,
     * centered at the top; then caches the account, persists Login_Status 1 and forwards to the
     * listener.
     */
    public static void onSignInComplete(GoogleSignInAccount data, int origin) {
        if (firstTime){
            GamesClient gamesClient = Games.getGamesClient(activity, data);
            gamesClient.setViewForPopups( MMFRuntime.inst.mainView);
            gamesClient.setGravityForPopups(  Gravity.CENTER_HORIZONTAL | Gravity.TOP );
            firstTime = false;
        }

        signInAccount = data;
        LastLoginStatus = 1;
        //save login detail
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        sp.edit().putInt("Login_Status", LastLoginStatus).apply();

        if (mSignInListener != null)
            mSignInListener.onSignInComplete(data, origin);

    }

    /**
     * Persists Login_Status 0 so that the next signInAuto shows the picker instead of trying
     * silently.
     */
    public static void onSignOutComplete(Void data) {
        SharedPreferences sp =PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());

        //save logout state to the shared preferences
        LastLoginStatus = 0;
        signInAccount = null;

        sp.edit().putInt("Login_Status", LastLoginStatus).apply();

        if (mSignInListener != null)
            mSignInListener.onSignOutComplete(data);

    }

    public static void onSignPending(int code) {
        if (mSignInListener != null)
            mSignInListener.onSignPending(code);

    }

    public static void onSignError(String what, int origin) {
        if (mSignInListener != null)
            mSignInListener.onSignError(what, origin);

    }

    /**
     * Clears the cached account before notifying, so isSignedIn is already false during the
     * callback.
     */
    public static void onSignDisconnected() {
        signInAccount = null;

        if (mSignInListener != null)
            mSignInListener.onSignDisconnected();
    }

    /**
     * On success the listener gets onRevokedAccess and then onSignDisconnected; on failure it gets
     * only an error with origin 1.
     */
    public void revokeAccess(){
        mGoogleSignInClient.revokeAccess().addOnCompleteListener(activity, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    if (mSignInListener != null)
                        mSignInListener.onRevokedAccess();

                    Log.d(TAG, "revokeAccess: success");
                    onSignDisconnected();
                } else
                    onSignError("revokeAccess() failed!", 1);
            }
        });
    }

    //  Handle sign-in failures
    public CTSignInClient.ErrorStatus errorMessage(ApiException e)
    {
        CTSignInClient.ErrorStatus lastErrorStatus = new CTSignInClient.ErrorStatus();

        String message = e.getMessage();
        if(message == null || message.isEmpty()) {
            message = activity.getString(signin_other_error);
        }
        lastErrorStatus.code = 0;
        lastErrorStatus.message =  message;

        // Known status codes map to 1000 plus the code (for example, 6 becomes 1006), except
        // 12501, which becomes 1005; any other code, such as 7, is kept as is and paired with the
        // library's status string.
        switch (e.getStatusCode()){
            case 2:
                lastErrorStatus.code = 1002;
                lastErrorStatus.message = "Sign in failed ...";
                break;
            case 12501:
                lastErrorStatus.code = 1005;
                lastErrorStatus.message = "User cancelled ...";
                break;
            case 16:
                lastErrorStatus.code = 1016;
                lastErrorStatus.message = "User cancelled ...";
                break;
            case 3:
                lastErrorStatus.code = 1003;
                lastErrorStatus.message = "Game not correctly licensed ...";
                break;
            case 4:
                lastErrorStatus.code = 1004;
                lastErrorStatus.message = "Login not properly configured to access the game service ...";
                break;
            case 6:
                lastErrorStatus.code = 1006;
                lastErrorStatus.message = "Network error connection ...";
                break;
            case 8:
                lastErrorStatus.code = 1008;
                lastErrorStatus.message = "Error wrong settings ...";
                break;
            case 20:
                lastErrorStatus.code = 1020;
                lastErrorStatus.message = "The connection to Google Play services was lost due to service disconnection ...";
                break;
            default:
                lastErrorStatus.code = e.getStatusCode();
                lastErrorStatus.message = GamesClientStatusCodes.getStatusCodeString(e.getStatusCode());
        }

        // In debuggable builds the mapped message is also shown in a non-cancelable dialog on the
        // activity.
        if (MMFRuntime.isDebuggable && lastErrorStatus.message.length() > 0) {
            new AlertDialog.Builder(activity).setMessage(lastErrorStatus.message)
                    .setNeutralButton(android.R.string.ok, null).setCancelable(false).show();
        }

        return lastErrorStatus;
    }

    /**
     * Returns 0 until a failure has been mapped into errMsg.
     */
    public int getLastErrorCode(){
        return this.errMsg.code;
    }

    public String getLastErrorMessage(){
        return this.errMsg.message;
    }


}
