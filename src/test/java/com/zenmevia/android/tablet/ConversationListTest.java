/*
 * Drives the conversation list activity in Robolectric on a landscape tablet configuration,
 * against a MessagingServer that is started before each test and stopped after it, with the user
 * signed in before each test. Each test opens the list through open() and then reads its views.
 * row finds a conversation's name view, and isBold reads that view's spans to tell unread rows
 * apart. pull sends a synthetic drag to the SwipeRefreshLayout and then calls the layout's
 * listener by reflection. frames draws the window repeatedly so the drawer's slide advances.
 * Activities that clicks start are read back from the application shadow's queue of started
 * intents.
 */
package com.zenmevia.android.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenmevia.android.lib.tablet.R;
import com.zenmevia.android.tablet.activity.CallListActivity;
import com.zenmevia.android.tablet.activity.ComposeMessageActivity;
import com.zenmevia.android.tablet.activity.GeneralPreferencesActivity;
import com.zenmevia.android.tablet.cache.ConversationsCache;
import com.zenmevia.android.tablet.net.socket.SocketConnectionService;
import com.zenmevia.server.MessagingServer;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The conversation list: what a signed-in user sees first, its refresh, drawer and buttons. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land")
public class ConversationListTest
{
    /**
     * Reassigned before every test by startServer, so each test talks to the server it started.
     */
    private MessagingServer server;

    @Before
    public void startServer() throws Exception
    {
        server = Session.startServer();
        Session.signIn();
    }

    @After
    public void stopServer()
    {
        // JUnit runs this after every test, including a failing one, so no server outlives its
        // test.
        server.stop();
    }

    @Test
    public void showsTheServersConversationsWithNamesLastMessagesAndUnreadCounts() throws Exception
    {
        // The newest conversation opens beside the list and is read there; Anna's stays unread.
        server.receiveMessage(Session.MSISDN, "+4915112345678", "Are you coming tonight?", 0);
        // The message reaches the server before the list opens, so the first load of the list
        // already includes it.
        Activity list = open();

        // Each expected text below ends in a newline, so a longer text that only starts the same
        // way does not match.
        String texts = Screen.texts(list.getWindow().getDecorView());
        assertTrue(texts, texts.contains("Anna Berger\n"));
        assertTrue(texts, texts.contains("Great, see you there!\n"));
        assertTrue(texts, texts.contains("Max Huber\n"));
        assertTrue(texts, texts.contains("Thanks for letting me know.\n"));
        // The cache counts one unread message in total, because the newest conversation is read
        // where it opens.
        assertEquals(1, ConversationsCache.getInstance().getUnreadMessageCount());
        // Bold on the name marks an unread conversation; isBold finds it through a StyleSpan in
        // the name's text.
        assertTrue(isBold(row(list, "Anna Berger")));
        assertFalse(isBold(row(list, "Max Huber")));
    }

    @Test
    public void pullingToRefreshFetchesANewConversation() throws Exception
    {
        Activity list = open();
        // Without the live socket only a pull brings the new message.
        SocketConnectionService.stop();
        // This arrives after the list has loaded and the socket has stopped, so the list can learn
        // of it only through a pull.
        server.receiveMessage(Session.MSISDN, "+4915112345678", "Are you coming tonight?", 0);
        SwipeRefreshLayout swipe = list.findViewById(R.id.swipe_refresh_container);

        // A pull within ten seconds of the last update asks the server nothing.
        pull(swipe);
        // The spinner has cleared and the new message is still absent, which shows that the first
        // pull fetched nothing.
        Screen.settle(500);
        assertFalse(swipe.isRefreshing());
        assertFalse(Screen.texts(list.getWindow().getDecorView()).contains("Are you coming tonight?"));

        // Ten seconds pass, so the second pull comes after the window the comment above describes.
        Screen.settle(10000);
        pull(swipe);
        // This gives the fetch time to reach the server and the list time to redraw.
        Screen.settle(1500);

        assertFalse(swipe.isRefreshing());
        // The sender of the new message now has an unread row; row throws AssertionError if no
        // attached row shows that name.
        TextView julia = row(list, "Julia Wagner");
        assertTrue(isBold(julia));
        String texts = Screen.texts(list.getWindow().getDecorView());
        assertTrue(texts, texts.contains("Are you coming tonight?\n"));
    }

