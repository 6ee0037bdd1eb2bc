package com.pelrara.android.common.auth;

import com.pelrara.android.common.logging.AppLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.http.conn.ClientConnectionRequest;
import org.apache.http.conn.ConnectionPoolTimeoutException;
import org.apache.http.conn.ManagedClientConnection;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

/**
 * A connection manager that logs information about the connection pool used by HttpClient.
 * <p>
 * Each connection granted is identified in the log by its hashCode() together with the label (state object) it was
 * requested with. Requests, grants and releases are logged along with the number of pending requests and active
 * connections. When a request times out waiting for a connection, all connections not yet released are logged.
 * Closed connections are unmarked as reusable when they are released.
 */
public class LoggingClientConnManager extends ThreadSafeClientConnManager
{
    private int activeConnections;
    private int pendingRequests;
    private HashMap<ManagedClientConnection, Object> connectionLabels = new HashMap<ManagedClientConnection, Object>();

    /**
     * Constructor.
     * @param params HTTP parameters
     * @param schreg Scheme registry
     */
    public LoggingClientConnManager(HttpParams params, SchemeRegistry schreg)
    {
        super(params, schreg);
    }

    @Override
    public void releaseConnection(ManagedClientConnection conn, long validDuration, TimeUnit timeUnit)
    {
        synchronized (connectionLabels)
        {
            activeConnections--;

            AppLogger.logFiner("CommonHttpClient: releaseConnection(%d, %d, %s)", activeConnections, conn.hashCode(),
                connectionLabels.get(conn));
            connectionLabels.remove(conn);
        }

        if (!conn.isOpen())
        {
            // request this connection be unmarked for reuse since it can't be reused
            AppLogger.logFiner("CommonHttpClient: releaseConnection - unmarking closed connection as reusable");
            conn.unmarkReusable();
        }

        super.releaseConnection(conn, validDuration, timeUnit);
        getConnectionsInPool();
    }

    @Override
    public ClientConnectionRequest requestConnection(final HttpRoute route, final Object label)
    {
        synchronized (connectionLabels)
        {
            pendingRequests++;
            AppLogger.logFiner("CommonHttpClient: requestConnection(%d, %d, %s)", pendingRequests, activeConnections,
                label);
        }
        getConnectionsInPool();

        final ClientConnectionRequest request = super.requestConnection(route, label);
        return new ClientConnectionRequest()
        {
            @Override
            public ManagedClientConnection getConnection(long timeout, TimeUnit timeUnit)
                throws InterruptedException, ConnectionPoolTimeoutException
            {
                ManagedClientConnection connection;
                try
                {
                    connection = request.getConnection(timeout, timeUnit);
                    synchronized (connectionLabels)
                    {
                        pendingRequests--;
                        activeConnections++;
                        connectionLabels.put(connection, label);
                    }
                    AppLogger.logFiner("CommonHttpClient: gotConnection(%d, %s)", connection.hashCode(), label);
                    return connection;
                }
                catch (ConnectionPoolTimeoutException e)
                {
                    AppLogger.logFiner("CommonHttpClient: requestConnection timed out(%s)", label);
                    synchronized (connectionLabels)
                    {
                        for (Map.Entry<ManagedClientConnection, Object> entry : connectionLabels.entrySet())
                        {
                            AppLogger.logFiner("CommonHttpClient: requestConnection waiting for release (%d, %s)",
                                entry.getKey().hashCode(), entry.getValue());
                        }
                    }
                    throw e;
                }
            }

            @Override
            public void abortRequest()
            {
                request.abortRequest();
            }
        };
    }
}
