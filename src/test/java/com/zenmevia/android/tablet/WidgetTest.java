/*
 * Robolectric tests drive the app's home-screen widgets end to end against a messaging server that
 * is started fresh for each test. A test signs in through the real login screen with signIn.
 * signIn starts the launch intent and then follows every activity started after it. The test then
 * adds widgets with place, which binds an id in the shadow AppWidgetManager and runs the
 * provider's configure activity with an optional Choice. Conversation rows are rendered by
 * showRows, which binds the list's RemoteViewsService once per id and feeds its factory through a
 * plain adapter. Message widgets are read straight from the views the manager holds. Activities
 * and the socket service are recorded in screens and socket so that closeTheApp, which also runs
 * after every test, can end them before the server stops.
 */
package com.zenmevia.android.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RemoteViewsAdapter;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.internal.widget.IRemoteViewsFactory;
import com.google.firebase.messaging.RemoteMessage;
import com.zenmevia.android.tablet.activity.WidgetComposeMessageActivity;
import com.zenmevia.android.tablet.activity.WidgetConversationListActivity;
import com.zenmevia.android.tablet.net.socket.SocketConnectionService;
import com.zenmevia.android.tablet.service.FcmMessagingService;
import com.zenmevia.android.tablet.widget.ConversationWidget;
import com.zenmevia.android.tablet.widget.ConversationWidgetConfigureActivity;
import com.zenmevia.android.tablet.widget.ConversationWidgetService;
import com.zenmevia.android.tablet.widget.MessageWidget;
import com.zenmevia.android.tablet.widget.MessageWidgetConfigureActivity;
import com.zenmevia.server.MessagingServer;
import com.zenmevia.server.ServerState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

