/*
 * Acts as the LayoutInflater factory that first lets an AppCompatDelegate build each view, falls
 * back to constructing the named class by reflection, and then recolors text, toolbars, compound
 * buttons, lists and autocomplete popups from theme attributes. A static initializer reads
 * styleable index arrays and attribute indices from the platform's internal R$styleable by
 * reflection. Each static apply method checks that the values it needs were found and otherwise
 * does nothing. Colors given as resource references are resolved through context.getResources(),
 * so the Resources the context returns decide the final color. Failures inside each apply step are
 * logged and leave the view as inflated.
 */
package com.zenmevia.android.theme;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.zenmevia.android.theme.view.MaterialButton;

import g.a.a.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

public class CustomLayoutInflaterFactory implements android.view.LayoutInflater.Factory2 {

    /**
     * Declared above the static block so it is already assigned when the reflection helpers log
     * during class initialization, since static initializers run in textual order.
     */
    private static Logger logger = Logger.getLogger(CustomLayoutInflaterFactory.class);

    /**
     * Parameter types of the constructor the fallback in onCreateView looks up on the named class;
     * a class without it throws, and that path yields no view.
     */
    private static final Class<?>[] constructorSignature = { Context.class, AttributeSet.class };

    /**
     * Styleable index arrays read by reflection from the platform's internal R.styleable. Each
     * stays null when its field is absent, and every apply method checks for that before using it.
     */
    private static int[] textView;
    private static int[] textViewAppearance;
    private static int[] textAppearance;
    private static int[] toolbar;
    private static int[] compoundButton;
    private static int[] absListView;
    private static int[] autoCompleteTextView;

    /**
     * Position of each color attribute inside the TextView array, compared against
     * TypedArray.getIndex results in apply(TextView).
     */
    private static Integer textView_textColor;
    private static Integer textView_textColorHint;
    private static Integer textView_textColorLink;

    /**
     * Index of the textAppearance reference inside TextViewAppearance; it names the style whose
     * colors apply(TextView) reads in its first pass.
     */
    private static Integer textViewAppearance_textAppearance;

    /**
     * Read only when the TextViewAppearance pair is present, because only the appearance pass uses
     * them.
     */
    private static Integer textAppearance_textColor;
    private static Integer textAppearance_textColorHint;
    private static Integer textAppearance_textColorLink;

    /**
     * Taken from the app's compiled R.styleable, not the internal class, so they are set whenever
     * the Toolbar array is non-null.
     */
    private static Integer toolbar_titleTextColor;
    private static Integer toolbar_subtitleTextColor;

    private static Integer compoundButton_buttonTint;

    private static Integer absListView_listSelector;

    private static Integer autoCompleteTextView_dropDownSelector;

    /**
     * Resource ids of the platform ListItem and Subhead text appearances, filled lazily in
     * apply(TextView) the first time a view names one of them; null until then.
     */
    private static Integer textAppearance_Material_ListItem;
    private static Integer textAppearance_Material_Subhead;

    static {
        try {
            // If this lookup throws, the catch below leaves every field null, including the
            // Toolbar ones assigned after it, and every apply method then skips its work.
            Class<?> styleableClass = Class.forName("com.android.internal.R$styleable");

            textView = getIntArrayField(styleableClass, "TextView");
            textViewAppearance = getIntArrayField(styleableClass, "TextViewAppearance");
            textAppearance = getIntArrayField(styleableClass, "TextAppearance");
            // Unlike its neighbours, this array is the app's own R.styleable.Toolbar and needs no
            // reflection.
            toolbar = R.styleable.Toolbar;
            compoundButton = getIntArrayField(styleableClass, "CompoundButton");
            absListView = getIntArrayField(styleableClass, "AbsListView");
            autoCompleteTextView = getIntArrayField(styleableClass, "AutoCompleteTextView");

            textView_textColor = getIntField(styleableClass, "TextView_textColor");
            textView_textColorHint = getIntField(styleableClass, "TextView_textColorHint");
            textView_textColorLink = getIntField(styleableClass, "TextView_textColorLink");

            textViewAppearance_textAppearance = getIntField(styleableClass, "TextViewAppearance_textAppearance");

            if (textViewAppearance != null && textViewAppearance_textAppearance != null) {
                textAppearance_textColor = getIntField(styleableClass, "TextAppearance_textColor");
                textAppearance_textColorHint = getIntField(styleableClass, "TextAppearance_textColorHint");
                textAppearance_textColorLink = getIntField(styleableClass, "TextAppearance_textColorLink");
            }

            if (toolbar != null) {
                toolbar_titleTextColor = R.styleable.Toolbar_titleTextColor;
                toolbar_subtitleTextColor = R.styleable.Toolbar_subtitleTextColor;
            }

            if (compoundButton != null) {
                compoundButton_buttonTint = getIntField(styleableClass, "CompoundButton_buttonTint");
            }

            // Read without a guard; stays null if the field is absent.
            absListView_listSelector = getIntField(styleableClass, "AbsListView_listSelector");

            autoCompleteTextView_dropDownSelector = getIntField(styleableClass, "AutoCompleteTextView_dropDownSelector");
        }
        catch (Exception e) {
            Logger.getLogger(CustomLayoutInflaterFactory.class).error("unable initialize", e);
        }
    }

