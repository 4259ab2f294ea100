/*
 * Checks and applies the contacts section of the customer XML configuration: the save location,
 * the sort order, which account's contacts are visible, preinstalled contacts and speed-dial
 * entries. compare() reads each value through the get methods and checks it against system
 * settings and the contacts provider. Failures arrive as CscContactException traces, which are
 * concatenated into the result. update() writes the same values back, and preinstalled and
 * speed-dial entries share one write path through updateSpeedDial. Every reader rebuilds the
 * shared mParserCustomer field from the customer path instead of using its parser argument.
 */
package com.samsung.sec.android.application.csc;

import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentProviderOperation.Builder;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AndroidException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Handles the Settings.Contact node of the configuration; compare reports NOERROR or CONTACTS, and
 * update writes the values to settings and the contacts provider.
 */
public class CscContacts extends CscTgBase {

    /**
     * Checked exception carrying a short trace text; compare and update append getTrace() of each
     * caught instance to their result, so one failing section does not stop the sections after it.
     */
    private class CscContactException extends AndroidException {
        private static final long serialVersionUID = 1L;

        private String mStrTrace;

        public CscContactException(String strTrace) {
            setTrace(strTrace);
        }

        public void setTrace(String strTrace) {
            mStrTrace = strTrace;
        }

        public String getTrace() {
            return mStrTrace;
        }
    }

    /**
     * One contact read from the configuration or from the provider. It is either single, using
     * mName and mNumber, or multi-number, where mMultiContactName is set and mPhoneDataList holds
     * its numbers; equals picks the mode from mMultiContactName.
     */
    private class CscContactData {
        public String mName;

        public String mNumber;

        /**
         * Speed-dial key; the constructor's -1 means no speed-dial row, because
         * saveSingleDataContacts only links numbers for values of 0 or more.
         */
        public int mDialPosition;

        public String mMultiContactName;

        /**
         * Stays null for single contacts; getPreContact and getContactArrayFromDB fill it only for
         * multi-number contacts.
         */
        private ArrayList<PhoneData> mPhoneDataList = null;

        public CscContactData() {
            mDialPosition = -1;
        }

        public String getMultiContactName() {
            return mMultiContactName;
        }

        public ArrayList<PhoneData> getPhoneData() {
            return mPhoneDataList;
        }

        /**
         * Compares this expected entry with o and, as a side effect, logs pass or fail for the
         * verifier. In multi mode the list sizes must match, this group name must contain o's name
         * (a substring test, not equality), and the phone lists must be equal pair by pair in
         * order through PhoneData.equals. In single mode name and number must both be equal. o is
         * cast without a check, so it must be a CscContactData.
         */
        @Override
        public boolean equals(Object o) {
            boolean result = false;
            CscContactData tempCscContactData = (CscContactData)o;

            if (!TextUtils.isEmpty(mMultiContactName)) {
                // Checking the sizes first means a size difference is logged once, not as a
                // per-number failure; in this mode both phone lists must be non-null.
                if (mPhoneDataList.size() != tempCscContactData.mPhoneDataList.size()) {
                    CscVerifierLog.fail(TAG_BASE + "." + TAG_PREINSTALLEDCONTACT, "phoneDataList " + mPhoneDataList.size() + " : "
                            + tempCscContactData.mPhoneDataList.size(), "not match");
                } else {
                    // Example: a group name of "Family" passes against "Fam"; ArrayList.equals
                    // then walks both lists in order and stops at the first PhoneData pair that
                    // differs.
                    if (mMultiContactName.contains(tempCscContactData.mMultiContactName) && mPhoneDataList.equals(tempCscContactData.mPhoneDataList)) {
                        CscVerifierLog.pass(TAG_BASE + "." + TAG_PREINSTALLEDCONTACT + "." + TAG_GROUPID, mMultiContactName);
                        result = true;
                    } else {
                        CscVerifierLog.fail(TAG_BASE + "." + TAG_PREINSTALLEDCONTACT + "." + TAG_GROUPID, mMultiContactName
                                + ":" + tempCscContactData.mMultiContactName + ", or PhoneDataList", "not match");
                    }
                }
            } else {
                if (mName.equals(tempCscContactData.mName) && mNumber.equals(tempCscContactData.mNumber)) {
                    CscVerifierLog.pass(TAG_BASE + "." + TAG_PREINSTALLEDCONTACT + "." + TAG_TELNAME, mName);
                    CscVerifierLog.pass(TAG_BASE + "." + TAG_PREINSTALLEDCONTACT + "." + TAG_TELNUM, mNumber);
                    result = true;
                } else {
                    CscVerifierLog.fail(TAG_BASE + "." + TAG_PREINSTALLEDCONTACT, mName + ", " + mNumber
                            + " : " + tempCscContactData.mName + ", " + tempCscContactData.mNumber, "not match");
                }
            }
            return result;
        }

    }

    /**
     * Number and type of one phone row of a multi-number contact; the type holds the configuration
     * TelName or the provider's Phone.LABEL.
     */
    private static class PhoneData {
        private String mNumber;

        private String mType;

        public PhoneData(String number, String type) {
            mNumber = number;
            mType = type;
        }

        public String getNumber() {
            return mNumber;
        }

        public String getType() {
            return mType;
        }

        /**
         * Passes only when number and type both match, logging pass under fixed verifier keys or
         * fail with both pairs. The fields of o are read first, so o and its fields must be
         * non-null.
         */
        @Override
        public boolean equals(Object o) {
            boolean result;
            PhoneData tempPhoneData = (PhoneData)o;
            if (tempPhoneData.mNumber.equals(mNumber) && tempPhoneData.mType.equals(mType)) {
                CscVerifierLog.pass("Settings.Contact.PreInstalledContact.TelName", mType);
                CscVerifierLog.pass("Settings.Contact.PreInstalledContact.TelNum", mNumber);
                result = true;
            } else {
                CscVerifierLog.fail("Settings.Contact.PreInstalledContact", mType + ", " + mNumber + " : "
                        + tempPhoneData.mType + ", " + tempPhoneData.mNumber, "not match");
                result = false;
            }
            return result;
        }

    }

    /**
     * Returned by compare when no check failed; any failure turns the result into CONTACTS.
     */
    private final String NOERROR = "NOERROR";

    private final String TRACE_TAG = "CscContacts";

    /**
     * Tags are joined with dots to form parser paths and verifier keys; for example, TAG_BASE +
     * "." + TAG_SAVEPOSITION gives "Settings.Contact.SavePosition".
     */
    private final String TAG_BASE = "Settings.Contact";
    private final String TAG_CONTACT = "Contact";
    private final String TAG_SAVEPOSITION = "SavePosition";
    private final String TAG_CONTACTSORT = "ContactSort";
    private final String TAG_VIEWFROM = "ViewFrom";
    private final String TAG_SPEEDDIAL = "SpeedDial";
    private final String TAG_NBSPEEDDIAL = "NbSpeedDial";
    private final String TAG_DIALPOSITION = "DialPosition";
    private final String TAG_TELNAME = "TelName";
    private final String TAG_TELNUM = "TelNum";
    private final String TAG_PREINSTALLEDCONTACT = "PreInstalledContact";
    private final String TAG_GROUPID = "GroupID";

