/*
 * Looks up operator-specific values in the customer settings document read through CscParser.
 * First it maps an MCC-MNC code to a network name using the GeneralInfo NetworkInfo entries. It
 * then scans a settings section for the entry whose NetworkName child equals that name and reads
 * one child value from it. The two public value getters take the code from the SIM's numeric
 * operator property, while isImsEnabled takes it as an argument. Each call builds its own
 * CscParser, so no parsed state is shared between calls, and any missing section or match yields
 * null or false.
 */
package com.samsung.sec.android.application.csc;

import android.os.SystemProperties;
import android.util.Log;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MMCscParser {
    private final String TAG = "MMCscParser";

    public MMCscParser() {
    }

    /**
     * Returns the text of child `tag` from the `category` entry under Settings.IMSSettings whose
     * NetworkName matches the SIM's network. For example, SIM operator 12345 maps to NetworkName
     * A, so the entry with NetworkName A supplies its `tag` value. Returns null when the name,
     * section or entry is missing.
     */
    public String getIMSValueFromMPS(String category, String tag) {
        String iMSValue = null;
        String networkName = getNetworkName(SystemProperties.get("gsm.sim.operator.numeric"));
        Node settingNode;
        if(networkName == null) {
            Log.d("MMCscParser", "can't get MCCMNC from sim");
        } else {
            // A fresh parser is built here, separate from the one getNetworkName built, so each
            // lookup reads the customer document again.
            CscParser cscParser = new CscParser(CscParser.getCustomerPath());
            Node node = cscParser.search("Settings.IMSSettings");
            if(node == null) {
                Log.d("MMCscParser", "no node in imssettings");
            } else {
                NodeList nodeList = cscParser.searchList(node, category);
                if(nodeList == null) {
                    Log.d("MMCscParser", "no nodeList in imserttings");
                } else {
                    int nodeCount = nodeList.getLength();

                    // The loop does not stop at a match, so if several entries share the network
                    // name, the last one wins.
                    for(int i = 0; i < nodeCount; ++i) {
                        settingNode = cscParser.search(nodeList.item(i), "NetworkName");
                        String operator = cscParser.getValue(settingNode);
                        // Calling equals on networkName, which is non-null here, means entries
                        // with no NetworkName value simply fail to match.
                        if(networkName.equals(operator)) {
                            settingNode = cscParser.search(nodeList.item(i), tag);
                            iMSValue = cscParser.getValue(settingNode);
                        }
                    }

                    Log.d("MMCscParser", "getValueFromMPS mImsSettingsValue : " + iMSValue);
                }
            }
        }

        return iMSValue;
    }

    /**
     * Works like getIMSValueFromMPS, but searches under Settings.eMBMSSettings, and returns null
     * on any missing step.
     */
    public String getEMBMSValueFromMPS(String category, String tag) {
        String eMBMSValue = null;
        String networkName = getNetworkName(SystemProperties.get("gsm.sim.operator.numeric"));
        Node settingNode;
        if(networkName == null) {
            Log.d("MMCscParser", "can't get MCCMNC from sim");
        } else {
            CscParser cscParser = new CscParser(CscParser.getCustomerPath());
            Node node = cscParser.search("Settings.eMBMSSettings");
            if(node == null) {
                Log.d("MMCscParser", "no node in eMBMSsettings");
            } else {
                NodeList nodeList = cscParser.searchList(node, category);
                if(nodeList == null) {
                    Log.d("MMCscParser", "no nodeList in eMBMS");
                } else {
                    int nodeCount = nodeList.getLength();

                    for(int i = 0; i < nodeCount; ++i) {
                        settingNode = cscParser.search(nodeList.item(i), "NetworkName");
                        String operator = cscParser.getValue(settingNode);
                        if(networkName.equals(operator)) {
                            settingNode = cscParser.search(nodeList.item(i), tag);
                            eMBMSValue = cscParser.getValue(settingNode);
                        }
                    }

                    Log.d("MMCscParser", "getValueFromMPS mEMBMSSettingsValue : " + eMBMSValue);
                }
            }
        }

        return eMBMSValue;
    }

    /**
     * Maps an MCC-MNC string to the NetworkName of the NetworkInfo entry whose MCCMNC equals it,
     * or to null when GeneralInfo, the list or a match is missing. As in the callers, a later
     * matching entry overrides an earlier one.
     */
    private String getNetworkName(String networkCode) {
        String networkName = null;
        CscParser cscParser = new CscParser(CscParser.getCustomerPath());
        Node node = cscParser.search("GeneralInfo");
        if(node == null) {
            Log.i("MMCscParser", "No network info");
        } else {
            NodeList nodeList = cscParser.searchList(node, "NetworkInfo");
            if(nodeList == null) {
                Log.i("MMCscParser", "No network info");
            } else {
                int nodeCount = nodeList.getLength();

                for(int i = 0; i < nodeCount; ++i) {
                    Node settingNode = cscParser.search(nodeList.item(i), "MCCMNC");
                    String rtnValue = cscParser.getValue(settingNode);
                    // equals is called on networkCode, so it must be non-null whenever at least
                    // one NetworkInfo entry exists.
                    if(networkCode.equals(rtnValue)) {
                        settingNode = cscParser.search(nodeList.item(i), "NetworkName");
                        networkName = cscParser.getValue(settingNode);
                    }
                }
            }
        }

        return networkName;
    }

    /**
     * Resolves `operator` to a network name, then reads EnableIMS from the matching Setting entry
     * under Settings.IMSSetting, a different path from the one getIMSValueFromMPS searches.
     */
    public boolean isImsEnabled(String operator) {
        boolean retValue = false;
        String networkName = getNetworkName(operator);
        CscParser cscParser;
        Node node;
        NodeList nodeList;
        Node settingNode;
        if(networkName == null) {
            Log.d("MMCscParser", "can't find NetworkName");
        } else {
            cscParser = new CscParser(CscParser.getCustomerPath());
            node = cscParser.search("Settings.IMSSetting");
            if(node == null) {
                Log.d("MMCscParser", "no node in IMSSetting");
                // A missing section or list returns false at once, without the final log line.
                return false;
            } else {
                nodeList = cscParser.searchList(node, "Setting");
                if(nodeList == null) {
                    Log.d("MMCscParser", "no nodeList in IMSSetting");
                    return false;
                } else {
                    int nodeCount = nodeList.getLength();

                    for(int i = 0; i < nodeCount; ++i) {
                        settingNode = cscParser.search(nodeList.item(i), "NetworkName");
                        String tempNetworkCode = cscParser.getValue(settingNode);
                        if(networkName.equals(tempNetworkCode)) {
                            settingNode = cscParser.search(nodeList.item(i), "EnableIMS");
                            // The comparison ignores case, so "TRUE" gives true, while an absent
                            // value or any other text gives false. The last matching entry decides
                            // the result.
                            retValue = "true".equalsIgnoreCase(cscParser.getValue(settingNode));
                        }
                    }

                    Log.d("MMCscParser", "isImsEnabled from MPS : " + retValue);
                }
            }
        }

        return retValue;
    }
}
