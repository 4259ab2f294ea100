/*
 * Checks the device's live IMS settings against the customer XML and tells the IMS service when
 * that configuration may have changed. update() and its sub-user and FOTA variants broadcast an
 * intent only when the preconditions pass. compare() builds a CscParser on first use and parses
 * the GeneralInfo network list and the IMSSetting blocks into cached objects, converting each
 * value into the device's encoding. It then maps the SIM operator's MCCMNC to a network name,
 * picks that network's Setting, reads the current device values by integer key and counts
 * mismatches. parseGeneralInfo and parseImsSetting need mCscParser, which compare() sets before
 * calling them.
 */
package com.samsung.sec.android.application.csc;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.samsung.commonimsinterface.imsinterface.CommonIMSInterface;
import com.samsung.commonimsinterface.imsinterface.IMSInterfaceForGeneral;
import com.sec.android.app.CscFeature;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * [Intro]
 *   This is util class use to CSC.
 *
 */
public class CscIms extends CscTgBase {
	
    private static CscIms mInstance = null;
    private final String LOG = "CscIms";
    
    private Context mContext;
    private ContentResolver mResolver;
    private CscParser mCscParser = null;
	
    private final String PDN_TYPE_IMS 		= "IMS";
    private final String PDN_TYPE_INTERNET 	= "INTERNET";
    private final String PDN_TYPE_WIFI 		= "WIFI";
    private final String PDN_TYPE_EMERGENCY = "EMERGENCY";
	
    /**
     * Results of parseImsSetting: NONE once the Setting list has been parsed, NOTAGFOUND when the
     * IMSSetting block, its NbSetting or its Setting list is missing, VERSION_MISMATCH when
     * parseSetting returns null; compare() does not read the result.
     */
    private final int CSCIMSXML_ERROR_NONE = 0;
    private final int CSCIMSXML_ERROR_NOTAGFOUND = 1;
    private final int CSCIMSXML_ERROR_VERSION_MISMATCH = 2;

	// Data structure - General info
	public static class NetworkInfo {
		/**
		 * One GeneralInfo entry pairing an MCCMNC with a network name; either field stays null
		 * when its tag is absent, and such an entry can never match in getNetworkName because
		 * equals(null) is false.
		 */
		public String mccmnc;
		public String networkName;		
	}
	
	// Data structure - IMS Profile 
	public static class ImsProfile {
		
	}
	
	// Data structure - Setting
	public static class Setting {
		/**
		 * values holds each XML value already converted to the device's encoding, keyed by the XML
		 * tag name; columns records the column name passed to putValue for the same key.
		 */
		protected Map<String, String> values = new HashMap<String, String>();
		protected Map<String, String> columns = new HashMap<String, String>();
		/**
		 * Set only by parseVolte and parseRCS, and only when EnableIMS converts to "1" and the
		 * section exists; compare() swaps a null for an empty instance before reading.
		 */
		private VoLTE volte;
		private RCS rcs;
		
		/**
		 * Parsing turns TRUE into "1" through ConvertTRUEFALSE, so "1" means enabled; a Setting
		 * without EnableIMS counts as disabled and gets no VoLTE or RCS data.
		 */
		public boolean isEnable() {
			return values.containsKey("EnableIMS") ?  // EnableIMS must be exist in the XML
				values.get("EnableIMS").equalsIgnoreCase("1") : false;
		}
				
		/**
		 * A null or empty key is logged and dropped; a repeated key overwrites both the earlier
		 * value and its column.
		 */
		public void putValue(String key, String column, String value) {
			if (key == null || key.isEmpty() ) {
				Log.d("Settings", "putValue() : Key is wrong");
				return;
			} 
			columns.put(key, column); // for Conversion
			values.put(key, value);				
		}
		
		/**
		 * Returns null for a missing key, which compareValue treats as a tag absent from the XML
		 * and therefore not an error.
		 */
		public String getValue(String key) {
			String value = null;
			if (values.containsKey(key)) {
				value = values.get(key);
			} else {
				Log.d("Settings", "getValue() : Key is wrong");
			}	
			return value;
		}
		
		/**
		 * The VoLTE and RCS parts print through their own toString, which shows only their values
		 * maps, or as null when never parsed.
		 */
		public String toString() {
			return "Enable IMS : " + getValue("EnableIMS") + "\r\n" 
			+ "VoLTE : " + volte + "\r\n"
			+ "RCS : " + rcs;
		}
	}
	
