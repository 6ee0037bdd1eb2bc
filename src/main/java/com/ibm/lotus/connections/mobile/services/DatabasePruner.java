/*
 * Keeps the local store database within the configured cache limit by deleting cached content one
 * account at a time once usage crosses a page threshold. A single shared instance works out the
 * limit in database pages. It then deletes the content URIs recorded in the metadata store through
 * the app's content resolver, removes their metadata, and measures used pages again after each
 * deletion until usage falls to 75% of the limit.
 */
package com.ibm.lotus.connections.mobile.services;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.StatFs;
import android.util.Log;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.accounts.model.Account;
import com.ibm.lotus.connections.mobile.db.LocalStoreHelper;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.AppSettings;
import com.pelrara.android.common.LotusUtils;

import java.io.File;

/**
 * This class is responsible for managing cached content in the local store. This includes
 * checking whether is has reached a certain threshold, and pruning content if it has.
 * This is done if content cache is limited by configuration settings.
 */
public class DatabasePruner {
	
	private static DatabasePruner instance;
	private static final String logTag = DatabasePruner.class.getSimpleName();

	
	/**
	 * Created lazily on first call; later calls return the same object.
	 */
	public static DatabasePruner getInstance() {
		if (instance == null) {
			instance = new DatabasePruner();
		}
		return instance;
	}
	
	
	private DatabasePruner() {
	}
	
	
	/**
	 * Returns true whenever used pages reach the limit, even if no deletion then succeeds. Returns
	 * false when caching is unlimited, no accounts load, or usage is below the limit.
	 */
	public boolean pruneIfNeeded() {
		boolean pruned = false;
		if (AppSettings.getInstance().isCacheLimited()) {
			Account[] accounts = AccountManager2.loadAccounts();
			if (accounts != null) {
				LocalStoreHelper helper = LocalStoreHelper.getInstance();
				long pageSize = helper.getPageSize();
				// Converts the configured size to pages by dividing by the page size in kB, e.g.
				// 51200 with 4096-byte pages gives 51200 / 4 = 12800 pages. With little free disk,
				// the database's current page count is used instead.
				long cacheLimit = hasEnoughFreeSpace() ? AppSettings.getInstance().getCacheSize() / (pageSize / 1024) : helper.getPageCount();
				
				// compare db usage against 95% of the cache limit
				cacheLimit *= .95f;
				long pagesUsed = helper.getUsedPageCount();
				// 12800 pages becomes 12160 after the 95% step, because the float product is cast
				// back to long by the compound assignment. Pruning then stops at 9120 pages.
				long thresholdLimit = (long)(cacheLimit * .75f);
				
				if (pagesUsed >= cacheLimit) {
					Log.i(logTag, "Database size (" + (pagesUsed * (pageSize/1024)) + "kB) has crossed threshold (" + (cacheLimit * (pageSize/1024)) + "kB)");
					pruned = true;

					long[] otherAccountIds = getOtherAccountIds(accounts);
					// Walks the ids from the end, so the active account, placed first, is pruned
					// last and only if the others freed too little.
					for (int i = otherAccountIds.length; i > 0 && pagesUsed > thresholdLimit; i--) {
						long accountId = otherAccountIds[i - 1];
						Log.i(logTag, "Pruning tables for account: " + accountId);
	
						Cursor metaCursor = MetaDataStore.queryMetaData(accountId, new String[] { "URI", "ACCESSED" });
						try {
							if (metaCursor.moveToFirst()) {
    							ContentResolver resolver = ConnectionsApplication.getAppContext().getContentResolver();
								long lastPagesUsed = pagesUsed;
								
								do {
				    				String contentUri = metaCursor.getString(0);
			    					Uri.Builder builder = Uri.parse(contentUri).buildUpon();
			    					// These parameters carry the prune flag, the recorded access
			    					// time and the account id to the provider that handles the
			    					// delete.
			    					builder.appendQueryParameter("prune", "true");
			    					builder.appendQueryParameter("ACCESSED", metaCursor.getString(1));
			    					builder.appendQueryParameter("account", Long.toString(accountId));
			    					Uri deleteUri = builder.build();                        					
			    					Log.i(logTag, "Pruning Uri: " + contentUri + ", Last accessed: " + metaCursor.getString(1) + ", Delete Uri: " + deleteUri.toString());
			    					
			    					try {
			    						int rowsDeleted = resolver.delete(deleteUri, null, null);
			    						MetaDataStore.deleteMetaData(contentUri, accountId);
			    						
			    						// Usage is read again after every URI so the loop can stop
			    						// as soon as it falls to the stop point.
			    						pagesUsed = helper.getUsedPageCount();
			    						Log.i(logTag, "Pruned Uri: " + contentUri + ", Rows deleted: " + rowsDeleted + ", Freed: " + ((lastPagesUsed - pagesUsed) * (pageSize / 1024)) + "kB");
			    					} catch (Exception e) {
			    						Log.i(logTag, "Error pruning Uri: " + contentUri + ", Delete Uri: " + deleteUri.toString(), e);
			    						// A failed delete keeps the previous count, so the next
			    						// freed amount is measured from it and pruning moves on to
			    						// the next URI.
			    						pagesUsed = lastPagesUsed;
			    					}
			    					
			    					lastPagesUsed = pagesUsed;
			    				} while (metaCursor.moveToNext() && pagesUsed > thresholdLimit);
							}
		    			} finally {
		    				metaCursor.close();
		    			}

						Log.i(logTag, "Database size after pruning: " + (pagesUsed * (pageSize/1024)) + "kB ");
						
						MetaDataStore.resetUpdatedTime(accountId);
					}
				}
			}
		} 
		
		return pruned;
	}
	
	
	/**
	 * Puts the active account's id at index 0 when there is one, then the other ids in load order,
	 * skipping the active id so it is not listed twice.
	 */
	private long[] getOtherAccountIds(Account[] accounts) {
		// the active account id goes first
		long activeAcctId = -1;
		Account acct = AccountManager2.getActiveAccount();
		long[] ids = new long[accounts.length];
		
		int j = 0;
    	if (acct != null) {
    		activeAcctId = acct.getIdAsLong();
    		ids[j++] = activeAcctId;
    	}

		for (int i = 0; i < accounts.length; i++) {					
			long acctId = Long.parseLong(accounts[i].getId());
			if (acctId != activeAcctId) {
				ids[j++] = acctId;
			}
		}
		
		return ids;
	}
	
	
	
	/**
	 * Checks whether the storage holding the local store has more than the minimum expected
	 * free space (30 MB).
	 * @return true if minimum expected free space is available on system, false otherwise.
	 */
	private boolean hasEnoughFreeSpace() {
		File file = LotusUtils.getDatabasePath("localStore.db");
		StatFs stats = new StatFs(file.getPath());
		long availableSpace = stats.getAvailableBytes();

		// 31457280 is 30 x 1024 x 1024 bytes; exactly 30 MB free counts as not enough.
		return availableSpace > 31457280L;
	}
}
