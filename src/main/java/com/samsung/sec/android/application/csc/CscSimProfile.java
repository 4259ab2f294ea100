/*
 * Chooses and applies an APN profile for each SIM slot. It matches the inserted SIM (operator
 * numeric, IMSI, GID and SP name) against network profiles from the nwkinfo provider, copies the
 * chosen profile's carrier rows into the telephony provider, and saves the choice in private
 * shared preferences. Public requests are posted to this Handler, so show and clear work runs on
 * its looper thread; show() takes its slot from mIsLoadProfileSIM, which callers set first. When
 * several profiles match, a per-slot single-choice dialog lets the user pick. A separate path sets
 * the preferred network type, pausing connected data and retrying through delayed messages.
 */
package com.samsung.sec.android.application.csc;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncResult;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.telephony.PhoneStateListener;
import android.telephony.RadioAccessFamily;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;

import com.android.internal.telephony.Phone;
import com.android.internal.telephony.PhoneFactory;
import com.samsung.android.telephony.MultiSimManager;
import com.sec.android.app.CscFeature;

import java.io.File;
import java.util.ArrayList;

/**
 * Singleton Handler; the instance returned by getInstance owns all per-slot state below, indexed
 * by slot from 0 to mSimSlotNum - 1.
 */
public class CscSimProfile extends  Handler implements UpdatableForHomeFOTA  {

    /**
     * Created lazily by getInstance with the first context passed in; later calls do not use their
     * context argument.
     */
    private static CscSimProfile mInstance = null;
    private final String LOG_TAG = "CscSimProfile";

    /**
     * Carrier deletes, inserts and updates all go to this no_update path; a change notification on
     * Telephony.Carriers.CONTENT_URI is sent separately once rows were inserted.
     */
    public static final Uri TELEPHONY_NO_UPDATE_URI = Uri.parse("content://telephony/carriers/no_update");
    /**
     * The slot's first subscription id is appended to this prefix to address that slot's
     * preferred-APN entry, e.g. the prefix plus "3" for subId 3.
     */
    private static final Uri PREFERAPN_NO_UPDATE_URI_USING_SUBID = Uri.parse("content://telephony/carriers/preferapn_no_update/subId/");

    /**
     * Logical slot count; it sizes every per-slot array below except mLastImsis.
     */
    private static int mSimSlotNum = MultiSimManager.getSimSlotCount();
    /**
     * Only substrings of this value are tested: a value ending in "CAN" switches on GID-based
     * carrier filtering in setProfile and show, and isUsaCdmaModel reads the same feature.
     */
    private static String mConfigNetworkTypeCapability = CscFeature.getInstance().getString("CscFeature_RIL_ConfigNetworkTypeCapability");
    private ConnectivityManager  mConnectivityMgr;
    private Context mContext;
    private MMCscParser mMMCscParser = null;

    /**
     * Set when setNetworkType turns mobile data off; the data-state listener resends the type
     * while it is set, and a successful radio reply turns data back on and clears it.
     */
    private boolean mIsDisconnectingData = false;

    /**
     * Network type last handed to setNetworkType(int); the no-argument retry form reuses it.
     */
    private int mNetworkType = 0;
    /**
     * Mode chosen in show, 0 for the GW preference and 9 for GWL; the data-disconnect listener
     * passes it back to setNetworkType.
     */
    private int mNetMode = 0;

    private TelephonyManager mTelephonyManager;

    /**
     * Flags from the latest showSimProfile call, read only when the queued show message is
     * handled, so a second call before that overwrites them for messages already queued.
     */
    private boolean mIsForceShow = false;
    private boolean mIsFotaUpdate = false;

    // the item chosen in each slot's dialog
    private int[] mIndex = new int[mSimSlotNum];
    /**
     * Per-slot copy of the list shown in that slot's dialog; onClickPro reads from here because
     * allNetworkName is replaced when the next slot is processed.
     */
    private ArrayList<NetworkProfile>[] allNetworkNameMultiSim = new ArrayList[mSimSlotNum];
    /**
     * Candidate list for the slot currently going through show.
     */
    private ArrayList<NetworkProfile> allNetworkName = new ArrayList<NetworkProfile>();

    /**
     * In-memory mirror of each slot's saved profile, loaded in the constructor and rewritten by
     * setPreferences and clearPreferences; isSimChanged compares the SIM against mCurrentImsis and
     * mCurrentGids.
     */
    private String[] mCurrentNumerics = new String[mSimSlotNum];
    private String[] mCurrentNwknames = new String[mSimSlotNum];
    private String[] mCurrentImsis = new String[mSimSlotNum];
    private String[] mCurrentGids = new String[mSimSlotNum];
    /**
     * Read from a system property with default 1, independently of mSimSlotNum.
     */
    private int mPhysicalSimSlotCount = SystemProperties.getInt("ro.multisim.simslotcount", 1);

    /**
     * Last seen IMSI per physical slot, loaded once in the constructor.
     */
    private String[] mLastImsis = new String[mPhysicalSimSlotCount];
    /**
     * Count of failed preferred-network-type replies; handleMessage stops retrying when it reaches
     * 30 and resets it to 0.
     */
    private int retryContext;

    /**
     * True while a slot's selection dialog is open; show returns early for that slot, and
     * onDismissPro uses it to tell a button press from any other dismissal.
     */
    private boolean[] mIsShowings = new boolean[mSimSlotNum];

    /**
     * Slot that show, setNetworkType, setHomeUrl and createAllNetworkList act on; MultiSimShow or
     * handleMessage sets it before each show.
     */
    private int mIsLoadProfileSIM = 0;

    /**
     * Message codes for handleMessage; for the show and clear codes arg1 carries a slot index,
     * with -1 meaning every slot.
     */
    private static final int EVENT_SHOW_SIM_PROFILE = 1;
    private static final int EVENT_CLEAR_SIM_PROFILE = 2;
    private static final int EVENT_SET_PREFERRED_NETWORK_TYPE = 3;
    private static final int EVENT_CHECK_NETWORKMODE_STATE = 4;

    /**
     * Binds a dialog's button and list clicks to its slot, so each slot's dialog updates only its
     * own mIndex entry and profile.
     */
    public class clickListener implements DialogInterface.OnClickListener {

        int simSlot;

        public clickListener(int simSlot){
            this.simSlot= simSlot;
        }

        public void onClick(DialogInterface dialog, int which) {
            onClickPro(dialog, which, simSlot);
        }
    }

    /**
     * Forwards a dialog's dismissal, for its slot, to onDismissPro.
     */
    public class dismissListener implements DialogInterface.OnDismissListener {
        int simSlot;

      public dismissListener(int simSlot){
            this.simSlot= simSlot;
        }

        public void onDismiss(DialogInterface dialog) {
            onDismissPro(simSlot);
        }
    }

    /**
     * One nwkinfo row: network name, PLMN numeric, and the subset code, SP code and SP name used
     * to narrow matching against the SIM.
     */
    private class NetworkProfile {

        public String nwkname = "";
        public String numeric = "";
        public String subsetcode = "";
        public String spcode = "";
        public String spname = "";

        public NetworkProfile(String nkwname, String numeric, String subsetcode, String spcode, String spname) {

            this.nwkname = nkwname;
            this.numeric = numeric;
            this.subsetcode = subsetcode;
            this.spcode = spcode;
            this.spname = spname;
        }
    }

