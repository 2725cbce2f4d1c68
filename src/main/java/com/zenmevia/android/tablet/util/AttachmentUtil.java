/*
 * Handles picking, preparing and parsing message attachments. addNewAttachment launches a picker
 * or the camera, using the attachment type id as the request code. getAttachmentUriFromIntent
 * turns the result into a URI, and createAttachment wraps that URI and hands it to
 * updateAttachment. On a background thread, updateAttachment resolves the name, MIME type and
 * size, then either downscales an image into a temp file and builds a thumbnail, or checks other
 * files against MAX_FILE_SIZE. It reports the outcome through AttachmentUpdateListener.
 * filterAttachmentKeys works on message text: it collects attachment and YouTube keys and strips
 * the attachment links. Several static fields read resources and external storage when the class
 * loads, so the App context must be ready first.
 */
package com.zenmevia.android.tablet.util;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.zenmevia.android.lib.tablet.R;
import com.zenmevia.android.tablet.App;
import com.zenmevia.android.tablet.attachments.AttachmentKey;
import com.zenmevia.android.tablet.attachments.AttachmentType;
import com.zenmevia.android.tablet.attachments.FileAttachmentKey;
import com.zenmevia.android.tablet.attachments.YoutubeAttachmentKey;
import com.zenmevia.android.tablet.data.Attachment;
import com.zenmevia.android.theme.activity.ToolbarActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AttachmentUtil {

    public static final String ATTACHMENT_BASE_URL = App.getContext().getResources().getString(R.string.attachment_base_url);

    /** The Constant ATTACHMENT_PATTERN (begins with newline or end of line used by SMS PROXY). */
    private static final Pattern ATTACHMENT_PATTERN = Pattern.compile("\n?" + ATTACHMENT_BASE_URL + "(?!download)([a-zA-Z0-9]+) *", Pattern.MULTILINE);

    /** The Constant the youtube pattern. */
    private static final Pattern YOUTUBE_PATTERN = Pattern.compile("youtube.com/[^ ]*[\\?&]v=([a-zA-Z0-9\\-_]+)", Pattern.MULTILINE);

    /**
     * App-specific external pictures directory. The camera's temporary capture file lives here.
     */
    private static final String sdPath = App.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath();

    /** The Constant CAMERA_TMP_FILE. */
    private static final String CAMERA_TMP_FILE = sdPath + "/.tmp.jpg";

    /** The Constant MAX_FILE_SIZE. */
    public static final int MAX_FILE_SIZE = App.getContext().getResources().getInteger(R.integer.max_attachment_size);

    /**
     * Both callbacks are invoked on updateAttachment's background thread, not on the UI thread.
     */
    public interface AttachmentUpdateListener {
        void onAttachmentUpdated(final Attachment att);

        // errorId can be a general message/alert resource or an attachment specific one
        void onAttachmentFailed(final Attachment att, int errorId);
    }

    /** helper class to store Mediastore data */
    private static class MediaStoreData {
        /**
         * Filled from the MediaStore SIZE, DISPLAY_NAME and MIME_TYPE columns in
         * getMediaStoreData.
         */
        long size;
        String filename;
        String mimeType;
    }

    /**
     * Adds the new attachment.
     * 
     * @param activity
     *            the activity
     * @param type
     *            the type
     */
    public static void addNewAttachment(final Activity activity, final AttachmentType type) {
        // For TAKE_PHOTO, i stays null because the camera intent is started from the permission
        // callback. That path therefore also writes the debug log below.
        Intent i = null;
        
        switch (type) {
        case IMAGE:
            i = new Intent(Intent.ACTION_GET_CONTENT);
            i.setType("image/*");
            break;
        case MISC_FILE:
            i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            break;
        case TAKE_PHOTO:
            // The camera starts only once storage permission is granted, and the callback ignores
            // grants for any other permission.
            PermissionUtil.checkStoragePermission(activity, new ToolbarActivity.PermissionGrantedCallback() {
                
                @Override
                public void onPermissionGranted(String permission) {
                    if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                        Intent intent;
                        intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        Uri cameraUri = Uri.parse("file://" + CAMERA_TMP_FILE);
                        if (Build.VERSION.SDK_INT < 24) {
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                        }
                        else {
                            File file = new File(cameraUri.getPath());
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file));
                        }
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // The type id doubles as the request code, so the result handler can map
                        // it back to the AttachmentType.
                        startActivityForResult(activity, intent, type.id);
                    }
                }
            });
            break;
        }
        
        if (i != null) {
            startActivityForResult(activity, i, type.id);
        } else {
            App.debug("attaching files: intent was null for type: " + type);
        }
    }
    
    /**
     * Copy and resize image.
     * 
     * @param att
     *            the att
     * @return true: attachment has been successfully resized
     */
    public static boolean copyAndResizeImage(Attachment att) {
        // The external cache directory can be null, for example with storage unmounted. The method
        // then returns false and leaves the attachment untouched.
        File cacheFolder = App.getContext().getExternalCacheDir();
        boolean success = false;

        if (cacheFolder != null) {
            OutputStream os = null;
            try {
                // A null suffix gives the temp file a ".tmp" extension and a name starting with
                // "att".
                final File tmpFile = File.createTempFile("att", null, cacheFolder);
                // The orientation is read from the original before shrinking and then applied to
                // the shrunk bitmap, so the saved copy keeps the intended rotation.
                int orientation = ImageUtil.getImageOrientation(App.getContext(), att.getUri());
                Bitmap bmp = ImageUtil.shrinkImage(App.getContext(), att.getUri(), 960, false);
                bmp = ImageUtil.rotateImage(bmp, orientation);
                
                os = new FileOutputStream(tmpFile);
                // PNG stays PNG, where the quality value is ignored because the format is
                // lossless. Every other type is written as JPEG at quality 85.
                if ("image/png".equalsIgnoreCase(att.getMimeType())) {
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
                } else {
                    bmp.compress(Bitmap.CompressFormat.JPEG, 85, os);
                }
                // Recycling after compression frees the bitmap's pixel memory, and the bitmap
                // cannot be used afterwards.
                bmp.recycle();

                // update attachment uri
                final Uri newUri = Uri.parse("file://" + tmpFile.getAbsolutePath());
                // From here on the attachment points at the resized copy instead of the picked
                // original.
                att.setUri(newUri);

                try {
                    // update attachment filesize
                    ParcelFileDescriptor fd = App.getContext().getContentResolver().openFileDescriptor(newUri, "r");
                    // If reading the size fails, the attachment keeps its previous size, but the
                    // resize still counts as successful.
                    att.setFileSize((int) fd.getStatSize());
                    fd.close();
                } catch (Exception e) {
                    // ignore
                }
                success = true;
            } catch (Exception ex) {
                App.error("failed to copy and resize image", ex);
                // Any exception before the URI swap leaves the attachment's URI unchanged, so a
                // false result means it still refers to the original.
                success = false;
            } finally {
                try {
                    if (os != null) {
                        os.close();
                    }
                } catch (Exception e) {
                    // ignore close exception
                }
            }
        }
        return success;
    }

    /**
     * Creates the attachment.
     * 
     * @param attKey
     *            the att key
     * @param attachmentType
     *            the attachment type
     * @param uri
     *            the uri
     * @param listener
     *            the listener
     * @return the attachment
     */
    public static Attachment createAttachment(String attKey, AttachmentType attachmentType, Uri uri, AttachmentUpdateListener listener) {
        Attachment att = new Attachment();
        // The attachment type is always FileAttachmentKey.TYPE. The attachmentType argument is
        // only passed on to updateAttachment.
        att.setAttachmentType(FileAttachmentKey.TYPE);
        att.setKey(attKey);
        att.setUri(uri);

        // Returns at once. Name, size, type id and preview are filled in later on a background
        // thread, and the listener reports when that is done.
        updateAttachment(attachmentType, att, listener);

        return att;
    }

    /**
     * Creates the attachment thumbnail.
     * 
     * @param att
     *            the att
     */
    public static void createAttachmentThumbnail(Attachment att) {
        Uri attUri = att.getUri();
        int orientation = ImageUtil.getImageOrientation(App.getContext(), attUri);
        // For images, updateAttachment calls this only after copyAndResizeImage, so the thumbnail
        // is read from the resized temp copy.
        Bitmap bmp = ImageUtil.shrinkImage(App.getContext(), attUri, 130, false);
        bmp = ImageUtil.rotateImage(bmp, orientation);
        
        try {
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();

            if ("image/png".equalsIgnoreCase(att.getMimeType())) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            } else {
                bmp.compress(Bitmap.CompressFormat.JPEG, 85, outStream);
            }
            
            // Both the encoded bytes and a drawable are kept. The drawable wraps the same bitmap,
            // which is why it is not recycled here.
            att.setPreviewImage(outStream.toByteArray());
            att.setPreviewDrawable(new BitmapDrawable(App.getContext().getResources(), bmp));
        } catch (Exception e) {
            App.error("failed to create thumbnail", e);
        }
    }

    /**
     * Filter attachment keys.
     * 
     * @param text
     *            the text
     * @return the text without attachment links
     */
    public static String filterAttachmentKeys(String text, List<AttachmentKey> attachmentKeys) {
        // Links are deleted from the builder while the matcher scans an unchanging copy of the
        // original. delOffset converts positions in the original into positions in the shrinking
        // builder.
        final StringBuilder stringBuilder = new StringBuilder(text);

        if (text.contains(ATTACHMENT_BASE_URL)) {
            final Matcher matcher = ATTACHMENT_PATTERN.matcher(stringBuilder.toString());

            int delOffset = 0;

            boolean found = matcher.find();
            while (found) {
                String key = matcher.group(1);
                FileAttachmentKey attKey = new FileAttachmentKey(key);
                // A null list means keys are only stripped, not collected, which is how
                // removeAttachmentLinks uses this method. Keys already in the list, compared by
                // equals, are not added twice.
                if (attachmentKeys != null && !attachmentKeys.contains(attKey)) {
                    attachmentKeys.add(attKey);
                }

                // Example: if the first match spans 2 to 10 (8 chars), delOffset becomes 8. A
                // second match at 14 to 20 in the original is then removed at 6 to 12 in the
                // builder.
                stringBuilder.replace(matcher.start() - delOffset, matcher.end() - delOffset, "");

                delOffset += matcher.group().length();

                found = matcher.find();
            }

        }

        // The check runs on the original text, but the matcher scans the builder after the
        // attachment links are gone. YouTube links are only collected and stay in the returned
        // text.
        if (text.contains("youtube.com/")) {
            final Matcher matcher = YOUTUBE_PATTERN.matcher(stringBuilder.toString());

            boolean found = matcher.find();
            while (found) {
                String key = matcher.group(1);
                YoutubeAttachmentKey attKey = new YoutubeAttachmentKey(key);
                if (attachmentKeys != null && !attachmentKeys.contains(attKey)) {
                    attachmentKeys.add(attKey);
                }

                found = matcher.find();
            }
        }

        return stringBuilder.toString();
    }


    /**
     * Gets the attachment uri from the selection intent.
     * 
     * @param attTpe
     *            the att tpe
     * @param data
     *            the data
     * @return the uri
     */
    public static Uri getAttachmentUriFromIntent(AttachmentType attTpe, Intent data) {
        Uri attachmentUri = null;
        
        // The fixed camera file is preferred. If it is missing, the newest image in the MediaStore
        // (ordered by DATE_ADDED descending) is used. The data intent is not read for photos.
        if (attTpe == AttachmentType.TAKE_PHOTO) {
            final File f = new File(CAMERA_TMP_FILE);
            if (f.exists()) {
                attachmentUri = Uri.fromFile(f);
            }
            else {
                Cursor cursor = App.getContext().getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[] { MediaStore.Images.ImageColumns._ID }, null, null,
                        MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");

                if (cursor.moveToFirst()) {
                    String imageId = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Images.ImageColumns._ID));
                    attachmentUri = Uri.withAppendedPath(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageId);
                }
                cursor.close();
            }
        }

        if (attTpe == AttachmentType.IMAGE || attTpe == AttachmentType.MISC_FILE) {
            // For picker results the URI comes from the returned intent, which therefore must be
            // non-null for these types.
            attachmentUri = data.getData();
        }

        return attachmentUri;
    }
    
    private static MediaStoreData getMediaStoreData(final Uri uri) {
        MediaStoreData data = null;
        try {
            final String filePathColumn[] = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DISPLAY_NAME };
            final Cursor cursor = App.getContext().getContentResolver().query(uri, filePathColumn, null, null, null);
            try {
                // No matching row leaves data null. The caller then falls back to the file
                // descriptor for the size and may fail for lack of a name.
                if(cursor != null && cursor.moveToFirst()) {
                    data = new MediaStoreData();
                    data.filename = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
                    data.mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE));
                    data.size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception ex) {
            App.error("failed to get data from mediastore", ex);
            // do not show any error here, let the parsing method fail
        }
        return data;
    }
    
    public static String removeAttachmentLinks(String message) {
        // Wraps filterAttachmentKeys with a null key list, so links are removed and no keys are
        // gathered. Null input returns null.
        if (message == null) {
            return null;
        }
        // remove all attachment links
        return filterAttachmentKeys(message, null);
    }

    /**
     * Starts the activity for result, falling back to a chooser if no activity is found.
     *
     * @param activity the activity
     * @param intent the intent
     * @param requestCode the request code
     */
    private static void startActivityForResult(final Activity activity, final Intent intent, final int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            // If no activity handles the intent directly, the same intent is retried inside a
            // system chooser with the same request code.
            activity.startActivityForResult(Intent.createChooser(intent, null), requestCode);
        }
    }

    /**
     * Update attachment.
     *
     * @param att the att
     * @param listener the listener
     */
    private static void updateAttachment(final AttachmentType attachmentType, final Attachment att, final AttachmentUpdateListener listener) {
        new Thread() {
            @Override
            public void run() {
                // This work may query content providers and decode images, so it runs on a
                // background thread.
                final Uri uri = att.getUri();
                
                if (uri != null) {
                    long filesize = 0;

                    // first try to get file name from uri last segment
                    String filename = uri.getLastPathSegment();
                    String mimeType = null;

                    if (filename == null || !filename.contains(".")) {
                        // get filename from content provider
                        final MediaStoreData data = getMediaStoreData(uri);
                        if(data != null) {
                            filename = data.filename;
                            mimeType = data.mimeType;
                            filesize = data.size;
                        }
                    }
                    
                    // A size of 0 means it is still unknown, so the size falls back to the stat of
                    // an opened file descriptor. If that also fails, the size stays 0.
                    if(filesize == 0) {
                        try {
                            // update attachment filesize
                            ParcelFileDescriptor fd = App.getContext().getContentResolver().openFileDescriptor(uri, "r");
                            filesize = fd.getStatSize();
                            fd.close();
                        } catch (Exception e) {
                            // ignore
                        }
                    }

                    // Both a name and a positive size are required. Otherwise the attachment fails
                    // with attachment_unable_to_add_file and onAttachmentUpdated is not called.
                    if (filename != null && filesize > 0) {
                        att.setFileName(filename);

                        // A MIME type from the MediaStore takes priority. Otherwise the
                        // attachment's own getMimeType result is used.
                        if (mimeType == null) {
                            mimeType = att.getMimeType();
                        }

                        // type ids: 1 = jpeg image, 2 = png image, 0 = other file
                        if (mimeType.equalsIgnoreCase("image/jpg") || mimeType.equalsIgnoreCase("image/jpeg")) {
                            att.setTypeId(1);
                        }
                        else if(mimeType.equalsIgnoreCase("image/png")) {
                            att.setTypeId(2);
                        }
                        else {
                            att.setTypeId(0);
                        }

                        // Images skip the size limit because they are re-encoded, and
                        // copyAndResizeImage records their new size. A failed resize reports
                        // unable_to_add_file and stops.
                        if(att.getTypeId() == 1 || att.getTypeId() == 2) {
                            // resize bitmap
                            if (copyAndResizeImage(att)) {
                                createAttachmentThumbnail(att);
                            } else {
                                if(listener != null) {
                                    listener.onAttachmentFailed(att, R.string.attachment_unable_to_add_file);
                                }
                                return;
                            }
                        }
                        else {
                            // Only a size strictly above the limit fails, so a file exactly
                            // MAX_FILE_SIZE bytes long is accepted.
                            if (filesize > MAX_FILE_SIZE) {
                                if(listener != null) {
                                    listener.onAttachmentFailed(att, R.string.exceed_message_size_limitation);
                                }
                                return;
                            }
                            // set new attachment filesize
                            att.setFileSize((int) filesize);
                        }
                    } else {
                        if(listener != null) {
                            listener.onAttachmentFailed(att, R.string.attachment_unable_to_add_file);
                        }
                        return;
                    }
                }

                // Also reached when the URI is null, in which case the listener hears success with
                // none of the fields filled in.
                if(listener != null) {
                    listener.onAttachmentUpdated(att);
                }
            }
        }.start();
    }

}
