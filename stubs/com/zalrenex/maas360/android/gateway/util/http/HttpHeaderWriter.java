// Stand-in for the enterprise gateway SDK's header serialiser (HttpHeaderWriter), a library not
// in this tree: writes "Name: value\r\n" for every value, in order.
package com.zalrenex.maas360.android.gateway.util.http;

import com.zalrenex.maas360.android.gateway.net.util.LineBuffer;
import com.zalrenex.maas360.android.gateway.net.util.headers.HttpHeaders;

public final class HttpHeaderWriter {

    private HttpHeaderWriter() {
    }

    public static void write(HttpHeaders headers, LineBuffer out) {
        for (String name : headers.names()) {
            for (String value : headers.getAll(name)) {
                out.append(name).append(": ").append(value).append("\r\n");
            }
        }
    }
}
