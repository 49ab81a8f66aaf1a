/*
 * Gives subclasses a toString that renders their fields as JSON with a new Gson.
 */
package com.norrano.flash.alerts.call.sms.Model;

import com.google.gson.Gson;

public class Base {

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
