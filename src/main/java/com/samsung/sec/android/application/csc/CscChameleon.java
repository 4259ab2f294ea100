/*
 * Reads a carrier configuration file through CscParser, logs the keys it knows to a per-user
 * update file, and hands the values to other components through broadcasts, system properties,
 * shared preferences and content-provider writes. The three update entry points all run
 * updateChameleon, which copies a default ringtone, logs the keys, and then runs the per-area
 * update methods in a fixed order, but only when Operators.BrandAlpha is present. mParser is
 * created at the start of updateChameleon and read by every private update method, so they only
 * work after it. compare is separate: it scans the mount table and returns "CARRIER" when the
 * expected mount point is absent. writeLog shares outputContents as a pending-text buffer.
 */
package com.samsung.sec.android.application.csc;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.sec.android.app.CscFeature;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public class CscChameleon extends CscTgBase{

	/**
	 * Source of the content resolver, package manager, shared preferences, power service and every
	 * broadcast sent here.
	 */
	private Context mContext;

	/**
	 * Resolved once, when the class is initialised, from CscParser.getChameleonPath(); every parse
	 * and existence check uses this path.
	 */
	private static final String CSC_CHAMELEON_FILE = CscParser.getChameleonPath();
	/**
	 * Built once at class load from the user id current at that moment, so the log path stays the
	 * same for the life of the loaded class. writeLog opens it in append mode, so entries from
	 * earlier runs remain.
	 */
	private static final String CHAMELEON_UPDATE_FILE="/data/user/"+ActivityManager.getCurrentUser()+"/com.samsung.sec.android.application.csc/chameleon_update.txt";
	private static final Uri DATA_URI = Uri.parse("content://com.android.contacts/data/");
	/**
	 * Stays null until updateChameleon parses the file. Each private update method dereferences
	 * it, so they are only called from inside updateChameleon after it is assigned.
	 */
	private CscParser mParser = null;
	/**
	 * Stock browser bookmark table; the row id of a bookmark inserted here is then written to the
	 * operator bookmark table below.
	 */
	private static final Uri BROWSER_BOOKMARK_CONTENT_URI = Uri.parse("content://com.android.browser/bookmarks");
	private static final Uri BROWSER_OPBOOKMARK_CONTENT_URI = Uri.parse("content://com.android.browser/opbookmarks");
	/**
	 * Operator bookmark table of the second browser package. Rows go here directly with no
	 * separate bookmark row.
	 */
	private static final Uri SBROWSER_OPBOOKMARK_CONTENT_URI_TABLE = Uri.parse("content://com.sec.android.app.sbrowser.operatorbookmarks/bookmarks");
    /**
     * Probed with getActivityInfo in updateBrowser; whether the lookup succeeds decides whether
     * the stock browser bookmarks are written.
     */
    private static final ComponentName SEND_PACKAGE_BROWSER = 
		 new ComponentName("com.android.browser", "com.android.browser.BrowserActivity");
    /**
     * Same probe for the second browser; if neither activity resolves, updateBrowser does nothing.
     */
    private static final ComponentName SEND_PACKAGE_SBROWSER = 
		new ComponentName("com.sec.android.app.sbrowser", "com.sec.android.app.sbrowser.SBrowserMainActivity");
 
	/**
	 * Pending log text. writeLog clears it only after a successful write, so text from a failed
	 * write stays and goes out with the next successful call.
	 */
	private StringBuffer outputContents = new StringBuffer();

	public CscChameleon(Context context) {
		super();
		mContext = context;
	}
	
	@Override
	public String compare(){
		String compareresult = "NOERROR";
		FileInputStream inputStream = null;
		String fileContents = null;
		String salesCode = null;
		salesCode = CscUtil.getOmcSalesCode();
		// Any exception while reading is only printed, so the result stays "NOERROR" when the
		// mount table cannot be read.
		try {
            inputStream = new FileInputStream("/proc/mounts");
			BufferedReader bufferReader = new BufferedReader(new InputStreamReader(inputStream));
			String line;
			while((line=bufferReader.readLine()) != null){
				fileContents+=line;
			}
			if("VZW".equals(salesCode)){
				if(fileContents !=  null ){
					if(!fileContents.contains("/vzw")){
						compareresult = "CARRIER";
						} 
				} 
			} else if(fileContents !=  null){
					if(!fileContents.contains("/carrier")){
						compareresult = "CARRIER";
		 			} 
			} 
		} catch(Exception e){
			e.printStackTrace();			
		} finally {
			// The stream is closed here so it is released on both the success path and the
			// exception path; close failures are only printed.
			if(inputStream != null){
                try {
					inputStream.close();
				} catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		return compareresult;
	}

	
	@Override
	public void update(){
		updateChameleon();
	}
	
	@Override
	public void updateForSubUser(){
		updateChameleon();
	}

	/**
	 * With reboot true, reboot() runs on the caller's thread after the update and blocks it for
	 * ten seconds before restarting the device. With false, this matches update().
	 */
	public void update(boolean reboot){
		updateChameleon();
	
		if(true == reboot){
			Log.i("CscChameleon", "Reboot after 10 secs to make some time-buffers chameleon is updated");
			reboot();
		}
	}
	
	// Logs the message and appends it to the chameleon update file
    private void writeLog(String msg) {
        OutputStreamWriter fos = null;
        try {
			Log.d("CscChameleon", msg);
            outputContents.append(msg + "\n");
            File out = new File(CHAMELEON_UPDATE_FILE);
            fos = new OutputStreamWriter(
                    new FileOutputStream(out, true),"UTF-8");
            fos.write(outputContents.toString());

            outputContents.setLength(0);

        } catch (Exception e) {
			Log.e("CscChameleon","Failed to writeLog: ", e);
        } finally {
			if(fos != null) try { fos.close(); } catch(IOException ioe) {Log.e("CscChameleon","Failed to writeLog(close): ", ioe); };
		}
    }

	/**
	 * The ten-second sleep gives the update's broadcasts and file writes time to finish before the
	 * restart. If the sleep is interrupted, the method returns without rebooting.
	 */
	public void reboot(){	
		try {
			Thread.sleep(10000);
		}
		catch(InterruptedException ex) {
			ex.printStackTrace();
			return;
		}

		PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
		pm.reboot("CscChameleon");
	}

	/**
	 * Without the file, it logs an error, sends the call-settings broadcast with file_exists false
	 * and no home_only value, and stops; nothing else is changed.
	 */
	private void updateChameleon() {
		Log.d("CscChameleon","updateChameleon");
		String temp;
		File file = new File(CSC_CHAMELEON_FILE);
		if (!file.exists()) {
			writeLog("ERROR: There is no " + CSC_CHAMELEON_FILE);
			updateSystemSelect(false, null);
			return;
		}
		
		// Parsing
		mParser = new CscParser(CSC_CHAMELEON_FILE);
		if (mParser == null) {
			Log.e("CscChameleon","CscChameleon::updateChameleon memory alloc fail");
			return;
		}

		// DEFAULT RINGER
		temp = mParser.get("Operators.DefaultRinger");
		Log.d("CscChameleon", "Operators.DefaultRinger:" + temp);
		if (temp != null) {
			CopyRingtone(temp);
		}

		// DIAG
		temp = mParser.get("Operators.DiagMslReq");
		writeLog("Operators.DiagMslReq:" + temp);

		// TETHERED_DATA
		temp = mParser.get("Operators.TetheredData");
		writeLog("Operators.TetheredData:" + temp);

		// Launch ID
		temp = mParser.get("Operators.LaunchId");
		writeLog("Operators.LaunchId:" + temp);

		// Launch zone
		temp = mParser.get("Operators.LaunchZone");
		writeLog("Operators.LaunchZone:" + temp);

		// Visual Voice Mail Enable
		temp = mParser.get("Operators.EnabledAppsVvm");
		writeLog("Operators.EnabledAppsVvm:" + temp);
		
		// BRAND_ALPHA
		temp = mParser.get("Operators.BrandAlpha");
		writeLog("Operators.BrandAlpha:" + temp);
		
		// OPERATOR NETWORK
		temp = mParser.get("Operators.AndroidOperatorNetworkCode");
		writeLog("Operators.AndroidOperatorNetworkCode:" + temp);

		// SUB CARRIER ID
		temp = mParser.get("Operators.SubscriberCarrierId");
		writeLog("Operators.SubscriberCarrierId:" + temp);

		temp = mParser.get("CallIntercept.First");
		writeLog("CallIntercept.First:" + temp);
		
		temp = mParser.get("CallIntercept.Second");
		writeLog("CallIntercept.Second:" + temp);

		temp = mParser.get("CallIntercept.Third");
		writeLog("CallIntercept.Third:" + temp);
		
		temp = mParser.get("CallIntercept.Fourth");
		writeLog("CallIntercept.Fourth:" + temp);

		temp = mParser.get("CallIntercept.Fifth");
		writeLog("CallIntercept.Fifth:" + temp);

		temp = mParser.get("CallIntercept.Sixth");
		writeLog("CallIntercept.Sixth:" + temp);
		
		temp = mParser.get("CallIntercept.Seventh");
		writeLog("CallIntercept.Seventh:" + temp);
		
		temp = mParser.get("CallIntercept.Eighth");
		writeLog("CallIntercept.Eighth:" + temp);
		
		temp = mParser.get("CallIntercept.Ninth");
		writeLog("CallIntercept.Ninth:" + temp);
		
		temp = mParser.get("CallIntercept.Tenth");
		writeLog("CallIntercept.Tenth:" + temp);
		
		temp = mParser.get("CallIntercept.Eleventh");
		writeLog("CallIntercept.Eleventh:" + temp);
		
		temp = mParser.get("CallIntercept.Twelfth");
		writeLog("CallIntercept.Twelfth:" + temp);

		temp = mParser.get("Adc.First");
		writeLog("Adc.First:" + temp);

		temp = mParser.get("Adc.Second");
		writeLog("Adc.Second:" + temp);

		temp = mParser.get("Adc.Third");
		writeLog("Adc.Third:" + temp);

		temp = mParser.get("Adc.Fourth");
		writeLog("Adc.Fourth:" + temp);

		temp = mParser.get("Adc.Fifth");
		writeLog("Adc.Fifth:" + temp);

		temp = mParser.get("Adc.Sixth");
		writeLog("Adc.Sixth:" + temp);

		temp = mParser.get("Adc.Seventh");
		writeLog("Adc.Seventh:" + temp);

		temp = mParser.get("Adc.Eighth");
		writeLog("Adc.Eighth:" + temp);

		temp = mParser.get("Adc.Ninth");
		writeLog("Adc.Ninth:" + temp);

		temp = mParser.get("Adc.Tenth");
		writeLog("Adc.Tenth:" + temp);

		temp = mParser.get("Adc.Eleventh");
		writeLog("Adc.Eleventh:" + temp);

		temp = mParser.get("Adc.Twelfth");
		writeLog("Adc.Twelfth:" + temp);

		temp = mParser.get("Adc.Thirteenth");
		writeLog("Adc.Thirteenth:" + temp);

		temp = mParser.get("Adc.Fourteenth");
		writeLog("Adc.Fourteenth:" + temp);

		temp = mParser.get("Adc.Fifteenth");
		writeLog("Adc.Fifteenth:" + temp);

		temp = mParser.get("Adc.Sixteenth");
		writeLog("Adc.Sixteenth:" + temp);

		temp = mParser.get("Adc.Seventeenth");
		writeLog("Adc.Seventeenth:" + temp);

		temp = mParser.get("Adc.Eighteenth");
		writeLog("Adc.Eighteenth:" + temp);

		// ROAM_PREF
		temp = mParser.get("RoamPref.MenuDisplay");
		writeLog("RoamPref.MenuDisplay:" + temp);

		temp = mParser.get("RoamPref.Menu");
		writeLog("RoamPref.Menu:" + temp);

		temp = mParser.get("RoamPref.HomeOnly");
		writeLog("RoamPref.HomeOnly:" + temp);

		// BROWSER
		temp = mParser.get("Browser.HomePage");
		writeLog("Browser.HomePage:" + temp);

		temp = mParser.get("Browser.SearchEngine");
		writeLog("Browser.SearchEngine:" + temp);

		temp = mParser.get("Browser.UaProfUrl");
		writeLog("Browser.UaProfUrl:" + temp);

		// WIFI
		temp = mParser.get("WiFi.Ssid");
		writeLog("WiFi.Ssid:" + temp);

		temp = mParser.get("WiFi.MaxUsers");
		writeLog("WiFi.MaxUsers:" + temp);

		temp = mParser.get("WiFi.GsmMaxUsers");
		writeLog("WiFi.GsmMaxUsers:" + temp);

		temp = mParser.get("WiFi.DomRoamMaxUsers");
		writeLog("WiFi.DomRoamMaxUsers:" + temp);

		temp = mParser.get("WiFi.IntRoamMaxUsers");
		writeLog("WiFi.IntRoamMaxUsers:" + temp);

		// SMS_MMS
		temp = mParser.get("Mms.ServerUrl");
		writeLog("Mms.ServerUrl:" + temp);

		temp = mParser.get("Mms.Proxy");
		writeLog("Mms.Proxy:" + temp);

		temp = mParser.get("Mms.HTTPHeader");
		writeLog("Mms.HTTPHeader:" + temp);
		
		temp = mParser.get("Mms.AutoRetrieveEnabled");
		writeLog("Mms.AutoRetrieveEnabled:" + temp);

 		if(temp == null){
			// Fall back to the alternate key name
			temp = mParser.get("Mms.AutoRetrieve.Enabled");
			writeLog("Mms.AutoRetrieve.Enabled:" + temp);
		}

		// CONTACTS
		temp = mParser.get("Contact.First");
		writeLog("Contact.First:" + temp);

		temp = mParser.get("Contact.Second");
		writeLog("Contact.Second:" + temp);

		temp = mParser.get("Contact.Third");
		writeLog("Contact.Third:" + temp);

		temp = mParser.get("Contact.Fourth");
		writeLog("Contact.Fourth:" + temp);

		temp = mParser.get("Contact.Fifth");
		writeLog("Contact.Fifth:" + temp);

		temp = mParser.get("Contact.Sixth");
		writeLog("Contact.Sixth:" + temp);

		// Carrier-Specific Feature
		temp = mParser.get("Operators.CarrierHomePage");
		writeLog("Operators.CarrierHomePage:" + temp);

		// BrandAlpha is read a second time because temp has been overwritten since the first read.
		// Its absence is the only test that separates an applied file from a skipped one.
		temp = mParser.get("Operators.BrandAlpha");
		writeLog("Operators.BrandAlpha:" + temp);

		// A null BRAND_ALPHA means the chameleon file is a dummy one
		if(temp == null){
			writeLog("SKIP: There is dummy " + CSC_CHAMELEON_FILE);
		}else{
			// This order is the order in which receivers get their broadcasts. updateSettings is
			// the step that sends the call-settings broadcast with file_exists true.
			updateModemSetting();
			updateHomescreen();
			updateSettings();
			updateCall();
			updateContacts();
			updateBrowser();
			updateConnection();
			updateSmsMms();
			updateTelephony();

			writeLog("Chameleon Update Complete");
		}

	}

	// Each contact record is "given name, family name, number, label, website".
	// A field of "null", empty or missing, is not inserted; a missing or "null" record stops parsing.
	private void updateContacts() {
		writeLog("Start updateContacts()");

		ArrayList<String> pathOfContacts = new ArrayList<String>();
		ArrayList<String> tokens;

		pathOfContacts.add("Contact.First");
		pathOfContacts.add("Contact.Second");
		pathOfContacts.add("Contact.Third");
		pathOfContacts.add("Contact.Fourth");
		pathOfContacts.add("Contact.Fifth");
		pathOfContacts.add("Contact.Sixth");

		String path;
		String[] fields;
		int columnOfRecord;
		
		int numOfContactsInserted = 0;
		int numOfContactsSkipped = 0;
		// Always six here, the number of Contact keys listed above.
		int size = pathOfContacts.size();
		int i;
		int rawContactIdIndex;

		ContentResolver resolver = mContext.getContentResolver();	
		ArrayList<ContentProviderOperation> batch;
		ContentProviderOperation.Builder builder;
		ContentProviderClient client;

		client = resolver.acquireContentProviderClient(Uri.parse("content://"+ContactsContract.AUTHORITY));
		batch = new ArrayList<ContentProviderOperation>();

		for (i = 0; i < size; i++) {
			path = mParser.get(pathOfContacts.get(i));
			if (path == null || path.equalsIgnoreCase("null")) {
				// numOfContactsSkipped never changes, so the reported count is simply how many
				// records came before the stop.
				numOfContactsInserted = i-numOfContactsSkipped;
				Log.d("CscChameleon", "Stop parsing. Parsed contacts: " + numOfContactsInserted);
				break;
			}
			
			// The -1 limit keeps trailing empty fields. Each of the five columns is trimmed, and a
			// missing or blank column becomes the literal "null". Example: "Ann, ,5551234" gives
			// tokens Ann, null, 5551234, null, null. Because later checks use equalsIgnoreCase, a
			// field written as "NULL" is also treated as absent.
			fields = path.split(",", -1);
			tokens = new ArrayList<String>();
			columnOfRecord = 0;
			while (columnOfRecord < 5) {
				tokens.add(columnOfRecord, columnOfRecord < fields.length && fields[columnOfRecord].trim().length() > 0
						? fields[columnOfRecord].trim() : "null");
				Log.d("CscChameleon", "token: " + columnOfRecord + ", " + tokens.get(columnOfRecord));
				columnOfRecord++;
			}

			// This is the position the raw-contact insert is about to take in the batch. The back
			// references below use it so each data row gets the id produced by that insert.
			// Example: a first record with all fields uses operations 0 to 3, so the second
			// record's raw contact is at index 4.
			rawContactIdIndex = batch.size();

			builder = ContentProviderOperation.newInsert(RawContacts.CONTENT_URI);
			builder.withValue(RawContacts.ACCOUNT_NAME, "vnd.sec.contact.phone");
			builder.withValue(RawContacts.ACCOUNT_TYPE, "vnd.sec.contact.phone");
			
			// When the feature string equals "ReadOnly", the raw contact is placed in the
			// "preload" data set; otherwise the data set is left unset.
			if("ReadOnly".equals(CscFeature.getInstance().getString("CscFeature_Contact_SetPropertyForPreloadedContact")))
            {
                builder.withValue(RawContacts.DATA_SET, "preload");
            }
			batch.add(builder.build());
			
			// NAME (given name, family name)
			builder = ContentProviderOperation.newInsert(DATA_URI);
			builder.withValueBackReference(Data.RAW_CONTACT_ID, rawContactIdIndex);
			builder.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
			builder.withValue(StructuredName.GIVEN_NAME, tokens.get(0));
			
			if (!tokens.get(1).equalsIgnoreCase("null")) {
				builder.withValue(StructuredName.FAMILY_NAME, tokens.get(1));
			}
			batch.add(builder.build());

			// PHONE
			// PHONE_LABEL: 2 -> Mobile, 1 -> Home, 3 -> Work, 4 -> Fax Work, 5 -> Fax Home, 6 -> Pager, 7 -> Other, 8 -> Callback, 0 -> Custom
			// token[2] means NUMBER
			// token[3] means LABEL
			if (!tokens.get(2).equalsIgnoreCase("null")) {
				builder = ContentProviderOperation.newInsert(DATA_URI);
				builder.withValueBackReference(Data.RAW_CONTACT_ID, rawContactIdIndex);
				builder.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);

				// Labels are matched without regard to case. Example: "fax home" gives
				// TYPE_FAX_HOME. Any text that matches none of the eight names, such as "Office",
				// is stored as TYPE_CUSTOM with that text as the label.
				if (tokens.get(3).equalsIgnoreCase("Mobile")) {
					builder.withValue(Phone.TYPE, Phone.TYPE_MOBILE);
				}
				else if (tokens.get(3).equalsIgnoreCase("Home")) {
					builder.withValue(Phone.TYPE, Phone.TYPE_HOME);
				}
				else if (tokens.get(3).equalsIgnoreCase("Work")) {
					builder.withValue(Phone.TYPE, Phone.TYPE_WORK);
				}
				else if (tokens.get(3).equalsIgnoreCase("Fax Work")) {
					builder.withValue(Phone.TYPE, Phone.TYPE_FAX_WORK);
				}
				else if (tokens.get(3).equalsIgnoreCase("Fax Home")) {
					builder.withValue(Phone.TYPE, Phone.TYPE_FAX_HOME);
				}
				else if (tokens.get(3).equalsIgnoreCase("Pager")) {
					builder.withValue(Phone.TYPE, Phone.TYPE_PAGER);
				}
				else if (tokens.get(3).equalsIgnoreCase("Other")) {
					builder.withValue(Phone.TYPE, Phone.TYPE_OTHER);
				}
				else if (tokens.get(3).equalsIgnoreCase("Callback")) {
					builder.withValue(Phone.TYPE, Phone.TYPE_CALLBACK);
				}
				else {
					builder.withValue(Phone.TYPE, Phone.TYPE_CUSTOM);
					builder.withValue(Phone.LABEL, tokens.get(3));
				}
				builder.withValue(Phone.NUMBER, tokens.get(2));
				// Each inserted number is flagged primary; each contact gets at most one phone
				// row.
				builder.withValue(Phone.IS_PRIMARY, 1);
				batch.add(builder.build());
			}
			
			// WEBSITE
			if (!tokens.get(4).equalsIgnoreCase("null")) {
				builder = ContentProviderOperation.newInsert(DATA_URI);
				builder.withValueBackReference(Data.RAW_CONTACT_ID, rawContactIdIndex);
				builder.withValue(Data.MIMETYPE, Website.CONTENT_ITEM_TYPE);
				builder.withValue(Website.URL, tokens.get(4));
				batch.add(builder.build());
			}
			
		}
		// After a full pass without a break, i is 6, so this gives six.
		numOfContactsInserted = i-numOfContactsSkipped;

		try {
			// An empty batch, which happens when Contact.First is absent, skips the provider call.
			// Batch failures are only printed, so the contact step never stops the later update
			// steps.
			if (!batch.isEmpty()) {
				client.applyBatch(batch);
				Log.d("CscChameleon", "Updated contacts: " + numOfContactsInserted);
			}
	    }catch (RemoteException e) {
	      e.printStackTrace();
	    }catch (OperationApplicationException e){
	      e.printStackTrace();
	    } finally {
	      if (client != null) {
	        client.release();
	      }
	    }
	}

	private void updateBrowser() {
		writeLog("Start updateBrowser()");

		PackageManager pm;

		boolean bUseStockBrowser = false;
		boolean bUseSBrowser = false;
		pm = mContext.getPackageManager();

		try
		{
			pm.getActivityInfo(SEND_PACKAGE_BROWSER, PackageManager.GET_META_DATA);
			Log.e("CSCChameleon", "find com.android.browser/com.android.browser.BrowserActivity");
			bUseStockBrowser = true;
		}
		catch (Exception e)
		{
			Log.e("CSCChameleon", "cannot find com.android.browser/com.android.browser.BrowserActivity" + e);
		}

		try
		{
			pm.getActivityInfo(SEND_PACKAGE_SBROWSER, PackageManager.GET_META_DATA);
			Log.e("CSCChameleon", "find com.sec.android.app.sbrowser/com.sec.android.app.sbrowser.SBrowserMainActivity");
			bUseSBrowser = true;
		}
		catch (Exception e)
		{
			Log.e("CSCChameleon", "cannot find com.sec.android.app.sbrowser/ccom.sec.android.app.sbrowser.SBrowserMainActivity" + e);
		}

		if( (bUseStockBrowser == false) && (bUseSBrowser == false) )
		{
			return;
		}
		
		String homepage = mParser.get("Browser.HomePage");
		String searchEngine = mParser.get("Browser.SearchEngine");

		String bookmarkUrls = null;
		String bookmarkNames = "Home";
	
		if(homepage != null) {
			int indexOfComma = homepage.indexOf(',');
			if (indexOfComma != -1) {
				bookmarkUrls = homepage.substring(0, indexOfComma);
				bookmarkNames = homepage.substring(indexOfComma+1);
				if ("".equals(bookmarkNames)) {
					bookmarkNames = "Home";
				}
			} else {
				bookmarkUrls = homepage;
				bookmarkNames = "Home";
			}

            Intent it = null;
            ContentResolver resolver = mContext.getContentResolver();

            if (bookmarkUrls != null) {
                // Receivers learn the homepage from this broadcast. FLAG_INCLUDE_STOPPED_PACKAGES
                // lets it reach apps that have never been launched.
                it = new Intent("android.intent.action.CHAMELEON_BROWSER_SET_HOMEPAGE");
				it.putExtra ("homepage", bookmarkUrls);

				it.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                mContext.sendBroadcast(it);

				// The homepage is also stored in this component's private preferences. commit
				// writes synchronously before the method goes on.
				SharedPreferences sp = mContext.getSharedPreferences("csc.preferences_name", Context.MODE_PRIVATE);
				SharedPreferences.Editor ed = sp.edit();
				ed.putString("homepage", bookmarkUrls);
				ed.commit();	
                Log.i("CSCChameleon"," ** Homepage set DONE.. homeURL - " + bookmarkUrls);
            } else {
                Log.e("CSCChameleon"," ** Homepage URL is NULL. Nothing's configured.");
            }

			if(bUseStockBrowser)
			{
		        ContentValues bookmarkmap = null;
	            Uri inserted_uri = null;
	            // Two inserts: the bookmark row first, then an operator bookmark row whose
	            // bookmark_id is the numeric last path segment of the returned row URI. If the
	            // first insert fails or returns no URI, the second is skipped.
	            if (bookmarkUrls != null) {
	                bookmarkmap = new ContentValues();
	                bookmarkmap.put("title", bookmarkNames);
	                bookmarkmap.put("url", bookmarkUrls);
	                bookmarkmap.put("folder", 0);
	                bookmarkmap.put("parent", 0);  
	                try{
	                 inserted_uri = resolver.insert(BROWSER_BOOKMARK_CONTENT_URI, bookmarkmap);
	                } catch (SecurityException se) {
	                  Log.e("CSCChameleon"," ** updateBookmarks :  BROWSER_BOOKMARK_CONTENT_URI SecurityException");
	                  inserted_uri = null;
	                }
	                if (inserted_uri != null && inserted_uri.getLastPathSegment() != null) {
	                    ContentValues opbookmarkmap = new ContentValues();
	                    inserted_uri.getLastPathSegment();
	                    opbookmarkmap.put("bookmark_id", 
	                            Long.parseLong(inserted_uri.getLastPathSegment()));
	                    try{
	                        resolver.insert(BROWSER_OPBOOKMARK_CONTENT_URI, opbookmarkmap);
	                        Log.w("CSCChameleon"," ** updateBookmarks : StockBrowser opbookmark inserted");
	                      } catch (SecurityException se) {
	                       Log.e("CSCChameleon"," ** updateBookmarks :  BROWSER_OPBOOKMARK_CONTENT_URI SecurityException");
	                    }
	               
	                }
	            }
			}
			
			if(bUseSBrowser)
			{
				if( (bookmarkUrls != null) && (bookmarkNames != null) )
				{
		            ContentValues opBookmark = new ContentValues();
					opBookmark.put("title", bookmarkNames);
		            opBookmark.put("url", bookmarkUrls);
		            // editable 0 is stored with the row. This table gets no separate bookmark row
		            // or id link.
		            opBookmark.put("editable", 0);		
					
		            if( resolver != null) {
		                try{
		                    resolver.insert(SBROWSER_OPBOOKMARK_CONTENT_URI_TABLE, opBookmark);
		                    Log.w("CSCChameleon", " ** updateBookmarks : SBrowser opbookmark inserted");
		                } catch (SecurityException se) {
		                    Log.e("CSCChameleon", " ** updateBookmarks :  SBROWSER_OPBOOKMARK_CONTENT_URI_TABLE SecurityException");
		                }
            		}
        		}
			}
		}

        // The engine name is normalised by substring, checked in the order google, yahoo, bing.
        // Example: "search.yahoo.com" becomes "yahoo". Any other value falls back to "google". The
        // normalised name is both broadcast and stored in the same preferences as the homepage.
        if (searchEngine != null) {
            Intent it = new Intent("android.intent.action.CSC_BROWSER_SET_SEARCH_ENGINE");
			if(searchEngine.contains("google")){
				searchEngine = "google";
			}else if (searchEngine.contains("yahoo")){
				searchEngine = "yahoo";
			}else if (searchEngine.contains("bing")){
				searchEngine = "bing";
			}else{
                Log.e("CSCChameleon"," ** Set searchEngine to google because chameleon.xml has wrong value : " + searchEngine);
				searchEngine = "google";
			}
			it.putExtra ("searchEngine", searchEngine);

			it.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            mContext.sendBroadcast(it);	

			SharedPreferences sp = mContext.getSharedPreferences("csc.preferences_name", Context.MODE_PRIVATE);
			SharedPreferences.Editor ed = sp.edit();
			ed.putString("searchEngine", searchEngine);
			ed.commit();

            Log.w("CSCChameleon"," ** searchEngine set DONE.. searchEngine - " + searchEngine);
        } else {
            Log.e("CSCChameleon"," ** searchEngine value is NULL. Nothing's configured.");
        }
	}

	/**
	 * Collects the tethering and hotspot values, passing absent keys as null extras, into one
	 * sticky broadcast. Because it is sticky, a receiver that registers later still gets the most
	 * recent values.
	 */
	private void updateConnection() {
		writeLog("Start updateConnection()");
		String tetheredData = mParser.get("Operators.TetheredData");
		String ssid = mParser.get("WiFi.Ssid");
		String maxUsers = mParser.get("WiFi.MaxUsers");
		String gsmMaxUsers = mParser.get("WiFi.GsmMaxUsers");
		String domRoamMaxUsers = mParser.get("WiFi.DomRoamMaxUsers");
		String intRoamMaxUsers = mParser.get("WiFi.IntRoamMaxUsers");
		Log.d("CscChameleon", "[updateConnection] tetheredData : " + tetheredData);
		Log.d("CscChameleon", "[updateConnection] ssid : " + ssid);
		Log.d("CscChameleon", "[updateConnection] maxUsers : " + maxUsers);
		Log.d("CscChameleon", "[updateConnection] gsmMaxUsers : " + gsmMaxUsers);
		Log.d("CscChameleon", "[updateConnection] domRoamMaxUsers : " + domRoamMaxUsers);
		Log.d("CscChameleon", "[updateConnection] intRoamMaxUsers : " + intRoamMaxUsers);
		
		Intent sprintHotspotIntent = new Intent("com.samsung.sec.android.application.csc.chameleon_wifi");
		sprintHotspotIntent.putExtra("chameleon_wifi_tetheredData", tetheredData);
		sprintHotspotIntent.putExtra("chameleon_wifi_ssid", ssid);
		sprintHotspotIntent.putExtra("chameleon_wifi_maxUsers", maxUsers);
		sprintHotspotIntent.putExtra("chameleon_wifi_gsmMaxUsers", gsmMaxUsers);
		sprintHotspotIntent.putExtra("chameleon_wifi_domRoamMaxUsers", domRoamMaxUsers);
		sprintHotspotIntent.putExtra("chameleon_wifi_intRoamMaxUsers", intRoamMaxUsers);

		mContext.sendStickyBroadcast(sprintHotspotIntent);
	}

	/**
	 * MMS values go out under two actions with identical extras. The Intent copy constructor keeps
	 * the extras and flags, so only the action differs. When Mms.AutoRetrieveEnabled is absent,
	 * the dotted key is used instead, as in updateChameleon.
	 */
	private void updateSmsMms() {
 		writeLog("Start updateSmsMms()");
		String serverURL = mParser.get("Mms.ServerUrl");
		String proxy = mParser.get("Mms.Proxy");
		String networkcode = mParser.get("Operators.AndroidOperatorNetworkCode");
		String roamingautoretrieve = mParser.get("Mms.AutoRetrieveEnabled");
		if(roamingautoretrieve == null){
			// Fall back to the alternate key name
			roamingautoretrieve = mParser.get("Mms.AutoRetrieve.Enabled");
		}

		String httpheader = mParser.get("Mms.HTTPHeader");
		String uaprofurl = mParser.get("Browser.UaProfUrl");

		Log.d("CscChameleon", "updateSmsMms() ");
		Log.d("CscChameleon", "Mms.ServerUrl:" + serverURL);
		Log.d("CscChameleon", "Mms.Proxy:" + proxy);
		Log.d("CscChameleon", "Mms.AutoRetrieveEnabled:" + roamingautoretrieve);
		Log.d("CscChameleon", "Mms.HTTPHeader:" + httpheader);
		Log.d("CscChameleon", "Browser.UaProfUrl:" + uaprofurl);

		Intent mmsProvIntent = new Intent("com.samsung.intent.action.CHAMELEON_SMS_MMS_UPDATE");
		mmsProvIntent.putExtra("serverURL", serverURL);
		mmsProvIntent.putExtra("proxy", proxy);
		mmsProvIntent.putExtra("networkcode", networkcode);
		mmsProvIntent.putExtra("key", "MmsProvisioning");
		mmsProvIntent.putExtra("roamingautoretrieve", roamingautoretrieve);
		mmsProvIntent.putExtra("httpheader", httpheader);
		mmsProvIntent.putExtra("UaProfUrl", uaprofurl);

		mmsProvIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		mContext.sendBroadcast(mmsProvIntent);

		Intent oldIntent = new Intent(mmsProvIntent);
		oldIntent.setAction("android.intent.action.CHAMELEON_SMS_MMS_UPDATE");
		mContext.sendBroadcast(oldIntent);
	}

	/**
	 * Bundles brand, network code, reseller id and MMS server and proxy into one broadcast. Absent
	 * keys travel as null extras.
	 */
	private void updateTelephony() {
 		writeLog("Start updateTelephony()");
		String brandAlpha = mParser.get("Operators.BrandAlpha");
		String networkCode = mParser.get("Operators.AndroidOperatorNetworkCode");
		String resellerId = mParser.get("Operators.SubscriberCarrierId");
		String serverUrl = mParser.get("Mms.ServerUrl");
		String proxy = mParser.get("Mms.Proxy");
		
		Log.d("CscChameleon", "Start updateTelephony()"
			+ " - " + "Operators.BrandAlpha" + ":" + brandAlpha
			+ " / " + "Operators.AndroidOperatorNetworkCode" + ":" + networkCode
			+ " / " + "Operators.SubscriberCarrierId" + ":" + resellerId
			+ " / " + "Mms.ServerUrl" + ":" + serverUrl
			+ " / " + "Mms.Proxy" + ":" + proxy);


		Intent intentChameleonTelephonyUpdate = new Intent("android.intent.action.CHAMELEON_TELEPHONY_UPDATE");
		intentChameleonTelephonyUpdate.putExtra("brandalpha", brandAlpha);
		intentChameleonTelephonyUpdate.putExtra("networkcode", networkCode);
		intentChameleonTelephonyUpdate.putExtra("resellerid", resellerId);
		intentChameleonTelephonyUpdate.putExtra("serverURL", serverUrl);
		intentChameleonTelephonyUpdate.putExtra("proxy", proxy);

		intentChameleonTelephonyUpdate.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES); 
		
		mContext.sendBroadcast(intentChameleonTelephonyUpdate);

	}

	/**
	 * delete_db is true only when a reseller id exists and the "counter" preference is still 0.
	 * The counter is raised after such a run, so later runs send false. Example: the first run
	 * with an id sends true and stores 1; every later run sends false.
	 */
	private void updateHomescreen() {
 		writeLog("Start updateLauncher()");

		boolean flag = false;
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		String resellerID = mParser.get("Operators.SubscriberCarrierId");
		int hasBroadcasted = sharedPreferences.getInt("counter", 0);
		Log.d("CscChameleon", "updateHomeScreen() - resellerID : "+ resellerID+", hasBroadcasted : "+hasBroadcasted);

		if (resellerID != null && hasBroadcasted == 0) {
			flag = true;
		}
		Intent intent = new Intent("com.samsung.intent.action.CSC_CHAMELEON_UPDATE_LAUNCHER");
		intent.putExtra("delete_db", flag);

		Uri ID_CONTENT_URI_ID = Uri.parse("content://com.sec.android.app.launcher.providers.LauncherProvider.id/favorites");

		// The launcher provider is called directly first. An IllegalArgumentException, raised when
		// the provider cannot be resolved, switches to a broadcast carrying the same extras.
		try {
			mContext.getContentResolver().call(ID_CONTENT_URI_ID, "com.samsung.intent.action.CSC_CHAMELEON_UPDATE_LAUNCHER", 
					null, intent.getExtras());
			Log.d("CscChameleon", "updateHomeScreen() - call contentprovider with flag : "+flag);

		} catch (IllegalArgumentException e) {
			// In case there's no contentprovider to call, send Broadcast msg
			mContext.sendBroadcast(intent);
			Log.d("CscChameleon", "updateHomeScreen() - Broadcast intent sent with flag : "+flag);
		}

		// The counter is raised whichever route delivered the request, so the true value is sent
		// once in either case.
		if (flag) {
			hasBroadcasted++;
			editor.putInt("counter", hasBroadcasted);
			editor.commit();
		}
	}
	
	private void updateCall() {
		writeLog("Start updateCall()");
		mParser.get("CallIntercept.First");
		mParser.get("CallIntercept.Second");
		mParser.get("CallIntercept.Third");
		mParser.get("CallIntercept.Fourth");
		mParser.get("CallIntercept.Fifth");
		mParser.get("CallIntercept.Sixth");
		mParser.get("CallIntercept.Seventh");
		mParser.get("CallIntercept.Eighth");
		mParser.get("CallIntercept.Ninth");
		mParser.get("CallIntercept.Tenth");
		mParser.get("CallIntercept.Eleventh");
		mParser.get("CallIntercept.Twelfth");
		mParser.get("Adc.First");
		mParser.get("Adc.Second");
		mParser.get("Adc.Third");
		mParser.get("Adc.Fourth");
		mParser.get("Adc.Fifth");
		mParser.get("Adc.Sixth");
		mParser.get("Adc.Seventh");
		mParser.get("Adc.Eighth");
		mParser.get("Adc.Ninth");
		mParser.get("Adc.Tenth");
		mParser.get("Adc.Eleventh");
		mParser.get("Adc.Twelfth");
		mParser.get("Adc.Thirteenth");
		mParser.get("Adc.Fourteenth");
		mParser.get("Adc.Fifteenth");
		mParser.get("Adc.Sixteenth");
		mParser.get("Adc.Seventeenth");
		mParser.get("Adc.Eighteenth");
	}

	/**
	 * The broadcast carries the DIAG MSL request under the extra "String" and the tethering value
	 * under "tethered". Its data URI uses the android_secret_code scheme with host diag_msl, which
	 * receivers filtering on that scheme and host can match.
	 */
	private void updateModemSetting() {
		writeLog("Start updateModemSetting()");
		String diagMslReq = mParser.get("Operators.DiagMslReq");
		String tetheredData = mParser.get("Operators.TetheredData");
		Log.i("CscChameleon", "tethereddata"+tetheredData);

		
		Intent intent=new Intent("com.samsung.sec.android.application.csc.chameleon_diag",Uri.parse("android_secret_code://diag_msl"));
		intent.putExtra("String", diagMslReq);
		intent.putExtra("tethered", tetheredData);

		intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		mContext.sendBroadcast(intent);			
	}

	/**
	 * The roaming values go into persistent system properties, and the home-only value goes to
	 * updateSystemSelect with file_exists true. A settings broadcast then carries the roaming and
	 * tethering values together with the carrier homepage and brand alpha, read fresh from the
	 * parser. Last, CscSettings applies the default ringtone of type TYPE_RINGTONE.
	 */
	private void updateSettings() {
		writeLog("Start updateSettings()");
	
		// ROAM_PREF
		String menuDisplay = mParser.get("RoamPref.MenuDisplay");
		SystemProperties.set("persist.sys.roaming_menu", menuDisplay);
		String menu = mParser.get("RoamPref.Menu");
		SystemProperties.set("persist.sys.roampref_menu", menu);
		String homeOnly = mParser.get("RoamPref.HomeOnly");
		updateSystemSelect(true, homeOnly);

		// TETHERED DATA
		String tetherdData = mParser.get("Operators.TetheredData");
		SystemProperties.set("persist.sys.tether_data", tetherdData);

		Intent intent = new Intent("com.samsung.CSC_CHAMELEON_UPDATE_SETTINGS");
		intent.putExtra("roaming_menu", menuDisplay);
		intent.putExtra("tether_data", tetherdData);
		intent.putExtra("operators_carrierhomepage", mParser.get("Operators.CarrierHomePage"));
		intent.putExtra("operators_brandalpha", mParser.get("Operators.BrandAlpha"));

		intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		mContext.sendBroadcast(intent);
		
		// DEFAULT RINGTONE
		new CscSettings(mContext).updateRingtones(RingtoneManager.TYPE_RINGTONE);

	}

	/**
	 * file_exists tells receivers whether the configuration file was found. home_only is added
	 * only when it has a value, so a receiver sees a missing extra rather than a null one.
	 */
	private void updateSystemSelect(boolean fileExists, String homeOnly) {
		Intent intent = new Intent("android.intent.action.CSC_CHAMELEON_UPDATE_CALL_SETTINGS");
		intent.putExtra("file_exists", fileExists);
		if(homeOnly != null){
			intent.putExtra("home_only", homeOnly);		
		}
		mContext.sendBroadcast(intent);
	}

	public void CopyRingtone(String uriPath) {

		if(TextUtils.isEmpty(uriPath)){
			Log.d("CscChameleon","File path for ringtone is empty");
			return;
		}

		Uri uri = Uri.parse(uriPath);
		FileInputStream fis = null;
		FileOutputStream fos = null;
		FileChannel fcIn = null;
		FileChannel fcOut = null;

		File fileFrom = new File (uri.getPath());
		if(!fileFrom.exists()){
			Log.e("CscChameleon","Ringtone doesn't exist");
			return;
		}

		File fileTo = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES);
		try {
			fis = new FileInputStream(fileFrom);
			if(fis == null){
				Log.e("CscChameleon","Ringtone source file don't exist");
				return;
			}
			fos = new FileOutputStream(fileTo.getPath() + "/" + fileFrom.getName());
			if(fos == null){
				Log.e("CscChameleon","Ringtone target file problem");
				return;
			}

			fcIn = fis.getChannel();
			fcOut = fos.getChannel();

			// The whole source, from offset 0 to its size, is handed to transferTo in a single
			// call.
			fcIn.transferTo(0, fcIn.size(), fcOut);

		} catch (Exception e) {
			Log.e("CscChameleon","Failed to copy ringtone to SD card", e);
			return;
		} finally {
			// Streams and channels are closed in one try block, so a failure on an early close
			// skips the later closes. Any such failure is logged.
			try {
				if(fis != null)
					fis.close();
				if(fos != null)
					fos.close();
				if(fcIn != null)
					fcIn.close();
				if(fcOut != null)
					fcOut.close();
			} catch (Exception ex) {
				Log.e("CscChameleon","Failed to close files when copying ringtone", ex);
			}
		}

		// Announces the external storage root as mounted, a signal that components listening for
		// MEDIA_MOUNTED can use to rescan the copied file.
		mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));

	}
	
}
