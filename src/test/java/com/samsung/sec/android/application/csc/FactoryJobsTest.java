/*
 * Drives a stub device through the factory tools' requests by broadcasting their intents. It then
 * reads back what the app answered: broadcasts it sent, raw RIL packets it logged, or files it
 * wrote. Each test first creates the device with a given customer.xml, and where the request needs
 * a finished first boot it broadcasts BOOT_COMPLETED before the request. Several tests change one
 * thing on the device between two identical requests, so the two answers show the passing and the
 * failing case side by side.
 */
package com.samsung.sec.android.application.csc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Telephony;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The factory tools' requests: the compare, reset verify and update test after a first boot, the encode. */
@RunWith(RobolectricTestRunner.class)
public class FactoryJobsTest extends CscDeviceTest {

    @Test
    public void compareOnAWifiOnlyDeviceAnswersTheSalesCodeOrNg() throws Exception {
        // A Wi-Fi-only device, booted once with the CONTACTS customer file before any compare is
        // asked for.
        boot(true);

        device.broadcast(new Intent("com.samsung.intent.action.CSC_COMPARE"));
        // Removing every raw contact is the only change between the two compares, so the first
        // answers the sales code and the second NG.
        device.context().getContentResolver().delete(ContactsContract.RawContacts.CONTENT_URI, null, null);
        device.broadcast(new Intent("com.samsung.intent.action.CSC_COMPARE"));

        List<Intent> results = device.broadcasts("com.sec.factory.aporiented.athandler.atpreconfg");
        // Both compares answer on the same action, in request order.
        assertEquals(2, results.size());
        assertEquals("XEF", results.get(0).getStringExtra("code"));
        assertEquals("NG", results.get(1).getStringExtra("code"));
    }

