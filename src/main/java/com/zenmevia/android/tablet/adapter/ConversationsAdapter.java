/*
 * Feeds the conversations held by ConversationsCache into a list, one row per conversation. Rows
 * are inflated once and reused through a ViewHolder tag. Each bind strips attachment links from
 * the snippet and adds emoji and number spans. It then bolds unread rows other than the one set by
 * setConversationId and picks an avatar source by conversation kind. onConfigurationUpdated
 * decides whether avatars are shown, from the portrait preference and the orientation, and the
 * choice only takes effect on later binds. update reloads from the cache and notifies the list,
 * and avatar taps are passed to the registered AvatarClickedCallback.
 */
package com.zenmevia.android.tablet.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.zenmevia.android.lib.tablet.R;
import com.zenmevia.android.tablet.App;
import com.zenmevia.android.tablet.cache.ContactsCache;
import com.zenmevia.android.tablet.cache.ConversationsCache;
import com.zenmevia.android.tablet.cache.GroupsCache;
import com.zenmevia.android.tablet.data.Contact;
import com.zenmevia.android.tablet.data.Conversation;
import com.zenmevia.android.tablet.i18n.I18n;
import com.zenmevia.android.tablet.util.AttachmentUtil;
import com.zenmevia.android.tablet.util.ContactDisplayUtil;
import com.zenmevia.android.tablet.util.ContactDisplayUtil.DisplayDetails;
import com.zenmevia.android.tablet.util.EmojiParser;
import com.zenmevia.android.tablet.util.MessageNumberParser;
import com.zenmevia.android.tablet.view.TypingView;
import com.zenmevia.android.tablet.view.TypingView.TypingAnimationListener;
import com.zenmevia.android.theme.util.ColoredAvatarUtil;
import com.zenmevia.android.theme.util.MessageDateFormatter;
import com.zenmevia.android.theme.util.RobotoFontApplier;
import com.zenmevia.android.theme.util.RoundedAvatarDrawable;

import java.util.ArrayList;
import java.util.List;

public class ConversationsAdapter extends BaseAdapter implements OnClickListener {
  
  /**
   * Receives taps on a row's avatar, together with the conversation bound to that row at the
   * moment of the tap.
   */
  public interface AvatarClickedCallback {
    public void onAvatarClicked(Conversation conversation);
  }
  
  /**
   * Holds Conversation objects only, because getItemId and getView cast each entry to
   * Conversation.
   */
  protected List<Object> data = new ArrayList<Object>();
  private AvatarClickedCallback callback;
  private Context context = null;
  private boolean multiSelect = false;
  private boolean showAvatars = true;
  /**
   * Id of the conversation whose unread messages are not shown in bold; -1 by default, so no row
   * is excluded.
   */
  private int convId = -1;
  /**
   * Left margin in pixels, given to the content container only while avatars are hidden; read once
   * from the conversationListItemContentMargin dimension.
   */
  private int contentContainerLeftPadding = 0;
  
  public ConversationsAdapter(Context context) {
    this.context = context;

    // loadData runs before the margin and the avatar setting are read. A subclass overriding it
    // runs before its own field initialisers, since this is still the constructor.
    loadData();
    
    this.contentContainerLeftPadding = context.getResources().getDimensionPixelSize(R.dimen.conversationListItemContentMargin);
    
    // Sets showAvatars for the current orientation before the first row is bound.
    onConfigurationUpdated();
  }
  
  /**
   * Bolds the whole name with one span when unread and otherwise returns the name unchanged;
   * protected so subclasses can change how names look.
   */
  protected CharSequence formatConversationName(CharSequence name, boolean unread) {
    if (unread) {
      SpannableStringBuilder ssb = new SpannableStringBuilder(name);
      ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, ssb.length(), 0);
      return ssb;
    }
    
