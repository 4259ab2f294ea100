/*
 * Sends each log call on to android.util.Log and also appends "TAG:message" plus a newline to one
 * static buffer. startLog clears the buffer, and endLog returns everything gathered since then and
 * clears it again. Exceptions passed to e or w reach the platform log only, not the buffer.
 */
package com.samsung.sec.android.application.csc;

public class Log {
    /**
     * Shared by every caller in the process for the whole capture window, from startLog to endLog.
     */
    static StringBuffer logStr = new StringBuffer();

    public static void d(String TAG, String str) {
        logStr.append(TAG+":"+str+"\n");
        android.util.Log.d(TAG, str);
    }

    public static void e(String TAG, String str) {
        logStr.append(TAG+":"+str+"\n");
        android.util.Log.e(TAG, str);
    }

    public static void i(String TAG, String str) {
        logStr.append(TAG+":"+str+"\n");
        android.util.Log.i(TAG, str);
    }

    public static void w(String TAG, String str) {
        logStr.append(TAG+":"+str+"\n");
        android.util.Log.w(TAG, str);
    }

    public static void e(String TAG, String str, Exception ex) {
        logStr.append(TAG+":"+str+"\n");
        android.util.Log.e(TAG, str, ex);
    }

    public static void w(String TAG, String str, Exception ex) {
        logStr.append(TAG+":"+str+"\n");
        android.util.Log.w(TAG, str, ex);
    }

    public static void startLog() {
        logStr.setLength(0);
    }
    
    public static String endLog() {
        String ret = logStr.toString();
        logStr.setLength(0);
        return ret;
    }
}
