/*
 * Robolectric tests of calls on a landscape tablet configuration, run against a MessagingServer
 * that is started and signed into before each test. Every test reaches the call log through
 * openCallLog. It launches the app, records the call badge's text, clicks the badge and starts the
 * socket service, which stopServer later destroys. The tests then change calls on the server side
 * or press controls in the app. They check the log, the active calls panel, the popup, the control
 * screen and the server's call and message lists.
 */
package com.zenmevia.android.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.ActionBarContextView;

import com.afollestad.materialdialogs.MaterialDialog;

import com.zenmevia.android.tablet.activity.CallControlActivity;
import com.zenmevia.android.tablet.activity.CallListActivity;
import com.zenmevia.android.tablet.activity.CallPopupActivity;
import com.zenmevia.android.tablet.cache.CallsCache;
import com.zenmevia.android.tablet.net.socket.SocketConnectionService;
import com.zenmevia.server.MessagingServer;
import com.zenmevia.server.ServerState;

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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The call log, calls started through the user's phone, and the popup of an incoming call. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land")
public class CallsTest
{
    /**
     * The addresses of the account's two seed calls, which the first test expects to find in the
     * log.
     */
    private static final String ANNA = "+436609876543";
    private static final String MAX = "+436641112233";

    private MessagingServer server;
    /**
     * Set by openCallLog and destroyed in stopServer; it stays null only if a test failed before
     * openCallLog reached the service.
     */
    private ServiceController<SocketConnectionService> socketService;
    private View callBadge;
    /**
     * The badge's trimmed text just before openCallLog clicked it.
     */
    private String unreadBefore;

    @Before
    public void startServer() throws Exception
    {
        server = Session.startServer();
        Session.signIn();
    }

    @After
    public void stopServer()
    {
        // The socket service is stopped first and given 200 ms to finish, and only then is the
        // server stopped.
        if (socketService != null) {
            socketService.destroy();
            Screen.settle(200);
        }
        server.stop();
    }

    @Test
    public void theCallLogShowsTheServersCallsAndDeletingOneRemovesIt() throws Exception
    {
        Activity calls = openCallLog();
        String texts = Screen.texts(calls.getWindow().getDecorView());
        assertTrue(texts, texts.contains(MAX) && texts.contains(ANNA));
        // the badge counted the missed call; opening the log marks it read here and on the server
        assertEquals("1", unreadBefore);
        // The badge text is empty once the log is open.
        assertEquals("", Screen.texts(callBadge).trim());
        assertTrue(serverCall(MAX).read);

        ListView list = calls.findViewById(android.R.id.list);
        // Checking ANNA's row starts the contextual action mode, whose delete item removes that
        // call.
        list.setItemChecked(rowOf(list, ANNA), true);
        Screen.settle(200);
        actionModeItem(calls, R.id.delete).performClick();
        Screen.settle(1000);

        // The server keeps only MAX's call, and the log no longer shows ANNA.
        assertEquals(1, server.getAccount(Session.MSISDN).calls.size());
        assertEquals(MAX, server.getAccount(Session.MSISDN).calls.get(0).address);
        texts = Screen.texts(calls.getWindow().getDecorView());
        assertFalse(texts, texts.contains(ANNA));
    }

    @Test
    public void pullingAtTheEndOfALongLogFetchesTheNextPage() throws Exception
    {
        // 2 seed calls and 30 more: the first page holds 25
        for (int i = 0; i < 30; i++) {
            Thread.sleep(2); // a phone's calls do not share a millisecond
            // Each added call rings and ends at once; the numbers run from +436640000010 for i = 0
            // to +436640000039 for i = 29.
            server.setCallStatus(Session.MSISDN, server.incomingCall(Session.MSISDN, "+4366400000" + (10 + i)), ServerState.CALL_ENDED);
        }
        Activity calls = openCallLog();
        ListView list = calls.findViewById(android.R.id.list);
        // Only the first page is loaded: 25 call rows out of 32.
        assertEquals(25, callRows(list));

        // scrolled to the end
        for (int i = 0; i < 10 && list.canScrollVertically(1); i++) {
            list.scrollListBy(list.getHeight());
        }
        // The drag is sent to the list's parent; a dy of -400 moves the finger 400 px up from the
        // middle.
        pull((View) list.getParent(), -400);
        Screen.settle(2000);

        // After the next page loads, all 32 calls are listed, ANNA's seed call among them.
        assertEquals(32, callRows(list));
        String texts = Screen.texts(calls.getWindow().getDecorView());
        assertTrue(texts, texts.contains(ANNA));
    }

