/*
 * Holds a string key paired with a type number that subclasses supply, and toString joins them as
 * type, dash, key, so type 1 with key "abc" gives "1-abc".
 */
package com.zenmevia.android.tablet.attachments;

public abstract class AttachmentKey
{
  private String key = null;
  
  public AttachmentKey(String key)
  {
    this.key = key;
  }
  
  public abstract int getType();
  
  public String getAttachmentKey()
  {
    return this.key;
  }
  
  @Override
  public String toString()
  {
    return getType() + "-" + getAttachmentKey();
  }
}
