/*
 * Both report methods end in one info log line.
 */
package com.qq.e.comm.plugin.stat;

import android.util.Log;

/**
 * The ad SDK's stats server is not rebuilt: each report is written to the log.
 */
public class StatReporter {
  public static final String TAG = "StatReporter";

  public static void report(int eventId, String adInfo, Integer value) {
    reportWithParams(eventId, adInfo, value, null);
  }

  public static void reportWithParams(int eventId, String adInfo, Integer value, StatParams params) {
    // Nulls print as null: report(1, "x", null) logs "1 x null null".
    Log.i(TAG, eventId + " " + adInfo + " " + value + " " + params);
  }
}
