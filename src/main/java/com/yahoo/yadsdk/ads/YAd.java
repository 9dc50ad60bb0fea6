/*
 * Holds the targeting, scheduling and tracking data shared by every ad kind, and defines the
 * contract under which each subclass builds its own view through constructView and reports it back
 * through a YAdView.YAdViewReadyCallback. Subclasses create mNotificationReceiver lazily to check
 * connectivity, then hand the finished view, or null, to callAdViewReadySafely. getAdType and
 * getAdTypeUniqueId derive a classification and an event key from the id fields. equals, hashCode
 * and toString cover nearly every field, including mutable counters and the preloaded view. The
 * view and the receiver are transient, so a deserialized ad carries neither until they are
 * rebuilt.
 */
package com.yahoo.yadsdk.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.yahoo.yadsdk.Constants;
import com.yahoo.yadsdk.util.MiscUtils;
import com.yahoo.yadsdk.util.YAdLog;
import com.yahoo.yadsdk.util.YNotificationReceiver;
import com.yahoo.yadsdk.view.YAdView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class YAd implements Serializable {
    /**
     * Fixed stream version for this class; changing it makes Java serialization reject instances
     * written under the old value.
     */
    private static final long serialVersionUID = 101;
    public String mActualAdType;
    public String mAdId;
    public Map<String, String> mAppParams;
    public String mCscBeaconURL;
    public long mExpiryTime;
    public int mFrequency;
    public String mFormat;
    public long mInsertionTime;
    /**
     * Part of equals and hashCode, so flipping this flag while the ad sits in a hash-based
     * collection changes its hash.
     */
    public boolean mIsPreLoadingInProgress;
    public String mLandingPageURL;
    public String mLocation;
    public int mMaxCount;
    public String mMatchId;
    /**
     * Each subclass's constructView creates this on first use; because it is transient it is null
     * again after deserialization, and that same null check rebuilds it.
     */
    protected transient YNotificationReceiver mNotificationReceiver;
    /**
     * Counted in equals and hashCode, so an ad stops equaling an earlier copy of itself as soon as
     * this counter moves.
     */
    public int mNumImpressionsServed;
    public ArrayList<String> mPixelTrackURLList;
    /**
     * Transient because a view can't be serialized, so it is dropped on serialization; its hash
     * and equals still take part in this class's equals and hashCode.
     */
    public transient View mPreLoadedView;
    public String mSectionCode;
    public String mSectionId;
    public String mSiteId;
    public String mSpaceId;

    /**
     * Implementations build the view for this ad and pass it, or null when no view could be made,
     * to the callback; isSecure is passed on to the web views that take it.
     */
    public abstract void constructView(Context context, AttributeSet attributeSet, YAdView.YAdViewReadyCallback yAdViewReadyCallback, boolean isSecure);

    /**
     * Defaults give a frequency of one and a cap of one; the preloading flag, receiver and app
     * params start unset, and the other numeric fields stay zero.
     */
    public YAd() {
        this.mFrequency = 1;
        this.mMaxCount = 1;
        this.mIsPreLoadingInProgress = false;
        this.mNotificationReceiver = null;
        this.mAppParams = null;
    }

    /**
     * A non-empty space id wins and gives MAS; otherwise RMX needs a non-empty section id, or a
     * non-empty section code together with a non-empty site id. Example: space id "", section id
     * null, section code "x", site id null gives UNKNOWN, because the code alone is not enough.
     */
    public String getAdType() {
        return !(this.mSpaceId == null || this.mSpaceId.equalsIgnoreCase("")) ? "MAS" : (this.mSectionId != null && !this.mSectionId.equalsIgnoreCase("")) || (this.mSectionCode != null && !this.mSectionCode.equalsIgnoreCase("") && this.mSiteId != null && !this.mSiteId.equalsIgnoreCase("")) ? "RMX" : "UNKNOWN";
    }

    /**
     * Passes the format, the type from getAdType and all four id fields to
     * MiscUtils.constructBeapEventIdentifier; the type is recomputed on each call, so it follows
     * later changes to the id fields.
     */
    public String getAdTypeUniqueId() {
        return MiscUtils.constructBeapEventIdentifier(this.mFormat, getAdType(), this.mSpaceId, this.mSectionId, this.mSectionCode, this.mSiteId);
    }

    /**
     * Prints one field per line; the preloaded view appears only by class name, and ad id, match
     * id, landing page and app params appear only when non-null.
     */
    public String toString() {
        StringBuilder printString = new StringBuilder();
        printString.append("Spaceid: ").append(this.mSpaceId).append("\n");
        printString.append("Sectionid: ").append(this.mSectionId).append("\n");
        printString.append("SectionCode: ").append(this.mSectionCode).append("\n");
        printString.append("Siteid: ").append(this.mSiteId).append("\n");
        printString.append("Format: ").append(this.mFormat).append("\n");
        printString.append("Actual Ad Type: ").append(this.mActualAdType).append("\n");
        printString.append("Frequency: ").append(this.mFrequency).append("\n");
        printString.append("Max Count: ").append(this.mMaxCount).append("\n");
        printString.append("Expiry Time: ").append(this.mExpiryTime).append("\n");
        printString.append("Insertion Time: ").append(this.mInsertionTime).append("\n");
        printString.append("Number of Impression Served: ").append(this.mNumImpressionsServed).append("\n");
        printString.append("Pixel Track URL: ").append(this.mPixelTrackURLList).append("\n");
        printString.append("CSC Beacon URL: ").append(this.mCscBeaconURL).append("\n");
        printString.append("Is Ad Pre-Loading In Progress: ").append(this.mIsPreLoadingInProgress).append("\n");
        if (this.mPreLoadedView != null) {
            printString.append("Pre-Loaded View: ").append(this.mPreLoadedView.getClass().toString()).append("\n");
        } else {
            printString.append("Pre-Loaded View: null\n");
        }
        if (this.mAdId != null) {
            printString.append("AdId : ").append(this.mAdId).append("\n");
        }
        if (this.mMatchId != null) {
            printString.append("MatchId : ").append(this.mMatchId).append("\n");
        }
        if (this.mLandingPageURL != null) {
            printString.append("Landing Page: ").append(this.mLandingPageURL).append("\n");
        }
        if (this.mAppParams != null) {
            printString.append("Smart Params: ").append(this.mAppParams.toString()).append("\n");
        }
        return printString.toString();
    }

    /**
     * Covers every field that equals compares, so equal ads hash alike, using the usual
     * multiply-by-31 chain where a null string, list or view adds 0.
     */
    public int hashCode() {
        int spaceIdHash;
        int sectionIdHash;
        int sectionCodeHash;
        // Long times are reduced to an int by xoring their high and low 32-bit halves before being
        // added.
        int hashCode = (((((((((((((((((( this.mActualAdType == null ? 0 : this.mActualAdType.hashCode()) + 31) * 31) + (this.mCscBeaconURL == null ? 0 : this.mCscBeaconURL.hashCode())) * 31) + ((int) (this.mExpiryTime ^ (this.mExpiryTime >>> 32)))) * 31) + (this.mFormat == null ? 0 : this.mFormat.hashCode())) * 31) + this.mFrequency) * 31) + ((int) (this.mInsertionTime ^ (this.mInsertionTime >>> 32)))) * 31) + this.mMaxCount) * 31) + this.mNumImpressionsServed) * 31) + (this.mPixelTrackURLList == null ? 0 : this.mPixelTrackURLList.hashCode())) * 31;
        if (this.mSpaceId == null) {
            spaceIdHash = 0;
        } else {
            spaceIdHash = this.mSpaceId.hashCode();
        }
        int spaceIdResult = (hashCode + spaceIdHash) * 31;
        if (this.mSectionId == null) {
            sectionIdHash = 0;
        } else {
            sectionIdHash = this.mSectionId.hashCode();
        }
        int sectionIdResult = (spaceIdResult + sectionIdHash) * 31;
        if (this.mSectionCode == null) {
            sectionCodeHash = 0;
        } else {
            sectionCodeHash = this.mSectionCode.hashCode();
        }
        int siteIdHashCode = ((sectionIdResult + sectionCodeHash) * 31) + (this.mSiteId == null ? 0 : this.mSiteId.hashCode());
        // Ad id and match id join the chain only when non-null, so a null one leaves the running
        // value as it is instead of adding a multiply by 31.
        if (this.mAdId != null) {
            siteIdHashCode = (siteIdHashCode * 31) + this.mAdId.hashCode();
        }
        if (this.mMatchId != null) {
            siteIdHashCode = (siteIdHashCode * 31) + this.mMatchId.hashCode();
        }
        // Mixes in the landing page, then adds the preloading flag as 1231 for true or 1237 for
        // false, the same values Boolean.hashCode uses, and the preloaded view's hash.
        int result = (((this.mIsPreLoadingInProgress ? 1231 : 1237) + ((((siteIdHashCode * 31) + (this.mLandingPageURL == null ? 0 : this.mLandingPageURL.hashCode())) * 31)) * 31) + (this.mPreLoadedView == null ? 0 : this.mPreLoadedView.hashCode()));
        // App params follow the same rule as ad id and match id: they are mixed in only when
        // present.
        if (this.mAppParams != null) {
            result = (result * 31) + this.mAppParams.hashCode();
        }
        return result;
    }

    /**
     * Compares the fields one by one and returns false at the first mismatch; strings, the pixel
     * list and app params use equals, with null matching only null, while numbers and the flag
     * must match exactly. Any YAd subclass passes the instanceof test here, so subclasses add
     * their own class check.
     */
    public boolean equals(Object obj) {
        boolean isEqual = true;
        boolean preLoadingEqual;
        boolean siteIdEqual;
        boolean sectionCodeEqual;
        boolean sectionIdEqual;
        boolean spaceIdEqual;
        boolean pixelTrackEqual;
        boolean impressionsEqual;
        boolean maxCountEqual;
        boolean insertionTimeEqual;
        boolean frequencyEqual;
        boolean formatEqual;
        boolean expiryTimeEqual;
        boolean cscBeaconEqual;
        boolean actualAdTypeEqual;
        boolean preLoadedViewEqual = false;
        boolean adIdEqual = true;
        // The same reference returns true without looking at any field.
        if (this != obj) {
            if (obj == null) {
                isEqual = false;
            } else if (!(obj instanceof YAd)) {
                isEqual = false;
            } else {
                YAd adObject = (YAd) obj;
                if (this.mActualAdType == null) {
                    if (adObject.mActualAdType != null) {
                        actualAdTypeEqual = false;
                    } else {
                        actualAdTypeEqual = true;
                    }
                } else if (!this.mActualAdType.equals(adObject.mActualAdType)) {
                    actualAdTypeEqual = false;
                } else {
                    actualAdTypeEqual = true;
                }
                if (!actualAdTypeEqual) {
                    return false;
                }
                if (this.mCscBeaconURL == null) {
                    if (adObject.mCscBeaconURL != null) {
                        cscBeaconEqual = false;
                    } else {
                        cscBeaconEqual = true;
                    }
                } else if (!this.mCscBeaconURL.equals(adObject.mCscBeaconURL)) {
                    cscBeaconEqual = false;
                } else {
                    cscBeaconEqual = true;
                }
                if (!cscBeaconEqual) {
                    return false;
                }
                if (this.mExpiryTime != adObject.mExpiryTime) {
                    expiryTimeEqual = false;
                } else {
                    expiryTimeEqual = true;
                }
                if (!expiryTimeEqual) {
                    return false;
                }
                if (this.mFormat == null) {
                    if (adObject.mFormat != null) {
                        formatEqual = false;
                    } else {
                        formatEqual = true;
                    }
                } else if (!this.mFormat.equals(adObject.mFormat)) {
                    formatEqual = false;
                } else {
                    formatEqual = true;
                }
                if (!formatEqual) {
                    return false;
                }
                if (this.mFrequency != adObject.mFrequency) {
                    frequencyEqual = false;
                } else {
                    frequencyEqual = true;
                }
                if (!frequencyEqual) {
                    return false;
                }
                if (this.mInsertionTime != adObject.mInsertionTime) {
                    insertionTimeEqual = false;
                } else {
                    insertionTimeEqual = true;
                }
                if (!insertionTimeEqual) {
                    return false;
                }
                if (this.mMaxCount != adObject.mMaxCount) {
                    maxCountEqual = false;
                } else {
                    maxCountEqual = true;
                }
                if (!maxCountEqual) {
                    return false;
                }
                if (this.mNumImpressionsServed != adObject.mNumImpressionsServed) {
                    impressionsEqual = false;
                } else {
                    impressionsEqual = true;
                }
                if (!impressionsEqual) {
                    return false;
                }
                if (this.mPixelTrackURLList == null) {
                    if (adObject.mPixelTrackURLList != null) {
                        pixelTrackEqual = false;
                    } else {
                        pixelTrackEqual = true;
                    }
                } else if (!this.mPixelTrackURLList.equals(adObject.mPixelTrackURLList)) {
                    pixelTrackEqual = false;
                } else {
                    pixelTrackEqual = true;
                }
                if (!pixelTrackEqual) {
                    return false;
                }
                if (this.mSpaceId == null) {
                    if (adObject.mSpaceId != null) {
                        spaceIdEqual = false;
                    } else {
                        spaceIdEqual = true;
                    }
                } else if (!this.mSpaceId.equals(adObject.mSpaceId)) {
                    spaceIdEqual = false;
                } else {
                    spaceIdEqual = true;
                }
                if (!spaceIdEqual) {
                    return false;
                }
                if (this.mSectionId == null) {
                    if (adObject.mSectionId != null) {
                        sectionIdEqual = false;
                    } else {
                        sectionIdEqual = true;
                    }
                } else if (!this.mSectionId.equals(adObject.mSectionId)) {
                    sectionIdEqual = false;
                } else {
                    sectionIdEqual = true;
                }
                if (!sectionIdEqual) {
                    return false;
                }
                if (this.mSectionCode == null) {
                    if (adObject.mSectionCode != null) {
                        sectionCodeEqual = false;
                    } else {
                        sectionCodeEqual = true;
                    }
                } else if (!this.mSectionCode.equals(adObject.mSectionCode)) {
                    sectionCodeEqual = false;
                } else {
                    sectionCodeEqual = true;
                }
                if (!sectionCodeEqual) {
                    return false;
                }
                if (this.mSiteId == null) {
                    if (adObject.mSiteId != null) {
                        siteIdEqual = false;
                    } else {
                        siteIdEqual = true;
                    }
                } else if (!this.mSiteId.equals(adObject.mSiteId)) {
                    siteIdEqual = false;
                } else {
                    siteIdEqual = true;
                }
                if (!siteIdEqual) {
                    return false;
                }
                if (this.mIsPreLoadingInProgress != adObject.mIsPreLoadingInProgress) {
                    preLoadingEqual = false;
                } else {
                    preLoadingEqual = true;
                }
                if (!preLoadingEqual) {
                    return false;
                }
                // preLoadedViewEqual starts false, so a null view matches only another null view,
                // and a non-null one goes by the view's own equals.
                if (this.mPreLoadedView == null) {
                    if (adObject.mPreLoadedView == null) {
                        preLoadedViewEqual = true;
                    }
                } else if (this.mPreLoadedView.equals(adObject.mPreLoadedView)) {
                    preLoadedViewEqual = true;
                }
                if (!preLoadedViewEqual) {
                    return false;
                }
                // adIdEqual starts true, and only a mismatch clears it.
                if (this.mAdId == null) {
                    if (adObject.mAdId != null) {
                        adIdEqual = false;
                    }
                } else if (!this.mAdId.equals(adObject.mAdId)) {
                    adIdEqual = false;
                }
                if (!adIdEqual) {
                    return false;
                }
                // The last three fields return false directly instead of setting a flag; an ad
                // that matches on every field reaches the final true.
                if (this.mMatchId == null) {
                    if (adObject.mMatchId != null) {
                        return false;
                    }
                } else if (!this.mMatchId.equals(adObject.mMatchId)) {
                    return false;
                }
                if (this.mLandingPageURL == null) {
                    if (adObject.mLandingPageURL != null) {
                        return false;
                    }
                } else if (!this.mLandingPageURL.equals(adObject.mLandingPageURL)) {
                    return false;
                }
                if (this.mAppParams == null) {
                    if (adObject.mAppParams != null) {
                        return false;
                    }
                } else if (!this.mAppParams.equals(adObject.mAppParams)) {
                    return false;
                }
                return true;
            }
        }
        return isEqual;
    }

    /**
     * Since the view takes part in equals and hashCode, clearing it changes both for this ad.
     */
    public void removePreLoadedView() {
        this.mPreLoadedView = null;
    }

    /**
     * An exception from the receiver, or a null callback, is logged as a warning instead of
     * reaching constructView. In YCustomBannerAd this keeps a throwing callback from landing in
     * its catch block and being called again with null.
     */
    protected void callAdViewReadySafely(YAdView.YAdViewReadyCallback adViewReadyCallback, View adView, YAd ad) {
        try {
            adViewReadyCallback.onViewReady(adView, ad);
        } catch (Exception e) {
            YAdLog.w("yadsdk_log", "YAd: Following exception occurred while calling back the YAdView which initiated this request. Gracefully exiting!", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
        }
    }

    /**
     * Stores a copy, so later changes to the caller's map don't reach this ad; a null map makes
     * the HashMap constructor throw NullPointerException.
     */
    public void setAppParamsForCreative(Map<String, String> appParams) {
        this.mAppParams = new HashMap(appParams);
    }
}
