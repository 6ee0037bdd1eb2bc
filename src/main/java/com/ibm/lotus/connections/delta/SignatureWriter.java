/*
 * Cuts an input into consecutive blockSize blocks and gives each to a SignatureSink with a weak
 * rolling checksum and an MD5. The constructor draws a 4-byte random seed and writes the header
 * before any block. Every digest covers the seed followed by the block bytes, so matches are only
 * possible against data hashed with the same seed.
 */
package com.ibm.lotus.connections.delta;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;

public class SignatureWriter {
    private int blockIndex;
    private InputStream input;
    private SignatureSink sink;
    private int blockSize;
    private byte[] seed;
    private byte[] buffer;
    private MessageDigest digest;

    public SignatureWriter(InputStream input, SignatureSink sink, int blockSize) throws IOException {
        this.input = input;
        this.sink = sink;
        this.blockSize = blockSize;
        this.seed = SecureRandom.getSeed(4);
        this.buffer = new byte[blockSize];
        this.digest = RsyncUtils.newMd5();
        sink.writeHeader(blockSize, this.seed);
    }

    public boolean writeNextBlock() throws IOException {
        boolean ret = false;
        int count = RsyncUtils.readFully(this.input, this.buffer, 0);
        // A zero count means the input is used up; a short last block is still recorded.
        if (count != 0) {
            this.digest.reset();
            this.digest.update(this.seed);
            this.digest.update(this.buffer, 0, count);
            byte[] value = this.digest.digest();
            // The checksum spans the whole buffer, zero padding included, while the digest covers
            // only the real bytes.
            int sum = rollingChecksum(this.buffer, 0, this.blockSize);
            SignatureSink signatureSink = this.sink;
            int i = this.blockIndex;
            this.blockIndex = i + 1;
            signatureSink.writeSignatureBlock(i, sum, value);
            ret = true;
        }
        return ret;
    }

    /**
     * a is the byte sum and b the sum of the running a values, weighting each byte by its distance
     * from the end; b's low 16 bits go above a's. Example: bytes 1,2,3,4 give a 10, b 20 and
     * 20*65536+10 = 1310730.
     */
    public static int rollingChecksum(byte[] buffer, int offset, int length) {
        int a = 0;
        int b = 0;
        for (int i = 0; i < length; i++) {
            a += buffer[offset + i] & 255;
            b += a;
        }
        return (b << 16) | (a & 65535);
    }
}
