/*
 * Text field for entering a call address, with autocomplete over the user's contacts. On
 * construction a background task loads every contact number as a Recipient into the adapter. As
 * the user types, the filter matches those by number or by word start of the name, sorts them and
 * shows them in the dropdown. Picking a suggestion places the name in the field but records the
 * number, which getAddress returns until the text is edited or reset is called.
 */
package com.zenmevia.android.tablet.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmevia.android.lib.tablet.R;
import com.zenmevia.android.tablet.cache.ContactsCache;
import com.zenmevia.android.tablet.data.Contact;
import com.zenmevia.android.tablet.db.ContactsDb;
import com.zenmevia.android.tablet.i18n.I18n;
import com.zenmevia.android.theme.util.ColoredAvatarUtil;
import com.zenmevia.android.theme.util.RoundedAvatarDrawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

public class CallAddressView extends AutoCompleteTextView implements AdapterView.OnItemClickListener {

    /**
     * Holds two lists: allRecipients, filled by the loader and read by the filter on a worker
     * thread, hence its lock; and recipients, the filtered results the dropdown shows.
     */
    private class ContactsAdapter extends BaseAdapter implements Filterable {

        private class RecipientsFilter extends Filter {

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // Results are the names returned by getItem, so choosing a row puts the name, not
                // the number, into the field.
                return (CharSequence) resultValue;
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String msisdnFilter = null;
                Pattern namePattern = null;
                if (constraint != null) {
                    // A constraint accepted as a number is matched as a substring of each
                    // normalised number; anything else is matched against names.
                    if (I18n.isMsisdnAllowed(constraint.toString(), true, false)) {
                        // msisdn filter
                        msisdnFilter = I18n.normalizeMsisdn(constraint.toString());
                    } else {
                        // name filter
                        msisdnFilter = constraint.toString().toLowerCase();
                        // \b anchors the quoted text at a word start, case-insensitively. Example:
                        // "desk" matches "Front Desk", but "esk" does not.
                        namePattern = Pattern.compile("\\b" + Pattern.quote(constraint.toString()),
                                Pattern.CASE_INSENSITIVE);
                    }
                }

                FilterResults results = new FilterResults();
                List<Recipient> filteredRecipients = new ArrayList<Recipient>();
                // Runs on the filter's worker thread while the loader may still be adding, so it
                // iterates under the same lock that add takes.
                synchronized (allRecipients) {
                    for (final Recipient recipient : allRecipients) {
                        // A null constraint keeps every recipient.
                        if (constraint == null) {
                            filteredRecipients.add(recipient);
                        } else {
                            if (namePattern != null) {
                                if (recipient.name != null && namePattern.matcher(recipient.name).find()) {
                                    filteredRecipients.add(recipient);
                                }
                            } else {
                                if (I18n.normalizeMsisdn(recipient.msisdn).contains(msisdnFilter)) {
                                    filteredRecipients.add(recipient);
                                }
                            }
                        }
                    }
                }
                if (filteredRecipients.size() > 0) {
                    // Ordered by RecipientsComparator: names ascending, null names last, ties
                    // broken by number.
                    Collections.sort(filteredRecipients, new RecipientsComparator());
                }
                results.values = filteredRecipients;
                results.count = filteredRecipients.size();

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (results.count > 0) {
                    // Replaces the shown list on the main thread, then refreshes the dropdown.
                    recipients = (List<Recipient>) results.values;
                    notifyDataSetChanged();
                }
            }
        }

        /**
         * Final so it can serve as the lock object.
         */
        final List<Recipient> allRecipients = new ArrayList<Recipient>();
        List<Recipient> recipients = new ArrayList<Recipient>();
        Filter filter = new RecipientsFilter();

        public void add(Recipient recipient) {
            synchronized (allRecipients) {
                allRecipients.add(recipient);
            }
        }

        @Override
        public int getCount() {
            return recipients.size();
        }

        @Override
        public Filter getFilter() {
            return filter;
        }

        @Override
        public CharSequence getItem(int position) {
            // Recipients without a contact carry their number as the name, so this still returns
            // text.
            return recipients.get(position).name;
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions in the current filtered list, which shift with every filter, so
            // hasStableIds reports false.
            return position;
        }