	/**
	 * Same storage as Setting but enabled by EnableVoLTE; the inherited volte and rcs fields are
	 * never filled on this object.
	 */
	public static class VoLTE extends Setting {
		public boolean isEnable() {
				return values.containsKey("EnableVoLTE") ?
					values.get("EnableVoLTE").equalsIgnoreCase("1") : false;
		}
		public String toString() {
			return values.toString();
		}	
	}

	/**
	 * Enabled by EnableRCS, which parseRCS stores as "1" or "0".
	 */
	public static class RCS extends Setting {
		public boolean isEnable() {
			return values.containsKey("EnableRCS") ?
				values.get("EnableRCS").equalsIgnoreCase("1") : false;
		}
		public String toString() {
			return values.toString();
		}
	}
	
	/**
	 * num is taken from NbSetting and settings from the Setting nodes; clear() nulls the list, so
	 * getSettingCount reports 0 both before parsing and after a parse that found no NbSetting.
	 */
	public static class ImsSetting {
		public int num;
		public ArrayList<Setting> settings;
		public void clear() {
			num = 0;
			settings = null;
		}
		public int getSettingCount() {
			return settings == null ? 0 : settings.size();
		}
	}
	
	// CSC IMS Values
	private boolean mbValidProfileXML = false;
	private boolean mbValidSettingXML = false;	
    /**
     * Filled once by parseGeneralInfo and reused by later compare() calls; an empty list makes
     * compare() parse again.
     */
    private ArrayList<NetworkInfo> mNetworkInfos;
    private ImsProfile mImsProfile;
    private ImsSetting mImsSetting;
    
    /**
     * Creates empty containers so compare() can test their sizes before anything has been parsed.
     */
    CscIms(Context context) {
		super();
	
    	mContext = context;
    	mResolver = context.getContentResolver();
        mNetworkInfos = new ArrayList<NetworkInfo>();
        mImsProfile = new ImsProfile();
        mImsSetting = new ImsSetting();
	}
    
    /**
     * Only sets a persistent system property to "true" and reports success in every case.
     */
    @Override
    public boolean updateOmc() {
     	SystemProperties.set("persist.sys.imsomc_updated", "true");
    	return true;
    }
    
    /**
     * In LDU mode or with every IMS feature off, nothing is sent; otherwise the broadcast carries
     * no extras, so receivers must read the configuration themselves.
     */
    @Override
    public void update() {    	
		Log.d(LOG, "update");
		
		if (!isPreconditionProperToGoOn()) {
			Log.d(LOG, "isPreconditionProperToGoOn : false return");
			return;
		}
		
		Intent intent = new Intent("com.sec.imsservice.CSC_INFO_CHANGED");
		mContext.sendBroadcast(intent);
		Log.d(LOG, "Update() intent sent : com.sec.imsservice.CSC_INFO_CHANGED");
    }
    
    /**
     * Sub-user updates behave exactly like a normal update.
     */
    @Override
    public void updateForSubUser() {
    	update();
    }
    
    /**
     * operation and bCscChanged do not affect the result; the same broadcast as update() is sent.
     */
    @Override
    public void updateForHomeFOTA(int operation, boolean bCscChanged) {
    	update();
    }
       
    /**
     * The SIM operator string must have at least five characters (three-digit MCC plus an MNC of
     * two or three digits); the first entry whose MCCMNC equals it exactly wins, e.g. operator
     * "12345" matches only an entry with MCCMNC "12345". Any failure yields "", which compare()
     * treats as nothing to verify.
     */
    private String getNetworkName() {
    	final TelephonyManager tm = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
    	final String currentOperator = tm.getSimOperator();
    	String name = "";
    	  	
    	if (currentOperator != null && currentOperator.length() >= 5) {
    		for (NetworkInfo info : mNetworkInfos) {
    			if (currentOperator.equals(info.mccmnc)) {
    				name = info.networkName;
    				break;
    			}
    		}
    		Log.d(LOG, "Current Operator : " + currentOperator + "'s NetworkName = " + name);
    	} else {
    		Log.e(LOG, "Current Operator is wrong - " + currentOperator);
    	}
    	
    	return name;
    }
    
    /**
     * Linear search for the first Setting whose NetworkName equals the given name; the caller must
     * ensure settings is non-null, which compare() does through getSettingCount before calling.
     * Returns null when no Setting matches.
     */
    private Setting getImsSettingFromNetworkName(String NetworkName) {
    	Setting imsSetting = null;
    	for (Setting setting : mImsSetting.settings) {
    		if (NetworkName.equals(setting.getValue("NetworkName"))) {
    			imsSetting = setting;
    			break;
    		}
    	}
    	Log.d(LOG, NetworkName + " has ImsSetting " + imsSetting);
    	return imsSetting;
    }
    
