package com.norrano.flash.alerts.call.sms;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

import com.norrano.flash.alerts.call.sms.Utils.Shared;
import com.norrano.flash.alerts.call.sms.accesibility.MyAccessibilityService;

import java.util.ArrayList;

/**
 * Base of the settings screen: its context, the accessibility service's name and the permission
 * helpers. On start it asks for the permissions that the flash alerts need and that are not
 * granted yet.
 */
public class BaseActivity extends AppCompatActivity {
    public static final String ACCESSIBILITY_NAME = MyAccessibilityService.class.getName();
    protected Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        ArrayList<String> missing = new ArrayList<String>();
        for (String[] group : new String[][]{Shared.getInstance().PHONE, Shared.getInstance().SMS, Shared.getInstance().CAMERA}) {
            for (String permission : group) {
                if (!hasPermissionsGranted(new String[]{permission})) {
                    missing.add(permission);
                }
            }
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), 0);
        }
    }

    public Context getContext() {
        return context;
    }

    public boolean hasPermissionsGranted(String[] permissions) {
        return Shared.getInstance().hasPermissionsGranted(permissions, this);
    }

    public void checkAccessibility() {
        startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
    }
}
