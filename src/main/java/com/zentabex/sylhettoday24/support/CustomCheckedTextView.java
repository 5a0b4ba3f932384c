package com.zentabex.sylhettoday24.support;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

/**
 * @category A {@link CustomCheckedTextView} used to create a custom TextView class to set custom font type.
 *
 * */
public class CustomCheckedTextView extends CheckedTextView {

    /**
     * Holds the FontSettings created in setType, so each view instance loads its own copy of the
     * Bengali typeface.
     */
    FontSettings fontSettings;

    /**
     * @category A constructor to create a new checked text view class and also to set custom typography style
     *
     * @param context a reference instance of {@link Context} used to set specific features{@style R.styles}
     *                                                          for various sorts of common situations.
     * @param attrs a reference instance of {@link AttributeSet} used to view feature from
     *                                                          additional information defined in the text.
     * @param defStyle a reference instance of {@link Integer} used to set view feature.
     * */
    public CustomCheckedTextView(Context context, AttributeSet attrs, int defStyle) {
        // Every constructor calls setType after super, so the font is applied however the view is
        // built, from XML or from code.
        super(context, attrs, defStyle);
        setType(context);
    }

    /**
     * @category A constructor to create a new checked text view class and also to set custom typography style
     *
     * @param context a reference instance of {@link Context} used to set specific features{@style R.styles}
     *                                                          for various sorts of common situations.
     * @param attrs a reference instance of {@link AttributeSet} used to view feature from
     *                                                          additional information defined in the text.
     * */
    public CustomCheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setType(context);
    }

    /**
     * @category A constructor to create a new checked text view class and also to set custom typography style
     *
     * @param context a reference instance of {@link Context} used to set specific features{@style R.styles}
     *                                                          for various sorts of common situations.
     * */
    public CustomCheckedTextView(Context context) {
        super(context);
        setType(context);
    }

    /**
     * @category A method to perform typographic setting of a font component of text view.
     *
     * @param context a reference instance of {@link Context} used to set specific features{@style R.styles}
     *                                                          for various sorts of common situations.
     * */
    private void setType(Context context) {
        //Set custom font for the Bengali Text
        fontSettings = new FontSettings(context);
        // The typeface set here replaces any typeface that the XML attributes or style applied in
        // the super constructor.
        setTypeface(fontSettings.getBengaliFontSettings());
    }

}
