package com.zenmevia.android.theme.activity;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.zenmevia.android.theme.R;

/**
 * Themed host of one preference fragment below a toolbar. The toolbar title is the activity's
 * title; subclasses may change it once the toolbar is set up.
 */
public abstract class ThemedPreferenceActivity extends ThemedActivity
{
    /**
     * May return null; the screen then shows only the toolbar.
     */
    protected abstract PreferenceFragment retrievePreferenceFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        TypedValue actionBarSize = new TypedValue();
        getTheme().resolveAttribute(R.attr.actionBarSize, actionBarSize, true);

        Toolbar toolbar = new Toolbar(this);
        toolbar.setId(R.id.toolbar);
        root.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                TypedValue.complexToDimensionPixelSize(actionBarSize.data, getResources().getDisplayMetrics())));

        FrameLayout content = new FrameLayout(this);
        content.setId(R.id.content);
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        setContentView(root);

        initToolbar();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // After a restart the platform fragment manager restores the fragment into the container
        // itself.
        if (savedInstanceState == null)
        {
            PreferenceFragment fragment = retrievePreferenceFragment();
            if (fragment != null)
            {
                getFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