/**
 * The home-screen widgets: placed and configured as a launcher does, they show what the app has
 * loaded, follow new messages, and open the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class WidgetTest
{
    /**
     * Sender addresses for incoming messages; the assertions expect the app to show them under the
     * contact names of the seed account.
     */
    private static final String MAX = "+436641112233";
    private static final String JULIA = "+4915112345678";

    /**
     * Every activity that start builds, in start order; closeTheApp ends them newest first and
     * then empties the list.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /**
     * Set only by tests that keep the socket service running so that messages reach the app live;
     * it stays null otherwise, and closeTheApp destroys it only when set.
     */
    private ServiceController<SocketConnectionService> socket;
    /** Widget ids are never given twice: the service keeps a widget's factory while the process lives. */
    private static int nextWidgetId = 1;
    /** The factories the home screen has bound, by widget id. */
    private final Map<Integer, IRemoteViewsFactory> factories = new HashMap<>();
    /**
     * Pre-incremented by pushNewMessage, so within one test the first push carries id "1" and each
     * later push a new id.
     */
    private int eventId;
    /**
     * Created in startServer before each test and stopped in stopServer after the app is closed.
     */
    private MessagingServer server;

    /** What the user does on a widget's configure screen before tapping OK. */
    private interface Choice
    {
        /**
         * Runs on the configure activity after setup and before OK is clicked; place passes null
         * when the defaults are wanted, and an exception here fails the test.
         */
        void make(Activity configure) throws Exception;
    }

    @Before
    public void startServer() throws Exception
    {
        server = Session.startServer();
    }

    @After
    public void stopServer()
    {
        // The screens and socket end first, while the server still runs to answer them.
        closeTheApp();
        server.stop();
    }

    @Test
    public void aConfiguredConversationWidgetListsTheConversationsAndANewMessageUpdatesIt() throws Exception
    {
        signIn();
        // With the app closed, the widget must show what the app had loaded, and later news can
        // only arrive by push.
        closeTheApp();
        int id = place(ConversationWidget.class, ConversationWidgetConfigureActivity.class, null);

        ListView list = showRows(id);
        // The seed account's two conversations, newest first, each row giving name, last message
        // and an empty date.
        assertEquals(2, list.getCount());
        assertEquals("Anna Berger\nGreat, see you there!\n", rowTexts(list, 0));
        assertEquals("Max Huber\nThanks for letting me know.\n", rowTexts(list, 1));

        server.receiveMessage(Session.MSISDN, JULIA, "Are you coming tonight?", ServerState.ORIGIN_SIM);
        // No socket runs in this test, so the push is what makes the app learn of the new message.
        pushNewMessage(JULIA);

        // The header's unread count; it is read again from the manager after the push.
        assertEquals("1", text(widgets().getViewFor(id), R.id.unread));
        // Calling showRows again reuses the bound factory and has it reload, which is how the
        // third conversation appears.
        list = showRows(id);
        assertEquals(3, list.getCount());
        // A row with unread messages carries the count between the name and the text.
        assertEquals("Julia Wagner\n1\nAre you coming tonight?\n", rowTexts(list, 0));
    }

    /** The widget's screens are an entry of their own: back closes them instead of keeping the task. */
    @Test
    public void tappingAConversationOrComposeInTheWidgetOpensIt() throws Exception
    {
        signIn();
        closeTheApp();
        int id = place(ConversationWidget.class, ConversationWidgetConfigureActivity.class, null);
        ListView list = showRows(id);

        // Position 1 is the second row, the conversation with the sender whose message is checked
        // below.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        // No activity is running yet, so null is passed; follow returns the last activity that the
        // click started.
        Activity shown = follow(null, 500);

        assertTrue(shown.getClass().getName(), shown instanceof WidgetConversationListActivity);
        // Gives the window focus as a visible screen has, then allows time for the messages to
        // load.
        shown.getWindow().getDecorView().dispatchWindowFocusChanged(true);
        Screen.settle(2000);
        String messages = Screen.texts(shown.findViewById(R.id.message_list));
        assertTrue(messages, messages.contains("Thanks for letting me know."));
        // Only the tapped conversation is shown, not the other seed conversation.
        assertFalse(messages, messages.contains("Great, see you there!"));
        // A full key press, down then up, is sent so that the back handling runs.
        shown.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shown.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(shown.isFinishing());

        // The view is fetched again from the manager before the compose button is clicked.
        widgets().getViewFor(id).findViewById(R.id.compose).performClick();
        shown = follow(null, 500);
        assertTrue(shown.getClass().getName(), shown instanceof WidgetComposeMessageActivity);
    }

    @Test
    public void theMessageWidgetShowsTheLatestMessageAndOpensItsConversation() throws Exception
    {
        signIn();
        // The socket stays up here, so new messages reach the app without a push.
        socket = Session.runSocket();
        int id = place(MessageWidget.class, MessageWidgetConfigureActivity.class, null);

        server.receiveMessage(Session.MSISDN, JULIA, "Are you coming tonight?", ServerState.ORIGIN_SIM);
        Screen.settle(1500);
        View widget = widgets().getViewFor(id);
        assertEquals("Julia Wagner", text(widget, R.id.name));
        assertEquals("Are you coming tonight?", text(widget, R.id.message));

        server.receiveMessage(Session.MSISDN, MAX, "Call me back", ServerState.ORIGIN_SIM);
        Screen.settle(1500);
        widget = widgets().getViewFor(id);
        assertEquals("Max Huber", text(widget, R.id.name));
        assertEquals("Call me back", text(widget, R.id.message));
        // Both received messages are unread, so the count is 2 while the newer one is shown.
        assertEquals("2", text(widget, R.id.unread));

        // The app is closed first so that the tap starts the conversation screen from nothing.
        closeTheApp();
        widget.findViewById(R.id.message).performClick();
        Activity shown = follow(null, 500);
        shown.getWindow().getDecorView().dispatchWindowFocusChanged(true);
        Screen.settle(2000);
        assertTrue(shown.getClass().getName(), shown instanceof WidgetConversationListActivity);
        String messages = Screen.texts(shown.findViewById(R.id.message_list));
        assertTrue(messages, messages.contains("Call me back"));
    }

    /** The read button marks the message read on the server and steps to the next unread one. */
    @Test
    public void theReadButtonMarksTheMessageReadAndShowsTheOlderUnreadOne() throws Exception
    {
        signIn();
        socket = Session.runSocket();
        int id = place(MessageWidget.class, MessageWidgetConfigureActivity.class, null);
        server.receiveMessage(Session.MSISDN, JULIA, "Are you coming tonight?", ServerState.ORIGIN_SIM);
        // The id the server gives this message is kept to check its read flag after the tap.
        int fromMax = server.receiveMessage(Session.MSISDN, MAX, "Call me back", ServerState.ORIGIN_SIM);
        Screen.settle(1500);
        assertEquals("Call me back", text(widgets().getViewFor(id), R.id.message));

        widgets().getViewFor(id).findViewById(R.id.read).performClick();
        Screen.settle(1500);

        // Checked on the server's own record, not on what the app shows.
        assertTrue(serverMessage(fromMax).read);
        View widget = widgets().getViewFor(id);
        assertEquals("Julia Wagner", text(widget, R.id.name));
        assertEquals("Are you coming tonight?", text(widget, R.id.message));
        // One unread message remains after the newer one is marked read.
        assertEquals("1", text(widget, R.id.unread));
    }

    /** A message widget set to one contact shows that contact's message, not a newer one. */
    @Test
    public void aMessageWidgetSetToOneContactShowsOnlyItsMessages() throws Exception
    {
        signIn();
        socket = Session.runSocket();
        int id = place(MessageWidget.class, MessageWidgetConfigureActivity.class, new Choice()
        {
            @Override
            public void make(Activity configure) throws Exception
            {
                Screen.clickPreference(configure, "content");
                Screen.settle(1000);
                // Contact rows show the name and then the number, each line ending in a newline as
                // Screen.texts joins them.
                chooseRow(((MaterialDialog) ShadowDialog.getLatestDialog()).getListView(), "Max Huber\n" + MAX + "\n");
                assertEquals("Max Huber", Screen.preference(configure, "content").getSummary());
            }
        });
        // The chosen contact's message comes first and a newer one from someone else follows, so
        // showing the newest message would fail the check.
        server.receiveMessage(Session.MSISDN, MAX, "Call me back", ServerState.ORIGIN_SIM);
        server.receiveMessage(Session.MSISDN, JULIA, "Are you coming tonight?", ServerState.ORIGIN_SIM);
        Screen.settle(1500);

        View widget = widgets().getViewFor(id);
        assertEquals("Max Huber", text(widget, R.id.name));
        assertEquals("Call me back", text(widget, R.id.message));
    }

    /** The theme chosen for one widget is that widget's own; another stays light. */
    @Test
    public void theDarkThemeChosenForOneWidgetAppliesToThatWidgetOnly() throws Exception
    {
        signIn();
        closeTheApp();
        int dark = place(ConversationWidget.class, ConversationWidgetConfigureActivity.class, new Choice()
        {
            @Override
            public void make(Activity configure) throws Exception
            {
                Screen.clickPreference(configure, "theme");
                AlertDialog themes = (AlertDialog) ShadowDialog.getLatestDialog();
                chooseRow(themes.getListView(), configure.getString(R.string.widget_theme_dark) + "\n");
                assertEquals(configure.getString(R.string.widget_theme_dark), Screen.preference(configure, "theme").getSummary());
            }
        });
        // Placed with no choice, so it keeps the default light theme and shows that the dark
        // setting is held per widget id.
        int light = place(ConversationWidget.class, ConversationWidgetConfigureActivity.class, null);

        assertEquals(View.VISIBLE, widgets().getViewFor(dark).findViewById(R.id.headerDark).getVisibility());
        assertEquals(View.GONE, widgets().getViewFor(dark).findViewById(R.id.headerLight).getVisibility());
        // Rows follow the theme too: only the dark widget's first row shows the dark divider.
        assertEquals(View.VISIBLE, showRows(dark).getChildAt(0).findViewById(R.id.dividerDark).getVisibility());
        assertEquals(View.GONE, widgets().getViewFor(light).findViewById(R.id.headerDark).getVisibility());
        assertEquals(View.VISIBLE, widgets().getViewFor(light).findViewById(R.id.headerLight).getVisibility());
        assertEquals(View.GONE, showRows(light).getChildAt(0).findViewById(R.id.dividerDark).getVisibility());
    }

    private static ShadowAppWidgetManager widgets()
    {
        // The shadow through which ids are bound and each widget's current view is read; the tests
        // fetch the view again after every change.
        return shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
    }

    /**
     * The home screen places a widget: it binds a new id to the provider and starts the provider's
     * configure activity with it, where the user makes a choice and taps OK; the widget stays when
     * the result is OK and names the id.
     */
    private int place(Class<?> provider, Class<? extends Activity> configureActivity, Choice choice) throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        // Post-increment on a static counter, so the first widget placed in the process gets id 1
        // and the next gets 2, even across tests.
        int id = nextWidgetId++;
        widgets().bindAppWidgetId(id, new ComponentName(app, provider));
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setComponent(new ComponentName(app, configureActivity))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        // setup() takes the configure activity through creation to a resumed screen, as launching
        // it would.
        Activity configure = Robolectric.buildActivity(configureActivity, intent).setup().get();
        if (choice != null) {
            choice.make(configure);
        }
        configure.findViewById(R.id.ok).performClick();
        // Time for the click's work before the result is checked.
        Screen.settle(300);
        ShadowActivity result = shadowOf(configure);
        assertTrue(configure.isFinishing());
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        // The default -1 can never equal a placed id, since ids start at 1, so a missing extra
        // fails here.
        assertEquals(id, result.getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        // The provider must already have given the widget its first view.
        assertNotNull(widgets().getViewFor(id));
        return id;
    }

    /**
     * A conversation widget's list as the home screen shows it: it binds the service that the
     * list names (once), has its factory load the data and lays out the rows the factory makes.
     */
    private ListView showRows(int id) throws Exception
    {
        ListView list = widgets().getViewFor(id).findViewById(R.id.conversations);
        // Bound only once per id; later calls reuse the factory, so its state carries over.
        IRemoteViewsFactory bound = factories.get(id);
        if (bound == null) {
            Intent intent = ((RemoteViewsAdapter) list.getAdapter()).getRemoteViewsServiceIntent();
            ConversationWidgetService service = Robolectric.buildService(ConversationWidgetService.class, intent).create().get();
            // onBind gives the binder of a service in the same process; asInterface turns it into
            // the factory interface.
            bound = IRemoteViewsFactory.Stub.asInterface(service.onBind(intent));
            factories.put(id, bound);
        }
        final IRemoteViewsFactory factory = bound;
        // Reloads the data before any count or row is read; without it a second call would show
        // the old rows.
        factory.onDataSetChanged();
        // Replaces the widget's RemoteViewsAdapter, so the rows come straight from the factory.
        list.setAdapter(new BaseAdapter()
        {
            @Override
            public int getCount()
            {
                try {
                    return factory.getCount();
                } catch (RemoteException e) {
                    // Adapter methods cannot throw checked exceptions, so the binder exception is
                    // wrapped to fail the test.
                    throw new IllegalStateException(e);
                }
            }

            @Override
            public Object getItem(int position)
            {
                return null;
            }

            @Override
            public long getItemId(int position)
            {
                try {
                    return factory.getItemId(position);
                } catch (RemoteException e) {
                    throw new IllegalStateException(e);
                }
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                try {
                    // Each call builds a new view from the factory's RemoteViews, and convertView
                    // is not reused.
                    return factory.getViewAt(position).apply(parent.getContext(), parent);
                } catch (RemoteException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        // A fixed 400 by 800 pixel measure and layout makes the ListView create child rows; before
        // layout, getChildAt finds none, and rows beyond the height are not created.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 800);
        return list;
    }

    /** The texts of a shown row, without its date. */
    private static String rowTexts(ListView list, int position)
    {
        // The row must already be laid out by showRows, or getChildAt returns null.
        View row = list.getChildAt(position);
        ((TextView) row.findViewById(R.id.date)).setText("");
        return Screen.texts(row);
    }

    private static String text(View view, int id)
    {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Taps the row of a dialog's list that shows these texts. */
    private static void chooseRow(ListView rows, String texts)
    {
        for (int i = 0; i < rows.getCount(); i++) {
            // Builds a fresh view for each row from the adapter, so rows that are not laid out can
            // still be matched; the first match is clicked.
            View row = rows.getAdapter().getView(i, null, rows);
            if (texts.equals(Screen.texts(row))) {
                rows.performItemClick(row, i, rows.getItemIdAtPosition(i));
                Screen.settle(200);
                return;
            }
        }
        // Reached only when no row's texts equal the given string exactly, trailing newline
        // included.
        throw new AssertionError("no row " + texts);
    }

    private ServerState.Message serverMessage(int messageId)
    {
        // The same lock that Payments takes to change an account, so reading the list does not
        // overlap such changes.
        synchronized (server) {
            for (ServerState.Message m : server.getAccount(Session.MSISDN).messages) {
                // Matches the id returned by receiveMessage.
                if (m.messageId == messageId) {
                    return m;
                }
            }
        }
        throw new AssertionError("no message " + messageId);
    }

    /** Signs in with the seed account on the login screen, as a user does. */
    private Activity signIn() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent goes through start, and follow then picks up whatever the first screen
        // starts.
        Activity login = follow(start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())), 500);
        // Signs in with country code AT, the national number and the shared test password.
        Session.signIn(login, "AT", "0660 1234567", Session.PASSWORD);
        // A longer wait here, because signing in needs the server's answer before the next screen
        // starts.
        Activity list = follow(login, 3000);
        list.getWindow().getDecorView().dispatchWindowFocusChanged(true);
        Screen.settle(1500);
        return list;
    }

    /** Starts the activity an intent names (an alias's target), as the system would. */
    private Activity start(Intent intent) throws Exception
    {
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo;
        // An activity-alias has no class of its own, so its targetActivity names the class to
        // build; for a plain activity, targetActivity is null and its own name is used.
        String name = info.targetActivity != null ? info.targetActivity : info.name;
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                Class.forName(name).asSubclass(Activity.class), intent).setup();
        // Recorded so that closeTheApp can end it.
        screens.add(screen);
        return screen.get();
    }

    /** Follows the activities that each started activity starts, and returns the last. */
    private Activity follow(Activity activity, long millis) throws Exception
    {
        // The wait comes first so that the activity has made its start requests before the queue
        // is read.
        Screen.settle(millis);
        Intent next;
        // getNextStartedActivity removes each intent it returns, so the loop ends when no started
        // activity starts another; the activity passed in is returned if nothing was started.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            activity = start(next);
            Screen.settle(millis);
        }
        return activity;
    }

    /** The user leaves: every screen goes through pause, stop and destroy, and the socket ends. */
    private void closeTheApp()
    {
        // Newest first, as a back stack unwinds.
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
        screens.clear();
        if (socket != null) {
            socket.destroy();
            socket = null;
        }
        // Time for the work that shutting down starts.
        Screen.settle(500);
    }

    /** The push the server sends for a new message from an address; the app acts on it. */
    private void pushNewMessage(String from)
    {
        Bundle data = new Bundle();
        // A new event id on every push, as distinct events would carry.
        data.putString("eventId", Integer.toString(++eventId));
        data.putString("collapse_key", "NewMessageEvent");
        data.putString("badgeCount", "1");
        data.putString("title", from);
        // A newly built and created service receives the message directly, as the push service
        // would hand it over.
        Robolectric.buildService(FcmMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        Screen.settle(2000);
    }
}
