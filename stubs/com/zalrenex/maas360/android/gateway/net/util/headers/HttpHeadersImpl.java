// Stand-in for the enterprise gateway SDK's HTTP header map (HttpHeadersImpl), a library not in
// this tree: names keep their first spelling and order, lookups ignore case.
package com.zalrenex.maas360.android.gateway.net.util.headers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class HttpHeadersImpl implements HttpHeaders {
    private final Map<String, String> names = new LinkedHashMap<String, String>();
    private final Map<String, List<String>> values = new LinkedHashMap<String, List<String>>();

    /**
     * @param validate unused: values are stored as received
     */
    public HttpHeadersImpl(boolean validate) {
    }

    private static String key(String name) {
        return name.toLowerCase(Locale.US);
    }

    @Override
    public void put(String name, Object value) {
        String key = key(name);
        if (!names.containsKey(key)) {
            names.put(key, name);
            values.put(key, new ArrayList<String>());
        }
        values.get(key).add(String.valueOf(value));
    }

    @Override
    public void set(String name, String value) {
        remove(name);
        put(name, value);
    }

    @Override
    public String get(String name) {
        List<String> all = values.get(key(name));
        return all == null || all.isEmpty() ? null : all.get(0);
    }

    @Override
    public List<String> getAll(String name) {
        List<String> all = values.get(key(name));
        return all == null ? Collections.<String>emptyList() : new ArrayList<String>(all);
    }

    @Override
    public boolean contains(String name) {
        return values.containsKey(key(name));
    }

    @Override
    public void remove(String name) {
        String key = key(name.trim());
        names.remove(key);
        values.remove(key);
    }

    @Override
    public Set<String> names() {
        return new LinkedHashSet<String>(names.values());
    }

    @Override
    public String getHost() {
        return get("Host");
    }

    @Override
    public void setHost(String host) {
        set("Host", host);
    }

    @Override
    public void setDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        set("Date", format.format(date));
    }

    @Override
    public boolean isChunked() {
        for (String encoding : getAll("Transfer-Encoding")) {
            if (encoding.toLowerCase(Locale.US).contains("chunked")) {
                return true;
            }
        }
        return false;
    }

    @Override
    public long getContentLength(long defaultValue) {
        String length = get("Content-Length");
        if (length == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(length.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    @Override
    public String getGatewayIdentifier() {
        return get(GATEWAY_IDENTIFIER);
    }

    @Override
    public String getIgnoreAuthFailure() {
        return get(IGNORE_AUTH_FAILURE);
    }

    @Override
    public void applyConnectionHeaders(boolean keepAlive, boolean proxy) {
        String value = keepAlive ? "keep-alive" : "close";
        set("Connection", value);
        if (proxy) {
            set("Proxy-Connection", value);
        } else {
            remove("Proxy-Connection");
        }
    }
}
