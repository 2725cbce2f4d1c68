package com.zenmevia.android.theme.util;

import android.graphics.Typeface;
import android.util.Log;
import android.widget.TextView;

import java.util.HashMap;

public class RobotoFontApplier
{
    /**
     * Typefaces already loaded, by font name. Loading from assets is slow and list rows ask on
     * every bind.
     */
    private static final HashMap<String, Typeface> typefaces = new HashMap<String, Typeface>();

    /**
     * The typeface of a font name: the asset "fonts/<name>.ttf" (the names of Font), else the
     * system family of that name (e.g. "sans-serif-light"). A null name keeps the view's current
     * typeface.
     */
    public static Typeface retrieveTypeface(TextView view, String fontName)
    {
        if (fontName == null)
        {
            return view.getTypeface();
        }

        synchronized (typefaces)
        {
            Typeface typeface = typefaces.get(fontName);

            if (typeface == null)
            {
                try
                {
                    typeface = Typeface.createFromAsset(view.getContext().getAssets(), "fonts/" + fontName + ".ttf");
                }
                catch (RuntimeException e)
                {
                    Log.d("mysms:Themes", "no font asset for " + fontName + ", using the system family");
                    typeface = Typeface.create(fontName, Typeface.NORMAL);
                }

                typefaces.put(fontName, typeface);
            }

            return typeface;
        }
    }

    public enum Font
    {
        LIGHT("Roboto-Light"),
        REGULAR("Roboto-Regular");

        private final String name;

        Font(String name)
        {
            this.name = name;
        }

        public String getName()
        {
            return name;
        }
    }
}
