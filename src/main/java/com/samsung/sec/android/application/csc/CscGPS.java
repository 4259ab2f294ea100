/*
 * Reads A-GPS (SUPL) values from the customer CSC file into a Bundle and hands it to the GPS
 * location provider as the set_csc_parameters extra command. update fills mExtra key by key,
 * skipping any value missing from the file, then calls GPSUpdate to send it. compare always
 * reports NOERROR, and updateOmc and updateForHomeFOTA just run update again.
 */
package com.samsung.sec.android.application.csc;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Bundle;

public class CscGPS extends CscTgBase {

    private ContentResolver mResolver;
    private SharedPreferences sPrefs = null;
    private Context mContext;
    /**
     * Kept as a field and reused across calls, so keys from an earlier update stay unless they are
     * overwritten. GPSUpdate sends whatever the bundle holds at that moment.
     */
    Bundle mExtra = new Bundle();  // For CSC Settings-> GPS -> AGPS Test

    public CscGPS(Context context) {
        mResolver = context.getContentResolver();
        mContext = context;
    }

    @Override
    public void update() {
        CscParser parser = new CscParser(CscParser.getCustomerPath());
        Log.d("CscGPS", "CSCGPS.updateParameters");
        String valueStr;

        if (parser != null) {
            valueStr = parser.get("Settings.GPS.AGPS.ServAddr");
            Log.d("CscGPS", "supl host : " + valueStr);
            if (valueStr == null) {
                Log.d("CscGPS", "SUPL Host is null or invalid");
            } else {
                // A server address also sets the operation mode. ssl is 0 for the one host named
                // below and 1 for any other.
                mExtra.putString("operation_mode", "MSBASED");
                mExtra.putString("hslp_addr", valueStr);
                if (valueStr.equals("geoloc2.sfr.fr")){
                    mExtra.putInt("ssl", 0);
                } else {
                    mExtra.putInt("ssl", 1);
                }
            }
            valueStr = parser.get("Settings.GPS.AGPS.SuplVer");
            Log.d("CscGPS", "supl_ver : " + valueStr);
            if (valueStr == null) {
                Log.d("CscGPS", "SUPL Ver is null or invalid");
            } else {
                // Only "2" or "2.0" select version 2; any other present value, such as "1.0" or
                // "3", selects 1.
                if ("2".equals(valueStr) || "2.0".equals(valueStr)) {
                    mExtra.putInt("supl_ver", 2);
                } else {
                    mExtra.putInt("supl_ver", 1);
                }
            }
            valueStr = parser.get("Settings.GPS.AGPS.Port");
            Log.d("CscGPS", "supl port : " + valueStr);
            if (valueStr == null) {
                Log.d("CscGPS", "SUPL PORT is null or invalid");
            } else {
                // The port text is parsed as a decimal integer, so "7275" gives 7275.
                mExtra.putInt("hslp_port", Integer.valueOf(valueStr).intValue());
            }
            valueStr = parser.get("Settings.GPS.AGPS.LPP");
            Log.d("CscGPS", "LPP : " + valueStr);
            if (valueStr == null) {
                Log.d("CscGPS", "LPP is null or invalid");
            } else {
                mExtra.putString("LPP", valueStr);
            }
            // The is_empty marker tells the provider whether any AGPS value was added. It is
            // checked before the marker itself is put into the bundle.
            if (mExtra.isEmpty() == true) {
                mExtra.putString("is_empty", "TRUE");
                Log.d("CscGPS", "CSC don't have any AGPS value.");
            } else {
                mExtra.putString("is_empty", "FALSE");
            }
            GPSUpdate();
        }
    }

    public void GPSUpdate() {
        Log.d("CscGPS", "CSCGPS.GPSUpdate");
        LocationManager mngr = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        mngr.sendExtraCommand(LocationManager.GPS_PROVIDER, "set_csc_parameters", mExtra);
    }

    @Override
    public String compare() {
        return "NOERROR"; //  NOERROR means all compare is true
    }

    @Override
    public void updateForHomeFOTA(int buildType, boolean isNewCSCEdition) {
        update();
    }

    @Override
    public boolean updateOmc() {
        Log.d("CscGPS", "CscGPS updateOmc() called");
        update();
        return true; // always return true
    }
}
