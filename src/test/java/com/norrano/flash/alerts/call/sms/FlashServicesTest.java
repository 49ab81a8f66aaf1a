/*
 * Runs the two flash services directly through Robolectric's ServiceController and counts what
 * they do to the flash. For Camera2BlinkFlashService a torch callback counts each switch on and
 * off of camera 0. For CameraBlinkFlashServices the camera held in its mCamera field is polled for
 * changes into torch mode. setUp stores short on and off times and four flashes per SMS so runs
 * end quickly, and because the services blink on their own timing, the tests poll in real time
 * until a condition holds or about ten seconds pass. Counts are never reset within a test, so
 * later assertions include earlier runs.
 */
package com.norrano.flash.alerts.call.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.Looper;

import com.norrano.flash.alerts.call.sms.Services.Camera2BlinkFlashService;
import com.norrano.flash.alerts.call.sms.Services.CameraBlinkFlashServices;
import com.norrano.flash.alerts.call.sms.Utils.Shared;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class FlashServicesTest {
    private Application app;
    private CameraManager cameraManager;
    /**
     * Atomic because the torch callback bumps these counts while the polling test thread reads
     * them, and those need not be the same thread.
     */
    private final AtomicInteger torchOn = new AtomicInteger();
    private final AtomicInteger torchOff = new AtomicInteger();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Raw timing keys in milliseconds: 20 on and 20 off for calls, 30 and 30 for SMS.
        app.getSharedPreferences("FlashOnCall", Context.MODE_PRIVATE).edit()
                .putInt("mypref_on_time", 20).putInt("mypref_off_time", 20)
                .putInt("mypref_sms_on_time", 30).putInt("mypref_sms_off_time", 30).commit();
        // Four flashes per SMS, the count the SMS runs are checked against.
        Shared.getInstance().saveIntToPreferences(app.getString(R.string.flash_per_sms_key), 4, app);
        cameraManager = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        // Registers camera 0 so the camera manager has a torch to switch and getTorchMode can
        // report its state.
        shadowOf(cameraManager).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        cameraManager.registerTorchCallback(new CameraManager.TorchCallback() {
            @Override
            public void onTorchModeChanged(String cameraId, boolean enabled) {
                (enabled ? torchOn : torchOff).incrementAndGet();
            }
        }, new Handler(Looper.getMainLooper()));
    }

    private Intent feature(Class<? extends Service> service, String feature) {
        return new Intent(app, service).putExtra(app.getString(R.string.feature_type), feature);
    }

    private <T extends Service> ServiceController<T> start(Class<T> service, String feature) {
        ServiceController<T> controller = Robolectric.buildService(service, feature(service, feature)).create();
        // Start id 1; later starts use 2 and 3, so the stop-self id shows which start finished
        // last.
        controller.startCommand(0, 1);
        return controller;
    }

    private void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 5000 waits of 2 ms; the final assertion turns a timeout into a failure instead
        // of a hang.
        for (int i = 0; i < 5000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(2);
        }
        assertTrue(condition.getAsBoolean());
    }

    private void waitFor(Service service) throws InterruptedException {
        waitUntil(() -> shadowOf(service).isStoppedBySelf());
    }

    private void setCallOff(boolean value) {
        Shared.getInstance().saveBooleanToPreferences(app.getString(R.string.pref_call_off_key), value, app);
    }

    @Test
    public void camera2BlinksTheFeaturesCount() throws Exception {
        // Four SMS flashes give exactly four switches on and four off, ending with the torch off.
        waitFor(start(Camera2BlinkFlashService.class, "SMS").get());
        assertEquals(4, torchOn.get());
        assertEquals(4, torchOff.get());
        assertFalse(shadowOf(cameraManager).getTorchMode("0"));
    }

    @Test
    public void camera2CallEndsOnCallOffOrStop() throws Exception {
        Camera2BlinkFlashService service = start(Camera2BlinkFlashService.class, "CALL").get();
        // Two flashes show the call run has started; fewer than ten in total shows it ended on
        // call-off rather than running on.
        waitUntil(() -> torchOn.get() >= 2);
        setCallOff(true);
        waitFor(service);
        assertTrue(torchOn.get() < 10);

        setCallOff(false);
        ServiceController<Camera2BlinkFlashService> stopped = start(Camera2BlinkFlashService.class, "CALL");
        waitUntil(() -> torchOn.get() >= 4);
        // destroy stands for a stopService; the run still ends through stop-self, and the bound of
        // 20 covers both call runs because counts carry over.
        stopped.destroy();
        waitFor(stopped.get());
        assertTrue(torchOn.get() < 20);
        assertFalse(shadowOf(cameraManager).getTorchMode("0"));
    }

    @Test
    public void camera2RunsALaterStartAfterTheFirstWithItsOwnCount() throws Exception {
        Camera2BlinkFlashService service = start(Camera2BlinkFlashService.class, "SMS").get();
        // A TEST start with id 2 arrives while the SMS run is going. The last stop-self id being 2
        // and the total of 7 flashes, 4 for SMS plus 3 for TEST, show it waited and kept its own
        // count.
        service.onStartCommand(feature(Camera2BlinkFlashService.class, "TEST"), 0, 2);
        waitUntil(() -> shadowOf(service).getStopSelfId() == 2);
        assertEquals(7, torchOn.get());
        assertEquals(7, torchOff.get());
    }

    // Counts the switches to torch mode, read off the service's camera every 2 ms until done.
    private int legacyBlinks(CameraBlinkFlashServices service, BooleanSupplier done) throws InterruptedException {
        // Counts only changes into torch mode, so torch polled several times in a row counts once:
        // OFF, TORCH, TORCH, OFF, TORCH gives 2. A null camera keeps the last mode seen.
        String mode = Camera.Parameters.FLASH_MODE_OFF;
        int blinks = 0;
        for (int i = 0; i < 5000 && !done.getAsBoolean(); i++) {
            // Read afresh on every poll because the service may hold a different camera, or none,
            // from run to run.
            Camera camera = ReflectionHelpers.getField(service, "mCamera");
            String now = camera == null ? mode : camera.getParameters().getFlashMode();
            if (Camera.Parameters.FLASH_MODE_TORCH.equals(now) && !now.equals(mode)) {
                blinks++;
            }
            mode = now;
            Thread.sleep(2);
        }
        return blinks;
    }

    @Test
    public void legacyCameraBlinksThroughTorchMode() throws Exception {
        CameraBlinkFlashServices service = start(CameraBlinkFlashServices.class, "SMS_TEST").get();
        assertEquals(4, legacyBlinks(service, () -> shadowOf(service).isStoppedBySelf()));
        waitFor(service);
        // After stopping itself, the legacy service leaves flash mode off and the camera released.
        Camera camera = ReflectionHelpers.getField(service, "mCamera");
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        assertTrue(shadowOf(camera).isReleased());

        // A later start waits its turn and keeps its own count: 4 + 3 blinks.
        service.onStartCommand(feature(CameraBlinkFlashServices.class, "SMS_TEST"), 0, 2);
        service.onStartCommand(feature(CameraBlinkFlashServices.class, "TEST"), 0, 3);
        // These later starts give no stop signal to wait on here, so blinks are counted over a
        // fixed 3 seconds.
        long end = System.currentTimeMillis() + 3000;
        assertEquals(7, legacyBlinks(service, () -> System.currentTimeMillis() > end));
    }
}
