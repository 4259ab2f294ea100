package com.samsung.sec.android.application.csc;

import android.database.sqlite.SQLiteDatabase;

import org.junit.After;

/** A test on a freshly reset device with a CSC image; the device files it wrote are put back afterwards. */
abstract class CscDeviceTest {
    /**
     * One preinstalled contact, for tests that pass this section to customer().
     */
    static final String CONTACTS = "<Settings><Contact><PreInstalledContact><TelName>Service</TelName><TelNum>740</TelNum>"
            + "</PreInstalledContact></Contact></Settings>";

    DeviceSession device;

    /** customer.xml with GeneralInfo (sales code XEF, edition, one network) and these other sections. */
    static String customer(String sections) {
        return "<CustomerData><GeneralInfo><CSCEdition>20161201</CSCEdition><SalesCode>XEF</SalesCode>"
                + "<NetworkInfo><MCCMNC>20801</MCCMNC><NetworkName>Orange F</NetworkName></NetworkInfo></GeneralInfo>"
                + sections + "</CustomerData>";
    }

    /** A phone (or a Wi-Fi-only device) whose CSC ID file, customer.xml, contents list and sales code are in place. */
    void newDevice(boolean wifiOnly, String customerXml) throws Exception {
        newDevice(wifiOnly, 0, customerXml);
    }

    /** The same, with the app running for that user. */
    void newDevice(boolean wifiOnly, int user, String customerXml) throws Exception {
        // echo is off, so a test prints nothing of the intents.
        device = new DeviceSession(wifiOnly, user, false);
        device.writeFile("/system/csc/sales_code.dat", "XEF");
        device.writeFile("/system/csc/customer.xml", customerXml);
        // Written empty first so that restoreFiles records and later removes it. SQLite then
        // builds the table inside the empty file.
        device.writeFile("/system/csc/contents.db", "");
        try (SQLiteDatabase contents = SQLiteDatabase.openOrCreateDatabase("/system/csc/contents.db", null)) {
            contents.execSQL("CREATE TABLE contents(filePath TEXT, fileSize INTEGER)");
        }
        // Matches sales_code.dat. A test that needs another sales code sets it after this call.
        device.setProp("ro.csc.sales_code", "XEF");
    }

    @After
    public void restoreDeviceFiles() throws Exception {
        // Runs even when the test fails, so the next test starts from the device files as they
        // were before.
        device.restoreFiles();
    }
}
