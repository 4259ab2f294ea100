/*
 * Boots a device as a secondary user with a customer.xml holding contacts. It checks that exactly
 * one Service contact row is added, that csc_update.txt is written in the app's data directory and
 * that no modem-setting broadcast is sent.
 */
package com.samsung.sec.android.application.csc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The first boot of a secondary user (a class of its own: the app keeps its user's update file in a static). */
@RunWith(RobolectricTestRunner.class)
public class SubUserTest extends CscDeviceTest {

    @Test
    public void firstBootOfASecondaryUserAddsItsContactsAndSendsNoModemSetting() throws Exception {
        newDevice(false, 10, customer(CONTACTS));

        device.broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Lets time pass before the checks, so work left pending after boot can finish.
        device.passTime(5);

        try (Cursor c = device.context().getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, "data2='Service'", null, null)) {
            assertEquals(1, c.getCount());
        }
        assertTrue(new File(device.dataDir(device.context().getPackageName()) + "/csc_update.txt").exists());
        assertTrue(device.broadcasts("com.samsung.intent.action.CSC_MODEM_SETTING").isEmpty());
    }
}
