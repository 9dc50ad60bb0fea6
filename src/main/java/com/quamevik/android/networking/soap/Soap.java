package com.quamevik.android.networking.soap;

import android.text.TextUtils;

/**
 * Builds the XML of SOAP request bodies.
 */
public class Soap {

    /** An element named name holding value, with the XML special characters escaped. */
    public static String serialize(String name, String value) {
        return "<" + name + ">" + TextUtils.htmlEncode(value) + "</" + name + ">";
    }
}
