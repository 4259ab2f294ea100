package com.samsung.sec.android.application.csc;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.provider.ContactsContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What the TGs write into the device's other apps is found again by their compare(). */
@RunWith(RobolectricTestRunner.class)
public class ProviderRoundTripTest extends CscDeviceTest {

    @Test
    public void contactsWrittenAtFirstBootAreFoundByTheCompare() throws Exception {
        newDevice(false, customer("<Settings><Contact>"
                + "<PreInstalledContact><TelName>Service</TelName><TelNum>740</TelNum></PreInstalledContact>"
                + "<PreInstalledContact><TelName>Voicemail</TelName><TelNum>888</TelNum></PreInstalledContact>"
                + "</Contact></Settings>"));

        device.broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));

        CscContacts contacts = new CscContacts(device.context());
        assertEquals("NOERROR", contacts.compare());
        device.context().getContentResolver().delete(ContactsContract.Data.CONTENT_URI, "data1='888'", null);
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

        connection.update();

        assertEquals("NOERROR", connection.compare());
        device.context().getContentResolver().delete(CscConnection.URI_CARRIERS, "apn='orange.acte'", null);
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
        assertEquals("Browser_Bookmarks count not matching", browser.compare());
    }
}
