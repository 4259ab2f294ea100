/*
 * Static helpers for a customization-update app: they check device and feature conditions, keep
 * flags in shared preferences and marker files, and track an OMC update result code. The result
 * code lives in a static field and is written to a status file on every set, so isOmcFileExist,
 * which sets it, and stopProcessLog, which reads it, depend on each other. startProcessLog and
 * stopProcessLog share one logcat process through a static field and must be called as a pair.
 * powerSavingOff and powerSavingOn share a single wake lock in the same way.
 */
package com.samsung.sec.android.application.csc;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.FileUtils;
import android.os.PowerManager;
import android.os.SystemProperties;

import com.sec.android.app.CscFeature;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class CscUtil {

    /**
     * The path is built once, at class load, with the user current at that moment; a later user
     * switch does not change it.
     */
    private static final String CSC_UPDATEFILE_NAME = "/data/user/" + ActivityManager.getCurrentUser() + "/com.samsung.sec.android.application.csc/csc_update.txt";
    private static PowerManager.WakeLock mWakeLock;

    /**
     * Changed only through setReadyUpdate, and isOmcUpdatable requires it to be true before it
     * checks the customer file.
     */
    private static boolean isUpdateReady = false;

    /**
     * Starts at 506, the same value isOmcFileExist sets when the customer file is missing;
     * setOmcResultCode is the only writer.
     */
    private static int omcResultCode = 506;

    public static boolean isPackageLoaded(Context context, String packagename) {
        boolean result = false;

        PackageManager packMgr = null;

        packMgr = context.getPackageManager();

        if(packMgr != null){
            try {
                // getPackageInfo throws NameNotFoundException for a package that is not installed,
                // so reaching the next line means the package exists.
                packMgr.getPackageInfo(packagename, 0);
                result = true;
            }
            catch (PackageManager.NameNotFoundException e) {
                android.util.Log.e("CscUtil", "A package is not installed");
            }
        }
        return result;
    }

    public static boolean isWifiOnly(Context context){
        boolean bWifiOnly;
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A device whose connectivity service does not support the mobile network type is reported
        // as wifi-only.
        if(cm.isNetworkSupported(ConnectivityManager.TYPE_MOBILE)) {
            bWifiOnly = false;
        } else {
            bWifiOnly = true;
        }

        android.util.Log.i("CscUtil", "isWifiOnly = "+bWifiOnly);
        return bWifiOnly;
    }

    public static boolean isAppCount() {
        String salesCode = SystemProperties.get("ro.csc.sales_code");
        // The constant is compared first, so a null property cannot throw; any other sales code,
        // including an empty one, gives false.
        if ("SKC".equals(salesCode) || "LUC".equals(salesCode) || "KTC".equals(salesCode) || "KOO".equals(salesCode) || "ATT".equals(salesCode)) {
            return true;
        }
        return false;
    }

    public static boolean isChameleonModel() {
        CscFeature cscFeature = CscFeature.getInstance();
        return cscFeature.getEnableStatus("CscFeature_Common_UseChameleon");
    }

    public static boolean checkCarrier() {
        CscFeature cscFeature = CscFeature.getInstance();
        return cscFeature.getEnableStatus("CscFeature_CSC_CheckCarrierPartition");
    }

    /**
     * Returns false when the key has never been set; the method is synchronized on the class
     * together with setCscPreferenceValue.
     */
    public static synchronized boolean getCscPreferenceValue(Context context, String preference_name, String key) {

        SharedPreferences preferences = context.getSharedPreferences(preference_name, Context.MODE_PRIVATE);

        boolean property = preferences.getBoolean(key, false);

        android.util.Log.i("CscUtil", "getCscPreferenceValue: "+key +" = "+property);
        return property;

    }

    public static synchronized void setCscPreferenceValue(Context context, String preference_name, String key, Boolean value) {

        SharedPreferences preferences = context.getSharedPreferences(preference_name, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean(key, value);
        // commit writes synchronously, so the value is on disk before the method returns.
        editor.commit();
        android.util.Log.i("CscUtil", "setCscPreferenceValue:" + key + " = " + value);
    }

    public static boolean isCscUpdated() {
        // true, if it is on the condition of CSC Update is succeeded
        File file = new File(CSC_UPDATEFILE_NAME);
        // Only the file's existence counts; the "1" that setCscUpdated writes is never read back.
        return file.exists();
    }

    public static boolean triggeredByChameleon() {
        File file = new File("/sdcard/check_chameleon.txt");
        return file.exists();
    }

    public static void deleteCheckChameleon() {
        try {
            File file = new File("/sdcard/check_chameleon.txt");
            android.util.Log.i("CscUtil", "delete CheckChameleon file");
            // The boolean result of delete is ignored, so a missing file passes silently; the
            // catch handles runtime exceptions such as SecurityException.
            file.delete();
        } catch (Exception e) {
            android.util.Log.e("CscUtil", "Failed to delete CHECK_CHAMELEON file: " , e);
        }
    }

    public static void deleteCompareLog() {
        String logFile = "/data/log/csc_compare_log.txt";

        try {
            File file = new File(logFile);
            android.util.Log.i("CscUtil", "delete csc_compare_log.txt file");
            file.delete();
        } catch (Exception e) {
            android.util.Log.e("CscUtil", "Failed to delete csc_compare_log.txt file: " , e);
        }
    }

    public static void setCscUpdated() {
        FileWriter fw = null;
        BufferedWriter bw = null;

        try {
            // FileWriter creates the file or truncates an existing one, and it throws IOException
            // when the parent directory does not exist.
            fw = new FileWriter(CSC_UPDATEFILE_NAME);
            if (fw != null) {
                bw = new BufferedWriter(fw);
            } else {
                android.util.Log.e("CscUtil", CSC_UPDATEFILE_NAME + " FileWriter fail");
            }
            if (bw != null) {
                bw.write("1");
            } else {
                android.util.Log.e("CscUtil", CSC_UPDATEFILE_NAME + " BufferedWriter fail");
            }
        } catch (IOException e) {
            android.util.Log.e("CscUtil", CSC_UPDATEFILE_NAME + " write fail");
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                }
            }
            if (fw != null) {
                try {
                    fw.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public static void powerSavingOff(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The lock is created once and then reused, so powerSavingOn releases the same lock;
        // ON_AFTER_RELEASE keeps the screen on briefly after release.
        if (mWakeLock == null)
            mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "CscUtil");

        // The isHeld check means repeated calls acquire the lock at most once, so a single
        // powerSavingOn call is enough to release it.
        if (mWakeLock.isHeld() == false) {
            android.util.Log.i("CscUtil", "wake lock acquire!");
            mWakeLock.acquire();
        } else {
            android.util.Log.i("CscUtil", "wake lock isHeld!");
        }
    }

    public static void powerSavingOn(Context context) {
        // If powerSavingOff was never called, this method only logs.
        if (mWakeLock != null) {
            if(mWakeLock.isHeld() == true) {
                android.util.Log.i("CscUtil", "wake lock released!");
                mWakeLock.release();
            } else {
                android.util.Log.i("CscUtil", "wake lock already released!");
            }
        } else {
            android.util.Log.i("CscUtil", "wake lock is null!");
        }
    }

    public static boolean isNewCscVersion(Context context) {
        boolean ret = false;
        SharedPreferences pref = context.getSharedPreferences("csc.updateinfo_name", Context.MODE_PRIVATE);

        String oldCscVersion = pref.getString("csc.key.cscversion", "unknown");
        String newCscVersion = SystemProperties.get("ril.official_cscver", "unknown");

        // Both sides default to "unknown". On a device that has neither the stored key nor the
        // property, "unknown" equals "unknown" and the result is false; after an update that sets
        // the property, the two values differ and the result is true.
        if (!newCscVersion.equals(oldCscVersion)) {
            android.util.Log.d("CscUtil", "isNewCscVersion : true");
            ret = true;
        }
        return ret;
    }

    public static boolean isNewCscEdition(Context context) {
        boolean ret = false;
        SharedPreferences pref = context.getSharedPreferences("csc.updateinfo_name", Context.MODE_PRIVATE);

        String oldCscEdition = pref.getString("csc.key.edition", "unknown");
        CscParser parser = new CscParser(CscParser.getCustomerPath());
        // The new edition is read from the customer XML through CscParser, not from a system
        // property.
        String newCscEdition = parser.get("GeneralInfo.CSCEdition");

        if (!newCscEdition.equals(oldCscEdition)) {
            android.util.Log.d("CscUtil", "isNewCscEdition : true");
            ret = true;
        }
        return ret;
    }

    /**
     * Storing the current values makes isNewCscVersion and isNewCscEdition return false until
     * either value changes again.
     */
    public static void setCscVersionAndEdition(Context context) {
        String newCscVersion = SystemProperties.get("ril.official_cscver", "unknown");
        CscParser parser = new CscParser(CscParser.getCustomerPath());
        String newCscEdition = parser.get("GeneralInfo.CSCEdition");
        android.util.Log.d("CscUtil", "Set CscVersion to " + newCscVersion);
        android.util.Log.d("CscUtil", "Set CscEdition to " + newCscEdition);

        SharedPreferences pref = context.getSharedPreferences("csc.updateinfo_name", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();
        editor.putString("csc.key.cscversion", newCscVersion);
        editor.putString("csc.key.edition", newCscEdition);
        editor.commit();
    }

    public static boolean isReadyUpdate() {
        return isUpdateReady;
    }

    public static void setReadyUpdate(boolean isReady) {
        isUpdateReady = isReady;
    }

    public static boolean isOmcFileExist() {
        boolean isReady = false;
        File file = new File("/data/omc/customer.xml");

        // Besides returning a result, this method records why the file is unusable: 509 when it
        // exists but cannot be read, and 506 when it is absent. Both codes are also written to the
        // status file.
        if (file.exists()) {
            if (file.canRead()) {
                android.util.Log.i("CscUtil", "omc customer file can read");
                isReady = true;
            } else {
                android.util.Log.e("CscUtil", "omc customer file exist but can't read");
                setOmcResultCode(509);
            }
        } else {
            android.util.Log.i("CscUtil", "omc customer file not exist");
            setOmcResultCode(506);
        }

        return isReady;
    }

    public static boolean isOmcEnable(Context context) {
        if (!isPackageLoaded(context, "com.samsung.android.app.omcagent")) {
            return false;
        }

        if (isWifiOnly(context)){
            return false;
        }
        return true;
    }

    public static boolean isOmcUpdatable(Context context) {
        // Because && short-circuits, isOmcFileExist runs, and so can change the result code, only
        // when the agent is enabled and the update is marked ready.
        return (isOmcEnable(context) && isReadyUpdate() && isOmcFileExist());
    }

    public static int getOmcResultCode() {
        return omcResultCode;
    }

    /**
     * Reads back the value that saveOmcResultCode wrote. The local variable shadows the static
     * field, so the field is never touched, and 0 is returned when the file is absent or does not
     * hold an integer.
     */
    public static int getOmcResultFile() {
        String omcResultFile = "/data/misc/radio/omc/omc.status";
        int omcResultCode = 0;
        File file = new File(omcResultFile);

        BufferedReader br = null;
        FileReader fr = null;

        try {
            if(file.exists()) {
                fr = new FileReader(omcResultFile);
                br = new BufferedReader(fr);

                // Only the first line is parsed. An empty file makes readLine return null,
                // parseInt then throws NumberFormatException, and the method returns 0.
                omcResultCode = Integer.parseInt(br.readLine());
                android.util.Log.d("CscUtil", "Result Code:" + omcResultCode);

                br.close();
                fr.close();
            } else {
                android.util.Log.e("CscUtil", "A device has no " + omcResultFile);
            }
        } catch (IOException e) {
            android.util.Log.e("CscUtil", "File error on " + omcResultFile);
            try {
                br.close();
                fr.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (NumberFormatException e) {
            android.util.Log.e("CscUtil", "NumberFormatException " + e);
            try {
                br.close();
                fr.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return omcResultCode;
    }

    public static void setOmcResultCode(int resultCode) {
        // Every set also persists the value, so the status file tracks the in-memory code.
        omcResultCode = resultCode;
        saveOmcResultCode(omcResultCode);
    }

    public static void setOmcSalesCode() {

        File fe = new File(CscParser.getOmcCustomerPath());
        if (fe.exists()) {
            CscParser parser = new CscParser(CscParser.getOmcCustomerPath());
            String strSalesCode = null;
            String strCountry = null;
            String strCountryISO = null;
            strSalesCode = parser.get("GeneralInfo.SalesCode");
            strCountry = parser.get("GeneralInfo.Country");
            strCountryISO = parser.get("GeneralInfo.CountryISO");
            // Each of the three fields falls back to its ro.csc property when the customer file
            // leaves it null or empty, so the persist.omc properties are always written.
            if (strSalesCode == null || "".equals(strSalesCode)) {
                strSalesCode = SystemProperties.get("ro.csc.sales_code");
            }
            SystemProperties.set("persist.omc.sales_code", strSalesCode);
            if (strCountry == null || "".equals(strCountry)) {
                strCountry = SystemProperties.get("ro.csc.country_code");
            }
            SystemProperties.set("persist.omc.country_code", strCountry);
            if (strCountryISO == null || "".equals(strCountryISO)) {
                strCountryISO = SystemProperties.get("ro.csc.countryiso_code");
            }
            SystemProperties.set("persist.omc.countryiso_code", strCountryISO);
        } else {
            // When there is no OMC customer file, all three values are copied straight from the
            // ro.csc properties.
            SystemProperties.set("persist.omc.sales_code", SystemProperties.get("ro.csc.sales_code"));
            SystemProperties.set("persist.omc.country_code", SystemProperties.get("ro.csc.country_code"));
            SystemProperties.set("persist.omc.countryiso_code", SystemProperties.get("ro.csc.countryiso_code"));
        }
    }

    public static String getOmcSalesCode() {
        // Lookup order is persist.omc.sales_code, then ro.csc.sales_code, then "Unknown".
        return SystemProperties.get("persist.omc.sales_code", SystemProperties.get("ro.csc.sales_code","Unknown"));
    }

    public static void saveOmcResultCode(int resultCode) {
        String omcResultFile = "/data/misc/radio/omc/omc.status";
        File file = new File(omcResultFile);
        FileOutputStream fos = null;
        android.util.Log.i("CscUtil", "omcResultCode : " + resultCode);
        String omcResultCode_tmp = String.valueOf(resultCode);

        try {
            // The directory is created if needed; if it cannot be made, nothing is written.
            if (changePermission("/data/misc/radio/omc")) {
                if ((file.exists() == false) && (file.createNewFile() == false)) {
                    android.util.Log.e("CscUtil", "Make file is failed");
                }
                // chmod through the shell gives owner and group read and write access to the
                // status file.
                localRuntime.exec("chmod 660 " + omcResultFile);
                // FileOutputStream truncates the file, and the code is written as decimal text
                // with no newline; for example, 509 becomes the bytes "509", which
                // getOmcResultFile's readLine still returns as one line.
                fos = new FileOutputStream(file);
                fos.write(omcResultCode_tmp.getBytes());
                fos.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Holds the logcat process started by startProcessLog so that stopProcessLog can destroy it;
     * it is null when no logging is running.
     */
    private static Process run_process;
    private static Runtime localRuntime = Runtime.getRuntime();

    public static void startProcessLog(String process) {
        String logFile;
        String LOG_PATH = "";
        String LOG_FILE = "";

        // Any other process name leaves LOG_PATH empty. changePermission("") then fails at mkdirs
        // and returns false, so no log is started.
        if ("omc".equals(process)) {
            LOG_PATH = "/data/misc/radio/omc/log";
            LOG_FILE = "omc_update_log.txt";
        } else if ("compare".equals(process)) {
            LOG_PATH = "/data/log";
            LOG_FILE = "csc_compare_log.txt";
        }

        if (changePermission(LOG_PATH)) {
            logFile = LOG_PATH + "/" + LOG_FILE;
            android.util.Log.i("CscUtil", "omclogFile : " + logFile);
            File file = new File(logFile);
            // Deleting and then recreating the file gives logcat a fresh, empty file.
            if (file.exists()) {
                file.delete();
            }

            try {
                if (file.createNewFile() == false) {
                    android.util.Log.e("CscUtil", "Make file is failed");
                }
                // The log buffer is cleared first, so the file holds only entries from now on.
                // waitFor makes the clear and the chmod finish before the long-running logcat
                // starts.
                localRuntime.exec("/system/bin/logcat -c").waitFor();
                localRuntime.exec("chmod 660 " + logFile).waitFor();
                // -v time adds timestamps, and -f writes to the file; this process keeps running
                // until stopProcessLog destroys it.
                run_process = localRuntime.exec("/system/bin/logcat -v time -f " + logFile);
                android.util.Log.i("CscUtil", "start logging");
            } catch (IOException | InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public static void stopProcessLog(String process) {
        android.util.Log.i("CscUtil", "stop logging");
        // Does nothing when no logging process is running.
        if (run_process != null) {
            android.util.Log.i("CscUtil", "destroy logging process");
            run_process.destroy();
            run_process = null;

            if ("omc".equals(process)) {
                // This uses the in-memory code from the last setOmcResultCode in this process, not
                // the status file.
                int omcresult = CscUtil.getOmcResultCode();
                // keep a copy of the log only when the update did not succeed
                if ((omcresult != 200) && (omcresult != 100)) {
                    android.util.Log.i("CscUtil", "copy omc log file to log folder");

                    String logFile = "/data/misc/radio/omc/log/omc_update_log.txt";
                    File file = new File(logFile);
                    File copy_log = new File("/data/log/omc_update_log.txt");
                    FileUtils.copyFile(file, copy_log);

                    try {
                        // Mode 644 makes the copied log readable by all users.
                        localRuntime.exec("chmod 644 " +copy_log);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    // Samsung's framework has methods that Android's lacks: call them where the host has them
    public static Object invokeHostMethod(Class<?> cls, Object target, String name, Class<?>[] types, Object... args) {
        try {
            // getMethod finds only public methods, including inherited ones, and target may be
            // null for a static method. A null return covers a missing method, a failed call, and
            // a method that returns void or null, so callers cannot tell these apart.
            return cls.getMethod(name, types).invoke(target, args);
        } catch (NoSuchMethodException e) {
            android.util.Log.w("CscUtil", cls.getName() + "." + name + " is not on this host");
        } catch (Exception e) {
            android.util.Log.e("CscUtil", name + " failed : " + e);
        }
        return null;
    }

    public static boolean changePermission(String path) {
        boolean ret = false;

        android.util.Log.i("CscUtil", "changePermission");
        File file_path = new File(path);
        // A path that already exists returns true without any chmod.
        if (file_path.exists() == false) {
            ret = file_path.mkdirs();
            if (ret == false) {
                android.util.Log.e("CscUtil", "Make dir is failed");
                return ret;
            }

            try {
                // Both fixed OMC directories are set to 770 (owner and group full access) whatever
                // path was passed, including "/data/log".
                localRuntime.exec("chmod 770 /data/misc/radio/omc").waitFor();
                localRuntime.exec("chmod 770 /data/misc/radio/omc/log").waitFor();
            } catch (IOException | InterruptedException e) {
                e.printStackTrace();
                // Returns false here even though the directory was already created.
                return false;
            }
        }
        ret = true;
        return ret;
    }
}
