/*
 * Marks an attachment key as a file key, whose getType returns the static TYPE, 0.
 */
package com.zenmevia.android.tablet.attachments;

public class FileAttachmentKey extends AttachmentKey {

  public static int TYPE = 0;
  
  public FileAttachmentKey(String attachmentKey) {
    super(attachmentKey);
  }

  @Override
  public int getType() {
    return TYPE;
  }
}
