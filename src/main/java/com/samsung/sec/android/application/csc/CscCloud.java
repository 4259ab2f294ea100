package com.samsung.sec.android.application.csc;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

public class CscCloud extends CscTgBase {
    private final String CSC_CLOUD_INTENT         = "com.sec.android.cloudagent.settings.ACTION_REQUEST_CSC_UPDATE";
    private final String CLOUD_SETTINGS_PREF      = "CloudSettings";

    static final Uri    CLOUD_SETTINGS_URI        = Uri.parse("content://cloud/data/cloudfiles");

    static final String[] KEY_CSC                 = {"Settings.Main.Cloud.WifiOnly",
            "Settings.Main.Cloud.PictureSync",
            "Settings.Main.Cloud.VideoSync",
            "Settings.Main.Cloud.MusicSync",
            "Settings.Main.Cloud.DocSync",
            "Settings.Main.Cloud.DocUseMobileData",
            "Settings.Main.Cloud.EnableSyncRoaming"};

    static final String[] KEY_PRFS                = {"csc_pref_key_wifi_only",
            "csc_pref_key_picture_sync",
            "csc_pref_key_video_sync",
            "csc_pref_key_music_sync",
            "csc_pref_key_doc_sync",
            "csc_pref_key_doc_use_mobile_data",
            "csc_pref_key_enable_sync_roaming"       };

    static final String[] USER_KEY_PRFS                = {"photo", "video", "music", "doc",
            "photoSync", "videoSync", "musicSync", "docSync", "useMobileDataForDocSync", "enableSyncRoaming"};
    private SharedPreferences     sPrefs        = null;
    private Context ct = null;

    public CscCloud(Context ct) {
        this.ct = ct;
    }

    @Override
    public void update() {
        cutomerUpdate();
    }

    public void cutomerUpdate() {
        Bundle      extraData = new Bundle();
        CscParser parser = new CscParser(CscParser.getCustomerPath());
        Intent   mIIntent = new Intent(CSC_CLOUD_INTENT);

        String value = parser.get(KEY_CSC[0]);
        if (value != null) {
            boolean bValue = getBooleanFromString(value);
            mIIntent.putExtra(KEY_PRFS[0], bValue);
            extraData.putBoolean(KEY_PRFS[0], bValue);
        }
        value = parser.get(KEY_CSC[1]);
        if (value != null) {
            boolean bValue = getBooleanFromString(value);
            mIIntent.putExtra(KEY_PRFS[1], bValue);
            extraData.putBoolean(KEY_PRFS[1], bValue);
        }
        value = parser.get(KEY_CSC[2]);
        if (value != null) {
            boolean bValue = getBooleanFromString(value);
            mIIntent.putExtra(KEY_PRFS[2], bValue);
            extraData.putBoolean(KEY_PRFS[2], bValue);
        }
        value = parser.get(KEY_CSC[3]);
        if (value != null) {
            boolean bValue = getBooleanFromString(value);
            mIIntent.putExtra(KEY_PRFS[3], bValue);
            extraData.putBoolean(KEY_PRFS[3], bValue);
        }
        value = parser.get(KEY_CSC[4]);
        if (value != null) {
            boolean bValue = getBooleanFromString(value);
            mIIntent.putExtra(KEY_PRFS[4], bValue);
            extraData.putBoolean(KEY_PRFS[4], bValue);
        }
        value = parser.get(KEY_CSC[5]);
        if (value != null) {
            boolean bValue = getBooleanFromString(value);
            mIIntent.putExtra(KEY_PRFS[5], bValue);
            extraData.putBoolean(KEY_PRFS[5], bValue);
        }
        value = parser.get(KEY_CSC[6]);
        if (value != null) {
            boolean bValue = getBooleanFromString(value);
            mIIntent.putExtra(KEY_PRFS[6], bValue);
            extraData.putBoolean(KEY_PRFS[6], bValue);
        }

        ct.sendBroadcast(mIIntent);
        try {
            ContentResolver contentResolver = ct.getContentResolver();
            contentResolver.call(CLOUD_SETTINGS_URI, "request_csc_update", null, extraData);
        } catch(IllegalArgumentException e) {
            Log.i("Csc/CscCloud", "can't find the URI : " + e.getMessage());
        }
    }

