package com.samsung.sec.android.application.csc;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.AndroidException;

import java.util.Set;

public class CscCamera extends CscTgBase
{
    private static final String[] CSC_KEY_PRFS =
    {
        "csc_pref_camera_quality_key", //CAMERA_QUALITY,
        "csc_pref_camera_resolution_key", //CAMERA_RESOLUTION,
        "csc_pref_camera_videoquality_key",     //CAMERA_VIDEOQUALITY,
        "csc_pref_camcorder_resolution_key",   //CAMERA_VIDEORESOLUTION,
        "csc_pref_setup_storage_key",   //CAMERA_STORAGE,
        "csc_pref_camera_flash_key",   //CAMERA_FLASH,
        "csc_pref_camera_forced_shuttersound_key",   //CAMERA_SHUTTERSOUND,
        "csc_pref_camera_burstshot_key",   //CAMERA_BURSTSHOT,
        "csc_pref_camera_autonightdetection_key",   //CAMERA_AUTONIGHTDETECTION,
    };
    private final String NOERROR = "NOERROR";
    private Context mContext = null;
    private SharedPreferences sPrefs = null;

    private final String TRACE_TAG = "CscCamera";
    private final String VALUE_FLASH_OFF = "off";
    private final String VALUE_FLASH_ON = "on";
    private final String VALUE_FLASH_AUTO = "auto";
    private final String VALUE_SUPERFINE = "high";
    private final String VALUE_FINE = "normal";
    private final String VALUE_NORMAL = "low";
    private final String[] VALUE_CAMERA_RESOLUTION =
    {
        "qxga", "hd1080", "uxga", "4vga", "hd720", "wvga", "vga", "qvga", "qcif"
    };
    private final String[] VALUE_VIDEO_RESOLUTION =
    {
        "hd1080", "hd720", "wvga", "vga", "qvga", "qcif"
    };
    private final String VALUE_PHONE = "phone";
    private final String VALUE_MMC = "external";
    private final String VALUE_ON = "on";
    private final String VALUE_OFF = "off";
    private final String VALUE_BURSTSHOT_OFF = "off";
    private final String VALUE_BURSTSHOT_ON = "on";

    public CscCamera(Context context)
    {
        mContext = context;
    }

    @Override
    public boolean updateOmc()
    {
        CscParser.changeXmlPath();
        update();

        return true;
    }

    @Override
    public void update()
    {
        String strValue;

        CscParser cscParser = new CscParser(CscParser.getCustomerPath());

        if (cscParser == null)
        {
            Log.e(TRACE_TAG, "CscCamera::update memory alloc fail");
        }
        else
        {
            Log.i(TRACE_TAG, "update start");

            String multimediaTag = cscParser.get("Settings.Multimedia");
            if (multimediaTag == null)
            {
                Log.i(TRACE_TAG, "<Multimedia> is not exist.");
            }
            else
            {
                strValue = getCameraFlash(cscParser);
                updateCameraFlash(strValue);

                strValue = getCameraQuality(cscParser);
                updateCameraQuality(strValue);

                strValue = getVideoQuality(cscParser);
                updateVideoQuality(strValue);

                strValue = getVideoResolution(cscParser);
                updateVideoResolution(strValue);

                strValue = getMultimediaStorage(cscParser);
                updateMultimediaStorage(strValue);

                strValue = getCameraShutterSound(cscParser);
                updateCameraShutterSound(strValue);

                strValue = getCameraBurstShot(cscParser);
                updateCameraBurstShot(strValue);

                strValue = getCameraAutoNightDetection(cscParser);
                updateCameraAutoNightDetection(strValue);
            }
        }
    }
    @Override
    public void updateForSubUser()
    {
        update();
    }

    private boolean updateCameraFlash(String strValue)
    {
        final String TAG = "updateCameraFlash";
        boolean result = false;
        int value;

        Log.i(TRACE_TAG, TAG + " start");

        if (strValue == null)
        {
            Log.w(TRACE_TAG, TAG + " strValue is NULL");
        }
        else
        {
            if (strValue.equals(VALUE_FLASH_OFF) == true)
            {
                value = 0;
            }
            else if (strValue.equals(VALUE_FLASH_AUTO) == true)
            {
                value = 1;
            }
            else if (strValue.equals(VALUE_FLASH_ON) == true)
            {
                value = 2;
            }
            else
            {
                Log.w(TRACE_TAG, TAG + " strValue is not supported");
                return result;
            }

            ContentResolver cr = mContext.getContentResolver();
            Settings.System.putInt(cr, CSC_KEY_PRFS[5], value);
            result = true;
        }
        return result;
    }

