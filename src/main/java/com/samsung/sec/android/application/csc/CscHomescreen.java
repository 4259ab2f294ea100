/*
 * Applies and checks the home screen settings from the customer and others configuration files.
 * update reads a forced live wallpaper package and class from the others file and installs that
 * component through the wallpaper service. compare checks that component against the current
 * wallpaper, then checks that each wallpaper listed in the customer file, and its "_small"
 * thumbnail, exists in /system/wallpaper/drawable/. updateOmc clears the launcher's user data
 * once, guarded by a flag in private shared preferences.
 */
package com.samsung.sec.android.application.csc;

import android.app.ActivityManager;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.RemoteException;

import java.io.File;

public class CscHomescreen extends CscTgBase {
	
    private final String LOG_TAG = "CSCHomescreen";
    private final String TG_TAG = "Homescreen_";
    
    private WallpaperManager mWallpaperManager = null;
    private CscParser mParser = null;
    private CscParser mOtherParser = null;
    private Context mContext;

    public CscHomescreen(Context context) {
	mContext = context;
	mWallpaperManager = WallpaperManager.getInstance(mContext);
    }

    /**
     * Builds the component only when both the package and the class entries exist, and otherwise
     * returns null so callers skip the live wallpaper step. It reads mOtherParser, so update or
     * compare must assign that field first.
     */
    private ComponentName getWallpaperComponentFromFile(String path){

	ComponentName name = null;
	String pkg = null;
	String cls = null;
	pkg = mOtherParser.get("SettingsData.ForceLiveWallpaper.Package");
	cls = mOtherParser.get("SettingsData.ForceLiveWallpaper.Class");

	if (cls != null && pkg != null) {
		name = new ComponentName(pkg, cls);
	}
	return name;
    }

