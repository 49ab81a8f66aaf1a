/*
 * Turns phone-state broadcasts into starting and stopping the flash-blink service. On ringing,
 * with the power and call-mode preferences on and the battery check passed, isAudioEnable and
 * RingingMode decide from lock state and ringer mode whether to flash. It then starts the legacy
 * camera service or, after a permission check, the Camera2 service. On idle or off-hook it clears
 * the call status, sets the call-off preference to true and stops the service. While
 * isInsideTimeWindow is true, any broadcast only stops the service.
 */
package com.norrano.flash.alerts.call.sms.broadcast;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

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
import java.util.List;

public class CallReceiverBroadcast extends BroadcastReceiver {

    /**
     * Stored first in onReceive because RingingMode takes no context and reads this field.
     */
    Context mContext;
    Date dateObjCurrent, dateObjFrom, dateObjTo;
    SimpleDateFormat currentFormatTime;
    /**
     * Preferences file from which TimeComparison reads TIME_FROM and TIME_TO; assigned in
     * onReceive, so TimeComparison only works after that.
     */
    private SharedPreferences sharedPreferences;
    private String completeCurrentDate;
    private SimpleDateFormat myFormatDate;
    private String formattedTime;
    private boolean isInsideTimeWindow = false;
    private List<ActivityManager.RunningServiceInfo> serviceInfos;
    private final String TAG = "PHONE STATE";