    private boolean updateCameraQuality(String strValue)
    {
        final String TAG = "updateCameraQuality";
        boolean result = false;
        int value;

        Log.i(TRACE_TAG, TAG + " start");

        if (strValue == null)
        {
            Log.w(TRACE_TAG, TAG + " strValue is NULL");
        }
        else
        {
            if (strValue.equals(VALUE_SUPERFINE) == true)
            {
                value = 0;
            }
            else if (strValue.equals(VALUE_FINE) == true)
            {
                value = 1;
            }
            else if (strValue.equals(VALUE_NORMAL) == true)
            {
                value = 2;
            }
            else
            {
                Log.w(TRACE_TAG, TAG + " strValue is not supported");
                return result;
            }

            ContentResolver cr = mContext.getContentResolver();
            Settings.System.putInt(cr, CSC_KEY_PRFS[0], value);
            result = true;
        }
        return result;
    }

    private boolean updateVideoQuality(String strValue)
    {
        final String TAG = "updateVideoQuality";
        boolean result = false;
        int value;

        Log.i(TRACE_TAG, TAG + " start");

        if (strValue == null)
        {
            Log.w(TRACE_TAG, TAG + " strValue is NULL");
        }
        else
        {
            if (strValue.equals(VALUE_SUPERFINE) == true)
            {
                value = 0;
            }
            else if (strValue.equals(VALUE_FINE) == true)
            {
                value = 1;
            }
            else if (strValue.equals(VALUE_NORMAL) == true)
            {
                value = 2;
            }
            else
            {
                Log.w(TRACE_TAG, TAG + " strValue is not supported");
                return result;
            }

            ContentResolver cr = mContext.getContentResolver();
            Settings.System.putInt(cr, CSC_KEY_PRFS[2], value);
            result = true;
        }
        return result;
    }

    private boolean updateVideoResolution(String strValue)
    {
        final String TAG = "updateVideoResolution";
        boolean result = false;
        int value = -1;
        boolean ret = false;

        Log.i(TRACE_TAG, TAG + " start");

        if (strValue == null)
        {
            Log.w(TRACE_TAG, TAG + " strValue is NULL");
        }
        else
        {
            for (String resolution: VALUE_VIDEO_RESOLUTION)
            {
                if (strValue.equals(resolution) == true)
                {
                    value = getResolutionID(strValue);
                    ret = true;
                    break;
                }
            }
            if (ret == false || value < 0)
            {
                Log.w(TRACE_TAG, TAG + " strValue is not supported");
                return result;
            }

            ContentResolver cr = mContext.getContentResolver();
            Settings.System.putInt(cr, CSC_KEY_PRFS[3], value);
            result = true;
        }
        return result;
    }

    private boolean updateMultimediaStorage(String strValue)
    {
        final String TAG = "updateMultimediaStorage";
        boolean result = false;
        int value;

        Log.i(TRACE_TAG, TAG + " start");

        if (strValue == null)
        {
            Log.w(TRACE_TAG, TAG + " strValue is NULL");
        }
        else
        {
            if (strValue.equals(VALUE_PHONE) == true)
            {
                value = 0;
            }
            else if (strValue.equals(VALUE_MMC) == true)
            {
                value = 1;
            }
            else
            {
                Log.w(TRACE_TAG, TAG + " strValue is not supported");
                return result;
            }

            ContentResolver cr = mContext.getContentResolver();
            Settings.System.putInt(cr, CSC_KEY_PRFS[4], value);
            result = true;
        }
        return result;
    }

