/*
 * Runs a TG's update, directly or through a first boot, against the stub device's content
 * providers and checks that its compare answers NOERROR. It then changes one written row or
 * setting and checks the error name the compare answers instead. The error names differ per TG:
 * CONTACTS, the carrier table error, the bookmark count error, or the others.xml path of the
 * browser home page. Two tests cover failing writes: a contacts provider that refuses every
 * insert, and a camera value the TG does not support.
 */
package com.samsung.sec.android.application.csc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Settings;

import devicestub.DeviceContentProvider;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** What the TGs write into the device's other apps is found again by their compare(). */
@RunWith(RobolectricTestRunner.class)
public class ProviderRoundTripTest extends CscDeviceTest {

    @Test
    public void contactsWrittenAtFirstBootAreFoundByTheCompare() throws Exception {
        newDevice(false, customer("<Settings><Contact><SavePosition>phone</SavePosition>"
                + "<PreInstalledContact><TelName>Service</TelName><TelNum>740</TelNum></PreInstalledContact>"
                + "<PreInstalledContact><TelName>Voicemail</TelName><TelNum>888</TelNum></PreInstalledContact>"
                + "</Contact></Settings>"));
        CscContacts contacts = new CscContacts(device.context());
        // nothing written yet, the save position setting included
        assertEquals("CONTACTS", contacts.compare());

        device.broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));

        assertEquals("NOERROR", contacts.compare());
        // Removing the one data row with number 888 is enough for the compare to fail again.
        device.context().getContentResolver().delete(ContactsContract.Data.CONTENT_URI, "data1='888'", null);
        assertEquals("CONTACTS", contacts.compare());
    }

    /** A contacts provider that takes no row, as when it fails during a batch. */
    public static class RefusingProvider extends DeviceContentProvider {
        @Override
        public synchronized Uri insert(Uri uri, ContentValues values) {
            // A null result means no row was written, and this provider gives it for every insert.
            return null;
        }
    }

    @Test
    public void contactsThatTheProviderRefusesAreReportedByTheUpdate() throws Exception {
        newDevice(false, customer("<Settings><Contact>"
                + "<PreInstalledContact><TelName>Service</TelName><TelNum>740</TelNum></PreInstalledContact>"
                + "</Contact></Settings>"));
        // Replaces the provider behind the contacts authority on this device, so every contact
        // insert from here on fails.
        Robolectric.setupContentProvider(RefusingProvider.class, ContactsContract.AUTHORITY);
        String groupedContact = customer("<Settings><Contact>"
                + "<PreInstalledContact><GroupID>Care</GroupID><TelName>Home</TelName><TelNum>741</TelNum></PreInstalledContact>"
                + "</Contact></Settings>");

        // Two runs over the same refusing provider: first the plain contact, then, once the
        // customer file is rewritten at the end of the first run, a contact with a GroupID; both
        // must log the PreContact error.
        for (int run = 0; run < 2; run++) {
            // Clearing the log keeps the first run's error line from passing the second run's
            // check.
            ShadowLog.clear();
            new CscContacts(device.context()).update();

            List<String> logged = new ArrayList<>();
            ShadowLog.getLogsForTag("CscContacts").forEach(item -> logged.add(item.msg));
            assertTrue(logged.toString(), logged.contains("Update Result : PreContact Error."));
            device.writeFile("/system/csc/customer.xml", groupedContact);
        }
    }

    @Test
    public void speedDialsWrittenAtFirstBootAreFoundByTheCompareUntilOneMoves() throws Exception {
        newDevice(false, customer("<Settings><Contact>"
                + "<SpeedDial><TelName>Voicemail</TelName><TelNum>888</TelNum><DialPosition>2</DialPosition></SpeedDial>"
                + "<SpeedDial><TelName></TelName><TelNum>740</TelNum><DialPosition>3</DialPosition></SpeedDial>"
                + "</Contact></Settings>"));

        device.broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));

        Uri speedDials = Uri.parse("content://com.android.contacts/contacts/speeddial");
        // key_number selects the dial position; the row's speed_dial_data_id points at the Data
        // row whose data1 holds the number, here 740 from the entry with an empty TelName.
        try (Cursor c = device.context().getContentResolver().query(speedDials, null, "key_number=3", null, null)) {
            c.moveToFirst();
            try (Cursor number = device.context().getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[] {"data1"},
                    "_id=" + c.getLong(c.getColumnIndexOrThrow("speed_dial_data_id")), null, null)) {
                number.moveToFirst();
                assertEquals("740", number.getString(0));
            }
        }
        CscContacts contacts = new CscContacts(device.context());
        assertEquals("NOERROR", contacts.compare());
        ContentValues moved = new ContentValues();
        moved.put("key_number", 4);
        // Moving position 3 to 4 leaves the numbers in place but makes the compare fail.
        device.context().getContentResolver().update(speedDials, moved, "key_number=3", null);
        assertEquals("CONTACTS", contacts.compare());
    }

    @Test
    public void apnsWrittenByTheConnectionTgAreFoundByItsCompare() throws Exception {
        newDevice(false, customer("<Settings><Connections>"
                + "<Profile><NetworkName>Orange F</NetworkName><ProfileName>Orange World</ProfileName><Auth>normal</Auth>"
                + "<PSparam><APN>orange</APN><UserId>orange</UserId></PSparam></Profile>"
                + "<Profile><NetworkName>Orange F</NetworkName><ProfileName>Orange MMS</ProfileName><URL>http://mms.orange.fr</URL>"
                + "<PSparam><APN>orange.acte</APN></PSparam></Profile>"
                + "<ProfileHandle><NetworkName>Orange F</NetworkName><ProfBrowser>Orange World</ProfBrowser>"
                + "<ProfMMS>Orange MMS</ProfMMS></ProfileHandle>"
                + "</Connections></Settings>"));
        CscConnection connection = new CscConnection(device.context());

        // The connection TG is updated directly, without a boot.
        connection.update();

        assertEquals("NOERROR", connection.compare());
        device.context().getContentResolver().delete(CscConnection.URI_CARRIERS, "apn='orange.acte'", null);
        // Deleting the MMS profile's APN row makes the compare report the carrier table.
        assertEquals("Connection_CARRIER TABLE ERROR", connection.compare());
    }

    @Test
    public void bookmarksWrittenByTheBrowserTgAreFoundByItsCompare() throws Exception {
        newDevice(false, customer("<Settings><Browser>"
                + "<Bookmark><BookmarkName>Orange</BookmarkName><URL>http://www.orange.fr</URL><Editable>no</Editable></Bookmark>"
                + "</Browser></Settings>"));
        device.installPackage("com.android.browser/com.android.browser.BrowserActivity");
        CscBrowser browser = new CscBrowser(device.context());

        browser.update();

        assertEquals("NOERROR", browser.compare());
        device.context().getContentResolver().delete(CscBrowser.BROWSER_BOOKMARK_CONTENT_URI, null, null);
        // With every bookmark gone the compare fails on the count.
        assertEquals("Browser_Bookmarks count not matching", browser.compare());
    }

    @Test
    public void browserCompareFindsTheHomePageOfOthersXmlSetOrNot() throws Exception {
        newDevice(false, customer(""));
        device.writeFile("/system/csc/others.xml", "<Others><BrowserData><HomePage><URL>http://www.orange.fr</URL></HomePage></BrowserData></Others>");
        device.installPackage("com.android.browser/com.android.browser.BrowserActivity");
        CscBrowser browser = new CscBrowser(device.context());

        // The compare answers the others.xml path of the home page while the browser's home page
        // differs from it: first unset, then a different URL.
        assertEquals("Browser_BrowserData.HomePage.URL", browser.compare());
        device.broadcast(new Intent("com.samsung.intent.action.CSC_UPDATE_HOMEURL").putExtra("homeurl", "http://www.orange.com"));
        assertEquals("Browser_BrowserData.HomePage.URL", browser.compare());
        // Only the exact URL from others.xml makes the compare pass.
        device.broadcast(new Intent("com.samsung.intent.action.CSC_UPDATE_HOMEURL").putExtra("homeurl", "http://www.orange.fr"));
        assertEquals("NOERROR", browser.compare());
    }

    @Test
    public void cameraLeavesItsSettingAsItWasForAnUnsupportedValue() throws Exception {
        newDevice(false, customer("<Settings><Multimedia><Video><VideoResolution>uhd</VideoResolution></Video></Multimedia></Settings>"));
        // The current value 1 is set first so that an unchanged setting can be told from a written
        // one.
        Settings.System.putInt(device.context().getContentResolver(), "csc_pref_camcorder_resolution_key", 1);

        new CscCamera(device.context()).update();

        // The -1 default would show a missing setting; uhd leaves the earlier 1 in place.
        assertEquals(1, Settings.System.getInt(device.context().getContentResolver(), "csc_pref_camcorder_resolution_key", -1));
    }
}