    /**
     * Returns the single instance, constructing it with the given context on the first call only.
     */
    public static CscSimProfile getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new CscSimProfile(context);
        }
        return mInstance;
    }

    /**
     * Runs queued requests on this Handler's thread. Show and clear take a slot in arg1 or -1 for
     * all; the two network-type codes form a retry loop between setNetworkType and the radio's
     * reply.
     */
    public void handleMessage(Message msg) {

        Log.d(LOG_TAG,"entering handleMessage with event " + msg.what);

        switch(msg.what) {
            case EVENT_SHOW_SIM_PROFILE:

                // For -1 MultiSimShow walks every slot; otherwise the slot is stored in
                // mIsLoadProfileSIM first, because show reads its slot from that field.
                if(msg.arg1 == -1) {
                    MultiSimShow(mIsForceShow, mIsFotaUpdate);
                } else {
                    mIsLoadProfileSIM = msg.arg1;

                    show(mIsForceShow, mIsFotaUpdate);
                }
                break;

            case EVENT_CLEAR_SIM_PROFILE:
                if(msg.arg1 == -1) {
                    for(int simCnt = 0; simCnt <  mSimSlotNum; simCnt++) {
                        clearProfile(simCnt);
                    }
                } else {
                    clearProfile(msg.arg1);
                }
                break;
            case EVENT_SET_PREFERRED_NETWORK_TYPE:
                {

                    // The reply message passed to setAllowedNetworkTypes comes back with an
                    // AsyncResult whose exception field reports failure.
                    AsyncResult ar = (AsyncResult)msg.obj;

                    Log.e(LOG_TAG, "[LTEON] EVENT_SET_PREFERRED_NETWORK_TYPE");
                    Log.e(LOG_TAG, "[LTEON] retryContext = " +  retryContext);

                    // Once 30 failures are counted the counter resets and nothing more is
                    // scheduled; a new attempt must come from another setNetworkType call.
                    if(retryContext == 30) {
                        Log.e(LOG_TAG, "[LTEON] retryContext[" + 0 + "] tried " + 30 + " times");
                        retryContext = 0;
                        break;
                    }

                    if (ar.exception != null) {
                        // error while setting preferred network mode;
                        Log.e(LOG_TAG, "[LTEON] set preferred network type, exception=" +  ar.exception);
                        // tried again in 2 seconds, without holding this handler's thread
                        sendMessageDelayed(obtainMessage(EVENT_CHECK_NETWORKMODE_STATE), 2000);
                        // Checked on the next reply: the 30th failed reply sets it to 30, so the
                        // reply after that is not inspected at all.
                        retryContext++;
                    } else {
                        Log.e(LOG_TAG, "[LTEON] SET_PREFERRED_NETWORK_TYPE_GWL success");
                        // Success resets the retry count and, if data was switched off for this
                        // change, switches it back on.
                        retryContext = 0;
                        if(mIsDisconnectingData) {
                             mTelephonyManager.setDataEnabled(true);
                             mIsDisconnectingData = false;
                             Log.e(LOG_TAG, "set default vale, mIsDisconnectingData = " + mIsDisconnectingData);
                        }
                    }
                }
                break;
            // Delayed retry: the no-argument setNetworkType re-applies mNetworkType for whatever
            // slot mIsLoadProfileSIM holds at that moment.
            case EVENT_CHECK_NETWORKMODE_STATE:
                Log.d(LOG_TAG, "[LTEOON] EVENT_CHECK_NETWORKMODE_STATE");
                setNetworkType();
                break;
            default:
                break;
        }
    }

    /**
     * Registers for data-connection changes, then restores each slot's saved profile from private
     * preferences into the mCurrent arrays.
     */
    public CscSimProfile(Context context) {
        Log.d(LOG_TAG, "CscSimProfile Create!!");
        mContext = context;
        mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // mPhoneStateListener is a field initializer, and field initializers run before the
        // constructor body, so it is already built here although it is declared further down.
        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
        mConnectivityMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        SharedPreferences prefs = mContext.getSharedPreferences("simprof.preferences_name", Context.MODE_PRIVATE);
        mMMCscParser = new MMCscParser();
        // Keys get a slot suffix from appendSimslotString; missing keys load as empty strings, so
        // with no saved data isSimChanged treats every SIM as changed.
        if (prefs != null) {
            for(int simCnt = 0; simCnt < mSimSlotNum; simCnt++) {
                mCurrentNwknames[simCnt] = prefs.getString(appendSimslotString("simprof.key.nwkname",simCnt), "");
                mCurrentNumerics[simCnt] = prefs.getString(appendSimslotString("simprof.key.mccmnc",simCnt),"");
                mCurrentImsis[simCnt] = prefs.getString(appendSimslotString("simprof.key.imsi",simCnt),"");
                mCurrentGids[simCnt] = prefs.getString(appendSimslotString("simprof.key.gid",simCnt),"");
                Log.d(LOG_TAG, "Load Previous CscSimProfile simslot" +(simCnt+1)+" ["+mCurrentNwknames[simCnt]+"] ["+mCurrentNumerics[simCnt] + "] ["+mCurrentGids[simCnt]+"]");
                if(mCurrentImsis[simCnt] != null) {
                    // Only the first six IMSI digits are logged; values of six characters or fewer
                    // are logged whole.
                    if(mCurrentImsis[simCnt].length() > 6) {
                        Log.d(LOG_TAG, "    [" + mCurrentImsis[simCnt].substring(0,6) + "xxxxxxxxx" + "]");
                    } else {
                        Log.d(LOG_TAG, "    [" + mCurrentImsis[simCnt] + "]");
                    }
                } else Log.d(LOG_TAG, "    [NULL]");
            }
            SharedPreferences.Editor editor;
            editor = prefs.edit();
            // Each physical slot's last IMSI is loaded into mLastImsis and blanked in the stored
            // file in the same commit, so it remains only in memory until setPreferences or show
            // stores it again.
            for(int simCnt = 0; simCnt < mPhysicalSimSlotCount; simCnt++) {
                mLastImsis[simCnt] = prefs.getString(appendSimslotString("simprof.key.last_imsi", simCnt), "");
                Log.d(LOG_TAG, "Load for physical slot ["+simCnt+"]" );
                editor.putString(appendSimslotString("simprof.key.last_imsi", simCnt),"");
            }
            editor.commit();
        }
    }

    /**
     * Reads the GID kept by the phone app in its default shared preferences: key_gid1 for slot 0,
     * otherwise keyN_gid1 with N = slot + 1 (slot 1 reads key2_gid1). Returns an empty string when
     * the phone package context or the key is missing.
     */
    public String getSpcode(int simSlot) {

        String spcode = "";
        String key_gid = "key_gid1";

        if (simSlot != 0 ) {
            key_gid = "key" + Integer.toString(simSlot + 1) + "_gid1";
        }
        Log.d(LOG_TAG,"key_gid : " + key_gid);

        Context phoneCtx = null;
        try {
            // CONTEXT_IGNORE_SECURITY is required to open another package's context;
            // NameNotFoundException leaves phoneCtx null, which the check below handles.
            phoneCtx = mContext.createPackageContext("com.android.phone",
                    Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (phoneCtx == null) {
            Log.d(LOG_TAG,"Unable to get phone context");
        } else {
            SharedPreferences defPrefs = PreferenceManager.getDefaultSharedPreferences(phoneCtx);
            if(defPrefs != null){
                Log.d(LOG_TAG,"get phone shared preference");
                spcode = defPrefs.getString(key_gid, "");
            }
            Log.d(LOG_TAG,"get spcode : " + spcode);
        }
        return spcode;
    }

    /**
     * Operator alpha name from the per-phone telephony property, empty when unset.
     */
    public String getSPName(int simSlot) {
        String spname =  "";
        spname =  mTelephonyManager.getTelephonyProperty(simSlot, "gsm.sim.operator.alpha", "");
        Log.d(LOG_TAG,"getSPName: " + spname + ", simSlot: " + simSlot);
        return spname;
    }

    /**
     * Uses the first subscription id returned for the slot.
     */
    public String getIMSI(int simSlot) {
        int[] subId = SubscriptionManager.getSubId(simSlot);
        return mTelephonyManager.getSubscriberId(subId[0]);
    }

    /**
     * Decides whether the slot's SIM differs from the one whose profile was saved. No operator
     * numeric means unchanged and no saved IMSI means changed. When isRequiredIMSICheck is true
     * and an IMSI is readable, only an exact IMSI match counts as unchanged. Otherwise the saved
     * IMSI's leading digits must equal the numeric, and then a non-empty current GID must equal
     * the saved one.
     */
    private boolean isSimChanged(int simSlot) {
        boolean isChanged = true;
        String simOperator;
        String oldSimOperator;
        String gid;
        String imsi = getIMSI(simSlot);
        // The default "0" for an unset property is non-empty, so it passes the empty check below.
        simOperator = mTelephonyManager.getTelephonyProperty(simSlot, "gsm.sim.operator.numeric", "0");

        if(simOperator == null || TextUtils.isEmpty(simOperator) || simOperator.length() < 1 ) {
            isChanged = false;
        } else {
            if (mCurrentImsis[simSlot] == null  || TextUtils.isEmpty(mCurrentImsis[simSlot]) ) {
                isChanged = true;
            } else if(isRequiredIMSICheck(simOperator) && ! TextUtils.isEmpty(imsi)){
                if(imsi.equals(mCurrentImsis[simSlot])) {
                    isChanged = false;
                }
            } else {
                // Example: numeric "12345" and saved IMSI "123456789012345" compare "12345" with
                // "12345"; a saved value no longer than the numeric is compared whole.
                if(mCurrentImsis[simSlot].length() > simOperator.length()) {
                    oldSimOperator = mCurrentImsis[simSlot].substring(0, simOperator.length());
                } else {
                    oldSimOperator = mCurrentImsis[simSlot];
                }

                if( !simOperator.equals(oldSimOperator) ) {
                    isChanged = true;
                    Log.d(LOG_TAG,"simOperator : " + simOperator + ",  oldSimOperator : " + oldSimOperator);
                } else {
                    gid = getSpcode(simSlot);
                    // An empty current GID never counts as a change, so a SIM whose GID cannot be
                    // read matches any saved GID.
                    if( !TextUtils.isEmpty(gid) && !gid.equals(mCurrentGids[simSlot])) {
                        isChanged = true;
                        Log.d(LOG_TAG,"gid : " + gid + ",  old GID : " + mCurrentGids[simSlot]);
                    } else {
                        isChanged = false;
                    }
                }
            }
        }

        return isChanged;
    }

    /**
     * Returns false when the numeric is in the list and true for every other numeric; true selects
     * the full-IMSI comparison in isSimChanged.
     */
    private boolean isRequiredIMSICheck(String simOperator)
    {
        String[] checkIMSIOperator = {"310410", "310380", "310150", "310170", "310380", "310560", "311180",
            "310260", "310160", "310200", "310210", "310220", "310230", "310240", "310250", "310270", "310300",
                "310310", "310490", "310530", "310580", "310590", "310640", "310660", "310800"};

        for(String skipOp : checkIMSIOperator) {
            if(simOperator.equals(skipOp)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Clears a slot's saved profile unless ro.csc.sales_code is one of the two listed codes, which
     * keep it.
     */
    private void clearProfile(int simSlot) {

        String csc_sales_code = SystemProperties.get("ro.csc.sales_code");
        if ("DCM".equals(csc_sales_code) || "SBM".equals(csc_sales_code)) {
            Log.e(LOG_TAG, "Don't Clear Profile by DCM and SBM");
        } else {
            Log.e(LOG_TAG, "Clear Profile");
            clearPreferences(simSlot);
        }
    }

    /**
     * Removes the four profile keys and the last-IMSI key for the slot and blanks the matching
     * memory entries, so the next isSimChanged sees no saved IMSI and reports a change.
     */
    private void clearPreferences(int slotID) {
        Log.d(LOG_TAG, "clearPreferences for slot: " + slotID);

        SharedPreferences prefs = mContext.getSharedPreferences("simprof.preferences_name", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor;
            editor = prefs.edit();
            editor.remove(appendSimslotString("simprof.key.nwkname", slotID));
            editor.remove(appendSimslotString("simprof.key.mccmnc", slotID));
            editor.remove(appendSimslotString("simprof.key.imsi", slotID));
            editor.remove(appendSimslotString("simprof.key.gid", slotID));
            editor.commit();
        }
        mCurrentNwknames[slotID] = "";
        mCurrentNumerics[slotID] = "";
        mCurrentImsis[slotID] ="";
        mCurrentGids[slotID] ="";

        if(prefs != null) {
            SharedPreferences.Editor editor;
            editor = prefs.edit();
            editor.remove(appendSimslotString("simprof.key.last_imsi", slotID));
            editor.commit();
        }
        mLastImsis[slotID] ="";
    }

    /**
     * Applies a profile to a slot: saves it, replaces the slot's telephony carrier rows with the
     * rows nwkinfo holds for the numeric (and name, when given), re-adds user APNs, sets the
     * preferred APN, refreshes the phone's current carrier and broadcasts SIM_PROFILE_UPDATE_DONE.
     * An empty nwkname copies every nwkinfo row for the numeric; an empty numeric only saves
     * preferences.
     */
    private void setProfile(String nwkname, String numeric, int slotID) {
        String where;
        String[] whereArgs;
        Cursor cursor = null;
        String selection;
        String[] selectionArgs;

        // Runs first so mCurrentNwknames already holds the new name when the property check below
        // and setHomeUrl read it.
        setPreferences(nwkname, numeric, slotID);

        Log.d(LOG_TAG, "Set Profile : " + nwkname + " " + numeric + " slot ID : " + slotID
                                        + ", mIsLoadProfileSIM : " + mIsLoadProfileSIM);

        boolean updated = false;

        if (TextUtils.isEmpty(numeric)) {
            Log.e(LOG_TAG, "No Numeric Data");
        } else {
            if(nwkname !=null) {
                setCSCVoicemailnumber(nwkname, slotID);
            }

            // The voice-class property is rewritten on every call: "true" only for the listed
            // eutranParam value together with one listed network name, otherwise "false".
            if(SystemProperties.getInt("persist.ril.ims.eutranParam", 0) == 3 && "Singtel (Postpaid)".equals(mCurrentNwknames[slotID])) {
                Log.d(LOG_TAG, "set SsVoiceClassSendIms as true for SIN!!");
                SystemProperties.set("persist.radio.ss.voiceclassims", "true");
            } else {
                Log.d(LOG_TAG, "set SsVoiceClassSendIms as false!");
                SystemProperties.set("persist.radio.ss.voiceclassims", "false");
            }

            String simGid = "";
            String spcode = getSpcode(slotID);
            if(! TextUtils.isEmpty(spcode))
            {
                simGid = spcode;
            }

            // With a name, only that profile's rows are selected; without one, every row for the
            // numeric.
            if (!TextUtils.isEmpty(nwkname)) {
                 selection = new String("numeric=? AND nwkname=?");
                 selectionArgs = new String[] { numeric, nwkname};
            } else {
                 selection = new String("numeric=?");
                 selectionArgs = new String[] { numeric};
            }

            try {
                cursor = mContext.getContentResolver().query(
                                 Uri.parse("content://nwkinfo/nwkinfo/carriers"),
                                 null, selection, selectionArgs, null);

                // A null cursor skips the carrier rewrite, but the carrier refresh and done
                // broadcast below still run.
                if (cursor != null) {
                    boolean shouldRemoveSimSlot = true;
                    // Old rows are deleted only when replacements exist, so a numeric absent from
                    // nwkinfo keeps its current APNs.
                    if (cursor.getCount() > 0) {
                        // Limits deletion to this slot's rows and shared rows; for slot 1 the
                        // clause is " and (sim_slot = '1' or sim_slot = '-1')".
                        String sqlForSimSlot = " and (sim_slot = '" + slotID + "' or sim_slot = '-1')";
                        // With a capability ending in "CAN" and a GID present, only gid-typed rows
                        // matching that GID are deleted.
                        if (mConfigNetworkTypeCapability != null && mConfigNetworkTypeCapability.endsWith("CAN")) {
                            if(!TextUtils.isEmpty(spcode)) {
                                where = new String("(numeric = ? AND mvno_type = 'gid' AND mvno_match_data = ?" + sqlForSimSlot +")");
                                whereArgs = new String[] { numeric, simGid };
                            } else {
                                where = new String("numeric = ?" + sqlForSimSlot);
                                whereArgs = new String[] { numeric };
                            }
                        } else {
                            where = new String("numeric = ?" + sqlForSimSlot);
                            whereArgs = new String[] { numeric };
                        }

                        try {
                            mContext.getContentResolver().delete( TELEPHONY_NO_UPDATE_URI,where, whereArgs);
                        } catch (SQLiteException e){
                            Log.d(LOG_TAG,"telephony db doesn't have sim_slot column");
                            shouldRemoveSimSlot = false;

                            StringBuffer whereBuffer = new StringBuffer(where);
                            int idx = where.indexOf(sqlForSimSlot);
                            whereBuffer.delete(idx, idx + sqlForSimSlot.length());
                            mContext.getContentResolver().delete( TELEPHONY_NO_UPDATE_URI,whereBuffer.toString(), whereArgs);
                        }

                        Log.d(LOG_TAG,"Remove Carriers in TelephonyProvider");
                    }

                    Log.d(LOG_TAG,"Insert Carriers to TelephonyProvider");

                    // Clearing the preferred APN first (pos -1) leaves the slot with none unless a
                    // row is flagged preferred or a user APN is chosen below.
                    if (cursor.moveToFirst()) {
                        setPreferredApn(-1, slotID);

                        do {
                            Uri newRow;
                            ContentValues cv = new ContentValues();

                            cv.put(Telephony.Carriers.NAME, cursor.getString(cursor.getColumnIndexOrThrow(Telephony.Carriers.NAME)));
                            cv.put(Telephony.Carriers.APN, cursor.getString(cursor.getColumnIndexOrThrow(Telephony.Carriers.APN)));
                            cv.put(Telephony.Carriers.PROXY, cursor.getString(cursor.getColumnIndexOrThrow(Telephony.Carriers.PROXY)));
                            cv.put(Telephony.Carriers.PORT, cursor.getString(cursor.getColumnIndexOrThrow(Telephony.Carriers.PORT)));
                            cv.put(Telephony.Carriers.MMSPROXY, cursor.getString(cursor.getColumnIndexOrThrow(Telephony.Carriers.MMSPROXY)));
                            cv.put(Telephony.Carriers.MMSPORT, cursor.getString(cursor.getColumnIndexOrThrow(Telephony.Carriers.MMSPORT)));
                            cv.put(Telephony.Carriers.USER, cursor.getString(cursor.getColumnIndexOrThrow(Telephony.Carriers.USER)));
                            cv.put(Telephony.Carriers.PASSWORD, cursor.getString(cursor.getColumnIndexOrThrow(Telephony.Carriers.PASSWORD)));
                            cv.put(Telephony.Carriers.MMSC, cursor.getString(cursor.getColumnIndexOrThrow(Telephony.Carriers.MMSC)));
                            cv.put(Telephony.Carriers.MCC, cursor.getString(cursor.getColumnIndexOrThrow(Telephony.Carriers.MCC)));
                            cv.put(Telephony.Carriers.MNC, cursor.getString(cursor.getColumnIndexOrThrow(Telephony.Carriers.MNC)));
                            cv.put(Telephony.Carriers.NUMERIC, cursor.getString(cursor.getColumnIndexOrThrow(Telephony.Carriers.NUMERIC)));
                            // AUTH_TYPE is copied as an int; the other columns are copied as
                            // strings.
                            cv.put(Telephony.Carriers.AUTH_TYPE, cursor.getInt(cursor.getColumnIndexOrThrow(Telephony.Carriers.AUTH_TYPE)));
                            cv.put(Telephony.Carriers.PROTOCOL, cursor.getString(cursor.getColumnIndexOrThrow(Telephony.Carriers.PROTOCOL)));
                            cv.put(Telephony.Carriers.ROAMING_PROTOCOL, cursor.getString(cursor.getColumnIndexOrThrow(Telephony.Carriers.ROAMING_PROTOCOL)));
                            cv.put(Telephony.Carriers.TYPE, cursor.getString(cursor.getColumnIndexOrThrow(Telephony.Carriers.TYPE)));
                            cv.put(Telephony.Carriers.CARRIER_ENABLED, cursor.getString(cursor.getColumnIndexOrThrow(Telephony.Carriers.CARRIER_ENABLED)));
                            cv.put(Telephony.Carriers.BEARER, cursor.getString(cursor.getColumnIndexOrThrow(Telephony.Carriers.BEARER)));

                            // Rows inserted under the CAN capability with a GID are tagged as gid
                            // MVNO rows, so the gid-based delete above matches them on the next
                            // run.
                            if (mConfigNetworkTypeCapability != null && mConfigNetworkTypeCapability.endsWith("CAN") && !(TextUtils.isEmpty(spcode))) {
                                cv.put(Telephony.Carriers.MVNO_MATCH_DATA, simGid);
                                cv.put(Telephony.Carriers.MVNO_TYPE, "gid");
                            }

                            if (shouldRemoveSimSlot) {
                                cv.put("sim_slot", slotID);
                            }

                            // The server column is copied only when its value is non-empty.
                            if(cursor.getString(cursor.getColumnIndexOrThrow("server")).length() > 0){
                                cv.put(Telephony.Carriers.SERVER, cursor.getString(cursor.getColumnIndexOrThrow(Telephony.Carriers.SERVER)));
                            }

                            newRow = mContext.getContentResolver().insert(TELEPHONY_NO_UPDATE_URI, cv);

                            // The preferred row's new id is parsed from the inserted URI; a later
                            // preferred row replaces an earlier one, since setPreferredApn deletes
                            // before inserting.
                            if (cursor.getInt(cursor.getColumnIndexOrThrow("preferred")) == 1) {
                                int pos;
                                pos = (int) ContentUris.parseId(newRow);
                                Log.e(LOG_TAG, "Set Prefferen Apn  : " + pos);
                                setPreferredApn(pos, slotID);
                            }

                            // Only rows whose type contains "default" pass their home URL on; each
                            // such row calls setHomeUrl again.
                            String type = cursor.getString(cursor.getColumnIndexOrThrow(Telephony.Carriers.TYPE));
                            if(!TextUtils.isEmpty(type) && type.contains("default")) {
                                setHomeUrl(cursor.getString(cursor.getColumnIndexOrThrow("homeurl")));
                            }
                        } while (cursor.moveToNext());
                        updated = true;
                    }

                    String salesCode = SystemProperties.get("ro.csc.sales_code");
                    // User APNs are re-added only when nwkinfo returned rows, that is, when the
                    // slot's carrier rows were just rebuilt.
                    if ((CscFeature.getInstance().getEnableStatus("CscFeature_Setting_IncludeApn4SwUpdate")
                            ||"EUR".equals("EUR")) && cursor.getCount() > 0) {

                        // CscConnection.mUserApn is a static list shared with that class; it is
                        // emptied below after use, so the same entries are not inserted again on
                        // the next profile.
                        ArrayList <ContentValues> UserApn = CscConnection.mUserApn;

                        if(UserApn != null && !UserApn.isEmpty() && UserApn.size() >0) {
                            for(ContentValues cv : UserApn) {
                                Log.d(LOG_TAG,"add userapn to telephony db" +cv.get("apn"));
                                // Marks each re-added row as edited unless the entry already
                                // carries that key.
                                if ( ! cv.containsKey("edited")) {
                                    cv.put("edited", 1);
                                }
                                mContext.getContentResolver().insert(TELEPHONY_NO_UPDATE_URI, cv);
                            }
                            // For the listed sales codes, the user APN that CscConnection records
                            // as preferred is looked up by numeric, name and APN and becomes the
                            // slot's preferred APN; both static fields are then cleared either
                            // way.
                            if ("ATL".equals(salesCode) || "VD2".equals(salesCode) ||
                                "OMN".equals(salesCode) || "VOD".equals(salesCode)||
                                "TEL".equals(salesCode) || "OPS".equals(salesCode)||
                                "VAU".equals(salesCode) || "XSA".equals(salesCode)) {
                                Log.d(LOG_TAG,"mPreferredUserApnName = " + CscConnection.mPreferredUserApnName);
                                Log.d(LOG_TAG,"mPreferredUserApn = " + CscConnection.mPreferredUserApn);
                                if(!TextUtils.isEmpty(CscConnection.mPreferredUserApnName)
                                    &&!TextUtils.isEmpty(CscConnection.mPreferredUserApn))
                                {
                                    Log.d(LOG_TAG,"Set preferred apn becuase user apn exist");
                                    Cursor perferredApn;
                                    String preferredSelection = new String("numeric=? AND name=? AND apn=?");
                                    String[] preferredSelectionArgs = new String[] { numeric, CscConnection.mPreferredUserApnName, CscConnection.mPreferredUserApn };
                                    try {
                                        perferredApn = mContext.getContentResolver().query(Telephony.Carriers.CONTENT_URI,
                                             null, preferredSelection, preferredSelectionArgs, null);
                                    } catch (SQLiteException e) {
                                        Log.e(LOG_TAG,"Exception caught during nwkinfo query(getCarriersFromDB): " + e);
                                        perferredApn = null;
                                    }
                                    if(perferredApn != null && perferredApn.getCount() > 0) {
                                        perferredApn.moveToFirst();
                                        // The first match's _ID becomes the preferred APN; further
                                        // matches are ignored.
                                        int preferredApnPos = perferredApn.getInt(perferredApn.getColumnIndexOrThrow(Telephony.Carriers._ID));
                                        setPreferredApn(preferredApnPos, slotID);
                                        Log.d(LOG_TAG,"set preferred user apn pos = " + preferredApnPos);
                                        perferredApn.close();
                                    } else {
                                        Log.d(LOG_TAG,"perferredApn is null, so skip");
                                        if (perferredApn != null) {
                                            perferredApn.close();
                                        }
                                    }
                                } else {
                                    Log.d(LOG_TAG,"there is no preferred user apn, so skip");
                                }
                                CscConnection.mPreferredUserApn ="";
                                CscConnection.mPreferredUserApnName ="";
                            }
                        } else {
                            Log.d(LOG_TAG,"UserApn is not exist!");
                        }
                        if (UserApn != null && UserApn.size() >0) {
                            CscConnection.mUserApn.clear();
                        }
                    }

                }
            } catch (SQLiteException e) {
                Log.e(LOG_TAG,"Exception caught during insert : " + e);
                return;
            } finally {
                if(cursor != null) {
                    cursor.close();
                }
            }

            Phone currentPhone = null;
            try {
                // getPhone can throw IllegalStateException before phones exist; that case is
                // logged and the refresh skipped.
                currentPhone = PhoneFactory.getPhone(slotID);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            if (currentPhone != null) {
                currentPhone.updateCurrentCarrierInProvider();
            } else {
                Log.i(LOG_TAG, "phone is not PhoneProxy or null.");
            }

            // Observers of the carrier table are notified only when rows were inserted.
            if (updated) {
                mContext.getContentResolver().notifyChange(Telephony.Carriers.CONTENT_URI, null);
            }

            String salesCode = SystemProperties.get("ro.csc.sales_code");
            // For one sales code, a non-empty EFS change file triggers an update call on the
            // dm_change path.
            if ("ATT".equals(salesCode)) {
                File csc_Att_EfsFile = new File("/efs/sec_efs/apn-changes.xml");
                if (csc_Att_EfsFile.exists() && csc_Att_EfsFile.length() != 0) {
                    mContext.getContentResolver().update(Uri.parse("content://telephony/carriers/dm_change"), null, null, null);
                }
            }

            final Context context = mContext;
            // new Handler() binds to the calling thread's Looper, so the done broadcast is sent
            // 100 ms later on that same thread.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Intent intent = new Intent("android.intent.action.SIM_PROFILE_UPDATE_DONE");
                    context.sendBroadcast(intent);
                }
            }, 100);

        }
    }

    /**
     * Saves name, numeric, the SIM's current IMSI and GID, and the last IMSI, then mirrors them in
     * memory. Null name or numeric are stored as empty strings. IMSI and GID are read from the SIM
     * again for each store, not passed in.
     */
    private void  setPreferences(String nwkname, String numeric, int slotID){
        if (nwkname == null) nwkname = "";
        if (numeric == null) numeric ="";

        SharedPreferences prefs = mContext.getSharedPreferences("simprof.preferences_name", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(appendSimslotString("simprof.key.nwkname", slotID), nwkname);
            editor.putString(appendSimslotString("simprof.key.mccmnc", slotID), numeric);
            editor.putString(appendSimslotString("simprof.key.imsi", slotID), getIMSI(slotID));
            editor.putString(appendSimslotString("simprof.key.gid", slotID), getSpcode(slotID));
            editor.commit();
        }

        // Same preference file as above, committed separately.
        SharedPreferences SIMimsi = mContext.getSharedPreferences("simprof.preferences_name", Context.MODE_PRIVATE);
        if(SIMimsi != null) {
            SharedPreferences.Editor editorImsi = SIMimsi.edit();
            editorImsi.putString(appendSimslotString("simprof.key.last_imsi", slotID), getIMSI(slotID));
            editorImsi.commit();
        }

        mCurrentNwknames[slotID] = nwkname;
        mCurrentNumerics[slotID] = numeric;
        mCurrentImsis[slotID] = getIMSI(slotID);
        mCurrentGids[slotID] = getSpcode(slotID);
    }

    /**
     * Deletes the slot's preferred-APN entry, then inserts apn_id = pos when pos is 0 or more; pos
     * -1 therefore leaves the slot with no preferred APN.
     */
    private void setPreferredApn(int pos, int simSlot) {
        int[] subId = SubscriptionManager.getSubId(simSlot);
        mContext.getContentResolver().delete(Uri.parse(PREFERAPN_NO_UPDATE_URI_USING_SUBID.toString() + subId[0]), null, null);
        if (pos >=0) {
            ContentValues values = new ContentValues();
            values.put("apn_id", pos);
            mContext.getContentResolver().insert(Uri.parse(PREFERAPN_NO_UPDATE_URI_USING_SUBID.toString() + subId[0]), values);
        }
    }

    /**
     * Broadcasts a home URL with the network name of the slot in mIsLoadProfileSIM, which need not
     * be the slot setProfile was given. While slot 1 is loading and slot 0 reports a SIM operator,
     * nothing is sent.
     */
    private void setHomeUrl(String homeurl) {
        if(TextUtils.isEmpty(homeurl)) {
            Log.d(LOG_TAG, "setHomeUrl : nothing to configurate.");
        } else if (mIsLoadProfileSIM == 1 && !"".equals(MultiSimManager.getSimOperator(0))) {
            Log.e(LOG_TAG, "setHomeUrl : just return for SIM2's HP set after SIM1's profile is already loaded ");
        } else {
            Intent intent = new Intent("com.samsung.intent.action.CSC_UPDATE_HOMEURL");
            intent.putExtra("homeurl", homeurl);
            intent.putExtra("nwkname", mCurrentNwknames[mIsLoadProfileSIM]);
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * Both button handlers clear mIsShowings before the dialog closes, so a true flag here means
     * it went away another way, such as the back key; the slot then gets every APN for its SIM
     * operator (empty name) and its selection resets.
     */
    public void onDismissPro(int slotID) {
        if(mIsShowings[slotID] == true){
            Log.d(LOG_TAG, "No Network Selected : Insert All Network Apns");

            int[] subId = SubscriptionManager.getSubId(slotID);
            setProfile("", mTelephonyManager.getSimOperator(subId[0]), slotID);
            mIndex[slotID] = 0;
        }
        // Cleared whatever the cause of dismissal, so show can open a new dialog for the slot.
        if(mIsShowings[slotID] == true) mIsShowings[slotID] = false;
        isShowing(false, slotID);
    }

    /**
     * which is BUTTON_NEGATIVE or BUTTON_POSITIVE for the buttons, or the list index 0 or above of
     * a tapped item; an item tap only records the index, and OK applies it.
     */
    public void onClickPro(DialogInterface dialog, int which, int slotID) {

        NetworkProfile selectedProfile;

        if(which == DialogInterface.BUTTON_NEGATIVE) {
            // negative case

            isShowing(false, slotID);
            Log.d(LOG_TAG, "Dialog Negative Button Click");

            // Cancel loads all APNs for the SIM operator (empty name), the same result as a plain
            // dismissal.
            int[] subId = SubscriptionManager.getSubId(slotID);
            setProfile("", mTelephonyManager.getSimOperator(subId[0]), slotID);
            mIndex[slotID] = 0;
            mContext.getContentResolver().notifyChange(Telephony.Carriers.CONTENT_URI, null);

        } else if (which == DialogInterface.BUTTON_POSITIVE) {
            // positive case

            Log.d(LOG_TAG, "Dialog Positive Button Click " + mIndex[slotID]);

            // Reads the per-slot copy taken when the dialog was built; mIndex starts at 0,
            // matching the item checked on open.
            selectedProfile = allNetworkNameMultiSim[slotID].get(mIndex[slotID]);

            // Cleared before dismiss() so onDismissPro does not apply a second profile.
            isShowing(false, slotID);

            if (selectedProfile != null) {
                setProfile(selectedProfile.nwkname, selectedProfile.numeric, slotID);
                mContext.getContentResolver().notifyChange(Telephony.Carriers.CONTENT_URI, null);

                // Reports the chosen name through sendDuplicatedNetworkIntent, which sends only
                // when its feature flag is on.
                sendDuplicatedNetworkIntent(selectedProfile.nwkname);
            }
            mIndex[slotID] = 0;
            dialog.dismiss();

        } else {
            // list item selected

            Log.d(LOG_TAG, "Select Dialog Index : " + which);
            mIndex[slotID] = which;

        }
    }

    /* Network Selected intent for additional application (Such as Default Bookmark) */
    private void sendDuplicatedNetworkIntent(String nwkname) {
        // Sent only when the auto-bookmark feature is enabled; the name goes in the nwkName extra.
        if (CscFeature.getInstance().getEnableStatus("CscFeature_Web_EnableAutoBookmarkSetBySim") ) {
            Log.d(LOG_TAG, "send duplicated_network intent. nwkname=" + nwkname);

            Intent it = new Intent("android.intent.action.SELECT_DUPLICATED_NETWORK");
            it.putExtra("nwkName", nwkname);
            mContext.sendBroadcast(it);
        }
    }

    /**
     * Queues a show for every slot (slot -1); the log line runs after queuing, before the message
     * is handled.
     */
    public void showSimProfile(boolean force, boolean isFotaUpdate) {
        showSimProfile(force, isFotaUpdate, -1);
        Log.d(LOG_TAG, "showSimProfile ALL");
    }

    /**
     * True when the network-type capability contains "-GLB-USA" or "-CDM-USA"; both public show
     * and clear requests return at once in that case.
     */
    public static boolean isUsaCdmaModel() {
        String configNetTypeCapa = CscFeature.getInstance().getString("CscFeature_RIL_ConfigNetworkTypeCapability");
        return (!TextUtils.isEmpty(configNetTypeCapa)
                && (configNetTypeCapa.indexOf("-GLB-USA") >= 0
                        || configNetTypeCapa.indexOf("-CDM-USA") >= 0));
    }

    /**
     * Stores the flags in fields and posts EVENT_SHOW_SIM_PROFILE; the work runs later on this
     * Handler's looper thread.
     */
    public void showSimProfile(boolean force, boolean isFotaUpdate, int simSlot) {
        if(isUsaCdmaModel()) {
            Log.d(LOG_TAG, "showSimProfile : skip showSimProfile");
            return;
        }
        Log.d(LOG_TAG, "showSimProfile simSlot:" + simSlot);
        mIsForceShow = force;
        mIsFotaUpdate = isFotaUpdate;
        Message msg = obtainMessage(EVENT_SHOW_SIM_PROFILE);
        msg.arg1 = simSlot;
        sendMessage(msg);
    }

    /**
     * Queues a clear for every slot.
     */
    public void clearSimProfile() {
        clearSimProfile(-1);
        Log.d(LOG_TAG, "clearSimProfile ALL");
    }

    /**
     * arg1 -1 clears each slot in turn; clearProfile may still keep a profile for the two listed
     * sales codes.
     */
    public void clearSimProfile(int simSlot) {
        if(isUsaCdmaModel()) {
            Log.d(LOG_TAG, "clearSimProfile : skip clearSimProfile");
            return;
        }
        Log.d(LOG_TAG, "clearSimProfile simSlot:" + simSlot);
        Message msg = obtainMessage(EVENT_CLEAR_SIM_PROFILE);
        msg.arg1 = simSlot;
        sendMessage(msg);
    }

    /**
     * Returns false only for two listed sales codes when the default subscription's SIM operator
     * equals one listed numeric; show then applies a profile without a dialog.
     */
    private boolean isShowSimProfile() {
       boolean isShowSimProfile = true;
       String salesCode = SystemProperties.get("ro.csc.sales_code");
       String activeSIMOperator =  mTelephonyManager.getSimOperator();
       if ("ZZH".equals(salesCode) || "TGY".equals(salesCode)) {
           if ("45403".equals(activeSIMOperator)) {
               Log.d(LOG_TAG, "do not show the SIM profile ");
               isShowSimProfile=false;
           }
       }
       return isShowSimProfile;
    }

    /**
     * Opens and closes a cursor on the nwkinfo root; a provider error is logged, and show
     * continues either way.
     */
    private void checkNwkInfoProvider() {
        Log.d(LOG_TAG, "checkNwkInfoProvider()");
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(Uri.parse("content://nwkinfo/nwkinfo"), null, "", null, null);

            if(cursor == null) {
                return;
            }
        } catch (SQLiteException e) {
            Log.e(LOG_TAG, "Exception caught during nwkinfo query: " + e);
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Processes slots from the highest index down to 0, setting mIsLoadProfileSIM before each show
     * because show reads its slot from that field.
     */
    public void MultiSimShow(boolean isForceShow, boolean isFotaUpdate) {
        for (int simCnt = mSimSlotNum-1; simCnt >= 0; --simCnt) {
            mIsLoadProfileSIM = simCnt;
            show(isForceShow, isFotaUpdate);
        }
    }

    /**
     * Per-slot decision on re-applying a profile. It needs a known SIM operator, a CSC update or
     * earlier CSC run, and a changed SIM or forced show. It then builds the candidate list: one
     * match is applied directly, two or more open a dialog, none falls back to an empty-name
     * profile. Otherwise it only re-broadcasts the voicemail name and records the IMSI. Several
     * branches also set radio and IMS system properties.
     */
    private void show(boolean isForceShow, boolean isFotaUpdate) {
        boolean isSIMProfileUpdated;
        int[] subId = SubscriptionManager.getSubId(mIsLoadProfileSIM);

        // A slot with no subscription ends processing for that slot.
        if( subId == null || subId.length == 0 ) {
            Log.d(LOG_TAG, "show :: subIds is null");
            return;
        }

        String activeSIMOperator =  mTelephonyManager.getSimOperator(subId[0]);
        String salesCode = SystemProperties.get("ro.csc.sales_code");
        String currentIMSI = getIMSI(mIsLoadProfileSIM);
        String preferedNetMode = CscFeature.getInstance().getString("CscFeature_RIL_ConfigPreferredNwMode", "");
        int sub = subId[0];
        int phoneId = SubscriptionManager.getPhoneId(sub);

        // With the listed sales code or the 75-mode feature, an ICC type of 3 or 4 plus one of two
        // CDMA numerics replaces the operator numeric used for matching.
        if("CTC".equals(SystemProperties.get("ro.csc.sales_code"))
                || CscFeature.getInstance().getEnableStatus("CscFeature_RIL_Support75Mode")) {
            String iccType = TelephonyManager.getTelephonyProperty(phoneId, "ril.ICC_TYPE", "0");
            String cdmaActiveSIMOperator = TelephonyManager.getDefault().getTelephonyProperty(phoneId, "gsm.sim.cdmaoperator.numeric", "");
            if( ("3".equals(iccType) || "4".equals(iccType))
                    && ("46003".equals(cdmaActiveSIMOperator) || "45502".equals(cdmaActiveSIMOperator)) ) {
                activeSIMOperator = cdmaActiveSIMOperator;
            }
        }

        checkNwkInfoProvider();

        boolean isCscUpdated = false;
        // Either a reported CSC update or the stored already_executed flag lets the profile logic
        // run.
        boolean isUpdated = CscUtil.isCscUpdated();
        if (isUpdated || CscUtil.getCscPreferenceValue(
                mContext , "csc.preferences_name", "csc.key.already_executed")/* Add for bootup case */) {
           isCscUpdated = true;
        }

        Log.d(LOG_TAG, "Show Profile [Operator : " + activeSIMOperator + " ] [Force : " + isForceShow + " ] [SimChanged : "
                                    + isSimChanged(mIsLoadProfileSIM) +" ] + [CscUpdated : " + isCscUpdated +" ] [isFotaUpdate : " + isFotaUpdate + "] [SimSlot : " + mIsLoadProfileSIM +"]");

        // With IMS dynamic loading, a blocked IMS is unblocked when the operator starts with one
        // of two prefixes or the parser reports IMS enabled for it; a start broadcast and
        // CscUtil.invokeHostMethod with PhoneFactory and "createImsService" follow.
        if( CscFeature.getInstance().getEnableStatus("CscFeature_IMS_EnableIMS") &&
                CscFeature.getInstance().getEnableStatus("CscFeature_IMS_EnableDynamicLoading")) {
            if (activeSIMOperator != null && "true".equals(SystemProperties.get("persist.radio.ims_block", "false"))) {
                if(mMMCscParser != null) {
                    Log.d(LOG_TAG, "MPS IMS Enabled : " + mMMCscParser.isImsEnabled(activeSIMOperator));
                    boolean isImsDisabledOp = (activeSIMOperator.startsWith("45001") || activeSIMOperator.startsWith("00101"))? true : false;

                    if ( isImsDisabledOp || mMMCscParser.isImsEnabled(activeSIMOperator)) {
                       Log.d(LOG_TAG, "Activate IMS Service");
                        SystemProperties.set("persist.radio.ims_block", "false");

                        Intent imsServiceIntent = new Intent("com.sec.imsservice.START_BY_OMC");
                        mContext.sendBroadcast(imsServiceIntent);

                        CscUtil.invokeHostMethod(PhoneFactory.class, null, "createImsService", new Class<?>[0]);
                    }
                }
            }
            Log.d(LOG_TAG, "IMS Block Status : " + SystemProperties.get("persist.radio.ims_block", "false"));
        }

        Log.d(LOG_TAG, "[Operator : " + activeSIMOperator + " ] FOTA update & get HPLMN value..");

        // FOTA path: same SIM, not forced, operator known; the configured GW or GWL preference
        // maps to 0 or 9 and goes to the radio through setNetworkType.
        if ("GW".equals(preferedNetMode)
            && !isSimChanged(mIsLoadProfileSIM) && (isForceShow == false) && isFotaUpdate && !TextUtils.isEmpty(activeSIMOperator))
        {
           Log.d(LOG_TAG, "Set preferedNetMode to GW");
           mNetMode = 0;
           setNetworkType(mNetMode);
       } else if ("GWL".equals(preferedNetMode)
            && !isSimChanged(mIsLoadProfileSIM) && (isForceShow == false) && isFotaUpdate && !TextUtils.isEmpty(activeSIMOperator))
        {
           Log.d(LOG_TAG, "Set preferedNetMode to GWL");
           mNetMode = 9;
           setNetworkType(mNetMode);
       }

        // An empty operator, e.g. no SIM, blocks the profile branch below.
        isSIMProfileUpdated = !(TextUtils.isEmpty(activeSIMOperator));

        // A forced show with no operator wipes the slot's saved profile, so the next SIM inserted
        // is seen as changed.
        if((TextUtils.isEmpty(activeSIMOperator)) && isForceShow) {
           clearPreferences(mIsLoadProfileSIM);
        }
        // isSimChanged is called several times in this method, and each call re-reads the SIM and
        // the mCurrent arrays.
        if(isSIMProfileUpdated && isCscUpdated && (isSimChanged(mIsLoadProfileSIM)||(isForceShow))) {
          // Returns only when the slot being loaded already has its dialog open, so a second
          // dialog is never stacked for it.
          for(int simCnt=0; simCnt<MultiSimManager.getSimSlotCount(); simCnt++) {
             if( (simCnt == mIsLoadProfileSIM)  && (mIsShowings[mIsLoadProfileSIM]) ) {
                 Log.d(LOG_TAG, "Now Showing Dialog");
                 return;
             }
          }

          // On a SIM change the preferred mode is re-applied and, unless the MPS IMS feature is
          // on, routing and fallback values from the parser's VoLTE section are copied into system
          // properties; empty values leave a property untouched.
          if(isSimChanged(mIsLoadProfileSIM)) {
            if("GW".equals(preferedNetMode)) {
               Log.d(LOG_TAG, "preferedNetMode is GW");
               mNetMode = 0;
               setNetworkType(mNetMode);
            } else if ("GWL".equals(preferedNetMode)) {
               Log.d(LOG_TAG, "preferedNetMode is GWL");
               mNetMode = 9;
               setNetworkType(mNetMode);
            }
            if (CscFeature.getInstance().getEnableStatus("CscFeature_RIL_UseMpsForImsSetting")) {
                Log.d(LOG_TAG, "set CscFeature_RIL_UseMpsForImsSetting!! true");
            } else {
                Log.d(LOG_TAG, "set CscFeature_RIL_UseMpsForImsSetting!! false or none.");
                String SsRoutingPolicy = mMMCscParser.getIMSValueFromMPS("VoLTE", "SsRoutingPolicy");
                if(!TextUtils.isEmpty(SsRoutingPolicy)) {
                    Log.d(LOG_TAG, "set SsRoutingPolicy!!");
                    SystemProperties.set("persist.radio.ss.policy", SsRoutingPolicy);
                }

                String UssdRoutingPolicy = mMMCscParser.getIMSValueFromMPS("VoLTE", "UssdRoutingPolicy");
                if(!TextUtils.isEmpty(UssdRoutingPolicy)) {
                    Log.d(LOG_TAG, "set UssdRoutingPolicy!!");
                    SystemProperties.set("persist.radio.ussd.policy", UssdRoutingPolicy);
                }

                String SsFallbackByImsError = mMMCscParser.getIMSValueFromMPS("VoLTE", "SsFallbackByImsError");
                if(!TextUtils.isEmpty(SsFallbackByImsError)) {
                    Log.d(LOG_TAG, "set SsFallbackByImsError!!");
                    SystemProperties.set("persist.radio.ss.fallback", SsFallbackByImsError);
                }
            }

            // Runs for every changed SIM, whatever the feature check above decided.
            String SsVoiceClassSendIms = mMMCscParser.getIMSValueFromMPS("VoLTE", "SsVoiceClassSendIms");
            if(!TextUtils.isEmpty(SsVoiceClassSendIms)) {
                Log.d(LOG_TAG, "set SsVoiceClassSendIms!!");
                SystemProperties.set("persist.radio.ss.voiceclassims", SsVoiceClassSendIms);
            }

            String SsEMBMSSupport = mMMCscParser.getEMBMSValueFromMPS("eMBMS", "Supported");
            if(!TextUtils.isEmpty(SsEMBMSSupport)) {
                Log.d(LOG_TAG, "set SsEMBMSSupport!!:" + SsEMBMSSupport);
                SystemProperties.set("persist.radio.embms.support", SsEMBMSSupport);
            }
          }

          // Parses as isForceShow || (changed && sales code not the listed one): a forced show
          // always clears, a SIM change clears except for that sales code.
          if(isForceShow || (isSimChanged(mIsLoadProfileSIM)) && !"XEC".equals(salesCode)) {
            clearPreferences(mIsLoadProfileSIM);
          }

          // May return null on a bad IMSI or a provider or index error; the checks below treat
          // null like an empty list.
          allNetworkName = createAllNetworkList(activeSIMOperator);

          if(allNetworkName != null) {
              Log.d(LOG_TAG, "Network List Size: " + allNetworkName.size());
          }

          // For the operators excluded by isShowSimProfile, all APNs of the numeric are loaded
          // without a dialog, and the first candidate's name then overwrites the empty name
          // setProfile saved.
          if(!TextUtils.isEmpty(activeSIMOperator) && !isShowSimProfile() )
          {
              Log.d(LOG_TAG, "No Sim Profile Pop-up in Special Operators : "+ activeSIMOperator );
              setProfile("", activeSIMOperator, mIsLoadProfileSIM);
              if (allNetworkName != null && allNetworkName.size() >=1) {
                   setPreferences(allNetworkName.get(0).nwkname, activeSIMOperator, mIsLoadProfileSIM );
                   setCSCVoicemailnumber(allNetworkName.get(0).nwkname, mIsLoadProfileSIM);
              } else {
                  Log.d(LOG_TAG, "[Voicemail] allNetworkName is NULL. It does not send broadcast. ");
              }
              return;
           }
            // Two or more candidates normally open a dialog. With the prompt-disabling feature,
            // the listed sales codes keep an existing profile, one sales code picks a named
            // profile, and the rest load all APNs; the first candidate's name is then saved.
            if( allNetworkName != null && allNetworkName.size() >= 2) {
              if(CscFeature.getInstance().getEnableStatus("CscFeature_RIL_DisablePromptPopup4SIMProfileSelection")) {
                  if (("DCM".equals(salesCode) || "SBM".equals(salesCode) || "KDI".equals(salesCode) || "CTC".equals(salesCode)) && !(TextUtils.isEmpty(mCurrentNumerics[mIsLoadProfileSIM]))) {
                       Log.d(LOG_TAG, "Don't init apn list : sales = " + salesCode + ", old = " + mCurrentNumerics[mIsLoadProfileSIM] + ", new : " + activeSIMOperator);
                  } else if("XTE".equals(salesCode)){
                      if("SUN".equalsIgnoreCase(allNetworkName.get(0).nwkname)) {
                          // A product name containing "lte" selects the LTE variant of the
                          // profile.
                          if(SystemProperties.get("ro.product.name").contains("lte")) {
                              Log.d(LOG_TAG, "[SUN] set SUN LTE profile ");
                              setProfile("SUN LTE", activeSIMOperator, mIsLoadProfileSIM);
                          } else {
                              Log.d(LOG_TAG, "[SUN] set SUN Internet profile as default ");
                              setProfile("SUN", activeSIMOperator, mIsLoadProfileSIM);
                          }
                          mContext.getContentResolver().notifyChange(Telephony.Carriers.CONTENT_URI, null);
                          return;
                      }
                  }else {
                     setProfile("", activeSIMOperator, mIsLoadProfileSIM);
                  }
                  if (allNetworkName != null && allNetworkName.size() >=1) {
                       setPreferences(allNetworkName.get(0).nwkname, activeSIMOperator, mIsLoadProfileSIM );
                       setCSCVoicemailnumber(allNetworkName.get(0).nwkname, mIsLoadProfileSIM);
                  } else {
                      Log.d(LOG_TAG, "[Voicemail] allNetworkName is NULL. It does not send broadcast. ");
                  }
                  return;
              }
              // When the first candidate's SP name matches, the profile is picked from the IMSI
              // prefix instead of a dialog; an IMSI shorter than 7 digits falls through to the
              // dialog.
              if("CTM".equalsIgnoreCase(allNetworkName.get(0).spname)) {
                  //auto apn setting for HK-CTM
                  Phone phone = PhoneFactory.getPhone(mIsLoadProfileSIM);
                  // No phone for the slot gives an empty IMSI, which also falls through to the
                  // dialog.
                  String simImsi = (phone != null) ? phone.getSubscriberId() : "";
                  Log.d(LOG_TAG, "[HK_CTM] Auto APN setting simIMSI:" + simImsi);
                  if(!TextUtils.isEmpty(simImsi) && simImsi.length() >= 7)
                  {
                      if(simImsi.startsWith("4550103"))
                          setProfile("CTM Prepaid", activeSIMOperator, mIsLoadProfileSIM);
                      else
                          setProfile("CTM", activeSIMOperator, mIsLoadProfileSIM);
                      return;
                  }
              }

              // Labels follow allNetworkName order, so a list index maps straight back into the
              // per-slot copy.
              String items[] = new String[allNetworkName.size()];
              for (int i=0; i<allNetworkName.size(); i++) {
                items[i] = new String(allNetworkName.get(i).nwkname);
              }

              DialogInterface.OnClickListener tempClickListener = (DialogInterface.OnClickListener) new clickListener(mIsLoadProfileSIM);
              DialogInterface.OnDismissListener tempDismissListener = (DialogInterface.OnDismissListener) new dismissListener(mIsLoadProfileSIM);
              // Dark theme unless the scafe.cream property is "white".
              int sec_theme = AlertDialog.THEME_DEVICE_DEFAULT_DARK;
              if ("white".equals(SystemProperties.get("ro.build.scafe.cream"))) {
                      sec_theme = AlertDialog.THEME_DEVICE_DEFAULT_LIGHT;
              }
              allNetworkNameMultiSim[mIsLoadProfileSIM] = new ArrayList<NetworkProfile>();
              // Shallow clone; it replaces the list created on the previous line.
              allNetworkNameMultiSim[mIsLoadProfileSIM] = (ArrayList<NetworkProfile>)allNetworkName.clone();
              String simServiceTitle = mContext.getString(R.string.simServiceTitle);
              if(MultiSimManager.getSimSlotCount() > 1 ) {
                // With several slots the title gets the 1-based slot number, e.g. slot 0 shows
                // title + " 1".
                simServiceTitle = simServiceTitle + " " + (mIsLoadProfileSIM+1);
              }
              AlertDialog d = new AlertDialog.Builder(mContext, sec_theme).setTitle(simServiceTitle)
                                                            .setSingleChoiceItems(items, 0, tempClickListener)
                                                            .setPositiveButton(android.R.string.ok, tempClickListener)
                                                            .setNegativeButton(android.R.string.cancel, tempClickListener)
                                                            .create();
              d.setOnDismissListener(tempDismissListener);
              // Outside taps do not close it; any other dismissal reaches onDismissPro.
              d.setCanceledOnTouchOutside(false);
              // The window type is set before show().
              d.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG);
              d.show();
              // Marked only after show(); mIndex reset to 0 matches the checked item passed to
              // setSingleChoiceItems.
              isShowing(true, mIsLoadProfileSIM );
              mIndex[mIsLoadProfileSIM] = 0;
            } else if (allNetworkName != null && allNetworkName.size() == 1 ){
               NetworkProfile selectedProfile;
               selectedProfile = allNetworkName.get(0);
               if(selectedProfile != null) {
                  if( activeSIMOperator.equals(mCurrentNumerics[mIsLoadProfileSIM]) && selectedProfile.nwkname.equals(mCurrentNwknames[mIsLoadProfileSIM])) {
                      setPreferences(selectedProfile.nwkname, selectedProfile.numeric, mIsLoadProfileSIM);
                      Log.d(LOG_TAG, "sim changed but same operator.");
                      setCSCVoicemailnumber(mCurrentNwknames[mIsLoadProfileSIM], mIsLoadProfileSIM);
                      return;
                  }
                  setProfile(selectedProfile.nwkname, selectedProfile.numeric, mIsLoadProfileSIM);
               }
            } else {
               // No candidates: under the CAN capability, a SIM with a GID or one of three listed
               // numerics leaves the carrier table alone; otherwise all APNs of the numeric are
               // loaded.
               Log.d(LOG_TAG, "No Network Name on DB. Set Profile as Empty");
               if (mConfigNetworkTypeCapability != null && mConfigNetworkTypeCapability.endsWith("CAN")) {
                   String spCode = getSpcode(mIsLoadProfileSIM);
                   String gsmOpNumeric = mTelephonyManager.getTelephonyProperty(mIsLoadProfileSIM, "gsm.sim.operator.numeric", "");
                   if (!TextUtils.isEmpty(spCode)) {
                       Log.d(LOG_TAG, "Do not update telephony DB for Canada MVNO operators.Instead show apns based on gid.");
                   } else if ("302720".equals(gsmOpNumeric) || "302500".equals(gsmOpNumeric) || "302510".equals(gsmOpNumeric)) {
                       Log.d(LOG_TAG, "Do not update telephony DB for RWC and VTR.Instead show apns based on gid.");
                   } else {
                       setProfile("", activeSIMOperator, mIsLoadProfileSIM);
                   }
               }
               else
               {
                    setProfile("", activeSIMOperator, mIsLoadProfileSIM);
               }

               // For one sales code and two paired numerics, rows stored under the other numeric
               // are rewritten to the active one.
               if("KDI".equals(salesCode) &&
                     ("44050".equals(activeSIMOperator) || "44051".equals(activeSIMOperator))) {

                Cursor cursor = null;
                try {
                    String selection;
                    String[] selectionArgs;
                    String where;
                    String preNumeric;

                    preNumeric = "44050".equals(activeSIMOperator) ? "44051" : "44050";
                    Log.d(LOG_TAG,"preNumeric : " + preNumeric);

                    selection = new String("numeric=?");
                    selectionArgs = new String[] { preNumeric };

                    cursor = mContext.getContentResolver().query(
                            TELEPHONY_NO_UPDATE_URI,
                            null, selection, selectionArgs, null);

                    where = new String("numeric = '" + preNumeric + "'");
                    Log.d(LOG_TAG,"Update Carriers to TelephonyProvider");

                    if (cursor.moveToFirst()) {
                       do {
                          ContentValues cv = new ContentValues();
                          // MNC is taken from characters 3 and 4 of the numeric, e.g. "12345"
                          // gives "45".
                          cv.put(Telephony.Carriers.MNC, activeSIMOperator.substring(3, 5));
                          cv.put(Telephony.Carriers.NUMERIC, activeSIMOperator);
                          // The update matches by where, not by cursor row, so the first pass
                          // rewrites every row with the other numeric and later passes find none
                          // left.
                          mContext.getContentResolver().update( TELEPHONY_NO_UPDATE_URI, cv, where, null);

                       } while (cursor.moveToNext());
                    }
                } catch (SQLiteException e) {
                    Log.e(LOG_TAG,"Exception caught during insert : " + e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
               }
            }
        } else {
            // Nothing re-applied: the saved name is re-broadcast for voicemail when an operator is
            // known, and a readable IMSI is stored as last_imsi.
            Log.d(LOG_TAG, "Unable to Show Sim Profile");

            if (!TextUtils.isEmpty(activeSIMOperator)) {
                setCSCVoicemailnumber(mCurrentNwknames[mIsLoadProfileSIM], mIsLoadProfileSIM);
            }

            if( (currentIMSI != null)  && (currentIMSI.length() > 0)) {
                SharedPreferences SIMimsi = mContext.getSharedPreferences("simprof.preferences_name", Context.MODE_PRIVATE);
                if (SIMimsi != null) {
                    SharedPreferences.Editor editorImsi = SIMimsi.edit();
                    editorImsi.putString(appendSimslotString("simprof.key.last_imsi", mIsLoadProfileSIM), currentIMSI);
                    editorImsi.commit();
                }
            }
        }
    }

    /**
     * Builds the candidate profiles for an operator numeric. nwkinfo rows are kept when their plmn
     * matches, the profile has carrier rows and filterOut keeps them, then narrowed by subset
     * code, SP code and SP name. At each stage, if any row matches the SIM only matching rows
     * stay; if none match, only rows with an empty field stay. Returns null for an IMSI no longer
     * than the numeric, a provider error or an index error.
     */
    private ArrayList<NetworkProfile> createAllNetworkList(String simOperatorNumeric)
    {
        Cursor cursor = null;
        ArrayList<NetworkProfile> networkListAll = new ArrayList<NetworkProfile>();
        ArrayList<NetworkProfile> networkList = new ArrayList<NetworkProfile>();
        ArrayList<NetworkProfile> networkListFilterSubCode = new ArrayList<NetworkProfile>();
        ArrayList<NetworkProfile> networkListFilterSpCode = new ArrayList<NetworkProfile>();
        ArrayList<NetworkProfile> networkListFilterSpName = new ArrayList<NetworkProfile>();

        Phone currentPhone = null;
        SharedPreferences defPrefs;
        String keyPaystate = "key_paystate";
        int networkNameListPaystateOn = 0;

        String hplmnInfo = "plmn = '" +simOperatorNumeric+"'";

        try {
            currentPhone = PhoneFactory.getPhone(mIsLoadProfileSIM);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        if(currentPhone != null) {
            defPrefs = PreferenceManager.getDefaultSharedPreferences(currentPhone.getContext());

            // Same key pattern as the GID: key_paystate for slot 0, keyN_paystate with N = slot +
            // 1 otherwise; a missing key or phone gives 0.
            if (mIsLoadProfileSIM != 0) {
                keyPaystate = "key" + Integer.toString(mIsLoadProfileSIM + 1) + "_paystate";
            }
            networkNameListPaystateOn = defPrefs.getInt(keyPaystate, 0);
        }

        String simSubsetcode = "";
        String simSpcode = getSpcode(mIsLoadProfileSIM);
        String simSpname = getSPName(mIsLoadProfileSIM);
        String simImsi = getIMSI(mIsLoadProfileSIM);
        boolean isContainSubcode = false;
        boolean isContainSpcode = false;
        boolean isContainSpname = false;

        if(!TextUtils.isEmpty(simImsi) && !TextUtils.isEmpty(simOperatorNumeric)) {

            if(simImsi.length() <= simOperatorNumeric.length()) {
                Log.d(LOG_TAG, "Invalid Imsi info : " + simImsi + "simOperatorNumeric : "+ simOperatorNumeric);
                return null;
            }
            // Subset code is the IMSI after the numeric, e.g. numeric "12345" and IMSI
            // "123450000001234" give "0000001234".
            simSubsetcode = simImsi.substring(simOperatorNumeric.length(), simImsi.length());
        }
        Log.d(LOG_TAG, "Create Network List [SimNumeric : " + simOperatorNumeric + "]");

        try {
            cursor = mContext.getContentResolver().query(Uri.parse("content://nwkinfo/nwkinfo"), null, null, null, null);

            if(cursor == null) {
                // A null cursor yields an empty list rather than null.
                return networkList;
            }

            Log.d(LOG_TAG, "Check Subset & SP Code Including on DataBase");
            if (cursor.moveToFirst()) {
                do {

                    String nwkname = cursor.getString(cursor.getColumnIndexOrThrow("nwkname"));
                    String numeric = cursor.getString(cursor.getColumnIndexOrThrow("plmn"));
                    String subsetcode = cursor.getString(cursor.getColumnIndexOrThrow("subsetcode"));
                    String spcode = cursor.getString(cursor.getColumnIndexOrThrow("spcode"));
                    String spname = cursor.getString(cursor.getColumnIndexOrThrow("spname"));

                    Log.d(LOG_TAG, "Query Profile [Network : " + nwkname + "] [Numeric : " + numeric + "]");
                    // Rows with both name and plmn are skipped unless plmn equals the numeric;
                    // continue jumps to the loop condition, so the cursor still advances. Rows
                    // missing either field pass here but isProfileExist rejects them.
                    if(!TextUtils.isEmpty(nwkname) && !TextUtils.isEmpty(numeric)) {
                        if (!(numeric.equals(simOperatorNumeric))) continue;
                    }

                    if(isProfileExist(nwkname, numeric)) {

                        if (filterOut(nwkname, numeric, subsetcode, spcode, simSpcode, simSpname, networkNameListPaystateOn)) continue;

                        Log.d(LOG_TAG, "[simSubsetcode : " + simSubsetcode + "] [simSpcode : " + simSpcode + "] [simSPName : " + simSpname + "]");

                        // The flags record whether any kept row matches the SIM. A row subset code
                        // longer than the SIM's, including any code when the SIM subset is empty,
                        // makes substring throw, and the catch below returns null for the whole
                        // list.
                        if(!TextUtils.isEmpty(nwkname) && !TextUtils.isEmpty(numeric) && !TextUtils.isEmpty(subsetcode) && subsetcode.equals(simSubsetcode.substring(0, subsetcode.length()))) {
                            isContainSubcode = true;
                        }

                        // SP code is a prefix test guarded by length, e.g. row "12" matches SIM
                        // GID "123".
                        if(!TextUtils.isEmpty(nwkname) && !TextUtils.isEmpty(numeric) && !TextUtils.isEmpty(spcode) && (spcode.length() <= simSpcode.length()) && spcode.equals(simSpcode.substring(0, spcode.length()))) {
                            isContainSpcode = true;
                        }

                        if(!TextUtils.isEmpty(nwkname) && !TextUtils.isEmpty(numeric) && !TextUtils.isEmpty(spname) && spname.equalsIgnoreCase(simSpname)) {
                            isContainSpname = true;
                        }

                        if(!TextUtils.isEmpty(nwkname) && !TextUtils.isEmpty(numeric)) {
                            networkListAll.add(new NetworkProfile(nwkname, numeric, subsetcode, spcode, spname));
                            Log.d(LOG_TAG, "Add Profile [Network : " + nwkname + "] [Numeric : " + numeric + "]");
                        }
                    }

                } while (cursor.moveToNext());
            }
            // Example: row A with subset "0", row B with none, SIM subset "0000001234": A matched,
            // so only A stays. With SIM subset "9000001234" no row matched, so only B stays.
            for(NetworkProfile network : networkListAll) {

                if(isContainSubcode) {
                    if(!TextUtils.isEmpty(network.subsetcode) && network.subsetcode.equals(simSubsetcode.substring(0, network.subsetcode.length()))) {
                        networkListFilterSubCode.add(network);
                    }
                } else {
                    if(TextUtils.isEmpty(network.subsetcode)) {
                        networkListFilterSubCode.add(network);
                    }
                }
            }

            for(NetworkProfile network : networkListFilterSubCode) {
                if(isContainSpcode) {
                    if(!TextUtils.isEmpty(network.spcode) && simSpcode.startsWith(network.spcode)) {
                        networkListFilterSpCode.add(network);
                    }
                } else {
                    if(TextUtils.isEmpty(network.spcode)) {
                        networkListFilterSpCode.add(network);
                    }
                }
            }

            String salesCode = SystemProperties.get("ro.csc.sales_code");
            // For one sales code the SP-name stage is skipped; otherwise it runs only when more
            // than one row remains.
            if("TGY".equals(salesCode)) {
                networkList = networkListFilterSpCode;
            } else if (networkListFilterSpCode.size() > 1) {
                for(NetworkProfile network : networkListFilterSpCode) {

                    if(isContainSpname) {
                        if(!TextUtils.isEmpty(network.spname) && network.spname.equalsIgnoreCase(simSpname)) {
                            networkListFilterSpName.add(network);
                        }
                    } else {
                        if(TextUtils.isEmpty(network.spname)) {
                            networkListFilterSpName.add(network);
                        }
                    }
                }
                networkList = networkListFilterSpName;
            } else {
                networkList = networkListFilterSpCode;
            }

            // A single result reached through a subset or SP-code match is announced through
            // sendDuplicatedNetworkIntent.
            if(networkList.size() == 1 && (isContainSubcode || isContainSpcode)) {
                sendDuplicatedNetworkIntent(networkList.get(0).nwkname);
            }

        } catch (SQLiteException e) {
            Log.e(LOG_TAG, "Exception caught during nwkinfo query: " + e);
            return null;
        } catch (StringIndexOutOfBoundsException e) {
            Log.e(LOG_TAG, "StringIndexOutOfBoundsException occurred in createAllNetworkList: " + e);
            return null;
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return networkList;
    }

    /**
     * True only when both values are non-empty and nwkinfo's carriers table has at least one row
     * for them; a provider error yields false.
     */
    private boolean isProfileExist(String nwkname, String numeric) {

        boolean flag = false;
        Cursor cursor = null;
        String selection;
        String[] selectionArgs;

        if(!TextUtils.isEmpty(nwkname) && !TextUtils.isEmpty(numeric)) {

            selection = new String("numeric=? AND nwkname=?");
            selectionArgs = new String[] { numeric, nwkname};

            try {
                cursor = mContext.getContentResolver().query(
                                    Uri.parse("content://nwkinfo/nwkinfo/carriers"),
                                    null, selection, selectionArgs, null);

                if(cursor != null && cursor.getCount() > 0 ){
                    Log.d(LOG_TAG, "The profile is exist in carriers");
                     flag = true;
                }

            } catch (SQLiteException e) {
                Log.e(LOG_TAG, "Exception caught during query: " + e);
            } finally {
                if(cursor != null) {
                    cursor.close();
                }
            }
        } else {
            Log.d(LOG_TAG, "NetworkName or Numeric is empty");
        }
        return flag;
    }

    /**
     * Retry form: re-applies mNetworkType for the slot currently in mIsLoadProfileSIM, with the
     * same three-way data-state check as setNetworkType(int).
     */
    private void setNetworkType(){
        boolean isDataEnable;
        int[] subId = SubscriptionManager.getSubId(mIsLoadProfileSIM);
        int state = mTelephonyManager.createForSubscriptionId(subId[0]).getDataState();
        Phone currentPhone = null;
        try {
            currentPhone = PhoneFactory.getPhone(mIsLoadProfileSIM);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        isDataEnable = mTelephonyManager.getDataEnabled();

        Log.i(LOG_TAG, "[LTEON] setNetworkType() DataState : (" + state +")" + "dataEnabled :" + isDataEnable +")");

        if(isDataEnable && (state == TelephonyManager.DATA_CONNECTED)) {
            Log.e(LOG_TAG, "[LTEON] Currently Data is conncected!"
                        +"deactivate data connection");
            mTelephonyManager.setDataEnabled(false);
            mIsDisconnectingData = true;
        } else if(state == TelephonyManager.DATA_CONNECTING) {
            Log.e(LOG_TAG, "[LTEON] Currently Data is conncecting!");
            Message retryMsg = obtainMessage(EVENT_CHECK_NETWORKMODE_STATE);
            sendMessageDelayed(retryMsg, 1000);
        } else {
            Log.e(LOG_TAG, "[LTEON] set network type (" + mNetworkType + ")");

            Message reply = obtainMessage(EVENT_SET_PREFERRED_NETWORK_TYPE);
            if(currentPhone != null) {
                currentPhone.setAllowedNetworkTypes(TelephonyManager.ALLOWED_NETWORK_TYPES_REASON_USER, RadioAccessFamily.getRafFromNetworkType(mNetworkType), reply);
            } else {
                Log.i(LOG_TAG, "[LTEON] currentPhone is null. unable to set network type");
            }
        }
    }

    /**
     * Sends the type to the radio only when data is idle. Connected, enabled data is switched off
     * first and mIsDisconnectingData set; the DATA_DISCONNECTED callback then calls back here. A
     * connecting state re-checks after 1 s. Otherwise setAllowedNetworkTypes runs with a reply
     * that handleMessage inspects.
     */
    private void setNetworkType(int networkType){
        boolean isDataEnable;
        // the retries set the same type
        mNetworkType = networkType;
        int[] subId = SubscriptionManager.getSubId(mIsLoadProfileSIM);
        int state = mTelephonyManager.createForSubscriptionId(subId[0]).getDataState();
        Phone currentPhone = null;
        try {
            currentPhone = PhoneFactory.getPhone(mIsLoadProfileSIM);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        isDataEnable = mTelephonyManager.getDataEnabled();

        Log.i(LOG_TAG, "[LTEON] setNetworkType() DataState : (" + state +")" + "dataEnabled :" + isDataEnable +")");

        // Data that is enabled but not connected, or disabled but connected, does not take this
        // branch.
        if(isDataEnable && (state == TelephonyManager.DATA_CONNECTED)) {
            Log.e(LOG_TAG, "[LTEON] Currently Data is conncected!"
                        +"deactivate data connection");
            mTelephonyManager.setDataEnabled(false);
            mIsDisconnectingData = true;
        } else if(state == TelephonyManager.DATA_CONNECTING) {
            Log.e(LOG_TAG, "[LTEON] Currently Data is conncecting!");
            Message retryMsg = obtainMessage(EVENT_CHECK_NETWORKMODE_STATE);
            sendMessageDelayed(retryMsg, 1000);
        } else {
            Log.e(LOG_TAG, "[LTEON] set network type (" + networkType + ")");

            Message reply = obtainMessage(EVENT_SET_PREFERRED_NETWORK_TYPE);
            if(currentPhone != null) {

                // The network type is converted to a radio access family bitmask under the user
                // reason.
                currentPhone.setAllowedNetworkTypes(TelephonyManager.ALLOWED_NETWORK_TYPES_REASON_USER, RadioAccessFamily.getRafFromNetworkType(networkType), reply);
            } else {
                Log.i(LOG_TAG, "[LTEON] currentPhone is null. unable to set network type");
            }
        }
    }

    /**
     * Broadcasts the network name for voicemail setup; slot 0 is sent without SLOT_ID, other slots
     * with their index.
     */
    private void  setCSCVoicemailnumber(String nwkname, int slotId) {
        Log.d(LOG_TAG, "[Voicemail] setCSCVoicemailnumber :  send broadcast " + "CSC_UPDATE_NETWORK_DONE with [ " + nwkname + " at slot " + slotId +" ]");

        Intent intent = new Intent("android.intent.action.CSC_UPDATE_NETWORK_DONE");
        intent.putExtra("networkName", nwkname);
        if (slotId != 0) {
            intent.putExtra("SLOT_ID", slotId);
        }
        mContext.sendBroadcast(intent);
    }

    /**
     * Returns true to drop a row. For one numeric, paystate 1 drops one named plan and paystate 2
     * another, while paystate 0 drops none. For another numeric, one named network is dropped when
     * the SIM GID is one of four listed values.
     */
    private boolean filterOut(String nwkname, String numeric, String subsetcode, String spcode, String simSpcode, String simSpname, int paystate){
        boolean isfilter = true;

        if( "23410".equals(numeric) ){
            if( (paystate == 1 && "O2 Pay Monthly".equalsIgnoreCase(nwkname) ) ||
                    (paystate == 2 && "O2 Pay & Go".equalsIgnoreCase(nwkname) ) ){
                return isfilter;
            }
        } else if(    "21407".equals(numeric) &&
                    ( "10".equalsIgnoreCase(simSpcode) || "01".equalsIgnoreCase(simSpcode)
                    || "1".equalsIgnoreCase(simSpcode) || "16".equalsIgnoreCase(simSpcode))   &&
                    "Jazztel".equalsIgnoreCase(nwkname)) {
            Log.d(LOG_TAG, "Remove Jazztel network due to movistar SIM card");
            return isfilter;
        }
        return false;
    }

    /**
     * Broadcasts CSC_SHOW_SIM_PROFILE with fotaupdate true and force false as fixed extras.
     */
    public void updateForHomeFOTA(int changedCscVersion, boolean isCscCodeChanged) {
        Intent intent = new Intent("com.samsung.intent.action.CSC_SHOW_SIM_PROFILE");
        intent.putExtra("fotaupdate", true);
        intent.putExtra("force", false);
        mContext.sendBroadcast(intent);
    }
    /**
     * Completes the data-off step of setNetworkType: when data reports DISCONNECTED while
     * mIsDisconnectingData is set, mNetMode is sent again, now with data idle. The case falls
     * through into the empty default.
     */
    private PhoneStateListener mPhoneStateListener  = new PhoneStateListener () {
        public void onDataConnectionStateChanged(int state) {
            switch(state) {
                case TelephonyManager.DATA_DISCONNECTED:
                    if(mIsDisconnectingData ) {
                        Log.d(LOG_TAG,"onDataConnectionStateChanged");
                        setNetworkType(mNetMode);
                    }
                default: break;
            }
        }
    };

    /**
     * Slot 0 keeps the bare key, so one-slot data stays under plain names; e.g.
     * ("simprof.key.imsi", 1) gives "simprof.key.imsi_1".
     */
    public String appendSimslotString(String key, int slotIndex) {

        if ( slotIndex == 0) {
            return key;
        } else {
            return key + "_" + slotIndex;
        }
    }
    /**
     * Records whether a slot's dialog is open; read by show and onDismissPro.
     */
    private void isShowing(boolean mflag, int index) {
        mIsShowings[index] = mflag;
    }
}
