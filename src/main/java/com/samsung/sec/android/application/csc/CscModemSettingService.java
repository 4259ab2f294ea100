/*
 * Pushes carrier settings read from the customer XML files to the modem as raw OEM RIL requests. A
 * MODE extra on the start intent picks lock writing, modem writing, OMC sales code writing or a
 * compare. onStart runs each request on its own worker thread. That thread reads settings into
 * fields and packs them into mByteArray as tagged items counted by mItemCount. sendByteBuffer then
 * wraps the buffer in a packet and sends it through mPhone. Replies reach mHandler, which chains
 * the next step: for SET_MODEM_INFO that is sales code, then modem items, then a reset request,
 * and a final success stores a done flag in shared preferences.
 */
package com.samsung.sec.android.application.csc;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.util.Log;

import com.android.internal.telephony.Phone;
import com.android.internal.telephony.PhoneFactory;
import com.samsung.android.sec_platform_library.FactoryPhone;
import com.samsung.android.sec_platform_library.PacketBuilder;
import com.sec.android.app.CscFeature;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * All request state lives in instance fields shared by the worker threads and the handler, so a
 * request's data is whatever the fields hold when it is sent or retried.
 */
public class CscModemSettingService extends Service {
    private static final String TAG = "CscModemSettingService";

    // Response message ids for the OEM RIL requests
    private static final int SEND_PRECONFIG_DONE = 2000;
    private static final int SEND_MODEM_UPDATE_DONE = 2001;
    private static final int SEND_MODEM_COMPARE_DONE = 2002;
    private static final int SEND_RESET_DONE = 2003;
    private static final int SEND_MODEM_UPDATE_DONE_MARVELL = 2004;
    private static final int SEND_MODEM_OMC_DONE = 2005;
    private static final int SEND_DYNAMIC_SVN_DONE = 2006;

    // OEM RIL packet main/sub types
    private static final byte DTCSC = 6;
    private static final byte SUBMIT_REQUEST = 1;
    private static final byte RESET_CTC_REQUEST = 5;
    /**
     * DTMODEM and DTLOCK are cast to a byte and used as the packet sub type in sendByteBuffer;
     * only DTMODEM packets also carry a set type byte, PROF_REQUEST from the writing paths and
     * CHECK_REQUEST from compareLockAndModemInfo.
     */
    private static final int DTMODEM = 7;
    private static final int DTLOCK = 8;
    private static final int PROF_REQUEST = 0;
    private static final int CHECK_REQUEST = 1;

    /**
     * Set only by readOneSimLockInfo and never cleared here, so once On has been read it stays
     * true for this service instance.
     */
    private boolean oneSIMLock = false;
    private Phone mActivePhone = null;
    private FactoryPhone mPhone = null;
    private String strSalesCode = "";

    private String strNetCapa = null;
    /**
     * Raw NetworkMode text; null after readModemInfo when the others file has no entry.
     */
    private String strNetworkMode = "auto";
    /**
     * Code derived by readModemInfo from the NetworkMode text; 0 makes addModemInfoToBuffer leave
     * the network mode item out.
     */
    private int networkMode = 0;
    /**
     * 1 or 0 after readModemInfo; AutoAttach text other than on or off keeps the previous value.
     */
    private int gprsAttachMode = 1;
    /**
     * Stays -1 until readModemInfo sees a missing, on or off SSMS value; -1 would be written into
     * the SSMS item as 0xFF by the & 0xFF mask.
     */
    private int ssms = -1;
    /**
     * -1 means no AMR item is added to the buffer.
     */
    private int amrVoiceCodec = -1;
    /**
     * The four code strings are cleared by readLockInfoData and grown by readLockInfo through
     * appends; readOneSimLockInfo also overwrites NetLockCode.
     */
    private String NetLockCode = "";
    private String SPLockCode = "";
    private String NSPLockCode = "";
    private String CPLockCode = "";
    /**
     * Read and reset only in the SEND_DYNAMIC_SVN_DONE case, where the value FALSE lets the modem
     * update run.
     */
    private String isFotaUpdate = "FALSE";
    /**
     * Bitmask of the lock lists present: 0x01 network, 0x02 subset, 0x08 SP, 0x10 CP. Bits are
     * only ever set, never cleared here, so they persist for the life of the service instance.
     */
    private int generalLockInfo = 0;
    /**
     * Overwritten on each readLockInfo call, so with several OneSKU variants the last file read
     * wins; its low byte goes into every lock item.
     */
    private int unlockCnt = 3; // default value is 3
    /**
     * Variant sales codes split from CscFeature_Common_ConfigOneSkuVariant, read in list order by
     * readLockInfoData.
     */
    private String[] mValidSalesCodeList = null;
    /**
     * Each row pairs a one-letter tag in the first column with a sales code in the second; several
     * codes share a tag, e.g. BMC and BMA both give A. getTagForSalecode searches the second
     * column.
     */
    private String[][] mSalescodeToTagMap = {
        { "A", "BMC" },
        { "B", "TLS" },
        { "C", "RWC" },
        { "D", "VTR" },
        { "E", "GLW" },
        { "F", "ESK" },
        { "A", "BMA" },
        { "B", "TLA" },
        { "C", "RWA" },
    };

    /**
     * Body of the next request: items placed end to end, each a tag byte, three zero bytes and a
     * two-byte length, low byte first, followed by that many bytes. It is replaced with a new list
     * before each build and is read by sendByteBuffer and by its retries.
     */
    ArrayList <Byte> mByteArray = new ArrayList<Byte>();

    /**
     * Number of items in mByteArray; sendByteBuffer sends it before the body, so it has to be
     * reset together with the list.
     */
    private int mItemCount = 0;

    /**
     * One counter for every request kind. Any success sets it back to 0, and retries stop once it
     * reaches 100.
     */
    private int mRetryCount = 0;
    /**
     * Static, so it outlives this instance within the process; set true once an OMC sales code
     * request succeeds and never cleared here.
     */
    static boolean checkOmc = false;

