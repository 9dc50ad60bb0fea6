package com.yahoo.mobile.client.share.sidebar;

/**
 * Receives taps on the footer popup's additional items (the ones other than Terms and Privacy).
 */
public interface OnFooterClickListener {

    public void onFooterItemClick(FooterPopupMenuItem item);
}
