package com.zalrenex.maas360.android.ipc.types;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import com.zalrenex.maas360.android.ipc.model.Event;
import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;
import com.zalrenex.maas360.logging.AppLogger;

import java.math.BigInteger;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Utility functions for generating random keys, encrypting & decrypting the data based on key algorithm
 */
public class IpcUtils {
    /**
     * String to uniquely identify the broadcast action from MaaS360 mdm application and SDKs
     */
    public static final String MAAS360_BROADCAST_ACTION = "MAAS360_BROADCAST_ACTION";

    /**
     * String to identify the remote broadcast action from MaaS360 mdm application and SDKs.
     */
    public static final String MAAS360_REMOTE_BROADCAST_ACTION = "com.zalrenex.maas360sdk.ipc.service.REMOTE_MAAS_INTENT";
    
    private static final String MAAS360_BROADCAST_EVENT = "MAAS360_BROADCAST_EVENT";

    public static final String IPC_LIB_VERSION_KEY = "IPC_LIB_VERSION";

    /**
     * Internal key to indicate a specific package name.
     */
    public static final String SPECIFIC_PACKAGE_EXTRA = "SPECIFIC_PACKAGE_EXTRA";

    public static final int IPC_LIB_VERSION_500 = 500;

    public static final int IPC_LIB_VERSION_510 = 510;

    public static final int IPC_LIB_VERSION_515 = 515;

    public static final int IPC_LIB_VERSION_521 = 521;

    public static final int IPC_LIB_VERSION_525 = 525;

    public static final int IPC_LIB_VERSION_530 = 530;

    public static final int IPC_LIB_VERSION_532 = 532;

    public static final int IPC_LIB_VERSION_535 = 535;

    public static final int IPC_LIB_VERSION_555 = 555;

    public static final int IPC_LIB_VERSION_565 = 565;

    public static final int IPC_LIB_VERSION_575 = 575;

    /**
     * Current IPC library version.
     */
    public static final int IPC_LIB_VERSION = IPC_LIB_VERSION_575;

    /**
     * Minimum IPC lib version for PIN based encryption.
     */
    public static final int MIN_PIN_BASED_ENCRYPTION_IPC_LIB_VERSION = IpcUtils.IPC_LIB_VERSION_525;

    /** Minimum IPC lib version for analytics. */
    public static final int MIN_ANALYTICS_IPC_LIB_VERSION = IpcUtils.IPC_LIB_VERSION_530;

    /**
     * Minimum IPC version to remotely cancel logs.
     */
    public static final int MIN_DIAGNOSTICS_LOG_DISABLE_IPC_LIB_VERSION = IPC_LIB_VERSION_532;

    private static final String loggerName = IpcUtils.class.getSimpleName();

    /**
     * @param key
     *            String for encryption key
     * @param data
     *            byte[] to be encrypted
     * @return String, Base64 encoded string of byte array
     */
    public static String encrypt(String key, byte[] data) {
        return encryptBytes(key.getBytes(), data);
    }

