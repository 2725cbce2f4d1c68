/*
 * Lets the user pick a notification LED color for four events: messages, group messages, incoming
 * calls and missed calls. Tapping one of these preferences opens a list dialog backed by
 * ColorsAdapter, which shows the LED_COLORS table plus one custom entry at the end. A table entry
 * is stored at once, while the custom entry opens a second dialog with a ColorPickerView seeded
 * with the current color. Every stored color goes to Preferences through storeColor, which also
 * rewrites that preference's summary with the matching color name. The two call entries appear
 * only when the call log is enabled.
 */
package com.zenmevia.android.tablet.activity;

import android.app.Activity;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;

import com.zenmevia.android.lib.tablet.R;
import com.zenmevia.android.tablet.App;
import com.zenmevia.android.tablet.theming.ThemedTabletPreferenceActivity;
import com.zenmevia.android.tablet.util.Preferences;
import com.zenmevia.android.tablet.view.ColorPickerView;

public class LedPreferencesActivity extends ThemedTabletPreferenceActivity {

    /**
     * Each row pairs a string resource for the color's display name with the ARGB value stored for
     * it, and the row order is the order of the chooser list. The row named by color_none_name
     * uses 0. Both setLedColor and ColorsAdapter match colors against column 1 by exact equality.
     */
    private static final int[][] LED_COLORS;
    
    static {
        LED_COLORS = new int[][] {
            { R.string.color_none_name, 0 },
            { R.string.color_cyan_name, 0xFF00FFFF },
            { R.string.color_blue_name, 0xFF0000FF },
            { R.string.color_green_name, 0xFF00FF00 },
            { R.string.color_red_name, 0xFFFF0000 },
            { R.string.color_yellow_name, 0xFFFFFF00 },
            { R.string.color_magenta_name, 0xFFFF00FF },
        };
    }

    @Override
    protected PreferenceFragment retrievePreferenceFragment() {
        // Returns a new fragment instance on each call; it holds no state until its onCreate runs.
        return new LedPreferenceFragment();
    }
    
    /**
     * Holds the four LED preferences found by key in onCreate. storeColor, showColorChooser and
     * onPreferenceTreeClick tell them apart by calling equals against these fields.
     */
    public static class LedPreferenceFragment extends PreferenceFragment {

        private Preferences prefs;
        private Preference messageLed;
        private Preference groupMessageLed;
        private Preference incomingCallLed;
        private Preference missedCallLed;
        
        /**
         * Shows the color's name as the summary, and the first table row whose value equals color
         * wins. Any other value falls back to the custom name: 0xFF00FF00 gives the green name,
         * while 0xFF123456 gives the custom one. A picker color that happens to equal a table
         * value is shown under that table name.
         */
        private void setLedColor(Preference preference, int color) {
            int name = R.string.color_custom_name;
            for (int[] led : LED_COLORS) {
                if (color == led[1]) {
                    name = led[0];
                    break;
                }
            }
            preference.setSummary(name);
        }
        
        /**
         * Persists the value through the setter that matches the given preference, then refreshes
         * that preference's summary. A preference that is none of the four fields is ignored.
         */
        private void storeColor(Preference preference, int value) {
            if (preference.equals(messageLed)) {
                prefs.setNotificationLedColor(value);
                setLedColor(messageLed, value);
            }
            else if (preference.equals(groupMessageLed)) {
                prefs.setGroupNotificationLedColor(value);
                setLedColor(groupMessageLed, value);
            }
            else if (preference.equals(incomingCallLed)) {
                prefs.setIncomingCallNotificationLedColor(value);
                setLedColor(incomingCallLed, value);
            }
            else if (preference.equals(missedCallLed)) {
                prefs.setMissedCallNotificationLedColor(value);
                setLedColor(missedCallLed, value);
            }
        }
        