    private boolean updateCameraShutterSound(String strValue)
    {
        final String TAG = "updateCameraShutterSound";
        boolean result = false;
        int value;

        Log.i(TRACE_TAG, TAG + " start");

        if (strValue == null)
        {
            Log.w(TRACE_TAG, TAG + " strValue is NULL");
        }
        else
        {
            if (strValue.equals(VALUE_OFF) == true)
            {
                value = 0;
            }
            else if (strValue.equals(VALUE_ON) == true)
            {
                value = 1;
            }
            else
            {
                Log.w(TRACE_TAG, TAG + " strValue is not supported");
                return result;
            }

            ContentResolver cr = mContext.getContentResolver();
            Settings.System.putInt(cr, CSC_KEY_PRFS[6], value);
            result = true;
        }
        return result;
    }
     
    private boolean updateCameraBurstShot(String strValue)
    {
        final String TAG = "updateCameraBurstShot";
        boolean result = false;
        int value;

        Log.i(TRACE_TAG, TAG + " start");

        if (strValue == null)
        {
            Log.w(TRACE_TAG, TAG + " strValue is NULL");
        }
        else
        {
            if (strValue.equals(VALUE_BURSTSHOT_OFF) == true)
            {
                value = 0;
            }
            else if (strValue.equals(VALUE_BURSTSHOT_ON) == true)
            {
                value = 1;
            }
            else
            {
                Log.w(TRACE_TAG, TAG + " strValue is not supported");
                return result;
            }

            ContentResolver cr = mContext.getContentResolver();
            Settings.System.putInt(cr, CSC_KEY_PRFS[7], value);
            result = true;
        }
        return result;
    }

    private boolean updateCameraAutoNightDetection(String strValue)
    {
        final String TAG = "updateCameraAutoNightDetection";
        boolean result = false;
        int value;

        Log.i(TRACE_TAG, TAG + " start");

        if (strValue == null)
        {
            Log.w(TRACE_TAG, TAG + " strValue is NULL");
        }
        else
        {
            if (strValue.equals(VALUE_OFF) == true)
            {
                value = 0;
            }
            else if (strValue.equals(VALUE_ON) == true)
            {
                value = 1;
            }
            else
            {
                Log.w(TRACE_TAG, TAG + " strValue is not supported");
                return result;
            }

            ContentResolver cr = mContext.getContentResolver();
            Settings.System.putInt(cr, CSC_KEY_PRFS[8], value);
            result = true;
        }
        return result;
    }

    private boolean compareCameraFlash(String strValue) throws CscCameraException
    {
        final String TAG = "compareCameraFlash";
        boolean result = false;
        String strTrace;
        String phoneStringValue;
        Log.i(TRACE_TAG, TAG + " start");

        if (strValue == null)
        {
            Log.w(TRACE_TAG, TAG + " strValue is NULL");
        }
        else
        {
            ContentResolver cr = mContext.getContentResolver();
            int phoneIntValue = Settings.System.getInt(cr, CSC_KEY_PRFS[5], -1);
            switch (phoneIntValue)
            {
                case 0 :
                {
                    phoneStringValue = VALUE_FLASH_OFF;
                    break;
                }
                case 1 :
                {
                    phoneStringValue = VALUE_FLASH_AUTO;
                    break;
                }
                case 2 :
                {
                    phoneStringValue = VALUE_FLASH_ON;
                    break;
                }
                case -1:
                {
                    Log.w(TRACE_TAG, TAG + " : xmlValue is not supported(" + strValue
                        + ") or phoneValue is not initalized.(UnInitialized)");
                    phoneStringValue = "UnInitialized";
                    break;
                }
                default:
                {
                    Log.w(TRACE_TAG, TAG + " : phoneIntValue is not supported.(" + phoneIntValue + ")");
                    phoneStringValue = "Invalid";
                    break;
                }
            }

            if (phoneStringValue.equals(strValue) == false)
            {
                strTrace = "Settings.Multimedia.Camera.FlashSetting ";
                CscVerifierLog.fail("Settings.Multimedia.Camera.FlashSetting", strValue, phoneStringValue);
                throw new CscCameraException(strTrace);
            }
            CscVerifierLog.pass("Settings.Multimedia.Camera.FlashSetting", strValue);
            Log.i(TRACE_TAG, TAG + " success");

            result = true;
        }
        return result;
    }

