/*
 * Shows the attachments of one message. setKeys loads a list per key from AttachmentsCache and
 * rebuilds the view: items with a preview drawable become clickable images in a flow layout, and
 * other non-YouTube items become name-and-size rows. Clicking an item opens it with an ACTION_VIEW
 * intent, passing file URIs through a FileProvider on API 24 and up. An item without a URI is
 * first checked for storage permission, then downloaded on a background thread and opened from the
 * UI thread. messageId is kept between calls to tell the cache whether the bound message changed.
 */
package com.zenmevia.android.tablet.view;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.zenmevia.android.lib.tablet.R;
import com.zenmevia.android.tablet.App;
import com.zenmevia.android.tablet.attachments.AttachmentDownloader;
import com.zenmevia.android.tablet.attachments.AttachmentKey;
import com.zenmevia.android.tablet.attachments.YoutubeAttachmentKey;
import com.zenmevia.android.tablet.cache.AttachmentsCache;
import com.zenmevia.android.tablet.data.Attachment;
import com.zenmevia.android.tablet.util.PermissionUtil;
import com.zenmevia.android.theme.activity.ToolbarActivity;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class MultimediaAttachmentsView extends LinearLayout implements View.OnClickListener {

    /**
     * Five density-independent pixels, converted once at class load and truncated: density 2.0
     * gives 10px and 1.5 gives 7px. It serves as the preview area's top padding and as both
     * arguments of each preview's layout params.
     */
    private static final int ATTACHMENT_PADDING = (int) (App.getContext().getResources().getDisplayMetrics().density * 5f);

    /**
     * Maps each key to its cached list. A list may be null, and updateView skips it.
     */
    private HashMap<AttachmentKey, List<Attachment>> attachments;
    private LinearLayout miscMultimedias;
    private View downloading;
    private View failed;
    private FlowLayout previewMultimedias;

    /**
     * -1 means no message is bound yet, so the first setKeys call reports a changed message to the
     * cache.
     */
    private long messageId = -1;

    public MultimediaAttachmentsView(Context context, AttributeSet attrs) {
        super(context, attrs);

        attachments = new HashMap<AttachmentKey, List<Attachment>>();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        previewMultimedias = (FlowLayout) findViewById(R.id.previewMultimedias);
        previewMultimedias.setPadding(0, ATTACHMENT_PADDING, 0, 0);
        miscMultimedias = (LinearLayout) findViewById(R.id.miscMultimedias);
        downloading = findViewById(R.id.downloading);
        failed = findViewById(R.id.failed);
    }

    /**
     * The third cache argument is true when the message differs from the previously bound one.
     * messageId is updated only after the loop, so that comparison sees the old value. Duplicate
     * keys collapse into one map entry.
     */
    public void setKeys(int type, long messageId, List<AttachmentKey> keys) {
        attachments.clear();
        for (AttachmentKey key : keys) {
            attachments.put(
                    key,
                    AttachmentsCache.getInstance().getAttachments(type, key,
                            this.messageId != messageId));
        }
        this.messageId = messageId;
        updateView();
    }

    /**
     * Rebuilds all child views from scratch on each call. Item order follows HashMap iteration,
     * not the order of the keys.
     */
    private void updateView() {
        miscMultimedias.removeAllViews();
        previewMultimedias.removeAllViews();
        failed.setVisibility(GONE);

        int count = 0;
        if (attachments != null) {
            for (List<Attachment> s : attachments.values()) {
                if (s != null) {
                    count += s.size();
                }
            }
        }
        // A total of zero items shows only the downloading indicator, whether the lists are empty
        // or all null.
        if (count == 0) {
            downloading.setVisibility(VISIBLE);
        } else {
            downloading.setVisibility(GONE);
            FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(ATTACHMENT_PADDING, ATTACHMENT_PADDING);

            LayoutInflater vi = LayoutInflater.from(getContext());
            for (AttachmentKey attachmentKey : attachments.keySet()) {
                if (attachments.get(attachmentKey) != null) {
                    for (Attachment attachment : attachments.get(attachmentKey)) {
                        // Any attachment with a non-zero error code turns on the failed indicator,
                        // while the others still render.
                        if (attachment.getErrorCode() == 0) {
                            Drawable d = attachment.getPreviewDrawable();
                            if (d != null) {
                                ImageView preview = new ImageView(getContext());
                                preview.setImageDrawable(d);
                                preview.setTag(attachment);
                                preview.setOnClickListener(this);
                                previewMultimedias.addView(preview, params);
                            } else {
                                // YouTube-type attachments without a preview are not listed at
                                // all.
                                if (attachment.getAttachmentType() != YoutubeAttachmentKey.TYPE) {
                                    View v = vi.inflate(R.layout.multimedia_attachment_item_view, miscMultimedias, false);
                                    TextView fileName = (TextView) v.findViewById(R.id.fileName);
                                    TextView fileSize = (TextView) v.findViewById(R.id.fileSize);

                                    fileName.setText(attachment.getFileName());
                                    // The size is shown in parentheses after the readable size
                                    // text.
                                    fileSize.setText("(" + attachment.getReadableFileSize() + ")");
                                    v.setTag(attachment);
                                    v.setOnClickListener(this);
                                    miscMultimedias.addView(v);
                                }
                            }
                        } else {
                            failed.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // Only views tagged with an Attachment in updateView react to clicks.
        if (tag instanceof Attachment) {
            openAttachment((Attachment) tag);
        }
    }

    /**
     * With a URI the attachment opens directly. Without one it is downloaded first, and a
     * successful download calls back here. The download path needs the view's context to be an
     * Activity.
     */
    private void openAttachment(final Attachment attachment) {
        if (attachment != null) {
            if (attachment.getUri() != null) {
                Context context = getContext();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Grants the receiving app read access to the content URI it is given.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // From API 24, passing a file URI to another app throws FileUriExposedException.
                // So the file is wrapped in a content URI from the provider whose authority is the
                // package name plus ".provider".
                if (Build.VERSION.SDK_INT >= 24 && attachment.getUri().getScheme().equals("file")) {
                    File f = new File(attachment.getUri().getPath());
                    Uri fileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", f);
                    intent.setDataAndType(fileUri, attachment.getMimeType());
                } else {
                    intent.setDataAndType(attachment.getUri(), attachment.getMimeType());
                }
                try {
                    // If no app handles the intent, the system chooser is shown instead. A
                    // SecurityException is swallowed, so nothing opens.
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // no activity for viewing the attachment found, show the standard
                    // selection list anyway
                    context.startActivity(Intent.createChooser(intent, null));
                } catch (SecurityException e) {
                    // no permission to open the attachment, ignored
                }
            } else {
                PermissionUtil.checkStoragePermission(
                        (Activity) getContext(),
                        new ToolbarActivity.PermissionGrantedCallback() {
                            @Override
                            public void onPermissionGranted(String permission) {
                                // The download starts only when the granted permission is write
                                // external storage.
                                if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                                    downloadAttachment(attachment);
                                }
                            }
                        });
            }
        }
    }

    private void downloadAttachment(final Attachment attachment) {
        // The dialog is indeterminate and cancelable. Cancelling it does not stop the thread, but
        // a dismissed dialog makes the thread skip reporting the result.
        final ProgressDialog progressDialog = ProgressDialog.show(getContext(),
                null, getContext().getString(R.string.multimedia_attachment_downloading),
                true, true);

        Thread downloadThread = new Thread() {
            @Override
            public void run() {
                final boolean downloadSuccess =
                        AttachmentDownloader.downloadFile(attachment);
                // isShowing is checked on the worker thread, before the result is posted.
                if (progressDialog.isShowing()) {
                    // post moves the dismissal, reopening and toast onto the UI thread, where
                    // views and dialogs must be touched. On success openAttachment runs again and
                    // opens the item if it now has a URI.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            if (downloadSuccess) {
                                openAttachment(attachment);
                            } else {
                                Toast.makeText(getContext(),
                                        getContext().getString(R.string.multimedia_attachments_download_failed),
                                        Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                    });
                }
            }
        };
        downloadThread.start();
    }
}
