package com.zenmevia.android.tablet.util;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import com.zenmevia.android.lib.tablet.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Maps between emoji text and the emoji drawables, and supplies the drawables of each tab of the
 * emoji keyboard. A drawable is named "emoji_u" followed by its code point in lowercase hex
 * without leading zeros; a sequence of two code points (flags, keycaps) joins both parts with
 * "_u", e.g. "emoji_u1f1e9_u1f1ea". Which emoji exist is decided by these names alone: the
 * drawables are read from R.drawable once, when the class loads.
 */
public class EmojiParser {

    private static final String PREFIX = "emoji_u";

    /**
     * Variation selector 16 ("show as emoji"). Other devices often send it after an emoji; it has
     * no drawable and is skipped between the two code points of a sequence.
     */
    private static final int VARIATION_SELECTOR = 0xfe0f;

    /**
     * The smiley tab: classic text smileys, each shown with the emoji face that stands for it.
     * Picking one inserts the text, not the emoji.
     */
    private static final String[] SMILEY_TEXTS = {
        ":-)", ":-D", ";-)", ":-(", ":'-(", ":-P", ":-*", ":-O",
        "8-)", ":-|", ":-/", ">:-(", "O:-)", ":-$", "<3", "</3"
    };
    private static final String[] SMILEY_NAMES = {
        "emoji_u1f60a", "emoji_u1f603", "emoji_u1f609", "emoji_u1f61e", "emoji_u1f622", "emoji_u1f61b", "emoji_u1f618", "emoji_u1f62e",
        "emoji_u1f60e", "emoji_u1f610", "emoji_u1f615", "emoji_u1f620", "emoji_u1f607", "emoji_u1f633", "emoji_u2764", "emoji_u1f494"
    };

    /**
     * Code point ranges (inclusive pairs) of the keyboard tabs, by the first code point of an
     * emoji. They are tried in this order; an emoji in none of them goes to the last tab.
     */
    private static final int[] SMILEY_RANGES = {
        0x1f600, 0x1f64f, 0x1f440, 0x1f487, 0x1f48b, 0x1f48f, 0x1f491, 0x1f491, 0x1f493, 0x1f49f,
        0x1f4a2, 0x1f4ad, 0x1f525, 0x1f525, 0x261d, 0x261d, 0x263a, 0x263a, 0x270a, 0x270c,
        0x2728, 0x2728, 0x2764, 0x2764
    };
    private static final int[] FLOWER_RANGES = {
        0x1f300, 0x1f320, 0x1f330, 0x1f344, 0x1f400, 0x1f43e, 0x1f490, 0x1f490, 0x2600, 0x2601,
        0x2614, 0x2614, 0x26a1, 0x26a1, 0x26c4, 0x26c5, 0x2744, 0x2744, 0x2b50, 0x2b50
    };
    private static final int[] CAR_RANGES = {
        0x1f1e6, 0x1f1ff, 0x1f3e0, 0x1f3f0, 0x1f492, 0x1f492, 0x1f5fb, 0x1f5ff, 0x1f680, 0x1f6c5,
        0x2693, 0x2693, 0x26ea, 0x26ea, 0x26f2, 0x26f5, 0x26fa, 0x26fa, 0x26fd, 0x26fd,
        0x2708, 0x2708
    };
    private static final int[] BELL_RANGES = {
        0x1f004, 0x1f004, 0x1f0cf, 0x1f0cf, 0x1f345, 0x1f37c, 0x1f380, 0x1f393, 0x1f3a0, 0x1f3ca,
        0x1f488, 0x1f48a, 0x1f48e, 0x1f48e, 0x1f4a1, 0x1f4a1, 0x1f4b0, 0x1f4fc, 0x1f507, 0x1f519,
        0x1f526, 0x1f52e, 0x231a, 0x231b, 0x23f0, 0x23f0, 0x23f3, 0x23f3, 0x260e, 0x260e,
        0x2615, 0x2615, 0x26bd, 0x26be, 0x2702, 0x2702, 0x2709, 0x2709, 0x270f, 0x270f,
        0x2712, 0x2712
    };

    /** Drawable name to drawable id, for every emoji drawable. */
    private static final Map<String, Integer> idsByName = new HashMap<String, Integer>();
    /** Drawable id to the code points of its name. */
    private static final Map<Integer, int[]> codePointsById = new HashMap<Integer, int[]>();
    /** First code points of all emoji, so text can be skipped quickly. */
    private static final Set<Integer> firstCodePoints = new HashSet<Integer>();
    /** Smiley drawable id to its text. */
    private static final Map<Integer, String> smileyTextsById = new HashMap<Integer, String>();

    public static final int[] smileys;
    public static final int[] emojiSmiley;
    public static final int[] emojiFlower;
    public static final int[] emojiBell;
    public static final int[] emojiCar;
    public static final int[] emojiOther;

