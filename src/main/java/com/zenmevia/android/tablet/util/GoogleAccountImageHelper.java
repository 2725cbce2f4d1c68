/*
 * Keeps one account avatar bitmap as user_image.png in the app's files directory, loaded either
 * from that file or from a URL. getGoogleAccountImage decodes the file directly when allowed.
 * Otherwise an AsyncImageRetriever downloads and decodes the image on a background thread. It
 * hands the bitmap to a wrapping callback that writes it as PNG before passing it on. The caller's
 * callback receives null when the download, the decoding or the save fails.
 */
package com.zenmevia.android.tablet.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.zenmevia.android.tablet.App;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class GoogleAccountImageHelper {

  public static void deleteGoogleAccountImage(Context context) {
    File filesDir = context.getFilesDir();
    File avatarLocation = new File(filesDir, "user_image.png");
    if (avatarLocation.exists()) {
      boolean deleted = avatarLocation.delete();
      if (!deleted) App.debug("deletion of google avatar failed");
    }
  }

  public static Bitmap getCachedAccountImage(Context context) {
    File filesDir = context.getFilesDir();
    File avatarLocation = new File(filesDir, "user_image.png");

    if (avatarLocation.exists()) {
      // decodeFile returns null if the file cannot be decoded, so callers must handle null even
      // when the file exists.
      return BitmapFactory.decodeFile(avatarLocation.getAbsolutePath());
    } else {
      return null;
    }
  }

  public static void getGoogleAccountImage(Context context, String imageUriStr, boolean reloadImage, final ImageFetchedCallback callback) {
    File filesDir = context.getFilesDir();
    final File avatarLocation = new File(filesDir, "user_image.png");

    // In this branch the callback runs synchronously on the calling thread, before the method
    // returns.
    if (!reloadImage && avatarLocation.exists()) {
      callback.onImageFetched(BitmapFactory.decodeFile(avatarLocation.getAbsolutePath()));
    } else {
      // The wrapper runs from onPostExecute. Saving the file and calling the caller's callback
      // therefore happen on the thread that delivers AsyncTask results.
      AsyncImageRetriever asyncImageRetriever = new AsyncImageRetriever(new ImageFetchedCallback() {
        @Override
        public void onImageFetched(Bitmap image) {
          // download or decoding failed, nothing to save
          if (image == null) {
            callback.onImageFetched(null);
            return;
          }
          try {
            App.debug("saving google avatar to: " + avatarLocation.getAbsolutePath());
            FileOutputStream fos = new FileOutputStream(avatarLocation.getAbsolutePath());
            try {
              // PNG is lossless, so the quality argument 100 has no effect.
              image.compress(Bitmap.CompressFormat.PNG, 100, fos);
            } finally {
              fos.close();
            }
            callback.onImageFetched(image);
          } catch (IOException e) {
            App.error("error at saving google avatar", e);
            callback.onImageFetched(null);
          }
        }
      });
      asyncImageRetriever.execute(imageUriStr);
    }
  }

  public interface ImageFetchedCallback {
    void onImageFetched(Bitmap image);
  }

  public static class AsyncImageRetriever extends AsyncTask<String, Void, Bitmap> {
    private ImageFetchedCallback callback;
    public AsyncImageRetriever(ImageFetchedCallback callback) {
      this.callback = callback;
    }
    /**
     * Only the first URL is used. A malformed URL throws an IOException subclass and so ends in
     * the same null result.
     */
    protected Bitmap doInBackground(String... urls) {
      String uriStr = urls[0];
      try {
        URL url = new URL(uriStr);
        InputStream is = url.openStream();
        try {
          return BitmapFactory.decodeStream(is);
        } finally {
          is.close();
        }
      } catch (IOException e) {
        App.error("error at retrieving google avatar", e);
        return null;
      }
    }
    protected void onPostExecute(Bitmap result) {
      super.onPostExecute(result);
      callback.onImageFetched(result);
    }
  }
}
