/*
 * Collects the results of one verification run that compares customer.xml values against the
 * device and writes them as a plain-text report. A single lazily created instance holds all state;
 * the static entry points startLog, pass, fail, log, addFailLogLine and endLog check the shared
 * sEnableLog flag, so results are recorded only between startLog and endLog. startLog resets the
 * buffers and checks the GeneralInfo values itself; callers then report each tag through pass,
 * fail or log, which feed the result lists and per-group counts. endLog builds the report sections
 * in a fixed order, mirrors each line to CscVerifierActivity, and may write the accumulated text
 * to external storage on a background thread.
 */
package com.samsung.sec.android.application.csc;

import android.content.Context;
import android.os.Environment;
import android.os.SystemProperties;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.w3c.dom.Node;

public class CscVerifierLog {

	/**
	 * Resolved once when the class loads; startLog deletes this file and saveLogFile overwrites
	 * it.
	 */
	private static final String LOG_FILE_PATH = Environment.getExternalStorageDirectory() + "/CscVerifierLog.txt";
	/**
	 * Created on first use by getInstance and never replaced, so the maps and sets below persist
	 * across runs.
	 */
	private static CscVerifierLog sCscVerifierLog = null;
	/**
	 * Set true only by _startLog and false only by endLog(); every static recorder and addLog do
	 * nothing while it is false.
	 */
	private static boolean sEnableLog = false;
	
	private boolean mbSavingLog = false;						// is saving log
	private int mnFailLogCount = 0;								// fail log index
	private String mLog = "";				// for debug message log
	private String mFailLog = "";			// for debug fail message log
	private List<VerifyLogItem> mLogItems = null;				// for compare result log
	private List<VerifyLogItem> mLogFailItems = null;			// for compare fail result log
	/**
	 * This map and mSummaryPassMap always share the same keys, because addLogItem puts 0 into the
	 * pass map whenever it first adds a key here; printSummary relies on that when it reads both.
	 */
	private Map<String, Integer> mSummaryTotalMap = null;		//< CannedData Name , total count of tag of CannedData Name > 
	private Map<String, Integer> mSummaryPassMap = null;		//< CannedData Name , pass count of tag of CannedData Name > 
	CscXMLParser mCscXMLParser = null;
	/**
	 * Maps a dotted tag path to the label printed in the unsupported section. It is filled only in
	 * the constructor, and addLogItem removes each tag that gets a result, so removed entries stay
	 * removed for the life of the instance.
	 */
	private Map<String, String> mNotSupportedItemMap = null;	//< Verification not supported item list
	/**
	 * Dotted tag paths left out of the new or unidentified section; addUnusedItems can add more at
	 * runtime, and being a set it ignores repeats.
	 */
	private Set<String> mUnusedItemSet = null;				//< Unused items by not supporting 
	
	String mPdaVersion = "Unknown";					// for compare result log
	String mCscVersion = "Unknown";					// for compare result log
	String mSalesCode = "Unknown";					// for compare result log
	String mCSCEdition = "Unknown";					// for compare result log
	/**
	 * Every tag path of customer.xml, read once in the constructor; printNewOrUnidentifiedItems
	 * checks it against the logged tags.
	 */
	Set<String> mFullTagSet = null;

	
	/**
	 * The collections must exist before initCscVerifierLog runs, because it fills two of them.
	 */
	private CscVerifierLog() {
		mLogItems = new ArrayList<VerifyLogItem>();
		mLogFailItems = new ArrayList<VerifyLogItem>();
		mSummaryTotalMap = new HashMap<String, Integer>();
		mSummaryPassMap = new HashMap<String, Integer>();
		
		mNotSupportedItemMap = new HashMap<String, String>();
		mUnusedItemSet = new HashSet<String>();
		initCscVerifierLog();
	}
	
	
	/**
	 * Synchronized so concurrent first calls build only one instance; the first call also reads
	 * system properties and opens customer.xml through initCscVerifierLog.
	 */
	public static synchronized CscVerifierLog getInstance() {
		if (null == sCscVerifierLog) {
			Log.d("CscVerifierLog", "CscVerifierLog.getInstance() : new CscVerifierLog()");
			sCscVerifierLog = new CscVerifierLog();
		}

		return sCscVerifierLog;
	}
	
