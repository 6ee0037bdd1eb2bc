package com.ibm.lotus.connections.mobile.services;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.accounts.model.Account;
import com.ibm.lotus.connections.mobile.communities.model.Member;
import com.ibm.lotus.connections.mobile.providers.CommunitiesProvider;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;

/**
 * Finds the tenant (organisation id) a community's content belongs to, for the metrics events.
 */
public class TenantLookup {

    /**
     * The organisation of the active user's membership row in the community; without one, the
     * organisation of the active account. Null when neither is known.
     */
    public static String getTenantId(Context context, String communityId) {
        Account account = AccountManager2.getActiveAccount();
        if (account == null) {
            return null;
        }
        String tenantId = null;
        if (!TextUtils.isEmpty(communityId)) {
            Uri uri = Uri.withAppendedPath(Uri.withAppendedPath(CommunitiesProvider.communityMembersUri, communityId), account.getUserId());
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    Member member = new Member();
                    member.read(cursor);
                    tenantId = member.getOrgId();
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return TextUtils.isEmpty(tenantId) ? account.getOrgId() : tenantId;
    }
}
