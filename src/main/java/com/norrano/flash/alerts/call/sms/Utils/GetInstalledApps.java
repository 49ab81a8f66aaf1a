/*
 * Loads the apps that have a launcher entry on a background thread and marks each one with its
 * stored selection flag. It sorts them by label and then, on the main thread, stores the list in
 * the GlobalApp application object before notifying the listener. The given Activity's application
 * must be a GlobalApp, or the cast in onPostExecute fails.
 */
package com.norrano.flash.alerts.call.sms.Utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.norrano.flash.alerts.call.sms.Model.InstalledAppsData;
import com.norrano.flash.alerts.call.sms.customevent.OnApplicationLoadReceiver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GetInstalledApps extends AsyncTask<Void,Void,ArrayList<InstalledAppsData>>{
    Activity context;
    OnApplicationLoadReceiver listener;
    public GetInstalledApps(Activity context, OnApplicationLoadReceiver listener){
        this.context = context;
        this.listener = listener;
    }


    @Override
    protected ArrayList<InstalledAppsData> doInBackground(Void... params) {
        return getInstalledApps(context);
    }

    @Override
    protected void onPostExecute(ArrayList<InstalledAppsData> installedApps) {
        super.onPostExecute(installedApps);
        // The list is saved globally before the listener runs, so the listener can already read it
        // from GlobalApp.
        if(installedApps!=null) {
            ((GlobalApp)context.getApplicationContext()).setInstalledAppsList(installedApps);
           listener.onApplicationLoad(installedApps);
        }
    }

    private ArrayList<InstalledAppsData> getInstalledApps(Activity context) {
        final PackageManager pm = context.getPackageManager();
        //get a list of installed apps.
        Intent main = new Intent(Intent.ACTION_MAIN, null);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        // There is one result per launcher activity, and they are not merged by package.
        List<ResolveInfo> packages = pm.queryIntentActivities( main,0);
        ArrayList<InstalledAppsData> apps_list = new ArrayList<InstalledAppsData>();
        for (ResolveInfo packageInfo : packages) {
            // The FLAG_SYSTEM mask has the value 1, so that test drops system apps.
            if (((packageInfo.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 1
                  && (packageInfo.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 1)){
                String packageName = packageInfo.activityInfo.packageName;
                String appName = packageInfo.loadLabel(context.getPackageManager()).toString();
                Drawable icon = packageInfo.loadIcon(context.getPackageManager());
                // The selection preference is keyed by the bare package name and defaults to
                // false; MyAccessibilityService reads the same key to decide whether a package may
                // flash.
                boolean selected = Shared.getInstance().getBooleanValueFromPreference(packageName, false, context);
                //add installed app into app_list
                if(!packageName.equalsIgnoreCase(context.getPackageName()))
                    apps_list.add(new InstalledAppsData(packageName, appName, icon, selected));
               }
        }

        // Compares labels case-insensitively, so "camera" sorts before "Drive".
        Collections.sort(apps_list, new Comparator<InstalledAppsData>() {
            @Override
            public int compare(InstalledAppsData lhs, InstalledAppsData rhs) {
                return lhs.getAppName().compareToIgnoreCase(rhs.getAppName());
            }
        });

        return apps_list;
    }
}
