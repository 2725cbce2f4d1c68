/*
 * Turns image bytes or a Uri into square avatars, rotation angles, rotated bitmaps and
 * down-sampled bitmaps. The avatar methods decode a byte array and center-crop it with cropBitmap,
 * and getAvatar also scales it to a fixed density-based size. shrinkImage reads a Uri through
 * openStream twice, once for bounds and once for pixels, and passes the result to scaleImage. The
 * orientation lookups go from a Uri to MediaStore columns and fall back to the file's EXIF tag;
 * rotateImage applies the angle they return. rotateImage and scaleImage recycle the bitmap passed
 * in whenever they return a different object, so callers must use only the returned one.
 */
package com.zenmevia.android.tablet.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.zenmevia.android.tablet.App;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ImageUtil {
    
    /**
     * Cuts the largest centered square from a non-square bitmap by trimming half the size
     * difference from each end of the longer side. For 300 wide by 200 high, offset is 50 and the
     * result is the 200x200 region starting at x=50; for 200x300 it starts at y=50.
     */
    private static Bitmap cropBitmap(final Bitmap bitmap) {
        
        final int height = bitmap.getHeight();
        final int width  = bitmap.getWidth();
        
        final int offset = Math.abs(height - width) / 2;
        if(height > width) {
            return Bitmap.createBitmap(bitmap, 0, offset, width, width);
        } else {
            return Bitmap.createBitmap(bitmap, offset, 0, height, height);
        }
    }
    
    /**
     * Decodes the bytes, center-crops them to a square and scales the result to 44 dp per side.
     * Any failure is logged and gives null; this includes bytes that don't decode, where the null
     * bitmap throws on getWidth.
     */
    public static Bitmap getAvatar(final byte[] image, final Context context) {
        
        try {
            
            Bitmap avatarBitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
            if(avatarBitmap.getWidth() != avatarBitmap.getHeight()) {
                Bitmap newBitmap = cropBitmap(avatarBitmap);
                if(!avatarBitmap.equals(newBitmap)) {
                    avatarBitmap.recycle();
                    avatarBitmap = newBitmap;
                }     
            }
            
            // Converts 44 dp to pixels: at density 2.0 this gives 88, at 1.5 it gives 66.
            final int newSize = (int)(44.0f * context.getResources().getDisplayMetrics().density);
            final Bitmap scaledAvatar = Bitmap.createScaledBitmap(avatarBitmap, newSize, newSize, true);
            // When a distinct scaled copy came back, the cropped or decoded source is no longer needed.
            if(!scaledAvatar.equals(avatarBitmap)) {
                avatarBitmap.recycle();
            }
            
            return scaledAvatar;
            
        } catch(Exception e) {
            App.error("failed to create avatar image", e);
            return null;
        }
    }
    
    /**
     * Returns a rotation in degrees. File Uris go straight to EXIF. Content Uris query MediaStore
     * for the file path and orientation, and the query is retried with a narrower projection when
     * a column is rejected. Any other scheme gives 0.
     */
    public static int getImageOrientation(final Context context, final Uri uri) {
        if(uri.getScheme().equals("file")) {
            return getImageOrientation(uri.getPath());
        }
        
        int orientation = 0;
        if(uri.getScheme().equals("content")) {
            
            String[] projection = {MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.ORIENTATION};
            Cursor cursor = null;
            
            try {
                cursor = context.getContentResolver().query(uri, projection, null, null, null);
            } catch(final SQLiteException ignore) {
                // When the orientation column fails, the provider is queried again for the path
                // alone. projection then has one entry, so the column read below is skipped and
                // only the EXIF fallback can give an angle.
                projection = new String[] {MediaStore.Images.ImageColumns.DATA};    
                cursor = context.getContentResolver().query(uri, projection, null, null, null);
            } catch(final IllegalArgumentException e) {
                // workaround for issue where the DATA column is not found
                try {
                    // Here the path column was rejected, so the orientation column is read and
                    // returned directly. If that column is missing or the cursor is empty, the
                    // cursor is closed and nulled, and the method reaches the final return with 0.
                    final String[] orientationProjection = {MediaStore.Images.ImageColumns.ORIENTATION};
                    cursor = context.getContentResolver().query(uri, orientationProjection, null, null, null);
                    if(cursor != null && cursor.moveToFirst()) {
                        return cursor.getInt(cursor.getColumnIndexOrThrow(orientationProjection[0]));
                    }
                } catch(IllegalArgumentException iae) {
                    Log.i(App.getLogTag(), "unable to get image orientation (no data column) for uri: " + uri.toString());
                } finally {
                    if(cursor != null) {
                        cursor.close();
                        cursor = null;
                    }
                }
            } catch(final SecurityException e) {
                Log.i(App.getLogTag(), "unable to get image orientation (security exception) for uri: " + uri.toString());
                return orientation;
            }
            
            if(cursor != null && cursor.moveToFirst()) {
                final String filePath = cursor.getString(cursor.getColumnIndexOrThrow(projection[0]));
                
                // orientation column doesn't exist in all devices
                if(projection.length > 1) {
                    try {
                        orientation = cursor.getInt(cursor.getColumnIndexOrThrow(projection[1]));
                    } catch (final SQLiteException ignore) {
                    }
                }
                
                cursor.close();
                
                // EXIF is consulted only when the provider gave no rotation and the path is
                // absolute, so a non-zero stored orientation wins over the file's tag.
                if(orientation == 0 && filePath != null && filePath.startsWith("/")) {
                    orientation = getImageOrientation(filePath);
                }
            } else if(cursor != null) {
                cursor.close();
            }
        }
        
        return orientation;
    }
    
    /**
     * Maps the EXIF rotate values to 90, 180 or 270. A missing tag (read as -1), any other tag
     * value and an unreadable file all give 0.
     */
    public static int getImageOrientation(final String filePath) {
        try {
            final ExifInterface exif = new ExifInterface(filePath);
            int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
                return 90;
            }   
            else if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
                return 180;
            }    
            else if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
                return 270;
            }
        } catch(final IOException ignore) {
            // orientation not available
        }
        
        return 0;
    }
    
    public static Bitmap getUnscaledAvatar(final byte[] image, final Context context) {
        
        try {
            
            Bitmap avatarBitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
            if(avatarBitmap.getWidth() != avatarBitmap.getHeight()) {
                Bitmap newBitmap = cropBitmap(avatarBitmap);
                if(!avatarBitmap.equals(newBitmap)) {
                    avatarBitmap.recycle();
                    avatarBitmap = newBitmap;
                }
            }
            
            return avatarBitmap;
            
        } catch(Exception e) {
            App.error("failed to create avatar image", e);
            return null;
        }
    }
    
    private static InputStream openStream(final Uri uri, final Context context) throws IOException {
        if("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
            return new URL(uri.toString()).openStream();
        } else {
            InputStream is = null;
            try {
                is = context.getContentResolver().openInputStream(uri);
            } catch(final FileNotFoundException ignore) {
                // fall back to the file path from the DATA column
                final String[] projection = {MediaStore.Images.ImageColumns.DATA};
                final Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
                if(cursor != null && cursor.moveToFirst()) {
                    final String dataValue = cursor.getString(cursor.getColumnIndexOrThrow(projection[0]));
                    is = context.getContentResolver().openInputStream(Uri.parse("file://" + dataValue));
                }
                if(cursor != null) {
                    cursor.close();
                }
            }
            return is;
        }
    }
    
    /**
     * Closes the stream quietly; a null stream, which openStream can return, and errors on close
     * are both ignored.
     */
    private static void closeStream(final InputStream stream) {
        if(stream != null) {
            try {
                stream.close();
            } catch(final IOException ignore) {
            }
        }
    }
    
    /**
     * Rotates clockwise by the given degrees with filtering, and returns the same bitmap untouched
     * for 0. For other angles the source is recycled whenever a new bitmap comes back.
     */
    public static Bitmap rotateImage(final Bitmap bitmap, final int orientation) {
        if(orientation != 0) {
            final Matrix matrix = new Matrix();
            matrix.postRotate(orientation);
            final Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if(!rotatedBitmap.equals(bitmap)) {
                bitmap.recycle();
            }
            
            return rotatedBitmap;
        } else {
            return bitmap;
        }
    }
    
    /**
     * Scales the bitmap so its longer side equals size and the shorter side keeps the aspect
     * ratio, truncated to an int; a square takes the else branch and becomes size by size. For
     * 1200x800 and size 600 the ratio is 0.5, giving 600x400. Images smaller than size are
     * enlarged. A null bitmap throws inside the try, so it is logged and gives null.
     */
    public static Bitmap scaleImage(final Bitmap bitmap, final int size) {
        try {
            final int height = bitmap.getHeight();
            final int width = bitmap.getWidth();
            
            int targetHeight = size, targetWidth = size;
            
            if(height > width) {
                float ratio = (float)targetHeight / height;
                targetWidth = (int)(width * ratio);
            } else {
                float ratio = (float)targetWidth / width;
                targetHeight = (int)(height * ratio);
            }
            
            final Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
            if(!scaledBitmap.equals(bitmap)) {
                bitmap.recycle();
            }
            return scaledBitmap;
            
        } catch(Exception e) {
            App.error("failed to scale image", e);
            return null;
        }
    }
    
    /**
     * Checks the image's size with a bounds-only decode. If the longer side is at least maxSize,
     * or forceResize is set, the image is decoded with a power-of-two sample size and then scaled
     * exactly by scaleImage; otherwise it is decoded as is. Each decode opens a fresh stream
     * because a decoded stream has been read to its end.
     */
    public static Bitmap shrinkImage(final Context context, final Uri uri, final int maxSize, final boolean forceResize) {
        try {
            // determine if a scaling operation is required and by how much
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream stream = openStream(uri, context);
            BitmapFactory.decodeStream(stream, null, options);
            closeStream(stream);
            
            if(forceResize || Math.max(options.outHeight, options.outWidth) >= maxSize) {
                int sampleSize = 1;
                // Picks the largest power of two not above the integer ratio, so the decoded side
                // stays at or above maxSize. For a 3000 px side and maxSize 800 the ratio is 3;
                // the loop reaches 4, which is halved to 2, giving a 1500 px decode that is then
                // scaled to 800. A ratio of 0, possible with forceResize, keeps a sample size of
                // 1.
                int ratio = Math.max(options.outHeight, options.outWidth) / maxSize;
                while(sampleSize < ratio) {
                    sampleSize *= 2;
                }
                if(sampleSize > ratio) {
                    sampleSize /= 2;
                }
                
                // scale down image to be as close as possible to maxSize
                options.inSampleSize = sampleSize;
                options.inJustDecodeBounds = false;
                stream = openStream(uri, context);
                final Bitmap unscaledBitmap = BitmapFactory.decodeStream(stream, null, options);
                closeStream(stream);
                // scale to maxSize
                return ImageUtil.scaleImage(unscaledBitmap, maxSize);
            } else {
                stream = openStream(uri, context);
                final Bitmap bitmap = BitmapFactory.decodeStream(stream);
                closeStream(stream);
                return bitmap;
            }
        } catch(Exception e) {
            App.error("failed to shrink image", e);
            return null;
        }
    }

}
