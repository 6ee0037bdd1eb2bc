package com.ibm.lotus.connections.mobile.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.PackageNames;
import com.ibm.lotus.connections.mobile.model.adapter.ContactInfo;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;

import java.util.ArrayList;

/**
 * Copies people the user chooses into the device's contacts, as raw contacts of the app's own
 * account type. Each saved person is keyed by its email address (the raw contact's SOURCE_ID), so
 * saving the same person again replaces the earlier copy. Subclasses name the kind of source.
 */
public abstract class ContactSyncer {

    /** The account type the app's contacts are stored under. */
    public static final String ACCOUNT_TYPE = PackageNames.basePackage;

    /** Marks which kind of record a raw contact came from (kept in SYNC1). */
    protected abstract String getSourceKind();

    /** Removes every contact the app has saved to the device. */
    public static void deleteAll() {
        ContentResolver resolver = ConnectionsApplication.getAppContext().getContentResolver();
        Uri uri = RawContacts.CONTENT_URI.buildUpon()
                .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();
        resolver.delete(uri, RawContacts.ACCOUNT_TYPE + " = ?", new String[] { ACCOUNT_TYPE });
    }

    /** The device account the contacts are saved under: the active account's user. */
    protected Account getDeviceAccount() {
        com.ibm.lotus.connections.mobile.accounts.model.Account active = AccountManager2.getActiveAccount();
        String name = active != null && !TextUtils.isEmpty(active.getUsername()) ? active.getUsername() : ACCOUNT_TYPE;
        return new Account(name, ACCOUNT_TYPE);
    }

    /** Adds the device account when it is not there yet. */
    public void ensureAccount() {
        Context context = ConnectionsApplication.getAppContext();
        AccountManager am = AccountManager.get(context);
        Account account = getDeviceAccount();
        for (Account existing : am.getAccountsByType(ACCOUNT_TYPE)) {
            if (existing.equals(account)) {
                return;
            }
        }
        try {
            am.addAccountExplicitly(account, null, null);
        } catch (SecurityException e) {
            // Without an authenticator for the type the contacts are still stored under its name.
        }
    }

    /** Saves the person, replacing a copy saved earlier. */
    public void sync(ContactInfo info) throws RemoteException, OperationApplicationException {
        ContentResolver resolver = ConnectionsApplication.getAppContext().getContentResolver();
        String key = info.emailAddress();
        if (!TextUtils.isEmpty(key)) {
            Uri uri = RawContacts.CONTENT_URI.buildUpon()
                    .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();
            resolver.delete(uri, RawContacts.ACCOUNT_TYPE + " = ? AND " + RawContacts.SOURCE_ID + " = ?",
                    new String[] { ACCOUNT_TYPE, key });
        }
        addContact(info);
    }

    /** Saves the person as a new device contact. */
    public void addContact(ContactInfo info) throws RemoteException, OperationApplicationException {
        Account account = getDeviceAccount();
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_TYPE, account.type)
                .withValue(RawContacts.ACCOUNT_NAME, account.name)
                .withValue(RawContacts.SOURCE_ID, info.emailAddress())
                .withValue(RawContacts.SYNC1, getSourceKind())
                .build());
        addData(ops, StructuredName.CONTENT_ITEM_TYPE, StructuredName.DISPLAY_NAME, info.name());
        addData(ops, Email.CONTENT_ITEM_TYPE, Email.ADDRESS, info.emailAddress(), Email.TYPE, Email.TYPE_WORK);
        addData(ops, Email.CONTENT_ITEM_TYPE, Email.ADDRESS, info.groupwareEmail(), Email.TYPE, Email.TYPE_OTHER);
        addData(ops, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, info.telephoneNumber(), Phone.TYPE, Phone.TYPE_WORK);
        addData(ops, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, info.mobileNumber(), Phone.TYPE, Phone.TYPE_WORK_MOBILE);
        addData(ops, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, info.ipTelephoneNumber(), Phone.TYPE, Phone.TYPE_OTHER);
        if (TextUtils.isEmpty(info.title())) {
            addData(ops, Organization.CONTENT_ITEM_TYPE, Organization.DEPARTMENT, info.department());
        } else {
            addData(ops, Organization.CONTENT_ITEM_TYPE, Organization.TITLE, info.title(), Organization.DEPARTMENT, info.department());
        }
        addData(ops, StructuredPostal.CONTENT_ITEM_TYPE, StructuredPostal.FORMATTED_ADDRESS, info.getPostalAddress());
        ConnectionsApplication.getAppContext().getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
    }

    /** Adds one data row to the raw contact inserted first in ops; empty values add nothing. */
    private static void addData(ArrayList<ContentProviderOperation> ops, String mimeType, String column, String value,
            Object... more) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        ContentProviderOperation.Builder b = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, mimeType)
                .withValue(column, value);
        for (int i = 0; i + 1 < more.length; i += 2) {
            b.withValue((String) more[i], more[i + 1]);
        }
        ops.add(b.build());
    }
}
