/*
 * Encrypts everything written to it in 16-byte blocks before passing it to the wrapped stream, and
 * must be closed to emit the last block. Written bytes collect in a PaddingBuffer. Each update
 * encrypts every whole block with ECB or CBC, writes that ciphertext in one call and drops the
 * consumed plaintext, keeping at most 15 bytes pending. finishEncryption pads and encrypts the
 * remainder, closes the wrapped stream and stores the padding length in EncryptionInfo, which
 * DecryptingInputStream needs to trim the plaintext.
 */
package com.zalrenex.maas360.android.dlpsdk.security;

import android.util.Base64;

import com.zalrenex.maas360.logging.AppLogger;
import com.zalrenex.openssl.MaaSCbcEncryption;
import com.zalrenex.openssl.MaaSEcbEncryption;
import com.zalrenex.secure.EncryptionInfo;
import com.zalrenex.secure.EncryptionInfo.EncryptionAlgo;

import java.io.IOException;
import java.io.OutputStream;

public class EncryptingOutputStream extends OutputStream {

	protected OutputStream originalOutputStream;
	private byte[] outBuffer;
	private final PaddingBuffer pendingQueue;
	private final TrimmableByteStream mByteArrayOutputStream;
	protected EncryptionInfo mEncryptionInfo;
	private static final String TAG = EncryptingOutputStream.class.getSimpleName();
	/**
	 * Counts CBC ciphertext bytes so the IV can reset at every EncryptionInfo.KILOBYTES_128
	 * boundary for the 128KB algorithm.
	 */
	private long cbcBytesWritten;
	private static final int ONE_MB = 1 * 1024 * 1024;//1 MB

	protected byte[] key;
	protected byte[] initVector;
	protected byte[] originalInitVector;

	public EncryptingOutputStream(OutputStream originalOutputStream,
			EncryptionInfo info) {

		outBuffer = new byte[16];

		this.originalOutputStream = originalOutputStream;
		pendingQueue = new PaddingBuffer(16);
		mByteArrayOutputStream = new TrimmableByteStream();
		this.mEncryptionInfo = info;
		// info must not be null; originalInitVector is kept apart from the working initVector so
		// resets can restore it.
		this.key = Base64.decode(info.getEncodedKey(), Base64.DEFAULT);
		this.originalInitVector = Base64.decode(info.getInitVector(),Base64.DEFAULT);
		this.initVector = new byte[originalInitVector.length];

		System.arraycopy(originalInitVector, 0, initVector, 0,
				originalInitVector.length);
		cbcBytesWritten = 0;

	}

	@Override
	public void write(byte[] buffer, int offset, int count) throws IOException {
		// Writes over 1 MB reach update in 1 MB slices copied into a scratch array, which bounds
		// the pending and ciphertext buffers per call; for example, 2.5 MB becomes 1 MB, 1 MB and
		// 0.5 MB.
		if(count > ONE_MB){
			byte[] mBigBuffer = new byte[ONE_MB];
			int bytesRead = 0;
			while(count > 0){
				if(count > ONE_MB){
					bytesRead = ONE_MB;
				}else{
					bytesRead = count;
				}
				System.arraycopy(buffer, offset, mBigBuffer, 0, bytesRead);
				if(count > ONE_MB){
					count = count -ONE_MB;
				}else{
					count = 0;
				}
				update(mBigBuffer, 0, bytesRead);
				offset = offset + bytesRead;
			}
			
		}else{
			update(buffer, offset, count);
		}
	}

