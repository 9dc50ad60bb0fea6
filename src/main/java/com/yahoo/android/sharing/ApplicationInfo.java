/*
 * Mutable model for one application shown as a share target, holding its resolved intent match,
 * display name, icon, package name, installed flag and an order value. Each field has a plain
 * getter and setter with no checks, so object fields stay null and primitives stay false or 0
 * until they are set.
 */
package com.yahoo.android.sharing;

import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

/**
 * Model to store the information of installed application
 *
 */
public class ApplicationInfo {
    private ResolveInfo resolveInfo;
    private String appName;
    private Drawable appDrawableIcon;
    private String packageName;
    /**
     * Defaults to false until setAppInstalled is called.
     */
    private boolean isAppInstalled;
    /**
     * Defaults to 0 until set; this class does no sorting on it.
     */
    private int appOrder;

    public ResolveInfo getResolveInfo() {
        return resolveInfo;
    }

    public void setResolveInfo(ResolveInfo resolveInfo) {
        this.resolveInfo = resolveInfo;
    }

    public boolean isAppInstalled() { return isAppInstalled; }

    public void setAppInstalled(boolean isInstalled) { this.isAppInstalled = isInstalled; }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public Drawable getAppDrawableIcon() {
        return appDrawableIcon;
    }

    public void setAppDrawableIcon(Drawable appDrawableIcon) {
        this.appDrawableIcon = appDrawableIcon;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getAppOrder() {
        return appOrder;
    }

    public void setAppOrder(int appOrder) {
        this.appOrder = appOrder;
    }
}
