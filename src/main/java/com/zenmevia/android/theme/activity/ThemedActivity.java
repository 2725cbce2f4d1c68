/*
 * Base activity that inflates and styles its screens with the user's stored theme and font size.
 * getResources swaps in a CustomResources instance, both in the activity and in its base context.
 * onCreate picks the style, installs a custom inflater factory, registers a receiver for theme
 * updates and marks the toolbar for theming. A broadcast only sets a flag. On the next onRestart,
 * a changed theme or font size relaunches the activity without animation through resetActivity,
 * which subclasses also call to carry a list scroll position across the restart.
 */
package com.zenmevia.android.theme.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ActionMode;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.WindowManager;

import androidx.core.view.LayoutInflaterCompat;

import com.zenmevia.android.theme.CustomLayoutInflaterFactory;
import com.zenmevia.android.theme.CustomResources;
import com.zenmevia.android.theme.R;
import com.zenmevia.android.theme.ThemePreferences;
import com.zenmevia.android.theme.util.ThemeUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public abstract class ThemedActivity extends ToolbarActivity
{
    private CustomResources customResources;
    private boolean themeChanged = false;
    private boolean themeWindowBackground = true;
    private int fontSize;
    private UpdateReceiver updateReceiver;
    /**
     * When non-null, onCreate uses this style in place of the one computed from preferences.
     */
    private Integer themeResId = null;

    /**
     * Looked up reflectively once per class load. If the method is missing the field stays null,
     * and stopPendingTransition swallows the resulting exception.
     */
    private static Method overridePendingTransition;

    static
    {
        initCompatibility();
    }

    private static void initCompatibility()
    {
        try
        {
            overridePendingTransition = Activity.class.getMethod("overridePendingTransition", new Class[]{int.class, int.class});
        }
        catch(NoSuchMethodException e)
        {
            // method not available - do nothing
        }
    }

    private void stopPendingTransition()
    {
        try
        {
            // Passing 0 for both animations suppresses the enter and exit transitions.
            overridePendingTransition.invoke(this,0,0);
        }
        catch(Exception e)
        {
            // method not available - do nothing
        }
    }

    /**
     * Returns custom resources and injects them into this activity and its base context
     */
    @Override
    public Resources getResources()
    {
        if (customResources == null)
        {
            // Built from the stock resources' display metrics and configuration, then reused for
            // the activity's lifetime.
            customResources = new CustomResources(ThemedActivity.this, super.getResources().getDisplayMetrics(), super.getResources().getConfiguration());
            try
            {
                // Writing the private fields makes code that reads resources directly from the
                // wrapper or the base context get the custom instance as well. Any reflection
                // failure is ignored, and the custom instance is still returned.
                Field resourcesField = ContextThemeWrapper.class.getDeclaredField("mResources");
                resourcesField.setAccessible(true);
                resourcesField.set(this, customResources);

                Field mBase = ContextWrapper.class.getDeclaredField("mBase");
                mBase.setAccessible(true);
                Object baseContext = mBase.get(this);
                Class<?> contextImpl = Class.forName("android.app.ContextImpl");
                Field resourcesField2 = contextImpl.getDeclaredField("mResources");
                resourcesField2.setAccessible(true);
                resourcesField2.set(baseContext, customResources);
            }
            catch (Exception e)
            {
                // ignore exception
            }
        }

        return customResources;
    }

    public int getThemeResId(int fontSize)
    {
        int themeResId = R.style.Mysms;

        // Parent theme "1" selects the dark style; any other value, including null, keeps the
        // light one.
        if ("1".equals(ThemePreferences.getParentTheme(this)))
        {
            themeResId = R.style.MysmsDark;
        }

        // The base style is then mapped to a font-size variant by ThemeUtil.
        return ThemeUtil.getFontThemeResId(fontSize, themeResId);
    }

    @Override
    @SuppressLint("NewApi")
    public void onActionModeStarted(ActionMode mode)
    {
        final Menu menu = mode.getMenu();
        ThemeUtil.themeMenuItems(this, menu);

        super.onActionModeStarted(mode);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // Only orientation changes refresh the custom resources, using the window manager's
        // current display metrics. customResources is already set by this point because onCreate
        // calls getResources.
        if (newConfig.orientation != customResources.getConfiguration().orientation)
        {
            DisplayMetrics metrics = new android.util.DisplayMetrics();
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);

            customResources.updateConfiguration(newConfig, metrics);
        }

        super.onConfigurationChanged(newConfig);
    }

    /**
     * Create activity with the selected theme and the stored font size
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        this.fontSize = ThemePreferences.getFontSize(this);

        // The theme must be set before super.onCreate so that every view inflated afterwards uses
        // it.
        setTheme(themeResId != null ? themeResId : getThemeResId(fontSize));

        // replace stock LayoutInflater.Factory implementation with custom one
        LayoutInflaterCompat.setFactory2(getLayoutInflater(), new CustomLayoutInflaterFactory(getDelegate()));

        // The factory is installed before super.onCreate, because AppCompat installs its own
        // factory there when none is set, and a LayoutInflater accepts only one factory.
        super.onCreate(savedInstanceState);

        updateReceiver = new UpdateReceiver();
        registerReceiver(updateReceiver, new IntentFilter("com.zenmevia.android.lib.INTENT_THEME_UPDATED"));

        if (themeWindowBackground)
        {
            // The colour is resolved through getResources, so it comes from the custom resources.
            getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.window_background_color));
        }

        // Set before subclasses call initToolbar, so ToolbarActivity applies the theme to the
        // toolbar instead of the default styling.
        setApplyTheme(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        ThemeUtil.themeMenuItems(this, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if(updateReceiver != null)
        {
            unregisterReceiver(updateReceiver);
        }
    }

    @Override
    protected void onRestart()
    {
        if(themeChanged)
        {
            // fontSize is refreshed before the reset, so the reloadFontSize call below sees no
            // change and does not restart a second time.
            fontSize = ThemePreferences.getFontSize(this);
            resetActivity(null, null);
            themeChanged = false;
        }

        // reload font size
        reloadFontSize();

        super.onRestart();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // The toolbar is themed again after super.onStart, once the views are attached.
        ThemeUtil.themeToolBarLate(this);
    }

    @Override
    public void onSupportActionModeStarted(androidx.appcompat.view.ActionMode mode)
    {
        final Menu menu = mode.getMenu();
        ThemeUtil.themeMenuItems(this, menu);

        super.onSupportActionModeStarted(mode);
    }

    /**
     * Dynamically change font size if needed
     */
    public void reloadFontSize()
    {
        // A relaunch happens only when the stored size differs from the one the activity was
        // created with.
        if(ThemePreferences.getFontSize(this) != fontSize)
        {
            fontSize = ThemePreferences.getFontSize(this);
            resetActivity(null, null);
        }
    }


    public void resetActivity(Integer selectedPosition, Integer selectedPositionY)
    {
        // The launching intent is reused, so the new instance starts with the same extras plus any
        // scroll position added here.
        Intent intent = getIntent();

        stopPendingTransition();

        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        if(selectedPosition != null)
        {
            intent.putExtra("selected_position",selectedPosition);
            intent.putExtra("selected_position_y",selectedPositionY);
        }

        // finish comes before startActivity, and the transition is suppressed around it, so the
        // old and new instances swap without visible animation.
        finish();
        stopPendingTransition();

        startActivity(intent);
    }

    private class UpdateReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Only a flag is set here; the restart waits for onRestart so an activity in the
            // background is not relaunched while hidden.
            themeChanged = true;
        }
    }
}
