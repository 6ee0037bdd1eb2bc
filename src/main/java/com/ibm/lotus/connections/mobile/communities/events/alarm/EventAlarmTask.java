package com.ibm.lotus.connections.mobile.communities.events.alarm;

import android.app.Service;
import android.os.Handler;

/**
 * An interface for a task that interacts with the EventAlarmService.
 */
public interface EventAlarmTask {

    /**
     * Perform the task.
     * @param service
     * @param eventHandler The event handler that is handing out other tasks. 
     */
    public void execute(Service service, Handler eventHandler);
}
