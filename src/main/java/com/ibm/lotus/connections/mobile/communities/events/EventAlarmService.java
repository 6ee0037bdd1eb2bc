/*
 * Runs a started service that turns the bit flags of each incoming intent into EventAlarmTask
 * objects and runs them on its own Looper thread. onCreate starts that thread. Each onStartCommand
 * replaces the thread if it has died, queues one task per set bit in a fixed order, and then,
 * unless it returned early, queues a StopServiceTask carrying the start id. enqueue spins until
 * the worker thread has published its Handler through a volatile field. The handler holds the
 * service weakly and runs each task with the service and itself.
 */
package com.ibm.lotus.connections.mobile.communities.events;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.ibm.lotus.connections.mobile.communities.events.alarm.AlarmNotificationTask;
import com.ibm.lotus.connections.mobile.communities.events.alarm.CommunityRefreshTask;
import com.ibm.lotus.connections.mobile.communities.events.alarm.EventAlarmCanceller;
import com.ibm.lotus.connections.mobile.communities.events.alarm.EventAlarmRefreshTask;
import com.ibm.lotus.connections.mobile.communities.events.alarm.EventAlarmTask;
import com.ibm.lotus.connections.mobile.communities.events.alarm.EventScanTask;
import com.ibm.lotus.connections.mobile.communities.events.alarm.EventUriRefreshTask;
import com.ibm.lotus.connections.mobile.communities.events.alarm.StopServiceTask;
import com.ibm.lotus.connections.mobile.services.ConnectionsAppService;
import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.logging.AppLogger;

import java.lang.ref.WeakReference;

/**
 * Manages Event alarm queue, and handling of alarm messages
 */
public class EventAlarmService extends ConnectionsAppService 
{
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
	
	//----- Instance/handler members ----
	private Thread workerThread;
	/**
	 * The worker thread writes this field and the thread calling enqueue reads it; volatile makes
	 * the assignment visible, so the spin loop in enqueue ends.
	 */
	private volatile AlarmHandler alarmHandler;
	
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		AppLogger.logFine("---- Creating Event Alarm message queue on thread %s ----", LotusUtils.getThreadInfo());	
		startWorkerThread();
	}
	


	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}


	
    @Override
	public int onStartCommand(Intent intent, int flags, int startId)
    {
        AppLogger.logFine("---- EventAlarmService.onStartCommand ----");

        //stop onStartCommand() calls when the application services are shutdown 
        if(!isEnabled())
        {
            AppLogger.logFine("Services have been shutdown. Return immediately from onStartCommand in EventAlarmService.");

	        // Returning here queues no StopServiceTask, and NOT_STICKY asks the system not to
	        // recreate the service after it is killed.
	        return START_NOT_STICKY;
        }
        
        //recreate the thread if our worker thread was killed
        if(workerThread != null) {
            AppLogger.logFine("Our thread is %s", workerThread.isAlive() ? "alive" : "dead");
            // Only a thread that was started and then died is replaced; when workerThread is null
            // nothing is started here, which relies on onCreate having run first.
            if(!workerThread.isAlive())
            {
                startWorkerThread();
            }
        }
        
        //intent can be null in cases where the OS decides to restart the service
        if(intent == null)
        {
            // A null intent comes from a sticky restart; no tasks are queued for it, not even the
            // StopServiceTask.
            return START_STICKY;
        }
        
        //enqueue the actions requested by the extra flags
        Bundle b = intent.getExtras();
        if(b != null)
        {
            // The flags are bits, so one intent can ask for several tasks. For example, the
            // receiver's scan action sends 14 = 0x2|0x4|0x8, which queues CommunityRefreshTask
            // (only with data), then EventAlarmRefreshTask, then EventScanTask.
            int extraFlags = intent.getIntExtra("extraFlags", 0);
            Uri data = intent.getData();

            // Without a data URI the URI-based tasks are skipped, while the refresh and scan bits
            // below still queue their tasks.
            if(data != null)
            {
	            //notify the alarm of an incoming event
	            if((extraFlags & 0x1) == 0x1)
	            {
	            	enqueue(new AlarmNotificationTask(data), 0x1);
	            }
	
	            //enqueue events to refresh community data
	            if((extraFlags & 0x2) == 0x2)
	            {	            	
	            	enqueue(new CommunityRefreshTask(data), 0x2);
	            }

	            //update persisted events with community updates
                if((extraFlags & 0x10) == 0x10)
                {                   
                    enqueue(new EventUriRefreshTask(data, true), 0x10);
                }
            }

    	    //alarm refresh does not use the intent data
            if((extraFlags & 0x4) == 0x4)
            {	
            	enqueue(new EventAlarmRefreshTask(), 0x4);
            }

            //rescan events
            if((extraFlags & 0x8) == 0x8)
            {               
                enqueue(new EventScanTask(), 0x8);
            }
        }

        //stops the service after the queued tasks
        enqueue(new StopServiceTask(startId), 0x400);

        return START_STICKY;
    }
    
    
    /**
     * The flag is stored under "extraFlags", the key onStartCommand reads back; callers set the
     * data URI on the returned intent themselves.
     */
    public static Intent createIntent(Context context, int flag)
    {
    	Intent i = new Intent(context, EventAlarmService.class);
    	i.putExtra("extraFlags", flag);
    	return i;
    }
    
    
    public static void triggerAlarmCheck()
    {
    	EventAlarmCanceller c = new EventAlarmCanceller();
    	c.cancelAllAlarms();
    }
    
    
    private void startWorkerThread()
    {
    	// The thread is named after the class; it prepares a Looper, creates the handler bound to
    	// that Looper, and then loops.
    	workerThread = new Thread(getClass().getSimpleName()) {
			@Override
			public void run()
			{
				Looper.prepare();
				// The handler is created after Looper.prepare so that it binds to this thread's
				// queue rather than the caller's.
				alarmHandler = new AlarmHandler(EventAlarmService.this);
				Looper.loop();
			}
    	};
    	workerThread.start();
    }
    
    
    private void enqueue(EventAlarmTask task, int flags)
    {
		//wait until the message queue is created
		while(alarmHandler == null)
		{
			// This busy-waits, blocking the calling thread until the worker creates the handler
			// shortly after it starts.
			Thread.yield();
		}
		
        Message msg = alarmHandler.obtainMessage();
        msg.obj = task;
        // The flag bit (0x400 for the stop task) is carried in what, but handleMessage ignores it
        // and dispatches on obj only.
        msg.what = flags;
        alarmHandler.sendMessage(msg);
    }
    
    
    /**
     * Manages the message queue that handles {@link EventAlarmTask}
     */
    private static class AlarmHandler extends Handler 
    {
    	/**
    	 * A weak reference keeps a queued message from holding a destroyed service alive; once the
    	 * reference is cleared, messages are dropped.
    	 */
    	private final WeakReference<EventAlarmService> serviceRef;
    	
        AlarmHandler(EventAlarmService service)
        {
        	serviceRef = new WeakReference<EventAlarmService>(service);
        }

        @Override
        public void handleMessage(Message msg)
        {
        	Service service = serviceRef.get();
        	if(service != null && msg.obj != null && (msg.obj instanceof EventAlarmTask))
        	{
        		AppLogger.logFine("---- Handling Message of type %s ----", msg.obj.getClass().getSimpleName());
            	EventAlarmTask task = (EventAlarmTask)msg.obj;
                // Tasks run one at a time on the worker thread in queue order, so the stop task
                // runs after the tasks queued before it in the same call.
                task.execute(service, this);
        	}
        }
    }
}
