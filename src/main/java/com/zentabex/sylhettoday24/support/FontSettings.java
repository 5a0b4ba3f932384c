package com.zentabex.sylhettoday24.support;

import android.content.Context;
import android.graphics.Typeface;

/**
 * @category A {@link FontSettings} used to load the custom typefaces
 *           from the application assets.
 *
 * */
public class FontSettings {

    /**
     * Static and overwritten by each getter, so it holds whichever typeface was loaded last by any
     * instance.
     */
    public static Typeface typeFace = null;//custom fonts
    public Context context;

    /**
     * @category A constructor to create a new font setting and also to set custom typography style
     *
     * @param context a reference instance of {@link Context} used to set specific features{@style R.styles}
     *                                                          for various sorts of common situations.
     * */
    public FontSettings(Context context) {
        this.context = context;
    }

    /**
     * @category A method to perform typographic setting of a font component of bengali text view.
     *
     * @return typeFace
     * */
    public Typeface getBengaliFontSettings(){

        // Creates a new Typeface from the asset on every call; the adapters call this for each row
        // they bind.
        typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/solaiman-lipi.ttf");

        return typeFace;
    }

    /**
     * @category A method to perform typographic setting of a font component of tab indicator.
     *
     * @return typeFace
     * */
    public Typeface getTabIndicatorFontSettings(){

        typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/bengali_sangam.ttf");

        return typeFace;
    }

}
