/*
 * Records when the last activity happened in a static field that lives only as long as the
 * process; update stamps the current time, and hasExpired compares that stamp with the clock.
 */
package com.solrefen.tiira.common;

import android.text.format.DateUtils;
import android.util.Log;

public class TiiraSession {

  final static String tag = TiiraSession.class.getName();
  
  // The session expires 20 minutes after the last activity
  private static long lastActivity = 0;
  
  public static boolean hasExpired() {
    boolean result = true;
    // Zero means update has not run in this process, so the session counts as expired.
    if (lastActivity == 0) {
      Log.v(tag, "Application was cleaned from memeory. Expire session.");
    }
    else {
      // With lastActivity = T, the session is still valid at T + 1,200,000 ms and expired at T +
      // 1,200,001 ms.
      result = !((System.currentTimeMillis() - DateUtils.MINUTE_IN_MILLIS*20) <= lastActivity);
      Log.v(tag, "Session check result: "+result);
    }
    return result;
  }
  
  public static void update() {
    lastActivity=System.currentTimeMillis();
    Log.v(tag, "Set last activity to "+lastActivity);
  }


}
