/*
 * Treats the attachment key string as a YouTube video id and builds from it a thumbnail URL and a
 * watch-page URL; getType returns TYPE, 1.
 */
package com.zenmevia.android.tablet.attachments;

public class YoutubeAttachmentKey extends AttachmentKey {

  public static int TYPE = 1;
  
  public YoutubeAttachmentKey(String attachmentKey) {
    super(attachmentKey);
  }
  
  public String getPreviewUrl() {
    return String.format("http://img.youtube.com/vi/%s/1.jpg", getAttachmentKey());
  }
  
  public String getVideoUrl() {
    return String.format("http://www.youtube.com/watch?v=%s", getAttachmentKey());
  }
  
  @Override
  public int getType() {
    return TYPE;
  }
}
