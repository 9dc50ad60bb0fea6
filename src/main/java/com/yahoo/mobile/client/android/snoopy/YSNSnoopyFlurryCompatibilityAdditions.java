package com.yahoo.mobile.client.android.snoopy;

import android.location.Criteria;

/**
 * The Flurry settings that Snoopy passes straight on.
 */
public interface YSNSnoopyFlurryCompatibilityAdditions {

    void setVersionName(String appVersion);

    void setContinueSessionMillis(long millis);

    void setUserId(String userId);

    void setLocationCriteria(Criteria criteria);

    void setLocation(float latitude, float longitude);
}