    private AppCompatDelegate appCompatDelegate;

    /**
     * The delegate gets the first chance at every view in onCreateView, before the reflective
     * fallback.
     */
    public CustomLayoutInflaterFactory(AppCompatDelegate appCompatDelegate) {
        this.appCompatDelegate = appCompatDelegate;
    }

    @TargetApi(23)
    public static void apply(TextView view, Context context, AttributeSet attrs) {
        Resources.Theme theme = context.getTheme();

        if (textViewAppearance != null && textViewAppearance_textAppearance != null && textAppearance_textColor != null && textAppearance_textColorHint != null
                && textAppearance_textColorLink != null) {
            try {
                // Resolves the view's textAppearance reference from its XML attributes with the
                // theme's textViewStyle as default; -1 means none was set, and then only the
                // second pass has an effect.
                TypedArray attributesTextViewAppearance = theme.obtainStyledAttributes(attrs, textViewAppearance, android.R.attr.textViewStyle, 0);

                int textAppearance = attributesTextViewAppearance.getResourceId(textViewAppearance_textAppearance, -1);
                attributesTextViewAppearance.recycle();

                TypedArray attributesTextAppearance = null;

                if (textAppearance != -1) {
                    // Caches the platform ListItem and Subhead ids by comparing resource names
                    // until each is found, so later views match by id alone. Example: a view whose
                    // appearance is android:style/TextAppearance.Material.Subhead fills the
                    // Subhead field, and from then on every such view reads
                    // R.style.TextAppearance_Medium instead.
                    if (textAppearance_Material_ListItem == null) {
                        if (context.getResources().getResourceName(textAppearance).equals("android:style/TextAppearance.Material.ListItem")) {
                            textAppearance_Material_ListItem = textAppearance;
                        }
                    }

                    if (textAppearance_Material_Subhead == null) {
                        if (context.getResources().getResourceName(textAppearance).equals("android:style/TextAppearance.Material.Subhead")) {
                            textAppearance_Material_Subhead = textAppearance;
                        }
                    }

                    // Those two platform appearances are swapped for the app's Large and Medium
                    // styles; any other id is read as is against the TextAppearance index array.
                    if (textAppearance_Material_ListItem != null && textAppearance == textAppearance_Material_ListItem) {
                        attributesTextAppearance = theme.obtainStyledAttributes(R.style.TextAppearance_Large, CustomLayoutInflaterFactory.textAppearance);
                    }
                    else if (textAppearance_Material_Subhead != null && textAppearance == textAppearance_Material_Subhead) {
                        attributesTextAppearance = theme.obtainStyledAttributes(R.style.TextAppearance_Medium, CustomLayoutInflaterFactory.textAppearance);
                    }
                    else {
                        attributesTextAppearance = theme.obtainStyledAttributes(textAppearance, CustomLayoutInflaterFactory.textAppearance);
                    }
                }

                if (attributesTextAppearance != null) {
                    int attributesCount = attributesTextAppearance.getIndexCount();
                    // getIndexCount counts only attributes that have values, and getIndex maps
                    // each back to the position compared below.
                    for (int i = 0; i < attributesCount; i++) {
                        int attr = attributesTextAppearance.getIndex(i);
                        // A nonzero id means the attribute references a color resource; literal
                        // colors give 0 and are ignored in this pass.
                        int colorValueId = attributesTextAppearance.getResourceId(attr, 0);

                        if (colorValueId != 0) {
                            if (attr == textAppearance_textColor) {
                                view.setTextColor(context.getResources().getColorStateList(colorValueId, null));
                            }
                            else if (attr == textAppearance_textColorHint) {
                                view.setHintTextColor(context.getResources().getColorStateList(colorValueId, null));
                            }
                            else if (attr == textAppearance_textColorLink) {
                                view.setLinkTextColor(context.getResources().getColorStateList(colorValueId, null));
                            }
                        }
                    }

                    attributesTextAppearance.recycle();
                }
            }
            catch (Exception e) {
                Logger.getLogger(CustomLayoutInflaterFactory.class).error("unable to style TextViewAppearance", e);
            }
        }

        // Second pass over the TextView attribute set; it runs even when the appearance pass was
        // skipped.
        if (textView != null) {
            try {
                TypedArray attributesTextView = theme.obtainStyledAttributes(attrs, textView, android.R.attr.textViewStyle, 0);
                int attributesCount = attributesTextView.getIndexCount();
                for (int i = 0; i < attributesCount; i++) {
                    int attr = attributesTextView.getIndex(i);
                    int colorValueId = attributesTextView.getResourceId(attr, 0);
                    // References are resolved through the context's Resources, so any color
                    // override there applies.
                    if (colorValueId != 0) {
                        if (attr == textView_textColor) {
                            view.setTextColor(context.getResources().getColorStateList(colorValueId, null));
                        }
                        else if (attr == textView_textColorHint) {
                            view.setHintTextColor(context.getResources().getColorStateList(colorValueId, null));
                        }
                        else if (attr == textView_textColorLink) {
                            view.setLinkTextColor(context.getResources().getColorStateList(colorValueId, null));
                        }
                    }
                    else {
                        // Literal colors such as #FF0000 have no resource id, so they are read
                        // straight from the TypedArray.
                        if (attr == textView_textColor) {
                            view.setTextColor(attributesTextView.getColorStateList(attr));
                        }
                        else if (attr == textView_textColorHint) {
                            view.setHintTextColor(attributesTextView.getColorStateList(attr));
                        }
                        else if (attr == textView_textColorLink) {
                            view.setLinkTextColor(attributesTextView.getColorStateList(attr));
                        }
                    }
                }

                // Recycled once its loop is done; the array must not be read after this call.
                attributesTextView.recycle();
            }
            catch (Exception e) {
                Logger.getLogger(CustomLayoutInflaterFactory.class).error("unable to style TextView", e);
            }
        }
    }

