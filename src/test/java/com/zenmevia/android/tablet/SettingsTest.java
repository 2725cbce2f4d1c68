/*
 * Exercises the settings screens under Robolectric with a fresh MessagingServer and the seed
 * account signed in, tapping preferences and checking the outcome in App.getPreferences, in the
 * intents the app starts, or in the dialogs it opens. Screens behind the drawer are reached
 * through conversationList and drawer, which open the drawer from the toolbar, tap an entry by its
 * text and start whatever activity that tap queued. chooseRow and the picker checks take the
 * latest dialog from ShadowDialog, so each has to run right after the tap that opens that dialog.
 */
package com.zenmevia.android.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.zenmevia.android.tablet.activity.ExpertPreferencesActivity;
import com.zenmevia.android.tablet.activity.LedPreferencesActivity;
import com.zenmevia.android.tablet.activity.RingtonePreferencesActivity;
import com.zenmevia.android.theme.adapter.BaseNavigationDrawerAdapter;
import com.zenmevia.server.MessagingServer;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The settings screens, reached from the conversation list's drawer. From Android O on the
 * notification entry links to the system settings, so the light and sound screens are started with
 * the intents NotificationPreferencesFragment builds for older versions.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land")
public class SettingsTest
{
    private MessagingServer server;
    private Application app;

