/*
 * Checks and applies the keypad defaults named in the customer CSC XML. compare() looks up four
 * tags under Settings.Main.Phone and, for each one present, reads the matching stored preference
 * of the input method package through a package context. It converts that preference to the tag's
 * vocabulary and logs a pass or fail; any mismatch turns the result into a prefixed error string.
 * update() sends one broadcast per present tag carrying its raw value, and addUnusedItem() adds a
 * tag that this class neither checks nor updates.
 */
package com.samsung.sec.android.application.csc;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.sec.android.app.CscFeature;

import java.util.Set;

import org.w3c.dom.Node;

public class CscSamsungKeypad extends CscTgBase {

	/**
	 * compare() uses indexes 0 to 3 to pair each tag with a specific preference key, and update()
	 * walks them in this order, so reordering changes which values are compared.
	 */
	private static final String[] CSC_TAG = { 
		"T9Enabling",
		"KeypadType",
		"ContinuousInput",
		"AutoReplacement"
	};

	/**
	 * Set once by the constructor; used to reach the input method package and to send broadcasts.
	 */
	private Context mContext = null;

	public CscSamsungKeypad(Context context) {
		mContext = context;
	}
	
    @Override
	public String compare(){

    	// Every failing tag writes the same error text, so the result says that some check failed
    	// but not which one.
    	String returnString = "NOERROR";

        /* Exclude Samsung KeyPad when the CSC feature is set. */
        if (CscFeature.getInstance().getEnableStatus("CscFeature_Sip_ExcludeSamsungKeypad")) {
    		return returnString;
        }

		CscParser cscParser = new CscParser(CscParser.getCustomerPath());
        Context context;
        try {
            // If the package is not installed, the not-found string is returned at once and no tag
            // is checked.
            context = mContext.getApplicationContext().createPackageContext("com.sec.android.inputmethod", Context.CONTEXT_IGNORE_SECURITY);
		} catch (PackageManager.NameNotFoundException e) {
			return "SamsungKeyPad_SamsungKeypad not found";
		}
        // MODE_MULTI_PROCESS makes the file be re-read when another process has changed it, rather
        // than served from a stale cache.
        SharedPreferences prefs = context.getSharedPreferences("com.sec.android.inputmethod_preferences", Context.MODE_MULTI_PROCESS);
      
        Node node;
        String cscValue;
     
	    // Each block runs only when its tag exists, so an absent tag neither passes nor fails.
	    node = cscParser.search("Settings.Main.Phone."+CSC_TAG[0]);
	    if( node != null){
	    	cscValue  = cscParser.get("Settings.Main.Phone."+CSC_TAG[0]);
	        // A missing preference counts as false, so it matches only a CSC value of "disable".
	        boolean pref = prefs.getBoolean("SETTINGS_DEFAULT_PREDICTION_ON", false);
	        // The match ignores case, so "Enable" passes when the preference is true.
	        if(cscValue.equalsIgnoreCase(getBooleanToTagValue(pref))){
	        	CscVerifierLog.pass("Settings.Main.Phone."+CSC_TAG[0], cscValue);
	        }else{
	        	CscVerifierLog.fail("Settings.Main.Phone."+CSC_TAG[0], cscValue, getBooleanToTagValue(pref));
	        	returnString = "[ERROR] SamsungKeypad setting";
	        	CscCompareResetverifyLog.addFailLogLine("CscSamsungKeypad : " + returnString);
	        }
	    }
	    
	    if( cscParser.search("Settings.Main.Phone."+CSC_TAG[1]) != null){
	    	cscValue  = cscParser.get("Settings.Main.Phone."+CSC_TAG[1]);
	        // The keypad type is stored as a string code, which defaults to "0" when missing.
	        String pref = prefs.getString("SETTINGS_DEFAULT_KEYPAD_TYPE", "0");
        
	        // "0" maps to QWERTY, "1" to 3X4, and any other code (e.g. "2") to QWERTY, so a CSC
	        // value of "3x4" passes only when the stored code is "1".
	        if(pref.equalsIgnoreCase("0"))
				    	pref =  "QWERTY";
	        else if(pref.equalsIgnoreCase("1"))
	        	pref = "3X4";
	        else
	        	pref = "QWERTY";
	        
	        if(cscValue.equalsIgnoreCase(pref)){
	        	CscVerifierLog.pass("Settings.Main.Phone."+CSC_TAG[1], cscValue);
	        }else{
	        	CscVerifierLog.fail("Settings.Main.Phone."+CSC_TAG[1], cscValue, pref);
	        	returnString = "[ERROR] SamsungKeypad setting";
	        	CscCompareResetverifyLog.addFailLogLine("CscSamsungKeypad : " + returnString);
	        }
	    }

	    if( cscParser.search("Settings.Main.Phone."+CSC_TAG[2]) != null){
	    	cscValue  = cscParser.get("Settings.Main.Phone."+CSC_TAG[2]);
	        // ContinuousInput is paired with the trace preference.
	        boolean pref = prefs.getBoolean("SETTINGS_DEFAULT_TRACE", false);
	        if(cscValue.equalsIgnoreCase(getBooleanToTagValue(pref))){
	        	CscVerifierLog.pass("Settings.Main.Phone."+CSC_TAG[2], cscValue);
	        }else{
	        	CscVerifierLog.fail("Settings.Main.Phone."+CSC_TAG[2], cscValue, getBooleanToTagValue(pref));
	        	returnString = "[ERROR] SamsungKeypad setting";
	        	CscCompareResetverifyLog.addFailLogLine("CscSamsungKeypad : " + returnString);
	        }
	    }

	    if( cscParser.search("Settings.Main.Phone."+CSC_TAG[3]) != null){
	    	cscValue  = cscParser.get("Settings.Main.Phone."+CSC_TAG[3]);
	        // AutoReplacement is paired with the auto-correction preference.
	        boolean pref = prefs.getBoolean("SETTINGS_DEFAULT_AUTO_CORRECTION", false);
	        if(cscValue.equalsIgnoreCase(getBooleanToTagValue(pref))){
	        	CscVerifierLog.pass("Settings.Main.Phone."+CSC_TAG[3], cscValue);
	        }else{
	        	CscVerifierLog.fail("Settings.Main.Phone."+CSC_TAG[3], cscValue, getBooleanToTagValue(pref));
	        	returnString = "[ERROR] SamsungKeypad setting";
	        	CscCompareResetverifyLog.addFailLogLine("CscSamsungKeypad : " + returnString);
	        }
	    }

        // A failure yields e.g. "SamsungKeyPad_[ERROR] SamsungKeypad setting"; success stays
        // "NOERROR".
        if ( !returnString.equals("NOERROR") ) {
            returnString = "SamsungKeyPad_" + returnString;
        }

	    return returnString;
	}

