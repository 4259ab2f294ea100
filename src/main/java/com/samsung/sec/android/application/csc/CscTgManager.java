/*
 * Builds the process-wide registry of CSC handlers once. getInstance() lazily creates a TgTable
 * under a lock on the singleton. The table builds every handler into a full list, adds at most one
 * sales-code-specific handler, then filters it into a working list. The filter drops modem-only
 * items on Wi-Fi-only devices and items whose package is not loaded. Only the first caller's
 * context is used, and both lists are returned as the shared instances themselves.
 */
package com.samsung.sec.android.application.csc;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

public class CscTgManager{
	
 	/**
 	 * Created eagerly so that getInstance() always has a non-null object to lock on.
 	 */
 	static CscTgManager instance = new CscTgManager();

	/**
	 * Null until the first getInstance() call builds it.
	 */
	TgTable mTgTable;


	/**
	 * modemOnly excludes the handler on Wi-Fi-only devices; a non-null pkgName requires that
	 * package to be loaded.
	 */
	static class CscTgItem {
		CscTgBase tgObject;
		boolean modemOnly;
		String pkgName;
		private CscTgItem(CscTgBase cscTgObject, boolean isModemOnly, String packageName) {
			tgObject = cscTgObject;
			modemOnly = isModemOnly;
			pkgName = packageName;
		}
	}


	
	public static CscTgManager getInstance(Context context) {
		// The lock makes concurrent first callers build only one table; later callers' contexts
		// are ignored.
		synchronized (instance) {
			if (instance.mTgTable == null)
				instance.mTgTable = new TgTable(context);
		}
		return instance;
	}
	
	public ArrayList<CscTgBase> getList() {
		// Returns the shared working list itself, so a caller's changes are seen by every other
		// caller.
		return mTgTable.getCscTgList();
	}

    public ArrayList<CscTgItem> getFullList() {
        return mTgTable.getFullList();
    }

	static class TgTable {
		ArrayList<CscTgItem> mFullList;
		ArrayList<CscTgBase> mWorkingList;

		TgTable(Context c) {
			mFullList = new ArrayList<CscTgItem>();
			mWorkingList = new ArrayList<CscTgBase>();

			// Handlers keep this order in both the full and the working list.
			mFullList.add(newItem(new CscHomescreen(c)));
			mFullList.add(newItem(new CscWidget(c)));
			mFullList.add(newItem(new CscContacts(c)));
			mFullList.add(newItem(new CscSettings(c)));
			mFullList.add(newItem(new CscDRMVerifier(c)));
			mFullList.add(newItem(new CscCamera(c)));
			mFullList.add(newItem(new CscCloud(c)));
			mFullList.add(newItem(new CscContents(c)));
			mFullList.add(newItem(new CscIms(c)));
			mFullList.add(newItem(new CscBrowser(c), "com.android.browser"));
			mFullList.add(newItem(new CscSBrowser(c), "com.sec.android.app.sbrowser"));
			mFullList.add(newItem(new CscChromeBrowser(c), "com.android.providers.partnerbookmarks"));
			mFullList.add(newItem(new CscCalendar(c), "com.android.calendar"));
			mFullList.add(newItem(new CscSamsungKeypad(c), "com.sec.android.inputmethod"));
			mFullList.add(newItem(new CscConnection(c), true)); // modem only
			mFullList.add(newItem(new CscNetwork(c), true)); // modem only
			mFullList.add(newItem(new CscVoiceMail(c), true)); // modem only
			mFullList.add(newItem(new CscGPS(c)));
			mFullList.add(newItem(new CscWbAmr(c), true)); // modem only
			mFullList.add(newItem(new CscFota(c), true)); // modem only
			mFullList.add(newItem(new CscAudioManager(c), true)); // modem only
            mFullList.add(newItem(new CscSmsMms(c), true, "com.android.mms")); // modem only
            mFullList.add(newItem(new CscPackageManager(c)));
            mFullList.add(newItem(new CscPreferredPackage(c)));
            
            // Adds at most one handler: ATT gets the ringtone manager; SPR, BST, VMU or XAS get
            // CscChameleon; VZW or ACG get it only when checkCarrier() is true; any other code
            // adds none.
            final String omcSalesCode = CscUtil.getOmcSalesCode();
            if ("ATT".equals(omcSalesCode)) { // ringtone for ATT
                mFullList.add(newItem(new CscRingtoneManager(c)));
            } else if ("SPR".equals(omcSalesCode)) {
            	mFullList.add(newItem(new CscChameleon(c)));
			} else if ("BST".equals(omcSalesCode) || "VMU".equals(omcSalesCode) || "XAS".equals(omcSalesCode)) {
				mFullList.add(newItem(new CscChameleon(c)));
			} else if (CscUtil.checkCarrier() && ("VZW".equals(omcSalesCode) || "ACG".equals(omcSalesCode))) {
                mFullList.add(newItem(new CscChameleon(c)));
            }

			// Must follow all additions, because filtering reads the full list once and later
			// items would never reach the working list.
			makeWorkingList(c);
		}

		/**
		 * These overloads default modemOnly to false and the package to null.
		 */
		private CscTgItem newItem(CscTgBase cscTgObject) {
			return new CscTgItem(cscTgObject, false, null);
		}
		private CscTgItem newItem(CscTgBase cscTgObject, boolean modemOnly) {
			return new CscTgItem(cscTgObject, modemOnly, null);
		}
		private CscTgItem newItem(CscTgBase cscTgObject, String packageName) {
			return new CscTgItem(cscTgObject, false, packageName);
		}
		private CscTgItem newItem(CscTgBase cscTgObject, boolean modemOnly, String packageName) {
			return new CscTgItem(cscTgObject, modemOnly, packageName);
		}

		/**
		 * The working list is never cleared, so calling this again would append duplicates.
		 */
		void makeWorkingList(Context c) {
			final boolean isWifiOnly = CscUtil.isWifiOnly(c);
			for (CscTgItem item : mFullList) {
				if (isWifiOnly && item.modemOnly)
					continue;
				// For example, CscSmsMms is kept only on a device with a modem that also has
				// com.android.mms loaded.
				if (item.pkgName != null && !CscUtil.isPackageLoaded(c, item.pkgName))
					continue;
				mWorkingList.add(item.tgObject);
				Log.i("CscTgManager", "makeWorkingList() +" + item.tgObject.getClass().getSimpleName());
			}
		}

		ArrayList<CscTgBase> getCscTgList() {
			return mWorkingList;
		}

        ArrayList<CscTgItem> getFullList() {
            return mFullList;
        }
	}

}
