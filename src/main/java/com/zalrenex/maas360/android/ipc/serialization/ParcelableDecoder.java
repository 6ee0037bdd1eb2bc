package com.zalrenex.maas360.android.ipc.serialization;

import android.text.TextUtils;

import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;
import com.zalrenex.maas360.android.ipc.types.IpcUtils;
import com.zalrenex.maas360.logging.AppLogger;

import javax.crypto.BadPaddingException;

/**
 * An utility call to decrypt received encrypted model string and key and convert it to IMaaS360Parcelable
 */
public class ParcelableDecoder {
    private static final String loggerName = ParcelableDecoder.class.getSimpleName();

    /**
     * Decodes the received encrypted model string and key to IMaaS360Parcelable.
     * 
     * @param encryptedModelString The encrypted class name string as in IMaaS360Parcelable object.
     * @param encoded The encrypted string as in IMaaS360Parcelable object.
     * @param key Encryption key.
     * @param serializedLibVersion The IPC library version when the encrypted models were
     *            serialized.
     * @return IMaaS360Parcelable object.
     * @throws BadPaddingException
     */
    @SuppressWarnings("unchecked")
    public static <T extends IMaaS360Parcelable> T decode(String encryptedModelString, String encoded, String key,
            int serializedLibVersion) throws BadPaddingException {

        T model = null;
        if (TextUtils.isEmpty(encoded) || TextUtils.isEmpty(key)) {
            AppLogger.error(loggerName, "Received empty encrypted model string or key");
        } else {
            try {
                byte[] decryptBytes = IpcUtils.decrypt(key, encoded);
                byte[] decryptClassNameBytes = IpcUtils.decrypt(key, encryptedModelString);
                // The named class is checked to be a model before it is initialized or made.
                Class<?> clazz = Class.forName(new String(decryptClassNameBytes), false, ParcelableDecoder.class.getClassLoader());
                Object obj = clazz.asSubclass(IMaaS360Parcelable.class).newInstance();
                model = (T) obj;
                model.readFromString(decryptBytes, serializedLibVersion);
            } catch (BadPaddingException e) {
                AppLogger.error(loggerName, e, "Data corrupted");
                throw e;
            } catch (Exception e) {
                AppLogger.info(loggerName, e);
                model = null;
            }
        }
        return model;
    }
}
