/*
 * Checks the packages installed on the device against expected lists read from text files on the
 * system partition, and reports any difference as a status string. compare() reads each optional
 * list file into a local collection and asks PackageManager for all installed packages. It sorts
 * them into system and data groups by the FLAG_SYSTEM bit, keyed by their sourceDir path. It then
 * checks system paths in both directions: expected but missing, and installed but unexpected. When
 * CscUtil.isAppCount() is true it also checks that the number of data packages matches a figure
 * derived from list sizes. The only state kept between calls is the enforceSkippingPackages list,
 * which compare() fills and both path checks read through isEnforceSkippingPackage.
 */
package com.samsung.sec.android.application.csc;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Implements update() as a no-op and does all its work in compare(), which returns "NOERROR" or a
 * string starting with "APPCOUNT FAIL".
 */
public class CscPackageManager extends CscTgBase {
    private Context mContext;
    /**
     * Passed unchanged to getInstalledPackages; compare() reads only packageName and
     * applicationInfo from the results.
     */
    private int GET_PACKAGE_FLAG = 0;

    /**
     * Each line of these files is trimmed and matched by exact string equality against
     * applicationInfo.sourceDir. Entries must therefore be full paths as PackageManager reports
     * them, not package names. Both this file and the next feed the same expected set of system
     * paths.
     */
    final String appCountFileName = "/system/etc/apks_count_list.txt";
    final String cscAddSystemFileName = "/system/etc/csc_apks_list.txt";
    final String cscRemoveSystemFileName = "/system/etc/csc_remove_apks_list.txt";
    /**
     * This file, the hidden list and the userdata count list all add to one list, and only its
     * size is ever used, in the data-package count check.
     */
    final String cscAddDataFileName = "/system/etc/csc_user_apks_list.txt";
    final String cscRemoveDataFileName = "/system/etc/csc_user_remove_apks_list.txt";
    final String hiddenAppCountFileName = "/system/etc/hidden_apks_list.txt";
    final String addHiddenFileName = "/system/etc/add_data_apks_list.txt";
    final String vplAppCountFileName = "/system/etc/vpl_apks_count_list.txt";
    final String userAppCountFileName = "/system/etc/userdata_apks_count_list.txt";
    /**
     * Skip entries come from both locations and are matched against single path segments, not
     * whole paths.
     */
    final String enforceSkippingFileName = "/system/etc/enforceskippingpackages.txt";
    final String enforceSkippingFileNameM = "/system/csc_contents/enforceskippingpackages.txt";
    /**
     * Filled by compare() and never cleared, so each later call appends the same entries again.
     * Duplicates do not change the result, because the list is only searched with contains().
     */
    List<String> enforceSkippingPackages = new ArrayList<String>();

    public CscPackageManager(Context context) {
        mContext = context;
    }

