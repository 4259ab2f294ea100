/*
 * Reads voicemail settings from the customer CSC XML, matches them to the configured networks and
 * applies them to the device. loadNetworkInfo fills mNwkInfo and mDefaultNumber, and it must run
 * before makeVoiceMailConfXML or the number selection in update, because both read those fields.
 * update writes a per-network voicemail XML under /data/misc/radio, picks the number for the SIM's
 * MCC/MNC, stores it in the phone app's shared preferences and broadcasts completion. compare
 * rebuilds the same XML into a second file and checks it byte for byte against the one update
 * wrote, reporting any mismatch as an error key.
 */
package com.samsung.sec.android.application.csc;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncResult;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.provider.Settings;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Set;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CscVoiceMail extends CscTgBase {

    /**
     * Marker string returned by compare and compareVoiceMailNumber when the generated XML matches;
     * callers test for it with equals.
     */
    private final String NOERROR = "NOERROR";

    protected Context ct;

    protected ContentResolver mResolver;

    /**
     * One entry per NetworkInfo node under GeneralInfo, in document order; rebuilt on each
     * loadNetworkInfo call that gets past the GeneralInfo checks, and null before the first such
     * call.
     */
    protected NwkInfo[] mNwkInfo;

    /**
     * Number from the Voicemail entry whose NetworkName is "default"; used for any network that
     * has no number of its own.
     */
    protected String mDefaultNumber = "";

    /**
     * Holds the phone package's preferences once setVoicemailUI has run.
     */
    protected SharedPreferences sPrefs = null;

    /**
     * Per-network record: name and MCCMNC come from GeneralInfo, while voicemail name and number
     * come from the matching Settings.Messages Voicemail entry and stay null when no entry
     * matches.
     */
    protected class NwkInfo {
        String mName; // Network Name

        String mMccMnc; // Mcc, Mnc

        String mVoiceMailName; // Voice Mail Prefs Name

        String mVoiceMailNumber; // Voice Mail Prefs Number
    }

    public CscVoiceMail(Context context) {
        mResolver = context.getContentResolver();
        ct = context;
    }

    /**
     * Returns 0 on success and -1 when the TelNum key, GeneralInfo, its NetworkInfo list,
     * Settings.Messages or its Voicemail list is missing. Example: networks A and B with Voicemail
     * entries A/"123" and default/"999" give A the number 123, leave B's number null and set
     * mDefaultNumber to 999.
     */
    protected int loadNetworkInfo() {
        int ret = 0;

        CscParser parser = new CscParser(CscParser.getCustomerPath());

        // check the TelNum value, If there isn't value with "Settings.Messages.Voicemail.TelNum", return -1
        String checkNumExist = parser.get("Settings.Messages.Voicemail.TelNum");
        // This probe only checks that some voicemail number exists; the actual numbers are read
        // per entry below.
        if (checkNumExist == null) {
            ret = -1;
        } else {

            // Search > NetworkInfo
            Node searchNwkInfo = parser.search("GeneralInfo");
            if (searchNwkInfo == null)
                return -1;

            NodeList networkList = parser.searchList(searchNwkInfo, "NetworkInfo");
            if (networkList == null) {
                Log.i("CscVoiceMail", "No network info");
                return -1;
            }

            int networkSize = networkList.getLength();
            mNwkInfo = new NwkInfo[networkSize];

            Log.i("CscVoiceMail", "Network numbers : " + networkSize);
            for (int i = 0; i < networkSize; i++) {

                mNwkInfo[i] = new NwkInfo();

                Node nwkTemp = parser.search(networkList.item(i), "NetworkName");
                if (nwkTemp != null)
                    mNwkInfo[i].mName = parser.getValue(nwkTemp);

                nwkTemp = parser.search(networkList.item(i), "MCCMNC");
                if (nwkTemp != null)
                    mNwkInfo[i].mMccMnc = parser.getValue(nwkTemp);

                // Reset so a network without a matching Voicemail entry reads as null, which later
                // triggers the default-number fallback.
                mNwkInfo[i].mVoiceMailName = null;
                mNwkInfo[i].mVoiceMailNumber = null;
            }

            if (parser.search("Settings.Messages") == null) {
                return -1;
            }

            // Search VoiceMail Info
            searchNwkInfo = parser.search("Settings.Messages");
            if (searchNwkInfo == null) {
                return -1;
            }

            NodeList voicemailList = parser.searchList(searchNwkInfo, "Voicemail");
            if (voicemailList == null) {
                Log.i("CscVoiceMail", "No VoiceMail info");
                return -1;
            }

            int voicemailSize = voicemailList.getLength();
            Log.i("CscVoiceMail", "voiceMail num: " + voicemailSize);

            String voiceNetName = "", voiceTelNum = "", voiceMailName = "";
            for (int i = 0; i < voicemailSize; i++) {
                // Reset per entry so a missing child node yields "" rather than the previous
                // entry's value.
                voiceNetName = "";
                voiceTelNum = "";
                voiceMailName = "";
                Node voiceTmp = parser.search(voicemailList.item(i), "NetworkName");
                if (voiceTmp != null) {
                    voiceNetName = parser.getValue(voiceTmp);
                }

                voiceTmp = parser.search(voicemailList.item(i), "TelNum");
                if (voiceTmp != null) {
                    voiceTelNum = parser.getValue(voiceTmp);
                }

                voiceTmp = parser.search(voicemailList.item(i), "VoicemailName");
                if (voiceTmp != null) {
                    voiceMailName = parser.getValue(voiceTmp);
                }

                Log.i("CscVoiceMail", "voiceNetName : " + voiceNetName + " /  voiceTelNum : " + voiceTelNum
                        + " /  voiceMailName : " + voiceMailName);

                // step2 : CSC XML and nwkInfo sync.
                for (int j = 0; j < networkSize; j++) {
                    // Matching is by exact network name; when several Voicemail entries name the
                    // same network, the last one wins.
                    if (voiceNetName.equals(mNwkInfo[j].mName)) {
                        mNwkInfo[j].mVoiceMailName = voiceMailName;
                        mNwkInfo[j].mVoiceMailNumber = voiceTelNum;
                    }
                }
                // the default number, with or without networks
                if (voiceNetName.equals("default")) {
                    mDefaultNumber = voiceTelNum;
                }
            } // End for voicemailSize
        }

        return ret;
    }

    /**
     * Builds an XML document with one voicemail element per network and replaces the file at the
     * given path with it. A network with no number of its own takes mDefaultNumber, and if that is
     * also empty the network is left out. Requires loadNetworkInfo to have filled mNwkInfo.
     */
    public void makeVoiceMailConfXML(String voiceMailXMLPath) {

        Log.i("CscVoiceMail", "makeVoiceMailConfXML");

        String mccmnc = "";
        String carrier = "";
        String voiceMailPref = "";
        String alphabetPref = "";

        // Parent directory for the files this class writes; a failed mkdir is only logged, so the
        // later createNewFile fails and the method returns.
        if (!(new File("/data/misc/radio")).exists()) {
            if (!(new File("/data/misc/radio").mkdir())) {
                Log.i("CscVoiceMail", "Cannot mkdir : /data/misc/radio");
            }
        }
        File fileVoiceMailConf = new File(voiceMailXMLPath);

        StringBuffer writeBuffer = new StringBuffer("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
        writeBuffer.append("<voicemail>\n");

        for (int i = 0; i < mNwkInfo.length; i++) {
            mccmnc = mNwkInfo[i].mMccMnc;
            // Name and tag are escaped for use inside double-quoted attributes; MCCMNC and the
            // number are written as read.
            carrier = checkMarkupLanguage(mNwkInfo[i].mName);

            voiceMailPref = mNwkInfo[i].mVoiceMailNumber;
            alphabetPref = checkMarkupLanguage(mNwkInfo[i].mVoiceMailName);

            // Example: if B has no number and mDefaultNumber is 999, B is written with vmnumber
            // 999; if mDefaultNumber is empty, B gets no element at all.
            if (voiceMailPref == null || voiceMailPref.equals("")){
                if(mDefaultNumber == null || mDefaultNumber.equals("")){
                    continue;
                }else{
                    voiceMailPref = mDefaultNumber;
                }
            }
            if (alphabetPref == null) {
                alphabetPref = "";

            }
            writeBuffer.append("<voicemail carrier=\"").append(carrier)
                    .append("\"    numeric=\"").append(mccmnc)
                    .append("\"    vmnumber=\"").append(voiceMailPref)
                    .append("\"    vmtag=\"").append(alphabetPref)
                    .append("\"    />\n");

        }
        writeBuffer.append("</voicemail>\n");
        // The buffer is sized from the encoded byte length, not the character count, so non-ASCII
        // names fit; getBytes uses the platform default charset.
        int capaChange = writeBuffer.toString().getBytes().length;
        ByteBuffer writebuff = ByteBuffer.allocate(capaChange);
        Log.i("CscVoiceMail", "Capa : " + capaChange + " / byte Size : " + writeBuffer.toString().getBytes().length);
        writebuff.put(writeBuffer.toString().getBytes());
        try {
            // Deleting first means an existing file is replaced, not appended to; checkSameFile
            // compares whole-file content.
            if (fileVoiceMailConf.exists()) {
                fileVoiceMailConf.delete();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
            return;
        }
        try {
            fileVoiceMailConf.createNewFile();
        } catch (IOException e1) {
            e1.printStackTrace();
            return;
        }

        FileOutputStream fileOutput;
        try {
            fileOutput = new FileOutputStream(fileVoiceMailConf);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        try {
            fileOutput.write(writebuff.array());
            fileOutput.flush();
            // sync forces the bytes to storage before the stream is closed.
            fileOutput.getFD().sync();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                fileOutput.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true only when both files exist, have equal length and hold identical bytes, and in
     * that case deletes the second file. A missing file, a size difference, unequal read counts or
     * an exception yields false and leaves both files in place.
     */
    boolean checkSameFile(String fileNameOri, String fileNameChg) {
        File fileOri = new File(fileNameOri);
        File fileChg = new File(fileNameChg);
        ByteBuffer bbOrigin = null;
        ByteBuffer bbChange = null;

        // if no file
        if (!fileOri.exists() || !fileChg.exists()) {
            return false;
        } else {
            // same file size
            if (fileOri.length() != fileChg.length()) {
                return false;
            } else {
                // Each file is read with a single read call into a buffer of this size.
                int fileSize = (int) fileOri.length();
                DataInputStream dis = null;
                DataInputStream dis2 = null;

                Log.i("CscVoiceMail", "fileSize : " + fileSize);
                try {
                    dis = new DataInputStream(new FileInputStream(fileOri));
                    dis2 = new DataInputStream(new FileInputStream(fileChg));

                    byte[] bufOrigin = new byte[fileSize];
                    byte[] bufChange = new byte[fileSize];

                    int originRead = dis.read(bufOrigin);
                    int changeRead = dis2.read(bufChange);
                    Log.i("CscVoiceMail", "read OK");

                    // Unequal read counts mean the contents cannot be compared, so the files count
                    // as different.
                    if (originRead != changeRead) {
                        if (dis != null) {
                            dis.close();
                        }
                        if (dis2 != null) {
                            dis2.close();
                        }
                        return false;
                    }

                    bbOrigin = ByteBuffer.wrap(bufOrigin);
                    bbChange = ByteBuffer.wrap(bufChange);
                    Log.i("CscVoiceMail", "buff  OK");
                } catch (final Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (dis != null) {
                            dis.close();
                        }
                        if (dis2 != null) {
                            dis2.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // The buffers stay null when opening or reading threw, which is treated as a
                // mismatch.
                if (bbOrigin == null || bbChange == null) {
                    return false;
                } else {
                    // ByteBuffer.equals compares the remaining bytes, which here are the whole
                    // arrays.
                    if (bbOrigin.equals(bbChange)) {
                        fileChg.delete();
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }
    }

    /**
     * Regenerates the XML into the compare file and checks it against the one update wrote.
     * Returns NOERROR when they match, in which case the compare file is removed. When they differ
     * or either file is missing, it logs the TelNum key as a failure and returns that key.
     */
    public String compareVoiceMailNumber() {
        String voicemailCfg = "/data/misc/radio/voicemail-conf.xml";
        String voicemailCompare = "/data/misc/radio/voicemail-compare.xml";
        String ver_err = "Settings.Messages.Voicemail.TelNum";
        String compare_err = "";

        makeVoiceMailConfXML(voicemailCompare);
        // file is same(NOERROR) or diff or no file
        if (checkSameFile(voicemailCfg, voicemailCompare)) {
            compare_err = NOERROR;
        } else {
            CscCompareResetverifyLog.addFailLogLine("CscVoiceMail : " + ver_err);
            compare_err = ver_err;
        }
        return compare_err;
    }

    @Override
    public void update() {
        // Loads the settings; on failure it clears the phone's stored voicemail number. Otherwise
        // it writes voicemail-conf.xml, chooses a number and broadcasts CSC_UPDATE_VOICEMAIL_DONE,
        // and the broadcast is sent only on this path.
        int ret = 0;
        ret = loadNetworkInfo();
        if (ret != 0) {
            Log.e("CscVoiceMail", "no network / voicemail info");
            setVoicemailUI("");
        } else {
            String currentSimImsi;
            String setVoiceMailNumber;

            // step1 : make voicemail-conf.xml
            makeVoiceMailConfXML("/data/misc/radio/voicemail-conf.xml");

            // Starts from the default number; a network whose MCCMNC equals the SIM operator
            // overrides it. Example: SIM 45005 matching network A with number 123 selects 123,
            // while an unmatched SIM, or A without a number, keeps the default.
            setVoiceMailNumber = mDefaultNumber;
            // step2 : get currentSimImsi number
            currentSimImsi = SystemProperties.get("gsm.sim.operator.numeric");
            if (currentSimImsi != null && currentSimImsi.length() != 0) {
                for (int i = 0; i < mNwkInfo.length; i++) {
                    if (currentSimImsi.equals(mNwkInfo[i].mMccMnc)) {
                        // The voicemail name goes to system settings only when a Voicemail entry
                        // matched this network.
                        if (mNwkInfo[i].mVoiceMailName != null) {
                            Settings.System.putString(mResolver, "VoicemailName", mNwkInfo[i].mVoiceMailName);
                        }
                        if (mNwkInfo[i].mVoiceMailNumber != null) {
                            setVoiceMailNumber = mNwkInfo[i].mVoiceMailNumber;
                        }
                        // Only the first network with this MCCMNC is used.
                        break;
                    }
                }
            }
            Log.i("CscVoiceMail", "currentSimImsi : " + currentSimImsi + " / setVoiceMailNumber : "
                    + setVoiceMailNumber);

            setVoicemailUI(setVoiceMailNumber);
            Log.i("CscVoiceMail", "VoiceMail setting DONE");

            // announce that the voicemail update is done
            Log.d("CscVoiceMail", "[Voicemail] send broadcast " + "CSC_UPDATE_VOICEMAIL_DONE");
            Intent intent = new Intent("android.intent.action.CSC_UPDATE_VOICEMAIL_DONE");

            ct.sendBroadcast(intent);
        }
    }

    /**
     * Writes the number as vm_number_key in com.android.phone's default preferences by opening
     * that package's context; a null or empty number removes the key instead. If the package is
     * absent, nothing changes.
     */
    public void setVoicemailUI(String num) {

        try {

            sPrefs = ct.getApplicationContext()
                    .createPackageContext("com.android.phone", Context.CONTEXT_IGNORE_SECURITY)
                    .getSharedPreferences("com.android.phone_preferences",
                            Context.MODE_PRIVATE);

            SharedPreferences.Editor e = sPrefs.edit();
            // Clear vm_number_key in shared pref for setting voicemail with default
            if (num != null && !num.equals("")) {
                e.putString("vm_number_key", num);
            } else {
                e.remove("vm_number_key");
            }
            e.commit();
        } catch (PackageManager.NameNotFoundException e) {
            // phone package not present; nothing to update
        }
    }

    /**
     * Message 1999 carries an AsyncResult in obj; the handler only logs its arrival and whether it
     * holds an exception.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1999: {
                    Log.i("CscVoiceMail", "VoiceMail DONE response incoming!!");
                    AsyncResult ar = (AsyncResult) msg.obj;
                    if (ar.exception != null) {
                        Log.i("CscVoiceMail", "AsyncResult Exception Occur!!!");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    public String compare() {
        // Missing network or voicemail info is logged but still returns NOERROR. Otherwise the
        // result is compareVoiceMailNumber's, prefixed on failure, e.g.
        // "VoiceMail_Settings.Messages.Voicemail.TelNum".
        String temp_err = "";
        String compare_err = NOERROR;
        int ret = 0;

        ret = loadNetworkInfo();
        if (ret != 0) {
            Log.e("CscVoiceMail", "no network / voicemail info");
        } else {
            temp_err = compareVoiceMailNumber();
            if (!temp_err.equals(NOERROR)) {
                temp_err = "VoiceMail_" + temp_err;
            }
            compare_err = temp_err;
        }
        return compare_err;
    }

    @Override
    public void addUnusedItem(Set<String> unusedItemSet) {
        // Adds the AutoVoicemail key to the caller's set of unused CSC items.
        unusedItemSet.add("Settings.Main.Network.AutoVoicemail");
    }

    /**
     * Escapes XML special characters, ampersand first so that the entities added later are not
     * escaped again. Example: Tom & "Jo" becomes Tom &amp; &quot;Jo&quot;. Null or empty input
     * returns "".
     */
    public String checkMarkupLanguage(String check) {
        String temp = "";
        String temptotal = "";

        StringBuffer sb = new StringBuffer();

        if (check == null || check.equals("")) {
            temptotal = "";
        } else {
            sb.append(check);
            // replace ampersand
            temp = sb.toString().replaceAll("&", "&amp;");
            temptotal = temp;

            // replace less than
            temp = null;
            sb.delete(0, sb.length());
            sb.append(temptotal);
            temp = sb.toString().replaceAll("<", "&lt;");
            temptotal = temp;

            // replace greater than
            temp = null;
            sb.delete(0, sb.length());
            sb.append(temptotal);
            temp = sb.toString().replaceAll(">", "&gt;");
            temptotal = temp;

            // replace apostrophe
            temp = null;
            sb.delete(0, sb.length());
            sb.append(temptotal);
            temp = sb.toString().replaceAll("'", "&apos;");
            temptotal = temp;

            // replace quotation
            temp = null;
            sb.delete(0, sb.length());
            sb.append(temptotal);
            // The last replacement is returned through temp, not temptotal.
            temp = sb.toString().replaceAll("\"", "&quot;");

        }

        return temp;
    }
}
