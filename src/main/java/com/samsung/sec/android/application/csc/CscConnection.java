/*
 * Loads carrier connection settings from the customer CSC XML (network entries, APN profiles,
 * profile handles and fast-dormancy settings) and the default APN name from the "others" XML. It
 * merges them into Carrier rows, then either bulk-inserts rows into the nwkinfo provider tables or
 * checks that existing rows still match. update runs parse, then createCarriers, then the three
 * table actions, then sets the preferred APN and sends broadcasts. compare runs the same parse and
 * merge but only validates. This order matters because getMTUsize reads mCarriers while the
 * nwkinfo table is built. The FOTA path first gathers user-added APNs of every SIM slot into the
 * static mUserApn and then runs update.
 */
package com.samsung.sec.android.application.csc;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.SystemProperties;
import android.provider.Telephony;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.internal.telephony.MccTable;
import com.samsung.android.telephony.MultiSimManager;
import com.sec.android.app.CscFeature;

import java.util.ArrayList;
import java.util.Set;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The overridden methods update, updateOmc, compare, addUnusedItem and updateForHomeFOTA are the
 * entry points. All parsed lists are instance state that parse refills on each call, so one
 * instance can be reused for several updates or compares.
 */
public class CscConnection extends CscTgBase {
    private final String LOG_TAG = "CscConnection";
    /**
     * Prefix added by compare to any failure cause; "NOERROR" is returned without it.
     */
    private final String TG_TAG = "Connection_";
    /**
     * Table that gets one row per CSC NetworkInfo entry, holding the MCCMNC, name, dormancy flag
     * and MTU.
     */
    static final Uri URI_NWKINFO = Uri.parse("content://nwkinfo/nwkinfo");
    /**
     * Table that gets one row per network that has a pre-Rel8 FastDormancy entry, holding LCD-on
     * and LCD-off timeouts for both versions.
     */
    static final Uri URI_DORMPOLICY = Uri.parse("content://nwkinfo/nwkinfo/dormpolicy");
    /**
     * Table that gets the merged Carrier rows; devideUserApn also queries it as the previous CSC
     * default APNs.
     */
    static final Uri URI_CARRIERS = Uri.parse("content://nwkinfo/nwkinfo/carriers");
    /**
     * Deleted at the start of every update, before the three bulk inserts.
     */
    static final Uri URI_RESTORE = Uri.parse("content://nwkinfo/nwkinfo/restore");
    /**
     * Deleted by updateForHomeFOTA when the country ISO code is "CA"; in that case update is not
     * run.
     */
    static final Uri URL_RESTOREAPN = Uri.parse("content://telephony/carriers/restore");
    /**
     * Queried sorted by name; the _id of its first row is taken as the preferred APN id.
     */
    static final Uri URL_PREFERRED_NO_UPDATE = Uri.parse("content://telephony/carriers/preferapn_no_update");
    /**
     * User-added APN rows of all SIM slots, appended per slot by devideUserApn and cleared at the
     * start of updateForHomeFOTA. Being static, it is shared by every instance of this class.
     */
    static ArrayList<ContentValues> mUserApn = new ArrayList<ContentValues>();
    /**
     * Name and APN of the preferred telephony APN found by devideUserApn. Nothing here resets
     * them, so they keep the last values found.
     */
    static String mPreferredUserApnName = "";
    static String mPreferredUserApn = "";

    /**
     * Read once when the class loads; a value ending in "CAN" turns on gid-based MVNO matching in
     * devideUserApn and ConvertFromCarrierToContentValues.
     */
    private static String mConfigNetworkTypeCapability = CscFeature.getInstance().getString(
            "CscFeature_RIL_ConfigNetworkTypeCapability");
    private Context mContext;
    private ContentResolver mResolver;
    /**
     * Filled by parseNwkInfo; drives the loops of createCarriers and of the nwkinfo and dormancy
     * table actions.
     */
    private ArrayList<NwkInfo> mNwkInfos;
    /**
     * Filled by parseProfile; each profile is merged into mCarriers by addProfileToCarriers.
     */
    private ArrayList<Profile> mProfiles;
    /**
     * Filled by parseProfileHandle; maps services to profile names for each network.
     */
    private ArrayList<ProfileHandle> mProfileHandles;
    /**
     * Pre-Rel8 fast-dormancy entries. parseDormProfile clears this list together with
     * mDormProfiles_Rel8.
     */
    private ArrayList<DormancyProfile> mDormProfiles;
    /**
     * Rel8 entries, from FastDormancy nodes whose Version is rel8 and from FastDormancyRel8 nodes.
     */
    private ArrayList<DormancyProfile> mDormProfiles_Rel8;
    /**
     * Result of createCarriers. getMTUsize also reads it, so it must be built before the nwkinfo
     * table action.
     */
    private ArrayList<Carrier> mCarriers;
    /**
     * Recreated from the customer path before each parse, so edits to the XML are picked up on
     * every update or compare.
     */
    private CscParser mCscParser = null;
    private CscParser mCscOtherParser = null;
    private TelephonyManager mTelephonyManager;
    /**
     * compare resets it to NOERROR. Each failing table then overwrites it, so the last failing
     * table decides the reported cause.
     */
    private String mLastFailCause;
    /**
     * Set by parsePreferredApn only when the DefaultApn.ProfileName node exists, otherwise it
     * keeps its earlier value. addProfileToCarriers marks a carrier preferred when the carrier
     * name equals it.
     */
    private String mPreferredApnName = "";

