/*
 * Deletes a server entry as a transaction. performRequest sends an Atom delete to the transaction
 * URL, and the target is the entry's own URI. When the request succeeds, persist removes the
 * entry's stored metadata for the active account and its local row, then calls onSuccess. No model
 * object is created.
 */
package com.ibm.lotus.connections.mobile.editing;

import android.net.Uri;

import com.ibm.lotus.connections.mobile.model.AtomClient;
import com.ibm.lotus.connections.mobile.providers.DataProvider;
import com.ibm.lotus.connections.mobile.services.MetaDataStore;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.pelrara.android.common.model.StorableModelObject;

import java.io.IOException;

public abstract class EditTransactionBase extends EditTransaction {
	private static final String COPYRIGHT = "Licensed Materials - Property of ExampleSoft, 5724-S68, Copyright ExampleSoft 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with ExampleSoft.";

	@Override
	protected StorableModelObject createModel() {
		return null;
	}

	@Override
	public void persist() {
		// Nothing local is removed unless the request succeeded, so a failed delete leaves the
		// cached entry and its metadata in place.
		if (isSuccess()) {
			Uri entryUri = getEntryUri();
			MetaDataStore.deleteMetaData(entryUri.toString(), AccountManager2.getActiveAccount().getIdAsLong());
			context.getContentResolver().delete(DataProvider.forceUri(entryUri), null, null);
			onSuccess();
		}
	}

	@Override
	public void performRequest() throws IOException {
		AtomClient.getInstance().delete(getUrl());
	}

	@Override
	protected Uri getTargetUri() {
		return getEntryUri();
	}

}
