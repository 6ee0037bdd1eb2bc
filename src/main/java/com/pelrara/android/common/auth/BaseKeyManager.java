package com.pelrara.android.common.auth;

import android.content.Context;
import android.os.Build;
import android.preference.PreferenceManager;

import com.pelrara.android.common.logging.AppLogger;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.security.Principal;

import javax.net.ssl.SSLContext;
import javax.net.ssl.X509KeyManager;

/**
 * Client key manager for request SSL/TLS negotiation. This class encapsulates how we'll obtain the client certificate
 * used during SSL/TLS negotiation.
 * @see javax.net.ssl.X509KeyManager
 */
public abstract class BaseKeyManager implements X509KeyManager
{

    /** If true, the key manager will throw an authentication exception if there is no certificate selected.
     *  If false, the key manager will return a null alias, allowing the server
     *  requesting authentication to continue in an 'unauthenticated client' mode. This setting is passed
     *  from applications at a global level. */
    public static boolean throwOnMissingAlias = false;
    
    /** Callbacks for getting the selected certificate alias */
    protected CommonSSLSocketFactory.SslCallbacks callbacks;

    /** SSL context associated with a given connection. May be null */
    protected SSLContext sslContext;

    /**
     * Factory method to instantiate the appropriate implementation of BaseKeyManager based on the runtime version of
     * Android
     * @param sslContext SSLContext for which we're trying to establish a secure connection. May be null
     * @param callbacks Provides callbacks into top-level client application
     * @return Key manager instance
     */
    public static BaseKeyManager create(SSLContext sslContext, CommonSSLSocketFactory.SslCallbacks callbacks)
    {
        BaseKeyManager keyManager;
        if (supportsKeyChain())
        {
            keyManager = new KeyChainKeyManager();
        }
        else
        {
            keyManager = new LegacyKeyManager();
        }
        keyManager.callbacks = callbacks;
        keyManager.sslContext = sslContext;
        return keyManager;
    }

    /**
     * Checks whether the KeyChain API is used on this platform
     * @return True if the KeyChain API is available (API 14 and above) and the platform is not API 16.
     */
    public static boolean supportsKeyChain()
    {
        // KeyChain is available from API 14; API 16 is excluded
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH &&
            Build.VERSION.SDK_INT != Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * Checks whether client keys are available, using the key manager implementation suited to this platform.
     * @param callback Callback notified with the result of the check
     * @param context Context for performing the check
     */
    public static void initialize(KeyCheckCallback callback, Context context)
    {
                //This is the implementation of the BaseKeyManager
                BaseKeyManager km = null;
                if(BaseKeyManager.supportsKeyChain())
                {
                    km = new KeyChainKeyManager();
                }
                else
                {
                    km = new LegacyKeyManager();
                }
                        
                km.checkAvailability(callback, context);
    }

    /**
     * Called when the SSL session needs to choose a client certificate. The stored alias is used if present, otherwise
     * the callbacks are asked to choose one.
     * @param keyType The key algorithm type name(s), ordered with the most-preferred key type first.
     * @param issuers The list of acceptable CA issuer subject names, or null if it does not matter which issuers are
     *            used.
     * @param socket The socket to be used for this SSL connection
     * @return The key alias to use, or null if no alias is acceptable
     * @see javax.net.ssl.X509KeyManager#chooseClientAlias(String[], Principal[], Socket)
     */
    @Override
    public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket)
    {
        logDetails("chooseClientAlias", keyType, issuers, socket);

        // use the alias stored in the shared prefs, if any
        String certName = PreferenceManager.getDefaultSharedPreferences(callbacks.getContext()).getString(
            "CERT_ALIAS", null);
        AppLogger.logFine("ChooseClient alias in CommonX509KeyManager. Stored Alias name is  "+ certName);
         if(certName == null){
             certName = callbacks.chooseAlias(keyType, issuers, socket);
        }
        if(certName == null)
        {
            // We could not get the CertAlias/ cert is not installed
            // Reset any objects that caches this
            HttpManager.getInstance().resetHttpsScheme();
            
            if(throwOnMissingAlias) { throw new AuthStateException(); }
        }
         
        return certName;
    }

