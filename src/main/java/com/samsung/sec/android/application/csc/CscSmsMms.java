/*
 * Reads SMS, MMS and message-tone settings from the customer configuration XML through CscParser,
 * validates or converts them, and turns them into typed extras on one intent. getUpdateIntent is
 * where the XML is parsed; update broadcasts its intent, and updateOmc copies the same extras into
 * ContentValues for a single provider update. compare queries the provider's full preference list
 * and checks each row against the XML, logging a pass or fail and returning at the first mismatch.
 * Four parallel arrays, indexed together, link each XML path to its extra name, its type-tag extra
 * name and the name the provider reports.
 */
package com.samsung.sec.android.application.csc;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds no state besides the context; each public call builds its own CscParser, so repeated calls
 * re-read the customer file.
 */
public class CscSmsMms extends CscTgBase{

    /**
     * XML paths passed to CscParser.get. The position of each path is the index used into the
     * other three arrays, so an entry can only be added or moved together with the matching
     * entries in KEY_PRFS, KEY_PRFS_TYPE and USER_KEY_PRFS. compare also indexes this array by
     * cursor row number.
     */
    static final String KEY_CSC[] = {
        "Settings.Messages.PushMsg.RecOption",
        "Settings.Messages.PushMsg.PushLoading",
        "Settings.Messages.SMS.DeliveryReport",
        "Settings.Messages.SMS.MsgTypeThreshold.ThresholdValue",
        "Settings.Messages.SMS.MsgTypeThreshold.ThresholdType",
        "Settings.Messages.SMS.MaxRecipient",
        "Settings.Messages.SMS.CharSupport",
        "Settings.Messages.SMS.EmailGateway",
        "Settings.Messages.SMS.CellBroadcast",
        "Settings.Messages.SMS.CellBroadcastChannel",
        "Settings.Messages.SMS.TextTemplate",
        "Settings.Messages.SMS.DeleteOldMessage",
        "Settings.Messages.SMS.MsgSplitView",
        "Settings.Messages.SMS.FontSizeByVolumeKey",
        "Settings.Messages.SMS.DeleteOldMessageCntSms",
        "Settings.Messages.SMS.DeleteOldMessageCntMms",
        "Settings.Messages.SMS.PreviewMessage",
        "Settings.Messages.MMS.MmsSending.ImageResizeResolution",
        "Settings.Messages.MMS.MmsSending.ReqDeliveryRep",
        "Settings.Messages.MMS.MmsSending.ReqReadRep",
        "Settings.Messages.MMS.MmsSending.Expiry",
        "Settings.Messages.MMS.MmsSending.MessageSize",
        "Settings.Messages.MMS.MmsSending.CreationMode",
        "Settings.Messages.MMS.MmsSending.MaxRecipientMMS",
        "Settings.Messages.MMS.MmsReceiving.Home",
        "Settings.Messages.MMS.MmsReceiving.Roaming",
        "Settings.Messages.MMS.SlideMaxCount",
        "Settings.Main.Sound.MsgToneRepeatInterval",
        "garbage",
        "Settings.Main.Sound.MessageTone",
        "Settings.Main.Sound.MsgToneAlertType",
        "Settings.Messages.SMS.MmsAlert",
        "Settings.Messages.MMS.GroupMessaging",
        "Settings.Messages.SMS.PreviewMessageNoti",
        "Settings.Messages.SMS.PromptToAccessLink",
        "Settings.Messages.SMS.PrioritySender",
        "Settings.Messages.SafeMode.PotentialThreatAlerts"
    };

    /**
     * Extra names that carry each value on the update intent, and column keys in the ContentValues
     * written by updateOmc; entry i belongs to KEY_CSC[i]. getUpdateIntent fills positions 28 and
     * 29 from the MessageTone element, not through a KEY_CSC path.
     */
    static final String KEY_PRFS[] = {
        "csc_pref_key_enable_push_message",
        "csc_pref_key_service_loading_action",
        "csc_pref_key_sms_delivery_reports",
        "csc_pref_key_threshold",
        "csc_pref_key_threshold_Type",
        "csc_pref_key_max_recipient",
        "csc_pref_key_sms_input_mode",
        "csc_pref_key_sms_email_gateway",
        "csc_pref_key_cb_settings_activation",  //CellBroadcast
        "csc_pref_key_cb_settings_channel",     //CellBroadcastChannel
        "csc_pref_key_sms_text_template",       //TextTemplate
        "csc_pref_key_auto_delete",
        "csc_pref_key_split_view",
        "csc_pref_key_font_size_by_volume_key",
        "csc_pref_max_sms_messages_per_threadd",
        "csc_pref_max_mms_messages_per_thread",
        "csc_pref_key_enable_preview_message",
        "csc_pref_key_mms_image_resize_resolution", //MmsSending.ImageResizeResolution
        "csc_pref_key_mms_delivery_reports",
        "csc_pref_key_mms_read_reports",
        "csc_pref_key_mms_expiry",
        "csc_pref_key_mms_max_size",
        "csc_pref_key_mms_creation_mode",
        "csc_pref_key_mms_max_recipient",
        "csc_pref_key_mms_auto_retrieval",  //MmsReceiving.Home
        "csc_pref_key_mms_retrieval_during_roaming",    // MmsReceiving.Roaming
        "csc_pref_key_mms_slide_max_count",
        "csc_pref_key_msgtone_repeat_interval",
        "csc_pref_key_enable_notifications",
        "csc_pref_key_ringtone",
        "garbage",
        "garbage",  //Main.Sound.MsgToneAlertType
        "garbage",
        "garbage",
        "garbage",
        "csc_pref_key_enable_priority_senders",
        "csc_pref_manage_access_authority"
    };

    /**
     * Extra names that hold the type tag (STRING, INT, BOOLEAN or STRINGARRAY) for the value at
     * the same index. updateOmc reads this tag first and copies a value only when its tag is
     * present, so a value put without its tag never reaches the provider.
     */
    static final String KEY_PRFS_TYPE[] = {
        "type_key_enable_push_message",
        "type_key_service_loading_action",
        "type_key_sms_delivery_reports",
        "type_key_threshold",
        "type_key_threshold_Type",
        "type_key_max_recipient",
        "type_key_sms_input_mode",
        "type_key_sms_email_gateway",
        "type_key_cb_settings_activation",
        "type_key_cb_settings_channel",
        "type_key_sms_text_template",
        "type_key_auto_delete",
        "type_key_split_view",
        "type_key_font_size_by_volume_key",
        "type_key_max_sms_messages_per_thread",
        "type_key_max_mms_messages_per_thread",
        "type_key_enable_preview_message",
        "type_key_mms_image_resize_resolution",
        "type_key_mms_delivery_reports",
        "type_key_mms_read_reports",
        "type_key_mms_expiry",
        "type_key_mms_max_size",
        "type_key_mms_creation_mode",
        "type_key_mms_max_recipient",
        "type_key_mms_auto_retrieval",
        "type_key_mms_retrieval_during_roaming",
        "type_key_mms_slide_max_count",
        "type_key_msgtone_repeat_interval",
        "type_key_enable_notifications",
        "type_key_ringtone",
        "garbage",
        "garbage",
        "garbage",
        "garbage",
        "garbage",
        "type_key_enable_priority_senders",
        "type_key_manage_access_authority"
    };

