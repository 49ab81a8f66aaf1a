/*
 * Callback with three outcomes: a response string, a failure message, or no network.
 */
package com.norrano.flash.alerts.call.sms.customevent;

public interface ResponseApi {
    void onResponse(String response);

    void onFailed(String message);

    void onNetworkNotAvailable();
}
