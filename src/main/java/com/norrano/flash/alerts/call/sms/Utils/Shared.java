/*
 * Eagerly created singleton through which the app reads and writes its settings, checks runtime
 * permissions and the accessibility setting, and starts or stops the flash services. All settings
 * live in one private preference file, so any component passing a Context sees the same values,
 * and writes use commit so they are stored before the call returns. Services are named by simple
 * class name and resolved inside the package of Camera2BlinkFlashService.
 */
package com.norrano.flash.alerts.call.sms.Utils;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import com.norrano.flash.alerts.call.sms.R;
import com.norrano.flash.alerts.call.sms.Services.Camera2BlinkFlashService;

/**
 * Eagerly created singleton for the settings store, the permission groups, the accessibility check
 * and starting or stopping the flash services.
 */
public class Shared {
    /**
     * Each permission group is an array so it can go straight to hasPermissionsGranted or to a
     * permission request.
     */
    public final String[] PHONE = {Manifest.permission.READ_PHONE_STATE};
    public final String[] SMS = {Manifest.permission.RECEIVE_SMS};
    public final String[] CAMERA = {Manifest.permission.CAMERA};

    /**
     * Built when the class loads, so getInstance never returns null.
     */
    private static Shared ourInstance = new Shared();

    public static Shared getInstance() {
        return ourInstance;
    }

    private Shared() {
    }

    /**
     * Every accessor reopens the same file by name; keys are chosen by callers and include app
     * package names.
     */
    private SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("FlashOnCall", Context.MODE_PRIVATE);
    }

    public boolean getBooleanValueFromPreference(String key, boolean defaultValue, Context context) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public int getIntValueFromPreference(String key, int defaultValue, Context context) {
        return getPreferences(context).getInt(key, defaultValue);
    }

    public void saveBooleanToPreferences(String key, boolean value, Context context) {
        // commit blocks until the write is done, so a read right after this call sees the new
        // value.
        getPreferences(context).edit().putBoolean(key, value).commit();
    }

    public void saveIntToPreferences(String key, int value, Context context) {
        getPreferences(context).edit().putInt(key, value).commit();
    }

    public boolean containsKey(String key, Context context) {
        return getPreferences(context).contains(key);
    }

    public boolean isNotMarshMallow() {
        // True below Android 6.0, where permissions are granted at install and not asked at
        // runtime.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    public boolean hasPermissionsGranted(String[] permissions, Context context) {
        // Fails on the first permission not granted; an empty array passes.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * serviceName is the simple class name of a service in the Services package; the feature goes
     * under the feature_type extra that the services read.
     */
    public void startFlashBlinkService(String feature, Context context, String serviceName) {
        // For example, serviceName Camera2BlinkFlashService with feature SMS gives an intent for
        // that class in the app's own package, with SMS under the feature_type extra.
        context.startService(serviceIntent(context, serviceName).putExtra(context.getString(R.string.feature_type), feature));
    }

    public void startFlashBlinkService(Context context, String serviceName, String feature) {
        startFlashBlinkService(feature, context, serviceName);
    }

    public void stopFlashBlinkService(Context context, String serviceName) {
        // The stop intent carries no extra, since stopService matches the service by its
        // component.
        context.stopService(serviceIntent(context, serviceName));
    }

    public void stopCamera2FlashBlinkService(Context context, String serviceName) {
        stopFlashBlinkService(context, serviceName);
    }

    private Intent serviceIntent(Context context, String serviceName) {
        // The package prefix is always added, so only classes in the Services package can be named
        // this way.
        return new Intent().setClassName(context, Camera2BlinkFlashService.class.getPackage().getName() + "." + serviceName);
    }

    /**
     * id is "package/class"; the system may store either the full or the short form of the class.
     */
    public boolean isAccessibilityEnabled(Context context, String id) {
        // The setting holds colon-separated flattened component names and is null when none has
        // been enabled.
        String enabled = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (enabled == null) {
            return false;
        }
        // unflattenFromString expands a class starting with a dot with the package, so
        // pkg/.accesibility.MyAccessibilityService and pkg/pkg.accesibility.MyAccessibilityService
        // compare equal.
        ComponentName wanted = ComponentName.unflattenFromString(id);
        for (String service : enabled.split(":")) {
            if (wanted.equals(ComponentName.unflattenFromString(service))) {
                return true;
            }
        }
        return false;
    }

    public void showAlertDialog(String message, Activity activity, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(android.R.string.ok, listener).show();
    }
}
