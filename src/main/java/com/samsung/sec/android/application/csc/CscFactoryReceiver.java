/*
 * Routes broadcast intents to background services: each recognized action starts
 * CscCompareService, CscUpdateService or CscModemSettingService, usually with a MODE extra chosen
 * from the intent. For modem-command broadcasts, ParseAtCommand turns the command text into a mode
 * and sets the static At_Type_Apo flag, which onReceive then forwards as ATTYPE, so the parse must
 * run before the flag is read. After a media scan finishes, stored preference flags decide which
 * tone-setting requests are sent. Intents with a null context, null intent or empty action are
 * logged and dropped.
 */
package com.samsung.sec.android.application.csc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

public class CscFactoryReceiver extends BroadcastReceiver
{
    /**
     * Static, so it is shared by every receiver instance; only ParseAtCommand writes it, and
     * onReceive reads it right after the parse. It keeps its last value when a command matches
     * neither pattern.
     */
    private static boolean At_Type_Apo = false;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (context == null) {
            Log.e("CscFactoryReceiver", "context is null");
            return;
        }
        if (intent == null) {
            Log.e("CscFactoryReceiver", "intent is null");
            return;
        }

        String action = intent.getAction();

        if (TextUtils.isEmpty(action) == true) {
            Log.e("CscFactoryReceiver", "action is null");
            return;
        }

        Log.e("CscFactoryReceiver", "onReceive " + action);

        if (action.equals("com.samsung.intent.action.CSC_COMPARE")) {
            CscUtil.startProcessLog("compare");

            // Putting the constant first means a missing MODE extra takes the else branch. Both
            // branches start the same service; MAKELOG only adds the verifier log start, done
            // before the service is launched.
            if ("MAKELOG".equals(intent.getStringExtra("MODE"))) {
                Log.i("CscFactoryReceiver", "CSC_COMPARE : MAKELOG MODE");
                CscVerifierLog.startLog();
                context.startService(new Intent(context, CscCompareService.class));
            }else{
                context.startService(new Intent(context, CscCompareService.class));
            }

        } else if (action.equals("com.sec.factory.RECEIVED_FROM_RIL")) {
            if (intent.hasExtra("command")) {
                String Mode = ParseAtCommand(intent.getStringExtra("command"));
                // A null mode means the command matched neither accepted form, so no service is
                // started.
                if (Mode != null) {
                    Log.d("CscFactoryReceiver", "receive at_cmd from ril : " + Mode + " type : " + At_Type_Apo);
                    Intent i = new Intent(context, CscUpdateService.class);
                    i.putExtra("MODE",Mode);
                    i.putExtra("ATTYPE", At_Type_Apo);
                    context.startService(i);
                }
            }

        } else if (action.equals("android.intent.action.MEDIA_SCANNER_FINISHED")) {
            Log.d("CscFactoryReceiver", "Media DB Scanner finished.");
            SharedPreferences prefs = context.getSharedPreferences("USER_PREFERENCES", Context.MODE_PRIVATE);

            // A missing preference defaults to DONE, so only flags stored with another value
            // trigger work. Each pending flag sends its own start request with its own MODE.
            int ringtone_flag = prefs.getInt("PREF_RINGTONE_SET", CscSettings.DONE);
            if (ringtone_flag != CscSettings.DONE) {
                Log.d("CscFactoryReceiver", "start service to Set Ringtone");
                context.startService(new Intent(context, CscUpdateService.class).putExtra("MODE", "CSCRINGTONE"));
            }
            int notification_flag = prefs.getInt("PREF_NOTIFICATION_SET", CscSettings.DONE);
            if (notification_flag != CscSettings.DONE) {
                Log.d("CscFactoryReceiver", "start service to Set Notification");
                context.startService(new Intent(context, CscUpdateService.class).putExtra("MODE", "CSCNOTIFITICATION"));
            }
            int alarmtone_flag = prefs.getInt("PREF_ALARMTONE_SET", CscSettings.DONE);
            if (alarmtone_flag != CscSettings.DONE) {
                Log.d("CscFactoryReceiver", "start service to Set Alarmtone");
                context.startService(new Intent(context, CscUpdateService.class).putExtra("MODE", "CSCALARMTONE"));
            }

        } else if (action.equals("com.samsung.intent.action.CSC_MODEM_SETTING")) {
            Log.d("CscFactoryReceiver", "receive intent: " + action);
            Intent i = new Intent(context, CscModemSettingService.class);
            // The MODE extra is forwarded only when present; otherwise the service starts with no
            // MODE.
            if (intent.hasExtra("MODE") == true) {
                i = i.putExtra("MODE", intent.getStringExtra("MODE"));
            }
            context.startService(i);

        } else if (action.equals("com.samsung.intent.action.BCS_REQUEST")) {
            if (intent.hasExtra("command")) {
                String Command = intent.getStringExtra("command");
                // The prefix test works on the upper-cased text, so "at+ctbcps=1" also starts the
                // CTBCPS update.
                if ((Command != null) && (Command.toUpperCase() != null)
                            && (Command.toUpperCase().startsWith("AT+CTBCPS") == true)) {
                    Log.d("CscFactoryReceiver", "start service to CTBCPS");
                    context.startService(new Intent(context, CscUpdateService.class).putExtra("MODE", "CTBCPS"));
                }
            }
        }
    }

    /**
     * Returns RESETVERIFY for either accepted form, or null. Commands under five characters are
     * rejected first, which also keeps substring(4) in range. The first test is case-insensitive
     * on the whole command. The second looks only at the text after the first four characters, so
     * "ABCD3E0000" matches. The flag is set true for the first form and false for the second.
     */
    public String ParseAtCommand(String command)
    {
        String message = null;

        if ((command == null) || (command.length() < 5)) {
            return null;
        }

        String UpperString = command.toUpperCase();
        String ByteString = command.substring(4);


        if (UpperString.startsWith( "AT+RSTVERIF" )) {
            At_Type_Apo = true;
            message = "RESETVERIFY";

        } else if (ByteString.startsWith("3E0000")) {
            At_Type_Apo = false;
            message = "RESETVERIFY";

        }

        return message;
    }

}
