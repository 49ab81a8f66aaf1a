/*
 * Callback that passes a list of InstalledAppsData entries to its implementer.
 */
package com.norrano.flash.alerts.call.sms.customevent;

import com.norrano.flash.alerts.call.sms.Model.InstalledAppsData;

import java.util.ArrayList;

public interface OnApplicationLoadReceiver {
    /**
     * The entries arrive together in one call, as a java.util.ArrayList.
     */
    public void onApplicationLoad(ArrayList<InstalledAppsData> installedAppsDataArrayList);
}
