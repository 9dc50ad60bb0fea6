/*
 * Assembles an ad request URL by filling placeholders in a fixed template and then appending an
 * encoded block of custom key/value parameters. The setters return the builder for chaining and
 * only store values. All substitution happens in build(), which reads the stored fields, adds
 * parameters taken from the device and stamps the time last.
 */
package com.yahoo.mobile.client.android.plus7.util;

import android.util.Base64;

import com.brightcove.player.util.StringUtil;

import java.net.URLEncoder;
import java.util.ArrayList;

public class AdtagUrlBuilder {

    private String dfpAccountId = "58250233";
    /**
     * build() replaces each double-bracket token. Each one needs a non-null value, because
     * String.replace throws on a null replacement, so cmsId, vidId and dfpPath must be set before
     * build().
     */
    private String adTag = "https://pubads.g.doubleclick.net/gampad/ads?sz=400x300&" +
        "iu=/[[dfp_account]][[path]]&ciu_szs&impl=s&gdfp_req=1&env=vp&output=xml_vast3&unviewed_position_start=1&" +
            "description_url=https://au.tv.yahoo.com&ad_rule=[[ad_rule]]&url=[referrer_url]&" +
            "correlator=[[timestamp]]&cmsid=[[cmsid]]&vid=[[vidid]]";

    private String cmsId;
    private String vidId;
    private String referrer;
    private String skipPod;
    private String dfpPath;
    private ArrayList<String> customParameters;
    private String nativeApp = "android";

    private String adRule = "1";

    public AdtagUrlBuilder() {
        customParameters = new ArrayList<String>();
    }

    /**
     * Swaps the account value that build() substitutes for [[dfp_account]], so it only matters
     * when called before build().
     */
    public AdtagUrlBuilder live() {
        dfpAccountId = "60035833";
        return this;
    }

    public AdtagUrlBuilder cmsId(String s) {
        cmsId = s;
        return this;
    }

    public AdtagUrlBuilder dfpPath(String s) {
        dfpPath = s;
        return this;
    }

    public AdtagUrlBuilder vidId(String s) {
        vidId = s;
        return this;
    }

    public AdtagUrlBuilder referrer(String s) {
        referrer = s;
        return this;
    }

    public AdtagUrlBuilder skipPod(String s) {
        skipPod = s;
        return this;
    }

    public AdtagUrlBuilder adRule(boolean show) {
        adRule = show ? "1" : "0";
        return this;
    }

    /**
     * Each entry is stored as key=encodedValue, and the key itself is not encoded. If encoding
     * fails, the entry is dropped without notice.
     */
    public AdtagUrlBuilder addCustomParameter(String key, String value) {
        try {
            customParameters.add(key + "=" + URLEncoder.encode(value, "UTF-8"));
        } catch (Exception e) {

        }
        return this;
    }

    public AdtagUrlBuilder nativeApp(String s) {
        nativeApp = s;
        return this;
    }

    public String build() {
        adTag = adTag.replace("[[dfp_account]]", dfpAccountId);
        adTag = adTag.replace("[[cmsid]]", cmsId);
        adTag = adTag.replace("[[vidid]]", vidId);

        adTag = adTag.replace("[[path]]", dfpPath);
        adTag = adTag.replace("[[ad_rule]]", adRule);

        addCustomParameter("native_app", nativeApp);

        if (skipPod != null) {
            addCustomParameter("pod", skipPod);
        }

        if (referrer != null) {
            addCustomParameter("ref", referrer);
        }

        String s = AdIdHelper.getAaid();
        if (!StringUtil.isEmpty(s)) {
            // NO_WRAP keeps the Base64 text on a single line so it can sit inside a query value.
            String dio = Base64.encodeToString(s.getBytes(), Base64.NO_WRAP);
            addCustomParameter("dio", dio);
        }
        addCustomParameter("dnt", String.valueOf(AdIdHelper.isLAT()));

        try {
            // The joined list is encoded a second time so it travels as one query value. For
            // example, native_app=android&dnt=false becomes native_app%3Dandroid%26dnt%3Dfalse,
            // and a value "a b" first becomes a+b, then a%2Bb.
            adTag += "&cust_params=" + URLEncoder.encode(StringUtil.join(customParameters, "&"), "UTF-8");
        } catch (Exception e) {

        }

        // The correlator gets whole seconds rather than milliseconds, so 1234567 ms gives 1234.
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        adTag = adTag.replace("[[timestamp]]", timestamp);
        return adTag;
    }
}
