/*
 * Checks Android runtime permissions and, for storage, asks the user for them. The storage entry
 * points pass a dialog text and the two storage permissions to the private checkPermissions. That
 * method either reports everything granted, calling the callback per permission, or shows a
 * rationale dialog whose OK button sends the request, or requests at once. For a ToolbarActivity,
 * the callback and a flag on offering settings after denial are stored on the activity before the
 * request goes out.
 */
package com.zenmevia.android.tablet.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;

import com.zenmevia.android.lib.tablet.R;
import com.zenmevia.android.theme.activity.ToolbarActivity;
import com.zenmevia.android.theme.activity.ToolbarActivity.PermissionGrantedCallback;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {

  private static final String[] STORAGE_PERMISSIONS = { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

  /**
   * True only if every listed permission is granted, and true for an empty list. It never prompts
   * the user.
   */
  public static boolean checkPermissions(Context context, String... permissions) {
    for (String permission : permissions) {
      if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
        return false;
      }
    }
    return true;
  }

	public static int checkStoragePermission(Activity activity, PermissionGrantedCallback grantedCallback) {
    return checkStoragePermission(activity, grantedCallback, 0);
	}

  public static int checkStoragePermission(Activity activity, PermissionGrantedCallback grantedCallback, int requestCode) {
    return checkPermissions(activity, grantedCallback, requestCode, activity.getString(R.string.permission_dialog_storage), STORAGE_PERMISSIONS);
  }

  /**
   * Returns PackageManager.PERMISSION_GRANTED when all are granted already. Returns -2 when a
   * dialog or request is now pending, and -1 when a rationale is due but permissionDialogText is
   * null, in which case nothing is shown or requested.
   */
  private static int checkPermissions(final Activity activity, final PermissionGrantedCallback grantedCallback, final int requestCode, String permissionDialogText, final String... permissions) {
    List<String> permissionsNotGranted = new ArrayList<>();
    for (String permission : permissions) {
      if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
        permissionsNotGranted.add(permission);
      }
    }

    if (!permissionsNotGranted.isEmpty()) {
      boolean showPermissionRationale = false;
      // Scans every requested permission, granted ones included. Once any one needs a rationale,
      // the flag stays true.
      for (String permission : permissions) {
        if (showPermissionRationale || androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
          showPermissionRationale = true;
        }
      }

      if (showPermissionRationale) {
        if (permissionDialogText != null) {
          new MaterialDialog.Builder(activity)
              .title(R.string.permission_dialog_title)
              .content(permissionDialogText)
              .positiveText(android.R.string.ok)
              .negativeText(android.R.string.cancel)
              .callback(new MaterialDialog.ButtonCallback() {
                @Override
                public void onNegative(MaterialDialog dialog) {
                  // Cancel sends no request and never calls the callback.
                  dialog.dismiss();
                }
                @Override
                public void onPositive(MaterialDialog dialog) {
                  if (activity instanceof ToolbarActivity) {
                    ((ToolbarActivity)activity).setPermissionGrantedCallback(grantedCallback);
                    ((ToolbarActivity)activity).setShowPermissionSettingsOnDenied(false);
                  }
                  // Requests the full array, not only the permissions still missing.
                  androidx.core.app.ActivityCompat.requestPermissions(activity, permissions, requestCode);
                  dialog.dismiss();
                }
              }).build().show();
          // Returned at once, before the user answers the dialog.
          return -2;
        }
        else {
          return -1;
        }
      }
      else {
        // Settings after denial are offered only when dialog text was supplied.
        if (activity instanceof ToolbarActivity) {
          ((ToolbarActivity)activity).setPermissionGrantedCallback(grantedCallback);
          ((ToolbarActivity)activity).setShowPermissionSettingsOnDenied(permissionDialogText != null);
        }
        androidx.core.app.ActivityCompat.requestPermissions(activity, permissions, requestCode);
        return -2;
      }
    }
    else {
      // A null callback is allowed. Otherwise it is called once per permission, in array order.
      if (grantedCallback != null) {
        for (String permission : permissions) {
          grantedCallback.onPermissionGranted(permission);
        }
      }
      return PackageManager.PERMISSION_GRANTED;
    }
  }

}
