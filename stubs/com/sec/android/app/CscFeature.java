/*
 * Stand-in for Samsung's CscFeature (framework code that is not available here).
 * It reads the device's feature values from /system/csc/feature.xml, a file of
 * <CscFeature_Name>value</CscFeature_Name> elements; an absent feature answers "", false or
 * the caller's default. The file is read once per process, when the process first asks, as the
 * device's features are fixed at boot.
 */
package com.sec.android.app;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.NodeList;

public class CscFeature {
    static final String FEATURE_FILE = "/system/csc/feature.xml";
    private static CscFeature sInstance;

    private final Map<String, String> mFeatures = new HashMap<String, String>();

    public static synchronized CscFeature getInstance() {
        if (sInstance == null) {
            sInstance = new CscFeature();
        }
        return sInstance;
    }

    private CscFeature() {
        File file = new File(FEATURE_FILE);
        if (!file.exists()) {
            return;
        }
        try {
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
                    .getElementsByTagName("*");
            for (int i = 0; i < nodes.getLength(); i++) {
                String name = nodes.item(i).getNodeName();
                if (name.startsWith("CscFeature_")) {
                    mFeatures.put(name, nodes.item(i).getTextContent().trim());
                }
            }
        } catch (Exception e) {
            android.util.Log.e("CscFeature", "cannot read " + FEATURE_FILE + " : " + e);
        }
    }

    public String getString(String name) {
        return getString(name, "");
    }

    public String getString(String name, String defaultValue) {
        String value = mFeatures.get(name);
        return value == null ? defaultValue : value;
    }

    public boolean getEnableStatus(String name) {
        return getEnableStatus(name, false);
    }

    public boolean getEnableStatus(String name, boolean defaultValue) {
        String value = mFeatures.get(name);
        return value == null ? defaultValue : "true".equalsIgnoreCase(value);
    }
}
