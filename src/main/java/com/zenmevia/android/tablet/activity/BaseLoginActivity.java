/*
 * Drives a login screen that offers Google sign-in and a sign-in by mobile number and password,
 * switching between several layout states. onCreate wires the views, and the switchTo methods
 * toggle header, body and footer blocks while keeping the loginProgressVisible and
 * loginMysmsVisible flags in step. A number login runs on a worker thread; on success doLoggedIn
 * resets the caches, records the login, checks push registration and then onLoggedIn starts a
 * cache preloader whose completion opens the conversation list and finishes with RESULT_OK. A
 * Timer schedules Google sign-in retries, and the lifecycle and back handlers cancel it.
 */
package com.zenmevia.android.tablet.activity;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;

import com.zenmevia.android.lib.tablet.R;
import com.zenmevia.android.tablet.App;
import com.zenmevia.android.tablet.adapter.CountriesAdapter;
import com.zenmevia.android.tablet.cache.AttachmentsCache;
import com.zenmevia.android.tablet.cache.CallsCache;
import com.zenmevia.android.tablet.cache.ConnectorsCache;
import com.zenmevia.android.tablet.cache.ContactsCache;
import com.zenmevia.android.tablet.cache.ConversationsCache;
import com.zenmevia.android.tablet.cache.GroupsCache;
import com.zenmevia.android.tablet.cache.SearchCache;
import com.zenmevia.android.tablet.dagger.DaggerApp;
import com.zenmevia.android.tablet.dialog.PlayStoreReviewDialog;
import com.zenmevia.android.tablet.i18n.I18n;
import com.zenmevia.android.tablet.manager.PushManager;
import com.zenmevia.android.tablet.net.api.auth.MysmsAuthHandler;
import com.zenmevia.android.tablet.util.AlertUtil;
import com.zenmevia.android.tablet.util.CachePreloader;
import com.zenmevia.android.tablet.util.GooglePeriodicAccountDataFetcher;
import com.zenmevia.android.tablet.util.SubscriptionUtil;
import com.zenmevia.android.theme.util.GoogleProfileInfoUtil;

