/*
 * Routes broadcast intents by action string: a dialer secret code opens the verifier screen, boot
 * and several action requests start CscUpdateService with a MODE extra naming the job, and SIM
 * profile requests go to the CscSimProfile singleton. State that must outlive a single broadcast
 * is kept in static fields, because each broadcast may arrive on a fresh receiver instance.
 * mIsAPNRestore links two broadcasts: CSC_UPDATE_CONNECTION sets it, and the next
 * CSC_SHOW_SIM_PROFILE consumes it to force the profile to show. currentMccMnc carries the SIM
 * operator from the READY or IMSI state to the later LOADED state, so a changed SIM can be
 * detected.
 */
package com.samsung.sec.android.application.csc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.sec.android.app.CscFeature;

import java.io.File;

public class CscReceiver extends BroadcastReceiver {
	/**
	 * Only an initial value; isCscImage reloads the path on every call and overwrites this field.
	 */
	private static String FILE_NAME = CscParser.getIDPath();
	private static boolean mCompleteMsgAlreadySent = false;	
	/**
	 * Set by a connection update unless its OPERATION is "ignore", and cleared by the next
	 * show-profile request, which it forces.
	 */
	static boolean mIsAPNRestore = false;
	/**
	 * Set only for country code CA, when a FOTA show request arrives while a restore is pending.
	 * This class never clears it.
	 */
	static boolean mLocalFota = false;
	/**
	 * Set when the preinstaller finishes; this class never resets it.
	 */
	static boolean APPinstallingDone = false; 
	/**
	 * Last SIM operator recorded at READY or IMSI; empty until one of them arrives. LOADED reads
	 * it but does not update it.
	 */
	static String currentMccMnc = "";
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (context == null) {
			Log.e ("CscReceiver", "context is null");
		}
		else if (intent == null) {
			Log.e ("CscReceiver", "intent is null");
		}
		else {
			String action = intent.getAction();
			// A null or empty action ends handling after a log line.
			if (TextUtils.isEmpty(action) == true) {
				Log.e ("CscReceiver", "action is null");
				return;
			}
			Log.e ("CscReceiver", "onReceive " + action);
	
			if (action.equals("android.provider.Telephony.SECRET_CODE")) {
				String host = intent.getData().getHost();
				Log.i("CscReceiver", "[CscVerifier]SECRET_CODE, Host : " + host);

				// No other host does anything. The new-task flag is needed because a receiver's
				// context is not an Activity.
				if ("9920".equals(host)) {
					Intent i = new Intent(Intent.ACTION_MAIN);
					i.setClass(context, CscVerifierActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
					return;
				}
			}
			else if (action.equals("android.intent.action.BOOT_COMPLETED")) {

				// The update service starts at boot only when the ID file named by CscParser
				// exists.
				if (isCscImage() == false) {
					Log.e ("CscReceiver", "This is not for CSC");
				}
				else {
					context.startService(new Intent(context, CscUpdateService.class));
				}
			} 
			else if (action.equals("com.samsung.intent.action.CSC_UPDATE_TEST")) {	
				context.startService(new Intent(context, CscUpdateService.class).putExtra("MODE", "CSCUPDATECHECK"));
			}
			else if (action.equals("com.samsung.intent.action.CSC_SHOW_SIM_PROFILE")) {
				// If the extras are absent, force defaults to true and fotaupdate to false.
				boolean isForceShow = intent.getBooleanExtra("force", true);
				boolean isFotaUpdate = intent.getBooleanExtra("fotaupdate", false);
				String contryCode = SystemProperties.get("ro.csc.countryiso_code", "");
				Log.d("CscReceiver",  "CSC_SHOW_SIM_PROFILE : mIsAPNRestore = " + mIsAPNRestore + ", isForceShow = " + isForceShow);

				// Trace: with a restore pending and fotaupdate true, the request is only
				// remembered in mLocalFota and returns without clearing mIsAPNRestore. The next
				// request, while the restore is still pending, is then treated as a FOTA update.
				if ("CA".equals(contryCode)) {
					if(mIsAPNRestore && isFotaUpdate) {
						mLocalFota = true;
						return ;	
					} else if(mIsAPNRestore && mLocalFota) {
						isFotaUpdate = true;
					}			
				}

				// A pending restore forces this one show and is then cleared, so later requests
				// use their own force flag.
				if(mIsAPNRestore == true) {
					isForceShow = true;
					mIsAPNRestore = false;
				}

				// The restore flag is already cleared at this point, even when the show is skipped
				// on these models.
				if(isUsaCdmaModel()){
					Log.d("CscReceiver", "CSC_SHOW_SIM_PROFILE : skip showSimProfile");
				}
				else {
					if(intent.hasExtra("simSlot")) {
						CscSimProfile.getInstance(context).showSimProfile(isForceShow, isFotaUpdate, intent.getIntExtra("simSlot", 0));
					}
					else {
						CscSimProfile.getInstance(context).showSimProfile(isForceShow, isFotaUpdate);
					}
				}
			}
			else if (action.equals("com.samsung.intent.action.CSC_CLEAR_SIM_PROFILE")) {
				if(intent.hasExtra("simSlot")) {
					CscSimProfile.getInstance(context).clearSimProfile(intent.getIntExtra("simSlot", 0));
				}
				else {
					CscSimProfile.getInstance(context).clearSimProfile();
				}
			}
			else if (action.equals("com.samsung.intent.action.CSC_UPDATE_HOMEURL")) {
			    	if(CscFeature.getInstance().getEnableStatus("CscFeature_Web_EnableAutoSimHomeUrlInProfile", true)){			
					String homeurl = intent.getStringExtra("homeurl");
					new CscBrowser(context).setHomeUrl(homeurl);
				} 
			}
			else if (action.equals("android.intent.action.internal_sim_state_changed")) {
				String szSimState = intent.getStringExtra("ss");
				
				// A missing "ss" extra is ignored entirely.
				if (szSimState != null) {
					Log.d("CscReceiver",  "Recieve Sim State Changed : " + szSimState);
					// The CSCFOTA job starts here, before the profile handling below runs for the
					// same LOADED state.
					if("LOADED".equals(szSimState)) {
						Log.d("CscReceiver",  "start service to cscfota update");
						context.startService(new Intent(context, CscUpdateService.class).putExtra("MODE", "CSCFOTA"));
					} 

					TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);					
					if("READY".equals(szSimState)) {
						CscSimProfile.getInstance(context).showSimProfile(false, false);
						Log.d("CscReceiver", "INTENT_VALUE_ICC_READY changed mccmnc old = " +currentMccMnc + " ,  new = " + telephonyManager.getSimOperator());
						currentMccMnc = telephonyManager.getSimOperator();
					} else if("LOADED".equals(szSimState)) {
						boolean bIsNewCscVersion = CscUtil.isNewCscVersion(context);
						Log.d("CscReceiver", "INTENT_VALUE_ICC_LOADED mccmnc old = " + currentMccMnc + " ,  new = " + telephonyManager.getSimOperator() + ", bIsNewCscVersion = " + bIsNewCscVersion);
						// Example: IMSI records "45005", and LOADED then reports "45008" with no
						// new CSC version, so the profile is forced. If either value is empty, the
						// two match, or the CSC version is new, it is shown without force.
						if (!("".equals(currentMccMnc)) && !"".equals(telephonyManager.getSimOperator())
							&& !currentMccMnc.equals(telephonyManager.getSimOperator()) && !bIsNewCscVersion) {
							Log.d("CscReceiver", "INTENT_VALUE_ICC_LOADED CscSimProfile.getInstance(context).showSimProfile(true)");
							CscSimProfile.getInstance(context).showSimProfile(true, false);
						} else {
							Log.d("CscReceiver", "INTENT_VALUE_ICC_LOADED CscSimProfile.getInstance(context).showSimProfile(false)");
							CscSimProfile.getInstance(context).showSimProfile(false, false);
						}
					} else if("IMSI".equals(szSimState)) {
						Log.d("CscReceiver", "INTENT_VALUE_ICC_IMSI changed mccmnc old = " +currentMccMnc + " ,  new = " + telephonyManager.getSimOperator());
						currentMccMnc = telephonyManager.getSimOperator();
						
					}
				}
			} 
			else if (action.equals("com.samsung.intent.action.CSC_UPDATE_CONNECTION")) {
				// An OPERATION of "ignore" leaves the flag as it is. Any other value, or no
				// OPERATION at all, marks a restore.
				if(intent.hasExtra("OPERATION")) {
					String strOper = intent.getStringExtra("OPERATION");
					if(!"ignore".equals(strOper)) {
						mIsAPNRestore = true;
					}
				} else {
					mIsAPNRestore = true;
				}
				
				// The slot is forwarded to the service only when the caller supplied one.
				if(intent.hasExtra("simSlot")) {
					Log.d("CscReceiver", "CSC_UPDATE_CONNECTION simSlot:" + intent.getIntExtra("simSlot", 0));
					context.startService(new Intent(context, CscUpdateService.class)
						.putExtra("MODE", "CSCCONNECTION").putExtra("simSlot", intent.getIntExtra("simSlot", 0)));
				} else {
					context.startService(new Intent(context, CscUpdateService.class).putExtra("MODE", "CSCCONNECTION"));
				}
			}
			else if (action.equals("com.samsung.intent.action.PREINSTALLER_FINISH")) {
			    	APPinstallingDone = true;
			}	
			else if (action.equals("com.samsung.intent.action.CSC_CHAMELEON")) {
				Log.d("CscReceiver",  "start service to set Chameleon feature");
				boolean reboot = false;

				if (intent.hasExtra("REBOOT")) {
					String strReboot = intent.getStringExtra("REBOOT");
					// Only the exact string "TRUE" enables a reboot; the service receives it as a
					// boolean extra.
					if ("TRUE".equals(strReboot)) {
						reboot = true;
					}
				}

				Intent i = new Intent(context, CscUpdateService.class);
				i.putExtra("MODE", "CSCCHAMELEON");
				i.putExtra("REBOOT", reboot);

				context.startService(i);
			}	
			else if (action.equals("com.samsung.intent.action.OMCUPDATE_START")) {
				// Process logging for "omc" is started before the service is launched.
				CscUtil.startProcessLog("omc");
				Intent i = new Intent(context, CscUpdateService.class);
				i.putExtra("MODE", "OMCUPDATE");
				context.startService(i);
			}	
		}
	}

    /**
     * Returns true when the network capability feature string contains "-GLB-USA" or "-CDM-USA",
     * for example "X-CDM-USA". A missing or empty string returns false.
     */
    public static boolean isUsaCdmaModel() {
	CscFeature cscFeature = CscFeature.getInstance();
	String configNetTypeCapa = cscFeature.getString("CscFeature_RIL_ConfigNetworkTypeCapability");
	if (TextUtils.isEmpty(configNetTypeCapa)) {
		return false;
	} else {
	    if ((configNetTypeCapa.indexOf("-GLB-USA") >= 0) ||
		(configNetTypeCapa.indexOf("-CDM-USA") >= 0)) {
		return true;
	    } else {
		return false;
	    }	
	}
    }

	/**
	 * A null ID path counts as not a CSC image.
	 */
	private boolean isCscImage() {
		File file = null;
		FILE_NAME = CscParser.getIDPath();
		if (FILE_NAME != null) {
			file = new File(FILE_NAME);
			return file.exists();
		}
		return false;
	}
}
