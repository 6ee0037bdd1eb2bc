/*
 * Holds one partial wake lock for the app, which keeps the CPU running while the screen may turn
 * off, through a lazily created singleton. acquireWakeLock creates and acquires a lock only when
 * none is held, so repeated calls do not stack, and releaseWakeLock does nothing unless a lock is
 * held.
 */
package com.ibm.lotus.connections.mobile.support;

import android.content.Context;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;

/**
 * Acquires and releases a partial {@link WakeLock} to prevent the device from sleeping.
 */
public class WakeLockHolder {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Co., 5724-S68, Copyright Example Co. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Co."; //$NON-NLS-1$
	
	/*
	 * ---------------
	 * Private Fields
	 * ---------------
	 */
	private static WakeLockHolder instance=null;

	/**
	 * Null means no lock is held; set only by acquireWakeLock and cleared only by releaseWakeLock.
	 */
	private WakeLock mWakeLock=null;

	/*
	 * ------------
	 * Constructor
	 * ------------
	 */
	
	private WakeLockHolder() 
	{
	}

	/*
	 * -----------------
	 * Singleton Access
	 * -----------------
	 */

	public static WakeLockHolder getInstance()
	{
		if (instance == null)
		{
			instance = new WakeLockHolder();
		}

		return instance;
	}
	
	/*
	 * ----------------
	 * Public Methods
	 * ----------------
	 */

	public void acquireWakeLock() 
	{
		if (mWakeLock == null)
		{
			PowerManager pm = (PowerManager) ConnectionsApplication.getAppContext().getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WakeLockHolder.class.getCanonicalName());
			mWakeLock.acquire();	        
		}
	}
	
	public void releaseWakeLock()
	{
		if (mWakeLock != null) 
		{
			mWakeLock.release();
			// Cleared so the next acquireWakeLock builds and acquires a new lock.
			mWakeLock=null;
		}
	}	
}