    public void update() {
	ComponentName name = null;
	mParser = new CscParser(CscParser.getCustomerPath());
	mOtherParser = new CscParser(CscParser.getOthersPath());

	if(( name = getWallpaperComponentFromFile(CscParser.getOthersPath())) != null ){
		try{
			mWallpaperManager.getIWallpaperManager().setWallpaperComponent(name);
			// An x step of 0.5 gives wallpaper offsets 0.0, 0.5 and 1.0, which is three horizontal
			// pages, and a y step of 0 means no vertical paging.
			mWallpaperManager.setWallpaperOffsetSteps(0.5f, 0.0f);
		}catch (RemoteException e) {
			   Log.e(LOG_TAG, "Failure to connect to wallpaper service", e);
		}catch(RuntimeException e){
			Log.e(LOG_TAG, "Failure setting wallpaper", e);
		}
	}

	return;
    }

    
    /**
     * Returns "NOERROR" or a message prefixed with "Homescreen_", stopping at the first failed
     * check; the wallpaper-count and file checks also add their message to the reset-verify fail
     * log.
     */
    public String compare() {
    	String errorResult = "NOERROR";
    	
    	ComponentName cn = null;
    	
	Log.i(LOG_TAG, "Start of compare");
	mParser = new CscParser(CscParser.getCustomerPath());
	mOtherParser = new CscParser(CscParser.getOthersPath());

	if(( cn = getWallpaperComponentFromFile(CscParser.getOthersPath())) != null ){
                // A static wallpaper has no WallpaperInfo, so it cannot match the forced live wallpaper
                WallpaperInfo info = mWallpaperManager.getWallpaperInfo();
                if(info == null || info.getComponent().compareTo(cn) != 0){
                    errorResult = "SettingsData.ForceLiveWallpaper tag(in others.xml) is not matched with wallpaperManager info!";
                    return TG_TAG + errorResult;
                }
	}
	
    	String nbWallPaper = mParser.get("Settings.Main.Display.NbWallpaper");
    	File wallPaperFolder = null;
    	int wallPaperCount = 0;
    	
    	wallPaperFolder = new File("/system/wallpaper/drawable/");
    	
    	// Without an NbWallpaper entry the files are not checked; errorResult is still "NOERROR"
    	// here, because a live wallpaper mismatch has already returned.
    	if ("".equals(nbWallPaper) || nbWallPaper == null)
    		return errorResult;
    	
    	// A value that is not a decimal integer makes parseInt throw NumberFormatException out of
    	// compare.
    	wallPaperCount = Integer.parseInt(nbWallPaper);
    	
    	if ( wallPaperCount <= 0 ){
    		CscVerifierLog.fail("Settings.Main.Display.NbWallpaper", " <= 0", null);
    		errorResult = "Settings.Main.Display.NbWallpaper invalid.!";
    		CscCompareResetverifyLog.addFailLogLine(LOG_TAG + ":" + errorResult);
            errorResult = TG_TAG+errorResult;
	    	return errorResult;
	    }else{
	    	CscVerifierLog.pass("Settings.Main.Display.NbWallpaper",String.valueOf(wallPaperCount));
	    }
    	
    	if (false == wallPaperFolder.isDirectory()){
    		CscVerifierLog.fail("Settings.Main.Display.NbWallpaper", String.valueOf(wallPaperCount), "0");
    		errorResult = "Settings.Main.Display.NbWallpaper valid, but (/system/wallpaper/drawable/) folder cannot find.";
    		CscCompareResetverifyLog.addFailLogLine(LOG_TAG + ":" + errorResult);
            errorResult = TG_TAG+errorResult;
	    	return errorResult;
    	}else{
	        CscVerifierLog.pass("Settings.Main.Display.Wallpaper.src","Valid");
    	}
    	
    	for (int wallPaperIndex = 0; wallPaperIndex < wallPaperCount; wallPaperIndex++){
    		mParser = new CscParser(CscParser.getCustomerPath());
    		
        	String[] tempString = mParser.getAttrbute("Settings.Main.Display.Wallpaper.src",wallPaperIndex,0).split("/");
        	// Only the last path segment is compared. For a src of
        	// "/system/wallpaper/drawable/wallpaper_03.jpg", xmlPath is "wallpaper_03.jpg", and
        	// the thumbnail name inserts "_small" before the last dot, giving
        	// "wallpaper_03_small.jpg". A name with no dot makes substring throw.
        	String xmlPath = tempString[tempString.length - 1];
        	String xmlPathThumbnail = xmlPath.substring(0,xmlPath.lastIndexOf('.')) + "_small" + xmlPath.substring(xmlPath.lastIndexOf('.'),xmlPath.length());
        	
        	String folderFilePath = null;
        	boolean findXmlPath = false;
        	boolean findThunmbnailPath = false;
        			
    		File files[] = wallPaperFolder.listFiles();
    		// Names match case-insensitively, and because of the else-if one file can satisfy only
    		// one of the two names.
    		for(File aFile : files) {
    			if(aFile.isFile()){
    				tempString = aFile.getName().split("/");
    				folderFilePath = tempString[tempString.length - 1];
    				if(folderFilePath.equalsIgnoreCase(xmlPath)){
    					CscVerifierLog.pass("Settings.Main.Display.Wallpaper.src",xmlPath);
    					findXmlPath = true;
    				}else if (folderFilePath.equalsIgnoreCase(xmlPathThumbnail)){
    					CscVerifierLog.pass("Settings.Main.Display.Wallpaper.src",xmlPathThumbnail);
    					findThunmbnailPath = true;
    				}
    			}
    		}
    		
    		// Both the full image and the thumbnail must be present; each missing one gets its own
    		// fail entry before compare returns.
    		if ( !(findXmlPath & findThunmbnailPath )) {
    			if (!findXmlPath) {
    				CscVerifierLog.fail("Settings.Main.Display.Wallpaper.src", xmlPath, "Not found");
    			}
    			if (!findThunmbnailPath) {
    				CscVerifierLog.fail("Settings.Main.Display.Wallpaper.src", xmlPathThumbnail, "Not found");
    			}
    			errorResult = "Settings.Main.Display.Wallpaper.src not matched with (/system/wallpaper/drawable/) folder files";
    			CscCompareResetverifyLog.addFailLogLine(LOG_TAG + ":" + errorResult);
                errorResult = TG_TAG+errorResult;
    			return errorResult;
    		}
    	}
    	
    	return "NOERROR";
    }
    
   public boolean updateOmc() {
        Log.d("CSCHomescreen","Start updateOmc()");
	ActivityManager am;
	// Only the first call clears the launcher package's data, while later calls do nothing and
	// still return true.
	if(isFirstHomescreenUpdate()){
		am = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
		am.clearApplicationUserData("com.sec.android.app.launcher", null);
		Log.d("CSCHomescreen", "clear Launcher user data");
	}
	return true;
    }
   
   
 	/**
 	 * The flag defaults to true, so a new preferences store counts as first. When it is true,
 	 * false is stored at once with a synchronous commit, so this returns true once per store, and
 	 * calling it uses up the first-run state.
 	 */
 	public boolean isFirstHomescreenUpdate(){
 		Context prefsContext = mContext;
 		SharedPreferences prefs = prefsContext.getSharedPreferences("csc.preferences_name", Context.MODE_PRIVATE);
 		boolean isFirstOmcHomescreen = prefs.getBoolean("TouchWizHome_first_omc_update", true);
 		if(isFirstOmcHomescreen) {
 			prefs = prefsContext.getSharedPreferences("csc.preferences_name", Context.MODE_PRIVATE);
 			SharedPreferences.Editor prefsEdit = prefs.edit();
 			prefsEdit.putBoolean("TouchWizHome_first_omc_update", false);
 			prefsEdit.commit();
 		}
 		return isFirstOmcHomescreen;
 	}

}
