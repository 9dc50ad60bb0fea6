package com.yahoo.mobile.client.share.sidebar;

import com.yahoo.mobile.client.share.util.Util;

/**
 * An entry of the footer popup: Terms, Privacy, or an additional item from the menu XML's footer.
 */
public class FooterPopupMenuItem {

    /**
     * 0 until an id is set.
     */
    private int id;
    private String title;
    private String trackingTitle;
    private String url;

    public FooterPopupMenuItem() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTrackingTitle(String trackingTitle) {
        this.trackingTitle = trackingTitle;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * An item needs a title and something to act on: an id or a URL.
     */
    public boolean isValid() {
        return !Util.isEmpty(title) && (id != 0 || !Util.isEmpty(url));
    }
}
