/*
 * Builds a device from a UK customer.xml whose Vodafone and Lebara networks share MCCMNC 23415.
 * Each test then sends SIM insertion, boot, SIM-loaded, reset or home-URL broadcasts in the order
 * its case needs. It checks what ends up in telephony's and the network-info carrier tables, in
 * settings and preferences, and in the broadcasts sent. Carrier rows are read back through the
 * content resolver, where a trailing number in a URI selects a row by _id.
 */
package com.samsung.sec.android.application.csc;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

/** The SIM's network profile: its APNs, preferred APN, voicemail and FOTA bearer, set from the networks of customer.xml. */
@RunWith(RobolectricTestRunner.class)
public class SimProfileTest extends CscDeviceTest {
    static final String VODAFONE = "<NetworkInfo><MCCMNC>23415</MCCMNC><NetworkName>Vodafone UK</NetworkName></NetworkInfo>";
    /**
     * Same MCCMNC as Vodafone, so with an empty %s the SIM's operator code alone cannot tell the
     * two apart; an SPCode element there ties Lebara to a SIM group identifier.
     */
    static final String LEBARA = "<NetworkInfo><MCCMNC>23415</MCCMNC><NetworkName>Lebara UK</NetworkName>%s</NetworkInfo>";
    /**
     * The %s is Vodafone's APN, so tests can change only that profile between rewrites; the FOTA
     * section gives a bearer to Vodafone alone.
     */
    static final String CONNECTIONS = "<Settings><Connections>"
            + "<Profile><NetworkName>Vodafone UK</NetworkName><ProfileName>Vodafone Internet</ProfileName><PSparam><APN>%s</APN></PSparam></Profile>"
            + "<Profile><NetworkName>Lebara UK</NetworkName><ProfileName>Lebara Internet</ProfileName><PSparam><APN>uk.lebara.mobi</APN></PSparam></Profile>"
            + "</Connections><FOTA><NetworkName>Vodafone UK</NetworkName><FotaBearer>WIFI_DEDICATED</FotaBearer></FOTA></Settings>";
    static final String SW_CONFIGURATION = "<SW_Configuration><CustomerDataSet><CSCName>BTU</CSCName><CSCVersion>%s</CSCVersion>"
            + "</CustomerDataSet></SW_Configuration>";
    /**
     * One shared intent for the SIM-loaded broadcast, the state travelling in the ss extra.
     */
    static final Intent SIM_LOADED = new Intent("android.intent.action.internal_sim_state_changed").putExtra("ss", "LOADED");

    /** customer.xml of Vodafone UK and Lebara UK on 23415 (Lebara with that SP code, or none), Vodafone's APN being that. */
    static String ukCustomer(String lebaraSpCode, String vodafoneApn) {
        // The greedy pattern does not cross line breaks, so it replaces everything from the first
        // NetworkInfo to the last on that line with the Vodafone and Lebara entries.
        return customer(String.format(CONNECTIONS, vodafoneApn)).replace("XEF", "BTU").replaceFirst("<NetworkInfo>.*</NetworkInfo>",
                VODAFONE + String.format(LEBARA, lebaraSpCode == null ? "" : "<SPCode>" + lebaraSpCode + "</SPCode>"));
    }

    void newUkDevice(String lebaraSpCode) throws Exception {
        newDevice(false, ukCustomer(lebaraSpCode, "pp.vodafone.co.uk"));
        // Marks the Vodafone Internet profile as the default APN.
        device.writeFile("/system/csc/others.xml", "<Others><DefaultApn><ProfileName>Vodafone Internet</ProfileName></DefaultApn></Others>");
    }

    @Test
    public void simLoadedSetsTheOnlyMatchingNetworksApnsAsPreferredAndItsVoicemail() throws Exception {
        newUkDevice("LE");
        // Boot comes before the SIM, so the profile has to be applied by the SIM_LOADED broadcast
        // rather than at boot.
        device.broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // This SIM has no group identifier, and Lebara is bound to GID LE, so Vodafone is the only
        // matching network.
        device.insertSim("23415", "234150123456789");

        device.broadcast(SIM_LOADED);

        assertEquals(Arrays.asList("pp.vodafone.co.uk"), apns());
        long preferred;
        // The preferred APN is stored by row id; the next query looks that id up, e.g. carriers/7
        // selects the row with _id=7.
        try (Cursor c = query("content://telephony/carriers/preferapn_no_update/subId/" + DeviceSession.SIM_SUB_ID)) {
            c.moveToFirst();
            preferred = c.getLong(c.getColumnIndexOrThrow("apn_id"));
        }
        try (Cursor c = query("content://telephony/carriers/" + preferred)) {
            c.moveToFirst();
            assertEquals("pp.vodafone.co.uk", c.getString(c.getColumnIndexOrThrow("apn")));
        }
        List<Intent> voicemail = device.broadcasts("android.intent.action.CSC_UPDATE_NETWORK_DONE");
        // The last network-done broadcast names the network whose profile was finally applied.
        assertEquals("Vodafone UK", voicemail.get(voicemail.size() - 1).getStringExtra("networkName"));
    }

