/*
 * Builds the rows of a dialog for picking which connector sends a message. The constructor takes
 * the caller's connector list and, for a single valid recipient number that is not a friend,
 * inserts an invite entry with connector id 2 at its front unless such a connector is already
 * allowed. getView then draws that entry as an invite row naming the contact, and every other
 * connector as a radio row with an icon and name. isA2aInvite tells callers whether the invite
 * entry was added.
 */
package com.zenmevia.android.tablet.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zenmevia.android.lib.tablet.R;
import com.zenmevia.android.tablet.cache.ContactsCache;
import com.zenmevia.android.tablet.data.Contact;
import com.zenmevia.android.tablet.data.SmsConnector;
import com.zenmevia.android.tablet.i18n.I18n;
import com.zenmevia.android.theme.util.ThemeUtil;
import com.zenmevia.android.theme.view.ColorableSendButton;

import java.util.List;

public class RoutingAdapter extends BaseAdapter
{
  private Context context = null;
  private List<SmsConnector> allowedConnectors = null;

  /**
   * Built on first use by getInviteDrawable and then shared by every invite row this adapter
   * draws.
   */
  private Drawable tintedInviteDrawable;
  
  /**
   * Compared with each connector id in getView to decide which radio button is checked; a value
   * matching no id, such as the default -1, leaves every row unchecked.
   */
  private int selectedCarrier = -1;
  /**
   * True only when the constructor inserted the invite connector; a caller-supplied id 2 connector
   * never sets it.
   */
  private boolean a2aInvite = false;
  
  /**
   * Set together with contact whenever the single-recipient check passes, even for friends;
   * otherwise both stay null.
   */
  private String msisdn = null;
  private Contact contact = null;

  public RoutingAdapter(Context context, List<SmsConnector> allowedConnectors,
      int selectedCarrier, String[] msisdn)
  {
    this.context = context;
    this.allowedConnectors = allowedConnectors;
    this.selectedCarrier = selectedCarrier;
    
    // connector id 2 is the app-to-app connector
    boolean a2aConnector = false;
    // Stops at the first id 2 connector; if one is present no invite entry is added.
    for (SmsConnector connector : allowedConnectors)
    {
      if (connector.getId() == 2)
      {
        a2aConnector = true;
        break;
      }
    }
    
    // The invite path needs exactly one recipient whose normalized number is a valid login and
    // which is not an MMS group chat; two recipients, for example, skip it and leave msisdn null.
    if (a2aConnector == false && msisdn != null && msisdn.length == 1 &&
        I18n.isMsisdnLoginValid(I18n.normalizeMsisdn(msisdn[0])) &&
        !Contact.isMmsGroupChat(msisdn[0]))
    {
      boolean friend = ContactsCache.getInstance().isFriend(msisdn[0]);
      a2aInvite = (friend == false);

      if (a2aInvite)
      {
        SmsConnector connectorA2A = new SmsConnector();
        connectorA2A.setId(2);
        // Inserted at index 0 so the invite row is listed first; the caller's own list is
        // modified, so it also grows by one entry.
        allowedConnectors.add(0, connectorA2A);
      }

      this.msisdn = msisdn[0];
      this.contact = ContactsCache.getInstance().getContact(msisdn[0]);
    }
  }

  private Drawable getInviteDrawable()
  {
    if (tintedInviteDrawable == null)
    {
      // The new-friend icon is tinted with the primary text color so it matches the row text.
      tintedInviteDrawable = ThemeUtil.getTintDrawable(context, context.getResources().getDrawable(R.drawable.ic_new_friend), R.color.primary_text_color, true);
    }
    return tintedInviteDrawable;
  }

  @Override
  public int getCount()
  {
    return allowedConnectors.size();
  }

  @Override
  public SmsConnector getItem(int position)
  {
    return allowedConnectors.get(position);
  }

  @Override
  public long getItemId(int position)
  {
    // The connector id doubles as the item id, so the inserted invite entry reports 2.
    return allowedConnectors.get(position).getId();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    SmsConnector connector = getItem(position);
    
    View view = null;
    // A connector with id 2 is drawn as an invite only when this adapter inserted it; one supplied
    // by the caller falls through to an ordinary radio row.
    if (connector.getId() == 2 &&
        a2aInvite && msisdn != null)
    {
      // convertView is not reused here; every call inflates a new row.
      view = LayoutInflater.from(context).inflate(R.layout.routing_dialog_a2a_invite_view, parent, false);
      TextView header = (TextView)view.findViewById(R.id.header);
      ImageView icon = (ImageView)view.findViewById(R.id.icon);
      icon.setImageDrawable(getInviteDrawable());
      // Falls back to the raw number when the contacts cache had no contact for it.
      header.setText(context.getString(R.string.friends_invite_header,
          contact == null
          ? msisdn
          : contact.getName()));
    }
    else
    {
      view = LayoutInflater.from(context).inflate(R.layout.routing_dialog_item_view, parent, false);

      // A positive color resource id selects the tinted send button; otherwise the connector's
      // bitmap icon is shown instead.
      if (connector.getIconDefaultColorId() > 0)
      {
        ColorableSendButton carrierButton = (ColorableSendButton)view.findViewById(R.id.carrier_button);
        carrierButton.setColor(context.getResources().getColor(connector.getIconDefaultColorId()), null);
        carrierButton.setVisibility(View.VISIBLE);
      }
      else
      {
        ImageView carrierIcon = (ImageView)view.findViewById(R.id.carrier_icon);
        carrierIcon.setImageBitmap(connector.getIcon());
        carrierIcon.setVisibility(View.VISIBLE);
      }
      
      TextView carrierName = (TextView)view.findViewById(R.id.carrier);
      carrierName.setText(connector.getName());
      
      RadioButton radioButton = (RadioButton)view.findViewById(R.id.carrier_radio);
      // Checked state is set both ways on every call.
      if (connector.getId() == selectedCarrier)
      {
        radioButton.setChecked(true);
      }
      else
      {
        radioButton.setChecked(false);
      }
    }
    
    return view;
  }

  public boolean isA2aInvite()
  {
    return a2aInvite;
  }
}
