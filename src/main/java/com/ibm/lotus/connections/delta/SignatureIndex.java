/*
 * A SignatureSink that also looks up blocks by checksum and content and reports its block size.
 */
package com.ibm.lotus.connections.delta;

public interface SignatureIndex extends SignatureSink {
    int findBlock(int checksum, byte[] buffer, int offset, int length);

    int getBlockSize();
}
