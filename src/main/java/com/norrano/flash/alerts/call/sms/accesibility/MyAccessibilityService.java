/*
 * Receives notification-state accessibility events and starts a camera flash-blink service when a
 * chain of stored settings and device conditions all pass. Events from the framework and system UI
 * are dropped. Each posting package must also be enabled by its own preference, and the master,
 * SMS and notification-app toggles must be on. The current ringer mode must also be allowed, the
 * battery must be above its threshold, the event must carry a Notification, and the lock check
 * must pass. Before Marshmallow the legacy camera service runs; from Marshmallow on, the Camera2
 * service runs only once camera permission is granted.
 */
package com.norrano.flash.alerts.call.sms.accesibility;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.KeyguardManager;
import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.media.AudioManager;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Toast;

import com.norrano.flash.alerts.call.sms.R;
import com.norrano.flash.alerts.call.sms.Services.Camera2BlinkFlashService;
import com.norrano.flash.alerts.call.sms.Services.CameraBlinkFlashServices;
import com.norrano.flash.alerts.call.sms.Utils.AppDefaultValues;
import com.norrano.flash.alerts.call.sms.Utils.Feature;
import com.norrano.flash.alerts.call.sms.Utils.Shared;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MyAccessibilityService extends AccessibilityService {
    Runnable flashBlinkRunnable;
    private final String SYSTEM_UI_PACKAGE = "com.android.systemui";
    private SharedPreferences.Editor prefEditor;
    private SharedPreferences sharedPreferences;
    private SimpleDateFormat myFormatDate;
    private Camera.Parameters params;
    private boolean isLightOn;
    private int flashSleep;
    private int flashCount;
    Date dateObjCurrent, dateObjFrom, dateObjTo;
    Context mContext;
    SimpleDateFormat currentFormatTime;
    Toast toast;
    private String formattedTime;
    private static Camera cam;
    private final String ANDROID_PACKAGE = "android";
    private final String TAG = MyAccessibilityService.class.getSimpleName();
    int matchingIndex = -1;
    /**
     * When true, it suppresses all flashing; only TimeComparison writes it.
     */
    private boolean isInsideTimeWindow = false;

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        int eventType = event.getEventType();

        // The value is cast from CharSequence, and a null package name would throw at the equals
        // calls just below.
        String packageName = (String) event.getPackageName();

        if (packageName.equals(ANDROID_PACKAGE) || packageName.equals(SYSTEM_UI_PACKAGE))
            return;

        // Refreshed on every event; TimeComparison reads TIME_FROM and TIME_TO through this field.
        sharedPreferences = getApplicationContext().getSharedPreferences("FlashOnCall", Context.MODE_PRIVATE);

        boolean permissionPackage = Shared.getInstance().getBooleanValueFromPreference(packageName, false, getApplicationContext());
        // Besides the per-package flag, all three toggles default to true when never saved.
        boolean notificationEnabled = Shared.getInstance().getBooleanValueFromPreference(getString(R.string.pref_power_key), true, getApplicationContext());
        boolean smsEnabled = Shared.getInstance().getBooleanValueFromPreference(getString(R.string.pref_sms_key), true, getApplicationContext());
        boolean notificationAppsEnabled = Shared.getInstance().getBooleanValueFromPreference(getString(R.string.pref_notification_apps_status), true, getApplicationContext());

        // Each nested condition must hold; the first one that fails ends handling silently,
        // without logging.
        if (!isInsideTimeWindow && notificationEnabled && permissionPackage) {
            if (RingingMode(getApplicationContext())) {
                if (smsEnabled) {
                    if (notificationAppsEnabled) {
                        if (AppDefaultValues.getInstance().isBatteryAvailable(getApplicationContext())) {
                            if (event.getParcelableData() instanceof Notification) {
                                if (isDeviceLocked(getApplicationContext())) {
                                    // Checks only that the key exists, whereas permissionPackage
                                    // above already required its value to be true.
                                    if (Shared.getInstance().containsKey(packageName, getApplicationContext())) {
                                        if (eventType == AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED) {
                                            Log.e("Package Found", packageName);
                                            if (Shared.getInstance().isNotMarshMallow()) {
                                                Shared.getInstance().startFlashBlinkService(Feature.NOTIFICATION.name(), getApplicationContext(), CameraBlinkFlashServices.class.getSimpleName());
                                            } else
                                                processCamera2(getApplicationContext());
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Reads the allow flag for the current ringer mode, defaulting to true. When the mode is
     * allowed, it also saves false under pref_call_off_key as a side effect. Any unlisted ringer
     * mode returns false.
     */
    private Boolean RingingMode(Context mContext) {
        boolean silentStatusEnabled;
        boolean vibrateStatusEnabled;
        AudioManager am = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        switch (am.getRingerMode()) {

            case AudioManager.RINGER_MODE_VIBRATE:
                vibrateStatusEnabled = Shared.getInstance().getBooleanValueFromPreference(getApplicationContext().getString(R.string.pref_vibrate_key), true, getApplicationContext());
                if (vibrateStatusEnabled) {
                    Shared.getInstance().saveBooleanToPreferences(getApplicationContext().getString(R.string.pref_call_off_key), false, getApplicationContext());
                    return true;
                } else {
                    return false;
                }
            case AudioManager.RINGER_MODE_SILENT:
                silentStatusEnabled = Shared.getInstance().getBooleanValueFromPreference(getApplicationContext().getString(R.string.pref_silent_key), true, getApplicationContext());
                if (silentStatusEnabled) {
                    Shared.getInstance().saveBooleanToPreferences(getApplicationContext().getString(R.string.pref_call_off_key), false, getApplicationContext());
                    return true;

                } else {
                    return false;
                }


            case AudioManager.RINGER_MODE_NORMAL:
                boolean normalPermissionEnabled = Shared.getInstance().getBooleanValueFromPreference(getApplicationContext().getString(R.string.pref_normal_mode_key), true, getApplicationContext());
                if (normalPermissionEnabled) {
                    Shared.getInstance().saveBooleanToPreferences(getApplicationContext().getString(R.string.pref_call_off_key), false, getApplicationContext());
                    return true;
                } else {
                    return false;
                }

        }
        return false;
    }


    @Override
    public void onInterrupt() {

    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        // Only notification events are delivered, and notificationTimeout batches events of the
        // same type to at most one per 100 ms.
        info.eventTypes = AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED;
        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_ALL_MASK;
        info.notificationTimeout = 100;
        setServiceInfo(info);
    }

    // Starts the Camera2 flash service for notifications on Android M and above
    private void processCamera2(Context context) {
        // Without camera permission, it does nothing and does not ask for the permission.
        if (Shared.getInstance().hasPermissionsGranted(Shared.getInstance().CAMERA, context))
            Shared.getInstance().startFlashBlinkService(context, Camera2BlinkFlashService.class.getSimpleName(), Feature.NOTIFICATION.name());
    }

    /**
     * Sets isInsideTimeWindow from the stored TIME_FROM and TIME_TO window. A parse failure
     * leaves the flag unchanged.
     */
    private void TimeComparison() {
        try {
            Calendar c = Calendar.getInstance();
            // The current time is formatted with "h:mm a" and reparsed with "hh:mm a". Because all
            // three times share one pattern, they land on the same base date, so their differences
            // are pure time of day.
            currentFormatTime = new SimpleDateFormat("h:mm a");
            formattedTime = currentFormatTime.format(c.getTime());
            SimpleDateFormat format = new SimpleDateFormat("hh:mm a");

            dateObjFrom = format.parse(sharedPreferences.getString("TIME_FROM", ""));

            dateObjTo = format.parse(sharedPreferences.getString("TIME_TO", ""));

            dateObjCurrent = format.parse(formattedTime);

            long diffFromCurrent = dateObjCurrent.getTime() - dateObjFrom.getTime();

            long diffToCurrent = dateObjTo.getTime() - dateObjCurrent.getTime();

            int diffFromCurrentMinutes = (int) (diffFromCurrent / 60000L);

            System.out.println("Difference: From Current: " + diffFromCurrentMinutes);

            // Example: from 10:00 PM, to 6:00 AM, now 11:30 PM gives diffFrom = 90 and diffTo =
            // -1050. The window crosses midnight, so both would need to be negative; only one is,
            // so the flag becomes true.
            int diffToCurrentMinutes = (int) (diffToCurrent / 60000L);

            // The flag stays false only when the current time is outside the window: both before
            // the start and after the end for a window past midnight (start after end), either
            // for any other.
            if (dateObjFrom.after(dateObjTo) ? diffFromCurrentMinutes < 0 && diffToCurrentMinutes < 0 : diffFromCurrentMinutes < 0 || diffToCurrentMinutes < 0) {
                isInsideTimeWindow = false;
            } else {
                isInsideTimeWindow = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when the keyguard restricts input, or whenever SCREEN_OFF_ON is false, which is
     * its default. With the default setting the check always passes; with it on, flashing happens
     * only while the keyguard is showing.
     */
    private boolean
    isDeviceLocked(Context context) {
        boolean isLocked = false;
        boolean isScreenOnOffEnabled = Shared.getInstance().getBooleanValueFromPreference(context.getString(R.string.SCREEN_OFF_ON), false, context);
        // First we check the locked state
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);

        boolean inKeyguardRestrictedInputMode = keyguardManager.inKeyguardRestrictedInputMode();

        if (inKeyguardRestrictedInputMode || !isScreenOnOffEnabled) {
            isLocked = true;
        } else {
            isLocked = false;
        }
        return isLocked;
    }

    /**
     * Returns the stored allow flag for the current ringer mode. Vibrate mode reads
     * pref_silent_key with a default of true, silent mode reads the same key with a default of
     * false, and any other mode gives false.
     */
    private boolean isAudioEnable(Context mContext) {

        boolean audioEnable = false;
        AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        switch (am.getRingerMode()) {
            case AudioManager.RINGER_MODE_NORMAL:
                audioEnable = Shared.getInstance().getBooleanValueFromPreference(mContext.getString(R.string.pref_normal_mode_key), true, mContext);
                break;
            case AudioManager.RINGER_MODE_SILENT:
                audioEnable = Shared.getInstance().getBooleanValueFromPreference(mContext.getString(R.string.pref_silent_key), false, mContext);
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                audioEnable = Shared.getInstance().getBooleanValueFromPreference(mContext.getString(R.string.pref_silent_key), true, mContext);
                break;
            default:
                break;
        }
        return audioEnable;
    }
}
