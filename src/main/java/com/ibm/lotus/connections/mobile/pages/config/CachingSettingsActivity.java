/*
 * Lets the user set the local cache size limit, see how much of the local store is used, and clear
 * the active account's cache. onCreate wires up the preferences. The clear preference opens
 * confirmation dialog 108, and its Yes button starts a ClearCacheTask that shows spinner dialog
 * 102 while it works in the background. The running task is passed to the next activity instance
 * through onRetainNonConfigurationInstance, reattached in onCreate and detached in onDestroy.
 * progressMessageRes is shared state that the task sets so dialog 102 can be rebuilt with its
 * message.
 */
package com.ibm.lotus.connections.mobile.pages.config;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StatFs;
import android.preference.Preference;
import android.text.TextUtils;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.ServiceRegistry;
import com.ibm.lotus.connections.mobile.db.LocalStoreHelper;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.filetransfer.FileTransferManager;
import com.ibm.lotus.connections.mobile.mdm.MDMPreferenceActivity;
import com.ibm.lotus.connections.mobile.services.ConnectionsAppService;
import com.ibm.lotus.connections.mobile.services.IntentBuilder;
import com.ibm.lotus.connections.mobile.services.ServiceTracker;
import com.ibm.lotus.connections.mobile.support.FileUtils;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.AppSettings;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.logging.AppLogger;

import java.io.File;

public class CachingSettingsActivity extends MDMPreferenceActivity {
	private static final String COPYRIGHT =
		"Licensed Materials - Property of Sample Vendor, 5724-S68, Copyright Sample Vendor 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.";
	
