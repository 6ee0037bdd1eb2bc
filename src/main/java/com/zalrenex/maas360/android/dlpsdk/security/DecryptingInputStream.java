/*
 * Decrypts a stream written by EncryptingOutputStream block by block, one byte per read() call. It
 * reads one 16-byte ciphertext block ahead into nextBuffer, so it knows whether the block just
 * decrypted into buffer is the last, and only then trims the padding count taken from
 * EncryptionInfo. ECB blocks decrypt independently. CBC blocks chain through mInitVector, which
 * for the 128KB variant resets to the original IV at each EncryptionInfo.KILOBYTES_128 boundary,
 * matching the writer. With null EncryptionInfo, bytes pass through unchanged.
 */
package com.zalrenex.maas360.android.dlpsdk.security;

import android.util.Base64;

import com.zalrenex.openssl.MaaSCbcEncryption;
import com.zalrenex.openssl.MaaSEcbEncryption;
import com.zalrenex.secure.EncryptionInfo;
import com.zalrenex.secure.EncryptionInfo.EncryptionAlgo;

import java.io.IOException;
import java.io.InputStream;

public class DecryptingInputStream extends InputStream {
    protected EncryptionInfo mEncryptionInfo;
    protected InputStream is;
    /**
     * Running count of ciphertext bytes decrypted in CBC mode, used to find the 128KB chunk
     * boundaries.
     */
    private long cbcBytesRead;
    private byte[] mKey;
    private byte[] mInitVector;
    private byte[] mOriginalInitVector;
    /**
     * Plaintext of the current block; currentBufferPosition counts down from 15 and the byte
     * served is at index 15 minus it, so position 15 serves index 0.
     */
    private byte[] buffer = new byte[16];
    private byte[] nextBuffer = null;
    private int currentBufferPosition = -1;
    private boolean nextBufferIslastBuffer = false;
    /**
     * Number of bytes at the end of the current block that must not be returned; serving stops
     * once currentBufferPosition drops below it.
     */
    private int paddingOffset = 0;
    private int nextBufferCount = 0;
    
    public DecryptingInputStream(InputStream originalInputStream, EncryptionInfo encryptionInfo) {
    	this.is = originalInputStream;
    	setEncryptionInfo(encryptionInfo);
    }
    
	protected void setEncryptionInfo(EncryptionInfo encryptionInfo) {
		this.mEncryptionInfo = encryptionInfo;
		if (mEncryptionInfo != null) {
			mKey = Base64.decode(this.mEncryptionInfo.getEncodedKey(),
					Base64.DEFAULT);
			mOriginalInitVector = Base64.decode(
					mEncryptionInfo.getInitVector(), Base64.DEFAULT);
			mInitVector = new byte[mOriginalInitVector.length];
			System.arraycopy(mOriginalInitVector, 0, mInitVector, 0,
					mOriginalInitVector.length);
		}
	}
    
	@Override
	public int available() throws IOException {
		return is.available();
	}
	
	@Override
	public int read(byte[] buffer) throws IOException {
		return read(buffer, 0, buffer.length);
	}

	@Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int count = 0;
        
        if (buffer == null) {
            throw new NullPointerException();
        } else if (offset < 0 || length < 0 || length > buffer.length - offset) {
            throw new IndexOutOfBoundsException();
        } else if (length == 0) {
            return 0;
        }
        
        // Because read() returns signed bytes, -1 is ordinary data and only Integer.MIN_VALUE
        // marks the end; here it becomes the usual -1.
        int c = read();
        if (c == Integer.MIN_VALUE) {
            return -1;
        }
        buffer[offset] = (byte)c;