    /**
     * Created without a looper argument, so it is bound to the main thread that constructs the
     * service. Every RIL reply and every delayed retry runs there, not on the worker threads.
     */
    private Handler mHandler = new Handler()
    {
        // Failure branches retry the same step; success branches start the next step, so each
        // reply id marks one stage of a chain.
        @Override
        public void handleMessage(Message msg) {

            // Each reply is expected to carry an error int in its data bundle; a missing key reads
            // as 0 and so counts as success.
            Bundle bundle = msg.getData();
            int error = bundle.getInt("error");

            switch (msg.what) {

            case SEND_PRECONFIG_DONE:
                Log.i(TAG, "SEND_PRECONFIG_DONE response incoming!!");
                if(error != 0) {
                    Log.i(TAG, "AsyncResult Exception Occur!!!");

                    // Counts consecutive failures of any step. After 100 the chain stops, and only
                    // this log line shows it.
                    if(mRetryCount < 100) {
                        // tried again in half a second, without holding the main thread
                        postDelayed(new Runnable() {
                            public void run() {
                                // Resends the strSalesCode kept from the first attempt.
                                sendSalesCode();
                            }
                        }, 500);
                        mRetryCount++;
                    }
                } else {
                    // Sales code accepted: the modem settings are read now, on the handler's
                    // thread, and sent as a fresh DTMODEM PROF_REQUEST whose reply comes back as
                    // SEND_MODEM_UPDATE_DONE.
                    mRetryCount = 0;
                    readModemInfo();

                    // Count and list are reset together so the count sent matches the items in the
                    // body.
                    mItemCount = 0;
                    mByteArray = new ArrayList<Byte>();
                    addModemInfoToBuffer();
                    Log.i(TAG, "updateModemInfo() : mByteArray Size = " + mByteArray.size());
                    sendByteBuffer(DTMODEM, PROF_REQUEST, SEND_MODEM_UPDATE_DONE);
                }
                break;

                case SEND_MODEM_UPDATE_DONE:
                    Log.i(TAG, "SEND_MODEM_UPDATE_DONE response incoming!!");
                    if(error != 0) {
                        Log.i(TAG, "AsyncResult Exception Occur!!!");
                        if(mRetryCount < 100) {
                            // arg1 and arg2 are the subType and setType that sendByteBuffer put
                            // into the message, so the retry repeats the same request kind. It
                            // resends whatever mByteArray and mItemCount hold when it runs.
                            final int request = msg.arg1, type = msg.arg2;
                            // tried again in half a second, without holding the main thread
                            postDelayed(new Runnable() {
                                public void run() {
                                    sendByteBuffer(request, type, SEND_MODEM_UPDATE_DONE);
                                }
                            }, 500);
                            mRetryCount++;
                        }
                    } else {
                        mRetryCount = 0;
                        // Modem items accepted; the reset request is the last step and is answered
                        // as SEND_RESET_DONE.
                        sendResetMsg();
                    }
                    break;

                // Shared by updateLockInfo and compareLockAndModemInfo; failures here are only
                // logged, never retried.
                case SEND_MODEM_COMPARE_DONE:
                    Log.i(TAG, "SEND_MODEM_COMPARE_DONE response incoming!!");

                    if(error != 0)
                        Log.i(TAG, "AsyncResult Exception Occur!!!");

                    break;

                case SEND_RESET_DONE:
                    Log.i(TAG, "SEND_RESET_DONE response incoming!!");

                    if(error != 0) {
                        Log.i(TAG, "AsyncResult Exception Occur!!!");
                        if(mRetryCount < 100) {
                            // tried again in half a second, without holding the main thread
                            postDelayed(new Runnable() {
                                public void run() {
                                    sendResetMsg();
                                }
                            }, 500);
                            mRetryCount++;
                        }
                    } else {
                        mRetryCount = 0;
                        // commit writes synchronously, so the done flag is stored before the
                        // handler returns; it is the only record here that the whole
                        // SET_MODEM_INFO chain finished.
                        SharedPreferences prefs = getSharedPreferences("csc.preferences_name", MODE_PRIVATE);
                        SharedPreferences.Editor prefsEditor = prefs.edit();
                        prefsEditor.putBoolean("csc.key.csc_modem_setting_done", true);
                        prefsEditor.commit();
                    }
                    break;

                case SEND_MODEM_UPDATE_DONE_MARVELL:
                    Log.i(TAG, "SEND_MODEM_UPDATE_DONE_MARVELL");
                    if(error != 0) {
                        Log.i(TAG, "AsyncResult Exception Occur!!!");
                    }
                    break;

                // The OMC sales code path stands alone: success only sets checkOmc, and no further
                // request follows.
                case SEND_MODEM_OMC_DONE:
                    Log.i(TAG, "SEND_MODEM_OMC_DONE");
                    if(error != 0) {
                        Log.i(TAG, "SEND_MODEM_OMC_DONE Fail");
                        if(mRetryCount < 100) {
                            // tried again in half a second, without holding the main thread
                            postDelayed(new Runnable() {
                                public void run() {
                                    sendSalesCodeforOMC();
                                }
                            }, 500);
                            mRetryCount++;
                        }
                    } else {
                        mRetryCount = 0;
                        // Static flag, visible to any code in the process that reads checkOmc.
                        checkOmc = true;
                        Log.i(TAG, "SEND_MODEM_OMC_DONE Pass");
                    }
                    break;

                // No send method in this class asks for this reply id; the case still chains a
                // modem update on success.
                case SEND_DYNAMIC_SVN_DONE:
                    Log.i(TAG, "SEND_DYNAMIC_SVN_DONE response incoming!!");
                    if(error != 0) {
                        Log.i(TAG, "AsyncResult Exception Occur!!!");
                        if(mRetryCount < 100) {
                            // tried again in half a second, without holding the main thread
                            postDelayed(new Runnable() {
                                public void run() {
                                    // The retry goes through sendSalesCode, whose reply arrives as
                                    // SEND_PRECONFIG_DONE, so after a failure the chain continues
                                    // in that case rather than here.
                                    sendSalesCode();
                                }
                            }, 500);
                            mRetryCount++;
                        }
                    } else {
                        // Only the value FALSE sends the same modem update as after
                        // SEND_PRECONFIG_DONE; the flag is set back to FALSE either way.
                        if("FALSE".equals(isFotaUpdate)) {
                            Log.i(TAG, "SRIN -- Check added for FOTA upgrade");

                            mRetryCount = 0;
                            readModemInfo();

                            mItemCount = 0;
                            mByteArray = new ArrayList<Byte>();
                            addModemInfoToBuffer();
                            Log.i(TAG, "updateModemInfo() : mByteArray Size = " + mByteArray.size());
                            sendByteBuffer(DTMODEM, PROF_REQUEST, SEND_MODEM_UPDATE_DONE);
                        }
                        isFotaUpdate = "FALSE";

                        try {
                            Log.i(TAG, "SRIN -- Network Capability Dynamic SVN");
                            boolean isOwner;
                            int userId = UserHandle.myUserId();
                            // Only the owner user calls getCscSvn on the default phone; any other
                            // user only logs.
                            if (userId == UserHandle.USER_OWNER) {
                                isOwner = true;
                            }else{
                                isOwner = false;
                            }

                            if(isOwner){
                                mActivePhone = PhoneFactory.getDefaultPhone();
                                if(mActivePhone != null){
                            // Called by reflection through CscUtil.invokeHostMethod with no
                            // arguments; the result is ignored.
                            CscUtil.invokeHostMethod(mActivePhone.getClass(), mActivePhone, "getCscSvn", new Class<?>[0]);
                                } else{
                                    Log.i(TAG, "mActivePhone is null");
                                }
                            } else{
                                Log.i(TAG, "not owner");
                            }
                        } catch(IllegalStateException ex){
                            Log.i(TAG, "Illegal State Exception occured");
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    };

/**
 * Returning null means clients cannot bind; the service works only through start intents.
 */
@Override
public IBinder onBind(Intent arg0) {
    return null;
}

/**
 * mPhone is made once per service instance and released in onDestroy; every request method sends
 * through it.
 */
@Override
public void onCreate() {
    mPhone = new FactoryPhone(this);
}

/**
 * Each start gets its own thread at maximum priority, so starts close together run at the same
 * time over the same fields, such as mByteArray, mItemCount and the lock code strings. The thread
 * sends only the first request; later steps run from mHandler as replies come in.
 */
@Override
public void onStart(final Intent intent, int startId) {

    Log.i(TAG, "onStart");

    Thread CscModemSettingThread = new Thread(new Runnable() {
        public void run() {

            // this start's own intent, whatever a later start brings
            if(intent != null && intent.hasExtra("MODE")) {
                String keyString = intent.getStringExtra("MODE");

                // MODE holds one string, so at most one of these branches runs; an unknown value
                // does nothing.
                if ("SET_LOCK_INFO".equals(keyString))
                {
                    Log.i(TAG, "SET_LOCK_INFO for modem values. (PHASE 1 writing)");
                    updateLockInfo();
                }

                if ("SET_MODEM_INFO".equals(keyString))
                {
                    Log.i(TAG, "SET_MODEM_INFO for modem values. (PHASE 2 writing)");
                    updateModemInfo();
                }

                if("SET_MODEM_OMC".equals(keyString))
                {
                    Log.i(TAG, "SET_MODEM_OMC for modem values. (PHASE 3 writing)");
                    sendSalesCodeforOMC();
                }

                if ("COMPARE_VERIFY_MODEM".equals(keyString))
                {
                    Log.i(TAG, "COMPARE_VERIFY for modem values. ");
                    compareLockAndModemInfo();
                }

            } else {
                Log.i(TAG, "NO EXTRA");
            }
        }
    });

    CscModemSettingThread.setPriority(Thread.MAX_PRIORITY);
    CscModemSettingThread.start();
}

@Override
public void onDestroy() {
    super.onDestroy();
    // Releases the RIL connection that onCreate set up through mPhone.
    mPhone.disconnectFromRilService();
}

/**
 * Reads both modem and lock settings and sends them as one DTMODEM CHECK_REQUEST body, modem items
 * first and lock items after; mItemCount counts both groups.
 */
private void compareLockAndModemInfo() {
    readModemInfo();
    readLockInfoData();

    mItemCount = 0;
    mByteArray = new ArrayList<Byte>();
    addModemInfoToBuffer();
    addLockInfoToBuffer();

    Log.i(TAG, "compareLockAndModemInfo() : mByteArray = " + mByteArray.size());
    sendByteBuffer(DTMODEM, CHECK_REQUEST, SEND_MODEM_COMPARE_DONE);
}

/**
 * Runs on the worker thread right after sendSalesCode, so it may overlap with the handling of that
 * reply. OneSIMLock On sets ril.onesimlock. The first NetworkLock value alone, without the '#'
 * padding readLockInfo adds, then becomes NetLockCode and persist.radio.networklocklist, with
 * persist.radio.datalock set to 1.
 */
private void readOneSimLockInfo() {
    CscParser cscParser = new CscParser(CscParser.getCustomerPath());
    // Cleared first, so with OneSIMLock off or no NetworkLock node it stays empty.
    NetLockCode = "";

    String strOneSIMLock = cscParser.get("Settings.Main.Security.OneSIMLock");

    if (strOneSIMLock != null && strOneSIMLock.equalsIgnoreCase("On")) {
        oneSIMLock = true;
        SystemProperties.set("ril.onesimlock", "1");
        Log.i(TAG, "DataLockFeature: One SIM lock is On");
    }

    if (oneSIMLock == true)  {

        Node securityNode = cscParser.search("Settings.Main.Security.");

        NodeList lockNodeList = cscParser.searchList(securityNode, "NetworkLock");

        if (lockNodeList != null && lockNodeList.getLength() > 0) {
            Node codeNode = lockNodeList.item(0);
            StringBuffer currentCode = new StringBuffer(cscParser.getValue(codeNode));
            NetLockCode = currentCode.toString();

            SystemProperties.set("persist.radio.networklocklist", NetLockCode);
            SystemProperties.set("persist.radio.datalock", "1");
            Log.i(TAG, "DataLockFeature: One SIM lock plus data lock is On");
        }
    }
}

/**
 * Starts the SET_MODEM_INFO chain. Only the sales code goes out here; the modem items are read and
 * sent once that reply succeeds in mHandler.
 */
private void updateModemInfo() {
    readSalesCode();

    sendSalesCode();

    // The one-SIM lock properties are written only when CscFeature_RIL_ConfigSimLock is exactly
    // AddDataLock.
    if("AddDataLock".equals(CscFeature.getInstance().getString("CscFeature_RIL_ConfigSimLock")))
    {
        readOneSimLockInfo();
    }

}

/**
 * strSalesCode becomes null when the customer file has no SalesCode; sendSalesCode then sends
 * nothing, and the chain never starts.
 */
private void readSalesCode() {
    // Read SalesCode
    CscParser cscParser = new CscParser(CscParser.getCustomerPath());
    strSalesCode = cscParser.get("GeneralInfo.SalesCode");
    Log.i(TAG, "csc modem strSalesCode = " + strSalesCode);
}

/**
 * Turns the network mode, auto attach, SSMS and AMR codec settings into the int fields that
 * addModemInfoToBuffer encodes; text it does not recognize leaves a field at its previous value.
 */
private void readModemInfo() {
    CscParser cscParser = new CscParser(CscParser.getCustomerPath());

    // Read NetworkMode for Radio
    strNetworkMode = new CscParser(CscParser.getOthersPath()).get("Settings.Main.Network.NetworkMode");

    // With no NetworkMode entry the choice falls back to system properties. Sales code SKT, KTT or
    // LGT, or country code KR, gives 0, which drops the network mode item; any other device gets
    // 1, the same as auto.
    if(strNetworkMode == null) {

        String scode = SystemProperties.get("ro.csc.sales_code");
        String countryisocode = SystemProperties.get("ro.csc.countryiso_code");

        if("SKT".equals(scode) || "KTT".equals(scode) || "LGT".equals(scode) || "KR".equals(countryisocode)) {
            networkMode = 0;
        } else {
            networkMode = 1;
        }

    } else if(strNetworkMode.equalsIgnoreCase("auto")) {
        // Case-insensitive mapping: auto 1, UMTS 2, GSM 3, 900 4, 1800 5, 1900 6; e.g. "umts"
        // gives 2.
        networkMode = 1;
    } else if(strNetworkMode.equalsIgnoreCase("UMTS")) {
        networkMode = 2;
    } else if(strNetworkMode.equalsIgnoreCase("GSM")) {
        networkMode = 3;
    } else if(strNetworkMode.equalsIgnoreCase("900")) {
        networkMode = 4;
    } else if(strNetworkMode.equalsIgnoreCase("1800")) {
        networkMode = 5;
    } else if(strNetworkMode.equalsIgnoreCase("1900")) {
        networkMode = 6;
    }

    // Read AutoAttach(GPRS Attach Mode)
    if (cscParser.get("Settings.Main.Network.AutoAttach") == null) {
        // A missing AutoAttach counts as on.
        gprsAttachMode = 1;
     } else if (cscParser.get("Settings.Main.Network.AutoAttach").equalsIgnoreCase("on")) {
        gprsAttachMode = 1;
    } else if (cscParser.get("Settings.Main.Network.AutoAttach").equalsIgnoreCase("off")) {
        gprsAttachMode = 0;
    }

    // Read SSMS
    if (cscParser.get("Settings.Messages.SMS.SSMS") == null) {
        // A missing SSMS counts as off.
        ssms = 0;
    } else if (cscParser.get("Settings.Messages.SMS.SSMS").equalsIgnoreCase("on")) {
        ssms = 1;
    } else if (cscParser.get("Settings.Messages.SMS.SSMS").equalsIgnoreCase("off")) {
        ssms = 0;
    }


  	// Read AMR Voice Codec
    if (cscParser.get("Settings.Main.Sound.AMRVoiceCodec") == null) {
    	// A missing value gives -1, so no item is sent; enable or on give 1, disable or off give
    	// 0.
    	amrVoiceCodec = -1;
    } else if (cscParser.get("Settings.Main.Sound.AMRVoiceCodec").equalsIgnoreCase("enable")
            || cscParser.get("Settings.Main.Sound.AMRVoiceCodec").equalsIgnoreCase("on")) {
    	amrVoiceCodec = 1;
    } else if (cscParser.get("Settings.Main.Sound.AMRVoiceCodec").equalsIgnoreCase("disable")
            || cscParser.get("Settings.Main.Sound.AMRVoiceCodec").equalsIgnoreCase("off")) {
    	amrVoiceCodec = 0;
    }

}

/**
 * Appends to the current mByteArray without clearing it, so callers reset the list and mItemCount
 * first. In each item the bytes after the tag are three zeros and the length, low byte first; e.g.
 * 0x89 00 00 00 01 00 is followed by one value byte. GPRS attach and SSMS are always added,
 * network mode and AMR only when set, giving two to four items.
 */
public void addModemInfoToBuffer() {

    Log.i(TAG, "add Modem Info");

    /* Update Network Mode to Modem */
    if(networkMode>0) {

        mByteArray.add(new Byte((byte)(0x87)));
        mByteArray.add(new Byte((byte)(0x00)));
        mByteArray.add(new Byte((byte)(0x00)));
        mByteArray.add(new Byte((byte)(0x00)));
        mByteArray.add(new Byte((byte)(0x01)));
        mByteArray.add(new Byte((byte)(0x00)));
        mByteArray.add(new Byte((byte)(networkMode&0xFF)));
        mItemCount++;
    }

    /* GPRS Attach Mode */
    mByteArray.add(new Byte((byte)(0x89)));
    mByteArray.add(new Byte((byte)(0x00)));
    mByteArray.add(new Byte((byte)(0x00)));
    mByteArray.add(new Byte((byte)(0x00)));
    mByteArray.add(new Byte((byte)(0x01)));
    mByteArray.add(new Byte((byte)(0x00)));
    mByteArray.add(new Byte((byte)(gprsAttachMode&0xFF)));
    mItemCount++;

    /* Update AMR Voice Codec to Modem */
    if(amrVoiceCodec>=0) {

        mByteArray.add(new Byte((byte)(0x8B)));
        mByteArray.add(new Byte((byte)(0x00)));
        mByteArray.add(new Byte((byte)(0x00)));
        mByteArray.add(new Byte((byte)(0x00)));
        mByteArray.add(new Byte((byte)(0x01)));
        mByteArray.add(new Byte((byte)(0x00)));
        mByteArray.add(new Byte((byte)(amrVoiceCodec&0xFF)));
        mItemCount++;
    }

    /* SSMS */
    mByteArray.add(new Byte((byte)(0x8D)));
    mByteArray.add(new Byte((byte)(0x00)));
    mByteArray.add(new Byte((byte)(0x00)));
    mByteArray.add(new Byte((byte)(0x00)));
    // Length 0x0B: the SSMS body that follows is 11 bytes, and ssms is its sixth byte.
    mByteArray.add(new Byte((byte)(0x0B)));
    mByteArray.add(new Byte((byte)(0x00)));
    mByteArray.add(new Byte((byte)(0x02)));
    mByteArray.add(new Byte((byte)(0x01)));
    mByteArray.add(new Byte((byte)(0x00)));
    mByteArray.add(new Byte((byte)(0x01)));
    mByteArray.add(new Byte((byte)(0x00)));
    mByteArray.add(new Byte((byte)(ssms&0xFF)));
    mByteArray.add(new Byte((byte)(0x02)));
    mByteArray.add(new Byte((byte)(0x00)));
    mByteArray.add(new Byte((byte)(0x01)));
    mByteArray.add(new Byte((byte)(0x00)));
    mByteArray.add(new Byte((byte)(0x00)));
    mItemCount++;
    }


    /**
     * Sends lock data alone as a DTLOCK request, which sendByteBuffer sends without a set type
     * byte. The reply uses SEND_MODEM_COMPARE_DONE, so a failure is only logged.
     */
    private void updateLockInfo() {
        readLockInfoData();

        mItemCount = 0;
        mByteArray = new ArrayList<Byte>();
        addLockInfoToBuffer();
        Log.i(TAG, "updateLockInfo() : mByteArray Size = " + mByteArray.size());
        sendByteBuffer(DTLOCK, PROF_REQUEST, SEND_MODEM_COMPARE_DONE);
    }

    /**
     * Get valid salescode list from CscFeature.
     *
     */
    private boolean getOneSkuVariantInfo() {
        String validSalesCodeString = CscFeature.getInstance().getString("CscFeature_Common_ConfigOneSkuVariant");
        if(validSalesCodeString == null || "".equals(validSalesCodeString)){
            Log.i(TAG, "OneSKU support : Not supported");
            return false;
        }

        // split never returns null, but a string made only of commas, such as ",", yields an empty
        // array, and that counts as not supported.
        mValidSalesCodeList = validSalesCodeString.split(",");
        if(mValidSalesCodeList == null || mValidSalesCodeList.length <= 0){
            return false;
        }

        Log.i(TAG, "OneSKU support : "+validSalesCodeString);

        return true;
    }

    /**
     * Returns the first-column letter of the row whose second column equals salesCode, e.g. TLA
     * gives B; null or an unknown code gives "0". The loop does not stop at a match, so a later
     * matching row would win, though the second column has no repeats.
     */
    private String getTagForSalecode( String salesCode){
        String tag;

        if( salesCode == null){
            tag = "0";
        }
        else{
            tag = null;

            int salesCodeCount = mSalescodeToTagMap.length;

            for( int i = 0; i < salesCodeCount; i++){
                if( salesCode.equals( mSalescodeToTagMap[i][1])){
                    tag = mSalescodeToTagMap[i][0];
                }
            }

            //tag should not have null value
            if( tag == null){
                tag = "0";
            }
        }

        return tag;
    }

    /**
     * Clears the four code strings, then appends lock data from each OneSKU variant's customer
     * file in list order, or from the default customer file when OneSKU is off; generalLockInfo is
     * not cleared here.
     */
    private void readLockInfoData() {
        NetLockCode = "";
        SPLockCode = "";
        NSPLockCode = "";
        CPLockCode = "";

        boolean isSupportOneSku = getOneSkuVariantInfo();
        if (isSupportOneSku){
            Log.i(TAG, "OneSKU : readLockInfo count : "+mValidSalesCodeList.length);
            for(int i = 0; i < mValidSalesCodeList.length; i ++){
                readLockInfo( mValidSalesCodeList[i]);
            }
        }
        else{
            readLockInfo( null);
        }
    }

    /**
     * Appends this file's NetworkLock, SubsetLock, SPLock and CPLock values to the code strings
     * and sets generalLockInfo bits 0x01, 0x02, 0x08 and 0x10 for each list found. A null
     * salesCodeOfCSC uses the default customer path; otherwise the variant's own customer.xml is
     * read.
     */
    private void readLockInfo( String salesCodeOfCSC) {
        String cscPath;
        if( salesCodeOfCSC != null){
            cscPath = "/system/csc/"+salesCodeOfCSC+"/system/csc/customer.xml";
            Log.i(TAG, "OneSKU : "+cscPath);
        }
        else{
            cscPath = CscParser.getCustomerPath();
        }

        CscParser cscParser = new CscParser( cscPath);
        String LOCKINFO_STATUS_ACTIVATED="A";
        int plmnLength = 5;
        String strlockCnt = cscParser.get("Settings.Main.Security.UnlockCnt");
        if(strlockCnt == null) {
            unlockCnt = 3;
        } else {
            // new Integer throws NumberFormatException for a non-numeric UnlockCnt, and nothing
            // here catches it.
            unlockCnt = new Integer(strlockCnt);
        }

        Node securityNode = cscParser.search( "Settings.Main.Security.");
        NodeList lockNodeList = cscParser.searchList( securityNode, "NetworkLock");

        String salesCode = SystemProperties.get("ro.csc.sales_code", "none");
        String productCode = SystemProperties.get( "ril.product_code", "none");

        Log.i(TAG, "salesCode : " + salesCode);
        Log.i(TAG, "productCode : " + productCode);

        // With the LAT feature and one of these product code suffixes the NetworkLock list is
        // dropped, so this file adds no network codes and no 0x01 bit.
        if("LAT".equals(CscFeature.getInstance().getString("CscFeature_RIL_CheckNetLockMccOnly4")) &&
                 (productCode != null &&
                  (productCode.endsWith("COB") ||
                   productCode.endsWith("CRM") ||
                   productCode.endsWith("PBS") ||
                   productCode.endsWith("SAM") ||
                   productCode.endsWith("EBE") ||
                   productCode.endsWith("UFU")
                  ))
           )
        {
            lockNodeList = null;
            Log.i(TAG, "COB or CRM or PBS or SAM or EBE or UFU: Unlock");
        }

        if (lockNodeList != null && lockNodeList.getLength() > 0) {
            // In OneSKU mode each variant's group starts with @, its tag and the active status
            // letter; e.g. sales code TLS with codes 45005 and 450061 appends @BA45005#450061.
            if( salesCodeOfCSC != null){
                NetLockCode += "@";
                NetLockCode += getTagForSalecode( salesCodeOfCSC);
                NetLockCode += LOCKINFO_STATUS_ACTIVATED;
            }

            generalLockInfo |= 0x01; // network list

            for (int i = 0; i < lockNodeList.getLength(); i++)
            {
                Node codeNode = lockNodeList.item(i);
                StringBuffer currentCode = new StringBuffer(cscParser.getValue(codeNode));
                // A 5-character code gets '#' appended and sets plmnLength to 5; any other length
                // sets 6. plmnLength keeps the value from the last network code and then prefixes
                // every subset code below.
                if( currentCode.toString().length() == 5 ){
                    plmnLength = 5;
                    currentCode.append("#");
                }else{
                    plmnLength = 6;
                }
                Log.i(TAG, "NetworkLock > code (" + i + ") : " +  currentCode.toString());
                NetLockCode += currentCode.toString();
            }
            // For certain product code suffixes, fixed extra entries are appended after this
            // file's codes.
            if("LAT".equals(CscFeature.getInstance().getString("CscFeature_RIL_CheckNetLockMccOnly4")) && productCode != null)
            {
                if(productCode.endsWith("SAL") || productCode.endsWith("TGU"))
                {
                    NetLockCode += "706FF#";
                }
                else if(productCode.endsWith("CHT"))
                {
                    NetLockCode += "30237#30272#302370302720730FF#";
                }
            }

        }
        Log.i(TAG, "NetworkLock > all code : " + NetLockCode);

        securityNode = cscParser.search( "Settings.Main.Security.");
        lockNodeList = cscParser.searchList( securityNode, "SubsetLock");

        if (lockNodeList != null && lockNodeList.getLength() > 0)
        {
            generalLockInfo |= 0x02; // subset list

            for (int i = 0; i < lockNodeList.getLength(); i++)
            {
                Node codeNode = lockNodeList.item(i);
                StringBuffer currentCode = new StringBuffer(cscParser.getValue(codeNode));
                // Two-character subset codes get '#' appended, and each code is prefixed with
                // plmnLength as a digit; e.g. plmnLength 5 and code 01 give 501#. With no
                // NetworkLock nodes plmnLength stays at 5.
                if( currentCode.toString().length() == 2){
                    currentCode.append("#");
                }
                Log.i(TAG, "SubsetLock > code (" + i + ") : " +  currentCode.toString());
                NSPLockCode += Integer.toString(plmnLength) + currentCode.toString();
            }
        }
        Log.i(TAG, "SubsetLock > all code : " + NSPLockCode);

        securityNode = cscParser.search( "Settings.Main.Security.");
        lockNodeList = cscParser.searchList( securityNode, "SPLock");

        if(lockNodeList != null && lockNodeList.getLength()>0)
        {
            generalLockInfo |= 0x08; // sp list

            for(int i=0;i<lockNodeList.getLength();i++)
            {
                Node codeNode = lockNodeList.item(i);
                String currentCode = cscParser.getValue(codeNode);
                Log.i(TAG, "SPLock > code (" + i + ") : " +  currentCode);
                // SP codes, like the CP codes below, are joined as read, with no separator or
                // padding.
                SPLockCode += currentCode;
            }
        }
        Log.i(TAG, "SPLock > all code : " + SPLockCode);

        securityNode = cscParser.search( "Settings.Main.Security.");
        lockNodeList = cscParser.searchList( securityNode, "CPLock");

        if(lockNodeList != null && lockNodeList.getLength()>0)
        {
            generalLockInfo |= 0x10; // cp list

            for(int i=0;i<lockNodeList.getLength();i++)
            {
                Node codeNode = lockNodeList.item(i);
                String currentCode = cscParser.getValue(codeNode);
                Log.i(TAG, "CPLock > code (" + i + ") : " +  currentCode);
                CPLockCode += currentCode;
            }
        }
        Log.i(TAG, "CPLock > all code : " + CPLockCode);
    }

    /**
     * Always appends the 0x81 item carrying the low byte of generalLockInfo, then one item for
     * each set bit, in the order network, subset, SP, CP. Each code item has the same 15 fixed
     * bytes: a six-byte group, a five-byte group ending in unlockCnt, and four bytes ending in the
     * code length, low byte first. The code bytes follow.
     */
    public void addLockInfoToBuffer() {
        int itemSize;
        int lockSize;
        Log.i(TAG, "add Lock Info");

        mByteArray.add(new Byte((byte)(0x81)));
        mByteArray.add(new Byte((byte)(0x00)));
        mByteArray.add(new Byte((byte)(0x00)));
        mByteArray.add(new Byte((byte)(0x00)));
        mByteArray.add(new Byte((byte)(0x06)));
        mByteArray.add(new Byte((byte)(0x00)));
        mByteArray.add(new Byte((byte)(0x01)));
        mByteArray.add(new Byte((byte)(0x01)));
        mByteArray.add(new Byte((byte)(0x00)));
        mByteArray.add(new Byte((byte)(0x01)));
        mByteArray.add(new Byte((byte)(0x00)));
        mByteArray.add(new Byte((byte)(generalLockInfo&0xFF)));
        mItemCount++;


        if ((generalLockInfo & 0x01) > 0) /* Network Lock */
        {
            lockSize = NetLockCode.length();
            // itemSize is the body length after the six-byte header: 15 fixed bytes plus the code;
            // e.g. a 12-character NetLockCode gives 27, written as 0x1B then 0x00.
            itemSize = lockSize+15;

            mByteArray.add(new Byte((byte)(0x82)));
            mByteArray.add(new Byte((byte)(0x00)));
            mByteArray.add(new Byte((byte)(0x00)));
            mByteArray.add(new Byte((byte)(0x00)));
            mByteArray.add(new Byte((byte)(itemSize&0xFF)));
            // The high byte is itemSize >> 8 cast to a byte, so only lengths up to 65535 fit.
            mByteArray.add(new Byte((byte)(itemSize>>8)));

            mByteArray.add(new Byte((byte)(0x03)));
            mByteArray.add(new Byte((byte)(0x01)));
            mByteArray.add(new Byte((byte)(0x00)));
            mByteArray.add(new Byte((byte)(0x01)));
            mByteArray.add(new Byte((byte)(0x00)));
            mByteArray.add(new Byte((byte)(0x00)));

            mByteArray.add(new Byte((byte)(0x02)));
            mByteArray.add(new Byte((byte)(0x00)));
            mByteArray.add(new Byte((byte)(0x01)));
            mByteArray.add(new Byte((byte)(0x00)));
            mByteArray.add(new Byte((byte)(unlockCnt&0xFF)));

            mByteArray.add(new Byte((byte)(0x03)));
            mByteArray.add(new Byte((byte)(0x00)));
            mByteArray.add(new Byte((byte)(lockSize&0xFF)));
            mByteArray.add(new Byte((byte)(lockSize>>8)));

            // getBytes uses the platform default charset, while lockSize counts chars, so the two
            // agree only when every char encodes to one byte.
            byte[] lockCodeBytes = NetLockCode.getBytes();

            for(int i=0;i<lockCodeBytes.length;i++) {
                mByteArray.add(new Byte(lockCodeBytes[i]));
            }
            mItemCount++;

        }

        if ((generalLockInfo & 0x02) > 0) /* Subset Lock */
        {
            lockSize = NSPLockCode.length();
            itemSize = lockSize+15;

            mByteArray.add(new Byte((byte)(0x83)));
            mByteArray.add(new Byte((byte)(0x00)));
            mByteArray.add(new Byte((byte)(0x00)));
            mByteArray.add(new Byte((byte)(0x00)));
            mByteArray.add(new Byte((byte)(itemSize&0xFF)));
            mByteArray.add(new Byte((byte)(itemSize>>8)));

            mByteArray.add(new Byte((byte)(0x03)));
            mByteArray.add(new Byte((byte)(0x01)));
            mByteArray.add(new Byte((byte)(0x00)));
            mByteArray.add(new Byte((byte)(0x01)));
            mByteArray.add(new Byte((byte)(0x00)));
            mByteArray.add(new Byte((byte)(0x00)));

            mByteArray.add(new Byte((byte)(0x02)));
            mByteArray.add(new Byte((byte)(0x00)));
            mByteArray.add(new Byte((byte)(0x01)));
            mByteArray.add(new Byte((byte)(0x00)));
            mByteArray.add(new Byte((byte)(unlockCnt&0xFF)));

            mByteArray.add(new Byte((byte)(0x03)));
            mByteArray.add(new Byte((byte)(0x00)));
            mByteArray.add(new Byte((byte)(lockSize&0xFF)));
            mByteArray.add(new Byte((byte)(lockSize>>8)));

            byte[] lockCodeBytes = NSPLockCode.getBytes();

            for(int i=0;i<lockCodeBytes.length;i++)
                mByteArray.add(new Byte(lockCodeBytes[i]));

            mItemCount++;

        }

        if ((generalLockInfo & 0x08) > 0) /* SP Lock */
        {
            lockSize = SPLockCode.length();
            itemSize = lockSize+15;

            mByteArray.add(new Byte((byte)(0x84)));
            mByteArray.add(new Byte((byte)(0x00)));
            mByteArray.add(new Byte((byte)(0x00)));
            mByteArray.add(new Byte((byte)(0x00)));
            mByteArray.add(new Byte((byte)(itemSize&0xFF)));
            mByteArray.add(new Byte((byte)(itemSize>>8)));

            mByteArray.add(new Byte((byte)(0x03)));
            mByteArray.add(new Byte((byte)(0x01)));
            mByteArray.add(new Byte((byte)(0x00)));
            mByteArray.add(new Byte((byte)(0x01)));
            mByteArray.add(new Byte((byte)(0x00)));
            mByteArray.add(new Byte((byte)(0x00)));

            mByteArray.add(new Byte((byte)(0x02)));
            mByteArray.add(new Byte((byte)(0x00)));
            mByteArray.add(new Byte((byte)(0x01)));
            mByteArray.add(new Byte((byte)(0x00)));
            mByteArray.add(new Byte((byte)(unlockCnt&0xFF)));

            mByteArray.add(new Byte((byte)(0x03)));
            mByteArray.add(new Byte((byte)(0x00)));
            mByteArray.add(new Byte((byte)(lockSize&0xFF)));
            mByteArray.add(new Byte((byte)(lockSize>>8)));

            byte[] lockCodeBytes = SPLockCode.getBytes();

            for(int i=0;i<lockCodeBytes.length;i++)
                mByteArray.add(new Byte(lockCodeBytes[i]));

            mItemCount++;

        }

        if ((generalLockInfo & 0x10) > 0)  /* CP Lock */
        {
            lockSize = CPLockCode.length();
            itemSize = lockSize+15;

            mByteArray.add(new Byte((byte)(0x85)));
            mByteArray.add(new Byte((byte)(0x00)));
            mByteArray.add(new Byte((byte)(0x00)));
            mByteArray.add(new Byte((byte)(0x00)));
            mByteArray.add(new Byte((byte)(itemSize&0xFF)));
            mByteArray.add(new Byte((byte)(itemSize>>8)));

            mByteArray.add(new Byte((byte)(0x03)));
            mByteArray.add(new Byte((byte)(0x01)));
            mByteArray.add(new Byte((byte)(0x00)));
            mByteArray.add(new Byte((byte)(0x01)));
            mByteArray.add(new Byte((byte)(0x00)));
            mByteArray.add(new Byte((byte)(0x00)));

            mByteArray.add(new Byte((byte)(0x02)));
            mByteArray.add(new Byte((byte)(0x00)));
            mByteArray.add(new Byte((byte)(0x01)));
            mByteArray.add(new Byte((byte)(0x00)));
            mByteArray.add(new Byte((byte)(unlockCnt&0xFF)));

            mByteArray.add(new Byte((byte)(0x03)));
            mByteArray.add(new Byte((byte)(0x00)));
            mByteArray.add(new Byte((byte)(lockSize&0xFF)));
            mByteArray.add(new Byte((byte)(lockSize>>8)));

            byte[] lockCodeBytes = CPLockCode.getBytes();

            for(int i=0;i<lockCodeBytes.length;i++)
                mByteArray.add(new Byte(lockCodeBytes[i]));

            mItemCount++;
        }

    }

    /**
     * Sends two zero bytes and then the sales code bytes as a DTCSC SUBMIT_REQUEST. The reply
     * arrives in mHandler as SEND_PRECONFIG_DONE, which starts the modem item write. Nothing is
     * sent while strSalesCode is null.
     */
    public void sendSalesCode() {
        Log.i(TAG, "sendSalesCode");

        if(strSalesCode != null) {
            PacketBuilder packet = new PacketBuilder(DTCSC, SUBMIT_REQUEST);

            packet.addData((byte)0x00);
            packet.addData((byte)0x00);
            packet.addData(strSalesCode.getBytes(), 0, strSalesCode.getBytes().length);

            mPhone.invokeOemRilRequestRaw(packet.getPacket(), mHandler.obtainMessage(SEND_PRECONFIG_DONE));
        }
    }

    public void sendSalesCodeforOMC(){
        Log.i(TAG, "sendSalesCodeforOMC");

        // Falls back to ro.csc.sales_code and then to the literal Unknown. The result also
        // replaces strSalesCode, which later sendSalesCode retries reuse.
        strSalesCode = SystemProperties.get("persist.omc.sales_code", SystemProperties.get("ro.csc.sales_code", "Unknown"));
        Log.i(TAG, "persist.omc.sales_code = " + strSalesCode);

        if (strSalesCode != null) {
            PacketBuilder packet = new PacketBuilder(DTCSC, SUBMIT_REQUEST);

            packet.addData((byte) 0x00);
            packet.addData((byte) 0x00);
            packet.addData(strSalesCode.getBytes(), 0, strSalesCode.getBytes().length);

            mPhone.invokeOemRilRequestRaw(packet.getPacket(), mHandler.obtainMessage(SEND_MODEM_OMC_DONE));
        }
    }

    /**
     * Sends a single 0x01 byte as a DTCSC RESET_CTC_REQUEST; its SEND_RESET_DONE reply ends the
     * modem write chain.
     */
    public void sendResetMsg() {
        Log.i(TAG, "sendResetMsg");

        PacketBuilder packet = new PacketBuilder(DTCSC, RESET_CTC_REQUEST);

        packet.addData((byte)0x01);
        if (mPhone != null) {
            mPhone.invokeOemRilRequestRaw(packet.getPacket(), mHandler.obtainMessage(SEND_RESET_DONE));
        } else {
            Log.e(TAG,"sendResetMsg fail");
        }

    }

    /**
     * Copies mByteArray into a byte array and builds a DTCSC packet with subType as its sub type.
     * DTMODEM packets carry the set type byte first, then the item count and the body; DTLOCK
     * packets carry only the count and the body. subType and setType ride along as arg1 and arg2
     * of the reply, so a retry can repeat the same request.
     */
    public void sendByteBuffer(int subType, int setType, int msgType)
    {
        int byteSize = mByteArray.size();
        byte[] byteData = new byte[byteSize];

        for(int i=0;i<byteSize;i++)
            byteData[i] = mByteArray.get(i).byteValue();

        Log.i(TAG, "sendByteBuffer");
        PacketBuilder packet = new PacketBuilder(DTCSC, (byte) subType);

        if( subType == DTMODEM)
        {
            packet.addData((byte) setType);
        }

        // The count goes as a single byte; the paths here add at most nine items, four modem and
        // five lock.
        packet.addData((byte)mItemCount);
        packet.addData(byteData,0,byteSize);

        mPhone.invokeOemRilRequestRaw(packet.getPacket(), mHandler.obtainMessage(msgType, subType, setType));
    }

}
