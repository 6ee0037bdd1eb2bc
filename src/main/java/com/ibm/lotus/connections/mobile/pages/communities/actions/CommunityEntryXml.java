/*
 * Static builders for the Atom XML bodies that the community tasks post: one names a community by
 * resource id in category elements, the other pairs a user id with a role.
 */
package com.ibm.lotus.connections.mobile.pages.communities.actions;

import android.text.TextUtils;

/**
 * Provides helper methods for building Atom entries to be posted to the server.
 */
public class CommunityEntryXml {

    /**
     * The caller's id goes through TextUtils.htmlEncode, so an id such as a"b becomes a&quot;b and
     * cannot end the term attribute early.
     */
    public static String buildCategoryEntry(String id) {
        String entry = "<entry><category scheme=\"http://www.ibm.com/xmlns/prod/sn/source\" term=\"communities\"/>"
                + "<category scheme=\"http://www.ibm.com/xmlns/prod/sn/resource-type\" term=\"community\"/>"
                + "<category scheme=\"http://www.ibm.com/xmlns/prod/sn/resource-id\" term=\""
                + TextUtils.htmlEncode(id)
                + "\"/></entry>";
        return entry;
    }

    /**
     * Unlike the category entry, this one declares the Atom and snx namespaces, which the
     * snx:userid and snx:role elements need.
     */
    public static String buildMemberEntry(String memberId, String memberRole) {
        return "<entry xmlns=\"http://www.w3.org/2005/Atom\" xmlns:snx=\"http://www.ibm.com/xmlns/prod/sn\">"
                + "<contributor><snx:userid>"
                + TextUtils.htmlEncode(memberId)
                + "</snx:userid></contributor>"
                + "<snx:role component=\"http://www.ibm.com/xmlns/prod/sn/communities\">"
                + TextUtils.htmlEncode(memberRole) + "</snx:role></entry>";
    }

}
