/*
 * Shows the launchable apps with one switch per row and saves each switch as a boolean preference
 * keyed by that app's package name. onCreate takes the list kept in GlobalApp when there is one
 * and shows it at once; otherwise it starts GetInstalledApps, passing this activity as the
 * receiver whose onApplicationLoad gets the result. onApplicationLoad keeps the list and binds the
 * adapter with this activity as click listener, so clicks can only arrive after the list is set,
 * and onClick maps a clicked switch back to its row.
 */
package com.norrano.flash.alerts.call.sms;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ListView;

import com.norrano.flash.alerts.call.sms.Model.InstalledAppsData;
import com.norrano.flash.alerts.call.sms.Utils.GetInstalledApps;
import com.norrano.flash.alerts.call.sms.Utils.GlobalApp;
import com.norrano.flash.alerts.call.sms.Utils.Shared;
import com.norrano.flash.alerts.call.sms.adapter.AdaptorInstalledApps;
import com.norrano.flash.alerts.call.sms.customevent.OnApplicationLoadReceiver;

import java.util.ArrayList;

/**
 * Lists the launchable apps; each row's switch chooses whether that app's notifications flash.
 * The list comes from GlobalApp when it was loaded before, else from GetInstalledApps.
 */
public class NotificationsAppsActivity extends AppCompatActivity implements OnApplicationLoadReceiver, View.OnClickListener {
    private ArrayList<InstalledAppsData> installedAppsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications_apps);
        // A null list means nothing is kept yet, and that is the only case that starts a
        // background load.
        ArrayList<InstalledAppsData> cached = ((GlobalApp) getApplication()).getInstalledAppsList();
        if (cached != null) {
            onApplicationLoad(cached);
        } else {
            new GetInstalledApps(this, this).execute();
        }
    }

    @Override
    public void onApplicationLoad(ArrayList<InstalledAppsData> installedAppsDataArrayList) {
        installedAppsList = installedAppsDataArrayList;
        ((ListView) findViewById(R.id.installedAppsList)).setAdapter(new AdaptorInstalledApps(this, installedAppsList, this));
    }

    /**
     * A row's switch was clicked; its tag holds the row's position.
     */
    @Override
    public void onClick(View v) {
        // The tag must be the row position as an Integer. For example, a checked switch tagged 0,
        // with org.alpha.mail on row 0, stores true under the key org.alpha.mail.
        String packageName = installedAppsList.get((Integer) v.getTag()).getPackageName();
        Shared.getInstance().saveBooleanToPreferences(packageName, ((SwitchCompat) v).isChecked(), this);
    }
}