    @Test
    public void aCallStartedHereReachesTheServerAndHangingUpEndsIt() throws Exception
    {
        Activity calls = openCallLog();
        View initCall = calls.findViewById(R.id.initCall);
        ((TextView) initCall.findViewById(R.id.address)).setText(ANNA);
        // Asks for a call to ANNA; the app keeps a pending call whose request id requestId reads.
        initCall.findViewById(R.id.call).performClick();
        Screen.settle(1000);

        // the phone dials
        int callId = server.answerCallRequest(Session.MSISDN, requestId(), 0);
        ServerState.Call call = serverCall(ANNA, callId);
        // The call on the server is outgoing.
        assertFalse(call.incoming);
        Screen.settle(1000);

        View activeCalls = calls.findViewById(R.id.activeCalls);
        // While the call lasts the active calls panel is shown; hanging up ends the call on the
        // server and hides the panel.
        assertEquals(View.VISIBLE, activeCalls.getVisibility());
        activeCalls.findViewById(R.id.hangup).performClick();
        Screen.settle(1000);
        assertEquals(ServerState.CALL_ENDED, call.status);
        assertEquals(View.GONE, activeCalls.getVisibility());
    }

    /** A suggestion is picked, then a number typed over it: the typed number is dialled. */
    @Test
    public void aNumberTypedOverAPickedSuggestionIsTheOneCalled() throws Exception
    {
        Session.open(); // the contacts are synced
        Activity calls = openCallLog();
        View initCall = calls.findViewById(R.id.initCall);
        AutoCompleteTextView address = initCall.findViewById(R.id.address);
        address.setText("Max");
        // Gives the suggestions time to fill from the synced contacts before the dropdown opens.
        Screen.settle(1000);
        address.showDropDown();
        Screen.settle(200);
        // The suggestions live in the latest popup window, not in the activity's view tree.
        ListView suggestions = Screen.find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        suggestions.performItemClick(suggestions.getChildAt(0), 0, suggestions.getItemIdAtPosition(0));
        // Picking the suggestion puts the contact's name into the field.
        assertEquals("Max Huber", address.getText().toString());

        address.setText(ANNA);
        initCall.findViewById(R.id.call).performClick();
        Screen.settle(1000);

        // serverCall throws unless the server has a call to ANNA under the returned id, so this
        // line checks that the typed number was dialled.
        serverCall(ANNA, server.answerCallRequest(Session.MSISDN, requestId(), 0));
    }

    @Test
    public void aCallThePhoneCannotStartIsDroppedWithANotice() throws Exception
    {
        Activity calls = openCallLog();
        View initCall = calls.findViewById(R.id.initCall);
        ((TextView) initCall.findViewById(R.id.address)).setText(ANNA);
        initCall.findViewById(R.id.call).performClick();
        Screen.settle(1000);
        // The pending call shows in the panel before the phone answers.
        assertEquals(View.VISIBLE, calls.findViewById(R.id.activeCalls).getVisibility());

        // the phone does not dial in time
        server.answerCallRequest(Session.MSISDN, requestId(), 1);
        Screen.settle(1000);

        // The pending call is dropped from the cache, the panel hides and a toast shows
        // call_init_failed_text.
        assertTrue(CallsCache.getInstance().getActiveCalls().isEmpty());
        assertEquals(View.GONE, calls.findViewById(R.id.activeCalls).getVisibility());
        assertEquals(calls.getString(R.string.call_init_failed_text), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anIncomingCallOpensThePopupAndRejectingItReachesTheServer() throws Exception
    {
        openCallLog();
        // The returned id links the server's call to the one the popup shows.
        int callId = server.incomingCall(Session.MSISDN, ANNA);
        Activity popup = popup();
        String texts = Screen.texts(popup.getWindow().getDecorView());
        assertTrue(texts, texts.contains(ANNA));

        // Dismissing goes through the control screen; afterwards the server has the call as missed
        // and the popup is finishing.
        control(popup, R.id.dismiss);

        ServerState.Call call = serverCall(ANNA, callId);
        assertEquals(ServerState.CALL_MISSED, call.status);
        assertTrue(popup.isFinishing());
    }

    @Test
    public void thePopupClosesWhenThePhoneStopsRinging() throws Exception
    {
        openCallLog();
        int callId = server.incomingCall(Session.MSISDN, ANNA);
        Activity popup = popup();

        // Ending the ringing on the server side is enough; nothing in the app is pressed.
        server.setCallStatus(Session.MSISDN, callId, ServerState.CALL_MISSED);
        Screen.settle(1000);

        assertTrue(popup.isFinishing());
    }

    /** A second call reaches the open popup, then the screen turns: the popup stays with the second call. */
    @Test
    public void thePopupKeepsTheNewerCallOverARotation() throws Exception
    {
        openCallLog();
        // The first call's popup is built with setup from the intent the app started, so the test
        // holds its controller.
        server.incomingCall(Session.MSISDN, ANNA);
        Screen.settle(1000);
        ActivityController<CallPopupActivity> popup = Robolectric.buildActivity(CallPopupActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        int second = server.incomingCall(Session.MSISDN, MAX);
        Screen.settle(1000);
        // The second call's intent reaches the same popup through newIntent, not through a new
        // activity.
        popup.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Turning to portrait runs a configuration change on that popup, which afterwards shows
        // MAX only.
        RuntimeEnvironment.setQualifiers("+port");
        popup.configurationChange();
        String texts = Screen.texts(popup.get().getWindow().getDecorView());
        assertTrue(texts, texts.contains(MAX) && !texts.contains(ANNA));

        // Ending the second call closes the popup.
        server.setCallStatus(Session.MSISDN, second, ServerState.CALL_MISSED);
        Screen.settle(1000);
        assertTrue(popup.get().isFinishing());
    }

    @Test
    public void answeringByMessageRejectsTheCallAndSendsTheChosenText() throws Exception
    {
        openCallLog();
        int callId = server.incomingCall(Session.MSISDN, ANNA);
        Activity popup = popup();

        Activity control = control(popup, R.id.respondMessage);
        // Choosing to answer by message has already marked the call missed, before any text is
        // picked.
        assertEquals(ServerState.CALL_MISSED, serverCall(ANNA, callId).status);
        MaterialDialog chooser = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The first of the app's canned replies, which clicking the first list item below selects.
        String text = control.getResources().getStringArray(R.array.call_respond_messsages)[0];
        ListView items = chooser.getListView();
        items.performItemClick(items.getChildAt(0), 0, items.getItemIdAtPosition(0));
        Screen.settle(2000);

        // sent becomes true if any outgoing message to ANNA has exactly the chosen text.
        boolean sent = false;
        for (ServerState.Message m : server.getAccount(Session.MSISDN).messages) {
            sent |= !m.incoming && ANNA.equals(m.address) && text.equals(m.message);
        }
        assertTrue(sent);
    }

    /** The launcher's screen, then the call log through the toolbar's call badge. */
    private Activity openCallLog() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Follows from the launcher intent to the conversation list within 1 s.
        Activity list = Screen.follow(Screen.start(launch), 1000);
        // the window gains focus, as on a device
        list.onWindowFocusChanged(true);
        Screen.settle(1000);
        callBadge = list.findViewById(R.id.callLog);
        // The badge text before the click, which the first test compares with "1".
        unreadBefore = Screen.texts(callBadge).trim();
        callBadge.performClick();
        // Follows from the list to the call log within 1.5 s.
        Activity calls = Screen.follow(list, 1500);
        assertTrue(calls.getClass().getName(), calls instanceof CallListActivity);
        // The socket service is started only once the log is open, and its controller is kept for
        // stopServer.
        socketService = Session.runSocket();
        return calls;
    }

    private static int callRows(ListView list)
    {
        int rows = 0;
        // Counts over every adapter item, not just the visible rows, and skips items that are not
        // Call objects.
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof com.zenmevia.android.tablet.data.Call) {
                rows++;
            }
        }
        return rows;
    }

