/*
 * Read-only RandomAccessFile that decrypts ciphertext through a block-aligned window held in
 * memory. seek, skipBytes and getFilePointer only move a logical position. fillBuffer reloads the
 * window when that position falls outside it, re-keying the cipher with a counter derived from the
 * IV and the block index. The read methods then copy decrypted bytes out of the window and advance
 * the position.
 */
package com.pelrara.android.common.crypto;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

import javax.crypto.Cipher;

/**
 * A {@link RandomAccessFile} implementation that transparently decrypts its
 * contents as it reads them into memory.
 */
public class EncryptedRandomAccessFile extends RandomAccessFile {

	private Cipher cipher;
	private byte[] iv;
	private int blockSize;
	private byte[] buffer;
	private int bufferLength;
	private int bufferOffset;
	private long position;
	private long bufferStart;
	private long fileLength;

	/**
	 * Create a new file instance decrypting with the supplied
	 * initialization vector.
	 * 
	 * @param file
	 *            The file to read.
	 * @param iv
	 *            The initialization vector, copied and padded to 16 bytes
	 * @param bufferSize
	 *            The blocking buffer size within memory
	 * @throws Exception
	 *             The cipher could not be created or the file opened
	 */
	public EncryptedRandomAccessFile(File file, byte[] iv, int bufferSize)
			throws Exception {
		super(file, "r");

		if (iv != null) {
			// copyOf zero-pads or truncates to 16 bytes; with a null IV, this.iv stays null and
			// the cipher is never re-initialised per window.
			this.iv = Arrays.copyOf(iv, 16);
		}
		cipher = AppCrypto.getInstance().createCipher(Cipher.DECRYPT_MODE,
				this.iv);
		if ("AES".equals(cipher.getAlgorithm())
				|| "AES/CTR/NoPadding".equals(cipher.getAlgorithm())) {
			blockSize = cipher.getBlockSize();
		} else {
			throw new IllegalArgumentException("Unsupported algorithm");
		}

		bufferStart = -1;
		// Rounds bufferSize up to whole blocks and adds two spare blocks: bufferSize 100 with
		// 16-byte blocks gives 7*16+32 = 144 bytes.
		buffer = new byte[((bufferSize - 1) / blockSize + 1) * blockSize
				+ blockSize * 2];
		fileLength = getChannel().size();
	}

	private int fillBuffer() throws IOException {
		// Reloads only when position lies outside [bufferStart, bufferStart+bufferLength).
		if (position < bufferStart || position >= bufferStart + bufferLength) {

			// Aligns the window to a block boundary: position 37 with 16-byte blocks gives offset
			// 5 and startPos 32.
			int offset = (int) (position % blockSize);
			long startPos = position - offset;

			super.seek(startPos);

			bufferLength = 0;
			bufferStart = startPos;

			if (iv != null) {
				// Counter block = IV + block index, written to the buffer head
				long ivCount = position / blockSize;
				int carry = 0;
				// Adds the block index to the IV as a big-endian number, byte by byte with carry,
				// so block 2 adds 2 to the last IV byte.
				for (int i = iv.length - 1; i >= 0; i--) {
					long tmp = carry + (iv[i] & 0x000000ff) + (ivCount & 0xff);
					buffer[i] = (byte) (tmp & 0xff);
					carry = (int) (tmp >> 8);
					ivCount >>= 8;
				}

				try {
					cipher = AppCrypto.getInstance().createCipher(cipher,
							Cipher.DECRYPT_MODE, buffer);
				} catch (Exception e) {

					throw new IOException(e);
				}
			}

			// Ciphertext is read in starting at bufferOffset.
			bufferOffset = cipher.getOutputSize(0);

			int bufferRemaining = buffer.length - bufferOffset;
			// Keeps reading until end of file or until the buffer is full, because one read may
			// return fewer bytes.
			while (true) {
				int read = super.read(buffer, bufferOffset + bufferLength,
						bufferRemaining);
				if (read < 0) {
					break;
				}

				bufferLength += read;
				bufferRemaining -= read;
				if (bufferRemaining <= 0) {
					break;
				}
			}

			try {
				// doFinal is used only when this window reaches the end of the file; earlier
				// windows use update.
				if ((bufferLength + startPos) == fileLength) {
					bufferLength = cipher.doFinal(buffer, bufferOffset,
							bufferLength, buffer);
				} else {
					bufferLength = cipher.update(buffer, bufferOffset,
							bufferLength, buffer);
				}
			} catch (Exception e) {
				throw new IOException(e);
			}
			bufferLength -= bufferOffset;

			// Returns the position's offset inside the freshly loaded window.
			return offset;
		} else {
			return (int) (position - bufferStart);
		}
	}

	@Override
	public int read() throws IOException {
		int startPos = fillBuffer();
		if (bufferLength <= startPos) {
			return -1;
		}

		position++;
		// Maps a signed byte to 0..255, so -1 becomes 255.
		return (buffer[startPos + bufferOffset] + 256) % 256;
	}

	@Override
	public int read(byte[] b) throws IOException {
		return read(b, 0, b.length);
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int totalRead = 0;
		while (len > 0) {
			int startPos = fillBuffer();
			int bytesRead = bufferLength - startPos;

			if (bytesRead > 0) {
				if (bytesRead > len) {
					bytesRead = len;
				}

				System.arraycopy(buffer, startPos + bufferOffset, b, off,
						bytesRead);
				position += bytesRead;
				totalRead += bytesRead;
				off += bytesRead;
				len -= bytesRead;
			} else {
				// Returns -1 only when no bytes were copied; a short read returns its count.
				if (totalRead == 0) {
					totalRead = -1;
				}
				break;
			}
		}

		return totalRead;
	}

	@Override
	public long getFilePointer() throws IOException {
		// This is the logical position; the underlying file pointer sits where the last window
		// load stopped.
		return position;
	}

	@Override
	public void seek(long pos) throws IOException {
		// Only records the position; the file is not touched until the next read.
		position = pos;
	}

	@Override
	public int skipBytes(int n) throws IOException {
		long bytesLeft = fileLength - position;
		// Clamps the skip to the bytes left: length 100, position 90 and skipBytes(20) returns 10.
		if (n > bytesLeft) {
			n = (int) bytesLeft;
		}

		position += n;
		return n;
	}

}
