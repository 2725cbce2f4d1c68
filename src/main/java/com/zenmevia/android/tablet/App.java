/*
 * Holds process-wide state in static fields and exposes it through static helpers for logging,
 * intents, version data, HTTP caching and API authentication. On a normal start, onCreate stores
 * the instance, context and logger, injects preferences, push manager and badge updater, and then
 * runs init. init configures logging, Firebase, the auth handler list, the HTTP cache and
 * notification channels. After a backup restore, onRestore either builds a fresh App through
 * init(Context) with its own object graph, or signs out and opens the login screen. Static helpers
 * that read logger or instance need one of these setup paths to have run first.
 */
package com.zenmevia.android.tablet;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import at.pansy.android.logging.helper.LoggingHelper;

import com.google.firebase.FirebaseOptions;

import com.zenmevia.android.lib.tablet.R;
import com.zenmevia.android.tablet.activity.ComposeMessageActivity;
import com.zenmevia.android.tablet.activity.ConversationListActivity;
import com.zenmevia.android.tablet.dagger.DaggerApp;
import com.zenmevia.android.tablet.manager.PushManager;
import com.zenmevia.android.tablet.net.api.auth.ApiAuthHandler;
import com.zenmevia.android.tablet.net.http.SimpleHttpResponseCache;
import com.zenmevia.android.tablet.service.NotificationService;
import com.zenmevia.android.tablet.util.AccountUtil;
import com.zenmevia.android.tablet.util.Preferences;
import com.zenmevia.android.tablet.util.RingtoneUtil;
import com.zenmevia.android.tablet.util.SubscriptionUtil;
import com.zenmevia.android.tablet.util.badge.BadgeUpdater;
import com.zenmevia.android.theme.ThemePreferences;
import com.zenmevia.android.theme.util.ThemeUtil;

import g.a.a.Logger;

import java.io.File;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

public class App extends DaggerApp {

    /**
     * Set in attachBaseContext, onCreate or init(Context); getApplicationContext prefers it over
     * the wrapped base context.
     */
    private static Context context;
    /**
     * Backs getPreferences and getBadgeUpdater; onRestore takes null here to mean no app instance
     * is running.
     */
    private static App instance;
    /**
     * Filled in auth_handler_classes array order; getApiAuthHandler's fallback to the last entry
     * depends on that order.
     */
    private static final List<ApiAuthHandler> authHandlers = new ArrayList<>();
    private static String logTag;
    /**
     * Must be set by onCreate or init(Context) before debug, info, warn, error or getVersionCode's
     * error path run.
     */
    private static Logger logger;
    /**
     * Set before the install attempt, so enableHttpCache does its work at most once per process,
     * even when it falls back.
     */
    private static boolean httpCacheEnabled;
    private static SimpleDateFormat format;

    @javax.inject.Inject protected Preferences preferences;
    @javax.inject.Inject protected PushManager pushManager;
    @javax.inject.Inject protected BadgeUpdater badgeUpdater;

    /**
     * Passes FINE as the level in debug mode and WARNING otherwise; getLogTag needs context
     * already set.
     */
    public static void configureLog(boolean debug) {
        LoggingHelper.configure(context,
            getLogTag(),
            true,
            debug ? Level.FINE : Level.WARNING);
    }

    public static void debug(String msg) {
        // Built on the first call and reused by every later call.
        if (format == null) {
            format = new SimpleDateFormat("dd/kkmm: ");
        }

        // The pattern gives day of month, a slash, the 01–24 hour and the minute, e.g. "03/0905: "
        // at 09:05 on the 3rd.
        String message = format.format(new Date()) + msg;

        logger.debug(message);
    }

    public static void enableHttpCache() {
        // install the platform response cache via reflection,
        // fall back to the simple response cache if that fails

        if (httpCacheEnabled) {
            return;
        }
        httpCacheEnabled = true;

        // Both the platform cache and the fallback use this http folder under the external cache
        // directory.
        File cacheDir = new File(context.getExternalCacheDir(), "http");

        try {
            // The class and its install(File, long) method are looked up at run time, so any
            // failure in lookup or invocation lands in the fallback branch.
            Class<?> httpResponseCacheClass = Class.forName("android.net.http.HttpResponseCache");
            Method createMethod = httpResponseCacheClass.getMethod("install", File.class, long.class);

            // install is static, hence the null receiver; 20 * 1024 * 1024 = 20,971,520 bytes.
            createMethod.invoke(null, cacheDir, 20 * 1024 * 1024L); // 20 MiB
        } catch (Exception e) {
            debug("couldn't create http response cache use simple instead");
            SimpleHttpResponseCache.install(cacheDir);
        }
    }

    public static void error(String message, Exception e) {
        logger.error(message, e);
    }

