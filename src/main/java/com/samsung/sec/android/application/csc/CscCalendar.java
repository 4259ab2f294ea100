/*
 * Checks and applies calendar customer settings for the weekend days and the first day of the
 * week. The values come from the customer XML read by CscParser. compare() reads both paths,
 * queries the calendar preference provider for the matching keys and logs pass or fail for each.
 * It also reports any events left outside calendars 2 and 3. updateOmc() writes the values
 * straight into the preference provider, while update() sends them as extras of an ordered
 * broadcast. Day names are turned into index strings by getProperDayValue, so the provider side
 * always gets a number, not a name.
 */
package com.samsung.sec.android.application.csc;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.util.EventLog;

public class CscCalendar extends CscTgBase {
    private Context mContext;
    
    private final String PATH_WEEKEND = "Settings.Main.Phone.WeekendSetting";
    private final String PATH_FIRST_DAY = "Settings.Calendar.StartDay";
    
    /**
     * Position in this array is the stored first-day value: index 0 is "Locale default", 1 is
     * Sunday, up to 7 for Saturday, so "Monday" is stored as "2".
     */
    private final String Days[] = { "Locale default", "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday" };

    private static final Uri PREFERENCE_CONTENT_URI = Uri.parse("content://com.sec.android.calendar.preference/Preference");
    private final String KEY_WEEKEND = "preferences_default_weekend";
    private final String KEY_FIRST_DAY = "preferences_week_start_day";
        
    public CscCalendar(Context context) {
        mContext = context; 
    }
    
    public String compare() {
        String returnValue = "NOERROR";
        String valueFromOmc = null;
        String valueFromDb = null;
        Cursor valueCursor = null;
        CscParser xmlParser = new CscParser(CscParser.getCustomerPath());
        
        if(xmlParser == null) {
            Log.e("CscCalendar", "CscCalendar::compare memory alloc fail");
            return "Calendar_NOCSC_Calendar";
        }
        ContentResolver resolver = mContext.getContentResolver();
        
        // A null here means the XML has no weekend setting, and the weekend check below is then
        // skipped entirely.
        valueFromOmc = xmlParser.get(PATH_WEEKEND);
        
        try {
            // The preference key is passed as the selection, and only column 0 of the first
            // returned row is read as the stored value.
            valueCursor = resolver.query(PREFERENCE_CONTENT_URI, null, KEY_WEEKEND, null, null);
            
            valueFromDb = "SATSUN";    // default value.
            if(valueCursor != null && valueCursor.getCount() > 0) {
                valueCursor.moveToFirst();
                
                valueFromDb = valueCursor.getString(0);
            }
        } finally {
            if(valueCursor != null)
                valueCursor.close();
        }
        
        if(valueFromOmc != null) {
            if(!valueFromOmc.equalsIgnoreCase(valueFromDb)) {
                returnValue = PATH_WEEKEND + "_" + valueFromOmc;
                CscVerifierLog.fail(PATH_WEEKEND, valueFromOmc, valueFromDb);
            } else {
                CscVerifierLog.pass(PATH_WEEKEND, valueFromOmc);
            }
        }

        valueFromOmc = xmlParser.get(PATH_FIRST_DAY);
        
        try {
            valueCursor = resolver.query(PREFERENCE_CONTENT_URI, null, KEY_FIRST_DAY, null, null);
            
            valueFromDb = "2";
            if(valueCursor != null && valueCursor.getCount() > 0) {
                valueCursor.moveToFirst();
                
                valueFromDb = valueCursor.getString(0);
            }
        } finally {
            if(valueCursor != null)
                valueCursor.close();
        }
        
        if(valueFromOmc != null) {
            // The CSC day name is compared as its index string, so "Sunday" becomes "1" before it
            // is matched against the stored value.
            String tempStr = getProperDayValue(valueFromOmc);

            if(!tempStr.equalsIgnoreCase(valueFromDb)) {
                // Maps the stored index back to a day name only for the fail log; out-of-range
                // values show as "Locale default". For example, a stored "2" against CSC "Sunday"
                // logs Monday as the device value.
                int index = Integer.valueOf(valueFromDb);
                if(index < 0 || index >= Days.length) index = 0;
                
                // A first-day mismatch replaces any weekend failure already held in returnValue,
                // so only the last failing path is reported.
                returnValue = PATH_FIRST_DAY + "_" + tempStr;
                CscVerifierLog.fail(PATH_FIRST_DAY, valueFromOmc, Days[index]);
            } else {
                CscVerifierLog.pass(PATH_FIRST_DAY, valueFromOmc);
            }
        }
        
        // Counts events that are not deleted and do not belong to calendars 2 or 3; any such event
        // overrides earlier results with "CALENDAR".
        String where = "calendar_id!=2 AND calendar_id!=3 AND deleted!=1";
        
        int countCalendar = 0;
        try {
            valueCursor = resolver.query(CalendarContract.Events.CONTENT_URI, null, where, null, null);
            
            if(valueCursor != null) countCalendar = valueCursor.getCount();
        } finally {
            if(valueCursor != null) valueCursor.close();
        }  

        if(countCalendar > 0) returnValue = "CALENDAR";
        
        if(!returnValue.equals("NOERROR")) {
            CscCompareResetverifyLog.addFailLogLine("CscCalendar : " + returnValue);
        }
        
        // Failures come back prefixed, for example "Calendar_Settings.Calendar.StartDay_1";
        // success stays "NOERROR".
        return (!returnValue.equals("NOERROR"))? "Calendar_" + returnValue : returnValue;
    }
    
