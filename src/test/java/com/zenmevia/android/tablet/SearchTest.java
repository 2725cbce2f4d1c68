/*
 * Checks the tablet app's search flow in Robolectric against a local server that is started anew
 * for each test. The search helper opens the bar on the signed-in conversation list, sets the
 * searchable configuration read from the manifest, submits a query, and follows the activities it
 * starts to the results screen. Results are read as row texts with clock times stripped, as pane
 * texts, and as highlight spans. Suggestions are queried straight from the content provider that
 * the configuration names. One test stops the server before searching to see how a failed message
 * search is shown.
 */
package com.zenmevia.android.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.zenmevia.android.tablet.activity.SearchActivity;
import com.zenmevia.server.MessagingServer;
import com.zenmevia.server.ServerState;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The search bar of the conversation list, the search screen with its local (contact names) and
 * server (message texts) results, and the suggestions of the searchable configuration.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class SearchTest
{
    /**
     * ANNA's messages here come in with the friends origin and MAX's with the SIM origin.
     */
    private static final String ANNA = "+436609876543";
    private static final String MAX = "+436641112233";

    private MessagingServer server;

    @Before
    public void startServer() throws Exception
    {
        // A new server for each test, so messages added by one test do not show up in another's
        // results.
        server = Session.startServer();
    }

    @After
    public void stopServer()
    {
        // Stopping again after aFailedMessageSearchKeepsTheNameMatches has already stopped the
        // server is part of that test's path.
        server.stop();
    }

    /**
     * Both conversations are listed as partial results, newest hit first, with their counts; the
     * first is opened at once and shows its hit, and opening the other shows its two hits.
     */
    @Test
    public void aWordInTwoConversationsListsBothAndOpensTheirMessages() throws Exception
    {
        server.receiveMessage(Session.MSISDN, ANNA, "Lunch was lovely, thank you.", ServerState.ORIGIN_FRIENDS);
        // The 5 ms sleep keeps the two messages' times apart, so Max's later message sorts first
        // as the newest hit.
        Thread.sleep(5);
        server.receiveMessage(Session.MSISDN, MAX, "Lunch on Friday works for me.", ServerState.ORIGIN_SIM);
        Activity list = Session.signInOnScreen();

        Activity results = search(list, "lunch");
        assertTrue(results instanceof SearchActivity);
        // The title is the result title formatted with the query as typed.
        assertEquals(results.getString(R.string.search_result_title, "lunch"), ((SearchActivity) results).getSupportActionBar().getTitle());
        ListView rows = results.findViewById(android.R.id.list);
        // A messages header, then Max with one hit and Anna with two: her new message and the
        // earlier "Are we still on for lunch?".
        assertEquals(List.of(results.getString(R.string.search_result_header_messages),
                "Max Huber\n" + found(results, 1), "Anna Berger\n" + found(results, 2)), rowTexts(rows));

        // The first conversation opens on its own, so the pane already shows Max's hit; the query
        // "lunch" marks "Lunch", as it appears in the text, and the pick hint is hidden.
        String pane = Screen.texts(results.findViewById(R.id.message_list));
        assertTrue(pane, pane.contains("Lunch on Friday works for me."));
        assertEquals("Lunch", highlighted(results.findViewById(R.id.message_list), "Lunch on Friday works for me."));
        assertEquals(View.GONE, results.findViewById(R.id.select_result_hint).getVisibility());

        // After tapping Anna, the pane holds both of her lunch messages but neither her reply
        // without the word nor Max's message.
        tap(rows, "Anna Berger");
        pane = Screen.texts(results.findViewById(R.id.message_list));
        assertTrue(pane, pane.contains("Are we still on for lunch?"));
        assertTrue(pane, pane.contains("Lunch was lovely, thank you."));
        assertFalse(pane, pane.contains("Great, see you there!"));
        assertFalse(pane, pane.contains("Lunch on Friday works for me."));
    }

    @Test
    public void aQueryWithNoMatchShowsTheEmptyState() throws Exception
    {
        Activity results = search(Session.signInOnScreen(), "xyzzy");

        // With no hits, the list is empty, the empty state and pick hint show, and the message
        // pane is gone.
        assertEquals(0, ((ListView) results.findViewById(android.R.id.list)).getCount());
        assertEquals(View.VISIBLE, results.findViewById(R.id.no_conversations).getVisibility());
        assertEquals(View.VISIBLE, results.findViewById(R.id.select_result_hint).getVisibility());
        assertEquals(View.GONE, results.findViewById(R.id.message_list).getVisibility());
    }

    /**
     * The suggestions of the searchable configuration's provider offer earlier searches and contact
     * names; searching a name lists the contact's whole conversation.
     */
    @Test
    public void suggestionsOfferEarlierSearchesAndNamesThatFindTheirConversation() throws Exception
    {
        Activity list = Session.signInOnScreen();
        search(list, "lunch");

        // After one search, "lu" offers the earlier query and "hu" the contact whose name holds
        // it.
        assertEquals(List.of("lunch"), suggestions(list, "lu"));
        assertEquals(List.of("Max Huber"), suggestions(list, "hu"));

        Activity results = search(list, "Max Huber");
        ListView rows = results.findViewById(android.R.id.list);
        // A name match is listed under the conversations header, with the conversation's last
        // message as the row's second line.
        assertEquals(List.of(results.getString(R.string.search_result_header_conversations),
                "Max Huber\nThanks for letting me know."), rowTexts(rows));
        String pane = Screen.texts(results.findViewById(R.id.message_list));
        assertTrue(pane, pane.contains("The package arrived today."));
        assertTrue(pane, pane.contains("Thanks for letting me know."));
    }

    /** A word after a hyphen leaves out the names that it matches. */
    @Test
    public void suggestionsLeaveOutTheNamesThatAQueryExcludes() throws Exception
    {
        // "-hu" leaves Max out, so only the other two names come back, in this order.
        assertEquals(List.of("Anna Berger", "Julia Wagner"), suggestions(Session.signInOnScreen(), "-hu"));
    }

    @Test
    public void aQueryShorterThanTheThresholdIsRefused() throws Exception
    {
        Activity list = Session.signInOnScreen();
        // A one-letter query is below the threshold of 2 named in the alert: the results screen
        // finishes at once and the alert shows.
        Activity results = search(list, "a");

        assertTrue(results.isFinishing());
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertTrue(Screen.texts(alert.getWindow().getDecorView()).contains(list.getString(R.string.search_query_too_short, 2)));
    }

    /** Without the server the name matches still show, and an alert says the service is unavailable. */
    @Test
    public void aFailedMessageSearchKeepsTheNameMatches() throws Exception
    {
        Activity list = Session.signInOnScreen();
        // With the server stopped after sign-in, the name matches still list Anna, and the failed
        // message search raises the unavailable alert.
        server.stop();
        Activity results = search(list, "Anna");

        ListView rows = results.findViewById(android.R.id.list);
        assertEquals(List.of(results.getString(R.string.search_result_header_conversations),
                "Anna Berger\nGreat, see you there!"), rowTexts(rows));
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertTrue(Screen.texts(alert.getWindow().getDecorView()).contains(results.getString(R.string.alert_service_unavailable_text)));
    }

    private static String found(Context context, int count)
    {
        // The hit-count line of a row: count 2 gives the plural form with 2 filled in.
        return context.getResources().getQuantityString(R.plurals.search_partial_conversation_messages_found, count, count);
    }

    /** Each row's texts without its time, one string a row. */
    private static List<String> rowTexts(ListView rows)
    {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            StringBuilder b = new StringBuilder();
            for (String line : Screen.texts(rows.getChildAt(i)).split("\n")) {
                // Lines that are only a clock time, such as 9:05 or 12:30 PM, are dropped so the
                // expected rows don't depend on when the test runs; other lines are trimmed and
                // joined with newlines.
                if (!line.matches("\\d{1,2}:\\d\\d( [AP]M)?")) {
                    b.append(b.length() > 0 ? "\n" : "").append(line.trim());
                }
            }
            texts.add(b.toString());
        }
        return texts;
    }

    /** The part of a shown text that the search marks. */
    private static String highlighted(View root, String text)
    {
        TextView view = textView(root, text);
        Spanned spanned = (Spanned) view.getText();
        BackgroundColorSpan[] spans = spanned.getSpans(0, spanned.length(), BackgroundColorSpan.class);
        // Exactly one background span must mark the text; its start and end cut the marked part
        // out.
        assertEquals(1, spans.length);
        return spanned.subSequence(spanned.getSpanStart(spans[0]), spanned.getSpanEnd(spans[0])).toString();
    }

    private static TextView textView(View view, String text)
    {
        // Depth-first search for the first text view whose text contains the given text, or null
        // if there is none.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = textView(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void tap(ListView list, String text)
    {
        // Only the visible children are searched, by any text they contain; adding the first
        // visible position gives the click the adapter position, and no match fails the test.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Screen.texts(list.getChildAt(i)).contains(text)) {
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
                Screen.settle(1500);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Opens the list's search bar, types a query and submits it; returns the screen that shows. */
    private static Activity search(Activity list, String query) throws Exception
    {
        // Waiting after the click lets the search widget appear before it is looked up.
        list.findViewById(R.id.startSearch).performClick();
        Screen.settle(100);
        SearchView widget = list.findViewById(R.id.searchWidget);
        // The configuration is set from the manifest so that submitting can build the search
        // intent.
        widget.setSearchableInfo(searchableInfo(list));
        widget.setQuery(query, true);
        // setQuery with submit set sends the search, and follow walks to the screen it starts.
        return Screen.follow(list, 2000);
    }

    /**
     * What the search bar asks the suggestion provider that the searchable configuration names,
     * as its suggestion adapter does (that adapter stays idle here, since Robolectric reports every
     * window as gone); returns each row's search query.
     */
    private static List<String> suggestions(Context context, String typed) throws Exception
    {
        SearchableInfo searchable = searchableInfo(context);
        Uri uri = new Uri.Builder().scheme("content").authority(searchable.getSuggestAuthority())
                .appendPath(SearchManager.SUGGEST_URI_PATH_QUERY).build();
        List<String> queries = new ArrayList<String>();
        try (Cursor cursor = context.getContentResolver().query(uri, null, searchable.getSuggestSelection(), new String[] { typed }, null)) {
            while (cursor.moveToNext()) {
                queries.add(cursor.getString(cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_QUERY)));
            }
        }
        return queries;
    }

    /** What the system's search service reads from the search screen's searchable configuration. */
    private static SearchableInfo searchableInfo(Context context) throws Exception
    {
        ActivityInfo info = context.getPackageManager().getActivityInfo(
                new ComponentName(context, SearchActivity.class), PackageManager.GET_META_DATA);
        // getActivityMetaData is a hidden static method, so reflection calls it with the
        // activity's info, read with its meta-data, and user id 0.
        return (SearchableInfo) SearchableInfo.class
                .getMethod("getActivityMetaData", Context.class, ActivityInfo.class, int.class)
                .invoke(null, context, info, 0);
    }
}