    /**
     * Reads a public static int[] field by name; the argument to get is ignored for static fields.
     * Any failure, including a missing field or a failed cast, returns null and is logged only at
     * trace level.
     */
    private static int[] getIntArrayField(Class<?> clazz, String field) {
        try {
            return (int[]) clazz.getField(field).get(clazz);
        }
        catch (Exception e) {
            if (logger.isTraceEnabled()) {
                logger.trace("unable to get field " + field + " for clazz " + clazz.getName(), e);
            }
        }

        return null;
    }

    /**
     * Same lookup for a boxed int field; null tells callers that the index is unavailable.
     */
    private static Integer getIntField(Class<?> clazz, String field) {
        try {
            return (Integer) clazz.getField(field).get(clazz);
        }
        catch (Exception e) {
            if (logger.isTraceEnabled()) {
                logger.trace("unable to get field " + field + " for clazz " + clazz.getName(), e);
            }
        }

        return null;
    }

    @TargetApi(23)
    private static void setCursorDrawableColor(EditText editText, int color) {
        try {
            Field gCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            gCursorDrawableRes.setAccessible(true);
            int mCursorDrawableRes = gCursorDrawableRes.getInt(editText);

            Field gEditor = TextView.class.getDeclaredField("mEditor");
            gEditor.setAccessible(true);
            Object editor = gEditor.get(editText);

            Class<?> clazz = editor.getClass();
            Field gCursorDrawable = clazz.getDeclaredField("mCursorDrawable");
            gCursorDrawable.setAccessible(true);

            // Two separate getDrawable calls, so each slot carries its own color filter.
            Drawable[] drawables = new Drawable[2];
            drawables[0] = editText.getContext().getResources().getDrawable(mCursorDrawableRes, null);
            drawables[1] = editText.getContext().getResources().getDrawable(mCursorDrawableRes, null);
            drawables[0].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            drawables[1].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            gCursorDrawable.set(editor, drawables);
        }
        catch (Throwable ignored) {
        }
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return this.onCreateView(null, name, context, attrs);
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        View view = this.appCompatDelegate.createView(parent, name, context, attrs);

        if (view == null) {
            // If the createView() from the AppCompatDelegate returns null
            // we check whether we should handle creation of the view
            int dotIndex = name.indexOf('.');
            String clazzName = "";
            // Names without a dot are treated as platform widgets: "ListView" loads
            // android.widget.ListView, while a fully qualified name is loaded unchanged.
            if (dotIndex == -1) {
                clazzName = "android.widget.";
            }

            try {
                // Loads through the context's class loader and requires a View subclass. Any
                // failure, such as an unknown class or a missing constructor, leaves view null,
                // and a null return lets LayoutInflater create the view itself.
                final Class<? extends View> clazz = context.getClassLoader().loadClass(clazzName + name).asSubclass(View.class);
                final Constructor<? extends View> constructor = clazz.getConstructor(constructorSignature);
                constructor.setAccessible(true);
                view = constructor.newInstance(context, attrs);
            }
            catch (Exception ignore) {
            }
        }

        // Checked first because SearchAutoComplete is also a TextView: it takes the
        // toolbar-derived colors instead of the TextView pass, yet still gets the
        // AutoCompleteTextView step below.
        if (view instanceof SearchView.SearchAutoComplete) {
            apply((SearchView.SearchAutoComplete) view, context, attrs);
        }
        else if (view instanceof TextView) {
            // MaterialButton instances are left out of the TextView color pass.
            if (!(view instanceof MaterialButton)) {
                apply((TextView) view, context, attrs);
            }
        }

        // These checks are independent, so one view can receive several passes.
        if (view instanceof AutoCompleteTextView) {
            apply((AutoCompleteTextView) view, context, attrs);
        }

        if (view instanceof Toolbar) {
            apply((Toolbar) view, context, attrs);
        }

        if (view instanceof CompoundButton) {
            apply((CompoundButton) view, context, attrs);
        }

        if (view instanceof AbsListView) {
            apply((AbsListView) view, context, attrs);
        }

        return view;
    }

