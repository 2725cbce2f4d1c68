/*
 * Adds a navigation drawer to a themed activity, driven by the toolbar's navigation button, the
 * menu key and the back key. initDrawer has to be called with a DrawerLayout in the content before
 * the other drawer methods do anything. The drawer's ListView is built lazily, on the first slide,
 * open or redraw, through onInitDrawerListView and NavigationDrawerInitializer. An optional
 * DrawerListener is told when the drawer closes and, once per opening, when it starts to open.
 * Until the list exists, isDrawerOpen reports false and closeDrawer does nothing.
 */
package com.zenmevia.android.theme.activity;

import android.content.res.Configuration;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

import com.zenmevia.android.theme.R;

import java.util.logging.Logger;

public class ThemedDrawerActivity extends ThemedActivity implements NavigationDrawerInitializer.Callback, AdapterView.OnItemClickListener
{
    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    private ListView drawerListView;

    private void initDrawerListView()
    {
        // The list is built with an empty DrawerData and no adapter of its own, so the initializer
        // supplies the adapter.
        if(drawerListView == null)
        {
            onInitDrawerListView(R.id.drawerList, new DrawerData(), null);
        }
    }

    public void closeDrawer()
    {
        if(drawerLayout != null && drawerListView != null)
        {
            // The close is posted to the main looper, so it runs after the current click or key
            // event has finished.
            Handler handler = new Handler(getMainLooper());
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    drawerLayout.closeDrawer(drawerListView);
                }
            });
        }
    }

    protected void initDrawer(int drawerLayoutResId, final DrawerListener listener)
    {
        drawerLayout = (DrawerLayout) findViewById(drawerLayoutResId);
        // Passing the toolbar makes the toggle draw the hamburger or arrow icon on it. The two
        // strings are the accessibility descriptions for opening and closing.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, getToolbar(), com.zenmevia.android.theme.R.string.open_drawer_text, com.zenmevia.android.theme.R.string.close_drawer_text)
        {
            private float lastKnownSlideOffset = 0.0f;

            @Override
            public void onDrawerClosed(View v)
            {
                super.onDrawerClosed(v);
                if(listener != null)
                {
                    listener.onDrawerClosed();
                }
            }

            @Override
            public void onDrawerSlide(View v, float offset)
            {
                // The first slide builds the list before the drawer's contents become visible.
                initDrawerListView();
                super.onDrawerSlide(v,offset);
                // Example: offsets 0.02 then 0.3 fire onDrawerStartOpening once, and the stored
                // offset jumps to 1.1, which no offset up to 1.0 exceeds. Only after the drawer
                // slides back to 0.05 or less can it fire again. With no listener, the offset is
                // just stored.
                if(offset <= 0.05)
                {
                    lastKnownSlideOffset = offset;
                }
                else if(offset > lastKnownSlideOffset && listener != null)
                {
                    listener.onDrawerStartOpening();
                    // suppress further notifications until the drawer is nearly closed again
                    lastKnownSlideOffset = 1.1f;
                }
                else
                {
                    lastKnownSlideOffset = offset;
                }
            }
        };

        // The toggle must also listen to the drawer so it can animate its icon and get its
        // callbacks.
        drawerLayout.setDrawerListener(drawerToggle);
        getToolbar().setNavigationOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // The toolbar's navigation click is handled here, toggling the drawer directly
                // instead of going through onOptionsItemSelected.
                if (isDrawerOpen())
                {
                    Logger.getLogger("Test").fine("click closeDrawer");
                    closeDrawer();
                }
                else
                {
                    Logger.getLogger("Test").fine("click openDrawer");
                    openDrawer();
                }
            }
        });
        getSupportActionBar().setHomeButtonEnabled(true);
        // Aligns the toggle icon with the drawer's current open or closed state.
        drawerToggle.syncState();
    }

    public boolean isDrawerOpen()
    {
        // Both views are needed, because DrawerLayout checks a specific drawer child.
        if(drawerLayout != null && drawerListView != null)
        {
            return drawerLayout.isDrawerOpen(drawerListView);
        }
        return false;
    }

    @Override
    public void onBackPressed()
    {
        // Back closes an open drawer first; it finishes the activity only when the drawer is
        // closed or absent.
        if(drawerToggle != null && isDrawerOpen())
        {
            closeDrawer();
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        if(drawerToggle != null)
        {
            // Pass any configuration change to the drawer toggle
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    protected void onInitDrawerListView(int drawerListViewResId, DrawerData drawerData, ListAdapter listAdapter)
    {
        drawerListView = (ListView) drawerLayout.findViewById(drawerListViewResId);
        // The initializer fills the list and receives this activity as its callback for the
        // account and friends-list actions.
        new NavigationDrawerInitializer(this, drawerData, this).initDrawerListView(drawerListView);

        // This runs after the initializer, so a non-null adapter passed here replaces the
        // initializer's. From initDrawerListView that adapter is null, so the initializer's stays.
        if(listAdapter != null)
        {
            drawerListView.setAdapter(listAdapter);
        }

        // Row clicks come to onItemClick, which subclasses can override.
        drawerListView.setOnItemClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The hardware menu key toggles the drawer and is consumed only once initDrawer has set up
        // the toggle.
        if(drawerToggle != null && keyCode == KeyEvent.KEYCODE_MENU)
        {
            if(!isDrawerOpen())
            {
                openDrawer();
            }
            else
            {
                closeDrawer();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The toggle gets first refusal, so the home item opens or closes the drawer before
        // subclasses see it.
        if(drawerToggle != null && drawerToggle.onOptionsItemSelected(item))
        {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onEditAccountInformation()
    {
        // do nothing
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
    {
        // do nothing
    }

    @Override
    public void onShowFriendsList()
    {
        // do nothing
    }

    public void openDrawer()
    {
        if(drawerLayout != null)
        {
            initDrawerListView();

            // initDrawerListView runs first because openDrawer needs the list view to know which
            // drawer to open.
            drawerLayout.openDrawer(drawerListView);
        }
    }

    public void redrawDrawer(final DrawerData drawerData)
    {
        // The list is created first if the drawer has never been slid or opened.
        if(drawerLayout != null)
        {
            initDrawerListView();
            // A new initializer is created for each redraw, and it updates the existing list with
            // the new data.
            new NavigationDrawerInitializer(this, drawerData, this).updateListView(drawerListView);
        }
    }

    public static interface DrawerListener
    {
        void onDrawerClosed();
        void onDrawerStartOpening();
    }
}