    private boolean compareCameraQuality(String strValue) throws CscCameraException
    {
        final String TAG = "compareCameraQuality";
        boolean result = false;
        String strTrace;
        String phoneStringValue;
        Log.i(TRACE_TAG, TAG + " start");

        if (strValue == null)
        {
            Log.w(TRACE_TAG, TAG + " strValue is NULL");
        }
        else
        {
            ContentResolver cr = mContext.getContentResolver();
            int phoneIntValue = Settings.System.getInt(cr, CSC_KEY_PRFS[0], -1);
            switch (phoneIntValue)
            {
                case 0 :
                {
                    phoneStringValue = VALUE_SUPERFINE;
                    break;
                }
                case 1 :
                {
                    phoneStringValue = VALUE_FINE;
                    break;
                }
                case 2 :
                {
                    phoneStringValue = VALUE_NORMAL;
                    break;
                }
                case -1:
                {
                    Log.w(TRACE_TAG, TAG + " : xmlValue is not supported(" + strValue
                        + ") or phoneValue is not initalized.(UnInitialized)");
                    phoneStringValue = "UnInitialized";
                    break;
                }
                default:
                {
                    Log.w(TRACE_TAG, TAG + " : phoneIntValue is not supported.(" + phoneIntValue + ")");
                    phoneStringValue = "Invalid";
                    break;
                }
            }

            if (phoneStringValue.equals(strValue) == false)
            {
                strTrace = "Settings.Multimedia.Camera.Quality ";
                CscVerifierLog.fail("Settings.Multimedia.Camera.Quality", strValue, phoneStringValue);
                throw new CscCameraException(strTrace);
            }
            CscVerifierLog.pass("Settings.Multimedia.Camera.Quality", strValue);
            Log.i(TRACE_TAG, TAG + " success");

            result = true;
        }
        return result;
    }

    private boolean compareCameraShutterSound(String strValue) throws CscCameraException
    {
        final String TAG = "compareCameraShutterSound";
        boolean result = false;
        String strTrace;
        String phoneStringValue;

        Log.i(TRACE_TAG, TAG + " start");

        if (strValue == null)
        {
            Log.w(TRACE_TAG, TAG + " strValue is NULL");
        }
        else
        {
            ContentResolver cr = mContext.getContentResolver();
            int phoneIntValue = Settings.System.getInt(cr, CSC_KEY_PRFS[6], -1);
            switch (phoneIntValue)
            {
                case 0 :
                {
                    phoneStringValue = VALUE_OFF;
                    break;
                }
                case 1 :
                {
                    phoneStringValue = VALUE_ON;
                    break;
                }
                case -1:
                {
                    Log.w(TRACE_TAG, TAG + " : xmlValue is not supported(" + strValue
                        + ") or phoneValue is not initalized.(UnInitialized)");
                    phoneStringValue = "UnInitialized";
                    break;
                }
                default :
                {
                    Log.w(TRACE_TAG, TAG + " : phoneIntValue is not supported.(" + phoneIntValue + ")");
                    phoneStringValue = "Invalid";
                    break;
                }
            }

            if (phoneStringValue.equals(strValue) == false)
            {
                strTrace = "Settings.Multimedia.Camera.ShutterSound ";
                CscVerifierLog.fail("Settings.Multimedia.Camera.ShutterSound", strValue, phoneStringValue);
                throw new CscCameraException(strTrace);
            }
            CscVerifierLog.pass("Settings.Multimedia.Camera.ShutterSound", strValue);
            Log.i(TRACE_TAG, TAG + " success");

            result = true;
        }
        return result;
    }