        public Recipient getRecipient(int position) {
            return recipients.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Recipient recipient = recipients.get(position);
            if (convertView == null) {
                // Rows are reused through convertView, so every child view is set again on each
                // call.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.recipients_editor_item_view, parent, false);
            }
            ImageView avatar = (ImageView) convertView.findViewById(R.id.avatar);
            TextView name = (TextView) convertView.findViewById(R.id.name);
            TextView number = (TextView) convertView.findViewById(R.id.number);

            // Contacts get their avatar from ContactsCache; others get a coloured bitmap built
            // from name and number, and the ImageView tag is cleared.
            if (recipient.contact != null) {
                ContactsCache.getInstance().setAvatarImage(recipient.contact, avatar, true);
            } else {
                Bitmap bitmap = ColoredAvatarUtil.create(getContext(), recipient.name, I18n.normalizeMsisdnApi(recipient.msisdn));
                avatar.setImageDrawable(new RoundedAvatarDrawable(bitmap));
                avatar.setTag(null);
            }

            name.setText(recipient.name);

            // A number type, when present, is appended in a faded colour.
            number.setText(getMsisdnText(number, recipient.msisdn, recipient.msisdnType));

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isEmpty() {
            return recipients.size() == 0;
        }

    }

    private class RecipientsComparator implements Comparator<Recipient> {

        @Override
        public int compare(Recipient object1, Recipient object2) {
            if (TextUtils.equals(object1.name, object2.name)) {
                // Equal names, including both null, are ordered by number.
                return object1.msisdn.compareTo(object2.msisdn);
            } else if (object1.name == null) {
                // Null names sort after every named entry.
                return 1;
            } else if (object2.name == null) {
                return -1;
            } else {
                return object1.name.compareTo(object2.name);
            }
        }
    }

    /**
     * Loads recipients off the main thread; each is published as progress so onProgressUpdate adds
     * it on the main thread and suggestions grow while loading.
     */
    private class GetContactsTask extends AsyncTask<Long, Recipient, Boolean> {

        @Override
        protected Boolean doInBackground(Long... params) {
            List<Contact> contacts = ContactsDb.getContacts();

            for (Contact contact : contacts) {
                String[] msisdnsType = contact.getMsisdnsType();

                for (int i = 0; i < contact.getMsisdns().length; i++) {
                    String msisdn = contact.getMsisdns()[i];
                    // Types pair with numbers by index; a missing or shorter types array yields
                    // null, which shows the bare number.
                    String msisdnType = msisdnsType != null && msisdnsType.length > i ? msisdnsType[i] : null;
                    // One Recipient per number, so a contact with three numbers gives three rows.
                    publishProgress(new Recipient(contact, msisdn, msisdnType));
                }
            }
            return Boolean.TRUE;
        }

        @Override
        protected void onProgressUpdate(Recipient... values) {
            Recipient contact = values[0];
            adapter.add(contact);
        }

    }

    public class Recipient {

        private Contact contact = null;
        private String msisdn = null;
        private String msisdnType = null;
        private String name = null;

        public Recipient(Contact contact, String msisdn, String msisdnType) {
            super();
            this.contact = contact;
            this.msisdn = msisdn;
            this.msisdnType = msisdnType;
            // Name is the contact's name, or the number itself when there is no contact.
            this.name = contact != null ? contact.getName() : msisdn;
        }
    }

    private final ContactsAdapter adapter;
    private String address = null;

    public CallAddressView(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.autoCompleteTextViewStyle);
        // Suggestions appear after a single typed character.
        setThreshold(1);

        this.adapter = new ContactsAdapter();

        setAdapter(adapter);
        setOnItemClickListener(this);

        final GetContactsTask getContactsTask = new GetContactsTask();
        // Started from the constructor, so loading begins as soon as the view is created; the
        // argument is not read.
        getContactsTask.execute(0L);
    }

    private void closeIme() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    public String getAddress() {
        // Returns the number picked from the list, otherwise the text as typed.
        return address == null ? getText().toString() : address;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Any edit discards a picked number, so getAddress falls back to the field text.
        address = null;
    }

    private CharSequence getMsisdnText(TextView view, String number, String type) {
        if (type == null) {
            return number;
        } else {
            SpannableStringBuilder builder = new SpannableStringBuilder(number);
            builder.append(" ").append(type);
            // Keeps the RGB of the default text colour and sets alpha to 0x60, about 38%. Example:
            // 0xFF333333 becomes 0x60333333.
            int alphaColor = view.getTextColors().getDefaultColor() & 0x00ffffff | 0x60000000;
            // The span covers only the appended type, not the number or the space.
            builder.setSpan(new ForegroundColorSpan(alphaColor), builder.length() - type.length(), builder.length(), 0);
            return builder;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes the filtered list the dropdown is showing.
        Recipient recipient = adapter.getRecipient(position);
        // address stays set until reset() or until the text is edited afterwards.
        address = recipient.msisdn;
        // Hides the keyboard once a choice is made.
        closeIme();
    }

    public void reset() {
        address = null;
        // setText also fires onTextChanged, which clears address again.
        setText("");
        closeIme();
    }
}
