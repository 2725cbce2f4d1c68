/*
 * Robolectric tests of appearance settings on the signed-in conversation list, plus one plain
 * check of NonColorableDrawable's level handling. The UI tests go through a chain of helpers.
 * launch builds the list and gives it focus. openAppearance opens the drawer, picks the appearance
 * item and stops the list. clickPreference taps a preference row, and comeBack restarts the list
 * and returns whatever screen is shown. Several tests set the theme or a colour before the list
 * comes back. layout measures each window at 1280 by 800 before its rows are clicked, because rows
 * exist only after layout.
 */
package com.zenmevia.android.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.util.TypedValue;
import android.view.View;
import android.widget.Adapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.zenmevia.android.tablet.activity.ConversationListActivity;
import com.zenmevia.android.tablet.theming.CustomizeTabletThemeActivity;
import com.zenmevia.android.tablet.view.MessageView;
import com.zenmevia.android.theme.ThemePreferences;
import com.zenmevia.android.theme.adapter.BaseNavigationDrawerAdapter;
import com.zenmevia.android.theme.view.NonColorableDrawable;
import com.zenmevia.server.MessagingServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Themes: the theme chooser, the theme customizer and the font size of the appearance screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land")
public class ThemeTest
{
    private MessagingServer server;

    @Before
    public void startServer() throws Exception
    {
        server = Session.startServer();
        // Signed in before each test, so the launcher's list stays on screen instead of handing
        // over to login.
        Session.signIn();
    }

    @After
    public void stopServer()
    {
        server.stop();
    }

    @Test
    public void choosingTheDarkThemeChangesTheStyleOfANewlyOpenedScreen() throws Exception
    {
        ActivityController<ConversationListActivity> list = launch();
        assertTrue(isLight(list.get()));
        Activity select = clickPreference(openAppearance(list), "theme");

        // Row 1 of the theme chooser is the theme this test expects to be dark; row 0 is the
        // default.
        clickRow((ListView) select.findViewById(R.id.listView), 1);

        // the chooser restarts at once, the list when the user comes back to it
        assertFalse(isLight(Screen.follow(select, 200)));
        assertFalse(isLight(comeBack(list)));
    }

    @Test
    public void aCustomisedActionBarColourShowsOnTheConversationList() throws Exception
    {
        ActivityController<ConversationListActivity> list = launch();
        Activity select = clickPreference(openAppearance(list), "theme");
        ListView themes = select.findViewById(R.id.listView);
        // The rows must be laid out before getChildAt can return them.
        layout(themes);
        // only the active theme, the default one, has the edit button
        themes.getChildAt(0).findViewById(R.id.edit).performClick();
        Activity customize = Screen.follow(select, 200);

        openActionBarColour(customize);
        // The test compares against the colour the picker reports after setColor, not the
        // requested value.
        int chosen = pickColour(0xFF8E24AA);
        Screen.follow(customize, 200);

        assertEquals(chosen, toolbarColor(comeBack(list)));
    }

    /** The screen turns while a colour is being picked: OK still stores the colour. */
    @Test
    public void aColourPickedOverARotationIsStored() throws Exception
    {
        Activity select = clickPreference(openAppearance(launch()), "theme");
        ListView themes = select.findViewById(R.id.listView);
        layout(themes);
        themes.getChildAt(0).findViewById(R.id.edit).performClick();
        Screen.settle(200);
        // Built directly from the next started intent, rather than followed, so the test holds the
        // controller and can deliver a configuration change.
        ActivityController<CustomizeTabletThemeActivity> customize = Robolectric.buildActivity(CustomizeTabletThemeActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        openActionBarColour(customize.get());

        // "+port" overrides only the orientation qualifier; configurationChange then hands the new
        // configuration to the open customizer.
        RuntimeEnvironment.setQualifiers("+port");
        customize.configurationChange();
        Screen.settle(200);
        int chosen = pickColour(0xFF8E24AA);
        Screen.settle(200);

        // Checks the stored preference rather than a screen; getColor returns an Integer, hence
        // the boxed expected value.
        assertEquals(Integer.valueOf(chosen), ThemePreferences.getColor(select, null, R.color.actionbar_background_color));
    }

    /** A level set on a level list that the theme wraps picks that level's drawable. */
    @Test
    public void aWrappedLevelListFollowsTheLevelSetOnIt()
    {
        LevelListDrawable levels = new LevelListDrawable();
        ColorDrawable high = new ColorDrawable(0xFF00FF00);
        levels.addLevel(0, 5, new ColorDrawable(0xFFFF0000));
        levels.addLevel(6, 10, high);
        Drawable wrapped = new NonColorableDrawable(levels);

        // Level 8 is in the 6 to 10 range, so the wrapped list must report the green drawable,
        // checked by identity.
        wrapped.setLevel(8);

        assertSame(high, wrapped.getCurrent());
    }

    @Test
    public void theFontSizeSettingChangesTheMessageTextSize() throws Exception
    {
        ActivityController<ConversationListActivity> list = launch();
        // Measured before the setting changes, as the baseline for the comparison at the end.
        float normal = messageTextSize(list.get());
        Activity appearance = openAppearance(list);

        clickPreference(appearance, "font_size");
        // the list preference's choices: small, normal, large
        clickRow(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), 2);

        float large = messageTextSize(comeBack(list));
        assertTrue(normal + " -> " + large, large > normal);
    }

