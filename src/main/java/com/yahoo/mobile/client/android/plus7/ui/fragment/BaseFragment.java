/*
 * Fragment base that adds screen-view tracking by spaceId and a banner ad that slides away. On
 * resume it rebuilds the ad view only if an ad had already surfaced, shows it, and unless the user
 * reopened it, schedules a timer that slides the ad down after disappearTimeout seconds. The arrow
 * image toggles the ad between hidden and shown. adListener sets mAdAvailable as the SDK reports,
 * and onPause releases the ad and cancels the timer. The layout must contain disappearing_ad_view
 * and iv_ad_arrow.
 */
package com.yahoo.mobile.client.android.plus7.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.res.Configuration;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import com.yahoo.mobile.client.android.plus7.R;
import com.yahoo.uda.yi13n.PageParams;
import com.yahoo.uda.yi13n.YI13N;
import com.yahoo.yadsdk.YAdError;
import com.yahoo.yadsdk.YAdViewListener;
import com.yahoo.yadsdk.view.YAdView;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class BaseFragment extends Fragment {

    /**
     * True while the ad is shown; only the hide animation's end handler flips it.
     */
    private Boolean adExpanded = true;
    private boolean mAdAvailable = false;

    /**
     * Seconds before the ad hides itself.
     */
    private int disappearTimeout = 4;
    private TimerTask disappearTask;
    private Timer disappearTimer;
    /**
     * Set when the user reopens the ad with the arrow, which stops auto-hiding; nothing in this
     * class clears it.
     */
    private boolean forceShow = false;
    public String spaceId;
    /**
     * True while an animation runs; toggleAd ignores clicks meanwhile.
     */
    private boolean animating = false;

    private YAdView mAdView;
    private ImageView iv;
    private ObjectAnimator hideAnimation;

    private AnimatorListenerAdapter hideAnimationListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
            animating = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // One listener serves both the forward hide and its reverse(). The forward end sets
            // false, showing the up arrow and an invisible ad; the reverse end sets true again.
            adExpanded = !adExpanded;
            if (adExpanded) {
                iv.setImageResource(R.drawable.down_arrow);
                mAdView.setVisibility(View.VISIBLE);
            } else {
                iv.setImageResource(R.drawable.up_arrow);
                mAdView.setVisibility(View.INVISIBLE);
            }
            animating = false;
        };
    };

    public FragmentActivity getSherlockActivity() {
        return getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdAvailable) {
            initialiseDisappearingAd(); // onPause released the ad view
        }
        // Does nothing unless an ad is available.
        showDisappearingAd();
        if (mAdAvailable && !forceShow) {
            autoDisappearAd(disappearTimeout);
        }
    }

    @Override
    public void onPause() {
        releaseAd();
        super.onPause();
    }

    protected void trackView() {
        // A null or empty spaceId skips tracking.
        if (spaceId != null && spaceId.length() != 0) {
            trackView(spaceId);
        }
    }

    protected void trackView(String spaceId) {
        YI13N yi13n = YI13N.getInstance();
        PageParams pp = new PageParams();
        // A non-numeric id makes parseInt throw, and the catch swallows it.
        try {
            yi13n.logScreenview(null, Integer.parseInt(spaceId), pp);
        } catch (Exception e) {
        }
    }


    public void initialiseDisappearingAd() {
        // Needs getView() to be non-null, so it must run after the fragment's view exists.
        mAdView = (YAdView) getView().findViewById(R.id.disappearing_ad_view);
        iv = (ImageView) getView().findViewById(R.id.iv_ad_arrow);
        iv.setOnClickListener(ivListener);
        HashMap<String, String> mAdCallParameters = new HashMap<String, String>();
        mAdCallParameters.put("SpaceId", spaceId);
        mAdCallParameters.put("PartnerName", "yahoo_mobile_au_app");
        mAdCallParameters.put("PropertyId", "659");
        if ("samsungau" != null & "samsungau".length() != 0) {
            mAdCallParameters.put("tsrc", "samsungau");
        }
        mAdCallParameters.put("AdPosition", getPosition());
        mAdView.initialize(mAdCallParameters, "banner", getActivity(), adListener);
        // The fragment does its own sliding, so the SDK's refresh and animation are turned off.
        mAdView.disableAutoRefresh();
        mAdView.disableAnimation();
    }

    public String getPosition() {
        Configuration configuration = getResources().getConfiguration();
        String position;
        // Landscape sends "WP2IP" and anything else "WPIP".
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            position = "WP2IP";
        } else {
            position = "WPIP";
        }
        return position;
    }

    public void showDisappearingAd() {
        if (mAdAvailable) {
            mAdView.setVisibility(View.VISIBLE);
            if (!adExpanded) {
                // Collapsed only after a hide has run, so hideAnimation exists; reversing it
                // slides the ad back up.
                hideAnimation.reverse();
            }
        }
    }

    public void hideDisappearingAd() {
        // A new animator is built on each hide, and it moves the ad's parent down to its height
        // minus one.
        if (mAdAvailable && adExpanded) {
            // Slide the ad container down so only a one-pixel edge stays visible
            hideAnimation = ObjectAnimator.ofFloat(mAdView.getParent(), "translationY", mAdView.getHeight() - 1);
            hideAnimation.addListener(hideAnimationListener);
            hideAnimation.start();
        }
    }

    private void toggleAd() {
        if (!animating) {
            // Cancelling stops a pending auto-hide from undoing the user's choice.
            cancelDisappearTimer();
            if (adExpanded) {
                hideDisappearingAd();
            } else {
                showDisappearingAd();
                forceShow = true;
            }
        }
    }

    private void autoDisappearAd(int seconds) {
        // Cancelling first keeps one hide pending at most; for example, 4 seconds schedules the
        // task at 4000 ms.
        cancelDisappearTimer();
        disappearTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    // The timer runs on its own thread, so the hide is posted to the UI thread; if
                    // the fragment has detached, getActivity() is null and the exception is
                    // swallowed.
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            hideDisappearingAd();
                        }
                    });
                } catch (Exception e) {
                }
            }
        };
        disappearTimer = new Timer();
        disappearTimer.schedule(disappearTask, seconds * 1000);
    }

    private void cancelDisappearTimer() {
        if (disappearTask != null) {
            disappearTask.cancel();
        }
        if (disappearTimer != null) {
            // A cancelled Timer cannot be reused, so autoDisappearAd creates a new one each time.
            disappearTimer.cancel();
            disappearTimer = null;
        }
    }

    public void releaseAd() {
        if (mAdView != null) {
            // Called from onPause; onResume calls initialiseDisappearingAd again when an ad was
            // available.
            mAdView.release();
        }
        cancelDisappearTimer();
    }

    private YAdViewListener adListener = new YAdViewListener() {

        @Override
        public void onAdNotAvailable(YAdView adView, YAdError error) {
            // With no ad, the arrow is hidden and the show, hide and resume paths all skip the ad.
            mAdAvailable = false;
            Log.e("ADS", "NOT AVAILABLE");
            iv.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onAdRefreshFailed(YAdView adView, YAdError error) {
            Log.e("ADS", "REFRESH FAILED");
        }

        @Override
        public void onAdRefreshSuccessful(YAdView adView) {
        }

        @Override
        public void onAdRendered(YAdView adView) {
            // Each rendered ad restarts the auto-hide timer, unless the user reopened the ad.
            if (!forceShow) {
                autoDisappearAd(disappearTimeout);
            }
        }

        @Override
        public void onViewDismissed(YAdView adView, YAdViewListener.ReturnCode resCode) {
        }

        @Override
        public void onViewReadyToSurface(YAdView adView) {
            // A surfaced ad enables showing, hiding and re-initialising on the next resume.
            mAdAvailable = true;
            iv.setVisibility(View.VISIBLE);
            adView.setVisibility(View.VISIBLE);
        }
    };

    private View.OnClickListener ivListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            toggleAd();
        }
    };
}
