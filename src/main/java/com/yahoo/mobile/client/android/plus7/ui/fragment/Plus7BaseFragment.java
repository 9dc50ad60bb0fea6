/*
 * Serves as the shared base for the app's fragments. onCreate builds a per-fragment Dagger
 * component from the App's app component, injects the API services and opens Firebase Analytics,
 * and onViewCreated finds and hides the optional banner ad view and its label. Subclasses then
 * call initAdView, whose outcome comes back through adListener to reveal or hide the label and
 * view. Tracking helpers send screen views and events to YSNSnoopy, with a separate Firebase path.
 * The inner listener classes bind episode and show clicks to the host activity, and
 * PlayVideoEpisodeClickListener sends a tapped episode either to a connected cast session or to a
 * local VideoPlayer with a resume point and play analytics.
 */
package com.yahoo.mobile.client.android.plus7.ui.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.yahoo.mobile.client.android.plus7.App;
import com.yahoo.mobile.client.android.plus7.Config;
import com.yahoo.mobile.client.android.plus7.R;
import com.yahoo.mobile.client.android.plus7.api.ApiService;
import com.yahoo.mobile.client.android.plus7.api.OAuthApiService;
import com.yahoo.mobile.client.android.plus7.database.Episode;
import com.yahoo.mobile.client.android.plus7.database.Show;
import com.yahoo.mobile.client.android.plus7.di.component.ActivityComponent;
import com.yahoo.mobile.client.android.plus7.di.component.DaggerActivityComponent;
import com.yahoo.mobile.client.android.plus7.ui.view.CustomFontTextView;
import com.yahoo.mobile.client.android.plus7.ui.view.EpisodeView;
import com.yahoo.mobile.client.android.plus7.ui.view.ShowView;
import com.yahoo.mobile.client.android.plus7.util.CastHelper;
import com.yahoo.mobile.client.android.plus7.util.ContinueWatchHelper;
import com.yahoo.mobile.client.android.plus7.util.LocationHelper;
import com.yahoo.mobile.client.android.snoopy.YSNSnoopy;
import com.yahoo.mobile.client.android.videoplayer.util.VideoPlayer;
import com.yahoo.yadsdk.Constants;
import com.yahoo.yadsdk.YAdError;
import com.yahoo.yadsdk.YAdViewListener;
import com.yahoo.yadsdk.view.YAdView;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

public abstract class Plus7BaseFragment extends Fragment {
    /**
     * Both ad fields are filled from the subclass layout in onViewCreated and stay null when that
     * layout has no ad_view or ad_view_label; the helpers here that touch them check for null
     * first.
     */
    protected YAdView adView;
    protected CustomFontTextView adViewLabel;
    /**
     * Assigned in onCreate; trackFirebaseEvent dereferences it, so that method must not be called
     * before onCreate.
     */
    protected FirebaseAnalytics mFirebaseAnalytics;

    private final String TAG = Plus7BaseFragment.class.getSimpleName();

    /**
     * Filled by getComponent().inject(this) in onCreate; package-private so the members injector
     * in this package can assign it directly.
     */
    @Inject
    ApiService apiService;

    @Inject
    OAuthApiService oauthApiService;

    /**
     * Per-fragment component, null until onCreate has run, so getComponent returns null before
     * then.
     */
    private ActivityComponent mComponent;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be assigned before the inject call below, because getComponent only returns this
        // field.
        mComponent = DaggerActivityComponent.builder()
                .appComponent(getApp().getAppComponent())
                .build();

