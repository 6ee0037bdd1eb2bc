/*
 * Computes the MD4 hash as a MessageDigest engine. Bytes are collected in a 64-byte buffer, and
 * each full block goes to processBlock, which mixes sixteen little-endian words into the four-word
 * state over three rounds. engineDigest pushes the padding and bit length through engineUpdate, so
 * the last blocks take the same path. It then writes the state out as 16 bytes and resets. All
 * progress lives in unsynchronized instance fields shared across calls.
 */
package com.pelrara.android.common.ntlm;

import java.security.MessageDigest;

/**
 * 
 * Implementation of the MD4 hash function. This is required for the creation of the NTLM V2 Type3 value
 *
 */
public class MD4Digest extends MessageDigest {

    /**
     * The chaining words; each processed block is added into them.
     */
    private int[] state = new int[4];
    /**
     * Partial block, filled up to byteCount % 64.
     */
    private byte[] buffer = new byte[64];
    /**
     * Scratch reused by every processBlock call.
     */
    private int[] blockWords = new int[16]; // used by processBlock

    /**
     * Bytes fed since reset; gives both the buffer position and the bit length appended at the
     * end.
     */
    private long byteCount;

    public MD4Digest() {
        super("MD4");
        // The state array starts as zeros, so the initial words must be loaded before any update.
        engineReset();
    }

    @Override
	protected byte[] engineDigest() {
        // Finish the digest with the bit length and suffix.
        int currentPos = (int) (byteCount % 64);
        // Makes data plus 8 length bytes end on a 64-byte boundary: at position 3 padding is 53
        // and ending is 61 bytes, one block; at position 60 the length cannot fit, so padding is
        // 60 and ending 68 bytes, two blocks.
        int requiredPadding = (currentPos < 56) ? 56 - currentPos : 120 - currentPos;
        byte[] ending = new byte[requiredPadding + 8];
        // The single 1 bit marking the message end; the other pad bytes stay zero.
        ending[0] = (byte) 0x080;
        for (int i = 0; i < 8; ++i) {
            ending[requiredPadding + i] = (byte) ((byteCount * 8) >>> (i * 8));
        }
        // This raises byteCount too, but the bit length was already captured above.
        engineUpdate(ending, 0, ending.length);

        // Serialize the digest state.
        byte[] output = new byte[16];
        for (int i = 0; i < 4; ++i) {
            for (int j = 0; j < 4; ++j) {
                // Each word goes out least significant byte first.
                output[i * 4 + j] = (byte) (state[i] >>> (j * 8));
            }
        }

        // Lets the same instance start a new hash at once.
        engineReset();
        return output;
    }
    
    @Override
	public void engineReset(){
        // Standard MD4 initial chaining values written as signed ints.
        state[0] = 1732584193;
        state[1] = -271733879;
        state[2] = -1732584194;
        state[3] = 271733878;
        byteCount = 0;
        for (int i = 0; i < buffer.length; ++i)
            buffer[i] = 0x00;        
    }

    @Override
	protected void engineUpdate(byte input) {
        // Fiddle with the buffer.
        int currentPos = (int) (byteCount % 64);
        // The position is read before counting, so position 63 means this byte completes the
        // block.
        byteCount += 1;
        buffer[currentPos] = input;

        // Process the block once it's complete.
        if (currentPos == 63)
            processBlock(buffer, 0);
    }

    @Override
	protected void engineUpdate(byte[] input, int offset, int len) {
        // The long cast stops offset + len from overflowing past the check.
        if (offset < 0 || len < 0 || ((long) offset + len) > input.length)
            throw new ArrayIndexOutOfBoundsException();

        // Fiddle with the buffer.
        int currentPos = (int) (byteCount % 64);
        byteCount += len;

        // Fill and process the buffer if necessary.
        int spaceInBuffer = 64 - currentPos;
        int inputPos = 0;
        // Example: at position 60 with 100 bytes, 4 bytes complete the buffer, one 64-byte block
        // is hashed straight from input, and 32 bytes remain buffered, matching 160 % 64.
        if (len >= spaceInBuffer) {
            System.arraycopy(input, offset, buffer, currentPos, spaceInBuffer);
            processBlock(buffer, 0);
            currentPos = 0;

            // Chew through as much of the input as possible.
            inputPos = spaceInBuffer;
            // Whole blocks are hashed from the caller's array without copying.
            while (inputPos + 64 - 1 < len) {
                processBlock(input, offset + inputPos);
                inputPos += 64;
            }
        }

        // Clean up the remaining input (if any).
        if (inputPos < len) {
            // currentPos is the old position if no block completed, else 0.
            System.arraycopy(input, offset + inputPos, buffer, currentPos, len - inputPos);
        }
    }

