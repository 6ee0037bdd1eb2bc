/*
 * Accepts refresh requests as start intents and drops the ones that arrive after shutdown, repeat
 * a pending request, find the data fresh or find no network. The rest run as load tasks on a
 * four-thread pool, and the results are written to the content provider. Each outcome goes to
 * RefreshUtils and to an optional ResultReceiver in the request bundle. The flow is
 * onStartCommand, then handleRefresh, then load, then the task from createLoadTask: its helper
 * loads without the lock and then syncs under it. The lock guards isShutdown, executor and
 * pendingRequests, and each queued task holds an acquire that its finally block releases.
 */
package com.ibm.lotus.connections.mobile.services;

import android.app.Service;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.util.Log;

import com.ibm.lotus.connections.mobile.model.AtomHttpException;
import com.ibm.lotus.connections.mobile.model.Base;
import com.ibm.lotus.connections.mobile.model.Feed;
import com.ibm.lotus.connections.mobile.model.MetaData;
import com.ibm.lotus.connections.mobile.support.RefreshUtils;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.NamedThreadFactory;
import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.model.ModelObject;
import com.pelrara.android.common.model.StorableModelObject;

import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Service that loads data for content URIs on a thread pool and writes the
 * results to the content provider.
 */
public class DataService extends ConnectionsAppService implements IntentBuilder 
{
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
    private static final String TAG = DataService.class.getSimpleName();
    
    /**
     * Requests that have been queued on the thread pool and have not finished yet.
     */
    private final List<Bundle> pendingRequests = new ArrayList<Bundle>(5);
    
    /**
     * Taken by load, handleRefresh, onDestroy and the sync phase of each task, so the sync steps
     * of different tasks never overlap even while several network loads run at once.
     */
    private final Object lock = new Object();
	/**
	 * Set only in onDestroy; after that load refuses new work and tasks stop before their sync
	 * phase.
	 */
	private boolean isShutdown = false;
	private ThreadPoolExecutor executor;
    
    @Override
    public void onCreate() {
        super.onCreate();
        AppLogger.info("DataService - service created");
        // newFixedThreadPool returns a ThreadPoolExecutor, which makes the cast hold; tasks beyond
        // four wait in the pool's queue instead of being rejected.
        this.executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(4, new NamedThreadFactory(
            "DataService"));
    }
  
