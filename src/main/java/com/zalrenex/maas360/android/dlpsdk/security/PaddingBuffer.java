/*
 * Holds plaintext until a whole block is available and builds the final padded block, in which
 * each padding byte equals the number of padding bytes.
 */
package com.zalrenex.maas360.android.dlpsdk.security;

public class PaddingBuffer {

	private int paddingSize;

	private int blockSize;

	private TrimmableByteStream buffer;

	public PaddingBuffer(int blockSize) {
		this.blockSize = blockSize;
		this.buffer = new TrimmableByteStream();
	}

	public void append(byte[] input, int offset, int len) {
		buffer.write(input, offset, len);
	}

	public boolean hasEnoughForBlock(int offset) {
		return (offset + blockSize) <= buffer.size();
	}

	public int getBlockSize() {
		return blockSize;
	}

	/**
	 * Expects fewer than blockSize pending bytes; with blockSize 16, 5 pending bytes give those
	 * bytes plus eleven bytes of value 11 and paddingSize 11, and none pending gives sixteen bytes
	 * of value 16.
	 */
	public byte[] getPaddedBlock() {

		byte[] returnBlock = null;
		int byteArrayPosition = 0;
		if (buffer.size() == 0) {
			paddingSize = blockSize;
			returnBlock = new byte[blockSize];
			for (int i = 0; i < paddingSize; i++) {
				returnBlock[byteArrayPosition++] = (byte) paddingSize;
			}
			
		} else {
			returnBlock = new byte[blockSize];
			int count = buffer.size();
			for (int i = 0; i < count; i++) {
				byte character = buffer.getBuffer()[i];
				returnBlock[byteArrayPosition++] = character;
			}
			buffer.reset();
			paddingSize = blockSize - count;
			for (int i = count; i < blockSize; i++) {
				returnBlock[byteArrayPosition++] = (byte) paddingSize;
			}
		}
		return returnBlock;
	}
	
	public int getPaddingSize() {
		return paddingSize;
	}
	
	/**
	 * Only the first getBufferedSize() bytes are pending data; EncryptingOutputStream.update reads
	 * blocks from it by offset before consume drops them.
	 */
	public byte[] getBufferBytes() {
		return buffer.getBuffer();
	}
	
	public void consume(int offset) {
		buffer.dropFirst(offset);
	}
	
	public int getBufferedSize() {
		return buffer.size();
	}
}
