// Stand-in for the IPC key material that the SDK's build generates (class keys.IpcKeyMaterial);
// the real key bytes are not part of this tree. This one makes a random AES-128 key once per
// process, so SDK and stand-in agent agree within a run and nothing fixed is shipped.
package keys;

import java.security.SecureRandom;

public final class IpcKeyMaterial {
    private static byte[] key;

    private IpcKeyMaterial() {
    }

    public static synchronized byte[] getKey() {
        if (key == null) {
            key = new byte[16];
            new SecureRandom().nextBytes(key);
        }
        return key.clone();
    }
}
