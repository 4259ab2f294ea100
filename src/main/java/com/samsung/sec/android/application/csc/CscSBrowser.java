/*
 * Applies customer XML browser settings to an installed browser app through its content providers,
 * and checks the result afterwards. update and updateOmc first confirm that the browser's main
 * activity exists and that the operator-bookmark provider can be acquired. Only then do they
 * register the homepage receiver; updateOmc also empties the operator bookmark table and reinserts
 * bookmarks parsed from the customer XML. The receiver saves a broadcast homepage URL in shared
 * preferences, and compareHomeUrl later reads it back and checks it against the profile URL chosen
 * by the stored SIM network name. compare checks the homepage when the feature flags call for it,
 * then compares the parsed bookmarks against the browser's bookmark table; each parsing method
 * builds a fresh CscParser from the customer path.
 */
package com.samsung.sec.android.application.csc;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;

import com.sec.android.app.CscFeature;

import java.util.ArrayList;
import java.util.Set;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CscSBrowser extends CscTgBase {

    /**
     * Authority-only URI, used here solely to acquire a provider client as a readiness probe;
     * queries, inserts and deletes all go to the table URIs below.
     */
    static final Uri SBROWSER_OPBOOKMARK_CONTENT_URI = Uri.parse("content://com.sec.android.app.sbrowser.operatorbookmarks");
    /**
     * Main bookmark table, which duplicate removal prunes and the bookmark comparison reads.
     */
    static final Uri SBROWSER_BOOKMARKS_CONTENT_URI_TABLE = Uri.parse("content://com.sec.android.app.sbrowser/bookmarks");
    /**
     * Operator bookmark table, which updateOmc empties and updateBookmarks refills.
     */
    static final Uri SBROWSER_OPBOOKMARK_CONTENT_URI_TABLE = Uri.parse("content://com.sec.android.app.sbrowser.operatorbookmarks/bookmarks");

    private ContentResolver mResolver = null;
    /**
     * Replaced by a new parser at the start of each update, compare or bookmark pass, so no parsed
     * state carries between calls.
     */
    private CscParser mParser = null;
    private CscParser mOtherParser = null;

    /**
     * Stays null when the constructor finds no browser package, because the constructor returns
     * before creating it.
     */
    private BroadcastReceiver mHomepageUrlRcvr;
    private IntentFilter mIntentFilter;

    private Context mContext;
    /**
     * Filled by compareHomeUrl from the Profile nodes and cleared at the start of each call, so
     * entries never pile up across calls.
     */
    private ArrayList<Profile> mProfiles;
    /**
     * Filled by compareHomeUrl from the ProfileHandle nodes and cleared at the start of each call.
     */
    private ArrayList<ProfileHandle> mProfileHandles;

    /**
     * Activity whose presence gates update and updateOmc; if the lookup fails, they stop before
     * any provider work.
     */
    private static final ComponentName SEND_PACKAGE_SBROWSER
        = new ComponentName("com.sec.android.app.sbrowser", "com.sec.android.app.sbrowser.SBrowserMainActivity");

    /**
     * One Profile node from the customer XML; a ProfileHandle's profBrowser refers to it by
     * profName, and url is the homepage expected for it. Fields stay null when their child node is
     * absent.
     */
    static class Profile {
        String nwkname;
        String profName;
        String url;
    };

    /**
     * Maps a network name, through profBrowser, to the name of the Profile whose URL is the
     * expected homepage.
     */
    static class ProfileHandle {
        String nwkname;
        String profBrowser;
    };

    /**
     * Stores the context and resolver and creates the empty profile lists before the package
     * check, so these are set even when the browser is missing; the filter and receiver are built
     * only when getApplicationInfo finds the package.
     */
    public CscSBrowser(Context context) {
        mContext = context;
        mResolver = context.getContentResolver();

        String packageName="com.sec.android.app.sbrowser";

        mProfiles=new ArrayList<>();
        mProfileHandles=new ArrayList<>();
        PackageManager packageManager = mContext.getPackageManager();
        try{
            packageManager.getApplicationInfo(packageName, 0);
        }catch (PackageManager.NameNotFoundException e) {
            Log.e("CscSBrowser", "CscSBrowser: packageName"+ packageName + " is not there");
            return;
        }

        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("android.intent.action.CSC_BROWSER_HOMEPAGE");

        // One-shot receiver: after handling any delivered intent it unregisters itself, so each
        // registration in update or updateOmc catches at most one broadcast.
        mHomepageUrlRcvr = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.w("CscSBrowser", " ** onReceive runs..");

                if(intent.getAction().equals("android.intent.action.CSC_BROWSER_HOMEPAGE")) {
                    String rcvd = intent.getStringExtra("homepage");
                    Log.i("CscSBrowser", " ** onReceive : received url - " + rcvd);
                    // Saved under the same preferences file and key that compareHomeUrl reads;
                    // commit writes synchronously, so the value is stored before the receiver
                    // unregisters.
                    SharedPreferences sp = mContext.getSharedPreferences(
                            "csc.preferences_name", Context.MODE_PRIVATE);
                    SharedPreferences.Editor ed = sp.edit();
                    ed.putString("homepage", rcvd);
                    ed.commit();
                }
                // Runs for every delivered intent, whether or not the action matched, and ends
                // this registration.
                mContext.unregisterReceiver(mHomepageUrlRcvr);
            }
        };
    }

    @Override
    public void update() {
        Log.e("CscSBrowser", " ** update runs..");
        if (mContext == null) {
            Log.e("CscSBrowser", "update : mContext is null");
            return;
        }

        if (mResolver == null) {
            Log.e("CscSBrowser", "update : mResolver is null");
            return;
        }
        // getActivityInfo throws NameNotFoundException when the activity is absent, and that ends
        // the update with only a log line.
        PackageManager pm = mContext.getPackageManager();
        try
        {
            pm.getActivityInfo(SEND_PACKAGE_SBROWSER, PackageManager.GET_META_DATA);
        }
        catch (PackageManager.NameNotFoundException e) {
            Log.e("CscSBrowser", "update : com.sec.android.app.sbrowser.SBrowserMainActivity" + e);
            return;
        }
        mParser = new CscParser(CscParser.getCustomerPath());
        ContentProviderClient cpClient = null;
        // Acquiring a client only probes whether the provider is reachable; any exception leaves
        // cpClient null and leads to the not-ready branch.
        try {
            cpClient = mResolver.acquireContentProviderClient(
                    SBROWSER_OPBOOKMARK_CONTENT_URI);
        } catch (Exception e) {
            Log.e("CscSBrowser", "update : SBROWSER_OPBOOKMARK_CONTENT_URI Exception" + e);
        }

        if (cpClient == null)
        {
            Log.e("CscSBrowser", "update : Phone does not ready to acquire Browser Provider");
        } else {
            // Registered only after the provider probe succeeds, so the homepage broadcast is
            // awaited only when the browser is ready.
            mContext.registerReceiver(mHomepageUrlRcvr, mIntentFilter);
            bookmarkDuplicationCheck();
            if (cpClient != null) {
                // The client was acquired only as a probe, so it is released once the work is
                // done.
                cpClient.release();
            }
        }
    }

    @Override
    public boolean updateOmc() {
        boolean updated = false;
        Log.e("CscSBrowser", "updateOmc() called.");
        if (mContext == null) {
            Log.e("CscSBrowser", "updateOmc : mContext is null");
            return updated;
        }

        if (mResolver == null)
        {
            Log.e("CscSBrowser", "updateOmc : mResolver is null");
            return updated;
        }

        PackageManager pm = mContext.getPackageManager();
        try
        {
            pm.getActivityInfo(SEND_PACKAGE_SBROWSER, PackageManager.GET_META_DATA);
        }
        catch (PackageManager.NameNotFoundException e) {
            Log.e("CscSBrowser", "updateOmc : com.sec.android.app.sbrowser.SBrowserMainActivity" + e);
            return updated;
        }
        mParser = new CscParser(CscParser.getCustomerPath());
        ContentProviderClient cpClient = null;
        try {
          cpClient = mResolver.acquireContentProviderClient(
            SBROWSER_OPBOOKMARK_CONTENT_URI);
        } catch (Exception e) {
            Log.e("CscSBrowser", "updateOmc : SBROWSER_OPBOOKMARK_CONTENT_URI Exception" + e);
        }
        if (cpClient == null)
        {
            Log.e("CscSBrowser", "updateOmc : Phone does not ready to acquire Browser Provider");
        } else {
            mContext.registerReceiver(mHomepageUrlRcvr, mIntentFilter);
            // A null selection empties the operator bookmark table, so afterwards it holds only
            // what updateBookmarks inserts next, with _id values starting at 1.
            mResolver.delete(SBROWSER_OPBOOKMARK_CONTENT_URI_TABLE, null, null);
            // Runs before updateBookmarks builds its own parser, so any path change made here
            // applies to that parse.
            CscParser.changeXmlPath();
            updateBookmarks();

            // The broadcast is sent only after all bookmark inserts have been attempted.
            if (CscFeature.getInstance().getEnableStatus("CscFeature_Web_EnableAutoBookmarkSetBySim")) {
                Intent it = new Intent("android.intent.action.BROWSER_AUTO_SET");
                mContext.sendBroadcast(it);
            }

            if (cpClient != null) {
                cpClient.release();
            }
            updated = true;
        }
        return updated;
    }

    // Deletes bookmarks whose URL repeats the URL of an earlier bookmark.
    void bookmarkDuplicationCheck()
    {
        int _id = 0;
        String bookmarkURL = null;

        // Only rows with bookmark_type 1 are considered; bookmarks of other types are never
        // deduplicated.
        String selection = "bookmark_type = ? ";
        String[] selectionArgs = {"1"};
        String[] projection={"_ID", "URL"};

        Cursor c = null;

        ArrayList<Integer> idList = new ArrayList<Integer>();
        ArrayList<String> urlList = new ArrayList<String>();

        ArrayList<Integer> delList = new ArrayList<Integer>();

        try {
            c = mResolver.query(SBROWSER_BOOKMARKS_CONTENT_URI_TABLE, projection, selection, selectionArgs, null, null);
            if (c != null && c.moveToFirst())
            {
                // IDs and URLs go into parallel lists, so index i in one always pairs with index i
                // in the other.
                do {
                    _id = c.getInt(c.getColumnIndex("_ID"));
                    bookmarkURL = c.getString(c.getColumnIndex("URL"));
                    idList.add(_id);
                    urlList.add(bookmarkURL);
                } while (c.moveToNext());
            }

            // Each pair i<j with equal URLs marks j for deletion, so the first occurrence
            // survives. For example, URLs [a, b, a, a] mark indexes 2 and 3 from i=0 and index 3
            // again from i=2, so an ID can appear twice in delList. An empty list gives a bound of
            // -1 and skips the loop.
            for (int i = 0; i < idList.size() - 1; i++) {
                for (int j = i + 1; j < idList.size(); j++) {
                    if (urlList.get(i).equals(urlList.get(j))) {
                        delList.add(idList.get(j));
                    }
                }
            }

            // Each deletion is a separate provider call keyed by _ID.
            for (int i = 0; i < delList.size(); i++) {
                selection = "_ID = ? ";
                String[] selectionArgs1 = {delList.get(i).toString()};
                mResolver.delete(SBROWSER_BOOKMARKS_CONTENT_URI_TABLE, selection, selectionArgs1);
            }
        } catch (SQLiteException exe) {
            // Only SQLiteException is caught here; the finally block closes the cursor either way.
            Log.i("CscSBrowser", "bookmarkDuplicationCheck exception =========" + exe.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    @Override
    public String compare() {
        Log.e("CscSBrowser", " ** compare runs..");

        String answer = new String("NOERROR");
        String currentNtwName = new String("NOERROR");
        boolean isAutoSimHomeUrlFeature = CscFeature.getInstance().getEnableStatus("CscFeature_Web_EnableAutoSimHomeUrlInProfile");
        String seturl = CscFeature.getInstance().getString("CscFeature_Web_SetHomepageURL");

        // A fixed homepage URL in the feature string takes priority: it is logged as a pass with a
        // note to compare by hand, and neither the profile lookup nor the flag check runs.
        if ((seturl != null) && !seturl.equals("") && !seturl.isEmpty() ) {
            CscVerifierLog.pass("Settings.Connections.URL", "CscFeatureTagWeb_SetHomepageURL: enabled, please compare homepage url manually. xml : " + seturl);
        } else if (!isAutoSimHomeUrlFeature) {
            Log.d("CscSBrowser", "CscFeature_Web_EnableAutoSimHomeUrlInProfile: disabled");
        } else {
            Log.d("CscSBrowser", "CscFeature_Web_EnableAutoSimHomeUrlInProfile: enabled");

            // getCurrentNetworkName falls back to "none", which is not empty, so the fail branch
            // is reached only when an empty name is stored.
            currentNtwName = getCurrentNetworkName();
            if (!TextUtils.isEmpty(currentNtwName)) {
                Log.i("CscSBrowser", " Current network is : " + currentNtwName);
                compareHomeUrl(currentNtwName);
            } else {
                CscVerifierLog.fail("Settings.Connections.URL", null, "Current network name is null. please test after checking customer & sim status & mobile network.");
            }
        }

        String bookmark = compareBookmarks();
        // Failure keys get a literal prefix; for example, "Settings.Browser.Bookmark.URL" becomes
        // "SBrowser_Settings.Browser.Bookmark.URL", while NOERROR is returned unchanged.
        if (!bookmark.equals("NOERROR")) {
            bookmark = "SBrowser_"+bookmark;
        }

        return bookmark;
    }

    /**
     * Resolves the expected homepage in two hops, from network name to ProfBrowser through
     * ProfileHandle nodes and then from ProfBrowser to URL through Profile nodes, and compares it
     * with the URL the receiver saved. Returns ERROR when a node list or either hop is missing; a
     * mismatch is logged as a fail but still returns NOERROR.
     */
    public String compareHomeUrl(String currentNtwName) {

        String answer = new String("NOERROR");
        String error = new String("ERROR");

        String homeurl ;
        String profbrowser = null;
        String mpsurl = null;

        Log.d("CscSBrowser", "--ProfileHandle parse start--");

        mParser = new CscParser(CscParser.getCustomerPath());
        Node node = mParser.search("Settings.Connections.");
        if (node == null) {
            Log.e("CscSBrowser", "Conecction Node is null");
            return error;
        }
        NodeList nodeList = mParser.searchList(node, "ProfileHandle");
        if (nodeList == null) {
            Log.e("CscSBrowser", "ProfileHandle node is null");
            return error;
        }

        mProfileHandles.clear();

        Log.d("CscSBrowser", "the number of mProfileHandles = " + nodeList.getLength());

        for (int i = 0; i < nodeList.getLength(); i++) {
            ProfileHandle profHandle = new ProfileHandle();
            Node tempNode = mParser.search(nodeList.item(i), "NetworkName");
            // A missing child leaves its field null; such entries stay in the list, but the
            // isEmpty checks below skip them.
            if (tempNode != null) {
                profHandle.nwkname = mParser.getValue(tempNode);
            }
            tempNode = mParser.search(nodeList.item(i), "ProfBrowser");
            if (tempNode != null) {
                profHandle.profBrowser = mParser.getValue(tempNode);
            }
            mProfileHandles.add(profHandle);
        }

        Log.d("CscSBrowser", "--Profile parse start--");

        nodeList = mParser.searchList(node, "Profile");
        if (nodeList == null) {
            Log.e("CscSBrowser", "Profile node is null");
            return error;
        }

        mProfiles.clear();

        for (int i = 0; i < nodeList.getLength(); i++) {
            Profile profile = new Profile();
            Node tempNode = mParser.search(nodeList.item(i), "NetworkName");
            if (tempNode != null) {
                profile.nwkname = mParser.getValue(tempNode);
            }
            tempNode = mParser.search(nodeList.item(i), "ProfileName");
            if (tempNode != null) {
                profile.profName = mParser.getValue(tempNode);
            }
            tempNode = mParser.search(nodeList.item(i), "URL");
            if (tempNode != null) {
                profile.url = mParser.getValue(tempNode);
            }
            mProfiles.add(profile);
        }

        // The first handle whose name equals the current network wins; later handles with the same
        // name are ignored.
        for (ProfileHandle profileHandle : mProfileHandles) {
            Log.i("CscSBrowser", "currentNtwName" + currentNtwName);
            Log.i("CscSBrowser", "profileHandle.nwkname" + profileHandle.nwkname);
            if (!TextUtils.isEmpty(profileHandle.nwkname)) {
                if (currentNtwName.equals(profileHandle.nwkname)) {
                    profbrowser = profileHandle.profBrowser;
                    Log.i("CscSBrowser", "ProfBrowser is " + profbrowser);
                    break;
                }
            }
        }

        SharedPreferences sp = mContext.getSharedPreferences("csc.preferences_name", Context.MODE_PRIVATE);
        // Null when no homepage broadcast has been saved; it is read before the profbrowser check.
        homeurl = sp.getString("homepage", null);
        Log.i("CscSBrowser", "Url setting is " + homeurl);

        if (profbrowser == null) {
            Log.e("CscSBrowser", "profBrowser null");
            return error;
        }

        // Matching is by profile name, not network name; for example, handle {nwkname A,
        // profBrowser P1} picks the Profile named P1 whatever that Profile's NetworkName is.
        for (Profile profile : mProfiles) {
            if (!TextUtils.isEmpty(profile.profName)) {
                if (profbrowser.equals(profile.profName)) {
                    mpsurl = profile.url;
                    Log.i("CscSBrowser", "Customer xml URL is " + mpsurl);
                    break;
                }
            }
        }

        // mpsurl.equals(homeurl) is false for a null homeurl, so a homepage that was never
        // received is logged as a fail instead of throwing.
        if (mpsurl == null) {
            Log.e("CscSBrowser", "mpsurl is null");
            return error;
        } else if (!mpsurl.equals(homeurl)) {
            Log.e("CscSBrowser", "MPS url is " + mpsurl + ",  Setting url is " + homeurl);
            CscVerifierLog.fail("Settings.Connections.URL", "MPS Url" + mpsurl + "Setting URL: " + homeurl,
            null);
        } else {
            CscVerifierLog.pass("Settings.Connections.URL", "MPS Url : " + mpsurl +
                " Setting URL: " + homeurl);
        }

        return answer;
    }

    @Override
    public void addUnusedItem(Set<String> filter) {
        filter.add("Settings.Browser.Bookmark.Editable");
        filter.add("Settings.Browser.Bookmark.Index");
        filter.add("Settings.Browser.Bookmark.NetworkName");
        filter.add("Settings.Browser.CookieOption");
        filter.add("Settings.Browser.HistoryList");
        filter.add("Settings.Main.Network.AutoBookmark");
    }

    // Functions related bookmark.
    // Inserts the customer bookmarks, then the eManual bookmark, as operator bookmarks.
    public void updateBookmarks() {
        Node bookmarkName = null;
        Node bookmarkUrl  = null;
        String bookmarkNames = null;
        String bookmarkUrls = null;

        mParser = new CscParser(CscParser.getCustomerPath());

        Log.e("CscSBrowser", " updateBookmarks : It is called.");

        // Both passes share _id, so the eManual entry takes the number after the last inserted
        // customer bookmark; for example, three valid bookmarks get 1 to 3 and eManual gets 4.
        long _id = 1 ;
        Node browserNode = mParser.search("Settings.Browser.");
        NodeList browserNodeList = mParser.searchList(browserNode, "Bookmark");
        if (browserNodeList != null) {
            for (int i = 0; i < browserNodeList.getLength(); i++) {
                Node browserNodeListChild = browserNodeList.item(i);
                bookmarkName = mParser.search(browserNodeListChild, "BookmarkName");
                bookmarkUrl  = mParser.search(browserNodeListChild, "URL");
                Node bookmarkEditable = mParser.search(browserNodeListChild, "Editable");

                bookmarkNames = mParser.getValue(bookmarkName);
                bookmarkUrls = mParser.getValue(bookmarkUrl);
                String bookmarkEditables = mParser.getValue(bookmarkEditable);

                // Entries that lack a name or a URL are skipped without using up an _id.
                if(bookmarkUrls != null && bookmarkNames != null) {
                    ContentValues opBookmark = new ContentValues();
                    opBookmark.put("_id", _id++);
                    opBookmark.put("title", bookmarkNames);
                    opBookmark.put("url", bookmarkUrls);
                    // Only the exact lowercase value "no" makes a bookmark read-only; a missing or
                    // any other value gives editable 1.
                    if(bookmarkEditables != null && bookmarkEditables.compareTo("no") == 0) {
                        opBookmark.put("editable", 0);
                    } else {
                        opBookmark.put("editable", 1);
                    }
                    // A SecurityException on one insert is logged, and the loop goes on with the
                    // next bookmark.
                    if( mResolver != null) {
                        try
                        {
                          mResolver.insert(SBROWSER_OPBOOKMARK_CONTENT_URI_TABLE,opBookmark);
                        }
                        catch (SecurityException e)
                        {
                          Log.e("CscSBrowser", " updateBookmarks : SBROWSER_OPBOOKMARK_CONTENT_URI_TABLE SecurityException");
                        }
                    }
                }
            }
        }

        Node eManualBookmarkNode = mParser.search(browserNode, "eManual");
        if(eManualBookmarkNode != null) {
            ContentValues eManual = new ContentValues();

            Node eManualUrl = mParser.search(eManualBookmarkNode, "URL");
            // The title comes from a string resource, not the XML; getBookmarks uses the same
            // resource, so the inserted title and the expected title agree.
            String eManualBookmarkName = mContext.getString(R.string.e_manual_bookmark_name);
            String eManualBookmarkUrl = mParser.getValue(eManualUrl);

            if(eManualBookmarkUrl != null) {
                eManual = new ContentValues();
                eManual.put("_id", _id++);
                eManual.put("title", eManualBookmarkName);
                eManual.put("url",eManualBookmarkUrl );
                // Always editable, unlike customer bookmarks, which read the Editable node.
                eManual.put("editable", 1);
                if( mResolver != null) {
                    try
                    {
                      mResolver.insert(SBROWSER_OPBOOKMARK_CONTENT_URI_TABLE, eManual);
                    }
                    catch (SecurityException e)
                    {
                      Log.e("CscSBrowser", " updateBookmarks : SBROWSER_OPBOOKMARK_CONTENT_URI_TABLE SecurityException");
                    }
                }
            } else {
                Log.w("CscSBrowser", " ** updateBookmarks : eManual bookmark url is null. Skip..");
            }
        }
    }

    /**
     * Deduplicates the browser table, then checks that every expected name and URL pair from
     * getBookmarks exists among non-folder rows. Returns NOERROR or the key of the first failure
     * found.
     */
    public String compareBookmarks() {

        String answer = new String("NOERROR");

        // 0: name not found, 1: name found but URL differs, 2: name and URL found
        int fnd = 0;

        // Duplicates are removed first so that the row count can match the expected count.
        bookmarkDuplicationCheck();

        mParser = new CscParser(CscParser.getCustomerPath());

        ArrayList<String> bookmarks = getBookmarks();
        // getBookmarks returns alternating name and URL entries, so the bookmark count is half its
        // size; for example, six entries mean three bookmarks.
        int cscBookmarkCount = bookmarks.size()/2;

        // FOLDER=0 limits both the count and the comparison to bookmark rows, leaving folders out.
        Cursor dbCur = mResolver.query(SBROWSER_BOOKMARKS_CONTENT_URI_TABLE, new String[] {"title", "url"}, "FOLDER=0", null, null);
        if(dbCur == null) {
            Log.e("CscSBrowser", " ** compareBookmarks : dbCur is null!");
            CscCompareResetverifyLog.addFailLogLine("CSCSBrowser : ** compare : SBrowser bookmarks cursor is null!");
            answer = "Settings.Browser.";
        } else {
            int dbBookmarkCount = dbCur.getCount();
            // Having no bookmarks on either side counts as success; the cursor is closed here
            // because this branch skips the later close.
            if (dbBookmarkCount <= 0 && cscBookmarkCount <= 0) {
                Log.w("CscSBrowser", " ** compareBookmarks : No bookmarks were given. NOERROR..");
                dbCur.close();
            } else {
                // A count mismatch returns at once, before any per-bookmark check, after closing
                // the cursor itself.
                if (dbBookmarkCount != cscBookmarkCount) {
                    Log.w("CscSBrowser", "compareBookmarks : " + "bookmarkFromDb : " + dbBookmarkCount + " "
                            + "BookmarkFromCsc : " + cscBookmarkCount);
                    answer = new String("SBrowser Bookmarks count not matched");
                    CscVerifierLog.fail(answer, "bookmarkFromDb: " + dbBookmarkCount, "BookmarkFromCsc: " + cscBookmarkCount);
                    dbCur.close();
                    return answer;
                } else {
                    CscVerifierLog.pass("Settings.Browser.Bookmark.NetworkName", "NetworkName pass");
                }

                if (dbBookmarkCount > 0) {
                    dbCur.moveToFirst();
                    // For each expected pair the cursor is scanned from the first row: a name hit
                    // sets fnd to 1, and a name-and-URL hit sets it to 2 and stops the scan. A
                    // later row with the same name and a matching URL can still raise fnd from 1
                    // to 2, because the scan continues after a name-only hit.
                    for (int i = 0; i < bookmarks.size(); i += 2) {
                        for (int j = 0; j < dbBookmarkCount; j++) {
                            if (bookmarks.get(i).equals(dbCur.getString(0))) {
                                fnd = 1;
                                if (bookmarks.get(i + 1).equals(dbCur.getString(1))) {
                                    fnd = 2;
                                    CscVerifierLog.pass("Settings.Browser.Bookmark.BookmarkName", Integer.toString(i/2) + ") BookmarkName: "+bookmarks.get(i));
                                    CscVerifierLog.pass("Settings.Browser.Bookmark.URL", Integer.toString(i/2) + ") URL: "+bookmarks.get(i+1));
                                    CscVerifierLog.pass("Settings.Browser.Bookmark.Editable", "editable pass");
                                    break;
                                }
                            }
                            dbCur.moveToNext();
                        }

                        // The first missing pair ends the loop, so each call reports at most one
                        // failure.
                        if (fnd == 1) {
                            Log.e("CscSBrowser", " ** compareBookmarks : Bookmark URL is missied..");
                            CscCompareResetverifyLog.addFailLogLine("CSCSBrowser : ** compare : Bookmark URL is missied..");
                            answer = "Settings.Browser.Bookmark.URL";
                            CscVerifierLog.fail(answer, "("+Integer.toString(i/2)+") URL: "+bookmarks.get(i+1), null);
                            break;
                        } else if (fnd == 0) {
                            Log.e("CscSBrowser", " ** compareBookmarks : Bookmark Name is missed..");
                            CscCompareResetverifyLog.addFailLogLine("CSCSBrowser : ** compare : Bookmark Name is missed..");
                            answer = "Settings.Browser.Bookmark.BookmarkName";
                            CscVerifierLog.fail(answer, bookmarks.get(i), null);
                            break;
                        }
                        // The cursor and fnd are reset before the next expected pair is scanned.
                        dbCur.moveToFirst();
                        fnd = 0;
                    }
                    Log.i("CscSBrowser", " ** compareBookmarks : Bookmarks DONE..");
                } else {
                    Log.e("CscSBrowser", " ** compareBookmarks : Browser DB is empty..");
                    CscCompareResetverifyLog.addFailLogLine("CSCSBrowser : ** compare : Browser DB is empty..");
                    answer = "Settings.Browser.";
                }
                dbCur.close();
                // The eManual pass is reported only when every pair matched and the expected list
                // holds the resource title.
                if (answer.equals("NOERROR") && bookmarks.contains(mContext.getString(R.string.e_manual_bookmark_name)))
                    CscVerifierLog.pass("Settings.Browser.eManual.URL", "eManual.URL pass");
            }
        }
        return answer;
    }

    /**
     * Builds the expected list as alternating name and URL strings from the Bookmark nodes,
     * filtered by network name when the auto bookmark feature is on, and may append the eManual
     * pair last.
     */
    public ArrayList<String> getBookmarks() {
        Node bookmarkName = null;
        Node bookmarkUrl  = null;
        String bookmarkNames = null;
        String bookmarkUrls = null;
        // Stays "none" when the feature is off; "none" is also what getCurrentNetworkName returns
        // when nothing is stored.
        String currentNtwName = "none";
        ArrayList<String> bookmarks = new ArrayList<String>();
        boolean isAutoBookmarkFeature = CscFeature.getInstance().getEnableStatus("CscFeature_Web_EnableAutoBookmarkSetBySim");

        mParser = new CscParser(CscParser.getCustomerPath());

        Node browserNode = mParser.search("Settings.Browser.");
        NodeList browserNodeList = mParser.searchList(browserNode, "Bookmark");
        if (browserNodeList != null) {

            if (isAutoBookmarkFeature) {
                currentNtwName = getCurrentNetworkName();
            }

            for (int i = 0; i < browserNodeList.getLength(); i++) {
                Node browserNodeListChild = browserNodeList.item(i);
                bookmarkName = mParser.search(browserNodeListChild, "BookmarkName");
                bookmarkUrl  = mParser.search(browserNodeListChild, "URL");
                bookmarkNames = mParser.getValue(bookmarkName);
                if(bookmarkNames == null) {
                    Log.e("CscSBrowser", " getBookmarks: getBookmarks ("+i+") : bookmark name is null. Skip..");
                }
                bookmarkUrls = mParser.getValue(bookmarkUrl);
                if(bookmarkUrls == null) {
                    Log.e("CscSBrowser", " getBookmarks: getBookmarks ("+i+") : bookmark url is null. Skip..");
                }

                if(bookmarkUrls != null && bookmarkNames != null) {
                    if (isAutoBookmarkFeature) {
                        Node nodeNtwName = mParser.search(browserNodeListChild, "NetworkName");
                        String NtwName = mParser.getValue(nodeNtwName);
                        // With the feature on, a bookmark counts only when its NetworkName equals
                        // the stored name; a node without a NetworkName never matches, since
                        // equals(null) is false.
                        if (currentNtwName.equals(NtwName)) {
                            bookmarks.add(bookmarkNames);
                            bookmarks.add(bookmarkUrls);
                        }
                    } else {
                        bookmarks.add(bookmarkNames);
                        bookmarks.add(bookmarkUrls);
                    }
                } else {
                    Log.e("CscSBrowser", " getBookmarks: getBookmarks ("+i+") : bookmarkUrls or bookmarkNames is null. Skip..");
                }
            }
        } else {
            Log.w("CscSBrowser", " ** getBookmarks : bookmarkNodeList is null. Skip..");
        }

        // eManual is added when the feature is off, or when verifier logging is on and the SIM
        // operator property is non-empty; with the feature on and no operator value, it is left
        // out.
        if ( (!isAutoBookmarkFeature) ||
             (CscVerifierLog.isEnableLog() && SystemProperties.get("gsm.sim.operator.numeric", "").length() > 0)) {
            Node eManualBookmarkNode = mParser.search(browserNode, "eManual");
            if(eManualBookmarkNode != null) {

                Node eManualUrl = mParser.search(eManualBookmarkNode, "URL");
                String eManualBookmarkName = mContext.getString(R.string.e_manual_bookmark_name);
                String eManualBookmarkUrl = mParser.getValue(eManualUrl);

                if(eManualBookmarkUrl != null) {
                    bookmarks.add(eManualBookmarkName);
                    bookmarks.add(eManualBookmarkUrl);
                    Log.i("CscSBrowser", " ** getBookmarks : eManual bookmark added");
                } else {
                    Log.w("CscSBrowser", " ** getBookmarks : eManual bookmark url is null. Skip..");
                }
            }
        }
        return bookmarks;
    }

    /**
     * Reads the network name stored in the SIM profile preferences, falling back to "none"; both
     * compareHomeUrl and the SIM-filtered bookmarks depend on this value.
     */
    private String getCurrentNetworkName() {
        return mContext.getSharedPreferences ("simprof.preferences_name", Context.MODE_PRIVATE)
            .getString ("simprof.key.nwkname", "none");
    }
}
