/*
 * Runs Google Sign-In for a BaseActivity and reports the outcome through SignInCallback. The
 * constructor builds GoogleSignInOptions with the web client id as server client id and builds an
 * afy client: its afy.b listener starts trySilentSignIn, and its afy.c listener either starts a
 * resolution for a failed ConnectionResult under request 1001 or shows ErrorDialogFragment.
 * trySilentSignIn uses a result that is ready at once or waits for one, and on an unsuccessful
 * result opens the interactive sign-in activity. signInInProgress is shared by these paths and the
 * dialog, so only one resolution or dialog starts at a time.
 */
package com.renlano.client.android.helpers;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.renlano.client.android.app.activities.BaseActivity;
import com.renlano.client.android.app.activities.BaseLoginActivity;
import com.renlano.client.android.app.base.R;

import unnamed.adi;
import unnamed.adz;
import unnamed.afo;
import unnamed.afy;
import unnamed.afz;
import unnamed.agd;
import unnamed.age;
import unnamed.k;

public class GpHelper {

    private static final String TAG = GpHelper.class.getSimpleName();

    private SignInCallback callback;
    // Client used to sign in with Google APIs
    public afy client;
    // a flag indicating that sign in is in progress
    public boolean signInInProgress = false;
    // a flag indicating that signed in
    public boolean signedIn = false;

    private BaseActivity activity;

    public GpHelper(BaseActivity activity, SignInCallback callback) {
        this.activity = activity;
        this.callback = callback;

        // Configure sign-in with the web client id as the server client id.
        final String webClientId = activity.getString(R.string.default_web_client_id);
        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.e_3);
        builder.a_3.add(GoogleSignInOptions.a_3);
        builder.b = true;
        k.a.a(webClientId);
        // The condition passed here is true only when builder.c is unset or already equal to
        // webClientId; the id is stored only after this check.
        k.a.b(builder.c == null || builder.c.equals(webClientId), "two different server client ids provided");
        builder.c = webClientId;
        GoogleSignInOptions gso = builder.build();
        // Build a client with access to the Google Sign-In API and the
        // options specified by gso.
        client = new afy.a(activity)
                .a(new afy.b() {
                    @Override
                    public final void a(Bundle bundle) {
                        trySilentSignIn();
                    }
                    @Override
                    public final void a(int cause) {}
                }).a(new afy.c() {
                    @Override
                    public final void a(ConnectionResult result) {
                        // The flag is set before acting, so further failures are ignored until a
                        // dismissal or a failed launch clears it.
                        if (!signInInProgress) {
                            /** failure, something went wrong, try resolving it */
                            signInInProgress = true;
                            if (result.hasResolution()) {
                                try {
                                    if (result.hasResolution()) {
                                        // Request code 1001 is also the code given to the error
                                        // dialog, so both resolution routes return under one code.
                                        activity.startIntentSenderForResult(result.c.getIntentSender(), 1001,
                                                null, 0, 0, 0);
                                    }
                                } catch (IntentSender.SendIntentException e) {
                                    // The resolution never started, so the attempt ends here and
                                    // a later failure may start a new one.
                                    signInInProgress = false;
                                    client.e();
                                }
                            } else {
                                // When the activity is not active, nothing is shown and
                                // signInInProgress stays true.
                                if (activity.isActive) {
                                    // show the localized error dialog.
                                    ErrorDialogFragment dialogFragment = new ErrorDialogFragment();
                                    Bundle args = new Bundle();
                                    // ErrorDialogFragment reads the error code back from
                                    // "dialog_error" when it builds the dialog.
                                    args.putInt("dialog_error", result.b);
                                    dialogFragment.setArguments(args);
                                    dialogFragment.show(activity.getFragmentManager(), "errordialog");
                                }
                            }
                        }
                    }
                }).a(adi.b, gso).a();
    }

    public void trySilentSignIn() {
        // When pending.a() is true, the result is read right away through b(); otherwise a
        // listener receives it later and the flag marks the wait.
        afz<adz> pending = adi.c.b(client);
        if (pending.a()) {
            Log.d(TAG, "Got cached sign-in");
            adz result = pending.b();
            if (result.a.b()) {
                handleSignInResult(result);
            } else {
                startSignInActivity();
            }
        } else {
            signInInProgress = true;
            pending.a(new age() {
                @Override
                public final void a(agd result) {
                    adz signInResult = (adz) result;
                    // The flag is cleared before handling; the failure branch sets it again
                    // through startSignInActivity.
                    signInInProgress = false;
                    if (signInResult.a.b()) {
                        handleSignInResult(signInResult);
                    } else {
                        startSignInActivity();
                    }
                }
            });
        }
    }

    private void startSignInActivity() {
        // The flag stays true while the interactive sign-in runs under request code 1333220; the
        // public handleSignInResult accepts its outcome.
        signInInProgress = true;
        Intent intent = adi.c.a(client);
        activity.startActivityForResult(intent, 1333220);
    }

    /**
     * A null or unsuccessful result counts as signed out; the log prints null for a null result.
     */
    public void handleSignInResult(adz result) {
        Log.d(TAG, "handleSignInResult:" + (result == null ? null : result.a.b()));
        if (result != null && result.a.b()) {
            // Signed in successfully, remember the account.
            activity.app.googleSignInAccount = result.b;

            setSignedIn(true);
        } else {
            setSignedIn(false);
        }
    }

    /**
     * Stores the state and notifies any callback; a failure passes the current signInInProgress so
     * the receiver can tell whether an attempt is still under way.
     */
    public void setSignedIn(boolean signedIn) {
        this.signedIn = signedIn;
        if (callback != null) {
            if (signedIn) {
                callback.onSignedIn();
            } else {
                callback.onSignInFailed(signInInProgress);
            }
        }
    }

    public static interface SignInCallback {
        void onSignedIn();
        void onSignInFailed(boolean signInInProgress);
    }

    public static class ErrorDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int errorCode = this.getArguments().getInt("dialog_error");
            // The dialog is built for the stored error code with request code 1001 and no cancel
            // listener.
            return afo.a().a(this.getActivity(), errorCode, 1001, (DialogInterface.OnCancelListener) null);
        }
        @Override
        public void onDismiss(DialogInterface dialog) {
            // The host must be a BaseLoginActivity; dismissal clears the flag first, so the
            // failure is reported with signInInProgress false.
            BaseLoginActivity activity = (BaseLoginActivity) getActivity();
            if (activity != null) {
                activity.gpHelper.signInInProgress = false;
                activity.gpHelper.setSignedIn(false);
            }
        }
    }
}
