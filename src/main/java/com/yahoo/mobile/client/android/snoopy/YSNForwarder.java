package com.yahoo.mobile.client.android.snoopy;

/**
 * The YI13N project and space IDs Snoopy was started with.
 */
class YSNForwarder {

    private final String mProjectId;
    private final String mSpaceId;

    YSNForwarder(String projectId, String spaceId) {
        mProjectId = projectId;
        mSpaceId = spaceId;
    }

    String getProjectId() {
        return mProjectId;
    }

    String getSpaceId() {
        return mSpaceId;
    }
}
