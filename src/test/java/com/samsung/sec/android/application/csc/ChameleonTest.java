/*
 * Checks that a CSC_CHAMELEON broadcast, on a device with sales code BST and the Chameleon feature
 * on, adds the contacts listed in chameleon.xml and broadcasts its browser home page and MMS
 * settings. The contacts are read back as phone rows from the Data table in insertion order, and
 * the broadcasts are read from those the app sent.
 */
package com.samsung.sec.android.application.csc;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sprint's Chameleon: a Boost phone takes its carrier settings from /carrier/chameleon.xml. */
@RunWith(RobolectricTestRunner.class)
public class ChameleonTest extends CscDeviceTest {

    @Test
    public void chameleonAddsTheCarriersContactsAndSendsItsHomePageAndMmsSettings() throws Exception {
        newDevice(false, customer(""));
        // Replaces the XEF sales code that newDevice set with BST.
        device.setProp("ro.csc.sales_code", "BST");
        device.writeFile("/system/csc/feature.xml", "<Features><CscFeature_Common_UseChameleon>true</CscFeature_Common_UseChameleon></Features>");
        device.writeFile("/carrier/chameleon.xml", "<Chameleon><Operators><BrandAlpha>Boost Mobile</BrandAlpha></Operators>"
                + "<Browser><HomePage>http://boostmobile.com,Boost</HomePage></Browser>"
                + "<Mms><ServerUrl>http://mms.boost.com/servlets/mms</ServerUrl><Proxy>68.28.31.7:80</Proxy></Mms>"
                + "<Contact><First>Boost, Care, 18003864773, Work, http://boostmobile.com</First><Second>Account, null, *225, Mobile, null</Second>"
                // a record with an empty field and no website
                + "<Third>Support,, 611, Mobile</Third>"
                + "</Contact></Chameleon>");
        device.installPackage("com.android.browser/com.android.browser.BrowserActivity");

        device.broadcast(new Intent("com.samsung.intent.action.CSC_CHAMELEON"));

        List<String> numbers = new ArrayList<>();
        // Sorting by _id keeps insertion order; data1 holds the number and data2 the phone type.
        try (Cursor c = device.context().getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[] {"data1", "data2"},
                "mimetype=?", new String[] {ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE}, "_id")) {
            while (c.moveToNext()) {
                numbers.add(c.getString(0) + "/" + c.getInt(1));
            }
        }
        // In each record the third field is the number and the fourth the type, so Work gives
        // TYPE_WORK and Mobile gives TYPE_MOBILE. The Third record shows that an empty second
        // field and a missing website still yield a contact, and the null fields of Second do not
        // stop it either.
        assertEquals(Arrays.asList("18003864773/" + ContactsContract.CommonDataKinds.Phone.TYPE_WORK,
                "*225/" + ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, "611/" + ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE), numbers);
        assertEquals("http://boostmobile.com",
                device.broadcasts("android.intent.action.CHAMELEON_BROWSER_SET_HOMEPAGE").get(0).getStringExtra("homepage"));
        Intent mms = device.broadcasts("com.samsung.intent.action.CHAMELEON_SMS_MMS_UPDATE").get(0);
        // The MMS extras carry the ServerUrl and Proxy texts unchanged.
        assertEquals("http://mms.boost.com/servlets/mms", mms.getStringExtra("serverURL"));
        assertEquals("68.28.31.7:80", mms.getStringExtra("proxy"));
    }
}
