/*
 * Configuration screen for one message widget, built as a PreferenceActivity whose preferences are
 * stored in that widget's own SharedPreferences file, the same file MessageWidgetPreferences
 * reads. The theme list updates its summary as it changes. The content entry opens a chooser:
 * contacts are loaded and sorted on a background thread behind a progress dialog, then listed one
 * row per number under an extra first row for all conversations. The OK button broadcasts
 * MESSAGE_WIDGET_UPDATED so MessageWidget redraws that widget, then returns RESULT_OK and closes.
 */
package com.zenmevia.android.tablet.widget;

import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import com.zenmevia.android.lib.tablet.R;
import com.zenmevia.android.tablet.data.Contact;
import com.zenmevia.android.tablet.db.ContactsDb;
import com.zenmevia.android.tablet.i18n.I18n;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MessageWidgetConfigureActivity extends PreferenceActivity implements Preference.OnPreferenceClickListener,
    View.OnClickListener, Preference.OnPreferenceChangeListener {

  /**
   * Read from the launching intent in onCreate; every stored setting is keyed by it.
   */
  private int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
  private Preference content = null;
  private ListPreference theme = null;

  private View ok = null;

  /**
   * The progress dialog is indeterminate and cannot be cancelled, so it stays up until the loaded
   * list reaches the UI thread, where it is dismissed before the chooser opens.
   */
  private void showContactChooser() {

    final ProgressDialog dialog = ProgressDialog.show(this, null, getString(R.string.progress_loading_contacts_text), true,
                                  false);

    new Thread() {
      public void run() {
        final List<Contact> contacts = ContactsDb.getContacts();

        // Sorts by lower-cased name, e.g. "anna" before "Bert" before an unnamed contact; two
        // unnamed contacts compare equal.
        Collections.sort(contacts, new Comparator<Contact>() {
          public int compare(Contact c1, Contact c2) {
            // Contacts without a name sort after all named contacts.
            if(c1.getName() == null || c2.getName() == null) {
              return c1.getName() == null ? (c2.getName() == null ? 0 : 1) : -1;
            }

            String s1 = c1.getName().toLowerCase();
            String s2 = c2.getName().toLowerCase();
            return s1.compareTo(s2);
          }
        });

        // The dialogs are UI objects, so dismissing and opening them happens back on the UI
        // thread.
        runOnUiThread(new Runnable() {

          @Override
          public void run() {
            dialog.dismiss();

            showContactChooser(contacts);
          }
        });
      }
    }.start();

  }

  @Override
  public void onClick(View v) {
    // The broadcast is limited to this package, and the result carries the launching intent back,
    // including the widget id that goes with RESULT_OK.
    if(v.equals(ok)) {
      Intent it = new Intent("com.zenmevia.android.tablet.MESSAGE_WIDGET_UPDATED");
      it.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
      it.setPackage(getPackageName());
      sendBroadcast(it);

      setResult(RESULT_OK, getIntent());
      finish();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.widget_preference_activity);

    ok = findViewById(R.id.ok);
    ok.setOnClickListener(this);

    widgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

    // Pointing the PreferenceManager at the per-widget file name before adding the preference
    // screen makes the framework read and write these keys in the widget's own file.
    PreferenceManager pm = getPreferenceManager();
    pm.setSharedPreferencesMode(MODE_PRIVATE);
    pm.setSharedPreferencesName(MessageWidgetPreferences.getPreferenceName(widgetId));

    addPreferencesFromResource(R.xml.message_widget_preferences);

    content = findPreference("content");
    content.setOnPreferenceClickListener(this);

    theme = (ListPreference)findPreference("theme");
    theme.setSummary(theme.getEntry());
    theme.setOnPreferenceChangeListener(this);
  }

  @Override
  public boolean onPreferenceChange(Preference preference, Object newValue) {
    // setValue runs before getEntry so the summary shows the new label rather than the old one;
    // returning true also lets the framework store the value.
    if(preference.equals(theme) && newValue instanceof String) {
      theme.setValue((String)newValue);
      theme.setSummary(theme.getEntry());
    }
    return true;
  }

  @Override
  public boolean onPreferenceClick(Preference preference) {
    if(preference.equals(content)) {
      showContactChooser();
    }
    return false;
  }

  /**
   * One chooser row: a single number together with the contact it belongs to.
   */
  private class ContactNumber {

    String msisdn = null;
    Contact contact = null;

    public ContactNumber(String msisdn, Contact contact) {
      this.msisdn = msisdn;
      this.contact = contact;
    }
  }

  class ContactsAdapter extends BaseAdapter {

    private List<ContactNumber> listData = new ArrayList<ContactNumber>();

    /**
     * Flattens contacts into one row per number, e.g. a contact with two numbers gives two rows
     * with the same name.
     */
    public ContactsAdapter(List<Contact> contacts) {
      listData.clear();

      for(Contact contact : contacts) {
        for(String msisdn : contact.getMsisdns()) {
          listData.add(new ContactNumber(msisdn, contact));
        }
      }
    }

    @Override
    public int getCount() {
      // extra entry for reset
      return listData.size() + 1;
    }

    /**
     * Views are recycled, so contact rows make the number line visible again after row 0 hid it.
     * Group addresses show a fixed label instead of the number.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      if(convertView == null) {
        LayoutInflater inflater = getLayoutInflater();
        convertView = inflater.inflate(R.layout.message_widget_contact_item_view, parent, false);
      }

      TextView name = (TextView)convertView.findViewById(R.id.name);
      TextView number = (TextView)convertView.findViewById(R.id.number);

      if(position == 0) {
        name.setText(getString(R.string.widget_preference_content_all_title));
        number.setVisibility(View.GONE);
        return convertView;
      }

      ContactNumber contact = getItem(position);
      name.setText(contact.contact.getName());
      number.setVisibility(View.VISIBLE);
      if(Contact.isGroupChat(contact.msisdn)) {
        number.setText(R.string.widget_preference_content_contact_group_text);
      }
      else {
        number.setText(contact.msisdn);
      }

      return convertView;
    }

    /**
     * Row 0 is the all-conversations entry and has no item; other rows are shifted by one, so
     * position 3 returns listData index 2.
     */
    @Override
    public ContactNumber getItem(int position) {
      if(position == 0) {
        return null;
      }

      return listData.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }
  }

  /**
   * The adapter is passed without the builder's callback; selection is handled by a listener on
   * the dialog's ListView, so nothing is saved when the dialog has no list view.
   */
  private void showContactChooser(List<Contact> contacts) {
    final ContactsAdapter adapter = new ContactsAdapter(contacts);

    MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
    builder.title(R.string.widget_preference_content_title);
    builder.adapter(adapter, null);

    final MaterialDialog dialog = builder.build();

    ListView lv = dialog.getListView();
    if(lv != null) {
      lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          dialog.dismiss();

          CharSequence summary = getText(R.string.widget_preference_content_all_title);
          String content = null;

          // Row 0 stores null content, which MessageWidget reads as no conversation filter; other
          // rows store the normalized number and show the contact's name as the summary.
          if(position > 0) {
            ContactNumber contact = adapter.getItem(position);
            summary = contact.contact.getName();
            content = I18n.normalizeMsisdn(contact.msisdn);
          }
          MessageWidgetPreferences.setContent(widgetId, content);

          MessageWidgetConfigureActivity.this.content.setSummary(summary);
        }

      });
    }

    dialog.show();
  }
}