    /**
     * Returns 1 only on a real mismatch, so summing the results counts the failing tags. An empty
     * device value, or a tag absent from the XML, returns 0 without a verifier entry. Example:
     * device "1" against XML "0" logs a failure and returns 1; device "1" against XML "1" logs a
     * pass and returns 0.
     */
    private int compareValue(String DBValue, String XMLValue, String XMLTag) {
    	Log.d(LOG, XMLTag + " comapre xml : " + XMLValue + " DB : " + DBValue);

    	if (TextUtils.isEmpty(DBValue)) {
    		return 0;
    	} else {
    		if (XMLValue == null) {
    			Log.d(LOG, XMLTag + " is not exist on XML");
    			return 0;
    		} else {
				
    			if (!DBValue.equals(XMLValue)) {
        			com.samsung.sec.android.application.csc.Log.e(LOG, XMLTag + " is not match - XMl Value : " + XMLValue + " Phone Value : " + DBValue );
        			CscVerifierLog.fail(XMLTag, XMLValue, DBValue);
        			return 1;
        		} else {
	        		Log.d(LOG, XMLTag + "Pass");
	        		CscVerifierLog.pass(XMLTag, XMLValue);
	        		return 0;
        		}
			}
    	}
    }
    
    /**
     * Every early exit returns "NOERROR"; "Ims_ERROR" comes back only when at least one compared
     * value differs.
     */
    @Override
    public String compare(){
    	// General Info has network name info - mccmnc, NetworkName	
    	final String retNeedRun = "NOERROR";
    	
    	if ( !isPreconditionProperToGoOn() ) {
			Log.d(LOG, "isPreconditionProperToGoOn is false do not compare for IMS values");
			return retNeedRun;
    	}
    	
    	int errorCount = 0;
    	// The parser is created on the first call and kept for later calls and for both parse
    	// methods.
    	if (mCscParser == null) {
	    	Log.d(LOG, "create parser");
	    	mCscParser = new CscParser(CscParser.getCustomerPath());
			if (mCscParser== null) {
				Log.e(LOG, "create compare parser fail");
				return retNeedRun;
			}
    	}
    	
    	// Parsing only when the cache is empty lets repeated compare() calls reuse earlier
    	// results.
    	if (mNetworkInfos.size() == 0) {
    		parseGeneralInfo();
    	}

    	if (mImsSetting.getSettingCount() == 0) {
    		parseImsSetting();
    	}
    	
    	final String sCurrentNetworkname = getNetworkName();
    	// Needs a known network name, at least one network entry and at least one parsed Setting;
    	// any gap ends the check without errors.
    	if (sCurrentNetworkname.isEmpty() || mNetworkInfos.size() == 0 || mImsSetting.getSettingCount() == 0) {
    		Log.e(LOG, "Can't find any information for CSC verify");
    		return retNeedRun;
    	}
    	
    	Setting imsSetting = getImsSettingFromNetworkName(sCurrentNetworkname);
    	if (imsSetting == null) {
    		Log.e(LOG, "Can't find IMS Setting for " + sCurrentNetworkname);
    		return retNeedRun;
    	} 
    	
    	// These two entries are logged as passes without reading any device value; the version is
    	// always reported as "0".
    	CscVerifierLog.pass("Settings.IMSSetting.Setting.NetworkName", sCurrentNetworkname);
    	CscVerifierLog.pass("Settings.IMSSetting.Setting.Version", "0");

    	// Without the interface no device values can be read, so the check ends without errors.
    	IMSInterfaceForGeneral imsInterfaceForGeneral = (IMSInterfaceForGeneral)CommonIMSInterface.getInstance(7, 
    																						mContext);
        if (imsInterfaceForGeneral == null) {
        	Log.e(LOG, "mImsInterfaceForGeneral is null");
        	return retNeedRun;
        }        
	    // Each key here is read back from resultMap below exactly once; a new comparison needs its
	    // key both here and in a get call.
	    int[] keysIntArray = {113, 111, 96, 117, 118, 119, 81, 82, 99, 10, 9, 88, 89, 112, 98, 110, 120};
				
	    // A null map also ends the check without errors.
	    SparseArray<String> resultMap = imsInterfaceForGeneral.getIMSSettingValues(keysIntArray);
	    if (resultMap == null) {
	    	Log.e(LOG, "resultMap is null");
	    	return retNeedRun;
		}
		
	    // general
	    final String imsRegistration = resultMap.get(113); 
		// Both sides are strings and the XML side was converted while parsing, so plain equality
		// decides the result.
		errorCount += compareValue(imsRegistration, imsSetting.getValue("EnableIMS"), "Settings.IMSSetting.Setting.EnableIMS");
		final String ehrpdRegistration = resultMap.get(111);
		errorCount += compareValue(ehrpdRegistration, imsSetting.getValue("EnableEHRPD"), "Settings.IMSSetting.Setting.EnableEHRPD");

		// a setting with IMS off, or without a VoLTE or RCS section, has none of their values
		if (imsSetting.volte == null) {
			imsSetting.volte = new VoLTE();
		}
		if (imsSetting.rcs == null) {
			imsSetting.rcs = new RCS();
		}

		// volte
		final String volteRegistration = resultMap.get(96);
		errorCount += compareValue(volteRegistration, imsSetting.volte.getValue("EnableVoLTE"), "Settings.IMSSetting.Setting.VoLTE.EnableVoLTE");
		final String videocallRegistration = resultMap.get(117);
		errorCount += compareValue(videocallRegistration, imsSetting.volte.getValue("EnableVideocall"), "Settings.IMSSetting.Setting.VoLTE.EnableVideocall");
		final String enableVoLTEindicator = resultMap.get(118);
		errorCount += compareValue(enableVoLTEindicator, imsSetting.volte.getValue("EnableVoLTEindicator"), "Settings.IMSSetting.Setting.VoLTE.EnableVoLTEindicator");
		final String enableVoWIFIindicator = resultMap.get(119);
		errorCount += compareValue(enableVoWIFIindicator, imsSetting.volte.getValue("EnableVoWIFIindicator"), "Settings.IMSSetting.Setting.VoLTE.EnableVoWIFIindicator");
		 
		// Both voice domain preferences were mapped by ConvertVoiceDomain to "1" through "4", or
		// "" for an unknown name.
		final String voiceDomainPrefEutran = resultMap.get(81);
		errorCount += compareValue(voiceDomainPrefEutran, imsSetting.volte.getValue("Voice_Domain_Preference_EUTRAN"), "Settings.IMSSetting.Setting.VoLTE.Voice_Domain_Preference_EUTRAN");
		final String voiceDomainPrefUtran = resultMap.get(82);
		errorCount += compareValue(voiceDomainPrefUtran, imsSetting.volte.getValue("Voice_Domain_Preference_UTRAN"), "Settings.IMSSetting.Setting.VoLTE.Voice_Domain_Preference_UTRAN");
		// Compared as "CS" or "PS" after ConvertEmergencyDomain.
		final String emergencyControlPref = resultMap.get(99);
		errorCount += compareValue(emergencyControlPref, imsSetting.volte.getValue("Emregencycall_Domain"), "Settings.IMSSetting.Setting.VoLTE.Emregencycall_Domain");

		// SMSoIP_Domain was converted to "0" or "1"; SMSoIP_Format is stored exactly as written in
		// the XML.
		final String smsOverIp = resultMap.get(10);
		errorCount += compareValue(smsOverIp, imsSetting.volte.getValue("SMSoIP_Domain"), "Settings.IMSSetting.Setting.VoLTE.SMSoIP_Domain");

		final String smsFormat = resultMap.get(9);
		errorCount += compareValue(smsFormat, imsSetting.volte.getValue("SMSoIP_Format"), "Settings.IMSSetting.Setting.VoLTE.SMSoIP_Format");

		// The SS domain uses ConvertssDomain ("0" to "3") and the PS control preference uses
		// ConvertssPsDomain ("0" or "1").
		final String ssDomainSetting = resultMap.get(88);
		errorCount += compareValue(ssDomainSetting, imsSetting.volte.getValue("SS_Domain_Preference"), "Settings.IMSSetting.Setting.VoLTE.SS_Domain_Preference");
		final String ssControlPref = resultMap.get(89);
		errorCount += compareValue(ssControlPref, imsSetting.volte.getValue("SS_PS_Control_Preference"), "Settings.IMSSetting.Setting.VoLTE.SS_PS_Control_Preference");
		final String ssCSFBwithIMSerror = resultMap.get(112);
		errorCount += compareValue(ssCSFBwithIMSerror, imsSetting.volte.getValue("SS_CSFBwithIMSerror"), "Settings.IMSSetting.Setting.VoLTE.SS_CSFBwithIMSerror");
		
		final String ussdControlPref = resultMap.get(98);
		// already converted while parsing
		final String sUssdControlPref = imsSetting.volte.getValue("USSD_Domain_Preference");
		errorCount += compareValue(ussdControlPref, sUssdControlPref, "Settings.IMSSetting.Setting.VoLTE.USSD_Domain_Preference");

		// The stored EnableEPDG already merges the XML EnableEPDG and EnableVoiceoverWIFI tags,
		// and the same device value is compared under both tag names, so one mismatch adds 2 to
		// errorCount.
		final String controlEPDGPref = resultMap.get(110);
		errorCount += compareValue(controlEPDGPref, 
								   imsSetting.volte.getValue("EnableEPDG"), 
								   "Settings.IMSSetting.Setting.VoLTE.EnableEPDG");
		errorCount += compareValue(controlEPDGPref, 
								   imsSetting.volte.getValue("EnableEPDG"), 
								   "Settings.IMSSetting.Setting.VoLTE.EnableVoiceoverWIFI");

		// rcs
		final String mobileRcs = resultMap.get(120);
		errorCount += compareValue(mobileRcs, imsSetting.rcs.getValue("EnableRCS"), "Settings.IMSSetting.Setting.RCS.EnableRCS");

		return errorCount > 0 ? "Ims_ERROR" : retNeedRun;
    }
    