	private void initCscVerifierLog() {
		// Add not supported items to Map
		mNotSupportedItemMap.put("Settings.Main.Phone.DefLanguageNoSIM", "Main Settings/Phone Settings/Setting/Phone Language(No SIM)");
		mNotSupportedItemMap.put("Settings.Main.Phone.DefLanguage", "Main Settings/Phone Settings/Setting/Phone Language");
		mNotSupportedItemMap.put("Settings.Main.Network.SOSNumber", "Main Settings/Phone Settings/Emergence Call Number");
		mNotSupportedItemMap.put("Settings.Main.Network.SOSNumberNoSIM", "Main Settings/Phone Settings/Emergence Call Number(NoSIM)");
		mNotSupportedItemMap.put("Settings.Messages.SMS.SSMS", "Main Settings/SMS/message/SSMS");
		mNotSupportedItemMap.put("Settings.Messages.SMS.ImeiTracker", "Main Settings/SMS/message/IMEI Tracker");
		mNotSupportedItemMap.put("Settings.Messages.SMS.TextTemplate", "Main Settings/SMS/message/Text Template");
		mNotSupportedItemMap.put("Settings.Messages.Voicemail.VoicemailName", "Main Settings/Voicemail/Voicemail Name");		
		mNotSupportedItemMap.put("Settings.Messages.Voicemail.NetworkName", "Main Settings/Voicemail/Network Name");
		mNotSupportedItemMap.put("Settings.Messages.Voicemail.TelNum", "Main Settings/Voicemail/Voicemail Number");
		mNotSupportedItemMap.put("Settings.GPS.AGPS.TLS", "AGPS/Connection/GPS/TLS");
		mNotSupportedItemMap.put("Settings.GPS.AGPS.ServAddr", "AGPS/Connection/GPS/Server");
		mNotSupportedItemMap.put("Settings.GPS.AGPS.Port", "AGPS/Connection/GPS/Port");
		mNotSupportedItemMap.put("Settings.GPS.AGPS.SuplVer", "AGPS/Connection/GPS/SuplVer");
		mNotSupportedItemMap.put("Settings.GPS.AGPS.LPP", "AGPS/Connection/GPS/LPP");
		mNotSupportedItemMap.put("Settings.Main.Sound.MessageTone", "Customer Data/Sound/message/Message Tone");
		mNotSupportedItemMap.put("Settings.Main.Network.AutoAttach", "Main Settings/Phone Settings/PS Auto Attach");		
		mNotSupportedItemMap.put("Settings.Main.Sound.AMRVoiceCodec", "Main Settings/Sound Settings/AMR Voice Codec");
		mNotSupportedItemMap.put("Settings.Main.Security.NetworkLock", "Main Settings/Security/Network Lock") ;
		mNotSupportedItemMap.put("Settings.Main.Security.SPLock", "Main Settings/Security/SP Lock") ;
		mNotSupportedItemMap.put("Settings.Main.Security.UnlockCnt", "Main Settings/Security/Unlock Count");
		mNotSupportedItemMap.put("Settings.WifiProfile.NetworkName", "Connectivity/Wifi/Network Name");
		mNotSupportedItemMap.put("Settings.WifiProfile.WifiSSID", "Connectivity/Wifi/SSID");
		mNotSupportedItemMap.put("Settings.WifiProfile.WifiKeyMgmt", "Connectivity/Wifi/Key Management");
		mNotSupportedItemMap.put("Settings.WifiProfile.WifiEAPMethod", "Connectivity/Wifi/EAP Method");
		mNotSupportedItemMap.put("Settings.WifiProfile.WifiPriority", "Connectivity/Wifi/Priority");
		mNotSupportedItemMap.put("Settings.Wifi.CheckInternet", "Main Settings/Wifi/Check Internet");
		mNotSupportedItemMap.put("Settings.Messages.MMS.MMSView.MessageUaProfUrl", "Messages/MMS/MMSView/MessageUaProfUrl");
		mNotSupportedItemMap.put("Settings.Messages.MMS.MMSView.MessageUserAgent", "Messages/MMS/MMSView/MessageUserAgent");
		mNotSupportedItemMap.put("Settings.Main.Phone.DateTimeFormat.DateFormat", "Main Settings/Phone/DateTimeFormat/DateFormat");
		mNotSupportedItemMap.put("Settings.IMSSetting.Setting.Version", "Settings/IMSSetting/Setting/Version");
		mNotSupportedItemMap.put("Settings.IMSSetting.Setting.NetworkName", "Settings/IMSSetting/Setting/NetworkName");
		mNotSupportedItemMap.put("Settings.IMSSetting.Setting.EnableIMS", "Settings/IMSSetting/Setting/EnableIMS");
		mNotSupportedItemMap.put("Settings.IMSSetting.Setting.EnableEHRPD", "Settings/IMSSetting/Setting/EnableEHRPD");
		mNotSupportedItemMap.put("Settings.IMSSetting.Setting.VoLTE.EnableVoLTE", "Settings/IMSSetting/Setting/VoLTE/EnableVoLTE");
		mNotSupportedItemMap.put("Settings.IMSSetting.Setting.VoLTE.EnableVideocall", "Settings/IMSSetting/Setting/VoLTE/EnableVideocall");
		mNotSupportedItemMap.put("Settings.IMSSetting.Setting.VoLTE.EnableVoLTEindicator", "Settings/IMSSetting/Setting/VoLTE/EnableVoLTEindicator");
		mNotSupportedItemMap.put("Settings.IMSSetting.Setting.VoLTE.EnableVoWIFIindicator","Settings/IMSSetting/Setting/VoLTE/EnableVoWIFIindicator");
		mNotSupportedItemMap.put("Settings.IMSSetting.Setting.VoLTE.Voice_Domain_Preference_EUTRAN", "Settings/IMSSetting/Setting/VoLTE/Voice_Domain_Preference_EUTRAN");
		mNotSupportedItemMap.put("Settings.IMSSetting.Setting.VoLTE.Voice_Domain_Preference_UTRAN","Settings/IMSSetting/Setting/VoLTE/Voice_Domain_Preference_UTRAN");
		mNotSupportedItemMap.put("Settings.IMSSetting.Setting.VoLTE.Emregencycall_Domain", "Settings/IMSSetting/Setting/VoLTE/Emregencycall_Domain");
		mNotSupportedItemMap.put("Settings.IMSSetting.Setting.VoLTE.SMSoIP_Domain", "Settings/IMSSetting/Setting/VoLTE/SMSoIP_Domain");
		mNotSupportedItemMap.put("Settings.IMSSetting.Setting.VoLTE.SMSoIP_Format","Settings/IMSSetting/Setting/VoLTE/SMSoIP_Format");
		mNotSupportedItemMap.put("Settings.IMSSetting.Setting.VoLTE.SS_Domain_Preference", "Settings/IMSSetting/Setting/VoLTE/SS_Domain_Preference");
		mNotSupportedItemMap.put("Settings.IMSSetting.Setting.VoLTE.SS_PS_Control_Preference", "Settings/IMSSetting/Setting/VoLTE/SS_PS_Control_Preference");
		mNotSupportedItemMap.put("Settings.IMSSetting.Setting.VoLTE.SS_CSFBwithIMSerror", "Settings/IMSSetting/Setting/VoLTE/SS_CSFBwithIMSerror");
		mNotSupportedItemMap.put("Settings.IMSSetting.Setting.VoLTE.USSD_Domain_Preference", "Settings/IMSSetting/Setting/VoLTE/USSD_Domain_Preference");
		mNotSupportedItemMap.put("Settings.IMSSetting.Setting.VoLTE.EnableEPDG", "Settings/IMSSetting/Setting/VoLTE/EnableEPDG");
		mNotSupportedItemMap.put("Settings.IMSSetting.Setting.VoLTE.EnableVoiceoverWIFI", "Settings/IMSSetting/Setting/VoLTE/EnableVoiceoverWIFI");
		mNotSupportedItemMap.put("Settings.IMSSetting.Setting.RCS.EnableRCS", "Settings/IMSSetting/Setting/RCS/EnableRCS");

		// IMSSettings VoLTE
		mNotSupportedItemMap.put("Settings.IMSSettings.VoLTE.NetworkName", "Settings/IMSSettings/VoLTE/NetworkName");
		mNotSupportedItemMap.put("Settings.IMSSettings.VoLTE.SsRoutingPolicy", "Settings/IMSSettings/VoLTE/SsRoutingPolicy");
		mNotSupportedItemMap.put("Settings.IMSSettings.VoLTE.UssdRoutingPolicy", "Settings/IMSSettings/VoLTE/UssdRoutingPolicy");
		mNotSupportedItemMap.put("Settings.IMSSettings.VoLTE.SsFallbackByImsError", "Settings/IMSSettings/VoLTE/SsFallbackByImsError");
		
		// Add unused items (item except full and unsupported)
		mUnusedItemSet.add("Settings.Main.Network.AutoLink");
		mUnusedItemSet.add("Settings.BT.Activation");
		mUnusedItemSet.add("Settings.BT.Visibility");
		mUnusedItemSet.add("Settings.Main.Network.FastDormancy.LCDStatus");
		mUnusedItemSet.add("Settings.Main.Network.FastDormancy.NetworkName");
		mUnusedItemSet.add("Settings.Main.Network.FastDormancy.TimeoutValue");
		mUnusedItemSet.add("Settings.Main.Network.FastDormancy.Version");
		mUnusedItemSet.add("Settings.Main.Network.WbAmr.NetworkName");
		
		// Add unused items (TG)
		// Email account
		mUnusedItemSet.add("Settings.Main.Network.AutoEmailAccount");
		mUnusedItemSet.add("Settings.Messages.Email.Account.AccountName");
		mUnusedItemSet.add("Settings.Messages.Email.Account.EmailAddr");
		mUnusedItemSet.add("Settings.Messages.Email.Account.Incoming.MailboxType");
		mUnusedItemSet.add("Settings.Messages.Email.Account.Incoming.Port");
		mUnusedItemSet.add("Settings.Messages.Email.Account.Incoming.Secure");
		mUnusedItemSet.add("Settings.Messages.Email.Account.Incoming.ServAddr");
		mUnusedItemSet.add("Settings.Messages.Email.Account.NetworkName");
		mUnusedItemSet.add("Settings.Messages.Email.Account.Outgoing.Port");
		mUnusedItemSet.add("Settings.Messages.Email.Account.Outgoing.Secure");
		mUnusedItemSet.add("Settings.Messages.Email.Account.Outgoing.ServAddr");
		mUnusedItemSet.add("Settings.Messages.Email.Account.Outgoing.SmtpAuth");
		mUnusedItemSet.add("Settings.Messages.Email.Account.LoginType");
		mUnusedItemSet.add("Settings.Messages.Email.Account.Outgoing.SameIdPwd");
		
		// Email - Immediate service
		mUnusedItemSet.add("Settings.Messages.Email.AutoAdvance");
		mUnusedItemSet.add("Settings.Messages.Email.ConfirmDelete");
		mUnusedItemSet.add("Settings.Messages.Email.EmailSending.AutoResendTime");
		mUnusedItemSet.add("Settings.Messages.Email.EmailReceiving.PollTime");
		mUnusedItemSet.add("Settings.Messages.Email.EmailReceiving.AutoPoll");
		mUnusedItemSet.add("Settings.Messages.Email.EmailReceiving.KeepServer");
		
		// ActiveSync
		mUnusedItemSet.add("Settings.ActiveSync.UseSSL");
		mUnusedItemSet.add("Settings.ActiveSync.AcceptAllSSLCert");
		mUnusedItemSet.add("Settings.ActiveSync.SyncCalendar");
		mUnusedItemSet.add("Settings.ActiveSync.SyncContacts");
		mUnusedItemSet.add("Settings.ActiveSync.RoamingSetting");
		mUnusedItemSet.add("Settings.ActiveSync.Signature");
		mUnusedItemSet.add("Settings.ActiveSync.SyncSchedule.PeakDuration");
		mUnusedItemSet.add("Settings.ActiveSync.SyncSchedule.OffPeakDuration");
		mUnusedItemSet.add("Settings.ActiveSync.SyncSchedule.PeakDayStart");
		mUnusedItemSet.add("Settings.ActiveSync.SyncSchedule.PeakDayEnd");
		mUnusedItemSet.add("Settings.ActiveSync.SyncSchedule.PeakTimeStart");
		mUnusedItemSet.add("Settings.ActiveSync.SyncSchedule.PeakTimeEnd");
		mUnusedItemSet.add("Settings.ActiveSync.EasEmail.PeriodEmail");
		mUnusedItemSet.add("Settings.ActiveSync.EasEmail.SizeEmail");
		mUnusedItemSet.add("Settings.ActiveSync.EasCalendar.PeriodCalendar");
		mUnusedItemSet.add("Settings.ActiveSync.SyncTasks");
		mUnusedItemSet.add("Settings.ActiveSync.SyncSms");
		
		// Sound
		mUnusedItemSet.add("Settings.Sound.MessageTone");

		// Profile
		mUnusedItemSet.add("Settings.Connections.Profile.PSparam.TrafficClass");
		
		// MaxPDP
		mUnusedItemSet.add("Settings.Main.Network.MaxPDP.NetworkName");
		

		// File types and positions
		mUnusedItemSet.add("Settings.Main.Display.Wallpaper.FileType");
		mUnusedItemSet.add("Settings.Main.Display.Wallpaper.Position");
		mUnusedItemSet.add("Settings.Main.Sound.RingTone.FileType");
		mUnusedItemSet.add("Settings.Main.Sound.RingTone.Position");
		mUnusedItemSet.add("Settings.Main.Sound.PowerOnTone.FileType");
		mUnusedItemSet.add("Settings.Main.Sound.PowerOffTone.FileType");
		mUnusedItemSet.add("Settings.Main.Sound.MessageTone.FileType");
		mUnusedItemSet.add("Settings.Main.Sound.MessageTone.Position");
		mUnusedItemSet.add("Settings.Main.Security.OneSIMLock");
		mUnusedItemSet.add("Settings.Main.Security.SubsetLock");
		
		
		//DateTimeFormat
		mUnusedItemSet.add("Settings.Main.Phone.DateTimeFormat.DateDelimiter");
		mUnusedItemSet.add("Settings.Main.Phone.DateTimeFormat.TimeDelimiter");

		//ProfileHandle
		mUnusedItemSet.add("Settings.Connections.ProfileHandle.ProfChatOn");
		
		//LockScreenBG
		mUnusedItemSet.add("Settings.Main.Display.LockScreenBG.FileType");
		
		//GPS
		mUnusedItemSet.add("Settings.GPS.GPSMode");
		
		//ProfileType
		mUnusedItemSet.add("Settings.Connections.Profile.ProfileType");
			
		//PowerOnAnim
		mUnusedItemSet.add("Settings.Main.Display.PowerOnAnim.FileType");

		
		// ro.build.PDA falls back to the "Unknown" initial value when the property is absent; the
		// sales code and edition below take whatever their calls return instead.
		mPdaVersion = SystemProperties.get("ro.build.PDA", mPdaVersion);
		mCscVersion = SystemProperties.get("ril.official_cscver", mCscVersion);
		mSalesCode = CscUtil.getOmcSalesCode();
		// This opens the customer.xml parser for the first time, so the edition and the full tag
		// set describe the file as it was when the instance was built.
		mCSCEdition = getCustomerXmlParser().getValue("GeneralInfo.CSCEdition");
		mFullTagSet = getCustomerXmlParser().getFullTagSet();
	}
	