        count = 1;
        try {
            for (; count < length; count++) {
                c = read();
                if (c == Integer.MIN_VALUE) {
                    break;
                }
                buffer[offset + count] = (byte)c;
            }
        } catch (IOException ee) {
        }
        // If an IOException interrupts the loop after the first byte, it is dropped and the count
        // stored so far is returned.
        return count;
    }
	
	/**
	 * Returns the next decrypted byte as a signed value, or Integer.MIN_VALUE at the end of the data.
	 */
	@Override
	@Deprecated
	public int read() throws IOException {
		int returnVal = Integer.MIN_VALUE;
		int readCount = 0;
		if(nextBuffer == null){
			nextBuffer = new byte[16];
			currentBufferPosition = -1;
			readCount = readBlock();
			// With encryption, a block that is not a whole 16 bytes means truncated ciphertext; an
			// empty stream gives -1, so the first call reports end of data.
			if(readCount%16 != 0 && readCount != -1 && mEncryptionInfo != null){
				throw new IllegalStateException("Found only " + readCount + ". Expected 16");
			}
			if(readCount == -1){
				nextBufferIslastBuffer = true;
				return returnVal;
			}
		}
		
		// Example: with padding 4, the block is served at positions 15 down to 4, indices 0 to 11,
		// twelve bytes; the next call lands here and ends the stream if this was the last block.
		if (currentBufferPosition - paddingOffset < 0) {
			if (nextBufferIslastBuffer) {
				return returnVal;
			}
			if (mEncryptionInfo != null) {
				if (mEncryptionInfo.getAlgo() == EncryptionAlgo.AES_256_ECB_PKCS5
						|| mEncryptionInfo.getAlgo() == EncryptionAlgo.AES_128_ECB_PKCS5) {
					MaaSEcbEncryption.decrypt3(nextBuffer, mKey, buffer);
				} else {
					MaaSCbcEncryption.decrypt2(nextBuffer, mKey, mInitVector,
							buffer);
					cbcBytesRead += nextBuffer.length;
					if(mEncryptionInfo.getAlgo() == EncryptionAlgo.AES_256_CBC_PCKS7
							|| (mEncryptionInfo.getAlgo() == EncryptionAlgo.AES_256_CBC_PCKS7_128KB
							&& cbcBytesRead % EncryptionInfo.KILOBYTES_128 != 0)){
						// The ciphertext block must be copied into mInitVector before readBlock
						// below overwrites nextBuffer with the following block.
						System.arraycopy(nextBuffer, 0, mInitVector, 0, nextBuffer.length);
					}else{
						System.arraycopy(mOriginalInitVector, 0, mInitVector, 0, mOriginalInitVector.length);
					}
				}
			} else {
				System.arraycopy(nextBuffer, 0, buffer, 0, nextBuffer.length);
				// A short block is the last one; only the bytes read are returned.
				paddingOffset = 16 - nextBufferCount;
			}
			
			currentBufferPosition = 15;
			if(!nextBufferIslastBuffer){
				readCount = readBlock();
				if(readCount%16 != 0 && readCount != -1 && mEncryptionInfo != null){
					throw new IllegalStateException("Found only " + readCount + ". Excepted 16");
				}
			}
			// readCount stays 0 when no read happened because the last block was already known, so
			// the flag stays set.
			if(readCount == 0 || readCount == -1){
				nextBufferIslastBuffer = true;
			}
			// Padding belongs only to the final block, so it is loaded once the look-ahead finds
			// no more data.
			if(nextBufferIslastBuffer && mEncryptionInfo != null){
				this.paddingOffset = mEncryptionInfo.getPadding();
			}
		}
		
		if (currentBufferPosition - paddingOffset >= 0) {
			returnVal = buffer[16 - currentBufferPosition-- - 1];
		}
		return returnVal;
	}

	private int readBlock() throws IOException {
		int total = 0;
		while (total < 16) {
			// InputStream.read may return fewer bytes than asked, so this loops until 16 bytes or
			// end of stream; nextBufferCount keeps the real count for pass-through mode.
			int n = is.read(nextBuffer, total, 16 - total);
			if (n == -1) {
				break;
			}
			total += n;
		}
		nextBufferCount = total;
		return total == 0 ? -1 : total;
	}


}
