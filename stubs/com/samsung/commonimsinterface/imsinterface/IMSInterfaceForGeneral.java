/*
 * Stand-in for Samsung's IMS service interface (the IMS service is another program).
 * It answers from the setting values it holds: none until a test sets them.
 */
package com.samsung.commonimsinterface.imsinterface;

import android.util.SparseArray;

public class IMSInterfaceForGeneral extends CommonIMSInterface {
    private static final SparseArray<String> sValues = new SparseArray<String>();

    public static synchronized void setIMSSettingValue(int key, String value) {
        sValues.put(key, value);
    }

    public synchronized SparseArray<String> getIMSSettingValues(int[] keys) {
        SparseArray<String> result = new SparseArray<String>();
        for (int key : keys) {
            if (sValues.indexOfKey(key) >= 0) {
                result.put(key, sValues.get(key));
            }
        }
        return result;
    }
}