	/**
	 * The LDU check runs first, so an LDU device is skipped whatever IMS features are set.
	 */
	private boolean isPreconditionProperToGoOn() {
		
		if (isLDUmode()) {
			Log.d(LOG, "isPreconditionProperToGoOn : LDUmode");
			return false;
		} else if (!isEnableIMSFeature()) {
			Log.d(LOG, "isPreconditionProperToGoOn : disabled IMSFeature");
			return false;
		} else {
			Log.d(LOG, "isPreconditionProperToGoOn : go on");
			return true;
		}
	}
    
    /**
     * True when any of the VoLTE, RCSe or RCS presence features is enabled, or failing those the
     * general IMS feature.
     */
    private boolean isEnableIMSFeature() {
    	
    	// BooleanFeature
    	CscFeature csc = CscFeature.getInstance();
		if( CscFeature.getInstance().getEnableStatus("CscFeature_IMS_EnableVoLTE") 
				|| CscFeature.getInstance().getEnableStatus("CscFeature_IMS_EnableRCSe") || 
				CscFeature.getInstance().getEnableStatus("CscFeature_IMS_EnableRCSPresence")){
			Log.d(LOG, "isEnableIMSFeature : yes");
			return true;
		}

		if (csc.getEnableStatus("CscFeature_IMS_EnableIMS")) {
			Log.d(LOG, "isEnableIMSFeature : enabled IMS");
			return true;
		} 
		else{
			return false;	
		}
	}
    
