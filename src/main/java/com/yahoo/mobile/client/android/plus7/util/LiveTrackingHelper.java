/*
 * Sends live-stream analytics events. Ad start and finish go to both YSNSnoopy and Firebase
 * Analytics, stream start and stop go to YSNSnoopy only, and the play event goes to Firebase only.
 * Two private builders turn an Ad into the same fields for each backend, one as a map and one as a
 * Bundle, while setParams builds stream fields from the first schedule entry plus the current
 * region. Every method is static and no state is kept.
 */
package com.yahoo.mobile.client.android.plus7.util;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdPodInfo;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.yahoo.mobile.client.android.plus7.Config;
import com.yahoo.mobile.client.android.plus7.model.LiveStream;
import com.yahoo.mobile.client.android.snoopy.YSNSnoopy;

import java.util.HashMap;
import java.util.Map;

public class LiveTrackingHelper {

    private static final String TAG = LiveTrackingHelper.class.getSimpleName();

    /**
     * A null ad gives an empty map. AdId starts as the ad's own id and is overwritten by the last
     * wrapper id when wrappers exist, so wrappers [w1, w2] give AdId w2.
     */
    private static Map<String, Object> snoopyAdEventBundle(Ad ad) {
        Map<String, Object> bundle = new HashMap<>();

        if (ad != null) {
            bundle.put("AdId", ad.getAdId());
            bundle.put("Title", ad.getTitle());
            bundle.put("Duration", ad.getDuration());

            if (ad.getAdWrapperIds() != null && ad.getAdWrapperIds().length > 0) {
                bundle.put("AdId", ad.getAdWrapperIds()[ad.getAdWrapperIds().length - 1]);
            }

            if (ad.getAdPodInfo() != null) {
                AdPodInfo podinfo = ad.getAdPodInfo();
                bundle.put("adPosition", podinfo.getAdPosition());
                bundle.put("totalAds", podinfo.getTotalAds());
            }
        }

        return bundle;
    }

    /**
     * Mirrors the map builder key for key so both backends receive matching fields, with Duration
     * stored as a double and the pod values as ints.
     */
    private static Bundle firebaseAdEventBundle(Ad ad) {
        Bundle bundle = new Bundle();

        if (ad != null) {
            bundle.putString("AdId", ad.getAdId());
            bundle.putString("Title", ad.getTitle());
            bundle.putDouble("Duration", ad.getDuration());

            if (ad.getAdWrapperIds() != null && ad.getAdWrapperIds().length > 0) {
                bundle.putString("AdId", ad.getAdWrapperIds()[ad.getAdWrapperIds().length - 1]);
            }

            if (ad.getAdPodInfo() != null) {
                AdPodInfo podinfo = ad.getAdPodInfo();
                bundle.putInt("adPosition", podinfo.getAdPosition());
                bundle.putInt("totalAds", podinfo.getTotalAds());
            }
        }

        return bundle;
    }

    public static void logVideoAdStart(AdEvent adEvent, Context context) {
        // adEvent must be non-null because getAd() is called on it before any check. A null ad
        // still logs an event, just with no fields.
        YSNSnoopy.getInstance().logEvent("live_video_ad_start", false, snoopyAdEventBundle(adEvent.getAd()), YSNSnoopy.YSNReasonCode.USER_ANALYTICS);

        // Obtain the FirebaseAnalytics instance.
        if (context != null) {
            // Without a context, only the YSNSnoopy event is sent.
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            mFirebaseAnalytics.logEvent("live_video_ad_start", firebaseAdEventBundle(adEvent.getAd()));
        }
    }

    public static void logVideoAdFinish(AdEvent adEvent, Context context) {
        YSNSnoopy.getInstance().logEvent("live_video_ad_finish", false, snoopyAdEventBundle(adEvent.getAd()), YSNSnoopy.YSNReasonCode.USER_ANALYTICS);

        // Obtain the FirebaseAnalytics instance.
        if (context != null) {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            mFirebaseAnalytics.logEvent("live_video_ad_finish", firebaseAdEventBundle(adEvent.getAd()));
        }
    }

    /**
     * stream must be non-null, and only schedule index 0 is read. program_title is added even when
     * programName is null, whereas genre and channel are added only when present.
     */
    protected static Map<String, Object> setParams(LiveStream stream) {
        Map<String, Object> params = new HashMap<>();
        params.put("asset_title", stream.title);

        if (stream.tvapiData != null && stream.tvapiData.schedule != null && stream.tvapiData.schedule.size() > 0) {
            LiveStream.TvApiData.Schedule schedule = stream.tvapiData.schedule.get(0);
            if (schedule != null) {
                LiveStream.TvApiData.Schedule.WeltazoProperties weltazoProps = schedule.weltazoProperties;
                if (weltazoProps != null) {
                    params.put("program_title", weltazoProps.programName);
                    if (weltazoProps.genre != null) {
                        params.put("program_genre", weltazoProps.genre);
                    }
                    if (weltazoProps.channel != null) {
                        params.put("channel_name", weltazoProps.channel);
                    }
                }
            }
        }
        if (Config.CURRENT_REGION != null) {
            params.put("channel_region", Config.CURRENT_REGION);
        }
        return params;
    }

    public static void logVideoStart(LiveStream stream) {
        if (stream != null) {
            Log.d(TAG, "live_video_start " + stream.title);
            // Because of the null check above, a missing stream sends nothing rather than an empty
            // event.
            YSNSnoopy.getInstance().logEvent("live_video_start", true, setParams(stream), YSNSnoopy.YSNReasonCode.USER_ANALYTICS);
        }
    }

    public static void logVideoStop(LiveStream stream) {
        if (stream != null) {
            Log.d(TAG, "live_video_stop " + stream.title);
            YSNSnoopy.getInstance().logEvent("live_video_stop", true, setParams(stream), YSNSnoopy.YSNReasonCode.USER_ANALYTICS);
        }
    }

    public static void logFirebaseLiveVideoPlay(LiveStream stream, Context conext) {

        // Obtain the FirebaseAnalytics instance.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(conext);

        Bundle bundle = new Bundle();

        // Any exception while filling the bundle, such as from a null stream, is swallowed, and
        // the event is still logged with the keys set before the failure. A null stream therefore
        // yields an empty live_video_play event.
        try {
            bundle.putString("channel_name", stream.plus7_channel);
            bundle.putString("show_title", stream.title);

            String referral = Config.APP_REFERRER;
            if (referral != null) {
                bundle.putString("referral", referral);
            }
        } catch (Exception e) {
        }
        mFirebaseAnalytics.logEvent("live_video_play", bundle);
    }
}
