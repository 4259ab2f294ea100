/*
 * During update, reads the DRM.CMLA setting from the customer CSC file, logs it, and installs the
 * HDCP key through HdcpKey whatever that value is. When the value equals "on", ignoring case, it
 * only logs a message; a null value skips that test.
 */
package com.samsung.sec.android.application.csc;

import android.content.ContentResolver;
import android.content.Context;
import android.util.Log;

import com.samsung.sec.android.jni.hdcp.HdcpKey;

public class CscDRMVerifier extends CscTgBase {

	private ContentResolver mResolver;

	private final String LOG_TAG = "CscDRMVerifier";
	private Context mContext;

	public CscDRMVerifier(Context context) {

		mResolver = context.getContentResolver();
		mContext = context;
	}

	@Override
	public void update() {
		Log.i(LOG_TAG, "DRM Checking Start...!!");

		CscParser cscParser = new CscParser(CscParser.getCustomerPath());
		if (cscParser == null)
			Log.e(LOG_TAG, "update memory alloc fail");

		String sValue = null;
		sValue = cscParser.get("DRM.CMLA");
		Log.i(LOG_TAG, "DRMValue_CMLA :: " + sValue);

		HdcpKey keyInstaller = new HdcpKey();
		keyInstaller.installKey(mContext);
		if (sValue != null)
			if (sValue.toLowerCase().equals("on")) {
				
				Log.e(LOG_TAG, "Calling installOmaCerts");

			}
		Log.i(LOG_TAG, "DRM Setting Update Complete!!");

	}

}
