/*
 * Stand-in for Samsung's IMS service interface (the IMS service is another program, not here).
 * It holds no IMS setting values, so it answers none of the keys asked: a compare then finds
 * nothing to check against.
 */
package com.samsung.commonimsinterface.imsinterface;

import android.util.SparseArray;

public class IMSInterfaceForGeneral extends CommonIMSInterface {
    public SparseArray<String> getIMSSettingValues(int[] keys) {
        return new SparseArray<String>();
    }
}
