/*
 * Stand-in for Samsung's IMS service interface (the IMS service is another program).
 * getInstance hands out the general interface.
 */
package com.samsung.commonimsinterface.imsinterface;

import android.content.Context;

public class CommonIMSInterface {
    private static final IMSInterfaceForGeneral sGeneral = new IMSInterfaceForGeneral();

    public static CommonIMSInterface getInstance(int type, Context context) {
        return sGeneral;
    }
}
