/*
 * Checks that the device's current default ringtone matches the ringtone file named in the
 * customer CSC data. update only logs, while compare parses the customer file, reads the
 * configured ringtone source and compares it with the title of the actual default ringtone. It
 * returns "NOERROR", or the ringtone key prefixed with "Audio_" on a mismatch.
 */
package com.samsung.sec.android.application.csc;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;

public class CscAudioManager extends CscTgBase
{

	private Context mContext;

	private final String TAG = "CSCAudiomanager";

	private final String TG_TAG = "Audio_";

	public CscAudioManager (Context context)
	{
		super();
		this.mContext = context;
	}

	@Override
	public void update () {
		Log.w(TAG, "CscAudioManager::update");
	}

	@Override
	public String compare () {

		String answer = "NOERROR";
		CscParser parser = new CscParser(CscParser.getCustomerPath());
		if(parser == null){
			Log.w(TAG, "CscAudioManager::compare memory alloc fail");
			CscCompareResetverifyLog.addFailLogLine(TAG + " : CscAudioManager::compare memory alloc fail");
			answer = TG_TAG + "Settings.Main.Sound.RingTone.src";
		} else {
			Log.w(TAG, "CscAudioManager::compare");

			// A null attribute means no ringtone is configured, so the check is skipped and the
			// result stays NOERROR.
			String CscRingtoneStr = parser.getAttrbute("Settings.Main.Sound.RingTone.src", 0, 1);
			Log.i(TAG, "CscAudioManager Ringtone in CscRingtone : " + CscRingtoneStr + "!!");

			if(CscRingtoneStr != null) {

				Uri RingtoneUri = RingtoneManager.getActualDefaultRingtoneUri(mContext, RingtoneManager.TYPE_RINGTONE);				
				Log.i(TAG, "CscAudioManager Ringtone in RingtoneUri : " + RingtoneUri + "!!");

				// With no default ringtone set, the title stays null, and that is reported as a
				// mismatch.
				String ringtoneFile = RingtoneUri == null ? null : RingtoneManager.getRingtone(mContext, RingtoneUri).getTitle(mContext);

				Log.i(TAG, "CscAudioManager Ringtone in ringtoneFile : " + ringtoneFile + "!!");
				// the tone's title is its file name without the extension
				if (ringtoneFile == null || !CscRingtoneStr.replaceFirst("\\.[^.]*$", "").equals(ringtoneFile)) {
					// Reached when the names differ: a configured "Tone1.ogg" is cut to "Tone1"
					// and fails unless the title is exactly "Tone1".
					CscCompareResetverifyLog.addFailLogLine(TAG + " : Settings.Main.Sound.RingTone.src");
					answer = TG_TAG + "Settings.Main.Sound.RingTone.src";
				}
			}
		}
		return answer;
	}

}
