package com.app.model;

/**
 * A child of the database's "announcements" node; an update announcement points at the store page.
 */
public class Announcement {

    private String title;
    private String message;
    private boolean isUpdate;
    private int versionCode;

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    /**
     * By bean rules this getter names the property isUpdate; a plain isUpdate() would name it
     * update.
     */
    public boolean isIsUpdate() {
        return isUpdate;
    }

    public int getVersionCode() {
        return versionCode;
    }
}
