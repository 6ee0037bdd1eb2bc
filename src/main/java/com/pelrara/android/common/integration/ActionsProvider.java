package com.pelrara.android.common.integration;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * This class contains the needed information for needs action and waiting for SCP lotusactionscontentprovider
 */
public class ActionsProvider implements BaseColumns {

	/**
	 * These fields are not final, but the URIs below are built once at class load, so later
	 * changes do not reach them.
	 */
	public static String needsActionTable = "NEEDS_ACTION_TABLE"; //$NON-NLS-1$
	public static String waitingForTable = "WAITING_FOR_TABLE"; //$NON-NLS-1$

	public static final Uri needsActionUri = Uri.parse("content://com.pelrara.sync.traveler.integration.cp.lotusactionscontentprovider/" + needsActionTable); //$NON-NLS-1$
	public static final Uri waitingForUri = Uri.parse("content://com.pelrara.sync.traveler.integration.cp.lotusactionscontentprovider/" + waitingForTable); //$NON-NLS-1$

}