    @Override
    public void onDestroy() {
        AppLogger.info("Thread pool is shutting down in DataService. Active requests: "+pendingRequests.size(), new Object[0]);
        synchronized(lock) {
        	// Tasks still queued or running see isShutdown and return before their finally block,
        	// so they neither report nor release; the loop below reports each pending request with
        	// result 2, and forceRelease drops the holds they kept.
        	this.executor.shutdown();
        	this.executor = null;
        	isShutdown = true;
        	
            synchronized (pendingRequests) {
                for (Bundle pending : pendingRequests) {
                    finishRequest(pending, getUri(pending), 2);
                }
                pendingRequests.clear();
                forceRelease();
            }
        }
        super.onDestroy();
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    /**
     * Passes RefreshUtils the notification id, failure code and exception name that
     * handleLoadError may have stored in the bundle, plus the current pending count. Result codes
     * in this class: 0 when a load starts or a duplicate is dropped, 1 for fresh data or a
     * successful sync, 2 for shutdown, no account, no network, rejection or a failed load.
     */
    protected void finishRequest(Bundle bundle, String refreshUri, int result) {
        String notificationId = bundle == null ? null : bundle.getString("notificationId");
        int responseCode = bundle == null ? 0 : bundle.getInt("failureCode");
        boolean userInitiated = bundle == null ? false : bundle.getBoolean("force", false);
        String exceptionName = bundle == null ? null : bundle.getString("failureException");
        
        RefreshUtils.notifyRefreshResult(this, notificationId, pendingRequests.size(), refreshUri, result, 
        		responseCode, exceptionName, userInitiated);
        
        ResultReceiver receiver = (ResultReceiver)bundle.getParcelable("resultReceiver");
        if (receiver != null) {
            receiver.send(result, bundle);
        }
    }
    
    /**
     * A forced request always refreshes; otherwise data stays fresh while its age is at most the
     * handler's cache time, or the server sync threshold when no handler matches. Example: updated
     * 60,000 ms ago with a cache time of 300,000 gives false.
     */
    protected boolean needsRefresh(MetaData metaData, boolean forced) {
        boolean needsRefresh = true;
        if (!forced) {
            long lastUpdateTime = metaData.getUpdatedAsLong();
            Uri uri = Uri.parse(metaData.getUri());
            BaseDataService helper = UriRouter.findHandler(uri);
            if (helper != null) {
                if (System.currentTimeMillis() - lastUpdateTime <= helper.getCacheTime(uri)) {
                    needsRefresh = false;
                }
            } else {
                AppLogger.error("Failed to find a service helper for uri: "+uri);
                if (System.currentTimeMillis() - lastUpdateTime <= ServerConfig.getCurrentInstance().getSyncThreshold()) {
                    needsRefresh = false;
                }
            }
        }
        
        return needsRefresh;
    }
    
    /**
     * Runs under the lock in this order: report 0, stop with 2 on shutdown or no active account,
     * reset on a sort-order change, else stop with 1 when fresh, stop with 2 when offline, then
     * queue the task. A task also calls this while already holding the lock, which Java monitors
     * allow.
     */
    private void load(final int refreshType, final int sortOrder, final String uriStr, final Bundle bundle) {
        synchronized (lock) {
        	finishRequest(bundle, uriStr, 0);
            AppLogger.debug("Loading data service of type %d, uri of %s", refreshType, uriStr);
            
            if (isShutdown || AccountManager2.getActiveAccount() == null) {
                AppLogger.debug(TAG+" load returning early since service is shutdown.", new Object[0]);
                finishRequest(bundle, uriStr, 2);
                return;
            }
            
            MetaData metaData = MetaDataStore.getMetaData(uriStr, true);
            // The access time is recorded even when the request then ends early as fresh or
            // offline.
            MetaDataStore.setAccessedTime(uriStr, System.currentTimeMillis());
            int finalRefreshType = refreshType;
            //This block is for handling the situation where the sort order is different.
            //In this case we have to delete all of the data in the database and reload all items.
            if (metaData.getSortOrderAsInt() != sortOrder && refreshType != 2) {//DONT CARE if regetting metadata
                metaData = MetaDataStore.createSortedMetaData(uriStr, sortOrder);
                getContentResolver().delete(Uri.parse(uriStr), null, null);
                finalRefreshType = 3;
            } else if (!needsRefresh(metaData, bundle.getBoolean("force", false))) {
                AppLogger.debug(TAG+" load returning early since data is fresh.", new Object[0]);
                finishRequest(bundle, uriStr, 1);
                return;
            } 
            if (!LotusUtils.isNetworkAvailable(this)) {
                AppLogger.debug(TAG+" load returning early since network is offline.", new Object[0]);
                finishRequest(bundle, uriStr, 2);
                return;
            }
            
            try {
            	// The bundle is added and the hold taken only after execute succeeds, so a
            	// rejected task leaves no pending entry or hold. The task cannot remove the entry
            	// first, because its sync phase needs the lock this thread holds.
            	executor.execute(createLoadTask(finalRefreshType, sortOrder, uriStr, bundle, metaData));
            	pendingRequests.add(bundle);
            	acquire();
            } catch (RejectedExecutionException rex) {
            	AppLogger.error(rex, "threadPool rejected loading of " + uriStr, new Object[0]);
            	finishRequest(bundle, uriStr, 2);
            }
        }
    }
    
    
    /**
     * A load exception leaves result null, so the sync phase skips the sync, keeps result 2 and
     * marks the uri as having an error.
     */
    private Runnable createLoadTask(final int refreshType, final int sortOrder, final String uriStr, final Bundle bundle, final MetaData metaData) {
    	 return new Runnable() {
    	    	public void run() {
    	    		ModelObject result = null;
    	    		Uri uri = Uri.parse(uriStr);
    	    		PagingSyncHelper helper = null;
    	    		BaseDataService service = null;
    	    		
    	    		try {	    		
    	    			service = UriRouter.findHandler(uri);
    	    			//handle the case where this uri matches to multiple sort orders by delegating to the appropriate sort order helper.
    	    			PagedService[] sortOrderHelpers = service.getFilters(uri);
    	    			if (sortOrderHelpers == null) {
    	    				helper = service.createConfig(uri, bundle);
    	    			} else {
    	    				helper = sortOrderHelpers[sortOrder].getPagingHelper();    	    				
    	    			}
    	    			result = helper.load(DataService.this, refreshType, metaData, bundle, uri, service);
    	            } catch (Exception e) {
    	            	handleLoadError(refreshType, uriStr, bundle, uri, service, e);
    	            }
    	            
    	            synchronized (lock) {
    	            	// Returning here skips reporting and release; onDestroy has already
    	            	// reported this request and called forceRelease.
    	            	if (isShutdown) {
    	            		return; //Terminate all other operations after the service has been shutdown
    	            	}
    	            	// Stays 2 unless the sync and metadata save both complete.
    	            	int intentResult = 2;
    	            	boolean retried = false;
    	            	try {
    	            		if (result != null) {
    	            			helper.sync(DataService.this, refreshType, metaData, bundle, uri, service, result);
    	            			MetaDataStore.saveMetaData(metaData);
    	            			DatabasePruner.getInstance().pruneIfNeeded();
    	            			intentResult = 1;
    	            		}  
    	            		// The notify uri is signalled even when the load produced no result.
    	            		Uri notifyUri = (Uri)bundle.getParcelable("notifyUri");
    	            		if (notifyUri != null) {
    	                		getContentResolver().notifyChange(notifyUri, null);
    	                	}
    	            	} catch (ServiceIOException e) {
    	            		//Start over with a full refresh of this uri
    	            		AppLogger.debug(TAG+" calling load with REFRESH_ALL to avoid fragmentation.", new Object[0]);
    	            		retried = true;
    	            		// The nested load adds this bundle again and acquires again before the
    	            		// finally block removes one occurrence and releases once. When the
    	            		// retry is queued, exactly one entry and one hold remain for it; when
    	            		// it ends early, none remain.
    	            		load(3, sortOrder, uriStr, bundle);
    	            		return;
    	            	} catch (Exception e) {
    	            		handleLoadError(refreshType, uriStr, bundle, uri, service, e);
    	            	} finally {
    	            		pendingRequests.remove(bundle);
    	            		if (!retried) {
    	            			MetaDataStore.setHasError(uriStr, intentResult == 2);
    	            			finishRequest(bundle, uriStr, intentResult);
    	            		}
    	            		release();
    	            	}
    	            }
    	    	}
    	    };
	}

    
    /**
     * Stores failure details in the bundle for finishRequest: the HTTP status of an
     * AtomHttpException, a marker key for a rejected certificate, and the exception class name.
     * Only AtomHttpException also reaches the handler's own handleError.
     */
    private void handleLoadError(final int refreshType, final String uriStr, final Bundle bundle, final Uri uri,
			BaseDataService service, Exception e) {
					
    	AppLogger.error(e, "Exception loading data for: " + uriStr, new Object[0]);                
        if (e instanceof AtomHttpException) {
            AtomHttpException atomException = (AtomHttpException) e;
            bundle.putInt("failureCode", atomException.getStatusCode());
        	if (service != null) {
        		service.handleError(refreshType, uriStr, uri, e);
        	}
        }
        if( e instanceof CertificateException){
        	bundle.putString("cert_id", "cert_id");// indicate we are rejecting a certificate
        }
        bundle.putString("failureException", e != null ? e.getClass().getName() : null);
	}

    
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void updateEntries(int refreshType, Uri uri, ModelObject feed, List<?> entries) {
        int count = 0;
        AppLogger.debug(TAG+" Updating entries: "+(entries == null ? 0 : entries.size())+" for uri: "+uri, new Object[0]);

        // The client is only handed to writeObject; the insert itself goes through the resolver,
        // and the client is released in finally.
        ContentProviderClient provider = getContentResolver().acquireContentProviderClient(uri);
        try {
            BaseDataService dataService = UriRouter.findHandler(uri);
            ContentValues[] values = null;
            if (entries != null) {
                values = new ContentValues[entries.size()];
                for (StorableModelObject entry : (List<StorableModelObject>)entries) {                    
                    ContentValues entryVal = new ContentValues();
                    dataService.writeObject(uri, entry, entryVal, provider);
                    values[count] = entryVal;
                    count++;
                }
            }
            
            if (refreshType == 3) {
                if (entries == null) {                    
                    values = new ContentValues[0];
                }                    
                Uri.Builder builder = uri.buildUpon();
                builder.appendQueryParameter("refresh", "true");
                // The feed's declared entry class decides mark, so an empty list from a Feed of
                // Base entries still gets mark=true.
                if ((feed instanceof Feed && Base.class.isAssignableFrom(((Feed)feed).getEntryClass())) ||
                    (entries != null && entries.size() > 0 && entries.get(0) instanceof Base)) {                    
                    builder.appendQueryParameter("mark", "true");
                }
                uri = builder.build();
            }
            
            if (values != null) {                          
                getContentResolver().bulkInsert(uri, values);
            } else {
                getContentResolver().notifyChange(uri, null); 
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            if (provider != null) {
                provider.release();
            }
        }
    }

     
    /**
     * Reads the refresh request from the intent extras and hands it to {@link #handleRefresh(Bundle)}.
     */
    @SuppressWarnings("rawtypes")
    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) 
    {
    	// The hold covers only the synchronous dispatch, since load takes its own hold for queued
    	// work. Every path returns START_NOT_STICKY, so the system does not recreate the service
    	// after killing it unless new start intents arrive.
    	try {
    		acquire();
    		if (!isEnabled()) {
    			AppLogger.info("Services have been shutdown. Return immediately from onStartCommand in DataService.", new Object[0]);
    			return Service.START_NOT_STICKY;
    		}
    		        
    		Bundle bundle = intent.getExtras();
    		int refreshType = DataService.this.getRefreshType(bundle);
    		
    		Log.i("DataService", "Starting refresh: "+refreshType);

    		// -1 is the default getRefreshType returns when the extra is missing.
    		if (refreshType == -1) {
    			AppLogger.error("DataService - Received unrecognized start intent update type: " + refreshType);
    			return Service.START_NOT_STICKY;
    		}
    		DataService.this.handleRefresh(intent.getExtras());
    	} finally {
    		release();
    	}

        return Service.START_NOT_STICKY;
    }


    
    private int getRefreshType(Bundle extras) {
        return extras.getInt("refreshType", -1);
    }
    
    private String getUri(Bundle extras) {
        return extras.getString("uri");
    }
    

    private int getSortOrder(Bundle extras) {
        return extras.getInt("sortOrder", 0);
    }
    
    /**
     * Handles a refresh request under the lock. A request with the same uri and refresh type
     * as one that is still pending is not loaded again.
     */
    private void handleRefresh(final Bundle intentBundle) 
    {
        // After shutdown the request is dropped without any report, and type 4 only prunes and
        // reports nothing.
        synchronized (lock) {    
        	if (!isShutdown) {
	            int refreshType = intentBundle.getInt("refreshType", -1);
	            if (refreshType == 4) {
	                DatabasePruner.getInstance().pruneIfNeeded();               
	            } else {               
	                final String uriStr = getUri(intentBundle);
	                int sortOrder = getSortOrder(intentBundle);
	                if (isDuplicateRequest(intentBundle)) {
	                    finishRequest(intentBundle, uriStr, 0);
	                    return;
	                }
                    load(refreshType, sortOrder, uriStr, intentBundle);
	            } 
        	}
        }
    }
    
    
    /**
     * Called only under the lock, and it compares just the uri string and refresh type. Example: a
     * second type 1 request for a pending uri is a duplicate, but a type 3 request for it is not.
     */
    private boolean isDuplicateRequest(Bundle intentBundle) {
        for(Bundle active : pendingRequests) {
            
            boolean isDuplicateUri = getUri(active).equals(getUri(intentBundle));
            boolean isDuplicateRefreshType = getRefreshType(active) == getRefreshType(intentBundle);
            
            if (isDuplicateUri && isDuplicateRefreshType) {
                return true;
            }
        }
        return false;
    }

    
    @Override
    public void startIntent(Context context, Intent intent) {        
        context.startService(intent);
    }

    @Override
    public Intent createIntent(Context context, Uri uri, int refreshType, boolean forced) {
        Intent intent = new Intent(context, getClass());
       	if (refreshType != 4) {
    		 intent.putExtra("uri", uri.toString());
    	     intent.putExtra("force", forced);
    	     intent.putExtra("apiParams", new Bundle());
    	     intent.putExtra("queryParams", new Bundle());
    	 }
    	intent.putExtra("refreshType", refreshType);
        
        return intent;
    }
    
    /**
     * For example, a uri ending in /items becomes /items?serverPageSize=1.
     */
    public static Uri withDefaultPageSize(Uri uri) {
        return withPageSize(uri, "1");
    }
    
    
    public static Uri withPageSize(Uri uri, String pageSize) {
        return uri.buildUpon().appendQueryParameter("serverPageSize", pageSize).build();
    }

    /**
     * An updated time of 0 makes needsRefresh treat the data as stale for any later unforced
     * request; a type 3 refresh is then requested.
     */
    public static void invalidateUri(final Context context, final Uri uri) {
    	final String uriStr = uri.toString();    	    	
    	MetaDataStore.setUpdatedTime(uri.toString(), 0L);
    	RefreshUtils.requestRefresh(context, null, uriStr, 3, true);
    }
        
    public static final String[] defaultArgs = new String[] {"<arg1>", "<arg2>", "<arg3>"};
}
