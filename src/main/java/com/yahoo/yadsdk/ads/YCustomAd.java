/*
 * Keeps an ad's creative as an HTML and JavaScript string, either supplied whole or built from an
 * image URL and a click URL, and extends YAd's equality, hashing and printing with that string.
 * The two private escapers stop the inserted URLs from breaking out of the JavaScript literal or
 * the HTML attribute that holds them.
 */
package com.yahoo.yadsdk.ads;

public abstract class YCustomAd extends YAd {
    private static final long serialVersionUID = 102;
    protected String mScript;

    /**
     * The script is used as given; no click URL is kept, so the landing page stays null.
     */
    public YCustomAd(String script) {
        this.mScript = script;
        this.mLandingPageURL = null;
    }

    /**
     * Builds an image whose click calls mraid.open with the click URL; the click URL is escaped
     * for a single-quoted JS literal and the image URL for a double-quoted attribute. A null click
     * still yields the text "null" in the script, because the escaper uses String.valueOf.
     */
    public YCustomAd(String creative, String click) {
        this.mLandingPageURL = click;
        this.mScript = "<script type='text/javascript'>function openUrl(){mraid.open('" + escapeJsString(click) + "')};</script>" + "<div><img src=\"" + escapeHtmlAttribute(creative) + "\" onclick='openUrl()' id=\"ad_img\"/></div>";
    }

    private static String escapeJsString(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || ":/.?=&%-_~#+,;@!$*()[]".indexOf(c) >= 0) {
                sb.append(c);
            } else {
                String hex = Integer.toHexString(c);
                sb.append("\\u");
                for (int j = hex.length(); j < 4; j++) {
                    sb.append('0');
                }
                sb.append(hex);
            }
        }
        return sb.toString();
    }

    /**
     * Replaces the five characters that can open markup or close an attribute with entities; for
     * example a"b becomes a&quot;b.
     */
    private static String escapeHtmlAttribute(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\'':
                    sb.append("&#39;");
                    break;
                default:
                    sb.append(c);
                    break;
            }
        }
        return sb.toString();
    }

    public String getAdScript() {
        return this.mScript;
    }

    public String toString() {
        return super.toString() + "Script: " + this.mScript + "\n";
    }

    public int hashCode() {
        return (super.hashCode() * 31) + (this.mScript == null ? 0 : this.mScript.hashCode());
    }

    public boolean equals(Object obj) {
        boolean scriptEqual;
        boolean result = true;
        if (this != obj) {
            boolean superEqualsStatus = super.equals(obj);
            if (!superEqualsStatus) {
                return superEqualsStatus;
            }
            // Runs after super.equals has already rejected null, so a banner and an interstitial
            // with the same fields and script are still unequal.
            if (getClass() != obj.getClass()) {
                return false;
            }
            YCustomAd customAdObject = (YCustomAd) obj;
            if (this.mScript == null) {
                if (customAdObject.mScript != null) {
                    scriptEqual = false;
                } else {
                    scriptEqual = true;
                }
            } else if (!this.mScript.equals(customAdObject.mScript)) {
                scriptEqual = false;
            } else {
                scriptEqual = true;
            }
            if (!scriptEqual) {
                result = false;
            }
            return result;
        }
        return true;
    }
}
