/*
 * Receives a signature: first the header with block size and seed, then one record per block in
 * order.
 */
package com.ibm.lotus.connections.delta;

import java.io.Closeable;
import java.io.IOException;

public interface SignatureSink extends Closeable {
    void writeSignatureBlock(int blockIndex, int checksum, byte[] digest) throws IOException;

    void writeHeader(int blockSize, byte[] seed) throws IOException;
}
