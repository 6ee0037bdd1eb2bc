// Stand-in for the enterprise gateway SDK's line buffer (LineBuffer), a library not in this tree:
// collects one HTTP line or header block as ASCII text.
package com.zalrenex.maas360.android.gateway.net.util;

import java.nio.charset.StandardCharsets;

public class LineBuffer implements CharSequence {
    private final StringBuilder text;

    public LineBuffer(int capacity) {
        text = new StringBuilder(capacity);
    }

    public LineBuffer append(char c) {
        text.append(c);
        return this;
    }

    public LineBuffer append(CharSequence sequence) {
        text.append(sequence);
        return this;
    }

    public void clear() {
        text.setLength(0);
    }

    @Override
    public int length() {
        return text.length();
    }

    @Override
    public char charAt(int index) {
        return text.charAt(index);
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        return text.subSequence(start, end);
    }

    public byte[] toByteArray() {
        return text.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    @Override
    public String toString() {
        return text.toString();
    }
}
