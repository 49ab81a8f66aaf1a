/*
 * Checks the OkHttpClient that GlobalApp hands out and the JSON text that Base's toString gives.
 */
package com.norrano.flash.alerts.call.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.norrano.flash.alerts.call.sms.Model.Base;
import com.norrano.flash.alerts.call.sms.Utils.GlobalApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

@RunWith(RobolectricTestRunner.class)
public class OfferedCallsTest {

    /**
     * Two fields with set values; the expected JSON lists them by name in declaration order.
     */
    static class Named extends Base {
        String name = "flash";
        int count = 3;
    }

    @Test
    public void okHttpClientIsSharedWithItsTimeoutsAndBodyLogging() {
        GlobalApp app = (GlobalApp) RuntimeEnvironment.getApplication();
        OkHttpClient client = app.getOkHttpClient();
        // The same instance comes back on each call, so all requests share one client.
        assertSame(client, app.getOkHttpClient());
        // Read and connect time out at 30 seconds, write at 60, and the first interceptor logs
        // full bodies.
        assertEquals(30000, client.readTimeoutMillis());
        assertEquals(60000, client.writeTimeoutMillis());
        assertEquals(30000, client.connectTimeoutMillis());
        assertEquals(HttpLoggingInterceptor.Level.BODY, ((HttpLoggingInterceptor) client.interceptors().get(0)).getLevel());
    }

    @Test
    public void baseToStringIsTheSubclassJson() {
        assertEquals("{\"name\":\"flash\",\"count\":3}", new Named().toString());
    }
}
