/*
 * Blinks the camera flash with the legacy Camera API, using a count and on/off times chosen by the
 * feature type in the start intent. onStartCommand sets those fields, then builds a flashTask that
 * copies them and runs flashRunnable off the main thread. flashRunnable opens the camera and calls
 * blinkFlash once per cycle. blinkFlash toggles the torch through flashOnOff twice, with a sleep
 * after each, so a full cycle leaves the torch as it found it.
 */
package com.norrano.flash.alerts.call.sms.Services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.norrano.flash.alerts.call.sms.R;
import com.norrano.flash.alerts.call.sms.Utils.AppDefaultValues;
import com.norrano.flash.alerts.call.sms.Utils.Feature;
import com.norrano.flash.alerts.call.sms.Utils.Shared;

public class CameraBlinkFlashServices extends Service {
    private Camera.Parameters params;
    private boolean isFlashOn;

    private int flashCount, flash_on_time, flash_off_time;
    private Camera mCamera = null;
    /**
     * Only ever set true here and never cleared, so after one CALL command every later command
     * also takes the call-off check before a task is queued.
     */
    private boolean isCall;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor prefEditor;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    class flashTask extends AsyncTask<Void, Void, Void> {
        // The count and times of the start command that queued this task, so a later command
        // changes nothing under a running blink.
        private final int count = flashCount, onTime = flash_on_time, offTime = flash_off_time;

        @Override
        protected Void doInBackground(Void... params) {
            flashRunnable(count, onTime, offTime);
            return null;
        }
    }

    /**
     * With a count of 10 and 200 ms on and off, the loop runs about 4 seconds, checking the
     * call-off preference before each cycle whatever the feature type.
     */
    void flashRunnable(int flashCount, int flash_on_time, int flash_off_time) {
        try {
            mCamera = Camera.open();
            params = mCamera.getParameters();
            mCamera.startPreview();
            for (int i = 0; i < flashCount; i++) {
                Log.e("loop ", "at " + i);
                if (Shared.getInstance().getBooleanValueFromPreference(getString(R.string.pref_call_off_key), false, getApplicationContext())) {
                    break;
                } else {
                    blinkFlash(flash_on_time, flash_off_time);
                }
            }
            // The camera is released when the loop completes, or in the catch below when a step
            // after opening it fails, and only then can other apps open it.
            mCamera.stopPreview();
            mCamera.release();
            // stopSelf() with no start id stops the service even when newer start commands have
            // queued more tasks.
            stopSelf();
        } catch (Exception ex) {
            // Reached when Camera.open throws because another app holds the camera, or when any
            // later step fails.
            if (mCamera != null) mCamera.release();
            // The service stops on this path only if showing the toast throws, as Toast.makeText
            // does on a thread with no Looper, such as an AsyncTask worker.
            try {
                Toast.makeText(this, "Camera is used by another app flash will not Blink", Toast.LENGTH_SHORT).show();
            } catch (Exception toastError) {
                stopSelf();
            }
        }
    }


    /**
     * One cycle is toggle, sleep the on time, toggle, sleep the off time; with 200 and 200 a cycle
     * lasts about 400 ms.
     */
    void blinkFlash(int flash_on_time, int flash_off_time) {
        this.flashOnOff();
        try {
            Thread.sleep(flash_on_time);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Log.e("Interrupt 1", e.toString());
            Thread.currentThread().interrupt();
            e.printStackTrace();
            // Returning here skips the second toggle, leaving the torch in the state the first
            // toggle set, so the next cycle's first toggle reverses it.
            return;
        }
        this.flashOnOff();
        try {
            Thread.sleep(flash_off_time);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Log.e("Interrupt 2", e.toString());
            Thread.currentThread().interrupt();
            e.printStackTrace();
        }
    }

    SharedPreferences prefs;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        sharedPreferences = getApplicationContext().getSharedPreferences("FlashOnCall", Context.MODE_PRIVATE);
        try {
            String featureType = intent.getExtras().getString(getString(R.string.feature_type));
            // A feature with no case here keeps the count and times left by the previous command.
            switch (Feature.valueOf(featureType)) {
                case CALL:
                    isCall = true;
                    flashCount = Shared.getInstance().getIntValueFromPreference(getString(R.string.pref_flash_amount_key), AppDefaultValues.getInstance().FLASH_CALL_COUNT, getApplicationContext());
                    flash_on_time = sharedPreferences.getInt("mypref_on_time", 200);
                    flash_off_time = sharedPreferences.getInt("mypref_off_time", 200);
                    break;
                case SMS:
                    flashCount = Shared.getInstance().getIntValueFromPreference(getString(R.string.flash_per_sms_key), AppDefaultValues.getInstance().FLASH_SMS_COUNT, getApplicationContext());
                    flash_on_time = sharedPreferences.getInt("mypref_sms_on_time", 200);
                    flash_off_time = sharedPreferences.getInt("mypref_sms_off_time", 200);
                    break;
                case NOTIFICATION:
                    // Three cycles of 50 ms on and 50 ms off, about 300 ms in all.
                    flashCount = 3;
                    flash_on_time = 50;
                    flash_off_time = 50;
                    break;
                case TEST:
                    flashCount = AppDefaultValues.getInstance().FLASH_TEST_COUNT;
                    flash_on_time = sharedPreferences.getInt("mypref_on_time", 200);
                    flash_off_time = sharedPreferences.getInt("mypref_off_time", 200);
                    break;
                case NON_STOP:
                    flashCount = AppDefaultValues.getInstance().FLASH_NON_STOP_TEST_COUNT;
                    flash_on_time = sharedPreferences.getInt("mypref_on_time", 200);
                    flash_off_time = sharedPreferences.getInt("mypref_off_time", 200);
                    break;
                case SMS_TEST:
                    flashCount = Shared.getInstance().getIntValueFromPreference(getString(R.string.flash_per_sms_key), AppDefaultValues.getInstance().FLASH_SMS_COUNT, getApplicationContext());
                    flash_on_time = sharedPreferences.getInt("mypref_sms_on_time", 200);
                    flash_off_time = sharedPreferences.getInt("mypref_sms_off_time", 200);
                    break;
                default:
                    break;
            }
            // For a call with the call-off preference set, no task is queued and the service stops
            // at once.
            if (isCall && Shared.getInstance().getBooleanValueFromPreference(getString(R.string.pref_call_off_key), false, getApplicationContext())) {
                stopSelf();
            } else {
                // execute queues the task on AsyncTask's serial executor, so blinks from several
                // commands run one after another.
                new flashTask().execute();
            }
        } catch (Exception ex) {
            // A sticky restart with a null intent or an unknown feature name starts no task.
            ex.printStackTrace();
            stopSelf();
        }
        return Service.START_STICKY;
    }


    /**
     * Needs mCamera and params set by flashRunnable; switches between torch and off according to
     * isFlashOn.
     */
    private void flashOnOff() {
        if (isFlashOn) {
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            mCamera.setParameters(params);
            isFlashOn = false;
        } else {
            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            mCamera.setParameters(params);
            isFlashOn = true;
        }

    }

    @Override
    public void onDestroy() {
        // Nothing here cancels a queued or running flashTask, so a blink already started runs to
        // its end.
        super.onDestroy();
        Log.e("OnDestroy", "Thread");
    }


}
