/*
 * Backs a list of group members. Each User wraps one phone number and, when constructed, looks it
 * up once in ContactsCache to fix its display name, number type and contact. The protected users
 * list is filled by subclasses. getView inflates or reuses a row, lets the subclass bind the
 * checkbox through handleCheckbox, and shows either the contact's cached avatar or a generated
 * colored one, then the name and the number with its type dimmed.
 */
package com.zenmevia.android.tablet.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmevia.android.lib.tablet.R;
import com.zenmevia.android.tablet.cache.ContactsCache;
import com.zenmevia.android.tablet.data.Contact;
import com.zenmevia.android.tablet.i18n.I18n;
import com.zenmevia.android.theme.util.ColoredAvatarUtil;
import com.zenmevia.android.theme.util.RoundedAvatarDrawable;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseGroupUsersAdapter extends BaseAdapter {

  public class User {
    private Contact contact;
    private String msisdn;
    private String name;
    private String msisdnType;
    private boolean checked = false;
    
    public User(String msisdn) {
      this.msisdn = msisdn;
              
      init();
    }
    
    /**
     * Runs once from the constructor, so name and msisdnType are not refreshed if the cache
     * changes later. With no cached contact the name falls back to the raw number and the type
     * stays null.
     */
    private void init() {
      this.contact = ContactsCache.getInstance().getContact(msisdn);
      this.name = contact != null ? contact.getName() : msisdn;
      this.msisdnType = contact != null ? contact.getMsisdnType(msisdn) : null;
    }
    
    public String getMsisdn() {
      return msisdn;
    }
    
    public String getName() {
      return name;
    }
    
    public boolean isChecked() {
      return checked;
    }
    
    public void setChecked(boolean checked) {
      this.checked = checked;
    }
  }
  
  protected final List<User> users = new ArrayList<User>();
  private LayoutInflater inflater = null;
  private Context context;
  
  /**
   * Returns the bare number when there is no type; otherwise it returns "number type" with only
   * the type recolored. The type takes the view's default text color at alpha 0x60, so 0xFF333333
   * becomes 0x60333333, about 38% opacity.
   */
  public static CharSequence getMsisdnText(final TextView view, final String msisdn, final String msisdnType) {
    if (msisdnType == null) return msisdn;
    SpannableStringBuilder builder = new SpannableStringBuilder(msisdn);
    builder.append(" ").append(msisdnType);
    int textColor = view.getTextColors().getDefaultColor();
    int color = 0x60000000 | (textColor & 0x00ffffff);
    // The span starts at length minus the type's length, so it covers only the type and not the
    // space. For "5551234 mobile" (14 chars, type 6) that is 8 to 14.
    builder.setSpan(new ForegroundColorSpan(color), builder.length() - msisdnType.length(), builder.length(), 0);
    return builder;
  }
  
  public BaseGroupUsersAdapter(Context context) {
    inflater = LayoutInflater.from(context);
    this.context = context;
  }

  @Override
  public int getCount() {
    return users.size();
  }

  @Override
  public User getItem(int position) {
    return users.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    User user = getItem(position);
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.group_user_list_item_view, parent, false);
    }

    ImageView avatarImage = (ImageView) convertView.findViewById(R.id.avatar);
    TextView nameText = (TextView) convertView.findViewById(R.id.name);
    TextView numberText = (TextView) convertView.findViewById(R.id.number);
    CheckBox check = (CheckBox) convertView.findViewById(R.id.check);
    // Called on every bind, including recycled rows, so the subclass must set the box from this
    // user rather than rely on the state left by a previous row.
    handleCheckbox(check, user);
    
    if (user.contact != null) {
      ContactsCache.getInstance().setAvatarImage(user.contact, avatarImage, true);
    } else {
      Bitmap coloredAvatar = ColoredAvatarUtil.create(context, user.getName(), I18n.normalizeMsisdnApi(user.getMsisdn()));
      avatarImage.setImageDrawable(new RoundedAvatarDrawable(coloredAvatar));
      // Clears any tag a recycled row may still carry from the contact branch.
      avatarImage.setTag(null);
    }
    nameText.setText(user.name);
    numberText.setText(getMsisdnText(numberText, user.msisdn, user.msisdnType));
    
    return convertView;
  }
  
  protected abstract void handleCheckbox(CheckBox check, User user);
}