        getComponent().inject(this);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
    }

    protected App getApp() {
        // Needs the fragment to be attached, since getActivity() is null otherwise, and the cast
        // throws if the application object is not an App.
        return (App) getActivity().getApplicationContext();
    }

    protected ActivityComponent getComponent() {
        return mComponent;
    }

    protected void showAdView(boolean show) {
        showView(adView, show);
    }

    /**
     * Writes the visibility only when it changes: hiding acts only on a VISIBLE view (an INVISIBLE
     * view stays INVISIBLE), and showing acts only when the view is not already VISIBLE.
     */
    protected void animateShowView(View v, boolean show) {
        if (v != null) {
            int visiblity = v.getVisibility();
            if (show) {
                if (visiblity != View.VISIBLE)
                    v.setVisibility(View.VISIBLE);
            } else {
                if (visiblity == View.VISIBLE)
                    v.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Unlike animateShowView, always sets the visibility, so hiding also turns an INVISIBLE view
     * into GONE; a null view is ignored.
     */
    protected void showView(View v, boolean show) {
        if (v != null) {
            if (show) {
                v.setVisibility(View.VISIBLE);
            } else {
                v.setVisibility(View.GONE);
            }
        }
    }

    protected void trackView(String screenName, String spaceId) {
        // Delegates with an empty, zero-capacity map so the event carries no extra parameters.
        trackView(screenName, spaceId, new HashMap<String, Object>(0));
    }

    /**
     * Logs screenName with the parameters. The spaceId value does not reach the event log.
     */
    protected void trackView(String screenName, String spaceId, Map<String, Object> parameters) {
        try {
            Long.valueOf(spaceId);
        } catch (Exception ex) {
        }
        trackEvent(screenName, parameters);
    }

    protected void trackEvent(String event) {
        // Same as the two-argument form with an empty parameter map.
        trackEvent(event, new HashMap<String, Object>(0));
    }

    protected void trackEvent(String event, Map<String, Object> parameters) {
        // trackView and trackEvent all end in this one call, flagged true and tagged with the
        // USER_ANALYTICS reason code.
        YSNSnoopy.getInstance().logEvent(event, true, parameters, YSNSnoopy.YSNReasonCode.USER_ANALYTICS);
    }

    protected void trackFirebaseEvent(String eventName, Bundle bundle) {
        mFirebaseAnalytics.logEvent(eventName, bundle);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The casts assume the layout declares these ids with these view types; a missing id makes
        // findViewById return null and leaves the field null.
        adView = (YAdView) view.findViewById(R.id.ad_view);
        adViewLabel = (CustomFontTextView)view.findViewById(R.id.ad_view_label);
        // Both start GONE so no empty ad slot takes layout space until an ad renders.
        showView(adViewLabel, false);
        showView(adView, false);
    }

    /**
     * Helper method, which tries to init the ad to a adview.
     * If an adview is not defined, it is ignored.
     *
     * @param spaceId space id for the ad call
     * @param adPosition pos param for ad call
     */
    protected void initAdView(String spaceId, String adPosition) {
        if (adView != null) {
            Log.e(TAG, "initing adview with spaceid:" + spaceId);
            // INVISIBLE keeps the view's layout space while the ad loads, unlike the GONE set in
            // onViewCreated; on success the listener reveals the label but leaves this view's own
            // visibility as it is.
            adView.setVisibility(View.INVISIBLE);
            // Initialise ad call params
            HashMap<String, String> mAdCallParameters = new HashMap<>();
            mAdCallParameters.put("SpaceId", spaceId);
            mAdCallParameters.put("PartnerName", "YOUR_PARTNER_NAME");
            mAdCallParameters.put("PropertyId", "YOUR_PROPERTY_ID");
            mAdCallParameters.put("AdFormat", "banner");
            mAdCallParameters.put("AdPosition", adPosition);
            // The result of this request is reported through adListener.
            adView.initAndShowAd(mAdCallParameters, getActivity(), adListener);
            adView.disableAnimation();
        } else {
            Log.w(TAG, "Attempt to init ads with no adview");
        }
    }

    /**
     * Created with each fragment instance; every callback's adView parameter shadows the field, so
     * hiding the fragment's own view goes through Plus7BaseFragment.this.adView.
     */
    private YAdViewListener adListener = new YAdViewListener() {
        @Override
        public void onViewDismissed(final YAdView adView, ReturnCode reason) {
            Log.i(TAG, "AD DISMISSED");
        }

        @Override
        public void onAdRendered(final YAdView adView) {
            Log.i(TAG, "AD RENDERED");
            // Success reveals only the label; showAdView is the helper here that makes the ad view
            // itself visible.
            showView(adViewLabel, true);
        }

        @Override
        public void onViewReadyToSurface(final YAdView adView) {
            Log.i(TAG, "AD READY TO SURFACE");
        }

        @Override
        public void onAdNotAvailable(YAdView adView, YAdError adException) {
            Log.e(TAG, "NO ADS AVAILABLE: " + adException.toString());
            // No ad collapses the slot by hiding both the label and the view.
            showView(adViewLabel, false);
            showView(Plus7BaseFragment.this.adView, false);
        }

        @Override
        public void onAdRefreshFailed(YAdView adView, YAdError adException) {
            Log.e(TAG, "AD REFRESH FAILED: " + adException.toString());
            // Same collapse as onAdNotAvailable, so a failed refresh also hides an ad that was
            // showing.
            showView(adViewLabel, false);
            showView(Plus7BaseFragment.this.adView, false);
        }

        @Override
        public void onAdRefreshSuccessful(YAdView adView) {
            Log.i(TAG, "AD REFRESHED");
            showView(adViewLabel, true);
        }

        @Override
        public void onStateChanged(YAdView adView, Constants.MRAID_STATE state, Constants.MRAID_STATE state1) {
        }

        @Override
        public void onLandingPageDismissed(YAdView yAdView) {
        }

        @Override
        public void onLandingPageLaunched(YAdView yAdView) {
        }
    };

    /**
     * Base path for API endpoints; public and non-final, so subclasses can override it.
     */
    public String getEndpointPath() {
        return "/public";
    }

    /**
     * Binds EpisodeView's default episode click handling to this fragment's activity and the given
     * parental lock flag. It must be constructed while the fragment is attached, since
     * getActivity() is read in the constructor, and the watch-list listener may be null.
     */
    public class FragmentEpisodeClickListener extends EpisodeView.DefaultEpisodeClickListener {

        protected EpisodeWatchListListener listener;
        private boolean requestPending = false;

        public FragmentEpisodeClickListener(@Nullable EpisodeWatchListListener listener, boolean ignoreParentalLock) {
            super(Plus7BaseFragment.this.getActivity(), ignoreParentalLock);
            this.listener = listener;
        }
    }

    /**
     * Turns an episode click into playback; onEpisodeClick fills in a missing show before calling
     * playVideo.
     */
    public class PlayVideoEpisodeClickListener extends FragmentEpisodeClickListener {

        public PlayVideoEpisodeClickListener(@Nullable EpisodeWatchListListener listener, boolean ignoreParentalLock) {
            super(listener, ignoreParentalLock);
        }

        /**
         * In the local path any exception from building or starting the player lands in the outer
         * catch, which logs it and shows a toast instead of letting it escape the click.
         */
        private void playVideo(Episode episode, Show show) {
            // If currently on chromecast
            if (CastHelper.INSTANCE.isConnected()) {
                // Cast the content
                castVideo(episode, show);

            } else {
                try {
                    // A missing bcid is pushed into the outer catch, so the user gets the toast
                    // and neither play event is logged.
                    if (episode.bcid == null) {
                        throw new Exception();
                    }
                    HashMap<String, Object> params = new HashMap<>();

                    final Bundle showTrackingData = new Bundle();
                    // Extras carry the show name and episode number to the player under fixed
                    // constant keys.
                    showTrackingData.putString("com.yahoo.mobile.client.android.plus7.constants.showname", episode.showName);
                    showTrackingData.putString("com.yahoo.mobile.client.android.plus7.constants.episode", episode.episodeNo);
                    String hotlistPath = "";
                    HashMap<String,String> weltazoParams = null;
                    // Without a show, weltazoParams stays null and the hotlist path stays empty.
                    // onEpisodeClick always passes a non-null show, though.
                    if(show != null){
                        hotlistPath = show.hotlistpath;
                        weltazoParams = new HashMap<>();
                        weltazoParams.put("channel", show.channel);
                        if(show.classification != null){
                            weltazoParams.put("classification", show.classification.classificationString);
                        }
                        weltazoParams.put("episodeId", episode.id);
                        weltazoParams.put("episodeName", episode.episodeNo);
                        weltazoParams.put("seriesName", episode.showName);
                        weltazoParams.put("postCode", LocationHelper.getInstance(Plus7BaseFragment.this.getActivity()).getPostcode());
                    }

                    // All builder calls chain on one VideoPlayer; weltazoParams is null here when
                    // show is null.
                    final VideoPlayer vp = new VideoPlayer(activity).setExtras(showTrackingData).episode(episode).show(show).setWeltazoParameters(weltazoParams);

                    // The CDP state's lastPosition wins when it is positive, otherwise the
                    // position saved by ContinueWatchHelper is used. For example, lastPosition 0
                    // with a saved 95.5 gives a resume point of 95.5 and Continue true, while both
                    // at 0 set no resume point and Continue false.
                    float resumePos = 0;
                    if(episode.isCDPEpisode() && episode.cdpState != null){
                        resumePos = episode.cdpState.getAttributes().lastPosition;
                    }
                    if(resumePos <= 0) {
                        resumePos = ContinueWatchHelper.getInstance(Plus7BaseFragment.this.getActivity()).loadResumePosForEpisode(episode.id);
                    }
                    if (resumePos > 0) {
                        vp.setResumePoint(resumePos);
                    }

                    params.put("Continue", resumePos > 0);

                    // The referrer is set only when one is recorded; the analytics below add it
                    // under the same condition.
                    if (Config.APP_REFERRER!=null) {
                        vp.setReferrer(Config.APP_REFERRER);
                    }

                    // Preview episodes use the previews hotlist path
                    if ("2376984109001".equals(episode.bcid)) {
                        vp.hotlistPath("/tv/plus7/previews");
                    } else {
                        vp.hotlistPath(hotlistPath);
                    }

                    // Playback starts before any analytics are built, so if play throws, the outer
                    // catch skips both events.
                    vp.play();

                    // This inner catch swallows failures while the parameters are filled, so
                    // Video_Play is still logged with whatever entries were added before the
                    // failure.
                    try {
                        params.put("LoginUser", Boolean.FALSE);
                        params.put("Show", episode.showName);
                        params.put("Episode", episode.showName + " " + episode.episodeNo);
                        params.put("Asset", episode.id);

                        // For example, release 8.1.0, SDK 27 and device x give 8.1.0(27) | x.
                        String deviceInfo = Build.VERSION.RELEASE + "(" + Build.VERSION.SDK_INT + ") | " + android.os.Build.DEVICE;

                        params.put("Device", deviceInfo);
                        params.put("Region", Config.CURRENT_REGION.regionCode);
                        if (Config.APP_REFERRER!=null) {
                            params.put("Referrer", Config.APP_REFERRER);
                        }
                    } catch (Exception e) {
                    }
                    YSNSnoopy.getInstance().logEvent("Video_Play", true, params, YSNSnoopy.YSNReasonCode.USER_ANALYTICS);

                    // Log Firebase event
                    Bundle bundle = new Bundle();
                    bundle.putString("asset_id", episode.id);
                    bundle.putString("show_title", episode.showName);

                    // Genre and key are added only with a show, so without one the Firebase event
                    // holds just asset_id and show_title.
                    if (show != null){
                        bundle.putString("genre", show.genre);
                        bundle.putString("key_number", show.key);
                    }

                    trackFirebaseEvent("video_play", bundle);

                } catch (Exception e) {
                    Log.e("Plus7", e.toString());
                    Toast.makeText(activity, "Unable to play video. Please try again later.", Toast.LENGTH_SHORT).show();
                }
            }
        }

        private void castVideo(Episode episode, Show show) {
            CastHelper.INSTANCE.prepareVideo(episode, show,true,true,false);
        }

        @Override
        public void onEpisodeClick(Episode episode, Show show, EpisodeView view) {
            // A null episode is ignored. A null show is replaced by a placeholder that carries the
            // episode's image and the previews hotlist path, and playVideo builds its weltazo
            // parameters and hotlist path from that placeholder.
            if (episode != null) {
                if(show == null){
                    show = new Show();
                    if ( episode.image != null){
                        show.image = episode.image;
                    }
                    show.hotlistpath = "/tv/plus7/previews";
                }
                playVideo(episode, show);
            }
        }
    }

    /**
     * Callbacks for watch-list changes; FragmentEpisodeClickListener holds one, possibly null.
     */
    protected interface EpisodeWatchListListener {
        void onWatchListAdded(Episode episode);

        void onWatchListRemoved(Episode episode);
    }

    /**
     * Callbacks for My Shows changes; FragmentShowClickListener holds one, possibly null.
     */
    protected interface MyShowsListener {
        void onMyShowAdded(Show show);

        void onMyShowRemoved(Show show);
    }

    /**
     * Binds ShowView's default click handling to this fragment's activity, passing false as the
     * second argument. It must be constructed while the fragment is attached, and the listener may
     * be null.
     */
    protected class FragmentShowClickListener extends ShowView.DefaultClickListener {

        private MyShowsListener listener;
        private boolean requestPending = false;


        public FragmentShowClickListener(@Nullable MyShowsListener listener) {
            super(Plus7BaseFragment.this.getActivity(), false);
            this.listener = listener;
        }
    }
}