    @Before
    public void startServer() throws Exception
    {
        // A fresh server and emptied static state for each test, with the seed account's
        // credentials stored.
        server = Session.startServer();
        Session.signIn();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer()
    {
        server.stop();
    }

    @Test
    public void turningTheDebugLogOnRaisesTheLoggingLevel() throws Exception
    {
        // Precondition: the root logger starts at WARNING, so the raise to FINE below is caused by
        // the toggle.
        assertEquals(Level.WARNING, Logger.getLogger("").getLevel());
        ActivityController<ExpertPreferencesActivity> expert = expertSettings();
        assertEquals(app.getString(R.string.preference_expert_settings_title), ((Toolbar) expert.get().findViewById(R.id.toolbar)).getTitle());

        // Toggles the preference with this key on the expert screen.
        Screen.clickPreference(expert.get(), "debug_log_enabled");
        expert.get().onBackPressed();
        // The screen is taken through its full teardown before the stored setting and the logger
        // level are checked.
        expert.pause().stop().destroy();

        assertTrue(App.getPreferences().isDebug());
        assertEquals(Level.FINE, Logger.getLogger("").getLevel());
    }

    @Test
    public void sendingTheDebugLogAttachesTheLogFile() throws Exception
    {
        Activity expert = expertSettings().get();
        Screen.clickPreference(expert, "send_debug_log");

        // The tap queues an ACTION_SEND intent rather than showing a screen.
        Intent send = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(app.getString(R.string.send_debug_log_mail_address), send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The mail text has to name the signed-in number, written with a plus.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("+" + Session.MSISDN));
        Uri log = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // A non-null stream shows the attached URI resolves to a readable log file.
        assertNotNull(app.getContentResolver().openInputStream(log));
    }

    @Test
    public void notificationsEntryOpensTheSystemSettingsOfTheApp() throws Exception
    {
        // The notifications entry starts its own screen, which drawer builds and returns.
        Activity notifications = drawer(conversationList(), R.string.drawer_menu_notifications);
        Screen.clickPreference(notifications, "notification_settings");

        // The preference hands off to the system's per-app notification settings, naming this
        // package.
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(app.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void ledColourChosenOnItsScreenIsWhatPreferencesReturns() throws Exception
    {
        Activity led = start(new Intent(app, LedPreferencesActivity.class));
        Screen.clickPreference(led, "notification_led_color");
        // Choosing the red row should store opaque red, 0xFFFF0000 in ARGB.
        chooseRow(app.getString(R.string.color_red_name));

        assertEquals(0xFFFF0000, App.getPreferences().getNotificationLedColor());
        // The summary shows the chosen colour's name.
        assertEquals(app.getString(R.string.color_red_name), Screen.preference(led, "notification_led_color").getSummary());
    }

    @Test
    public void customLedColourIsStoredOnlyWhenThePickerIsConfirmed() throws Exception
    {
        Activity led = start(new Intent(app, LedPreferencesActivity.class));
        // The stored colour is captured first, so a cancelled pick can be checked against it.
        int before = App.getPreferences().getGroupNotificationLedColor();

        Screen.clickPreference(led, "group_notification_led_color");
        chooseRow(app.getString(R.string.color_custom_name));
        // Choosing the custom row opens a second dialog with a colour wheel.
        MaterialDialog picker = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((ColorPicker) picker.getCustomView().findViewById(R.id.picker)).setColor(0xFF123456);
        // The negative button dismisses the picker; the stored colour must stay unchanged.
        picker.getActionButton(DialogAction.NEGATIVE).performClick();
        Screen.settle(100);
        assertEquals(before, App.getPreferences().getGroupNotificationLedColor());

        Screen.clickPreference(led, "group_notification_led_color");
        chooseRow(app.getString(R.string.color_custom_name));
        picker = (MaterialDialog) ShadowDialog.getLatestDialog();
        ColorPicker wheel = picker.getCustomView().findViewById(R.id.picker);
        // Reopening the picker starts the wheel at the stored colour, showing the cancel left
        // nothing behind.
        assertEquals(before, wheel.getColor());
        wheel.setColor(0xFF123456);
        // Only the positive button stores the wheel's colour.
        picker.getActionButton(DialogAction.POSITIVE).performClick();
        Screen.settle(100);

        assertEquals(0xFF123456, App.getPreferences().getGroupNotificationLedColor());
        // A custom colour is summarised by the custom row's name, not by its value.
        assertEquals(app.getString(R.string.color_custom_name), Screen.preference(led, "group_notification_led_color").getSummary());
    }

    @Test
    public void notificationSoundPickedOnItsScreenIsWhatPreferencesReturns() throws Exception
    {
        Activity sound = start(new Intent(app, RingtonePreferencesActivity.class));
        // An arbitrary media URI, used as the picked ringtone.
        Uri chosen = Uri.parse("content://media/internal/audio/media/7");

        Screen.clickPreference(sound, "notification_sound");
        // The preference starts the system ringtone picker for a result instead of showing a
        // dialog.
        ShadowActivity.IntentForResult picker = shadowOf(sound).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
        // The picker's reply is delivered as if the user had chosen the URI.
        shadowOf(sound).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, chosen));
        Screen.settle(100);
        assertEquals(chosen.toString(), App.getPreferences().getNotificationSound());

        // no sound chosen: stored empty, shown as silent
        Screen.clickPreference(sound, "notification_sound");
        picker = shadowOf(sound).getNextStartedActivityForResult();
        // The picker is handed the current sound, so it opens with that ringtone selected.
        assertEquals(chosen, picker.intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI));
        // A null picked URI is what the picker returns when nothing is chosen.
        shadowOf(sound).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, (Uri) null));
        Screen.settle(100);
        assertEquals("", App.getPreferences().getNotificationSound());
        assertEquals(app.getString(R.string.preference_notification_sound_silent_text), Screen.preference(sound, "notification_sound").getSummary());
    }

    @Test
    public void likingTheAppInFeedbackOpensTheShareDialog() throws Exception
    {
        // The feedback entry opens a dialog rather than an activity, so drawer returns null.
        assertNull(drawer(conversationList(), R.string.drawer_menu_feedback));
        Dialog feedback = ShadowDialog.getLatestDialog();
        // mail to the developer is for subscribers only
        assertEquals(View.GONE, feedback.findViewById(R.id.email_developer).getVisibility());

        // Liking the app should lead to a second dialog.
        feedback.findViewById(R.id.like).performClick();
        Screen.settle(200);

        Dialog share = ShadowDialog.getLatestDialog();
        // The share dialog must be a new dialog, and showing.
        assertTrue(share != feedback && share.isShowing());
        assertTrue(Screen.texts(share.getWindow().getDecorView()).contains(app.getString(R.string.share_dialog_title)));
    }

    @Test
    public void reviewDialogShowsOnceItsTimeHasCome() throws Exception
    {
        // A display time one second in the past makes the review dialog due at once.
        App.getPreferences().setReviewDialogDisplayTime(System.currentTimeMillis() - 1000);
        // Opening the conversation list is what shows a due review dialog.
        conversationList();

        Dialog review = ShadowDialog.getLatestDialog();
        assertNotNull(review);
        assertTrue(Screen.texts(review.getWindow().getDecorView()).contains(app.getString(R.string.play_store_review_dialog_title)));
        // Once shown, the display time is reset to 0.
        assertEquals(0, App.getPreferences().getReviewDialogDisplayTime());
    }

    /** The launcher's activity for the signed-in user, with window focus as the system gives it. */
    private Activity conversationList() throws Exception
    {
        // The launcher intent leads to the conversation list because the session is already signed
        // in.
        Activity list = Screen.follow(Screen.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())), 1000);
        // Window focus is given by hand, since Robolectric does not give it.
        list.onWindowFocusChanged(true);
        Screen.settle(300);
        return list;
    }

    /** Drawer, "About and help", "Expert settings". */
    private ActivityController<ExpertPreferencesActivity> expertSettings() throws Exception
    {
        // The expert entry is a preference on the About screen that the drawer opens.
        Screen.clickPreference(drawer(conversationList(), R.string.drawer_menu_about_mysms), "expert_settings");
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ExpertPreferencesActivity.class.getName(), next.getComponent().getClassName());
        // The controller is returned rather than the activity, so a test can drive its lifecycle
        // to the end.
        ActivityController<ExpertPreferencesActivity> expert = Robolectric.buildActivity(ExpertPreferencesActivity.class, next).setup();
        Screen.settle(200);
        return expert;
    }

    private static Activity start(Intent intent) throws Exception
    {
        Activity shown = Screen.start(intent);
        Screen.settle(200);
        return shown;
    }

    /** Opens the drawer with the toolbar's button and taps an entry; returns the screen it starts, if any. */
    private Activity drawer(Activity list, int entry) throws Exception
    {
        Toolbar toolbar = list.findViewById(R.id.toolbar);
        // Every ImageButton child of the toolbar is clicked; the drawer toggle is one of them.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        Screen.settle(200);
        ListView drawer = list.findViewById(R.id.drawerList);
        // Entries are matched by their shown text against the string resource; items of other
        // types are skipped.
        for (int i = 0; i < drawer.getCount(); i++) {
            Object item = drawer.getItemAtPosition(i);
            if (item instanceof BaseNavigationDrawerAdapter.Item && app.getString(entry).equals(((BaseNavigationDrawerAdapter.Item) item).getText())) {
                // The row view is built from the adapter instead of taken from the laid-out
                // children.
                drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, 0);
                Screen.settle(200);
                Intent next = shadowOf(app).getNextStartedActivity();
                // Returns null when the tap started no activity, as for entries that open a
                // dialog.
                return next == null ? null : start(next);
            }
        }
        // Reaching here means no entry had the text, which fails the test.
        throw new AssertionError("no drawer entry " + app.getString(entry));
    }

    /** Taps the row with this text in the list dialog on top. */
    private static void chooseRow(String text)
    {
        // The list belongs to the MaterialDialog most recently shown.
        ListView rows = ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            // Each row is a TextView; contentEquals compares its CharSequence text with the wanted
            // string.
            if (text.contentEquals(((TextView) row).getText())) {
                rows.performItemClick(row, i, rows.getItemIdAtPosition(i));
                // The first matching row is tapped and the method returns, so later rows with the
                // same text are never tried.
                Screen.settle(200);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }
}
