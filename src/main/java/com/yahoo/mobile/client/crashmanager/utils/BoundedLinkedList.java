package com.yahoo.mobile.client.crashmanager.utils;

import java.util.LinkedList;

/**
 * A list that keeps only the newest {@code maxSize} elements: adding to a full list drops the
 * oldest one. Its text is the elements joined with nothing between them (the collectors add lines
 * that already end in "\n").
 */
public class BoundedLinkedList<E> extends LinkedList<E> {
    private final int mMaxSize;

    public BoundedLinkedList(int maxSize) {
        mMaxSize = maxSize;
    }

    @Override
    public boolean add(E e) {
        if (size() >= mMaxSize) {
            removeFirst();
        }
        return super.add(e);
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder();
        for (E e : this) {
            out.append(e);
        }
        return out.toString();
    }
}
