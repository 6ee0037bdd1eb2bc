/*
 * Parses the stream DeltaWriter produces and replays it onto a DeltaSink. The constructor reads
 * the block-size header; each readNext call handles one tagged record and returns false after the
 * digest record, which must come last.
 */
package com.ibm.lotus.connections.delta;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class DeltaReader extends DataInputStream {
    private DeltaSink sink;
    private byte[] buffer;

    public DeltaReader(InputStream in, DeltaSink sink) throws IOException {
        super(in);
        this.sink = sink;
        int blockSize = readInt();
        // A non-positive size is rejected before it sizes the literal buffer and reaches the sink.
        if (blockSize <= 0) {
            throw new IOException();
        }
        this.buffer = new byte[blockSize];
        sink.setBlockSize(blockSize);
    }

    public boolean readNext() throws IOException {
        boolean ret = true;
        switch (read()) {
            case 0:
                int count = readInt();
                // Literal records may hold at most one block, which bounds the buffer.
                if (count < 0 || count > this.buffer.length) {
                    throw new IOException();
                }
                readFully(this.buffer, 0, count);
                this.sink.writeData(this.buffer, 0, count);
                break;
            case 1:
                this.sink.copyBlock(readInt());
                break;
            case 2:
                int digestLength = readInt();
                // Only a digest the length of an MD5 result is accepted.
                if (digestLength != RsyncUtils.newMd5().getDigestLength()) {
                    throw new IOException();
                }
                byte[] digest = new byte[digestLength];
                readFully(digest, 0, digest.length);
                this.sink.verifyDigest(digest);
                ret = false;
                break;
            // Any other tag, including -1 when the stream ends before a digest record, raises
            // IOException.
            default:
                throw new IOException();
        }
        return ret;
    }
}
