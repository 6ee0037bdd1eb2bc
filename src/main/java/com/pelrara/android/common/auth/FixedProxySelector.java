package com.pelrara.android.common.auth;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import com.pelrara.android.common.logging.AppLogger;

public class FixedProxySelector extends ProxySelector {

    private String host;
    private int port;

    public FixedProxySelector(String host, int port) {
        this.host = host;
        this.port = port;
    }

    @Override
    public List<Proxy> select(URI uri) {
        // Holds at most one HTTP proxy. The host is resolved again on every call, and an unknown
        // host yields an unresolved proxy address, so the connection reports the resolution error.
        List<Proxy> noproxy = new ArrayList<Proxy>(1);
        try {
            SocketAddress addr = new InetSocketAddress(InetAddress.getByName(host), port);
            noproxy.add(new Proxy(Proxy.Type.HTTP, addr));
        } catch (UnknownHostException e) {
            e.printStackTrace();
            noproxy.add(new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(host, port)));
        }
        return noproxy;
    }

    @Override
    public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
        AppLogger.logFine("Proxy connection failed for URI %s", uri.toString());
        AppLogger.logFine("Proxy SocketAddress is instanceof %s", sa.getClass().getCanonicalName());
        AppLogger.logFineThrowable(ioe);
    }
}