    /**
     * Returns the first handler in registration order that has credentials, otherwise the last one
     * registered. With [A, B], only A signed in gives A, and none signed in gives B. Throws if
     * none are registered yet.
     */
    public static ApiAuthHandler getApiAuthHandler() {
        if (authHandlers.size() == 0) {
            throw new IllegalStateException("no auth handlers registered");
        }

        for (ApiAuthHandler authHandler : authHandlers) {
            if (authHandler.hasCredentials()) {
                return authHandler;
            }
        }

        return authHandlers.get(authHandlers.size() - 1);
    }

    /**
     * Matches by runtime type, so a subclass of clazz matches too; returns the first match, or
     * null when nothing matches.
     */
    public static ApiAuthHandler getApiAuthHandler(Class<? extends ApiAuthHandler> clazz) {
        if (authHandlers.size() == 0) {
            throw new IllegalStateException("no auth handlers registered");
        }

        for (ApiAuthHandler authHandler : authHandlers) {
            if (clazz.isInstance(authHandler)) {
                return authHandler;
            }
        }

        return null;
    }

    /**
     * Needs instance set and injected, by onCreate or init(Context).
     */
    public static BadgeUpdater getBadgeUpdater() {
        return instance.badgeUpdater;
    }

    public static Context getContext() {
        return context;
    }

    public static String getCountryCode() {
        // Uses the same choice as getApiAuthHandler(), so the country code comes from a handler
        // with credentials when there is one.
        ApiAuthHandler authenticator = getApiAuthHandler();

        if (authenticator != null) {
            return authenticator.getCountryCode();
        }

        return null;
    }

    public static Intent getIntentComposeMessage(Context context, String msisdn) {
        Intent intent = new Intent(context, ComposeMessageActivity.class);
        // CLEAR_TOP closes activities above an existing compose screen in the task instead of
        // stacking a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (msisdn != null) {
            intent.putExtra("msisdn", msisdn);
        }