    private boolean compareVideoQuality(String strValue) throws CscCameraException
    {
        final String TAG = "compareVideoQuality";
        boolean result = false;
        String strTrace;
        String phoneStringValue;
        Log.i(TRACE_TAG, TAG + " start");

        if (strValue == null)
        {
            Log.w(TRACE_TAG, TAG + " strValue is NULL");
        }
        else
        {
            ContentResolver cr = mContext.getContentResolver();
            int phoneIntValue = Settings.System.getInt(cr, CSC_KEY_PRFS[2], -1);
            switch (phoneIntValue)
            {
                case 0 :
                {
                    phoneStringValue = VALUE_SUPERFINE;
                    break;
                }
                case 1 :
                {
                    phoneStringValue = VALUE_FINE;
                    break;
                }
                case 2 :
                {
                    phoneStringValue = VALUE_NORMAL;
                    break;
                }
                case -1:
                {
                    Log.w(TRACE_TAG, TAG + " : xmlValue is not supported(" + strValue
                        + ") or phoneValue is not initalized.(UnInitialized)");
                    phoneStringValue = "UnInitialized";
                    break;
                }
                default:
                {
                    Log.w(TRACE_TAG, TAG + " : phoneIntValue is not supported.(" + phoneIntValue + ")");
                    phoneStringValue = "Invalid";
                    break;
                }
            }

            if (phoneStringValue.equals(strValue) == false)
            {
                strTrace = "Settings.Multimedia.Video.Quality ";
                CscVerifierLog.fail("Settings.Multimedia.Video.Quality", strValue, phoneStringValue);
                throw new CscCameraException(strTrace);
            }
            CscVerifierLog.pass("Settings.Multimedia.Video.Quality", strValue);
            Log.i(TRACE_TAG, TAG + " success");

            result = true;
        }
        return result;
    }

    private boolean compareVideoResolution(String strValue) throws CscCameraException
    {
        final String TAG = "compareVideoResolution";
        boolean result = false;
        String strTrace;
        String phoneStringValue;
        Log.i(TRACE_TAG, TAG + " start");

        if (strValue == null)
        {
            Log.w(TRACE_TAG, TAG + " strValue is NULL");
        }
        else
        {
            ContentResolver cr = mContext.getContentResolver();
            int phoneIntValue = Settings.System.getInt(cr, CSC_KEY_PRFS[3], -1);

            if (phoneIntValue == -1)
            {
                Log.w(TRACE_TAG, TAG + " : xmlValue is not supported(" + strValue
                    + ") or phoneValue is not initalized.(UnInitialized)");
                phoneStringValue = "UnInitialized";
            }
            else
            {
                phoneStringValue = getResolutionString(phoneIntValue);
            }

            if (phoneStringValue.equals(strValue) == false)
            {
                strTrace = "Settings.Multimedia.Video.VideoResolution ";
                CscVerifierLog.fail("Settings.Multimedia.Video.VideoResolution", strValue, phoneStringValue);
                throw new CscCameraException(strTrace);
            }
            CscVerifierLog.pass("Settings.Multimedia.Video.VideoResolution", strValue);
            Log.i(TRACE_TAG, TAG + " success");

            result = true;
        }
        return result;
    }

    private boolean compareMultimediaStorage(String strValue) throws CscCameraException
    {
        final String TAG = "compareMultimediaStorage";
        boolean result = false;
        String strTrace;
        String phoneStringValue;
        Log.i(TRACE_TAG, TAG + " start");

        if (strValue == null)
        {
            Log.w(TRACE_TAG, TAG + " strValue is NULL");
        }
        else
        {
            ContentResolver cr = mContext.getContentResolver();
            int phoneIntValue = Settings.System.getInt(cr, CSC_KEY_PRFS[4], -1);
            switch (phoneIntValue)
            {
                case 0 :
                {
                    phoneStringValue = VALUE_PHONE;
                    break;
                }
                case 1 :
                {
                    phoneStringValue = VALUE_MMC;
                    break;
                }
                case -1:
                {
                    Log.w(TRACE_TAG, TAG + " : xmlValue is not supported(" + strValue
                        + ") or phoneValue is not initalized.(UnInitialized)");
                    phoneStringValue = "UnInitialized";
                    break;
                }
                default:
                {
                    Log.w(TRACE_TAG, TAG + " : phoneIntValue is not supported.(" + phoneIntValue + ")");
                    phoneStringValue = "Invalid";
                    break;
                }
            }

            if (phoneStringValue.equals(strValue) == false)
            {
                strTrace = "Settings.Multimedia.DefMMStorage ";
                CscVerifierLog.fail("Settings.Multimedia.DefMMStorage", strValue, phoneStringValue);
                throw new CscCameraException(strTrace);
            }
            CscVerifierLog.pass("Settings.Multimedia.DefMMStorage", strValue);
            Log.i(TRACE_TAG, TAG + " success");

            result = true;
        }
        return result;
    }
    
