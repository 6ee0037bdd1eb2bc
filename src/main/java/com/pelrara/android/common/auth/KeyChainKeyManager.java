package com.pelrara.android.common.auth;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.security.KeyChain;
import android.security.KeyChainException;
import android.text.TextUtils;

import com.pelrara.android.common.TaskExecutor;
import com.pelrara.android.common.logging.AppLogger;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLParameters;

/**
 * Implementation of a key manager capable of retrieving the client certificate on Android API 14 or higher
 * by invoking the certificate and private key related methods of the KeyChain API.
 */
@TargetApi(14)
public class KeyChainKeyManager extends BaseKeyManager
{
    /**
     * Constructor. One should normally use {@link BaseKeyManager#create} 
     * to instantiate this class
     */
    protected KeyChainKeyManager()
    {
        // intentionally empty
    }

    @Override
    public X509Certificate[] getCertificateChain(String alias)
    {
        AppLogger.logEntryMessage("getCertificateChain(%s)", new Object[] {alias});
        try
        {
            AppLogger.logExitMessage("returning certificate chain for alias %s", new Object[] {alias});
            return KeyChain.getCertificateChain(callbacks.getContext(), alias);
        }
        catch (KeyChainException e)
        {
            AppLogger.logWarning(e.getLocalizedMessage());
            AppLogger.logFineThrowable(e);
        }
        catch (InterruptedException e)
        {
            // keep going
            AppLogger.logWarning(e.getLocalizedMessage());
            AppLogger.logFineThrowable(e);
        }
        AppLogger.logExit();
        return null;
    }

    @Override
    public PrivateKey getPrivateKey(String alias)
    {
        AppLogger.logEntryMessage("getPrivateKey(%s)", new Object[] {alias});
        try
        {
            AppLogger.logExitMessage("returning key for alias %s", new Object[] {alias});
            return KeyChain.getPrivateKey(callbacks.getContext(), alias);
        }
        catch (KeyChainException e)
        {
            AppLogger.logWarning(e.getLocalizedMessage());
            // keep going
            AppLogger.logFineThrowable(e);
        }
        catch (InterruptedException e)
        {
            AppLogger.logWarning(e.getLocalizedMessage());
            AppLogger.logFineThrowable(e);
        }
        AppLogger.logExitValue("Returning null");
        return null;
    }

    /** Checks whether the stored certificate alias has a certificate chain, off the UI thread if called from it. */
    @Override
    protected void checkAvailability(final KeyCheckCallback callback, final Context context)
    {
        // KeyChain lookups block, so when called on the UI thread the check runs on another thread
        // and the result is posted back to the UI thread
        Handler handler = null;
        if (Looper.getMainLooper().getThread() == Thread.currentThread())
        {
            handler = new Handler();
        }
        final Handler callbackHandler = handler;

        Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                String certificateAlias = PreferenceManager.getDefaultSharedPreferences(context).getString(
                    "CERT_ALIAS", null);
                if (TextUtils.isEmpty(certificateAlias))
                {
                    reportResult(true);
                    return;
                }

                X509Certificate[] check = null;
                boolean established = false;
                try
                {
                    // Using getCertificateChain as the check method since it does not result in a prompt for trust
                    // of requesting application
                    check = KeyChain.getCertificateChain(context, certificateAlias);
                    established = (check != null); // a certificate chain was found for the alias
                }
                catch (KeyChainException e)
                {
                    AppLogger.logFineThrowable(e);
                }
                catch (InterruptedException e)
                {
                    AppLogger.logFineThrowable(e);
                }
                finally
                {
                    //If we're bound to a sslcontext, we need to check if it requires client auth before we decide what to
                    //report
                    boolean requiredClientAuth = false;
                    if(sslContext != null)
                    {
                        SSLParameters sslParams = sslContext.getSupportedSSLParameters();
                        if(sslParams != null)
                        {
                            requiredClientAuth = sslParams.getNeedClientAuth();
                        }
                    }
                                        
                    if(established)
                    {
                        reportResult(true);
                    }
                    else if(requiredClientAuth && !established)
                    {
                        reportResult(false);
                    }
                    else
                    {
                        reportResult(true);
                    }
                }
            }

            /**
             * Local helper notifies the callback of completion
             * @param result Result of the check
             */
            private void reportResult(final boolean result)
            {
                Runnable resultRunnable = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        callback.onResult(result);
                    }
                };
                if (callbackHandler != null)
                {
                    callbackHandler.post(resultRunnable);
                }
                else
                {
                    resultRunnable.run();
                }
            }
        };
        // if already on non-UI thread, just run, otherwise switch threads
        if (handler != null)
        {
            TaskExecutor.execute(runnable);
        }
        else
        {
            runnable.run();
        }
    }
}
