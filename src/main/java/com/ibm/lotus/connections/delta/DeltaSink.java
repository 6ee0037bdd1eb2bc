/*
 * Receives delta operations: the block size first, then literal data and block copies in output
 * order, and last the digest of the whole output.
 */
package com.ibm.lotus.connections.delta;

import java.io.Closeable;
import java.io.IOException;

public interface DeltaSink extends Closeable {
    void copyBlock(int blockIndex) throws IOException;

    void setBlockSize(int blockSize) throws IOException;

    void verifyDigest(byte[] digest) throws IOException;

    void writeData(byte[] buffer, int offset, int count) throws IOException;
}
