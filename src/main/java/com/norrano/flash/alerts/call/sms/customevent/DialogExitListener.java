/*
 * Single-method callback whose onExit takes no arguments and returns nothing.
 */
package com.norrano.flash.alerts.call.sms.customevent;

public interface DialogExitListener {
    public void onExit();
}