    public boolean updateOmc() {
        CscParser.changeXmlPath();
        updatePreferenceProvider();
        
        return true;
    }
    private void updatePreferenceProvider() {
         
         CscParser xmlParser = new CscParser(CscParser.getCustomerPath());
         android.util.Log.i("CscCalendar", "CscCalendar updateOmc()");
		  EventLog.writeEvent(1, "CscCaledar updateOmc()" );
         ContentResolver resolver = mContext.getContentResolver();
       
         String values;
         ContentValues cv = new ContentValues();
       
           values = xmlParser.get(PATH_WEEKEND);
           if(values != null) cv.put(KEY_WEEKEND, values);
            
           values = xmlParser.get(PATH_FIRST_DAY); 
           if(values != null) {
        	   Log.i("CscCalendar", "KEY_FIRST_DAY : " +getProperDayValue(values));
        	   cv.put(KEY_FIRST_DAY, getProperDayValue(values));
           }
           // When the XML has no first-day value, this passes null, which matches no entry and so
           // logs "2".
           android.util.Log.i("CscCalendar", "CscCalendar updateOmc getProperDayValue(values) =" +getProperDayValue(values));
    	   EventLog.writeEvent(1, "CscCaledar updateOmc getProperDayValue(values)"+getProperDayValue(values) );

           // The update has no selection, so every row the provider matches gets the keys present
           // in cv; nothing is written when the XML supplied neither value.
           if(cv.size() > 0) resolver.update(PREFERENCE_CONTENT_URI, cv, null, null);
    }
    public void update() {
        CscParser xmlParser = new CscParser(CscParser.getCustomerPath());
        Intent intent = new Intent("com.samsung.android.calendar.preference.CscReceiver");
        String values;
        android.util.Log.i("CscCalendar", "CscCalendar Update()");
		EventLog.writeEvent(1, "CscCaledar Update()" );
        values = xmlParser.get(PATH_WEEKEND);
        if(values != null) intent.putExtra(KEY_WEEKEND, values);
       
        values = xmlParser.get(PATH_FIRST_DAY); 
        if(values != null) {
        	   Log.i("CscCalendar", "KEY_FIRST_DAY : " +getProperDayValue(values));
        	   intent.putExtra(KEY_FIRST_DAY, getProperDayValue(values));
           }
        android.util.Log.i("CscCalendar", "CscCalendar intent.getExtras() =" +intent.getExtras());
		EventLog.writeEvent(1, "CscCaledar intent.getExtras()"+intent.getExtras());
        // getExtras() stays null when neither value was found, so no broadcast is sent in that
        // case.
        if(intent.getExtras() != null)
        	mContext.sendOrderedBroadcast(intent, null);
    }
    
    /**
     * Case-insensitive lookup of a day name in Days, returning its index as a string; any name not
     * in the array, and null, falls back to "2".
     */
    private String getProperDayValue(String values) {
        for(int i =0; i < Days.length; i++) {
            if(Days[i].equalsIgnoreCase(values)) return Integer.toString(i);
        }
        return "2";
    }
}
