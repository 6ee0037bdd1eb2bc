package com.ibm.lotus.connections.mobile.pages.activitystreams;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.pages.communities.CommunityUtils;
import com.ibm.lotus.connections.mobile.pages.profiles.ProfileHelper;
import com.ibm.lotus.connections.mobile.providers.CommunitiesProvider;
import com.ibm.lotus.connections.mobile.providers.ProfilesProvider;
import com.ibm.lotus.connections.mobile.support.HtmlTextFormatter;

/**
 * This class exists to share common utility methods for dealing with different types of LSID urns
 * from the Activity Stream API.
 */
public class ActivityStreamUrns {

    private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 0000-000, Copyright Example Corp 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp."; //$NON-NLS-1$

    /**
     * The two prefixes below are computed from URN_PREFIX once, at class initialization.
     */
    public static String URN_PREFIX = "urn:lsid:lconn.ibm.com:";
    public static String PROFILE_PREFIX = URN_PREFIX + "profiles.person:";
    public static String COMMUNITY_PREFIX = URN_PREFIX + "communities.community:";


    /**
     * Hides the image view and loads the avatar of the person or community LSID into it.
     *
     * @param avatar Avatar image view to bind the loaded result to.
     * @param userId The user or community LSID of the avatar to load.
     *
     * @return The provided view for use in chaining.
     */
    public static ImageView loadAvatar(ImageView avatar, String userId) {
        // The view is hidden first. For a null id or one without URN_PREFIX, nothing is loaded and
        // it stays invisible.
        avatar.setVisibility(View.INVISIBLE);
        if (userId != null) {
            // Community LSIDs also start with URN_PREFIX, so they must be checked first. Any other
            // LSID under URN_PREFIX is treated as a profile.
            if (userId.startsWith(COMMUNITY_PREFIX)) {
                CommunityUtils.loadImage(avatar, extractId(userId), null, true);
            } else if (userId.startsWith(URN_PREFIX)) {
                ProfileHelper.loadProfilePhoto(avatar, extractId(userId));
            }
        }

        return avatar;
    }


    /**
     * Hides the image view and loads the avatar of the person or community LSID into it.
     *
     * @param container The parent view used to lookup the view by the view resource identifier.
     * @param avatarRid The resource id of the ImageView found within the parent view for binding
     *        the loaded result to.
     * @param userId The user or community LSID of the avatar to load.
     *
     * @return The found view for use in chaining.
     */
    public static ImageView loadAvatarById(View container, int avatarRid, String userId) {
        ImageView imageView = (ImageView) container.findViewById(avatarRid);
        loadAvatar(imageView, userId);
        return imageView;
    }


    /**
     * Sets the formatted text on the text view.
     *
     * @param textView The text view to apply the text to.
     * @param text The formatted text to apply.
     * @param language The language code if known (otherwise null).
     * @param boldQuotes Formatting flag passed on inverted to the formatter.
     */
    public static void bindText(TextView textView, String text, String language,
            boolean boldQuotes) {
        HtmlTextFormatter formatter = HtmlTextFormatter.getInstance();
        // boldQuotes is passed inverted, and the last flag is always true.
        formatter.setHtmlText(textView, language, text, null, !boldQuotes, true);
    }


    /**
     * Sets the formatted text on the text view found in the container.
     *
     * @param container The parent view used to lookup the view by the view resource identifier.
     * @param textViewRid The resource id of the TextView found within the parent view.
     * @param text The formatted text to apply.
     * @param language The language code if known (otherwise null).
     * @param boldQuotes Formatting flag passed on inverted to the formatter.
     */
    public static void bindTextById(View container, int textViewRid, String text, String language,
            boolean boldQuotes) {
        TextView textView = (TextView) container.findViewById(textViewRid);
        bindText(textView, text, language, boldQuotes);
    }


    /**
     * Strips the urn:lsid text components leaving only the identifier desired.
     *
     * @param idOrLsid The name or lsid of the identifier.
     *
     * @return The profile or community identifier, or null if no LSID was given.
     */
    public static String extractId(String idOrLsid) {
        // Keeps only the text after the last ':'. For example,
        // "urn:lsid:lconn.ibm.com:profiles.person:abc123" gives "abc123". A plain id without
        // URN_PREFIX returns null, not the input.
        return idOrLsid != null && idOrLsid.startsWith(URN_PREFIX) ?
                idOrLsid.substring(idOrLsid.lastIndexOf(':') + 1) : null;
    }


    /**
     * Takes the provided raw user id and transforms to a full LSID if necessary.  If a URN was
     * found it is returned.
     *
     * @param userId The raw user identifier.
     *
     * @return The resulting LSID.
     */
    public static String toLsid(String userId) {
        // A plain id gets the profile prefix, so "abc123" becomes PROFILE_PREFIX + "abc123". Null
        // and anything already under URN_PREFIX, including community LSIDs, are returned
        // unchanged.
        return userId != null && !userId.startsWith(URN_PREFIX) ?
                PROFILE_PREFIX + userId : userId;
    }


    /**
     * Returns the link if not null, otherwise builds the community or profile URI for the LSID.
     *
     * @param lsid The LSID of the user or community to use for constructing the URI if available.
     * @param link Will be returned as is if not null.
     */
    public static String resolveLink(String lsid, String link) {
        // An explicit link always wins over the LSID.
        if (link != null) {
            return link;
        }

        if (lsid != null) {
            // Checked in the same order as loadAvatar. An LSID without URN_PREFIX, or a null LSID,
            // yields null.
            if (lsid.startsWith(COMMUNITY_PREFIX)) {
                return CommunitiesProvider.getCommunityUri(extractId(lsid))
                        .toString();
            } else if (lsid.startsWith(URN_PREFIX)) {
                return ProfilesProvider.getProfileUri(extractId(lsid))
                        .toString();
            }
        }

        return null;
    }
}
