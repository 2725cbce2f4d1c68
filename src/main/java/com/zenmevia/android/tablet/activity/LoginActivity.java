/*
 * Adds a Google sign-in path to the base login screen. A click on either Google sign-in view opens
 * the system chooser for Google accounts, and the chosen name comes back in onActivityResult.
 * getToken then fetches an OAuth token for it on a worker thread and, on success, calls
 * doGoogleSignIn on the UI thread. doGoogleSignIn passes the stored account name and googleToken
 * to the GoogleAuthHandler on another worker thread and posts the outcome to the UI thread: finish
 * the login, retry, or fall back to the legacy login with an alert. googleToken survives
 * recreation through the saved instance state and is later used by postMysmsLoginAction.
 */
package com.zenmevia.android.tablet.activity;

import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.afollestad.materialdialogs.MaterialDialog;

import com.google.android.gms.auth.UserRecoverableAuthException;
import com.zenmevia.android.tablet.App;
import com.zenmevia.android.tablet.R;
import com.zenmevia.android.tablet.net.api.auth.GoogleAuthHandler;
import com.zenmevia.android.tablet.util.AlertUtil;
import com.zenmevia.android.tablet.util.GooglePeriodicAccountDataFetcher;

public class LoginActivity extends BaseLoginActivity implements AdapterView.OnItemSelectedListener  {

    private static g.a.a.Logger logger = g.a.a.Logger.getLogger(LoginActivity.class);
    
    /**
     * Both request codes are handled the same way in onActivityResult. This one is also used for
     * the intent that resolves a recoverable auth error.
     */
    private static final int GOOGLE_ACCOUNT_CHOOSER_REQUEST_CODE = 9001;
    private static final int GOOGLE_ACCOUNT_CHOOSER_REQUEST_CODE_FOOTER = 9002;

    private ProgressDialog connectionProgressDialog =  null;
    private GoogleAuthHandler googleAuthHandler = null;
    private String googleToken = null;
    
    /**
     * Signs the handler out. It is called on back, on switching away through the footer link, and
     * after a failed sign-in.
     */
    private void clearAndDisconnectGoogleApi() {
    	googleAuthHandler.signOut();
    }
    
    /**
     * Shows the progress dialog, then fetches on a new thread because GoogleAuthUtil.getToken
     * blocks and must not run on the main thread.
     */
    private void getToken(final String accountName) {
    	// Showing can throw when the activity is no longer active; that case is only logged, and
    	// the fetch still runs.
    	try {
            connectionProgressDialog.show();
    	}
    	catch(Exception e) {
    		logger.debug("unable to show connection progress dialog - activity not active");
    	}
    	
    	new Thread() {

			public void run() {
				// Cleared first so that a failed fetch leaves null, which the check after the try
				// uses to dismiss the dialog.
				googleToken = null;
		        try {
		            googleToken = com.google.android.gms.auth.GoogleAuthUtil.getToken(LoginActivity.this, accountName, "oauth2:https://www.googleapis.com/auth/userinfo.profile https://www.googleapis.com/auth/userinfo.email");
		            
		            // The account name is stored only after a token is obtained, since
		            // doGoogleSignIn reads it back from the preferences.
		            App.getPreferences().setGoogleAccountName(accountName);
                    
                    runOnUiThread(new Runnable() {
                        
                        public void run() {
                            if (connectionProgressDialog != null && connectionProgressDialog.isShowing()) {
                                connectionProgressDialog.dismiss();
                            }
        					doGoogleSignIn(true);
                        }

                    });
		        }
		        catch(UserRecoverableAuthException e) {
		        	// The exception's intent lets the user resolve the problem, such as granting
		        	// access. Its result returns through onActivityResult just like an account
		        	// choice.
		        	startActivityForResult(e.getIntent(), GOOGLE_ACCOUNT_CHOOSER_REQUEST_CODE);
		        }		        
		        catch(Exception e) {		        	
		        	App.error("failed to authenticate with google", e);
					
					final MaterialDialog.Builder alert = new MaterialDialog.Builder(LoginActivity.this)
		                .title(R.string.alert_login_title)
		                .content(R.string.alert_google_login_failed_text)
		                .positiveText(android.R.string.ok);

		            runOnUiThread(new Runnable() {

		                public void run() {
		                	switchToLegacyLogin();
		                    alert.show();
		                }

		            });
		        }
		        // Covers both failure branches above; on success, the dialog was already dismissed
		        // in the posted runnable.
		        if(googleToken == null) {
					runOnUiThread(new Runnable() {

						public void run() {
							if (connectionProgressDialog != null && connectionProgressDialog.isShowing()) {
								connectionProgressDialog.dismiss();
							}
						}
					});
		        }
			}
    		
    	}.start();
    }
    
