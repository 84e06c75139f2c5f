/*
 * Trims query values and URL-encodes them as ISO-8859-1, with a fallback value.
 */
package com.solrefen.tiira.common;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class TiiraTools {
  /**
   * Returns alt when s is null or the charset is unsupported; otherwise " ä b" becomes "%E4+b".
   */
  public static String formatParameter(String s, String alt) {
    String ret = alt;
    try {
      if (s != null)
        ret = URLEncoder.encode(s.trim(), "ISO-8859-1");
    } catch (UnsupportedEncodingException e) {}
    return ret;
  }

  /**
   * Passes s as the fallback, so null returns null.
   */
  public static String formatParameter(String s) {
    return formatParameter(s, s);
  }
}