    /**
     * Accepted configuration values: phone, sim and ask for SavePosition; phone and sim for
     * ViewFrom; firstname and lastname for ContactSort.
     */
    private final String VALUE_PHONE = "phone";
    private final String VALUE_SIM = "sim";
    private final String VALUE_ASK = "ask";
    private final String VALUE_FIRSTNAME = "firstname";
    private final String VALUE_LASTNAME = "lastname";

    /**
     * URI_CONTACTS is used to acquire the provider client. The speeddial table is read and written
     * through its raw_contact_id, key_number and speed_dial_data_id columns. raw_contact_entities
     * returns joined raw contact and data rows.
     */
    private final String URI_CONTACTS = "content://com.android.contacts";
    private final String URI_CONTACTS_DATA = "content://com.android.contacts/data/";
    private final String URI_CONTACTS_SPEEDDIAL = "content://com.android.contacts/contacts/speeddial";
    private final String URI_CONTACTS_RAW = "content://com.android.contacts/raw_contact_entities";

    /**
     * Holds the same text as URI_CONTACTS_DATA, parsed once; saveMultiDataContacts uses it, while
     * saveSingleDataContacts parses the string on each insert.
     */
    public static final Uri DATA_URI = Uri.parse("content://com.android.contacts/data/");

    /**
     * Shared parser state; compare, update and each get method replace it with a fresh parser on
     * the customer path, so its content always comes from the latest of those calls.
     */
    private CscParser mParserCustomer = null;

    private ContentResolver mResolver;

    private Context mContext;

    public CscContacts(Context context) {
        mContext = context;
        mResolver = context.getContentResolver();
    }

    /**
     * Without a Settings.Contact node, the answer depends only on whether local phone contacts
     * exist. Otherwise five checks run in turn, each in its own try, so a thrown trace is appended
     * and the next check still runs. comparePreloadContact and compareSpeedDial also append fixed
     * text when they return false. Example: if only the sort differs, answer becomes "Sort Error:
     * Local!=Primary CSC=FIRSTNAME", which is added to the fail log, and CONTACTS is returned.
     */
    @Override
    public String compare() {
        String answer = "";
        Log.i(TRACE_TAG, "Customer compare start");
        mParserCustomer = new CscParser(CscParser.getCustomerPath());
        if (mParserCustomer.get(TAG_BASE) == null) {
            Log.i(TRACE_TAG, "<" + TAG_CONTACT + "> is not exist.");
            // if exist contacts in Information book, answer is not NOERROR
            if (checkContactExist())
                answer = "CONTACTS";
            else
                answer = NOERROR;
            return answer;
        }

        try {
            // The boolean results of compareSavePosition, compareSort and compareViewFrom are
            // ignored; only their thrown traces reach the answer, so an unrecognised value in
            // those nodes does not fail compare.
            compareSavePosition(getSavePosition(mParserCustomer));
        } catch (CscContactException e) {
            answer = e.getTrace();
        }

        try {
            compareSort(getContactSort(mParserCustomer));
        } catch (CscContactException e) {
            answer += e.getTrace();
        }

        try {
            compareViewFrom(getViewFrom(mParserCustomer));
        } catch (CscContactException e) {
            answer += e.getTrace();
        }

        try {
            if (!comparePreloadContact(getPreContact(mParserCustomer)))
                answer += "comparePreloadContact Error";
        } catch (CscContactException e) {
            answer += e.getTrace();
        }

        try {
            if (!compareSpeedDial(getSpeedDial(mParserCustomer)))
                answer += "compareSpeedDial Error";
        } catch (CscContactException e) {
            answer += e.getTrace();
        }
        Log.i(TRACE_TAG, "compare result:" + answer);
        // An empty answer means no check threw and neither of the two list checks returned false.
        if (answer.length() == 0) {
            answer = NOERROR;
        } else {
            CscCompareResetverifyLog.addFailLogLine(TRACE_TAG + " : " + answer);
            answer = "CONTACTS";
        }
        return answer;
    }

    /**
     * Returns true when the raw_contact_entities query for the phone account type yields any row.
     * It counts returned rows, so one contact with several data items adds more than one. A null
     * cursor leaves the count at 0, which gives false.
     */
    @SuppressWarnings("deprecation")
    private boolean checkContactExist() {
        boolean result = false;
        int numberOfLocalContacts = 0;
        Uri rawContactsEntryUri = Uri.parse(URI_CONTACTS_RAW);
        String selectString = "account_type='vnd.sec.contact.phone'";
        String[] projection = {Data.DATA1};

        Cursor c = mResolver.query(rawContactsEntryUri, projection, selectString, null, null);

        if (c != null) {
            c.moveToFirst();

            numberOfLocalContacts = c.getCount();

            c.close();
        } else
            Log.i(TRACE_TAG, " ** Cursor of Information Contact is null **");

        result = (numberOfLocalContacts != 0) ? true : false;
        // For two sales codes, when isPreloadTMB finds one of its packages and exactly 3 rows
        // exist, the rows are treated as no contacts. Example: 3 rows with the package installed
        // gives false; 4 rows gives true.
        if (result && (("TMK".equals(SystemProperties.get("ro.csc.sales_code"))) || ("TMB".equals(SystemProperties.get("ro.csc.sales_code"))))) {
            if (isPreloadTMB() && numberOfLocalContacts == 3)
                result = false;
        }

        return result;
    }

    /**
     * True when the first package name is installed or, if it is not found, the second. A
     * NameNotFoundException for the second leaves false and prints its trace. Any other exception
     * from the first lookup also leaves false, and the second package is then not tried.
     */
    public boolean isPreloadTMB() {
        boolean isIn = false;
        try {
            mContext.getPackageManager().getApplicationInfo("com.tmobile.vvm.application",
                    PackageManager.GET_META_DATA);
            isIn = true;
        } catch (NameNotFoundException e) {
            try {
                mContext.getPackageManager().getApplicationInfo("com.metropcs.service.vvm",
                        PackageManager.GET_META_DATA);
                isIn = true;
            } catch (NameNotFoundException error) {
                error.printStackTrace();
            }
        } catch (Exception e) {

        }
        Log.i(TRACE_TAG, " isPreloadTMB()? : " + isIn);

        return isIn;
    }