    /**
     * Decides which group an installed package joins: system paths are compared name by name,
     * while data packages are only counted.
     */
    private boolean isSystemPackage(PackageInfo pkgInfo) {
        return (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }
    
    /**
     * Splits the path on "/" and looks for any segment equal to an entry in the skip list. For
     * "/system/app/Foo/Foo.apk" the segments are "", "system", "app", "Foo" and "Foo.apk", so a
     * skip entry of either "Foo" or "Foo.apk" matches. The method returns at the first match.
     */
    private boolean isEnforceSkippingPackage(String app){
        boolean isSkipping = false;
        String result[] = app.split("/");
        for(int i=0;i<result.length;i++){
            if(enforceSkippingPackages.contains(result[i])){
                isSkipping = true;
                return isSkipping;
            }
        }
        return isSkipping;
    }

    /**
     * Returns the first "/"-separated segment that contains ".apk", so "/system/app/Foo/Foo.apk"
     * gives "Foo.apk". If no segment contains ".apk", the input is returned whole. This shortens
     * failure tags only; it plays no part in matching.
     */
    public String getApkName(String app) {
        String result[] = app.split("/");
        for (int i = 0; i < result.length; i++) {
            if (result[i].contains(".apk")) {
                app = result[i];
                break;
            }
        }
        return app;
    }

    /**
     * Does nothing; this class only verifies.
     */
    @Override
    public void update() {
    }

    /**
     * Ends with status "NOERROR" when no problem is found. A file read error returns plain
     * "APPCOUNT FAIL" at once. Otherwise every problem found is collected as a bracketed tag after
     * "APPCOUNT FAIL".
     */
    @Override
    public String compare() {
        // Collects tags such as "[Foo.apk]", "[M:Bar.apk]" and "[HIDDEN]" in the order the checks
        // find them.
        StringBuffer TempResult = new StringBuffer();
        String CscAppResult = "";
        String status = "NOERROR";
        BufferedReader reader = null;
        Log.d("CscCompareService", "compare");
        // Without a sales code no file is read and no package is inspected; status becomes
        // "APPCOUNT FAIL" with no tags.
        String salesCode = CscUtil.getOmcSalesCode();
        if (salesCode == null) {
            Log.e("CscCompareService", "no sales_code");
            CscCompareResetverifyLog.addFailLogLine("CscCompareService : no sales_code");
            status = "APPCOUNT FAIL";
        } else {
            // The expected system paths are held in a Set, so a path listed in both source files
            // counts once. The other collections are lists: a repeated line in a count file adds
            // to that list's size.
            Set<String> listPackages = new HashSet<String>();
            List<String> cscRemoveSystemPackages = new ArrayList<String>();
            List<String> hiddenPackages = new ArrayList<String>();
            List<String> addhiddenPackages = new ArrayList<String>();
            List<String> vplPackages = new ArrayList<String>();
            List<String> userPackages = new ArrayList<String>();
            List<String> cscRemoveDataPackages = new ArrayList<String>();
            List<String> currentUserPackages = new ArrayList<String>();
            String line;

            // Every list file is optional, and a missing one just leaves its collection empty. Any
            // exception while reading ends compare() with "APPCOUNT FAIL" and skips all later
            // files and checks. The same pattern repeats for each file below.
            File appCountFile = new File(appCountFileName);
            if (appCountFile.exists()) {
                    try {
                        reader = new BufferedReader(new InputStreamReader(new FileInputStream(appCountFile), "UTF-8"));
                        while ((line = reader.readLine()) != null) {
                            listPackages.add(line.trim());
                        }
                        reader.close();
                    } catch (Exception e) {
                        Log.e("CscCompareService", "file error on " + appCountFileName);
                CscCompareResetverifyLog.addFailLogLine("CscCompareService : file error on " + appCountFileName);
                        e.printStackTrace();
                        try {
                            reader.close();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        return "APPCOUNT FAIL";
                    }
            }
            File cscAddSystemFile = new File(cscAddSystemFileName);
            if (cscAddSystemFile.exists()) {
                    try {
                        reader = new BufferedReader(new InputStreamReader(new FileInputStream(cscAddSystemFile), "UTF-8"));
                        while ((line = reader.readLine()) != null) {
                            listPackages.add(line.trim());
                        }
                        reader.close();
                    } catch (Exception e) {
                        Log.e("CscCompareService", "file error on " + cscAddSystemFileName);
                CscCompareResetverifyLog.addFailLogLine("CscCompareService : file error on " + cscAddSystemFileName);
                        e.printStackTrace();
                        try {
                            reader.close();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        return "APPCOUNT FAIL";
                    }
            }
            // Paths here are excused when they are expected but not installed. They do not affect
            // the reverse check for unexpected packages.
            File cscRemoveSystemFile = new File(cscRemoveSystemFileName);
            if (cscRemoveSystemFile.exists()) {
                    try {
                        reader = new BufferedReader(new InputStreamReader(new FileInputStream(cscRemoveSystemFile), "UTF-8"));
                        while ((line = reader.readLine()) != null) {
                            cscRemoveSystemPackages.add(line.trim());
                        }
                        reader.close();
                    } catch (Exception e) {
                        Log.e("CscCompareService", "file error on " + cscRemoveSystemFileName);
                CscCompareResetverifyLog.addFailLogLine("CscCompareService : file error on " + cscRemoveSystemFileName);
                        e.printStackTrace();
                        try {
                            reader.close();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        return "APPCOUNT FAIL";
                    }
            }
            // Despite its name, this list is only counted, as part of the expected number of data
            // packages.
            File cscAddDataFile = new File(cscAddDataFileName);
            if (cscAddDataFile.exists()) {
                    try {
                        reader = new BufferedReader(new InputStreamReader(new FileInputStream(cscAddDataFile), "UTF-8"));
                        while ((line = reader.readLine()) != null) {
                            hiddenPackages.add(line.trim());
                        }
                        reader.close();
                    } catch (Exception e) {
                        Log.e("CscCompareService", "file error on " + cscAddDataFileName);
                CscCompareResetverifyLog.addFailLogLine("CscCompareService : file error on " + cscAddDataFileName);
                        e.printStackTrace();
                        try {
                            reader.close();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        return "APPCOUNT FAIL";
                    }
            }
            // Its size is subtracted in the data-package count check.
            File cscRemoveDataFile = new File(cscRemoveDataFileName);
            if (cscRemoveDataFile.exists()) {
                    try {
                        reader = new BufferedReader(new InputStreamReader(new FileInputStream(cscRemoveDataFile), "UTF-8"));
                        while ((line = reader.readLine()) != null) {
                            cscRemoveDataPackages.add(line.trim());
                        }
                        reader.close();
                    } catch (Exception e) {
                        Log.e("CscCompareService", "file error on " + cscRemoveDataFileName);
                CscCompareResetverifyLog.addFailLogLine("CscCompareService : file error on " + cscRemoveDataFileName);
                        e.printStackTrace();
                        try {
                            reader.close();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        return "APPCOUNT FAIL";
                    }
            }
            File hiddenAppCountFile = new File(hiddenAppCountFileName);
            if (hiddenAppCountFile.exists()) {
                    try {
                        reader = new BufferedReader(new InputStreamReader(new FileInputStream(hiddenAppCountFile), "UTF-8"));
                        while ((line = reader.readLine()) != null) {
                            hiddenPackages.add(line.trim());
                        }
                        reader.close();
                    } catch (Exception e) {
                        Log.e("CscCompareService", "file error on " + hiddenAppCountFileName);
                CscCompareResetverifyLog.addFailLogLine("CscCompareService : file error on " + hiddenAppCountFileName);
                        e.printStackTrace();
                        try {
                            reader.close();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        return "APPCOUNT FAIL";
                    }
            }
            // Counted separately but added in the same way as the hidden list.
            File addhiddenAppCountFile = new File(addHiddenFileName);
            if (addhiddenAppCountFile.exists()) {
                    try {
                        reader = new BufferedReader(new InputStreamReader(new FileInputStream(addhiddenAppCountFile), "UTF-8"));
                        while ((line = reader.readLine()) != null) {
                            addhiddenPackages.add(line.trim());
                        }
                        reader.close();
                    } catch (Exception e) {
                        Log.e("CscCompareService", "file error on " + addHiddenFileName);
                CscCompareResetverifyLog.addFailLogLine("CscCompareService : file error on " + addHiddenFileName);
                        e.printStackTrace();
                        try {
                            reader.close();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        return "APPCOUNT FAIL";
                    }
            }
            // Counted and added to the expected data-package total.
            File vplAppCountFile = new File(vplAppCountFileName);
            if (vplAppCountFile.exists()) {
                    try {
                        reader = new BufferedReader(new InputStreamReader(new FileInputStream(vplAppCountFile), "UTF-8"));
                        while ((line = reader.readLine()) != null) {
                            vplPackages.add(line.trim());
                        }
                        reader.close();
                    } catch (Exception e) {
                        Log.e("CscCompareService", "file error on " + vplAppCountFileName);
                CscCompareResetverifyLog.addFailLogLine("CscCompareService : file error on " + vplAppCountFileName);
                        e.printStackTrace();
                        try {
                            reader.close();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        return "APPCOUNT FAIL";
                    }
            }
            // Also goes into hiddenPackages, so its lines add to the same expected data-package
            // total.
            File userAppCountFile = new File(userAppCountFileName);
            if (userAppCountFile.exists()) {
                    try {
                        reader = new BufferedReader(new InputStreamReader(new FileInputStream(userAppCountFile), "UTF-8"));
                        while ((line = reader.readLine()) != null) {
                            hiddenPackages.add(line.trim());
                        }
                        reader.close();
                    } catch (Exception e) {
                        Log.e("CscCompareService", "file error on " + userAppCountFileName);
                CscCompareResetverifyLog.addFailLogLine("CscCompareService : file error on " + userAppCountFileName);
                        e.printStackTrace();
                        try {
                                reader.close();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        return "APPCOUNT FAIL";
                    }
            }

            // Both skip files are optional and add to the same field, after all the count lists
            // have been read.
            File enforceSkippingFile = new File(enforceSkippingFileName);
            if (enforceSkippingFile.exists()) {
                try {
                    reader = new BufferedReader(new InputStreamReader(new FileInputStream(enforceSkippingFile), "UTF-8"));
                    while ((line = reader.readLine()) != null) {
                        enforceSkippingPackages.add(line.trim());
                    }
                    reader.close();
                } catch (Exception e) {
                    Log.e("CscCompareService", "file error on " + enforceSkippingFileName);
                    CscCompareResetverifyLog.addFailLogLine("CscCompareService : file error on " + enforceSkippingFileName);
                    e.printStackTrace();
                    try {
                        reader.close();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    return "APPCOUNT FAIL";
                }
            }
            File enforceSkippingFileM = new File(enforceSkippingFileNameM);
            if (enforceSkippingFileM.exists()) {
                try {
                    reader = new BufferedReader(new InputStreamReader(new FileInputStream(enforceSkippingFileM), "UTF-8"));
                    while ((line = reader.readLine()) != null) {
                        enforceSkippingPackages.add(line.trim());
                    }
                    reader.close();
                } catch (Exception e) {
                    Log.e("CscCompareService", "file error on " + enforceSkippingFileNameM);
                    CscCompareResetverifyLog.addFailLogLine("CscCompareService : file error on " + enforceSkippingFileNameM);
                    e.printStackTrace();
                    try {
                        reader.close();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    return "APPCOUNT FAIL";
                }
            }

            // The skip list is complete before this point, which matters because the comparison
            // loops below read it.
            PackageManager pm = mContext.getPackageManager();
            List<PackageInfo> installedPackages = pm.getInstalledPackages(GET_PACKAGE_FLAG);

            List<String> currentPackages = new ArrayList<String>();
            // Each package that passes the filters is recorded by sourceDir in exactly one of the
            // two groups. Skipped packages end up in neither, so they can never be reported as
            // unexpected or counted as data apps.
            for (PackageInfo packageInfo : installedPackages) {
                //skip android(Platform) apk
                if ("android".equals(packageInfo.packageName)) {
                    // The platform package is left out of both groups.
                    continue;
                }
                // These fixed package names are always skipped, whatever their system flag.
                if (("com.sec.android.security.NetworkGuard").equals(packageInfo.packageName)
                 || ("com.sec.android.security.LogGuard").equals(packageInfo.packageName)) {
                    Log.d("CscCompareService", "[ISS] compare skip : " + packageInfo.applicationInfo.sourceDir);
                    continue;
                }
                if (("com.nttdocomo.mmb.android.MmbFcBrowMw.res").equals(packageInfo.packageName)
                        || ("com.nttdocomo.mmb.android.MmbSetting").equals(packageInfo.packageName)) {
                    Log.d("CscCompareService", "[Docomo apk] compare skip : " + packageInfo.applicationInfo.sourceDir);
                    continue;
                }
                // Matches by substring anywhere in the package name. A matching system package
                // falls through to the normal grouping below, while a matching data package is
                // dropped.
                if (packageInfo.packageName.contains("com.marvel")) {
                    if (isSystemPackage(packageInfo)) {
                        //Check only preinstalled Marvel apk
                    } else {
                        Log.d("CscCompareService", "[Avengers] compare skip : " + packageInfo.applicationInfo.sourceDir);
                        continue;
                    }
                }
                // split installed packages into system and data apps
                if (isSystemPackage(packageInfo)) {
                    // Records the install path rather than the package name, so the comparison
                    // with listPackages is done path to path.
                    Log.d("CscCompareService", "[system] installedPackages : " + packageInfo.applicationInfo.sourceDir);
                    currentPackages.add(packageInfo.applicationInfo.sourceDir);
                } else {
                    Log.d("CscCompareService", "[data] installedPackages : " + packageInfo.applicationInfo.sourceDir);
                    currentUserPackages.add(packageInfo.applicationInfo.sourceDir);
                }
            }

            // Each stays null if that package is not installed; the missing-package check then has
            // no exemption path for it.
            ApplicationInfo phoneutil = null, hiddenmenu = null;

            try {
                phoneutil = pm.getApplicationInfo("com.sec.android.app.phoneutil",0);
            } catch (PackageManager.NameNotFoundException e) {
                Log.d("CscCompareService", "There is no phoneutil");
            }
            try {
                hiddenmenu = pm.getApplicationInfo("com.sec.hiddenmenu",0);
            } catch (PackageManager.NameNotFoundException e) {
                Log.d("CscCompareService", "There is no hiddenmenu");
            }

            // Checks for each expected system path that is not installed. The exemptions are tried
            // in order and the first match wins: phoneutil path, hiddenmenu path, removal list,
            // skip list, a path not ending in ".apk", then the three store apps. Only a path that
            // passes none of them is tagged. For example, a missing "/system/app/Foo/Foo.apk" with
            // no exemption adds "[Foo.apk]".
            for (String app : listPackages) {
                if (!currentPackages.contains(app)) {
                     if (phoneutil != null && app.equals(phoneutil.sourceDir)) {
                        /* com.sec.android.app.phoneutil */
                    } else if (hiddenmenu != null && app.equals(hiddenmenu.sourceDir)) {
                       /* com.sec.hiddenmenu */
                    } else if (cscRemoveSystemPackages.contains(app)) {
                       /* csc_remove_apks_list */
                    }
                    /////************ check enforceSkippingPackage *****************///////
                    else if(isEnforceSkippingPackage(app)){
                        // Reached when any single segment of the expected path matches a skip
                        // entry.
                        Log.d("CscCompareService", "enforceSkippingPackages : "+app);
                    }
                    //////***************** end enforceSkippingPackage ***************///////

                   else if (!app.endsWith(".apk")) {
                        /* no apk */
                        Log.d("CscCompareService", "[No apk] compare skip : " + app);
                    } else if (app.contains("AmazonKindle.apk") || app.contains("AmazonMP3.apk") || app.contains("AmazonPhotos.apk")) {
                        // Matched by substring, so these names are excused under any directory.
                        Log.d("CscCompareService", "[amazon apk] compare skip : " + app);
                    } else {
                        // Both logs keep the full path; only the tag is shortened by getApkName.
                        Log.e("CscCompareService", "APPCOUNT FAIL:" + app);
                         CscCompareResetverifyLog.addFailLogLine("CscCompareService : APPCOUNT FAIL:" + app);
                        app = getApkName(app);
                        TempResult.append("[" + app + "]");
                    }
                }
            }

            // The reverse check: any installed system path that is not in the expected set is
            // tagged with "M:", e.g. "[M:Bar.apk]". Neither the skip list nor the removal list is
            // consulted here; only the filters applied while grouping packages keep a path out.
            for (String app : currentPackages) {
                if (!listPackages.contains(app)) {
                    Log.e("CscCompareService", "APPCOUNT FAIL:MORE:" + app);
                     CscCompareResetverifyLog.addFailLogLine("CscCompareService : APPCOUNT FAIL:MORE:" + app);
                    app = getApkName(app);
                    TempResult.append("[M:" + app + "]");
                }
            }

            // Runs only when CscUtil.isAppCount() is true, and compares counts, not names. For
            // example, hidden 5, addhidden 2, vpl 1 and remove-data 1 give 5+2+1-1 = 7. Any number
            // of installed data packages other than 7 adds "[HIDDEN]".
            if (CscUtil.isAppCount()) {
                if ((hiddenPackages.size() + addhiddenPackages.size() + vplPackages.size() - cscRemoveDataPackages.size())
                        != (currentUserPackages.size())) {
                    // Logs each operand of the count comparison so that a mismatch can be traced
                    // to the list that caused it.
                    Log.e("CscCompareService", "hiddenPackages : " + hiddenPackages.size()
                            + " addhiddenPackages : " + addhiddenPackages.size()
                            + " vplPackages : " + vplPackages.size()
                            + " cscRemoveDataPackages : " + cscRemoveDataPackages.size()
                            + " currentDataPackages : " + currentUserPackages.size());
                    Log.e("CscCompareService", "APPCOUNT FAIL:" + "HIDDEN");
                     CscCompareResetverifyLog.addFailLogLine("CscCompareService : APPCOUNT FAIL:" + "HIDDEN");
                    TempResult.append("[HIDDEN]");
                }
            }

            // An empty buffer means every check passed, and status stays "NOERROR".
            CscAppResult = TempResult.toString();

            if (!CscAppResult.equals("")) {
                // For example, one missing app, one extra app and a count mismatch give "APPCOUNT
                // FAIL[Foo.apk][M:Bar.apk][HIDDEN]".
                status = "APPCOUNT FAIL" + CscAppResult;
            }
        }
        // Reached both after the missing sales code case and after the full comparison; the early
        // read-error exits return before this line.
        return status;
    }
}
