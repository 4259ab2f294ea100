/*
 * Checks that the secret-code broadcast after boot opens CscVerifierActivity, which shows a
 * verification of customer.xml against the device. It also checks that the save button writes the
 * log to /sdcard. The screen shows [Pass] lines ending in \n, while the saved file uses fields
 * separated by semicolons and lines ending in \r\n.
 */
package com.samsung.sec.android.application.csc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CscVerifierActivityTest extends CscDeviceTest {

    @Test
    public void secretCodeOpensTheVerifierWhichShowsTheVerificationAndSavesItsLog() throws Exception {
        newDevice(false, customer(""));
        device.writeFile("/sdcard/CscVerifierLog.txt", "");
        device.broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        device.broadcast(new Intent("android.provider.Telephony.SECRET_CODE", Uri.parse("android_secret_code://9920")));

        // The two broadcasts together start exactly one activity.
        assertEquals(1, device.activities.size());
        CscVerifierActivity activity = (CscVerifierActivity) device.activities.get(0).get();
        String shown = ((TextView) activity.findViewById(R.id.log_text)).getText().toString();
        assertTrue(shown, shown.startsWith("PDA Version : "));
        assertTrue(shown, shown.contains("[Pass]GeneralInfo.SalesCode, Value:XEF\n"));
        assertTrue(shown, shown.contains("[Pass]GeneralInfo.NetworkInfo.MCCMNC, Value:20801\n"));
        assertTrue(shown, shown.endsWith("PASS\nSucceed"));

        File log = new File("/sdcard/CscVerifierLog.txt");
        // The empty file written before boot is gone once the verifier is on screen, so whatever
        // the file holds later comes from the save.
        assertFalse(log.exists());
        Button save = activity.findViewById(R.id.save_log);
        assertTrue(save.isEnabled());
        save.performClick();
        // settle runs looper tasks and waits for the new worker threads, so the file is complete
        // before it is read.
        device.settle();
        String saved = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertTrue(saved, saved.contains("Pass;GeneralInfo.SalesCode;XEF\r\n"));
        assertTrue(saved, saved.endsWith("PASS\r\n"));
    }
}