    /**
     * Writes the save location, the sort order and the visibility settings, then preinstalled
     * contacts and then speed dials, both through updateSpeedDial. Traces are gathered as in
     * compare but are only logged; nothing is returned. Without a Settings.Contact node nothing is
     * written.
     */
    @Override
    public void update() {
        String answer = "";
        mParserCustomer = new CscParser(CscParser.getCustomerPath());
        Log.i(TRACE_TAG, "update start");

        if (mParserCustomer.get(TAG_BASE) == null) {
            Log.i(TRACE_TAG, "<" + TAG_CONTACT + "> is not exist.");
            return;
        }

        try {
            updateSavePosition(getSavePosition(mParserCustomer));
        } catch (CscContactException e) {
            answer = e.getTrace();
        }

        try {
            updateSort(getContactSort(mParserCustomer));
        } catch (CscContactException e) {
            answer += e.getTrace();
        }

        try {
            updateViewFrom(getViewFrom(mParserCustomer));
        } catch (CscContactException e) {
            answer += e.getTrace();
        }

        try {
            // Preinstalled entries carry dial position -1, so updateSpeedDial inserts their
            // contacts without creating speed-dial rows.
            updateSpeedDial(getPreContact(mParserCustomer));
        } catch (CscContactException e) {
            answer += e.getTrace();
        }

        try {
            // Speed-dial entries keep their parsed DialPosition, so each new contact also gets a
            // speeddial row that points at its phone data row.
            updateSpeedDial(getSpeedDial(mParserCustomer));
        } catch (CscContactException e) {
            answer += e.getTrace();
        }

        if (answer.length() == 0)
            answer = NOERROR;

        Log.i(TRACE_TAG, "Update Result : " + answer);
    }

    @Override
    public void updateForSubUser() {
        update();
    }

    /**
     * Reads the SavePosition text; the argument is not used because the shared parser is rebuilt
     * instead. compareSavePosition and updateSavePosition treat a null result as not configured.
     */
    private String getSavePosition(CscParser parser) {
        mParserCustomer = new CscParser(CscParser.getCustomerPath());
        String strValue = mParserCustomer.get(TAG_BASE + "." + TAG_SAVEPOSITION);
        Log.i(TRACE_TAG, "getSavePositionValue=" + strValue);
        return strValue;
    }

    /**
     * Reads ContactSort the same way; a null result makes compareSort and updateSort do nothing.
     */
    private String getContactSort(CscParser parser) {
        mParserCustomer = new CscParser(CscParser.getCustomerPath());
        String strValue = mParserCustomer.get(TAG_BASE + "." + TAG_CONTACTSORT);
        Log.i(TRACE_TAG, "getContactSortValue=" + strValue);
        return strValue;
    }

    /**
     * Reads ViewFrom the same way; a null result makes compareViewFrom return false and
     * updateViewFrom do nothing.
     */
    private String getViewFrom(CscParser parser) {
        mParserCustomer = new CscParser(CscParser.getCustomerPath());
        String strValue = mParserCustomer.get(TAG_BASE + "." + TAG_VIEWFROM);
        Log.i(TRACE_TAG, "getViewFromValue=" + strValue);
        return strValue;
    }

    /**
     * Builds one CscContactData per SpeedDial node under Settings.Contact, in document order,
     * holding TelName, TelNum and DialPosition. A null node list gives an empty list. DialPosition
     * goes through Integer.parseInt, so a missing or non-numeric value throws
     * NumberFormatException, which the CscContactException handlers in compare and update do not
     * catch.
     */
    private ArrayList<CscContactData> getSpeedDial(CscParser parser) {
        ArrayList<CscContactData> contacts = new ArrayList<CscContactData>();
        Node contactNode;
        mParserCustomer = new CscParser(CscParser.getCustomerPath());
        contactNode = mParserCustomer.search(TAG_BASE);
        NodeList contactNodeList = mParserCustomer.searchList(contactNode, TAG_SPEEDDIAL);

        Log.i(TRACE_TAG, "getSpeedDial");
        if (contactNodeList == null) {
        } else {
            Log.i(TRACE_TAG, "getSpeedDial" + Integer.toString(contactNodeList.getLength()));
            for (int i = 0; i < contactNodeList.getLength(); i++) {
                CscContactData cscContact = new CscContactData();
                Node contactNodeListChild = contactNodeList.item(i);
                Node contactNodeName = mParserCustomer.search(contactNodeListChild, TAG_TELNAME);
                cscContact.mName = mParserCustomer.getValue(contactNodeName);
                Node contactNodeNumber = mParserCustomer.search(contactNodeListChild, TAG_TELNUM);
                cscContact.mNumber = mParserCustomer.getValue(contactNodeNumber);
                Node contactNodedialPosition = mParserCustomer.search(contactNodeListChild, TAG_DIALPOSITION);
                cscContact.mDialPosition = Integer.parseInt(mParserCustomer.getValue(contactNodedialPosition));
                contacts.add(cscContact);
                Log.i(TRACE_TAG, "getSpeedDial Contact: " + cscContact.mDialPosition + ":" + cscContact.mName + ":" + cscContact.mNumber);
            }
        }
        return contacts;
    }

    /**
     * Nodes that share a non-empty GroupID merge into one multi-number contact, where TelName
     * becomes the phone label and TelNum the number. Nodes without a GroupID become single
     * contacts with dial position -1. Example: (G, Work, 1), (G, Home, 2), (none, Bob, 3) gives [G
     * with Work/1 and Home/2, Bob/3]. G keeps the list position of its first node.
     */
    private ArrayList<CscContactData> getPreContact(CscParser parser) {
        ArrayList<CscContactData> allContactsDataList = new ArrayList<CscContactData>();
        Node contactNode;
        mParserCustomer = new CscParser(CscParser.getCustomerPath());
        contactNode = mParserCustomer.search(TAG_BASE);
        NodeList contactNodeList = mParserCustomer.searchList(contactNode, TAG_PREINSTALLEDCONTACT);

        Log.i(TRACE_TAG, "getPreContact");
        if (contactNodeList == null) {
        } else {
            Log.i(TRACE_TAG, "getPreContact"
                    + Integer.toString(contactNodeList.getLength()));
            for (int i = 0; i < contactNodeList.getLength(); i++) {
                Node contactNodeListChild = contactNodeList.item(i);
                Node contactGroup = mParserCustomer.search(contactNodeListChild, TAG_GROUPID);
                String multiDataContactTitle = mParserCustomer.getValue(contactGroup);
                if (!TextUtils.isEmpty(multiDataContactTitle)) {
                    CscContactData tempContact = null;
                    int index;
                    // Linear search for an existing group. If index ends equal to the size,
                    // nothing matched and tempContact still points at the last element, so it must
                    // be replaced with a new entry.
                    for (index = 0; index < allContactsDataList.size(); index++) {
                        tempContact = allContactsDataList.get(index);
                        if (multiDataContactTitle.equals(tempContact.getMultiContactName()))
                            break;
                    }
                    if (index == allContactsDataList.size()) {
                        tempContact = new CscContactData();
                        tempContact.mMultiContactName = multiDataContactTitle;
                        allContactsDataList.add(tempContact);
                    }
                    // The list is created on the group's first node and stored back, so later
                    // nodes of the same group append to it.
                    ArrayList<PhoneData> tempPhoneDataList = tempContact.mPhoneDataList;
                    if (tempPhoneDataList == null) {
                        tempPhoneDataList = new ArrayList<PhoneData>();
                    }
                    Node contactType = mParserCustomer.search(contactNodeListChild, TAG_TELNAME);
                    String type = mParserCustomer.getValue(contactType);
                    Node contactNumber = mParserCustomer.search(contactNodeListChild, TAG_TELNUM);
                    String number = mParserCustomer.getValue(contactNumber);
                    PhoneData tempPhoneData = new PhoneData(number, type);

                    tempPhoneDataList.add(tempPhoneData);
                    tempContact.mPhoneDataList = tempPhoneDataList;
                } else {
                    CscContactData cscContact = new CscContactData();
                    Node contactName = mParserCustomer.search(contactNodeListChild, TAG_TELNAME);
                    cscContact.mName = mParserCustomer.getValue(contactName);
                    Node contactNumber = mParserCustomer.search(contactNodeListChild, TAG_TELNUM);
                    cscContact.mNumber = mParserCustomer.getValue(contactNumber);
                    cscContact.mDialPosition = -1;
                    allContactsDataList.add(cscContact);
                    Log.i(TRACE_TAG, "getPreContact: " + cscContact.mName + ":" + cscContact.mNumber
                            );
                }
            }
        }
        return allContactsDataList;
    }

