/*
 * Stand-in for Samsung's FactoryPhone (the link to the modem's RIL; there is no modem here).
 * It logs each OEM request and answers it at once with its reply Message, data "error" = 0.
 */
package com.samsung.android.sec_platform_library;

import android.content.Context;
import android.os.Message;
import android.util.Log;

public class FactoryPhone {
    public FactoryPhone(Context context) {
    }

    public void invokeOemRilRequestRaw(byte[] data, Message response) {
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(String.format("%02X", b));
        }
        Log.i("FactoryPhone", "invokeOemRilRequestRaw " + hex);
        if (response != null) {
            response.getData().putInt("error", 0);
            response.sendToTarget();
        }
    }

    public void disconnectFromRilService() {
        Log.i("FactoryPhone", "disconnectFromRilService");
    }
}
