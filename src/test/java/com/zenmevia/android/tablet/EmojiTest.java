/*
 * Checks in Robolectric, on a landscape tablet configuration, that emoji in text become EmojiSpan
 * images. It covers a received message shown in the message list and in the conversation list's
 * snippet, sequences of several code points passed straight to EmojiParser.addEmojiSpans, and the
 * emoji keyboard popup of the compose box. Each test gets its own MessagingServer, which is
 * stopped afterwards. The keyboard tests open the popup with openEmojiKeyboard and switch tabs,
 * then tapEmoji sends a touch down and up at the centre of a grid cell. textView and find walk the
 * view tree for the first text with a given prefix.
 */
package com.zenmevia.android.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenmevia.android.tablet.util.EmojiParser;
import com.zenmevia.android.tablet.util.EmojiSpan;
import com.zenmevia.server.MessagingServer;
import com.zenmevia.server.ServerState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Emoji shown as images in the lists and the compose box, and the emoji keyboard. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class EmojiTest
{
    private static final String MAX = "+436641112233";
    /**
     * This code point lies above U+FFFF, so as a Java String it is a surrogate pair of two chars.
     */
    private static final String GRIN = new String(Character.toChars(0x1f600));
    /**
     * U+FE0F, the variation selector the tests append after a character that is sent to be shown
     * as emoji.
     */
    private static final String VARIATION = "\ufe0f";

    private MessagingServer server;

    @Before
    public void startServer() throws Exception
    {
        server = Session.startServer();
    }

    @After
    public void stopServer()
    {
        server.stop();
    }

    @Test
    public void aMessageWithAnEmojiShowsItAsAnImage() throws Exception
    {
        // The message is delivered before sign-in, so it is already on the server when the lists
        // first load.
        server.receiveMessage(Session.MSISDN, MAX, "Good news " + GRIN + " see you", ServerState.ORIGIN_SIM);
        Activity list = Session.signInOnScreen();
        Screen.select(list, "Max Huber");

        // textView returns the first visible TextView under the message list whose text starts
        // with the prefix.
        Spanned message = (Spanned) textView(list.findViewById(R.id.message_list), "Good news ").getText();
        EmojiSpan[] spans = message.getSpans(0, message.length(), EmojiSpan.class);
        assertEquals(1, spans.length);
        // "Good news " is 10 chars, so the emoji's surrogate pair fills chars 10 and 11 and the
        // span ends at 12.
        assertEquals(10, message.getSpanStart(spans[0]));
        assertEquals(12, message.getSpanEnd(spans[0]));
        // and in the conversation list's snippet
        Spanned snippet = (Spanned) textView(list.findViewById(android.R.id.list), "Good news ").getText();
        assertEquals(1, snippet.getSpans(0, snippet.length(), EmojiSpan.class).length);
    }

    /** A flag (two code points) and a heart and a keycap sent with "show as emoji" are one image each. */
    @Test
    public void sequencesAndTheVariationSelectorMakeOneImage()
    {
        // Both code points lie above U+FFFF, so the flag takes 4 chars.
        String flag = new String(Character.toChars(0x1f1e9)) + new String(Character.toChars(0x1f1ea));
        // The chars fall as follows: "A " at 0–1, the flag at 2–5, a space at 6, the heart at 7
        // with its selector at 8, a space at 9, then "1" at 10, its selector at 11 and U+20E3 at
        // 12; the digits of the time must get no span.
        String text = "A " + flag + " \u2764" + VARIATION + " 1" + VARIATION + "\u20e3 at 12:30";
        Spanned spanned = EmojiParser.addEmojiSpans(RuntimeEnvironment.getApplication(), text);

        EmojiSpan[] spans = spanned.getSpans(0, spanned.length(), EmojiSpan.class);
        assertEquals(3, spans.length);
        // The test does not rely on the order of the spans, so each one is filed by its start:
        // below 7 is the flag, below 10 the heart, and any other start the keycap.
        int[][] ranges = new int[spans.length][];
        for (EmojiSpan span : spans) {
            int start = spanned.getSpanStart(span);
            ranges[start < 7 ? 0 : start < 10 ? 1 : 2] = new int[] { start, spanned.getSpanEnd(span) };
        }
        assertEquals(2, ranges[0][0]);
        assertEquals(6, ranges[0][1]);
        assertEquals(7, ranges[1][0]);
        assertEquals(9, ranges[1][1]);
        assertEquals(10, ranges[2][0]);
        assertEquals(13, ranges[2][1]);
    }

    /** A tablet with a keyboard attached: the emoji keyboard takes the room at the bottom. */
    @Test
    @Config(qualifiers = "w1280dp-h800dp-land-keysexposed-qwerty")
    public void choosingAnEmojiOnTheKeyboardPutsItIntoTheComposeBox() throws Exception
    {
        Activity list = Session.signInOnScreen();
        View keyboard = openEmojiKeyboard(list);
        keyboard.findViewById(R.id.emojiTab).performClick();
        Screen.settle(300);
        // Row 1, column 2 of the grid; in row-major order the check below expects index
        // emojisPerRow + 2 of EmojiParser.emojiSmiley.
        tapEmoji(keyboard, 1, 2);

        // The number of emoji per row is a resource integer, so it is read for the current
        // configuration rather than written into the test.
        int perRow = list.getResources().getInteger(R.integer.emojisPerRow);
        EditText editor = list.findViewById(R.id.message_list).findViewById(R.id.editor);
        assertEquals(EmojiParser.getEmojiText(list, EmojiParser.emojiSmiley[perRow + 2]), editor.getText().toString());
        // The whole inserted emoji gets exactly one span, however many chars its text takes.
        assertEquals(1, editor.getText().getSpans(0, editor.length(), EmojiSpan.class).length);
    }

    /** A smiley goes in as its text and is not kept; a chosen emoji comes first on the recent tab. */
    @Test
    @Config(qualifiers = "w1280dp-h800dp-land-keysexposed-qwerty")
    public void theRecentTabOffersTheEmojiChosenLast() throws Exception
    {
        Activity list = Session.signInOnScreen();
        View keyboard = openEmojiKeyboard(list);
        keyboard.findViewById(R.id.smileyTab).performClick();
        Screen.settle(300);
        // The first smiley inserts the text ":-)", which gets no span.
        tapEmoji(keyboard, 0, 0);
        keyboard.findViewById(R.id.emojiTab).performClick();
        Screen.settle(300);
        // Row 0, column 3 of the emoji tab, which is index 3 of emojiSmiley, as the check below
        // expects.
        tapEmoji(keyboard, 0, 3);
        keyboard.findViewById(R.id.recentlyTab).performClick();
        Screen.settle(300);
        // The first cell of the recent tab holds the emoji chosen just before, not the smiley, so
        // that emoji goes in a second time.
        tapEmoji(keyboard, 0, 0);

        String emoji = EmojiParser.getEmojiText(list, EmojiParser.emojiSmiley[3]);
        EditText editor = list.findViewById(R.id.message_list).findViewById(R.id.editor);
        assertEquals(":-)" + emoji + emoji, editor.getText().toString());
        // There are two spans, one for each emoji; the smiley's text has none.
        assertEquals(2, editor.getText().getSpans(0, editor.length(), EmojiSpan.class).length);
    }

    /** Taps the emoji button of the compose box; returns the emoji keyboard it shows. */
    private static View openEmojiKeyboard(Activity list)
    {
        list.findViewById(R.id.message_list).findViewById(R.id.addEmoji).performClick();
        Screen.settle(500);
        // The keyboard is shown in a PopupWindow; the application shadow returns the latest popup
        // shown, or null if there was none.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        return popup.getContentView();
    }

    /** A finger taps the emoji in a row and column of the keyboard's grid. */
    private static void tapEmoji(View keyboard, int row, int column)
    {
        View emojis = keyboard.findViewById(R.id.emojis);
        // The cell width is the grid's width divided evenly by emojisPerRow; the cell height comes
        // from the emoji_height dimension.
        int width = emojis.getWidth() / emojis.getResources().getInteger(R.integer.emojisPerRow);
        int height = emojis.getResources().getDimensionPixelSize(R.dimen.emoji_height);
        int[] location = new int[2];
        emojis.getLocationOnScreen(location);
        long t = SystemClock.uptimeMillis();
        // Down and up at the same time and at the same point make a tap, not a drag.
        for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
            // The finger aims at the cell's centre, column * width + width / 2 across and row *
            // height + height / 2 down, first in screen coordinates.
            MotionEvent event = MotionEvent.obtain(t, t, action, location[0] + column * width + width / 2f,
                    location[1] + row * height + height / 2f, 0);
            // Subtracting the grid's screen location gives coordinates local to the grid, which is
            // the frame dispatchTouchEvent on the grid works in.
            event.offsetLocation(-location[0], -location[1]);
            emojis.dispatchTouchEvent(event);
        }
        Screen.settle(300);
    }

    /** The first visible text view under a view whose text starts with a prefix. */
    private static TextView textView(View view, String prefix)
    {
        TextView found = find(view, prefix);
        if (found == null) {
            throw new AssertionError("no text " + prefix);
        }
        return found;
    }

    private static TextView find(View view, String prefix)
    {
        // The view itself is checked before its children, so the depth-first walk returns the
        // first match in child order.
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(prefix)) {
            return (TextView) view;
        }
        // Only visible groups are searched, so hidden panels are skipped; a TextView itself
        // matches whatever its visibility.
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), prefix);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
