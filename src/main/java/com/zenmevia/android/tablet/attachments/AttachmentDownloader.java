/*
 * Fetches attachment data over URL connections and records the result in the attachments database.
 * downloadFile streams the body into a file in the app cache directory under a name that does not
 * clash and stays inside that directory, stores the file Uri, and broadcasts a media scan.
 * downloadPreview reads the whole preview body into memory and stores it as the preview image.
 * Both log failures and return false instead of throwing.
 */
package com.zenmevia.android.tablet.attachments;

import android.content.Intent;
import android.net.Uri;

import com.zenmevia.android.tablet.App;
import com.zenmevia.android.tablet.data.Attachment;
import com.zenmevia.android.tablet.db.AttachmentsDb;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class AttachmentDownloader
{ 
  public static boolean downloadFile(Attachment attachment)
  {
    Uri uri = null;
    try
    {
      URL url = new URL(attachment.getUrl());
      URLConnection connection = url.openConnection();
      
      // Closed in the finally block, so the stream is released whether saving succeeds or throws.
      InputStream is = null;
      try
      {
        is = connection.getInputStream();
        uri = saveAttachment(attachment.getFileName(), is);
      }
      finally
      {
        if (is != null)
        {
          is.close();
        }
      }

      // A null Uri means the target name was rejected or writing failed, and nothing is saved to
      // the database.
      if (uri == null)
      {
        return false;
      }
      attachment.setUri(uri);
      AttachmentsDb.saveAttachment(attachment);
    }
    catch (Exception e)
    {
      App.error("failed to download attachment", e);
      return false;
    }

    // let the media scanner pick up the new file
    try
    {
      Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
      intent.setData(uri);
      App.getContext().sendBroadcast(intent);
    }
    catch (Exception ignore)
    {
    }
    return true;
  }
  
  public static boolean downloadPreview(Attachment attachment)
  {
    try
    {
      URL url = new URL(attachment.getPreviewImageUrl());

      URLConnection conn = url.openConnection();
      InputStream is = null;
      try
      {
        is = (InputStream)conn.getContent();

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int bytes;
        // The loop stops when read returns 0 or -1, and the whole body is held in memory.
        while ((bytes = is.read(buf, 0, buf.length)) > 0)
        {
          baos.write(buf, 0, bytes);
        }
        attachment.setPreviewImage(baos.toByteArray());
        AttachmentsDb.saveAttachment(attachment);
      }
      finally
      {
        if (is != null)
        {
          is.close();
        }
      }
      return true;
    }
    catch (Exception e)
    {
      App.error("failed to create preview image", e);
      return false;
    }
  }

  // appends a counter before the extension until an unused name is found
  private static File getTargetFile(String fileName)
  {
    // For "photo.jpg" already present, the candidates are "photo-1.jpg", "photo-2.jpg" and so on
    // up to "photo-99.jpg", which is returned whether or not it exists. A name without an
    // extension does not match the pattern, so every candidate equals the original name.
    int num = 1;
    File file = new File(App.getContext().getCacheDir(), fileName);
    while (file.exists() && num < 100)
    {
      String newFileName = fileName.replaceFirst("\\.[^\\.]+$", "-" + num + "$0");
      num++;
      file = new File(App.getContext().getCacheDir(), newFileName);
    }
    // Returns null when the name resolves outside the cache directory, for example through "../"
    // segments.
    return isInsideDir(App.getContext().getCacheDir(), file) ? file : null;
  }

  private static boolean isInsideDir(File dir, File file)
  {
    try
    {
      // The trailing separator makes a sibling directory sharing the prefix, such as "cache2" next
      // to "cache", fail the check.
      String dirPath = dir.getCanonicalPath() + File.separator;
      return file.getCanonicalPath().startsWith(dirPath);
    }
    catch (IOException e)
    {
      return false;
    }
  }

  private static Uri saveAttachment(String filename, InputStream is)
  {
    Uri uri = null;

    File file = getTargetFile(filename);
    if (file != null && is != null)
    {
      // Creates directories when the accepted name contains subdirectories under the cache
      // directory.
      file.getParentFile().mkdirs();
      OutputStream fos = null;
      try
      {
        fos = new FileOutputStream(file);
        byte[] buffer = new byte[1024];
        int read;
        while ((read = is.read(buffer)) > 0)
        {
          fos.write(buffer, 0, read);
        }
        // The Uri is built only after a successful close; on any error the partly written file is
        // deleted and null is returned.
        fos.close();

        uri = Uri.fromFile(file);
      }
      catch (Exception e)
      {
        App.error("failed to save file", e);
        if (fos != null)
        {
          try
          {
            fos.close();
          }
          catch (IOException ignore)
          {
          }
        }
        file.delete();
      }
    }
    return uri;
  }
}
