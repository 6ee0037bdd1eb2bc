/*
 * Stores a signature in memory and answers whether a window of new data equals an old block.
 * writeHeader must run first, since it keeps the block size and seed and creates the reusable
 * Probe. Each writeSignatureBlock then adds an Entry to a HashMap keyed by checksum and digest.
 * findBlock loads the window into the Probe and looks it up, so an MD5 is computed only when a
 * stored checksum is equal.
 */
package com.ibm.lotus.connections.delta;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;

public class MapSignatureIndex implements SignatureIndex {
    private Probe probe;
    /**
     * Most recently written entry, the old file's last block; only it can match a window shorter
     * than blockSize.
     */
    private Entry candidate;
    private int blockSize;
    private HashMap<Entry, Entry> entries = new HashMap();

    private class Entry {
        private int blockIndex;
        private int checksum;
        private byte[] digest;

        private Entry() {
        }

        /**
         * Hashing by the weak checksum means HashMap compares only entries in the same bucket;
         * equality itself rests on the digest.
         */
        @Override
        public int hashCode() {
            return this.checksum;
        }

        @Override
        public boolean equals(Object obj) {
            return Arrays.equals(this.digest, ((Entry) obj).digest);
        }
    }

    /**
     * Lookup key passed to HashMap.get, whose equals is called against stored entries; one
     * MessageDigest is reused for all lookups.
     */
    private class Probe {
        private int checksum;
        private byte[] data;
        private byte[] seed;
        private byte[] cachedDigest;
        private int offset;
        private int length;
        private MessageDigest md5;

        private Probe() {
            this.md5 = RsyncUtils.newMd5();
        }

        @Override
        public int hashCode() {
            return this.checksum;
        }

        @Override
        public boolean equals(Object obj) {
            boolean ret;
            Entry entry = (Entry) obj;
            if (entry.checksum != this.checksum) {
                ret = false;
            } else {
                // Computed lazily and at most once per findBlock, even when several entries share
                // the checksum.
                if (this.cachedDigest == null) {
                    this.md5.reset();
                    // The seed goes in first, as SignatureWriter hashes it, or no digest could
                    // match.
                    this.md5.update(this.seed);
                    this.md5.update(this.data, this.offset, this.length);
                    this.cachedDigest = this.md5.digest();
                }
                ret = Arrays.equals(this.cachedDigest, entry.digest);
            }
            return ret;
        }
    }

    @Override
    public void writeSignatureBlock(int blockIndex, int checksum, byte[] digest) throws IOException {
        Entry entry = new Entry();
        entry.blockIndex = blockIndex;
        entry.checksum = checksum;
        entry.digest = digest;
        this.candidate = entry;
        // An entry equal to one already stored keeps the old key but takes this value, so a
        // repeated block resolves to the later index.
        this.entries.put(this.candidate, this.candidate);
    }

    @Override
    public void writeHeader(int blockSize, byte[] seed) throws IOException {
        this.blockSize = blockSize;
        this.probe = new Probe();
        this.probe.seed = seed;
    }

    @Override
    public int getBlockSize() {
        return this.blockSize;
    }

    @Override
    public int findBlock(int checksum, byte[] buffer, int offset, int length) {
        Entry e = null;
        this.probe.checksum = checksum;
        this.probe.data = buffer;
        this.probe.offset = offset;
        this.probe.length = length;
        // Clear the cache so the previous window's MD5 is not reused.
        this.probe.cachedDigest = null;
        // Full windows search the whole map; a shorter window at the end of input is tried only
        // against the last block.
        if (length == this.blockSize) {
            e = this.entries.get(this.probe);
        } else if (this.candidate != null && this.probe.equals(this.candidate)) {
            e = this.candidate;
        }
        return e == null ? -1 : e.blockIndex;
    }

    @Override
    public void close() throws IOException {
    }
}
