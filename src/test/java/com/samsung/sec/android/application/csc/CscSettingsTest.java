/*
 * Drives CscSettings through the device's boot and media-scan broadcasts and checks the default
 * tone, the USER_PREFERENCES flag and the result of CscAudioManager's compare. A tone whose file
 * exists but has not been scanned stays pending until MEDIA_SCANNER_FINISHED arrives. Once the
 * user picks another tone, compare names the ringtone item. A customer.xml without tones writes no
 * flags and sets no defaults.
 */
package com.samsung.sec.android.application.csc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CscSettingsTest extends CscDeviceTest {
    static final String TONE = "/system/media/audio/ringtones/Csc_Test_Tone.ogg";
    /**
     * The src attribute holds the full path, which CscSettings matches against the media's DATA
     * column.
     */
    static final String RINGTONE = "<Settings><Main><Sound><RingTone src=\"" + TONE + "\"/></Sound></Main></Settings>";

    @Test
    public void toneNotInTheMediaYetIsPendingUntilTheMediaScanSetsIt() throws Exception {
        newDevice(false, customer(RINGTONE));
        // The file is on disk but has no media row yet, because DeviceSession adds media rows only
        // when it handles the scan broadcast.
        device.writeFile(TONE, "tone");

        device.broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));

        // The default 3 equals DONE, so this passes only if a value other than DONE was stored; a
        // missing key fails it too.
        assertNotEquals(3, prefs().getInt("PREF_RINGTONE_SET", 3));
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(device.context(), RingtoneManager.TYPE_RINGTONE));
        // No modem setting broadcast goes out while the tone is pending.
        assertFalse(device.broadcasts("com.samsung.intent.action.CSC_MODEM_SETTING").size() > 0);
        // While the ringtone differs, compare returns the failing item, which is the customer.xml
        // path prefixed with Audio_.
        assertEquals("Audio_Settings.Main.Sound.RingTone.src", new CscAudioManager(device.context()).compare());

        // DeviceSession scans /system/media for this intent before delivering it, so the tone has
        // a media row by the time the app reacts.
        device.broadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, Uri.parse("file:///system/media")));

        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(device.context(), RingtoneManager.TYPE_RINGTONE);
        try (Cursor c = device.context().getContentResolver().query(ringtone, new String[] {"_data"}, null, null, null)) {
            c.moveToFirst();
            assertEquals(TONE, c.getString(0));
        }
        // Here the default is 0, so a missing key fails as well as a pending value.
        assertEquals(3, prefs().getInt("PREF_RINGTONE_SET", 0));
        assertEquals("NOERROR", new CscAudioManager(device.context()).compare());
        // Lets up to five seconds of delayed work run before the modem setting broadcasts are
        // counted.
        device.passTime(5);
        assertEquals(1, device.broadcasts("com.samsung.intent.action.CSC_MODEM_SETTING").size());
    }

    @Test
    public void ringtoneCompareFailsWhenTheUserChoseAnotherTone() throws Exception {
        newDevice(false, customer(RINGTONE));
        device.writeFile(TONE, "tone");
        // A second scanned tone gives the user a different ringtone to pick.
        device.writeFile("/system/media/audio/ringtones/Csc_Other_Tone.ogg", "tone");
        device.broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        device.broadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, Uri.parse("file:///system/media")));

        Uri other;
        try (Cursor c = device.context().getContentResolver().query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, new String[] {"_id"},
                "_data like '%Csc_Other_Tone.ogg'", null, null)) {
            c.moveToFirst();
            other = ContentUris.withAppendedId(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, c.getLong(0));
        }
        RingtoneManager.setActualDefaultRingtoneUri(device.context(), RingtoneManager.TYPE_RINGTONE, other);

        assertEquals("Audio_Settings.Main.Sound.RingTone.src", new CscAudioManager(device.context()).compare());
    }

    @Test
    public void noToneInCustomerXmlLeavesNothingPendingOrSet() throws Exception {
        newDevice(false, customer(""));

        device.broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));

        for (String key : new String[] {"PREF_RINGTONE_SET", "PREF_NOTIFICATION_SET", "PREF_ALARMTONE_SET"}) {
            // contains is used instead of getInt so that any stored value, pending or DONE, fails
            // the test.
            assertFalse(prefs().contains(key));
        }
        for (int type : new int[] {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM}) {
            assertNull(RingtoneManager.getActualDefaultRingtoneUri(device.context(), type));
        }
    }

    private SharedPreferences prefs() {
        return device.context().getSharedPreferences("USER_PREFERENCES", Context.MODE_PRIVATE);
    }
}
