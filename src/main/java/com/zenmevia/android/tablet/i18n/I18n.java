package com.zenmevia.android.tablet.i18n;

import com.zenmevia.android.tablet.App;
import com.zenmevia.android.tablet.data.Contact;
import com.zenmevia.api.domain.config.ConfigCountry;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The Class I18n.
 */
public class I18n {

  /**
   * Keys are alternations of ISO codes matched against the whole code; values are the trunk prefix
   * to strip from national numbers.
   */
  private static class TrunkCodes {
    /** country code buffer */
    private String countryCode = null;

    private Pattern trunkCode = null;

    /** trunk code data source */
    private HashMap<String, String> data = new HashMap<String, String>();

    public TrunkCodes() {
      // @formatter:off
      data.put("AI|AG|BS|BB|BM|CA|KY|DM|DO|GD|GU|JM|MS|PR|KN|LC|VC|TT|TC|VG|US|AS|VI", "^1");
      data
          .put(
              "AT|DE|CH|FR|GB|BE|FI|IE|NL|SK|SI|BG|LT|RO|SE|BA|HR|RS|TR|XK|ME|DZ|AO|AU|AZ|BD|BO|BR|KH|CL|EC|GE|GH|GG|IN|ID|IM|IL|JP|JE|JO|KE|LA|LY|MY|MD|MN|NA|NP|AN|NZ|NG|PK|PY|PE|PH|SA|SL|ZA|LK|SD|SR|TW|TZ|TH|UG|AE|UY|VE|VN|YE|ZM|ZW|AF|AL|AR|AM|CU|EG|ER|ET|IR|LB|MK|MA|KP|KR|SY|UA|CN|MM|CD|GP|MQ|GF",
              "^0");
      data.put("CO", "^0(3|5|7|9)");
      data.put("HU", "^06");
      data.put("MX", "^01");
      data.put("RU|BY|KZ|KG|TM|UZ|TJ", "^8");
      // @formatter:on
    }

    /**
     * Gets the trunk code pattern for the given 2 letter ISO country code
     * 
     * @param cc
     *          country code
     * @return the trunk code pattern
     */
    public Pattern get(String cc) {
      // Only the last looked-up code is cached, so alternating countries recompile the pattern
      // each time. A null result means the country has no trunk prefix.
      if (cc == null) {
        return null;
      } else if (countryCode != null && countryCode.equals(cc)) {
        return trunkCode;
      }
      trunkCode = null;
      for (Map.Entry<String, String> entry : data.entrySet()) {
        if (cc.matches(entry.getKey())) {
          trunkCode = Pattern.compile(entry.getValue());
          break;
        }
      }
      countryCode = cc;
      return trunkCode;
    }
  }

  /**
   * Same layout as TrunkCodes, but an unknown or null code falls back to "00".
   */
  private static class ExitCodes {
    private final static Pattern DEFAULT_EXIT_CODE = Pattern.compile("^00");

    /** country code buffer */
    private String countryCode = null;

    /** international exit code buffer */
    private Pattern exitCode = null;

    /** international exit code data source */
    private HashMap<String, String> data = new HashMap<String, String>();

    public ExitCodes() {
      // @formatter:off
      data.put("AI|AG|BS|BB|BM|CA|KY|DM|DO|GD|GU|JM|MS|PR|KN|LC|VC|TT|TC|VG|US|AS|VI|PW", "^011");
      data.put("AU", "^0011");
      data.put("BR", "^00(14|15|21|23|31)");
      data.put("BY|KZ|KG|TM|UZ|TJ", "^810");
      data.put("CL", "^1..0");
      data.put("CO", "^00(444|5|7|9)");
      data.put("CU", "^119");
      data
          .put(
              "FI",
              "^(00|99(0|1|2|4|5(00|11|32|33|41|51|55|59|77|88|90|99)|6|77|8|9))");
      data.put("GE", "^(00|10(00|07|10|11|16|18|54|60|69))");
      data.put("GY|MN|TH", "^001");
      data.put("HK", "^00(1|60|7|8|9)");
      data.put("ID", "^00(1|7|8|9)");
      data.put("IL", "^(00|01(2|3|4|8))");
      data.put("JP", "^010");
      data.put("KE", "^00(0|5|6|7)");
      data.put("KH", "^00(1|7|8)");
      data.put("KP", "^(00|99)");
      data.put("KR", "^00(1|2|3..|5|6|7..|8)");
      data.put("NG", "^009");
      data.put("RU", "^8(10|26|27|28|56|57|58|59)");
      data.put("SG", "^00(1|8)");
      data.put("TW", "^00(2|5|6|7|9)");
      data.put("TZ|UG", "^000");
      // @formatter:on
    }

