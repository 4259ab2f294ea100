/*
 * Checks an OMC update across two boots, using an OMC customer file under /data/omc that copies
 * the system one with sales code XEO and a renamed contact. The start broadcast sets the sales
 * code property and reports modem finish with RESULT 100. The next boot reports finish with RESULT
 * 200, reads the OMC customer path and writes its contact.
 */
package com.samsung.sec.android.application.csc;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.database.Cursor;
import android.os.SystemProperties;
import android.provider.ContactsContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OmcUpdateTest extends CscDeviceTest {

    @Test
    public void omcUpdateSetsTheModemThenAppliesTheOmcCustomerFilesAtTheNextBoot() throws Exception {
        newDevice(false, customer(CONTACTS));
        device.writeFile("/data/omc/customer.xml", customer(CONTACTS).replace("XEF", "XEO").replace("Service", "OMC Service"));
        device.installPackage("com.samsung.android.app.omcagent");
        device.broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));

        device.broadcast(new Intent("com.samsung.intent.action.OMCUPDATE_START"));
        device.passTime(5);

        assertEquals("XEO", SystemProperties.get("persist.omc.sales_code"));
        assertEquals(100, device.broadcasts("com.samsung.intent.action.OMCUPDATE_MODEMFINISH").get(0).getIntExtra("RESULT", 0));

        device.broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));

        assertEquals(200, device.broadcasts("com.samsung.intent.action.OMCUPDATE_FINISH").get(0).getIntExtra("RESULT", 0));
        assertEquals("/data/omc/customer.xml", CscParser.getCustomerPath());
        try (Cursor c = device.context().getContentResolver().query(ContactsContract.Data.CONTENT_URI, null,
                "data2='OMC Service'", null, null)) {
            // Exactly one row carries the renamed name, so the OMC contact is written once.
            assertEquals(1, c.getCount());
        }
    }
}
