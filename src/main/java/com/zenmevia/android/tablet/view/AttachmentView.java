/*
 * FrameLayout whose context menus receive an AttachmentContextMenuInfo, a holder through which
 * menu handlers can read and set an Attachment.
 */
package com.zenmevia.android.tablet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.widget.FrameLayout;

import com.zenmevia.android.tablet.data.Attachment;

public class AttachmentView extends FrameLayout {

    public class AttachmentContextMenuInfo implements ContextMenu.ContextMenuInfo {

        private Attachment attachment = null;

        public Attachment getAttachment() {
            return attachment;
        }

        public void setAttachment(Attachment attachment) {
            this.attachment = attachment;
        }
    }

    public AttachmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
        // A new holder is made on every request, and its attachment is null until setAttachment is
        // called on it.
        return new AttachmentContextMenuInfo();
    }

}