	/**
	 * Lazily opens the parser on the fixed system path and caches it. endLog() sets the cache to
	 * null, so the first call of each later run opens and parses the file again.
	 */
	private CscXMLParser getCustomerXmlParser(){
		if(mCscXMLParser == null) {
			Log.d("CscVerifierLog", "CscVerifierLog.getCustomerXmlParser() : new CscXMLParser()");
			mCscXMLParser = new CscXMLParser("/system/csc/customer.xml");
			mCscXMLParser.openXML();
		}
		return mCscXMLParser;
	}
	
	/**
	 * Checks the GeneralInfo tags that need no caller: CSCEdition passes when it is non-empty and
	 * fails otherwise, Region is recorded only when present, and SalesCode, Country and CountryISO
	 * are recorded as pass or fail only when the XML value is non-empty, by comparing it with the
	 * device value.
	 */
	private void compare() {
		String strPath = null;
		String strPhone = null;
		String strXml = getCustomerXmlParser().getValue(strPath = "GeneralInfo.CSCEdition");
		if (strXml.length() > 0) {
			pass(strPath, strXml);
		} 
		else {
			// strPhone is still null here, so the failure row shows a null phone value.
			fail(strPath, strXml, strPhone);
		}
		
		strXml = getCustomerXmlParser().getValue(strPath = "GeneralInfo.Region");
		if (strXml.length() > 0) {
			pass(strPath, strXml);
		} 
		
		// The sales code goes through the same helper the constructor uses for the version header.
		strPhone = CscUtil.getOmcSalesCode();
		strXml = getCustomerXmlParser().getValue(strPath = "GeneralInfo.SalesCode");
		if (strXml.length() > 0) {
			log((strXml.equals(strPhone)), strPath, strXml, strPhone);
		}
		
		// The property value has "&amp;" turned into "&" before it is compared with the XML value;
		// for example a property "A&amp;B" matches an XML value "A&B".
		strPhone = SystemProperties.get("ro.csc.country_code").replace("&amp;", "&");
		strXml = getCustomerXmlParser().getValue(strPath = "GeneralInfo.Country");
		if (strXml.length() > 0) {
			log((strXml.equals(strPhone)), strPath, strXml, strPhone);
		}
		
		strPhone = SystemProperties.get("ro.csc.countryiso_code");
		strXml = getCustomerXmlParser().getValue(strPath = "GeneralInfo.CountryISO");
		if (strXml.length() > 0) {
			log((strXml.equals(strPhone)), strPath, strXml, strPhone);
		}
		
	}

