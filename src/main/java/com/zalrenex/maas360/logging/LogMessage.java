/*
 * A holder of one log entry: a timestamp in epoch milliseconds plus the text as bytes in the
 * platform default charset, where null text is stored as the bytes of "null".
 */
package com.zalrenex.maas360.logging;

public class LogMessage {
    private long logTime;
    private byte[] message;

    LogMessage(String message) {
        this(System.currentTimeMillis(), message);
    }

    LogMessage(long logTime, String message) {
        this.logTime = logTime;
        this.message = message == null ? "null".getBytes() : message.getBytes();
    }

    public static LogMessage fromString(String message) {
        return new LogMessage(message);
    }

    public long getLogTime() {
        return logTime;
    }

    public byte[] getMessage() {
        return message;
    }
}