    private boolean compareBurstShot(String strValue) throws CscCameraException
    {
        final String TAG = "compareBurstShot";
        boolean result = false;
        String strTrace;
        String phoneStringValue;
        Log.i(TRACE_TAG, TAG + " start");

        if (strValue == null)
        {
            Log.w(TRACE_TAG, TAG + " strValue is NULL");
        }
        else
        {
            ContentResolver cr = mContext.getContentResolver();
            int phoneIntValue = Settings.System.getInt(cr, CSC_KEY_PRFS[7], -1);
            switch (phoneIntValue)
            {
                case 0 :
                {
                    phoneStringValue = VALUE_BURSTSHOT_OFF;
                    break;
                }
                case 1 :
                {
                    phoneStringValue = VALUE_BURSTSHOT_ON;
                    break;
                }
                case -1:
                {
                    Log.w(TRACE_TAG, TAG + " : xmlValue is not supported(" + strValue
                        + ") or phoneValue is not initalized.(UnInitialized)");
                    phoneStringValue = "UnInitialized";
                    break;
                }
                default :
                {
                    Log.w(TRACE_TAG, TAG + " : phoneIntValue is not supported.(" + phoneIntValue + ")");
                    phoneStringValue = "Invalid";
                    break;
                }
            }

            if (phoneStringValue.equals(strValue) == false)
            {
                strTrace = "Settings.Multimedia.Camera.BurstShot ";
                CscVerifierLog.fail("Settings.Multimedia.Camera.BurstShot", strValue, phoneStringValue);
                throw new CscCameraException(strTrace);
            }
            CscVerifierLog.pass("Settings.Multimedia.Camera.BurstShot", strValue);
            Log.i(TRACE_TAG, TAG + " success");

            result = true;
        }
        return result;
    }
    
    private boolean compareAutoNightDetection(String strValue) throws CscCameraException
    {
        final String TAG = "compareAutoNightDetection";
        boolean result = false;
        String strTrace;
        String phoneStringValue;
        Log.i(TRACE_TAG, TAG + " start");

        if (strValue == null)
        {
            Log.w(TRACE_TAG, TAG + " strValue is NULL");
        }
        else
        {
            ContentResolver cr = mContext.getContentResolver();
            int phoneIntValue = Settings.System.getInt(cr, CSC_KEY_PRFS[8], -1);
            switch (phoneIntValue)
            {
                case 0 :
                {
                    phoneStringValue = VALUE_OFF;
                    break;
                }
                case 1 :
                {
                    phoneStringValue = VALUE_ON;
                    break;
                }
                case -1:
                {
                    Log.w(TRACE_TAG, TAG + " : xmlValue is not supported(" + strValue
                        + ") or phoneValue is not initalized.(UnInitialized)");
                    phoneStringValue = "UnInitialized";
                    break;
                }
                default :
                {
                    Log.w(TRACE_TAG, TAG + " : phoneIntValue is not supported.(" + phoneIntValue + ")");
                    phoneStringValue = "Invalid";
                    break;
                }
            }

            if (phoneStringValue.equals(strValue) == false)
            {
                strTrace = "Settings.Multimedia.Camera.AutoNightDetection ";
                CscVerifierLog.fail("Settings.Multimedia.Camera.AutoNightDetection", strValue, phoneStringValue);
                throw new CscCameraException(strTrace);
            }
            CscVerifierLog.pass("Settings.Multimedia.Camera.AutoNightDetection", strValue);
            Log.i(TRACE_TAG, TAG + " success");

            result = true;
        }
        return result;
    }

    private String getCameraFlash(CscParser parser)
    {
        final String TAG = "getCameraFlashValue";
        String strValue;

        strValue = parser.get("Settings.Multimedia.Camera.FlashSetting");

        Log.i(TRACE_TAG, TAG + "=" + strValue);

        return strValue;
    }

    private String getCameraQuality(CscParser parser)
    {
        final String TAG = "getCameraQualityValue";
        String strValue;

        strValue = parser.get("Settings.Multimedia.Camera.Quality");

        Log.i(TRACE_TAG, TAG + "=" + strValue);

        return strValue;
    }

    private String getVideoQuality(CscParser parser)
    {
        final String TAG = "getVideoQualityValue";
        String strValue;

        strValue = parser.get("Settings.Multimedia.Video.Quality");

        Log.i(TRACE_TAG, TAG + "=" + strValue);

        return strValue;
    }