    @Override
    protected void doGoogleSignIn(final boolean cancelable) {
    	Log.i(App.getLogTag(), "doGoogleSignIn");
        
        final ProgressDialog progressDialog;
            
        if (cancelable) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.progress_login_text));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        else {
            progressDialog = null;
        }
        
        new Thread() {

            public void run() {
                try {                                                               
                    final String googleAccountName = App.getPreferences().getGoogleAccountName();
                    
                    // Blocking call made off the UI thread, where 0 means success. The result is
                    // only acted on once back on the UI thread.
                    final int errorCode = googleAuthHandler.login(googleAccountName, googleToken);

                    runOnUiThread(new Runnable() {

                        public void run() {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }

                            if (errorCode == 0) {
                                GooglePeriodicAccountDataFetcher.forceNextCheck();
                                doLoggedIn();
                            }
                            else if(errorCode == 1101) {
                            	// For error code 1101 the login is retried with the same
                            	// cancelable flag, unless the activity is already finishing.
                            	if (!isFinishing()) {
                            		retryLogin(cancelable);
                            	}
                            }
                            else {                   
                            	// Any other code falls back to the legacy login and stops the
                            	// sign-in timer so it does not fire again. It then shows the error
                            	// for that code and signs Google out.
                            	switchToLegacyLogin();
            					googleSignInTimer.cancel();
                            	googleSignInTimer.purge();

                            	AlertUtil.showUnthemedDialog(LoginActivity.this, errorCode, R.string.alert_login_title);
								clearAndDisconnectGoogleApi();
                            }    
                        }
                        
                    });
                }
                catch (Exception e) {                	
                	Log.e(App.getLogTag(), "failed to retrieve token" , e);                	               	                	
                    
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    
					clearAndDisconnectGoogleApi();

					final MaterialDialog.Builder alert = new MaterialDialog.Builder(LoginActivity.this)
                        .title(R.string.alert_login_title)
                        .content(R.string.alert_google_login_failed_text)
                        .positiveText(android.R.string.ok);

                    runOnUiThread(new Runnable() {

                        public void run() {
                        	switchToLegacyLogin();
                            alert.show();
                        }

                    });
                }   
            }

        }.start();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);

    	// Cancelled results, a missing intent and other request codes are ignored.
    	if (resultCode == RESULT_OK && data != null  && (requestCode == GOOGLE_ACCOUNT_CHOOSER_REQUEST_CODE || requestCode == GOOGLE_ACCOUNT_CHOOSER_REQUEST_CODE_FOOTER)) {
    		// authAccount is the extra key under which AccountManager returns the chosen account
    		// name.
    		String accountName = data.getStringExtra("authAccount");
    		
    		if (accountName != null) {
    			getToken(accountName);
    		}
    	}
    }
    
	@Override
	public void onBackPressed() {
		// While login progress shows, the Google session is signed out before the default back
		// handling.
		if(loginProgressVisible) {
			clearAndDisconnectGoogleApi();
		}
		
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View v) {
        if (v.equals(googleSignin1) || v.equals(googleSignin2)) {
            // Offers only accounts of type com.google. With alwaysPromptForAccount false, the
            // chooser may return at once without prompting when only one such account exists.
            Intent intent = AccountManager.newChooseAccountIntent(null, null, new String[] {"com.google"}, false, null, null, null, null);
            startActivityForResult(intent, GOOGLE_ACCOUNT_CHOOSER_REQUEST_CODE_FOOTER);
        }   
        else if (v.equals(footerWithLoginLink)) {
			// The base class names the stored Google account first, so it is cleared afterwards.
			boolean signOutGoogle = loginProgressVisible;
            
            super.onClick(v);

			if (signOutGoogle) {
				clearAndDisconnectGoogleApi();
			}
        }
        else {
            super.onClick(v);
        }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (savedInstanceState != null) {
            // Restores a token fetched before recreation so postMysmsLoginAction can still use it.
            googleToken = savedInstanceState.getString("google_token");
        }
	    
		googleAuthHandler = (GoogleAuthHandler)App.getApiAuthHandler(GoogleAuthHandler.class);
	    
		// Created once here and reused by each getToken call.
		connectionProgressDialog = new ProgressDialog(this);
        connectionProgressDialog.setMessage(getString(R.string.progress_login_text));
        connectionProgressDialog.setCancelable(false);
	}

	@Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("google_token", googleToken);
    }

    @Override
	protected void postMysmsLoginAction() {
        // Without a token there is nothing to connect, so the hook does nothing.
        if (googleToken != null) {
            googleAuthHandler.connect(App.getPreferences().getGoogleAccountName(), googleToken);
            fetchGoogleAccountData(googleToken);
        }
	}
    
}
