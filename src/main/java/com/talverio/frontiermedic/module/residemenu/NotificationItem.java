/*
 * Built from one notice JSON object; every field is read once with opt calls and kept final.
 */
package com.talverio.frontiermedic.module.residemenu;

import org.json.JSONObject;

/**
 * A notice: its kind (type 1 ECG reading, 2 fast visit, 3 private doctor, 4 medical group, 5
 * system), its text and time, whether it is unread, and for a listed notice the event code and the
 * id of what it is about.
 */
public class NotificationItem {
    private final int type;
    private final String description;
    private final String time;
    /**
     * True only when "isnew" is exactly 1; 0, 2 or a missing field all count as already read.
     */
    private final boolean isNew;
    private final int code;
    private final int keyId;

    /**
     * Missing keys give 0 for numbers and an empty string for text, so an absent field does not
     * make construction throw.
     */
    NotificationItem(JSONObject json) {
        type = json.optInt("msgtype");
        description = json.optString("description");
        time = json.optString("time");
        isNew = json.optInt("isnew") == 1;
        code = json.optInt("code");
        keyId = json.optInt("keyid");
    }

    public int getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public String getTime() {
        return time;
    }

    public boolean isNew() {
        return isNew;
    }

    public int getCode() {
        return code;
    }

    public int getKeyId() {
        return keyId;
    }

    @Override
    public String toString() {
        // Used as a two-line label: the description, then the time on the next line.
        return description + "\n" + time;
    }
}
