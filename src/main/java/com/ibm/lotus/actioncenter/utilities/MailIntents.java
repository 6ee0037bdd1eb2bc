package com.ibm.lotus.actioncenter.utilities;

import android.content.Context;
import android.content.Intent;
import android.support.v4.util.Pair;

/**
 * Helpers to compose and open new mail for use with Traveler
 */

public class MailIntents extends CommonUtilities {

    /**
     * Launch into Traveler mail application and open a mail folder.
     *
     * @param context The {@link Context} to use for getting resource strings and launching intents.
     * @param folder  The mail folder to open
     */
    public static void openMailFolder(Context context, String folder) {
        // open the traveler app
        Intent intent = new Intent(Intent.ACTION_VIEW, com.pelrara.android.common.integration.VerseUriBuilder.buildVerseUri("mail", new Pair<>("folder", folder)));
        // The folder is passed as the folder parameter of a Verse mail URI.
        launchOrPrompt(context, "com.pelrara.sync.traveler", intent);
    }

    /**
     * Launch into Traveler mail application and start composing to the recipients specified
     *
     * @param context    The {@link Context} to use for getting resource strings and launching intents.
     * @param recipients the email address or addresses to send to
     */
    public static void composeMail(Context context, String... recipients) {
        // open a new mail to the recipient(s)
        StringBuilder sb = new StringBuilder();
        // Recipients are joined with commas; e.g. {"a@x", "b@y"} gives "a@x,b@y". A null or empty
        // array gives an empty mailto value.
        if (recipients != null && recipients.length > 0) {
            sb.append(recipients[0]);

            for (int i = 1; i < recipients.length; i++) {
                sb.append(",");
                sb.append(recipients[i]);
            }
        }

        // More than one recipient selects ACTION_SEND_MULTIPLE; none or one selects ACTION_SEND.
        String action = recipients != null && recipients.length > 1
                ? Intent.ACTION_SEND_MULTIPLE
                : Intent.ACTION_SEND;

        Intent intent = new Intent(action, com.pelrara.android.common.integration.VerseUriBuilder.buildVerseUri("mail", new Pair<>("mailto", sb.toString())));
        launchOrPrompt(context, "com.pelrara.sync.traveler", intent);
    }
}
