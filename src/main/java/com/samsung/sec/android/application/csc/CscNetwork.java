/*
 * Pushes emergency (SOS) numbers and the GPS XTRA switch from the customer and others
 * configuration files to the device, and checks them afterwards. update and compare both need
 * loadNetworkInfo to fill mNwkInfo from GeneralInfo/NetworkInfo first. loadSOSNumber then builds
 * one newline-separated spec of MCCMNC, SOS list and no-SIM SOS list triples, with others-file
 * entries first. The spec is sent to the radio, or read back for comparison, by calling
 * invokeOemRilRequestStrings by reflection on the default Phone. That Phone is fetched only for
 * user 0 and fetched again when missing. XTRA is stored as the xtra_enabled system setting.
 */
package com.samsung.sec.android.application.csc;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import android.os.UserHandle;
import android.provider.Settings;

import com.android.internal.telephony.Phone;
import com.android.internal.telephony.PhoneFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CscNetwork extends CscTgBase
{
    private Context mContext;
    private ContentResolver mResolver;

    private CscParser mParser = null;
    private CscParser mOtherParser = null;
    /**
     * mNwkInfo has one entry per customer NetworkInfo node with only mName and mMccMnc set.
     * mOtherSosInfo has one entry per others-file SOSEntry, whose numbers are set only when that
     * entry has an MCCMNC.
     */
    private NwkInfo mNwkInfo[] = null;
    private NwkInfo mOtherSosInfo[] = null;
    private final String NOERROR = "NOERROR";

    private Phone mPhone = null;
    private SharedPreferences sPrefs = null;

    public CscNetwork(Context context)
    {
        mResolver = context.getContentResolver();
        mContext = context;
        // Only user 0 fetches the Phone here. On failure mPhone stays null, and the SOS update and
        // compare try again.
        if (UserHandle.myUserId() == 0) {
            try {
                mPhone = PhoneFactory.getDefaultPhone();
            } catch (RuntimeException ex) {
                Log.e("CscNetwork", "PhoneFactory.getDefaultPhone() has failed : " + ex.toString());
            }
        }
    }

    private class NwkInfo
    {
        String mName;
        String mMccMnc;
        String mSosNumber;
        String mNoSimSosNumber;
    }

    /**
     * Returns 0 when GeneralInfo has a NetworkInfo list, even an empty one, and -1 otherwise,
     * leaving mNwkInfo unchanged. A missing NetworkName or MCCMNC child leaves that field null,
     * which StringBuffer.append later writes as "null".
     */
    private int loadNetworkInfo()
    {
        int result = -1;

        mParser = new CscParser(CscParser.getCustomerPath());

        Node genInfoNode = mParser.search("GeneralInfo");
        if (genInfoNode != null) {
            NodeList list = mParser.searchList(genInfoNode, "NetworkInfo");
            if (list == null) {
                Log.i("CscNetwork", "No network info");
            } else {
                int length = list.getLength();
                mNwkInfo = new NwkInfo[length];
                Log.i("CscNetwork", "Network numbers : " + length);

                for (int i = 0; i < length; i++) {
                    mNwkInfo[i] = new NwkInfo();

                    Node tmpNode = mParser.search(list.item(i), "NetworkName");
                    if (tmpNode != null)
                        mNwkInfo[i].mName = mParser.getValue(tmpNode);

                    tmpNode = mParser.search(list.item(i), "MCCMNC");
                    if (tmpNode != null)
                        mNwkInfo[i].mMccMnc = mParser.getValue(tmpNode);
                }
                result = 0;
            }
        }
        return result;
    }

    /**
     * Returns an empty string when the path node is absent, and otherwise the comma-joined values
     * below it.
     */
    public String getSOSnumber(String path, String tag, CscParser cscParser)
    {
        String sosString = "";
        Node networkNode = cscParser.search(path);
        if (networkNode == null) {
            return sosString;
        } else {
            sosString = getSOSnumber(networkNode, tag, cscParser);
            return sosString;
        }
    }

    /**
     * Joins every matching child's value in document order with commas, so values 112 and 911 give
     * "112,911"; no matches give an empty string.
     */
    public String getSOSnumber(Node parentNode, String tag, CscParser cscParser)
    {
        StringBuffer SOSnumber = new StringBuffer("");
        NodeList numberNodeList = cscParser.searchList(parentNode, tag);
        if (numberNodeList == null) {
            return SOSnumber.toString();
        } else {
            int numberNodeLength = numberNodeList.getLength();
            for (int i = 0; i < numberNodeLength; i++) {
                Node numberNode = numberNodeList.item(i);
                String currentNumberValue = cscParser.getValue(numberNode);
                Log.i("CscNetwork", tag + " > number (" + i + ") : " + currentNumberValue);
                if (i > 0)
                    SOSnumber.append(",");
                SOSnumber.append(currentNumberValue);
            }
            return SOSnumber.toString();
        }
    }

    /**
     * Emits three lines per SOSEntry that has an MCCMNC, with entries separated by a newline;
     * entries without one are skipped but keep an array slot. Spaces are stripped after joining,
     * so entry 45005 with SOSNumber values "112" and " 911" and SOSNumberNoSIM "112" yields
     * "45005\n112,911\n112".
     */
    public String getOtherSosNumber()
    {
        mOtherParser = new CscParser(CscParser.getOthersPath());

        StringBuffer otherSosResult = new StringBuffer("");
        Node genInfoNode = mOtherParser.search("SOS");
        if (genInfoNode == null) {
            return "";
        }
        NodeList list = mOtherParser.searchList(genInfoNode, "SOSEntry");
        if (list == null) {
            Log.i("CscNetwork", "No SOS entry");
            return "";
        } else {
            int length = list.getLength();
            mOtherSosInfo = new NwkInfo[length];
            Log.i("CscNetwork", "SOSEntry numbers : " + length);

            for (int i = 0; i < length; i++) {
                mOtherSosInfo[i] = new NwkInfo();

                Node tmpNode = mOtherParser.search(list.item(i), "MCCMNC");
                if (tmpNode != null) {
                    mOtherSosInfo[i].mMccMnc = mOtherParser.getValue(tmpNode);
                    mOtherSosInfo[i].mSosNumber = getSOSnumber(list.item(i), "SOSNumber", mOtherParser)
                            .replaceAll(" ", "");
                    mOtherSosInfo[i].mNoSimSosNumber = getSOSnumber(list.item(i), "SOSNumberNoSIM",
                            mOtherParser).replaceAll(" ", "");

                    if (otherSosResult.length() > 0)
                        otherSosResult.append("\n");
                    otherSosResult.append(mOtherSosInfo[i].mMccMnc).append("\n")
                            .append(mOtherSosInfo[i].mSosNumber).append("\n")
                            .append(mOtherSosInfo[i].mNoSimSosNumber);
                }
            }
            return otherSosResult.toString();
        }
    }

    /**
     * Needs mNwkInfo from a successful loadNetworkInfo. Every customer network gets the same
     * number lists, read once from Settings.Main.Network. With others output "45005\n112\n112" and
     * one network 45008 whose SOSNumber values are 112,119 and NoSIM value is 112, the result is
     * "45005\n112\n112\n45008\n112,119\n112".
     */
    private String loadSOSNumber()
    {
        StringBuffer finalSosSpec = new StringBuffer("");
        String otherSosNumber = getOtherSosNumber();

        mParser = new CscParser(CscParser.getCustomerPath());

        mParser.get("Settings.Main.Network.NbSOSNumber");
        mParser.get("Settings.Main.Network.NbSOSNumberNoSIM");

        String strSOSNumber = getSOSnumber("Settings.Main.Network.", "SOSNumber", mParser)
                .replaceAll(" ", "");
        String strSOSNumberNoSIM = getSOSnumber("Settings.Main.Network.", "SOSNumberNoSIM",
                mParser).replaceAll(" ", "");

        if (otherSosNumber != null && otherSosNumber.length() > 0) {
            finalSosSpec.append(otherSosNumber + "\n");
        }

        for (int i = 0; i < mNwkInfo.length; i++) {
            if (i > 0)
                finalSosSpec.append("\n");
            finalSosSpec.append(mNwkInfo[i].mMccMnc).append("\n").append(strSOSNumber).append("\n")
                    .append(strSOSNumberNoSIM);
        }

        Log.i("CscNetwork", "loadSOSNumber: " + finalSosSpec.toString());
        return finalSosSpec.toString();

    }

    private boolean updateSOSNumber()
    {
        String sosConfigResult = loadSOSNumber();
        // Stays true when there is nothing to send; it becomes false only when no Phone is
        // obtained or the reflective call throws.
        boolean result = true;

        if (sosConfigResult.equals("")) {
            Log.i("CscNetwork", "There is NO SOS number to update");
        } else {
            // The first string selects the OEM radio request, and a null response Message is
            // passed, so only exceptions show a failure.
            String param[] = {
                    "setEmergencyNumbers", sosConfigResult
            };
            new Message();
            try {
                if (mPhone == null) {
                    Log.e("CscNetwork", "mPhone is null, getDefaultPhone");
                    if (UserHandle.myUserId() == 0) {
                        try {
                            mPhone = PhoneFactory.getDefaultPhone();
                        } catch (RuntimeException ex) {
                            Log.e("CscNetwork",
                                    "PhoneFactory.getDefaultPhone() has failed : " + ex.toString());
                        }
                    }
                }
                if (mPhone != null) {
                    CscUtil.invokeHostMethod(mPhone.getClass(), mPhone, "invokeOemRilRequestStrings", new Class<?>[] {String[].class, Message.class}, param, null);
                } else {
                    Log.e("CscNetwork", "mPhone is null");
                    return false;
                }
            } catch (Exception e) {
                Log.e("CscNetwork", "updateSOSNumber() failed. (Exception occurs)");
                result = false;
            }
        }

        return result;
    }

    private String compareSOSNumber()
    {
        String result = NOERROR;
        String src = loadSOSNumber();
        String dst;
        if (src.equals("")) {
            Log.i("CscNetwork", "There is NO SOS number to compare");
        } else {
            String param[] = {
                    "loadEmergencyCallNumberSpec"
            };
            Message msg = new Message();
            if (mPhone == null) {
                Log.e("CscNetwork", "mPhone is null, getDefaultPhone");
                if (UserHandle.myUserId() == 0) {
                    try {
                        mPhone = PhoneFactory.getDefaultPhone();
                    } catch (RuntimeException ex) {
                        Log.e("CscNetwork",
                                "PhoneFactory.getDefaultPhone() has failed : " + ex.toString());
                    }
                }
            }
            if (mPhone != null) {
                CscUtil.invokeHostMethod(mPhone.getClass(), mPhone, "invokeOemRilRequestStrings", new Class<?>[] {String[].class, Message.class}, param, msg);
                // The spec held on the radio side is read from msg.obj right after the call
                // returns; a null there never equals the non-empty src and counts as a mismatch.
                dst = (String) msg.obj;
                if (!src.equals(dst)) {
                    Log.e("CscNetwork", "compareSOSNumber() failed");
                    Log.e("CscNetwork", "[Customer spec]\n" + src);
                    Log.e("CscNetwork", "[Stored in Phone class]\n" + dst);
                    CscCompareResetverifyLog.addFailLogLine("CscNetworkcompareSOSNumber() failed");
                    CscCompareResetverifyLog
                            .addFailLogLine("CscNetwork[Customer spec]\n" + src);
                    CscCompareResetverifyLog.addFailLogLine("CscNetwork[Stored in Phone class]\n"
                            + dst);
                    // Returns the customer setting name, and compare adds the "Network_" prefix.
                    result = "Settings.Main.Network.SOSNumber";
                }
            } else {
                // Without a Phone the comparison is skipped and NOERROR is returned.
                Log.e("CscNetwork", "mPhone is null");
            }
        }

        return result;
    }

    public boolean updateXtraSettings()
    {
        mOtherParser = new CscParser(CscParser.getOthersPath());

        // Only "on" or "off", in any letter case, changes xtra_enabled; other values or a missing
        // entry leave it as it is, and the method returns true in every case.
        if (mOtherParser.get("Network.gps_xtra") != null) {
            Log.i("CscNetwork", "XTRA setting : " + mOtherParser.get("Network.gps_xtra"));
            if (mOtherParser.get("Network.gps_xtra").equalsIgnoreCase("on")) {
                Settings.System.putInt(mResolver, "xtra_enabled", 1);
            } else {
                if (mOtherParser.get("Network.gps_xtra").equalsIgnoreCase("off")) {
                    Settings.System.putInt(mResolver, "xtra_enabled", 0);
                }
            }
        }
        return true;
    }

    public String compareXtraSettings()
    {
        String result = NOERROR;
        mOtherParser = new CscParser(CscParser.getOthersPath());

        if (mOtherParser.get("Network.gps_xtra") != null) {
            Log.i("CscNetwork", "XTRA setting : " + mOtherParser.get("Network.gps_xtra"));
            if (mOtherParser.get("Network.gps_xtra").equalsIgnoreCase("on")) {
                // The getInt default equals the expected value, so a setting never written counts
                // as a match.
                if (Settings.System.getInt(mResolver, "xtra_enabled", 1) == 1)
                    result = NOERROR;
                else
                    result = "Network.gps_xtra";
            } else {
                if (mOtherParser.get("Network.gps_xtra").equalsIgnoreCase("off")) {
                    if (Settings.System.getInt(mResolver, "xtra_enabled", 0) == 0)
                        result = NOERROR;
                    else
                        result = "Network.gps_xtra";
                }
            }
        }
        return result;
    }

    public void update()
    {
        mParser = new CscParser(CscParser.getCustomerPath());
        // SOS and XTRA updates run only after network info loads; the XTRA step still runs when
        // the SOS update fails.
        if (loadNetworkInfo() != 0) {
            Log.e("CscNetwork", "error during loading network info");
        } else {
            if (!updateSOSNumber()) {
                Log.i("CscNetwork", "SOS number setting : failed");
            }
            if (!updateXtraSettings()) {
                Log.i("CscNetwork", "XTRA setting : failed");
            }
        }
        return;
    }

    public boolean updateOmc()
    { 
        return true;
    }

    /**
     * XTRA is checked first, a network info failure overrides its result, and SOS is compared only
     * when XTRA passed, so one failure at most is reported. An XTRA mismatch, for example, returns
     * "Network_Network.gps_xtra" and skips the SOS check.
     */
    public String compare()
    {
        String result = NOERROR;
        mParser = new CscParser(CscParser.getCustomerPath());

        result = compareXtraSettings();
        if (loadNetworkInfo() != 0) {
            Log.e("CscNetwork", "error during loading network info");
            CscCompareResetverifyLog.addFailLogLine("CscNetworkerror during loading network info");
            result = "Network_GeneralInfoNetworkInfo";
        } else {
            if (result.equals(NOERROR))
                result = compareSOSNumber();

            if (!result.equals(NOERROR))
                result = "Network_" + result;
        }
        return result;
    }

    /**
     * Runs the full update whatever buildType and isNewCscEdtion are.
     */
    public void updateForHomeFOTA(int buildType, boolean isNewCscEdtion)
    {
        Log.i("CscNetwork", "updateForHomeFOTA");
        update();
    }
}
