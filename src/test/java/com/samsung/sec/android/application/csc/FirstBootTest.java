/*
 * Checks what the first BOOT_COMPLETED on a fresh device does: it starts the update service, which
 * runs each TG's update and records in shared preferences that the first boot and the modem
 * setting are done. It also checks the waits around the first boot: the modem setting broadcast is
 * held back while the preload installer is present, and the first boot's wake lock is released
 * when a later boot brings a changed software configuration. The last test covers the preferred
 * activities read from others.xml.
 */
package com.samsung.sec.android.application.csc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.os.SystemProperties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class FirstBootTest extends CscDeviceTest {

    @Test
    public void bootCompletedRunsEveryTgUpdateAndEndsTheFirstBoot() throws Exception {
        newDevice(false, customer(""));

        device.broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));

        // The first component started for the boot is CscUpdateService.
        assertEquals(CscUpdateService.class.getName(), device.sent.get(0).getComponent().getClassName());
        List<String> updateLog = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CscUpdateService")) {
            updateLog.add(item.msg);
        }
        // The TG manager's list sets how many start and done lines the update log must show; 18 is
        // the expected list size.
        int tgCount = CscTgManager.getInstance(device.context()).getList().size();
        assertEquals(18, tgCount);
        for (int i = 0; i < tgCount; i++) {
            // indexOf answers -1 for a missing line, so a missing done line always fails (nothing
            // is below -1), and a done line logged before its start, e.g. done at 2 and start at
            // 3, fails too.
            assertTrue(updateLog.indexOf("mUpdatables start. (" + i + ")") < updateLog.indexOf("mUpdatables done. (" + i + ")"));
        }
        // csc.preferences_name holds the flags marking the first boot and the modem setting as
        // done; csc.updateinfo_name holds the CSC version, taken from ril.official_cscver, and the
        // edition.
        SharedPreferences csc = device.context().getSharedPreferences("csc.preferences_name", Context.MODE_PRIVATE);
        assertTrue(csc.getBoolean("csc.key.already_executed", false));
        assertTrue(csc.getBoolean("csc.key.csc_modem_setting_done", false));
        SharedPreferences info = device.context().getSharedPreferences("csc.updateinfo_name", Context.MODE_PRIVATE);
        assertEquals(SystemProperties.get("ril.official_cscver"), info.getString("csc.key.cscversion", null));
        assertEquals("20161201", info.getString("csc.key.edition", null));
        // After the first boot a modem setting broadcast asks for SET_MODEM_INFO and a SIM profile
        // broadcast goes out with force false; the default true makes a missing extra fail.
        assertEquals("SET_MODEM_INFO", device.broadcasts("com.samsung.intent.action.CSC_MODEM_SETTING").get(0).getStringExtra("MODE"));
        assertEquals(false, device.broadcasts("com.samsung.intent.action.CSC_SHOW_SIM_PROFILE").get(0).getBooleanExtra("force", true));
    }

    @Test
    public void modemSettingAfterTheFirstBootWaitsForThePreloadInstaller() throws Exception {
        newDevice(false, customer(""));
        // With the preload installer installed, the modem setting waits for its
        // PREINSTALLER_FINISH broadcast: none goes out while time passes before it.
        device.installPackage("com.sec.android.preloadinstaller");

        device.broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        device.passTime(5);
        assertTrue(device.broadcasts("com.samsung.intent.action.CSC_MODEM_SETTING").isEmpty());
        device.broadcast(new Intent("com.samsung.intent.action.PREINSTALLER_FINISH"));
        device.passTime(2);

        // Exactly one modem setting broadcast goes out once the finish broadcast has come.
        assertEquals(1, device.broadcasts("com.samsung.intent.action.CSC_MODEM_SETTING").size());
    }

    @Test
    public void aHomeFotaUpdateReleasesTheWakeLockOfAFirstBootWaitingForItsTones() throws Exception {
        // A ringtone customer file keeps the first boot waiting for its tones while it holds a
        // wake lock.
        newDevice(false, customer(CscSettingsTest.RINGTONE));
        device.writeFile(CscSettingsTest.TONE, "tone");
        device.writeFile("/system/SW_Configuration.xml", String.format(SimProfileTest.SW_CONFIGURATION, "ZXU1"));
        device.broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The latest wake lock after the first boot is the one the waiting first boot holds.
        PowerManager.WakeLock firstBoot = ShadowPowerManager.getLatestWakeLock();
        assertTrue(firstBoot.isHeld());

        // Rewriting the software configuration with another value before the second boot makes
        // that boot a home FOTA update, which must release the earlier lock.
        device.writeFile("/system/SW_Configuration.xml", String.format(SimProfileTest.SW_CONFIGURATION, "ZXU2"));
        device.broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));

        assertFalse(firstBoot.isHeld());
    }

    @Test
    public void preferredActivityOfOthersXmlIsSetWhenItsPackageHandlesTheIntent() throws Exception {
        newDevice(false, customer(""));
        device.writeFile("/system/csc/others.xml", "<Others><PreferredPackage>"
                + "<PreferredActivity><PackageName>com.example.radio</PackageName><IntentAction>android.intent.action.MAIN</IntentAction>"
                + "<IntentCategory>android.intent.category.APP_MUSIC</IntentCategory></PreferredActivity>"
                + "<PreferredActivity><PackageName>com.example.gone</PackageName><IntentAction>android.intent.action.MAIN</IntentAction>"
                + "<IntentCategory>android.intent.category.APP_MESSAGING</IntentCategory></PreferredActivity>"
                + "</PreferredPackage></Others>");
        // Both apps get one activity per category, named after the category's last segment:
        // android.intent.category.APP_MUSIC gives com.example.radio.APP_MUSIC. com.example.player
        // is named by no entry of others.xml, and com.example.gone is never installed.
        for (String app : new String[] {"com.example.radio", "com.example.player"}) {
            device.installPackage(app);
            for (String category : new String[] {Intent.CATEGORY_APP_MUSIC, Intent.CATEGORY_APP_MESSAGING}) {
                ComponentName activity = new ComponentName(app, app + "." + category.substring(category.lastIndexOf('.') + 1));
                IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
                filter.addCategory(category);
                // The DEFAULT category lets the activity match implicit MAIN intents.
                filter.addCategory(Intent.CATEGORY_DEFAULT);
                shadowOf(device.context().getPackageManager()).addActivityIfNotPresent(activity);
                shadowOf(device.context().getPackageManager()).addIntentFilterForActivity(activity, filter);
            }
        }

        device.broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));

        List<ComponentName> preferred = new ArrayList<>();
        device.context().getPackageManager().getPreferredActivities(new ArrayList<IntentFilter>(), preferred, null);
        // Only the radio's music activity becomes preferred: its entry names an installed package
        // that handles the intent, while the messaging entry's package is not installed.
        assertEquals(Arrays.asList(new ComponentName("com.example.radio", "com.example.radio.APP_MUSIC")), preferred);
        // The skipped entry does not stop the first boot from being marked as executed.
        assertTrue(device.context().getSharedPreferences("csc.preferences_name", Context.MODE_PRIVATE)
                .getBoolean("csc.key.already_executed", false));
    }
}
