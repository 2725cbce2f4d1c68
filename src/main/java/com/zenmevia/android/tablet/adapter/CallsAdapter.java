/*
 * Shows the call log as a ListView of Call rows interleaved with date separator rows. update
 * rebuilds the flat data list from CallsCache, skips active and ringing calls, and inserts the
 * Today, Yesterday and Older separators as Integer string resource IDs. getView tells the two
 * kinds apart by type. fetchMoreItems asks the cache for the next page from currentOffset, and the
 * cache reports back through onUpdated, which clears the in-flight flag. The call buttons and
 * avatars in the rows send clicks to onClick, which places a call or opens the contact sheet.
 */
package com.zenmevia.android.tablet.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmevia.android.lib.tablet.R;
import com.zenmevia.android.tablet.App;
import com.zenmevia.android.tablet.cache.CallsCache;
import com.zenmevia.android.tablet.cache.ContactsCache;
import com.zenmevia.android.tablet.data.Call;
import com.zenmevia.android.tablet.data.Contact;
import com.zenmevia.android.tablet.dialog.ContactDetailSheet;
import com.zenmevia.android.tablet.i18n.I18n;
import com.zenmevia.android.tablet.util.DateUtil;
import com.zenmevia.android.tablet.view.TypingView;
import com.zenmevia.android.theme.util.ColoredAvatarUtil;
import com.zenmevia.android.theme.util.MessageDateFormatter;
import com.zenmevia.android.theme.util.RoundedAvatarDrawable;
import com.zenmevia.android.theme.util.ThemeUtil;

import java.util.ArrayList;
import java.util.List;

public class CallsAdapter extends BaseAdapter implements View.OnClickListener, CallsCache.UpdateCallback {
  
  private static class ViewHolder {
    private TextView duration;
    private TextView date;
    private View missed;
    private TextView name;
    private ImageView callImage;
    private ImageView avatarImage;
    private ImageView call;
    private TypingView avatarTyping;
  }
  
  /**
   * Holds Call objects and Integer separator resource IDs in display order; every other method
   * relies on exactly these two kinds.
   */
  private final List<Object> data = new ArrayList<Object>();
  private Context context = null;
  private boolean isFetchingMore = false;
  /**
   * Set to the cache's full call count, including the active and ringing calls that are not shown,
   * so it can differ from the number of Call rows in data.
   */
  private int currentOffset = 0;
  private boolean hasMoreItems = true;
  private ListView listView;
  
  /**
   * Built on first use and shared by all rows.
   */
  private Drawable tintedCallDrawable;
  
  public CallsAdapter(Context context, ListView listView) {
    this.context = context;
    this.listView = listView;
    // force call update first
    CallsCache.getInstance().updateCallLog();
    // Fills the list immediately and invalidates, because clearListOnChange is true.
    update(true, true);
  }
  
  private String formatDate(long date) {
    return MessageDateFormatter.getInstance(context).format(date);
  }
  
  private Drawable getCallDrawable() {
    if(tintedCallDrawable == null) {
      Drawable callDrawable = context.getResources().getDrawable(R.drawable.call_init);
      tintedCallDrawable = ThemeUtil.getTintDrawable(context, callDrawable, R.color.secondary_text_color, true);
    }
    
    return tintedCallDrawable;
  }

  /**
   * The two flags together with synchronized allow at most one fetch at a time: later calls return
   * early until onUpdated clears isFetchingMore, and no more calls are made once the cache reports
   * no more items.
   */
  public synchronized void fetchMoreItems() {
    if (!hasMoreItems || isFetchingMore) {
      return;
    }
    
    isFetchingMore = true;
    CallsCache.getInstance().fetchMore(this, currentOffset);
  }
  
  @Override
  public int getCount() {
    return data.size();
  }

  /**
   * Minutes are not wrapped into hours: 125 seconds gives "02:05" and 3725 gives "62:05".
   */
  public String getDuration(int duration) {
    int minutes = duration / 60;
    int seconds = duration % 60;

    return String.format("%02d:%02d", minutes, seconds);
  }

  @Override
  public Object getItem(int position) {
    return data.get(position);
  }

