/*
 * Draws square avatar bitmaps: a background color picked from a fixed palette by a numeric id,
 * with white initials or a count centered on top. The public overloads differ only in how they
 * derive that id and text. The id comes from a single recipient id, the sum of several recipient
 * ids, a group id, or the character sum of the name when no id exists. All of them end in
 * getTextFromProperties and makeAvatar. Overloads taking a Context read the default text and
 * avatar sizes from dimension resources.
 */
package com.zenmevia.android.theme.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.zenmevia.android.theme.LibApp;
import com.zenmevia.android.theme.R;

import java.util.ArrayList;
import java.util.List;

public class ColoredAvatarUtil
{
    /**
     * Thirty-two colors, indexed by getColorFromIdentifier. Reordering or resizing this list
     * changes the color of every existing avatar.
     */
    private static final List<Integer> COLORS = new ArrayList<Integer>(32)
    {{
        add(Color.parseColor("#E53935")); //Red
        add(Color.parseColor("#C2185B")); //Pink
        add(Color.parseColor("#9C27B0")); //Purple
        add(Color.parseColor("#673AB7")); //Deep Purple
        add(Color.parseColor("#3F51B5")); //Indigo
        add(Color.parseColor("#2196F3")); //Blue
        add(Color.parseColor("#00BCD4")); //Cyan
        add(Color.parseColor("#009688")); //Teal

        add(Color.parseColor("#4CAF50")); //Green
        add(Color.parseColor("#8BC34A")); //Light Green
        add(Color.parseColor("#CDDC39")); //Lime
        add(Color.parseColor("#FBC02D")); //Yellow
        add(Color.parseColor("#FFA000")); //Amber
        add(Color.parseColor("#E65100"));
        add(Color.parseColor("#BF360C"));
        add(Color.parseColor("#607d8b")); //Blue Grey

        add(Color.parseColor("#C62828")); //Red
        add(Color.parseColor("#AD1457")); //Pink
        add(Color.parseColor("#6A1B9A")); //Purple
        add(Color.parseColor("#7C4DFF")); //Deep Purple
        add(Color.parseColor("#536dfe")); //Indigo
        add(Color.parseColor("#1565C0")); //Blue
        add(Color.parseColor("#01579B"));
        add(Color.parseColor("#00838F"));

        add(Color.parseColor("#00796B"));
        add(Color.parseColor("#388E3C"));
        add(Color.parseColor("#689F38"));
        add(Color.parseColor("#827717"));
        add(Color.parseColor("#5D4037"));
        add(Color.parseColor("#FFD600"));
        add(Color.parseColor("#FFC107"));
        add(Color.parseColor("#455A64")); //Blue Grey
    }};

    /**
     * Resolved once, at class load, through the LibApp context, so that context must be available
     * before this class is first used.
     */
    private static final int AVATAR_TEXT_COLOR = LibApp.getContext().getResources().getColor(android.R.color.white);

    public static Bitmap create(final Context context, final String displayName, final long[] recipients)
    {
        return create(context.getResources().getDimensionPixelSize(R.dimen.defaultColoredAvatarTextSize), context.getResources().getDimensionPixelSize(R.dimen.defaultColoredAvatarSize), displayName, recipients);
    }

    public static Bitmap createForGroup(final Context context, final String displayName, final long groupId, final int recipientCount)
    {
        // Group avatars pass isGroup true, so their text is always the recipient count, or "+"
        // when the count is 0.
        return makeAvatar(context.getResources().getDimensionPixelSize(R.dimen.defaultColoredAvatarTextSize), context.getResources().getDimensionPixelSize(R.dimen.defaultColoredAvatarSize), groupId, getTextFromProperties(displayName, true, recipientCount));
    }

    public static Bitmap createForGroup(final int textSize, final int size, final String displayName, final long groupId, final int recipientCount)
    {
        return makeAvatar(textSize, size, groupId, getTextFromProperties(displayName, true, recipientCount));
    }

    public static Bitmap create(final Context context, final String displayName, final long recipient)
    {
        return create(context.getResources().getDimensionPixelSize(R.dimen.defaultColoredAvatarTextSize), context.getResources().getDimensionPixelSize(R.dimen.defaultColoredAvatarSize), displayName, recipient);
    }