	/**
	 * Does nothing while a run is active, so a second start cannot wipe the results of the run in
	 * progress.
	 */
	public static void startLog() {
		if (!sEnableLog) {
			getInstance()._startLog();
		}
	}
	
	/**
	 * The order matters: the old file and buffers are cleared first, then the flag is raised,
	 * because addLog and pass/fail ignore everything until sEnableLog is true; printVersionInfo
	 * and compare therefore must come after it.
	 */
	private void _startLog() {
		Log.i("CscVerifierLog", "startLog");
		deleteLogFile();
		clearLog();
		sEnableLog = true;
		// Restarts the numbering of addFailLogLine entries so the first one of this run is [1].
		mnFailLogCount = 0;
		printVersionInfo();
		compare();
	}
	
	/**
	 * A no-op when no run is active, so a stray end call does not print an empty report.
	 */
	public static void endLog(boolean bSucceed, String strFailReason) {
		if (sEnableLog) {
			getInstance()._endLog(bSucceed, strFailReason);
		}
	}
	
	/**
	 * The report sections come in this order: failures, unsupported, unused, new or unidentified,
	 * full verify log, summary, then the result. The full verify log is added only to the text,
	 * not to the screen, and the result decides whether saveLogFile runs.
	 */
	private void _endLog(boolean bSucceed, String strFailReason) {
		printAndAddLogLine("----- Verify Compare Result for Customer.xml -----");
		// Fail rows take the form "Fail;tag;xmlValue;phoneValue", one per line.
		String strFail = getLogFailItems();
		if (strFail != null && strFail.length() > 0) {
			// The screen gets the failures as [Fail] lines, while the text gets the semicolon rows
			// built above.
			printLogFailItems();
			addLog(strFail);
		} else {
			printAndAddLogLine("No Fail");
		}
		
		printNotSupportedItems();
		printUnusedItems();
		// Runs after every pass and fail has been recorded, because any tag already in the log is
		// skipped there.
		printNewOrUnidentifiedItems();
		addLog("--------- Verify Log ---------\n");
		String strAllLog = getLogItems();
		addLog(strAllLog);
		printSummary();

		printAndAddLogLine("");
		printAndAddLogLine("--------- Verify Result (Only for developer) ---------");
		if (bSucceed) {
			Log.i("CscVerifierLog", "endLog() Result : PASS");
			printAndAddLogLine("PASS");
			CscVerifierActivity.addTextView("Succeed", 3);
			// On a passing run the file is written only when the UI is disabled; otherwise mLog
			// stays filled so the public saveLogFile can still be called later.
			if (!CscVerifierActivity.isEnableUI()) {
				saveLogFile();
			}
		} else {
			Log.i("CscVerifierLog", "endLog() Result : FAIL, " + strFailReason);
			CscVerifierActivity.addTextView("FAIL : " + strFailReason + "\n\n", 1);
			addLog("FAIL : " + strFailReason + "\n\n");
			// The numbered lines from addFailLogLine are shown and added only on a failing run.
			printAndAddLog(mFailLog);
			CscVerifierActivity.addTextView("Failed", 4);
			// saveLogFile runs before endLog(), while sEnableLog is still true; it takes a copy of
			// mLog and clears the buffers itself.
			saveLogFile();
		}
		// Always the final step, so the flag is lowered and the parser dropped on both the pass
		// and fail paths.
		endLog();
	}
	