    @Test
    public void choosingTheDefaultThemeDropsTheCustomisedColours() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        // The resource colour is read before the override, so it can serve as the expected value
        // after the reset.
        int resourceColor = app.getResources().getColor(R.color.actionbar_background_color);
        // Set before launch, so the list shows the custom colour from its first frame; the
        // assertion below confirms this.
        ThemePreferences.setColor(app, null, R.color.actionbar_background_color, 0xFF8E24AA);
        ActivityController<ConversationListActivity> list = launch();
        assertEquals(0xFF8E24AA, toolbarColor(list.get()));
        Activity select = clickPreference(openAppearance(list), "theme");

        clickRow((ListView) select.findViewById(R.id.listView), 0);

        assertEquals(resourceColor, toolbarColor(comeBack(list)));
    }

    /** The launcher's screen for a signed-in user, under a controller so the test can leave it and come back. */
    private static ActivityController<ConversationListActivity> launch() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs create, start and resume; the controller is returned so that comeBack can
        // restart the same activity.
        ActivityController<ConversationListActivity> controller = Robolectric.buildActivity(ConversationListActivity.class, launch).setup();
        shown(controller.get());
        return controller;
    }

    /** The user comes back to a screen left before: the screen the program shows then. */
    private static Activity comeBack(ActivityController<? extends Activity> controller) throws Exception
    {
        // Pairs with the pause and stop that openAppearance applies when it leaves the list.
        controller.restart().start().resume();
        return shown(Screen.follow(controller.get(), 200));
    }

    /** The window gains focus as on a device, and the list loads. */
    private static Activity shown(Activity activity)
    {
        activity.getWindow().getDecorView().dispatchWindowFocusChanged(true);
        Screen.settle(1500);
        return activity;
    }

    private static boolean isLight(Activity activity)
    {
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.isLightTheme, value, true);
        // With resolveRefs true the attribute is followed to its final value; a non-zero data
        // field means the boolean is true.
        return value.data != 0;
    }

    private static int toolbarColor(Activity activity)
    {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The background is expected to be a plain ColorDrawable; any other drawable makes this
        // cast throw.
        return ((ColorDrawable) toolbar.getBackground()).getColor();
    }

    /** The text size of the first message the message list shows. */
    private static float messageTextSize(Activity activity)
    {
        MessageView message = Screen.find(activity.findViewById(R.id.message_list), MessageView.class);
        return ((TextView) message.findViewById(R.id.text)).getTextSize();
    }

    /** Opens the navigation drawer with the toolbar's button and clicks its appearance item; the list goes to the background. */
    private static Activity openAppearance(ActivityController<? extends Activity> controller) throws Exception
    {
        Activity activity = controller.get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The navigation button has no id here, so it is found as the ImageButton whose drawable
        // is the toolbar's navigation icon, compared by identity.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton && ((ImageButton) child).getDrawable() == toolbar.getNavigationIcon()) {
                child.performClick();
            }
        }
        Screen.settle(100);
        ListView drawer = activity.findViewById(R.id.drawerList);
        Adapter adapter = drawer.getAdapter();
        // Drawer entries that are not Items are skipped. Items are matched by their text against
        // the appearance string.
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof BaseNavigationDrawerAdapter.Item
                    && activity.getString(R.string.drawer_menu_appearance).equals(((BaseNavigationDrawerAdapter.Item) item).getText())) {
                clickRow(drawer, i);
                Activity appearance = Screen.follow(activity, 200);
                // The list is stopped only after the appearance screen is shown; comeBack later
                // restarts it.
                controller.pause().stop();
                return appearance;
            }
        }
        throw new AssertionError("no appearance item in the drawer");
    }

    /** Taps the first row of the customizer's first group, the action bar background, which opens the colour picker. */
    private static void openActionBarColour(Activity customize)
    {
        ExpandableListView colors = customize.findViewById(R.id.listView);
        layout(colors);
        // Group 0, child 0 is turned into a flat row index, because performItemClick and
        // getChildAt work on flat positions.
        int row = colors.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
        assertTrue(colors.performItemClick(colors.getChildAt(row), row, colors.getItemIdAtPosition(row)));
        Screen.settle(200);
    }

    /** Sets a colour on the open colour picker and presses OK; returns the colour the picker holds then. */
    private static int pickColour(int color)
    {
        // The colour picker is expected to be the latest dialog and a MaterialDialog; anything
        // else fails the cast.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ColorPicker picker = dialog.getCustomView().findViewById(R.id.color_picker);
        picker.setColor(color);
        int chosen = picker.getColor();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        return chosen;
    }

    /** Clicks the row of the preference with the key, and returns the screen shown then. */
    private static Activity clickPreference(Activity activity, String key) throws Exception
    {
        // A framework PreferenceFragment in R.id.content; its rows live in the standard
        // android.R.id.list.
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.content);
        ListView list = fragment.getView().findViewById(android.R.id.list);
        Preference preference = fragment.findPreference(key);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The adapter's items are compared by identity with the Preference object found for
            // the key.
            if (list.getAdapter().getItem(i) == preference) {
                clickRow(list, i);
                return Screen.follow(activity, 200);
            }
        }
        throw new AssertionError("no preference " + key);
    }

    private static void clickRow(ListView list, int position)
    {
        layout(list);
        // getChildAt takes an index relative to the first visible row. With first visible 2,
        // position 5 is child 3.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // performItemClick returns true only when an item click listener ran, so a row with no
        // handler fails here.
        assertTrue(list.performItemClick(row, position, list.getItemIdAtPosition(position)));
        Screen.settle(100);
    }

    /** Lays out the window that holds the view at the tablet's size, so its list rows exist. */
    private static void layout(View view)
    {
        // getRootView climbs to the window's root, so the whole window is measured, not only the
        // list. The 1280 by 800 matches the class's w1280dp-h800dp qualifier.
        view = view.getRootView();
        view.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1280, 800);
    }
}
