/*
 * Names the flash triggers; callers pass a constant's name() string to the flash services.
 */
package com.norrano.flash.alerts.call.sms.Utils;

public enum Feature {
    SMS,
    CALL,
    NOTIFICATION,
    TEST,
    SMS_TEST,
    NON_STOP
}