    /**
     * Maps phone, sim and ask to the stored strings and compares the result with the system
     * setting contactsaveto; a mismatch throws with both values. null returns true without
     * checking; an unknown value returns false. Example: "sim" expects "vnd.sec.contact.sim", and
     * a setting holding "Always ask" gives "SavePosition Error: Local=Always ask
     * CSC=vnd.sec.contact.sim".
     */
    private boolean compareSavePosition(String strValue) throws CscContactException {
        String valueCSC, valueLocal;
        boolean result = true;
        Log.i(TRACE_TAG, "compareSavePosition start");

        if (strValue == null) {
        } else {
            if (strValue.equals(VALUE_PHONE)) {
                valueCSC = "vnd.sec.contact.phone";
            } else if (strValue.equals(VALUE_SIM)) {
                valueCSC = "vnd.sec.contact.sim";
            } else if (strValue.equals(VALUE_ASK)) {
                valueCSC = "Always ask";
            } else {
                Log.w(TRACE_TAG, "compareSavePosition strValue is not defined.");
                return false;
            }
            valueLocal = Settings.System.getString(mResolver, "contactsaveto");
            if (!valueCSC.equals(valueLocal)) {
                String strTrace = "SavePosition Error: Local=" + valueLocal + " CSC="
                        + valueCSC;
                throw new CscContactException(strTrace);
            }
            CscVerifierLog.pass(TAG_BASE + "." + TAG_SAVEPOSITION, strValue);
            Log.i(TRACE_TAG, "compareSavePosition success");
        }
        return result;
    }

    /**
     * firstname must find 1 and lastname must find 2 in android.contacts.SORT_ORDER; the -1
     * default means an unset setting never matches. Only the sort order is checked, although
     * updateSort also writes DISPLAY_ORDER. A mismatch logs fail and throws; an unknown value
     * returns false.
     */
    private boolean compareSort(String strValue) throws CscContactException {
        int valueCSC, valueLocal;
        boolean result = true;
        Log.i(TRACE_TAG, "compareSort start");

        if (strValue == null) {
        } else {
            valueLocal = Settings.System.getInt(mResolver,
                    "android.contacts.SORT_ORDER", -1);

            if (strValue.equals(VALUE_FIRSTNAME)) {
                valueCSC = 1;
                if (valueLocal != valueCSC) {
                    CscVerifierLog.fail(TAG_BASE + "." + TAG_CONTACTSORT, VALUE_FIRSTNAME, VALUE_LASTNAME);
                    String strTrace = "Sort Error: Local!=Primary CSC=FIRSTNAME";
                    throw new CscContactException(strTrace);
                }
            } else if (strValue.equals(VALUE_LASTNAME)) {
                valueCSC = 2;
                if (valueLocal != valueCSC) {
                    CscVerifierLog.fail(TAG_BASE + "." + TAG_CONTACTSORT, VALUE_LASTNAME, VALUE_FIRSTNAME);
                    String strTrace = "Sort Error: Local!=Alternative CSC=LASTNAME";
                    throw new CscContactException(strTrace);
                }
            } else {
                Log.w(TRACE_TAG, "compareSort strValue is not defined.");
                return false;
            }
            CscVerifierLog.pass(TAG_BASE + "." + TAG_CONTACTSORT, strValue);
            Log.i(TRACE_TAG, "compareSort success");
        }
        return result;
    }

    /**
     * Requires the hidden account to show nothing. "phone" hides the SIM account type and "sim"
     * hides the phone account type; that one string serves as both account_name and account_type,
     * as in updateViewFrom. Any settings row with UNGROUPED_VISIBLE 1, or any group with
     * GROUP_VISIBLE 1, throws with the account and, for groups, the title. Other values log pass
     * and return false.
     */
    private boolean compareViewFrom(String strValue) throws CscContactException {
        boolean result = false;
        String filterAccount;

        Log.i(TRACE_TAG, "compareViewFrom start");
        if (strValue == null) {
            result = false;
            Log.w(TRACE_TAG, "updateSavePosition strValue is NULL");
        } else {
            if (strValue.equals(VALUE_PHONE)) {
                Log.i(TRACE_TAG, "Only Phone displayed");
                filterAccount = "vnd.sec.contact.sim";
            } else if (strValue.equals(VALUE_SIM)) {
                Log.i(TRACE_TAG, "Only SIM displayed");
                filterAccount = "vnd.sec.contact.phone";
            } else {
                CscVerifierLog.pass(TAG_BASE + "." + TAG_VIEWFROM, strValue);
                Log.w(TRACE_TAG, "compareViewFrom strValue is not supported");
                return false;
            }
            Log.i(TRACE_TAG, "Update Setting");

            // Searching the ungrouped(No Groups) in Settings
            ContentValues values = new ContentValues();
            Uri settingsUri = ContactsContract.Settings.CONTENT_URI.buildUpon()
                    .appendQueryParameter("account_name", filterAccount)
                    .appendQueryParameter("account_type", filterAccount).build();
            Cursor cursorSetting = mResolver.query(settingsUri, new String[] {
                ContactsContract.Settings.UNGROUPED_VISIBLE
            }, null, null, null);
            // finally closes the cursor even when the loop throws, so leaving through the
            // exception keeps no cursor open.
            try {
                while (cursorSetting.moveToNext()) {
                    if ((cursorSetting.getLong(0) == 1) ? true : false) {
                        String strTrace = "ViewFrom is error:" + filterAccount + "'s ungrouped is visible.";
                        throw new CscContactException(strTrace);
                    }
                }
            } finally {
                cursorSetting.close();
                cursorSetting = null;
            }

            // Searching the Groups in Settings
            values = new ContentValues();
            Uri groupsUri = Groups.CONTENT_URI.buildUpon().appendQueryParameter("account_name", filterAccount)
                    .appendQueryParameter("account_type", filterAccount).build();
            Cursor cursorGroup = mResolver.query(groupsUri, new String[] {
                    ContactsContract.Groups.GROUP_VISIBLE,
                    ContactsContract.Groups.TITLE
            }, null, null, null);
            try {
                while (cursorGroup.moveToNext()) {
                    if ((cursorGroup.getLong(0) == 1) ? true : false) {
                        String strTrace = "ViewFrom is error:" + filterAccount + ":"
                                + cursorGroup.getString(1) + "is visible.";
                        throw new CscContactException(strTrace);
                    }
                }
            } finally {
                cursorGroup.close();
                cursorGroup = null;
            }
            CscVerifierLog.pass(TAG_BASE + "." + TAG_VIEWFROM, strValue);
            result = true;
        }
        return result;
    }

