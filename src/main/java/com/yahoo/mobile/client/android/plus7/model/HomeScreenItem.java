/*
 * Groups one or more feed contents into a single home screen entry, backed by a list that every
 * constructor creates and that the add methods append to in order.
 */
package com.yahoo.mobile.client.android.plus7.model;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Object representing a single grouping of {@link HomeScreenFeedContent}
 */
public class HomeScreenItem {
    private ArrayList<HomeScreenFeedContent> itemContent;

    public HomeScreenItem() {
        itemContent = new ArrayList<HomeScreenFeedContent>();
    }

    public HomeScreenItem(HomeScreenFeedContent content) {
        itemContent = new ArrayList<HomeScreenFeedContent>();
        addContent(content);
    }

    public HomeScreenItem(Collection<HomeScreenFeedContent> content) {
        itemContent = new ArrayList<HomeScreenFeedContent>();
        addContent(content);
    }

    public void addContent(HomeScreenFeedContent content) {
        itemContent.add(content);
    }

    /**
     * ArrayList.addAll throws NullPointerException for a null collection, while the single-item
     * overload accepts null.
     */
    public void addContent(Collection<HomeScreenFeedContent> content) {
        itemContent.addAll(content);
    }

    public HomeScreenFeedContent getContent(int index) {
        // Throws IndexOutOfBoundsException when index is outside the range 0 to
        // getContentSize()-1.
        return itemContent.get(index);
    }

    public Collection<HomeScreenFeedContent> getContent() {
        // Returns the internal list itself, so changes made through it change this item.
        return itemContent;
    }

    public int getContentSize() {
        return itemContent.size();
    }
}