    @Override
    public String compare() {
        String strExecutedItem = "NOERROR";
        Context contentContext  = null;

        try {
            contentContext  = ct.getApplicationContext()
                    .createPackageContext("com.sec.android.cloudagent" , Context.CONTEXT_IGNORE_SECURITY);
            sPrefs = contentContext.getSharedPreferences(CLOUD_SETTINGS_PREF, Context.MODE_MULTI_PROCESS);
        } catch (PackageManager.NameNotFoundException e) {
            return strExecutedItem;// nothing to do
        }

        CscParser parser = new CscParser(CscParser.getCustomerPath());

        String value = parser.get(KEY_CSC[0]);    // WifiOnly
        if (value != null) {
            boolean bValueFromCsc = getBooleanFromString(value);
            boolean bValueFromPrfs = sPrefs.getBoolean(USER_KEY_PRFS[0], true);
            if (bValueFromCsc != bValueFromPrfs) {
                CscVerifierLog.fail(KEY_CSC[0], value, "user_" + bValueFromPrfs);
                CscCompareResetverifyLog.addFailLogLine("CscCloud : " + KEY_CSC[0] + "_" + value);
                return "Cloud" + "_" + KEY_CSC[0] + "_" + value;
            }

            bValueFromPrfs = sPrefs.getBoolean(USER_KEY_PRFS[1], true);
            if (bValueFromCsc != bValueFromPrfs) {
                CscVerifierLog.fail(KEY_CSC[0], value, "user_" + bValueFromPrfs);
                CscCompareResetverifyLog.addFailLogLine("CscCloud : " + KEY_CSC[0] + "_" + value);
                return "Cloud" + "_" + KEY_CSC[0] + "_" + value;
            }

            bValueFromPrfs = sPrefs.getBoolean(USER_KEY_PRFS[2], true);
            if (bValueFromCsc != bValueFromPrfs) {
                CscVerifierLog.fail(KEY_CSC[0], value, "user_" + bValueFromPrfs);
                CscCompareResetverifyLog.addFailLogLine("CscCloud : " + KEY_CSC[0] + "_" + value);
                return "Cloud" + "_" + KEY_CSC[0] + "_" + value;
            }

            bValueFromPrfs = sPrefs.getBoolean(USER_KEY_PRFS[3], true);
            if (bValueFromCsc != bValueFromPrfs) {
                CscVerifierLog.fail(KEY_CSC[0], value, "user_" + bValueFromPrfs);
                CscCompareResetverifyLog.addFailLogLine("CscCloud : " + KEY_CSC[0] + "_" + value);
                return "Cloud" + "_" + KEY_CSC[0] + "_" + value;
            }

            CscVerifierLog.pass(KEY_CSC[0], value);
        }

        value = parser.get(KEY_CSC[1]);    // PictureSync
        if (value != null) {
            boolean bValueFromCsc = getBooleanFromString(value);
            boolean bValueFromPrfs = sPrefs.getBoolean(USER_KEY_PRFS[4], true);
            if (bValueFromCsc != bValueFromPrfs) {
                CscVerifierLog.fail(KEY_CSC[1], value, "user_" + bValueFromPrfs);
                CscCompareResetverifyLog.addFailLogLine("CscCloud : " + KEY_CSC[1] + "_" + value);
                return "Cloud" + "_" + KEY_CSC[1] + "_" + value;
            }
            CscVerifierLog.pass(KEY_CSC[1], value);
        }

        value = parser.get(KEY_CSC[2]);    // VideoSync
        if (value != null) {
            boolean bValueFromCsc = getBooleanFromString(value);
            boolean bValueFromPrfs = sPrefs.getBoolean(USER_KEY_PRFS[5], true);
            if (bValueFromCsc != bValueFromPrfs) {
                CscVerifierLog.fail(KEY_CSC[2], value, "user_" + bValueFromPrfs);
                CscCompareResetverifyLog.addFailLogLine("CscCloud : " + KEY_CSC[2] + "_" + value);
                return "Cloud" + "_" + KEY_CSC[2] + "_" + value;
            }
            CscVerifierLog.pass(KEY_CSC[2], value);
        }

        value = parser.get(KEY_CSC[3]);    // MusicSync
        if (value != null) {
            boolean bValueFromCsc = getBooleanFromString(value);
            boolean bValueFromPrfs = sPrefs.getBoolean(USER_KEY_PRFS[6], true);
            if (bValueFromCsc != bValueFromPrfs) {
                CscVerifierLog.fail(KEY_CSC[3], value, "user_" + bValueFromPrfs);
                CscCompareResetverifyLog.addFailLogLine("CscCloud : " + KEY_CSC[3] + "_" + value);
                return "Cloud" + "_" + KEY_CSC[3] + "_" + value;
            }
            CscVerifierLog.pass(KEY_CSC[3], value);
        }

        value = parser.get(KEY_CSC[4]);    // DocSync
        if (value != null) {
            boolean bValueFromCsc = getBooleanFromString(value);
            boolean bValueFromPrfs = sPrefs.getBoolean(USER_KEY_PRFS[7], true);
            if (bValueFromCsc != bValueFromPrfs) {
                CscVerifierLog.fail(KEY_CSC[4], value, "user_" + bValueFromPrfs);
                CscCompareResetverifyLog.addFailLogLine("CscCloud : " + KEY_CSC[4] + "_" + value);
                return "Cloud" + "_" + KEY_CSC[4] + "_" + value;
            }
            CscVerifierLog.pass(KEY_CSC[4], value);
        }

        value = parser.get(KEY_CSC[5]);    // DocUseMobileData
        if (value != null) {
            boolean bValueFromCsc = getBooleanFromString(value);
            boolean bValueFromPrfs = sPrefs.getBoolean(USER_KEY_PRFS[8], true);
            if (bValueFromCsc != bValueFromPrfs) {
                CscVerifierLog.fail(KEY_CSC[5], value, "user_" + bValueFromPrfs);
                CscCompareResetverifyLog.addFailLogLine("CscCloud : " + KEY_CSC[5] + "_" + value);
                return "Cloud" + "_" + KEY_CSC[5] + "_" + value;
            }
            CscVerifierLog.pass(KEY_CSC[5], value);
        }

        value = parser.get(KEY_CSC[6]);    // EnableSyncRoaming
        if (value != null) {
            boolean bValueFromCsc = getBooleanFromString(value);
            boolean bValueFromPrfs = sPrefs.getBoolean(USER_KEY_PRFS[9], true);
            if (bValueFromCsc != bValueFromPrfs) {
                CscVerifierLog.fail(KEY_CSC[6], value, "user_" + bValueFromPrfs);
                CscCompareResetverifyLog.addFailLogLine("CscCloud : " + KEY_CSC[6] + "_" + value);
                return "Cloud" + "_" + KEY_CSC[6] + "_" + value;
            }
            CscVerifierLog.pass(KEY_CSC[6], value);
        }

        return "NOERROR";
    }

    boolean getBooleanFromString(String strBoolean) {
        boolean result = true;

        if (strBoolean.equals("on"))
            result = true;
        else if (strBoolean.equals("off"))
            result = false;
        else if (strBoolean.equals("true"))
            result = true;
        else if (strBoolean.equals("false"))
            result = false;
        else
            result = false;

        return result;
    }
}