  @Override
  public long getItemId(int position) {
    // Separators get their negated position, so position 3 gives -3, while position 0 gives 0.
    Object obj = data.get(position);
    if (obj != null && obj instanceof Call)
      return ((Call) obj).getCallId();
    else
      return position * -1;
  }
  
  @Override
  public int getItemViewType(int position) {
    // Type 0 is a Call row and type 1 is a separator; getView branches on these values.
    return getItem(position) instanceof Call ? 0 : 1;
  }
  
  @Override
  public boolean isEnabled(int position) {
    // Separator rows cannot be clicked or checked, so the selection listeners only ever see Call
    // rows checked through the list.
    return getItem(position) instanceof Call;
  }
  
  @Override
  public boolean hasStableIds() {
    return true;
  }
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // make sure that you only reuse a call item
    boolean hasReusableConvertView = convertView != null && convertView.getTag() instanceof ViewHolder;
    // A convertView tagged with a ViewHolder is a call row, so a separator is inflated fresh in
    // that case; an untagged view is a previous separator and is reused.
    if (getItemViewType(position) == 1) {
      if (convertView == null || hasReusableConvertView) {
        convertView = LayoutInflater.from(context).inflate(R.layout.call_list_date_separator, parent, false);
      }
      
      // The Integer entry is the string resource to show; the separator layout's root is the
      // TextView itself.
      final int separatorTextResId = (Integer) getItem(position);
      ((TextView) convertView).setText(separatorTextResId);
      
      Drawable bg = context.getResources().getDrawable(R.drawable.call_list_date_separator_bg);
      bg = ThemeUtil.getTintDrawable(context, bg, R.color.actionbar_title_color, true);
      convertView.setBackgroundDrawable(bg);
    } else if (getItemViewType(position) == 0) {
      ViewHolder holder;
      // The opposite test from the separator branch: only a view that already carries a ViewHolder
      // is reused, and anything else is replaced.
      if (convertView == null || !hasReusableConvertView) {
        convertView = LayoutInflater.from(context).inflate(R.layout.call_list_item, parent, false);
        
        holder = new ViewHolder();
        convertView.setTag(holder);
        holder.duration = (TextView) convertView.findViewById(R.id.duration);
        holder.date = (TextView) convertView.findViewById(R.id.date);
        holder.name = (TextView) convertView.findViewById(R.id.name);
        holder.missed = convertView.findViewById(R.id.missed);
        holder.callImage = (ImageView) convertView.findViewById(R.id.callImage);
        holder.avatarImage = (ImageView) convertView.findViewById(R.id.avatarImage);
        // The adapter itself handles clicks. Row data reaches onClick through view tags: the
        // address on the call button and the Call under the avatarImage key.
        holder.avatarImage.setOnClickListener(this);
        holder.avatarTyping = (TypingView) convertView.findViewById(R.id.avatarTyping);
        holder.call = (ImageView) convertView.findViewById(R.id.call);
        holder.call.setOnClickListener(this);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }
      
      Call call = (Call) getItem(position);

      String shortText = null;
      // An empty address shows the unknown caller label and skips the contact lookup, so contact
      // stays null and a generated avatar is used.
      if (TextUtils.isEmpty(call.getAddress())) {
        shortText = this.context.getString(R.string.unknown_caller_name);
      }

      Contact contact = null;
      if (shortText == null) {
        contact = ContactsCache.getInstance().getContact(call.getAddress());
        shortText = contact != null ? contact.getName() : call.getAddress();
      }

      long date = call.getDateCall();

      holder.date.setVisibility(View.VISIBLE);
      holder.date.setText(formatDate(date));
      
      // Duration
      holder.duration.setText(getDuration(call.getDuration()));

      // Same condition as in CallMultiChoiceListener: with remote calling and call initiation off,
      // the call button is hidden.
      if (CallsCache.PLACE_CALLS_REMOTELY && !App.getPreferences().isCallInitEnabled()) {
        holder.call.setVisibility(View.GONE);
      } else {
        holder.call.setVisibility(View.VISIBLE);
        holder.call.setImageDrawable(getCallDrawable());
        holder.call.setTag(call.getAddress());
      }

      holder.name.setText(shortText);

      boolean missed = call.getStatus() == Call.Status.MISSED;
      // INVISIBLE keeps the duration's space in the layout while the missed marker is shown.
      holder.duration.setVisibility(missed ? View.INVISIBLE : View.VISIBLE);
      holder.missed.setVisibility(missed ? View.VISIBLE : View.GONE);

      int callImage = R.drawable.call_missed;
      if (!missed) {
        callImage = call.isIncoming() ? R.drawable.call_incoming : R.drawable.call_outgoing;
      }

      holder.callImage.setImageResource(callImage);

      holder.avatarTyping.setMsisdn(call.getAddress());

      ImageView avatarImage = holder.avatarImage;
      if (contact != null) {
        ContactsCache.getInstance().setAvatarImage(contact, avatarImage, true);
      } else {
        // The generated avatar is built with a null name and only the normalized address.
        Bitmap coloredAvatar = ColoredAvatarUtil.create(context, null, I18n.normalizeMsisdnApi(call.getAddress()));
        avatarImage.setImageDrawable(new RoundedAvatarDrawable(coloredAvatar));
        avatarImage.setTag(null);
      }
      
      // The keyed tag is separate from the plain tag, so the setTag(null) above does not clear it;
      // onClick reads the Call back from it.
      avatarImage.setTag(R.id.avatarImage, call);
    }
    
