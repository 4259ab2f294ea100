/*
 * Runs /system/bin/insthk with the application's data directory as its argument and waits for it
 * to exit. It then writes a status word for the exit code to /data/misc/radio/hatp/check_result,
 * syncs it and makes it readable by everyone. The method returns 0 whenever the command ran and
 * the file was written, whatever the exit code. It returns -1 when starting, waiting on or writing
 * fails.
 */
package com.samsung.sec.android.jni.hdcp;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class HdcpKey {
    public int installKey(Context context) {
        File dir = new File("/data/misc/radio/hatp");
        // The return value is not checked; if the directory can't be created, opening check_result
        // later throws IOException and the method returns -1.
        dir.mkdirs();

        // Install key => /system/bin/insthk [Path]
        int result = 0;
        int installlog;

        Process p = null;
        FileOutputStream pWd = null;

        // The parent of getFilesDir is the app's data directory, which is passed to the command as
        // its single argument.
        String pBasePath = context.getApplicationContext().getFilesDir().getParentFile().getAbsolutePath();
        String pCmd = "/system/bin/insthk " + pBasePath;
        String pOKMsg = "OK";
        String pFailMsg1 = "NG 1";
        String pFailMsg2 = "NG 2";
        String pFailMsg3 = "NG 3";
        String pFailMsg4 = "NG 4";
        String pFailMsg5 = "NG 5";
        String pMsg = "";
        File checkFile = null;

        try {
            p = Runtime.getRuntime().exec(pCmd);
            pWd = null;
            // All three process streams are closed before waitFor, so nothing is written to the
            // command and its output is discarded.
            p.getErrorStream().close();
            p.getInputStream().close();
            p.getOutputStream().close();
            p.waitFor();
            installlog = p.exitValue();

            try {
                checkFile = new File(dir, "check_result");
                pWd = new FileOutputStream(checkFile);
                // Exit code 0 writes "OK" and codes 1 to 4 write "NG 1" to "NG 4". Any other code,
                // for example 7, writes "NG 5".
                if (installlog == 0) {
                    pMsg = pOKMsg;
                } else if (installlog == 1) {
                    pMsg = pFailMsg1;
                } else if (installlog == 2) {
                    pMsg = pFailMsg2;
                } else if (installlog == 3) {
                    pMsg = pFailMsg3;
                } else if (installlog == 4) {
                    pMsg = pFailMsg4;
                } else {
                    pMsg = pFailMsg5;
                }

                byte buf[] = null;
                int iBufSize = pMsg.length(); // byte count
                buf = pMsg.getBytes();
                pWd.write(buf, 0, iBufSize);
                // The sync forces the status bytes to storage before the file is closed and its
                // permissions are changed.
                pWd.getFD().sync();
                pWd.close();

                Log.d("HATP", "Change checkfile permission");
                // With ownerOnly false, the file becomes readable by every user. If this fails,
                // installlog is set to 100, which only affects the log line below, not the result.
                if (!checkFile.setReadable(true, false)) {
                    Log.e("HATP", "Cannot change permission checkfile");
                    installlog = 100;
                }

                Log.e("HATP", "installKey log : " + installlog);

            } catch (IOException e) {
                Log.e("HATP", "File I/O Error" + dir.toString() + "/check_result");
                if (pWd != null) {
                    try {
                        pWd.close();
                    } catch (IOException e2) {
                        Log.e("HATP", "close error");
                    }
                }
                // Failing to write the check file makes the result -1 even when the command itself
                // exited successfully.
                result = -1;
            }
        } catch (IOException e) {
            Log.e("HATP", "installkey Error : " + e.toString());
            result = -1;
        } catch (InterruptedException e) {
            Log.e("HATP", "installkey Error : " + e.toString());
            result = -1;
        }
        return result;
    }
}