    @TargetApi(23)
    public static void apply(SearchView.SearchAutoComplete view, Context context, AttributeSet attrs) {
        if (toolbar != null && toolbar_titleTextColor != null) {
            try {
                Resources.Theme theme = context.getTheme();
                TypedArray attributesToolbar = theme.obtainStyledAttributes(attrs, toolbar, android.R.attr.toolbarStyle, 0);
                int attributesCount = attributesToolbar.getIndexCount();
                for (int i = 0; i < attributesCount; i++) {
                    int attr = attributesToolbar.getIndex(i);
                    int colorValueId = attributesToolbar.getResourceId(attr, 0);
                    if (colorValueId != 0) {
                        if (attr == toolbar_titleTextColor) {
                            // getColor yields a single color, so a state-list resource contributes
                            // only its default color here.
                            view.setTextColor(context.getResources().getColor(colorValueId, null));
                            setCursorDrawableColor(view, context.getResources().getColor(colorValueId, null));
                        }
                    }
                }

                attributesToolbar.recycle();
            }
            catch (Exception e) {
                Logger.getLogger(CustomLayoutInflaterFactory.class).error("unable to style SearchAutoComplete", e);
            }
        }
    }

    @TargetApi(23)
    public static void apply(Toolbar view, Context context, AttributeSet attrs) {
        if (toolbar != null && toolbar_titleTextColor != null && toolbar_subtitleTextColor != null) {
            Resources.Theme theme = context.getTheme();

            try {
                TypedArray attributesToolbar = theme.obtainStyledAttributes(attrs, toolbar, android.R.attr.toolbarStyle, 0);
                int attributesCount = attributesToolbar.getIndexCount();
                for (int i = 0; i < attributesCount; i++) {
                    int attr = attributesToolbar.getIndex(i);
                    int colorValueId = attributesToolbar.getResourceId(attr, 0);
                    if (colorValueId != 0) {
                        if (attr == toolbar_titleTextColor) {
                            view.setTitleTextColor(context.getResources().getColor(colorValueId, null));
                        }
                        else if (attr == toolbar_subtitleTextColor) {
                            view.setSubtitleTextColor(context.getResources().getColor(colorValueId, null));
                        }
                    }
                }

                attributesToolbar.recycle();
            }
            catch (Exception e) {
                Logger.getLogger(CustomLayoutInflaterFactory.class).error("unable to style Toolbar", e);
            }
        }
    }

