/*
 * Serializes delta operations with DataOutputStream: a big-endian int block size, then records
 * that each start with a one-byte tag, 0 for literal data with its length, 1 for a block index and
 * 2 for a digest with its length.
 */
package com.ibm.lotus.connections.delta;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class DeltaWriter extends DataOutputStream implements DeltaSink {
    public DeltaWriter(OutputStream out) {
        super(out);
    }

    @Override
    public void setBlockSize(int blockSize) throws IOException {
        writeInt(blockSize);
    }

    @Override
    public void writeData(byte[] buffer, int offset, int count) throws IOException {
        write(0);
        writeInt(count);
        write(buffer, offset, count);
    }

    @Override
    public void copyBlock(int blockIndex) throws IOException {
        write(1);
        writeInt(blockIndex);
    }

    @Override
    public void verifyDigest(byte[] digest) throws IOException {
        write(2);
        writeInt(digest.length);
        write(digest);
    }
}