    return convertView;
  }
  
  public boolean hasMoreItems() {
    return hasMoreItems;
  }
  
  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.call) {
      // Returns without calling under the same condition that hides the button.
      if (CallsCache.PLACE_CALLS_REMOTELY && !App.getPreferences().isCallInitEnabled()) {
        return;
      }
      
      String address = (String) v.getTag();
      if (!TextUtils.isEmpty(address)) {
        CallsCache.getInstance().placeCall(address);
      }
    } else if (v.getId() == R.id.avatarImage) {
      Call call = (Call)v.getTag(R.id.avatarImage);
      if (call != null) {
        ContactDetailSheet.showContactSheet(context, call.getAddress());
      }
    }
  }
  
  @Override
  public void onUpdated(boolean hasMoreItems) {
    this.hasMoreItems = hasMoreItems;
    isFetchingMore = false;
  }

  public void update(boolean getCalls, boolean clearListOnChange) {
    // Read before the rebuild. A list still scrolled to the top is invalidated rather than just
    // changed.
    boolean shouldInvalidate = listView.getFirstVisiblePosition() == 0;
    // With getCalls false the data is kept and only the list notification is sent.
    if (getCalls) {
      boolean hasToday = false;
      boolean hasYesterday = false;
      boolean hasOlder = false;
      List<Call> calls = CallsCache.getInstance().getCalls();
      synchronized (data) {
        data.clear();
        if (calls != null) {
          currentOffset = calls.size();
          for (Call call : calls) {
            if (call.getStatus() == Call.Status.ACTIVE || call.getStatus() == Call.Status.RINGING)
              continue;

            // Each separator is added at most once, and after Older none are checked again. For
            // calls dated today, yesterday, older, today, the rows come out as Today, call,
            // Yesterday, call, Older, call, call, so the last today call falls under Older.
            if (!hasOlder) {
              long callDate = call.getDateCall();
              boolean isToday = DateUtil.isToday(callDate);
              boolean isYesterday = DateUtil.isYesterday(callDate);

              if (!hasToday && isToday) {
                data.add(R.string.call_list_separator_today_text);
                hasToday = true;
              } else if (!hasYesterday && isYesterday) {
                data.add(R.string.call_list_separator_yesterday_text);
                hasYesterday = true;
              } else if (!isToday && !isYesterday) {
                data.add(R.string.call_list_separator_older_text);
                hasOlder = true;
              }
            }
            data.add(call);
          }
        }
      }
    }
    // Invalidation resets the list, while a data change keeps the current scroll position.
    if (shouldInvalidate || clearListOnChange) {
      notifyDataSetInvalidated();
    } else {
      notifyDataSetChanged();
    }
  }
}