    @Test
    public void aNetworkWithAnSpCodeIsTheOneOfTheSimsWhoseGidIsThatCode() throws Exception {
        newUkDevice("LE");
        // The SIM is inserted before boot, so boot alone applies the profile, the GID LE matching
        // Lebara's SPCode.
        insertSimWithGid("LE");

        device.broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));

        assertEquals(Arrays.asList("uk.lebara.mobi"), apns());
    }

    @Test
    public void aCanadianBuildMatchesTheApnsOfTheNetworkToTheSimsGid() throws Exception {
        newUkDevice("LE");
        insertSimWithGid("LE");
        // a build's network type capability, which the class reads from its features when it loads
        ReflectionHelpers.setStaticField(CscSimProfile.class, "mConfigNetworkTypeCapability", "LTE-CAN");
        try {
            device.broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        } finally {
            // Reset even if the broadcast throws, so later tests see the capability unset.
            ReflectionHelpers.setStaticField(CscSimProfile.class, "mConfigNetworkTypeCapability", null);
        }

        try (Cursor c = query("content://telephony/carriers")) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            // One row is expected, tagged with a GID match taken from Lebara's SPCode.
            assertEquals("gid", c.getString(c.getColumnIndexOrThrow("mvno_type")));
            assertEquals("LE", c.getString(c.getColumnIndexOrThrow("mvno_match_data")));
        }
    }

    @Test
    public void twoMatchingNetworksAskTheUserAndTheChosenOnesApnsAreSet() throws Exception {
        // No SPCode, so both networks match 23415 and the app must ask which one.
        newUkDevice(null);
        device.insertSim("23415", "234150123456789");
        device.broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));

        AlertDialog dialog = (AlertDialog) device.newDialogs().get(0);
        assertEquals(device.context().getString(R.string.simServiceTitle), Shadows.shadowOf(dialog).getTitle().toString());
        assertEquals(Arrays.asList("Vodafone UK", "Lebara UK"), Arrays.asList(Shadows.shadowOf(dialog).getItems()));
        // The item is picked first, then confirmed with OK; the asserts below expect only the
        // chosen network's APN.
        device.click("Lebara UK");
        device.click(device.context().getString(android.R.string.ok));

        assertEquals(Arrays.asList("uk.lebara.mobi"), apns());
        List<Intent> voicemail = device.broadcasts("android.intent.action.CSC_UPDATE_NETWORK_DONE");
        assertEquals("Lebara UK", voicemail.get(voicemail.size() - 1).getStringExtra("networkName"));
    }

    @Test
    public void simLoadedStoresTheFotaBearerOfTheSimsNetwork() throws Exception {
        newUkDevice("LE");
        device.broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Set to 0 before SIM_LOADED so the 1 checked below comes from that broadcast; the test
        // expects 1 for Vodafone's WIFI_DEDICATED bearer.
        Settings.System.putInt(device.context().getContentResolver(), "SMLDM_BEARER", 0);
        device.insertSim("23415", "234150123456789");

        device.broadcast(SIM_LOADED);

        assertEquals(1, Settings.System.getInt(device.context().getContentResolver(), "SMLDM_BEARER", 0));
    }

    @Test
    public void apnResetRewritesTheCarriersAndReappliesTheSimProfileUnlessIgnored() throws Exception {
        newUkDevice("LE");
        device.insertSim("23415", "234150123456789");
        device.broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));

        // A new Vodafone APN; after the reset only Vodafone's row is expected, since the SIM
        // matches Vodafone.
        device.writeFile("/system/csc/customer.xml", ukCustomer("LE", "wap.vodafone.co.uk"));
        device.broadcast(new Intent("com.samsung.intent.action.CSC_UPDATE_CONNECTION"));
        assertEquals(1, device.broadcasts("android.intent.action.CSC_CONNECTION_RESET_DONE").size());
        assertEquals(Arrays.asList("wap.vodafone.co.uk"), apns());

        device.writeFile("/system/csc/customer.xml", ukCustomer("LE", "internet.vodafone.co.uk"));
        // With OPERATION ignore the reset still reports done (count 2) and telephony's carriers
        // keep wap, while the network-info table takes both networks' APNs from the new file.
        device.broadcast(new Intent("com.samsung.intent.action.CSC_UPDATE_CONNECTION").putExtra("OPERATION", "ignore"));
        assertEquals(2, device.broadcasts("android.intent.action.CSC_CONNECTION_RESET_DONE").size());
        assertEquals(Arrays.asList("wap.vodafone.co.uk"), apns());
        assertEquals(Arrays.asList("internet.vodafone.co.uk", "uk.lebara.mobi"), apns("content://nwkinfo/nwkinfo/carriers"));
    }

    @Test
    public void homeFotaBootWithANewCscVersionRewritesTheApnsAndSavesTheVersion() throws Exception {
        newUkDevice("LE");
        // The first boot sees version ZXU1; the second sees ZXU2 together with a changed
        // customer.xml.
        device.writeFile("/system/SW_Configuration.xml", String.format(SW_CONFIGURATION, "ZXU1"));
        device.broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));

        device.writeFile("/system/SW_Configuration.xml", String.format(SW_CONFIGURATION, "ZXU2"));
        device.writeFile("/system/csc/customer.xml", ukCustomer("LE", "wap.vodafone.co.uk"));
        device.broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));

        assertEquals(Arrays.asList("wap.vodafone.co.uk", "uk.lebara.mobi"), apns("content://nwkinfo/nwkinfo/carriers"));
        // Saved as the CSC name followed by the version: BTU + ZXU2 gives BTUZXU2.
        assertEquals("BTUZXU2", device.context().getSharedPreferences("csc.updateinfo_name", Context.MODE_PRIVATE)
                .getString("csc.key.cscversion", null));
    }

    @Test
    public void homeUrlOfTheProfileIsSentToTheBrowserWhenThereIsOne() throws Exception {
        newUkDevice("LE");

        device.broadcast(new Intent("com.samsung.intent.action.CSC_UPDATE_HOMEURL").putExtra("homeurl", "http://www.vodafone.co.uk"));
        // Sent without the homeurl extra; only one homepage broadcast may result, the one from the
        // call above.
        device.broadcast(new Intent("com.samsung.intent.action.CSC_UPDATE_HOMEURL"));

        List<Intent> homepages = device.broadcasts("android.intent.action.CSC_BROWSER_SET_HOMEPAGE");
        assertEquals(1, homepages.size());
        assertEquals("http://www.vodafone.co.uk", homepages.get(0).getStringExtra("homepage"));
    }

    /** A SIM on 23415 whose group identifier, which the phone app keeps, is that. */
    private void insertSimWithGid(String gid) throws Exception {
        // The GID is kept in the phone app's preferences, so that app is installed and its
        // key_gid1 is written before the SIM is inserted.
        device.installPackage("com.android.phone");
        device.writeFile("/data/user/0/com.android.phone/shared_prefs/com.android.phone_preferences.xml",
                "<map><string name=\"key_gid1\">" + gid + "</string></map>");
        // Same operator 23415 as the other tests' SIM, with a different IMSI.
        device.insertSim("23415", "234150987654321");
    }

    private Cursor query(String uri) {
        // Null projection, selection and sort order: every column of every row.
        return device.context().getContentResolver().query(Uri.parse(uri), null, null, null, null);
    }

    /** The APNs in telephony's carriers table, each set for the SIM in slot 0. */
    private List<String> apns() {
        return apns("content://telephony/carriers");
    }

    /** The APNs of a carriers table; where the table keeps a SIM slot, each is the slot 0 one. */
    private List<String> apns(String carriers) {
        List<String> apns = new ArrayList<>();
        try (Cursor c = query(carriers)) {
            // getColumnIndex gives -1 when the table has no sim_slot column, and such tables skip
            // the slot check.
            int simSlot = c.getColumnIndex("sim_slot");
            while (c.moveToNext()) {
                if (simSlot >= 0) {
                    assertEquals(0, c.getInt(simSlot));
                }
                // A table never written reads as empty, since the provider creates a missing table
                // when it is queried.
                apns.add(c.getString(c.getColumnIndexOrThrow("apn")));
            }
        }
        return apns;
    }
}