    /**
     * Reads back preinstalled contacts: every raw contact that no speeddial row points at, with
     * its phone-account data rows. Example: speed-dial rows for raw contacts 4 and 9 give the
     * selection "NOT _id = 4 AND NOT _id = 9". With no speed-dial rows the selection is empty, so
     * all raw contacts are read. Contacts that end with neither a multi name nor a given name are
     * left out.
     */
    private ArrayList<CscContactData> getContactArrayFromDB() {
        ArrayList<CscContactData> arListContact = new ArrayList<CscContactData>();

        Uri speedDialUri = Uri.parse(URI_CONTACTS_SPEEDDIAL);
        Cursor speedDialCursor = mResolver.query(speedDialUri, null, null, null, null);

        StringBuffer sbSelection = new StringBuffer("");
        if (speedDialCursor != null) {
            int size = speedDialCursor.getCount();
            speedDialCursor.moveToPosition(-1);
            for (int i = 0; i < size; i++) {
                speedDialCursor.moveToNext();
                // Each raw_contact_id is placed into the selection text directly, and the parts
                // are joined with AND.
                sbSelection.append("NOT _id = " + speedDialCursor.getString(speedDialCursor.getColumnIndex("raw_contact_id")));
                if (i != size - 1)
                    sbSelection.append(" AND ");
            }
            speedDialCursor.close();
            speedDialCursor = null;
        }

        String selection = sbSelection.toString();
        String[] projection = {
                Data.MIMETYPE, StructuredName.GIVEN_NAME, Phone.NUMBER, Phone.LABEL
        };
        Cursor preinstallContactCursor = mResolver.query(RawContacts.CONTENT_URI, null, selection, null, null);

        if (preinstallContactCursor != null) {
            int size = preinstallContactCursor.getCount();
            String name = null;
            preinstallContactCursor.moveToPosition(-1);
            for (int i = 0; i < size; i++) {
                CscContactData contactData = new CscContactData();
                preinstallContactCursor.moveToNext();
                name = null;
                // Limits the data rows to the phone account type as well as this raw contact; a
                // raw contact in another account yields no rows and is dropped.
                String rawContactId = "account_type='vnd.sec.contact.phone' AND " + "raw_contact_id = " + preinstallContactCursor.getString(preinstallContactCursor.getColumnIndex("_id"));
                Cursor dataCursor = mResolver.query(Data.CONTENT_URI, projection, rawContactId, null, null);
                if (dataCursor != null) {
                    dataCursor.moveToPosition(-1);
                    ArrayList<PhoneData> tempPhoneDataList = null;
                    while (dataCursor.moveToNext()) {
                        String mimetype = dataCursor.getString(dataCursor.getColumnIndex(Data.MIMETYPE));
                        if (StructuredName.CONTENT_ITEM_TYPE.equals(mimetype)) {
                            name = dataCursor.getString(dataCursor.getColumnIndex(StructuredName.GIVEN_NAME));
                        } else if (Phone.CONTENT_ITEM_TYPE.equals(mimetype)) {
                            String number = dataCursor.getString(dataCursor.getColumnIndex(Phone.NUMBER));
                            String type = dataCursor.getString(dataCursor.getColumnIndex(Phone.LABEL));
                            // A phone row with a label goes into the phone list, and so does any
                            // phone row once the contact is in multi mode. The multi name is the
                            // given name read before the first labeled row, so its value depends
                            // on row order. Unlabeled rows of a single contact overwrite mName and
                            // mNumber, so the last one wins. Example: name "Info", phone 100
                            // labeled "Main", phone 200 labeled "Fax" gives multi contact "Info"
                            // with two PhoneData.
                            if (!TextUtils.isEmpty(type) || !TextUtils.isEmpty(contactData.mMultiContactName)) {
                                if (tempPhoneDataList == null) {
                                    tempPhoneDataList = new ArrayList<PhoneData>();
                                    contactData.mMultiContactName = name;
                                }
                                PhoneData tempPhoneData = new PhoneData(number, type);
                                tempPhoneDataList.add(tempPhoneData);
                            } else {
                                contactData.mName = name;
                                contactData.mNumber = number;
                            }
                        }
                    }
                    // Results keep provider order, and comparePreloadContact matches them against
                    // the configuration list position by position.
                    contactData.mDialPosition = -1;
                    if (!TextUtils.isEmpty(contactData.mMultiContactName)) {
                        contactData.mPhoneDataList = tempPhoneDataList;
                        arListContact.add(contactData);
                    } else if (!TextUtils.isEmpty(contactData.mName)) {
                        arListContact.add(contactData);
                    }
                    dataCursor.close();
                    dataCursor = null;
                }
            }
        }
        if (preinstallContactCursor != null) {
            preinstallContactCursor.close();
            preinstallContactCursor = null;
        }
        return arListContact;
    }

    /**
     * Passes only when both lists have the same size and ArrayList.equals finds every pair equal
     * in order, with configuration entries as the receivers of CscContactData.equals. Example: 2
     * configured and 3 found logs fail with "2" and "3" under
     * Settings.Contact.NbPreInstalledContact and returns false; compare then appends its own error
     * text.
     */
    private boolean comparePreloadContact(ArrayList<CscContactData> arListContact) throws CscContactException {
        boolean result = false;
        ArrayList<CscContactData> arPhoneData = getContactArrayFromDB();
        int cscListSize = arListContact.size();
        int phoneListSize = arPhoneData.size();

        if (cscListSize != phoneListSize) {
            CscVerifierLog.fail(TAG_BASE + ".Nb" + TAG_PREINSTALLEDCONTACT, Integer.toString(cscListSize), Integer.toString(phoneListSize));
        } else if (arListContact.equals(arPhoneData))
            result = true;
        return result;
    }

