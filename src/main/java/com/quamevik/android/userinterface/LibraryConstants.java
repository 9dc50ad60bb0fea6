package com.quamevik.android.userinterface;

/**
 * {@link LibraryConstants} is a place to keep any library level constants.
 * Please do not add things for individual components to this file but rather the
 * individual components in their own domain or use-case context.
 */
public class LibraryConstants {

    /**
     * Constant for the common log tag for the user interface library.
     */
    public static final String Tag_Library = "Quamevik_UserInterface_Library";
}
