/*
 * An Application subclass that holds the installed-app list published by GetInstalledApps and
 * lazily builds one shared OkHttpClient. The client uses 30-second read and connect timeouts, a
 * 60-second write timeout, and full-body HTTP logging.
 */
package com.norrano.flash.alerts.call.sms.Utils;

import android.app.Application;

import com.norrano.flash.alerts.call.sms.Model.InstalledAppsData;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public class GlobalApp extends Application {
    public static final String TAG = "GlobalApp";
    /**
     * Null until setInstalledAppsList is first called, so readers must handle a missing list.
     */
    ArrayList<InstalledAppsData> installedAppsList;
    private OkHttpClient okHttpClient;
    private final int READ_TIME = 30;
    private final int WRITE_TIME = 60;
    private final int CONNECT_TIME = 30;
    private final TimeUnit TIME_UNIT = TimeUnit.SECONDS;


    @Override
    public void onCreate() {
        super.onCreate();
    }

    public ArrayList<InstalledAppsData> getInstalledAppsList() {
        return installedAppsList;
    }

    public void setInstalledAppsList(ArrayList<InstalledAppsData> installedAppsList) {
        this.installedAppsList = installedAppsList;
    }


    /**
     * Built on the first call and reused afterwards, so changes to the timeout fields only matter
     * before that first call.
     */
    public OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.readTimeout(READ_TIME, TIME_UNIT);
            builder.writeTimeout(WRITE_TIME, TIME_UNIT);
            builder.connectTimeout(CONNECT_TIME, TIME_UNIT);
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            // BODY logs the headers and bodies of every request and response.
            interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.interceptors().add(interceptor);
            okHttpClient = builder.build();
        }
        return okHttpClient;
    }

   
}
