/*
 * Reads the saved profile out of the server's data object; optString gives an empty string for any
 * missing key, so no field is ever null.
 */
package com.talverio.frontiermedic.module.residemenu;

import org.json.JSONObject;

/** The profile the server saved: the user's id, the avatar's key and the self-introduction. */
class ProfileData {
    final String userId;
    final String avatarPath;
    final String resume;

    ProfileData(JSONObject json) {
        userId = json.optString("userid");
        avatarPath = json.optString("avatar");
        resume = json.optString("signature");
    }
}
