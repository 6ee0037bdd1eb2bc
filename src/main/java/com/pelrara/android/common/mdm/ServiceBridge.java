/*
 * Sends one ICSRequest to the remote MDMService, bound through an explicit intent, and waits up to
 * a timeout for its response. sendCommand drops any earlier binding, creates a connection that
 * carries the request, binds, and blocks on a semaphore. When the service connects, the connection
 * checks the remote version, sends the request over the binder, stores the response and releases
 * the semaphore. The caller then reads the response and unbinds. Both public methods are
 * synchronized on the bridge, so only one command is in flight per bridge at a time.
 */
package com.pelrara.android.common.mdm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class ServiceBridge
{
  private static final String TAG = "ServiceBridge";
  private ServiceConnection mConnection = null;
  private Intent mIntent;
  Semaphore sem = new Semaphore(0);

  /**
   * Version that the remote getVersion result is compared with; a mismatch is only logged, and the
   * command is still sent.
   */
  int expectedVersion = 1;

  public ServiceBridge()
  {
  }

  public ServiceBridge(int expectedVersion)
  {
    this.expectedVersion = expectedVersion;
  }

  public synchronized ICSResponse sendCommand(Context context, ICSRequest request, long timeOutMillis) {
    Log.d("ServiceBridge", "Sending command [" + request.toString() + "]");

    disconnect(context);
    Log.d("ServiceBridge", "Creating a new connection");
    // A fresh zero-permit semaphore on each call, and each connection keeps its own response, so
    // leftovers from an earlier call cannot satisfy this wait.
    this.sem = new Semaphore(0);
    // Must come after the semaphore is replaced, because the connection copies the sem field when
    // it is constructed and releases that copy.
    ICSServiceConnection conn = new ICSServiceConnection(request);
    this.mConnection = conn;
    Intent intent = getIntent();
    Log.d("ServiceBridge", "Binding to service using intent [" + intent.toString() + "]");

    ICSResponse resp = null;
    try {
      // Flag 1 asks the system to create the service if needed. If binding fails, there is no wait
      // and null is returned.
      if (context.bindService(intent, this.mConnection, 1))
      {
        // The boolean result is ignored: after a timeout the response is read anyway, and it is
        // null unless the remote reply had already been stored.
        this.sem.tryAcquire(timeOutMillis, TimeUnit.MILLISECONDS);
        resp = conn.mResponse;
      }
    }
    catch (SecurityException e) {
      e.printStackTrace();
    }
    catch (Throwable t) {
      t.printStackTrace();
    }
    finally {
      disconnect(context);
    }

    return resp;
  }

  private Intent getIntent()
  {
    if (this.mIntent == null) {
      this.mIntent = new Intent("com.pelrara.sync.traveler");
      this.mIntent.setClassName("com.pelrara.sync.traveler", "com.pelrara.sync.traveler.android.service.MDMService");
    }

    return this.mIntent;
  }

  public synchronized void disconnect(Context context) {
    if (this.mConnection != null) {
      Log.d("ServiceBridge", "Unbinding existing connection [" + this.mConnection + "]");
      try
      {
        context.unbindService(this.mConnection);
        // mConnection is cleared only when unbinding succeeds; if unbindService throws, the field
        // stays set and the next call tries again.
        this.mConnection = null;
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      Log.d("ServiceBridge", "No need to unbind existing connection");
    }
  }

  public class ICSServiceConnection
    implements ServiceConnection
  {
    private ICSRequest mRequest = null;
    private IBinder mBinder = null;
    private final Semaphore mSem = ServiceBridge.this.sem;
    /**
     * volatile because the thread running the service callback writes it and the thread waiting in
     * sendCommand reads it.
     */
    private volatile ICSResponse mResponse = null;

    public ICSServiceConnection(ICSRequest request)
    {
      this.mRequest = request;
    }

    public boolean isConnected() {
      boolean connected = false;
      if (this.mBinder != null) {
        // A binder whose process has died is dropped, so later calls also report not connected.
        if (!this.mBinder.isBinderAlive()) {
          this.mBinder = null;
        }
        if (this.mBinder != null) {
          connected = true;
        }
      }

      return connected;
    }

    public void onServiceConnected(ComponentName className, IBinder binder) {
      this.mBinder = binder;

      if (this.mRequest != null) {
        sendCommand(this.mRequest);
      }
    }

    // Always releases the semaphore so the waiting caller can continue.
    private void sendCommand(ICSRequest request) {
      try {
        int remoteVersion = MDMService.Stub.asInterface(this.mBinder).getVersion();

        if (remoteVersion != ServiceBridge.this.expectedVersion) {
          Log.w("ServiceBridge", "api version " + remoteVersion + ", but we expected version " + ServiceBridge.this.expectedVersion);
        }

        this.mResponse = MDMService.Stub.asInterface(this.mBinder).sendCommand(request);
      } catch (RemoteException e) {
        e.printStackTrace();
      } finally {
        this.mSem.release();
      }
    }

    public void onServiceDisconnected(ComponentName name) {
      this.mBinder = null;
    }
  }
}
