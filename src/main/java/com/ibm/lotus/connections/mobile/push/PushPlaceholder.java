/*
 * Declares an empty public class in the push package with no members.
 */
package com.ibm.lotus.connections.mobile.push;

public class PushPlaceholder {
}
