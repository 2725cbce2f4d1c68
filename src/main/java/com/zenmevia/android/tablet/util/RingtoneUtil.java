/*
 * Installs a bundled call sound once as a notification sound. When the setup flag is unset and
 * both storage permissions are granted, setupCallSound copies a raw resource into the public
 * notifications folder if the file is absent. It then reuses or inserts the file's MediaStore
 * entry and marks setup as done. The new URI replaces the incoming-call sound preference only
 * while that preference still equals the system default notification URI, so a sound the user
 * chose is kept. Any failure is logged and leaves the flag unset, so a later call tries again.
 */
package com.zenmevia.android.tablet.util;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.webkit.MimeTypeMap;

import com.zenmevia.android.lib.tablet.R;
import com.zenmevia.android.tablet.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class RingtoneUtil
{

	public static void setupCallSound()
	{
		final Context context = App.getContext();
		final Preferences prefs = App.getPreferences();

		// Once the flag is true, every later call returns without touching storage or MediaStore.
		if (!prefs.isCallSoundSetUp() && PermissionUtil.checkPermissions(context, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE))
		{
			final Resources res = context.getResources();

			try
			{
				// sound filename
				String soundName = res.getString(R.string.call_sound_name);
				String soundTitle = res.getString(R.string.call_sound_title);

				// The absolute path of this file is the key matched against the DATA column when
				// looking up an existing MediaStore row.
				File soundFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_NOTIFICATIONS), soundName);
				String filename = soundFile.getAbsolutePath();

				ContentResolver mediaResolver = context.getContentResolver();
				// The same content URI serves the query, the insert and
				// ContentUris.withAppendedId, so the appended row id belongs to the table it came
				// from.
				Uri mediaUri = MediaStore.Audio.Media.getContentUriForPath(filename);
				Uri soundUri = null;

				// does it already exist?
				if (!soundFile.exists())
				{
					// make it
					soundFile.getParentFile().mkdirs();

					InputStream in = null;
					OutputStream out = null;
					try
					{
						in = res.openRawResource(R.raw.call_sound);
						out = new FileOutputStream(soundFile);
						byte[] buf = new byte[4096];
						int len;
						while ((len = in.read(buf)) > 0)
						{
							out.write(buf, 0, len);
						}
					}
					catch (Exception copyError)
					{
						// a partial copy is removed so the next run copies the sound again
						soundFile.delete();
						throw copyError;
					}
					finally
					{
						// The nested finally closes out even when closing in throws.
						try
						{
							if (in != null)
							{
								in.close();
							}
						}
						finally
						{
							if (out != null)
							{
								out.close();
							}
						}
					}
				}

				// check if it already exists in MediaStore
				Cursor cursor = mediaResolver.query(mediaUri, new String[]
				{ MediaStore.MediaColumns._ID }, MediaStore.MediaColumns.DATA + "=?", new String[]
				{ filename }, null);

				// Only the first matching row is used, and the cursor is closed on both branches.
				if (cursor != null && cursor.moveToNext())
				{
					// use the URI of the existing entry
					soundUri = ContentUris.withAppendedId(mediaUri, cursor.getLong(0));
					cursor.close();
				}
				else if (cursor != null)
				{
					cursor.close();
				}

				// could not find it in MediaStore
				if (soundUri == null)
				{
					// The extension after the last dot is looked up, e.g. "tone.ogg" gives "ogg";
					// a name without a dot makes lastIndexOf return -1, so the whole name is
					// looked up.
					String mimeType = soundName.substring(soundName.lastIndexOf('.') + 1);
					mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(mimeType);

					// The flags list the file among notification sounds only, not among ringtones,
					// alarms or music.
					ContentValues values = new ContentValues(8);

					values.put(MediaStore.MediaColumns.DATA, filename);
					values.put(MediaStore.MediaColumns.TITLE, soundTitle);
					values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
					values.putNull(MediaStore.Audio.AudioColumns.ARTIST);
					values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, false);
					values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, true);
					values.put(MediaStore.Audio.AudioColumns.IS_ALARM, false);
					values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
					soundUri = mediaResolver.insert(mediaUri, values);
				}

				// If the insert returns null, the flag stays false and the next call retries; the
				// copied file is kept, so the copy step is skipped then.
				if (soundUri != null)
				{
					String defaultSoundUri = Settings.System.DEFAULT_NOTIFICATION_URI.toString();
					if (defaultSoundUri.equals(prefs.getIncomingCallNotificationSound()))
					{
						prefs.setIncomingCallNotificationSound(soundUri);
					}
					prefs.setCallSoundSetUp(true);
				}
			}
			catch (Exception e)
			{
				// The flag is not set here, so setup runs again on the next call.
				App.error("failed to setup call sound", e);
			}
		}
	}
}
