/*
 * Stand-in for Samsung's MultiSimManager (framework code that is not available here).
 * It answers from the system properties the phone keeps per SIM slot.
 */
package com.samsung.android.telephony;

import android.os.SystemProperties;
import android.telephony.TelephonyManager;

public class MultiSimManager {
    public static int getSimSlotCount() {
        return SystemProperties.getInt("ro.multisim.simslotcount", 1);
    }

    public static String getSimOperator(int slot) {
        return TelephonyManager.getTelephonyProperty(slot, "gsm.sim.operator.numeric", "");
    }
}