    /**
     * Preference names as the listall query returns them in column 0. compare matches each row's
     * name against these entries to pick a comparison rule, while still taking the XML path from
     * KEY_CSC at the row's position.
     */
    static final String USER_KEY_PRFS[] = {
        "pref_key_enable_push_message",
        "pref_key_service_loading_action",
        "pref_key_sms_delivery_reports",
        "pref_key_threshold",
        "pref_key_threshold_type",
        "pref_key_max_recipient",
        "pref_key_sms_input_mode",
        "pref_key_sms_email_gateway",
        "pref_key_cb_settings_activation",
        "pref_key_cb_settings_channel",
        "pref_key_sms_text_template",
        "pref_key_auto_delete",
        "pref_key_split_view",
        "pref_key_font_size_by_volume_key_enable",      //FontSizeByVolumeKey
        "MaxSmsMessagesPerThread",
        "MaxMmsMessagesPerThread",
        "pref_key_enable_preview_message",
        "pref_key_mms_image_resize_resolution",
        "pref_key_mms_delivery_reports",
        "pref_key_mms_read_reports",
        "pref_key_mms_expiry",
        "pref_key_mms_max_size",
        "pref_key_mms_creation_mode",
        "pref_key_mms_max_recipient",
        "pref_key_mms_auto_retrieval",
        "pref_key_mms_retrieval_during_roaming",
        "pref_key_mms_slide_max_count",
        "pref_key_msgtone_repeat_interval",
        "pref_key_enable_notifications",
        "pref_key_ringtone",
        "pref_key_vibrateWhen_checkbox",
        "pref_key_mms_change_over_alarm",
        "pref_key_mms_group_mms",
        "pref_key_enable_statusbar_preview_message",
        "pref_key_urllink_option_enable",
        "pref_key_priority_sender",
        "pref_manage_access_authority"
    }; //key list string

    /**
     * Its application context supplies the ContentResolver for updateOmc and compare, and it sends
     * the update broadcast.
     */
    private Context ct ;

    /**
     * Only stores the context; nothing is read from the customer file until a method is called.
     */
    public CscSmsMms(Context context) {
        ct = context;
    }
    /**
     * Builds the intent with getUpdateIntent and copies each tagged extra into one ContentValues,
     * with the type tag under the KEY_PRFS_TYPE name and the value under the KEY_PRFS name, then
     * sends a single update to the omc_update URI. An exception thrown while parsing inside
     * getUpdateIntent is not caught here and leaves this method.
     */
    public boolean updateOmc()
    {
        Log.d("Csc/CscSmsMms","CscSmsMms updateOmc()");
        String type;
        Intent intent = getUpdateIntent();

        Uri omc_update_url = Uri.parse("content://com.android.mms.csc.PreferenceProvider/omc_update");
        ContentResolver resolver = ct.getApplicationContext().getContentResolver();
        // Starts empty and gains two entries, tag and value, for each setting getUpdateIntent put
        // on the intent.
        ContentValues cv = new ContentValues();
        String stringArrayValue[];

        // Walks every index, including ones getUpdateIntent never fills; for those the tag extra
        // is null and the index is skipped.
        for(int i=0; i < KEY_PRFS.length; i++) {
            type = intent.getStringExtra(KEY_PRFS_TYPE[i]);
            if(type != null) {
                String stringValue;
                // A STRING tag whose value extra is null adds neither the tag nor the value.
                if ("STRING".equals(type)) {
                    stringValue = intent.getStringExtra(KEY_PRFS[i]);
                    Log.d("Csc/CscSmsMms","type="+ type +" key="+ KEY_PRFS[i]+" stringValue="+ stringValue);
                    if(stringValue != null) {
                        cv.put(KEY_PRFS_TYPE[i], "STRING");
                        cv.put(KEY_PRFS[i], stringValue);
                    }
                } else if ("INT".equals(type)) {
                    // The 0 default applies only when no int extra exists under this name; the tag
                    // and a value are then written even so.
                    int intValue = intent.getIntExtra(KEY_PRFS[i], 0);
                    Log.d("Csc/CscSmsMms","mType="+ type +" key="+ KEY_PRFS[i]+" intValue="+ intValue);
                    cv.put(KEY_PRFS_TYPE[i], "INT");
                    cv.put(KEY_PRFS[i], intValue);
                } else if ("BOOLEAN".equals(type)) {
                    // As with INT, a missing boolean extra is written as false together with its
                    // tag.
                    boolean booleanValue = intent.getBooleanExtra(KEY_PRFS[i], false);
                    Log.d("Csc/CscSmsMms","mType="+ type +" key="+ KEY_PRFS[i]+" booleanValue="+ booleanValue);
                    cv.put(KEY_PRFS_TYPE[i], "BOOLEAN");
                    cv.put(KEY_PRFS[i], booleanValue);
                } else if ("STRINGARRAY".equals(type)) {
                    stringArrayValue = intent.getStringArrayExtra(KEY_PRFS[i]);
                    // Arrays are flattened into one string with ';' after each element, e.g.
                    // {"Hi","Bye"} becomes "Hi;Bye;"; compare removes the ';' characters again
                    // before checking the template.
                    StringBuilder CSCTemplate = new StringBuilder();
                    if(stringArrayValue != null) {
                        Log.d("Csc/CscSmsMms","type="+ type +" key="+ KEY_PRFS[i]+" stringArrayValue length="+ stringArrayValue.length);
                        for (int k = 0; k < stringArrayValue.length; k++) {
                            CSCTemplate.append(stringArrayValue[k]);
                            CSCTemplate.append(';');
                        }
                        cv.put(KEY_PRFS_TYPE[i], "STRINGARRAY");
                        cv.put(KEY_PRFS[i], CSCTemplate.toString());
                    }
                }
            }

        }
        try {
            // One update for all collected settings with no selection; a provider error is logged
            // and otherwise ignored.
            resolver.update(omc_update_url , cv, null, null);
        } catch (Exception e) {
            Log.e("Csc/CscSmsMms","Fail to omc update query..", e);
        }
        Log.d("Csc/CscSmsMms","updateOmc() end");
        // Returns true even when the update above failed, so callers cannot learn the outcome from
        // the return value.
        return true;
    }
    /**
     * Broadcasts the intent built from the customer file, the same as customerUpdate.
     */
    public void update()
    {
        customerUpdate();
    }