    /**
     * Only allocates empty lists and the others parser. The customer parser is created later, by
     * the entry points.
     */
    public CscConnection(Context context) {
        mContext = context;
        mResolver = context.getContentResolver();
        mCscOtherParser = new CscParser(CscParser.getOthersPath());
        mNwkInfos = new ArrayList<NwkInfo>();
        mProfiles = new ArrayList<Profile>();
        mProfileHandles = new ArrayList<ProfileHandle>();
        mDormProfiles = new ArrayList<DormancyProfile>();
        mDormProfiles_Rel8 = new ArrayList<DormancyProfile>();
        mCarriers = new ArrayList<Carrier>();
        mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Shared body of the public update methods. force and NPDP_simSlot only reach the
     * CSC_SHOW_SIM_PROFILE broadcast and the setDefaultAPN call. The results of the three doAction
     * calls are not checked, so a failed insert still leads to the broadcasts.
     */
    private void update(boolean force, int NPDP_simSlot) {
        mCscParser = new CscParser(CscParser.getCustomerPath());
        Log.e(LOG_TAG, "update : force " + force + "slot " + NPDP_simSlot);
        // parse must come before createCarriers, because the merge reads the lists that parse
        // fills.
        parse();
        createCarriers();
        // The old rows are removed through the restore URI, so the bulk inserts below start from
        // the provider's reset state.
        mResolver.delete(URI_RESTORE, null, null);
        // Action 0 means insert; compare passes 1 to validate instead.
        doActionNwkInfoTable(0);
        doActionDormPolicyTable(0);
        doActionCarrierTable(0);

        String salesCode = SystemProperties.get("ro.csc.sales_code");
        if (!"DCM".equals(salesCode) || !"SBM".equals(salesCode) || !"CTC".equals(salesCode)) {
            // setDefaultAPN returns the number of preferapn rows updated, or -1 when the default
            // profile or SIM cannot be resolved. A negative result is only logged.
            if (setDefaultAPN(NPDP_simSlot) < 0) {
                Log.e(LOG_TAG, "error during setting default APN");
            }
        }

        mContext.sendBroadcast(new Intent("android.intent.action.CSC_UPDATE_DONE"));
        // Sent after CSC_UPDATE_DONE; updateOmc passes force as true here.
        Intent intent = new Intent("com.samsung.intent.action.CSC_SHOW_SIM_PROFILE");
        intent.putExtra("force", force);
        // The no-argument update and updateOmc pass -1, so their broadcast carries no simSlot
        // extra.
        if (NPDP_simSlot != -1) {
            intent.putExtra("simSlot", NPDP_simSlot);
        }
        mContext.sendBroadcast(intent);

        // update absent csc status
        if("updating".equals(SystemProperties.get("persist.radio.cscupdate.status"))) {
            SystemProperties.set("persist.radio.cscupdate.status", "updated");
        }

        Log.e(LOG_TAG, "update done");
    }

    @Override
    public void update() {
        Log.e(LOG_TAG, "update calls");
        update(false, -1);
    }

    @Override
    public boolean updateOmc() {
        Log.e(LOG_TAG, "update OMC calls");
        if (CscFeature.getInstance().getEnableStatus("CscFeature_RIL_ConfigDataStatus")) {
            Log.e(LOG_TAG, "update CSC Feature for OMC ");
            mTelephonyManager.setDataEnabled(false);
        }
        update(true, -1);
        return true;
    }

    /**
     * Update tied to one SIM slot; the slot goes to setDefaultAPN and to the profile broadcast.
     */
    public void update(int NPDP_simSlot) {
        Log.e(LOG_TAG, "update calls : " + NPDP_simSlot);
        update(false, NPDP_simSlot);
    }

    @Override
    public String compare() {
        mCscParser = new CscParser(CscParser.getCustomerPath());
        Log.e(LOG_TAG, "compare calls");
        mLastFailCause = "NOERROR";
        // Same parse and merge as update, so the validated values are exactly those an update
        // would insert.
        parse();
        createCarriers();
        if (doActionNwkInfoTable(1) == false) {
            Log.e(LOG_TAG, "The values of nwkinfo table aren't matched from DB and CSC");
            CscCompareResetverifyLog
                    .addFailLogLine("CscConnection : The values of nwkinfo table aren't matched from DB and CSC");
            mLastFailCause = "NWKINFO TABLE ERROR";
        }
        if (doActionDormPolicyTable(1) == false) {
            Log.e(LOG_TAG, "The values of dormancy table aren't matched from DB and CSC");
            CscCompareResetverifyLog
                    .addFailLogLine("CscConnection" + "The values of dormancy table aren't matched from DB and CSC");
            mLastFailCause = "DORMANCY TABLE ERROR";
        }
        if (doActionCarrierTable(1) == false) {
            Log.e(LOG_TAG, "The values of carrier table aren't matched from DB and CSC");
            CscCompareResetverifyLog
                    .addFailLogLine("CscConnection" + "The values of carrier table aren't matched from DB and CSC");
            mLastFailCause = "CARRIER TABLE ERROR";
        }
        return mLastFailCause.equals("NOERROR") ? mLastFailCause : TG_TAG + mLastFailCause;
    }

    @Override
    public void addUnusedItem(Set<String> data) {
        data.add("Settings.Connections.Profile.Bearer");
        data.add("Settings.Connections.Profile.Proxy.EnableFlag");
        data.add("Settings.Connections.Profile.PSparam.TrafficClass");
        data.add("Settings.Connections.Profile.RoamingEnableStatus");
        data.add("Settings.Connections.ProfileHandle.NetworkName");
        data.add("Settings.Connections.ProfileHandle.ProfBrowser");
        data.add("Settings.Connections.ProfileHandle.ProfMMS");
        data.add("Settings.Connections.ProfileHandle.ProfIM");
        data.add("Settings.Connections.ProfileHandle.ProfEmail");
        data.add("Settings.Connections.ProfileHandle.ProfStreaming");
        data.add("Settings.Connections.ProfileHandle.ProfIntSharing");
        data.add("Settings.Connections.ProfileHandle.ProfAGPS");
        data.add("Settings.Connections.ProfileHandle.ProfSGPS");
        data.add("Settings.Connections.ProfileHandle.ProfActiveSync");
        data.add("Settings.Connections.ProfileHandle.ProfCBS");
        data.add("Settings.Connections.ProfileHandle.ProfFOTA");
        data.add("Settings.Connections.ProfileHandle.ProfIMS");
        data.add("Settings.Connections.ProfileHandle.ProfXCAP");
        data.add("Settings.Connections.ProfileHandle.ProfSyncDM");
        data.add("Settings.Connections.ProfileHandle.ProfWap");
        data.add("Settings.Connections.ProfileHandle.ProfEpdg");
        data.add("Settings.Connections.ProfileHandle.ProfRCS");
        data.add("Settings.Main.Network.FastDormancyRel8.FastDormancyEnableStatus");
        data.add("Settings.Main.Network.AutoFastDormancy");
        data.add("Settings.Main.Network.AutoProfile");
        data.add("Settings.Main.Network.MaxPDP.MaxPDP2G");
        data.add("Settings.Main.Network.MaxPDP.MaxPDP3G");
        data.add("Settings.Connections.Profile.Proxy.EnableFlag");
        data.add("Settings.ConnManager.MetaNet.DestinationID");
        data.add("Settings.ConnManager.MetaNet.MetaName");
        data.add("Settings.ConnManager.NetMapping.NetMapNetwork");
        data.add("Settings.ConnManager.NetMapping.NetMapPattern");
        data.add("Settings.ConnManager.NetMapping.NetMapType");
        data.add("Settings.ConnManager.PrefConn.NetGUID");
        data.add("Settings.ConnManager.PrefConn.ProfConnName");
        data.add("Settings.Connections.ProfileHandle.ProfChatOn");
        data.add("Settings.Connections.Profile.DNS.EnableFlag");
        data.add("Settings.Connections.Profile.Gateway.EnableFlag");
        data.add("Settings.Connections.Profile.Gateway.SecureConn");
        data.add("Settings.Connections.Profile.Gateway.ServAddr");
        data.add("Settings.Connections.Profile.StaticIP.EnableFlag");
        data.add("Settings.Connections.ProfileHandle.ProfSNS");
        data.add("Settings.Connections.ProfileHandle.ProfSyncDS");
        data.add("Settings.Connections.ProfileHandle.ProfWidget");
        data.add("Settings.Connections.ProfileHandle.ProfAstore");
    }

    // maps the CSC bearer name to its radio technology value, 0 if unknown
    private int convertBearer(String bearer) {
        int result = 0;
        // referred to RIL_RadioTechnology
        if (TextUtils.equals(bearer, "gprs")) {
            result = 1;
        } else if (TextUtils.equals(bearer, "edge")) {
            result = 2;
        } else if (TextUtils.equals(bearer, "umts")) {
            result = 3;
        } else if (TextUtils.equals(bearer, "is95a")) {
            result = 4;
        } else if (TextUtils.equals(bearer, "is95b")) {
            result = 5;
        } else if (TextUtils.equals(bearer, "1xrtt")) {
            result = 6;
        } else if (TextUtils.equals(bearer, "evdo_0")) {
            result = 7;
        } else if (TextUtils.equals(bearer, "evdo_a")) {
            result = 8;
        } else if (TextUtils.equals(bearer, "hsdpa")) {
            result = 9;
        } else if (TextUtils.equals(bearer, "hsupa")) {
            result = 10;
        } else if (TextUtils.equals(bearer, "hspa")) {
            result = 11;
        } else if (TextUtils.equals(bearer, "evdo_b")) {
            result = 12;
        } else if (TextUtils.equals(bearer, "ehrpd")) {
            result = 13;
        } else if (TextUtils.equals(bearer, "lte")) {
            result = 14;
        } else if (TextUtils.equals(bearer, "hspap")) {
            result = 15;
        } else if (TextUtils.equals(bearer, "gsm")) {
            result = 16;
        } else if (TextUtils.equals(bearer, "iwlan")) {
            result = 18;
        } else if (TextUtils.equals(bearer, "scdma")) {
            result = 17;
        } else if (TextUtils.equals(bearer, "dc")) {
            result = 30;
        } else if (TextUtils.equals(bearer, "tdlte")) {
            result = 31;
        } else {
            result = 0;
        }

        return result;
    }

    /**
     * parseDormProfile clears both dormancy lists and parseDormProfile_Rel8 only appends, so the
     * two must run in this order. The others parser is recreated so parsePreferredApn sees the
     * current file.
     */
    private void parse() {
        mCscParser = new CscParser(CscParser.getCustomerPath());
        parseNwkInfo();
        parseProfile();
        parseProfileHandle();
        parseDormProfile();
        parseDormProfile_Rel8();

        mCscOtherParser = new CscParser(CscParser.getOthersPath());
        parsePreferredApn();
    }

    // NETWORKNAME, MCCMNC, SubsetCode, SPCode, SPName
    private int parseNwkInfo() {
        int result = -1;
        Node node = null;
        NodeList nodeList = null;

        Log.d(LOG_TAG, "parseNwkInfo");

        // The customer parser is created again here even though parse has just done so.
        mCscParser = new CscParser(CscParser.getCustomerPath());

        node = mCscParser.search("GeneralInfo");

        if (node != null) {
            nodeList = mCscParser.searchList(node, "NetworkInfo");
            if (nodeList != null) {
                mNwkInfos.clear();
                for (int count = 0; count < nodeList.getLength(); count++) {
                    NwkInfo nwkInfo = new NwkInfo();
                    // search network name
                    Node tempNode = mCscParser.search(nodeList.item(count), "NetworkName");
                    if (tempNode != null) {
                        nwkInfo.nwkname = mCscParser.getValue(tempNode);
                    }
                    // search plmn
                    tempNode = mCscParser.search(nodeList.item(count), "MCCMNC");
                    if (tempNode != null) {
                        nwkInfo.plmn = mCscParser.getValue(tempNode);
                    }
                    // search spcode
                    tempNode = mCscParser.search(nodeList.item(count), "SPCode");
                    if (tempNode != null) {
                        nwkInfo.spcode = mCscParser.getValue(tempNode);
                    }
                    // search subsetcode
                    tempNode = mCscParser.search(nodeList.item(count), "SubsetCode");
                    if (tempNode != null) {
                        nwkInfo.subsetcode = mCscParser.getValue(tempNode);
                    }
                    // search spname
                    tempNode = mCscParser.search(nodeList.item(count), "SPName");
                    if (tempNode != null) {
                        nwkInfo.spname = mCscParser.getValue(tempNode);
                    }

                    Log.e(LOG_TAG, "[NwkInfo]"
                            + " [nwkname : " + nwkInfo.nwkname + "]"
                            + " [plmn : " + nwkInfo.plmn + "]"
                            + " [subsetcode : " + nwkInfo.subsetcode + "]"
                            + " [spcode : " + nwkInfo.spcode + "]"
                            + " [spname : " + nwkInfo.spname + "]"
                            );

                    mNwkInfos.add(nwkInfo);
                }
                result = 0;
            }
        }
        return result;
    }

    // PROFNAME, URL, AUTHTYPE, APN, PORT:null or "", PROXY:null or "", USERID, PASSWORD
    private int parseProfile() {
        // return 0 : success, -1 : failure

        int result = -1;
        Node node;
        NodeList nodeList;

        Log.d(LOG_TAG, "parserProfile");

        node = mCscParser.search("Settings.Connections");
        if (node != null) {
            nodeList = mCscParser.searchList(node, "Profile");
            if (nodeList != null) {
                mProfiles.clear();
                for (int count = 0; count < nodeList.getLength(); count++) {
                    Profile profile = new Profile();

                    // search network name
                    Node tempNode = mCscParser.search(nodeList.item(count), "NetworkName");
                    if (tempNode != null) {
                        profile.nwkname = mCscParser.getValue(tempNode);
                    }

                    // search editable
                    tempNode = mCscParser.search(nodeList.item(count), "Editable");
                    if (tempNode != null) {
                        profile.editable = mCscParser.getValue(tempNode);
                    }

                    // search enable status
                    tempNode = mCscParser.search(nodeList.item(count), "EnableStatus");
                    if (tempNode != null) {
                        profile.enableStatus = mCscParser.getValue(tempNode);
                    }
                    // search roaming status
                    tempNode = mCscParser.search(nodeList.item(count), "RoamingEnableStatus");
                    if (tempNode != null) {
                        profile.roamingEnableStatus = mCscParser.getValue(tempNode);
                    }
                    // search IP version
                    tempNode = mCscParser.search(nodeList.item(count), "IpVersion");
                    if (tempNode != null) {
                        profile.ipVersion = mCscParser.getValue(tempNode);
                    }

                    tempNode = mCscParser.search(nodeList.item(count), "RoamingIpVersion");
                    if (tempNode != null) {
                        profile.roamingIpVersion = mCscParser.getValue(tempNode);
                    }

                    // search profile name
                    tempNode = mCscParser.search(nodeList.item(count), "ProfileName");
                    if (tempNode != null) {
                        profile.profName = mCscParser.getValue(tempNode);
                    }
                    // search url
                    tempNode = mCscParser.search(nodeList.item(count), "URL");
                    if (tempNode != null) {
                        profile.url = mCscParser.getValue(tempNode);
                    }
                    // search authtype
                    tempNode = mCscParser.search(nodeList.item(count), "Auth");
                    if (tempNode != null) {
                        profile.authtype = mCscParser.getValue(tempNode);
                    }

                    // search protocol
                    tempNode = mCscParser.search(nodeList.item(count), "Protocol");
                    if (tempNode != null) {
                        profile.protocol = mCscParser.getValue(tempNode);
                    }
                    // search APN
                    tempNode = mCscParser.search(nodeList.item(count), "APN");
                    if (tempNode != null) {
                        profile.apn = mCscParser.getValue(tempNode);
                    }
                    // search MTU
                    tempNode = mCscParser.search(nodeList.item(count), "MTUSize");
                    // MTUSize must hold a decimal integer, because Integer.parseInt throws
                    // NumberFormatException on any other text. A missing tag gives 1500.
                    if (tempNode != null) {
                        profile.mtu = Integer.parseInt(mCscParser.getValue(tempNode));
                    } else {
                        // MTU 1500 is default
                        profile.mtu = 1500;
                    }

                    // search proxy
                    tempNode = mCscParser.search(nodeList.item(count), "Proxy");
                    // Proxy children are read only when a Proxy node exists, so otherwise proxy
                    // and port stay null.
                    if (tempNode != null) {
                        // search proxy enable
                        Node tempNode2 = mCscParser.search(tempNode, "EnableFlag");
                        if (tempNode2 != null) {
                            profile.proxyEnable = mCscParser.getValue(tempNode2);
                        }
                        // search proxy
                        tempNode2 = mCscParser.search(tempNode, "ServAddr");
                        if (tempNode2 != null) {
                            profile.proxy = mCscParser.getValue(tempNode2);
                        }
                        // search proxy port
                        tempNode2 = mCscParser.search(tempNode, "Port");
                        if (tempNode2 != null) {
                            profile.port = mCscParser.getValue(tempNode2);
                        }
                    }

                    // search PSparam
                    tempNode = mCscParser.search(nodeList.item(count), "PSparam");
                    // An APN inside PSparam replaces the top-level APN read above. For example,
                    // APN "a" with PSparam.APN "b" yields "b".
                    if (tempNode != null) {
                        // search APN
                        Node tempNode2 = mCscParser.search(tempNode, "APN");
                        if (tempNode2 != null) {
                            profile.apn = mCscParser.getValue(tempNode2);
                        }
                        // search user
                        tempNode2 = mCscParser.search(tempNode, "UserId");
                        if (tempNode2 != null) {
                            profile.userId = mCscParser.getValue(tempNode2);
                        }
                        // search password
                        tempNode2 = mCscParser.search(tempNode, "Password");
                        if (tempNode2 != null) {
                            profile.passwd = mCscParser.getValue(tempNode2);
                        }
                    }
                    // search bearer
                    tempNode = mCscParser.search(nodeList.item(count), "Bearer");
                    // Stores the numeric radio technology rather than the CSC name; both a missing
                    // tag and an unknown name give 0.
                    if (tempNode != null) {
                        profile.bearer = convertBearer(mCscParser.getValue(tempNode));
                    } else {
                        profile.bearer = 0;
                    }

                    mProfiles.add(profile);
                }
                result = 0;
            }
        }

        return result;
    }

    /**
     * Each FastDormancy node becomes one DormancyProfile, placed in the Rel8 list when Version
     * equals "rel8" (any case) and in the pre-Rel8 list otherwise. Both lists are cleared first,
     * which parseDormProfile_Rel8 relies on.
     */
    private int parseDormProfile() {
        int result = -1;
        Node node;
        NodeList nodeList;
        Log.d(LOG_TAG, "parseDormProfile");
        node = mCscParser.search("Settings.Main.Network");
        if (node == null) {
            Log.e(LOG_TAG, "no node");
        } else {
            nodeList = mCscParser.searchList(node, "FastDormancy");
            if (nodeList == null) {
                Log.e(LOG_TAG, "no nodelist");
            } else {
                mDormProfiles.clear();
                mDormProfiles_Rel8.clear();
                for (int count = 0; count < nodeList.getLength(); count++) {
                    DormancyProfile dormProfile = new DormancyProfile();

                    // search network name
                    Node tempNode = mCscParser.search(nodeList.item(count), "NetworkName");
                    if (tempNode != null) {
                        dormProfile.nwkname = mCscParser.getValue(tempNode);
                    }

                    // <FastDormancyEnableStatus><![CDATA[]]></FastDormancyEnableStatus> <!-- on, off -->
                    tempNode = mCscParser.search(nodeList.item(count), "FastDormancyEnableStatus");
                    if (tempNode != null) {
                        dormProfile.enable = mCscParser.getValue(tempNode);
                    }

                    // <TimeoutValue>3</TimeoutValue> <!-- Integer Value, Default = 5 -->
                    tempNode = mCscParser.search(nodeList.item(count), "TimeoutValue");
                    // Without a TimeoutValue, the timeout becomes "0" when enable is "off" and "5"
                    // otherwise. The "5" also applies when enable is missing or empty.
                    if (tempNode != null) {
                        dormProfile.timeout = mCscParser.getValue(tempNode);
                    } else {
                        if (!TextUtils.isEmpty(dormProfile.enable) && dormProfile.enable.equals("off")) {
                            dormProfile.timeout = "0";
                        } else {
                            dormProfile.timeout = "5";
                        }
                    }

                    // <LCDStatus>off</LCDStatus> <!-- on, off-->
                    tempNode = mCscParser.search(nodeList.item(count), "LCDStatus");
                    if (tempNode != null) {
                        dormProfile.lcdStatus = mCscParser.getValue(tempNode);
                    }

                    // <Version><![CDATA[]]></Version> <!-- pre-rel8, rel8 -->
                    tempNode = mCscParser.search(nodeList.item(count), "Version");
                    String FDversion = null;
                    if (tempNode != null) {
                        FDversion = mCscParser.getValue(tempNode);
                    }
                    if ("rel8".equalsIgnoreCase(FDversion)) {
                        mDormProfiles_Rel8.add(dormProfile);
                    } else {
                        mDormProfiles.add(dormProfile);
                    }
                }
                result = 0;
            }
        }
        return result;
    }

    /**
     * Same field rules as parseDormProfile for FastDormancyRel8 nodes, all appended to
     * mDormProfiles_Rel8. This method never clears the list, because parseDormProfile has already
     * done so.
     */
    private int parseDormProfile_Rel8() {
        int result = -1;
        Node node;
        NodeList nodeList;
        Log.d(LOG_TAG, "parseDormProfile_Rel8");
        node = mCscParser.search("Settings.Main.Network");
        if (node == null) {
            Log.e(LOG_TAG, "no node");
        } else {
            nodeList = mCscParser.searchList(node, "FastDormancyRel8");
            if (nodeList == null) {
                Log.e(LOG_TAG, "no nodelist");
            } else {
                for (int count = 0; count < nodeList.getLength(); count++) {
                    DormancyProfile dormProfile = new DormancyProfile();

                    // search network name
                    Node tempNode = mCscParser.search(nodeList.item(count), "NetworkName");
                    if (tempNode != null) {
                        dormProfile.nwkname = mCscParser.getValue(tempNode);
                    }

                    // <FastDormancyEnableStatus><![CDATA[]]></FastDormancyEnableStatus> <!-- on, off -->
                    tempNode = mCscParser.search(nodeList.item(count), "FastDormancyEnableStatus");
                    if (tempNode != null) {
                        dormProfile.enable = mCscParser.getValue(tempNode);
                    }

                    // <TimeoutValue>3</TimeoutValue> <!-- Integer Value, Default = 5 -->
                    tempNode = mCscParser.search(nodeList.item(count), "TimeoutValue");
                    if (tempNode != null) {
                        dormProfile.timeout = mCscParser.getValue(tempNode);
                    } else {
                        if (!TextUtils.isEmpty(dormProfile.enable) && dormProfile.enable.equals("off")) {
                            dormProfile.timeout = "0";
                        } else {
                            dormProfile.timeout = "5";
                        }
                    }

                    // <LCDStatus>off</LCDStatus> <!-- on, off-->
                    tempNode = mCscParser.search(nodeList.item(count), "LCDStatus");
                    if (tempNode != null) {
                        dormProfile.lcdStatus = mCscParser.getValue(tempNode);
                    }

                    mDormProfiles_Rel8.add(dormProfile);
                }
                result = 0;
            }
        }
        return result;
    }

    /**
     * Each ProfileHandle names, for one network, which profile serves each service. Only profile
     * names are stored here; addProfileToCarriers compares them with Profile.profName.
     */
    private int parseProfileHandle() {
        int result = -1;
        Node node;
        NodeList nodeList;

        Log.d(LOG_TAG, "parserProfileHandle");

        node = mCscParser.search("Settings.Connections");
        if (node != null) {
            nodeList = mCscParser.searchList(node, "ProfileHandle");
            if (nodeList != null) {
                mProfileHandles.clear();
                Log.d(LOG_TAG, "the number of mProfileHandles = " + nodeList.getLength());
                for (int count = 0; count < nodeList.getLength(); count++) {
                    ProfileHandle profHandle = new ProfileHandle();
                    // search network name
                    Node tempNode = mCscParser.search(nodeList.item(count), "NetworkName");
                    if (tempNode != null) {
                        profHandle.nwkname = mCscParser.getValue(tempNode);
                    }

                    // search Profile browser
                    tempNode = mCscParser.search(nodeList.item(count), "ProfBrowser");
                    if (tempNode != null) {
                        profHandle.profBrowser = mCscParser.getValue(tempNode);
                    }
                    // search profile MMS
                    tempNode = mCscParser.search(nodeList.item(count), "ProfMMS");
                    if (tempNode != null) {
                        profHandle.profMms = mCscParser.getValue(tempNode);
                    }
                    // search profile Email
                    tempNode = mCscParser.search(nodeList.item(count), "ProfEmail");
                    if (tempNode != null) {
                        profHandle.profEmail = mCscParser.getValue(tempNode);
                    }
                    // search profile IM
                    tempNode = mCscParser.search(nodeList.item(count), "ProfIM");
                    if (tempNode != null) {
                        profHandle.profIm = mCscParser.getValue(tempNode);
                    }
                    // search profile streaming
                    tempNode = mCscParser.search(nodeList.item(count), "ProfStreaming");
                    if (tempNode != null) {
                        profHandle.profStream = mCscParser.getValue(tempNode);
                    }
                    // search profile Tethering
                    tempNode = mCscParser.search(nodeList.item(count), "ProfIntSharing");
                    if (tempNode != null) {
                        profHandle.profDun = mCscParser.getValue(tempNode);
                    }
                    // search profile AGPS
                    tempNode = mCscParser.search(nodeList.item(count), "ProfAGPS");
                    if (tempNode != null) {
                        profHandle.profSupl = mCscParser.getValue(tempNode);
                    }
                    // search profile ActiveSync
                    tempNode = mCscParser.search(nodeList.item(count), "ProfActiveSync");
                    if (tempNode != null) {
                        profHandle.profActiveSync = mCscParser.getValue(tempNode);
                    }

                    // search profile CBS
                    tempNode = mCscParser.search(nodeList.item(count), "ProfCBS");
                    if (tempNode != null) {
                        profHandle.profCbs = mCscParser.getValue(tempNode);
                    }
                    // search profile FOTA
                    tempNode = mCscParser.search(nodeList.item(count), "ProfFOTA");
                    if (tempNode != null) {
                        profHandle.profFota = mCscParser.getValue(tempNode);
                    }
                    // search profile IMS
                    tempNode = mCscParser.search(nodeList.item(count), "ProfIMS");
                    if (tempNode != null) {

                        profHandle.profIms = mCscParser.getValue(tempNode);
                    }
                    // search profile XCAP
                    tempNode = mCscParser.search(nodeList.item(count), "ProfXCAP");
                    if (tempNode != null) {
                        profHandle.profXcap = mCscParser.getValue(tempNode);
                    }
                    // search profile Sync DM
                    tempNode = mCscParser.search(nodeList.item(count), "ProfSyncDM");
                    if (tempNode != null) {
                        profHandle.profSyncDM = mCscParser.getValue(tempNode);
                    }
                    // search profile WAP
                    tempNode = mCscParser.search(nodeList.item(count), "ProfWap");
                    if (tempNode != null) {
                        profHandle.profWap = mCscParser.getValue(tempNode);
                    }
                    // search profile EPDG
                    tempNode = mCscParser.search(nodeList.item(count), "ProfEpdg");
                    if (tempNode != null) {
                        profHandle.profEpdg = mCscParser.getValue(tempNode);
                    }

                    mProfileHandles.add(profHandle);
                }
                result = 0;
            }
        }
        return result;
    }

    /**
     * Reads the default APN profile name from the others file into mPreferredApnName. Returns 0
     * when found and -1 when the parser or the node is missing, leaving the field unchanged in
     * that case.
     */
    private int parsePreferredApn() {
        int result = -1;
        Node node;
        Log.e(LOG_TAG, "parsePreferredApn");

        if (mCscOtherParser == null) {
            Log.e(LOG_TAG, "no othersparser in preferred apn");
        } else {
            node = mCscOtherParser.search("DefaultApn.ProfileName");
            if (node == null) {
                Log.e(LOG_TAG, "no node");
            } else {
                mPreferredApnName = mCscOtherParser.getValue(node);
                Log.e(LOG_TAG, "mPreferredApnName: " + mPreferredApnName);
                result = 0;
            }
        }
        return result;
    }

    /**
     * Action 0 collects one row per NetworkInfo entry and bulk-inserts them. Action 1 checks each
     * entry against the table and logs every field through CscVerifierLog. Any other action value
     * does nothing and returns true. The result is false if any check fails, if the insert count
     * differs, or if a SQLiteException occurs.
     */
    private boolean doActionNwkInfoTable(int action) {
        boolean result = true;
        boolean temp_result;
        ArrayList<ContentValues> list = new ArrayList<ContentValues>();

        for (NwkInfo nwkInfo : mNwkInfos) {
            // Dormancy defaults to "on" and takes the enable value of a matching pre-Rel8 profile.
            // The loop does not break, so the last matching profile with a non-empty value wins.
            // For example, matches "off" then "on" give "on".
            String dormancy = "on";

            for (DormancyProfile dormProfile : mDormProfiles) {
                if (!TextUtils.isEmpty(nwkInfo.nwkname)
                        && !TextUtils.isEmpty(dormProfile.nwkname)
                        && nwkInfo.nwkname.equals(dormProfile.nwkname)) {
                    if (!TextUtils.isEmpty(dormProfile.enable)) {
                        dormancy = dormProfile.enable;
                    }
                }
            }

            if (action == 0) {
                // collect rows for the bulk insert below
                list.add(insertNwkInfoTable(nwkInfo.plmn, nwkInfo.nwkname, dormancy,
                        getMTUsize(nwkInfo.nwkname),
                        nwkInfo.subsetcode, nwkInfo.spcode, nwkInfo.spname));

            } else if (action == 1) {
                // validate nwkinfo database with csc entry
                temp_result = validateNwkInfoTable(nwkInfo.plmn, nwkInfo.nwkname, dormancy, getMTUsize(nwkInfo.nwkname),
                        nwkInfo.subsetcode, nwkInfo.spcode, nwkInfo.spname);
                CscVerifierLog.log(temp_result, "GeneralInfo.NetworkInfo.MCCMNC", nwkInfo.plmn, null);
                CscVerifierLog.log(temp_result, "GeneralInfo.NetworkInfo.NetworkName", nwkInfo.nwkname, null);
                CscVerifierLog.log(temp_result, "GeneralInfo.NetworkInfo.SubsetCode", nwkInfo.subsetcode, null);
                CscVerifierLog.log(temp_result, "GeneralInfo.NetworkInfo.SPCode", nwkInfo.spcode, null);
                CscVerifierLog.log(temp_result, "GeneralInfo.NetworkInfo.SPName", nwkInfo.spname, null);
                CscVerifierLog.log(temp_result, "Settings.Main.Network.FastDormancy.FastDormancyEnableStatus",
                            dormancy, null);
                if (temp_result == false) {
                    result = temp_result;
                }
            }
        }

        if (action == 0) {
            try {
                int count = mResolver.bulkInsert(URI_NWKINFO, list.toArray(new ContentValues[list.size()]));
                // bulkInsert returns the number of rows inserted; any shortfall is reported as
                // failure without retrying.
                if (count != list.size()) {
                    Log.e(LOG_TAG, "All data(URI_NWKINFO) is not inserted.");
                    result = false;
                }
            } catch (SQLiteException e) {
                Log.e(LOG_TAG, "Exception caught during inserting network info: " + e);
                result = false;
            }
        }
        return result;
    }

    /**
     * Returns the MTU of the first carrier whose network name equals nwkname, or 1500 when there
     * is none or its MTU is not positive. For example, a first match with mtu 1400 gives 1400 and
     * one with mtu 0 gives 1500. Later carriers of the same network are ignored.
     */
    private int getMTUsize(String nwkname)
    {
        int mtu = 1500;
        for (Carrier carrier : mCarriers) {
            if (!TextUtils.isEmpty(carrier.nwkname) &&
                    carrier.nwkname.equals(nwkname)) {
                if (carrier.mtu > 0) {
                    mtu = carrier.mtu;
                }
                break;
            }
        }
        return mtu;
    }

    /**
     * Builds one nwkinfo row. Null strings become "", so validateNwkInfoTable can match them with
     * the same checkNotSet conversion.
     */
    private ContentValues insertNwkInfoTable(String plmn, String nwkname, String dormancy, int mtu,
            String subsetcode, String spcode, String spname) {

        ContentValues values = new ContentValues();
        values.put("plmn", checkNotSet(plmn));
        values.put("nwkname", checkNotSet(nwkname));
        values.put("dormancy", checkNotSet(dormancy));
        values.put("mtu", mtu);
        values.put("subsetcode", checkNotSet(subsetcode));
        values.put("spcode", checkNotSet(spcode));
        values.put("spname", checkNotSet(spname));
        return values;
    }

    /**
     * Succeeds only when exactly one row matches all seven columns. Both no row and duplicate rows
     * count as a mismatch, so inserting the same network twice would make compare fail. The MTU is
     * compared as its decimal string, for example "1500".
     */
    private boolean validateNwkInfoTable(String plmn, String nwkname, String dormancy, int mtu,
            String subsetcode, String spcode, String spname) {
        String Selection = "plmn" + "=? and "
                + "nwkname" + "=? and "
                + "dormancy" + "=? and "
                + "mtu" + "=? and "
                + "subsetcode" + "=? and "
                + "spcode" + "=? and "
                + "spname" + "=?";
        String[] selectionArgs = {
                checkNotSet(plmn),
                checkNotSet(nwkname),
                checkNotSet(dormancy),
                Integer.toString(mtu),
                checkNotSet(subsetcode),
                checkNotSet(spcode),
                checkNotSet(spname)
        };
        boolean result = true;
        try {
            Cursor cursor = mResolver.query(URI_NWKINFO, null,
                    Selection, selectionArgs, null);
            // A null cursor is treated the same as no match.
            if (cursor == null || cursor.getCount() == 0) {
                if (cursor != null) {
                    cursor.close();
                }
                result = false;
            } else if (cursor.getCount() == 1) {
                cursor.close();
                result = true;
            } else {
                cursor.close();
                result = false;
            }
        } catch (SQLiteException e) {
            Log.e(LOG_TAG, "Exception caught during nwkinfo query(compare): " + e);
            result = false;
        }
        return result;
    }

    /**
     * Computes four timeouts per network. Pre-Rel8 LCD-on and LCD-off both default to "5", and
     * Rel8 ones to "-1". Example: a pre-Rel8 entry with enable "on", lcdStatus "off" and timeout
     * "3" gives lcdonfdtime "5" and lcdofffdtime "3". A row is produced only if some pre-Rel8
     * entry matches the network, so a network with only Rel8 entries gets no row.
     */
    private boolean doActionDormPolicyTable(int action) {
        boolean result = true;
        boolean temp_result;
        ArrayList<ContentValues> list = new ArrayList<ContentValues>();

        for (NwkInfo nwkInfo : mNwkInfos) {
            String lcdonfdtime = "5";
            String lcdofffdtime = "5";
            String lcdonfdtime_Rel8 = "-1";
            String lcdofffdtime_Rel8 = "-1";

            boolean dormpolicyExist = false;

            for (DormancyProfile dormProfile : mDormProfiles) {
                if (!TextUtils.isEmpty(nwkInfo.nwkname) && !TextUtils.isEmpty(dormProfile.nwkname)
                        && nwkInfo.nwkname.equals(dormProfile.nwkname)) {
                    // With enable "on", the timeout goes to the LCD slot named by lcdStatus. A
                    // missing or other lcdStatus leaves both defaults.
                    if (!TextUtils.isEmpty(dormProfile.enable) && "on".equals(dormProfile.enable)) {
                        if (!TextUtils.isEmpty(dormProfile.lcdStatus)
                                && "on".equals(dormProfile.lcdStatus)) {
                            if (!TextUtils.isEmpty(dormProfile.timeout)) {
                                lcdonfdtime = dormProfile.timeout;
                            }
                        } else if (!TextUtils.isEmpty(dormProfile.lcdStatus)
                                && "off".equals(dormProfile.lcdStatus)) {
                            if (!TextUtils.isEmpty(dormProfile.timeout)) {
                                lcdofffdtime = dormProfile.timeout;
                            }
                        }
                    } else if (!TextUtils.isEmpty(dormProfile.enable)
                            && "off".equals(dormProfile.enable)) {
                        if (!TextUtils.isEmpty(dormProfile.lcdStatus)
                                && "on".equals(dormProfile.lcdStatus)) {
                            if (!TextUtils.isEmpty(dormProfile.timeout)) {
                                lcdonfdtime = "0";
                            }
                        } else if (!TextUtils.isEmpty(dormProfile.lcdStatus)
                                && "off".equals(dormProfile.lcdStatus)) {
                            if (!TextUtils.isEmpty(dormProfile.timeout)) {
                                lcdofffdtime = "0";
                            }
                        } else {
                            // disable FastDormancy for lcd on and off
                            lcdonfdtime = "0";
                            lcdofffdtime = "0";
                        }
                    }
                    // Set for any matching network name, even when enable is neither "on" nor
                    // "off" and the defaults stay.
                    dormpolicyExist = true;
                }
            }

            for (DormancyProfile dormProfile : mDormProfiles_Rel8) {
                if (!TextUtils.isEmpty(nwkInfo.nwkname) && !TextUtils.isEmpty(dormProfile.nwkname)
                        && nwkInfo.nwkname.equals(dormProfile.nwkname)) {
                    // Same rules as the pre-Rel8 loop, except that enable "off" without a
                    // recognized lcdStatus leaves both Rel8 slots at "-1".
                    if (!TextUtils.isEmpty(dormProfile.enable) && "on".equals(dormProfile.enable)) {
                        if (!TextUtils.isEmpty(dormProfile.lcdStatus)
                                && "on".equals(dormProfile.lcdStatus)) {
                            if (!TextUtils.isEmpty(dormProfile.timeout)) {
                                lcdonfdtime_Rel8 = dormProfile.timeout;
                            }
                        } else if (!TextUtils.isEmpty(dormProfile.lcdStatus)
                                && "off".equals(dormProfile.lcdStatus)) {
                            if (!TextUtils.isEmpty(dormProfile.timeout)) {
                                lcdofffdtime_Rel8 = dormProfile.timeout;
                            }
                        }
                    } else if (!TextUtils.isEmpty(dormProfile.enable)
                            && "off".equals(dormProfile.enable)) {
                        if (!TextUtils.isEmpty(dormProfile.lcdStatus)
                                && "on".equals(dormProfile.lcdStatus)) {
                            if (!TextUtils.isEmpty(dormProfile.timeout)) {
                                lcdonfdtime_Rel8 = "0";
                            }
                        } else if (!TextUtils.isEmpty(dormProfile.lcdStatus)
                                && "off".equals(dormProfile.lcdStatus)) {
                            if (!TextUtils.isEmpty(dormProfile.timeout)) {
                                lcdofffdtime_Rel8 = "0";
                            }
                        }
                    }
                }
            }

            if (dormpolicyExist) {
                if (action == 0) {
                    // collect rows for the bulk insert below
                    list.add(insertDormPolicyTable(nwkInfo.plmn, nwkInfo.nwkname, lcdonfdtime,
                            lcdofffdtime, lcdonfdtime_Rel8, lcdofffdtime_Rel8));
                } else if (action == 1) {
                    // validate dormpolicy database with csc entry
                    temp_result = validateDormPolicyTable(nwkInfo.plmn, nwkInfo.nwkname,
                            lcdonfdtime, lcdofffdtime, lcdonfdtime_Rel8, lcdofffdtime_Rel8);

                    // The parsed numbers are discarded; a value that is not a number is only
                    // logged and does not change temp_result.
                    try {
                        Integer.parseInt(lcdonfdtime);
                        Integer.parseInt(lcdofffdtime);
                        Integer.parseInt(lcdonfdtime_Rel8);
                        Integer.parseInt(lcdofffdtime_Rel8);
                    } catch (NumberFormatException e) {
                        Log.e(LOG_TAG, "error during parsing fd time for CscVerify. "
                            + "lcdonfdtime="+lcdonfdtime+",lcdofffdtime="+lcdofffdtime+",lcdonfdtime_Rel8="+lcdonfdtime_Rel8
                            + ",lcdofffdtime_Rel8="+lcdofffdtime_Rel8);
                    }

                    // Logs four groups (pre-Rel8 on and off, Rel8 on and off), each with name,
                    // timeout, LCD status and version, all under the one result of the row check.
                    CscVerifierLog.log(temp_result,
                            "Settings.Main.Network.FastDormancy.NetworkName",
                            nwkInfo.nwkname, null);
                    CscVerifierLog.log(temp_result,
                            "Settings.Main.Network.FastDormancy.TimeoutValue",
                            lcdonfdtime, null);
                    CscVerifierLog.log(temp_result,
                            "Settings.Main.Network.FastDormancy.LCDStatus",
                            "on", null);
                    CscVerifierLog.log(temp_result,
                            "Settings.Main.Network.FastDormancy.Version",
                            "pre-rel8", null);

                    CscVerifierLog.log(temp_result,
                            "Settings.Main.Network.FastDormancy.NetworkName",
                            nwkInfo.nwkname, null);
                    CscVerifierLog.log(temp_result,
                            "Settings.Main.Network.FastDormancy.TimeoutValue",
                            lcdofffdtime, null);
                    CscVerifierLog.log(temp_result,
                            "Settings.Main.Network.FastDormancy.LCDStatus",
                            "off", null);
                    CscVerifierLog.log(temp_result,
                            "Settings.Main.Network.FastDormancy.Version",
                            "pre-rel8", null);

                    CscVerifierLog.log(temp_result,
                            "Settings.Main.Network.FastDormancyRel8.NetworkName",
                            nwkInfo.nwkname, null);
                    CscVerifierLog.log(temp_result,
                            "Settings.Main.Network.FastDormancyRel8.TimeoutValue",
                            lcdonfdtime_Rel8, null);
                    CscVerifierLog.log(temp_result,
                            "Settings.Main.Network.FastDormancyRel8.LCDStatus",
                            "on", null);
                    CscVerifierLog.log(temp_result,
                            "Settings.Main.Network.FastDormancyRel8.Version",
                            "rel8", null);

                    CscVerifierLog.log(temp_result,
                            "Settings.Main.Network.FastDormancyRel8.NetworkName",
                            nwkInfo.nwkname, null);
                    CscVerifierLog.log(temp_result,
                            "Settings.Main.Network.FastDormancyRel8.TimeoutValue",
                            lcdofffdtime_Rel8, null);
                    CscVerifierLog.log(temp_result,
                            "Settings.Main.Network.FastDormancyRel8.LCDStatus",
                            "off", null);
                    CscVerifierLog.log(temp_result,
                            "Settings.Main.Network.FastDormancyRel8.Version",
                            "rel8", null);


                    if (temp_result == false) {
                        result = temp_result;
                    }
                }
            }
        }

        if (action == 0) {
            try {
                // The row count compare is the same rule as in doActionNwkInfoTable.
                int count = mResolver.bulkInsert(URI_DORMPOLICY, list.toArray(new ContentValues[list.size()]));
                if (count != list.size()) {
                    Log.e(LOG_TAG, "All data(URI_DORMPOLICY) is not inserted.");
                    result = false;
                }
            } catch (SQLiteException e) {
                Log.e(LOG_TAG, "Exception caught during inserting network info: " + e);
                result = false;
            }
        }
        return result;
    }

    /**
     * Builds one dormancy row with all four timeouts stored as strings.
     */
    private ContentValues insertDormPolicyTable(String plmn, String nwkname, String lcdonfdtime,
            String lcdofffdtime, String lcdonfdtime_Rel8, String lcdofffdtime_Rel8) {

        ContentValues values = new ContentValues();
        values.put("plmn", checkNotSet(plmn));
        values.put("nwkname", checkNotSet(nwkname));
        values.put("lcdonfdtime", checkNotSet(lcdonfdtime));
        values.put("lcdofffdtime", checkNotSet(lcdofffdtime));
        values.put("lcdonfdtime_Rel8", checkNotSet(lcdonfdtime_Rel8));
        values.put("lcdofffdtime_Rel8", checkNotSet(lcdofffdtime_Rel8));
        return values;
    }

    /**
     * Requires exactly one row matching all six columns. Null timeouts would be matched as "0",
     * but the caller always passes non-null strings.
     */
    private boolean validateDormPolicyTable(String plmn, String nwkname, String lcdonfdtime,
            String lcdofffdtime, String lcdonfdtime_Rel8, String lcdofffdtime_Rel8) {
        String Selection = "plmn" + "=? and "
                + "nwkname" + "=? and "
                + "lcdonfdtime" + "=? and "
                + "lcdofffdtime" + "=? and "
                + "lcdonfdtime_Rel8" + "=? and "
                + "lcdofffdtime_Rel8" + "=?";
        String[] selectionArgs = {
                checkNotSet(plmn),
                checkNotSet(nwkname),
                checkNotSetToZero(lcdonfdtime),
                checkNotSetToZero(lcdofffdtime),
                checkNotSetToZero(lcdonfdtime_Rel8),
                checkNotSetToZero(lcdofffdtime_Rel8)
        };
        boolean result = true;
        try {
            Cursor cursor = mResolver.query(URI_DORMPOLICY, null, Selection, selectionArgs, null);
            if (cursor == null || cursor.getCount() == 0) {
                if (cursor != null) {
                    cursor.close();
                }
                result = false;
            } else if (cursor.getCount() == 1) {
                cursor.close();
                result = true;
            } else {
                cursor.close();
                result = false;
            }
        } catch (SQLiteException e) {
            Log.e(LOG_TAG, "Exception caught during nwkinfo query(compare): " + e);
            result = false;
        }
        return result;
    }

    /**
     * Action 0 bulk-inserts one row per merged Carrier. Action 1 checks each carrier and logs its
     * fields. The insert here has no SQLiteException handler, so such an exception reaches the
     * caller of update.
     */
    private boolean doActionCarrierTable(int action) {
        boolean result = true;
        boolean temp_result;
        ArrayList<ContentValues> list = new ArrayList<ContentValues>();

        for (Carrier carrier : mCarriers) {
            if (action == 0) {
                // collect rows for the bulk insert below
                list.add(insertCarrierTable(carrier));
            } else if (action == 1) {
                temp_result = validateCarrierTable(carrier);

                // validate carrier database with csc entry
                CscVerifierLog.log(temp_result, "Settings.Connections.Profile.NetworkName",
                        carrier.nwkname, null);
                CscVerifierLog.log(temp_result, "Settings.Connections.Profile.Editable",
                        Boolean.toString(carrier.editable), null);
                CscVerifierLog.log(temp_result, "Settings.Connections.Profile.EnableStatus",
                        Boolean.toString(carrier.carrierEnabled), null);
                CscVerifierLog.log(temp_result, "Settings.Connections.Profile.ProfileName",
                        carrier.carrier, null);
                CscVerifierLog.log(temp_result, "Settings.Connections.Profile.URL",
                        carrier.homeurl, null);
                CscVerifierLog.log(temp_result, "Settings.Connections.MMS.URL",
                        carrier.mmsc, null);
                CscVerifierLog.log(temp_result, "Settings.Connections.Profile.Auth",
                        Integer.toString(carrier.authType), null);
                CscVerifierLog.log(temp_result, "Settings.Connections.Profile.Protocol",
                        carrier.protocol, null);
                CscVerifierLog.log(temp_result, "Settings.Connections.Profile.Proxy.ServAddr",
                        carrier.proxy, null);
                CscVerifierLog.log(temp_result, "Settings.Connections.Profile.Proxy.Port",
                        carrier.port, null);
                CscVerifierLog.log(temp_result, "Settings.Connections.Profile.MMSProxy.ServAddr",
                        carrier.mmsProxy, null);
                CscVerifierLog.log(temp_result, "Settings.Connections.Profile.MMSProxy.Port",
                        carrier.mmsPort, null);
                CscVerifierLog.log(temp_result, "Settings.Connections.Profile.PSparam.APN",
                        carrier.apn, null);
                CscVerifierLog.log(temp_result, "Settings.Connections.Profile.PSparam.UserId",
                        carrier.user, null);
                CscVerifierLog.log(temp_result, "Settings.Connections.Profile.PSparam.Password",
                        carrier.password, null);
                CscVerifierLog.log(temp_result, "Settings.Connections.Profile.IpVersion",
                        carrier.protocol, null);
                CscVerifierLog.log(temp_result, "Settings.Connections.Profile.RoamingIpVersion",
                        carrier.roamingProtocol, null);
                // Types are logged as the same comma-joined string that is stored in the type
                // column.
                CscVerifierLog.log(temp_result, "Settings.Connections.ProfileHandle",
                        convertType(carrier.types), null);
                CscVerifierLog.log(temp_result, "Settings.Connections.Profile.MTUSize",
                    Integer.toString(carrier.mtu), null);

                if (!temp_result) {
                    result = temp_result;
                }
            }
        }
        if (action == 0) {
            // A count that differs from the list size is reported as failure; the rows already
            // inserted stay.
            int count = mResolver.bulkInsert(URI_CARRIERS, list.toArray(new ContentValues[list.size()]));
            if (count != list.size()) {
                Log.e(LOG_TAG, "All data(URI_CARRIERS) is not inserted.");
                result = false;
            }
        }
        return result;
    }

    /**
     * Rebuilds mCarriers from scratch. Every profile whose network name equals a NetworkInfo name
     * is merged in with that entry's MCCMNC. For sales codes DTM, DCZ, DTR and TMZ, only the first
     * NetworkInfo of each name is used. For other codes, a repeated name merges the same profiles
     * again with the later MCCMNC.
     */
    private void createCarriers() {
        mCarriers.clear();

        String salesCode = SystemProperties.get("ro.csc.sales_code");
        ArrayList<String> nwkInfocheck = new ArrayList<String>();

        for (NwkInfo nwkInfo : mNwkInfos) {

            if ("DTM".equals(salesCode) || "DCZ".equals(salesCode) || "DTR".equals(salesCode)
                    || "TMZ".equals(salesCode)) {
                Log.e(LOG_TAG, "T-Mobile");
                // The name is added to nwkInfocheck even for other sales codes, but only these
                // four codes look it up.
                if (nwkInfocheck.contains(nwkInfo.nwkname))
                    continue;
            }
            nwkInfocheck.add(nwkInfo.nwkname);
            for (Profile profile : mProfiles) {
                if (!TextUtils.isEmpty(profile.nwkname)
                        && !TextUtils.isEmpty(nwkInfo.nwkname)
                        && profile.nwkname.equals(nwkInfo.nwkname)) {
                    addProfileToCarriers(nwkInfo, profile);
                }
            }
        }
    }

    /**
     * Returns true when requestedApnType equals one entry of the comma-separated
     * CscFeature_RIL_ConfigFixedApn, with spaces trimmed. For example, "cbs, xcap" matches "xcap"
     * but not "xcap2". An empty or missing feature string gives false.
     */
    protected boolean IncludeFixedApn(String requestedApnType) {
        String ConfigFixedApn = CscFeature.getInstance().getString(
                "CscFeature_RIL_ConfigFixedApn");

        if (!TextUtils.isEmpty(ConfigFixedApn)) {
            String[] types = ConfigFixedApn.split(",");
            for (int i = 0; i < types.length; i++) {
                if (requestedApnType.equals(types[i].trim())) {
                    return true;
                }
            }
        } else {
            Log.e(LOG_TAG, "IncludeFixedApn : ConfigFixedApn is empty! return..");
        }
        return false;
    }

    /**
     * APN type flags collected for one carrier; convertTypes turns them into type strings, and
     * markCarrierTypes sets them from an existing array.
     */
    private class CarrierTypes {
        public boolean isEnableDefault = false;
        public boolean isEnableMms = false;
        public boolean isEnableSupl = false;
        public boolean isEnableDun = false;
        public boolean isEnableHipri = false;
        public boolean isEnableCbs = false;
        public boolean isEnableFota = false;
        public boolean isEnableIms = false;
        public boolean isEnableXcap = false;
        public boolean isEnableSyncDm = false;
        public boolean isEnableWap = false;
        public boolean isEnableEmail = false;
    }

    /**
     * Merges one profile into mCarriers. It first flags every service whose handle, for the same
     * network, names this profile. Unless merging is off, it then looks for an existing carrier
     * with the same APN, network, MCCMNC, protocols, auth and credentials. A match is removed and
     * re-added at the end with the new values filled in; otherwise a new carrier is added.
     */
    private void addProfileToCarriers(NwkInfo nwkInfo, Profile profile) {
        CarrierTypes carrierTypes = new CarrierTypes();
        boolean profSuplExisted = false;
        String salesCode = SystemProperties.get("ro.csc.sales_code");

        // Scans the handles of every network: one AGPS entry anywhere turns off the rule below
        // that makes the browser profile also serve supl.
        for (ProfileHandle profileHandle : mProfileHandles) {
            if (!TextUtils.isEmpty(profileHandle.profSupl)) {
                profSuplExisted = true;
                break;
            }
        }

        for (ProfileHandle profileHandle : mProfileHandles) {

            // A handle is used only when its network equals the profile's network and the profile
            // has a name, so a profile without ProfileName gets no service flags.
            if (!TextUtils.isEmpty(profile.nwkname)
                    && !TextUtils.isEmpty(profileHandle.nwkname)
                    && profile.nwkname.equals(profileHandle.nwkname)
                    && !TextUtils.isEmpty(profile.profName)) {
                if (profile.profName.equals(profileHandle.profBrowser)) {
                    carrierTypes.isEnableDefault = true;
                    // avoid that default apn is marked as
                    // activation or agms apn
                    if (!profSuplExisted
                            && !TextUtils.equals("ATT activation", profileHandle.profBrowser)
                            && !TextUtils.equals("AGMS Global", profileHandle.profBrowser)
                            && !TextUtils.equals("AGMS NL", profileHandle.profBrowser)) {
                        carrierTypes.isEnableSupl = true;
                    }
                }

                if (profile.profName.equals(profileHandle.profMms)) {
                    carrierTypes.isEnableMms = true;
                }

                if (profile.profName.equals(profileHandle.profDun)) {
                    carrierTypes.isEnableDun = true;
                }

                if (profile.profName.equals(profileHandle.profSupl)) {
                    carrierTypes.isEnableSupl = true;
                }

                if (profile.profName.equals(profileHandle.profActiveSync)) {
                    carrierTypes.isEnableHipri = true;
                }

                if (profile.profName.equals(profileHandle.profCbs)) {
                    carrierTypes.isEnableCbs = true;
                }

                if (profile.profName.equals(profileHandle.profFota)) {
                    carrierTypes.isEnableFota = true;
                }

                if (profile.profName.equals(profileHandle.profIms)) {
                    carrierTypes.isEnableIms = true;
                }

                if (profile.profName.equals(profileHandle.profXcap)) {
                    carrierTypes.isEnableXcap = true;
                }

                if (profile.profName.equals(profileHandle.profEmail)) {
                    carrierTypes.isEnableEmail = true;
                }

                if (profile.profName.equals(profileHandle.profSyncDM)) {
                    carrierTypes.isEnableSyncDm = true;
                }

                if (profile.profName.equals(profileHandle.profWap)) {
                    carrierTypes.isEnableWap = true;
                }
                // An EPDG profile adds mms and xcap only when
                // CscFeature_RIL_ConfigEpdgExtraFunction contains MMSOVERWIFI or XCAPOVERWIFI. The
                // feature string is upper-cased first, so lower-case entries match too.
                if (profile.profName.equals(profileHandle.profEpdg)) {
                    // enable mms,xcap functionality over WiFi
                    if (CscFeature.getInstance().getString("CscFeature_RIL_ConfigEpdgExtraFunction", "")
                            .toUpperCase().contains("MMSOVERWIFI")) {
                        carrierTypes.isEnableMms = true;
                        Log.d(LOG_TAG, "isEnableMms is true");
                    }
                    if (CscFeature.getInstance().getString("CscFeature_RIL_ConfigEpdgExtraFunction", "")
                            .toUpperCase().contains("XCAPOVERWIFI")) {
                        carrierTypes.isEnableXcap = true;
                        Log.d(LOG_TAG, "isEnableXcap is true");
                    }
                }
            }
        }

        boolean isAlreadyExist = false;
        Carrier newCarrier = new Carrier();
        // Sales codes CHN, CHM, CHC and CHU never merge, so every profile becomes its own carrier.
        if ("CHN".equals(salesCode) || "CHM".equals(salesCode) || "CHC".equals(salesCode)
                || "CHU".equals(salesCode)) {
            Log.d(LOG_TAG, "China feature");
        } else {
            if (CscFeature.getInstance().getEnableStatus("CscFeature_RIL_AllowDuplicatedApnName")) {
                //do nothing
            } else {
                for (Carrier carrier : mCarriers) {
                    // With sales code BRI, reaching a carrier whose numeric is 46689 ends the
                    // search without a merge, even when later carriers would match.
                    if ("BRI".equals(salesCode) && "46689".equals(carrier.numeric)) {
                        break;
                    }

                    // xcap profiles are never merged into an existing carrier
                    if ("DTM".equals(salesCode) || "DCZ".equals(salesCode)
                            || "DTR".equals(salesCode) || "TMZ".equals(salesCode)) {
                        if (carrierTypes.isEnableXcap) {
                            Log.e(LOG_TAG, "T-Mobile : xcap!");
                            break;
                        }
                    }

                    // A cbs or xcap profile whose type is listed in CscFeature_RIL_ConfigFixedApn
                    // stays a separate carrier.
                    if (carrierTypes.isEnableCbs && IncludeFixedApn("cbs")) {
                        break;
                    }

                    if (carrierTypes.isEnableXcap && IncludeFixedApn("xcap")) {
                        break;
                    }

                    // All these conditions must hold to merge. Users and passwords count as equal
                    // when both are empty, or when the existing one is non-empty and equal. The
                    // protocols and the auth type are compared after conversion, so "ipv4" and a
                    // missing IpVersion both give "IP".
                    if (!TextUtils.isEmpty(carrier.apn)
                            && carrier.apn.equals(profile.apn)
                            && !TextUtils.isEmpty(carrier.nwkname)
                            && carrier.nwkname.equals(profile.nwkname)
                            && !TextUtils.isEmpty(carrier.numeric)
                            && carrier.numeric.equals(nwkInfo.plmn)
                            && (!TextUtils.isEmpty(carrier.protocol))
                            && carrier.protocol.equals(convertProtocolType(profile.ipVersion))
                            && carrier.roamingProtocol
                                    .equals(convertProtocolType(profile.roamingIpVersion))
                            && carrier.authType == convertAuthType(profile.authtype)
                            && (((TextUtils.isEmpty(carrier.user) && TextUtils
                                    .isEmpty(profile.userId))) ||
                            (!TextUtils.isEmpty(carrier.user)
                            && carrier.user.equals(profile.userId)))
                            && (((TextUtils.isEmpty(carrier.password) && TextUtils
                                    .isEmpty(profile.passwd))) ||
                            (!TextUtils.isEmpty(carrier.password) && carrier.password
                                    .equals(profile
                                     .passwd)))) {
                        newCarrier = carrier;
                        isAlreadyExist = true;
                        break;
                    }
                }
            }
        }

        if (isAlreadyExist) {
            // The match is removed here and added back at the end, so a merged carrier moves to
            // the end of mCarriers.
            mCarriers.remove(newCarrier);
        }

        if (TextUtils.isEmpty(newCarrier.nwkname)) {
            newCarrier.nwkname = profile.nwkname;
        }

        // An existing name is kept, unless this profile is the network's browser profile. For
        // example, merging an MMS profile into the carrier "Internet" keeps the name "Internet".
        if (TextUtils.isEmpty(newCarrier.carrier) || carrierTypes.isEnableDefault) {
            newCarrier.carrier = profile.profName;
        }

        // if this profile name was set as preferred apn, mark it as preferred apn
        if (!TextUtils.isEmpty(newCarrier.carrier) && newCarrier.carrier.equals(mPreferredApnName)) {
           Log.d(LOG_TAG, " mark it as preferred apn " + newCarrier.carrier);
           newCarrier.preferred = true;
        }

        Log.e(LOG_TAG, " [newCarrier.carrier]: " + newCarrier.carrier + "[mPreferredApnName]:" + mPreferredApnName );
        Log.e(LOG_TAG, " [newCarrier.preferred]: " + newCarrier.preferred );

        if (TextUtils.isEmpty(newCarrier.apn)) {
            newCarrier.apn = profile.apn;
        }
        // Auth, protocols and bearer are always taken from the newest profile, while the string
        // fields below are filled only when still empty.
        newCarrier.authType = convertAuthType(profile.authtype);
        newCarrier.protocol = convertProtocolType(profile.ipVersion);
        newCarrier.roamingProtocol = convertProtocolType(profile.roamingIpVersion);
        newCarrier.bearer = profile.bearer;

        if (TextUtils.isEmpty(newCarrier.numeric)) {
            newCarrier.numeric = nwkInfo.plmn;
        }

        if (TextUtils.isEmpty(newCarrier.user)) {
            newCarrier.user = profile.userId;
        }

        if (TextUtils.isEmpty(newCarrier.password)) {
            newCarrier.password = profile.passwd;
        }

        // An MMS profile fills the MMS proxy, port and MMSC from its proxy, port and URL. Any
        // other profile fills the normal proxy, port and home URL instead.
        if (carrierTypes.isEnableMms) {
            if (TextUtils.isEmpty(newCarrier.mmsProxy)) {
                newCarrier.mmsProxy = profile.proxy;
            }

            if (TextUtils.isEmpty(newCarrier.mmsPort)) {
                newCarrier.mmsPort = profile.port;
            }

            if (TextUtils.isEmpty(newCarrier.mmsc)) {
                newCarrier.mmsc = profile.url;
            }
        } else {
            if (TextUtils.isEmpty(newCarrier.proxy)) {
                newCarrier.proxy = profile.proxy;
            }

            if (TextUtils.isEmpty(newCarrier.port)) {
                newCarrier.port = profile.port;
            }

            if (TextUtils.isEmpty(newCarrier.homeurl) && !TextUtils.isEmpty(profile.url)) {
                newCarrier.homeurl = profile.url;
            }
        }

        // The carrier is disabled only for enableStatus "disable", and roaming is enabled only for
        // "enable"; a missing value gives enabled and not roaming.
        if (!TextUtils.isEmpty(profile.enableStatus) && profile.enableStatus.equals("disable")) {
            newCarrier.carrierEnabled = false;
        } else {
            newCarrier.carrierEnabled = true;
        }

        if (!TextUtils.isEmpty(profile.roamingEnableStatus)
                && profile.roamingEnableStatus.equals("enable")) {
            newCarrier.carrierEnabledRoaming = true;
        } else {
            newCarrier.carrierEnabledRoaming = false;
        }

        // Both "disable" and "no" make the carrier read-only; any other value or none leaves it
        // editable.
        if (!TextUtils.isEmpty(profile.editable)
                && (profile.editable.equals("disable") || profile.editable.equals("no"))) {
            newCarrier.editable = false;
        } else {
            newCarrier.editable = true;
        }

        // Types from the merged carrier are added to the new flags, so a merge keeps the union.
        // For example, an existing {default, supl} plus an MMS profile gives default, mms, supl.
        if (newCarrier.types != null) {
            markCarrierTypes(carrierTypes, newCarrier.types);
        }

        // A carrier that would get no type at all becomes "default". This check uses the converted
        // array, so a syncDm-only carrier outside CHM and CHC also becomes "default".
        if (!hasType(convertTypes(carrierTypes))) {
            carrierTypes.isEnableDefault = true;
        }
        newCarrier.types = convertTypes(carrierTypes);

        // The MTU is overwritten on every merge, so the last merged profile's MTU wins.
        newCarrier.mtu = profile.mtu;
        mCarriers.add(newCarrier);
    }

    /**
     * numeric must be non-null and hold at least three characters, because mcc is its first three
     * and mnc the rest. For example, "45005" gives mcc "450" and mnc "05".
     */
    private ContentValues insertCarrierTable(Carrier carrier) {
        ContentValues values = new ContentValues();
        values.put("name", checkNotSet(carrier.carrier));
        values.put("apn", checkNotSet(carrier.apn));
        values.put("proxy", checkNotSet(carrier.proxy));
        values.put("port", checkNotSet(carrier.port));
        values.put("mmsproxy", checkNotSet(carrier.mmsProxy));
        values.put("mmsport", checkNotSet(carrier.mmsPort));
        values.put("user", checkNotSet(carrier.user));
        values.put("password", checkNotSet(carrier.password));
        values.put("mmsc", checkNotSet(carrier.mmsc));
        values.put("mcc", carrier.numeric.substring(0, 3));
        values.put("mnc", carrier.numeric.substring(3));
        values.put("numeric", checkNotSet(carrier.numeric));
        values.put("authtype", carrier.authType);
        values.put("protocol", carrier.protocol);
        values.put("roaming_protocol", carrier.roamingProtocol);
        values.put("type", convertType(carrier.types));
        values.put("carrier_enabled", carrier.carrierEnabled);
        values.put("carrier_enabled_roaming", carrier.carrierEnabledRoaming);
        values.put("bearer", carrier.bearer);
        values.put("homeurl", checkNotSet(carrier.homeurl));
        values.put("nwkname", checkNotSet(carrier.nwkname));
        values.put("preferred", carrier.preferred);
        values.put("editable", carrier.editable);

        // LSM related add
        String serverInfo = CscFeature.getInstance().getString("CscFeature_RIL_ConfigApnServerInfo");
        if (!TextUtils.isEmpty(serverInfo)) {
            String str[] = serverInfo.split(",");
            String apn = "";
            String server = "";
            if (str.length == 2) {
                apn = str[0].trim();
                server = str[1].trim();
                Log.e(LOG_TAG, "LSM : "
                        + "apn = " + apn
                        + " server = " + server
                        + " carrier.apn = " + checkNotSet(carrier.apn));
            }
            if (apn.equals(checkNotSet(carrier.apn))) {
                values.put("server", server);
            }
        }
        return values;
    }

    /**
     * Unlike the other validators, this accepts one or more matching rows, because a carrier row
     * may legally appear more than once. Editable, enabled, bearer, MTU and home URL are not part
     * of the match. A null cursor or no row gives false.
     */
    private boolean validateCarrierTable(Carrier carrier) {
        String Selection = "name" + "=? and "
                + "numeric" + "=? and "
                + "apn" + "=? and "
                + "user" + "=? and "
                + "password" + "=? and "
                + "proxy" + "=? and "
                + "port" + "=? and "
                + "mmsproxy" + "=? and "
                + "mmsport" + "=? and "
                + "mmsc" + "=? and "
                + "type" + "=? and "
                + "authtype" + "=? and "
                + "protocol" + "=? and "
                + "roaming_protocol" + "=? and "
                + "nwkname" + "=?";
        String[] selectionArgs = {
                checkNotSet(carrier.carrier),
                checkNotSet(carrier.numeric),
                checkNotSet(carrier.apn),
                checkNotSet(carrier.user),
                checkNotSet(carrier.password),
                checkNotSet(carrier.proxy),
                checkNotSet(carrier.port),
                checkNotSet(carrier.mmsProxy),
                checkNotSet(carrier.mmsPort),
                checkNotSet(carrier.mmsc),
                convertType(carrier.types),
                Integer.toString(carrier.authType),
                carrier.protocol,
                carrier.roamingProtocol,
                checkNotSet(carrier.nwkname)
        };
        Cursor cursor = mResolver.query(URI_CARRIERS, null, Selection, selectionArgs, null);
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return false;
        } else if (cursor.getCount() >= 1) {
            Log.e(LOG_TAG, "validate same profile count : " + cursor.getCount());
            cursor.close();
            return true;
        } else {
            cursor.close();
            return false;
        }
    }

