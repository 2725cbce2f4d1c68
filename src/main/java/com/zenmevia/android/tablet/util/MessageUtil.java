/*
 * Estimates how an SMS text splits into parts and how much room the last part has left, and checks
 * MMS attachment MIME types against a fixed list. calculateLength picks the encoding with one
 * character-class match. It then counts septets using isSmsExtendedChar, or UTF-16 chars when a
 * character falls outside the class. No state is kept.
 */
package com.zenmevia.android.tablet.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessageUtil {

	/**
	 * Returns {parts, length, space left in the last part, 1 for the 7-bit branch or 3 otherwise},
	 * read by position. A null message throws at message.length(). An empty one matches the class
	 * and gives {1, 0, 160, 1}.
	 */
	public static int[] calculateLength(String message) {
		int messageLength = message.length();		
		boolean gsmEncoding;
		int messageParts;
		int messageSpace;
		
		// Every character must be in this class for the 7-bit branch. A single character outside
		// it, such as an emoji, sends the message to the Unicode branch, where the length stays
		// the UTF-16 char count.
		if (message.matches("[@\\u00a3\\$\\u00a5\\u00e8\\u00e9\\u00f9\\u00ec\\u00f2\\u00c7\\n" +
				"\\u00d8\\u00f8\\r\\u00c5\\u00e5\\u0394_\\u03a6\\u0393\\u039b\\u03a9\\u03a0" +
				"\\u03a8\\u03a3\\u0398\\u039e\\uffff\\u00c6\\u00e6\\u00df\\u00c9 !\"#\\u00a4" +
				"%&'\\(\\)\\*\\+,\\-\\.\\/0123456789:;<=>\\?\\u00a1ABCDEFGHIJKLMNOPQRSTUVWXYZ" +
				"\\u00c4\\u00d6\\u00d1\\u00dc\\u00a7\\u00bfabcdefghijklmnopqrstuvwxyz" +
				"\\u00e4\\u00f6\\u00f1\\u00fc\\u00e0\\f\\^\\{\\}\\\\\\[~\\]\\|" +
				"\\u20ac\\u00c1\\u00c0\\u00c2\\u00c3\\u0100\\u0102\\u01cd\\u01e0\\u00e1\\u00e2\\u00e3\\u0101\\u0103\\u01ce\\u01e1\\u01de\\u01df\\u01fa\\u01fb\\u0106" +
				"\\u0108\\u010a\\u010c\\u00e7\\u0107\\u0109\\u010b\\u010d\\u00d0\\u010e\\u0110\\u010f\\u0111\\u00c8\\u00ca\\u00cb\\u0112\\u0114" +
				"\\u0116\\u0118\\u011a\\u00ea\\u00eb\\u0113\\u0115\\u0117\\u0119\\u011b\\u011c\\u011e\\u0120\\u0122\\u01e4\\u01e6\\u01f4\\u011d" +
				"\\u011f\\u0121\\u0123\\u01e5\\u01e7\\u01f5\\u0124\\u0126\\u0125\\u0127\\u0128\\u012a\\u012c\\u012e\\u0130\\u00cc\\u00cd\\u00ce" +
				"\\u00cf\\u01cf\\u0129\\u012b\\u012d\\u012f\\u0131\\u00ed\\u00ee\\u00ef\\u01d0\\u0134\\u0135\\u0136\\u01e8\\u0137\\u01e9\\u0139" +
				"\\u013b\\u013d\\u013f\\u0141\\u013a\\u013c\\u013e\\u0140\\u0142\\u0143\\u0145\\u0147\\u01f8\\u0144\\u0146\\u0148\\u01f9\\u00d2" +
				"\\u00d3\\u00d4\\u00d5\\u014c\\u014e\\u0150\\u01d1\\u01ea\\u01ec\\u00f3\\u00f4\\u00f5\\u014d\\u014f\\u0151\\u01d2\\u01eb\\u01ed" +
				"\\u0154\\u0156\\u0158\\u0155\\u0157\\u0159\\u015a\\u015c\\u015e\\u0160\\u015b\\u015d\\u015f\\u0161\\u0162\\u0164\\u0166\\u0163" +
				"\\u0165\\u0167\\u00d9\\u00da\\u00db\\u0168\\u016a\\u016c\\u016e\\u0170\\u0172\\u01d3\\u00fa\\u00fb\\u0169\\u016b" +
				"\\u016d\\u016f\\u0171\\u0173\\u01d4\\u01d5\\u01d7\\u01d9\\u01db\\u01d6" +
				"\\u01d8\\u01da\\u01dc\\u0174\\u0175\\u00dd\\u0176\\u0178\\u00fd\\u00ff\\u0177\\u0179\\u017b\\u017d" +
				"\\u017a\\u017c\\u017e" +
				"]*")) {
			gsmEncoding = true;
		}
		else {
			gsmEncoding = false;
		}

		if (gsmEncoding) {
			// extended characters count as two septets; one that hits a part boundary adds a septet once the message is split
			messageLength = 0;
			int splitExtendedChars = 0;
			for (int i = 0; i < message.length(); i++) {
				if (isSmsExtendedChar(message.charAt(i))) {
					// Example: after 152 septets a '{' would take septets 153 and 154, straddling
					// the first 153-septet part. The extra septet is held back and only added once
					// the total passes 160, because a single 160-septet message is not split.
					if ((messageLength + 1) % 153 == 0) {
						splitExtendedChars++;
					}
					messageLength += 2;
				}
				else {
					messageLength++;
				}
				if (splitExtendedChars > 0 && messageLength > 160) {
					messageLength += splitExtendedChars;
					splitExtendedChars = 0;
				}
			}

			if (messageLength > 160) {
				// Math.ceil receives an already truncated int, so this is integer division plus
				// one. 161 septets give 160/153 + 1 = 2 parts and 306 - 161 = 145 free. 307
				// septets give 3 parts.
				messageParts = (int) Math.ceil((messageLength - 1) / 153) + 1;
				messageSpace = messageParts * 153 - messageLength;
			}
			else {
				messageParts = 1;
				messageSpace = 160 - messageLength;
			}
		}
		else {
			//GSM unicode (up to 67 characters)
			if (messageLength > 70) {
				// Same arithmetic with 67-char parts: 71 chars give 70/67 + 1 = 2 parts and 134 -
				// 71 = 63 chars free.
				messageParts = (int) Math.ceil((messageLength - 1) / 67) + 1;
				messageSpace = 67 * messageParts - messageLength;
			}
			else {
				messageParts = 1;
				messageSpace = 70 - messageLength;
			}
		 }
		return new int[] {messageParts, messageLength, messageSpace, gsmEncoding ? 1 : 3};
	}
	
	/**
	 * True only when the whole string equals a listed type, ignoring case. Null gives false, and a
	 * suffix such as a charset parameter makes the match fail. The pattern is compiled again on
	 * each call.
	 */
	public static boolean isMmsAttachmentTypeAllowed(String mimeType) {
		if (mimeType == null) {
			return false;
		}

	    //image/jpeg|image/jpg|image/gif|image/png|audio/aac|audio/amr|audio/imelody
	    //audio/mid|audio/midi|audio/mp3|audio/mpeg3|audio/mpeg|audio/mpg|audio/mp4|
	    //audio/3gpp|audio/ogg|application/ogg|video/3gpp|video/3gpp2
	    //video/h263|video/mp4|text/vcard
		Pattern mimeTypes = Pattern.compile(
				"(image\\/(jpeg|jpg|gif|png)|" +
		        "audio\\/(aac|amr|imelody|mid|midi|mp3|mpeg3|mpeg|mpg|mp4|3gpp|ogg)|" +
				"application\\/ogg|" +
		        "video\\/(3gpp|3gpp2|h263|mp4)|" +
		        "text\\/vcard)", Pattern.CASE_INSENSITIVE);
		
		Matcher matcher = mimeTypes.matcher(mimeType);
		return matcher.matches();
	}
	
    /**
     * Checks whether the character needs an escape septet in GSM 7-bit encoding.
     *
     * @param c The character to be checked
     * @return <code>true</code> if the character occupies an additional septet
     */
    private static boolean isSmsExtendedChar(char c) {
        // Only these characters cost two septets. They are also inside calculateLength's class, so
        // they keep a message in the 7-bit branch.
        switch (c) {
            case '|':
            case '^':
            case '\u20ac':
            case '{':
            case '}':
            case '[':
            case '~':
            case ']':
            case '\\':
            case '\f':
                return true;
        }
        return false;
    }
}