    @Test
    public void compareReadsTheInstalledKeypadsPreferencesAndRunsToItsEnd() throws Exception {
        newDevice(false, customer("<Settings><Main><Phone><T9Enabling>enable</T9Enabling></Phone></Main></Settings>"));
        device.installPackage("com.sec.android.inputmethod");
        // The keypad's own preferences file is written into its app data directory after the
        // package is installed, with prediction turned on.
        device.writeFile("/data/user/0/com.sec.android.inputmethod/shared_prefs/com.sec.android.inputmethod_preferences.xml",
                "<map><boolean name=\"SETTINGS_DEFAULT_PREDICTION_ON\" value=\"true\" /></map>");
        // The verifier log starts empty, so all the text read back below came from this compare.
        device.writeFile("/sdcard/CscVerifierLog.txt", "");
        device.broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));

        // With MODE MAKELOG the compare writes its results into the verifier log, each line ending
        // in CRLF, with PASS as the last line.
        device.broadcast(new Intent("com.samsung.intent.action.CSC_COMPARE").putExtra("MODE", "MAKELOG"));

        String log = new String(Files.readAllBytes(Paths.get("/sdcard/CscVerifierLog.txt")), StandardCharsets.UTF_8);
        // A checked item is logged as result;customer path;expected value, here the T9Enabling
        // value of the customer file.
        assertTrue(log, log.contains("Pass;Settings.Main.Phone.T9Enabling;enable\r\n"));
        assertTrue(log, log.endsWith("PASS\r\n"));
    }

    @Test
    public void imsCompareOfANetworkWithImsOffHasNoVolteOrRcsValuesToCheck() throws Exception {
        newDevice(false, customer("<Settings><IMSSetting><NbSetting>1</NbSetting>"
                + "<Setting><NetworkName>Orange F</NetworkName><EnableIMS>FALSE</EnableIMS></Setting></IMSSetting></Settings>"));
        // feature.xml turns IMS on for the device, yet the only network entry has EnableIMS FALSE,
        // so the compare has no VoLTE or RCS value to check and answers NOERROR.
        device.writeFile("/system/csc/feature.xml", "<Features><CscFeature_IMS_EnableIMS>true</CscFeature_IMS_EnableIMS></Features>");
        device.insertSim("20801", "208010123456789");

        assertEquals("NOERROR", new CscIms(device.context()).compare());
    }

    @Test
    public void resetVerifyAnswersTheRilAndAttsBcsWhetherTheUserDataIsGone() throws Exception {
        boot(false);
        // The same two requests are sent before and after an SMS is stored, so the SMS is the only
        // difference between the rounds.
        Intent atCommand = new Intent("com.sec.factory.RECEIVED_FROM_RIL").putExtra("command", "AT+RSTVERIF=0,0");
        Intent bcsRequest = new Intent("com.samsung.intent.action.BCS_REQUEST").putExtra("command", "AT+CTBCPS");

        device.broadcast(atCommand);
        device.broadcast(bcsRequest);
        ContentValues sms = new ContentValues();
        sms.put("body", "hello");
        device.context().getContentResolver().insert(Telephony.Sms.CONTENT_URI, sms);
        device.broadcast(atCommand);
        device.broadcast(bcsRequest);

        List<Intent> answers = device.broadcasts("com.sec.factory.SEND_TO_RIL");
        // RIL answers are AT responses framed by CRLF with a closing OK; the failing one names the
        // store that still holds data, SMS followed by a slash.
        assertEquals("\r\n+RSTVERIF:0,OK\r\n\r\nOK\r\n", answers.get(0).getStringExtra("message"));
        assertEquals("\r\n+RSTVERIF:0,NG,SMS/\r\n\r\nOK\r\n", answers.get(1).getStringExtra("message"));
        List<Intent> bcsAnswers = device.broadcasts("com.samsung.intent.action.BCS_RESPONSE");
        // The BCS answers carry the same verdict without the AT framing.
        assertEquals("OK", bcsAnswers.get(0).getStringExtra("response"));
        assertEquals("NG,SMS/", bcsAnswers.get(1).getStringExtra("response"));
    }

    @Test
    public void modemSettingSendsTheModemTheLockAndModemValuesOfCustomerXml() throws Exception {
        newDevice(false, customer("<Settings><Main><Security><UnlockCnt>5</UnlockCnt><NetworkLock>20801</NetworkLock><SPLock>01</SPLock>"
                + "</Security><Network><AutoAttach>off</AutoAttach></Network></Main><Messages><SMS><SSMS>on</SSMS></SMS></Messages></Settings>"));

        // SET_LOCK_INFO sends only the lock packet; COMPARE_VERIFY_MODEM sends one packet holding
        // the modem items followed by the same lock items.
        device.broadcast(new Intent("com.samsung.intent.action.CSC_MODEM_SETTING").putExtra("MODE", "SET_LOCK_INFO"));
        device.broadcast(new Intent("com.samsung.intent.action.CSC_MODEM_SETTING").putExtra("MODE", "COMPARE_VERIFY_MODEM"));

        // each item: its id, 000000, its 2-byte little-endian size, then its fields
        String locks = "810000000600" + "010100010009"                                                  // the lock lists set: network and SP
                + "820000001500" + "030100010000" + "0200010005" + "03000600" + "323038303123"       // network lock "20801#", 5 tries
                + "840000001100" + "030100010000" + "0200010005" + "03000200" + "3031";              // SP lock "01", 5 tries
        String modem = "870000000100" + "01"                                                           // network mode auto
                + "890000000100" + "00"                                                                // GPRS attach off
                + "8D0000000B00" + "020100010001" + "0200010000";                                      // SSMS on
        // Each raw OEM RIL request is logged under FactoryPhone with a prefix; stripping it leaves
        // the hex packets in sending order.
        List<String> packets = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FactoryPhone")) {
            packets.add(item.msg.replace("invokeOemRilRequestRaw ", ""));
        }
        // DTCSC, the lock or modem request, the 2-byte packet length, (the check request,) the item count, the items
        assertEquals(Arrays.asList("06080043" + "03" + locks, "06070063" + "01" + "06" + modem + locks), packets);
    }

    @Test
    public void updateTestAnswersTheRilWhetherTheModemSettingIsDone() throws Exception {
        // The customer file sets a ringtone whose tone file exists; the first update test comes
        // before the media scan of /system/media has finished and answers NG, the second, after
        // the scan and some passed time, answers OK.
        newDevice(false, customer(CscSettingsTest.RINGTONE));
        device.writeFile(CscSettingsTest.TONE, "tone");
        device.broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));

        device.broadcast(new Intent("com.samsung.intent.action.CSC_UPDATE_TEST"));
        device.broadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, Uri.parse("file:///system/media")));
        device.passTime(2);
        device.broadcast(new Intent("com.samsung.intent.action.CSC_UPDATE_TEST"));

        List<Intent> answers = device.broadcasts("com.sec.factory.SEND_TO_RIL");
        // The verdict sits as two ASCII bytes at offset 8 of the raw message.
        assertEquals("NG", new String(answers.get(0).getByteArrayExtra("message"), 8, 2, StandardCharsets.US_ASCII));
        assertEquals("OK", new String(answers.get(1).getByteArrayExtra("message"), 8, 2, StandardCharsets.US_ASCII));
    }

    @Test
    public void encodeWritesTheEncodedXmlAndACopyOfTheOriginal() throws Exception {
        newDevice(false, customer(CONTACTS));
        // Both output files exist and are empty beforehand, so what is read back was written by
        // the service.
        device.writeFile("/sdcard/customer_enc.xml", "");
        device.writeFile("/sdcard/customer_org.xml", "");

        device.startService(new Intent(device.context(), CscEncodeService.class));

        String encoded = new String(Files.readAllBytes(Paths.get("/sdcard/customer_enc.xml")), StandardCharsets.UTF_8);
        // The encoded file must hold an empty CustomerData element, and the org file must equal
        // the customer file character for character.
        assertTrue(encoded, encoded.contains("<CustomerData/>"));
        assertEquals(customer(CONTACTS), new String(Files.readAllBytes(Paths.get("/sdcard/customer_org.xml")), StandardCharsets.UTF_8));
    }

    /**
     * Creates a device with the CONTACTS customer file and broadcasts one BOOT_COMPLETED, so the
     * first boot has run before the factory request.
     */
    private void boot(boolean wifiOnly) throws Exception {
        newDevice(wifiOnly, customer(CONTACTS));
        device.broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    }
}
