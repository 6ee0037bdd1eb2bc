/*
 * Signals, as an IOException, that a patched file's MD5 did not match the expected digest.
 */
package com.ibm.lotus.connections.delta;

import java.io.IOException;

public class ChecksumMismatchException extends IOException {
}
