/*
 * Sends phone-state, SMS and battery broadcasts to the application under Robolectric and checks
 * which feature, if any, reaches Camera2BlinkFlashService. Each send is followed by
 * startedFeature, which runs the main looper so the receivers act, then takes the next
 * started-service intent and returns its feature_type extra, or null when nothing started.
 * Settings are switched through Shared in the same preference store the app reads. Each test
 * closes one gate at a time and reopens it, so every assertion sees only the gate just changed.
 */
package com.norrano.flash.alerts.call.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Telephony;
import android.telephony.TelephonyManager;

import com.norrano.flash.alerts.call.sms.Services.Camera2BlinkFlashService;
import com.norrano.flash.alerts.call.sms.Utils.AppDefaultValues;
import com.norrano.flash.alerts.call.sms.Utils.Shared;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class BroadcastsTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Shared.getInstance().PHONE);
        shadowOf(app).grantPermissions(Shared.getInstance().SMS);
        // A sticky 80 % level keeps the battery gate open unless a test lowers it.
        battery(80);
    }

    private void battery(int level) {
        // Sticky, so code that reads the last battery state later still gets this level.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level));
    }

    private void save(int key, boolean value) {
        Shared.getInstance().saveBooleanToPreferences(app.getString(key), value, app);
    }

    private String phoneState(String state) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
        return startedFeature();
    }

    private String sms() {
        app.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));
        return startedFeature();
    }

    private String startedFeature() {
        // Receivers run on the main looper, so it must be idled before checking for a started
        // service.
        shadowOf(Looper.getMainLooper()).idle();
        // Each read takes the intent off the queue, so a later call sees only services started
        // after it.
        Intent started = shadowOf(app).getNextStartedService();
        if (started == null) {
            return null;
        }
        assertEquals(Camera2BlinkFlashService.class.getName(), started.getComponent().getClassName());
        return started.getStringExtra(app.getString(R.string.feature_type));
    }

    @Test
    public void ringingStartsCallFlashAndIdleStopsIt() {
        save(R.string.pref_call_off_key, true);
        assertEquals("CALL", phoneState(TelephonyManager.EXTRA_STATE_RINGING));
        // The default passed is true, so this passes only if ringing wrote false.
        assertFalse(Shared.getInstance().getBooleanValueFromPreference(app.getString(R.string.pref_call_off_key), true, app));

        // Idle starts nothing, writes call-off back to true and stops the service.
        assertNull(phoneState(TelephonyManager.EXTRA_STATE_IDLE));
        assertTrue(Shared.getInstance().getBooleanValueFromPreference(app.getString(R.string.pref_call_off_key), false, app));
        assertEquals(Camera2BlinkFlashService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void callFlashFollowsSettings() {
        save(R.string.pref_call_mode_key, false);
        // Call flashing off, then screen-off mode on, then a silent ringer without the silent
        // setting: each of these alone holds the flash back.
        assertNull(phoneState(TelephonyManager.EXTRA_STATE_RINGING));
        save(R.string.pref_call_mode_key, true);

        save(R.string.SCREEN_OFF_ON, true);
        assertNull(phoneState(TelephonyManager.EXTRA_STATE_RINGING));
        save(R.string.SCREEN_OFF_ON, false);

        // Silent mode flashes for calls only when the user turned it on.
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        assertNull(phoneState(TelephonyManager.EXTRA_STATE_RINGING));
        save(R.string.pref_silent_key, true);
        assertEquals("CALL", phoneState(TelephonyManager.EXTRA_STATE_RINGING));

        // Against the default threshold of 15, a 15 % level is not above it, so ringing flashes
        // nothing.
        battery(15);
        assertNull(phoneState(TelephonyManager.EXTRA_STATE_RINGING));
    }

    @Test
    public void smsStartsSmsFlashWhenAllowed() {
        assertEquals("SMS", sms());
        save(R.string.pref_sms_key, false);
        assertNull(sms());
        save(R.string.pref_sms_key, true);
        // With SMS allowed again, turning normal mode off still holds the SMS flash back.
        save(R.string.pref_normal_mode_key, false);
        assertNull(sms());
    }

    private void window(String from, String to) {
        // Writes the raw window keys in the 12-hour hh:mm AM/PM text form.
        app.getSharedPreferences("FlashOnCall", Context.MODE_PRIVATE).edit().putString("TIME_FROM", from).putString("TIME_TO", to).commit();
    }

    @Test
    public void smsScheduleHoldsTheFlashOnlyInsideItsWindow() {
        save(R.string.pref_timer_switch_key, true);
        // The windows are picked from the current hour so the test holds at any time of day. At
        // 09:00, 01:00 PM to 11:00 PM leaves now outside and the SMS flashes, 12:00 AM to 11:59 AM
        // contains now and holds it back, and 11:00 PM to 11:59 AM wraps past midnight and still
        // contains now. At 15:00 the afternoon forms work the same way.
        boolean morning = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 12;
        window(morning ? "01:00 PM" : "01:00 AM", morning ? "11:00 PM" : "11:00 AM");
        assertEquals("SMS", sms());
        window(morning ? "12:00 AM" : "12:00 PM", morning ? "11:59 AM" : "11:59 PM");
        assertNull(sms());
        // A window past midnight holds the hours on both sides of it.
        window(morning ? "11:00 PM" : "12:00 PM", morning ? "11:59 AM" : "01:00 AM");
        assertNull(sms());
    }

    @Test
    public void batteryMustBeAboveThreshold() {
        // The level must be strictly above the threshold: 16 passes and 15 fails against the
        // default 15, and a stored threshold of 10 lets 15 pass.
        battery(16);
        assertTrue(AppDefaultValues.getInstance().isBatteryAvailable(app));
        battery(15);
        assertFalse(AppDefaultValues.getInstance().isBatteryAvailable(app));
        Shared.getInstance().saveIntToPreferences(app.getString(R.string.pref_battery_percent), 10, app);
        assertTrue(AppDefaultValues.getInstance().isBatteryAvailable(app));
    }
}
