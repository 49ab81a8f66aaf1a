/*
 * Holds the default flash counts, timings and battery threshold on one eagerly created instance,
 * and decides whether the battery is charged enough to flash. The battery level comes from the
 * sticky battery broadcast and is compared against a threshold stored in preferences, which
 * defaults to FLASH_PERCENT.
 */
package com.norrano.flash.alerts.call.sms.Utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.norrano.flash.alerts.call.sms.R;

public class AppDefaultValues {
    public final int FLASH_CALL_COUNT=350;//350
    public final int FLASH_SMS_COUNT=3;//3
    public final int FLASH_TEST_COUNT=3;//3
    public final int FLASH_NON_STOP_TEST_COUNT=350;//350
    public final int FLASH_SLEEP=50;//50
    public final int FLASH_PERCENT=15;//15
    public final int FLASH_ON_TIME=1550;//1550
    public final int FLASH_OFF_TIME=250;//250

    /**
     * Created when the class loads, so getInstance never returns null and all callers share these
     * constants.
     */
    private static AppDefaultValues ourInstance = new AppDefaultValues();

    public static AppDefaultValues getInstance() {
        return ourInstance;
    }

    private AppDefaultValues() {
    }
    public int getBatteryPercentage(Context context) {
        try {
            // Passing a null receiver registers nothing and only returns the last sticky battery
            // broadcast, or null if there is none.
            Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (batteryIntent != null) {
                return batteryIntent.getIntExtra("level", -1);
            }
            // When the broadcast is missing, this returns the stored threshold itself, so
            // isBatteryAvailable then compares the threshold with itself and returns false.
            return Shared.getInstance().getIntValueFromPreference(context.getString(R.string.pref_battery_percent), FLASH_PERCENT, context);
        }catch (NullPointerException e){
            return Shared.getInstance().getIntValueFromPreference(context.getString(R.string.pref_battery_percent), FLASH_PERCENT, context);
        }
    }
    public boolean isBatteryAvailable(Context context) {
        int batteryPercentage = Shared.getInstance().getIntValueFromPreference(context.getString(R.string.pref_battery_percent), AppDefaultValues.getInstance().FLASH_PERCENT, context);
        // Strictly greater, so a level of 15 against a threshold of 15 blocks flashing.
        return getBatteryPercentage(context) > batteryPercentage;
    }
}
