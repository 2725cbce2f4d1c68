/*
 * A recipient entry field that splits typed text into tokens at ',' or ';' and resolves each token
 * to a phone number. A background task loads contacts, server groups, contact-list groups and the
 * echo contact into an adapter. The adapter's filter matches typed text by name or by number, and
 * a chosen suggestion is inserted as the name carrying a "number" Annotation span. The tokenizer
 * later reads those annotations back, falling back to the raw text, and the public checks validate
 * the resulting number list. A text watcher strips annotations from any edited range and records
 * the separator last typed.
 */
package com.zenmevia.android.tablet.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.Annotation;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.zenmevia.android.lib.tablet.R;
import com.zenmevia.android.tablet.cache.ContactsCache;
import com.zenmevia.android.tablet.cache.GroupsCache;
import com.zenmevia.android.tablet.data.Contact;
import com.zenmevia.android.tablet.data.Group;
import com.zenmevia.android.tablet.db.ContactsDb;
import com.zenmevia.android.tablet.db.GroupsDb;
import com.zenmevia.android.tablet.i18n.I18n;
import com.zenmevia.android.theme.util.ColoredAvatarUtil;
import com.zenmevia.android.theme.util.RobotoFontApplier;
import com.zenmevia.android.theme.util.RoundedAvatarDrawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class RecipientsEditorView extends MultiAutoCompleteTextView {

    /**
     * Separator appended by terminateToken; updated whenever the user types a single ',' or ';'.
     */
    private char lastSeparator = ',';
    private final RecipientsEditorTokenizer tokenizer;
    private final RecipientsAdapter adapter;
    /**
     * Style of the last setTypeface call; -1000 matches no real style, so the first call always
     * applies the font.
     */
    private int previousTextStyle = -1000;
    private String fontFamily;

    /**
     * One suggestion entry; its display name comes from the contact, else the group, else the raw
     * number.
     */
    public class Recipient {

        private String name;
        private String msisdn;
        private String msisdnType;
        private Contact contact;
        private Group group;
        
        public Recipient(Contact contact, Group group, String msisdn, String msisdnType) {
            this.contact = contact;
            this.group = group;
            this.msisdn = msisdn;
            this.msisdnType = msisdnType;
            
            if (contact != null) {
                name = contact.getName();
            }
            else if (group != null) {
                name = group.getName();
            }
            else {
                name = msisdn;
            }
        }
    }

    /**
     * Loads all suggestions off the UI thread and hands each one to the UI thread through
     * publishProgress, so the adapter fills up gradually while the user types.
     */
    private class GetContactsTask extends AsyncTask<Long, Recipient, Boolean> {

        @SuppressWarnings("unchecked")
        @Override
        protected Boolean doInBackground(Long... args) {

            List<Contact> contacts = ContactsDb.getContacts();
            List<Group> groups = GroupsDb.getGroups();
            
            Map<String, PhoneLocalGroup> phoneGroups = new HashMap<String, PhoneLocalGroup>();
            
            for (Contact contact : contacts) {
                
                String[] msisdnTypes = contact.getMsisdnsType();
                for (int i = 0; i < contact.getMsisdns().length; i++) {
                    
                    String msisdn = contact.getMsisdns()[i];
                    String msisdnType = null;

                    if (msisdnTypes != null && msisdnTypes.length > i) {
                        msisdnType = msisdnTypes[i];
                    }
                    
                    // check if the number belongs to a group chat
                    Group group = null;
                    // A group-chat number is paired with its Group, and that Group is removed from
                    // the list so the loop over the remaining groups below does not offer it
                    // again.
                    if (Contact.isGroupChat(msisdn)) {
                        int groupId = Contact.getGroupId(msisdn);
                        if (groupId > 0) {
                            for (Group g: groups) {
                                if (g.getId() == groupId) {
                                    group = g;
                                    groups.remove(g);
                                    break;
                                }
                            }
                        }
                    }
                    
                    publishProgress(new Recipient(contact, group, msisdn, msisdnType));
                    
                }
                
                // Collects the contact's local group names into one PhoneLocalGroup per name. A
                // member is keyed by the contact's first number; a contact without numbers still
                // creates the group but is not added to it.
                if (contact.getContactGroups() != null) {
                    for (String groupName : contact.getContactGroups()) {                    
                        
                        PhoneLocalGroup group = phoneGroups.get(groupName);
                        if (!phoneGroups.containsKey(groupName)) {                            
                            group = new PhoneLocalGroup();
                            group.setName(groupName);
                        }
                        
                        if (contact.getMsisdns().length > 0) {
                            group.addMember(contact.getMsisdns()[0], contact);
                        }
                        
                        phoneGroups.put(groupName, group);
                    }
                }
            }
            
            // Groups not already matched through a contact's group-chat number, each addressed by
            // the number derived from its id.
            for (Group group : groups) {

                String groupMSISDN = Contact.getGroupMsisdn(group.getId());
                publishProgress(new Recipient(null, group, groupMSISDN, null));
            }
            
            // Contact-list groups have no number of their own; recipientToToken expands them into
            // their members.
            for (PhoneLocalGroup group : phoneGroups.values()) {
                publishProgress(new Recipient(null, group, "", null));
            }
            
            // The echo contact is added last, built from fixed name and address constants.
            Contact c = new Contact();
            c.setName(Contact.ECHO_CONTACT_NAME);
            publishProgress(new Recipient(c, null, Contact.ECHO_CONTACT_ADDRESS, null));

            return true;
        }

        @Override
        protected void onProgressUpdate(Recipient... args) {

            // Runs on the UI thread; add is synchronized because performFiltering reads the same
            // list on a worker thread.
            adapter.add(args[0]);
        }
    }

    private class PhoneLocalGroup extends Group {

        private Map<String, Contact> members = new HashMap<String, Contact>();

        public void addMember(String msisdn, Contact contact) {
            members.put(msisdn, contact);
        }

        @Override
        public int getId() {

            // Derived id is the sum of the members' normalized first numbers, reduced modulo
            // Integer.MAX_VALUE so it fits in an int; e.g. members 100 and 250 give 350.
            long id = 0;
            for (Contact member : members.values()) {
                id += I18n.normalizeMsisdnApi(member.getMsisdns()[0]);
            }

            return (int) (id % Integer.MAX_VALUE);
        }

        @Override
        public int getUserCount() {

            return members.size();
        }
    }

    private class RecipientsEditorTokenizer implements Tokenizer {

        private final MultiAutoCompleteTextView editorView;
        private final Context context;

        RecipientsEditorTokenizer(Context c, MultiAutoCompleteTextView tv) {

            editorView = tv;
            context = c;
        }

        /**
         * Returns the index of the next ',' or ';' at or after the cursor, or the text length if
         * there is none.
         */
        @Override
        public int findTokenEnd(CharSequence text, int cursor) {

            int len = text.length();

            for (int i = cursor; i < len; i++) {

                char c = text.charAt(i);

                if (c == ',' || c == ';') {
                    return i;
                }
            }

            return len;
        }

        /**
         * Walks back from the cursor to just after the previous separator, then skips leading
         * spaces; e.g. "a, bo" with cursor 5 gives 3, the start of "bo".
         */
        @Override
        public int findTokenStart(CharSequence text, int cursor) {

            int i = cursor;

            while (i > 0) {

                char c = text.charAt(i - 1);

                if (c == ',' || c == ';') {
                    break;
                }

                i--;
            }

            while (i < cursor && text.charAt(i) == ' ') {
                i++;
            }

            return i;
        }

        /**
         * Splits the whole text at ',' and ';' and returns one number per non-empty token: the
         * token's "number" annotation if it has one, otherwise its raw text. For "Ann, 555" with
         * "Ann" annotated 123 this gives [123, 555].
         */
        public ArrayList<String> getNumbers() {

            Spanned sp = editorView.getText();
            int len = sp.length();
            ArrayList<String> dest = new ArrayList<String>();

            int start = 0;
            int i = 0;

            // Runs up to len inclusive so the last token, which has no trailing separator, is also
            // emitted when i == len.
            while (i < len + 1) {

                char c;

                if (i == len || ((c = sp.charAt(i)) == ',' || c == ';')) {

                    if (i > start) {

                        dest.add(getNumberAt(sp, start, i, context));

                        // If an annotation span runs past the separator, scanning resumes at the
                        // span's end so its text is not split into further tokens.
                        int tokenSpanEnd = getSpanLength(sp, start, i, context);
                        if (tokenSpanEnd > i) {
                            i = tokenSpanEnd;
                        }
                    }

                    i++;

                    // Spaces after a separator are skipped so they do not become the start of the
                    // next token.
                    while (i < len && sp.charAt(i) == ' ') {
                        i++;
                    }

                    start = i;
                }
                else {

                    i++;
                }
            }

            return dest;
        }

        /**
         * Leaves text that already ends in a separator (ignoring trailing spaces) unchanged;
         * otherwise appends the last typed separator and a space.
         */
        @Override
        public CharSequence terminateToken(CharSequence text) {

            int i = text.length();

            while (i > 0 && text.charAt(i - 1) == ' ') {
                i--;
            }

            if (i > 0 && (text.charAt(i - 1) == ',' || text.charAt(i - 1) == ';')) {
                return text;
            }
            else {
                if (text instanceof Spanned) {
                    SpannableString sp = new SpannableString(text.toString() + lastSeparator + " ");
                    // Copies the spans so the chosen suggestion keeps its number annotation after
                    // the separator is appended.
                    TextUtils.copySpansFrom((Spanned)text, 0, text.length(), Object.class, sp, 0);
                    return sp;
                }
                else {
                    return text.toString() + lastSeparator + " ";
                }
            }
        }
    }

    private class RecipientsAdapter extends BaseAdapter implements Filterable {

        /**
         * Currently shown filtered list; replaced as a whole by publishResults.
         */
        List<Recipient> recipients = new ArrayList<Recipient>();
        /**
         * Full suggestion set filled by GetContactsTask; locked on itself because it is written on
         * the UI thread and read in performFiltering.
         */
        final List<Recipient> allRecipients = new ArrayList<Recipient>();
        Filter filter = new RecipientsFilter();

        /**
         * Returns the bare number when no type is known; otherwise appends the type in a faded
         * variant of the view's text color.
         */
        private CharSequence getMsisdnText(TextView numberView, String msisdn, String msisdnType) {
            if (msisdnType == null) {
                return msisdn;
            }

            SpannableStringBuilder text = new SpannableStringBuilder(msisdn);
            text.append(" ").append(msisdnType);

            int colorValue = numberView.getTextColors().getDefaultColor();
            // Keeps the RGB of the default text color and sets alpha to 0x60; e.g. 0xFF202020
            // becomes 0x60202020.
            colorValue = (colorValue & 0xffffff) | 0x60000000;
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(colorValue);

            text.setSpan(colorSpan, text.length() - msisdnType.length(), text.length(), 0);
            return text;
        }
        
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
        public View getView(int position, View convertView, ViewGroup parent) {

            Recipient recipient = recipients.get(position);

            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(
                        R.layout.recipients_editor_item_view, parent, false);
            }

            ImageView iconView = (ImageView)convertView.findViewById(R.id.avatar);
            TextView nameView = (TextView)convertView.findViewById(R.id.name);
            TextView numberView = (TextView)convertView.findViewById(R.id.number);
            
            // Avatar priority: echo address, then group, then contact, otherwise a generated
            // colored avatar from the name and normalized number.
            if (recipient.msisdn.equals(Contact.ECHO_CONTACT_ADDRESS)) {
                iconView.setImageResource(R.drawable.echo_contact_drawable);
            } else if (recipient.group != null) {
                GroupsCache.getInstance().setAvatarImage(recipient.group, iconView, true);
            } else if (recipient.contact != null) {
                ContactsCache.getInstance().setAvatarImage(recipient.contact, iconView, true);
            } else {
                Bitmap avatar = ColoredAvatarUtil.create(getContext(), recipient.name, I18n.normalizeMsisdnApi(recipient.msisdn));
                iconView.setImageDrawable(new RoundedAvatarDrawable(avatar));
                iconView.setTag(null);
            }

            nameView.setText(recipient.name);
            // Groups show their member count instead of a number.
            numberView.setText(recipient.group == null ? getMsisdnText(numberView, recipient.msisdn, recipient.msisdnType)
                    : getContext().getString(R.string.group_users_count_text, recipient.group.getUserCount()));

            return convertView;
        }

        @Override
        public boolean isEmpty() {

            return recipients.size() == 0;
        }

        /**
         * Returns the token text rather than the Recipient, so convertResultToString can insert it
         * as is.
         */
        @Override
        public CharSequence getItem(int position) {

            return recipientToToken(recipients.get(position));
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public boolean hasStableIds() {

            return false;
        }

        private class RecipientsFilter extends Filter {

            @Override
            public CharSequence convertResultToString(Object resultValue) {

                return (CharSequence)resultValue;
            }

            /**
             * Input that is an allowed number is normalized and matched as a substring of each
             * recipient's normalized number. Any other input is matched case-insensitively at a
             * word start in the name, so "jo" finds "Mary Jones". A null constraint returns every
             * recipient.
             */
            @Override
            protected FilterResults performFiltering(CharSequence chars) {

                Pattern pattern = null;
                String str = null;

                if (chars != null) {

                    if (I18n.isMsisdnAllowed(chars.toString(), true, false)) {

                        str = I18n.normalizeMsisdn(chars.toString());
                    }
                    else {

                        str = chars.toString().toLowerCase();

                        pattern = Pattern.compile("\\b" + Pattern.quote(chars.toString()), Pattern.CASE_INSENSITIVE);
                    }
                }

                FilterResults fr = new FilterResults();

                ArrayList<Recipient> values = new ArrayList<Recipient>();

                synchronized (allRecipients) {

                    for (Recipient recipient : allRecipients) {

                        // filter to show all
                        if (chars == null) {

                            values.add(recipient);
                            continue;
                        }

                        if (pattern != null && recipient.name != null) {

                            if (pattern.matcher(recipient.name).find()) {
                                values.add(recipient);
                                continue;
                            }
                        }

                        if (pattern == null) {

                            String normalizedMsisdn = I18n.normalizeMsisdn(recipient.msisdn);
                            if (normalizedMsisdn.contains(str)) {

                                values.add(recipient);
                            }
                        }
                    }
                }

                // Sorted with RecipientsComparator so suggestions appear in name order.
                if (values.size() > 0) {
                    Collections.sort(values, new RecipientsComparator());
                }

                fr.values = values;
                fr.count = values.size();

                return fr;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults resultValue) {

                // With no matches, the previously shown list stays in the adapter.
                if (resultValue.count > 0) {

                    recipients = (List<Recipient>)resultValue.values;
                    notifyDataSetChanged();
                }
            }
        }
    }

    private class RecipientsComparator implements Comparator<Recipient> {

        @Override
        public int compare(Recipient r1, Recipient r2) {

            // Sorted by name, unnamed contacts last. Equal names are ordered by msisdn.
            if (TextUtils.equals(r1.name, r2.name)) {
                // TextUtils.equals also treats two null names as equal, so those fall back to
                // number order.
                return r1.msisdn.compareTo(r2.msisdn);
            } else if (r1.name == null) {
                return 1;
            } else if (r2.name == null) {
                return -1;
            }

            return r1.name.compareTo(r2.name);
        }
    }

    /**
     * Sets up the font, tokenizer, annotation-cleanup watcher and adapter, then starts loading
     * suggestions; a threshold of 1 starts filtering after one typed character.
     */
    public RecipientsEditorView(Context context, AttributeSet attrs) {

        super(context, attrs, android.R.attr.autoCompleteTextViewStyle);

        setThreshold(1);

        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.FontThemeable);
        fontFamily = typedArray.getString(R.styleable.FontThemeable_fontFamily);
        typedArray.recycle();

        applyFont(null);

        tokenizer = new RecipientsEditorTokenizer(context, this);
        setTokenizer(tokenizer);

        // Any Annotation overlapping the replaced range is captured before the edit and removed
        // after it, so a partly edited token loses its old number and getNumbers uses its text
        // instead.
        addTextChangedListener(new TextWatcher() {

            private Annotation[] affected;

            @Override
            public void afterTextChanged(Editable s) {

                if (affected != null) {
                    for (Annotation o : affected) {
                        s.removeSpan(o);
                    }
                }

                affected = null;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                affected = ((Spanned)s).getSpans(start, start + count, Annotation.class);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Only a single typed character counts; pasted or replaced text leaves
                // lastSeparator unchanged.
                if (before == 0 && count == 1) {
                    char c = s.charAt(start);
                    if (c == ',' || c == ';') {
                        lastSeparator = c;
                    }
                }
            }
        });

        adapter = new RecipientsAdapter();
        setAdapter(adapter);

        GetContactsTask contactsTask = new GetContactsTask();
        // The argument is not read by doInBackground.
        contactsTask.execute(Long.valueOf(0));
    }

    /**
     * Besides the base threshold, suggestions are offered only while the cursor is at the end of
     * the text.
     */
    @Override
    public boolean enoughToFilter() {

        if (!super.enoughToFilter()) {
            return false;
        }

        if (getSelectionEnd() == getText().length()) {
            return true;
        }

        return false;
    }

    private static String getNumberAt(Spanned sp, int start, int end, Context context) {

        return getFieldAt("number", sp, start, end, context);
    }

    /**
     * Returns the end offset of the first Annotation overlapping the range, or 0 if there is none.
     */
    private static int getSpanLength(Spanned sp, int start, int end, Context context) {

        Annotation[] spans = sp.getSpans(start, end, Annotation.class);
        if (spans.length > 0) {

            return sp.getSpanEnd(spans[0]);
        }

        return 0;
    }

    /**
     * Returns the value of the annotation with the given key in the range, or the raw text of the
     * range when that value is missing or empty.
     */
    private static String getFieldAt(String field, Spanned sp, int start, int end, Context context) {

        Annotation[] spans = sp.getSpans(start, end, Annotation.class);
        String text = getAnnotation(spans, field);

        if (!TextUtils.isEmpty(text)) {

            return text;
        }
        else {

            return TextUtils.substring(sp, start, end);
        }
    }

    private static String getAnnotation(Annotation[] spans, String key) {

        for (Annotation annotation : spans) {

            if (annotation.getKey().equals(key)) {

                return annotation.getValue();
            }
        }

        return "";
    }

    /**
     * Separators are stripped from the name so the tokenizer cannot split inside it; an empty
     * result gets no annotation and so yields no number.
     */
    protected static CharSequence getRecipientSpan(String name, String number) {

        name = name.replace(",", "");
        name = name.replace(";", "");

        SpannableString sp = new SpannableString(name);

        int len = sp.length();
        if (len == 0) {
            return sp;
        }

        sp.setSpan(new Annotation("number", number), 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return sp;
    }

    /**
     * A contact-list group becomes one annotated span per member joined by ", ", with the trailing
     * ", " removed; members with a null contact are skipped. Any other recipient becomes a single
     * span of its name and number.
     */
    public static CharSequence recipientToToken(Recipient recipient) {

        if (recipient.group instanceof PhoneLocalGroup) {

            PhoneLocalGroup group = (PhoneLocalGroup)recipient.group;

            SpannableStringBuilder members = new SpannableStringBuilder();

            for (String msisdn : group.members.keySet()) {

                Contact contact = group.members.get(msisdn);
                if (contact != null) {

                    members.append(getRecipientSpan(contact.getName(), msisdn)).append(", ");

                }
            }

            // if we find ", " in the end, we remove it
            if (members.toString().endsWith(", ")) {

                return SpannableStringBuilder.valueOf(members.subSequence(0, members.length() - 2));
            }
            else {

                return members;
            }

        }
        else {

            return getRecipientSpan(recipient.name, recipient.msisdn);
        }
    }

    private boolean isValidAddress(String number, boolean isMyGroupsHosted) {

        boolean validAddress = I18n.isMsisdnAllowed(number, isMyGroupsHosted, false);
        return validAddress;
    }

    /**
     * Returns the normalized form of each token number that passes the allowed-number check.
     */
    public List<String> getValidNumbers(boolean isMyGroupsHosted) {

        List<String> validNumbers = new ArrayList<String>();
        ArrayList<String> numbers = tokenizer.getNumbers();

        for (String number : numbers) {
            String normalizedNumber = I18n.normalizeMsisdn(number);
            if (isValidAddress(normalizedNumber, isMyGroupsHosted)) {
                validNumbers.add(normalizedNumber);
            }
        }

        return validNumbers;
    }

    /**
     * Checks each token's number as read, returning true as soon as one fails.
     */
    public boolean hasInvalidRecipient(boolean isMyGroupsHosted) {

        ArrayList<String> numbers = tokenizer.getNumbers();

        for (String number : numbers) {
            if (!isValidAddress(number, isMyGroupsHosted)) {
                return true;
            }
        }

        return false;
    }

    public boolean hasInvalidRecipientCombination() {

        ArrayList<String> addresses = tokenizer.getNumbers();
        return !Contact.isValidRecipientCombination(addresses);
    }

    public boolean hasRecipient() {

        ArrayList<String> numbers = tokenizer.getNumbers();

        return !numbers.isEmpty();
    }
    
    /**
     * Each token gets a trailing ", " and the cursor moves to the end, so typing continues after
     * the last recipient.
     */
    public void populate(List<Recipient> recipients) {
        SpannableStringBuilder spannableText = new SpannableStringBuilder();
        
        for (Recipient recipient : recipients) {
            spannableText.append(recipientToToken(recipient));
            spannableText.append(", ");
        }
        setText(spannableText);
        setSelection(spannableText.length());
    }
    
    @Override
    public void setTypeface(Typeface tf, int style) {

        // The font is reapplied only when the style changes; the typeface just applied then
        // replaces tf so super builds the requested style from it.
        if (style != previousTextStyle) {
            applyFont(tf);
            previousTextStyle = style;
            tf = getTypeface();
        }

        super.setTypeface(tf, style);
    }
    
    /**
     * With no typeface given, the one named by the fontFamily attribute is used.
     */
    private void applyFont(Typeface tf) {
        if (tf == null) {
            setTypeface(RobotoFontApplier.retrieveTypeface(this, fontFamily));
        } else {
            setTypeface(tf);
        }
    }
}