    private String getVideoResolution(CscParser parser)
    {
        final String TAG = "getVideoResolutionValue";
        String strValue;

        strValue = parser.get("Settings.Multimedia.Video.VideoResolution");

        Log.i(TRACE_TAG, TAG + "=" + strValue);

        return strValue;
    }

    private String getMultimediaStorage(CscParser parser)
    {
        final String TAG = "getMultimediaStorageValue";
        String strValue;

        strValue = parser.get("Settings.Multimedia.DefMMStorage");

        Log.i(TRACE_TAG, TAG + "=" + strValue);

        return strValue;
    }

    public static String getResolutionString(int value)
    {
        String strValue;
        switch (value)
        {
            case 0:
                strValue = "3264x2448";
                break;
            case 1:
                strValue = "3264x1968";
                break;
            case 2:
                strValue = "3072x2304";
                break;
            case 3:
                strValue = "3072x1856";
                break;
            case 4:
                strValue = "2560x1920";
                break;
            case 5:
                strValue = "2560x1536";
                break;
            case 6:
                strValue = "qxga";
                break;
            case 7:
                strValue = "2048x1232";
                break;
            case 8:
                strValue = "uxga";
                break;
            case 9:
                strValue = "1600x960";
                break;
            case 10:
                strValue = "4vga";
                break;
            case 11:
                strValue = "vga";
                break;
            case 12:
                strValue = "wvga";
                break;
            case 13:
                strValue = "hd1080";
                break;
            case 14:
                strValue = "hd720";
                break;
            case 15:
                strValue = "720x480";
                break;
            case 16:
                strValue = "400x240";
                break;
            case 18:
                strValue = "qvga";
                break;
            case 19:
                strValue = "qcif";
                break;
            case 20:
                strValue = "3264x1836";
                break;
            case 21:
                strValue = "2560x1440";
                break;
            case 22:
                strValue = "1280x800";
                break;
            case 23:
                strValue = "2048x1152";
                break;
            case 24:
                strValue = "1392x1392";
                break;
            case 25:
                strValue = "2592x1944";
                break;
            case 26:
                strValue = "2048x1104";
                break;
            case 28:
                strValue = "1536x864";
                break;
            case 29:
                strValue = "1248x672";
                break;
            default:
                strValue = "Invalid";
                break;
        }
        return strValue;
    }

    public static int getResolutionID(String value)
    {
        int intValue = -1;
        if      ("3264x2448".equals(value))
            intValue = 0;
        else if ("3264x1968".equals(value))
            intValue = 1;
        else if ("3264x1836".equals(value))
            intValue = 20;
        else if ("3072x2304".equals(value))
            intValue = 2;
        else if ("3072x1856".equals(value))
            intValue = 3;
        else if ("2592x1944".equals(value))
            intValue = 25;
        else if ("2560x1920".equals(value))
            intValue = 4;
        else if ("2560x1536".equals(value))
            intValue = 5;
        else if ("2560x1440".equals(value))
            intValue = 21;
        else if ("qxga".equals(value))
            intValue = 6;
        else if ("2048x1232".equals(value))
            intValue = 7;
        else if ("2048x1152".equals(value))
            intValue = 23;
        else if ("2048x1104".equals(value))
            intValue = 26;
        else if ("hd1080".equals(value))
            intValue = 13;
        else if ("uxga".equals(value))
            intValue = 8;
        else if ("1600x960".equals(value))
            intValue = 9;
        else if ("1536x864".equals(value))
            intValue = 28;
        else if ("1392x1392".equals(value))
            intValue = 24;    
        else if ("4vga".equals(value))
            intValue = 10;
        else if ("wvga".equals(value))
            intValue = 12;
        else if ("vga".equals(value))
            intValue = 11;
        else if ("1280x800".equals(value))
            intValue = 22;
        else if ("hd720".equals(value))
            intValue = 14;
        else if ("1248x672".equals(value))
            intValue = 29;
        else if ("720x480".equals(value))
            intValue = 15;
        else if ("400x240".equals(value))
            intValue = 16;
        else if ("qvga".equals(value))
            intValue = 18;
        else if ("qcif".equals(value))
            intValue = 19;
        return intValue;
    }

