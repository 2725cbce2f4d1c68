/*
 * Lists attachment kinds with fixed numeric ids; from maps a stored id back to its constant and
 * returns null for an id matching none, such as 3.
 */
package com.zenmevia.android.tablet.attachments;

public enum AttachmentType
{
  MISC_FILE(0), IMAGE(1), TAKE_PHOTO(2);

  public final int id;

  private AttachmentType(int id)
  {
    this.id = id;
  }

  public static AttachmentType from(int id)
  {
    if (id == IMAGE.id)
    {
      return IMAGE;
    }
    else if (id == TAKE_PHOTO.id)
    {
      return TAKE_PHOTO;
    }
    else if (id == MISC_FILE.id)
    {
      return MISC_FILE;
    }
    
    return null;
  }
}
