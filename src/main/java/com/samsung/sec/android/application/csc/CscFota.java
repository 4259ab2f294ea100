/*
 * Derives one FOTA bearer flag, 0 or 1, from the customer CSC file and either writes it to the
 * SMLDM_BEARER system setting or checks the stored value against it. update and compare each build
 * a CscParser; loadFotaProfiles then fills mFotaProfile from Settings/FOTA entries and
 * loadNetworkInfo fills mNwkInfo from GeneralInfo/NetworkInfo entries. writeToDb and compareToDb
 * read those two arrays, so the loaders must run first. Profiles are joined to networks by network
 * name. The flag becomes 1 when a single catch-all profile says WIFI_DEDICATED, or when the
 * network whose MCC+MNC equals the current SIM operator is mapped to WIFI_DEDICATED.
 */
package com.samsung.sec.android.application.csc;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemProperties;
import android.provider.Settings;
import android.util.Log;

import java.util.Set;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CscFota extends CscTgBase
{
    private Context mContext;
    private ContentResolver mResolver;
    /**
     * Bearer used for a network with no matching profile, or one whose profile has no FotaBearer.
     * It never equals WIFI_DEDICATED, so such networks leave the flag at 0.
     */
    private final String DEFAULT_FOTA_BEARER = "default";
    private final String LOG_TAG = "CscFota";
    /**
     * Prefix on the failure text that compare returns, giving "Fota_Failure to compare CSCFOTA".
     */
    private final String TG_TAG = "Fota_";
    private CscParser mParser = null;

    /**
     * One GeneralInfo network entry: its name plus the MCC and MNC split from MCCMNC. Each field
     * stays null when its tag is missing or the value is too short.
     */
    private class NwkInfo
    {
        String mName;
        String mMcc;
        String mMnc;
    }
    /**
     * One Settings FOTA entry, matched to a NwkInfo by nwkName.
     */
    private class FotaProfile
    {
        String nwkName;
        String fotaBearer;
    }
    /**
     * Both arrays persist across calls and are replaced only when their loader reaches its
     * allocation step.
     */
    private NwkInfo mNwkInfo[];
    private FotaProfile mFotaProfile[];

    public CscFota(Context context)
    {
        mContext = context;
        mResolver = mContext.getContentResolver();
    }

    /* return 0 in case no error */
    private int loadNetworkInfo() {
            // Returns -1 when GeneralInfo or its NetworkInfo list is missing, leaving mNwkInfo
            // unchanged. Otherwise it rebuilds the array; an empty list yields a zero-length array
            // and a result of 0.
            int size;
            int idx;
            Node root;
            Node temp;
            int ret = -1;

            root = mParser.search("GeneralInfo");
            if (root == null) {
                   return ret;
            }
            NodeList list = mParser.searchList(root, "NetworkInfo");
            if (list == null) {
                   Log.i(LOG_TAG, "No network info");
                    return ret;
            }
            size = list.getLength();
            Log.i(LOG_TAG, "size: " + size);

            mNwkInfo = new NwkInfo[size];
            for (idx = 0; idx < size; idx++) {
                mNwkInfo[idx] = new NwkInfo();
                temp = mParser.search(list.item(idx), "NetworkName");
                if (temp != null) {
                    mNwkInfo[idx].mName = mParser.getValue(temp);
                }

                String mccmnc;
                temp = mParser.search(list.item(idx), "MCCMNC");
                if (temp != null) {
                    mccmnc = mParser.getValue(temp);
                    // MCCMNC is split only when it is longer than four characters. The first three
                    // are the MCC and the rest the MNC, so "12345" gives "123" and "45", and
                    // "123456" gives "123" and "456". Shorter values leave both fields null.
                    if (mccmnc.length() > 4) {
                        mNwkInfo[idx].mMcc = mccmnc.substring(0,3);
                        mNwkInfo[idx].mMnc = mccmnc.substring(3);
                        Log.d(LOG_TAG, "Load NwkInfo["+idx+"] : "
                                        + mNwkInfo[idx].mMcc
                                        + mNwkInfo[idx].mMnc + " - "
                                        + mNwkInfo[idx].mName);
                    }
                }
            }
            return 0;
    }

    /**
     * Returns 0 only when Settings has at least one FOTA node. A missing Settings node, a missing
     * list or an empty list returns -1 and leaves mFotaProfile as it was.
     */
    private int loadFotaProfiles() {
        int idx;
        int size;
        int ret = -1;
        Node nodeSettings = mParser.search("Settings");
        if ( nodeSettings != null ){
            NodeList nodeListFOTA = mParser.searchList(nodeSettings, "FOTA");
            if (nodeListFOTA == null) {
               Log.i(LOG_TAG, "No FOTA TAG");
               return ret;
            }else{
                   size = nodeListFOTA.getLength();
                   Log.i(LOG_TAG, "size: " + size + " - loadFotaProfiles");

                    if (size > 0){
                           mFotaProfile = new FotaProfile[size];
                            for (idx = 0; idx < size; idx++) {
                                mFotaProfile[idx] = new FotaProfile();
                                Node temp = mParser.search(nodeListFOTA.item(idx), "NetworkName");
                                if (temp != null) {
                                    mFotaProfile[idx].nwkName = mParser.getValue(temp);
                                }

                                temp = mParser.search(nodeListFOTA.item(idx), "FotaBearer");
                                if (temp != null) {
                                    mFotaProfile[idx].fotaBearer = mParser.getValue(temp);
                                }
                                Log.i(LOG_TAG, "nwkName: " + mFotaProfile[idx].nwkName + " - fotaBearer: " + mFotaProfile[idx].fotaBearer);
                            }
                            ret =0;
                    }
            }
       }
       return ret;
    }

    /**
     * Computes the bearer flag and stores it. It returns without writing or broadcasting when the
     * SIM operator property is null or no network info has been loaded.
     */
    void writeToDb() {
        String simNumeric = SystemProperties.get("gsm.sim.operator.numeric");
        Log.d(LOG_TAG, "Current SIM : " + simNumeric);
        int nBearer = 0;
        if (simNumeric == null) {
            Log.e(LOG_TAG, "gsm.sim.operator.numeric == null");
            return;
        }

        if (mNwkInfo == null) {
            Log.e(LOG_TAG, "No network info, write nothing to DB");
            return;
        }
        // Catch-all case: exactly one profile, named DEFAULT or N/R and set to WIFI_DEDICATED (all
        // compared case-insensitively). It sets the flag to 1 without looking at the SIM or the
        // networks.
        if ((mFotaProfile != null) && (mFotaProfile.length == 1)
                    && (("DEFAULT".equalsIgnoreCase(mFotaProfile[0].nwkName))
                    || ("N/R".equalsIgnoreCase(mFotaProfile[0].nwkName)))
                    && ("WIFI_DEDICATED".equalsIgnoreCase(mFotaProfile[0].fotaBearer))) {
                //All operators should be set to WIFI_DEDICATED.
                Log.d(LOG_TAG, "All operator => default : WIFI_DEDICATED");
                nBearer = 1;
        }else{
                for (int i = 0; i < mNwkInfo.length; i++) {
                    String fotaBearer = DEFAULT_FOTA_BEARER; //default
                    if (mFotaProfile != null) {
                        // Takes the first profile whose name equals the network name exactly,
                        // case-sensitively. A network with a null name never matches and keeps the
                        // default bearer.
                        for (int j = 0; j < mFotaProfile.length; j++) {
                            if ((mNwkInfo[i].mName == null)
                                || (! mNwkInfo[i].mName.equals(mFotaProfile[j].nwkName))) {
                                continue;
                            }
                            if (mFotaProfile[j].fotaBearer != null) {
                                    fotaBearer = mFotaProfile[j].fotaBearer;
                            }
                            break;
                        }
                    }

                        Log.d(LOG_TAG, "Add fotabearer : "
                                + "NwkInfo["+i+"] : "
                                + mNwkInfo[i].mMcc + mNwkInfo[i].mMnc
                                + " - "
                                + mNwkInfo[i].mName
                                + " - "
                                + fotaBearer);
                        //If mcc and mnc are the same as NW, we set WIFI_DEDICATED.
                        if (((simNumeric.equals(mNwkInfo[i].mMcc + mNwkInfo[i].mMnc))) &&
                            (fotaBearer.equalsIgnoreCase("WIFI_DEDICATED"))){
                              nBearer = 1;
                        }
                }
        }
       // Both branches end here, so the catch-all and per-network results are stored and announced
       // the same way.
       Settings.System.putInt(mResolver, "SMLDM_BEARER", nBearer);
       Log.d(LOG_TAG, "putInt SMLDM_BEARER : " + nBearer);
       mContext.sendBroadcast(new Intent("android.intent.action.CSC_FOTA_UPDATE_DONE"));
       Log.d(LOG_TAG, "sendBroadcast : android.intent.action.CSC_FOTA_UPDATE_DONE");
    }

    /**
     * Repeats writeToDb's flag computation without writing, then checks it against the stored
     * SMLDM_BEARER, read as 0 when unset. It logs a pass or fail entry for both the network name
     * and the bearer. It returns true without comparing when the SIM numeric or the network info
     * is missing.
     */
    Boolean compareToDb() {
        String simNumeric = SystemProperties.get("gsm.sim.operator.numeric");
        String temp_netname = "";

        Log.d(LOG_TAG, "Current SIM : " + simNumeric);
        int nBearer = 0;
        if (simNumeric == null) {
            Log.e(LOG_TAG, "[Compare]gsm.sim.operator.numeric == null");
            return true;
        }

        if (mNwkInfo == null) {
            Log.e(LOG_TAG, "[Compare]No network info, write nothing to DB");
            return true;
        }
        if ((mFotaProfile != null) && (mFotaProfile.length == 1)
                && (("DEFAULT".equalsIgnoreCase(mFotaProfile[0].nwkName))
                || ("N/R".equalsIgnoreCase(mFotaProfile[0].nwkName)))
                && ("WIFI_DEDICATED".equalsIgnoreCase(mFotaProfile[0].fotaBearer))) {
            // All operators should be set to WIFI_DEDICATED.
            Log.d(LOG_TAG, "All operator => default : WIFI_DEDICATED");
            nBearer = 1;
        } else {
            for (int i = 0; i < mNwkInfo.length; i++) {
                String fotaBearer = DEFAULT_FOTA_BEARER; // default
                if (mFotaProfile != null) {
                    for (int j = 0; j < mFotaProfile.length; j++) {
                        if ((mNwkInfo[i].mName == null)
                                || (! mNwkInfo[i].mName.equals(mFotaProfile[j].nwkName))) {
                            continue;
                        }
                        if (mFotaProfile[j].fotaBearer != null) {
                            fotaBearer = mFotaProfile[j].fotaBearer;
                        }
                        break;
                    }
                }

                Log.d(LOG_TAG, "Add fotabearer : "
                            + "NwkInfo["+i+"] : "
                            + mNwkInfo[i].mMcc + mNwkInfo[i].mMnc
                            + " - "
                            + mNwkInfo[i].mName
                            + " - "
                            + fotaBearer);

                // If mcc and mnc are the same as NW, we set WIFI_DEDICATED.
                if (((simNumeric.equals(mNwkInfo[i].mMcc + mNwkInfo[i].mMnc)))
                            && (fotaBearer.equalsIgnoreCase("WIFI_DEDICATED"))) {
                    // Remembers the last network that set the flag and reports it as the
                    // NetworkName. It stays empty in the catch-all case and when nothing matched.
                    temp_netname = mNwkInfo[i].mName;
                    nBearer = 1;
                }
            }
        }
        int nBearerFromSetting = Settings.System.getInt(mResolver, "SMLDM_BEARER", 0);
        Log.d(LOG_TAG, "SMLDM_BEARER from CSC : " + nBearer + " SMLDM_BEARER from Settings : " + nBearerFromSetting);

        // A bearer of 1 is reported as WIFI_DEDICATED and anything else as NORMAL; an empty name
        // is reported as "default". On a mismatch the name is logged as both expected and actual,
        // because only the bearer value is compared.
        if (nBearer == nBearerFromSetting) {
            Log.d(LOG_TAG, "CSCFOTA compare return true");
            if ("".equals(temp_netname) == true) {
                CscVerifierLog.pass("Settings.FOTA.NetworkName", "default" );
                CscVerifierLog.pass("Settings.FOTA.FotaBearer", (nBearer == 1) ? "WIFI_DEDICATED" : "NORMAL" );
            } else {
                CscVerifierLog.pass("Settings.FOTA.NetworkName", temp_netname );
                CscVerifierLog.pass("Settings.FOTA.FotaBearer", (nBearer == 1) ? "WIFI_DEDICATED" : "NORMAL" );
            }
            return true;
        } else {
            Log.d(LOG_TAG, "CSCFOTA compare return false");
            if ("".equals(temp_netname) == true) {
                CscVerifierLog.fail( "Settings.FOTA.NetworkName", "default", "default" );
                CscVerifierLog.fail( "Settings.FOTA.FotaBearer",
                                                            (nBearer == 1) ? "WIFI_DEDICATED" : "NORMAL",
                                                            (nBearerFromSetting == 1) ? "WIFI_DEDICATED" : "NORMAL" );
            } else {
                CscVerifierLog.fail( "Settings.FOTA.NetworkName", temp_netname, temp_netname );
                CscVerifierLog.fail( "Settings.FOTA.FotaBearer",
                                                            (nBearer == 1) ? "WIFI_DEDICATED" : "NORMAL",
                                                            (nBearerFromSetting == 1) ? "WIFI_DEDICATED" : "NORMAL" );
            }
            return false;
        }
    }

    @Override
    public void update() {
        Log.e(LOG_TAG, "CscFota update()");
        // Each call builds its own parser over the customer path before either loader uses it.
        mParser = new CscParser(CscParser.getCustomerPath());
        // With no FOTA profiles, the flag is reset to 0 and the done broadcast is still sent, but
        // network info is never loaded. Otherwise a network-info failure is only logged, and
        // writeToDb then skips writing if mNwkInfo is still null.
        if (loadFotaProfiles() != 0) {
            //If there are no Fota Profiles in CSC,
            //the bearer is reset to 0.
            Log.e(LOG_TAG, "no FOTA profiles in customer");
            Settings.System.putInt(mResolver, "SMLDM_BEARER", 0);
            Log.d(LOG_TAG, "putInt SMLDM_BEARER : 0");
            mContext.sendBroadcast(new Intent("android.intent.action.CSC_FOTA_UPDATE_DONE"));
            Log.d(LOG_TAG, "sendBroadcast : android.intent.action.CSC_FOTA_UPDATE_DONE");
            return;
        }
        if (loadNetworkInfo() != 0) {
            Log.e(LOG_TAG, "error during loading network info" );
        }
        writeToDb();
    }

    @Override
    public String compare() {
        Log.e(LOG_TAG, "CscFota compare()");
        String answer = "NOERROR"; // NOERROR means all compare is true

        // Check for SIM state
        String simState = SystemProperties.get("gsm.sim.state");
        // Without a READY SIM there is no operator to match. Both entries are logged as passes
        // using the stored setting, and the answer stays NOERROR.
        if (!"READY".equalsIgnoreCase(simState)) {
            Log.e(LOG_TAG, "no SIM - no need to compare CSCFOTA");
            CscVerifierLog.pass( "Settings.FOTA.NetworkName","No SIM");
            int nBearerFromSetting = Settings.System.getInt(mResolver, "SMLDM_BEARER", 0);
            CscVerifierLog.pass( "Settings.FOTA.FotaBearer",(nBearerFromSetting == 1) ? "WIFI_DEDICATED" : "NORMAL" );
        } else {
            mParser = new CscParser(CscParser.getCustomerPath());

            // With no FOTA profiles nothing is compared, and the answer stays NOERROR.
            if (loadFotaProfiles() != 0) {
                Log.e(LOG_TAG, "no FOTA profiles in customer");
                //If there are no FOTA profiles in CSC, we don't compare it.
            } else {
                if (loadNetworkInfo() != 0) {
                    Log.e(LOG_TAG, "error during loading network info" );
                }
                // A mismatch replaces the answer with the prefixed failure text and adds a line to
                // the reset-verify failure log.
                if (!compareToDb()) {
                    answer = TG_TAG + "Failure to compare CSCFOTA";
                    CscCompareResetverifyLog.addFailLogLine("CscFota : Failure to compare CSCFOTA");
                }
           }
       }

       return answer;
    }
    @Override
    public boolean updateOmc() {
        Log.e(LOG_TAG, "CscFota updateOmc()");
        // Runs the same path as update and always reports success.
        update();
        return true;
    }

    @Override
    public void addUnusedItem(Set<String> filter) {
        // Adds thirteen setting paths to the caller's set: AutoFOTA, AutoSyncML and the SyncML
        // device-management keys. This class reads none of them.
        filter.add("Settings.Main.Network.AutoFOTA");
        filter.add("Settings.Main.Network.AutoSyncML");
        filter.add("Settings.SyncML.DevManagement.AccName");
        filter.add("Settings.SyncML.DevManagement.AddParam.AddressType");
        filter.add("Settings.SyncML.DevManagement.AddParam.ApAddressType");
        filter.add("Settings.SyncML.DevManagement.AddParam.ApBearerType");
        filter.add("Settings.SyncML.DevManagement.AddParam.ProxyAddressType");
        filter.add("Settings.SyncML.DevManagement.AuthType");
        filter.add("Settings.SyncML.DevManagement.Password");
        filter.add("Settings.SyncML.DevManagement.ServAddr");
        filter.add("Settings.SyncML.DevManagement.ServID");
        filter.add("Settings.SyncML.DevManagement.ServPwd");
        filter.add("Settings.SyncML.DevManagement.UserId");
    }
}