    public static Bitmap create(final int textSize, final int size, final String displayName, final long recipient)
    {
        // A recipient id of 0 falls back to the name-based overload, so both the color and the
        // text come from the name.
        if (recipient == 0) {
            return create(textSize, size, displayName);
        }

        return makeAvatar(textSize, size, recipient, getTextFromProperties(displayName, false, 1));
    }

    /**
     * The color id is the sum of all recipient ids, and long overflow wraps silently. For example,
     * {3, 5} sums to 8, which selects palette index 8, green (#4CAF50), with text "2". A single
     * recipient is not treated as a group, so it shows initials. Null recipients give id 0 and
     * text "+".
     */
    public static Bitmap create(final int textSize, final int size, final String displayName, final long[] recipients)
    {
        int recipientCount = 0;
        long combinedId = 0;

        if (recipients != null)
        {
            recipientCount = recipients.length;

            for (long id : recipients) {
                combinedId += id;
            }
        }

        return makeAvatar(textSize, size, combinedId, getTextFromProperties(displayName, (recipientCount > 1), recipientCount));
    }

    /**
     * The color comes from the character sum of the name. For example, "Ab" sums to 65 + 98 = 163,
     * and 163 % 32 = 3 selects #673AB7. The count passed is 0, so the text is always "+".
     */
    public static Bitmap create(final int textSize, final int size, String displayName)
    {
        if (displayName == null)
        {
            displayName = "";
        }

        // the color is derived from the sum of the name's characters
        long contactId = 0;

        for(int i = 0; i < displayName.length(); i++)
        {
            contactId += displayName.charAt(i);
        }

        return makeAvatar(textSize, size, contactId, getTextFromProperties(displayName, false, 0));
    }

    public static int getColorFromIdentifier(final long contactId)
    {
        // The long is cast to int first, dropping its high bits. The remainder lies between -31
        // and 31, so abs always yields a valid index; for example, -5 becomes index 5.
        return COLORS.get(Math.abs((int)contactId % COLORS.size()));
    }

    /**
     * Rules in order: a null name or a count of 0 gives "+"; a group or a count above 1 gives the
     * count as digits; otherwise initials are taken from the name.
     */
    private static String getTextFromProperties(final String displayName, boolean isGroup, int recipientCount)
    {
        String letters;

        if (displayName == null || recipientCount == 0)
        {
            letters = "+";
        }
        else if (recipientCount > 1 || isGroup)
        {
            letters = String.valueOf(recipientCount);
        }
        else
        {
            // Every non-letter, including digits and punctuation, becomes a space, and the ends
            // are trimmed. A name such as "123" therefore ends up empty and gets "+".
            String tmp = displayName.replaceAll("[^\\p{L}]", " ").trim();

            if(tmp.length() == 0)
            {
                letters = "+";
            }
            else if(!tmp.contains(" "))
            {
                letters = tmp.substring(0, 1).toUpperCase();
            }
            else
            {
                // After trimming, the first and last components are non-empty, and inner empty
                // strings from repeated spaces are skipped. For example, "john o'neil" becomes
                // "john o neil", giving "JN".
                String[] components = tmp.split(" ");
                letters = components[0].substring(0,1).toUpperCase() + components[components.length-1].substring(0,1).toUpperCase();
            }
        }
        return letters;
    }

    private static Bitmap makeAvatar(final int textSize, final int size, final long contactId, final String letters)
    {
        // The background is filled over the whole size-by-size ARGB_8888 bitmap.
        final Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);

        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getColorFromIdentifier(contactId));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(0, 0, size, size, paint);

        final Rect textBound = new Rect();
        final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(AVATAR_TEXT_COLOR);
        textPaint.setTextSize(textSize);
        // The typeface is loaded from the asset file on every call.
        textPaint.setTypeface(Typeface.createFromAsset(LibApp.getContext().getAssets(), "fonts/Roboto-Light.ttf"));
        textPaint.getTextBounds(letters, 0, letters.length(), textBound);
        // Subtracting the center of the text bounds from the bitmap center centers the glyphs'
        // actual ink box both horizontally and vertically.
        canvas.drawText(letters, size / 2 - textBound.exactCenterX(), size / 2 - textBound.exactCenterY(), textPaint);

        return output;
    }
}