    @TargetApi(23)
    public static void apply(CompoundButton view, Context context, AttributeSet attrs) {
        if (compoundButton != null && compoundButton_buttonTint != null) {
            try {
                Resources.Theme theme = context.getTheme();
                TypedArray attributesCompoundButton = theme.obtainStyledAttributes(attrs, compoundButton, android.R.attr.checkboxStyle, 0);
                int attributesCount = attributesCompoundButton.getIndexCount();
                for (int i = 0; i < attributesCount; i++) {
                    int attr = attributesCompoundButton.getIndex(i);
                    int colorValueId = attributesCompoundButton.getResourceId(attr, 0);
                    if (colorValueId != 0) {
                        if (attr == compoundButton_buttonTint) {
                            view.setButtonTintList(context.getResources().getColorStateList(colorValueId, null));
                        }
                    }
                }

                attributesCompoundButton.recycle();
            }
            catch (Exception e) {
                Logger.getLogger(CustomLayoutInflaterFactory.class).error("unable to style CompoundButton", e);
            }
        }
    }

    @TargetApi(23)
    public static void apply(AbsListView view, Context context, AttributeSet attrs) {
        if (absListView == null) {
            return;
        }

        try {
            Resources.Theme theme = context.getTheme();
            TypedArray attributesAbsListView = theme.obtainStyledAttributes(attrs, absListView, android.R.attr.listViewStyle, 0);
            int attributesCount = attributesAbsListView.getIndexCount();
            for (int i = 0; i < attributesCount; i++) {
                int attr = attributesAbsListView.getIndex(i);
                int colorValueId = attributesAbsListView.getResourceId(attr, 0);
                if (colorValueId != 0) {
                    if (attr == absListView_listSelector) {
                        view.setSelector(context.getResources().getDrawable(colorValueId, null));
                    }
                }
            }

            attributesAbsListView.recycle();
        }
        catch (Exception e) {
            Logger.getLogger(CustomLayoutInflaterFactory.class).error("unable to style AbsListView", e);
        }
    }

    @TargetApi(23)
    public static void apply(AutoCompleteTextView view, Context context, AttributeSet attrs) {
        if (autoCompleteTextView != null && autoCompleteTextView_dropDownSelector != null) {
            try {
                Resources.Theme theme = context.getTheme();
                TypedArray attributesAbsListView = theme.obtainStyledAttributes(attrs, autoCompleteTextView, android.R.attr.autoCompleteTextViewStyle, 0);
                int attributesCount = attributesAbsListView.getIndexCount();
                for (int i = 0; i < attributesCount; i++) {
                    int attr = attributesAbsListView.getIndex(i);
                    int colorValueId = attributesAbsListView.getResourceId(attr, 0);
                    if (colorValueId != 0) {
                        if (attr == autoCompleteTextView_dropDownSelector) {
                            // A failure here is only printed and the loop continues, so the
                            // TypedArray is still recycled.
                            try {
                                Field gPopup = AutoCompleteTextView.class.getDeclaredField("mPopup");
                                gPopup.setAccessible(true);
                                ((ListPopupWindow) gPopup.get(view)).setListSelector(context.getResources().getDrawable(colorValueId, null));
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                attributesAbsListView.recycle();
            }
            catch (Exception e) {
                Logger.getLogger(CustomLayoutInflaterFactory.class).error("unable to style AutoCompleteTextView", e);
            }
        }
    }

}