    @Override
    public void addUnusedItem(Set<String> unusedTag){
    	unusedTag.add("Settings.Main.Phone.T9Language");
    }

    @Override
	public void update(){

		// One Intent is reused, and each putExtra overwrites the previous iteration's TYPE, KEY
		// and VALUE.
		Intent intent =  new Intent("com.sec.android.inputmethod.UpdatePreferences");
		CscParser cscParser = new CscParser(CscParser.getCustomerPath());
		Node node;
		String cscValue = "";
		
		for(int i = 0 ; i <CSC_TAG.length ; i++){
			
		    node = cscParser.search("Settings.Main.Phone."+CSC_TAG[i]);
	        if(node != null) {
	    	cscValue  = cscParser.get("Settings.Main.Phone."+CSC_TAG[i]);
	        // KEY is the bare tag name without the Settings.Main.Phone prefix, and TYPE is always
	        // "STRING", even for enable/disable tags.
	        mContext.sendBroadcast(intent.putExtra("TYPE", "STRING").putExtra("KEY",  CSC_TAG[i]).putExtra("VALUE", cscValue));
	        }
	        
		}
		
	}	
	/**
	 * Converts a stored boolean to CSC wording: true gives "enable", false gives "disable".
	 */
	private String getBooleanToTagValue(boolean value){
		if( value==true)
			return "enable";
		return "disable";
	}

}
