/*
 * Reads the ringtone, notification and alarm tone paths from customer.xml and makes each one the
 * device default once the internal media store has a row for that exact path. update() tries all
 * three types and stores a flag for each in USER_PREFERENCES: DONE if the tone was set, PENDING if
 * it still waits for a media scan. updateRingtones(type) is the later retry for one type.
 * getToneSrc and setPref map types to names in the same way: ringtone, notification, and any other
 * type as the alarm.
 */
package com.samsung.sec.android.application.csc;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

public class CscSettings extends CscTgBase {

    private final String TAG = "CscSettings";

    // a tone's USER_PREFERENCES flag: 3 = nothing pending, PENDING = set it after the media scan
    static final int DONE = 3;
    private static final int PENDING = 0;

    private Context mContext;

    public CscSettings(Context context) {
        mContext = context;
    }

    @Override
    public void update() {
        // A type with no tone in customer.xml gets no preference written at all, so a missing key
        // means no tone was asked for.
        for (int type : new int[] {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM}) {
            String src = getToneSrc(type);
            if (src == null) {
                Log.i(TAG, "update : no tone in customer.xml for type " + type);
            } else {
                // setTone returns false only when the media store has no row for the path yet,
                // which leaves the flag PENDING for a later updateRingtones call.
                setPref(type, setTone(type, src) ? DONE : PENDING);
            }
        }
    }

    public void updateRingtones(int type) {
        String src = getToneSrc(type);
        // When customer.xml names no tone, src is null and the type is still marked DONE; only a
        // tone that is still missing from the media store returns early and leaves the flag
        // unchanged.
        if (src != null && !setTone(type, src)) {
            Log.w(TAG, "updateRingtones : " + src + " is not in the media yet");
            return;
        }
        setPref(type, DONE);
    }

    private String getToneSrc(int type) {
        String tag = type == RingtoneManager.TYPE_RINGTONE ? "RingTone"
                : type == RingtoneManager.TYPE_NOTIFICATION ? "MessageTone" : "AlarmTone";
        // For a ringtone this reads Settings.Main.Sound.RingTone.src from the first element; the
        // last argument 0 keeps the path as written, where 1 would give only the file name, which
        // the DATA match below would not find.
        return new CscParser(CscParser.getCustomerPath()).getAttrbute("Settings.Main.Sound." + tag + ".src", 0, 0);
    }

    // sets the tone when the media store knows its file
    private boolean setTone(int type, String src) {
        Uri mediaUri = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
        Cursor cursor = mContext.getContentResolver().query(mediaUri,
                new String[] {MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.DATA + "=?", new String[] {src}, null);
        try {
            if (cursor == null || !cursor.moveToFirst()) {
                return false;
            }
            // Only the first matching row is used; for an _ID of 7 the tone URI is
            // INTERNAL_CONTENT_URI with /7 appended.
            Uri toneUri = ContentUris.withAppendedId(mediaUri, cursor.getLong(0));
            RingtoneManager.setActualDefaultRingtoneUri(mContext, type, toneUri);
            Log.i(TAG, "setTone : type " + type + " = " + src + " (" + toneUri + ")");
            return true;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void setPref(int type, int value) {
        String key = type == RingtoneManager.TYPE_RINGTONE ? "PREF_RINGTONE_SET"
                : type == RingtoneManager.TYPE_NOTIFICATION ? "PREF_NOTIFICATION_SET" : "PREF_ALARMTONE_SET";
        // commit() writes synchronously, so the flag is stored before update or updateRingtones
        // returns.
        mContext.getSharedPreferences("USER_PREFERENCES", Context.MODE_PRIVATE).edit().putInt(key, value).commit();
    }
}