    @Test
    public void theDrawerOpensTheSettings() throws Exception
    {
        Activity list = open();
        Toolbar toolbar = list.findViewById(R.id.toolbar);
        // The toolbar's navigation button is found as the child whose content description equals
        // the toolbar's navigation content description.
        navigationButton(toolbar).performClick();
        // The drawer is drawn for 500 ms so that its slide runs and its rows are laid out before
        // they are read.
        frames(list, 500);

        ListView drawer = list.findViewById(R.id.drawerList);
        String texts = Screen.texts(drawer);
        assertTrue(texts, texts.contains(list.getString(R.string.drawer_menu_notifications)));
        // clickRow performs an item click, and Robolectric records the started intent rather than
        // starting the activity.
        clickRow(drawer, list.getString(R.string.drawer_menu_notifications));

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GeneralPreferencesActivity.class.getName(), next.getComponent().getClassName());
        // The intent carries the notifications category title as a resource id under
        // title_resource; getIntExtra returns 0 when the extra is missing, which fails the
        // comparison.
        assertEquals(R.string.preference_category_notifications_title, next.getIntExtra("title_resource", 0));
    }

    @Test
    public void theToolbarOpensTheCallLogAndTheFloatingButtonANewMessage() throws Exception
    {
        Activity list = open();
        // getNextStartedActivity removes and returns the oldest recorded intent, so the two checks
        // read the intents in the order of the clicks.
        list.findViewById(R.id.callLog).performClick();
        assertEquals(CallListActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        list.findViewById(R.id.newMessageButton).performClick();
        assertEquals(ComposeMessageActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /** The launcher's screen for the signed-in user: the conversation list. */
    private Activity open() throws Exception
    {
        Activity shown = Session.open();
        // Session.open returns whatever activity the launch ended on, so the test fails here if
        // sign-in left the app on another screen.
        assertEquals("ConversationListActivity", shown.getClass().getSimpleName());
        return shown;
    }

    /** The name view of the list row that shows a name. */
    private static TextView row(Activity list, String name)
    {
        // Only attached children are searched, so a row scrolled out of view is not found.
        ListView rows = list.findViewById(android.R.id.list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView view = rows.getChildAt(i).findViewById(R.id.name);
            // contentEquals compares with any CharSequence, including the Spanned text of a bold
            // name, without turning it into a String first.
            if (view != null && name.contentEquals(view.getText())) {
                return view;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static boolean isBold(TextView view)
    {
        // Plain String text carries no spans, so it counts as not bold.
        if (!(view.getText() instanceof Spanned)) {
            return false;
        }
        Spanned text = (Spanned) view.getText();
        // A bold span anywhere in the text counts; BOLD_ITALIC has a different style value and
        // does not match.
        for (StyleSpan span : text.getSpans(0, text.length(), StyleSpan.class)) {
            if (span.getStyle() == Typeface.BOLD) {
                return true;
            }
        }
        return false;
    }

    /** Robolectric draws no frames by itself: this draws the window for a while, so slides run. */
    private static void frames(Activity activity, long millis)
    {
        View window = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and createBitmap throws on a zero width
        // or height, so the window must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        // Each 16 ms step advances the main looper's clock and then draws once; 500 ms gives 32
        // steps (t = 0, 16, …, 496).
        for (long t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            window.draw(new Canvas(bitmap));
        }
    }

    private static View navigationButton(Toolbar toolbar)
    {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            // Children without a content description are skipped first; a null navigation
            // description simply fails to match, because equals is called on the child's
            // description.
            if (child.getContentDescription() != null
                    && child.getContentDescription().equals(toolbar.getNavigationContentDescription())) {
                return child;
            }
        }
        throw new AssertionError("no navigation button");
    }

    private static void clickRow(ListView list, String title)
    {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(R.id.itemTitle);
            if (view != null && title.contentEquals(view.getText())) {
                // The child index counts from the first visible row, so adding the first visible
                // position gives the adapter position, which also gives the item id sent with the
                // click.
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
                Screen.settle(100);
                return;
            }
        }
        throw new AssertionError("no drawer entry " + title);
    }

    /**
     * A finger drags down from the top of the list far enough to start a refresh. The layout calls
     * its listener when the spinner's settle animation ends; Robolectric draws no animation frames,
     * so the listener is called here once the gesture has started the refresh.
     */
    private static void pull(SwipeRefreshLayout swipe) throws Exception
    {
        long down = SystemClock.uptimeMillis();
        // The drag runs down the horizontal centre and starts 10 px from the top, where a downward
        // drag can begin a pull.
        float x = swipe.getWidth() / 2f;
        swipe.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 10, 0));
        // There are ten moves, 16 ms apart, each 60 px lower than the last, taking the finger from
        // y = 10 to y = 610, a 600 px drag.
        for (int i = 1; i <= 10; i++) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 16, MotionEvent.ACTION_MOVE, x, 10 + i * 60, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, x, 610, 0));
        // The release of the gesture is what sets isRefreshing; the listener call below only
        // stands in for the missing end of the animation.
        assertTrue(swipe.isRefreshing());
        // The listener is held in the private field mListener of SwipeRefreshLayout and is read by
        // reflection; getDeclaredField throws NoSuchFieldException if the library has no field by
        // that name.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }
}
