/*
 * Loads customer bookmarks from the CSC XML into the partner bookmarks content provider and checks
 * them afterwards. update() first gives up when the bookmark-preload feature is "NONE" and either
 * a stock browser is installed or the sales code is TFG. Otherwise it acquires the provider,
 * deletes every row and calls updateBookmarks(), which inserts one folder row and then one row per
 * valid Bookmark node, plus an optional eManual entry. compare() rebuilds the expected list with
 * getBookmarks(), which reads the XML the same way, and matches it against the rows under that
 * folder. isBrowserInstalled() drives both the early exit and whether eManual is used, so update
 * and compare stay consistent with each other.
 */
package com.samsung.sec.android.application.csc;

import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemProperties;
import android.util.Log;

import com.sec.android.app.CscFeature;

import java.util.ArrayList;
import java.util.Set;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CscChromeBrowser extends CscTgBase {
    
    private static final String TAG = "CscChromeBrowser";

    private Context mContext;
    private CscParser mParser = null;
    private ContentResolver mResolver;
   
    static final Uri PARTNER_BOOKMARKS_CONTENT_URI = Uri.parse("content://com.android.partnerbookmarks");
    static final Uri PARTNER_BOOKMARKS_CONTENT_URI_TABLE = Uri.parse("content://com.android.partnerbookmarks/bookmarks");
    private static final ComponentName SEND_PACKAGE_CHROME = new ComponentName("com.android.chrome", "com.android.chrome.Main");  
    
    /**
     * Looking up the partner bookmarks provider package here only produces a log line when it is
     * missing; the object is built either way.
     */
    public CscChromeBrowser(Context context)
    {
        mContext = context;
        mResolver = context.getContentResolver();

        String packageName = "com.android.providers.partnerbookmarks";
        
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "CscChromeBrowser: packageName" + packageName + " is not there");
        }
    }
    /**
     * Runs CscParser.changeXmlPath() first and then the same flow as update(), always reporting
     * success.
     */
    public boolean updateOmc() {
        Log.e(TAG, "updateOmc() called.");
        CscParser.changeXmlPath();
        update();
        return true;
    }
    
    public void update()
    {
        Log.e(TAG, " ** update runs..");
        String salesCode = SystemProperties.get("ro.csc.sales_code");

        // The same gate appears in compare(), so when update skips loading, compare reports
        // NOERROR instead of a missing bookmark.
        if (CscFeature.getInstance().getString("CscFeature_Web_BookmarkPreloadOnChrome").equalsIgnoreCase("NONE") && (isBrowserInstalled() || "TFG".equals(salesCode)))
        {
            Log.i(TAG, " update :  do not update customer bookmark");
            return;  
        }
        
        mParser = new CscParser(CscParser.getCustomerPath());
        if(mResolver == null){
            Log.e(TAG, " update :  mResolver is null");
            return;
        }

        ContentProviderClient cpClient = null;
        try {
            // The provider client is only used to find out whether the provider can be reached;
            // the delete and inserts below still go through mResolver.
            cpClient = mResolver.acquireContentProviderClient(PARTNER_BOOKMARKS_CONTENT_URI);
        } catch (Exception e) {
            Log.e(TAG, " update : acquireContentProviderClient.Exception (" + e.getMessage());
        }
        
        if (cpClient == null) {
            Log.e(TAG, " update : Phone does not ready to acquire Provider");
            return;
        }
        
        try{
            // Clears the whole bookmarks table before inserting, so running update again replaces
            // the rows rather than adding duplicates. A failed delete is logged and the inserts
            // continue.
            mResolver.delete(PARTNER_BOOKMARKS_CONTENT_URI_TABLE, null , null);
        }catch(Exception e){
            Log.e(TAG, " update : delete.Exception (" + e.getMessage());
        }

        updateBookmarks();

        if (cpClient != null) {
            cpClient.release();
        }        
    }

    /**
     * Builds the tree that compare() expects: one folder row with _id 1 under root 0, then
     * bookmark rows whose ids start at 2 and have parent 1. Each insert catches its own exception,
     * so one bad row does not stop the rest.
     */
    public void updateBookmarks()
    {
        long BOOKMARK_PARENT_ROOT_ID = 0;
        long BOOKMARK_PARENT_FOLDER_ID = 1;
        long BOOKMARK_ID_BASE = 2;
        int BOOKMARK_TYPE_BOOKMARK = 1;
        int BOOKMARK_TYPE_FOLDER = 2;

        mParser = new CscParser(CscParser.getCustomerPath());
        Log.e(TAG, " updateBookmarks : It is called.");

        String BookmarkTitle = CscFeature.getInstance().getString("CscFeature_Web_DefBookmarkFolderName");
        long startID = BOOKMARK_ID_BASE;
        
        ContentValues values = new ContentValues();
        values.put("_id", BOOKMARK_PARENT_FOLDER_ID);
        // The feature string is only used when it has exactly two comma-separated fields and the
        // first is "Chrome"; then the second field becomes the folder title. For example
        // "Chrome,Partner" gives "Partner", while an empty value, a single field or another first
        // field all give the default title.
        if (!BookmarkTitle.isEmpty()) {
            String TempString[] = BookmarkTitle.split(",");
            if (TempString.length == 2) {
                if (TempString[0].equals("Chrome"))
                    BookmarkTitle = TempString[1];
                else
                    BookmarkTitle = "Samsung Mobile";
            } else {
                BookmarkTitle = "Samsung Mobile";
            }                
        } else {
            BookmarkTitle = "Samsung Mobile";
        }    
        values.put("title", BookmarkTitle);
        values.put("parent", BOOKMARK_PARENT_ROOT_ID);
        values.put("type", BOOKMARK_TYPE_FOLDER);

        if (mResolver != null) {
            try {
                mResolver.insert(PARTNER_BOOKMARKS_CONTENT_URI_TABLE, values);
            } catch (Exception e) {
                Log.e(TAG, " updateBookmarks : insert parent folder to db. Exception - " + e.getMessage());
            }
        }
                
        Node browserNode = mParser.search("Settings.Browser.");
        NodeList browserNodeList= mParser.searchList(browserNode, "Bookmark");
        if(browserNodeList != null){
            Node browserNodeListChild;
            Node bookmarkName, bookmarkUrl;
            String bookmarkNames, bookmarkUrls;

            // Nodes missing either the name or the URL are skipped without using an id. With three
            // nodes where the second has no URL, the rows get ids 2 and 3.
            for(int i=0;i<browserNodeList.getLength();i++){
                browserNodeListChild = browserNodeList.item(i);
                bookmarkName = mParser.search(browserNodeListChild, "BookmarkName");
                bookmarkUrl = mParser.search(browserNodeListChild, "URL");
                bookmarkNames = mParser.getValue(bookmarkName);
                if(bookmarkNames == null){
                    Log.e(TAG, " updateBookmarks: getBookmarks (" + i + ") : bookmark name is null. Skip..");
                }
                bookmarkUrls = mParser.getValue(bookmarkUrl);
                if(bookmarkUrls == null){
                    Log.e(TAG, " updateBookmarks: getBookmarks (" + i + ") : bookmark url is null. Skip..");
                }
                if(bookmarkUrls != null && bookmarkNames != null){
                    ContentValues opBookmark = new ContentValues();
                    opBookmark.put("_id", startID++);
                    opBookmark.put("title", bookmarkNames);
                    opBookmark.put("url", bookmarkUrls);
                    opBookmark.put("parent", BOOKMARK_PARENT_FOLDER_ID);
                    opBookmark.put("type", BOOKMARK_TYPE_BOOKMARK);
                    if (mResolver != null) {
                        try { 
                            mResolver.insert(PARTNER_BOOKMARKS_CONTENT_URI_TABLE ,opBookmark);
                        } catch (Exception e) {
                            Log.e(TAG, " updateBookmarks : insert bookmark items to db. Exception - " + e.getMessage());
                        }
                    }
                }
            }
        }
        
        // The eManual entry is only added when neither browser package checked by
        // isBrowserInstalled is present. Its title comes from a string resource rather than the
        // XML, and it takes the next free id after the bookmarks.
        Node eManualBookmarkNode = mParser.search(browserNode, "eManual");
        
        if (eManualBookmarkNode != null) {
            if (isBrowserInstalled()) {
                Log.e(TAG, " ** updateBookmarks : Chrome does not support eManual. Skip..");
            } else {
                ContentValues eManual = new ContentValues();
                Node eManualUrl = mParser.search(eManualBookmarkNode, "URL");
                String eManualBookmarkName = mContext.getString(R.string.e_manual_bookmark_name);
                String eManualBookmarkUrl = mParser.getValue(eManualUrl);
                
                if (eManualBookmarkUrl != null) {
                    eManual = new ContentValues();
                              
                    eManual.put("_id", startID++);
                    eManual.put("title", eManualBookmarkName);
                    eManual.put("url", eManualBookmarkUrl);
                    eManual.put("parent", BOOKMARK_PARENT_FOLDER_ID);
                    eManual.put("type", BOOKMARK_TYPE_BOOKMARK);
                    if (mResolver != null) {
                    try {   
                            mResolver.insert(PARTNER_BOOKMARKS_CONTENT_URI_TABLE ,eManual);
                    } catch (Exception e) {
                            Log.e(TAG, " updateBookmarks : insert eManual to db. Exception - " + e.getMessage());
                        }
                    }
                } else {
                    Log.e(TAG, " ** updateBookmarks : eManual bookmark url is null. Skip..");
                }
            }
        }


        Log.e(TAG, " ** updateBookmarks : Done...");
    }

    /**
     * Returns "NOERROR" or "ChromeBrowser_" followed by the first failing path or message. Only
     * the first missing bookmark is reported, because the loop stops at the first failure.
     */
    public String compare()
    {
        Log.e(TAG, " ** compare runs..");
        String answer = new String("NOERROR");

        String salesCode = SystemProperties.get("ro.csc.sales_code");
        if (CscFeature.getInstance().getString("CscFeature_Web_BookmarkPreloadOnChrome").equalsIgnoreCase("NONE") && ((isBrowserInstalled() || "TFG".equals(salesCode)))) {
            Log.i(TAG, " ** compare : customer bookmark not loaded. nothing to compare");
            return answer;
        }

        // The list is flat, holding a name then a URL for each bookmark, so its size is twice the
        // bookmark count.
        ArrayList<String> bookmarks = getBookmarks();

        if(bookmarks.size() > 0){
            // Only rows with parent 1 are read, which leaves out the folder row itself (parent 0)
            // and keeps the count equal to the bookmarks inserted under it.
            Cursor dbCur = mResolver.query(PARTNER_BOOKMARKS_CONTENT_URI_TABLE, new String[]{"title", "url"}, "parent = 1", null, null);
            if (dbCur == null) {
                Log.e(TAG, "dbCur is null. so could not check the bookmarks in DB");
                return answer;
            }
            
            int fnd = 0;

            // The count must match exactly before any titles are checked. For example, 3 CSC
            // bookmarks give a list of 6 entries, so the query must return 3 rows.
            if (dbCur.getCount() != (bookmarks.size()/2)) {
                Log.w(TAG, "compare : dbCur.getCount() : "+dbCur.getCount() + " bookmarks.size()/2 : "+bookmarks.size()/2);
   		        answer = new String("PartnerBookmarksProvider Bookmarks count not matched");
                CscVerifierLog.fail(answer, "bookmarkFromDb: " + dbCur.getCount(), "BookmarkFromCsc: " + bookmarks.size()/2);
                dbCur.close();
                return "ChromeBrowser_" + answer;
            }

            if(dbCur.getCount() > 0)
            {
                dbCur.moveToFirst();
                // For each name/URL pair, the cursor is scanned from the first row. fnd becomes 1
                // once some row has the same title, and 2 only when a row has both the title and
                // the URL. After the scan, 0 means the name was not found and 1 means a title
                // matched but no row also had the URL. The cursor is rewound and fnd reset before
                // the next pair, and i moves forward by 2.
                for(int i = 0; i < bookmarks.size();) {
                    for(int j = 0; j < dbCur.getCount(); j++) {
                        if(!(bookmarks.get(i).equals(dbCur.getString(0)))) {
                            dbCur.moveToNext();
                            continue;
                        } else {
                            fnd = 1;
                        }
                        
                        if (!(bookmarks.get(i+1).equals(dbCur.getString(1)))) {
                            dbCur.moveToNext();
                            continue;
                        } else {
                            fnd = 2;
                        }

                        CscVerifierLog.pass("Settings.Browser.Bookmark.BookmarkName", Integer.toString(i/2) + ") BookmarkName: " + bookmarks.get(i));
                        CscVerifierLog.pass("Settings.Browser.Bookmark.URL", Integer.toString(i/2) + ") URL: " + bookmarks.get(i+1));
                        break;
                    }
                    if(fnd == 1){
                        Log.e(TAG, " ** compare : Bookmark URL is missied..");
                        CscCompareResetverifyLog.addFailLogLine("CscChromeBrowser : ** compare : Bookmark URL is missied..");
                        answer  = "Settings.Browser.Bookmark.URL";
                        CscVerifierLog.fail(answer, "(" + Integer.toString(i/2) + ") URL: " + bookmarks.get(i+1), null);
                        break;
                    } else if(fnd == 0){
                        Log.e(TAG, " ** compare : Bookmark Name is missed..");
                        CscCompareResetverifyLog.addFailLogLine("CscChromeBrowser : ** compare : Bookmark Name is missed..");
                        answer = "Settings.Browser.Bookmark.BookmarkName";
                        CscVerifierLog.fail(answer, bookmarks.get(i), null);
                        break;
                    }
                    dbCur.moveToFirst();
                    fnd = 0;
                    i += 2;
                }
                Log.i(TAG, " ** compare : Bookmarks DONE..");
            } else {
                Log.e(TAG, " ** compare : Browser DB is empty..");
                CscCompareResetverifyLog.addFailLogLine("CscChromeBrowser : ** compare : Browser DB is empty..");
                answer = "Settings.Browser.";
            }
            dbCur.close();
        } else { 
            Log.w(TAG, " ** compare : No bookmarks were given. NOERROR..");
        }

        return (!answer.equals("NOERROR")) ? "ChromeBrowser_" + answer : answer;
    }
    /**
     * Adds eight CSC paths to the caller's set; existing entries are simply kept, as with any Set.
     */
    public void addUnusedItem(Set<String> filter) {
              filter.add("Settings.Browser.Bookmark.Editable");
              filter.add("Settings.Browser.Bookmark.Index");
              filter.add("Settings.Browser.Bookmark.NetworkName");
              filter.add("Settings.Browser.eManual.URL");
              filter.add("Settings.Browser.CookieOption");
              filter.add("Settings.Browser.HistoryList");
              filter.add("Settings.Main.Network.AutoBookmark");
              filter.add("BrowserData.HomePage.URL");
    }
    /**
     * Mirrors the parsing in updateBookmarks, so the expected list has the same order and
     * filtering as the inserted rows. Pairs with a missing name or URL are dropped, and eManual is
     * appended last under the same browser and URL conditions.
     */
    public ArrayList<String> getBookmarks()
    {
        ArrayList<String> bookmarks = new ArrayList<String>();
        
        mParser = new CscParser(CscParser.getCustomerPath());
        Node browserNode = mParser.search("Settings.Browser.");
        NodeList browserNodeList= mParser.searchList(browserNode, "Bookmark");
        if(browserNodeList != null){
            Node browserNodeListChild;
            Node bookmarkName, bookmarkUrl;
            String bookmarkNames, bookmarkUrls;
            
            for(int i=0;i<browserNodeList.getLength();i++){
                browserNodeListChild = browserNodeList.item(i);
                bookmarkName = mParser.search(browserNodeListChild, "BookmarkName");
                bookmarkUrl = mParser.search(browserNodeListChild, "URL");
                bookmarkNames = mParser.getValue(bookmarkName);
                if(bookmarkNames == null){
                    Log.e(TAG, " getBookmarks: getBookmarks (" + i + ") : bookmark name is null. Skip..");
                }
                bookmarkUrls = mParser.getValue(bookmarkUrl);
                if(bookmarkUrls == null){
                    Log.e(TAG, " getBookmarks: getBookmarks (" + i + ") : bookmark url is null. Skip..");
                }
                if(bookmarkUrls != null && bookmarkNames != null){
                    bookmarks.add(bookmarkNames);
                    bookmarks.add(bookmarkUrls);
                } else {
                    Log.e(TAG, " getBookmarks: getBookmarks (" + i + ") : bookmarkUrls or bookmarkNames is null. Skip..");
                }
            }
        } else {
            Log.w(TAG, " ** getBookmarks : bookmarkNodeList is null. Skip..");
        }

        Node eManualBookmarkNode = mParser.search(browserNode, "eManual");
        
        if (eManualBookmarkNode != null) {
            if (isBrowserInstalled()) {
                Log.w(TAG, " ** getBookmarks : Chrome does not support eManual. Skip..");
            } else {
                Node eManualUrl = mParser.search(eManualBookmarkNode, "URL");
                String eManualBookmarkName = mContext.getString(R.string.e_manual_bookmark_name);
                String eManualBookmarkUrl = mParser.getValue(eManualUrl);
                
                if (eManualBookmarkUrl != null) {
                    bookmarks.add(eManualBookmarkName);
                    bookmarks.add(eManualBookmarkUrl);
                    Log.i(TAG, " ** getBookmarks : eManual bookmark added");
                } else {
                    Log.w(TAG, " ** getBookmarks : eManual bookmark url is null. Skip..");
                }
            }
        }
        return bookmarks;
    }
    /**
     * Returns true if either of the two browser packages is found; it becomes false only when both
     * lookups throw NameNotFoundException.
     */
    private boolean isBrowserInstalled() {
        PackageManager pm = mContext.getPackageManager();
        boolean isFound = true;
        try {
            pm.getPackageInfo("com.sec.android.app.sbrowser", PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e1) {
            try {
                pm.getPackageInfo("com.android.browser", PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e2) {
                isFound = false;
            }
        }
        Log.w(TAG, " ** isBrowserInstalled isFound=" + isFound);
        return isFound;
    }

}
