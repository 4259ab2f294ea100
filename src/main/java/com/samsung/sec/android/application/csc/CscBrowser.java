/*
 * Applies and verifies browser settings from the CSC customer data: bookmarks, an optional eManual
 * bookmark, the homepage URL and the system 12/24-hour time format. update runs only when the
 * browser activity exists and its bookmark provider can be acquired. It then arms a one-shot
 * homepage receiver, writes the time format and rewrites the bookmarks, rewriting them again if
 * the stored count disagrees with the CSC list. getBookmarks builds a flat list alternating name
 * and URL, and both update and compare halve its size to count bookmarks. The homepage lives in
 * the "csc.preferences_name" preferences, and compare checks it against the others file.
 */
package com.samsung.sec.android.application.csc;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemProperties;
import android.provider.Browser;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.sec.android.app.CscFeature;

import java.util.ArrayList;
import java.util.Set;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CscBrowser extends CscTgBase {

	/**
	 * Bookmark table of the browser provider; an insert here returns a URI whose last segment
	 * updateBookmarks parses as the numeric row id.
	 */
	static final Uri BROWSER_BOOKMARK_CONTENT_URI =
		Uri.parse("content://com.android.browser/bookmarks");
	/**
	 * Operator bookmark table; each row holds only the bookmark_id of an inserted bookmark whose
	 * CSC Editable value is exactly "no".
	 */
	static final Uri BROWSER_OPBOOKMARK_CONTENT_URI =
		Uri.parse("content://com.android.browser/opbookmarks");	
	/**
	 * update checks for this activity first and applies nothing if it cannot be found.
	 */
	static private final ComponentName SEND_PACKAGE_BROWSER = new ComponentName("com.android.browser", "com.android.browser.BrowserActivity");
	static private final ComponentName SEND_PACKAGE_CHROME = new ComponentName("com.android.chrome", "com.android.chrome.Main");	

	private final String TG_TAG = "Browser_";

	/**
	 * Re-created from the customer file at the start of every method that reads it, so no parse
	 * state carries over between calls.
	 */
	private CscParser mParser = null;
	/**
	 * Parses the others file; only compare reads it, and only for the homepage URL.
	 */
	private CscParser mOtherParser = null;
	private IntentFilter mIntentFilter;
	/**
	 * One-shot receiver: it stores the broadcast homepage and then unregisters itself, so each
	 * registration in update handles a single broadcast.
	 */
	private BroadcastReceiver mHomepageUrlRcvr;
	private ContentResolver mResolver;
	private Context mContext;

	/**
	 * Only prepares the receiver and its filter; nothing is registered until update runs.
	 */
	public CscBrowser(Context context){

		mResolver = context.getContentResolver();
		this.mContext = context;

		mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("android.intent.action.CSC_BROWSER_HOMEPAGE");

		mHomepageUrlRcvr = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				
				Log.w("CSCBrowser", " ** onReceive runs..");
				// The filter holds only this action, but the check still keeps other intents from
				// being stored; the receiver unregisters in either case.
				if (intent.getAction().equals("android.intent.action.CSC_BROWSER_HOMEPAGE")) {
					String rcvd = intent.getStringExtra("homepage");
					Log.i("CSCBrowser", " ** onReceive : received url - " + rcvd );
				
					SharedPreferences sp =
						mContext.getSharedPreferences("csc.preferences_name", Context.MODE_PRIVATE);
					SharedPreferences.Editor ed;
					ed = sp.edit();
					// Uses the same key as setHomeUrl, so compare sees whichever of the two wrote
					// last.
					ed.putString("homepage", rcvd);
					ed.commit();
				}
				// Unregistering inside onReceive makes the receiver one-shot; update registers it
				// again on its next run.
				mContext.unregisterReceiver(mHomepageUrlRcvr);
			}
		};
	}

	/**
	 * Collects the CSC bookmarks as name/URL pairs, followed by the
	 * eManual bookmark when one is configured.
	 */
	public ArrayList<String> getBookmarks() 
	{
		// Flat list where entry 2k is a name and entry 2k+1 is its URL, so callers count bookmarks
		// as size()/2.
		ArrayList<String> alist = new ArrayList<String>();
		Node hNode, child, value;
		NodeList bookmarks;
		String curr_ntwName = "none";

		CscFeature inst = CscFeature.getInstance();
		inst.getEnableStatus("CscFeature_Web_EnableAutoBookmarkSetBySim");
		// selection of bookmarks by network name stays off here
		boolean feature = false;

		mParser = new CscParser(CscParser.getCustomerPath());
		// hNode is reused below for the eManual lookup, so both reads come from the same section.
		hNode = mParser.search("Settings.Browser.");
		bookmarks = mParser.searchList(hNode, "Bookmark");

		if (bookmarks != null) {
			if (feature == true)
				curr_ntwName = getCurrentNetworkName();

			for (int idx = 0 ; idx < bookmarks.getLength() ; idx++)
			{
				child = bookmarks.item(idx);

				value = mParser.search(child, "BookmarkName");
				String bookmarkName = mParser.getValue(value);
				// An entry missing a name or a URL is skipped on its own; the remaining entries
				// are still added in CSC order.
				if (bookmarkName != null) {
					value = mParser.search(child, "URL");
					String bookmarkURL = mParser.getValue(value);
					if (bookmarkURL != null) {
						if (feature == true) {
							value = mParser.search(child, "NetworkName");
							String ntwName = mParser.getValue(value);
							// In this branch, only bookmarks whose NetworkName equals the name
							// stored in the SIM profile preferences are kept.
							if (curr_ntwName.equals(ntwName)) {
								alist.add(bookmarkName);
								alist.add(bookmarkURL);
							}
						} else {
							alist.add(bookmarkName);
							alist.add(bookmarkURL);
						}
					} else {
						Log.w("CSCBrowser", " ** getBookmarks (" + idx + ") : bookmark url is null. Skip..");					
					}
				} else {
					Log.w("CSCBrowser", " ** getBookmarks (" + idx + ") : bookmark name is null. Skip..");					
				}
			}
		}

		// Because feature is false, this condition holds, so the eManual entry is always
		// considered.
		if (feature != true || (CscVerifierLog.isEnableLog() &&
				SystemProperties.get("gsm.sim.operator.numeric", "").length() > 0)) {

			// Add e-Manual bookmark
			if ((child = mParser.search(hNode, "eManual")) != null) {
				String bookmarkName, bookmarkURL;
	
				child = mParser.search(child, "URL");
				// The eManual title comes from a string resource rather than the CSC, and compare
				// later looks for this same string in the list.
				bookmarkName = mContext.getString(R.string.e_manual_bookmark_name);
				bookmarkURL = mParser.getValue(child);
	
				if(bookmarkURL != null) {
					alist.add(bookmarkName);
					alist.add(bookmarkURL);
					Log.i("CSCBrowser", " ** getBookmarks : eManual bookmark added");
				} else {
					Log.w("CSCBrowser", " ** getBookmarks : eManual bookmark url is null. Skip..");
				}
			} 	
		}
		// Example: two valid bookmarks plus eManual give six entries, that is, three bookmarks.
		return alist;
	}

	// Setting the time format from the CSC 

	public void updateTimeDateformat()
	{
		mParser = new CscParser(CscParser.getCustomerPath());

		Log.w("CSCSettings", " start time date format setting ");
		// Setting Time format 
		Log.w("CSCSettings", "Setting time format" );	
		// A value other than "24h" or "12h" (case-insensitive) leaves TIME_12_24 untouched, while
		// a missing value sets it to "24".
		if(mParser.get("Settings.Main.Phone.DateTimeFormat.TimeFormat") != null)
		{
			if(mParser.get("Settings.Main.Phone.DateTimeFormat.TimeFormat").equalsIgnoreCase("24h"))
			{
				Settings.System.putString(mResolver,Settings.System.TIME_12_24,"24");
			}
			else if(mParser.get("Settings.Main.Phone.DateTimeFormat.TimeFormat").equalsIgnoreCase("12h"))
			{
				Settings.System.putString(mResolver,Settings.System.TIME_12_24,"12");
			}
		}
		else
		{
			Settings.System.putString(mResolver,Settings.System.TIME_12_24,"24");		
			Log.d("CSCSettings", "Time format not found" );
		}

	} 

	public void setHomeUrl (String homeurl) {
		// Null or empty URLs are ignored, so neither the broadcast nor the preference is written.
		if (TextUtils.isEmpty(homeurl)) {
			Log.d("CSCBrowser", "setHomeUrl : nothing to configurate.");
		} else {
			Intent intent = new Intent("android.intent.action.CSC_BROWSER_SET_HOMEPAGE");
			intent.putExtra("homepage", homeurl);
			mContext.sendBroadcast(intent);

			// The preference copy is what compare later reads back as the applied homepage.
			SharedPreferences sp =
				mContext.getSharedPreferences("csc.preferences_name", Context.MODE_PRIVATE);
			SharedPreferences.Editor ed;
			ed = sp.edit();
			ed.putString("homepage", homeurl);
			// commit writes synchronously, so a compare that runs right after sees the value.
			ed.commit();

			Log.d("CSCBrowser", "setHomeUrl done.. [" + homeurl + "]");
		}
	}
	

	/**
	 * Replaces the browser bookmarks with the ones listed in the CSC.
	 * Bookmarks marked as not editable are also registered as operator
	 * bookmarks, using the row id returned by the insert.
	 */
	public void updateBookmarks() {
		Node hNode, child;
		NodeList bookmarks;
		String	theKey;

		mParser = new CscParser(CscParser.getCustomerPath());

		theKey = mParser.get("Settings.Browser.HistoryList");
		Log.i("CSCBrowser", "updateBookmarks : keepOriginalDB = " + theKey);		
		
		try {
			// Operator rows are cleared before the bookmarks they point to; the listed exceptions
			// are logged and swallowed so the rewrite continues.
			mResolver.delete(BROWSER_OPBOOKMARK_CONTENT_URI, null, null);
			Log.i("CSCBrowser", " ** updateBookmarks : opbookmarks are deleted..");
		} 
		catch (UnsupportedOperationException e){
			Log.i("CSCBrowser", " ** updateBookmarks :  UnsupportedOperationException");
		}
		catch (SecurityException e){
			Log.i("CSCBrowser", " ** updateBookmarks :  BROWSER_OPBOOKMARK_CONTENT_URI SecurityException");
		}
		catch (NullPointerException e){
			Log.i("CSCBrowser", " ** updateBookmarks :  BROWSER_OPBOOKMARK_CONTENT_URI NullPointerException");
		}
		
		try {
			// Deletes every bookmark row because no selection is given, so the CSC list fully
			// replaces what the provider held.
			mResolver.delete(BROWSER_BOOKMARK_CONTENT_URI, null, null);
			Log.i("CSCBrowser", " ** updateBookmarks : Google default bookmarks are deleted..");
		}
		catch(UnsupportedOperationException e){
			Log.i("CSCBrowser", " ** updateBookmarks :  there is no Google default bookmarks");
		}
		catch (IllegalArgumentException e){
			Log.i("CSCBrowser", " ** updateBookmarks :  IllegalArgumentException");
		}
		catch (SecurityException e){
			Log.i("CSCBrowser", " ** updateBookmarks :  BROWSER_BOOKMARK_CONTENT_URI SecurityException");
		}
		catch (NullPointerException e){
			Log.i("CSCBrowser", " ** updateBookmarks :  BROWSER_OPBOOKMARK_CONTENT_URI NullPointerException");
		}
		hNode = mParser.search("Settings.Browser.");
		bookmarks = mParser.searchList(hNode, "Bookmark");

		if (bookmarks != null) {
			for (int idx = 0 ; idx < bookmarks.getLength() ; idx++)
			{
				child = bookmarks.item(idx);

				Node bookmarkName_Node = mParser.search(child, "BookmarkName");
				Node bookmarkURL_Node = mParser.search(child, "URL");
				// All three nodes are looked up before any null check; a missing name or URL only
				// logs here and is then skipped by the test below.
				Node bookmarkEditable_Node = mParser.search(child, "Editable");

				String bookmarkName = mParser.getValue(bookmarkName_Node);
				if (bookmarkName == null) {
					Log.w("CSCBrowser", " ** getBookmarks (" + idx + ") : bookmark name is null. Skip..");	
				}

				String bookmarkURL = mParser.getValue(bookmarkURL_Node);
				if (bookmarkURL == null) {
					Log.w("CSCBrowser", " ** getBookmarks (" + idx + ") : bookmark url is null. Skip..");	
				}
				
				String bookmarkEditable = mParser.getValue(bookmarkEditable_Node);
				if (bookmarkEditable == null) {
					Log.w("CSCBrowser", " ** getBookmarks (" + idx + ") : bookmark editable is null. Skip..");	
				}

				
				// Only the name and the URL are required; without an Editable value the bookmark
				// is inserted but not registered as an operator bookmark.
				if(bookmarkURL != null && bookmarkName != null)
				{	
					// injecting the bookmarks in the engine
					ContentValues bookmarkmap = new ContentValues();
					bookmarkmap.put("title", bookmarkName);
					bookmarkmap.put("url", bookmarkURL);
					bookmarkmap.put("folder", 0);
					bookmarkmap.put("parent", 0);
					Uri inserted_uri = null;
					try {
						inserted_uri = mResolver.insert(BROWSER_BOOKMARK_CONTENT_URI, bookmarkmap);
					} catch (SecurityException e) {
						Log.i("CSCBrowser", " ** updateBookmarks :  BROWSER_BOOKMARK_CONTENT_URI SecurityException");
					}
				
				// Injecting bookmarks in the special content provider
					if(inserted_uri != null && inserted_uri.getLastPathSegment() != null) {
						// The match is case-sensitive: only exactly "no" creates an operator row,
						// while "No" or "yes" do not.
						if (bookmarkEditable != null && bookmarkEditable.compareTo("no") == 0) {
							ContentValues opbookmarkmap = new ContentValues();
							// parseLong throws NumberFormatException if the last segment is not
							// numeric, and that exception is not caught here.
							long bookmarkId =  Long.parseLong(inserted_uri.getLastPathSegment());
							opbookmarkmap.put("bookmark_id", bookmarkId);
						
							try{
								mResolver.insert(BROWSER_OPBOOKMARK_CONTENT_URI,opbookmarkmap);  
								Log.w("CSCBrowser", " ** getBookmarks (" + idx + ") : opbookmark inserted");	
							} catch (SecurityException e) {	
								Log.i("CSCBrowser", " ** updateBookmarks :  BROWSER_OPBOOKMARK_CONTENT_URI SecurityException");
							}
						} else {
							Log.w("CSCBrowser", " ** getBookmarks (" + idx + ") : bookmark is not op");
						}
					}
				} 
			}
		}

		// Add e-Manual bookmark
		if ((child = mParser.search(hNode, "eManual")) != null) {
			String bookmarkName, bookmarkURL;

			child = mParser.search(child, "URL");
			bookmarkName = mContext.getString(R.string.e_manual_bookmark_name);
			bookmarkURL = mParser.getValue(child);

			if(bookmarkURL != null) {
				ContentValues bookmarkmap = new ContentValues();
				bookmarkmap.put("title", bookmarkName);
				bookmarkmap.put("url", bookmarkURL);
				bookmarkmap.put("folder", 0);
				bookmarkmap.put("parent", 0);
				try {
					mResolver.insert(BROWSER_BOOKMARK_CONTENT_URI, bookmarkmap);
				} catch (SecurityException e) {
					Log.i("CSCBrowser", " ** updateBookmarks :  BROWSER_BOOKMARK_CONTENT_URI eManualBookmarkNode SecurityException");
				}
			} else {
				Log.w("CSCBrowser", " ** updateBookmarks : eManual bookmark url is null. Skip..");
			}
		}		
	}
	
	@Override
	public String compare () {
		// Returns "NOERROR" or a key prefixed with "Browser_"; the homepage check runs first and
		// returns at once on failure.
		String answer = new String("NOERROR");
		String theFW, theDB;

		Log.i("CSCBrowser", " ** compare runs..");

		mOtherParser = new CscParser(CscParser.getOthersPath());

		// The homepage URL in the others file must equal the preference saved by setHomeUrl or the
		// receiver; if the others file has no URL, this check passes.
		theFW = mOtherParser.get("BrowserData.HomePage.URL");
		if (theFW != null) {
			SharedPreferences sp = mContext.getSharedPreferences("csc.preferences_name", Context.MODE_PRIVATE);
			theDB = sp.getString("homepage", null);
			if (theDB == null) {
				Log.e("CSCBrowser", " ** compare : homepage url in preference is null..");
				return TG_TAG + "BrowserData.HomePage.URL";
			}
			Log.i("CSCBrowser", " ** compare : homeUrl - " + theFW);
		  
			if (!(theDB.equals(theFW))) {
				Log.e("CSCBrowser", " ** compare : different homepage URL (" + theFW + ", " + theDB + ")..");
				return TG_TAG + "BrowserData.HomePage.URL";
			} else {
				Log.i("CSCBrowser", " ** compare : Homepage NOERROR..");
			}
		} else {
			Log.w("CSCBrowser", " ** compare : homepage url in xml is null, NOERROR");			
		}
		
		mParser = new CscParser(CscParser.getCustomerPath());
		ArrayList<String> cscList = getBookmarks();

		// An empty CSC list skips the bookmark check entirely and leaves the answer at NOERROR.
		if ( 0 < cscList.size()) {
			// Counts rows with deleted = 0 and a non-null parent, and that count is compared with
			// the number of CSC pairs.
			Cursor dbCur = mResolver.query(BROWSER_BOOKMARK_CONTENT_URI,
										   new String[] { "title", "url" },
										   "deleted = 0 AND parent IS NOT NULL",
										   null, null);

			if (dbCur == null) {
				Log.e("CSCBrowser", "dbCur is null. so could not check the bookmarks in DB");
				// A null cursor returns NOERROR, so the bookmarks pass without being compared.
				return answer;
			}

			// Example: six list entries mean three bookmarks, so the cursor must hold exactly
			// three rows.
			if (dbCur.getCount() != cscList.size() / 2){
				Log.w("CSCBrowser", "compare dbCur.getCount() : " + dbCur.getCount() +" bookmarks.size()/2 : " + cscList.size()/2);
				answer = "Bookmarks count not matching";
				CscVerifierLog.fail(answer, "bookmarkFromDb: " + dbCur.getCount(), "BookmarkFromCsc: " + cscList.size()/2 );
				dbCur.close();			
				return TG_TAG + answer;
			}
			
			if (dbCur.getCount() > 0) {
				int msg = 0;

				dbCur.moveToFirst();
				// The outer loop steps over names (ii = 0, 2, 4, ...), and the inner loop scans
				// the cursor rows from the first for a row with that title.
				for (int ii = 0 ; ii  < cscList.size() ; ii+=2) {
					for(int idx = 0 ; idx < dbCur.getCount() ; idx++) {
							// msg records the best match for the current name: 0 for none, 1 for
							// the title only, 2 for both title and URL, and 2 ends the scan.
							if (cscList.get(ii).equals(dbCur.getString(0))) {
								msg = 1;
							if (!cscList.get(ii+1).equals(dbCur.getString(1))) {
								dbCur.moveToNext();
								continue;
							} else {
								msg = 2;
							}
							CscVerifierLog.pass("Settings.Browser.Bookmark.BookmarkName", Integer.toString(ii/2) + ") BookmarkName: " + cscList.get(ii));
							CscVerifierLog.pass("Settings.Browser.Bookmark.URL", Integer.toString(ii/2) + ") URL: " + cscList.get(ii+1));
							break;
							}
						dbCur.moveToNext();
					}

					// The first name that ends with msg 1 or 0 stops the loop, so only the first
					// failing bookmark is reported.
					if (msg == 1) {
						Log.e("CSCBrowser", " ** compare : Bookmark URL is missied..");
						CscCompareResetverifyLog.addFailLogLine("CSCBrowser : ** compare : Bookmark URL is missied..");
						answer = "Settings.Browser.Bookmark.URL";
						CscVerifierLog.fail(answer, "(" + Integer.toString(ii/2) + ") URL: " + cscList.get(ii+1),null);
						break;
					} else if (msg == 0) {	// == 0
						Log.e("CSCBrowser", " ** compare : Bookmark Name is missed..");
						CscCompareResetverifyLog.addFailLogLine("CSCBrowser : ** compare : Bookmark Name is missed..");
						answer = "Settings.Browser.Bookmark.BookmarkName";
						CscVerifierLog.fail(answer, cscList.get(ii), null);
						break;
					}
					// Rewinding and resetting msg lets the next name scan every row again.
					dbCur.moveToFirst();
					msg = 0;		// reset
				}
				Log.i("CSCBrowser", " ** compare : Bookmarks DONE..");				
			} else {
				Log.e("CSCBrowser", " ** compare : Browser DB is empty..");
				CscCompareResetverifyLog.addFailLogLine("CSCBrowser : ** compare : Browser DB is empty..");
				answer = "Settings.Browser.";
			}
			dbCur.close();
			// The eManual pass is logged only when all bookmark checks passed and its title is in
			// the CSC list.
			if (answer.equals("NOERROR") && cscList.contains(mContext.getString(R.string.e_manual_bookmark_name)))
				CscVerifierLog.pass("Settings.Browser.eManual.URL", "eManual.URL pass");

		} else {
			Log.w("CSCBrowser", " ** compare : No bookmarks were given. NOERROR..");
		}
		// The prefix is added once here for the bookmark keys; the earlier returns add it
		// themselves.
		if (!answer.equals("NOERROR"))
			answer = TG_TAG + answer;
		return answer;
	}

	/**
	 * Adds to the caller's set the CSC keys that this class does not verify; the Set ignores
	 * duplicates.
	 */
	@Override
	public void addUnusedItem (Set<String> list) {
		list.add("Settings.Browser.Bookmark.Editable");
		list.add("Settings.Browser.Bookmark.Index");
		list.add("Settings.Browser.Bookmark.NetworkName");
		list.add("Settings.Browser.CookieOption");
		list.add("Settings.Browser.HistoryList");
		list.add("Settings.Main.Network.AutoBookmark");
	}

	@Override
	public void update ()
	{
		PackageManager pm = mContext.getPackageManager();
		Intent homepageIntent;
		ArrayList<String> bookmarks;
		Cursor dbCur = null;
		ContentProviderClient cp = null;
		
		try {
			// Any exception here, including a missing activity, ends update before anything is
			// applied.
			pm.getActivityInfo(SEND_PACKAGE_BROWSER, PackageManager.GET_META_DATA);
			Log.e("CSCBrowser", "find com.android.browser/com.android.browser.BrowserActivity");
		} catch (Exception e) {
			Log.e("CSCBrowser", "cannot find com.android.browser/com.android.browser.BrowserActivity"+e);
			return;
		}

		mParser = new CscParser(CscParser.getCustomerPath());
		try {
			// The client only tests that the bookmark provider is reachable; it is released at the
			// end of the else branch.
			cp = mResolver.acquireContentProviderClient(BROWSER_BOOKMARK_CONTENT_URI);
		} catch (SecurityException e) {
			Log.i("CSCBrowser", " update :  BROWSER_OPBOOKMARK_CONTENT_URI SecurityException");
		}

		if (cp == null) {
			Log.i("CSCBrowser", " update : Phone does not ready to acquire Browser Provider");
		} else {
			// Arms the one-shot homepage receiver; if no broadcast arrives, it stays registered.
			mContext.registerReceiver(mHomepageUrlRcvr, mIntentFilter);
			updateTimeDateformat();

			updateBookmarks();
			// getBookmarks re-reads the CSC to get the expected count used below.
			bookmarks = getBookmarks();

			if (0 < bookmarks.size()) {	
				// Queries Browser.BOOKMARKS_URI rather than the URI used for inserts, selecting
				// only rows with bookmark == 1.
				dbCur = mResolver.query(Browser.BOOKMARKS_URI,
										new String[] { "title", "url", "bookmark" },
										"bookmark == 1", null, null);

				if (dbCur == null) {
					Log.e("CSCBrowser", "dbCur is null. so could not check the bookmarks in DB");
				} else {
				// On a count mismatch the bookmarks are rewritten once more, and the result is not
				// checked again.
				if (dbCur.getCount() != bookmarks.size()/2) {
					Log.w("CSCBrowser", "compare dbCur.getCount() : " + dbCur.getCount()
						  +" bookmarks.size()/2 : " + bookmarks.size()/2);
					updateBookmarks();
				}
				
				if (dbCur != null) {
					dbCur.close();
				}
				}
			}
			
			CscFeature features = CscFeature.getInstance();
			boolean autobm = (features.getEnableStatus("CscFeature_Web_EnableAutoBookmarkSetBySim"));

			// When the SIM-based auto-bookmark feature is enabled, a broadcast is sent after the
			// CSC bookmarks are written.
			if (autobm == true) {
				homepageIntent = new Intent("android.intent.action.AUTOBOOKMARK_BY_SIM_SET");
				Log.i("CSCBrowser", "Send Broadcast : AUTOBOOKMARK_BY_SIM_SET");
				mContext.sendBroadcast(homepageIntent);			
			}

			// cp is non-null in this branch, so it is always released here.
			if (cp != null) {
				cp.release();
			}
		}
	}
	
	/**
	 * Returns "none" when no network name is stored, which matches the default that getBookmarks
	 * starts with.
	 */
	private String getCurrentNetworkName() {
		SharedPreferences sp = mContext.getSharedPreferences("simprof.preferences_name", Context.MODE_PRIVATE);
		return sp.getString("simprof.key.nwkname","none");
	}
}
