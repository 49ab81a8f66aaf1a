/*
 * Settings screen for flash alerts on calls and SMS. It loads the alert toggles and the battery
 * threshold from preferences into switches and text, then writes each change back as the user
 * flips a switch or drags a slider. The call, SMS and battery rows open dialogs whose sliders
 * store timing and count values at once, and whose test buttons start a blink service chosen by
 * platform version. Banner ads and one interstitial are loaded at creation; the interstitial is
 * shown before opening the notification-apps screen and before leaving. The accessibility state
 * read in onResume, together with isLayoutClick, decides whether that screen opens after the user
 * returns.
 */
package com.norrano.flash.alerts.call.sms;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.norrano.flash.alerts.call.sms.Services.Camera2BlinkFlashService;
import com.norrano.flash.alerts.call.sms.Services.CameraBlinkFlashServices;
import com.norrano.flash.alerts.call.sms.Utils.AppDefaultValues;
import com.norrano.flash.alerts.call.sms.Utils.Feature;
import com.norrano.flash.alerts.call.sms.Utils.Shared;

/**
 * Acts as the click listener for the setting rows and as the checked-change listener for the
 * switches, so each callback dispatches on the view id.
 */
public class FOC_Settings extends BaseActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{
    private SwitchCompat callCB,smsCB,normalCB,vibrateCB,silentCB,when_screen_off,timerswitch;
    private SeekBar  flash_on_time_seekbar,flash_off_time_seekbar,flashAmountSeekBar;
    /**
     * Private "FlashOnCall" preference file, read and written directly only for the four on/off
     * flash timings; all other settings go through the Shared helper.
     */
    private SharedPreferences sharedPreferences;
    /**
     * Editor shared by all timing sliders; each change is committed synchronously so the stored
     * value is current the moment the slider moves.
     */
    private SharedPreferences.Editor prefEditor;
    private TextView batteryPercentCount,call_alerts_text,sms_alerts_text,endtimetextview,starttimetextview,starttime_txt,endtime_txt
            ,normal_txt,vibrate_txt,silent_txt,alert_when_screen_off,tvInfoendtime,tvInfostarttime;

    private LinearLayout flashTimeSetLayout,calltapsettings,smstapsettings,starttime,endtime,
            sms_setting_layout,call_setting_layout,battery_layout,rateus,moreapps,otherapps_layout,share,privacy,tvNotificationApps;
    /**
     * Three banners, each shown when its ad loads and hidden when loading fails.
     */
    AdView adView,adView_big,adView_big1;
    /**
     * Interstitial shown before opening the notification-apps screen and before leaving this
     * activity.
     */
    InterstitialAd mInterstitialAd;
    /**
     * Refreshed on every onResume; a click on the notification-apps row relies on this value being
     * current.
     */
    boolean isAccessibilityEnable;
    /**
     * Set when the notification-apps row was tapped while accessibility was off, so onResume can
     * open that screen once the user comes back with it enabled.
     */
    boolean isLayoutClick;
    boolean adimage_loaded = false;

