/*
 * Scans a SOAP response string with a namespace-aware pull parser and collects fault information
 * into one SoapFault. A single pass tracks the name of the most recently opened element. A Fault
 * element sets hasFault and copies any faultcode, faultstring, faultactor or detail attributes.
 * Later non-whitespace text inside faultcode, faultString or detail elements fills the same
 * fields. hasFault is package-visible, so callers in this package choose between the fault and
 * success paths from it.
 */
package com.quamevik.android.networking.soap;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

// Holder for SOAP fault details - parsing errors yield an empty fault instead of throwing.
public class SoapFault {

    /**
     * Holds the text of a detail element or a detail attribute on the Fault element, whichever the
     * parser reaches last; text events come after the start tag, so element text wins over the
     * attribute.
     */
    public String detail;
    public String faultActor;
    public String faultString;
    public String faultCode;
    /**
     * Name of the element opened directly after a detail start tag, for example MyError in
     * <detail><MyError>.
     */
    public String detailCode;

    /**
     * Starts false, and callers also see false when parsing fails, because the catch blocks return
     * a fresh instance.
     */
    boolean hasFault;

    public SoapFault() {
    }

    @Override
    public String toString() {
        // Null fields print as null through string concatenation; e.g. faultCode soap:Server,
        // faultString Boom and no detail give soap:Server Boom, a newline, then null.
        return faultCode + " " + faultString + "\n" + detail;
    }

    public static SoapFault faultWithString(String soapString) {
        SoapFault retFault;

        try {
            retFault = new SoapFault();

            retFault.hasFault = false;

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new StringReader(soapString));
            int eventType = xpp.getEventType();

            // Not cleared on END_TAG, so text after a closing tag is still attributed to the last
            // opened element. Whitespace-only text is ignored below, so indentation between tags
            // does not overwrite values.
            String lastTagValue = "";

            while (eventType != XmlPullParser.END_DOCUMENT) {

                switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;

                case XmlPullParser.START_TAG:

                    if (lastTagValue.equalsIgnoreCase("detail")) {
                        if (retFault != null) {
                            retFault.detailCode = xpp.getName();
                        }
                    }

                    lastTagValue = xpp.getName();

                    if (xpp.getName().equalsIgnoreCase("Fault") || xpp.getName().equalsIgnoreCase("s:Fault")) {
                        retFault.hasFault = true;

                        int attCount = xpp.getAttributeCount();

                        if (attCount > 0) {
                            for (int i = 0; i < attCount; i++) {
                                String attName = xpp.getAttributeName(i);
                                String attValue = xpp.getAttributeValue(i);

                                if (attName.equalsIgnoreCase("faultcode")) {
                                    retFault.faultCode = attValue;
                                } else if (attName.equalsIgnoreCase("faultstring")) {
                                    retFault.faultString = attValue;
                                } else if (attName.equalsIgnoreCase("faultactor")) {
                                    retFault.faultActor = attValue;
                                } else if (attName.equalsIgnoreCase("detail")) {
                                    retFault.detail = attValue;
                                }
                            }
                        }
                    }

                    break;

                case XmlPullParser.END_TAG:

                    break;

                case XmlPullParser.TEXT:
                    if (lastTagValue.equalsIgnoreCase("detail")) {
                        if (retFault != null && !xpp.isWhitespace()) {
                            retFault.detail = xpp.getText();
                        }
                    }

                    if (lastTagValue.equalsIgnoreCase("faultcode") && (retFault != null) && !xpp.isWhitespace()) {
                        retFault.faultCode = xpp.getText();
                    }

                    if (lastTagValue.equalsIgnoreCase("faultString") && (retFault != null) && !xpp.isWhitespace()) {
                        retFault.faultString = xpp.getText();
                    }

                    break;
                }

                eventType = xpp.next();
            }

            return retFault;

        } catch (IOException e) {
            retFault = new SoapFault();
            return retFault;
        } catch (XmlPullParserException e) {
            retFault = new SoapFault();
            return retFault;
        }

    }
}
