/*
 * Keeps the Yahoo app widget switch in the "others" CSC XML in line with the FINANCE_VISIBLE
 * preference held by the InfoAlarm content provider. update writes "0" when the XML says OFF and
 * "1" otherwise, including when the tag is absent. compare reads the preference back and flags
 * only the case where it is "1" while the XML says OFF. Provider errors are logged; compare then
 * returns NOERROR and update skips the write.
 */
package com.samsung.sec.android.application.csc;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class CscWidget extends CscTgBase {

    private final String TG_TAG = "Widget_";
    private final String NOERROR = "NOERROR"; 
    private Context ct;
    
    public CscWidget(Context context){
        ct = context;
    }
    
    @Override
    public String compare() {
        CscParser parser = new CscParser(CscParser.getOthersPath());
    
        String yahooWidget = parser.get("AppWidget.Yahoo");
        String result = NOERROR;
        String FinanceVisible = null;
        try {
            Uri Contents = Uri.parse("content://InfoAlarm/INFOALARM_PREFERENCE");
            String[] projection = new String[] {
                    "PREF_VALUE"
            };
            String clause = "PREF_KEY = ?";
            String[] args = new String[] {
                    "FINANCE_VISIBLE"
            };
            // Only PREF_VALUE from the first row is read. A null cursor or no rows leaves
            // FinanceVisible null, which counts as not visible.
            Cursor cursor = ct.getContentResolver().query(Contents, projection, clause, args,
                    null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    FinanceVisible = cursor.getString(0);
                }
                cursor.close();
            }
    
            // Example: preference "1" with XML "off" gives "Widget_AppWidget.Yahoo". A preference
            // of "0" passes without the XML being consulted.
            if ((FinanceVisible != null) && FinanceVisible.equals("1")) {
                if(yahooWidget.equalsIgnoreCase("OFF")){
                    result = TG_TAG+"AppWidget.Yahoo";  //error
                    Log.i("CSC_WIDGET","result: " + result + " " + FinanceVisible + "!=" + yahooWidget);
                    CscCompareResetverifyLog.addFailLogLine("CSC_WIDGET : " + result + " " + FinanceVisible + "!=" + yahooWidget);
                }else{
                    result = NOERROR;
                    Log.i("CSC_WIDGET","result(OFF): " + result);
                }
            }else{
                result = NOERROR;
                Log.i("CSC_WIDGET","result(OFF): " + result);
            }
            
        } catch (Exception e) {
            // Any exception, including a missing provider, counts as no error.
            Log.e("CSC_WIDGET","infoalarm database not found.");
            return NOERROR;
        }
        return result;
    }

    @Override
    public void update() {
        updateOthers();

    }
    
    private void updateOthers() {
        CscParser parser = new CscParser(CscParser.getOthersPath());
        ContentValues cv;

        String yahooWidget = parser.get("AppWidget.Yahoo");
        
        // A missing tag is treated as ON, so the preference is set to "1".
        if(yahooWidget == null) yahooWidget = "ON";
        try {
            if(yahooWidget.equalsIgnoreCase("OFF")){
                cv = new ContentValues();
                cv.put("pref_value", "0");
                ct.getContentResolver().update(
                        Uri.parse("content://InfoAlarm/INFOALARM_PREFERENCE"), cv,
                        "pref_key = ?", new String[] {
                        "FINANCE_VISIBLE"
                });
                Log.i("CSC_WIDGET"," ** Yahoo Widget setting is off");
            }else{
                cv = new ContentValues();
                cv.put("pref_value", "1");
                ct.getContentResolver().update(
                        Uri.parse("content://InfoAlarm/INFOALARM_PREFERENCE"), cv,
                        "pref_key = ?", new String[] {
                        "FINANCE_VISIBLE"
                });
                Log.e("CSC_WIDGET"," ** Yahoo Widget setting is on");
            }
        } catch (Exception e) {
            Log.e("CSC_WIDGET","infoalarm database not found.");
            return;
        }
    }

}
