/*
 * Declares string identifiers for the app's screens and sections as shared constants, so every
 * caller refers to one value per screen instead of repeating the digits.
 */
package com.yahoo.mobile.client.android.plus7;

public class SpaceIDs
{
    /**
     * Each identifier is kept as a decimal string rather than a number, so it can go straight into
     * string-keyed parameter maps without conversion.
     */
    public static final String BASE             = "985250774";
    public static final String ALL_SHOWS        = "985251097";
    public static final String FEATURED         = "985251096";
    public static final String MOST_VIEWED      = "985251098";
    public static final String JUST_ADDED       = "985251099";
    public static final String EXPIRING_SOON    = "985251100";
    public static final String SNEAK_PEEKS      = "985251101";
    public static final String GENRE            = "985251102";
    public static final String SEARCH           = "985251103";
    public static final String VIDEO_PLAY       = "985251104";
    public static final String FAQ              = "985251105";
    public static final String PRIVACY          = "985251106";
    public static final String TERMS            = "985251107";
    public static final String FEEDBACK         = "985251108";
    public static final String OPEN_SOURCE      = "985251109";

    public static final String TV_GUIDE         = "985251299";
    public static final String LIVE_TV          = "963993912";

}