    /**
     * Checks configured speed dials against the speeddial table. If the row count differs from the
     * configured count, it logs fail and returns false without throwing; with no configured
     * entries it returns true. Otherwise each row becomes an entry with key_number and the given
     * name and number of its raw contact. A configured entry passes when some entry at the same
     * position has an equal name and number. Any failure throws after every entry has been logged.
     */
    private boolean compareSpeedDial(ArrayList<CscContactData> arListContact) throws CscContactException {
        boolean match = false;
        int size = arListContact.size();
        int pSize;
        ArrayList<CscContactData> preloadSpeedDialarray = new ArrayList<CscContactData>();

        Uri speedDialUri = Uri.parse(URI_CONTACTS_SPEEDDIAL);
        Cursor speedDialCursor = mResolver.query(speedDialUri, null, null, null, null);

        // A null cursor skips the count check; with configured entries the provider list then
        // stays empty, and every entry fails below.
        if (speedDialCursor != null && size != speedDialCursor.getCount()) {
            CscVerifierLog.fail(TAG_BASE + "." + TAG_SPEEDDIAL, Integer.toString(size), Integer.toString(speedDialCursor.getCount()));
            speedDialCursor.close();
            speedDialCursor = null;
            match = false;
        } else {
            if (size == 0) {
                if (speedDialCursor != null) {
                    speedDialCursor.close();
                    speedDialCursor = null;
                }
                match = true;
            } else {
                String selection = null;
                String name = null;
                String number = null;
                // One selection and argument array serve both lookups; only the projection and the
                // mimetype argument change between the name query and the number query.
                String selection2 = "raw_contact_id=? AND mimetype=?";
                String[] selectionArgs2 = new String[2];
                if (speedDialCursor != null && speedDialCursor.getCount() != 0) {
                    speedDialCursor.moveToPosition(-1);
                    while ((speedDialCursor.moveToNext()) == true) {
                        Long rawContactId;
                        CscContactData preloadSpeedDial = new CscContactData();
                        rawContactId = speedDialCursor.getLong(speedDialCursor.getColumnIndex("raw_contact_id"));
                        preloadSpeedDial.mDialPosition = (int) speedDialCursor.getLong(speedDialCursor.getColumnIndex("key_number"));
                        // an entry without a name or number row has none
                        name = "";
                        number = "";

                        selectionArgs2[0] = "" + rawContactId;
                        selection = StructuredName.GIVEN_NAME;
                        selectionArgs2[1] = StructuredName.CONTENT_ITEM_TYPE;
                        Cursor nameCursor = mResolver.query(
                                Data.CONTENT_URI,
                                new String[] {
                                    selection
                                },
                                selection2,
                                selectionArgs2, null);
                        if (nameCursor != null) {
                            // Only the first matching row is used, so a contact with several names
                            // or numbers is compared by its first.
                            if (nameCursor.moveToFirst()) {
                                name = nameCursor.getString(nameCursor
                                        .getColumnIndex(selection));
                            }
                            nameCursor.close();
                            nameCursor = null;
                        }
                        preloadSpeedDial.mName = name;

                        selection = Phone.NUMBER;
                        selectionArgs2[1] = Phone.CONTENT_ITEM_TYPE;
                        Cursor phoneCursor = mResolver.query(
                                Data.CONTENT_URI,
                                new String[] {
                                    selection
                                },
                                selection2,
                                selectionArgs2, null);
                        if (phoneCursor != null) {
                            if (phoneCursor.moveToFirst()) {
                                number = phoneCursor.getString(phoneCursor.getColumnIndex(selection));
                            }
                            phoneCursor.close();
                            phoneCursor = null;
                        }
                        preloadSpeedDial.mNumber = number;
                        preloadSpeedDialarray.add(preloadSpeedDial);
                    }// end of while
                }// end of from IF
                if (speedDialCursor != null) {
                    speedDialCursor.close();
                    speedDialCursor = null;
                }
                Log.w(TRACE_TAG, "Number of SpeedDial :" + Integer.toString(preloadSpeedDialarray.size()));
                pSize = preloadSpeedDialarray.size();
                boolean failed = false;
                // match is reset for each configured entry. An entry at the same position with a
                // different name or number sets it to false and the search continues, so a later
                // entry at that position can still pass. The value returned is the last entry's
                // match, because any failure has already thrown.
                for (int i = 0; i < size; i++) {
                    CscContactData cscContact = arListContact.get(i);
                    if (cscContact != null) {
                        match = false;
                        for (int j = 0; j < pSize; j++) {
                            CscContactData phone_data = preloadSpeedDialarray.get(j);
                            if (phone_data == null) {
                                break;
                            } else if (phone_data.mDialPosition == cscContact.mDialPosition) {
                                if (phone_data.mName.equals(cscContact.mName)) {
                                    if (phone_data.mNumber.equals(cscContact.mNumber)) {
                                        // same entry found at this position, stop searching
                                        CscVerifierLog.pass(TAG_BASE + "." + TAG_SPEEDDIAL + "." + TAG_DIALPOSITION, Integer.toString(cscContact.mDialPosition));
                                        CscVerifierLog.pass(TAG_BASE + "." + TAG_SPEEDDIAL + "." + TAG_TELNAME, cscContact.mName);
                                        CscVerifierLog.pass(TAG_BASE + "." + TAG_SPEEDDIAL + "." + TAG_TELNUM, cscContact.mNumber);
                                        match = true;
                                        break;
                                    } else {
                                        Log.w(TRACE_TAG, "mName is match but number is not match"
                                                + phone_data.mNumber + cscContact.mNumber);
                                    }
                                } else {
                                    Log.w(TRACE_TAG, "mName is match but number is not match"
                                            + phone_data.mNumber + cscContact.mNumber);
                                }
                                match = false;
                            }
                        }
                        if (!match) {
                            failed = true;
                            CscVerifierLog.fail(
                                    TAG_BASE + "." + TAG_SPEEDDIAL,
                                    Integer.toString(cscContact.mDialPosition)
                                            + cscContact.mName + ":"
                                            + cscContact.mNumber, "not match");
                        }
                    } else {
                        Log.w(TRACE_TAG,
                                "updateSpeedDial contacts is null:"
                                        + Integer.toString(i));
                    }
                }

                // The throw comes after the loop so that every configured entry gets its own pass
                // or fail log first.
                if (failed) {
                    String strTrace = "SpeedDial Error.";
                    throw new CscContactException(strTrace);
                }
            }
        }
        return match;
    }

