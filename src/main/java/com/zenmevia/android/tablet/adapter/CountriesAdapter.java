/*
 * Supplies the countries from ConfigCountries to a Spinner, each with its localized name and a "+"
 * dial prefix. The constructor first lists only the detected country, so the spinner has a value
 * at once. A background thread then builds and sorts the full list and finds the detected
 * country's index. The result is posted back through a Handler bound to the constructing thread,
 * which swaps the list, notifies and selects that index on the spinner.
 */
package com.zenmevia.android.tablet.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenmevia.android.lib.tablet.R;
import com.zenmevia.android.tablet.App;
import com.zenmevia.android.tablet.i18n.ConfigCountries;
import com.zenmevia.api.domain.config.ConfigCountry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class CountriesAdapter extends BaseAdapter {
  
  private Context context = null;
  private List<NamedCountry> countries = new ArrayList<NamedCountry>();
  
  public CountriesAdapter(Context c, final Spinner spinner) {
    this.context = c;
    
    final String detectedCountryCode = App.getCountryCode();
    if (detectedCountryCode != null) {
      ConfigCountry detectedCountry = ConfigCountries.getInstance().getCountry(detectedCountryCode);
      if (detectedCountry != null) {
        countries.add(new NamedCountry(detectedCountry));
      }
    }
    
    // The Handler belongs to the thread running the constructor, which needs a Looper; the list is
    // only replaced on that thread.
    final Handler handler = new Handler();
    new Thread() {
      @Override
      public void run() {
        final List<NamedCountry> newItems = new ArrayList<NamedCountry>();
        for (final ConfigCountry c : ConfigCountries.getInstance().getCountries()) {
          newItems.add(new NamedCountry(c));
        }
        
        // Sorts by lower-cased name with ä, ö and ü folded to a, o and u. Example: "Österreich"
        // becomes "osterreich" and sorts after "oman". Null items or names compare as equal.
        Collections.sort(newItems, new Comparator<NamedCountry>() {
          @SuppressLint("DefaultLocale")
          @Override
          public int compare(NamedCountry lhs, NamedCountry rhs) {
            if (lhs == null || rhs == null) {
              return 0;
            }
            String nameA = lhs.name;
            String nameB = rhs.name;

            if (nameA == null || nameB == null) {
              return 0;
            }
            
            nameA = nameA.toLowerCase();
            nameA = nameA.replace('ä', 'a').replace('ö', 'o').replace('ü', 'u');
            nameB = nameB.toLowerCase();
            nameB = nameB.replace('ä', 'a').replace('ö', 'o').replace('ü', 'u');
            return nameA.compareTo(nameB);
          }
        });
        
        // Stays -1 when there is no detected code or it is not in the list, and then no selection
        // is made.
        int selPosition = -1;
        if (detectedCountryCode != null) {
          int index = 0;
          for (NamedCountry n : newItems) {
            if (detectedCountryCode.equals(n.getCountry().getCode())) {
              selPosition = index;
              break;
            }
            
            index++;
          }
        }
        
        final int selection = selPosition;
        
        handler.post(new Runnable() {          
          @Override
          public void run() {
            // Replacing the list and notifying happen together on the handler thread. The
            // selection is set after the notify so the index already exists in the adapter.
            countries.clear();
            countries.addAll(newItems);
            notifyDataSetChanged();
            
            if (selection != -1) {
              spinner.setSelection(selection);
            }
          }
        });
      }
    }.start();      
  }
  
  @Override
  public int getCount() {
    return countries.size();
  }
  
  public String getCountryCode(int position) {
    // Any failure here, such as a position out of range, returns the detected country code
    // instead.
    try {
      NamedCountry item = getItem(position);
      return item.getCountry().getCode();
    } catch (Exception e) {
      return App.getCountryCode();
    }
  }
  
  @Override
  public View getDropDownView(int position, View convertView, ViewGroup parent) {
    View view = convertView;
    if (view == null) {
      LayoutInflater li = LayoutInflater.from(context);
      view = li.inflate(R.layout.country_chooser_item, parent, false);
    }
    
    NamedCountry item = getItem(position);
      
    TextView name = (TextView)view.findViewById(R.id.name);
    TextView d = (TextView)view.findViewById(R.id.dialPrefix);

    name.setText(item.getName());
    d.setText(item.getDialPrefix());
    return view;
  }
  
  @Override
  public NamedCountry getItem(int position) {
    return countries.get(position);
  }
  
  @Override
  public long getItemId(int position) {
    // Ids come from the country config rather than the position, which is what hasStableIds
    // promises.
    return getItem(position).getCountry().getId();
  }
  
  @Override
  public boolean hasStableIds() {
    return true;
  }
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View view = convertView;
    if (view == null) {
      LayoutInflater li = LayoutInflater.from(context);
      view = li.inflate(android.R.layout.simple_spinner_item, parent, false);
    }
    
    NamedCountry item = getItem(position);
      
    TextView label = (TextView)view.findViewById(android.R.id.text1);
    // The closed spinner shows prefix and name in one formatted string, while drop-down rows fill
    // separate name and prefix fields.
    String text = context.getString(R.string.country_chooser_selection_text, item.getDialPrefix(), item.getName());
    label.setText(text);   
    
    return view;
  }
  
  private class NamedCountry {
    
    private String name = null;
    private String dialPrefix = null;
    private ConfigCountry country = null;
    
    public NamedCountry(ConfigCountry country) {
      this.country = country;
      // Example: a dial prefix of 49 gives "+49".
      this.dialPrefix = "+" + country.getDialPrefix();
      
      String cc = getCountry().getCode();
      try {
        // The name is the country's display name in the default locale; if this throws, a warning
        // is logged and the code itself becomes the name.
        Locale locale = new Locale("", cc);
        this.name = locale.getDisplayCountry();
      } catch (Exception e) {
        App.warn("could not get name for country: " + cc);
        
        this.name = cc;
      }
    }
    
    public ConfigCountry getCountry() {
      return country;
    }
    
    public String getDialPrefix() {
      return dialPrefix;
    }
    
    public String getName() {
      return name;
    }
  }
}
