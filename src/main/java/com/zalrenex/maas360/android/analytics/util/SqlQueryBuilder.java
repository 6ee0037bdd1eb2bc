/*
 * Concatenates the given fragments in argument order, with no separators or escaping, into one
 * string.
 */
package com.zalrenex.maas360.android.analytics.util;

/**
 * Joins SQL fragments into one statement string.
 */
public final class SqlQueryBuilder {

    private SqlQueryBuilder() {
    }

    public static String build(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }
}