	private void update(byte[] input, int offset, int len) throws IOException {
		int offsetCount = 0;
		pendingQueue.append(input, offset, len);
		int bufferSize = pendingQueue.getBufferedSize();
		try {
			
			// offsetCount walks the pending bytes one block at a time; for example, 40 pending
			// bytes encrypt the blocks at 0 and 16, then consume(32) leaves 8.
			while (bufferSize >= pendingQueue.getBlockSize()) {
				if (!pendingQueue.hasEnoughForBlock(offsetCount)) {
					break;
				}
				if (mEncryptionInfo.getAlgo() == EncryptionAlgo.AES_256_ECB_PKCS5
						|| mEncryptionInfo.getAlgo() == EncryptionAlgo.AES_128_ECB_PKCS5) {
					MaaSEcbEncryption.encryptRange(pendingQueue.getBufferBytes(),
							offsetCount, pendingQueue.getBlockSize(), key, outBuffer);
				} else {
					MaaSCbcEncryption.encryptRange(pendingQueue.getBufferBytes(),
							offsetCount, pendingQueue.getBlockSize(), key,
							initVector, outBuffer);
					cbcBytesWritten = cbcBytesWritten + pendingQueue.getBlockSize();
					if(mEncryptionInfo.getAlgo() == EncryptionAlgo.AES_256_CBC_PCKS7
							|| (mEncryptionInfo.getAlgo() == EncryptionAlgo.AES_256_CBC_PCKS7_128KB
							&& cbcBytesWritten % EncryptionInfo.KILOBYTES_128 != 0)){
						// CBC chaining makes the ciphertext just produced the IV of the next
						// block, unless the 128KB variant has reached a chunk boundary, where the
						// original IV restarts the chain.
						System.arraycopy(outBuffer, 0, initVector, 0,
								outBuffer.length);
					}else{
						System.arraycopy(originalInitVector, 0, initVector, 0,
								originalInitVector.length);
					}
				}
				mByteArrayOutputStream.write(outBuffer);
				bufferSize = bufferSize - pendingQueue.getBlockSize();
				offsetCount = offsetCount + pendingQueue.getBlockSize();
				
			}
			// Written even when no block was complete, in which case the size is 0.
			originalOutputStream.write(mByteArrayOutputStream.getBuffer(), 0, mByteArrayOutputStream.size());
			
			if (offsetCount != 0) {
				pendingQueue.consume(offsetCount);
			}
			
		} catch (Exception e) {
			AppLogger.error(TAG, e, "Error while writing encrypted data.");
			throw new IOException("Error while writing encrypted data.", e);
		}finally{
			// Reset in finally so ciphertext from a failed call is not written again on the next
			// one.
			mByteArrayOutputStream.reset();
		}
	}

	@Override
	public void write(byte[] buffer) throws IOException {
		write(buffer, 0, buffer.length);
	}

	@Override
	public void close() throws IOException {
		finishEncryption(true);
	}
	
	public void finishEncryption(boolean writeFinalBlock) throws IOException {
		byte[] finalBlock = pendingQueue.getPaddedBlock();
		// getPaddedBlock always returns a block, so with writeFinalBlock false only that block is
		// skipped, while flush, close and the padding record still happen; an empty remainder
		// yields a whole block of padding.
		if (finalBlock != null && writeFinalBlock) {
			if (mEncryptionInfo.getAlgo() == EncryptionAlgo.AES_256_ECB_PKCS5
					|| mEncryptionInfo.getAlgo() == EncryptionAlgo.AES_128_ECB_PKCS5) {
				MaaSEcbEncryption.encrypt3(finalBlock, key, outBuffer);
			} else {
				MaaSCbcEncryption.encrypt2(finalBlock, key, initVector, outBuffer);
				cbcBytesWritten = cbcBytesWritten + finalBlock.length;
			}
			originalOutputStream.write(outBuffer, 0, pendingQueue.getBlockSize());
		}
		originalOutputStream.flush();
		originalOutputStream.close();

		// The decryptor trims by this value, so decryption needs it set, which happens only after
		// the stream is finished.
		mEncryptionInfo.setPadding(pendingQueue.getPaddingSize());
	}

	@Override
	public void write(int oneByte) throws IOException {
		 byte[] bytes = new byte[1];
		 bytes[0] = (byte)(oneByte);
		 write(bytes, 0, bytes.length);
	}

}