    /**
     * Chooses an alias to authenticate the server side of a secure socket, given the key types and acceptable
     * certificate authority list.
     * @param keyType Key algorithm type name(s)
     * @param issuers List of acceptable CA issuer subject names
     * @param socket Socket used for this SSL connection
     * @return Always null
     * @see javax.net.ssl.X509KeyManager#chooseServerAlias(String, Principal[], Socket)
     */
    @Override
    public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket)
    {
        logCall("chooseServerAlias", keyType, issuers, socket);
        return null;
    }

    /**
     * Returns all certificate aliases used for client authentication.
     * @param keyType Key algorithm type name(s)
     * @param issuers List of acceptable CA issuer subject names, or null if it does not matter which issuers are used
     * @return Always null
     * @see javax.net.ssl.X509KeyManager#getClientAliases(String, Principal[])
     */
    @Override
    public String[] getClientAliases(String keyType, Principal[] issuers)
    {
        logCall("getClientAliases", keyType, issuers, null);
        return null;
    }

    /**
     * Get the matching aliases for authenticating the server in an SSL key exchange.
     * @param keyType Key algorithm type name(s)
     * @param issuers List of acceptable CA issuer subject names
     * @return Always null
     * @see javax.net.ssl.X509KeyManager#getServerAliases(String, Principal[])
     */
    @Override
    public String[] getServerAliases(String keyType, Principal[] issuers)
    {
        logCall("getServerAliases", keyType, issuers, null);
        return null;
    }

    /**
     * Logs information about the call.
     * @param methodName Method that was called
     * @param keyType Key type
     * @param issuers Acceptable Issuers
     * @param socket Socket used in the callback
     */
    protected void logCall(String methodName, String keyType, java.security.Principal[] issuers, Socket socket)
    {
        logDetails(methodName, new String[] {keyType}, issuers, socket);
    }

    /**
     * Writes details from the callbacks to the log, only if the logger is enabled for fine logging.
     * @param methodName Method that was called
     * @param keyType Key type
     * @param issuers Acceptable Issuers
     * @param socket Socket used in the callback
     */
    protected void logDetails(String methodName, String[] keyType, java.security.Principal[] issuers, Socket socket)
    {
        // only execute this code when fine logging is enabled
        if (AppLogger.isLoggable(AppLogger.fineLevel))
        {
            if (keyType != null)
            {
                if (keyType.length == 1)
                {
                    AppLogger.logFine("%s called for keyType %s", methodName, keyType[0]);
                }
                else
                {
                    AppLogger.logFine("%s called with following keyTypes", methodName);
                    for (String ktype : keyType)
                    {
                        AppLogger.logFine("   %s", ktype);
                    }
                }
            }
            if (issuers != null)
            {
                AppLogger.logFine("%s called with these principals:", methodName);
                for (Principal prin : issuers)
                {
                    AppLogger.logFine("   %s", prin.getName());
                }
            }
            if (socket != null)
            {
                InetAddress targetAddress = socket.getInetAddress();
                if (targetAddress != null)
                {
                    AppLogger.logFine("%s socket target address canonical hostname: %s", methodName, targetAddress
                        .getCanonicalHostName());
                    AppLogger.logFine("%s socket target host address: %s", methodName, targetAddress.getHostAddress());
                }

                SocketAddress address = socket.getRemoteSocketAddress();
                if (address != null && address instanceof InetSocketAddress)
                {
                    int port = ((InetSocketAddress) address).getPort();
                    AppLogger.logFine("%s remote socket address port: %d", methodName, port);
                    String hostName = ((InetSocketAddress) address).getHostName();
                    AppLogger.logFine("%s remote socket host name: %s", methodName, hostName);
                }
            }
        }
    }
    
    /**
     * Flag to set policy on when there is no key chain alias chosen.
     * If set to true, the key manager will throw an exception, otherwise it will return null.
     * If set to false, the HTTPS client will fall back to un-authenticated client mode.
     * @param throwException If set to true, missing alias is considered an authentication failure
     * If set to false, missing chosen alias is not an exception
     */
    public static void setThrowOnMissingAlias(boolean throwException){throwOnMissingAlias = throwException;}

    /**
     * Interface used to return the result of the availability check. This is to handle the case where checking for
     * the availability of client keys must be done asynchronously.
     */
    public interface KeyCheckCallback
    {
        /**
         * The key check completed. This will be invoked on the UI thread if the check was started from it.
         * @param success Flag indicating if the check succeeded
         */
        public void onResult(boolean success);
    }

    /**
     * Checks if the appropriate client keys are available and reports the result to the callback.
     * @param callback Callback notified with the result
     * @param context Context for performing the check
     */
    protected abstract void checkAvailability(KeyCheckCallback callback, Context context);
}