	/**
	 * Drops the cached parser so the next run reads customer.xml again; mFullTagSet and the
	 * version fields keep their values from the constructor.
	 */
	private void endLog() {
		Log.i("CscVerifierLog", "endLog");
		CscVerifierActivity.endUI();
		sEnableLog = false;
		mCscXMLParser = null;
	}

	
	
	/**
	 * Resets only the per-run buffers and counts; the unsupported map, unused set and fail counter
	 * are left as they are.
	 */
	private void clearLog() {
		Log.i("CscVerifierLog", "clearLog");
		mLogItems.clear();
		mLogFailItems.clear();
		mSummaryTotalMap.clear();
		mSummaryPassMap.clear();
		mLog = "";
		mFailLog = "";
	}
	
	public static boolean isEnableLog() {
		return sEnableLog;
	}
	
	/**
	 * The values were captured in the constructor, so each run prints the same header.
	 */
	public void printVersionInfo() {
		printAndAddLogLine("PDA Version : " + mPdaVersion);
		printAndAddLogLine("CSC Version : " + mCscVersion);
		printAndAddLogLine("Sales Code : " + mSalesCode);
		printAndAddLogLine("CSC Edition : " + mCSCEdition);
		printAndAddLogLine("");
	}
	
	/**
	 * Keys are printed in sorted order. For example a group with 5 results of which 3 passed
	 * prints "Main.Network : 3P/5, 2F", and the last line gives the same sums over all groups.
	 */
	private void printSummary() {
		printAndAddLogLine("-------- Customer.xml Summary --------");
		
		Vector<String> v = new Vector<String>(mSummaryTotalMap.keySet());
		Collections.sort(v);
		Iterator<String> it = v.iterator();
		int nResultTotal = 0;
		int nResultPass = 0;
		while (it.hasNext()) {
			String strKey = it.next();
			int nItemTotal = mSummaryTotalMap.get(strKey);
			int nItemPass = mSummaryPassMap.get(strKey);
			nResultTotal += nItemTotal;
			nResultPass += nItemPass;
			printAndAddLogLine(strKey + " : " + nItemPass + "P/" + nItemTotal + ", " +  (nItemTotal - nItemPass) + "F");
		}
		printAndAddLogLine("Total : " + nResultPass + "P/" + nResultTotal + ", " +  (nResultTotal - nResultPass) + "F");
	}
	
