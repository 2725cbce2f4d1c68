package com.zenmevia.android.theme.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.util.Log;

import com.zenmevia.android.theme.MysmsTheme;
import com.zenmevia.android.theme.R;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads the theme list from R.xml.themes:
 *
 * <themes>
 *     <theme id="0" name="@string/..." parent="0" />
 *     <theme id="1" name="@string/..." parent="1">
 *         <color resource="@color/actionbar_background_color" value="#FF212121" />
 *     </theme>
 * </themes>
 *
 * Id "0" is the default theme and id "1" the dark one: the menu tint tests the active id against
 * "1", the style choosers test the parent. A name may be a string resource or plain text, a color
 * value a color resource or a "#" literal.
 */
public class ThemeParser
{
    public static ArrayList<MysmsTheme> loadThemesFromXml(Context context)
    {
        ArrayList<MysmsTheme> themes = new ArrayList<MysmsTheme>();

        // The application's resources, because an activity's resources already carry the active
        // theme's colors.
        Resources resources = context.getApplicationContext().getResources();
        XmlResourceParser parser = resources.getXml(R.xml.themes);

        String id = null;
        String name = null;
        String parentId = null;
        HashMap<Integer, Integer> colors = null;

        try
        {
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                if (eventType == XmlPullParser.START_TAG && "theme".equals(parser.getName()))
                {
                    id = parser.getAttributeValue(null, "id");
                    name = getString(resources, parser, "name");
                    parentId = parser.getAttributeValue(null, "parent");
                    colors = new HashMap<Integer, Integer>();
                }
                else if (eventType == XmlPullParser.START_TAG && "color".equals(parser.getName()) && colors != null)
                {
                    int colorResId = parser.getAttributeResourceValue(null, "resource", 0);
                    int valueResId = parser.getAttributeResourceValue(null, "value", 0);

                    if (colorResId != 0)
                    {
                        colors.put(colorResId, valueResId != 0 ? resources.getColor(valueResId) : Color.parseColor(parser.getAttributeValue(null, "value")));
                    }
                }
                else if (eventType == XmlPullParser.END_TAG && "theme".equals(parser.getName()) && colors != null)
                {
                    themes.add(new MysmsTheme(id, name, parentId, colors));
                    colors = null;
                }

                eventType = parser.next();
            }
        }
        catch (Exception e)
        {
            // The themes read before the failure are kept.
            Log.e("mysms:Themes", "unable to parse the theme list", e);
        }
        finally
        {
            parser.close();
        }

        return themes;
    }

    private static String getString(Resources resources, XmlResourceParser parser, String attribute)
    {
        int resId = parser.getAttributeResourceValue(null, attribute, 0);

        return resId != 0 ? resources.getString(resId) : parser.getAttributeValue(null, attribute);
    }
}
