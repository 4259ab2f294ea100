/*
 * Compares the current device configuration item by item on a background thread whenever the
 * service is started. Each comparable comes from CscTgManager, and every failure message is mapped
 * to a short item ID. The IDs are joined with "/" and packed, after a result byte and a
 * failure-count byte, into a 450-byte buffer. That buffer is then delivered either as a broadcast
 * intent on Wi-Fi-only devices or as a raw OEM RIL request through FactoryPhone, whose reply
 * arrives at a Handler. The static RunningCompare flag stops a second start from launching another
 * worker while one is still running.
 */
package com.samsung.sec.android.application.csc;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemProperties;

import com.samsung.android.sec_platform_library.FactoryPhone;
import com.samsung.android.sec_platform_library.PacketBuilder;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class CscCompareService extends Service {
	private FactoryPhone mPhone = null;
	/**
	 * Static, so it is shared by every instance; onStart sets it before starting the worker and
	 * doCompare clears it once the result has been sent.
	 */
	static boolean RunningCompare = false;
	ArrayList<CscTgBase> mComparables;	
	/**
	 * Capacity 450 bounds the payload: 2 header bytes plus at most 448 bytes of failure text.
	 */
	ByteBuffer mResultByte = ByteBuffer.allocate(450);
	/**
	 * Count of valid bytes in mResultByte; both send paths read only this many bytes from array().
	 */
	int mResultByteSize = 0;
	/**
	 * Joined item IDs of failed comparables; an empty string means every comparison passed, and
	 * this decides the result byte and the NG code.
	 */
	String mResultString = "";
	int failCount = 0;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		// Created here and disconnected in onDestroy; only the non-Wi-Fi path of sendCompareResult
		// uses it.
		mPhone = new FactoryPhone(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mPhone.disconnectFromRilService();
	}
	

	@Override
	public void onStart(Intent intent, int startId) {		
		Log.i("CscCompareService","onStart");
		// The list is refreshed on every start, even while a compare runs; a running for-each
		// keeps iterating the list it already started with.
		mComparables = CscTgManager.getInstance(this).getList();

		if(!RunningCompare) {
			RunningCompare = true;			
			startCompareThread();
		}
		else {
			Log.i("CscCompareService","End : CscCompare Thread runnung");
		}
	}
    
	void startCompareThread() {
		new Thread(new Runnable() {
			public void run() { doCompare(); }
		}).start();
	}
		
	void doCompare() {
		// Fields are reset because the same service instance can run several compares.
		mResultString = "";
		failCount = 0;
		String errorMsg;
		int idx = 0;
		
		if(CscVerifierLog.isEnableLog()){
			CscVerifierLog.getInstance().addUnusedItems(this);
		}
		
		for (CscTgBase comparable : mComparables) {
			Log.i("CscCompareService", "mComparables start. ("+ idx +")");
			
			if(CscVerifierLog.isEnableLog()){
				// A log is started per item so that Log.endLog in convertResultToItemID captures
				// only the failing item's output.
				Log.startLog();
			}
			
			errorMsg = comparable.compare();
			
			// Example: failures "Settings.Main.Phone.AutoRedial" then
			// "Settings.Main.Sound.RingTone.src" leave mResultString as "AUTOREDIAL/RINGTONE" and
			// failCount as 2.
			errorMsg = convertResultToItemID(errorMsg);
			if (!"NOERROR".equals(errorMsg)) {
				if (mResultString.length() > 0) {
					mResultString += "/";
				}			
				mResultString += errorMsg;

				failCount++;
			} 
			
			Log.i("CscCompareService", "mComparables done. ("+ idx +")");
			idx++;
		}

		// The buffer must be filled before sending, and the flag is cleared only after the send so
		// a new start cannot overwrite the buffer mid-send.
		MakeRespData();
		sendCompareResult();
		RunningCompare = false;
		
		CscVerifierLog.endLog(failCount==0, mResultString);
		Log.i("CscCompareService", "End of compare");
		CscUtil.stopProcessLog("compare");
		
		// if result is success, delete error log file
		if(failCount ==0) CscUtil.deleteCompareLog();
	}		

	//result(0,1) + failcnt(0~) + failitem(0~)
	private void MakeRespData() {
		Log.i("CscCompareService", "MakeRespData");

		// 1 means pass and 0 means fail, chosen by whether any failure text was collected.
		char result = 1;
		if (mResultString.length() > 0) {			
			result = 0;
		}
		
		((Buffer) mResultByte).clear();
		mResultByte.put((byte) result);
		// Only the low byte of the count fits; for example, 300 failures are sent as 44.
		mResultByte.put((byte) (failCount & 0xFF));
		// the failed items that fit in the packet
		byte[] resultBytes = mResultString.getBytes();
		// Example: a 500-byte string copies 448 bytes, so mResultByteSize becomes 450.
		int resultLength = Math.min(resultBytes.length, mResultByte.capacity() - 2);
		mResultByte.put(resultBytes, 0, resultLength);
		mResultByteSize = 2 + resultLength;
	}

	/**
	 * Logs a failure together with its captured log, then tests the substrings in order, and the
	 * first match wins. Order matters: "Settings.Connections.ProfileHandle" is tested before
	 * "Settings.Connections.Profile", otherwise handle failures would become APNPROFILE. "NOERROR"
	 * is returned unchanged.
	 */
	private String convertResultToItemID(String errorMsg) {
		Log.i("CscCompareService", "Compare Result : " + errorMsg);
		if(!errorMsg.equals("NOERROR")){
			CscVerifierLog.addFailLogLine(errorMsg+"\n"+ Log.endLog());
			
			if(errorMsg.contains("SettingsData.ForceLiveWallpaper"))
			{
				errorMsg = "WALLPAPER"; 
			}
			else if(errorMsg.contains("Settings.Messages.Voicemail.TelNum"))
			{
				errorMsg = "VOICEMAIL";
			}
			else if(errorMsg.contains("Settings.Main.Phone.DefLanguage"))
			{
				errorMsg = "LANGUAGE";
			}
			else if(errorMsg.contains("Settings.Main.Phone.DateTimeFormat.TimeFormat"))
			{
				errorMsg = "TIMEFORM";
			}
			else if(errorMsg.contains("Settings.Main.Sound.RingTone.src"))
			{
				errorMsg = "RINGTONE";
			}
			else if(errorMsg.contains("Settings.Main.Sound.MessageTone.src"))
			{
				errorMsg = "MSGTONE";
			}
			else if(errorMsg.contains("SettingsData.SDNotification"))
			{
				errorMsg = "SDNOTI";
			}
			else if(errorMsg.contains("Settings.Main.Sound.ExtraSound.CallEndTone"))
			{
				errorMsg = "CALLENDT";
			}
			else if(errorMsg.contains("Settings.Main.Phone.AlertOnCall"))
			{
				errorMsg = "ALERTCALL";
			}
			else if(errorMsg.contains("Settings.Main.Phone.AutoRedial"))
			{
				errorMsg = "AUTOREDIAL";
			}
			else if(errorMsg.contains("Settings.Main.Sound.ExtraSound.ConnectTone"))
			{
				errorMsg = "CONNTONE";
			}
			else if(errorMsg.contains("Settings.Main.Sound.ExtraSound.MinuteMind"))
			{
				errorMsg = "MINMIND";
			}
			else if(errorMsg.contains("Settings.Main.Phone.CallNoiseReduction"))
			{
				errorMsg = "NOISERED";
			}
			else if(errorMsg.contains("Settings.Main.Phone.UseExtraVolume"))
			{
				errorMsg = "EXTRAVOL";
			}
			else if(errorMsg.contains("Settings.Main.Phone.BackLightTime"))
			{
				errorMsg = "BACKLIGHT";
			}
			else if(errorMsg.contains("Settings.Browser."))
			{
				errorMsg = "BOOKMARK";
			}
			else if(errorMsg.contains("BrowserData.HomePage.URL"))
			{
				errorMsg = "HOMEPAGE";
			}
			else if(errorMsg.contains("GeneralInfo"))
			{
				errorMsg = "CONNECTION";
			}
			else if(errorMsg.contains("Settings.Connections.ProfileHandle"))
			{
				errorMsg = "APNHANDLE";
			}
			else if(errorMsg.contains("Settings.Connections.Profile"))
			{
				errorMsg = "APNPROFILE";
			}
			
			else if(errorMsg.contains("Connection."))
			{
				errorMsg = "APNSETTING";
			}
			
			else if(errorMsg.contains("CONTACTS"))
			{
				errorMsg = "CONTACTS";
			}
			
			else 
			{
				int idx;
				boolean bFound = false;
				// Searches CscSmsMms.KEY_CSC for the first key contained in the message; a match
				// at index 3 yields "MESSAGE_3".
				for(idx=0; idx<CscSmsMms.KEY_CSC.length; idx++){
					if(errorMsg.contains(CscSmsMms.KEY_CSC[idx]) == true) {
						bFound = true;
						break;
					}
				}
				
				if(bFound){
					errorMsg = "MESSAGE_"+idx;
				} 
				
				else if(errorMsg.contains("Network.gps_xtra")) 
				{
					errorMsg = "GPSXTRA";
				} 
				
				else if(errorMsg.contains("Network.cb_enable")) 
				{
					errorMsg = "CBENABLE";										
				} 
				
				else if (errorMsg.contains("Settings.Main.Network.")) 
				{
					errorMsg = "ECALL";
				} 
				
				else if (errorMsg.contains("OPERATOR_CONTENTS")) 
				{
					errorMsg = "OPCONTENTS";
				} 
				
				else if (errorMsg.contains("WbAmrCodec")) 
				{
					errorMsg = "WBAMR_1";
				} 
				
				else if (errorMsg.contains("WBAMR_SETTINGS")) 
				{
					errorMsg = "WBAMR_2";
				} 
				
				else if (errorMsg.contains("Settings.Multimedia.Camera.Quality")) 
				{
					errorMsg = "CAMERAQUALITY";
				} 
				
				else if (errorMsg.contains("Settings.Multimedia.Camera.Resolution")) 
				{
					errorMsg = "CAMERARESOLUTION";
				} 
				
				else if (errorMsg.contains("Settings.Multimedia.Video.Quality")) 
				{
					errorMsg = "VIDEOQUALITY";
				} 
				
				else if (errorMsg.contains("Settings.Multimedia.Video.VideoResolution")) 
				{
					errorMsg = "VIDEORESOLUTION";
				} 
				else if (errorMsg.contains("Settings.Multimedia.DefMMStorage")) 
				{
					errorMsg = "CAMSTORAGE";
				}
				
				else if (errorMsg.contains("CALENDAR")) 
				{
					errorMsg = "CALENDAR";
				}
				
				else if(errorMsg.startsWith("Widget_")){
					errorMsg = "WIDGET";
				} 
				
				else if(errorMsg.startsWith("WbAmr_")){
					errorMsg = "WBAMR";
				} 
				
				else if(errorMsg.startsWith("VoiceMail_")){
					errorMsg = "VOICEMAIL";
				} 
				
				else if(errorMsg.startsWith("SmsMms_")){
					errorMsg = "SMSMMS";
				} 
				
				
				else if(errorMsg.startsWith("Settings_")){
					errorMsg = "SETTINGS";
				} 
				
				else if(errorMsg.startsWith("SBrowser_")){
					errorMsg = "SBROWSER";
				} 
				
				else if(errorMsg.startsWith("SamsungKeyPad_")){
					errorMsg = "SAMSUNGKEYPAD";
				} 
				
				else if(errorMsg.startsWith("Ringtone_")){
					errorMsg = "RINGTONE";
				} 
				
				else if(errorMsg.startsWith("Network_")){
					errorMsg = "NETWORK";
				} 
				
				else if(errorMsg.startsWith("Homescreen_")){
					errorMsg = "HOMESCREEN";
				} 
				
				else if(errorMsg.startsWith("Fota_")){
					errorMsg = "FOTA";
				} 
				
				else if(errorMsg.startsWith("Contacts_")){
					errorMsg = "CONTACTS";
				} 
				
				else if(errorMsg.startsWith("Connection_")){
					errorMsg = "CONNECTION";
				} 
				
				else if(errorMsg.startsWith("Cloud_")){
					errorMsg = "CLOUD";
				} 
				
				else if(errorMsg.startsWith("ChromeBrowser_")){
					errorMsg = "CHROMEBROWSER";
				} 
				
				else if(errorMsg.startsWith("Camera_")){
					errorMsg = "CAMERA";
				} 
				
				else if(errorMsg.startsWith("Calendar_")){
					errorMsg = "CALENDAR";
				} 
				
				else if(errorMsg.startsWith("Browser_")){
					errorMsg = "BROWSER";
				} 
				
				else if(errorMsg.startsWith("Audio_")){
					errorMsg = "AUDIO";
				} 
				
				
			}
			
			
			// Caps any failure text, mapped or not, at 128 characters; a 200-character message
			// keeps its first 128.
			if(errorMsg.length() >= 128) {
				errorMsg = errorMsg.substring(0,128);
			}			
		}

		return errorMsg;
	}
	
	public void sendCompareResultWifi() {

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream outData = new DataOutputStream(bos); 
		
		Log.i("CscCompareService", "sendCompareResult");
		
        try {
            // Counts the two 0x06 bytes and the two-byte length in addition to the payload.
            int length = mResultByteSize + 4;
              
            outData.writeByte(0x06);
            outData.writeByte(0x06);
            outData.writeShort(length);
            outData.write(mResultByte.array(), 0, mResultByteSize);
      
        } catch (IOException e) {
            // On a write failure the method returns before broadcasting anything.
            return;
        } finally {
            try {
                outData.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }	                                             
        
		
			Log.i("CscCompareService", "start sendcompare result for WIFI  ");
			
			// The "code" extra is NG on failure. On success it is the OMC sales code, or for TFG
			// the last three characters of ril.product_code, with NG when that property is empty.
			Intent sendPopUpIntent = new Intent("com.sec.factory.aporiented.athandler.atpreconfg");
			if(mResultString.length() > 0) {
				sendPopUpIntent.putExtra("code", "NG");	
				Log.i("CscCompareService", "check result : fail ->  send NG ");
				
			} else{
				if("TFG".equals(CscUtil.getOmcSalesCode())) {
					String tfg_prodcode = SystemProperties.get("ril.product_code");
					int tfg_len = tfg_prodcode.length();
					Log.i("CscCompareService", "Prodcode = " +tfg_prodcode );
					if(tfg_len > 0) {
						sendPopUpIntent.putExtra("code", tfg_prodcode.substring(tfg_len - 3 , tfg_len));
					} else {
						sendPopUpIntent.putExtra("code", "NG");
					}
				} else {
					sendPopUpIntent.putExtra("code", CscUtil.getOmcSalesCode());
				}
				Log.i("CscCompareService", "check result : success -> send sales code ");
			}
			sendBroadcast(sendPopUpIntent);
				
			
	}
	
	public void sendCompareResult()  
	{
		Log.i("CscCompareService", "sendCompareResult");
		
		// Wi-Fi-only devices report through a broadcast; other devices send the packet to the RIL.
		if ( CscUtil.isWifiOnly(this) )
		{
			sendCompareResultWifi();
		}
		else
		{
			// Uses the same 6/6 pair that the Wi-Fi path writes as its two header bytes.
			PacketBuilder respBuilder = new PacketBuilder ((byte)6, (byte)6);
			respBuilder.addData (mResultByte.array(), 0, mResultByteSize);
			// The RIL reply is delivered to mHandler with what set to 1998.
			mPhone.invokeOemRilRequestRaw (respBuilder.getPacket(), mHandler.obtainMessage(1998));		
		}
		
	}
	
	/**
	 * Created without a Looper argument, so it binds to the looper of the thread that constructs
	 * the service.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			int resultExc =0;
			Bundle data = msg.getData();
			// Bundle.getInt returns 0 when "error" is absent; a nonzero value is only logged, and
			// the result is not resent.
			resultExc = data.getInt("error");
			switch (msg.what)
			{
				case 1998:
					Log.i("CscCompareService", "CscCompare response incoming!!");
					if (resultExc != 0)
					{
						Log.i("CscCompareService", "AsyncResult Exception Occur!!!");
					}
					break;
			}
		}
	};	
}