        /**
         * Opens the chooser for one preference, with the row matching its stored color checked.
         */
        private void showColorChooser(final Preference preference) {   
            // Stays 0 when the preference matches none of the four fields.
            int currentColor = 0;
            
            if (preference.equals(messageLed)) {
                currentColor = prefs.getNotificationLedColor();
            }
            else if (preference.equals(groupMessageLed)) {
                currentColor = prefs.getGroupNotificationLedColor();
            }
            else if (preference.equals(incomingCallLed)) {
                currentColor = prefs.getIncomingCallNotificationLedColor();
            }
            else if (preference.equals(missedCallLed)) {
                currentColor = prefs.getMissedCallNotificationLedColor();
            }
            
            final ColorsAdapter adapter = new ColorsAdapter(getActivity(), currentColor);
            
            // No list callback is passed to the builder, so clicks are handled by the listener set
            // on the dialog's ListView below. If getListView returns null, the list still shows
            // but a click stores nothing.
            MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
                .title(R.string.color_chooser_title)
                .adapter(adapter, null);
            
            final MaterialDialog dialog = builder.build();
            
            ListView listView = dialog.getListView();
            if (listView != null) {
                // Final copy so the anonymous listener can seed the custom picker with the color
                // that was current when the chooser opened.
                final int fCurrentColor = currentColor;
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Closes the chooser before either storing or opening the picker, so the
                        // picker never stacks over it.
                        dialog.dismiss();
                        // Positions 0 to LED_COLORS.length - 1 are table rows. The one extra row
                        // at position LED_COLORS.length is the custom entry, whose adapter value 0
                        // is never stored here.
                        if (position < LED_COLORS.length) {
                            int value = adapter.getItem(position);
                            storeColor(preference, value);                           
                        }
                        else {
                            final ColorPickerView cpv = (ColorPickerView) getActivity().getLayoutInflater().inflate(R.layout.color_picker, null, false); 
                            cpv.setColor(fCurrentColor);
                            
                            MaterialDialog.Builder pickerBuilder = new MaterialDialog.Builder(getActivity())
                                .title(R.string.color_chooser_title)
                                .customView(cpv, false)
                                .negativeText(R.string.button_cancel_text)
                                .positiveText(R.string.button_ok_text)
                                .callback(new MaterialDialog.ButtonCallback() {

                                    // Only the positive button stores a color; cancel leaves the
                                    // old color and summary unchanged.
                                    public void onPositive(MaterialDialog dialog) {
                                        super.onPositive(dialog);
                                        
                                        int value = cpv.getColor();
                                        storeColor(preference, value);
                                    }

                                });
                            
                            pickerBuilder.show();
                        }
                    }

                });
            }
            
            dialog.show();
        }
        
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            
            // The preferences must be inflated before findPreference can return them by key.
            addPreferencesFromResource(R.xml.led_preferences);
            this.prefs = App.getPreferences();
            
            this.messageLed = findPreference("notification_led_color");
            this.groupMessageLed = findPreference("group_notification_led_color");
            this.incomingCallLed = findPreference("incoming_call_notification_led_color");            
            this.missedCallLed = findPreference("missed_call_notification_led_color");            
            
            setLedColor(messageLed, prefs.getNotificationLedColor());
            setLedColor(groupMessageLed, prefs.getGroupNotificationLedColor());
            
            // With the call log off, the call entries are taken off the screen. The fields still
            // hold them, but they can no longer be clicked.
            if (prefs.isCallLogEnabled()) {
                setLedColor(incomingCallLed, prefs.getIncomingCallNotificationLedColor());
                setLedColor(missedCallLed, prefs.getMissedCallNotificationLedColor());
            }
            else {
                getPreferenceScreen().removePreference(incomingCallLed);                
                getPreferenceScreen().removePreference(missedCallLed);                
            }
        }

        @Override
        public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, final Preference preference) {
            // Returns true for the four LED entries to mark the click handled. Any other
            // preference gets false so the default handling applies.
            if (preference.equals(messageLed)) {
                showColorChooser(messageLed);
            }
            else if (preference.equals(groupMessageLed)) {
                showColorChooser(groupMessageLed);
            }
            else if (preference.equals(incomingCallLed)) {
                showColorChooser(incomingCallLed);
            }
            else if (preference.equals(missedCallLed)) {
                showColorChooser(missedCallLed);
            }
            else {
                return false;
            }
            
            return true;
        }
        
    }

    /**
     * Lists every table row plus one custom row, and checks the row that matches currentColor.
     * getItem returns the row's color as an Integer.
     */
    private static class ColorsAdapter extends BaseAdapter {
 
        private Activity activity;
        private int currentColor;
        
        public ColorsAdapter(Activity activity, int currentColor) {
            this.activity = activity;
            this.currentColor = currentColor;
        }
        
        /**
         * Returns a string resource id; any position past the table is the custom row.
         */
        private int getItemName(int position) {
            if (position < LED_COLORS.length) {
                return LED_COLORS[position][0];
            }
            return R.string.color_custom_name;
        }
        
        public int getCount() {
            // One more than the table so the custom row comes last: 7 table rows give 8 list rows.
            return LED_COLORS.length + 1;
        }

        public Integer getItem(int position) {
            if (position < LED_COLORS.length) {
                return LED_COLORS[position][1];
            }
            // The custom row has no fixed color, so 0 is returned here. The click handler checks
            // the position first and never stores this value.
            return 0;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates only when no recycled view is given. The layout's root must be a
            // CheckedTextView for the cast below.
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.color_list_item_view, parent, false);
            }
            
            CheckedTextView view = (CheckedTextView) convertView;
            view.setText(getItemName(position));

            boolean checked = false;
            if (position >= LED_COLORS.length) {
                // the custom entry is checked when the current color is none of the predefined ones
                checked = true;
                for (int i = 0; i < LED_COLORS.length; i++) {
                    if (currentColor == LED_COLORS[i][1]) {
                        checked = false;
                        break;
                    }
                }
            }
            else {
                // Compares the int with the Integer from getItem, which unboxes it; for example,
                // currentColor 0 checks the first row.
                checked = (currentColor == getItem(position));
            }
            
            view.setChecked(checked);
            return convertView;
        }
        
    }

}
