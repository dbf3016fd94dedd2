/*
 * Each level passes its tag and message unchanged to the matching android.util.Log method, so
 * output follows the platform's own log levels.
 */
package com.pelrofen.csopen.util;

/**
 * The SDK's logging, handed on to android.util.Log.
 */
public class Log {
   public static void d(String tag, String msg) {
      android.util.Log.d(tag, msg);
   }

   public static void w(String tag, String msg) {
      android.util.Log.w(tag, msg);
   }

   public static void e(String tag, String msg) {
      android.util.Log.e(tag, msg);
   }
}
