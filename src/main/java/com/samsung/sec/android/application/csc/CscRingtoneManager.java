/*
 * Checks that the system ringtones listed by RingtoneManager match the lists written at build
 * time. compare reads two text files of expected paths into one set. It then asks RingtoneManager
 * for every ringtone URI, resolves each URI to a file path through MediaStore, and keeps the paths
 * under the system ringtones directory. Both collections are checked against each other in each
 * direction. The result is "NOERROR" or a failure string prefixed with "Ringtone_", and the first
 * mismatch found is written to the fail log. update has no work to do.
 */
package com.samsung.sec.android.application.csc;

import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.SystemProperties;
import android.provider.MediaStore;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class CscRingtoneManager extends CscTgBase
{
    /**
     * Used for error lines, under the tag shared with the compare service.
     */
    private final String TAG_CP = "CscCompareService";
    private final String TAG = "CSCRingtoneManager";
    private final String TG_TAG = "Ringtone_";
    private final String RINGTONE_CNT_FILE = "/system/etc/ringtones_count_list.txt";
    private final String RINGTONE_CNT_FILE_SUFFIX = ".txt";
    /**
     * Opened directly as a full file path, despite its name.
     */
    private final String CSCRINGTONE_CNT_FILE_PREFIX = "/system/etc/csc_ringtones_list.txt";
    private final String TXT_SUFFIX = ".txt";
    private final String NOERROR = "NOERROR";
    private final String RINGTONECOUNT_FAIL = "RINGTONECOUNT FAIL";
    private Context mContext;

    public CscRingtoneManager (Context context){
        super();
        mContext = context;
    }
    @Override
    public void update() {
    }

    @Override
    public String compare() {
        String CscRingtoneStr = "";
	
        Log.d (TAG, "compare");
        String sales_code = SystemProperties.get("ro.csc.sales_code");
        // A null sales code stops the check before any file is read.
        if (sales_code == null) {
            Log.e (TAG_CP, "no sales_code");
            CscCompareResetverifyLog.addFailLogLine("CscRingtoneManager : " + "no sales_code");
            return TG_TAG + RINGTONECOUNT_FAIL;
        }
    	BufferedReader reader_pda = null;
    	BufferedReader reader_csc = null;

        // Lines from both files are merged here. Blank lines are skipped, entries are trimmed, and
        // duplicates across the files collapse into one.
        Set <String> ringtonesInBuildTime = new HashSet <String>();
    	    
        try {
            // Any error opening or reading this file returns the failure string at once; finally
            // still closes the reader.
            File RingtoneCountFile = new File(RINGTONE_CNT_FILE);
            reader_pda = new BufferedReader(new FileReader(RingtoneCountFile));
            String line = null;
            while ((line = reader_pda.readLine()) != null) {
                if(line.length() > 0) {
                    Log.d( TAG, "add " + line + " on pda");
                    ringtonesInBuildTime.add(line.trim());
                }
            }
    	} catch (Exception e) {
            Log.e(TAG_CP, "file error on " + RINGTONE_CNT_FILE);
            CscCompareResetverifyLog.addFailLogLine("CscRingtoneManager : " + "file error on " + RINGTONE_CNT_FILE);
            e.printStackTrace();
            return TG_TAG + RINGTONECOUNT_FAIL;
    	} finally {
    	    if (reader_pda != null) {
                try{
                	reader_pda.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
    	}

    	// The second list is added to the same set, so a path counts as expected if either file
    	// names it.
    	try {
            File CscRingtoneCountFile = new File(CSCRINGTONE_CNT_FILE_PREFIX);
            reader_csc = new BufferedReader(new FileReader(CscRingtoneCountFile));

            String line = null;
            while ((line = reader_csc.readLine()) != null) {
                if(line.length() > 0) {
                    Log.d( TAG, "add " + line + " on csc");
                    ringtonesInBuildTime.add(line.trim());
                }
            }
    	} catch (Exception e) {
            Log.e(TAG_CP, "file error on " + CSCRINGTONE_CNT_FILE_PREFIX);
            CscCompareResetverifyLog.addFailLogLine("CscRingtoneManager : " + "file error on " + CSCRINGTONE_CNT_FILE_PREFIX);
            e.printStackTrace();
            return TG_TAG + RINGTONECOUNT_FAIL;
    	} finally {
    	    if (reader_csc != null) {
                try{
                    reader_csc.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
    	}   
        
        RingtoneManager rm = new RingtoneManager(mContext);
        ArrayList <String> ringtonesInRingtoneManager = getRingtoneListFromRingtoneManager(rm);
        if(ringtonesInRingtoneManager == null) {
            Log.e(TAG_CP, "RINGTONECOUNT FAIL : RingtoneManager is null");
            return TG_TAG + RINGTONECOUNT_FAIL + " : RingtoneManager is null";
        }

        // Only the first mismatch across both loops sets the result and the fail log; later ones
        // are logged only. Example: expected {a, b} and found {b, c} give "Ringtone_RINGTONECOUNT
        // FAIL:a", while c appears only as a MORE log line.
        for(String ringtone : ringtonesInBuildTime) {
            if(!ringtonesInRingtoneManager.contains(ringtone)) {
                Log.e(TAG_CP, "RINGTONECOUNT FAIL:" + ringtone);
                if("".equals(CscRingtoneStr)) {
        	        CscRingtoneStr = RINGTONECOUNT_FAIL + ":" + ringtone;
		        CscCompareResetverifyLog.addFailLogLine("CscRingtoneManager : " + CscRingtoneStr);
		}
            }
        }

        // Ringtones known to RingtoneManager but absent from both files are reported with
        // ":MORE:".
        for(String ringtone : ringtonesInRingtoneManager) {
            if(!ringtonesInBuildTime.contains(ringtone)) {
                Log.e(TAG_CP, "RINGTONECOUNT FAIL:MORE:" + ringtone);
                if("".equals(CscRingtoneStr)) {
        	        CscRingtoneStr = RINGTONECOUNT_FAIL + ":MORE:" + ringtone;
		        CscCompareResetverifyLog.addFailLogLine("CscRingtoneManager : " + CscRingtoneStr);
		}
            }
        }

        // The result string stays empty only when no mismatch was found in either direction.
        if(CscRingtoneStr != "") {
    	    return TG_TAG + CscRingtoneStr; 
        } 
        return NOERROR;
    }

    /**
     * Restricts the manager to ringtones and walks its cursor by position, because getRingtoneUri
     * takes a position. Each URI is resolved to a path, and only paths under
     * /system/media/audio/ringtones/ are kept. Anything else is dropped, so it never counts as an
     * extra ringtone.
     */
    private ArrayList <String> getRingtoneListFromRingtoneManager(RingtoneManager rm) {
        ArrayList <String> ringtoneList = new ArrayList <String>();
        Cursor cursor = null;
        if (rm != null && ringtoneList != null) {
            rm.setType(RingtoneManager.TYPE_RINGTONE);
            cursor = rm.getCursor();
            String strPath = null;
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                int position = cursor.getPosition();
                Uri uri_audio = rm.getRingtoneUri(position);
                strPath = getAudioFilePath(uri_audio, mContext);
                if (strPath != null && strPath.length() > 0) {
                    if (strPath.startsWith("/system/media/audio/ringtones/")) {
                        ringtoneList.add(strPath);
                    }
                }
            }
            cursor.close();
        }
        return ringtoneList;
    }

    /**
     * Queries only the DATA column. A path is returned only when exactly one row matches;
     * otherwise it returns null, which the caller skips. The cursor is closed in finally even if
     * the column lookup throws.
     */
    private String getAudioFilePath(Uri uri, Context context) {
        String[] projection = { MediaStore.Audio.Media.DATA };
        String path = null;
        Cursor actualsound = null;
        try {
            actualsound = null;
            String uriString = uri.toString();
            actualsound = context.getContentResolver().query(uri, projection, null, null, null);
            if (actualsound != null && actualsound.getCount() == 1) {
                actualsound.moveToFirst();
                int audioindex = actualsound.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
                path = actualsound.getString(audioindex);
            }
        } finally {
            if (actualsound != null) {
                actualsound.close();
            }
        }
        return path;
    }
}