	/**
	 * Checking "yes".equals(...) first also handles a property that is unset.
	 */
	private boolean isLDUmode() {
		
		// LDU mode
		String noSim = SystemProperties.get("ro.radio.noril");
		if("yes".equals(noSim)){
			Log.d(LOG, "isLDUmode : yes");
			return true;
		}
		
		return false;
	}
	
    /**
     * The list is cleared before refilling so a repeated parse cannot duplicate entries; an entry
     * missing one of its tags is still added with that field null.
     */
    private void parseGeneralInfo() {
    	Node generalInfo = mCscParser.search("GeneralInfo");
    	if (generalInfo != null) {
    		NodeList networkInfoList = mCscParser.searchList(generalInfo, "NetworkInfo");
    		
    		if (networkInfoList != null) {
    			int networkCount = networkInfoList.getLength();
    			 
    			mNetworkInfos.clear();
    			for (int index = 0; index < networkCount; index++) {
    				NetworkInfo networkInfo = new NetworkInfo();

    				Node temp = mCscParser.search(networkInfoList.item(index), "MCCMNC");
    				if (temp != null) {
    					networkInfo.mccmnc = mCscParser.getValue(temp);
    				}
    				
    				temp = mCscParser.search(networkInfoList.item(index), "NetworkName");
    				if (temp != null) {
    					networkInfo.networkName = mCscParser.getValue(temp);
    				}
    				mNetworkInfos.add(networkInfo);    				
    			}
    		}
    	}
    }
    
