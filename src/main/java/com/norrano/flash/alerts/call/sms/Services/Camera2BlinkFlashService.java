package com.norrano.flash.alerts.call.sms.Services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.camera2.CameraManager;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.norrano.flash.alerts.call.sms.R;
import com.norrano.flash.alerts.call.sms.Utils.AppDefaultValues;
import com.norrano.flash.alerts.call.sms.Utils.Feature;
import com.norrano.flash.alerts.call.sms.Utils.Shared;
import com.norrano.flash.alerts.call.sms.broadcast.CallReceiverBroadcast;

/**
 * Blinks the torch of the first listed camera through CameraManager on a worker thread. The
 * Feature name in the start intent picks the blink count and the on/off times.
 */
public class Camera2BlinkFlashService extends Service {

    private int flashCount, flash_on_time, flash_off_time, flashSleep;
    private SharedPreferences sharedPreferences;
    CallReceiverBroadcast batteryNotifyReceiver;
    Thread thread;
    /**
     * Written in onStartCommand on the main thread and read by onDestroy; each blink thread keeps
     * its own copy. It is volatile to keep the value visible across threads.
     */
    volatile boolean isCall;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        sharedPreferences = getApplicationContext().getSharedPreferences("FlashOnCall", Context.MODE_PRIVATE);
        // Set anew for each start command, so a call or notification does not make a later SMS or
        // test run follow the call stop rules.
        isCall = false;
        try {
            // A sticky restart delivers a null intent, and Feature.valueOf throws on a null or
            // unknown name. Either way the exception is caught below, no thread is started and
            // the service stops.
            String featureType = intent.getExtras().getString(getString(R.string.feature_type));
            switch (Feature.valueOf(featureType)) {
                case NOTIFICATION:
                    flashCount = 3;
                    flashSleep = AppDefaultValues.getInstance().FLASH_SLEEP;
                    isCall = true;
                    flash_on_time = 150;
                    flash_off_time = 150;
                    break;
                case SMS:
                    flashCount = Shared.getInstance().getIntValueFromPreference(getString(R.string.flash_per_sms_key), AppDefaultValues.getInstance().FLASH_SMS_COUNT, getApplicationContext());
                    flashSleep = Shared.getInstance().getIntValueFromPreference(getString(R.string.flash_blink_speed_key), AppDefaultValues.getInstance().FLASH_SLEEP, getApplicationContext());
                    flash_on_time = sharedPreferences.getInt("mypref_sms_on_time", 200);
                    flash_off_time = sharedPreferences.getInt("mypref_sms_off_time", 200);
                    break;
                case SMS_TEST:
                    flashCount = Shared.getInstance().getIntValueFromPreference(getString(R.string.flash_per_sms_key), AppDefaultValues.getInstance().FLASH_SMS_COUNT, getApplicationContext());
                    flash_on_time = sharedPreferences.getInt("mypref_sms_on_time", 200);
                    flash_off_time = sharedPreferences.getInt("mypref_sms_off_time", 200);
                    break;
                case TEST:
                    flashCount = AppDefaultValues.getInstance().FLASH_TEST_COUNT;
                    flashSleep = AppDefaultValues.getInstance().FLASH_SLEEP;
                    flash_on_time = sharedPreferences.getInt("mypref_on_time", 200);
                    flash_off_time = sharedPreferences.getInt("mypref_off_time", 200);
                    break;
                case NON_STOP:
                    flashCount = AppDefaultValues.getInstance().FLASH_NON_STOP_TEST_COUNT;
                    flashSleep = AppDefaultValues.getInstance().FLASH_SLEEP;
                    flash_on_time = sharedPreferences.getInt("mypref_on_time", 200);
                    flash_off_time = sharedPreferences.getInt("mypref_off_time", 200);
                    break;
                case CALL:
                    isCall = true;
                    flashCount = Shared.getInstance().getIntValueFromPreference(getString(R.string.pref_flash_amount_key), AppDefaultValues.getInstance().FLASH_CALL_COUNT, getApplicationContext());
                    flashSleep = Shared.getInstance().getIntValueFromPreference(getString(R.string.flash_blink_speed_key), AppDefaultValues.getInstance().FLASH_SLEEP, getApplicationContext());
                    flash_on_time = sharedPreferences.getInt("mypref_on_time", 200);
                    flash_off_time = sharedPreferences.getInt("mypref_off_time", 200);
                    break;
                default:
                    break;
            }
            // Every start command starts a new thread, which waits for the one before it. The
            // thread field refers only to the newest one.
            initBlink(startId);
        } catch (Exception ex) {
            ex.printStackTrace();
            stopSelf(startId);
        }
        return Service.START_STICKY;
    }

    void initBlink(final int startId) {
        // Each run keeps the count, times and call flag of its own start command and blinks only
        // after the run before it has ended, so only the last run stops the service.
        final Thread previous = thread;
        final int count = flashCount, onTime = flash_on_time, offTime = flash_off_time;
        final boolean call = isCall;
        thread = new Thread() {
            public void run() {
                super.run();

                try {
                    if (previous != null) previous.join();
                    // With the CALL defaults this is 350 cycles of 200 ms on plus 200 ms off,
                    // about 140 seconds.
                    for (int i = 0; i < count; i++) {
                        Log.e("loop ", "at " + i);
                        // Only when the call flag is set does the loop stop early, on onDestroy
                        // nulling or interrupting thread, or on the call-off preference. Otherwise
                        // every cycle runs, and a cycle is skipped while call-off is set.
                        if (call) {
                            if (thread == null || thread.isInterrupted() || Shared.getInstance().getBooleanValueFromPreference(getString(R.string.pref_call_off_key), false, getApplicationContext())) {
                                break;
                            } else {
                                startBlinkingFlash(onTime, offTime);
                            }
                        } else {
                            if (!Shared.getInstance().getBooleanValueFromPreference(getString(R.string.pref_call_off_key), false, getApplicationContext()))
                                startBlinkingFlash(onTime, offTime);
                        }
                    }
                    stopSelf(startId);
                } catch (Exception e) {
                    try {
                        // Showing a Toast from this thread, which has no Looper, throws. The inner
                        // catch is then the path that stops the service.
                        Toast.makeText(Camera2BlinkFlashService.this, "Camera is used by another app flash will not Blink", Toast.LENGTH_SHORT).show();
                    } catch (Exception toastError) {
                        stopSelf(startId);
                    }
                }
            }
        };
        thread.start();
    }

    private void startBlinkingFlash(int flash_on_time, int flash_off_time) {
        CameraManager cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            String[] cameraIDs = cameraManager.getCameraIdList();

            // Always uses the first camera ID. An empty list or a camera without a flash throws,
            // and the exception is caught below, so no blink happens for this cycle.
            cameraManager.setTorchMode(cameraIDs[0], true);
            try {
                Thread.sleep(flash_on_time);
            } catch (InterruptedException e) {
                // The torch is switched off before returning, so an interrupt during the on phase
                // never leaves it lit. The interrupt flag is restored so the loop's isInterrupted
                // check can see it.
                cameraManager.setTorchMode(cameraIDs[0], false);
                Log.e("Interrupt 1", e.toString());
                Thread.currentThread().interrupt();
                e.printStackTrace();
                return;
            }
            cameraManager.setTorchMode(cameraIDs[0], false);
            try {
                Thread.sleep(flash_off_time);
            } catch (InterruptedException e) {
                // Same handling for the off phase. There is no return because nothing else is left
                // in the cycle.
                cameraManager.setTorchMode(cameraIDs[0], false);
                Log.e("Interrupt 2", e.toString());
                Thread.currentThread().interrupt();
                e.printStackTrace();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("Exception", ex.toString());
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        batteryFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        batteryFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        registerReceiver(batteryNotifyReceiver, batteryFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("On Destroy", "Destroy");
        // Only a call-type newest run is interrupted here; an older call run stops on seeing the
        // thread field null. Other runs finish their remaining cycles even after the service is
        // destroyed.
        if (thread != null && isCall) {
            thread.interrupt();
            thread = null;
        }
    }
}
