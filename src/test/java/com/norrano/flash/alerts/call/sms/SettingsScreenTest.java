package com.norrano.flash.alerts.call.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import com.norrano.flash.alerts.call.sms.Utils.GlobalApp;
import com.norrano.flash.alerts.call.sms.Utils.Shared;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    private Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private boolean pref(int key, boolean def) {
        return Shared.getInstance().getBooleanValueFromPreference(app().getString(key), def, app());
    }

    private FOC_Settings start() {
        FOC_Settings activity = Robolectric.buildActivity(FOC_Settings.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void startsOnSettingsScreenWithStoredValues() {
        Shared.getInstance().saveBooleanToPreferences(app().getString(R.string.pref_silent_key), true, app());
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertEquals(FOC_Settings.class.getName(), launch.getComponent().getClassName());
        assertTrue(app() instanceof GlobalApp);

        FOC_Settings activity = start();
        assertTrue(((SwitchCompat) activity.findViewById(R.id.switch_normal)).isChecked());
        assertTrue(((SwitchCompat) activity.findViewById(R.id.switch_vibrate)).isChecked());
        assertTrue(((SwitchCompat) activity.findViewById(R.id.switch_silent)).isChecked());
        assertTrue(((SwitchCompat) activity.findViewById(R.id.switch_sms)).isChecked());
        assertTrue(((SwitchCompat) activity.findViewById(R.id.call_alerts)).isChecked());
        assertFalse(((SwitchCompat) activity.findViewById(R.id.switch_screen_off)).isChecked());
        assertEquals("15 %", ((TextView) activity.findViewById(R.id.batteryPercentCount)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.adView_big).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.adView_big1).getVisibility());
    }
}
