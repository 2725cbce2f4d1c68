/*
 * Holds the app's country list and the phone-number rules derived from it, as a lazily created
 * single instance built from the application context. Construction loads the bundled raw resource,
 * then a private file, keeping whichever carries the higher version, or falls back to one built-in
 * country. It then builds a code index and two MSISDN regexes. update fetches a newer list on a
 * background thread, swaps it in under the instance lock, rebuilds the derived data and writes it
 * to the file. The public lookups synchronize on the same instance.
 */
package com.zenmevia.android.tablet.i18n;

import android.content.Context;

import com.zenmevia.android.lib.tablet.R;
import com.zenmevia.android.tablet.App;
import com.zenmevia.android.tablet.net.api.endpoints.ConfigEndpoint;
import com.zenmevia.api.domain.config.ConfigCountry;
import com.zenmevia.api.domain.config.ConfigGetCountriesResponse;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

/**
 * The Class ConfigCountries.
 */
public class ConfigCountries {

  private static ConfigCountries instance;

  private ConfigCountry countries[];

  private String msisdnLoginValidRegex;

  private String msisdnValidRegex;

  private int version;

  private Context context;

  private HashMap<String, ConfigCountry> countryIndex;

  private static final String COUNTRY_FILENAME = "countries.dat";

  /**
   * Accepts a list when no country code is given or when some entry has exactly that code, so
   * update only adopts a server list that still contains the user's current country.
   */
  private static boolean checkCountries(String countryCode, ConfigCountry[] countries) {
    if (countryCode == null) {
      return true;
    } else {
      for (ConfigCountry country : countries) {
        if (countryCode.equals(country.getCode())) {
          return true;
        }
      }
    }
    return false;
  }

  public static ConfigCountries getInstance() {
    if (instance == null) {
      instance = new ConfigCountries(App.getContext());
    }
    return instance;
  }

  /**
   * load must run before init, because init reads countries and the version that load sets.
   */
  private ConfigCountries(Context context) {
    this.context = context;
    load();
    init();
  }

  /**
   * Builds one alternation per flag from dial prefix plus optional number regex. For example, SMS
   * countries 43 with regex "6\\d" and 49 without one give "\\+?(436\\d|49)\\d*". With no enabled
   * country the group is empty, and any run of digits matches.
   */
  private void init() {
    countryIndex = new HashMap<String, ConfigCountry>();
    StringBuilder msisdnValidRegexBuilder = new StringBuilder();
    msisdnValidRegexBuilder.append("\\+?(");
    StringBuilder msisdnLoginValidRegexBuilder = new StringBuilder();
    msisdnLoginValidRegexBuilder.append("\\+?(");

    // i and j count the alternatives already written, so "|" goes only between entries and never
    // before the first.
    int i = 0;
    int j = 0;
    for (int k = 0; k < countries.length; k++) {
      ConfigCountry country = countries[k];
      countryIndex.put(country.getCode(), country);
      if (country.getSmsEnabled()) {
        if (i > 0) {
          msisdnValidRegexBuilder.append("|");
        }
        msisdnValidRegexBuilder.append(country.getDialPrefix());
        if (country.getNumberValidRegex() != null) {
          msisdnValidRegexBuilder.append(country.getNumberValidRegex());
        }
        i++;
      }
      if (country.getLoginEnabled()) {
        if (j > 0) {
          msisdnLoginValidRegexBuilder.append("|");
        }
        msisdnLoginValidRegexBuilder.append(country.getDialPrefix());
        if (country.getNumberValidRegex() != null) {
          msisdnLoginValidRegexBuilder.append(country.getNumberValidRegex());
        }
        j++;
      }
    }
    msisdnValidRegexBuilder.append(")\\d*");
    msisdnValidRegex = msisdnValidRegexBuilder.toString();
    msisdnLoginValidRegexBuilder.append(")\\d*");
    msisdnLoginValidRegex = msisdnLoginValidRegexBuilder.toString();
  }

  private void load() {
    boolean loadFile = false;
    // The raw resource is read first, so the private file is adopted only when its stored version
    // is higher than the resource's.
    if (load(context.getResources().openRawResource(R.raw.countries))) {
      loadFile = true;
    }
    try {
      if (load(context.openFileInput(COUNTRY_FILENAME))) {
        loadFile = true;
      } else {
        // A file that is not newer or cannot be read is deleted, so later starts do not keep
        // reading it.
        context.deleteFile(COUNTRY_FILENAME);
      }
    } catch (FileNotFoundException e) {}
    // Neither source was newer than version 0, so countries would otherwise stay unset and init
    // would fail.
    if (!loadFile) {
      // no countries loaded => set minimal country
      version = 0;
      countries = new ConfigCountry[1];
      countries[0] = new ConfigCountry();
      countries[0].setId(1);
      countries[0].setCode("AT");
      countries[0].setCurrency("EUR");
      countries[0].setDialPrefix(43);
      countries[0].setLoginEnabled(true);
      countries[0].setSmsEnabled(true);
    }
  }

