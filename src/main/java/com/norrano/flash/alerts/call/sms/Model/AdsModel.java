/*
 * Holds one ad entry's app URL, image URL and title as strings, each with a plain getter and
 * setter.
 */
package com.norrano.flash.alerts.call.sms.Model;

public class AdsModel {
    private String urlApp;
    private String imageUrl;
    private String title;

    public String getUrlApp() {
        return urlApp;
    }

    public void setUrlApp(String urlApp) {
        this.urlApp = urlApp;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Reads the title field; this getter and its setter differ in the case of their names.
     */
    public String getApptitle() {
        return title;
    }

    public void setAppTitle(String title) {
        this.title = title;
    }

}
