/*
 * Encodes new input as a delta against an old file's signature by sliding a block-sized window
 * over the input one byte at a time. Each encodeNext call compacts and refills a two-block buffer
 * read through an MD5-digesting stream. It then either finds a signature match, sending the
 * skipped bytes as literal data followed by a block copy, or rolls the checksum forward until a
 * block of literal bytes has built up. The sink gets setBlockSize once, then literal and copy
 * records in input order, and finally the MD5 of the whole input; callers repeat encodeNext until
 * it returns false.
 */
package com.ibm.lotus.connections.delta;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.security.DigestInputStream;

public class DeltaEncoder implements Closeable {
    /**
     * Weak checksum of the block at windowStart, with highSum's low 16 bits above lowSum's low 16
     * bits, matching SignatureWriter.rollingChecksum.
     */
    private int rollingChecksum;
    /**
     * Byte sum and weighted sum are kept apart so each step can drop one byte and add one without
     * rescanning the block.
     */
    private int lowSum;
    private int highSum;
    /**
     * Start of the block under test; bytes before it in window are literals not yet sent.
     */
    private int windowStart;
    /**
     * Real input bytes from windowStart onward, excluding zero padding; it drops below zero when a
     * short final block matches.
     */
    private int windowLength;
    /**
     * Set at the start and after each match, when the checksum must be recomputed from scratch.
     */
    private boolean needsInit = true;
    private boolean active = true;
    private DigestInputStream digestStream;
    private SignatureIndex signature;
    private DeltaSink sink;
    private int blockSize;
    private byte[] window;

    public DeltaEncoder(InputStream input, SignatureIndex signature, DeltaSink sink) throws IOException {
        this.digestStream = new DigestInputStream(input, RsyncUtils.newMd5());
        this.signature = signature;
        this.sink = sink;
        this.blockSize = signature.getBlockSize();
        // Two blocks of room let the window slide a full block past the buffer start, reading up
        // to index 2*blockSize-1, before a refill is needed.
        this.window = new byte[(this.blockSize * 2)];
        sink.setBlockSize(this.blockSize);
    }

    public boolean encodeNext() throws IOException {
        if (this.active) {
            int endOfBlock;
            // Move unconsumed bytes to the front so the rest can be refilled; after a literal
            // flush or a match windowStart can be as far as a block or two in.
            System.arraycopy(this.window, this.windowStart, this.window, 0, this.windowLength);
            this.windowStart = 0;
            InputStream inputStream = this.digestStream;
            byte[] buffer = this.window;
            int filled = this.windowLength;
            // readFully zero-fills past the end of input, so a short last block is checksummed
            // with zero padding, as SignatureWriter does for the old file.
            this.windowLength = filled + RsyncUtils.readFully(inputStream, buffer, filled);
            if (this.needsInit) {
                this.needsInit = false;
                // The checksum always spans blockSize bytes, padding included, to agree with the
                // signature side.
                this.rollingChecksum = SignatureWriter.rollingChecksum(this.window, 0, this.blockSize);
                // highSum keeps only the upper 16 bits here; later masking makes this enough.
                this.lowSum = this.rollingChecksum & 65535;
                this.highSum = this.rollingChecksum >> 16;
            }
            while (this.windowLength > 0) {
                int checksum = this.rollingChecksum;
                byte[] data = this.window;
                int start = this.windowStart;
                // With fewer than blockSize real bytes left, the index only tries the old file's
                // last block.
                if (this.windowLength < this.blockSize) {
                    endOfBlock = this.windowLength;
                } else {
                    endOfBlock = this.blockSize;
                }
                int blockIndex = this.signature.findBlock(checksum, data, start, endOfBlock);
                if (blockIndex >= 0) {
                    // Flush bytes passed over while rolling so the receiver writes them before the
                    // copied block.
                    if (this.windowStart > 0) {
                        this.sink.writeData(this.window, 0, this.windowStart);
                    }
                    this.sink.copyBlock(blockIndex);
                    // For a matched short tail this goes below zero, which the end check below
                    // treats as finished.
                    this.windowLength -= this.blockSize;
                    this.windowStart += this.blockSize;
                    // The next call refills the buffer and restarts the checksum at the new
                    // position.
                    this.needsInit = true;
                    break;
                }
                // Roll one byte. With blockSize 4, bytes 1,2,3,4 give lowSum 10 and highSum 20;
                // dropping 1 and adding 5 gives lowSum 14 and highSum 20 - 4 + 14 = 30, the same
                // as summing 2,3,4,5 directly.
                int oldByte = this.window[this.windowStart] & 255;
                this.windowStart++;
                this.windowLength--;
                this.lowSum = (this.lowSum - oldByte) + (this.window[(this.windowStart + this.blockSize) - 1] & 255);
                this.highSum = (this.highSum - (this.blockSize * oldByte)) + this.lowSum;
                this.rollingChecksum = ((this.highSum & 65535) << 16) | (this.lowSum & 65535);
                // Flushing when a full block has been passed keeps each data record at most
                // blockSize bytes, the limit DeltaReader enforces.
                if (this.windowStart == this.blockSize || this.windowLength == 0) {
                    this.sink.writeData(this.window, 0, this.windowStart);
                    break;
                }
            }
        }
        // The MD5 record is sent once; later calls do no work and keep returning false.
        if (this.active && this.windowLength <= 0) {
            this.active = false;
            this.sink.verifyDigest(this.digestStream.getMessageDigest().digest());
        }
        return this.active;
    }

    @Override
    public void close() throws IOException {
        // Closing the digest stream also closes the input given to the constructor.
        this.digestStream.close();
    }
}