	/**
	 * Only entries whose tag node exists in customer.xml are listed, and the friendly label is
	 * printed rather than the key; if none exist, "No item" is printed.
	 */
	private void printNotSupportedItems() {
		boolean bExistNotSupportedItems = false;
		printAndAddLogLine("-------- Unsupported items --------");
		CscXMLParser cscXMLParser = getCustomerXmlParser();
		Vector<String> v = new Vector<String>(mNotSupportedItemMap.keySet());
		Collections.sort(v);
		Iterator<String> it = v.iterator();
		while (it.hasNext()) {
			String strKey = it.next();
			Node node = cscXMLParser.getNode(strKey);
			if (node != null) {
				printAndAddLogLine(mNotSupportedItemMap.get(strKey));
				bExistNotSupportedItems = true;
			}
		}
		if (!bExistNotSupportedItems) {
			printAndAddLogLine("No item");
		}
	}

	/**
	 * Returns true for a non-empty path whose last dotted part starts with "Nb" and is longer than
	 * two characters, or for any path in mUnusedItemSet. For example "A.NbX" is unused, while
	 * "A.Nb" is not caught by the prefix test, since 4 - 2 is not more than 2. A path with no dot
	 * is tested as a whole, because lastIndexOf gives -1 and the index becomes 0.
	 */
	private boolean isUnusedItems(String strTagPath) {
		boolean bUnused = false;
		if (strTagPath != null && strTagPath.length() > 0) {
			int nTagNameIdx = (strTagPath.lastIndexOf('.') + 1);
			int nLenTagPath = strTagPath.length();
			// tag names starting with "Nb" are treated as unused
			if ((nLenTagPath - nTagNameIdx) > 2) {
				String strTagNameTwoCh = strTagPath.substring(nTagNameIdx, nTagNameIdx+2);
				if ("Nb".equals(strTagNameTwoCh)) {
					bUnused = true;
				}
			}
			if (mUnusedItemSet.contains(strTagPath)) {
				bUnused = true;
			}
		}
		return bUnused;
	}
	/**
	 * Unlike the unsupported list, this prints the raw dotted key of each unused tag that is
	 * present in customer.xml.
	 */
	private void printUnusedItems() {
		boolean bExistItems = false;
		printAndAddLogLine("-------- Unused items --------");
		CscXMLParser cscXMLParser = getCustomerXmlParser();
		Vector<String> v = new Vector<String>(mUnusedItemSet);
		Collections.sort(v);
		Iterator<String> it = v.iterator();
		while (it.hasNext()) {
			String strKey = it.next();
			Node node = cscXMLParser.getNode(strKey);
			if (node != null) {
				printAndAddLogLine(strKey);
				bExistItems = true;
			}
		}
		if (!bExistItems) {
			printAndAddLogLine("No item");
		}
	}
	
	/**
	 * A tag from customer.xml is listed only when it has no pass or fail entry, is not still in
	 * the unsupported map, and is not unused by isUnusedItems; in other words, it is a tag that
	 * nothing accounted for.
	 */
	private void printNewOrUnidentifiedItems() {
		boolean bExistItems = false;
		printAndAddLogLine("-------- New or unidentified items --------");
		Set<String> customerSet = mFullTagSet;
		Set<String> logSet = getLogItemSet();
		Vector<String> v = new Vector<String>(customerSet);
		Collections.sort(v);
		Iterator<String> it = v.iterator();
		while (it.hasNext()) {
			String strCustomerTag = it.next();
			if (!logSet.contains(strCustomerTag)) {
				if (mNotSupportedItemMap.get(strCustomerTag) == null) {
					if (!isUnusedItems(strCustomerTag)) {
						printAndAddLogLine(strCustomerTag);
						bExistItems = true;
					}
				}
			}
		}
		if (!bExistItems) {
			printAndAddLogLine("No item");
		}
	}