  private void save() {
    try {
      FileOutputStream fos = context.openFileOutput(COUNTRY_FILENAME, Context.MODE_PRIVATE);
      if (fos != null) {
        try {
          @SuppressWarnings("resource")
          ObjectOutputStream oos = new ObjectOutputStream(fos);
          // Writes the version int before the array, the same order that load(InputStream) reads
          // them back.
          oos.writeInt(version);
          oos.writeObject(countries);
          oos.close();
        } finally {
          fos.close();
        }
      }
    } catch (IOException e) {
      App.error("couldn't write countries", e);
    }
  }

  public synchronized ConfigCountry[] getCountries() {
    return countries;
  }

  public synchronized ConfigCountry getCountry(String isoCode) {
    if (isoCode != null) {
      for (ConfigCountry country : countries) {
        if (isoCode.equalsIgnoreCase(country.getCode())) {
          return country;
        }
      }
    }
    return null;
  }

  /**
   * Requires a leading "+". A country with its own number regex wins on the first full match.
   * Otherwise the prefix-only country with the largest numeric prefix wins. With prefixes 4 and 43
   * and "+4312345", 43 is returned.
   */
  public synchronized String getCountryCodeByMsisdn(String msisdn) {
    String countryCode = null;
    int dialPrefix = 0;
    for (ConfigCountry country : countries) {
      if (country.getNumberValidRegex() != null) {
        if (msisdn.matches("\\+" + country.getDialPrefix() + country.getNumberValidRegex()
            + "\\d*")) {
          return country.getCode();
        }
      } else {
        if (msisdn.startsWith("+" + country.getDialPrefix())) {
          if (country.getDialPrefix() > dialPrefix) {
            countryCode = country.getCode();
            dialPrefix = country.getDialPrefix();
          }
        }
      }
    }
    return countryCode;
  }

  /**
   * Uses the exact-case index built by init, while getCountry compares codes ignoring case.
   */
  public synchronized String getDialPrefix() {
    ConfigCountry country = countryIndex.get(App.getCountryCode());
    if (country != null) {
      return Integer.toString(country.getDialPrefix());
    }
    return null;
  }

  public synchronized boolean isMsisdnLoginValid(String msisdn) {
    return msisdn.matches(msisdnLoginValidRegex);
  }

  public synchronized boolean isMsisdnValid(String msisdn) {
    return msisdn.matches(msisdnValidRegex);
  }

  /**
   * A non-numeric version throws NumberFormatException, which the empty catch swallows, so no
   * update happens. The network call runs off the calling thread.
   */
  public void update(String newVersion, final String countryCode) {
    try {
      final int versionInt = Integer.parseInt(newVersion);
      App.debug("check country update - old: " + version + ", new: " + newVersion
          + ", current country code: " + countryCode);
      if (versionInt > version) {
        Thread response = new Thread() {
          public void run() {
            ConfigGetCountriesResponse response = ConfigEndpoint.getCountries();
            if (response.getErrorCode() == 0) {
              synchronized (ConfigCountries.this) {
                // The version advances even when checkCountries rejects the new list. init and
                // save then run on whichever list is kept.
                version = versionInt;
                if (checkCountries(countryCode, response.getCountries())) {
                  countries = response.getCountries();
                }
                init();
                save();
              }
            }
          }
        };
        response.start();
      }
    } catch (Exception e) {}
  }

  /**
   * Returns true only when the stream holds a higher version than the current one. In that case it
   * replaces countries and version. Any read failure closes the stream and yields false.
   */
  private boolean load(InputStream is) {
    boolean hasNewer = false;
    if (is != null) {
      try {
        @SuppressWarnings("resource")
        ObjectInputStream ois = new ObjectInputStream(is);
        int newerVersion = ois.readInt();
        if (version < newerVersion) {
          @SuppressWarnings("unchecked")
          // cast to {@link ConfigCountry[]} - see readObject
          ConfigCountry[] temp = (ConfigCountry[]) ois.readObject();
          countries = temp;
          version = newerVersion;
          hasNewer = true;
        }
        ois.close();
      } catch (Exception e) {
        try {
          is.close();
        } catch (Exception e2) {/* ignore */}
        App.warn("couldn't read countries: " + e.getMessage());
        hasNewer = false;
      }
    }
    return hasNewer;
  }
}
