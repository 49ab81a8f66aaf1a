/*
 * Carries one launchable app's package name, label and icon, plus a selection flag fixed at
 * construction, as one row of the notification-apps list.
 */
package com.norrano.flash.alerts.call.sms.Model;

import android.graphics.drawable.Drawable;

/**
 * One launchable app in the notification-apps list; selected is whether its notifications flash.
 */
public class InstalledAppsData {
    /**
     * Also the preference key under which NotificationsAppsActivity saves this app's flash choice.
     */
    private String packageName;
    private String appName;
    private Drawable appIcon;
    private boolean selected;

    public InstalledAppsData(String packageName, String appName, Drawable appIcon, boolean selected) {
        this.packageName = packageName;
        this.appName = appName;
        this.appIcon = appIcon;
        this.selected = selected;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }
}