    return name;
  }
  
  @Override
  public int getCount() {
    return data.size();
  }
  
  @Override
  public Object getItem(int position) {
    return data.get(position);
  }
  
  @Override
  public long getItemId(int position) {
    // Positions at or past the end yield 0 instead of throwing. Valid positions return the
    // conversation id, which hasStableIds relies on.
    if(getCount() <= position) {
      return 0l;
    }
    
    return ((Conversation) data.get(position)).getId();
  }
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder;
    // Only newly inflated rows get their view lookups, typing listener and avatar click listener.
    // Recycled rows reuse the ViewHolder stored in the tag and keep those listeners.
    if (convertView == null) {
      convertView = LayoutInflater.from(this.context).inflate(R.layout.conversation_list_item, parent, false);
      holder = new ViewHolder();
      convertView.setTag(holder);
      holder.contentContainer = (LinearLayout) convertView.findViewById(R.id.contentContainer);
      holder.typingFrame = convertView.findViewById(R.id.typingFrame);
      holder.typing = (TypingView) convertView.findViewById(R.id.typing);
      holder.contentFrame = convertView.findViewById(R.id.contentFrame);
      holder.draft = convertView.findViewById(R.id.draft);
      holder.snippet = (TextView) convertView.findViewById(R.id.snippet);
      holder.date = (TextView) convertView.findViewById(R.id.date);
      holder.name = (TextView) convertView.findViewById(R.id.name);
      holder.avatarImage = (ImageView) convertView.findViewById(R.id.avatarImage);
      holder.attachment = convertView.findViewById(R.id.attachment);
      holder.unsentCount = (TextView) convertView.findViewById(R.id.unsentCount);
      
      // Captured per row so the typing animation swaps the typing frame and the content frame of
      // this row only.
      final View typingFrame = holder.typingFrame;
      final View contentFrame = holder.contentFrame;
      
      holder.typing.addTypingAnimationListener(new TypingAnimationListener() {
        
        @Override
        public void onStartAnimation() {
          typingFrame.setVisibility(View.VISIBLE);
          contentFrame.setVisibility(View.GONE);
        }
        
        @Override
        public void onStopAnimation() {
          typingFrame.setVisibility(View.GONE);
          contentFrame.setVisibility(View.VISIBLE);
        }
      });
      // The adapter handles avatar clicks itself; onClick finds the row's conversation through the
      // parent view's tag.
      holder.avatarImage.setOnClickListener(this);
    } else {
      holder = (ViewHolder)convertView.getTag();
    }
    
    Conversation c = (Conversation)getItem(position);
    // Stored on the holder so a later avatar tap reports the conversation currently bound to this
    // recycled row.
    holder.conversation = c;
    
    boolean hasAttachmentLinks = false;
    // A null result is shown as an empty snippet with no attachment icon. Any other result that
    // differs from the raw snippet means links were removed, which turns the attachment icon on.
    String snippet = AttachmentUtil.removeAttachmentLinks(c.getSnippet());
    if (snippet == null) {
      snippet = "";
    } else {
      if (!snippet.equals(c.getSnippet())) {
        hasAttachmentLinks = true;
      }
    }
    
    DisplayDetails displayDetails = ContactDisplayUtil.getDisplayDetails(c);
    
    CharSequence snippetSpanned = EmojiParser.addEmojiSpans(this.context, snippet);
    
    CharSequence date = MessageDateFormatter.getInstance(context).format(c.getDateLastMessage());
      
    // Number spans are added after emoji spans, and the bolding below wraps the result, so the
    // bold span covers both.
    snippetSpanned = MessageNumberParser.replaceNumbers(snippetSpanned, false, false);  
    // Bold only for unread messages in a conversation other than convId. Example: conversation 7
    // with 3 unread is bold unless convId is 7.
    boolean fontBold = c.getMessagesUnread() > 0 && c.getId() != this.convId;
    
    if (fontBold) {
      SpannableStringBuilder ssb = new SpannableStringBuilder(snippetSpanned);
      ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, ssb.length(), 0);
      snippetSpanned = ssb;
      
      ssb = new SpannableStringBuilder(date);
      ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, ssb.length(), 0);
      date = ssb;
    }
    
    holder.draft.setVisibility(c.hasDraft() ? View.VISIBLE : View.GONE);
    holder.snippet.setText(snippetSpanned);
    holder.name.setText(formatConversationName(displayDetails.getDisplayName(), fontBold));
    holder.date.setText(date);
    holder.name.setTypeface(RobotoFontApplier.retrieveTypeface(holder.name, RobotoFontApplier.Font.REGULAR.getName()));
    // The snippet uses the regular font when bold and the light font otherwise, looked up through
    // the name view; the name always uses regular.
    holder.snippet.setTypeface(RobotoFontApplier.retrieveTypeface(holder.name, (fontBold ? RobotoFontApplier.Font.REGULAR.getName() : RobotoFontApplier.Font.LIGHT.getName())));
    
    // Visibility is only written when it actually changes.
    final int prevVisibility = holder.avatarImage.getVisibility();
    int curVisibility = this.showAvatars ? View.VISIBLE : View.GONE;
    if (prevVisibility != curVisibility) {
      holder.avatarImage.setVisibility(curVisibility);
    }
    
    LayoutParams params = (LayoutParams)holder.contentContainer.getLayoutParams();
    // With avatars shown the container has no left margin; with them hidden it gets
    // contentContainerLeftPadding.
    params.leftMargin = this.showAvatars ? 0 : this.contentContainerLeftPadding;
    holder.contentContainer.setLayoutParams(params);
    
    holder.typing.setMsisdn(c.getMsisdn());
    
    // When avatars are hidden the image keeps whatever an earlier bind set, and it stays invisible
    // until showAvatars is true and the row is bound again.
    if (this.showAvatars) {
      
      // Avatar source by kind: an MMS group gets a coloured avatar built from its member ids, and
      // a friends group or known contact loads through its cache. The echo entry uses a fixed
      // drawable, and an unknown address gets a coloured avatar keyed by its normalized number.
      if (displayDetails.isMmsGroupChat()) {
        List<Long> mmsGroupMembers = ContactDisplayUtil.getMmsGroupMembers(c.getMsisdn());
        // Unboxes the member ids into the long array that ColoredAvatarUtil.create takes.
        long[] groupBitmapMembers = new long[mmsGroupMembers.size()];
        for (int i = 0; i < mmsGroupMembers.size(); i++) {
          groupBitmapMembers[i] = mmsGroupMembers.get(i).longValue();
        }
        Bitmap b = ColoredAvatarUtil.create(context, displayDetails.getDisplayName().toString(), groupBitmapMembers);
        Drawable avatar = new RoundedAvatarDrawable(b);
        holder.avatarImage.setImageDrawable(avatar);
      } else if (displayDetails.isFriendsGroupChat()) {
        GroupsCache.getInstance().setAvatarImage(Contact.getGroupId(c.getMsisdn()), holder.avatarImage, true);
      } else if (displayDetails.isEcho()) {
        holder.avatarImage.setImageResource(R.drawable.echo_contact_drawable);
      } else {
        if (displayDetails.getContact() != null) {  
          ContactsCache.getInstance().setAvatarImage(displayDetails.getContact(), holder.avatarImage, true);
        } else {  
          Bitmap b = ColoredAvatarUtil.create(context, displayDetails.getDisplayName().toString(), I18n.normalizeMsisdnApi(c.getMsisdn()));
          Drawable avatar = new RoundedAvatarDrawable(b);
          holder.avatarImage.setImageDrawable(avatar);
          // Clears any tag left on the recycled image view by an earlier binding.
          holder.avatarImage.setTag(null);
        }
      }
    }
    
    // The count text is always set, but the badge shows only when at least one message is unsent.
    holder.unsentCount.setText(String.valueOf(c.getMessagesUnsent()));
    holder.unsentCount.setVisibility(c.getMessagesUnsent() > 0 ? View.VISIBLE : View.GONE);
    
    holder.attachment.setVisibility(hasAttachmentLinks ? View.VISIBLE : View.GONE);
    
    return convertView;
  }
  
  protected void loadData() {
    // Appends without clearing; update clears first, and the constructor starts from an empty
    // list.
    data.addAll(ConversationsCache.getInstance().getConversations());
  }
  
  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.avatarImage) {
      if (this.callback != null) {
        // Relies on the avatar's direct parent being the row view whose tag holds the ViewHolder.
        View view = (View)v.getParent();
        ViewHolder vh = (ViewHolder)view.getTag();
        this.callback.onAvatarClicked(vh.conversation);
      }
    }
  }
  
  /**
   * Does not refresh rows itself; the new value shows only once rows are bound again, for example
   * after notifyDataSetChanged.
   */
  public void onConfigurationUpdated() {
    boolean showInPortrait = App.getPreferences().showAvatarsInPortraitMode();
    if (showInPortrait) {
      this.showAvatars = true;
      return;
    }
    
    // without the portrait preference, avatars are only shown in landscape
    boolean isLandscape = this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    this.showAvatars = isLandscape || showInPortrait;
  }
  
  public void setCallback(AvatarClickedCallback callback) {
    this.callback = callback;
  }
  
  public void setConversationId(int convId) {
    this.convId = convId;
  }
  
  public void setMultiSelect(boolean multiSelect) {
    this.multiSelect = multiSelect;
  }
  
  public void update() {
    // Clears, then reloads so the list mirrors the cache, then notifies so visible rows rebind.
    data.clear();
    loadData();
    notifyDataSetChanged();
  }
  
  @Override
  public boolean hasStableIds() {
    return true;
  }
  
  /**
   * Caches one row's child views and the conversation last bound to that row.
   */
  private static class ViewHolder {
    private LinearLayout contentContainer;
    private View typingFrame;
    private TypingView typing;
    private View contentFrame;
    private View draft;
    private TextView snippet;
    private TextView date;
    private TextView name;
    private ImageView avatarImage;
    private View attachment;
    private TextView unsentCount;
    private Conversation conversation;
  }
  
}