    private String getCameraShutterSound(CscParser parser)
    {
        final String TAG = "getCameraShutterSoundValue";
        String strValue;

        strValue = parser.get("Settings.Multimedia.Camera.ShutterSound");

        Log.i(TRACE_TAG, TAG + "=" + strValue);

        return strValue;
    }
    
    private String getCameraBurstShot(CscParser parser)
    {
        final String TAG = "getCameraBurstShotValue";
        String strValue;

        strValue = parser.get("Settings.Multimedia.Camera.BurstShot");

        Log.i(TRACE_TAG, TAG + "=" + strValue);

        return strValue;
    }
    
    private String getCameraAutoNightDetection(CscParser parser)
    {
        final String TAG = "getCameraAutoNightDetectionValue";
        String strValue;

        strValue = parser.get("Settings.Multimedia.Camera.AutoNightDetection");

        Log.i(TRACE_TAG, TAG + "=" + strValue);

        return strValue;
    }

    @Override
    public String compare()
    {
        final String TAG = "CscCamera";
        Log.d(TAG, "CscCamera compare()");
        CscParser cscParser = new CscParser(CscParser.getCustomerPath());
        if(cscParser != null)
        {
            String answer = "";
            String strTrace;

            String multimediaTag = cscParser.get("Settings.Multimedia");
            if(multimediaTag == null){
                Log.i(TRACE_TAG, "<Multimedia> is not exist.");
                return NOERROR;
            }

            try
            {
                compareCameraFlash(getCameraFlash(cscParser));
            }
            catch(CscCameraException e)
            {
                answer = e.getTrace();
            }

            try
            {
                compareCameraQuality(getCameraQuality(cscParser));
            }
            catch(CscCameraException e)
            {
                answer += e.getTrace();
            }

            try
            {
                compareCameraShutterSound(getCameraShutterSound(cscParser));
            }
            catch(CscCameraException e)
            {
                answer += e.getTrace();
            }

            try
            {
                compareVideoQuality(getVideoQuality(cscParser));
            }
            catch(CscCameraException e)
            {
                answer += e.getTrace();
            }

            try
            {
                compareVideoResolution(getVideoResolution(cscParser));
            }
            catch(CscCameraException e)
            {
                answer += e.getTrace();
            }

            try
            {
                compareMultimediaStorage(getMultimediaStorage(cscParser));
            }
            catch(CscCameraException e)
            {
                answer += e.getTrace();
            }
           
            try
            {
                compareBurstShot(getCameraBurstShot(cscParser));
            }
            catch(CscCameraException e)
            {
                answer += e.getTrace();
            }
            
            try
            {
                compareAutoNightDetection(getCameraAutoNightDetection(cscParser));
            }
            catch(CscCameraException e)
            {
                answer += e.getTrace();
            }
            
            if(answer.length() == 0)
            {
                answer = NOERROR;
            }
            else
            {
                String csc_tag = "CscCamera : ";
                CscCompareResetverifyLog.addFailLogLine(csc_tag + answer);
            }

            Log.i(TAG, "Camera compare result : " + answer);

            // add header
            if(!(answer.equals(NOERROR))){
                strTrace = "Camera_";
                answer = strTrace + answer;
            }

            return answer;
        }
        else
        {
            Log.e(TRACE_TAG, "CscCamera::compare memory alloc fail");
            String csc_tag = "CscCamera : ";
            String csc_compare_fail_result = "CscCamera::compare memory alloc fail";
            CscCompareResetverifyLog.addFailLogLine(csc_tag + csc_compare_fail_result);

            // add header
            return "Camera_";
        }
    }

    @Override
    public void addUnusedItem(Set<String> filter)
    {
        filter.add("Settings.Multimedia.Camera.Resolution");
    }

    private class CscCameraException extends AndroidException
    {
        private static final long serialVersionUID = 1L;
        private String mStrTrace;

        public CscCameraException(String strTrace)
        {
            setTrace(strTrace);
        }

        public void setTrace(String strTrace)
        {
            mStrTrace = strTrace;
        }

        public String getTrace()
        {
            return mStrTrace;
        }
    }
}