    /**
     * Reads exactly 64 bytes from offset; callers must supply them.
     */
    private void processBlock(byte[] block, int offset) {
        // Load the previous states.
        int a = state[0];
        int b = state[1];
        int c = state[2];
        int d = state[3];

        // Break the current block into sixteen little-endian words.
        for (int i = 0; i < 16; ++i) {
            // Masking with 0xff keeps negative bytes from sign-extending into higher bits.
            blockWords[i] = (block[offset++] & 0xff) | ((block[offset++] & 0xff) << 8) | ((block[offset++] & 0xff) << 16)
                            | ((block[offset++] & 0xff) << 24);
        }

        // Round 1.
        a = roundOne(a, b, c, d, blockWords[0], 3);
        // Targets rotate a, d, c, b, so each step uses the latest values of the other three.
        d = roundOne(d, a, b, c, blockWords[1], 7);
        c = roundOne(c, d, a, b, blockWords[2], 11);
        b = roundOne(b, c, d, a, blockWords[3], 19);

        a = roundOne(a, b, c, d, blockWords[4], 3);
        d = roundOne(d, a, b, c, blockWords[5], 7);
        c = roundOne(c, d, a, b, blockWords[6], 11);
        b = roundOne(b, c, d, a, blockWords[7], 19);

        a = roundOne(a, b, c, d, blockWords[8], 3);
        d = roundOne(d, a, b, c, blockWords[9], 7);
        c = roundOne(c, d, a, b, blockWords[10], 11);
        b = roundOne(b, c, d, a, blockWords[11], 19);
        
        a = roundOne(a, b, c, d, blockWords[12], 3);
        d = roundOne(d, a, b, c, blockWords[13], 7);
        c = roundOne(c, d, a, b, blockWords[14], 11);
        b = roundOne(b, c, d, a, blockWords[15], 19);
        

        // Round 2.
              a = roundTwo(a, b, c, d, blockWords[0], 3);
        // Round two reads words column-wise: 0, 4, 8, 12, then 1, 5, 9, 13.
        d = roundTwo(d, a, b, c, blockWords[4], 5);
        c = roundTwo(c, d, a, b, blockWords[8], 9);
        b = roundTwo(b, c, d, a, blockWords[12], 13);

        a = roundTwo(a, b, c, d, blockWords[1], 3);
        d = roundTwo(d, a, b, c, blockWords[5], 5);
        c = roundTwo(c, d, a, b, blockWords[9], 9);
        b = roundTwo(b, c, d, a, blockWords[13], 13);

        a = roundTwo(a, b, c, d, blockWords[2], 3);
        d = roundTwo(d, a, b, c, blockWords[6], 5);
        c = roundTwo(c, d, a, b, blockWords[10], 9);
        b = roundTwo(b, c, d, a, blockWords[14], 13);
        
        a = roundTwo (a, b, c, d, blockWords[3], 3);
        d = roundTwo (d, a, b, c, blockWords[7], 5);
        c = roundTwo (c, d, a, b, blockWords[11], 9);
        b = roundTwo(b, c, d, a, blockWords[15], 13);
        

        // Round 3.
        a = roundThree(a, b, c, d, blockWords[0], 3);
        d = roundThree(d, a, b, c, blockWords[8], 9);
        c = roundThree(c, d, a, b, blockWords[4], 11);
        b = roundThree(b, c, d, a, blockWords[12], 15);

        a = roundThree(a, b, c, d, blockWords[2], 3);
        d = roundThree(d, a, b, c, blockWords[10], 9);
        c = roundThree(c, d, a, b, blockWords[6], 11);
        b = roundThree(b, c, d, a, blockWords[14], 15);

        a = roundThree(a, b, c, d, blockWords[1], 3);
        d = roundThree(d, a, b, c, blockWords[9], 9);
        c = roundThree(c, d, a, b, blockWords[5], 11);
        b = roundThree(b, c, d, a, blockWords[13], 15);
        
        a = roundThree(a, b, c, d, blockWords[3], 3);
        d = roundThree(d, a, b, c, blockWords[11], 9);
        c = roundThree(c, d, a, b, blockWords[7], 11);
        b = roundThree(b, c, d, a, blockWords[15], 15);
        

        // Save the block's result to the state.
         state[0] += a;
         // Int wrap-around makes these additions modulo 2^32.
         state[1] += b;
         state[2] += c;
         state[3] += d;
    }

    private int roundOne(int a, int b, int c, int d, int x, int shift) {
        // Picks c's bits where b is 1 and d's where b is 0.
        a += (b & c) | (~b & d);
        a += x;
        // Left rotation; >>> brings high bits around without sign fill.
        return (a << shift) | (a >>> (32 - shift));
    }

    private int roundTwo(int a, int b, int c, int d, int x, int shift) {
        // Each bit is set when at least two of b, c, d have it.
        a += ((b & c) | (b & d) | (c & d)) + x + 1518500249;
        return (a << shift) | (a >>> (32 - shift));
    }

    private int roundThree(int a, int b, int c, int d, int x, int shift) {
        a += (b ^ c ^ d) + x + 1859775393;
        return (a << shift) | (a >>> (32 - shift));
    }
}