    /**
     * Writes the mapped save location to contactsaveto; null and unknown values leave the setting
     * as it is and return false.
     */
    private boolean updateSavePosition(String strValue) throws CscContactException {
        boolean result = false;
        String value;
        Log.i(TRACE_TAG, "updateSavePosition start");

        if (strValue == null) {
            Log.w(TRACE_TAG, "updateSavePosition strValue is NULL");
        } else {
            if (strValue.equals(VALUE_PHONE)) {
                value = "vnd.sec.contact.phone";
            } else if (strValue.equals(VALUE_SIM)) {
                value = "vnd.sec.contact.sim";
            } else if (strValue.equals(VALUE_ASK)) {
                value = "Always ask";
            } else {
                Log.w(TRACE_TAG, "updateSavePosition strValue is not supported");
                return result;
            }
            Settings.System.putString(mResolver, "contactsaveto", value);
            result = true;
        }
        return result;
    }

    /**
     * Writes the same value, 1 for firstname or 2 for lastname, to both the sort order and the
     * display order.
     */
    private boolean updateSort(String strValue) throws CscContactException {
        boolean result = false;
        int value;
        Log.i(TRACE_TAG, "updateSort start");

        if (strValue == null) {
            Log.w(TRACE_TAG, "updateSort strValue is NULL");
        } else {
            if (strValue.equals(VALUE_FIRSTNAME)) {
                value = 1;
            } else if (strValue.equals(VALUE_LASTNAME)) {
                value = 2;
            } else {
                Log.w(TRACE_TAG, "strValue is not supported");
                return result;
            }
            Settings.System.putInt(mResolver, "android.contacts.SORT_ORDER", value);
            Settings.System.putInt(mResolver, "android.contacts.DISPLAY_ORDER", value);
            result = true;
        }
        return result;
    }

    /**
     * Hides one account: the SIM account type for "phone" and the phone account type for "sim". It
     * sets UNGROUPED_VISIBLE to 0 on that account's settings and GROUP_VISIBLE to 0 on all its
     * groups, which are the values compareViewFrom expects. Other values change nothing.
     */
    private boolean updateViewFrom(String strValue) throws CscContactException {
        ContentValues values;
        Uri settingsUri, groupsUri;
        boolean result = false;
        String filterAccount;
        Log.i(TRACE_TAG, "updateViewFrom start");

        if (strValue == null) {
            Log.w(TRACE_TAG, "updateSavePosition strValue is NULL");
        } else {
            if (strValue.equals(VALUE_PHONE)) {
                Log.i(TRACE_TAG, "Only Phone displayed");
                filterAccount = "vnd.sec.contact.sim";
            } else if (strValue.equals(VALUE_SIM)) {
                Log.i(TRACE_TAG, "Only SIM displayed");
                filterAccount = "vnd.sec.contact.phone";
            } else {
                Log.w(TRACE_TAG, "updateSavePosition strValue is not supported");
                return result;
            }

            Log.i(TRACE_TAG, "Update Setting");
            values = new ContentValues();
            settingsUri = ContactsContract.Settings.CONTENT_URI.buildUpon()
                    .appendQueryParameter("account_name", filterAccount)
                    .appendQueryParameter("account_type", filterAccount).build();
            values.put(ContactsContract.Settings.UNGROUPED_VISIBLE, 0);
            // update returns the number of rows changed; only a negative count is logged, so zero
            // matching rows passes without a message.
            if (mResolver.update(settingsUri, values, null, null) < 0)
                Log.i(TRACE_TAG, "UNGROUPED_VISIBLE is not exist");
            values = new ContentValues();

            groupsUri = Groups.CONTENT_URI.buildUpon()
                    .appendQueryParameter("account_name", filterAccount)
                    .appendQueryParameter("account_type", filterAccount)
                    .build();
            values.put(ContactsContract.Groups.GROUP_VISIBLE, 0);
            if (mResolver.update(groupsUri, values, null, null) < 0)
                Log.i(TRACE_TAG, "Groups.GROUP_VISIBLE is not exist");
            Log.i(TRACE_TAG, "updateSavePosition result");
            result = true;
        }
        return result;
    }

    /**
     * Encodes the bitmap as PNG. The stream is presized to width*height*4 bytes as a capacity
     * hint; for example, 96x96 gives 36864. The quality of 100 has no effect on lossless PNG.
     * Returns null if the stream throws IOException.
     */
    private byte[] getImageBlob(Bitmap bitmap) {
        byte[] imageBlob = null;

        int byteCount = bitmap.getWidth() * bitmap.getHeight() * 4;
        ByteArrayOutputStream baos = new ByteArrayOutputStream(byteCount);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            baos.flush();
            baos.close();
            imageBlob = baos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return imageBlob;
    }

