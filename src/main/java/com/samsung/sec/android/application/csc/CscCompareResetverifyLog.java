package com.samsung.sec.android.application.csc;

public class CscCompareResetverifyLog {

    private static boolean sStartLog = false;
    private static int sFailLogCount = 0;
    private static String sFailLog = null;

    public static void startLog(){
        android.util.Log.i("CscCompareResetverifyLog", "startLog");

        endLog();

        sFailLog = new String();
        sFailLogCount = 0;
        sStartLog  = true;
    }

    public static void endLog(){
        android.util.Log.i("CscCompareResetverifyLog", "endLog");

        sFailLog = null;
        sFailLogCount = 0;
        sStartLog = false;
    }

    public static void addFailLogLine(String log){
        String lineReplaceLog = log.replace("\n","\r\n") + "\r\n";
        addFailLog(lineReplaceLog);

        return;
    }

    public static void addFailLog(String log){
        if( sStartLog == false){
            startLog();
        }

        if( sFailLog != null) {
            sFailLog += "[" + ++sFailLogCount + "]" + log;
        }

        return;
    }
}