    /**
     * Reverse of convertTypes. "cmdm" sets the syncDm flag, unknown strings are ignored, and a
     * null argument leaves the flags unchanged.
     */
    void markCarrierTypes(CarrierTypes carrierTypes, String[] types) {
        if (types != null && carrierTypes != null) {
        for (int i = 0; i < types.length; i++) {
            if (types[i].equals("default")) {
                carrierTypes.isEnableDefault = true;
            }
            if (types[i].equals("mms")) {
                carrierTypes.isEnableMms = true;
            }
            if (types[i].equals("supl")) {
                carrierTypes.isEnableSupl = true;
            }
            if (types[i].equals("dun")) {
                carrierTypes.isEnableDun = true;
            }
            if (types[i].equals("hipri")) {
                carrierTypes.isEnableHipri = true;
            }
            if (types[i].equals("cbs")) {
                carrierTypes.isEnableCbs = true;
            }
            if (types[i].equals("fota")) {
                carrierTypes.isEnableFota = true;
            }
            if (types[i].equals("ims")) {
                carrierTypes.isEnableIms = true;
            }
            if (types[i].equals("xcap")) {
                carrierTypes.isEnableXcap = true;
            }
            if (types[i].equals("email")) {
                carrierTypes.isEnableEmail = true;
            }
            if (types[i].equals("cmdm")) {
                carrierTypes.isEnableSyncDm = true;
            }
            if (types[i].equals("wap")) {
                carrierTypes.isEnableWap = true;
            }
        }
        }
    }