	/**
	 * Only updates the screen; the matching text rows come from getLogFailItems.
	 */
	private void printLogFailItems() {
		List<VerifyLogItem> logItemList = mLogFailItems;
		if (null != logItemList) {
			for (VerifyLogItem logItem : logItemList) {
				CscVerifierActivity.addTextView("[Fail]", 1);
				CscVerifierActivity.addTextViewLine(logItem.mTag + ", Xml:" + logItem.mValue + ", Phone:" + logItem.mPhoneValue, 0);
			}
		}
	}

	/**
	 * A failed delete is only logged; the next save overwrites the file anyway.
	 */
	private	void deleteLogFile() {
		Log.i("CscVerifierLog", "deleteLogFile");
		File file = new File(LOG_FILE_PATH);
		if (file.exists()) {
			if (!file.delete()) {
				Log.e("CscVerifierLog", "Failed to delete the log file.");
			}
		}
	}
	
	public boolean isSavingLog() {
		return mbSavingLog;
	}
	
	/**
	 * There are three cases: an empty mLog shows a toast, because a previous save clears it; a
	 * save already in progress is refused; otherwise the text is taken, the buffers are cleared,
	 * and a background thread writes the file.
	 */
	public void saveLogFile() {
		if (0 == mLog.length()) {
			CscVerifierActivity cscVerifierActivity = CscVerifierActivity.getInstance();
			if (cscVerifierActivity != null) {
				cscVerifierActivity.updateToast("Log is empty or Log already had been saved.");
			}
		} else if (mbSavingLog) {
			Log.e("CscVerifierLog", "It's already saving log.");
		} else {
			// Raised before the thread starts and lowered in its finally block, so a failed write
			// does not block later saves.
			mbSavingLog = true;
			// the text of this run is taken now, so that a new run's items stay
			final String log = mLog;
			clearLog();
			new Thread(new Runnable() {
	            @Override
	            public void run() {
	            	CscVerifierActivity cscVerifierActivity = CscVerifierActivity.getInstance();
	    			FileOutputStream fos = null;
	    			try {
	    				if (cscVerifierActivity != null) {
	    					cscVerifierActivity.updateToast("Saving log file to sdcard...");
	    				}
	    				File file = new File(LOG_FILE_PATH);
	    				fos = new FileOutputStream(file);
	    				// Line breaks are turned into CRLF and the text is encoded as UTF-8; the
	    				// file is overwritten, not appended to.
	    				fos.write(log.replace("\n", "\r\n").getBytes("UTF-8"));
	    				if (cscVerifierActivity != null) {
	    					cscVerifierActivity.updateToast("Saved " + LOG_FILE_PATH);
	    				}
	    			} catch (IOException e) {
	    				if (cscVerifierActivity != null) {
	    					cscVerifierActivity.updateToast("Failed Saving log file : " + e);
	    				}
	    				e.printStackTrace();
	    			} finally {
	    				if (null != fos) {
	    					try { fos.close(); } catch (IOException e) {	e.printStackTrace(); }
	    				}
	    				Log.i("CscVerifierLog", "Finish saveLogFile");
	    				mbSavingLog = false;
	    			}
	            }		    
	        }).start();
		}
	}
	
	
	/**
	 * Builds the same Fail rows that getLogItems produces, but only from the failed subset.
	 */
	private String getLogFailItems() {
		StringBuffer logStr = new StringBuffer();
		List<VerifyLogItem> logItemList = mLogFailItems;
		if (null == logItemList) {
			return "";
		}
		
		for (VerifyLogItem logItem : logItemList) {
			logStr.append("Fail;" + logItem.mTag + ";" + logItem.mValue + ";" + logItem.mPhoneValue + "\n");
		}
		
		return logStr.toString();
	}
	/**
	 * Rows follow the order in which results were recorded; pass rows leave out the phone value,
	 * so they have three fields against four for a fail row.
	 */
	private String getLogItems() {
		StringBuffer logStr = new StringBuffer();
		List<VerifyLogItem> logItemList = mLogItems;
		if (null == logItemList) {
			return "";
		}
		
		for (VerifyLogItem logItem : logItemList) {
			if (logItem.mbPass) {
				logStr.append("Pass;" + logItem.mTag + ";" + logItem.mValue + "\n");
			} else {
				logStr.append("Fail;" + logItem.mTag + ";" + logItem.mValue + ";" + logItem.mPhoneValue + "\n");
			}
		}
		
		return logStr.toString();
	}
	
