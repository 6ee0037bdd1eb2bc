/*
 * Rebuilds the new file from delta operations: literal bytes and blocks read from the current file
 * are written in order to the output through an MD5 digest, and verifyDigest compares that digest
 * with the sender's. setBlockSize must be called before copyBlock, since it sizes the copy buffer.
 */
package com.ibm.lotus.connections.delta;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.security.DigestOutputStream;
import java.util.Arrays;

public class PatchTarget implements DeltaSink {
    private int blockSize;
    private byte[] buffer;
    private RandomAccessFile file;
    private DigestOutputStream digestStream;

    public PatchTarget(RandomAccessFile currentFile, OutputStream newFile) throws IOException {
        this.file = currentFile;
        this.digestStream = new DigestOutputStream(newFile, RsyncUtils.newMd5());
    }

    @Override
    public void setBlockSize(int blockSize) throws IOException {
        this.blockSize = blockSize;
        this.buffer = new byte[blockSize];
    }

    @Override
    public void writeData(byte[] buffer, int start, int length) throws IOException {
        this.digestStream.write(buffer, start, length);
    }

    @Override
    public void copyBlock(int block) throws IOException {
        // Widening before multiplying avoids int overflow: block 20000 at 131072 bytes is about
        // 2.6 billion.
        this.file.seek((long) this.blockSize * block);
        int count = 0;
        // Reading stops at end of file, so the old file's last block may be copied short.
        while (count < this.blockSize) {
            int result = this.file.read(this.buffer, count, this.blockSize - count);
            if (result < 0) {
                break;
            }
            count += result;
        }
        this.digestStream.write(this.buffer, 0, count);
    }

    @Override
    public void verifyDigest(byte[] expectedDigest) throws IOException {
        // digest() also resets the digest, so this compares all bytes written so far only on its
        // first call.
        if (!Arrays.equals(expectedDigest, this.digestStream.getMessageDigest().digest())) {
            throw new ChecksumMismatchException();
        }
    }

    @Override
    public void close() throws IOException {
        this.digestStream.close();
        this.file.close();
    }
}
