/*
 * Checks that operator preloaded content and the storage state match what is expected, and
 * separately that user data is gone after a reset. compare() fills the ignore map, then checks
 * each row of the read-only contents.db against the disk. If that passes, it walks /sdcard/,
 * counts the files it does not ignore, and records any that match no collected row. The ignore map
 * and the collected list are rebuilt at the start of compare() and cleared at its end.
 * verifyResetDone() counts rows in several content providers and checks memo and notebook folders.
 */
package com.samsung.sec.android.application.csc;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Telephony;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CscContents extends CscTgBase {

	/**
	 * Cursor over the contents table; each return path of checkContentsDB closes it together with
	 * mDB.
	 */
	private Cursor dbCursor;

	/**
	 * Rows from contents.db whose path starts with "/sdcard" or "sdcard" and whose file exists
	 * with the recorded size; compareWithContentsDb matches disk files against this list.
	 */
	private List<File> mContentsDb;

	/**
	 * Key is either a path (contains "/") or a bare name; the value "dir" or "file" picks the
	 * matching mode in isIgnoreFile. Only populated while compare() runs, so isIgnoreFile and
	 * CountFiles rely on compare() having created it.
	 */
	private HashMap<String, String> mIgnoreList;

	/**
	 * Number of entries added to mContentsDb; checkSDCard compares it with the count found on
	 * disk.
	 */
	private int numFileSdcard;

	/**
	 * Makes verifyResetDone compare contacts through CscContacts instead of requiring zero
	 * contacts.
	 */
	private boolean isUpdate = false;	
		
	private ContentResolver mResolver;

	private Context mContext;
	
	private SQLiteDatabase mDB;
	
	/**
	 * Collects "[path]" for each unexpected sdcard file; reset by compare() and appended to the
	 * "SDCONTENTS" result.
	 */
	String sdErr = "";

	public CscContents(Context context) {

		mContext = context;
		mResolver = context.getContentResolver();
	}

	/**
	 * Performs no work; this class only verifies.
	 */
	@Override
	public void update() {
	
	}

	/**
	 * Order matters: the ignore map must exist before the database check, and checkSDCard reuses
	 * mContentsDb and numFileSdcard from checkContentsDB, so it runs only after "NOERROR".
	 */
	@Override
	public String compare() {
		sdErr = "";
		mContentsDb = new ArrayList<File>();
		mIgnoreList = new HashMap<String, String>();

		makeExceptList();

		String answer = checkContentsDB();

		if (answer.equals("NOERROR")) {
			answer = checkSDCard();
		}

		mContentsDb.clear();
		mIgnoreList.clear();

		return answer;
	}
	
	/**
	 * Ignored rows are skipped entirely. An existing file whose length differs fails with
	 * "OPERATOR_CONTENTS:" plus the path. A missing file fails only when its recorded size is
	 * nonzero. For example, a row "/sdcard/a.mp3" of 1000 bytes found at 999 bytes returns
	 * "OPERATOR_CONTENTS:/sdcard/a.mp3".
	 */
	String checkContentsDB() {
		
		String answer = "NOERROR";
		
		// Reset here so that repeated compare() calls do not add to the previous count.
		numFileSdcard = 0;
		
		try {
			mDB = SQLiteDatabase.openDatabase("/system/csc/contents.db",null,SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {
			Log.e("CscContents", "DB for contents NOT found!");
			CscCompareResetverifyLog.addFailLogLine("CscContents : DB for contents NOT found!");
			// Returned before any cursor exists, so there is nothing to close.
			return "OPERATOR_CONTENTS:DB_NOT_FOUND";
		}
		
		dbCursor = mDB.rawQuery("SELECT * from contents", null);
		int pathIndex = dbCursor.getColumnIndex("filePath");
		int sizeIndex = dbCursor.getColumnIndex("fileSize");
		int list = dbCursor.getCount();
		
		// An empty table passes with numFileSdcard at 0, so checkSDCard then expects no counted
		// files under /sdcard.
		if(list == 0) {
			dbCursor.close();
			mDB.close();
			return answer;
		}
		
		dbCursor.moveToFirst();
		
		while(!dbCursor.isAfterLast()) { 
			String currentPath = dbCursor.getString(pathIndex);
			long currentSize = dbCursor.getLong(sizeIndex);
			
			File currentFile = new File(currentPath);
			
			// Ignored rows are also kept out of mContentsDb, so they do not count against the
			// sdcard walk.
			if (!isIgnoreFile(currentFile)) {
				if (currentFile.exists()) {
					if (currentFile.length() != currentSize) {
						Log.e("CscContents", "Size not matched : contents.db : " + currentSize
								+ " bytes, sdcard : " + currentFile.length() + " bytes)");
						CscCompareResetverifyLog.addFailLogLine("CscContents : Size not matched : contents.db : " + currentSize
								+ " bytes, sdcard : " + currentFile.length() + " bytes)");
						
						dbCursor.close();
						mDB.close();
						return "OPERATOR_CONTENTS:" + currentPath;
					}
					
					// Only rows with these prefixes take part in the sdcard file count.
					if ((currentPath.startsWith("/sdcard")) || (currentPath.startsWith("sdcard"))) {
						mContentsDb.add(currentFile);
						numFileSdcard++;
					}
				} else {
					
					// A zero-size row whose file is absent is tolerated and only logged.
					if (currentSize != 0) {
						Log.e("CscContents", "File not exist  : " + currentPath);
						CscCompareResetverifyLog.addFailLogLine("CscContents : File not exist  : " + currentPath);
						
						dbCursor.close();
						mDB.close();
						return "OPERATOR_CONTENTS:" + currentPath;
					} else {
						Log.e("CscContents", "File not exist and contents.db: " + currentPath + " " + currentSize + "bytes");
					}
					
				}
					
			}
			dbCursor.moveToNext();

		}
		
		// Guarded because the early returns close these themselves.
		if (!dbCursor.isClosed()) dbCursor.close();
		if (mDB.isOpen()) mDB.close();
		
		return answer;
	}

	/**
	 * A count mismatch fails even when sdErr is empty. With 3 sdcard rows and 4 counted files, one
	 * of them an unlisted "/sdcard/x.jpg", the result is "SDCONTENTS[/sdcard/x.jpg]". With 2
	 * counted files the result is just "SDCONTENTS". sdErr entries are added even when the counts
	 * agree, but they are only reported on a mismatch.
	 */
	String checkSDCard() {
		
		int noFiles = CountFiles("/sdcard/");
		String answer = "NOERROR";
	
		if (noFiles != numFileSdcard) {
			CscCompareResetverifyLog.addFailLogLine("CscContents : " + noFiles+ " " + "(sdcard : " + noFiles +",contents.db : "+ numFileSdcard +")");	
			answer = "SDCONTENTS"+sdErr;
		}
		
		return answer;
	}

	/**
	 * Lines read as "key,type"; a line with fewer than two comma-separated fields is skipped and
	 * extra fields are ignored. The built-in entries are put afterwards, so they replace file
	 * entries that have the same key. A read error keeps the entries read so far.
	 */
	private void makeExceptList() {
		File file = new File("/system/etc/sdcard_except_list.txt");

		if (file.exists()) {
			BufferedReader bis = null;

			try {
				String line;
				bis = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));

				while ((line = bis.readLine()) != null) {
					String[] result = line.split(",");
					if (result.length < 2) {
						continue;
					}
					mIgnoreList.put(result[0], result[1]);
					Log.d("CscContents", "file=" + result[0] + ", file/dir=" + result[1]);
				}

				bis.close();
			} catch (Exception e) {
				Log.e("CscContents", "file error on /system/etc/sdcard_except_list.txt");
				CscCompareResetverifyLog.addFailLogLine("CscContents : file error on /system/etc/sdcard_except_list.txt");
				e.printStackTrace();
				try {
					bis.close();
				} catch (Exception ee) {
					ee.printStackTrace();
				}
			}
		}

		mIgnoreList.put("/sdcard/com.cooliris.media", "dir");
		mIgnoreList.put("/sdcard/com.google.android", "dir");
		mIgnoreList.put("/sdcard/.thumbnails", "dir");
		mIgnoreList.put("/sdcard/albumthumbs", "dir");
		mIgnoreList.put("/sdcard/Application/Gallery/.thumbnails", "dir");
		mIgnoreList.put("/sdcard/LOST.DIR", "dir");
		mIgnoreList.put("/sdcard/.ngmoco", "dir");
		mIgnoreList.put("/sdcard/DCIM/Camera/cache", "dir");
		mIgnoreList.put("/sdcard/VaultService/Cache", "dir");
		mIgnoreList.put("/sdcard/Android/data", "dir");
		mIgnoreList.put("/sdcard/Android/media", "dir");
		mIgnoreList.put("/sdcard/Notifications", "dir");
		mIgnoreList.put("/sdcard/autonavidata50", "dir");
		mIgnoreList.put("/sdcard/DioDict3B", "dir");
		mIgnoreList.put("/sdcard/qqmusic", "dir");
		mIgnoreList.put("/sdcard/Application/SMemo", "dir");
		mIgnoreList.put("/sdcard/.face", "dir");
		mIgnoreList.put("smvvm", "dir");
		mIgnoreList.put("/sdcard/.RetailMode", "dir");
		mIgnoreList.put("/sdcard/RetailMode", "dir");
		mIgnoreList.put("/sdcard/melon", "dir");
		mIgnoreList.put("/sdcard/Tstore", "dir");
		
		// Ignores the whole S Note folder when the preload directory exists, otherwise only its
		// init.txt.
		File file_s_note = new File("/system/preload/snote");
		if(file_s_note.isDirectory())
			mIgnoreList.put("/sdcard/S Note", "dir");
		else
			mIgnoreList.put("/sdcard/S Note/init.txt", "file");
		
		mIgnoreList.put("/sdcard/SMemo/initialize.txt", "file");
		mIgnoreList.put("/sdcard/TMemo/initialize.txt", "file");
		mIgnoreList.put("/sdcard/TMemo/.memo", "file");
		mIgnoreList.put("/sdcard/TMemo/.backgrounds", "dir");
		mIgnoreList.put("/sdcard/adhub/adhubk.db", "file");
		mIgnoreList.put("/sdcard/amazonmp3", "dir");
		mIgnoreList.put("/sdcard/amazon", "dir");
		// Bare-name keys match a file of that name in any folder.
		mIgnoreList.put("Application", "file");
		mIgnoreList.put("DiskCache", "file");
		mIgnoreList.put("devicefriendlyname", "file");
		mIgnoreList.put(".nomedia", "file");

		mIgnoreList.put("/sdcard/null/.prefs.bak", "file");
		mIgnoreList.put("/sdcard/Audible", "dir");
		mIgnoreList.put(".filesize", "file");
		mIgnoreList.put(".version", "file");
		mIgnoreList.put("/sdcard/Samsung/Image/.thumb", "dir");
		mIgnoreList.put("/sdcard/Samsung/Video/.thumb", "dir");
		mIgnoreList.put("/sdcard/DCIM/.thumbnails", "dir");
		mIgnoreList.put("/sdcard/ntsProxy", "dir");
		mIgnoreList.put("/sdcard/ASF/DMR/config", "dir");
		mIgnoreList.put("/sdcard/.albumart", "dir");
		mIgnoreList.put("/sdcard/cacheData", "dir"); 
		mIgnoreList.put("/sdcard/MMS/MMS.log", "file");
		mIgnoreList.put("/sdcard/Ringtones", "dir");
		mIgnoreList.put("/sdcard/.enref", "file");
		mIgnoreList.put("/sdcard/SamsungHub/Books/Books", "dir");
		mIgnoreList.put("/sdcard/Autodesk/SketchBookProGalaxy", "dir");
		mIgnoreList.put("/sdcard/SnoteData","dir");
		mIgnoreList.put("/sdcard/My Documents","dir");
		mIgnoreList.put("/sdcard/Tencent/MobileQQ/diskcache/journal", "file");
		mIgnoreList.put("/sdcard/Tencent/MobileQQ/data/srvAddr.ini", "file");
		mIgnoreList.put("/sdcard/webex", "dir");
		mIgnoreList.put("/sdcard/Tmap4", "dir");
		mIgnoreList.put("/sdcard/ollehnavimap.zip", "file");
		mIgnoreList.put("/sdcard/0001/INST0001", "file");
		mIgnoreList.put("/sdcard/LISMO/metadata.db", "file");
		mIgnoreList.put("/sdcard/LISMO/metadata.db-journal", "file");
		mIgnoreList.put("/sdcard/MapMyFitness/MapMyRun.mmf.log.lck", "file");		
		mIgnoreList.put("/sdcard/MapMyFitness/MapMyRun.mmf.log", "file");
		mIgnoreList.put("/sdcard/yahoo", "dir");
		mIgnoreList.put("/sdcard/.bugsense", "file");
		mIgnoreList.put("/sdcard/.devicesalt", "file");
		mIgnoreList.put("/sdcard/.adobe-digital-editions/.devicesalt", "file");
		mIgnoreList.put("/sdcard/media/audio/notifications/facebook_ringtone_pop.m4a", "file");
		mIgnoreList.put("/sdcard/.SMT/STUB_RESPONSE.xml", "file");
		mIgnoreList.put("/sdcard/tencent", "dir");
		mIgnoreList.put("/sdcard/.cache.ble", "file");
		mIgnoreList.put("/sdcard/.geo/geo.txt", "file");
		mIgnoreList.put("/sdcard/private/decoremail", "dir");
		mIgnoreList.put("/sdcard/.tmfs", "dir");
		mIgnoreList.put("/sdcard/baidu", "dir");
		mIgnoreList.put("/sdcard/.SohuPushSDK", "dir");
		mIgnoreList.put("/sdcard/LogGuard.apk", "file");
		mIgnoreList.put("/sdcard/NetworkGuard.apk", "file");
		mIgnoreList.put("/sdcard/.profig.os", "file");
		mIgnoreList.put("/sdcard/olleh_market", "dir");
		mIgnoreList.put("/sdcard/EweMBMSServerWorkdir", "dir");
	}

	/**
	 * A directory is matched only by "dir" entries: path keys by exact absolute path, bare keys by
	 * name. Ignoring a directory stops CountFiles from descending into it. A file matches a path
	 * key exactly when the type is "file", or lies beneath it (prefix key + "/") when the type is
	 * "dir". A bare key matches the file name when the type is "file", or the absolute-path prefix
	 * when it is "dir". For example, "/sdcard/.thumbnails/a.jpg" is ignored through
	 * "/sdcard/.thumbnails", and "/sdcard/Music/.nomedia" through ".nomedia".
	 */
	private boolean isIgnoreFile(File file) {
		boolean result = false;

		Set<Map.Entry<String, String>> entries = mIgnoreList.entrySet();
		Iterator<Map.Entry<String, String>> iter = entries.iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			// A path that does not exist is not a directory, so missing database rows take the
			// file branch.
			if (file.isDirectory()) {
				if (entry.getKey().contains("/")) {
					if (file.getAbsolutePath().equals(entry.getKey())) {
						if (entry.getValue().equals("dir")) {
							return true;
						}
					}
				} else {
					if (file.getName().equals(entry.getKey())) {
						if (entry.getValue().equals("dir")) {
							return true;
						}
					}
				}
			} else {
				if (entry.getKey().contains("/")) {
					if (file.getAbsolutePath().equals(entry.getKey()) && entry.getValue().equals("file")) {
						return true;
					} else {
						if (entry.getValue().equals("dir")) { // for
																// sub-directory
							if (file.getAbsolutePath().startsWith(entry.getKey() + "/")) {
								return true;
							}
						}
					}
				} else {
					if (file.getName().equals(entry.getKey()) && entry.getValue().equals("file")) {
						return true;
					} else {
						if (entry.getValue().equals("dir")) { // for
																// sub-directory
							if (file.getAbsolutePath().startsWith(entry.getKey())) {
								return true;
							}
						}
					}
				}
			}
		}

		// Reached only when no entry matched.
		return result;
	}

	/**
	 * Linear scan of mContentsDb for an entry with the same path and length. A file with no match
	 * is logged and appended to sdErr, but the count itself is not changed.
	 */
	private void compareWithContentsDb(File sdFile) {

		Iterator<File> iter = mContentsDb.iterator();
		File df;

		while (iter.hasNext()) {
			df = iter.next();
			if (sdFile.equals(df)) {
				if (sdFile.length() == df.length()) {
					return;
				}
			}
		}

		Log.e("CscContents", "unexpected file found : " + sdFile + "("+sdFile.length()+"bytes)");
		sdErr = sdErr+"["+sdFile+"]";
	}

	/**
	 * Recursively counts files that are not ignored; a directory adds its contents' count, not 1,
	 * and a missing or unreadable directory gives 0. For example, /sdcard holding a.jpg,
	 * Music/b.mp3 and LOST.DIR/x gives 2. Each counted file is also checked against mContentsDb.
	 */
	public int CountFiles(String filePath) {
		File sdDir = new File(filePath);
		int numOfRealFiles = 0;
		File[] files = sdDir.listFiles();

		if (files == null) {
			return 0;
		}

		for (File file : files) {
			if (!isIgnoreFile(file)) {
				if (file.isDirectory()) {
					numOfRealFiles += CountFiles(file.getAbsolutePath());
				} else {
					numOfRealFiles += 1;
					compareWithContentsDb(file);
				}
			}
		}

		return numOfRealFiles;
	}

	/**
	 * Counts every row of the URI.
	 */
	private int queryCountUri(Uri uri) {
		return queryCountUri(uri, null, null, null, null);
	}

	/**
	 * Gives -1 when the query yields no cursor and the NullPointerException is caught; callers
	 * test cnt > 0, so -1 counts as passing.
	 */
	private int queryCountUri(Uri uri, String[] projection, String where, String[] selectionArgs,
			String sortOrder) {
		int count = 0;
		try
		{
			Cursor c = mResolver.query(uri, projection, where, selectionArgs, sortOrder);
			count = c.getCount();
			c.close();
		} catch (NullPointerException e) {
			count = -1;
		}
		
		return count;
	}

	
	/**
	 * Takes effect only if called before verifyResetDone.
	 */
	public void SetUpdateStatus(boolean status) {

		isUpdate = status;
	}
	
	/**
	 * The expected count defaults to 7 and is replaced by the trimmed integer in pen_memo.db.cnt,
	 * which reads at most 10 bytes; any read or parse error keeps 7. For example, file text "5\n"
	 * sets it to 5. If no cursor arrives after the retries, the actual count stays -1 and the
	 * check fails.
	 */
	public boolean checkDefaultSMemoCount() {

		String MemoUri = "content://com.sec.android.widgetapp.q1_penmemo/PenMemo";
		int actualMemoCount = -1;
		int expectedMemoCount = 7;

		boolean result = false;
		File f = new File("/system/hdic/pen_memo.db.cnt");
		if (f.exists()) {
			FileInputStream fin = null;
			try {
				fin = new FileInputStream(f);
				final byte[] buf = { 0, 0, 0, 0, 0, // 5
						0, 0, 0, 0, 0 // 10
				};

				int readed = fin.read(buf, 0, buf.length);
				expectedMemoCount = Integer.parseInt(new String(buf, 0, readed, "UTF-8").trim());

			} catch (Throwable e) {
				e.printStackTrace();
			} finally {
				if (fin != null) {
					try {
						fin.close();
					} catch (Throwable ex) {
					}
				}
			}
		}
		// retry a few times until the memo provider returns a cursor
		int retryCnt = 10;
		// Up to 10 queries, 50 ms apart; an interrupt stops retrying.
		while ((retryCnt-- > 0)) {
			Cursor c = mResolver.query(Uri.parse(MemoUri), null, null, null, null);
			if (c != null) {
			actualMemoCount = c.getCount();
			c.close();
			break;
			}
			else
			{
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					break;
				} 
			}
		}
		
		result =  (expectedMemoCount == actualMemoCount);

		Log.d("CscContents", "result="+result+", actualMemoCount="+actualMemoCount+", expectedMemoCount = "+expectedMemoCount+", retryCnt="+retryCnt);
		if( result == false )
			CscCompareResetverifyLog.addFailLogLine("CscContents : SMEMO result="+result+", actualMemoCount="+actualMemoCount+", expectedMemoCount = "+expectedMemoCount+", retryCnt="+retryCnt);
		
		return result;
	}

	/**
	 * Returns false as soon as a top-level non-directory whose name ends in "spd" is found.
	 * Otherwise it returns true, including when the folder is missing; subdirectories are only
	 * logged, not searched.
	 */
	private boolean checkDefaultSnotebooks() {
		File srcdir = new File("/data/media/0/SnoteData");
		if (!srcdir.exists() || !srcdir.isDirectory()) {
			Log.e("CscContents", "Snotebooks was not made.");
			return true;
		}
		
		File dstdir = new File("/data/media/0/SnoteData");
		File[] dirlist = dstdir.listFiles();

		if(dirlist == null) {
			
			Log.e("CscContents", "Snotebooks was not made.");
			return true;
		}
		
		for (int i = 0; i < dirlist.length; i++) {
			if (dirlist[i].isDirectory()) {
				Log.d("Directory : ", dirlist[i].getName());
			} else if (dirlist[i].getName().endsWith("spd")) {
				Log.d("File :", dirlist[i].getName());
				Log.e("CscContents", "Snotebooks created.");
				return false;
			}

		}

		return true;
	}

	/**
	 * Each failing check prepends its tag, so the tags appear in reverse order of the checks. With
	 * leftover SMS and alarms, answer becomes "SMS/" then "ALARM/SMS/", and the result is
	 * "NG,ALARM/SMS/".
	 */
	public String verifyResetDone() {
		String answer = "";
		int cnt;
		
		Log.i("CscContents", "verifyResetDone() start");
		
		// Counts raw contacts other than SIM accounts and deleted rows.
		if (!isUpdate) {
			// ignore SIM contacts
			cnt = queryCountUri(ContactsContract.RawContacts.CONTENT_URI,
					null, " account_name != 'vnd.sec.contact.sim' AND account_type != 'vnd.sec.contact.sim' AND deleted==0", null, null);

			Log.i("CscContents", "Contacts counted : " + cnt);
			if (cnt > 0) {
				CscCompareResetverifyLog.addFailLogLine("CscContents : Contacts counted : " + cnt);
				answer = "CONTACT/"+answer;
			}
		}
		else
		{
			// In update mode the contacts must instead match what CscContacts expects.
			CscContacts contact = new CscContacts(mContext);
			String result = contact.compare();
			
			if(!result.equals("NOERROR")) {
				CscCompareResetverifyLog.addFailLogLine("CscContents :" + result);
				answer = "CONTACT/"+answer;
			}
		}
		
		// The call log is skipped on Wi-Fi-only devices.
		if(!CscUtil.isWifiOnly(mContext)) {
			cnt = queryCountUri(CallLog.Calls.CONTENT_URI);
			Log.i("CscContents", "Calls counted : " + cnt);
			if (cnt > 0) {
				CscCompareResetverifyLog.addFailLogLine("CscContents : Calls counted : " + cnt);
				answer = "CALLS/"+answer;
			}
		}
		
		cnt = queryCountUri(Telephony.Sms.CONTENT_URI);
		Log.i("CscContents", "SMS counted : " + cnt);
		if (cnt > 0) {
			CscCompareResetverifyLog.addFailLogLine("CscContents : SMS counted : " + cnt);
			answer = "SMS/"+answer;
		}

		cnt = queryCountUri(Telephony.Mms.CONTENT_URI);
		Log.i("CscContents", "MMS counted : " + cnt);
		if (cnt > 0) {
			CscCompareResetverifyLog.addFailLogLine("CscContents : MMS counted : " + cnt);
			answer = "MMS/"+answer;
		}
		
		// The memo provider is queried only when the app's data folder exists.
		File file_s_memo = new File("/data/data/com.samsung.android.app.memo");
		if(file_s_memo.isDirectory()){
			Uri uri_s_memo = Uri.parse("content://com.samsung.android.memo.count2/memo");
			cnt = queryCountUri(uri_s_memo);
			Log.i("CscContents", "Memo counted : " + cnt);
			
			if (cnt>0) {
				CscCompareResetverifyLog.addFailLogLine("CscContents : Memo counted : " + cnt);
				answer = "MEMO/"+answer;
			}
		}

		// The pen memo count is checked only when this sdcard folder exists.
		File file = new File("/sdcard/Application/SMemo");
		boolean bExist = file.isDirectory();
		if (bExist) {
			boolean check = checkDefaultSMemoCount();
			if (check == false) {
				answer = "SMEMO/"+answer;
			}
		}
		
		file = new File("/data/media/0/SnoteData");
		if (file.isDirectory()) {
			boolean check = checkDefaultSnotebooks();
			if (check == false) {
				answer = "SNOTE/"+answer;
			}
		}

		{
			Uri uri = Uri.parse("content://com.samsung.sec.android.clockpackage/alarm");
			cnt = queryCountUri(uri);
			Log.i("CscContents", "Alarm counted : " + cnt);
			if (cnt > 0) {
				CscCompareResetverifyLog.addFailLogLine("CscContents : Alarm counted : " + cnt);
				answer = "ALARM/"+answer;
			}
		}
		
		Log.i("CscContents", "verifyResetDone() end / answer : " + answer);
		
		// An empty answer means every check passed.
		if (answer.equals("")) {
			return "OK";
		}
		
		return "NG,"+answer;
	}
	
}
