package com.yahoo.android.sharing;

/**
 * Helper class to set multiple properties of for the share dialog, using a single bean object.
 * For text-only items.
 */
public class ShareTextItemBean extends ShareItemBean {

    /**
     * Adds no fields; only the type marks the item as text-only.
     */
    ShareTextItemBean(String url, String summary, String title, String subTitle) {
        super(url, summary, title, subTitle);
    }

    public ShareTextItemBean() {
    }
}
