package com.pelrara.android.common.auth;

import java.net.Socket;
import java.security.Principal;

/**
 * This interface allows you to select which client certificate to present from the SSL handshake.
 *
 */
public interface ClientAliasChooser {

    /**
     * Chooses the alias of the client certificate.
     * @see javax.net.ssl.X509KeyManager#chooseClientAlias
     *
     * @param keyType
     * @param issuers
     * @param socket
     * @return the alias of the certificate you want to select
     */
    String chooseAlias(String[] keyType, Principal[] issuers, Socket socket);

}
