/*
 * Builds a config object from shared preferences, falling back to index 0 with empty credentials
 * when settings is null.
 */
package com.solrefen.tiiraconfig;

import android.content.SharedPreferences;

public class TiiraPreferences {

    public static TiiraConfigObject getPreferences(SharedPreferences settings) {
        int urlPos = 0;
        String user = "";
        String password = "";

        if (settings != null) {
            urlPos = settings.getInt("urlPos", 0);
            // Credentials are stored per server, under keys ending in the index, such as "user1"
            // and "password1".
            user = settings.getString("user" + urlPos, "");
            password = settings.getString("password" + urlPos, "");
        }

        return new TiiraConfigObject(urlPos, user, password);
    }
}