    /**
     * Emits the type strings in a fixed order: default, mms, supl, dun, hipri, cbs, fota, ims,
     * xcap, email, cmdm, wap. The same flags therefore always give the same joined string, which
     * validateCarrierTable depends on. The cmdm type is emitted only for sales codes CHM and CHC.
     */
    String[] convertTypes(CarrierTypes carrierTypes) {
        ArrayList<String> typeList = new ArrayList<String>();

        String salesCode = SystemProperties.get("ro.csc.sales_code");

        if (carrierTypes.isEnableDefault) {
            typeList.add("default");
        }
        if (carrierTypes.isEnableMms) {
            typeList.add("mms");
            if("DGG".equals("GG"))
                typeList.add("mms2");
        }

        if (carrierTypes.isEnableSupl) {
            typeList.add("supl");
        }

        if (carrierTypes.isEnableDun) {
            typeList.add("dun");
        }

        if (carrierTypes.isEnableHipri) {
            typeList.add("hipri");
        }

        if (carrierTypes.isEnableCbs) {
            typeList.add("cbs");
        }

        if (carrierTypes.isEnableFota) {
            typeList.add("fota");
        }

        if (carrierTypes.isEnableIms) {
            typeList.add("ims");
        }

        if (carrierTypes.isEnableXcap) {
            typeList.add("xcap");
        }

        if (carrierTypes.isEnableEmail) {
            typeList.add("email");
        }

        if (carrierTypes.isEnableSyncDm) {
            if (("CHM".equals(salesCode) || "CHC".equals(salesCode))) {
                typeList.add("cmdm");
            }
        }

        if (carrierTypes.isEnableWap) {
            typeList.add("wap");
        }

        String[] types = new String[typeList.size()];

        for (int i = 0; i < typeList.size(); i++) {
            types[i] = typeList.get(i);
        }
        return types.clone();
    }