    public void customerUpdate() {
        // Sends the intent even when it carries no extras because the customer file had none of
        // the settings.
        ct.sendBroadcast(getUpdateIntent());
    }
    /**
     * Reads each setting from the customer XML, checks or converts it, and puts it on the intent
     * as two extras: the type tag under KEY_PRFS_TYPE[i] and the value under KEY_PRFS[i]. A
     * setting that is absent, or that its helper rejects, adds neither extra. Numeric settings go
     * through Integer.parseInt with no catch, so a non-numeric value ends the method with
     * NumberFormatException. Index 4 is never read here.
     */
    public Intent getUpdateIntent() {
        String valueStr;
        boolean boolValue;
        String valueStrArray[];
        // Built on every call, so each call re-reads the customer configuration from the path
        // CscParser reports.
        CscParser parser = new CscParser(CscParser.getCustomerPath());
        // update broadcasts this intent, so the action string is what a receiver must register
        // for.
        Intent intent = new Intent("com.android.mms.transaction.CscReceiver");

        // Settings.Messages.PushMsg.RecOption
        valueStr = parser.get(KEY_CSC[0]);
        if(valueStr != null) {
            // Words outside the known on and off lists map to false; see getBooleanFromString.
            boolValue = getBooleanFromString(valueStr);
            intent.putExtra(KEY_PRFS_TYPE[0], "BOOLEAN").putExtra(KEY_PRFS[0], boolValue);
        }
        // Settings.Messages.PushMsg.PushLoading
        valueStr = parser.get(KEY_CSC[1]);
        // Only always, prompt and never survive, rewritten to the capitalized form that compare
        // expects; anything else becomes null and is left off the intent.
        valueStr = getStringPushLoading(valueStr);

        if (valueStr != null) {
            intent.putExtra(KEY_PRFS_TYPE[1], "STRING").putExtra(KEY_PRFS[1], valueStr);
        }

        // Settings.Messages.SMS.DeliveryReport
        valueStr = parser.get(KEY_CSC[2]);
        if (valueStr != null) {
            boolValue = getBooleanFromString(valueStr);
            intent.putExtra(KEY_PRFS_TYPE[2], "BOOLEAN").putExtra(KEY_PRFS[2], boolValue);
        }

        // Settings.Messages.SMS.MsgTypeThreshold.ThresholdValue
        valueStr = parser.get(KEY_CSC[3]);
        if (valueStr != null) {
            // Stored one higher than the XML value, e.g. "3" becomes 4; compare subtracts 1 from
            // the stored value before checking.
            intent.putExtra(KEY_PRFS_TYPE[3], "INT").putExtra(KEY_PRFS[3], Integer.parseInt(valueStr) + 1);
        }

        // Settings.Messages.SMS.MaxRecipient
        valueStr = parser.get(KEY_CSC[5]);
        if (valueStr != null) {
            intent.putExtra(KEY_PRFS_TYPE[5], "INT").putExtra(KEY_PRFS[5], Integer.parseInt(valueStr));
        }

        // Settings.Messages.SMS.CharSupport
        valueStr = parser.get(KEY_CSC[6]);
        valueStr = getStringcharSupport(valueStr); // gsmalpha : automatic : unicode
        // Unrecognised CharSupport words became null above, so the setting is left off the intent.
        if (valueStr != null) {
            intent.putExtra(KEY_PRFS_TYPE[6], "STRING").putExtra(KEY_PRFS[6], valueStr);
        }

        // Settings.Messages.SMS.EmailGateway
        valueStr = parser.get(KEY_CSC[7]);
        if (valueStr != null) {
            intent.putExtra(KEY_PRFS_TYPE[7], "STRING").putExtra(KEY_PRFS[7], valueStr);
        }
// CellBroadcast
        // Settings.Messages.SMS.CellBroadcast
        valueStr = parser.get(KEY_CSC[8]);
        if (valueStr != null){
            boolValue = getBooleanFromString(valueStr);
            intent.putExtra(KEY_PRFS_TYPE[8], "BOOLEAN").putExtra(KEY_PRFS[8], boolValue);
        }
        // Settings.Messages.SMS.CellBroadcastChannel
        valueStr = getTagListsToString(parser, "Settings.Messages.SMS", "CellBroadcastChannel");
        if (valueStr != null){
            // Spaces are removed, e.g. "50, 60" becomes "50,60"; compare strips them the same way
            // before checking.
            valueStr = valueStr.replaceAll(" ","");
            intent.putExtra(KEY_PRFS_TYPE[9], "STRING").putExtra(KEY_PRFS[9], valueStr);
        }
        // Settings.Messages.SMS.TextTemplate
        valueStrArray = getTagListsToArray(parser, "Settings.Messages.SMS", "TextTemplate");
        if (valueStrArray != null){
            intent.putExtra(KEY_PRFS_TYPE[10], "STRINGARRAY").putExtra(KEY_PRFS[10], valueStrArray);
        }
        // Settings.Messages.SMS.DeleteOldMessage
        valueStr = parser.get(KEY_CSC[11]);
        if (valueStr != null) {
            boolValue = getBooleanFromString(valueStr);
            intent.putExtra(KEY_PRFS_TYPE[11], "BOOLEAN").putExtra(KEY_PRFS[11], boolValue);
        }

        // Settings.Messages.SMS.MsgSplitView
        valueStr = parser.get(KEY_CSC[12]);
        if (valueStr != null) {
            boolValue = getBooleanFromString(valueStr);
            intent.putExtra(KEY_PRFS_TYPE[12], "BOOLEAN").putExtra(KEY_PRFS[12], boolValue);
        }

        // Settings.Messages.SMS.FontSizeByVolumeKey
        valueStr = parser.get(KEY_CSC[13]);
        if (valueStr != null) {
            boolValue = getBooleanFromString(valueStr);
            intent.putExtra(KEY_PRFS_TYPE[13], "BOOLEAN").putExtra(KEY_PRFS[13], boolValue);
        }

        // Settings.Messages.SMS.DeleteOldMessageCntSms
        valueStr = parser.get(KEY_CSC[14]);
        if (valueStr != null) {
            // A missing limit is simply left off; a non-numeric one throws out of this method.
            intent.putExtra(KEY_PRFS_TYPE[14], "INT").putExtra(KEY_PRFS[14], Integer.parseInt(valueStr));
        }
        // Settings.Messages.SMS.DeleteOldMessageCntMms
        valueStr = parser.get(KEY_CSC[15]);
        if (valueStr != null) {
            intent.putExtra(KEY_PRFS_TYPE[15], "INT").putExtra(KEY_PRFS[15], Integer.parseInt(valueStr));
        }
        // Settings.Messages.SMS.PreviewMessage
        valueStr = parser.get(KEY_CSC[16]);
        if (valueStr != null) {
            boolValue = getBooleanFromString(valueStr);
            intent.putExtra(KEY_PRFS_TYPE[16], "BOOLEAN").putExtra(KEY_PRFS[16], boolValue);
        }
        // Settings.Messages.MMS.MmsSending.ImageResizeResolution
        valueStr = getStringMaxImageResolution(parser.get(KEY_CSC[17]));
        if (valueStr != null) {
            intent.putExtra(KEY_PRFS_TYPE[17], "STRING").putExtra(KEY_PRFS[17], valueStr);
        }

        // Settings.Messages.MMS.MmsSending.ReqDeliveryRep
        valueStr = parser.get(KEY_CSC[18]);
        if (valueStr != null) {
            boolValue = getBooleanFromString(valueStr);
            intent.putExtra(KEY_PRFS_TYPE[18], "BOOLEAN").putExtra(KEY_PRFS[18],boolValue);
        }

        // Settings.Messages.MMS.MmsSending.ReqReadRep
        valueStr = parser.get(KEY_CSC[19]);
        if (valueStr != null) {
            boolValue = getBooleanFromString(valueStr);
            intent.putExtra(KEY_PRFS_TYPE[19], "BOOLEAN").putExtra(KEY_PRFS[19], boolValue);
        }

        // Settings.Messages.MMS.MmsSending.Expiry
        valueStr = getStringMmsExpire(parser.get(KEY_CSC[20]));
        if (valueStr != null) {
            intent.putExtra(KEY_PRFS_TYPE[20], "STRING").putExtra(KEY_PRFS[20], valueStr);
        }

        // Settings.Messages.MMS.MmsSending.MessageSize
        valueStr = getStringMessageSize(parser.get(KEY_CSC[21]));
        if (valueStr != null) {
            intent.putExtra(KEY_PRFS_TYPE[21], "STRING").putExtra(KEY_PRFS[21], valueStr);
        }

        // Settings.Messages.MMS.MmsSending.CreationMode
        valueStr = getStringCreationMode(parser.get(KEY_CSC[22]));
        if (valueStr != null) {
            intent.putExtra(KEY_PRFS_TYPE[22], "STRING").putExtra(KEY_PRFS[22], valueStr);
        }

        // Settings.Messages.MMS.MmsSending.MaxRecipientMMS
        valueStr = parser.get(KEY_CSC[23]);
        if (valueStr != null) {
            intent.putExtra(KEY_PRFS_TYPE[23], "INT").putExtra(KEY_PRFS[23], Integer.parseInt(valueStr));
        }

        // Settings.Messages.MMS.MmsReceiving.Home
        valueStr = parser.get(KEY_CSC[24]);
        if (valueStr != null){
            boolValue = getBooleanFromString(valueStr);
            intent.putExtra(KEY_PRFS_TYPE[24], "BOOLEAN").putExtra(KEY_PRFS[24],  boolValue);
        }
        // Settings.Messages.MMS.MmsReceiving.Roaming
        valueStr = parser.get(KEY_CSC[25]);
        if (valueStr != null){
            boolValue = getBooleanFromString(valueStr);
            intent.putExtra(KEY_PRFS_TYPE[25], "BOOLEAN").putExtra(KEY_PRFS[25],  boolValue);
        }
        // Settings.Messages.MMS.SlideMaxCount
        valueStr = parser.get(KEY_CSC[26]);
        if (valueStr != null) {
            intent.putExtra(KEY_PRFS_TYPE[26], "INT").putExtra(KEY_PRFS[26], Integer.parseInt(valueStr));
        }
        // Settings.Main.Sound.MsgToneRepeatInterval
        valueStr = getStringMsgNotiAlertInterval(parser.get(KEY_CSC[27]));
        if (valueStr != null) {
            intent.putExtra(KEY_PRFS_TYPE[27], "STRING").putExtra(KEY_PRFS[27], valueStr);
        }
        // Settings.Main.Sound.MessageTone
        valueStr = getMsgTone(parser);
        if (valueStr != null) {
            // Finding a tone also puts the flag at index 28, always true; no XML value decides it.
            intent.putExtra(KEY_PRFS_TYPE[28], "BOOLEAN").putExtra(KEY_PRFS[28], true);
            intent.putExtra(KEY_PRFS_TYPE[29], "STRING").putExtra(KEY_PRFS[29], valueStr);
        }
        // Indices 30 to 36 are read as booleans and put under the extra names at the same index,
        // so the vib, vibmelody, melody and mute words of getBooleanFromString apply to the alert
        // type at index 30.
        valueStr = parser.get(KEY_CSC[30]);
        if (valueStr != null){
            boolValue = getBooleanFromString(valueStr);
            intent.putExtra(KEY_PRFS_TYPE[30], "BOOLEAN").putExtra(KEY_PRFS[30],  boolValue);
        }
        valueStr = parser.get(KEY_CSC[31]);
        if (valueStr != null){
            boolValue = getBooleanFromString(valueStr);
            intent.putExtra(KEY_PRFS_TYPE[31], "BOOLEAN").putExtra(KEY_PRFS[31],  boolValue);
        }
        valueStr = parser.get(KEY_CSC[32]);
        if (valueStr != null){
            boolValue = getBooleanFromString(valueStr);
            intent.putExtra(KEY_PRFS_TYPE[32], "BOOLEAN").putExtra(KEY_PRFS[32],  boolValue);
        }
        valueStr = parser.get(KEY_CSC[33]);
        if (valueStr != null){
            boolValue = getBooleanFromString(valueStr);
            intent.putExtra(KEY_PRFS_TYPE[33], "BOOLEAN").putExtra(KEY_PRFS[33],  boolValue);
        }
        valueStr = parser.get(KEY_CSC[34]);
        if (valueStr != null){
            boolValue = getBooleanFromString(valueStr);
            intent.putExtra(KEY_PRFS_TYPE[34], "BOOLEAN").putExtra(KEY_PRFS[34],  boolValue);
        }
        valueStr = parser.get(KEY_CSC[35]);
        if (valueStr != null){
            boolValue = getBooleanFromString(valueStr);
            intent.putExtra(KEY_PRFS_TYPE[35], "BOOLEAN").putExtra(KEY_PRFS[35],  boolValue);
        }
        valueStr = parser.get(KEY_CSC[36]);
        if (valueStr != null){
            boolValue = getBooleanFromString(valueStr);
            intent.putExtra(KEY_PRFS_TYPE[36], "BOOLEAN").putExtra(KEY_PRFS[36],  boolValue);
        }
        // Returns the intent even when none of the settings were found.
        return intent;
    }