    static {
        List<int[]> all = new ArrayList<int[]>();
        for (Field field : R.drawable.class.getFields()) {
            String name = field.getName();
            if (!name.startsWith(PREFIX)) {
                continue;
            }
            int[] codePoints = parseName(name);
            if (codePoints == null) {
                continue;
            }
            try {
                int id = field.getInt(null);
                idsByName.put(name, id);
                codePointsById.put(id, codePoints);
                firstCodePoints.add(codePoints[0]);
                all.add(codePoints);
            } catch (IllegalAccessException e) {
                // not a readable constant, so not a drawable
            }
        }

        // Keyboard order is code point order.
        Collections.sort(all, new Comparator<int[]>() {
            @Override
            public int compare(int[] a, int[] b) {
                for (int i = 0; i < a.length && i < b.length; i++) {
                    if (a[i] != b[i]) {
                        return a[i] < b[i] ? -1 : 1;
                    }
                }
                return a.length - b.length;
            }
        });

        List<Integer> smiley = new ArrayList<Integer>();
        List<Integer> flower = new ArrayList<Integer>();
        List<Integer> car = new ArrayList<Integer>();
        List<Integer> bell = new ArrayList<Integer>();
        List<Integer> other = new ArrayList<Integer>();
        for (int[] codePoints : all) {
            Integer id = idsByName.get(toName(codePoints, codePoints.length));
            int first = codePoints[0];
            if (inRanges(first, SMILEY_RANGES)) {
                smiley.add(id);
            } else if (inRanges(first, FLOWER_RANGES)) {
                flower.add(id);
            } else if (inRanges(first, CAR_RANGES)) {
                car.add(id);
            } else if (inRanges(first, BELL_RANGES)) {
                bell.add(id);
            } else {
                other.add(id);
            }
        }
        emojiSmiley = toArray(smiley);
        emojiFlower = toArray(flower);
        emojiCar = toArray(car);
        emojiBell = toArray(bell);
        emojiOther = toArray(other);

        List<Integer> smileyIds = new ArrayList<Integer>();
        for (int i = 0; i < SMILEY_NAMES.length; i++) {
            Integer id = idsByName.get(SMILEY_NAMES[i]);
            if (id != null && !smileyTextsById.containsKey(id)) {
                smileyTextsById.put(id, SMILEY_TEXTS[i]);
                smileyIds.add(id);
            }
        }
        smileys = toArray(smileyIds);
    }

    /**
     * "emoji_u1f1e9_u1f1ea" gives {0x1f1e9, 0x1f1ea}; null if the name is not of that form.
     */
    private static int[] parseName(String name) {
        String[] parts = name.substring(PREFIX.length() - 1).split("_");
        int[] codePoints = new int[parts.length];
        try {
            for (int i = 0; i < parts.length; i++) {
                if (!parts[i].startsWith("u") || parts[i].length() < 2) {
                    return null;
                }
                codePoints[i] = Integer.parseInt(parts[i].substring(1), 16);
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return codePoints;
    }

    private static String toName(int[] codePoints, int count) {
        StringBuilder name = new StringBuilder("emoji");
        for (int i = 0; i < count; i++) {
            name.append("_u").append(Integer.toHexString(codePoints[i]));
        }
        return name.toString();
    }

    private static boolean inRanges(int codePoint, int[] ranges) {
        for (int i = 0; i < ranges.length; i += 2) {
            if (codePoint >= ranges[i] && codePoint <= ranges[i + 1]) {
                return true;
            }
        }
        return false;
    }

    private static int[] toArray(List<Integer> list) {
        int[] array = new int[list.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = list.get(i);
        }
        return array;
    }

    /**
     * The text smiley of a drawable of the smiley tab, or null.
     */
    public static String getSmileyText(Context context, int drawableResId) {
        return smileyTextsById.get(drawableResId);
    }

    /**
     * The emoji text of an emoji drawable, or null if the id is none.
     */
    public static String getEmojiText(Context context, int drawableResId) {
        int[] codePoints = codePointsById.get(drawableResId);
        if (codePoints == null) {
            return null;
        }
        return new String(codePoints, 0, codePoints.length);
    }

    /**
     * The drawable of an emoji text, or null if there is none. A variation selector in the text
     * is ignored.
     */
    public static Integer getEmojiResource(Context context, String emoji) {
        if (emoji == null) {
            return null;
        }
        int[] codePoints = new int[2];
        int count = 0;
        for (int i = 0; i < emoji.length(); ) {
            int codePoint = emoji.codePointAt(i);
            i += Character.charCount(codePoint);
            if (codePoint == VARIATION_SELECTOR) {
                continue;
            }
            if (count == codePoints.length) {
                return null;
            }
            codePoints[count++] = codePoint;
        }
        if (count == 0) {
            return null;
        }
        return idsByName.get(toName(codePoints, count));
    }

    /**
     * Returns a copy of text, with its spans, in which every emoji that has a drawable is covered
     * by an EmojiSpan. The characters stay as they are, so lengths and positions do not change.
     * A sequence of two code points is tried before the single first one. Null gives null.
     */
    public static SpannableStringBuilder addEmojiSpans(Context context, CharSequence text) {
        if (text == null) {
            return null;
        }
        SpannableStringBuilder result = new SpannableStringBuilder(text);
        int length = result.length();
        int[] pair = new int[2];
        int i = 0;
        while (i < length) {
            int first = Character.codePointAt(result, i);
            int end = i + Character.charCount(first);
            if (!firstCodePoints.contains(first)) {
                i = end;
                continue;
            }

            Integer id = null;
            int spanEnd = end;
            pair[0] = first;
            if (end < length) {
                int secondStart = end;
                int second = Character.codePointAt(result, secondStart);
                if (second == VARIATION_SELECTOR && secondStart + 1 < length) {
                    secondStart += Character.charCount(second);
                    second = Character.codePointAt(result, secondStart);
                }
                pair[1] = second;
                id = idsByName.get(toName(pair, 2));
                if (id != null) {
                    spanEnd = secondStart + Character.charCount(second);
                }
            }
            if (id == null) {
                id = idsByName.get(toName(pair, 1));
                // A variation selector right after a single emoji goes under the same span.
                if (id != null && end < length && result.charAt(end) == VARIATION_SELECTOR) {
                    spanEnd = end + 1;
                }
            }

            if (id != null) {
                result.setSpan(new EmojiSpan(context, id), i, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                i = spanEnd;
            } else {
                i = end;
            }
        }
        return result;
    }
}
