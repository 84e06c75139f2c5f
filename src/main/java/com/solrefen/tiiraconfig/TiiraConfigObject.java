/*
 * Holds one server index together with the user name and password read for it by TiiraPreferences.
 */
package com.solrefen.tiiraconfig;

public class TiiraConfigObject {

    public int urlPos;
    public String user;
    public String password;

    public TiiraConfigObject(int urlPos, String user, String password) {
        this.urlPos = urlPos;
        this.user = user;
        this.password = password;
    }
}