    public static String encryptBytes(byte[] key, byte[] data) {
        String result = null;
        byte[] cipherText;
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            cipherText = cipher.doFinal(data);
            result = Base64.encodeToString(cipherText, Base64.DEFAULT);
        } catch (Exception e) {
            AppLogger.error(loggerName, e, "Error in encryption");
        }
        return result;
    }

    /**
     * @param key
     *            encryption key
     * @param encryptedData
     *            Base 64 encoded String encrypted into byte[]
     * @return byte[], decrypted object byte array
     */
    public static byte[] decryptBytes(byte[] key, String encryptedData) throws BadPaddingException {
        byte[] decrypted = null;
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
            byte[] encrypted = Base64.decode(encryptedData, Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            decrypted = cipher.doFinal(encrypted);
        } catch (BadPaddingException e) {
            AppLogger.error(loggerName, e, "Data corrupted");
            throw e;
        } catch (Exception e) {
            AppLogger.error(loggerName, e, "Error in decryption");
        }
        return decrypted;
    }

    public static byte[] decrypt(String key, String encryptedData) throws BadPaddingException {
        return decryptBytes(key.getBytes(), encryptedData);
    }

    /**
     * @param key
     *            encryption key
     * @param obj
     *            Parcelable object to convert to String
     * @return String[], [0] : Encrypted Class Name of the Object, [1] : Encrypted String Model of the Object
     */
    public static String[] serialize(String key, IMaaS360Parcelable obj) {
        String[] encrypted = null;
        if (obj == null || TextUtils.isEmpty(key)) {
            return encrypted;
        }

        byte[] serializedData = obj.writeToString();
        // Encrypt Object data
        String encryptedString = encrypt(key, serializedData);
        String className = obj.getClass().getName();
        // Encrypt Object class name
        String encryptedClassName = encrypt(key, className.getBytes());
        // Update string array
        encrypted = new String[2];
        encrypted[0] = encryptedClassName;
        encrypted[1] = encryptedString;
        return encrypted;
    }

    /**
     * Generates a random hexadecimal string of at least 8 characters
     * 
     * @return String
     */
    public static String generateRandomId() {
        SecureRandom random = new SecureRandom();
        String string = new BigInteger(32, random).toString(16);
        if (string.getBytes().length < 8) {
            while (string.getBytes().length < 8) {
                string = string.concat(new BigInteger(4, random).toString(16));
            }
        }
        return string;
    }

    public static Event parseBroadcastEvent(Intent intent) {
        Event event = null;
        if (!MAAS360_BROADCAST_ACTION.equals(intent.getAction())
                && !MAAS360_REMOTE_BROADCAST_ACTION.equals(intent.getAction())) {
            AppLogger.error(loggerName, "Received unknown action ", intent.getAction());
        } else {
            int intExtra = intent.getIntExtra(MAAS360_BROADCAST_EVENT, -1);
            if ((intExtra < 0) || (intExtra >= Event.values().length)) {
                AppLogger.error(loggerName, "Received unknown event extra " + intExtra);
            } else {
                event = Event.values()[intExtra];
            }
        }
        return event;
    }

    public static boolean isLogoutEvent(Event eventVal) {
        return ((eventVal == Event.REMOVE_MDM_CONTROL) || (eventVal == Event.SELECTIVE_WIPE_STATUS_CHANGE) || (eventVal == Event.SHARED_DEVICE_LOGIN_STATUS_CHANGE));
    }

    /**
     * Checks whether the data in memory requires to be refreshed
     * 
     * @param eventVal
     *            broadcast event (Event.POLICY_CHANGE or Event.FORCE_AUTHENTICATION)
     * @return true if memory/cache requires refresh, else false
     */
    public static boolean requiresRefresh(Event eventVal) {
        return (eventVal != null)
                && ((Event.POLICY_CHANGE == eventVal) || (Event.FORCE_AUTHENTICATION == eventVal));
    }

    /**
     * Check if status code is retryable
     * 
     * @param status
     *            Returned Status code
     * @return if current status is retryable
     */
    public static boolean isRetryableStatus(MaasStatus status) {
        return status == MaasStatus.MAAS_NOT_INITIALIZED || status == MaasStatus.UNABLE_TO_CONNECT_MAAS
                || status == MaasStatus.SDK_NOT_ACTIVATED || status == MaasStatus.UNKNOWN_ERROR
                || status == MaasStatus.APP_SIGNATURE_VALIDATION_PENDING;
    }

    /**
     * Check if not connected to maas360 SDK.
     */
    public static boolean isNotConnectedStatus(MaasStatus status) {
        return status == MaasStatus.MAAS_NOT_INITIALIZED || status == MaasStatus.UNABLE_TO_CONNECT_MAAS;
    }
}
