/*
 * Robolectric tests of image attachments on a landscape tablet configuration, with native graphics
 * so that bitmaps really encode and decode. Before each test a fresh MessagingServer is started
 * and the session is signed in, and after each test the server is stopped. One test picks a
 * generated 40x30 red PNG through the attachment menu and sends it with text. It then finds the
 * server message that ends in the attachment key and checks that the stored bytes decode to the
 * same picture. The other test seeds a two-image attachment and receives a message linking it,
 * then waits for the row to show the green preview instead of the link.
 */
package com.zenmevia.android.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.zenmevia.android.lib.tablet.R;
import com.zenmevia.android.tablet.attachments.AttachmentType;
import com.zenmevia.android.tablet.view.MessageView;
import com.zenmevia.server.MessagingServer;
import com.zenmevia.server.ServerState;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;

/** Attachments: a picked image uploaded with the message, and a received one shown by its preview. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land")
public class AttachmentTest
{
    /**
     * The contact number as a long for addAttachment; the incoming message's sender is this number
     * with a leading plus.
     */
    private static final long ANNA = 436609876543L;

    /**
     * Replaced in every test by startServer.
     */
    private MessagingServer server;

    /**
     * Android's URLConnection has no content handlers for images, so getContent() gives the
     * stream there (AttachmentDownloader reads previews that way); the host JVM's image handlers
     * would give an image producer. A factory stays for the life of the JVM.
     */
    @BeforeClass
    public static void contentAsOnAndroid()
    {
        try {
            // The factory ignores the MIME type it is given, so every content type, images
            // included, comes back as the connection's open input stream, which the reader then
            // owns.
            URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
                @Override
                public Object getContent(URLConnection connection) throws IOException
                {
                    return connection.getInputStream();
                }
            });
        } catch (Error alreadySet) {
            // set by an earlier test class
        }
    }

    @Before
    public void startServer() throws Exception
    {
        // A fresh server for each test, so messages and uploads from one test never reach another;
        // the sign-in happens only after the server has started.
        server = Session.startServer();
        Session.signIn();
    }

    @After
    public void stopServer()
    {
        // JUnit runs this even when the test failed, so no server outlives its test.
        server.stop();
    }

    @Test
    public void aPickedImageIsUploadedWithTheMessageAndShown() throws Exception
    {
        Activity list = Session.open();
        Screen.select(list, "Anna Berger");
        list.findViewById(R.id.addAttachment).performClick();
        // Picks the image entry of the popup menu that the attach button opened.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.menu_attach_image, 0);
        ShadowActivity.IntentForResult pick = shadowOf(list).getNextStartedActivityForResult();
        // The picker is asked for with GET_CONTENT, and the request code is the image type's id,
        // which is the code the result comes back under.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals(AttachmentType.IMAGE.id, pick.requestCode);
        // A real PNG in the app's cache directory plays the picked file; its 40x30 size and red
        // fill are checked again after the upload.
        File image = new File(list.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(png(40, 30, Color.RED));
        }
        // Answers the picker with RESULT_OK and the file's Uri as data, then gives the app 1.5 s
        // to load the file into a draft.
        shadowOf(list).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        Screen.settle(1500);

        View draft = list.findViewById(R.id.draftAttachment);
        assertNotNull(draft);
        assertEquals(View.VISIBLE, draft.findViewById(R.id.image).getVisibility());
        ((EditText) list.findViewById(R.id.editor)).setText("A photo");
        list.findViewById(R.id.send).performClick();

        // the message goes out once the upload is done, with the attachment's key
        String url = list.getString(R.string.attachment_base_url);
        // Polls up to 100 times, 100 ms apart, so for about 10 s, for a message whose body is the
        // text, a newline, the base URL and the key. For example, the body "A photo\n" + url +
        // "k1" gives the key "k1".
        String key = null;
        for (int i = 0; i < 100 && key == null; i++) {
            Screen.settle(100);
            synchronized (server) {
                for (ServerState.Message m : server.getAccount(Session.MSISDN).messages) {
                    if (m.message.startsWith("A photo\n" + url)) {
                        key = m.message.substring(("A photo\n" + url).length());
                    }
                }
            }
        }
        assertNotNull("not on the server", key);
        // The bytes stored on the server under that key; null means no upload arrived.
        byte[] uploaded = server.getUploadedBytes(key, 1);
        assertNotNull(uploaded);
        // A decoded size of 40x30 and a red centre pixel at (20, 15) show the image went up
        // unscaled and unchanged.
        Bitmap stored = BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length);
        assertEquals(40, stored.getWidth());
        assertEquals(30, stored.getHeight());
        assertEquals(Color.RED, stored.getPixel(20, 15));

        Screen.settle(500);
        // Once the message is sent, the draft attachment view is removed from the screen.
        assertEquals(null, list.findViewById(R.id.draftAttachment));
        MessageView row = row(list, "A photo");
        // Exactly one preview sits in the row, and the link URL is not shown as text.
        ViewGroup previews = row.getAttachmentView().findViewById(R.id.previewMultimedias);
        assertEquals(1, previews.getChildCount());
        assertFalse(Screen.texts(row).contains(url));
    }

    @Test
    public void aReceivedAttachmentKeyShowsItsPreview() throws Exception
    {
        // Two images under one key, a 200x100 blue one and a 40x20 green one; the check below
        // expects the green one to be the preview.
        String key = server.addAttachment(ANNA, "beach.png", 2, png(200, 100, Color.BLUE), png(40, 20, Color.GREEN));
        // The incoming text ends with the same base URL plus the key, just as the sent message in
        // the first test does.
        server.receiveMessage(Session.MSISDN, "+" + ANNA, "Look at this\n"
                + RuntimeEnvironment.getApplication().getString(R.string.attachment_base_url) + key, 2);
        Activity list = Session.open();
        Screen.select(list, "Anna Berger");

        // the parts and the preview are fetched in the background
        ViewGroup previews = row(list, "Look at this").getAttachmentView().findViewById(R.id.previewMultimedias);
        // Waits up to about 10 s, looking the row up again each round because the list may replace
        // its row views while it loads.
        for (int i = 0; i < 100 && previews.getChildCount() == 0; i++) {
            Screen.settle(100);
            previews = row(list, "Look at this").getAttachmentView().findViewById(R.id.previewMultimedias);
        }
        assertFalse(Screen.texts(row(list, "Look at this")).contains(key));
        assertEquals(1, previews.getChildCount());
        // The first preview's centre pixel is green, so the second image is the one shown, not the
        // blue one.
        Bitmap preview = ((BitmapDrawable) ((ImageView) previews.getChildAt(0)).getDrawable()).getBitmap();
        assertEquals(Color.GREEN, preview.getPixel(preview.getWidth() / 2, preview.getHeight() / 2));
    }

    private static byte[] png(int width, int height, int color)
    {
        // ARGB_8888 filled with one colour; PNG is lossless, so the decoded pixels match that
        // colour exactly.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** The pane's row of the message whose text (without attachment links) starts so. */
    private static MessageView row(Activity list, String text)
    {
        // Only the list's attached child views are searched, so a message scrolled out of view is
        // not found and ends in the AssertionError below.
        ListView rows = list.findViewById(R.id.message_list).findViewById(R.id.list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // startsWith is used because the stored message text also holds the attachment link
            // after its first line.
            if (row instanceof MessageView && ((MessageView) row).getMessageObj().getMessage().startsWith(text)) {
                return (MessageView) row;
            }
        }
        throw new AssertionError("no message " + text);
    }
}
