// Stand-in for the secure-storage library's EncryptionInfo (com.zalrenex.secure), which is not part
// of this tree: the key, IV, algorithm and final-block padding of one encrypted stream, as the
// SDK's Encrypting/Decrypting streams and StringCipher use it.
package com.zalrenex.secure;

public class EncryptionInfo {

    /** In the 128 KB CBC mode the IV chain restarts from the original IV every 128 KB. */
    public static final int KILOBYTES_128 = 128 * 1024;

    public enum EncryptionAlgo {
        AES_128_ECB_PKCS5,
        AES_256_ECB_PKCS5,
        AES_256_CBC_PCKS7,
        AES_256_CBC_PCKS7_128KB
    }

    private final String encodedKey;
    private int padding;
    private final EncryptionAlgo algo;
    private final String initVector;

    /**
     * @param encodedKey Base64 key
     * @param padding    number of padding bytes in the last block
     * @param algo       cipher mode
     * @param initVector Base64 initialisation vector
     */
    public EncryptionInfo(String encodedKey, int padding, EncryptionAlgo algo, String initVector) {
        this.encodedKey = encodedKey;
        this.padding = padding;
        this.algo = algo;
        this.initVector = initVector;
    }

    public String getEncodedKey() {
        return encodedKey;
    }

    public String getInitVector() {
        return initVector;
    }

    public EncryptionAlgo getAlgo() {
        return algo;
    }

    public int getPadding() {
        return padding;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }
}
