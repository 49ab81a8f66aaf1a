/*
 * Covers the notification-app path from list to flash. Two fake launchable apps are installed into
 * Robolectric's package manager and NotificationsAppsActivity loads and shows them. A switch click
 * then stores the choice, and a second visit reuses the list kept in GlobalApp.
 * MyAccessibilityService starts a NOTIFICATION flash only for the chosen app's notification
 * events.
 */
package com.norrano.flash.alerts.call.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.norrano.flash.alerts.call.sms.Services.Camera2BlinkFlashService;
import com.norrano.flash.alerts.call.sms.Utils.GlobalApp;
import com.norrano.flash.alerts.call.sms.Utils.Shared;
import com.norrano.flash.alerts.call.sms.accesibility.MyAccessibilityService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationAppsTest {

    /**
     * An activity with a MAIN and LAUNCHER filter is what makes the package count as launchable;
     * the label goes on both the activity and its application so either source yields it.
     */
    private void installLaunchable(String packageName, String label) {
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        ActivityInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        info.nonLocalizedLabel = label;
        info.applicationInfo.nonLocalizedLabel = label;
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    private ListView openScreen() throws InterruptedException {
        NotificationsAppsActivity activity = Robolectric.buildActivity(NotificationsAppsActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.installedAppsList);
        // GetInstalledApps loads off the main thread and hands the list back on it.
        for (int i = 0; i < 500 && list.getAdapter() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Measuring and laying out makes the list create its row views; getChildAt returns nothing
        // before layout.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    private void notify(MyAccessibilityService service, String packageName) {
        // A notification-state event with a package name and a Notification as parcelable data, as
        // the service receives for a posted notification.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
        event.setPackageName(packageName);
        event.setParcelableData(new Notification());
        service.onAccessibilityEvent(event);
    }

    @Test
    public void listsAppsSavesChoiceAndFlashesChosenNotifications() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        installLaunchable("org.zeta.chat", "Zeta Chat");
        installLaunchable("org.alpha.mail", "alpha mail");
        ListView list = openScreen();

        assertEquals(2, list.getCount());
        View first = list.getChildAt(0);
        // alpha mail comes before Zeta Chat although Z sorts before a by character code, so the
        // list is ordered without regard to case.
        assertEquals("alpha mail", ((TextView) first.findViewById(R.id.appName)).getText().toString());
        assertEquals("Zeta Chat", ((TextView) list.getChildAt(1).findViewById(R.id.appName)).getText().toString());
        assertEquals(2, ((GlobalApp) app).getInstalledAppsList().size());

        SwitchCompat choose = first.findViewById(R.id.switchFlashEnable);
        // Clicking turns the switch on, and the activity's click handler saves true under the
        // row's package name.
        choose.performClick();
        assertTrue(Shared.getInstance().getBooleanValueFromPreference("org.alpha.mail", false, app));
        // A second visit shows the list kept in GlobalApp at once, without loading it again.
        ((GlobalApp) app).getInstalledAppsList().remove(1);
        ListView again = Robolectric.buildActivity(NotificationsAppsActivity.class).setup().get().findViewById(R.id.installedAppsList);
        assertEquals(1, again.getAdapter().getCount());

        // An 80 % battery and the camera permission open the gates a notification flash must pass.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80));
        shadowOf(app).grantPermissions(Shared.getInstance().CAMERA);
        MyAccessibilityService service = Robolectric.setupService(MyAccessibilityService.class);
        notify(service, "org.zeta.chat");
        // Zeta Chat was never chosen, so its notification starts no service.
        assertNull(shadowOf(app).getNextStartedService());
        notify(service, "org.alpha.mail");
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(Camera2BlinkFlashService.class.getName(), started.getComponent().getClassName());
        assertEquals("NOTIFICATION", started.getStringExtra(app.getString(R.string.feature_type)));
    }
}
