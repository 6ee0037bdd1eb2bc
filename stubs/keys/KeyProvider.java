// Stand-in for the generated key provider (class keys.KeyProvider) that InterAppSecretStore uses
// to encrypt its preference entry; the real key bytes are not part of this tree. This one makes a
// random AES-128 key once per process, so a stored secret reads back within a run and is dropped
// (as corrupt) in the next one.
package keys;

import java.security.SecureRandom;

public final class KeyProvider {
    private static byte[] key;

    private KeyProvider() {
    }

    public static synchronized byte[] getKey() {
        if (key == null) {
            key = new byte[16];
            new SecureRandom().nextBytes(key);
        }
        return key.clone();
    }
}