    /**
     * Clears earlier results first. A non-numeric NbSetting makes Integer.parseInt throw
     * NumberFormatException. num is not checked against the Setting nodes found: NbSetting "3"
     * with two Setting nodes gives num 3 and a list of two.
     */
    private int parseImsSetting() {
    	int ret = CSCIMSXML_ERROR_NOTAGFOUND;
    	
    	mImsSetting.clear();
    	Node imssetting = mCscParser.search("Settings.IMSSetting");
    	if (imssetting != null) {    		
    		Node temp = mCscParser.search(imssetting, "NbSetting");
    		if (temp != null) {
        		String nbsetting = mCscParser.getValue(temp);
        		mImsSetting.num = Integer.parseInt(nbsetting);
        		mImsSetting.settings = new ArrayList<Setting>();
        		
    			NodeList settingList = mCscParser.searchList(imssetting, "Setting");
    			if (settingList != null) {
    				int settingNb = settingList.getLength();
    				for (int ii=0; ii<settingNb; ii++) {    
    					Setting setting = parseSetting(settingList.item(ii));
    					if (setting == null ) {
    						ret = CSCIMSXML_ERROR_VERSION_MISMATCH;
    						return ret;
    					}
    					mImsSetting.settings.add(setting);;
    				}
    				ret = CSCIMSXML_ERROR_NONE; 
    			}
    		}
    	}
	
    	return ret;
    }
    
	/**
	 * NetworkName and EmergencyPDNtype are stored as written, EnableIMS and EnableEHRPD as "1" or
	 * "0". The VoLTE and RCS sections are read only when EnableIMS converted to "1". A new Setting
	 * is returned on every call.
	 */
	private Setting parseSetting(Node setting) {
		Setting newSetting = new Setting();
		
		Node node = mCscParser.search(setting, "NetworkName");
		if (node != null ) {
			newSetting.putValue("NetworkName", "", mCscParser.getValue(node));
		}
		node = mCscParser.search(setting, "EnableIMS");
		if (node != null) {
			newSetting.putValue("EnableIMS", "ims_enabled", ConvertTRUEFALSE(mCscParser.getValue(node)));
		}
		node = mCscParser.search(setting, "EmergencyPDNtype");
		if (node != null) {
			newSetting.putValue("EmergencyPDNtype", "emergendy_pdntype", mCscParser.getValue(node));
		}		
		node = mCscParser.search(setting, "EnableEHRPD");
		if (node != null) {
			newSetting.putValue("EnableEHRPD", "ehrpd_enabled", ConvertTRUEFALSE(mCscParser.getValue(node)));
		}
		
		if (newSetting.isEnable()) { // New Setting is enable than parse value to enable
			parseVolte(setting, newSetting);
			parseRCS(setting, newSetting);
		}

		return newSetting;		
	}
	
