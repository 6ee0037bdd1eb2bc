/*
 * Joins the pieces into the signature, delta and patch steps and holds helpers they share. A
 * signature of the old file fills a SignatureIndex, new input is encoded against it into a delta
 * stream, and applyDelta replays that stream over the old file to write the new one, checking its
 * MD5 at the end. blockSizeFor derives a block size from a file length.
 */
package com.ibm.lotus.connections.delta;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class RsyncUtils {
    public static void generateSignature(InputStream input, SignatureSink sink, int blockSize) throws IOException {
        SignatureWriter writer = new SignatureWriter(input, sink, blockSize);
        // The loop body is empty: writeNextBlock does the work and returns false once no bytes are
        // left.
        do {
        } while (writer.writeNextBlock());
    }

    public static void generateDelta(InputStream input, SignatureIndex signature, DeltaSink sink) throws IOException {
        DeltaEncoder encoder = new DeltaEncoder(input, signature, sink);
        while (encoder.encodeNext()) {
        }
    }

    public static SignatureIndex buildSignatureIndex(InputStream input, int blockSize) throws IOException {
        SignatureIndex result = new MapSignatureIndex();
        generateSignature(input, result, blockSize);
        return result;
    }

    public static void generateDeltaStream(InputStream input, SignatureIndex signature, OutputStream output) throws IOException {
        // The DeltaWriter is not closed, so the caller's output stays open.
        generateDelta(input, signature, (DeltaSink) new DeltaWriter(output));
    }

    public static void applyDelta(InputStream deltaStream, RandomAccessFile currentFile, OutputStream output) throws IOException {
        DeltaReader reader = new DeltaReader(deltaStream, new PatchTarget(currentFile, output));
        do {
        } while (reader.readNext());
    }

    /**
     * Reads from off until the buffer is full or the stream ends, zero-fills the unread tail and
     * returns only the bytes read by this call. Example: a 10-byte buffer, off 4 and 3 bytes left
     * returns 3 and zeroes indexes 7 to 9.
     */
    static int readFully(InputStream in, byte[] b, int off) throws IOException {
        int total = 0;
        while (true) {
            int result = in.read(b, off, b.length - off);
            if (result == -1) {
                break;
            }
            off += result;
            total += result;
            if (off >= b.length) {
                break;
            }
        }
        if (off < b.length) {
            Arrays.fill(b, off, b.length, (byte) 0);
        }
        return total;
    }

    public static MessageDigest newMd5() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException nsae) {
            // Every Java platform must support MD5, so this is not expected to run.
            throw new RuntimeException(nsae);
        }
    }

    /**
     * Square root of the size clamped to 700..131072: 1,000,000 bytes gives 1000, 100,000 gives
     * 316 raised to 700, and 2^40 gives 1,048,576 lowered to 131072.
     */
    public static int blockSizeFor(long size) {
        int blockSize = (int) Math.sqrt((double) size);
        if (blockSize < 700) {
            return 700;
        }
        return blockSize > 131072 ? 131072 : blockSize;
    }
}
