// Stand-in for the enterprise gateway SDK's HTTP header map (HttpHeaders), a library not in this
// tree. Names are case-insensitive; a name may hold several values.
package com.zalrenex.maas360.android.gateway.net.util.headers;

import java.util.Date;
import java.util.List;
import java.util.Set;

public interface HttpHeaders {

    /** Header that picks one of several gateway configurations matching a host. */
    String GATEWAY_IDENTIFIER = "MEG-GATEWAY-IDENTIFIER";

    /** Header that, set to 1, keeps gateway auth failures from being reported. */
    String IGNORE_AUTH_FAILURE = "MEG-IGNORE-AUTH-FAILURE";

    /** Adds a value (its string form) under the name. */
    void put(String name, Object value);

    /** Replaces every value of the name with this one. */
    void set(String name, String value);

    /** The first value, or null. */
    String get(String name);

    List<String> getAll(String name);

    boolean contains(String name);

    void remove(String name);

    /** A snapshot of the names, safe to remove from while iterating. */
    Set<String> names();

    String getHost();

    void setHost(String host);

    void setDate(Date date);

    boolean isChunked();

    long getContentLength(long defaultValue);

    String getGatewayIdentifier();

    String getIgnoreAuthFailure();

    /**
     * Rewrites Connection (and Proxy-Connection when {@code proxy}) for keep-alive or close.
     */
    void applyConnectionHeaders(boolean keepAlive, boolean proxy);
}