        return intent;
    }

    public static Intent getIntentConversationList(Context context, String msisdn) {
        return getIntentConversationList(context, msisdn, false);
    }

    /**
     * A null msisdn targets the conversation list. Otherwise the message list activity is named by
     * string and gets the msisdn, e.g. (ctx, "123", true) opens the message list for 123 with
     * finish_task_on_close set to true.
     */
    public static Intent getIntentConversationList(Context context,
                                                   String msisdn,
                                                   boolean finishTaskOnClose) {

        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (msisdn == null) {
            intent.setClass(context, ConversationListActivity.class);
        } else {
            intent.setClassName(context.getPackageName(),
                "com.zenmevia.android.tablet.activity.MessageListActivity");
            intent.putExtra("msisdn", msisdn);
        }

        intent.putExtra("finish_task_on_close", finishTaskOnClose);

        return intent;
    }

    /**
     * Explicit component of the platform settings app; NEW_TASK lets it start from a non-activity
     * context.
     */
    public static Intent getIntentSystemSettings() {
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(new ComponentName(
            "com.android.settings",
            "com.android.settings.Settings"));
        intent.setFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK |
            Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return intent;
    }

    /**
     * Cached from the app_name resource on the first call, so context must be set before then.
     */
    public static String getLogTag() {
        if (logTag == null) {
            logTag = getContext().getString(R.string.app_name);
        }

        return logTag;
    }

    /**
     * Sets no flags; onRestore adds the ones it needs.
     */
    public static Intent getLoginIntent() {
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(),
            "com.zenmevia.android.tablet.activity.LoginActivity");

        return intent;
    }

    public static Preferences getPreferences() {
        return instance.preferences;
    }

    /**
     * Returns -1 when the package lookup throws; onCreate compares this with the stored last
     * version code.
     */
    public static int getVersionCode() {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                context.getPackageName(), 0);

            return packageInfo.versionCode;
        } catch (Exception e) {
            logger.error("Couldn't find package information in PackageManager", e);
        }

        return -1;
    }

    /**
     * Unlike getVersionCode, this reports failure by returning null.
     */
    public static String getVersionName() {
        String version = null;

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                context.getPackageName(), 0);

            version = packageInfo.versionName;
        } catch (Exception e) {
            error("failed to get version name", e);
        }

        return version;
    }

    public static void info(String msg) {
        logger.info(msg);
    }

    /**
     * Creates each class named in auth_handler_classes through its no-argument constructor and
     * appends it in array order. A wrong type, a missing class or a failing constructor becomes
     * IllegalArgumentException, which aborts init.
     */
    private static void initAuthHandlers() {
        String[] authHandlerClasses = context.getResources().getStringArray(
            R.array.auth_handler_classes);

        for (String className : authHandlerClasses) {
            try {
                Class<?> clazz = Class.forName(className);

                authHandlers.add((ApiAuthHandler) clazz.newInstance());
            } catch (ClassCastException e) {
                throw new IllegalArgumentException(
                    "class " + className + " is no instance of ApiAuthHandler");
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException(e);
            } catch (Exception e) {
                throw new IllegalArgumentException(
                    "class " + className + " failed to instantiate: " + e.getMessage());
            }
        }
    }

    /**
     * Because getApiAuthHandler prefers a handler with credentials, this is true only when no
     * registered handler has any.
     */
    public static boolean showActivationScreen() {
        return !getApiAuthHandler().hasCredentials();
    }

    public static void signOutAuthHandlers() {
        for (ApiAuthHandler authHandler : authHandlers) {
            authHandler.signOut();
        }
    }

    /**
     * Called from the backup agent after a restore. With no running instance, sign-out runs only
     * after the new App is wired through init(Context).
     */
    public static void onRestore(Context context) {
        if (instance == null) {
            // restored without a running app instance, so initialize it first
            new App().init(context);

            AccountUtil.signOut();
        } else {
            // app is already running -> sign out and show the login screen
            AccountUtil.signOut();

            Intent intent = App.getLoginIntent();
            // The context from the backup agent is not an activity, so NEW_TASK is required;
            // SINGLE_TOP reuses a login screen that is already on top.
            intent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP | // task cleanup
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);

            context.startActivity(intent);
        }
    }

    /**
     * Clears the stored push registration id before the push manager checks registration; onCreate
     * calls this after a version upgrade.
     */
    private void renewRegistrationId() {
        getPreferences().resetC2dmId();

        App.debug("renewing app push registration id");

        pushManager.checkRegistration();
    }

    /**
     * DONT_KILL_APP keeps the running process alive when the component state changes.
     */
    public static void setComponentEnabled(Class<?> clazz, boolean enabled) {
        context.getPackageManager().setComponentEnabledSetting(
            new ComponentName(context, clazz),
            enabled
                ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            PackageManager.DONT_KILL_APP);
    }

    public static void warn(String msg) {
        logger.warn(msg);
    }

    /**
     * An App made with new App() in onRestore never gets a base context, so this returns the
     * context given to init(Context); AppModule's Context binding reads through here.
     */
    @Override
    public Context getApplicationContext() {
        if (context != null) {
            return context;
        }

        return super.getApplicationContext();
    }

    /**
     * TabletApp replaces this list; init(Context) builds its object graph from it.
     */
    @Override
    public List<Object> getModules() {
        return Arrays.asList(
            new AppModule(this),
            new DefaultModule());
    }

    /**
     * Needs preferences injected first, because configureLog reads the debug flag. Firebase is
     * registered under the name fcm from the fcm_app_id and fcm_project_id resources. Each run
     * appends another set of auth handlers.
     */
    private void init() {
        configureLog(preferences.isDebug());

        LoggingHelper.setupUncaughtExceptionHandler();

        // init firebase app
        FirebaseOptions.Builder builder = new FirebaseOptions.Builder()
            .setApplicationId(context.getString(R.string.fcm_app_id)).setProjectId(context.getString(R.string.fcm_project_id));

        com.google.firebase.FirebaseApp.initializeApp(this, builder.build(), "fcm");

        // init auth handlers
        initAuthHandlers();

        // enable http cache
        enableHttpCache();

        // create notification channels
        NotificationService.createNotificationChannels(this);
    }

    /**
     * Sets instance, context and logger before building the graph, because the graph's Context
     * binding and init both read them.
     */
    private void init(Context context) {
        instance = this;
        App.context = context;

        logger = Logger.getLogger(App.class);

        // init dependency injection
        dagger.ObjectGraph application = dagger.ObjectGraph.create(getModules().toArray());

        application.inject(this);

        init();
    }

    /**
     * The host may create the manifest's receivers before onCreate, and their static fields read
     * the context.
     */
    @Override
    protected void attachBaseContext(Context base) {
        // Set only after super has attached the base context.
        super.attachBaseContext(base);
        context = this;
    }

    @Override
    public void onCreate() {
        // Order matters: statics first, then injection, then init, which reads the injected
        // preferences.
        super.onCreate();

        // remember my name :)
        instance = this;

        // remember my context
        context = this;

        // initialize our logger
        logger = Logger.getLogger(App.class);

        // init dependency injection
        DaggerApp.getApplicationGraph().inject(this);

        // initialize fire and forget objects
        init();

        // set up the call sound
        RingtoneUtil.setupCallSound();

        SubscriptionUtil.getInstance().updateSubscription();

        // -1 from ThemePreferences means no font size is stored there yet, so the app preference
        // is copied over.
        if (ThemePreferences.getFontSize(this) == -1) {
            ThemePreferences.setFontSize(this, getPreferences().getFontSize());
        }

        int currentVersionCode = getVersionCode();

        // On an upgrade, e.g. current 42 over stored 41, the theme is reset, 42 is stored and the
        // push id is renewed. A -1 from getVersionCode skips this unless the stored value is
        // lower.
        if (currentVersionCode > preferences.getLastVersionCode()) {
            // reset active theme on update
            ThemeUtil.resetActiveTheme(context);

            preferences.setLastVersionCode(currentVersionCode);

            // renew registration id with app update
            renewRegistrationId();
        }
    }

    @Override
    public void onTerminate() {
        // Pending log output is flushed before the platform teardown.
        LoggingHelper.flush();

        super.onTerminate();
    }

}