    /** A finger drags over a view by dy pixels from its middle and lets go. */
    private static void pull(View view, int dy)
    {
        // All four events share the down time t and start at the view's centre. With a dy of -400
        // the moves reach y - 40 and then y - 400, 50 ms apart, and the finger lifts there.
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y + dy / 10f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** The popup that the app opened for a ringing call. */
    private static Activity popup() throws Exception
    {
        Screen.settle(1000);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The null check comes first, so a missing intent fails this assertion with its text
        // rather than with a NullPointerException.
        assertTrue(String.valueOf(next), next != null && next.getComponent().getClassName().equals(CallPopupActivity.class.getName()));
        return Screen.start(next);
    }

    /** Presses a button of the popup; the control screen it opens acts once its window has focus. */
    private static Activity control(Activity popup, int button) throws Exception
    {
        popup.findViewById(button).performClick();
        Intent next = shadowOf(popup).getNextStartedActivity();
        assertEquals(CallControlActivity.class.getName(), next.getComponent().getClassName());
        // The control screen is built with setup, given window focus and then 1 s to act.
        Activity control = Robolectric.buildActivity(CallControlActivity.class, next).setup().windowFocusChanged(true).get();
        Screen.settle(1000);
        return control;
    }

    /** The request id the server gave to the call this app asked the phone to start. */
    private static int requestId()
    {
        // Reads the first active call, which must be a PendingCall; any other type fails with a
        // ClassCastException.
        return (int) ((CallsCache.PendingCall) CallsCache.getInstance().getActiveCalls().get(0)).getRequestId();
    }

    private static int rowOf(ListView list, String address)
    {
        // Returns the adapter position of the first Call with that address, for use with
        // setItemChecked.
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof com.zenmevia.android.tablet.data.Call
                    && address.equals(((com.zenmevia.android.tablet.data.Call) item).getAddress())) {
                return i;
            }
        }
        throw new AssertionError("no row of " + address);
    }

    /** An item of the contextual action bar that the list's selection opened. */
    private static View actionModeItem(Activity activity, int id)
    {
        ActionBarContextView bar = Screen.find(activity.getWindow().getDecorView(), ActionBarContextView.class);
        return bar.findViewById(id);
    }

    private ServerState.Call serverCall(String address)
    {
        // An id of 0 matches any call with the address.
        return serverCall(address, 0);
    }

    /** The account's call with the address (and the id, unless 0). */
    private ServerState.Call serverCall(String address, int callId)
    {
        for (ServerState.Call call : server.getAccount(Session.MSISDN).calls) {
            // The first matching call in the account's list is returned; if none matches, an
            // AssertionError is thrown.
            if (call.address.equals(address) && (callId == 0 || call.callId == callId)) {
                return call;
            }
        }
        throw new AssertionError("no server call of " + address);
    }
}
