/*
 * Runs an encode pass each time the service is started. A background thread builds a new XML
 * document rooted at CustomerData and asks each item from the CscTgManager list to write itself
 * into it. It then saves the document to the sdcard file, copies the system customer XML beside
 * it, and reports the result to CscVerifierLog.
 */
package com.samsung.sec.android.application.csc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public class CscEncodeService extends Service {

	private CscXMLEncoder mCscXMLEncoder;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind, so the service is driven only through start
		// requests.
		return null;
	}

	ArrayList<CscTgBase> mEncodables;

	@Override
	public void onStart(Intent intent, int startId) {
		Log.i("CscEncodeService", "onStart");
		// 1. encode.
		doEncode();

	}

	private void doEncode() {
		Log.i("CscEncodeService", "doEncode()");
		// The list is fetched on the caller's thread before the worker starts, and the worker then
		// iterates this field.
		mEncodables = CscTgManager.getInstance(this).getList();
		Thread thread = new Thread(new Runnable() {

			public void run() {

				mCscXMLEncoder = new CscXMLEncoder(
						"/sdcard/customer_enc.xml");
				mCscXMLEncoder.startXML("CustomerData");

				// Each item appends its own content into the shared encoder's document, so list
				// order decides the order in the output.
				for (Encodable e : mEncodables) {
					e.encode(mCscXMLEncoder);
				}

				boolean encoded = mCscXMLEncoder.endXML();
				// The copy runs whether or not endXML succeeded, so the original file is refreshed
				// on every pass.
				copyOrgCustomerXml();
				CscVerifierLog.endLog(encoded, encoded ? "Completed" : "Encoded XML not written");
			}
		});
		thread.start();
	}

	// Copies the original customer.xml next to the encoded one.
	void copyOrgCustomerXml() {
		FileChannel fcin = null;
		FileChannel fcout = null;
		FileInputStream in = null;
		FileOutputStream out = null;

		try {
			in = new FileInputStream("/system/csc/customer.xml");
			out = new FileOutputStream("/sdcard/customer_org.xml");

			fcin = in.getChannel();
			fcout = out.getChannel();

			long size = fcin.size();
			// transferTo returns the count actually moved; for example an empty source gives size
			// 0, moves 0 bytes and hits the log below.
			long copylen =  fcin.transferTo(0, size, fcout); 
			if (copylen == 0) {
				Log.e("CscEncodeService", "copyOrgCustomerXml() - fcin.transferTo 0 byte");
			}
		} catch (Exception e) {
			Log.e("CscEncodeService", "copyOrgCustomerXml() - Exception:" + e);
		} finally {

			// Input and output are closed in separate try blocks so a failure while closing the
			// input still lets the output be closed.
			try {
				if (fcin != null)
					fcin.close();
				if (in != null)
					in.close();
			} catch (Exception e) {
				Log.e("CscEncodeService", "copyOrgCustomerXml() InClose - Exception:" + e);
			}
			
			try {
				if (fcout != null)
					fcout.close();
				if (out != null)
					out.close();
			} catch (Exception e) {
				Log.e("CscEncodeService", "copyOrgCustomerXml() OutClose - Exception:" + e);
			}
		}
	}

}
