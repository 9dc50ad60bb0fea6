package com.yahoo.android.sharing;

/**
 * Initializes object with imagePath. The imagePath should be a valid URI pointing to the desired local image.
 * For example, uriString could be obtained using Uri.toString() on a Uri object.
 */
public class ShareImageItemBean extends ShareItemBean {
    /**
     * Expected to be a URI string, for example the one passed to IImageSavedListener. It is not
     * validated here.
     */
    private String imagePath;

    /**
     * Package-private; outside code uses the no-arg constructor and setters.
     */
    ShareImageItemBean(String url, String summary, String title, String imagePath, String subTitle) {
        super(url, summary, title, subTitle);
        this.imagePath = imagePath;
    }

    public ShareImageItemBean() {
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