import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseLoginActivity extends AppCompatActivity implements OnClickListener,
                                                                             OnItemSelectedListener, OnFocusChangeListener
{
    /**
     * A cancelled Timer rejects new tasks, so retryLogin replaces it when scheduling fails.
     */
    protected              Timer                googleSignInTimer                = null;
    @javax.inject.Inject PushManager    pushManager;
    protected              ScrollView           scrollView                       = null;
    protected              View                 headerEmpty                      = null;
    protected              View                 headerDefault                    = null;
    protected              View                 bodyNewLogin                     = null;
    protected              View                 bodyLegacyLogin                  = null;
    protected              View                 bodyLoginProgress                = null;
    protected              View                 footerWithLoginLink              = null;
    protected              View                 footerEmpty                      = null;
    protected              View                 googleSignin1                    = null;
    protected              View                 googleSignin2                    = null;
    protected              TextView             googleConnect                    = null;
    protected              TextView             signInSeparatorText              = null;
    protected              TextView             signInViaMobileNumber            = null;
    protected              View                 signInMobileNumberContainer      = null;
    private                View                 whatIsExplanationText            = null;
    private                EditText             msisdn                           = null;
    private                EditText             password                         = null;
    private                Spinner              country                          = null;
    private                View                 ok                               = null;
    private                LoginProgressFragment progressFragment         = null;
    /**
     * True only between switchToLoginProgress and the next switchToLegacyLogin; onResume, onPause
     * and the back and footer handlers branch on it.
     */
    protected              boolean              loginProgressVisible             = false;
    /**
     * Set only by switchToMysmsLogin, after its call to switchToLegacyLogin has cleared it.
     */
    protected              boolean              loginMysmsVisible                = false;
    /**
     * Starts from the app's country code and is replaced whenever the spinner selection changes;
     * it is the region used to normalize the typed number.
     */
    private                String               countryCode                      = App.getCountryCode();
    private                CountriesAdapter     adapter                          = null;
    private                CachePreloader       cachePreloader                   = null;
    private                MysmsAuthHandler     mysmsAuthHandler                 = null;
    
    /**
     * Shows the progress billboard with the account being signed in, plus links to a store page
     * and to help.
     */
    public static class LoginProgressFragment extends Fragment implements OnClickListener
    {
        private View     root                      = null;
        private View     getOnPlayLinkContainer = null;
        private TextView loadingText            = null;
        private TextView needHelpText           = null;
        
        private String accountName = null;
        
        /**
         * The account name may be set before the view exists, so this skips the update until
         * onCreateView has found loadingText and calls it again.
         */
        private void doSetDescriptionText()
        {
            if(loadingText != null)
            {
                loadingText.setText(getString(R.string.login_billboard_loading, accountName));
            }
        }
        
        public String getAccountName()
        {
            return accountName;
        }
        
        @Override
        public void onClick(View v)
        {
            // The store link is sent to Chrome first; if Chrome is missing, startActivity throws
            // ActivityNotFoundException and a chooser is shown instead.
            if(v.equals(getOnPlayLinkContainer))
            {
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.login_billboard_playstore_link)));
                
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setPackage("com.android.chrome");
                
                try
                {
                    startActivity(intent);
                }
                catch(ActivityNotFoundException e)
                {
                    startActivity(Intent.createChooser(intent, null));
                }
            }
            else if(v.equals(needHelpText))
            {
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.login_billboard_need_help_link)));
                
                try
                {
                    startActivity(intent);
                }
                catch(ActivityNotFoundException e)
                {
                    startActivity(Intent.createChooser(intent, null));
                }
            }
        }
        
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            root = inflater.inflate(R.layout.fragment_login_progress, container, false);
            
            getOnPlayLinkContainer = root.findViewById(R.id.getOnPlayLinkContainer);
            
            // The store link container is optional in the layout, whereas needHelpText is
            // dereferenced without a check and must exist.
            if(getOnPlayLinkContainer != null)
            {
                getOnPlayLinkContainer.setOnClickListener(this);
            }
            
            needHelpText = (TextView)root.findViewById(R.id.needHelpText);
            needHelpText.setOnClickListener(this);
            
            loadingText = (TextView)root.findViewById(R.id.loadingText);
            doSetDescriptionText();
            
            return root;
        }
        
        public void setAccountName(String accountName)
        {
            this.accountName = accountName;
            
            doSetDescriptionText();
        }
    }
    
    /**
     * Runs on the Timer's own thread, not the UI thread, and calls doGoogleSignIn(false), which
     * does nothing in this class.
     */
    private class LoginRetryTask extends TimerTask
    {
        @Override
        public void run()
        {
            doGoogleSignIn(false);
        }
    }
    
    private void doFinish()
    {
        startActivity(App.getIntentConversationList(this, null));
        
        setResult(RESULT_OK);
        finish();
    }
    
    /**
     * The ProgressDialog is indeterminate and not cancelable, so the user waits until the worker
     * thread dismisses it. An error code of 0 means success; any other code is passed to AlertUtil
     * for the alert text.
     */
    private void doMysmsSignIn(final long msisdn, final String password)
    {
        final ProgressDialog progressDialog = ProgressDialog.show(this, null, getString(R.string.progress_login_text), true, false);
        
        new Thread()
        {
            @Override
            public void run()
            {
                final int errorCode = mysmsAuthHandler.login(msisdn, password);
                
                if(errorCode == 0)
                {
                    // Runs on the worker thread, before the dialog is dismissed and before
                    // doLoggedIn.
                    postMysmsLoginAction();
                }
                
                // Dialog and view work must happen on the UI thread, so the result is posted back
                // here.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        progressDialog.dismiss();
                        
                        if(errorCode == 0)
                        {
                            doLoggedIn();
                        }
                        else
                        {
                            AlertUtil.showDialog(BaseLoginActivity.this, errorCode, R.string.alert_login_title);
                        }
                    }
                });
            }
        }.start();
    }
    
    protected void postMysmsLoginAction()
    {
        
    }
    
    private void startCachePreloader()
    {
        cachePreloader = new CachePreloader(this)
        {
            @Override
            public void onFinish()
            {
                doFinish();
            }
        };
        
        cachePreloader.start();
    }
    
    /**
     * Every login path must end here: the caches are reset so nothing from an earlier session
     * remains, the widget compose activity is enabled and the login is recorded. pushManager is
     * only set after injection in onCreate, so this must not run before onCreate.
     */
    protected final void doLoggedIn()
    {
        // initialize caches
        AttachmentsCache.reset();
        ConnectorsCache.reset();
        ContactsCache.reset();
        ConversationsCache.reset();
        GroupsCache.reset();
        CallsCache.reset();
        SearchCache.reset();
        
        PlayStoreReviewDialog.setDisplayTime();
        
        // enable widget activity
        App.setComponentEnabled(WidgetComposeMessageActivity.class, true);
        
        App.getPreferences().setDidLogin();
        
        pushManager.checkRegistration();
        
        onLoggedIn();
    }
    
    /**
     * Does nothing here; it is the hook that onResume and LoginRetryTask call.
     */
    protected void doGoogleSignIn(boolean throwException)
    {
    }
    
    /**
     * A null account returns before the next check time is set. A missing profile is only logged,
     * yet the next periodic fetch time is still set. A null image URL is stored as null, clearing
     * any earlier value.
     */
    protected void fetchGoogleAccountData(final String accountName)
    {
        if(accountName == null)
        {
            return;
        }
        
        final GoogleProfileInfoUtil.ProfileInfo profileInfo = GoogleProfileInfoUtil.getInfo(accountName);
        
        if(profileInfo != null)
        {
            App.getPreferences().setGoogleAccountName(profileInfo.getEmail());
            App.getPreferences().setGoogleAccountPersonRealname(profileInfo.getDisplayName());
            if(profileInfo.getImageUrl() != null)
            {
                App.getPreferences().setGoogleAccountImageUrl(profileInfo.getImageUrl());
            }
            else
            {
                App.getPreferences().setGoogleAccountImageUrl(null);
            }
        }
        else
        {
            App.debug("on login: profile is null");
        }
        
        GooglePeriodicAccountDataFetcher.setNextCheckTime();
    }
    
    @Override
    public void onBackPressed()
    {
        // Cancelling here stops any pending retry before the screen changes or closes.
        if(googleSignInTimer != null)
        {
            googleSignInTimer.cancel();
            googleSignInTimer.purge();
        }
        
        // From the progress or number form, Back returns to the default login layout instead of
        // closing the activity.
        if(loginProgressVisible || loginMysmsVisible)
        {
            switchToLegacyLogin();
            
            return;
        }
        
        super.onBackPressed();
    }
    
    @Override
    public void onClick(View v)
    {
        if(v.equals(ok))
        {
            // Passwords under four characters are rejected locally: "abc" has length 3 and shows
            // the format dialog, while "abcd" goes to the server.
            if(password.getText().toString().length() < 4)
            {
                new MaterialDialog.Builder(this).title(R.string.alert_login_title).content(R.string.alert_password_format_wrong_text)
                        .positiveText(android.R.string.ok).show();
            }
            else
            {
                // The typed number is normalized against the selected country's code into the long
                // that the login call takes.
                doMysmsSignIn(I18n.normalizeMsisdnApi(countryCode, msisdn.getText().toString()), password.getText()
                        .toString());
            }
        }
        else if(v.equals(signInViaMobileNumber))
        {
            signInViaMobileNumber.setVisibility(View.GONE);
            signInMobileNumberContainer.setVisibility(View.VISIBLE);
        }
        else if(v.equals(footerWithLoginLink))
        {
            // While the Google progress is shown, this link stops the retry timer and offers the
            // number login for the stored Google account; otherwise it returns to the default
            // layout.
            if(loginProgressVisible)
            {
                googleSignInTimer.cancel();
                googleSignInTimer.purge();
                switchToMysmsLogin(App.getPreferences().getGoogleAccountName());
            }
            else
            {
                switchToLegacyLogin();
            }
        }
        else if(v.equals(whatIsExplanationText))
        {
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.login_what_is_explanation_link)));

            try
            {
                startActivity(intent);
            }
            catch(final ActivityNotFoundException e)
            {
                startActivity(Intent.createChooser(intent, null));
            }
        }
    }
    
    @Override
    public void onConfigurationChanged(final Configuration config)
    {
        super.onConfigurationChanged(config);
        
        // Weights come from integer resources that can differ per configuration, so they are
        // reapplied each time the configuration changes.
        setWeightForLayout(headerDefault, getResources().getInteger(R.integer.loginHeaderWeight));
        setWeightForLayout(headerEmpty, getResources().getInteger(R.integer.loginHeaderWeight));
        
        setWeightForLayout(bodyNewLogin, getResources().getInteger(R.integer.loginBodyWeight));
        setWeightForLayout(bodyLegacyLogin, getResources().getInteger(R.integer.loginBodyWeight));
        setWeightForLayout(bodyLoginProgress, getResources().getInteger(R.integer.loginBodyWeight));
        
        setWeightForLayout(footerWithLoginLink, getResources().getInteger(R.integer.loginFooterWeight));
        setWeightForLayout(footerEmpty, getResources().getInteger(R.integer.loginFooterWeight));
        
        // The progress fragment is swapped for a new one that keeps the same account name, so its
        // layout is inflated again for the new configuration.
        if(progressFragment != null)
        {
            getFragmentManager().beginTransaction().remove(progressFragment).commitAllowingStateLoss();

            final String accountName = progressFragment.getAccountName();
            
            progressFragment = new LoginProgressFragment();
            progressFragment.setAccountName(accountName);

            getFragmentManager().beginTransaction().add(R.id.loginProgressFragment, progressFragment).commitAllowingStateLoss();
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        
        // Injection must happen before any login completes, because doLoggedIn uses pushManager.
        DaggerApp.getApplicationGraph().inject(this);
        
        scrollView = (ScrollView)findViewById(R.id.scrollView);
        
        ok = (View)findViewById(R.id.ok);
        ok.setOnClickListener(this);
        
        headerDefault = findViewById(R.id.headerDefault);
        headerEmpty = findViewById(R.id.headerEmpty);
        bodyNewLogin = findViewById(R.id.bodyNewLogin);
        bodyLegacyLogin = findViewById(R.id.bodyLegacyLogin);
        bodyLoginProgress = findViewById(R.id.bodyLoginProgress);
        footerWithLoginLink = findViewById(R.id.footerWithLoginLink);
        footerWithLoginLink.setOnClickListener(this);
        footerEmpty = findViewById(R.id.footerEmpty);
        
        whatIsExplanationText = findViewById(R.id.whatIsExplanationText);
        whatIsExplanationText.setOnClickListener(this);
        
        signInViaMobileNumber = (TextView)findViewById(R.id.signInViaMobileNumber);
        signInViaMobileNumber.setOnClickListener(this);
        
        signInSeparatorText = (TextView)findViewById(R.id.signInSeparatorText);
        
        signInMobileNumberContainer = findViewById(R.id.signInMobileNumberContainer);
        googleConnect = (TextView)findViewById(R.id.googleConnect);
        
        googleSignin1 = findViewById(R.id.googleSignin1);
        googleSignin1.setOnClickListener(this);
        googleSignin2 = findViewById(R.id.googleSignin2);
        googleSignin2.setOnClickListener(this);
        
        // The label is set only when the sign-in view is a ViewGroup whose children can be scanned
        // for a TextView.
        if(googleSignin1 instanceof ViewGroup)
        {
            setGooglePlusButtonText((ViewGroup)googleSignin1, getString(R.string.google_signin_button_text),
                                    getResources().getDimension(R.dimen.google_signin_button_text_size));
        }
        
        if(googleSignin2 instanceof ViewGroup)
        {
            setGooglePlusButtonText((ViewGroup)googleSignin2, getString(R.string.google_signin_button_text),
                                    getResources().getDimension(R.dimen.google_signin_button_text_size));
        }
        
        msisdn = (EditText)findViewById(R.id.msisdn);
        msisdn.setOnFocusChangeListener(this);
        
        password = (EditText)findViewById(R.id.password);
        password.setOnFocusChangeListener(this);
        
        country = (Spinner)findViewById(R.id.country);
        adapter = new CountriesAdapter(this, country);
        country.setAdapter(adapter);
        country.setOnItemSelectedListener(this);
        
        mysmsAuthHandler = (MysmsAuthHandler)App.getApiAuthHandler(MysmsAuthHandler.class);
        
        // Created even when no retry is pending, so retryLogin and the cancel calls find a Timer.
        googleSignInTimer = new Timer();
        
        // On logins after the first, the default login layout is shown right away.
        if(!App.getPreferences().isFirstLogin())
        {
            switchToLegacyLogin();
        }
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        
        // Stopping the preloader keeps its onFinish from starting the conversation list after this
        // activity is destroyed.
        if(cachePreloader != null)
        {
            cachePreloader.stop();
        }
        
        if(googleSignInTimer != null)
        {
            googleSignInTimer.cancel();
            googleSignInTimer.purge();
        }
    }
    
    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        if(!hasFocus)
        {
            return;
        }
        
        final int[] location = new int[2];
        v.getLocationOnScreen(location);
        
        // For a field at screen y 800 and 100 px high, this gives 800/2 - 100 + 20 = 320, the
        // vertical scroll offset used.
        final int bottom = (location[1] / 2) - (v.getHeight()) + 20;
        scrollView.smoothScrollTo(0, bottom);
    }
    
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        countryCode = adapter.getCountryCode(position);
    }
    
    @Override
    public void onNothingSelected(AdapterView<?> arg0)
    {
    }
    
    /**
     * Starts a subscription fetch with a null argument, then the cache preloader; the screen stays
     * until the preloader calls onFinish.
     */
    protected void onLoggedIn()
    {
        SubscriptionUtil.getInstance().getSubscription(null);
        
        startCachePreloader();
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        
        // The timer is cancelled only during Google progress; onResume then calls doGoogleSignIn
        // again instead of relying on the cancelled timer.
        if((googleSignInTimer != null) && loginProgressVisible)
        {
            googleSignInTimer.cancel();
            googleSignInTimer.purge();
        }
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        
        if(loginProgressVisible)
        {
            doGoogleSignIn(false);
        }
    }
    
    /**
     * With resetView true, the progress layout is shown again for the stored Google account before
     * the retry is scheduled.
     */
    protected void retryLogin(boolean resetView)
    {
        Log.d(App.getLogTag(), "retryLogin");
        
        if(resetView)
        {
            switchToLoginProgress(App.getPreferences().getGoogleAccountName());
        }
        
        try
        {
            // retry after 5 secs
            googleSignInTimer.schedule(new LoginRetryTask(), 5000);
        }
        catch(final IllegalStateException e)
        {
            if(loginProgressVisible)
            {
                googleSignInTimer = new Timer();
                googleSignInTimer.schedule(new LoginRetryTask(), 5000);
            }
        }
    }
    
    /**
     * Only the first TextView child receives the text and the pixel size; views nested deeper are
     * not searched.
     */
    protected void setGooglePlusButtonText(ViewGroup googleAuthButtons, String googlePlusButtonText, float textSize)
    {
        for(int iter = 0; iter < googleAuthButtons.getChildCount(); iter++)
        {
            final View childView = googleAuthButtons.getChildAt(iter);
            
            if(childView instanceof TextView)
            {
                final TextView textView = (TextView)childView;
                
                textView.setText(googlePlusButtonText);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                
                break;
            }
        }
    }
    
    /**
     * The view's layout params must be LinearLayout params, or the cast throws ClassCastException.
     */
    protected void setWeightForLayout(View view, int weight)
    {
        ((LinearLayout.LayoutParams)view.getLayoutParams()).weight = weight;
    }
    
    /**
     * Resets to the default layout: both state flags false, the second Google button and the "sign
     * in via mobile number" link shown, and the number form hidden until that link is clicked.
     */
    protected void switchToLegacyLogin()
    {
        // new login
        bodyNewLogin.setVisibility(View.GONE);
        bodyLoginProgress.setVisibility(View.GONE);
        loginProgressVisible = false;
        
        // legacy login
        bodyLegacyLogin.setVisibility(View.VISIBLE);
        loginMysmsVisible = false;
        
        googleSignin2.setVisibility(View.VISIBLE);
        googleConnect.setVisibility(View.GONE);
        
        signInSeparatorText.setVisibility(View.VISIBLE);
        signInViaMobileNumber.setVisibility(View.VISIBLE);
        
        signInMobileNumberContainer.setVisibility(View.GONE);
        
        headerEmpty.setVisibility(View.GONE);
        headerDefault.setVisibility(View.VISIBLE);
        
        footerWithLoginLink.setVisibility(View.GONE);
        footerEmpty.setVisibility(View.VISIBLE);
    }
    
    /**
     * The old fragment is removed with commit() before the new one is added with
     * commitAllowingStateLoss(), so the progress area holds only the latest fragment.
     */
    protected void switchToLoginProgress(final String name)
    {
        headerDefault.setVisibility(View.VISIBLE);
        headerEmpty.setVisibility(View.GONE);
        
        bodyLoginProgress.setVisibility(View.VISIBLE);
        loginProgressVisible = true;
        loginMysmsVisible = false;
        
        if(progressFragment != null)
        {
            getFragmentManager().beginTransaction().remove(progressFragment).commit();
        }
        
        progressFragment = new LoginProgressFragment();
        progressFragment.setAccountName(name);
        getFragmentManager().beginTransaction().add(R.id.loginProgressFragment, progressFragment).commitAllowingStateLoss();
        
        bodyLegacyLogin.setVisibility(View.GONE);
        bodyNewLogin.setVisibility(View.GONE);
        
        footerWithLoginLink.setVisibility(View.VISIBLE);
        footerEmpty.setVisibility(View.GONE);
    }
    
    /**
     * Builds on the default layout and then overrides it, so the flag must be set after
     * switchToLegacyLogin has cleared it. The number form is shown directly, with the Google
     * account shown as not connected.
     */
    protected void switchToMysmsLogin(final String account)
    {
        switchToLegacyLogin();
        
        loginMysmsVisible = true;
        
        googleConnect.setText(getString(R.string.google_account_not_connected_text, account));
        googleConnect.setVisibility(View.VISIBLE);
        googleSignin2.setVisibility(View.GONE);
        
        signInMobileNumberContainer.setVisibility(View.VISIBLE);
        signInSeparatorText.setVisibility(View.GONE);
        signInViaMobileNumber.setVisibility(View.GONE);
        
        footerWithLoginLink.setVisibility(View.GONE);
        footerEmpty.setVisibility(View.VISIBLE);
    }
}