    /**
     * gets the international exit code pattern for the given 2 letter ISO country code
     * 
     * @param cc
     *          country code
     * @return The international exit code.
     */
    public Pattern get(String cc) {
      if (cc == null) {
        return DEFAULT_EXIT_CODE;
      } else if (countryCode != null && countryCode.equals(cc)) {
        return exitCode;
      }
      exitCode = null;
      for (Map.Entry<String, String> entry : data.entrySet()) {
        if (cc.matches(entry.getKey())) {
          exitCode = Pattern.compile(entry.getValue());
          break;
        }
      }
      if (exitCode == null) {
        exitCode = DEFAULT_EXIT_CODE;
      }
      countryCode = cc;
      return exitCode;
    }
  }

  private static final ExitCodes EXIT_CODES = new ExitCodes();

  private static final TrunkCodes TRUNK_CODES = new TrunkCodes();

  /**
   * checks if a given MSISDN is allowed
   * 
   * @param msisdn
   *          The MSISDN.
   * @param allowGroupChat
   *          Should the echo address/group chats be allowed?
   * @param allowMMSGroupChat
   *          Should MMS "group chats" be allowed?
   * @return true if MSISDN is allowed
   */
  public static boolean isMsisdnAllowed(String msisdn, boolean allowGroupChat,
      boolean allowMMSGroupChat) {
    // Accepts 3 to 20 characters of digits, whitespace, '/', '-', '(' and ')' with an optional
    // leading '+'. Group chat addresses pass only when their flag is set.
    if (msisdn == null) {
      return false;
    } else if (msisdn.matches("\\+?[\\d\\s\\/\\-\\(\\)]{3,20}")) {
      // very basic phone number check
      return true;
    } else if (allowGroupChat
        && ((Contact.ECHO_CONTACT_ADDRESS.equals(msisdn)) || Contact.isGroupChat(msisdn))) {
      return true;
    } else if (allowMMSGroupChat && (Contact.isMmsGroupChat(msisdn))) {
      return true;
    }
    return false;
  }

  /**
   * Checks if a given MSISDN is domestic (based on the user's country code).
   * 
   * @param msisdn
   *          The MSISDN
   * @return true if the MSISDN is domestic
   */
  public static boolean isMsisdnDomestic(String msisdn) {
    String dialPrefix = ConfigCountries.getInstance().getDialPrefix();
    // Without a known dial prefix for the user's country every number counts as domestic. With
    // prefix "43", "+43660..." and "43660..." are domestic, while a national "0660..." is not.
    if (dialPrefix != null && dialPrefix.length() != 0) {
      if (msisdn.startsWith("+")) { // remove plus for consistent behaviour
        msisdn = msisdn.substring(1);
      }
      if (msisdn.startsWith(dialPrefix)) {
        return true;
      }
    } else {
      return true;
    }
    return false;
  }

  /**
   * checks if a given MSISDN is valid for login
   * 
   * @param msisdn
   *          The MSISDN
   * @return true if the MSISDN is valid for login
   */
  public static boolean isMsisdnLoginValid(String msisdn) {
    // Length includes any '+'; shorter input is rejected before the regex.
    if (msisdn.length() < 11) {
      return false;
    }
    return ConfigCountries.getInstance().isMsisdnLoginValid(msisdn);
  }

  /**
   * checks if a given MSISDN is valid for sending SMS in this country
   * 
   * @param msisdn
   *          The MSISDN
   * @return true if the MSISDN valid
   */
  public static boolean isMsisdnValid(String msisdn) {
    if (msisdn.length() < 11) {
      return false;
    }
    return ConfigCountries.getInstance().isMsisdnValid(msisdn);
  }