    /**
     * Ads are set up before the components; both only need the layout set just above.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_foc__settings);
        initilize_ads();
        initilize_componenets();


    }
    /**
     * Loads each banner with its own request and hides any that fail, so an empty banner takes no
     * space.
     */
    private void initilize_ads() {
        adView = findViewById(R.id.adView);
        adView_big = findViewById(R.id.adView_big);
        adView_big1 = findViewById(R.id.adView_big1);

        AdRequest adRequest = new AdRequest.Builder().build();
        AdRequest adRequest_big = new AdRequest.Builder().build();
        AdRequest adRequest_big1 = new AdRequest.Builder().build();

        adView.loadAd(adRequest);
        adView_big.loadAd(adRequest_big);
        adView_big1.loadAd(adRequest_big1);

        adView.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAdFailedToLoad(int i) {
                adView.setVisibility(View.GONE);
            }
        });
        adView_big.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                adView_big.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAdFailedToLoad(int i) {
                adView_big.setVisibility(View.GONE);
            }
        });
        adView_big1.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                adView_big1.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAdFailedToLoad(int i) {
                adView_big1.setVisibility(View.GONE);
            }
        });

        // The unit id comes from a string resource, and the first request is made straight away so
        // an ad may be ready by the time the user taps a row or presses back.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial));
        requestNewInterstitial();
    }

    /**
     * Issues a fresh request; isLoaded() stays false until that request completes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Binds views, restores saved switch states, then registers listeners.
     */
    private void initilize_componenets() {
        sharedPreferences =  getSharedPreferences("FlashOnCall", Context.MODE_PRIVATE);
        prefEditor = sharedPreferences.edit();

        flashTimeSetLayout = findViewById(R.id.flashTimingSetting);
        starttime = findViewById(R.id.flashstartTimingSetting);
        endtime = findViewById(R.id.flashENDTimingSetting);
        call_setting_layout = findViewById(R.id.call_setting_layout);
        sms_setting_layout = findViewById(R.id.sms_setting_layout);
        battery_layout = findViewById(R.id.battery_layout);
        tvNotificationApps = findViewById(R.id.notificationApps);
        moreapps = findViewById(R.id.moreapps);
        rateus = findViewById(R.id.rateus);
        share = findViewById(R.id.share);
        privacy = findViewById(R.id.privacy);
        calltapsettings = findViewById(R.id.calltapsettings);
        smstapsettings = findViewById(R.id.smstapsettings);
        otherapps_layout = findViewById(R.id.otherapps_layout);
        batteryPercentCount = findViewById(R.id.batteryPercentCount);
        normalCB = findViewById(R.id.switch_normal);
        vibrateCB = findViewById(R.id.switch_vibrate);
        silentCB = findViewById(R.id.switch_silent);
        smsCB = findViewById(R.id.switch_sms);
        callCB = findViewById(R.id.call_alerts);
        timerswitch = findViewById(R.id.timerswitch);
        when_screen_off = findViewById(R.id.switch_screen_off);

        boolean isNotification = Shared.getInstance().getBooleanValueFromPreference(getString(R.string.pref_notification_apps_status), false, getContext());

        // Normal, vibrate, SMS and call alerts default to on when nothing is stored; silent and
        // screen-off default to off.
        boolean normal = Shared.getInstance().getBooleanValueFromPreference(getString(R.string.pref_normal_mode_key), true,getContext());
        boolean vibrate = Shared.getInstance().getBooleanValueFromPreference(getString(R.string.pref_vibrate_key), true,getContext());
        boolean silent = Shared.getInstance().getBooleanValueFromPreference(getString(R.string.pref_silent_key), false,getContext());
        boolean sms = Shared.getInstance().getBooleanValueFromPreference(getString(R.string.pref_sms_key), true,getContext());
        boolean call = Shared.getInstance().getBooleanValueFromPreference(getString(R.string.pref_call_mode_key), true,getContext());
        boolean isWhenscreenOff = Shared.getInstance().getBooleanValueFromPreference(getString(R.string.SCREEN_OFF_ON), false,getContext());

        boolean timer_switch = Shared.getInstance().getBooleanValueFromPreference(getString(R.string.pref_timer_switch_key), false,getContext());
        // Falls back to AppDefaultValues.FLASH_PERCENT when no threshold is stored; the same key
        // and default are read again in BatteryDialoug.
        int batteryPercent = Shared.getInstance().getIntValueFromPreference(getString(R.string.pref_battery_percent), AppDefaultValues.getInstance().FLASH_PERCENT,getContext());
        // Shown as the number plus " %", e.g. a stored 20 displays "20 %".
        batteryPercentCount.setText(String.valueOf(batteryPercent)+" %");




        // Switch states are restored before any checked-change listener is attached, so restoring
        // them neither re-saves the values nor opens the screen-off confirmation dialog; attaching
        // the listeners first would show that dialog on every launch where screen-off is stored as
        // on.
        if (normal) {
            normalCB.setChecked(true);
        }else {
            normalCB.setChecked(false);
        }
        if (vibrate) {
            vibrateCB.setChecked(true);
        }else {
            vibrateCB.setChecked(false);
        }
        if (silent) {
            silentCB.setChecked(true);
        }else {
            silentCB.setChecked(false);
        }
        if (sms) {
            smsCB.setChecked(true);
        }else {
            smsCB.setChecked(false);
        }
        if (call) {
            callCB.setChecked(true);
        }else {
            callCB.setChecked(false);
        }
        if (isWhenscreenOff) {
            when_screen_off.setChecked(true);
        }else {
            when_screen_off.setChecked(false);
        }





        // Only these rows route to onClick; the switches are handled by onCheckedChanged.
        rateus.setOnClickListener(this);
        moreapps.setOnClickListener(this);
        tvNotificationApps.setOnClickListener(this);
        share.setOnClickListener(this);
        privacy.setOnClickListener(this);
        otherapps_layout.setOnClickListener(this);
        call_setting_layout.setOnClickListener(this);
        sms_setting_layout.setOnClickListener(this);
        battery_layout.setOnClickListener(this);


        normalCB.setOnCheckedChangeListener(this);
        vibrateCB.setOnCheckedChangeListener(this);
        silentCB.setOnCheckedChangeListener(this);
        callCB.setOnCheckedChangeListener(this);
        smsCB.setOnCheckedChangeListener(this);
        when_screen_off.setOnCheckedChangeListener(this);




    }


    /**
     * Dispatches row taps by view id; unmatched ids fall through to the empty default.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Call, SMS and battery rows each open a dialog that builds its views and listeners
            // anew on every tap.
            case R.id.call_setting_layout:
                CallsettingsDialoug();

                break;
            case R.id.sms_setting_layout:
                SMSsettingsDialoug();
                break;

            case R.id.battery_layout:
                BatteryDialoug();

                break;
            // Opens this app's store page by package name through the store app's market URI.
            case R.id.rateus:
                String app_name=getPackageName();

                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id="+app_name)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id="+app_name)));
                }
                break;
            // Same market-then-web fallback as the rate row, but with a publisher search.
            case R.id.moreapps:
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://search?q=pub:Example Publisher")));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/search?q=pub:Example Publisher")));
                }
                break;
            case R.id.notificationApps:

                // With accessibility on, the interstitial is shown if ready, otherwise the
                // notification-apps screen opens directly.
                if (isAccessibilityEnable) {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }else {
                        startNewActivity();
                    }
                        // The listener is attached after show() and is replaced on each tap; when
                        // the ad closes it opens the notification-apps screen, so the user reaches
                        // it either way.
                        mInterstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                super.onAdClosed();
                                startNewActivity();
                            }
                        });


                }else {
                    // Remembers the tap so onResume can finish the navigation once accessibility
                    // is found enabled.
                    isLayoutClick = true;
                    checkAccessibility();
                }


                break;

            // Shares a plain-text download link built from the package name through the system
            // chooser.
            case R.id.share:
                String app=getPackageName();

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Please download Flash on Call and SMS  \n: https://play.google.com/store/apps/details?id="+app);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share Link via"));

                break;
            // Shows the privacy policy in a dialog rather than leaving the app.
            case R.id.privacy:

                webviewDialoug();
                break;


            default:
                break;
        }
    }

    /**
     * Lets the user pick the battery threshold; the value is saved on every slider move, so both
     * Save and Cancel only close the dialog.
     */
    private void BatteryDialoug(){

        final AlertDialog dialog = new AlertDialog.Builder(FOC_Settings.this).create();

        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        // The inflated root is looked up in this activity's own layout and passed as the parent
        // for the dialog view.
        final View Viewlayout = inflater.inflate(R.layout.battery_dialoug,
                findViewById(R.id.sms_dialog_root_element));
        Viewlayout.setMinimumWidth(100);


        // Any exception while making the window background transparent is swallowed so the dialog
        // still opens.
        try {

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        }
        catch (Exception e){ }

        dialog.setView(Viewlayout);
        dialog.show();
        // Views are looked up on the dialog after show(), once the dialog has installed its
        // content.
        SeekBar battery_threshold_seekbar = dialog.findViewById(R.id.battery_threshdold_seekbar);
        TextView save_dialoug = dialog.findViewById(R.id.save_battery_dialoug);
        TextView battery_dialoug_cancel = dialog.findViewById(R.id.batterycancel);
        final TextView battery_percnt_txt = dialog.findViewById(R.id.battery_threshdold_txt);

        int batteryPercent = Shared.getInstance().getIntValueFromPreference(getString(R.string.pref_battery_percent), AppDefaultValues.getInstance().FLASH_PERCENT,getContext());
        battery_percnt_txt.setText(String.valueOf(batteryPercent)+" %");
        // Set before the listener below is attached, so restoring the stored value does not write
        // it back.
        battery_threshold_seekbar.setProgress(batteryPercent);

        // Progress is used directly as the percentage, e.g. progress 35 stores 35 and shows "35
        // %".
        battery_threshold_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                Shared.getInstance().saveIntToPreferences(getString(R.string.pref_battery_percent),i,getContext());
                battery_percnt_txt.setText(i + " %");
                // Also updates the label on the main screen so it matches without reopening the
                // activity.
                batteryPercentCount.setText(String.valueOf(i)+" %");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        battery_dialoug_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        save_dialoug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }
    /**
     * Reset to true when the SMS dialog closes.
     */
    Boolean start_sms_test = true;
    /**
     * SMS flash settings: on time, off time and flashes per message, each stored as its slider
     * moves.
     */
    private void SMSsettingsDialoug() {
        final AlertDialog dialog = new AlertDialog.Builder(FOC_Settings.this).create();

        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        final View Viewlayout = inflater.inflate(R.layout.incomingsms_dialog,
                findViewById(R.id.sms_dialog_root_element));
        Viewlayout.setMinimumWidth(100);

        try {

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        }
        catch (Exception e){ }

        dialog.setView(Viewlayout);
        dialog.show();
        SeekBar sms_time_seekbar = dialog.findViewById(R.id.sms_on_time_seekbar);
        SeekBar sms_off_seekbar = dialog.findViewById(R.id.sms_off_time_seekbar);
        SeekBar sms_flash_per_seekbar = dialog.findViewById(R.id.flash_times_sms_seekbr);
        Button save_dialoug = dialog.findViewById(R.id.save_sms_dialoug);
        final Button test_dialoug = dialog.findViewById(R.id.test_sms_dialoug);
        final TextView flashtimes_txt = dialog.findViewById(R.id.flashtimes_txtview);
        final TextView flash_on_time_ms= dialog.findViewById(R.id.on_time_sms_txtview);
        final TextView flash_off_time_ms = dialog.findViewById(R.id.off_time_sms_num);

        // Both timings default to 200 ms; the slider works in 100 ms steps, so 200 becomes
        // progress 2.
        int sms_flash_time = sharedPreferences.getInt("mypref_sms_on_time", 200);
        int flash_off_time = sharedPreferences.getInt("mypref_sms_off_time", 200);
        // A stored 50 ms gives 50 / 100 = 0, which puts the slider at progress 0, the position
        // that stores 50.
        sms_time_seekbar.setProgress(sms_flash_time / 100);
        sms_off_seekbar.setProgress(flash_off_time / 100);
        flash_on_time_ms.setText(String.valueOf(sms_flash_time)+" ms");
        flash_off_time_ms.setText(String.valueOf(flash_off_time) + " ms");

        int flashtimes = Shared.getInstance().getIntValueFromPreference( getString(R.string.flash_per_sms_key),AppDefaultValues.getInstance().FLASH_SMS_COUNT,getContext());
        // The slider is zero-based while the count starts at 1, e.g. 3 flashes sits at progress 2.
        sms_flash_per_seekbar.setProgress(flashtimes - 1);
        flashtimes_txt.setText(flashtimes + "  Time(s)");

        // Maps progress to milliseconds: progress 0 stores 50 ms, any other step stores i * 100,
        // e.g. 4 stores 400 ms.
        sms_time_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Progress 0 would give 0 ms, so it stores 50 ms instead as the shortest timing.
                if (i < 1) {
                    prefEditor.putInt("mypref_sms_on_time", 50);
                    prefEditor.commit();
                    flash_on_time_ms.setText(String.valueOf(50)+" ms");
                }else {
                    int time = i*100;
                    prefEditor.putInt("mypref_sms_on_time", time);
                    prefEditor.commit();
                    flash_on_time_ms.setText(String.valueOf(time)+" ms");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Same mapping as the on-time slider, written to the off-time key: 0 stores 50 ms, 6
        // stores 600 ms.
        sms_off_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (i < 1) {
                    prefEditor.putInt("mypref_sms_off_time", 50);
                    prefEditor.commit();
                    flash_off_time_ms.setText(String.valueOf(50) + " ms");
                } else {
                    int time = i * 100;
                    prefEditor.putInt("mypref_sms_off_time", time);
                    prefEditor.commit();
                    flash_off_time_ms.setText(String.valueOf(time) + " ms");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Values are already committed as the sliders move, so Save only closes the dialog.
        save_dialoug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Runs an SMS test flash using the stored SMS timings and count.
        test_dialoug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Stores false under pref_call_off_key before starting the service; the dismiss
                // listener writes true back to the same key.
                Shared.getInstance().saveBooleanToPreferences(context.getString(R.string.pref_call_off_key),false,context);
                // Platforms below Marshmallow use CameraBlinkFlashServices; newer ones use
                // Camera2BlinkFlashService, and only when hasPermissionsGranted passes; otherwise
                // nothing starts.
                if (Shared.getInstance().isNotMarshMallow()) {
                    Shared.getInstance().startFlashBlinkService(Feature.SMS_TEST.name(), getApplicationContext(), CameraBlinkFlashServices.class.getSimpleName());
                }else {
                    if (hasPermissionsGranted(Shared.getInstance().SMS)){
                        Shared.getInstance().startFlashBlinkService(context, Camera2BlinkFlashService.class.getSimpleName(), Feature.SMS_TEST.name());
                    }
                }

            }
        });

        // Adds 1 to the zero-based progress, so progress 0 stores one flash and progress 4 stores
        // five.
        sms_flash_per_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                        int flashTimes = i + 1;
                        Shared.getInstance().saveIntToPreferences(getString(R.string.flash_per_sms_key), flashTimes, getContext());
                        flashtimes_txt.setText(flashTimes + " Time(s)");
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });

        // However the dialog closes, the test state, the button label and pref_call_off_key are
        // reset.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                start_sms_test = true;
                test_dialoug.setText("Start Test");
                Shared.getInstance().saveBooleanToPreferences(getApplicationContext().getString(R.string.pref_call_off_key),true,context);


            }
        });


    }
    /**
     * Tracks whether the call dialog's test button will start (true) or stop (false) the test;
     * reset to true on dismiss.
     */
    Boolean start_test = true;
    /**
     * Call flash settings: on and off times stored under their own keys, plus a start/stop test
     * that blinks without stopping.
     */
    private void CallsettingsDialoug() {
        final AlertDialog dialog = new AlertDialog.Builder(FOC_Settings.this).create();

        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        final View Viewlayout = inflater.inflate(R.layout.incomingcall_dialog,
                findViewById(R.id.your_dialog_root_element));
        Viewlayout.setMinimumWidth(100);

        try {

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        }
        catch (Exception e){ }

        dialog.setView(Viewlayout);
        dialog.show();
        SeekBar flash_on_time_seekbar = dialog.findViewById(R.id.flash_on_time_seekbar);
        SeekBar flash_off_time_seekbar = dialog.findViewById(R.id.flash_off_time_seekbar);
        Button save_dialoug = dialog.findViewById(R.id.save_dialoug);
        final TextView test_dialoug = dialog.findViewById(R.id.test_dialoug);
        final  TextView flash_on_time_ms= dialog.findViewById(R.id.flash_on_time_ms);
        final TextView flash_off_time_ms = dialog.findViewById(R.id.flash_off_time_num);

        // Same 200 ms defaults and 100 ms slider steps as the SMS timings, kept under separate
        // keys.
        int flash_time = sharedPreferences.getInt("mypref_on_time", 200);
        int flash_off_time = sharedPreferences.getInt("mypref_off_time", 200);

        // Progress is set before the listeners are attached, so opening the dialog does not
        // rewrite the stored timings.
        flash_on_time_seekbar.setProgress(flash_time / 100);
        flash_off_time_seekbar.setProgress(flash_off_time / 100);
        flash_on_time_ms.setText(String.valueOf(flash_time)+" ms");
        flash_off_time_ms.setText(String.valueOf(flash_off_time) + " ms");

        // Progress 0 stores 50 ms; any other step stores i * 100, e.g. 7 stores 700 ms.
        flash_on_time_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Keeps the shortest timing at 50 ms rather than 0 ms.
                if (i < 1) {
                    prefEditor.putInt("mypref_on_time", 50);
                    prefEditor.commit();
                    flash_on_time_ms.setText(String.valueOf(50)+" ms");
                } else {
                    int time = i * 100;
                    prefEditor.putInt("mypref_on_time", time);
                    prefEditor.commit();
                    flash_on_time_ms.setText(String.valueOf(time)+" ms");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        // Same mapping as the on-time slider for the pause between flashes: 0 stores 50 ms, 2
        // stores 200 ms.
        flash_off_time_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (i < 1) {
                    prefEditor.putInt("mypref_off_time", 50);
                    prefEditor.commit();
                    flash_off_time_ms.setText(String.valueOf(50)+" ms");

                } else {
                    int time = i * 100;
                    prefEditor.putInt("mypref_off_time", time);
                    prefEditor.commit();
                    flash_off_time_ms.setText(String.valueOf(time)+" ms");

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        save_dialoug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
       // Toggles the test: the first tap starts blinking and relabels the button "Stop Test", the
       // next tap stores true under pref_call_off_key and relabels it "Start Test".
       test_dialoug.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // start_test is flipped before the service starts, so the next tap takes the stop
               // branch even when no service was started.
               if (start_test) {
                   start_test = false;
                   test_dialoug.setText("Stop Test");

                   // Stores false under pref_call_off_key before starting; the stop branch and the
                   // dismiss listener write true back.
                   Shared.getInstance().saveBooleanToPreferences(getApplicationContext().getString(R.string.pref_call_off_key),false,getApplicationContext());
                   // Chooses the service by platform version; on Marshmallow and later the service
                   // starts only when hasPermissionsGranted passes.
                   if (Shared.getInstance().isNotMarshMallow()) {
                       Shared.getInstance().startFlashBlinkService(Feature.NON_STOP.name(), getApplicationContext(), CameraBlinkFlashServices.class.getSimpleName());
                   }else {
                       if (hasPermissionsGranted(Shared.getInstance().SMS)){
                           Shared.getInstance().startFlashBlinkService(getApplicationContext(), Camera2BlinkFlashService.class.getSimpleName(),Feature.NON_STOP.name());
                       }
                   }

               }else {
                   // Stops the test only by writing the preference; no service is called here.
                   start_test = true;
                   test_dialoug.setText("Start Test");
                   Shared.getInstance().saveBooleanToPreferences(getApplicationContext().getString(R.string.pref_call_off_key),true,context);

               }

           }
       });
        // Closing the dialog by any path resets the test state, writes true under
        // pref_call_off_key and restores the button label and color.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                start_test = true;
                test_dialoug.setText("Start Test");
                Shared.getInstance().saveBooleanToPreferences(getApplicationContext().getString(R.string.pref_call_off_key),true,getApplicationContext());

                test_dialoug.setTextColor(getResources().getColor(R.color.colorAccent));
            }
        });

    }

    /**
     * Shows the privacy policy layout in a cancelable dialog with one Close button.
     */
    private void webviewDialoug() {

        final android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(this).create();
            dialog.setCancelable(true);
            dialog.setView(getLayoutInflater().inflate(R.layout.privacy_policy,null));
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Close", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.show();

    }

    /**
     * Runs on first start and on every return to the screen, so accessibility changes made in
     * system settings are picked up here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The component name is the package name, a slash and ACCESSIBILITY_NAME.
        isAccessibilityEnable = Shared.getInstance().isAccessibilityEnabled(getContext(), getPackageName() + "/" + ACCESSIBILITY_NAME);
        // The pending tap flag is cleared only once accessibility is on; if the user returns with
        // it still off, the next resume with it enabled still opens the screen.
        if (isAccessibilityEnable) {
            if (isLayoutClick) {
                startNewActivity();
            }

            isLayoutClick = false;
        }
    }

    /**
     * Opens the notification-apps screen only when the notification status preference is on, which
     * counts as on when nothing is stored; otherwise it shows an alert.
     */
    private void startNewActivity() {
        if (Shared.getInstance().getBooleanValueFromPreference( getString(R.string.pref_notification_apps_status), true,this)) {
            startActivity(new Intent(this, NotificationsAppsActivity.class));
        }else {
            Shared.getInstance().showAlertDialog("Enable Notification First", FOC_Settings.this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

        }

    }

    /**
     * Saves each switch to its preference key by view id; normal and call switches also change
     * their text color.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.switch_normal:
                // Checked shows colorPrimary, unchecked colorPrimaryDark.
                normalCB.setTextColor(isChecked ? ContextCompat.getColor(getContext(), R.color.colorPrimary) : ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
                Shared.getInstance().saveBooleanToPreferences(getString(R.string.pref_normal_mode_key),isChecked,getContext() );
                break;
            case R.id.switch_vibrate:

                Shared.getInstance().saveBooleanToPreferences(getString(R.string.pref_vibrate_key),isChecked,getContext() );

                break;
            case R.id.switch_silent:
                Shared.getInstance().saveBooleanToPreferences(getString(R.string.pref_silent_key),isChecked,getContext() );
                break;
            case R.id.switch_sms:
                Shared.getInstance().saveBooleanToPreferences(getString(R.string.pref_sms_key),isChecked,getContext() );
                break;
            case R.id.call_alerts:
                callCB.setTextColor(isChecked ? ContextCompat.getColor(getContext(), R.color.colorPrimary) : ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
                Shared.getInstance().saveBooleanToPreferences(getString(R.string.pref_call_mode_key),isChecked,getContext() );
                break;
            // Turning screen-off alerts on asks for confirmation first; turning them off saves at
            // once.
            case R.id.switch_screen_off:
                if (isChecked) {
                    // Built from the activity context, like the other dialogs here.
                    final AlertDialog dialog = new AlertDialog.Builder(this).create();
                    LayoutInflater inflater = LayoutInflater.from(this);
                    final View Viewlayout = inflater.inflate(R.layout.whenlocked_dialoug,
                            findViewById(R.id.locked_dialog_root_element));
                    Viewlayout.setMinimumWidth(100);

                    try {

                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

                    } catch (Exception e) {
                    }

                    dialog.setView(Viewlayout);
                    dialog.show();
                    // Looked up after show() so the dialog's content is in place.
                    TextView save_locked = dialog. findViewById(R.id.save_locked);
                    TextView  locked_cancel  = dialog. findViewById(R.id.locked_cancel);
                    // Confirm stores true; isChecked can be used here because this branch only
                    // runs when it is true.
                    save_locked.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Shared.getInstance().saveBooleanToPreferences(getString(R.string.SCREEN_OFF_ON), isChecked, getContext());
                            dialog.dismiss();
                        }
                    });
                    locked_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Writes true and then unchecks the switch; unchecking runs this
                            // method again through the else branch, which stores false, so the
                            // final stored value is false.
                            Shared.getInstance().saveBooleanToPreferences(getString(R.string.SCREEN_OFF_ON), isChecked, getContext());
                            when_screen_off.setChecked(false);
                        }
                    });
                    // Back or a touch outside cancels like the Cancel button: the switch turns off.
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            // Unchecking runs this method again with false, which stores false
                            // through the else branch.
                            when_screen_off.setChecked(false);
                        }
                    });

                }else {
                    // Turning the switch off needs no confirmation and is saved right away.
                    Shared.getInstance().saveBooleanToPreferences(getString(R.string.SCREEN_OFF_ON), isChecked, getContext());
                }




                break;
            default:
                break;
        }
    }
    /**
     * Back shows the interstitial when ready and finishes only after it closes; with no ad ready
     * it finishes at once.
     */
    @Override
    public void onBackPressed() {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }else {
                finish();
            }
            // Attached after show(), replacing any listener set from the notification-apps row, so
            // closing the ad finishes the activity instead of opening that screen.
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                     finish();
                }
            });

    }



}
