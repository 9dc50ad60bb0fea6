/*
 * Holds one named string value and renders it as an XML fragment for a request body.
 */
package com.quamevik.android.networking.soap;

public class SoapParameter {

    public String name;
    public String value;

    public boolean isNull;

    public SoapParameter(String iname, String ivalue) {

        name = iname;
        value = ivalue;

        isNull = false;
    }

    public String xml() {
        String retString;

        // The xsi prefix is not declared here, so the enclosing document must declare it.
        if (value == null) {
            retString = "<" + name + " xsi:nil=\"true\"/>";
        } else {
            retString = Soap.serialize(name, value);
        }

        return retString;
    }
}
