/*
 * Base activity that installs a toolbar as the support action bar and styles it, then handles
 * permission results and two fixed request codes. Subclasses call initToolbar after setting their
 * layout. Whether the toolbar gets the stored theme or the default styling depends on applyTheme,
 * which must be set before that call. Permission results first go to a one-shot callback. After
 * that, request code 255 recreates the activity as soon as any permission is granted. Other codes
 * can send the user to the app's system settings when a permission has been denied permanently.
 */
package com.zenmevia.android.theme.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.zenmevia.android.theme.R;
import com.zenmevia.android.theme.util.ThemeUtil;

public abstract class ToolbarActivity extends AppCompatActivity
{
    private Toolbar toolbar;
    private boolean setContentInsetsAbsolute = true;
    private boolean colorStatusBar = true;
    private PermissionGrantedCallback permissionGrantedCallback;
    private boolean showPermissionSettingsOnDenied;
    /**
     * Read only when initToolbar runs, so changing it later does not restyle an existing toolbar.
     */
    private boolean applyTheme = false;

    protected void initToolbar(boolean setContentInsetsAbsolute, boolean colorStatusBar)
    {
        this.setContentInsetsAbsolute = setContentInsetsAbsolute;
        this.colorStatusBar = colorStatusBar;

        // The id is resolved by name in the app's own package, so any layout containing a view
        // with id "toolbar" works. If none exists, toolbar stays null and no styling happens.
        toolbar = (Toolbar)findViewById(getResources().getIdentifier("toolbar", "id", getPackageName()));

        handleToolbarInitialized();
    }

    private  void handleToolbarInitialized()
    {
        if(toolbar != null)
        {
            if (setContentInsetsAbsolute)
            {
                toolbar.setContentInsetsAbsolute(getResources().getDimensionPixelSize(R.dimen.toolbarTitleMargin), 0);
            }

            setSupportActionBar(toolbar);

            if (applyTheme)
            {
                ThemeUtil.themeToolBar(this, colorStatusBar);
            }
            else
            {
                ThemeUtil.themeToolBarDefault(this, colorStatusBar);
            }
        }


    }

    protected void initToolbar()
    {
        // Content insets are forced on, while the current status-bar setting is kept.
        initToolbar(true, colorStatusBar);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A successful result for request 254 recreates the activity so it reloads its state; any
        // other result goes to the superclass.
        if(254 == requestCode && resultCode == Activity.RESULT_OK)
        {
            recreate();
        }
        else
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState)
    {
        // This overload runs only for activities declared with a persistable mode; the
        // one-argument onCreate in ThemedActivity does not pass through here.
        setTheme(R.style.Mysms);

        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        if(permissionGrantedCallback != null)
        {
            // The callback is called once for each granted permission, then cleared, so it applies
            // to a single request.
            for(int i=0; i < permissions.length; ++i)
            {
                if(grantResults[i] == PackageManager.PERMISSION_GRANTED)
                {
                    permissionGrantedCallback.onPermissionGranted(permissions[i]);
                }
            }

            permissionGrantedCallback = null;
        }
        if(255 == requestCode)
        {
            // A single granted permission is enough to recreate; returning skips the superclass
            // handler.
            for(int granted : grantResults)
            {
                if(granted == PackageManager.PERMISSION_GRANTED)
                {
                    // Call recreate
                    recreate();
                    return;
                }
            }
        }
        else if(showPermissionSettingsOnDenied)
        {
            for(int i = 0; i < permissions.length; ++i)
            {
                // A denial without a rationale to show is treated as permanent. Only the first
                // such permission opens the app-details settings screen, then the method returns.
                if(grantResults[i] == PackageManager.PERMISSION_DENIED && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]))
                {
                    // Open settings
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // The "package:" URI identifies this app to the settings screen.
                    intent.setData(Uri.parse("package:" + getApplication().getPackageName()));
                    startActivity(intent);
                    return;
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void setApplyTheme(boolean applyTheme)
    {
        this.applyTheme = applyTheme;
    }

    public void setPermissionGrantedCallback(PermissionGrantedCallback permissionGrantedCallback)
    {
        this.permissionGrantedCallback = permissionGrantedCallback;
    }

    public void setShowPermissionSettingsOnDenied(boolean showPermissionSettingsOnDenied)
    {
        this.showPermissionSettingsOnDenied = showPermissionSettingsOnDenied;
    }

    public Toolbar getToolbar()
    {
        return toolbar;
    }

    public interface PermissionGrantedCallback
    {
        void onPermissionGranted(String permission);
    }
}