	/**
	 * Each child tag found is converted to the device's encoding and stored under its XML name;
	 * tags missing from the section stay absent, so getValue returns null for them and compare()
	 * skips them.
	 */
	private void parseVolte(Node setting, Setting imsSetting) {
		Node volte = mCscParser.search(setting, "VoLTE");
		if (volte != null) {
			imsSetting.volte = new VoLTE();
			
			Node temp = mCscParser.search(volte, "EnableVoLTE");
			if (temp != null) {
				imsSetting.volte.putValue("EnableVoLTE", "volte_enabled", ConvertTRUEFALSE(mCscParser.getValue(temp)));
			}
			
			temp = mCscParser.search(volte, "EnableVideocall");
			if (temp != null) {
				imsSetting.volte.putValue("EnableVideocall", "lvc_supported", ConvertTRUEFALSE(mCscParser.getValue(temp)));
			}
			
			temp = mCscParser.search(volte, "EnableVoLTEindicator");
			if (temp != null) {
				imsSetting.volte.putValue("EnableVoLTEindicator", "show_volte_regi_icon",ConvertTRUEFALSE(mCscParser.getValue(temp)));
			}
			
			temp = mCscParser.search(volte, "EnableVoWIFIindicator");
			if (temp != null) {
				imsSetting.volte.putValue("EnableVoWIFIindicator", "show_vowifi_regi_icon", ConvertTRUEFALSE(mCscParser.getValue(temp)));
			}
		
			temp = mCscParser.search(volte, "Voice_Domain_Preference_EUTRAN");
			if (temp != null) {
				imsSetting.volte.putValue("Voice_Domain_Preference_EUTRAN", "voice_domain_pref_eutran", ConvertVoiceDomain(mCscParser.getValue(temp)));
			}

			temp = mCscParser.search(volte, "Voice_Domain_Preference_UTRAN");
			if (temp != null) {
				imsSetting.volte.putValue("Voice_Domain_Preference_UTRAN", "voice_domain_pref_utran", ConvertVoiceDomain(mCscParser.getValue(temp)));
			}
			
			temp = mCscParser.search(volte, "Emregencycall_Domain");
			if (temp != null) {
				imsSetting.volte.putValue("Emregencycall_Domain", "emergency_domain_setting", ConvertEmergencyDomain(mCscParser.getValue(temp)));
			}
			
			temp = mCscParser.search(volte, "SMSoIP_Domain");
			if (temp != null) {
				imsSetting.volte.putValue("SMSoIP_Domain", "sms_over_ip_indication", ConvertSMSoIPDomain(mCscParser.getValue(temp)));
			}
			
			temp = mCscParser.search(volte, "SMSoIP_Format");
			if (temp != null) {
				imsSetting.volte.putValue("SMSoIP_Format", "sms_format", mCscParser.getValue(temp));
			}

			temp = mCscParser.search(volte, "SS_Domain_Preference");
			if (temp != null) {
				imsSetting.volte.putValue("SS_Domain_Preference", "ss_domain_setting", ConvertssDomain(mCscParser.getValue(temp)));
			}

			temp = mCscParser.search(volte, "SS_PS_Control_Preference");
			if (temp != null) {
				imsSetting.volte.putValue("SS_PS_Control_Preference", "ss_control_pref", ConvertssPsDomain(mCscParser.getValue(temp)));
			}

			temp = mCscParser.search(volte, "SS_CSFBwithIMSerror");
			if (temp != null) {
				imsSetting.volte.putValue("SS_CSFBwithIMSerror", "ss_csfb_with_imserror", ConvertTRUEFALSE(mCscParser.getValue(temp)));
			}

			temp = mCscParser.search(volte, "USSD_Domain_Preference");
			if (temp != null) {				
				imsSetting.volte.putValue("USSD_Domain_Preference", "ussd_domain_setting", ConvertussdDomain(mCscParser.getValue(temp)));
			}

			// Both tags default to FALSE, and either one being TRUE in any case stores "1" under
			// EnableEPDG. Example: EnableEPDG FALSE with EnableVoiceoverWIFI true gives "1"; both
			// missing gives "0".
			String sEpdg = "FALSE";
			String sVoiceoverWifi = "FALSE";
			temp = mCscParser.search(volte, "EnableEPDG");
			if (temp != null) {
				sEpdg = mCscParser.getValue(temp);
			}

			temp = mCscParser.search(volte, "EnableVoiceoverWIFI");
			if (temp != null) {
				sVoiceoverWifi = mCscParser.getValue(temp);
			}
				
			if (sEpdg.equalsIgnoreCase("TRUE") || sVoiceoverWifi.equalsIgnoreCase("TRUE")) {
					imsSetting.volte.putValue("EnableEPDG", "epdg_enabled", ConvertTRUEFALSE("TRUE"));
			} else {
					imsSetting.volte.putValue("EnableEPDG", "epdg_enabled", ConvertTRUEFALSE("FALSE"));
			}
		}
	}
	
	/**
	 * All RCS values are booleans passed through ConvertTRUEFALSE.
	 */
	private void parseRCS(Node setting, Setting imsSetting) {
		Node rcs = mCscParser.search(setting, "RCS");
		if (rcs != null) {
			imsSetting.rcs = new RCS();
			
			Node temp = mCscParser.search(rcs, "EnableRCS");
			if (temp != null) {
				imsSetting.rcs.putValue("EnableRCS", "rcs", ConvertTRUEFALSE(mCscParser.getValue(temp)));
			}
			
			temp = mCscParser.search(rcs, "EnableIM");
			if (temp != null) {
				imsSetting.rcs.putValue("EnableIM", "enable_im", ConvertTRUEFALSE(mCscParser.getValue(temp)));
			}
			
			temp = mCscParser.search(rcs, "EnableFT");
			if (temp != null) {
				imsSetting.rcs.putValue("EnableFT", "enable_ft", ConvertTRUEFALSE(mCscParser.getValue(temp)));
			}

			temp = mCscParser.search(rcs, "EnableIS");
			if (temp != null) {
				imsSetting.rcs.putValue("EnableIS", "enable_is", ConvertTRUEFALSE(mCscParser.getValue(temp)));
			}

			temp = mCscParser.search(rcs, "EnableVS");
			if (temp != null) {
				imsSetting.rcs.putValue("EnableVS", "enable_vs", ConvertTRUEFALSE(mCscParser.getValue(temp)));
			}

			temp = mCscParser.search(rcs, "EnablePresence");
			if (temp != null) {
				imsSetting.rcs.putValue("EnablePresence", "enable_presence", ConvertTRUEFALSE(mCscParser.getValue(temp)));
			}

			temp = mCscParser.search(rcs, "EnableSocialPresence");
			if (temp != null) {
				imsSetting.rcs.putValue("EnableSocialPresence", "enable_socialpresence", ConvertTRUEFALSE(mCscParser.getValue(temp)));
			}

			temp = mCscParser.search(rcs, "EnableOPTIONS");
			if (temp != null) {
				imsSetting.rcs.putValue("EnableOPTIONS", "enable_options", ConvertTRUEFALSE(mCscParser.getValue(temp)));
			}			
		}
	}
	
