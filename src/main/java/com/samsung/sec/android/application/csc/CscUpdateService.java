/*
 * Runs CSC update steps as a started service. It picks the work from the intent's MODE extra or,
 * when there is none, from boot state: preferences, an OMC result file and the stored CSC version.
 * Heavy work runs on new max-priority threads that walk the item list from CscTgManager, so
 * onStartCommand returns at once. After a full update, modem settings are broadcast only once
 * checkUpdateDoneCondition passes, polled by mHandlerPhone every checkDelay. OMC runs use the same
 * handler to poll CscModemSettingService.checkOmc. Factory test modes answer through SEND_TO_RIL
 * broadcasts, as AT text or as a binary packet built by setResultEndModeData.
 */
package com.samsung.sec.android.application.csc;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.AsyncResult;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemProperties;
import android.util.Log;

import com.sec.android.app.CscFeature;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CscUpdateService extends Service {
    /**
     * Child tag names read from each ApprovalVer entry in set_CSC_version; TAG_APPROVALVER itself
     * is searched under the HandData node.
     */
    private final String TAG_CODEFULLVERSION = "CodeFullVersion";
    private final String TAG_MODEMFULLVERSION = "ModemFullVersion";
    private final String TAG_CSCFULLVERSION = "CSCFullVersion";
    private final String TAG_CUSTOMER = "Customer";
    private final String TAG_APPROVALVER = "ApprovalVer";
    /**
     * Dot-separated paths passed to CscParser.get on the SW configuration file in set_CSC_version.
     */
    private final String PATH_CSCNAME = "CustomerDataSet.CSCName";
    private final String PATH_SALESCODE = "GeneralInfo.SalesCode";
    private final String PATH_CSCVERSION = "CustomerDataSet.CSCVersion";
    private String strSalesCode = "";

    /**
     * Delay in milliseconds between polls posted to mHandlerPhone, shared by the modem-setting
     * poll and the OMC poll.
     */
    private static int checkDelay = 1000;
    /**
     * Poll budget for message 1990. It is static, checkAndSendModemSettingIntent overwrites it
     * with 300 or 10000 before each poll run, and the handler counts it down.
     */
    private static int checkRetry = 100;

    /**
     * Poll budget for message 1999, reset to 30 by SendModemSettingIntentforOmc; with checkDelay
     * at 1000 ms the wait ends after about 31 seconds.
     */
    private static int checkOmcRetry = 30;

    static boolean omcReboot = false;

    private final String MPS_CODE_DIR = "/efs/imei";
    private final String MPS_CODE_FILE = MPS_CODE_DIR + "/mps_code.dat";
    private final String SEC_CSC_ZIP_FLAG = "/cache/recovery/sec_csc.zip";
    private final String SW_CONFIG_FILE = "/system/SW_Configuration.xml";

    private final String PATH_HANDDATA = "HandData";
    /**
     * Items from CscTgManager for the current full or sub-user update, reassigned by each doUpdate
     * or doUpdateForSubUser call.
     */
    ArrayList<CscTgBase> mUpdatables;
    Handler mHandler = new Handler();

    private KeyguardManager.KeyguardLock mKeyguardLock = null;

    /**
     * Position of the item being processed. It is reset to 0 at the start of each run, read for
     * log lines and, in doOmcUpdate, used to name a failed item.
     */
    private int arrayIndex = 0;
    /**
     * Names of pending conditions, each followed by '/'. Rebuilt by every checkUpdateDoneCondition
     * call and logged by the 1990 poll.
     */
    private String PendingItems = "";

    /**
     * Reset to false at every onStartCommand.
     */
    static boolean isFOTA = false;

    public CscUpdateService() {
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null refuses binding, so the service is driven only through start intents.
        return null;
    }

    @Override
    public void onDestroy() {
        // mediaFilter is non-null only while mMediaScanningReceiver is registered. This
        // unregisters once and nulls the filter so the receiver is never unregistered twice.
        if (mediaFilter != null) {
            unregisterReceiver(mMediaScanningReceiver);
            mediaFilter = null;
        }
        super.onDestroy();
    }

    /**
     * Broadcasts a bare action. doUpdate sends CSC_STARTED before its items run, and
     * SendModemSettingIntent sends CSC_STOPPED after the modem setting broadcast.
     */
    private void sendIntentForLockScreen(String action) {
        Log.i("CscUpdateService", "Intent for Lock Screen : " + action);
        Intent i1 = new Intent(action);
        sendBroadcast(i1);
    }

    /**
     * Runs the connection update off the main thread and announces CSC_CONNECTION_RESET_DONE only
     * after update() returns. FLAG_INCLUDE_STOPPED_PACKAGES lets receivers in stopped apps get it.
     */
    private void CscConnectionUpdate() {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                new CscConnection(CscUpdateService.this).update();
                Intent intent = new Intent("android.intent.action.CSC_CONNECTION_RESET_DONE");
                intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                sendBroadcast(intent);
            }
        });
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
    }

    /**
     * Same as the no-argument form, but passes the slot from the intent's simSlot extra to
     * CscConnection.update.
     */
    private void CscConnectionUpdate(int simSlot) {
        Log.i("CscUpdateService", "CscConnectionUpdate, simSlot : " + simSlot);
        final int fSimSlot = simSlot;
        Thread thread = new Thread(new Runnable() {
            public void run() {
                new CscConnection(CscUpdateService.this).update(fSimSlot);
                Intent intent = new Intent("android.intent.action.CSC_CONNECTION_RESET_DONE");
                intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                sendBroadcast(intent);
            }
        });
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
    }

    /**
     * Starts the FOTA item on its own thread and returns at once, without waiting for it or
     * reporting a result.
     */
    private void CscFotaUpdate() {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                new CscFota(CscUpdateService.this).update();
            }
        });
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
    }

    /**
     * The ringtone, notification and alarm helpers share CscSettings.updateRingtones and differ
     * only in the RingtoneManager type. Each is started either from its MODE value or from
     * mMediaScanningReceiver when its preference is not DONE.
     */
    private void CscRingtoneUpdate() {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                new CscSettings(CscUpdateService.this).updateRingtones(RingtoneManager.TYPE_RINGTONE);
            }
        });
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
    }

    private void CscNotificationUpdate() {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                new CscSettings(CscUpdateService.this).updateRingtones(RingtoneManager.TYPE_NOTIFICATION);
            }
        });
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
    }

    private void CscAlarmtoneUpdate() {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                new CscSettings(CscUpdateService.this).updateRingtones(RingtoneManager.TYPE_ALARM);
            }
        });
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
    }

    /**
     * The REBOOT extra is copied to a final local so the runnable can pass it to
     * CscChameleon.update.
     */
    private void CscChameleonUpdate(boolean b) {
        final boolean reboot = b;
        Thread thread = new Thread(new Runnable() {
            public void run() {
                new CscChameleon(CscUpdateService.this).update(reboot);
            }
        });
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
    }

    /**
     * Builds the binary response used in CPO mode. mainCMD and attr are two hex digits each,
     * folded into one byte by charToNum: "8D" gives 8*16+13 = 141 and "01" gives 1. nLength counts
     * the two command bytes plus data, so "OK" gives 4. fileSize adds 4 header bytes and 2 length
     * bytes, giving 10, which matches the bytes actually written.
     */
    private byte[] setResultEndModeData(String mainCMD, String attr, String data) {
        int nLength = 2;
        byte service_id = 1;

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);

        int nMainCMD;
        int nAttr;

        // With a null attr, -1 is written, which writeByte stores as 0xFF.
        nAttr = -1;
        nMainCMD = (charToNum(mainCMD.charAt(0)) * 16) + charToNum(mainCMD.charAt(1));
        if(attr != null)
            nAttr = (charToNum(attr.charAt(0))*16) + charToNum(attr.charAt(1));
        // data.length() counts chars and writeBytes keeps only the low byte of each, so the count
        // matches the bytes written.
        if(data != null) nLength += data.length();

        // The payload length is written low byte first, unlike fileSize, which writeShort stores
        // high byte first. For nLength 4 this gives 04 00, while fileSize 10 is written as 00 0A.
        byte length2 = (byte)nLength;
        byte length1 = (byte)(nLength >> 8);
        int fileSize = nLength + 2 + 4;

        try {
            // header: magic code, packet type, total length
            dos.writeByte(18);
            dos.writeByte(service_id);
            dos.writeShort(fileSize);
            dos.writeByte(length2);
            dos.writeByte(length1);
            dos.writeByte(nMainCMD);
            dos.writeByte(nAttr);

            if(data != null) dos.writeBytes(data);
        } catch (IOException e) {
            Log.d("CscUpdateService", "Can't set at handler data");
            return null;
        }
        return bos.toByteArray();
    }

    /**
     * Maps one hex digit of either case to 0-15, so 'd' or 'D' gives 13; any other char gives -1.
     */
    public static int charToNum(char ch) {
        if ('0' <= ch && ch <= '9') {
            return ch - '0';
        } else if ('a' <= ch && ch <= 'f') {
            return (ch - 'a') + 10;
        } else if ('A' <= ch && ch <= 'F') {
            return (ch - 'A') + 10;
        }
        return -1;
    }

    /**
     * Decides APO versus CPO mode by whether at_distributor can be opened; the reader is never
     * read and is closed in finally. isAPO becomes true only after the open succeeds, so a missing
     * file or any other error leaves it false.
     */
    private boolean isModelAPO() {
        FileReader fr = null;
        boolean isAPO = false;
        try {
            fr = new FileReader("system/bin/at_distributor");
            isAPO = true;
            Log.i("CscUpdateService", "Found the at_distributor. Decided APO mode.");
        } catch (FileNotFoundException e1) {
            isAPO = false;
            Log.i("CscUpdateService", "Can not find at_distributor. Decided CPO mode");
        } catch (Exception e1) {
            Log.i("CscUpdateService", "Can not decide because of error");
        } finally {
            if (fr != null) {
                try {
                    fr.close();
                } catch (IOException e1) {
                    Log.i("CscUpdateService", "File Close error");
                }
            }
        }
        return isAPO;
    }

    /**
     * Answers the init test. Without isNeedCheckResult the answer stays "NG". Otherwise it is "OK"
     * when a wifi-only device passes checkUpdateDoneCondition, or another device has
     * csc_modem_setting_done set. APO gets "+INITTEST:1," plus the answer and a final OK, framed
     * by CRLF pairs. CPO gets the setResultEndModeData packet with command 8D and attribute 01.
     */
    private void CscInitTest(boolean isApo, boolean isNeedCheckResult) {
        Intent SendToRilIntent = new Intent("com.sec.factory.SEND_TO_RIL");
        byte[] ResultBytes;
        String ResultString = "NG";
        if (isNeedCheckResult) {
            boolean is_modem_setting_done = false;
            if (CscUtil.isWifiOnly(this)) {
                is_modem_setting_done = checkUpdateDoneCondition();
            } else {
                is_modem_setting_done = getSharedPreferences("csc.preferences_name", Context.MODE_PRIVATE).getBoolean("csc.key.csc_modem_setting_done", false);
            }
            if(is_modem_setting_done) ResultString = "OK";
        }
        Log.d("CscUpdateService", "Inittest result : " + ResultString);
        if (isApo) {
            ResultString = "\r\n+INITTEST:1," + ResultString + "\r\n" + "\r\n" + "OK\r\n";
            SendToRilIntent.putExtra("message", ResultString);
        } else {
            ResultBytes = setResultEndModeData("8D", "01", ResultString);
        SendToRilIntent.putExtra("message", ResultBytes);
        }
        sendBroadcast(SendToRilIntent);
    }

    /**
     * The update status is set on CscContents before verifyResetDone is called. The answer goes
     * out as "+RSTVERIF:0," text in APO mode, or as a packet with command 3E and attribute 00 in
     * CPO mode.
     */
    private void CscResetVerify(boolean isApo) {
        CscContents cscContents = new CscContents(this);
        if (CscUtil.isCscUpdated()) {
            Log.d("CscUpdateService", "Set update status to cscContents");
            cscContents.SetUpdateStatus(true);
        }
        String ANSWER = cscContents.verifyResetDone();
        byte[] ResultBytes ;
        Log.i("CscUpdateService", "verify result : " + ANSWER);

        Intent i1 = new Intent("com.sec.factory.SEND_TO_RIL");
        i1.addFlags(Intent.FLAG_RECEIVER_FOREGROUND | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

        if (isApo) {
            ANSWER = "\r\n+RSTVERIF:0," + ANSWER + "\r\n" + "\r\n" + "OK\r\n";
            i1.putExtra("message", ANSWER);
        } else {
            ResultBytes = setResultEndModeData("3E", "00", ANSWER);
            i1.putExtra("message", ResultBytes);
        }
        sendBroadcast(i1);
    }

    /**
     * Same check as CscResetVerify, but the raw answer is sent in the response extra of
     * BCS_RESPONSE, with no AT or packet framing.
     */
    private void CscAttResetVerify() {
        CscContents cscContents = new CscContents(this);
        if (CscUtil.isCscUpdated()) {
            Log.d("CscUpdateService", "Set update status to cscContents");
            cscContents.SetUpdateStatus(true);
        }
        String ANSWER = cscContents.verifyResetDone();
        Log.i("CscUpdateService", "verify result : " + ANSWER);
        Intent i1 = new Intent("com.samsung.intent.action.BCS_RESPONSE");
        i1.putExtra("response", ANSWER);
        sendBroadcast(i1);
    }

    /**
     * Starts the omc process log before doOmcUpdate; the path that broadcasts OMCUPDATE_FINISH
     * stops it.
     */
    private void CscOmcUpdate() {
        CscUtil.startProcessLog("omc");

        Log.i("CscUpdateService", "CscOmcUpdate");
        doOmcUpdate();
    }

    /**
     * Entry point for every start. A missing MODE takes the boot path, a known MODE runs one job
     * and an unknown one is only logged. START_STICKY lets the system restart the service with a
     * null intent, which then takes the boot path.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("CscUpdateService", "onStart");

        isFOTA = false;
        String salesCode = CscUtil.getOmcSalesCode();

        // Registers the media-scanner receiver once per service instance. The "file" data scheme
        // is needed because MEDIA_SCANNER_FINISHED carries a file URI, and a filter with no scheme
        // would not match it.
        if (mediaFilter == null) {
            mediaFilter = new IntentFilter();
            mediaFilter.addAction("android.intent.action.MEDIA_SCANNER_FINISHED");
            mediaFilter.addDataScheme("file");
            registerReceiver(mMediaScanningReceiver, mediaFilter);
            Log.d("CscUpdateService", "Register receiver for Media scanner finished");
        } else {
            Log.d("CscUpdateService", "mediaFilter is not null");
        }

        if (!isPreconfiged()) {
            // Before preconfiguration, only CSCUPDATECHECK gets an answer. isNeedCheckResult is
            // false here, so that answer is always NG.
            if (intent != null && intent.hasExtra("MODE") && intent.getStringExtra("MODE").equals("CSCUPDATECHECK")) {
                Log.d("CscUpdateService", "only init test");
                // ATTYPE, when present, overrides the file check in isModelAPO.
                boolean isApo = intent.hasExtra("ATTYPE") ? intent.getBooleanExtra("ATTYPE", false) : isModelAPO();
                CscInitTest(isApo, false);
            }
            Log.e("CscUpdateService", "CSC is not preconfiged yet. Do nothing.");
        } else {
            String mode;
            // The assignment inside the condition also fills mode for the MODE branch below.
            if (intent == null || !intent.hasExtra("MODE") || (mode = intent.getStringExtra("MODE")) == null) {
                // Sets the ril approval and official version properties at the start of every boot
                // path, before any update decision.
                set_CSC_version();

                // Boot cases are tried in order: a chameleon trigger, an OMC result file of 100,
                // an earlier completed update, and otherwise a first boot.
                if (CscUtil.triggeredByChameleon()) {
                    Log.i("CscUpdateService", "This is chameleon boot : CSC updated");
                    doUpdate();
                    // deleteCheckChameleon runs right after doUpdate has started its thread, not
                    // after the items finish.
                    CscUtil.deleteCheckChameleon();
                } else if (CscUtil.getOmcResultFile() == 100) {
                    Log.i("CscUpdateService", "This is omc boot : CSC updated");
                    CscOmcUpdate();
                } else if (CscUtil.isCscUpdated() || CscUtil.getCscPreferenceValue(this, "csc.preferences_name", "csc.key.already_executed")) {
                    Log.i("CscUpdateService", "This is normal boot : CSC not updated");
                    // While this flag is false, owners on devices that are not wifi-only resend
                    // the modem setting. Secondary users and wifi-only devices only set the flag
                    // to true.
                    boolean is_modem_setting_done = getSharedPreferences("csc.preferences_name", Context.MODE_PRIVATE).getBoolean("csc.key.csc_modem_setting_done", false);
                    if(!is_modem_setting_done) {
                        boolean skipModemSetting = false;
                        // myUserId is the user this service runs as; any value but 0 skips the
                        // modem setting.
                        int userId = android.os.UserHandle.myUserId();
                        if (userId != 0) {
                            Log.i("CscUpdateService", "disable csc modem setting cuz this user isn't owner.");
                            skipModemSetting = true;
                        }
                        if (CscUtil.isWifiOnly(this) || skipModemSetting) {
                            Log.i("CscUpdateService", "disable csc modem setting.");
                            SharedPreferences preferences = getSharedPreferences("csc.preferences_name", Context.MODE_PRIVATE);
                            android.content.SharedPreferences.Editor editor = preferences.edit();
                            editor.putBoolean("csc.key.csc_modem_setting_done", true);
                            editor.commit();
                        } else {
                            Log.i("CscUpdateService", "retry csc modem setting.");
            checkAndSendModemSettingIntent();
        }
        }
                    // A changed CSC version reapplies the items through doUpdateForHomeFOTA with
                    // binary type 0, unless the OMC result file reads 100. Every outcome here
                    // marks OMC-enabled devices ready; the HomeFOTA path does so only after its
                    // items run.
                    if (CscUtil.isNewCscVersion(this)) {
                        Log.i("CscUpdateService", "CSC Version changed");
                        if (CscUtil.getOmcResultFile()!=100) {
                            doUpdateForHomeFOTA(0);
                            Log.i("CscUpdateService", "This is HOME/FOTA boot : CSC is updated");
                        } else {
                            Log.i("CscUpdateService", "The CSC is not updated because of OMC update");
                            if (CscUtil.isOmcEnable(this)) {
                                CscUtil.setReadyUpdate(true);
                            }
                        }
                    } else {
                        Log.i("CscUpdateService", "same CSC Version");
                        if (CscUtil.isOmcEnable(this)) {
                            CscUtil.setReadyUpdate(true);
                        }
                    }
                } else {
                    // On first boot the foreground user decides: user 0 gets the full doUpdate and
                    // any other user gets doUpdateForSubUser.
                    int currentUserId = ActivityManager.getCurrentUser();
                    if (currentUserId == 0) {
                        Log.i("CscUpdateService", "This is first boot for Owner : CSC updated for user (" + currentUserId + ")");
                        doUpdate();
                    } else {
                        Log.i("CscUpdateService", "This is first boot for Sub User : CSC updated for user (" + currentUserId + ")");
                        doUpdateForSubUser();
                    }
                }
            } else {
                // Each MODE value below starts one job and skips the boot path, including
                // set_CSC_version.
                if (mode.equals("CSCCONNECTION")) {
                    Log.d("CscUpdateService", "only CscConnection update");
                    // Without simSlot the slot-less update runs. The default of 0 is never used,
                    // since presence is checked first.
                    if (intent.hasExtra("simSlot")) {
                        CscConnectionUpdate(intent.getIntExtra("simSlot", 0));
                    } else {
                        CscConnectionUpdate();
                    }
                } else if (mode.equals("CSCFOTA")) {
                    Log.d("CscUpdateService", "only fota update");
                    CscFotaUpdate();
                } else if (mode.equals("CSCRINGTONE")) {
                    Log.d("CscUpdateService", "only ringtone update");
                    CscRingtoneUpdate();
                } else if (mode.equals("CSCNOTIFITICATION")) {
                    Log.d("CscUpdateService", "only notification update");
                    CscNotificationUpdate();
                } else if (mode.equals("CSCALARMTONE")) {
                    Log.d("CscUpdateService", "only alarmtone update");
                    CscAlarmtoneUpdate();
                } else if (mode.equals("CSCCHAMELEON")) {
                    // REBOOT defaults to false. The update runs only on chameleon models whose
                    // sales code from getOmcSalesCode is SPR, BST, XAS or VMU. Otherwise the
                    // request is dropped without a log.
                    boolean reboot = intent.getBooleanExtra("REBOOT", false);
                    if (CscUtil.isChameleonModel() && ((("SPR".equals(salesCode)||"BST".equals(salesCode)||"XAS".equals(salesCode)||"VMU".equals(salesCode))))) {
                        Log.d("CscUpdateService", "chameleon update | REBOOT: " + reboot);
                        CscChameleonUpdate(reboot);
                    }
                } else if (mode.equals("CSCUPDATECHECK")) {
                    Log.d("CscUpdateService", "only init test");
                    boolean isApo = intent.hasExtra("ATTYPE") ? intent.getBooleanExtra("ATTYPE", false) : isModelAPO();
                    CscInitTest(isApo, true);
                } else if (mode.equals("RESETVERIFY")) {
                    Log.d("CscUpdateService", "only reset verify");
                    boolean isApo = intent.hasExtra("ATTYPE") ? intent.getBooleanExtra("ATTYPE", false) : isModelAPO();
                    CscResetVerify(isApo);
                } else if (mode.equals("CTBCPS")) {
                    Log.d("CscUpdateService", "only att reset verify");
                    CscAttResetVerify();
                } else if (mode.equals("OMCUPDATE")) {
                    Log.d("CscUpdateService", "only reset omc value");
                    // When OMC cannot update, OMCUPDATE_FINISH goes out at once with the current
                    // result code. Otherwise the OMC sales code is stored and
                    // SendModemSettingIntentforOmc runs, and mHandlerPhone sends the result later.
                    if (!CscUtil.isOmcUpdatable(this)) {
                        Log.d("CscUpdateService", "omc is not updatable.");
                        Intent i = new Intent("com.samsung.intent.action.OMCUPDATE_FINISH");
                        i.putExtra("RESULT", CscUtil.getOmcResultCode());
                        Log.d("CscUpdateService", "Send intent com.samsung.intent.action.OMCUPDATE_FINISH, REBOOT: NO");
                        i.addFlags(Intent.FLAG_RECEIVER_FOREGROUND | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                        sendBroadcast(i);
                        CscUtil.stopProcessLog("omc");
                    } else {
                        CscUtil.setOmcSalesCode();
                        SendModemSettingIntentforOmc();
                    }
                } else {
                    Log.e("CscUpdateService", "Unknown mode is request : " + mode);
                    }
                }

            }
        return START_STICKY;
    }

    /**
     * Only the customer file at CscParser.getOrgCustomerPath decides; the sec_csc zip flag is
     * checked and logged but never changes the result.
     */
    private boolean isPreconfiged() {
        File file = new File(CscParser.getOrgCustomerPath());
        boolean isPreconfiged = false;

        if (file.exists()) {
            Log.e("CscUpdateService", "customer file is exists : it has been preconfiged.");
            isPreconfiged = true;
        } else {
            Log.e("CscUpdateService", "customer file is not exists : search sec_csc zip file.");
            File file_csc = new File(SEC_CSC_ZIP_FLAG);
            if (file_csc.exists()) {
                Log.e("CscUpdateService", "sec_csc zip file is exists");
            } else {
                Log.e("CscUpdateService", "sec_csc zip file is not exists");
            }
        }
        return isPreconfiged;
    }

    /**
     * Full update for the owner. Power saving goes off and CSC_STARTED is sent on the calling
     * thread. A worker then runs verifyResetDone, each item's update in list order, the modem
     * setting check, the updated markers, the SIM profile broadcast and the version record. Power
     * saving comes back on, and CSC_STOPPED is sent, only in SendModemSettingIntent, which may run
     * much later from the 1990 poll.
     */
    private void doUpdate() {
        arrayIndex = 0;
        CscUtil.powerSavingOff(this);
        sendIntentForLockScreen("android.intent.action.CSC_STARTED");
        mUpdatables = CscTgManager.getInstance(this).getList();
        Thread thread = new Thread(new Runnable() {
            public void run() {
                verifyResetDone();
                // The loop variable type means CscTgBase implements Updatable. This class also
                // iterates the same list as UpdatableForSubUser, UpdatableForOmc and
                // UpdatableForHomeFOTA.
                for (Updatable u : mUpdatables) {
                    Log.i("CscUpdateService", "mUpdatables start. (" + arrayIndex + ")");
                    u.update();
                    Log.i("CscUpdateService", "mUpdatables done. (" + arrayIndex + ")");
                    arrayIndex++;
                }
                // This runs on the worker thread, but mHandlerPhone was created with the service
                // on its main thread, so any delayed poll it posts is handled there.
                checkAndSendModemSettingIntent();
                // Written only after every item and the modem check have run; onStartCommand
                // treats either marker as proof of an earlier update.
                CscUtil.setCscUpdated();
                CscUtil.setCscPreferenceValue(CscUpdateService.this, "csc.preferences_name", "csc.key.already_executed", true);
                sendShowSimProfileIntent();
                CscUtil.setCscVersionAndEdition(CscUpdateService.this);
            }
        });
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
    }

    /**
     * Sub-user variant: no reset verification, no lock-screen or modem broadcasts and no SIM
     * profile intent. Power saving comes back on at the end of this worker itself.
     */
    private void doUpdateForSubUser() {
        arrayIndex = 0;
        CscUtil.powerSavingOff(this);
        mUpdatables = CscTgManager.getInstance(this).getList();
        Thread thread = new Thread(new Runnable() {
            public void run() {
                for (UpdatableForSubUser u : mUpdatables) {
                    Log.i("CscUpdateService", "mUpdatablesSubUserstart. (" + arrayIndex + ")");
                    u.updateForSubUser();
                    Log.i("CscUpdateService", "mUpdatablesSubUser done. (" + arrayIndex + ")");
                    arrayIndex++;
                }
                // The update is marked done even though no modem setting is sent for sub-users.
                CscUtil.setCscUpdated();
                CscUtil.setCscPreferenceValue(CscUpdateService.this, "csc.preferences_name", "csc.key.already_executed", true);
                CscUtil.setCscVersionAndEdition(CscUpdateService.this);
                CscUtil.powerSavingOn(CscUpdateService.this);
            }
        });
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
    }

    /**
     * The list is copied into a local list typed by UpdatableForOmc, so the worker does not share
     * mUpdatables. The worker calls CscParser.changeXmlPath, stores the sales code and sets result
     * 200. It sets 511 if any updateOmc returns false, and each item still runs after a failure.
     */
    private void doOmcUpdate() {
        final ArrayList<UpdatableForOmc> OmcUpdateList = new ArrayList<UpdatableForOmc>();
        OmcUpdateList.addAll(CscTgManager.getInstance(CscUpdateService.this).getList());
        arrayIndex = 0;
        CscUtil.powerSavingOff(this);
        final Thread thread = new Thread(new Runnable() {
            public void run() {
                boolean omcResult = true;
                CscParser.changeXmlPath();
                CscUtil.setOmcSalesCode();
                CscUtil.setOmcResultCode(200);
                for (UpdatableForOmc u : OmcUpdateList) {
                    Log.i("CscUpdateService", "mUpdatablesforOmc start. (" + arrayIndex + ")");
                    if (!u.updateOmc()) {
                        omcResult = false;
                        // arrayIndex still points at the current item here, because it is only
                        // incremented after this log.
                        Log.e("CscUpdateService", "updateOmc fail : " + OmcUpdateList.get(arrayIndex));
                    }
                    Log.i("CscUpdateService", "mUpdatablesforOmc done. (" + arrayIndex + ")");
                    arrayIndex++;
                }
                if (!omcResult) {
                    CscUtil.setOmcResultCode(511);
                }
                CscUtil.powerSavingOn(CscUpdateService.this);
            }
        });
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
        // the result is sent when the update is done, without holding the main thread
        new Thread(new Runnable() {
            public void run() {
                try {
                    thread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Intent omcIntent = new Intent("com.samsung.intent.action.OMCUPDATE_FINISH");
                omcIntent.putExtra("RESULT", CscUtil.getOmcResultCode());
                Log.d("CscUpdateService", "Send intent com.samsung.intent.action.OMCUPDATE_FINISH, REBOOT: NO");
                omcIntent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                sendBroadcast(omcIntent);
                CscUtil.stopProcessLog("omc");
                CscUtil.setReadyUpdate(true);
            }
        }).start();
    }

    /**
     * binary_type is passed unchanged to each item, and onStartCommand passes 0. Except on
     * wifi-only devices, the SIM profile item is appended after the manager's list, so it runs
     * last. isNewCscEdition is read once, before any item and before setCscVersionAndEdition
     * records the new version, so every item sees the same flag.
     */
    private void doUpdateForHomeFOTA(final int binary_type) {
        final ArrayList<UpdatableForHomeFOTA> fotaUpdateList = new ArrayList<UpdatableForHomeFOTA>();
        CscUtil.powerSavingOff(this);
        fotaUpdateList.addAll(CscTgManager.getInstance(CscUpdateService.this).getList());
        if (!CscUtil.isWifiOnly(CscUpdateService.this)) {
            fotaUpdateList.add(new CscSimProfile(this));
        }

        Thread thread = new Thread(new Runnable() {
            public void run() {
                boolean isNewCscEdition = CscUtil.isNewCscEdition(CscUpdateService.this);
                // Items run in list order and are logged by class name; arrayIndex is left
                // untouched on this path.
                for (UpdatableForHomeFOTA u : fotaUpdateList) {
                    Log.i("CscUpdateService", "mUpdatablesHomeFOTA start. (" + u.getClass().getName() + ")");
                    u.updateForHomeFOTA(binary_type, isNewCscEdition);
                    Log.i("CscUpdateService", "mUpdatablesHomeFOTA done. (" + u.getClass().getName() + ")");
                    }
                CscUtil.setCscVersionAndEdition(CscUpdateService.this);
                if (CscUtil.isOmcEnable(CscUpdateService.this)) {
                    CscUtil.setReadyUpdate(true);
                }
                CscUtil.powerSavingOn(CscUpdateService.this);
            }
        });
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
    }

    public void sendShowSimProfileIntent() {
        Intent intent = new Intent("com.samsung.intent.action.CSC_SHOW_SIM_PROFILE");
        intent.putExtra("force", false);
        sendBroadcast(intent);
    }

    /**
     * Unlike CscResetVerify, no update status is set first and the answer is only stored in
     * ril.resetVerify; doUpdate calls this before its items run.
     */
    public void verifyResetDone() {
        CscContents cscContents = new CscContents(this);
        String ANSWER = cscContents.verifyResetDone();
        SystemProperties.set("ril.resetVerify", ANSWER);
    }

    /**
     * Returns true when nothing is pending. A tone preference counts only if it is present and not
     * CscSettings.DONE, since a missing key defaults to DONE. App installation is pending only
     * while APPinstallingDone is false, the preload installer is loaded and
     * persist.sys.storage_preload is not "2" in any case. Pending ringtone and alarm give
     * "PREF_RINGTONE_SET/PREF_ALARMTONE_SET/" and false.
     */
    public boolean checkUpdateDoneCondition() {
      Log.d("CscUpdateService", "checkUpdateDoneCondition");
      boolean isDone = true;
      PendingItems = "";

      SharedPreferences preferences = getSharedPreferences("USER_PREFERENCES", Context.MODE_PRIVATE);

      if (preferences.getInt("PREF_RINGTONE_SET", CscSettings.DONE) != CscSettings.DONE) {
          PendingItems+="PREF_RINGTONE_SET/";
          isDone = false;
      }
      if (preferences.getInt("PREF_NOTIFICATION_SET", CscSettings.DONE) != CscSettings.DONE) {
          PendingItems+="PREF_NOTIFICATION_SET/";
          isDone = false;
      }
      if (preferences.getInt("PREF_ALARMTONE_SET", CscSettings.DONE) != CscSettings.DONE) {
          PendingItems+="PREF_ALARMTONE_SET/";
          isDone = false;
      }
      if (CscReceiver.APPinstallingDone == false) {
        if (CscUtil.isPackageLoaded(this,"com.sec.android.preloadinstaller")) {
            if (!SystemProperties.get("persist.sys.storage_preload","false").equalsIgnoreCase("2")) {
               PendingItems+="APPinstallingDone/";
               isDone = false;
            }
        }
      }

      if (PendingItems.equals("") == false) {
        Log.d("CscUpdateService", "check update done condition is "+PendingItems);
    }
      return isDone;
      }

    /**
     * Handles the modem-setting poll (1990), a logged response (1998), the OMC poll (1999) and the
     * OMC finish broadcast (2000), all on the thread that created the service.
     */
    Handler mHandlerPhone = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1990:
                Log.i("CscUpdateService", "SEND_MODEM_DELAYED!!");
                // Sends anyway once the budget goes negative. With checkRetry 300 and checkDelay
                // 1000 ms, 301 decrements bring it to -1, so the send happens on about the 302nd
                // message, roughly five minutes after the first check.
                if (checkUpdateDoneCondition() || checkRetry<0) {
                    // Drops any other queued 1990 so a second modem broadcast does not follow from
                    // this poll.
                    mHandlerPhone.removeMessages(1990);
                    SendModemSettingIntent();
                } else {
                    checkRetry--;
                    Log.i("CscUpdateService", "SEND_MODEM_DELAYED!! (checkRetry("+checkRetry+") : "+PendingItems+")");
                    mHandlerPhone.sendEmptyMessageDelayed(1990, checkDelay);
                }
                break;
            case 1998:
                Log.i("CscUpdateService", "CscUpdate response incoming!!");
                // Only logs; msg.obj must be an AsyncResult or the cast throws.
                AsyncResult ar = (AsyncResult)msg.obj;
                if (ar.exception != null) {
                    Log.i("CscUpdateService", "AsyncResult Exception Occur!!!");
                }
                break;

            case 1999:
                Log.i("CscUpdateService", "OMC_MODEM_CHECK!!");

                // Once CscModemSettingService.checkOmc is true, the result code becomes 100 and
                // message 2000 broadcasts it; a timeout stores 513 instead.
                if (CscModemSettingService.checkOmc) {
                    CscUtil.setOmcResultCode(100);
                    mHandlerPhone.sendEmptyMessage(2000);
                } else {
                    if (checkOmcRetry < 0) {
                        Log.i("CscUpdateService", "OMC_MODEM_CHECK!! timeout");
                        CscUtil.setOmcResultCode(513);
                        mHandlerPhone.sendEmptyMessage(2000);
                    } else {
                        checkOmcRetry--;
                        Log.i("CscUpdateService", "OMC_MODEM_CHECK!! (checkRetry("+checkOmcRetry+")");
                        mHandlerPhone.sendEmptyMessageDelayed(1999, checkDelay);
                    }
                }
                break;

            case 2000:
                Intent omcIntent = null;

                // An OMC result file of 100 selects OMCUPDATE_MODEMFINISH, logged as REBOOT: YES;
                // anything else sends OMCUPDATE_FINISH. Both carry the current result code.
                if (CscUtil.getOmcResultFile() == 100) {
                    omcIntent = new Intent("com.samsung.intent.action.OMCUPDATE_MODEMFINISH");
                    omcIntent.putExtra("RESULT", CscUtil.getOmcResultCode());

                    Log.d("CscUpdateService", "Send intent com.samsung.intent.action.OMCUPDATE_MODEMFINISH, REBOOT: YES");
                } else {
                    omcIntent = new Intent("com.samsung.intent.action.OMCUPDATE_FINISH");
                    omcIntent.putExtra("RESULT", CscUtil.getOmcResultCode());

                    Log.d("CscUpdateService", "Send intent com.samsung.intent.action.OMCUPDATE_FINISH, REBOOT: NO");
                }
                // The omc log is stopped before the broadcast goes out.
                CscUtil.stopProcessLog("omc");

                omcIntent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                sendBroadcast(omcIntent);

                break;
            }
        }
    };

    /**
     * Sets the 1990 budget to 10000 for products t03gxxx or baffinxxx with sales code PAP, and to
     * 300 otherwise. It then sends at once if nothing is pending, or queues the first poll after
     * checkDelay. Because checkRetry is static, a call made while a poll is queued resets the
     * shared budget.
     */
    public void checkAndSendModemSettingIntent() {
        Log.d("CscUpdateService", "checkAndSendModemSettingIntent");
        String prodName = SystemProperties.get("ro.product.name");
        String salesCode = SystemProperties.get("ro.csc.sales_code");
        if (("t03gxxx".equals(prodName) || "baffinxxx".equals(prodName)) && ("PAP".equals(salesCode))) {
            checkRetry = 10000;
        } else {
            checkRetry = 300;
        }
        if (checkUpdateDoneCondition()) {
            SendModemSettingIntent();
        } else {
            mHandlerPhone.sendEmptyMessageDelayed(1990, checkDelay);
         }
    }

    /**
     * Clears csc_modem_setting_done before broadcasting; onStartCommand resends on later starts
     * while it stays false. The first comma-separated token of AutoConfigurationType picks the
     * send. DISABLE, also the default, sends a normal foreground broadcast; any other value sends
     * an ordered one without the foreground flag. Also closes out doUpdate's run: OMC-enabled
     * devices are marked ready, power saving comes on and CSC_STOPPED is sent.
     */
    public void SendModemSettingIntent() {
            SharedPreferences preferences = getSharedPreferences("csc.preferences_name", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("csc.key.csc_modem_setting_done", false);
            editor.commit();
            Intent intent = new Intent("com.samsung.intent.action.CSC_MODEM_SETTING");
            if (CscFeature.getInstance().getString("CscFeature_Common_AutoConfigurationType", "DISABLE").split(",")[0].equalsIgnoreCase("DISABLE")) {
                Log.d("CscUpdateService", "SendModemSettingIntent : sendBroadcast");
                intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                sendBroadcast(intent.putExtra("MODE", "SET_MODEM_INFO"), null);
            } else {
                Log.d("CscUpdateService", "SendModemSettingIntent : sendOrderedBroadcast");
                intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                sendOrderedBroadcast(intent.putExtra("MODE", "SET_MODEM_INFO"), null);
            }
        if (CscUtil.isOmcEnable(this)) {
            CscUtil.setReadyUpdate(true);
        }
        CscUtil.powerSavingOn(this);
        sendIntentForLockScreen("android.intent.action.CSC_STOPPED");
    }

    /**
     * Unlike SendModemSettingIntent, MODE is SET_MODEM_OMC and the done flag is not touched. The
     * OMC budget is reset to 30 and the first 1999 check is queued at once, so the finish
     * broadcast comes from mHandlerPhone.
     */
    public void SendModemSettingIntentforOmc() {
        Intent intent = new Intent("com.samsung.intent.action.CSC_MODEM_SETTING");
        Log.d("CscUpdateService", "SendModemSettingIntentforOmc : sendBroadcast");
        intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        sendBroadcast(intent.putExtra("MODE", "SET_MODEM_OMC"), null);
        checkOmcRetry = 30;
        mHandlerPhone.sendEmptyMessage(1999);
    }

    /**
     * Non-null only while mMediaScanningReceiver is registered; onStartCommand creates it and
     * onDestroy clears it.
     */
    IntentFilter mediaFilter = null;
    /**
     * After media scanning finishes on a booted device, restarts each tone update whose preference
     * is present and not DONE. This gives tones that checkUpdateDoneCondition reports as pending
     * another try.
     */
    BroadcastReceiver mMediaScanningReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
                // A scan that finishes before sys.boot_completed is 1 is ignored, and nothing here
                // schedules it again.
                if (SystemProperties.getInt("sys.boot_completed", 0) != 1) {
                    Log.d("CscUpdateService", "Don't start service. sys.boot_completed is not 1");
                } else {
                    Log.d("CscUpdateService", "sys.boot_completed is 1. Start update ringtone notification alarm");
                    SharedPreferences prefs = context.getSharedPreferences("USER_PREFERENCES", Context.MODE_PRIVATE);
                    if (prefs.getInt("PREF_RINGTONE_SET", CscSettings.DONE) != CscSettings.DONE) {
                        Log.d("CscUpdateService", "start Ringtone update");
                        CscRingtoneUpdate();
                    } else {
                        Log.d("CscUpdateService", "PREF_RINGTONE_SET return 3");
                    }
                    if (prefs.getInt("PREF_NOTIFICATION_SET", CscSettings.DONE) != CscSettings.DONE) {
                        Log.d("CscUpdateService", "start Notification update");
                        CscNotificationUpdate();
                    } else {
                        Log.d("CscUpdateService", "PREF_NOTIFICATION_SET return 3");
                    }
                    if (prefs.getInt("PREF_ALARMTONE_SET", CscSettings.DONE) != CscSettings.DONE) {
                        Log.d("CscUpdateService", "start Alarmtone update");
                        CscAlarmtoneUpdate();
                    } else {
                        Log.d("CscUpdateService", "PREF_ALARMTONE_SET return 3");
                    }
                }
            }
        }
    };

    /**
     * Fills ril version properties from the SW configuration file. The approved code, modem and
     * CSC versions are first reset to "none", so a missing HandData node or no matching customer
     * leaves them at "none". Wifi-only devices skip the modem value entirely.
     */
    private void set_CSC_version() {
        Log.i("CscUpdateService", "set_CSC_version");
        CscParser cscParser = new CscParser(SW_CONFIG_FILE);
        Node handDataNode = cscParser.search(PATH_HANDDATA);

        SystemProperties.set("ril.approved_codever", "none");
        if (!CscUtil.isWifiOnly(this)) {
            SystemProperties.set("ril.approved_modemver", "none");
        }
        SystemProperties.set("ril.approved_cscver", "none");

        if (handDataNode == null) {
            System.out.println("HandDataNode = null");
        } else {
            NodeList handDataNodeList = cscParser.searchList(handDataNode, TAG_APPROVALVER);
            Node handDataNodeListChild;
            String customerName;

            if (handDataNodeList != null) {
                // Each ApprovalVer entry whose Customer equals ro.csc.sales_code overwrites the
                // approved properties, so with several matches the last one wins.
                for (int i1=0; i1 < handDataNodeList.getLength(); i1++) {
                    handDataNodeListChild = handDataNodeList.item(i1);
                    Node customer = cscParser.search(handDataNodeListChild, TAG_CUSTOMER);
                    customerName = cscParser.getValue(customer);
                    System.out.println("customer = " + customerName);

                    if (SystemProperties.get("ro.csc.sales_code").equals(customerName)) {
                        Node codeApproved = cscParser.search(handDataNodeListChild, TAG_CODEFULLVERSION);
                        String codeApprovedVer = cscParser.getValue(codeApproved);
                        SystemProperties.set("ril.approved_codever", codeApprovedVer);

                        if (!CscUtil.isWifiOnly(this)) {
                            Node modemApproved = cscParser.search(handDataNodeListChild, TAG_MODEMFULLVERSION);
                            String modemApprovedVer = cscParser.getValue(modemApproved);
                            SystemProperties.set("ril.approved_modemver", modemApprovedVer);
                        }

                        Node cscApproved = cscParser.search(handDataNodeListChild, TAG_CSCFULLVERSION);
                        String cscApprovedVer = cscParser.getValue(cscApproved);
                        SystemProperties.set("ril.approved_cscver", cscApprovedVer);
                    }
                }
            }
        }

        // The official version joins the CSCName and CSCVersion values with no separator, so "A"
        // and "1" give "A1"; a missing CSCName gives "none".
        if (cscParser.get(PATH_CSCNAME) != null) {
            String cscName = cscParser.get(PATH_CSCNAME);
            String cscVer = cscParser.get(PATH_CSCVERSION);
            Log.i("CscUpdateService", "PATH_CSCNAME =" + PATH_CSCNAME);
            SystemProperties.set("ril.official_cscver", cscName + cscVer);
        } else {
            Log.i("CscUpdateService", "PATH_CSCNAME =" + PATH_CSCNAME);
            SystemProperties.set("ril.official_cscver", "none");
        }

        // ril.official_customer is set only when the sales code is empty; otherwise the property
        // keeps whatever value it had.
        if (SystemProperties.get("ro.csc.sales_code").isEmpty()) {
            Log.i("CscUpdateService", "TAG_CUSTOMER =" + SystemProperties.get("ro.csc.sales_code"));
            SystemProperties.set("ril.official_customer", "none");
        }
    }

}
