package com.samsung.sec.android.application.csc;

import android.os.SystemProperties;
import android.util.Log;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MMCscParser {
    private final String TAG = "MMCscParser";

    public MMCscParser() {
    }

    public String getIMSValueFromMPS(String category, String tag) {
        String iMSValue = null;
        new CscParser(CscParser.getCustomerPath());
        String networkCode = getNetworkName(SystemProperties.get("gsm.sim.operator.numeric"));
        Node settingNode;
        if(networkCode == null) {
            Log.d("MMCscParser", "can\'t get MCCMNC from sim");
        } else {
            CscParser mCscParser = new CscParser(CscParser.getCustomerPath());
            Node node = mCscParser.search("Settings.IMSSettings");
            if(node == null) {
                Log.d("MMCscParser", "no node in imssettings");
            } else {
                NodeList nodeList = mCscParser.searchList(node, category);
                if(nodeList == null) {
                    Log.d("MMCscParser", "no nodeList in imserttings");
                } else {
                    int nodeCount = nodeList.getLength();

                    for(int i = 0; i < nodeCount; ++i) {
                        settingNode = mCscParser.search(nodeList.item(i), "NetworkName");
                        String operator = mCscParser.getValue(settingNode);
                        if(networkCode.equals(operator)) {
                            settingNode = mCscParser.search(nodeList.item(i), tag);
                            iMSValue = mCscParser.getValue(settingNode);
                        }
                    }

                    Log.d("MMCscParser", "getValueFromMPS mImsSettingsValue : " + iMSValue);
                }
            }
        }

        return iMSValue;
    }

    public String getEMBMSValueFromMPS(String category, String tag) {
        String eMBMSValue = null;
        new CscParser(CscParser.getCustomerPath());
        String networkCode = getNetworkName(SystemProperties.get("gsm.sim.operator.numeric"));
        Node settingNode;
        if(networkCode == null) {
            Log.d("MMCscParser", "can\'t get MCCMNC from sim");
        } else {
            CscParser mCscParser = new CscParser(CscParser.getCustomerPath());
            Node node = mCscParser.search("Settings.eMBMSSettings");
            if(node == null) {
                Log.d("MMCscParser", "no node in eMBMSsettings");
            } else {
                NodeList nodeList = mCscParser.searchList(node, category);
                if(nodeList == null) {
                    Log.d("MMCscParser", "no nodeList in eMBMS");
                } else {
                    int nodeCount = nodeList.getLength();

                    for(int i = 0; i < nodeCount; ++i) {
                        settingNode = mCscParser.search(nodeList.item(i), "NetworkName");
                        String operator = mCscParser.getValue(settingNode);
                        if(networkCode.equals(operator)) {
                            settingNode = mCscParser.search(nodeList.item(i), tag);
                            eMBMSValue = mCscParser.getValue(settingNode);
                        }
                    }

                    Log.d("MMCscParser", "getValueFromMPS mEMBMSSettingsValue : " + eMBMSValue);
                }
            }
        }

        return eMBMSValue;
    }

    private String getNetworkName(String networkCode) {
        String rtnSting = null;
        CscParser mtempCscParser = new CscParser(CscParser.getCustomerPath());
        Node node = mtempCscParser.search("GeneralInfo");
        if(node == null) {
            Log.i("MMCscParser", "No network info");
        } else {
            NodeList nodeList = mtempCscParser.searchList(node, "NetworkInfo");
            if(nodeList == null) {
                Log.i("MMCscParser", "No network info");
            } else {
                int nodeCount = nodeList.getLength();

                for(int i = 0; i < nodeCount; ++i) {
                    Node settingNode = mtempCscParser.search(nodeList.item(i), "MCCMNC");
                    String rtnValue = mtempCscParser.getValue(settingNode);
                    if(networkCode.equals(rtnValue)) {
                        settingNode = mtempCscParser.search(nodeList.item(i), "NetworkName");
                        rtnSting = mtempCscParser.getValue(settingNode);
                    }
                }
            }
        }

        return rtnSting;
    }

    public boolean isImsEnabled(String operator) {
        boolean retValue = false;
        new CscParser(CscParser.getCustomerPath());
        String networkCode = getNetworkName(operator);
        CscParser mCscParser;
        Node node;
        NodeList nodeList;
        Node settingNode;
        if(networkCode == null) {
            Log.d("MMCscParser", "can\'t find NetworkName");
        } else {
            mCscParser = new CscParser(CscParser.getCustomerPath());
            node = mCscParser.search("Settings.IMSSetting");
            if(node == null) {
                Log.d("MMCscParser", "no node in IMSSetting");
                return false;
            } else {
                nodeList = mCscParser.searchList(node, "Setting");
                if(nodeList == null) {
                    Log.d("MMCscParser", "no nodeList in IMSSetting");
                    return false;
                } else {
                    int nodeCount = nodeList.getLength();

                    for(int i = 0; i < nodeCount; ++i) {
                        settingNode = mCscParser.search(nodeList.item(i), "NetworkName");
                        String tempNetworkCode = mCscParser.getValue(settingNode);
                        if(networkCode.equals(tempNetworkCode)) {
                            settingNode = mCscParser.search(nodeList.item(i), "EnableIMS");
                            retValue = "true".equalsIgnoreCase(mCscParser.getValue(settingNode));
                        }
                    }

                    Log.d("MMCscParser", "isImsEnabled from MPS : " + retValue);
                }
            }
        }

        return retValue;
    }
}