    @Override
    public void onReceive(final Context context, Intent intent) {
        mContext = context;
        sharedPreferences = context.getSharedPreferences("FlashOnCall", Context.MODE_PRIVATE);
        // If the intent lacks this extra, state is null and the equals calls throw
        // NullPointerException, which the catch absorbs so nothing starts or stops.
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (!isInsideTimeWindow) {
            try {
                boolean isPowerEnabled = Shared.getInstance().getBooleanValueFromPreference(context.getString(R.string.pref_power_key), true, context);
                boolean isCallModeEnabled = Shared.getInstance().getBooleanValueFromPreference(context.getString(R.string.pref_call_mode_key), true, context);
                // Both preferences default to true when never saved; the battery check runs only
                // when both are on.
                if (isPowerEnabled && isCallModeEnabled && AppDefaultValues.getInstance().isBatteryAvailable(context)) {
                    if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                        Log.e(TAG, "Ringing");
                        if (getCallStatus(context)) {
                            setCallStatus(true, context);
                        }
                        // isAudioEnable is false only when the device is unlocked and the screen
                        // preference is on. RingingMode then writes false to the call-off
                        // preference whenever it allows flashing.
                        if (isAudioEnable(context) && RingingMode()) {
                            if (Shared.getInstance().isNotMarshMallow()) {
                                Shared.getInstance().startFlashBlinkService(Feature.CALL.name(), context, CameraBlinkFlashServices.class.getSimpleName());
                            } else {
                                // From Marshmallow on, the Camera2 service starts only when
                                // hasPermissionsGranted reports the PHONE set granted; otherwise
                                // the ring passes without a flash.
                                if (Shared.getInstance().hasPermissionsGranted(Shared.getInstance().PHONE, context)) {
                                    Shared.getInstance().startFlashBlinkService(context, Camera2BlinkFlashService.class.getSimpleName(), Feature.CALL.name());

                                }
                            }
                        }
                    } else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE) || state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                        if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                            Log.e(TAG, "IDLE");
                        } else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                            Log.e(TAG, "OFF HOOK");
                        }
                        // Idle and off-hook both end the alert by restoring the call-off
                        // preference that RingingMode cleared. The stop call matches the API
                        // level: the legacy service below 23, Camera2 from 23 on.
                        setCallStatus(false, context);
                        Shared.getInstance().saveBooleanToPreferences(context.getString(R.string.pref_call_off_key), true, context);
                        if (Build.VERSION.SDK_INT < 23) {
                            Shared.getInstance().stopFlashBlinkService(context, CameraBlinkFlashServices.class.getSimpleName());
                        } else {
                            Shared.getInstance().stopCamera2FlashBlinkService(context, Camera2BlinkFlashService.class.getSimpleName());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // With the flag set, every phone state, ringing included, gets the same stop sequence
            // as idle and off-hook.
            try {
                setCallStatus(false, context);
                Shared.getInstance().saveBooleanToPreferences(context.getString(R.string.pref_call_off_key), true, context);
                if (Build.VERSION.SDK_INT < 23) {
                    Shared.getInstance().stopFlashBlinkService(context, CameraBlinkFlashServices.class.getSimpleName());
                } else {
                    Shared.getInstance().stopCamera2FlashBlinkService(context, Camera2BlinkFlashService.class.getSimpleName());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Sets the flag true while the current time is inside the From-To window. Parsing "hh:mm
     * a" gives times on a single day, so only time of day is compared. With From 10:00 PM and To
     * 6:00 AM, 8:00 AM gives -840 and -120 minutes, both negative, so the flag is false. 11:00 PM
     * gives +60, so the flag is true.
     */
    private void TimeComparison() {
        try {
            Calendar c = Calendar.getInstance();
            // The current time is printed to the minute and parsed back with the stored pattern,
            // so all three dates fall on one day and differences are whole minutes; 11:00 PM minus
            // 10:00 PM gives 3600000 ms, 60 minutes.
            currentFormatTime = new SimpleDateFormat("h:mm a");
            formattedTime = currentFormatTime.format(c.getTime());

            SimpleDateFormat formatTime = new SimpleDateFormat("hh:mm a");
            // A stored value not matching "hh:mm a" makes parse throw ParseException, so the flag
            // keeps its previous value.
            dateObjFrom = formatTime.parse(sharedPreferences.getString("TIME_FROM", ""));
            dateObjTo = formatTime.parse(sharedPreferences.getString("TIME_TO", ""));
            dateObjCurrent = formatTime.parse(formattedTime);

            long diffFromCurrent = dateObjCurrent.getTime() - dateObjFrom.getTime();
            long diffToCurrent = dateObjTo.getTime() - dateObjCurrent.getTime();


            int diffFromCurrentMinutes = (int) (diffFromCurrent / (60 * 1000));
            System.out.println("Difference: " + "From Current: " + diffFromCurrentMinutes);

            int diffToCurrentMinutes = (int) (diffToCurrent / (60 * 1000));

            // A window past midnight (From after To) is left only when the time is both before
            // From and after To; any other window when it is before From or after To.
            if (dateObjFrom.after(dateObjTo) ? diffFromCurrentMinutes < 0 && diffToCurrentMinutes < 0 : diffFromCurrentMinutes < 0 || diffToCurrentMinutes < 0) {
                isInsideTimeWindow = false;
            } else {
                isInsideTimeWindow = true;
            }


        } catch (ParseException e) {
            e.printStackTrace();
        }
    }


    private boolean getCallStatus(Context context) {
        // False when never saved; setCallStatus writes the same key.
        return Shared.getInstance().getBooleanValueFromPreference(context.getString(R.string.pref_call_status_key), false, context);
    }

    private void setCallStatus(boolean status, Context context) {
        Shared.getInstance().saveBooleanToPreferences(context.getString(R.string.pref_call_status_key), status, context);
    }

    private boolean isAudioEnable(Context context) {
        boolean isScreenOnOffEnabled = Shared.getInstance().getBooleanValueFromPreference(context.getString(R.string.SCREEN_OFF_ON), false, context);
        KeyguardManager myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // Returns false only when the keyguard isn't restricting input and the screen preference
        // is on. RingingMode's return value doesn't change the result here; only its possible
        // write to the call-off preference takes effect.
        if (myKM.inKeyguardRestrictedInputMode()) {
            // it is locked
            RingingMode();
        } else {
            // it is not locked
            if (isScreenOnOffEnabled) {
                return false;
            }
            RingingMode();
        }
        return true;
    }

    //this function is used for ringing another feature enable and disable based on silent normal and vibrate mode
    private boolean RingingMode() {
        AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // Silent mode allows flashing only if its preference was saved as true, since it defaults
        // to false; vibrate and normal default to true. An enabled mode writes false to the
        // call-off preference and returns true; a disabled mode or any other ringer value returns
        // false.
        switch (am.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                if (Shared.getInstance().getBooleanValueFromPreference(mContext.getString(R.string.pref_silent_key), false, mContext)) {
                    Shared.getInstance().saveBooleanToPreferences(mContext.getString(R.string.pref_call_off_key), false, mContext);
                    return true;
                }
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                if (Shared.getInstance().getBooleanValueFromPreference(mContext.getString(R.string.pref_vibrate_key), true, mContext)) {
                    Shared.getInstance().saveBooleanToPreferences(mContext.getString(R.string.pref_call_off_key), false, mContext);
                    return true;
                }
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                if (Shared.getInstance().getBooleanValueFromPreference(mContext.getString(R.string.pref_normal_mode_key), true, mContext)) {
                    Shared.getInstance().saveBooleanToPreferences(mContext.getString(R.string.pref_call_off_key), false, mContext);
                    return true;
                }
                break;
        }
        return false;
    }
}