    /**
     * Checks that the provider's stored preferences agree with the customer file. Each listall row
     * gives a name in column 0 and a value in column 1; the row's position i selects KEY_CSC[i]
     * for the XML value, while the name picks the rule. The first mismatch is logged as a fail and
     * returned as "SmsMms_" + path + "_" + value; "NOERROR" means every row passed or was skipped.
     * Any exception, such as a null cursor or a row position past the end of KEY_CSC, returns
     * "SmsMms_NOCSC_SmsMms".
     */
    public String compare() {
        Cursor cursor = null;
        int xml_int;
        int user_key_int;
        boolean xml_boolean;
        boolean user_key_boolean;
        String valueStr;
        String valueStrArray [];
        String user_key_str;
        String user_key_name;

        try {
            CscParser parser = new CscParser(CscParser.getCustomerPath());
            Uri MSG_PREFERENCE = Uri.parse("content://com.android.mms.csc.PreferenceProvider/listall");
            cursor = ct.getApplicationContext().getContentResolver().query(MSG_PREFERENCE, null, null, null, null);
            // An empty result runs no checks and still returns NOERROR.
            if( cursor.getCount() > 0) {
                cursor.moveToFirst();
                for(int i = 0; i < cursor.getCount(); i++){
                    // Row i is matched against KEY_CSC[i], so the provider must list rows in
                    // KEY_CSC order for the right XML value to be used.
                    valueStr = parser.get(KEY_CSC[i]);
                    user_key_name = cursor.getString(0);

                    // Rows with no XML value or no name are neither passed nor failed; moving the
                    // cursor before continue keeps the cursor position in step with i.
                    if(valueStr == null || user_key_name == null) {
                        cursor.moveToNext();
                        continue;
                    }

                    // The XML holds lowercase words while the provider stores the capitalized
                    // forms written by getStringPushLoading; a stored "default" fails for each of
                    // the three words. An XML value outside the three words is logged as a pass
                    // without any check.
                    if(user_key_name.equals(USER_KEY_PRFS[1])) {    // pref_key_service_loading_action
                        user_key_str = cursor.getString(1);
                        if(valueStr != null) {
                            if (valueStr.equals("always")){
                                if (user_key_str.equals("default") || !user_key_str.equals("Always")){
                                    CscVerifierLog.fail(KEY_CSC[1], valueStr,"user_" + user_key_str);
                                    CscCompareResetverifyLog.addFailLogLine("CscSmsMms : " + KEY_CSC[1] + "_" + valueStr);
                                    return "SmsMms_" + KEY_CSC[1] + "_" + valueStr;
                                }
                            } else if (valueStr.equals("prompt")){
                                if (user_key_str.equals("default") || !user_key_str.equals("Prompt")){
                                    CscVerifierLog.fail(KEY_CSC[1], valueStr,"user_" + user_key_str);
                                    CscCompareResetverifyLog.addFailLogLine("CscSmsMms : " + KEY_CSC[1] + "_" + valueStr);
                                    return "SmsMms_" + KEY_CSC[1] + "_" + valueStr;
                                }
                            } else if (valueStr.equals("never")){
                                if (user_key_str.equals("default") || !user_key_str.equals("Never")){
                                    CscVerifierLog.fail(KEY_CSC[1], valueStr,"user_" + user_key_str);
                                    CscCompareResetverifyLog.addFailLogLine("CscSmsMms : " + KEY_CSC[1] + "_" + valueStr);
                                    return "SmsMms_" + KEY_CSC[1] + "_" + valueStr;
                                }
                            }
                            CscVerifierLog.pass(KEY_CSC[1], valueStr);
                        }
                    } else if (user_key_name.equals(USER_KEY_PRFS[6])){   //pref_key_sms_input_mode
                        user_key_str = cursor.getString(1);
                        if(valueStr != null) {
                            if (valueStr.equals("gsmalpha")){
                                if (user_key_str.equals("default") || !user_key_str.equals("GSM alphabet")){
                                    CscVerifierLog.fail(KEY_CSC[6], valueStr,"user_" + user_key_str);
                                    CscCompareResetverifyLog.addFailLogLine("CscSmsMms : " + KEY_CSC[6] + "_" + valueStr);
                                    return "SmsMms_" + KEY_CSC[6] + "_" + valueStr;
                                }
                            } else if (valueStr.equals("automatic")){
                                if (user_key_str.equals("default") || !user_key_str.equals("Automatic")){
                                    CscVerifierLog.fail(KEY_CSC[6], valueStr,"user_" + user_key_str);
                                    CscCompareResetverifyLog.addFailLogLine("CscSmsMms : " + KEY_CSC[6] + "_" + valueStr);
                                    return "SmsMms_" + KEY_CSC[6] + "_" + valueStr;
                                }
                            } else if (valueStr.equals("unicode")){
                                if (user_key_str.equals("default") || !user_key_str.equals("Unicode")){
                                    CscVerifierLog.fail(KEY_CSC[6], valueStr,"user_" + user_key_str);
                                    CscCompareResetverifyLog.addFailLogLine("CscSmsMms : " + KEY_CSC[6] + "_" + valueStr);
                                    return "SmsMms_" + KEY_CSC[6] + "_" + valueStr;
                                }
                            }
                            CscVerifierLog.pass(KEY_CSC[6], valueStr);
                        }
                    } else if (user_key_name.equals(USER_KEY_PRFS[7])) {  //pref_key_sms_email_gateway
                        user_key_str = cursor.getString(1);
                        if(valueStr != null) {
                            if (user_key_str.equals("default") || !valueStr.equals(user_key_str)) {
                                CscVerifierLog.fail(KEY_CSC[7], valueStr, "user_" + user_key_str);
                                CscCompareResetverifyLog.addFailLogLine("CscSmsMms : " + KEY_CSC[7] + "_" + valueStr);
                                return "SmsMms_" + KEY_CSC[7] + "_" + valueStr;
                            }
                            CscVerifierLog.pass(KEY_CSC[7], valueStr);
                        }
                    } else if (user_key_name.equals(USER_KEY_PRFS[9])) {  //  pref_key_cb_settings_channel
                        // Recomputes the joined channel list, because update sent the result of
                        // getTagListsToString rather than the single value parser.get returns for
                        // this path.
                        valueStr = getTagListsToString(parser, "Settings.Messages.SMS", "CellBroadcastChannel");
                        user_key_str = cursor.getString(1);
                        if(valueStr != null)  {
                            // as the update sets it
                            valueStr = valueStr.replaceAll(" ","");
                            if (user_key_str.equals("default") || !valueStr.equals(user_key_str)){
                                CscVerifierLog.fail(KEY_CSC[9], valueStr, "user_" + user_key_str);
                                CscCompareResetverifyLog.addFailLogLine("CscSmsMms : " + KEY_CSC[9] + "_" + valueStr);
                                return "SmsMms_" + KEY_CSC[9] + "_" + valueStr;
                            }
                            CscVerifierLog.pass(KEY_CSC[9], valueStr);
                        }
                    } else if (user_key_name.equals(USER_KEY_PRFS[17])) {  //pref_key_mms_image_resize_resolution
                        // Re-checked as in getUpdateIntent; an unlisted XML value gives null, and
                        // the row is then neither passed nor failed. The expiry, size and
                        // repeat-interval branches below follow the same pattern.
                        valueStr = getStringMaxImageResolution(parser.get(KEY_CSC[17]));
                        user_key_str = cursor.getString(1);
                        if(valueStr != null) {
                            if (user_key_str.equals("default") || !valueStr.equals(user_key_str)) {
                                CscVerifierLog.fail(KEY_CSC[17], valueStr, "user_" + user_key_str);
                                CscCompareResetverifyLog.addFailLogLine("CscSmsMms : " + KEY_CSC[17] + "_" + valueStr);
                                return "SmsMms_" + KEY_CSC[17] + "_" + valueStr;
                            }
                            CscVerifierLog.pass(KEY_CSC[17], valueStr);
                        }
                    } else if (user_key_name.equals(USER_KEY_PRFS[20])) { //pref_key_mms_expiry
                        valueStr = getStringMmsExpire(parser.get(KEY_CSC[20]));
                        user_key_str = cursor.getString(1);
                        if(valueStr != null) {
                            if (user_key_str.equals("default") || !valueStr.equals(user_key_str)) {
                                CscVerifierLog.fail(KEY_CSC[20], valueStr, "user_" + user_key_str);
                                CscCompareResetverifyLog.addFailLogLine("CscSmsMms : " + KEY_CSC[20] + "_" + valueStr);
                                return "SmsMms_" + KEY_CSC[20] + "_" + valueStr;
                            }
                            CscVerifierLog.pass(KEY_CSC[20], valueStr);
                        }
                    } else if (user_key_name.equals(USER_KEY_PRFS[21])) { // pref_key_mms_max_size
                        valueStr = getStringMessageSize(parser.get(KEY_CSC[21]));
                        user_key_str = cursor.getString(1);
                        if(valueStr != null) {
                            if (user_key_str.equals("default") || !valueStr.equals(user_key_str)) {
                                CscVerifierLog.fail(KEY_CSC[21], valueStr, "user_" + user_key_str);
                                CscCompareResetverifyLog.addFailLogLine("CscSmsMms : " + KEY_CSC[21] + "_" + valueStr);
                                return "SmsMms_" + KEY_CSC[21] + "_" + valueStr;
                            }
                            CscVerifierLog.pass(KEY_CSC[21], valueStr);
                        }
                    } else if (user_key_name.equals(USER_KEY_PRFS[22])) {  //pref_key_mms_creation_mode
                        user_key_str = cursor.getString(1);
                        if(valueStr != null) {
                            // Unlike push loading and input mode, these words are stored
                            // unchanged, so XML and stored values must be identical; an XML value
                            // outside the three words passes unchecked.
                            if (valueStr.equals("restricted")){
                                if (user_key_str.equals("default") || !user_key_str.equals("restricted")){
                                    CscVerifierLog.fail(KEY_CSC[22], valueStr,"user_" + user_key_str);
                                    CscCompareResetverifyLog.addFailLogLine("CscSmsMms : " + KEY_CSC[22] + "_" + valueStr);
                                    return "SmsMms_" + KEY_CSC[22] + "_" + valueStr;
                                }
                            } else if (valueStr.equals("warning")){
                                if (user_key_str.equals("default") || !user_key_str.equals("warning")){
                                    CscVerifierLog.fail(KEY_CSC[22], valueStr,"user_" + user_key_str);
                                    CscCompareResetverifyLog.addFailLogLine("CscSmsMms : " + KEY_CSC[22] + "_" + valueStr);
                                    return "SmsMms_" + KEY_CSC[22] + "_" + valueStr;
                                }
                            } else if (valueStr.equals("free")){
                                if (user_key_str.equals("default") || !user_key_str.equals("free")){
                                    CscVerifierLog.fail(KEY_CSC[22], valueStr,"user_" + user_key_str);
                                    CscCompareResetverifyLog.addFailLogLine("CscSmsMms : " + KEY_CSC[22] + "_" + valueStr);
                                    return "SmsMms_" + KEY_CSC[22] + "_" + valueStr;
                                }
                            }
                            CscVerifierLog.pass(KEY_CSC[22], valueStr);
                        }
                    } else if (user_key_name.equals(USER_KEY_PRFS[27])) {  //pref_key_msgtone_repeat_interval
                        valueStr = getStringMsgNotiAlertInterval(parser.get(KEY_CSC[27]));
                        user_key_str = cursor.getString(1);
                        if(valueStr != null) {
                            if (user_key_str.equals("default") || !valueStr.equals(user_key_str)) {
                                CscVerifierLog.fail(KEY_CSC[27], valueStr, "user_" + user_key_str);
                                CscCompareResetverifyLog.addFailLogLine("CscSmsMms : " + KEY_CSC[27] + "_" + valueStr);
                                return "SmsMms_" + KEY_CSC[27] + "_" + valueStr;
                            }
                            CscVerifierLog.pass(KEY_CSC[27], valueStr);
                        }
                    } else if (user_key_name.equals(USER_KEY_PRFS[10])) {   //    pref_key_sms_text_template
                        // Rebuilds the template list from the tags and concatenates it with no
                        // separator, while the stored value loses its ';' characters, e.g. stored
                        // "Hi;Bye;" and tags Hi and Bye both give "HiBye".
                        valueStrArray = getTagListsToArray(parser, "Settings.Messages.SMS", "TextTemplate");
                        user_key_str = cursor.getString(1);

                        user_key_str = user_key_str.replaceAll(";","");
                        StringBuilder CscTemplate = new StringBuilder();
                        Log.i("message template", "user_key_str : " + user_key_str);
                        Log.i("message template(1)", "valueStrArray : " + valueStrArray);
                        if(valueStrArray != null) {
                            for (int k = 0; k < valueStrArray.length; k++) {
                                CscTemplate.append(valueStrArray[k]);
                            }
                        }
                        valueStr = CscTemplate.toString();
                        Log.i("message template(1)", "valueStr : " + valueStr);
                        if(valueStr != null) {
                            Log.i("message template(1)", "valueStr != null");
                            if (user_key_str.equals("default") || !valueStr.equals(user_key_str)){
                                Log.i("message template(1)", "not user_key_str.equals");
                                CscVerifierLog.fail(KEY_CSC[10], valueStr, "user_" + user_key_str);
                                CscCompareResetverifyLog.addFailLogLine("CscSmsMms : " + KEY_CSC[10] + "_" + valueStr);
                                Log.i("message template", "return : " + KEY_CSC[10] + "_" + valueStr);
                                return "SmsMms_" + KEY_CSC[10] + "_" + valueStr;
                            }
                            CscVerifierLog.pass(KEY_CSC[10], valueStr);
                        }
                    } else if (user_key_name.equals(USER_KEY_PRFS[3])) {  //pref_key_threshold
                        // Undoes the +1 from getUpdateIntent, e.g. stored 4 compares equal to XML
                        // "3".
                        xml_int = getIntFromString(valueStr);
                        user_key_int = cursor.getInt(1)- 1;
                        if(xml_int != user_key_int) {
                            CscVerifierLog.fail(KEY_CSC[i], valueStr,"user_" + user_key_int);
                            CscCompareResetverifyLog.addFailLogLine("CscSmsMms : " + KEY_CSC[i] + "_" + valueStr);
                            return "SmsMms_" + KEY_CSC[i] + "_" + valueStr;
                        }
                        CscVerifierLog.pass(KEY_CSC[i], valueStr);
                    } else if (user_key_name.equals(USER_KEY_PRFS[5]) || user_key_name.equals(USER_KEY_PRFS[23]) || user_key_name.equals(USER_KEY_PRFS[26])) { // pref_key_mms_max_recipient
                        xml_int = getIntFromString(valueStr);
                        user_key_int = cursor.getInt(1);
                        if(xml_int != user_key_int) {
                            CscVerifierLog.fail(KEY_CSC[i], valueStr,"user_" + user_key_int);
                            CscCompareResetverifyLog.addFailLogLine("CscSmsMms : " + KEY_CSC[i] + "_" + valueStr);
                            return "SmsMms_" + KEY_CSC[i] + "_" + valueStr;
                        }
                        CscVerifierLog.pass(KEY_CSC[i], valueStr);
                    } else if (user_key_name.equals(USER_KEY_PRFS[4]) || user_key_name.equals(USER_KEY_PRFS[28]) || user_key_name.equals(USER_KEY_PRFS[29])) {       //pref_key_threshold_type
                        // not compared
                    } else {
                        // Every remaining setting is compared as a boolean, with both sides
                        // converted by getBooleanFromString, so an unrecognised word on either
                        // side counts as false.
                        xml_boolean = getBooleanFromString(valueStr);
                        user_key_str = cursor.getString(1);
                        user_key_boolean = getBooleanFromString(user_key_str);
                        if(xml_boolean != user_key_boolean) {
                            CscVerifierLog.fail(KEY_CSC[i], valueStr,"user_" + user_key_boolean);
                            CscCompareResetverifyLog.addFailLogLine("CscSmsMms : " + KEY_CSC[i] + "_" + valueStr);
                            return "SmsMms_" + KEY_CSC[i] + "_" + valueStr;
                        }
                        CscVerifierLog.pass(KEY_CSC[i], valueStr);
                    }
                    // Advances only after a pass or skip, since every failing branch has already
                    // returned.
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            // Pass entries logged before the exception stay recorded; only this marker line is
            // added to the fail log.
            CscCompareResetverifyLog.addFailLogLine("CscSmsMms : NOCSC");
            return "SmsMms_NOCSC_SmsMms";
        } finally {
            // Runs on every exit, including the early returns for a mismatch and the exception
            // path.
            if (cursor != null) {
                cursor.close();
            }
        }
        return "NOERROR";
    }

    /**
     * Adds these customer paths to the caller's set; paths already present are ignored by the Set,
     * and nothing is removed.
     */
    public void addUnusedItem(Set<String> unusedItem)
    {
        unusedItem.add("Settings.Messages.MMS.MMSVersion");
        unusedItem.add("Settings.Messages.SMS.MsgTypeThreshold.ThresholdType");
        unusedItem.add("Settings.Sound.MessageTone.FileType");
        unusedItem.add("Settings.sound.MessageTone.FileType");
        unusedItem.add("Settings.Messages.Sound.MessageTone.FileType");
        unusedItem.add("Main.Sound.MsgToneAlertType");
        unusedItem.add("Settings.Messages.MMS.MmsReceiving.SendReadRep");
        unusedItem.add("Settings.Messages.MMS.MmsReceiving.SendDeliveryRep");
        unusedItem.add("Settings.Messages.MMS.MmsSending.KeepCopy");
        unusedItem.add("Settings.Messages.SMS.KeepCopy");
        unusedItem.add("Settings.Messages.SMS.PageLimit");
        unusedItem.add("Settings.Messages.SMS.Bearer");

    }

    /**
     * Maps the three XML words to the capitalized strings the messaging preference stores, e.g.
     * "prompt" to "Prompt"; null or any other word gives null, which callers treat as not set.
     */
    String getStringPushLoading(String valueStr){
        String userValue = null;
        if(valueStr != null) {
            if(valueStr.equals("always")){
                userValue = "Always";
            } else if(valueStr.equals("prompt")){
                userValue = "Prompt";
            } else if(valueStr.equals("never")) {
                userValue = "Never";
            }
        }
        return userValue;
    }
    /**
     * Maps gsmalpha, automatic and unicode to their display forms, e.g. "unicode" to "Unicode";
     * matching is case-sensitive and anything else, including null, gives null.
     */
    String getStringcharSupport(String valueStr){
        String userValue = null;
        if(valueStr != null) {
            if (valueStr.equals("gsmalpha")) {
                userValue = "GSM alphabet";
            } else if (valueStr.equals("automatic")) {
                userValue = "Automatic";
            } else if (valueStr.equals("unicode")) {
                userValue = "Unicode";
            }
        }
        return userValue;
    }

    /**
     * Returns the text of every tag_NodeList match found under the path_Node node, one element per
     * tag in list order, or null when the base node or the tags are missing, so an empty array is
     * never returned.
     */
    String[] getTagListsToArray(CscParser parser, String path_Node, String tag_NodeList) {
        Node BaseNode;
        Node item;
        String parameter;
        String items[] = null;
        BaseNode = parser.search(path_Node);
        if (BaseNode != null) {
            NodeList ListItems = parser.searchList(BaseNode, tag_NodeList);
            if (ListItems != null && ListItems.getLength() > 0) {
                int nListItem = ListItems.getLength();
                if(nListItem > 0) {
                    items = new String[nListItem];
                    for (int i = 0; i < ListItems.getLength(); i++) {
                        item = ListItems.item(i);
                        parameter = parser.getValue(item);
                        items[i] = parameter;
                    }
                }
            }
        }
        return items;
    }

    // joins the values of all matching tags with commas
    String getTagListsToString(CscParser parser, String path_Node, String tag_NodeList) {
        Node BaseNode;
        Node item;
        String parameter;
        String items = null;
        BaseNode = parser.search(path_Node);
        if (BaseNode != null)
        {
            NodeList ListItems = parser.searchList(BaseNode, tag_NodeList);
            if (ListItems != null && ListItems.getLength() > 0)
            {
                StringBuffer strbuffer = new StringBuffer("");
                for (int i = 0; i < ListItems.getLength(); i++)
                {
                    item = ListItems.item(i);
                    parameter = parser.getValue(item);
                    // The comma goes before every item but the first, so n values give n-1 commas
                    // and no trailing comma.
                    if(i>0)     strbuffer.append(",");
                    strbuffer.append(parameter);
                }
                items = strbuffer.toString();
            }
        }
        return items;
    }

    /**
     * Takes the src attribute of the first MessageTone element under Settings.Sound and keeps only
     * the file name before its first dot, e.g. "a/b/Tone.ogg" gives "Tone". Returns null when
     * Settings.Sound or the tag list is missing.
     */
    String getMsgTone(CscParser parser)
    {
        final String PATH_MESSAGETONE = "Settings.Sound";
        final String TAG_MESSAGETONE = "MessageTone";
        String messageTone = null;
        NodeList customerList = null;
        Node MsgToneNode;
        String src = null;
        MsgToneNode = parser.search(PATH_MESSAGETONE);
        if (MsgToneNode != null) {
            customerList = parser.searchList(MsgToneNode, TAG_MESSAGETONE);
        }
        if(customerList != null){
            src = ((Element) customerList.item(0)).getAttribute("src");
        }

        if(src != null) {
            // file name without directory and extension
            String splitedPath[] = src.split("/");
            // Splits on a literal dot, so a name with several dots keeps only the part before the
            // first one, e.g. "Tone.v2.ogg" gives "Tone".
            String[] fileName = splitedPath[splitedPath.length -1].split("[.]");
            if (fileName.length > 0) {
                messageTone = fileName[0];
            }
        }
        return messageTone;
    }

    /**
     * Returns the value unchanged when it is once, 2m, 5m or 10m and null otherwise; the empty
     * branches keep the accepted words as they are, and null stays null.
     */
    String getStringMsgNotiAlertInterval(String valueStr){
        if(valueStr != null) {
            if (valueStr.equals("once")) {
            } else if (valueStr.equals("2m")) {
            } else if (valueStr.equals("5m")) {
            } else if (valueStr.equals("10m")) {
            } else {
                valueStr = null;
            }
        }
        return valueStr;
    }

    /**
     * Keeps only the listed resolution names, compared case-sensitively, e.g. "VGA" gives null;
     * null stays null.
     */
    String getStringMaxImageResolution(String valueStr){
        if(valueStr != null) {
            if (valueStr.equals("qcif")) {
            } else if (valueStr.equals("qvga")) {
            } else if (valueStr.equals("vga")) {
            } else if (valueStr.equals("wvga")) {
            } else if (valueStr.equals("hd720")) {
            } else if (valueStr.equals("4vga")) {
            } else if (valueStr.equals("uxga")) {
            } else if (valueStr.equals("hd1080")) {
            } else if (valueStr.equals("qxga")) {
            } else if (valueStr.equals("wqxga")) {
            } else if (valueStr.equals("qsxga")) {
            } else if (valueStr.equals("quxga")) {
            } else {
                valueStr = null;
            }
        }
        return valueStr;
    }

    /**
     * Accepts max, 1d, 2d, 1w and 2w unchanged; any other value becomes null, so getUpdateIntent
     * and compare both skip the setting.
     */
    String getStringMmsExpire(String valueStr){
        if(valueStr != null) {
            if (valueStr.equals("max")) {
            } else if (valueStr.equals("1d")) {
            } else if (valueStr.equals("2d")) {
            } else if (valueStr.equals("1w")) {
            } else if (valueStr.equals("2w")) {
            } else {
                valueStr = null;
            }
        }
        return valueStr;
    }

    /**
     * Passes restricted, warning and free through unchanged and turns every other non-null value
     * into null.
     */
    String getStringCreationMode(String valueStr){
        if(valueStr != null) {
            if (valueStr.equals("restricted")) {
            } else if (valueStr.equals("warning")) {
            } else if (valueStr.equals("free")) {
            } else {
                valueStr = null;
            }
        }
        return valueStr;
    }

    /**
     * Accepts only the listed sizes as exact strings, e.g. "1.2m" passes but "1.20m" or "1200"
     * give null.
     */
    String getStringMessageSize(String valueStr){
        if(valueStr != null) {
            if (valueStr.equals("30")) {
            } else if (valueStr.equals("100")) {
            } else if (valueStr.equals("300")) {
            } else if (valueStr.equals("350")) {
            } else if (valueStr.equals("500")) {
            } else if (valueStr.equals("600")) {
            } else if (valueStr.equals("1m")) {
            } else if (valueStr.equals("1.2m")) {
            } else if (valueStr.equals("1.5m")) {
            } else if (valueStr.equals("2m")) {
            } else if (valueStr.equals("3m")) {
            } else {
                valueStr = null;
            }
        }
        return valueStr;
    }

    /**
     * Maps on, true, auto, vib and vibmelody to true; every other string, listed as off or not,
     * gives false. A null argument throws NullPointerException from equals, so callers must check
     * for null first.
     */
    boolean getBooleanFromString(String strBoolean) {
        boolean value = false;
        if (strBoolean.equals("on") ||
            strBoolean.equals("true") ||
            strBoolean.equals("auto") ||
            strBoolean.equals("vib") ||
            strBoolean.equals("vibmelody")) {
            value = true;
        } else if (
            strBoolean.equals("off") ||
            strBoolean.equals("false") ||
            strBoolean.equals("manual") ||
            strBoolean.equals("melody") ||
            strBoolean.equals("mute")) {
            value = false;
        }
        return value;
    }

    /**
     * Returns -1 for null, otherwise the parsed int; a non-numeric string throws
     * NumberFormatException, which compare catches as a whole.
     */
    int getIntFromString(String strBoolean) {
        int value = -1;
        if (strBoolean != null) {
            value = Integer.parseInt(strBoolean);
        }
        return value;
    }
}
