/*
 * Reads the WB-AMR codec settings from the customer XML and turns them into two forms: a text
 * string written to a file under /data/misc/radio, and an integer mode stored in the system
 * setting "wbamr_mode". update, updateForHomeFOTA and compare all begin by calling
 * loadNetworkInfoWithWbAmr, which fills the shared fields mStrWbAmrNetwork and mWbAmrEnable; when
 * it fails they fall back to the constructor's defaults. The string is "defaultON", "defaultOFF",
 * or a run of MCCMNC values, each followed by "#", for networks switched off. compare reloads the
 * XML and checks the stored setting and then the file content against it.
 */
package com.samsung.sec.android.application.csc;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import com.samsung.android.sec_platform_library.FactoryPhone;
import com.sec.android.app.CscFeature;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Set;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CscWbAmr extends CscTgBase {    
    /**
     * One entry per NetworkInfo node under GeneralInfo. mWbAmrCodec is set to 0 or 1 only when a
     * WbAmr entry names this network.
     */
    private static class NwkInfo {
        String mName;
        String mMccMnc;
        int mWbAmrCodec;
    }

    private final String DATA_RADIO_AMR_PATH = "/data/misc/radio/wbamr";
    private final String DATA_RADIO_AMR_TEMP = "/data/misc/radio/wbamr";

    private final String DEFAULT_OFF = "defaultOFF";
    private final String DEFAULT_ON = "defaultON";
    /**
     * These start as off and 0, but the constructor always replaces them with "defaultON" and 1,
     * possibly with 0x02 OR'ed in.
     */
    private String DEFAULT_VALUE = DEFAULT_OFF;
    private int DEFAULT_VALUE_INTEGER = 0;

    /**
     * Rebuilt on every load, sized to the NetworkInfo count, and matched against WbAmr entries by
     * NetworkName.
     */
    private NwkInfo[] mNwkInfoWithWbAmr;

    private Context mContext;

    private String mStrWbAmrNetwork = "";
    /**
     * True once the WbAmrCodec tag is found in the customer XML; compare logs its pass lines only
     * when this is set.
     */
    private boolean mbWbAmrTagExist = false;
    private int mWbAmrEnable = DEFAULT_VALUE_INTEGER;

    private ContentResolver mResolver;
    private FactoryPhone mPhone = null; 
    

    public CscWbAmr(Context context) {
        mContext = context;
        mStrWbAmrNetwork = "";

        DEFAULT_VALUE = DEFAULT_ON;
        DEFAULT_VALUE_INTEGER = 1;

        // When the feature string equals "2G", bit 0x02 is added, so the default integer becomes 3
        // instead of 1.
        if(("2G").equals(CscFeature.getInstance().getString("CscFeature_RIL_ConfigWbamr")))
        {
            DEFAULT_VALUE_INTEGER = DEFAULT_VALUE_INTEGER | 0x02;
        }

        mPhone = new FactoryPhone(mContext);

        // Gives setSettings a defined value even before any load has run.
        mWbAmrEnable = DEFAULT_VALUE_INTEGER;
        mResolver = context.getContentResolver();
    }

    @Override
    public void update() {
        // A negative result means the tag or a required node was missing, so both fields take the
        // defaults.
        if (loadNetworkInfoWithWbAmr() < 0) {
            mStrWbAmrNetwork = DEFAULT_VALUE;
            mWbAmrEnable = DEFAULT_VALUE_INTEGER;
        }

        // The file gets the string form and setSettings gets the integer form of the same load.
        makeWbAmrConfigFile();

        setSettings();
    }

    /**
     * Ignores both arguments and does exactly what update does.
     */
    @Override
    public void updateForHomeFOTA(int homeFOTAPriority, boolean isConfigUpdated)
    {
        if (loadNetworkInfoWithWbAmr() < 0) {
            mStrWbAmrNetwork = DEFAULT_VALUE;
            mWbAmrEnable = DEFAULT_VALUE_INTEGER;
        }

        makeWbAmrConfigFile();

        setSettings();
    }

    @Override
    public String compare() {
        String errTitle = "";
        String strResult = "";

        if (loadNetworkInfoWithWbAmr() < 0) {
            mStrWbAmrNetwork = DEFAULT_VALUE;
            mWbAmrEnable = DEFAULT_VALUE_INTEGER;
        }
        
        // The system setting is checked first. On a mismatch the file is never read and the result
        // is "WbAmr_WBAMR_SETTINGS".
        if (getSettings() == mWbAmrEnable) {
            File BACKUP_FILE = new File(DATA_RADIO_AMR_PATH);
           
            // File.length() returns 0 for a missing file as well as an empty one; both are
            // reported as a WbAmrCodec failure with strResult still "".
            int bytes = (int) BACKUP_FILE.length();
            if (bytes == 0) {
                errTitle = "WbAmrCodec";
                CscVerifierLog.fail("Settings.Main.Network.WbAmr." + errTitle,
                        mStrWbAmrNetwork, strResult);

                CscCompareResetverifyLog.addFailLogLine("CscWbAmr" + errTitle);
                strResult = "WbAmr_" + errTitle;
                return strResult;
            }
            
            FileInputStream fis = null;

            try {
                fis = new FileInputStream(BACKUP_FILE);
                byte[] amrWbFileData = new byte[bytes];
                // A single read into a buffer of the file's length. If nothing is read, strResult
                // stays "" and the comparison below fails.
                int iRead = fis.read(amrWbFileData);
                if (iRead > 0) {
                    // Decodes with the platform default charset, the same one getBytes uses in
                    // makeWbAmrConfigFile.
                    strResult = new String(amrWbFileData);
                }

            } catch (FileNotFoundException e) {
                System.err.println("FileNotFoundException");
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            Log.i("CscWbAmr", "xml = " + mStrWbAmrNetwork + " / data = " + strResult);
            // Example: the XML has a "default" entry set to on, giving "defaultON"; if the file
            // also holds "defaultON", the result is "NOERROR".
            if (strResult.equals(mStrWbAmrNetwork)) {
                strResult = "NOERROR";
                
                if (mbWbAmrTagExist) {
                    errTitle = "NetworkName";
                    CscVerifierLog.pass("Settings.Main.Network.WbAmr." + errTitle,
                            mStrWbAmrNetwork);
                    errTitle = "WbAmrCodec";
                    CscVerifierLog.pass("Settings.Main.Network.WbAmr." + errTitle,
                            mStrWbAmrNetwork);
                }
                
            } else {
                // A mismatch logs failures for both NetworkName and WbAmrCodec and returns
                // "WbAmr_WbAmrCodec".
                errTitle = "NetworkName";
                CscVerifierLog.fail("Settings.Main.Network.WbAmr." + errTitle,
                        mStrWbAmrNetwork, strResult);
                errTitle  = "WbAmrCodec";                    
                CscVerifierLog.fail("Settings.Main.Network.WbAmr." + errTitle,
                        mStrWbAmrNetwork, strResult);

                CscCompareResetverifyLog.addFailLogLine("CscWbAmr" + errTitle);
                strResult = "WbAmr_" + errTitle;
            }
        } else {
            errTitle = "WBAMR_SETTINGS";
            CscVerifierLog.fail("Settings.Main.Network.WbAmr.WbAmrCodec",
                    mStrWbAmrNetwork, strResult);

            CscCompareResetverifyLog.addFailLogLine("CscWbAmr" + errTitle);
            strResult = "WbAmr_" + errTitle;
        }

        return strResult;
    }

    @Override
    public void addUnusedItem(Set<String> tgList) {
        // Adds the AutoWbAmr tag to the caller's set of unused tags.
        tgList.add("Settings.Main.Network.AutoWbAmr");
    }

    /**
     * Returns 0 once the WbAmr entries under Settings.Main.Network have been walked, and -1 when
     * the tag, GeneralInfo, NetworkInfo, Settings.Main.Network or the WbAmr list is missing.
     * Network names and MCCMNC values come from GeneralInfo first, because WbAmr entries refer to
     * networks only by name.
     */
    private int loadNetworkInfoWithWbAmr() {
        // Reset so that MCCMNC values appended by an earlier call do not pile up.
        mStrWbAmrNetwork = "";

        CscParser parser = new CscParser(CscParser.getCustomerPath());

        String resTag = "Settings.Main.Network.WbAmr.WbAmrCodec";
        String nodeTag;
        Node node, subNode;

        String strNetworkname;
        String strWbAmrCodec;

        NodeList nodeList;

        // Only the tag's presence is checked here; its value is read per entry further down.
        if (parser.get(resTag) == null) {
            mbWbAmrTagExist = false;
            Log.i("CscWbAmr", "Can't parse " + resTag);
            return -1;
        } else {
            mbWbAmrTagExist = true;
            nodeTag = "GeneralInfo";
            node = parser.search(nodeTag);
            if (node == null) {
                Log.i("CscWbAmr", "Can't search " + nodeTag);
                return -1;
            }

            nodeTag = "NetworkInfo";

            resTag = nodeTag;

            nodeList = parser.searchList(node, resTag);
            if (nodeList == null) {
                Log.i("CscWbAmr", "No network info");
                return -1;
            } else {
                int nwkNum = nodeList.getLength();
                // An entry that lacks NetworkName or MCCMNC keeps null in that field.
                mNwkInfoWithWbAmr = new NwkInfo[nwkNum];

                Log.i("CscWbAmr", "Network numbers : " + nwkNum);

                for (int i = 0; i < nwkNum; i++) {
                    mNwkInfoWithWbAmr[i] = new NwkInfo();

                    nodeTag = "NetworkName";
                    subNode = parser.search(nodeList.item(i), nodeTag);
                    if (subNode != null) {
                        nodeTag = parser.getValue(subNode);
                        mNwkInfoWithWbAmr[i].mName = nodeTag;
                    }

                    nodeTag = "MCCMNC";
                    subNode = parser.search(nodeList.item(i), nodeTag);
                    if (subNode != null) {
                        nodeTag = parser.getValue(subNode);
                        mNwkInfoWithWbAmr[i].mMccMnc = nodeTag;
                    }
                }
            }

            nodeTag = "Settings.Main.Network";

            node = parser.search(nodeTag);
            if (node == null) {
                return -1;
            }

            resTag = "WbAmr";

            nodeList = parser.searchList(node, resTag);
            if (nodeList != null) {
                int wbAmrNum = nodeList.getLength();
                Log.i("CscWbAmr", "WB-AMR num: " + wbAmrNum);

                for (int i = 0; i < wbAmrNum; i++) {
                    strNetworkname = "";
                    strWbAmrCodec = "";

                    nodeTag = "NetworkName";
                    subNode = parser.search(nodeList.item(i), nodeTag);
                    if (subNode != null) {
                        strNetworkname = parser.getValue(subNode);
                    }

                    nodeTag = "WbAmrCodec";
                    subNode = parser.search(nodeList.item(i), nodeTag);
                    if (subNode != null) {
                        strWbAmrCodec = parser.getValue(subNode);
                    }

                    Log.i("CscWbAmr", "netName  : " + strNetworkname + " /  WB-AMR : " + strWbAmrCodec);

                    // A "default" entry ends the walk at once and overwrites anything appended so
                    // far: on/enable gives "defaultON" and 1, off/disable gives "defaultOFF" and
                    // 0, and anything else gives the defaults. Example: "Off" with the 2G feature
                    // yields "defaultOFF" and mode 2.
                    if ("default".equalsIgnoreCase(strNetworkname)) {
                        if (strWbAmrCodec.equalsIgnoreCase("on")
                                || strWbAmrCodec.equalsIgnoreCase("enable")) {
                            mStrWbAmrNetwork = DEFAULT_ON;
                            mWbAmrEnable = 1;
                        } else if (strWbAmrCodec.equalsIgnoreCase("off")
                                || strWbAmrCodec.equalsIgnoreCase("disable")) {
                            mStrWbAmrNetwork = DEFAULT_OFF;
                            mWbAmrEnable = 0;
                        } else {
                            mStrWbAmrNetwork = DEFAULT_VALUE;
                            mWbAmrEnable = DEFAULT_VALUE_INTEGER;
                        }
                        
                        if(("2G").equals(CscFeature.getInstance().getString("CscFeature_RIL_ConfigWbamr")))
                        {
                            mWbAmrEnable = mWbAmrEnable | 0x02;
                        }                        

                        return 0;
                    }
                    
                    // Each NetworkInfo with a matching name is checked, so a repeated name appends
                    // each of its MCCMNC values. Example: two off networks with MCCMNC 11111 and
                    // 22222 give "11111#22222#" and mode 0. Any other codec value, including "",
                    // only marks the entry as 1.
                    for (int j = 0; j < mNwkInfoWithWbAmr.length; j++) {
                        if (strNetworkname.equals(mNwkInfoWithWbAmr[j].mName)) {
                            if (strWbAmrCodec.equalsIgnoreCase("off")
                                    || strWbAmrCodec.equalsIgnoreCase("disable")) {
                                mWbAmrEnable = 0;
                                mNwkInfoWithWbAmr[j].mWbAmrCodec = 0;
                                mStrWbAmrNetwork = mStrWbAmrNetwork
                                        + mNwkInfoWithWbAmr[j].mMccMnc;
                                mStrWbAmrNetwork = mStrWbAmrNetwork + "#";
                            } else {
                                mNwkInfoWithWbAmr[j].mWbAmrCodec = 1;
                            }
                        }
                    }
                }
                
                // If no entry switched a network off, the defaults ("defaultON", and 1 or 3) are
                // used.
                if ("".equals(mStrWbAmrNetwork)) {
                    mStrWbAmrNetwork = DEFAULT_VALUE;
                    mWbAmrEnable = DEFAULT_VALUE_INTEGER;
                }

                // Applied after the fallback. OR-ing 0x02 into a default that already has it
                // changes nothing, while an off list under 2G becomes mode 2.
                if(("2G").equals(CscFeature.getInstance().getString("CscFeature_RIL_ConfigWbamr")))
                {
                    mWbAmrEnable = mWbAmrEnable | 0x02;
                }

                return 0;
            } else {
                Log.i("CscWbAmr", "No WB-AMR info");
                return -1;
            }

        }

    }

    /**
     * Deletes and recreates the file, then writes the string's bytes. Each failure is logged and
     * the method returns, which can leave the file missing or empty; compare then reports a
     * WbAmrCodec failure.
     */
    void makeWbAmrConfigFile() {
        File backupFile = new File(DATA_RADIO_AMR_PATH);

        try {
            if (backupFile.exists()) {
                backupFile.delete();
            }
            
        } catch(SecurityException e) {
            e.printStackTrace();
            return;
        }
            
        try {
            backupFile.createNewFile();
            
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(backupFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }

        try {
            fos.write(mStrWbAmrNetwork.getBytes());
            fos.flush();
            // Forces the written bytes to storage before the stream is closed.
            fos.getFD().sync();
            
        } catch (IOException e) {
            e.printStackTrace();
            return;
        } finally {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Values 0 to 3 are stored unchanged; any other value stores the default integer instead.
     */
    void setSettings() {
        if (mWbAmrEnable == 0x03) {
            Settings.System.putInt(mResolver, "wbamr_mode", 3);
        } else if (mWbAmrEnable == 0x02) {
            Settings.System.putInt(mResolver, "wbamr_mode", 2);
        } else if (mWbAmrEnable == 0x01) {
            Settings.System.putInt(mResolver, "wbamr_mode", 1);
        } else if (mWbAmrEnable == 0x00) {
            Settings.System.putInt(mResolver, "wbamr_mode", 0);
        } else {
            Settings.System.putInt(mResolver, "wbamr_mode", DEFAULT_VALUE_INTEGER);
        }
    }

    int getSettings() {
        int result;
        try {
            // getInt without a default throws when the setting is unset. The default is used in
            // that case, so an unset setting matches whenever the load also fell back to the
            // defaults.
            result = Settings.System.getInt(mResolver, "wbamr_mode");
        } catch (Settings.SettingNotFoundException ex) {
            Log.w("CscWbAmr", "to get (wbamr_mode) failed", ex);
            result = DEFAULT_VALUE_INTEGER;
        }
        return result;
    }
    
    /**
     * For message 2000 with error 0, disconnects mPhone from the RIL service; a nonzero error is
     * only logged.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int nError = msg.getData().getInt("error");
            switch (msg.what) {
            case 2000: // WB-AMR send done
                Log.i("CscWbAmr","SEND_WBAMR_DONE response incoming!!");
                if( nError != 0 )
                {
                    Log.i("CscWbAmr","AsyncResult Exception Occur!!!");
                }
                else
                {
                    mPhone.disconnectFromRilService();
                }
                break;
            default:
                break;
            }
        }
    };

    @Override
    public boolean updateOmc() {
        update();
        return true;
    }
}
