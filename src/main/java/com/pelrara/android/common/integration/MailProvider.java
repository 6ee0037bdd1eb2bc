/*
 * Holds the content URI of the mail content provider, ending in the EMAIL path.
 */
package com.pelrara.android.common.integration;

import android.net.Uri;
import android.provider.BaseColumns;

public class MailProvider implements BaseColumns {

	public static final Uri mailUri = Uri.parse("content://com.pelrara.sync.traveler.integration.cp.lotusmailcontentprovider/EMAIL");
}
