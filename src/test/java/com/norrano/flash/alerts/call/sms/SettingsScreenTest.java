/*
 * Drives the FOC_Settings screen under Robolectric and checks what each control stores or starts.
 * start builds the activity through its full setup and idles the main looper so work posted during
 * creation runs before any assertion. Settings are read back through Shared, mostly with a default
 * opposite to the expected value so an unsaved change fails. Test buttons are checked by the
 * Camera2BlinkFlashService intent they start and its feature_type extra. Other tests cover the
 * screen-off confirm dialog, the battery and timing dialogs, the accessibility gate before the app
 * list, store links, share, privacy and back.
 */
package com.norrano.flash.alerts.call.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norrano.flash.alerts.call.sms.Services.Camera2BlinkFlashService;
import com.norrano.flash.alerts.call.sms.Utils.GlobalApp;
import com.norrano.flash.alerts.call.sms.Utils.Shared;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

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
        // Only the silent setting is stored before launch; every other value shown comes from
        // defaults.
        Shared.getInstance().saveBooleanToPreferences(app().getString(R.string.pref_silent_key), true, app());
        // The launcher entry must be FOC_Settings, and the casts to GlobalApp in other tests
        // depend on the application class.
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
        // The default battery threshold of 15 shows as 15 %, and all three ad views are hidden.
        assertEquals("15 %", ((TextView) activity.findViewById(R.id.batteryPercentCount)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.adView_big).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.adView_big1).getVisibility());
        // The request lists phone, SMS and camera in the order of Shared's groups, since none is
        // granted here.
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECEIVE_SMS, Manifest.permission.CAMERA),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    public void alertModeSwitchesSaveWhenToggled() {
        FOC_Settings activity = start();
        // Pairs of switch id and preference key.
        int[][] switches = {{R.id.switch_normal, R.string.pref_normal_mode_key}, {R.id.switch_vibrate, R.string.pref_vibrate_key},
                {R.id.switch_silent, R.string.pref_silent_key}, {R.id.switch_sms, R.string.pref_sms_key}, {R.id.call_alerts, R.string.pref_call_mode_key}};
        for (int[] s : switches) {
            SwitchCompat view = activity.findViewById(s[0]);
            boolean was = view.isChecked();
            view.performClick();
            // The default is the old state, so the assertion passes only if the click saved the
            // new one.
            assertEquals(!was, pref(s[1], was));
        }
        // By now normal and call alerts are off, and an off switch's text takes colorPrimaryDark;
        // turning call alerts on again gives colorPrimary.
        int off = ContextCompat.getColor(activity, R.color.colorPrimaryDark);
        assertEquals(off, ((SwitchCompat) activity.findViewById(R.id.switch_normal)).getCurrentTextColor());
        assertEquals(off, ((SwitchCompat) activity.findViewById(R.id.call_alerts)).getCurrentTextColor());
        activity.findViewById(R.id.call_alerts).performClick();
        assertEquals(ContextCompat.getColor(activity, R.color.colorPrimary), ((SwitchCompat) activity.findViewById(R.id.call_alerts)).getCurrentTextColor());
    }

    @Test
    public void screenOffSwitchAsksToConfirm() {
        FOC_Settings activity = start();
        SwitchCompat screenOff = activity.findViewById(R.id.switch_screen_off);
        // Turning screen-off mode on opens a confirm dialog instead of saving at once; save_locked
        // stores true and leaves the switch on.
        screenOff.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.save_locked).performClick();
        assertTrue(pref(R.string.SCREEN_OFF_ON, false));
        assertTrue(screenOff.isChecked());

        // Turning it off saves false directly, with no dialog.
        screenOff.performClick();
        assertFalse(pref(R.string.SCREEN_OFF_ON, true));
        screenOff.performClick();
        dialog = ShadowDialog.getLatestDialog();
        // The cancel button closes the dialog, puts the switch back off and saves nothing.
        dialog.findViewById(R.id.locked_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(screenOff.isChecked());
        assertFalse(pref(R.string.SCREEN_OFF_ON, true));

        // Back cancels the dialog the same way.
        screenOff.performClick();
        ShadowDialog.getLatestDialog().cancel();
        // The cancel listener runs through the main looper, so it is idled before the switch is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screenOff.isChecked());
        assertFalse(pref(R.string.SCREEN_OFF_ON, true));
    }

    @Test
    public void batteryDialogSavesThreshold() {
        FOC_Settings activity = start();
        activity.findViewById(R.id.battery_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        SeekBar bar = dialog.findViewById(R.id.battery_threshdold_seekbar);
        // The bar starts at the default 15, and its progress is the percentage itself.
        assertEquals(15, bar.getProgress());
        // Moving the bar saves at once, before any dialog button, and updates both the dialog's
        // label and the screen's.
        bar.setProgress(40);
        assertEquals(40, Shared.getInstance().getIntValueFromPreference(app().getString(R.string.pref_battery_percent), 15, app()));
        assertEquals("40 %", ((TextView) dialog.findViewById(R.id.battery_threshdold_txt)).getText().toString());
        assertEquals("40 %", ((TextView) activity.findViewById(R.id.batteryPercentCount)).getText().toString());
    }

    private void assertStarted(String feature) {
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(Camera2BlinkFlashService.class.getName(), service.getComponent().getClassName());
        assertEquals(feature, service.getStringExtra(app().getString(R.string.feature_type)));
    }

    @Test
    public void callDialogSavesTimesAndRunsNonStopTest() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Shared.getInstance().SMS);
        FOC_Settings activity = start();
        activity.findViewById(R.id.call_setting_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        SharedPreferences timings = app().getSharedPreferences("FlashOnCall", Context.MODE_PRIVATE);
        ((SeekBar) dialog.findViewById(R.id.flash_on_time_seekbar)).setProgress(0);
        ((SeekBar) dialog.findViewById(R.id.flash_off_time_seekbar)).setProgress(7);
        // Progress 0 stores 50 ms rather than 0, and progress 7 stores 700.
        assertEquals(50, timings.getInt("mypref_on_time", 0));
        assertEquals(700, timings.getInt("mypref_off_time", 0));
        assertEquals("700 ms", ((TextView) dialog.findViewById(R.id.flash_off_time_num)).getText().toString());

        TextView test = dialog.findViewById(R.id.test_dialoug);
        // Start Test clears call-off and starts a NON_STOP flash; Stop Test sets call-off again.
        test.performClick();
        assertEquals("Stop Test", test.getText().toString());
        assertFalse(pref(R.string.pref_call_off_key, true));
        assertStarted("NON_STOP");
        test.performClick();
        assertEquals("Start Test", test.getText().toString());
        assertTrue(pref(R.string.pref_call_off_key, false));

        test.performClick();
        // Saving while a test runs brings the button back to Start Test with call-off set.
        dialog.findViewById(R.id.save_dialoug).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Start Test", test.getText().toString());
        assertTrue(pref(R.string.pref_call_off_key, false));
    }

    @Test
    public void smsDialogSavesSettingsAndTests() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Shared.getInstance().SMS);
        FOC_Settings activity = start();
        activity.findViewById(R.id.sms_setting_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        SharedPreferences timings = app().getSharedPreferences("FlashOnCall", Context.MODE_PRIVATE);
        ((SeekBar) dialog.findViewById(R.id.sms_on_time_seekbar)).setProgress(4);
        ((SeekBar) dialog.findViewById(R.id.sms_off_time_seekbar)).setProgress(0);
        ((SeekBar) dialog.findViewById(R.id.flash_times_sms_seekbr)).setProgress(4);
        // Progress 4 stores 400 ms, progress 0 stores 50 ms, and count progress 4 stores 5
        // flashes, so the count is progress plus one.
        assertEquals(400, timings.getInt("mypref_sms_on_time", 0));
        assertEquals(50, timings.getInt("mypref_sms_off_time", 0));
        assertEquals(5, Shared.getInstance().getIntValueFromPreference(app().getString(R.string.flash_per_sms_key), 0, app()));
        assertEquals("5 Time(s)", ((TextView) dialog.findViewById(R.id.flashtimes_txtview)).getText().toString());

        // The SMS test clears call-off and starts SMS_TEST; saving sets call-off again.
        dialog.findViewById(R.id.test_sms_dialoug).performClick();
        assertFalse(pref(R.string.pref_call_off_key, true));
        assertStarted("SMS_TEST");
        dialog.findViewById(R.id.save_sms_dialoug).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pref(R.string.pref_call_off_key, false));

        // Reopened, the count bar stands where the stored 5 was set.
        activity.findViewById(R.id.sms_setting_layout).performClick();
        // The stored 5 is shown as progress 4, the same plus-one mapping read backwards.
        assertEquals(4, ((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.flash_times_sms_seekbr)).getProgress());
        assertEquals(5, Shared.getInstance().getIntValueFromPreference(app().getString(R.string.flash_per_sms_key), 0, app()));
    }

    @Test
    public void notificationAppsOpensAfterAccessibilityIsOn() {
        ActivityController<FOC_Settings> controller = Robolectric.buildActivity(FOC_Settings.class).setup();
        FOC_Settings activity = controller.get();
        activity.findViewById(R.id.notificationApps).performClick();
        // With the service not enabled, the click opens the system accessibility settings instead
        // of the list.
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // The short .accesibility.MyAccessibilityService form matches once Shared expands it with
        // the package, and the other service ahead of it checks that each colon-separated entry is
        // tried.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "other.app/.Service:" + app().getPackageName() + "/.accesibility.MyAccessibilityService");
        // Pausing and resuming runs the resume-time check, which now opens the app list without a
        // click.
        controller.pause().resume();
        assertEquals(NotificationsAppsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.notificationApps).performClick();
        assertEquals(NotificationsAppsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storeLinksFallBackToTheWeb() {
        FOC_Settings activity = start();
        // With activity checking on, starting an intent that no installed activity handles fails,
        // so the screen must take its web fallback.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addDataScheme("http");
        web.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(new ComponentName("web.browser", "web.browser.Main"));
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(new ComponentName("web.browser", "web.browser.Main"), web);
        // Only a browser handles http links here, so rating and more apps both open web store
        // pages.
        activity.findViewById(R.id.rateus).performClick();
        assertEquals("http://play.google.com/store/apps/details?id=" + app().getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.moreapps).performClick();
        assertEquals("http://play.google.com/store/apps/search?q=pub:Example Publisher", shadowOf(activity).getNextStartedActivity().getDataString());

        IntentFilter store = new IntentFilter(Intent.ACTION_VIEW);
        store.addDataScheme("market");
        store.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(new ComponentName("app.store", "app.store.Main"));
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(new ComponentName("app.store", "app.store.Main"), store);
        // Once a market-scheme handler exists, rating opens the market link instead.
        activity.findViewById(R.id.rateus).performClick();
        assertEquals("market://details?id=" + app().getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void shareAndPrivacyAndBack() throws Exception {
        FOC_Settings activity = start();
        activity.findViewById(R.id.share).performClick();
        // Share goes through a chooser wrapping a SEND intent whose text ends with the app's store
        // details link.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + app().getPackageName()));

        activity.findViewById(R.id.privacy).performClick();
        android.support.v7.app.AlertDialog privacy = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        Button close = privacy.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Close", close.getText().toString());
        // Close dismisses the privacy dialog once the main looper runs.
        close.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(privacy.isShowing());

        // Back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
