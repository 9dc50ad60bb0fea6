/*
 * Serializable holder for the content to share: URL, summary, title, subject and subtitle, each
 * with a plain getter and setter. ShareDialogFragment stores it as a serialized argument and reads
 * the title and subtitle for its layouts.
 */
package com.yahoo.android.sharing;

import java.io.Serializable;

/**
 * Initializes object with the sharing properties.
 */
public class ShareItemBean implements Serializable {
    private String URL;
    private String summary;
    private String title;
    private String subject;
    private String subTitle;

    public ShareItemBean() {
    }

    /**
     * Package-private constructor used by the text and image subclasses; it leaves subject null,
     * and only setSubject fills it.
     */
    ShareItemBean(String url, String summary, String title, String subTitle) {
        this.URL = url;
        this.summary = summary;
        this.title = title;
        this.subTitle = subTitle;
    }

    public String getURL() {
        return URL;
    }

    public void setURL(String uRL) {
        URL = uRL;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }
}