    /**
     * True only for a non-null array with at least one element.
     */
    boolean hasType(String[] types) {
        if (types != null && types.length > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Joins the types with commas and no spaces. For example, {"default","mms"} gives
     * "default,mms", and an empty array gives "". The array must not be null.
     */
    String convertType(String[] types) {
        String type = "";
        for (int i = 0; i < types.length; i++) {
            if (i == 0) {
                type = types[i];
            } else {
                type += ("," + types[i]);
            }
        }
        return type;
    }

    /**
     * Maps the CSC names none, normal, secure and normalorsecure to 0 to 3. null or any other text
     * gives -1, which is then stored as the authtype.
     */
    int convertAuthType(String authtype) {
        int result = -1;

        if (authtype != null) {
            if ("none".equals(authtype)) {
                result = 0;
            } else if ("normal".equals(authtype)) {
                result = 1;
            } else if ("secure".equals(authtype)) {
                result = 2;
            } else if ("normalorsecure".equals(authtype)) {
                result = 3;
            }
        }
        return result;
    }

    /**
     * Maps ipv4, ipv6 and ipv4v6 to IP, IPV6 and IPV4V6. null and any other value give "IP".
     */
    private String convertProtocolType(String protocol) {
        return (protocol == null) ? "IP"
                : (protocol.equals("ipv4") ? "IP"
                        : (protocol.equals("ipv6") ? "IPV6" : (protocol.equals("ipv4v6") ? "IPV4V6"
                                : "IP")));
    }

    /**
     * Turns null into "", so both inserted rows and query arguments store unset values the same
     * way.
     */
    private String checkNotSet(String value) {
        return value == null ? "" : value;
    }

    /**
     * Used only for dormancy timeouts, where an unset value is matched as "0".
     */
    private String checkNotSetToZero(String value) {
        return value == null ? "0" : value;
    }

    /**
     * Raw values of one CSC Profile node. Every string is null when its tag is missing, bearer is
     * already converted, and mtu defaults to 1500.
     */
    private class Profile {
        String nwkname;
        String editable;
        String enableStatus;
        String roamingEnableStatus;
        String ipVersion;
        String roamingIpVersion;
        String profName;
        String apn;
        String authtype;
        String url;
        String proxy;
        String proxyEnable;
        String port;
        String userId;
        String passwd;
        String protocol;
        int bearer;   // NETWORK_TYPE
        int mtu;
    }

    /**
     * Each field holds the name of the profile serving that service on the network nwkname, or
     * null.
     */
    private class ProfileHandle {
        String nwkname;
        String profBrowser;
        String profMms;
        String profIm;
        String profEmail;
        String profStream;
        String profDun;
        String profSupl;
        String profActiveSync;
        String profCbs;
        String profFota;
        String profIms;
        String profXcap;
        String profSyncDM;
        String profWap;
        String profEpdg;
    }

    /**
     * One APN row: numeric is the MCCMNC, types holds the APN type strings, and authType is the
     * converted auth number. server is only filled when the row is read back from a provider
     * cursor.
     */
    private class Carrier {
        String nwkname;
        String carrier;
        String apn;
        boolean editable;
        boolean carrierEnabled;
        boolean carrierEnabledRoaming;
        String protocol;
        String roamingProtocol;
        String user;
        String password;
        String proxy;
        String port;
        String mmsProxy;
        String mmsPort;
        String mmsc;
        String numeric;
        String[] types;
        int authType;
        int bearer;
        int mtu;
        String homeurl;
        String server;
        boolean preferred;
    }

    /**
     * One NetworkInfo entry; plmn is the MCCMNC that becomes the carrier's numeric.
     */
    private class NwkInfo {
        public String plmn;
        public String subsetcode;
        public String spcode;
        public String spname;
        public String nwkname;
    }

    /**
     * One fast-dormancy entry. timeout is a decimal string, defaulted by the parser when the tag
     * is missing.
     */
    private class DormancyProfile {
        String nwkname;
        String enable;
        String timeout;
        String lcdStatus;
    }

    @Override
    public void updateForHomeFOTA(int buildType, boolean isNewCscEdtion) {
        mCscParser = new CscParser(CscParser.getCustomerPath());
        String contryCode = SystemProperties.get("ro.csc.countryiso_code", "");
        int nSimSlotNum     = MultiSimManager.getSimSlotCount();

        if(CscFeature.getInstance().getEnableStatus("CscFeature_Setting_IncludeApn4SwUpdate")
            || "EUR".equals("EUR")) {
            Log.d(LOG_TAG, "Update APN after FOTA");
            CscReceiver.mIsAPNRestore = true;

            // the user APNs of every slot
            mUserApn.clear();
            for(int simSlot = 0; simSlot < nSimSlotNum; simSlot++){
                devideUserApn(simSlot);
            }
            // after parsing devide user apn
            if ("CA".equals(contryCode)) {
                mResolver.delete(URL_RESTOREAPN, null, null);
                return;
            } else {
                update();
            }
        } else {
            Log.d(LOG_TAG, "APN is not updated - CSC feature not enabled");
        }

        // update sets the status to "updated" when it was "updating", so this second update runs
        // only when the branch above did not call update.
        if("updating".equals(SystemProperties.get("persist.radio.cscupdate.status"))) {
            Log.d(LOG_TAG, "CSC_UPDATE_CONNECTION : updating status");
            update();
        }
    }

    /**
     * Looks up the telephony APN whose name is the default profile name and whose numeric is the
     * SIM operator of this slot. It then writes that APN's id to preferapn and returns the number
     * of rows updated. It returns -1 when the default name, the subscription or the unique match
     * is missing.
     */
    private int setDefaultAPN(int currentAvailSimSlot) {
        mCscOtherParser = new CscParser(CscParser.getOthersPath());
        // get Default APN ProfileName
        Node node = mCscOtherParser.search("DefaultApn.ProfileName");

        if (node == null) {
            return -1;
        } else {
            String DefaultProfName = mCscOtherParser.getValue(node);
            Log.i(LOG_TAG, "Default Profile Name: " + DefaultProfName);
            String key = null;
            String numeric = null;
            int[] subIds = SubscriptionManager.getSubId(currentAvailSimSlot);
            if (subIds != null && subIds.length != 0) {
                int phoneId = SubscriptionManager.getPhoneId(subIds[0]);
                numeric = TelephonyManager.getTelephonyProperty(phoneId, "gsm.sim.operator.numeric", "");

                // For sales code CTC, or with CscFeature_RIL_Support75Mode, a card type of 3 or 4
                // with one of the two listed CDMA operator numerics replaces the numeric.
                // devideUserApn applies the same rule.
                if ("CTC".equals(SystemProperties.get("ro.csc.sales_code"))
                        || CscFeature.getInstance().getEnableStatus("CscFeature_RIL_Support75Mode")) {
                    String cardType = TelephonyManager.getTelephonyProperty(phoneId, "ril.ICC_TYPE", "0");
                    String cdmaOperator = TelephonyManager.getDefault().getTelephonyProperty(phoneId, "gsm.sim.cdmaoperator.numeric", "");
                    if ("3".equals(cardType) || "4".equals(cardType)) {
                        if ("46003".equals(cdmaOperator) || "45502".equals(cdmaOperator)) {
                            numeric = cdmaOperator;
                        }
                    }
                }

                String Selection = "name" + "=? and " + "numeric" + "=?";
                String[] selectionArgs = {
                        DefaultProfName,
                        numeric
                };

                Cursor cursor = mResolver.query(Telephony.Carriers.CONTENT_URI, new String[] {
                                                    "_id"
                                            }, Selection, selectionArgs, null);
                String salesCode = SystemProperties.get("ro.csc.sales_code");
                // Sales codes DCM, SBM and KDI only need a non-null cursor. Every other code needs
                // exactly one row with this name and numeric, so two APNs sharing the name make
                // this return -1.
                if("DCM".equals(salesCode) || "SBM".equals(salesCode) || "KDI".equals(salesCode)) {
                    if(cursor == null) {
                        return -1;
                    }
                } else {
                    if (cursor == null || cursor.getCount() != 1) {
                        if (cursor != null) {
                            cursor.close();
                        }
                        return -1;
                    }
                }
                // For these three codes, the id comes from the first row of preferapn_no_update
                // sorted by name, falling back to "1" when that table is empty or the id is
                // negative.
                if("DCM".equals(salesCode) || "SBM".equals(salesCode) || "KDI".equals(salesCode)) {
                    // set preferred apn from preferapn_no_update table
                    Cursor ret = mResolver.query(URL_PREFERRED_NO_UPDATE,
                        new String[] { "_id", "name", "apn"},  null, null, "name" + " ASC");
                    if (ret != null) {
                        Log.d(LOG_TAG, "setDefaultAPN: ret = " + ret + ", getCount = "+ret.getCount());
                    } else {
                        Log.d(LOG_TAG, "setDefaultAPN: ret is null");
                    }

                    if (ret != null && ret.getCount() > 0) {
                        ret.moveToFirst();
                        int id_index = cursor.getColumnIndexOrThrow("_id");

                        // use a key retrieved from preferapn_no_update
                        int pos = ret.getInt(id_index);
                        if (pos > -1) {
                            key = Integer.toString(pos);
                            Log.d(LOG_TAG, "setDefaultAPN: key = " + key);
                        } else {
                            key = "1";
                        }
                    } else {
                        //If preferapn_no_update is not exist, use default value "1"
                        key = "1";
                    }
                    if (ret != null) {
                        ret.close();
                    }
                } else {
                    // The _id of the single matching telephony APN becomes the preferred APN key.
                    cursor.moveToFirst();
                    key = cursor.getString(0);
                }

                Log.i(LOG_TAG, "Default Profile key: " + key);
                ContentValues values = new ContentValues();
                values.put("apn_id", key);
                int r = mResolver.update(Uri.parse("content://telephony/carriers/preferapn"), values, null, null);
                cursor.close();
                return r;
            } else {
                Log.d(LOG_TAG, "setDefaultAPN :: subIds is null");
                return -1;
            }

        }
    }

    /**
     * Builds a Carrier per cursor row. Types are split on commas, so a null or empty type column
     * gives {""}. An empty or non-numeric authtype becomes 0. With checkUserOnly, rows whose
     * edited column holds 0 are skipped. Rows without that column always count as user-edited.
     */
    private ArrayList<Carrier> createCarrierList(Cursor cursor, boolean checkUserOnly) {
        ArrayList<Carrier> result = new ArrayList<Carrier>();
        String type = null;
        String authtype = null;
        int authTypeId = 0;
        boolean user_edited = false;

        if (cursor.moveToFirst()) {
            do {
                Carrier carrier = new Carrier();
                carrier.carrier = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                carrier.apn = cursor.getString(cursor.getColumnIndexOrThrow("apn"));
                carrier.proxy = cursor.getString(cursor.getColumnIndexOrThrow("proxy"));
                carrier.port = cursor.getString(cursor.getColumnIndexOrThrow("port"));
                carrier.server = cursor.getString(cursor.getColumnIndexOrThrow("server"));
                carrier.user = cursor.getString(cursor.getColumnIndexOrThrow("user"));
                carrier.password = cursor.getString(cursor.getColumnIndexOrThrow("password"));
                carrier.mmsc = cursor.getString(cursor.getColumnIndexOrThrow("mmsc"));
                carrier.numeric = cursor.getString(cursor.getColumnIndexOrThrow("numeric"));
                carrier.mmsProxy = cursor.getString(cursor.getColumnIndexOrThrow("mmsproxy"));
                carrier.protocol = cursor.getString(cursor.getColumnIndexOrThrow("protocol"));
                carrier.roamingProtocol = cursor.getString(cursor
                        .getColumnIndexOrThrow("roaming_protocol"));
                carrier.mmsPort = cursor.getString(cursor.getColumnIndexOrThrow("mmsport"));
                carrier.bearer = convertBearer(cursor.getString(cursor
                        .getColumnIndexOrThrow("bearer")));
                authtype = cursor.getString(cursor.getColumnIndexOrThrow("authtype"));

                // nwkname is read only when the cursor has that column, so rows from the telephony
                // provider may leave it null.
                if (cursor.getColumnIndex("nwkname") != -1) {
                    carrier.nwkname = cursor.getString(cursor.getColumnIndexOrThrow("nwkname"));
                }

                try {
                    if (TextUtils.equals("", authtype)) {
                        authTypeId = 0;
                    } else {
                        authTypeId = Integer.parseInt(authtype);
                    }
                } catch (NumberFormatException e) {
                    authTypeId = 0;
                }
                carrier.authType = authTypeId;
                type = cursor.getString(cursor.getColumnIndexOrThrow("type"));
                carrier.types = (type == null ? "" : type).split(",");
                // an APN without the edited column counts as user edited
                user_edited = true;
                int userEditedColumnIdx = cursor.getColumnIndex("edited");
                if (userEditedColumnIdx != -1) {
                    String is_user_edited = cursor.getString(userEditedColumnIdx);
                    // The edited column must hold an integer string; any non-zero value counts as
                    // user-edited.
                    user_edited = (new Integer(is_user_edited).intValue() != 0);
                }
                if (checkUserOnly == true && user_edited == false) {
                    Log.d(LOG_TAG, "don't add to carrier list because " + carrier.apn
                            + " is not user edited APN.");
                } else {
                    result.add(carrier);
                }
            } while (cursor.moveToNext());
        }

        return result;
    }

    /**
     * Returns null on a SQLiteException as well as on a null query result. A returned cursor
     * belongs to the caller, who must close it.
     */
    private Cursor getCarriersFromDB(Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = mResolver.query(uri, null, selection, selectionArgs, null);
        } catch (SQLiteException e) {
            Log.e(LOG_TAG, "Exception caught during nwkinfo query(getCarriersFromDB): " + e);
        }
        return cursor;
    }

    /**
     * Returns null for a null or empty list, which the caller checks before appending. Every
     * carrier needs a numeric of at least three characters for the mcc and mnc split.
     */
    private ArrayList<ContentValues> ConvertFromCarrierToContentValues(
            ArrayList<Carrier> carrier) {
        ArrayList<ContentValues> res = new ArrayList<ContentValues>();

        if (carrier == null || carrier.size() <= 0) {
            Log.d(LOG_TAG, "Carrier is empty!");
            return null;
        }

        for (Carrier c : carrier) {
            ContentValues values = new ContentValues();
            String numeric = c.numeric;

            values.put("name", c.carrier);
            values.put("apn", c.apn);
            values.put("proxy", c.proxy);
            values.put("port", c.port);
            values.put("mmsproxy", c.mmsProxy);
            values.put("mmsport", c.mmsPort);
            values.put("server", c.server);
            values.put("user", c.user);
            values.put("password", c.password);
            values.put("mmsc", c.mmsc);
            values.put("mcc", numeric.substring(0, 3));
            values.put("mnc", numeric.substring(3));
            values.put("numeric", numeric);
            values.put("authtype", c.authType);
            values.put("protocol", c.protocol);
            values.put("roaming_protocol", c.roamingProtocol);
            values.put("type", convertType(c.types));
            values.put("carrier_enabled", c.carrierEnabled);
            values.put("bearer", c.bearer);
            // When the capability ends in "CAN" and the SIM has a gid, the row is tied to it as a
            // gid MVNO, the same condition devideUserApn uses to select rows.
            if (mConfigNetworkTypeCapability != null
                    && mConfigNetworkTypeCapability.endsWith("CAN")) {
                String simSpcode = SystemProperties
                        .get("gsm.sim.operator.gid", "");
                if (!TextUtils.isEmpty(simSpcode)) {
                    values.put("mvno_type", "gid");
                    values.put("mvno_match_data", simSpcode);
                }
            }
            res.add(values);
        }
        return res;
    }

    /**
     * True when both arrays have the same length and each ref entry appears somewhere in comp, so
     * order does not matter. For example, {"default","mms"} matches {"mms","default"}.
     */
    public boolean hasSameTypes(String[] ref, String[] comp) {

        int res = 0;
        if (ref.length != comp.length) {
            return false;
        }
        for (int i = 0; i < ref.length; i++) {
            for (int j = 0; j < comp.length; j++) {
                if (TextUtils.equals(ref[i], comp[j])) {
                    res++;
                    break;
                }
            }
        }
        return (ref.length == res) ? true : false;
    }

    /**
     * Finds the APNs of one SIM slot that differ from every CSC carrier row with the same numeric
     * and appends them to mUserApn. Only user-edited telephony rows count. It also records the
     * currently preferred APN's name and APN. It returns early, adding nothing, when the
     * subscription, either cursor or either list is missing or empty.
     */
    public void devideUserApn(int NPDP_simSlot) {
        int simSlot = NPDP_simSlot;
        int[] subIds = SubscriptionManager.getSubId(simSlot);
        String numeric = null;
        String selection = null;
        String[] selectionArgs = null;
        ArrayList<Carrier> TelephonyApn = new ArrayList<Carrier>();
        ArrayList<Carrier> PrevDefaultApn = new ArrayList<Carrier>();
        ArrayList<Carrier> UserApn = new ArrayList<Carrier>();
        Cursor cTelephony = null;
        Cursor cNwkInfo = null;
        Cursor perferredApnId = null;
        if (subIds != null && subIds.length != 0) {
            int phoneId = SubscriptionManager.getPhoneId(subIds[0]);
            numeric = TelephonyManager.getTelephonyProperty(phoneId, "gsm.sim.operator.numeric", "");

            // for CDMA cards take the CDMA operator numeric instead
            if ("CTC".equals(SystemProperties.get("ro.csc.sales_code"))
                    || CscFeature.getInstance().getEnableStatus("CscFeature_RIL_Support75Mode")) {
                String cardType = TelephonyManager.getTelephonyProperty(phoneId, "ril.ICC_TYPE", "0");
                String cdmaOperator = TelephonyManager.getDefault().getTelephonyProperty(phoneId, "gsm.sim.cdmaoperator.numeric", "");
                if ("3".equals(cardType) || "4".equals(cardType)) {
                    if ("46003".equals(cdmaOperator) || "45502".equals(cdmaOperator)) {
                        numeric = cdmaOperator;
                    }
                }
            }


            Log.d(LOG_TAG, "numeric (property) = " + numeric + ", simSlot = " + simSlot);

            // Without an operator numeric, the MCCMNC comes from the IMSI: the MCC plus as many
            // digits as MccTable gives for its MNC. For example, a result of 2 keeps the first
            // five IMSI digits.
            if (TextUtils.equals(numeric, "") || numeric == null) {

                String imsi = this.mTelephonyManager.createForSubscriptionId(subIds[0]).getSubscriberId();

                if (imsi != null && !TextUtils.isEmpty(imsi)) {
                    int  mncLength = 0;
                    try {
                        mncLength = MccTable.smallestDigitsMccForMnc(Integer.parseInt(imsi.substring(0, 3)));
                    } catch (NumberFormatException e) {
                        Log.e(LOG_TAG, "Invalid IMSI");
                    }

                    if(mncLength > 0) {
                        numeric = imsi.substring(0, 3 + mncLength);
                    } else {
                        numeric = "";
                    }
                }
                else {
                    // no IMSI available, fetch mccmnc from previous preferences
                    SharedPreferences preferences = mContext.getSharedPreferences("simprof.preferences_name", Context.MODE_PRIVATE);
                    if (preferences != null) {
                        numeric = preferences.getString(appendSimslotString("simprof.key.mccmnc", simSlot), "");
                        Log.d(LOG_TAG, "devideUserApn : replace numeric to previous one, mccmnc = " + numeric);
                    } else {
                        numeric = "";
                    }
                }

                Log.d(LOG_TAG, "numeric = " + numeric);
            }

            String numericColumn = "numeric=?";
            selection = numericColumn;
            selectionArgs = new String[] { numeric };
            boolean isGid = false;

            // With gid matching enabled and a SIM gid present, rows for that gid MVNO are tried
            // first. If none exist, the plain numeric selection is used.
            if (mConfigNetworkTypeCapability != null
                    && mConfigNetworkTypeCapability.endsWith("CAN")) {
                String simSpcode = SystemProperties
                        .get("gsm.sim.operator.gid", "");
                if (!TextUtils.isEmpty(simSpcode)) {
                    selection = numericColumn + " and " + "mvno_type=?" + " and "
                            + "mvno_match_data=?";
                    selectionArgs = new String[] { numeric, "gid", simSpcode };
                    cTelephony = getCarriersFromDB(Telephony.Carriers.CONTENT_URI, selection, selectionArgs);
                    if (cTelephony != null && cTelephony.getCount() > 0) {
                        isGid = true;
                    } else {
                        if (cTelephony != null) {
                            cTelephony.close();
                        }
                        selection = numericColumn;
                        selectionArgs = new String[] { numeric };
                    }
                }
            }

            if (!isGid) {
                cTelephony = getCarriersFromDB(Telephony.Carriers.CONTENT_URI, selection, selectionArgs);
            }
            if (cTelephony == null) {
                Log.e(LOG_TAG, "Failed approach to telephony.db, return..");
                return;
            }
            // The CSC carrier table is queried with the same selection, so both lists cover the
            // same numeric.
            cNwkInfo = getCarriersFromDB(URI_CARRIERS, selection, selectionArgs);
            if (cNwkInfo == null) {
                Log.e(LOG_TAG, "Failed approach to nwk_info.db, return..");
                cTelephony.close();
                return;
            }
            // add user editable apn to UserApn
            TelephonyApn = createCarrierList(cTelephony, true);
            PrevDefaultApn = createCarrierList(cNwkInfo, false);

            if (TelephonyApn.size() == 0) {
                Log.d(LOG_TAG, "telephony.db is empty. return..");
                cTelephony.close();
                cNwkInfo.close();
                return;
            }
            if (PrevDefaultApn.size() == 0) {
                Log.d(LOG_TAG, "nwk_info.db is empty. return..");
                cTelephony.close();
                cNwkInfo.close();
                return;
            }

            // check from preferapn_no_update which apn is preferred now
            perferredApnId = mResolver.query(URL_PREFERRED_NO_UPDATE,
                    new String[] { "_id", "name", "apn"},  null, null, "name" + " ASC");
            if (perferredApnId != null && perferredApnId.getCount() > 0) {
                perferredApnId.moveToFirst();
                String pos = perferredApnId.getString(
                        perferredApnId.getColumnIndexOrThrow("_id"));
                Log.d(LOG_TAG, "preferred apn pos = " + pos);
                if (!TextUtils.isEmpty(pos)) {
                    String where = "numeric=?"
                            + " and " + "_id" + "=?";
                    Cursor perferredApn = getCarriersFromDB(Telephony.Carriers.CONTENT_URI, where,
                            new String[] { numeric, pos });
                    if(perferredApn != null && perferredApn.getCount() > 0){
                          perferredApn.moveToFirst();
                          // to be stored as a user preferred profile
                          mPreferredUserApnName = perferredApn.getString(perferredApn.getColumnIndexOrThrow("name"));
                          mPreferredUserApn = perferredApn.getString(perferredApn.getColumnIndexOrThrow("apn"));
                    }
                    Log.d(LOG_TAG, "mPreferredUserApnName = "+mPreferredUserApnName);
                    Log.d(LOG_TAG, "mPreferredUserApn = "+mPreferredUserApn);
                    if(perferredApn != null){
                          perferredApn.close();
                    }
                }
            }

            if (perferredApnId != null) {
                perferredApnId.close();
            }

            // check whether telephony.db is different from nwk_info.db
            for (Carrier telephonyapn : TelephonyApn) {
                boolean matched = false;
                for (Carrier defaultapn : PrevDefaultApn) {
                    // Each comparison overwrites nwkname with the current CSC row's value. An
                    // unmatched APN therefore ends up with the network name of the last CSC row.
                    // Every candidate is also marked enabled.
                    telephonyapn.nwkname = defaultapn.nwkname;
                    telephonyapn.carrierEnabled = true;
                    // Name, APN, proxy, port, credentials, MMS fields, numeric, types (in any
                    // order), protocols and auth must all equal one CSC row for the APN to count
                    // as a default. A difference in any one of them makes it a user APN.
                    if (TextUtils.equals(telephonyapn.carrier, defaultapn.carrier)
                            && TextUtils.equals(telephonyapn.apn, defaultapn.apn)
                            && TextUtils.equals(telephonyapn.proxy, defaultapn.proxy)
                            && TextUtils.equals(telephonyapn.port, defaultapn.port)
                            && TextUtils.equals(telephonyapn.user, defaultapn.user)
                            && TextUtils.equals(telephonyapn.password, defaultapn.password)
                            && TextUtils.equals(telephonyapn.mmsc, defaultapn.mmsc)
                            && TextUtils.equals(telephonyapn.numeric, defaultapn.numeric)
                            && TextUtils.equals(telephonyapn.mmsProxy, defaultapn.mmsProxy)
                            && hasSameTypes(telephonyapn.types, defaultapn.types)
                            && TextUtils.equals(telephonyapn.protocol, defaultapn.protocol)
                            && TextUtils.equals(telephonyapn.roamingProtocol, defaultapn.roamingProtocol)
                            && telephonyapn.authType == defaultapn.authType) {
                        Log.d(LOG_TAG, "Found PrevDefaultAPN = " + telephonyapn.apn);
                        matched = true;
                        break;
                    }
                }
                if (!matched) {
                    Log.d(LOG_TAG, "added to uUserCarriers = " + telephonyapn.apn);
                    UserApn.add(telephonyapn);
                }
            }
            // make ContentValues List for usage of Bulk Insert
            ArrayList<ContentValues> slotUserApn = ConvertFromCarrierToContentValues(UserApn);
            if (slotUserApn != null) {
                mUserApn.addAll(slotUserApn);
            }
            cTelephony.close();
            cNwkInfo.close();
        } else {
            Log.d(LOG_TAG, "devideUserApn :: subIds is null");
        }
    }

    /**
     * Slot 0 keeps the key unchanged and other slots get "_" plus the slot number. For example,
     * slot 1 turns "simprof.key.mccmnc" into "simprof.key.mccmnc_1".
     */
    public String appendSimslotString(String str, int simSlot)
    {
        String convertedString = str;
        if (simSlot != 0) {
            convertedString = str + "_" + simSlot;
        }
        return convertedString;
    }
}
