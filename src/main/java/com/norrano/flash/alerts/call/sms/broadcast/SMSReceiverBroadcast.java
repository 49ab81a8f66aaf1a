/*
 * Turns incoming-SMS broadcasts into starting the flash-blink service. onReceive reads the power,
 * SMS and schedule preferences, all defaulting to true. With the schedule on, TimeComparison sets
 * isInsideTimeWindow from the stored From and To times; otherwise the flag is cleared. Flashing
 * starts only outside the window and when the screen, ringer-mode and battery checks pass. It uses
 * the legacy camera service or, from Marshmallow on, the Camera2 service after a permission check;
 * nothing here stops the service.
 */
package com.norrano.flash.alerts.call.sms.broadcast;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;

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

public class SMSReceiverBroadcast extends BroadcastReceiver {

    /**
     * Set first in onReceive because RingingMode reads this field.
     */
    Context mContext;
    SimpleDateFormat currentFormatTime;
    Date dateObjCurrent, dateObjFrom, dateObjTo;
    /**
     * Must be assigned before TimeComparison runs, since it reads TIME_FROM and TIME_TO from here.
     */
    private SharedPreferences sharedPreferences;
    private String formattedTime;
    /**
     * Starts false and is left unchanged when TimeComparison fails to parse, so a fresh receiver
     * then flashes as if outside the window.
     */
    private boolean isInsideTimeWindow = false;
    private SharedPreferences.Editor prefEditor;
    private SimpleDateFormat myFormatDate;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        sharedPreferences = context.getSharedPreferences("FlashOnCall", Context.MODE_PRIVATE);
        boolean isPowerEnabled = Shared.getInstance().getBooleanValueFromPreference(context.getString(R.string.pref_power_key), true, context);
        boolean isSMSModeEnabled = Shared.getInstance().getBooleanValueFromPreference(context.getString(R.string.pref_sms_key), true, context);
        boolean isScheduleOn = Shared.getInstance().getBooleanValueFromPreference(context.getString(R.string.pref_timer_switch_key), true, context);
        if (isScheduleOn) {
            TimeComparison();
        } else {
            isInsideTimeWindow = false;
        }
        // && short-circuits, so RingingMode and its preference write run only after the flag,
        // power, SMS and screen checks pass. The battery check comes last.
        if (!isInsideTimeWindow && isPowerEnabled && isSMSModeEnabled && isAudioEnable(context) && RingingMode(context)
                && AppDefaultValues.getInstance().isBatteryAvailable(context)) {
            // Only the service start is guarded; an exception from the preference reads or checks
            // above reaches the caller.
            try {
                if (Shared.getInstance().isNotMarshMallow()) {
                    Shared.getInstance().startFlashBlinkService(Feature.SMS.name(), context, CameraBlinkFlashServices.class.getSimpleName());
                } else {
                    processCamera2(context);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * True when the device is locked or the screen preference, default false, is off, so with
     * nothing saved it always allows flashing.
     */
    private boolean isAudioEnable(Context context) {
        boolean isScreenOnOffEnabled = Shared.getInstance().getBooleanValueFromPreference(context.getString(R.string.SCREEN_OFF_ON), false, context);
        KeyguardManager myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return myKM.inKeyguardRestrictedInputMode() || !isScreenOnOffEnabled;
    }

    //this function is used for ringing another feature enable and disable based on silent normal and vibrate mode
    private Boolean RingingMode(Context context) {
        AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // Here silent mode defaults to true, so all three modes allow flashing until turned off.
        // An enabled mode writes false to the call-off preference and returns true; any other case
        // returns false.
        switch (am.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                if (Shared.getInstance().getBooleanValueFromPreference(mContext.getString(R.string.pref_silent_key), true, mContext)) {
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

    private void processCamera2(Context context) {
        // Without the SMS permissions reported granted, the message passes with no flash and no
        // error.
        if (Shared.getInstance().hasPermissionsGranted(Shared.getInstance().SMS, context)) {
            Shared.getInstance().startFlashBlinkService(context, Camera2BlinkFlashService.class.getSimpleName(), Feature.SMS.name());
        }

    }

    /**
     * Same window rule as the call receiver: the flag is false only when the current time is
     * outside the From-To window. With From 9:00 AM and To 5:00 PM, 8:00 AM gives -60 and +540, so
     * the flag is false.
     */
    private void TimeComparison() {
        try {
            Calendar c = Calendar.getInstance();
            currentFormatTime = new SimpleDateFormat("h:mm a");
            // Parsing the minute-precision current time back with the stored pattern puts all
            // three dates on one day, so differences are whole minutes; 5:00 PM minus 8:00 AM
            // gives 540.
            formattedTime = currentFormatTime.format(c.getTime());

            SimpleDateFormat formatTime = new SimpleDateFormat("hh:mm a");
            // Stored strings not matching "hh:mm a" make parse throw ParseException, caught below
            // with the flag unchanged.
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


}