  /**
   * Should normalize the destination address in any case. The adress will be without non-numeric
   * characters besides a leading '+'
   * 
   * @param destinationAddress
   *          The destination address
   * @return the normalized destination address
   */
  public static String normalizeMsisdn(String destinationAddress) {
    return normalizeMsisdn(App.getCountryCode(), destinationAddress);
  }

  /**
   * Should normalize the destination address in any case. The adress will be without non-numeric
   * characters besides a leading '+'
   * 
   * @param destinationAddress
   *          The destination address
   * @return the normalized destination address
   */
  public static long normalizeMsisdnApi(String destinationAddress) {
    return normalizeMsisdnApi(App.getCountryCode(), destinationAddress);
  }

  /**
   * Should normalize the destination address in any case. The address will be without non-numeric
   * characters besides a leading '+'
   * 
   * @param countryCode
   *          2 letter ISO country code
   * @param destinationAddress
   *          MSISDN
   * @return the normalized destination address
   */
  public static String normalizeMsisdn(String countryCode, String destinationAddress) {
    // Group chat addresses and anything containing letters are returned without normalization.
    // Leading spaces are stripped before the letter check.
    if (Contact.isGroupChat(destinationAddress)) {
      return destinationAddress;
    }

    destinationAddress = destinationAddress.replaceFirst("^ +", "");

    if (destinationAddress.matches(".*[a-zA-Z].*")) {
      return destinationAddress; // return raw name
    }

    boolean hasInternationalPrefix = destinationAddress.startsWith("+");
    // Formatting characters are dropped here, so "(0660) 123-45" becomes "066012345".
    String numberOnly = destinationAddress.replaceAll("\\D", "");
    Matcher matcher = null;

    if (!hasInternationalPrefix) {
      // The exit code is tried before the trunk code, so in Austria "0043..." is read as
      // international rather than as trunk "0" plus "043...". For example, "0043 660 1234567"
      // gives "+436601234567".
      Pattern exitCode = EXIT_CODES.get(countryCode);
      Pattern trunkCode = TRUNK_CODES.get(countryCode);
      matcher = exitCode.matcher(numberOnly);
      if (matcher.find()) {
        return "+" + numberOnly.substring(matcher.end());
      } else {
        ConfigCountry country = ConfigCountries.getInstance().getCountry(countryCode);
        if (country != null && country.getDialPrefix() > 0) {
          String dialPrefix = "+" + country.getDialPrefix();
          // Without a trunk code, matcher still holds the exit-code matcher whose find() already
          // failed. Calling find() again restarts and fails again, so control reaches the length
          // check.
          if (trunkCode != null) {
            matcher = trunkCode.matcher(numberOnly);
          }
          if (matcher != null && matcher.find()) {
            // In Austria "0660 1234567" becomes "+436601234567".
            return dialPrefix + numberOnly.substring(matcher.end());
          }
          // Numbers of up to 6 digits, such as short codes, stay without a prefix.
          if (numberOnly.length() > 6) {
            return dialPrefix + numberOnly;
          } else {
            return numberOnly;
          }
        }
      }
    }
    // Reached when a '+' was given or when the country or its dial prefix is unknown.
    return "+" + numberOnly;
  }

  /**
   * Should normalize the destination address in any case. The address will be a number
   * 
   * @param countryCode
   *          2 letter ISO country code
   * @param destinationAddress
   *          MSISDN
   * @return the normalized destination address
   */
  public static long normalizeMsisdnApi(String countryCode, String destinationAddress) {
    // Returns 0 when the result is not a plain number: names, empty input, or values beyond the
    // long range.
    String msisdn = normalizeMsisdn(countryCode, destinationAddress);
    if (msisdn != null && msisdn.startsWith("+")) { // remove plus for API
      msisdn = msisdn.substring(1);
    }
    try {
      return Long.parseLong(msisdn);
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  /**
   * Should normalize the destination address in any case. The address will have the right format
   * 
   * @param msisdn
   *          MSISDN
   * @return the normalized destination address
   */
  public static String normalizeMsisdn(long msisdn) {
    // Adds back the '+' that normalizeMsisdnApi strips.
    return "+" + Long.toString(msisdn);
  }
}