	/**
	 * Only "TRUE" in any case gives "1"; any other text, including "1" or "yes", gives "0". A null
	 * passes through and is stored as null, which compareValue treats as absent.
	 */
	private String ConvertTRUEFALSE(String xmlValue) {
		if (xmlValue == null) {
			return null;
		}
		if (xmlValue.equalsIgnoreCase("TRUE")) {
			return "1";
		} 
		
		return "0";
	}
	
	/**
	 * An unknown name gives "", which never equals a non-empty device value, so it shows up as a
	 * mismatch; an empty device value is skipped before any comparison.
	 */
	private String ConvertVoiceDomain(String xmlValue) {
		if (xmlValue == null) {
			return null;
		}
		if (xmlValue.equalsIgnoreCase("CSVoiceOnly"))
			return "1";
		else if (xmlValue.equalsIgnoreCase("CSVoicePreferred"))
			return "2";
		else if (xmlValue.equalsIgnoreCase("IMSPSVoicePreferred"))
			return "3";
		else if (xmlValue.equalsIgnoreCase("IMSPSVoiceOnly"))
			return "4";
		else {
			return "";
		}
	}
	
	/**
	 * The result is normalized to upper case, so "ps" becomes "PS".
	 */
	private String ConvertEmergencyDomain(String xmlValue) {
		if (xmlValue == null) {
			return null;
		}
		if(xmlValue.equalsIgnoreCase("CS")) 
			return "CS";
		else if (xmlValue.equalsIgnoreCase("PS"))
			return "PS";
		else {
			return "";
		}		
	}
	
	/**
	 * Each result accepts two spellings: SMSoSGs or CS gives "0", SMSoIP or PS gives "1".
	 */
	private String ConvertSMSoIPDomain(String xmlValue) {
		if (xmlValue == null) {
			return null;
		}
		if (xmlValue.equalsIgnoreCase("SMSoSGs") || xmlValue.equalsIgnoreCase("CS"))
			return "0";
		else if (xmlValue.equalsIgnoreCase("SMSoIP") || xmlValue.equalsIgnoreCase("PS"))
			return "1";
		else {
			return "";
		}
	}

	/**
	 * Example: "PSCS" or "PS_ONLY_VOLTEREGIED" gives "2", "PS_ONLY_PSREGIED" gives "3", and
	 * anything unknown gives "".
	 */
	private String ConvertssDomain(String xmlValue) {
		if (xmlValue == null) {
			return null;
		}
		
		if (xmlValue.equalsIgnoreCase("PS_ALWAYS") || xmlValue.equalsIgnoreCase("PS"))
			return "0";
		else if(xmlValue.equalsIgnoreCase("CS_ALWAYS") || xmlValue.equalsIgnoreCase("CS"))
			return "1";
		else if(xmlValue.equalsIgnoreCase("PS_ONLY_VOLTEREGIED") || xmlValue.equalsIgnoreCase("PSCS"))
			return "2";
		else if(xmlValue.equalsIgnoreCase("PS_ONLY_PSREGIED"))
			return "3";
		else {
			return "";
		}
	}

	/**
	 * XCAP and UT both give "0", SIP gives "1".
	 */
	private String ConvertssPsDomain(String xmlValue) {
		if (xmlValue == null) {
			return null;
		}
		if (xmlValue.equalsIgnoreCase("XCAP") || xmlValue.equalsIgnoreCase("UT"))
			return "0";
		else if(xmlValue.equalsIgnoreCase("SIP"))
			return "1";
		else {
			return "";
		}
	}
	
	/**
	 * Uses the same table as ConvertssDomain, so both tags accept the same names and give the same
	 * codes.
	 */
	private String ConvertussdDomain(String xmlValue) {
		if (xmlValue == null) {
			return null;
		}
		if (xmlValue.equalsIgnoreCase("PS_ALWAYS") || xmlValue.equalsIgnoreCase("PS"))
			return "0";
		else if(xmlValue.equalsIgnoreCase("CS_ALWAYS") || xmlValue.equalsIgnoreCase("CS"))
			return "1";
		else if(xmlValue.equalsIgnoreCase("PS_ONLY_VOLTEREGIED") || xmlValue.equalsIgnoreCase("PSCS"))
			return "2";
		else if(xmlValue.equalsIgnoreCase("PS_ONLY_PSREGIED"))
			return "3";
		else {
			return "";
		}
	}
	
}