	/**
	 * Each result goes into the full list and, if it failed, also into the fail list, and counts
	 * toward its summary group. Recording a tag also removes it from the unsupported map, so a tag
	 * that was actually checked is no longer reported as unsupported.
	 */
	private void addLogItem(boolean bPass, String strTag, String strValue, String strPhrServ) {
		VerifyLogItem logItem = new VerifyLogItem(bPass, strTag, strValue, strPhrServ);
		mLogItems.add(logItem);
		if (!bPass) {
			mLogFailItems.add(logItem);
		}		
		mNotSupportedItemMap.remove(strTag);
		
		// summary key: first two tag parts, skipping a leading "Settings"
		String strTagSplit[] = logItem.mTag.split("\\.");
		// Example: "Settings.Main.Network.SOSNumber" skips "Settings" and gives "Main.Network";
		// "GeneralInfo.SalesCode" gives "GeneralInfo.SalesCode"; a lone "Settings" gives no
		// prefix, and an empty tag gives "", so neither is counted.
		String strPrefix = null;
		int idx = 0;
		if (strTagSplit.length > 0) {
			if ("Settings".equals(strTagSplit[idx])) {
				idx++;
			}
			if (idx < strTagSplit.length) {
				strPrefix = strTagSplit[idx];
			}
			idx++;
			if (idx < strTagSplit.length) {
				strPrefix += "." + strTagSplit[idx];
			}
			
			if (null != strPrefix && strPrefix.length() > 0) {
				if (mSummaryTotalMap.containsKey(strPrefix)) {
					int nTotal = mSummaryTotalMap.get(strPrefix);
					nTotal++;
					mSummaryTotalMap.put(strPrefix, nTotal);					
				} else {
					mSummaryTotalMap.put(strPrefix, 1);
					mSummaryPassMap.put(strPrefix, 0);
				}
				
				if(logItem.mbPass) {
					int nPass = mSummaryPassMap.get(strPrefix);
					nPass++;
					mSummaryPassMap.put(strPrefix, nPass);
				}
			}
		}
	}
	
	/**
	 * Recorded tags as a set, so a tag logged more than once counts once when the new or
	 * unidentified items are checked.
	 */
	private Set<String> getLogItemSet() {
		Set<String> logItemSet = new HashSet<String>();
		List<VerifyLogItem> logItemList = mLogItems;
		if(logItemList != null) {
			for (VerifyLogItem logItem : logItemList) {
				logItemSet.add(logItem.mTag);
			}
		}
		return logItemSet;
	}	

	private void printAndAddLogLine(String str) {
		printAndAddLog(str + "\n");
	}
	
	/**
	 * The screen always gets the text, but mLog only gets it while a run is active.
	 */
	private void printAndAddLog(String str) {
		addLog(str);
		CscVerifierActivity.addTextView(str, 0);
	}

	/**
	 * Plain string concatenation, so the text grows with every line of the run until clearLog or
	 * saveLogFile resets it.
	 */
	private void addLog(String str) {
		if (sEnableLog) {
			mLog += str;
		}
	}

	/**
	 * These numbered lines end up in the report only when the run ends in failure.
	 */
	public static void addFailLogLine(String str) {
		if (sEnableLog) {
			getInstance().addFailLog(str + "\n");
		}
	}
	
	/**
	 * Pre-increment numbers the entries [1], [2] and so on, counting from the reset in _startLog.
	 */
	private void addFailLog(String str) {
		mFailLog = mFailLog + "[" + (++mnFailLogCount) + "]" + str;
	}

	/**
	 * Lets a caller pass its comparison result directly; the phone value is kept only for
	 * failures.
	 */
	public static void log(boolean bPass, String strPath, String strXml, String strPhone) {
		if (sEnableLog) {
			if (bPass) {
				pass(strPath, strXml);
			} else {
				fail(strPath, strXml, strPhone);
			}
		}
	}

	/**
	 * Passes are stored with a null phone value.
	 */
	public static void pass(String strPath, String strValue) {
		if (sEnableLog) {
			CscVerifierActivity.addTextViewLine("[Pass]" + strPath + ", Value:" + strValue, 0);
			getInstance().addLogItem(true, strPath, strValue, null);
		}
	}

	/**
	 * The screen shows the tag, the XML value and the phone value, and the same three go into the
	 * item that addLogItem stores.
	 */
	public static void fail(String strPath, String strXml, String strPhone) {
		if (sEnableLog) {
			CscVerifierActivity.addTextView("[Fail]", 1);
			CscVerifierActivity.addTextViewLine(strPath + ", Xml:" + strXml + ", Phone:" + strPhone, 0);
			getInstance().addLogItem(false, strPath, strXml, strPhone);
		}
		
	}
	
	/**
	 * One recorded result; the same object can sit in both mLogItems and mLogFailItems.
	 */
	private static class VerifyLogItem {
		boolean mbPass;
		String mTag;
		String mValue;
		String mPhoneValue;
		
		public VerifyLogItem(boolean bPass, String tag, String value, String phoneValue) {
			mbPass = bPass;
			mTag = tag;
			mValue = value;
			mPhoneValue = phoneValue;
		}
	}
	
	/**
	 * Lets each item from the full list of CscTgManager add its own tags to mUnusedItemSet. Since
	 * the set is never cleared, the added tags stay for every later run of this instance.
	 */
	public void addUnusedItems(Context context) {
		ArrayList<CscTgManager.CscTgItem> list = CscTgManager.getInstance(context).getFullList();
		for (CscTgManager.CscTgItem items : list){				
			items.tgObject.addUnusedItem(mUnusedItemSet);
		}
	}
	
}