	/**
	 * Running clear task, or null. onClearFinished clears it so the task is no longer retained
	 * across recreation.
	 */
	private ClearCacheTask clearTask;
	/**
	 * String resource shown by progress dialog 102. ClearCacheTask sets it before the dialog is
	 * created.
	 */
	private int progressMessageRes;

	

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.caching_prefs);
        
        // A task retained from a destroyed instance is reattached, so its progress dialog and its
        // completion reach this instance.
        Object data = getLastNonConfigurationInstance();

        if ( data instanceof ClearCacheTask ) {
        	this.clearTask = (ClearCacheTask) data;
        	this.clearTask.attach(this);
        }
        
        
        final Preference sizePref = getPreferenceManager().findPreference( getString(R.string.key_cache_size ) );
        // The summary shows the stored limit in KB.
        sizePref.setSummary(getString(R.string.kb,AppSettings.getInstance().getCacheSize()));
        sizePref.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				boolean retVal = false;
				String s = (String)newValue;
				// Empty or non-numeric input rejects the change and leaves the stored value as it
				// was.
				if (TextUtils.isEmpty(s)) {
					retVal = false;
				} else  {

					int value;
					try {
						value = Integer.parseInt(s);
					} catch (NumberFormatException e) {
						return false;
					}
					// The upper bound is 80% of the total size of the file system holding the
					// local database, in KB. For 1,000,000 blocks of 4096 bytes, computeCacheSize
					// gives 4,000,000, so the limit must stay below 3,200,000.
					int maxCacheSize = (int) (computeCacheSize() * 0.80);

					// Accepted values lie in [10000, maxCacheSize). Returning false for
					// out-of-range values keeps the preference unchanged after the toast.
					if( value < 10000 ) {
						Toast.makeText(CachingSettingsActivity.this, getString(R.string.minimum_cache_size, 10000), Toast.LENGTH_LONG).show();
						retVal = false;
					} else if( value >= maxCacheSize ) {
						Toast.makeText(CachingSettingsActivity.this, getString(R.string.maximum_cache_size, maxCacheSize), Toast.LENGTH_LONG).show();
						retVal = false;
					} else {
						preference.setSummary( getString(R.string.kb, value ));
						// The value is saved to AppSettings directly as well as accepted through
						// the returned true.
						AppSettings.getInstance().setCacheSize(value);
						retVal = true;
					}
				}
				return retVal;
			}

        });

        final Preference cacheUsage = getPreferenceManager().findPreference( getString( R.string.key_cache_limit ) );
        LocalStoreHelper h = LocalStoreHelper.getInstance();

        long pageSize = h.getPageSize();
        // Used size in KB comes from the local store's used page count times its page size. For
        // example, 2500 pages of 4096 bytes give 10,240,000 bytes, shown as 10000.
        int cacheSizeKBytes = (int) (( h.getUsedPageCount() * pageSize ) / 1024 );
        String cacheSize = getString(R.string.cache_size_summary , cacheSizeKBytes );
        
        cacheUsage.setSummary( cacheSize );

        
        setupClearCachePreference();
    }

    @Override
    protected void onDestroy() {
     
    	super.onDestroy();
    	
    	// Detaching stops the task from calling back into this destroyed instance; a later attach
    	// delivers the result instead.
    	if( clearTask != null ) {
    		clearTask.attach((CachingSettingsActivity)null);
    	}
    	
        IntentBuilder intentBuilder = ServiceRegistry.getService(IntentBuilder.class);
        Intent baseIntent = intentBuilder.createIntent(this, null, 0x4, false);
        intentBuilder.startIntent(getApplicationContext(), baseIntent);
    }

    /**
     * Total capacity in KB of the file system that contains localStore.db, computed as StatFs
     * block count times block size. It is not the free space.
     */
    private int computeCacheSize() {
        File dbFile = LotusUtils.getDatabasePath("localStore.db");
        StatFs stats = new StatFs(dbFile.getPath());
        long blockSize = stats.getBlockSize();
        long noBlocks = stats.getBlockCount();
        return (int)( noBlocks * blockSize / 1024 );
    }

    private void setupClearCachePreference() {
        final Preference clearCache = getPreferenceManager().findPreference( getString( R.string.key_clear_cache ) );
        if(clearCache != null){
	        // Clearing is disabled when there is no active account, because the task works on that
	        // account.
	        clearCache.setEnabled(AccountManager2.getActiveAccount() != null);
	        clearCache.setTitle(getString( R.string.clear_account_cache ));
	        clearCache.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
	        {
	            @Override
	            public boolean onPreferenceClick(Preference preference)
	            {
	            	// Opens the confirmation; clearing starts only from its Yes button.
	            	showDialog(108);
	                return true;
	            }
	        });
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
        	case 102 :
        	{
    	        final ProgressDialog progress = new ProgressDialog(this);
    	        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    	        // progressMessageRes must hold a valid string resource here. The task's
    	        // constructor or attach sets it before showDialog(102).
    	        progress.setMessage(getString(progressMessageRes));
    	        // Not cancelable, so the spinner stays until onClearFinished dismisses it.
    	        progress.setCancelable(false);
    	        dialog = progress;
        		break ;
        	}
        	case 108 :
        	{
        		AlertDialog.Builder builder = new AlertDialog.Builder(this);

        		// The app name is used as the title only when a server configuration is loaded.
        		if( ServerConfig.getCurrentInstance() != null ) {
        			builder.setTitle( ServerConfig.getCurrentInstance().getAppName() );
        		}
        		builder.setMessage( R.string.confirm_clear_cache );
        		builder.setNegativeButton( android.R.string.no , new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//Taking no action on clear cache
						
					}
				});
        		builder.setPositiveButton( android.R.string.yes  , new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// A new task replaces clearTask. Its constructor sets progressMessageRes
						// before execute runs onPreExecute and shows dialog 102.
						clearTask = new ClearCacheTask(CachingSettingsActivity.this, R.string.clearing_cache);
						clearTask.execute((Void[]) null);
					}
				});
        		
        		dialog = builder.create();
        		break ;
        	}
        	default :
        		dialog = super.onCreateDialog(id);
        		break;
		}
    	
       return dialog;
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
    	// Retaining the task keeps it alive through a configuration change. When there is no task,
    	// the default retained object is passed on.
    	return clearTask != null ? clearTask : super.onRetainNonConfigurationInstance();
    }
    
    /**
     * Called on the UI thread when clearing completes, either from onPostExecute or from attach on
     * a recreated instance.
     */
    private void onClearFinished() {
    	dismissDialog(102);
    	this.clearTask = null;
    }
    
    /**
     * Clears the cache off the UI thread. attach swaps its activity reference as instances are
     * recreated.
     */
    private class ClearCacheTask extends AsyncTask<Void,Long,Void> {
        
        private int messageRes;   
        
        /**
         * Set on completion, so an activity attached afterwards still learns that clearing
         * finished.
         */
        private boolean done = false;
        
        private CachingSettingsActivity activity;
        
        protected ClearCacheTask(final CachingSettingsActivity activity, int messageRes ) {
            this.activity = activity;
            this.messageRes = messageRes;
            
            progressMessageRes = messageRes;
        }
        
        /**
         * Passing null detaches. A non-null activity receives the message resource for its dialog,
         * and is told at once if the task already finished while detached.
         */
        protected void attach( final CachingSettingsActivity activity ) {
            this.activity = activity;
            if( activity != null ) {
                activity.progressMessageRes = messageRes;
            }
            if( done && this.activity != null ) {
            	this.activity.onClearFinished(); // Notify new activity In case the previous was destroyed while waiting
            }
        }
        
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread from execute, using the activity given to the constructor.
            activity.showDialog(102);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
        	clearCache();
            return null;
        }

        @Override
        protected void onPostExecute(Void bleh) {
        	// Runs on the UI thread. If no activity is attached, done alone records completion for
        	// the next attach.
        	onCleared();
        }
        
        private void notifyActivity() {
            if( activity != null ) {
            	activity.onClearFinished();
            }
        }
        
        protected void clearCache() {
        	// The app service is disabled for the whole clear and re-enabled in finally, even if a
        	// step throws.
        	ConnectionsAppService.setEnabled(false);
        	try{
	            // The edit service is stopped before the account tables are recreated and the
	            // account files are deleted.
	            ServiceTracker.stopServiceAndWait(CachingSettingsActivity.this, EditService.class);
				LocalStoreHelper.getInstance().createAccountTables(
						AccountManager2.getActiveAccount());
				AppLogger.logFine("Deleting decrypted files",new Object[]{});
				FileUtils.clearAccountFiles(AccountManager2.getActiveAccount());
				FileTransferManager.deleteTransientTransfers(CachingSettingsActivity.this);
	            FileTransferManager.deleteOrphanedFiles(CachingSettingsActivity.this,-1L);
            } finally {
                ConnectionsAppService.setEnabled(true);
            }
       }

        protected void onCleared() {
        	done = true;
            notifyActivity();
        }
    }
}