    /**
     * Writes each entry as a new phone-account contact through one provider client, shared by all
     * entries and released in finally. Entries with a multi name go to saveMultiDataContacts and
     * the others to saveSingleDataContacts; null entries are skipped. A failed save does not stop
     * later entries, and one trace is thrown after the release. An empty list writes nothing and
     * returns true.
     */
    private boolean updateSpeedDial(ArrayList<CscContactData> contacts) throws CscContactException {
        // acquireContentProviderClient can return null, in which case both save methods skip
        // applyBatch and still report success.
        ContentProviderClient providerClient = mResolver.acquireContentProviderClient(Uri.parse(URI_CONTACTS));
        ContentProviderResult[] results = null;
        int size = contacts.size();
        boolean failed = false;

        Log.i(TRACE_TAG, "updateSpeedDial/preloadContact start size=" + Integer.toString(size));
        try {
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    CscContactData cscContact = contacts.get(i);
                    if (cscContact == null) {
                        Log.w(TRACE_TAG, "updateSpeedDial contacts is null:"
                                + Integer.toString(i));
                    } else if (!TextUtils.isEmpty(cscContact.mMultiContactName)) {
                        if (!saveMultiDataContacts(cscContact, results, providerClient))
                            failed = true;
                    } else {
                        if (!saveSingleDataContacts(cscContact, results, providerClient))
                            failed = true;
                    }
                }
            }
        } finally {
            if (providerClient != null)
                providerClient.release();
        }

        if (failed) {
            String strTrace = "PreContact Error.";
            throw new CscContactException(strTrace);
        }
        Log.i(TRACE_TAG, "updatePreContact success");

        return true;
    }

    /**
     * Inserts one raw contact with a DISPLAY_NAME row and one phone row per non-empty number in a
     * single applyBatch. rawContactIdIndex is 0, the raw contact insert, and each data row
     * back-references the id it generates. No speed-dial row is made here. The name must be
     * non-null; updateSpeedDial only calls this method for a non-empty multi name.
     */
    private boolean saveMultiDataContacts(CscContactData cscContact, ContentProviderResult[] results,
            ContentProviderClient providerClient) {
        ArrayList<ContentProviderOperation> batch =
                new ArrayList<ContentProviderOperation>();
        int rawContactIdIndex = batch.size();
        String name = cscContact.getMultiContactName();

        Builder builder = ContentProviderOperation.newInsert(RawContacts.CONTENT_URI);
        builder.withValue(RawContacts.ACCOUNT_NAME, "vnd.sec.contact.phone");
        builder.withValue(RawContacts.ACCOUNT_TYPE, "vnd.sec.contact.phone");
        builder.withValue("sec_recently", 0);
        batch.add(builder.build());

        if (name.length() > 0) {
            builder = ContentProviderOperation.newInsert(DATA_URI);
            builder.withValueBackReference(Data.RAW_CONTACT_ID,
                    rawContactIdIndex);
            builder.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
            builder.withValue(StructuredName.DISPLAY_NAME, name);
            batch.add(builder.build());
        }

        ArrayList<PhoneData> phoneDataList = new ArrayList<PhoneData>();

        for (PhoneData phoneData : cscContact.getPhoneData()) {
            String number = phoneData.getNumber();
            String type = phoneData.getType();

            if (number.length() > 0) {
                builder = ContentProviderOperation.newInsert(DATA_URI);
                builder.withValueBackReference(Data.RAW_CONTACT_ID, rawContactIdIndex);
                builder.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);

                if (!TextUtils.isEmpty(type)) {
                    // TYPE 0 is Phone.TYPE_CUSTOM, so the label carries the number's type;
                    // unlabeled numbers become TYPE_MOBILE.
                    builder.withValue(Phone.TYPE, 0);
                    builder.withValue(Phone.LABEL, type);
                } else
                    builder.withValue(Phone.TYPE, Phone.TYPE_MOBILE);
                builder.withValue(Phone.NUMBER, number);
                batch.add(builder.build());
            }
        }

        try {
            // With a null client nothing is written, yet success is still logged and true is
            // returned.
            if (providerClient != null)
                providerClient.applyBatch(batch);
            Log.i(TRACE_TAG, "saveMultiDataContacts successed");
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        } catch (OperationApplicationException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Inserts one raw contact with an optional given name, an optional phone number and, for one
     * sales code, a photo from the app icon. It then links the number to a speed-dial key when
     * mDialPosition is 0 or more. Example: with a name and a number the batch is [raw contact,
     * name, phone] and numberIndex is 2; if results[2].uri ends in /57, the speeddial row gets
     * key_number set to the dial position and speed_dial_data_id set to 57.
     */
    private boolean saveSingleDataContacts(CscContactData cscContact, ContentProviderResult[] results,
            ContentProviderClient providerClient) {
        ArrayList<ContentProviderOperation> batch =
                new ArrayList<ContentProviderOperation>();
        int rawContactIdIndex = batch.size();
        final Uri speedDialUri = Uri.parse(URI_CONTACTS_SPEEDDIAL);
        Builder builder = ContentProviderOperation.newInsert(RawContacts.CONTENT_URI);
        builder.withValue(RawContacts.ACCOUNT_NAME, "vnd.sec.contact.phone");
        builder.withValue(RawContacts.ACCOUNT_TYPE, "vnd.sec.contact.phone");
        builder.withValue("sec_recently", 0);
        // For two sales codes the new contact is starred and put into the "preload" data set.
        if ("SMA".equals(SystemProperties.get("ro.csc.sales_code")) || "INS".equals(SystemProperties.get("ro.csc.sales_code"))) {
            builder.withValue(RawContacts.STARRED, 1);
            builder.withValue(RawContacts.DATA_SET, "preload");
        }
        batch.add(builder.build());

        if (cscContact.mName != null && cscContact.mName.length() > 0) {
            builder = ContentProviderOperation.newInsert(Uri.parse(URI_CONTACTS_DATA));
            builder.withValueBackReference(Data.RAW_CONTACT_ID, rawContactIdIndex);
            builder.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
            builder.withValue(StructuredName.GIVEN_NAME, cscContact.mName);
            batch.add(builder.build());
        }

        // numberIndex stays -1 when there is no number, so no speed-dial row can be linked for
        // that entry.
        int numberIndex = -1;
        if (cscContact.mNumber != null && cscContact.mNumber.length() > 0) {
            numberIndex = batch.size();
            builder = ContentProviderOperation.newInsert(Uri.parse(URI_CONTACTS_DATA));
            builder.withValueBackReference(Data.RAW_CONTACT_ID, rawContactIdIndex);
            builder.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
            if ("VZW".equals(SystemProperties.get("ro.csc.sales_code")))
                builder.withValue(Phone.TYPE, Phone.TYPE_HOME);
            else
                builder.withValue(Phone.TYPE, Phone.TYPE_MOBILE);
            builder.withValue(Phone.NUMBER, cscContact.mNumber);
            batch.add(builder.build());
        }

        // Loaded on every call whatever the sales code; the cast requires the icon resource to be
        // a BitmapDrawable.
        final Bitmap bitmap = ((BitmapDrawable)mContext.getResources()
                .getDrawable(R.drawable.icon)).getBitmap();
        if ((null != bitmap) && "INS".equals(SystemProperties.get("ro.csc.sales_code"))) {
            builder = ContentProviderOperation.newInsert(Uri.parse(URI_CONTACTS_DATA));
            builder.withValueBackReference(Data.RAW_CONTACT_ID, rawContactIdIndex);
            builder.withValue(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
            builder.withValue(Photo.PHOTO, getImageBlob(bitmap));
            batch.add(builder.build());
        }

        Log.i(TRACE_TAG, " ** Information Contact Dial:" + Integer.toString(cscContact.mDialPosition) + "Name : " + cscContact.mName + " , Number : " + cscContact.mNumber);

        // With a null client, results stays null, the speed-dial step below is skipped, and true
        // is still returned.
        try {
            if (providerClient != null)
                results = providerClient.applyBatch(batch);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        } catch (OperationApplicationException e) {
            e.printStackTrace();
            return false;
        }

        if (cscContact.mDialPosition >= 0) {
            // results is this method's own parameter, assigned from applyBatch above; the caller's
            // variable does not change.
            if (results != null && numberIndex >= 0 && results[numberIndex] != null) {
                long dataid = ContentUris.parseId(results[numberIndex].uri);
                Log.i(TRACE_TAG, "dataid=" + Integer.toString((int)dataid));

                ContentValues values = new ContentValues();
                values.put("key_number", cscContact.mDialPosition);
                values.put("speed_dial_data_id", dataid);
                // The speed-dial row is inserted outside the batch because it needs the data id
                // that the batch only returns after it runs.
                mResolver.insert(speedDialUri, values);
            }
        }
        return true;
    }

    /**
     * Switches the parser path with CscParser.changeXmlPath before running update, so update and
     * its getters read whatever file that call selects; always returns true.
     */
    @Override
    public boolean updateOmc() {
        Log.e(TRACE_TAG, "updateOmc() called.");
        CscParser.changeXmlPath();
        update();
        return true;
    }

}
