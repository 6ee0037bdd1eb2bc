package com.pelrara.android.common.ntlm;

import java.io.IOException;

import org.apache.http.impl.auth.NTLMEngine;
import org.apache.http.impl.auth.NTLMEngineException;

import com.pelrara.android.common.Base64Decoder;
import com.pelrara.android.common.Base64Encoder;
import com.pelrara.android.common.logging.AppLogger;

/**
 * the implementation of the NTLM engine. This generates the Transaction Type 
 * Messages for NTLM authentication
 */
public class NtlmEngineImpl implements NTLMEngine {

    /**
     * Creates a String containing a Type1 message
     * 
     * @param domain	the domain (not used)
     * @param workstation the workstation (not used)
     * @return	String containing the encoded Type1 message
     * @throws NTLMEngineException
     */
    @Override
	public String generateType1Msg(String domain, String workstation) throws NTLMEngineException 
    {
    	// Domain and workstation are ignored; the message carries only the signature, the type and
    	// the flags.
    	Type1Message message = new Type1Message();
    	return new String(Base64Encoder.encode(message.encode()));
    }
    
    /**
     * The Type3 message needs the following information to be generated
     * 
     * @param user	the user to be used for the message
     * @param password	the user password to be used for the message
     * @param domain	the domain to be used for the message
     * @param host the host to be used for the message
     * @param type2msg	the type 2 message to be used for generation
     * @throws NTLMEngineException
     * @return	the generated Type3 message
     */
    @Override
	public String generateType3Msg(String user, String password, String domain, String host, String type2msg)
	throws NTLMEngineException {
    	String ntlmString = null;
    	try {
	    	// type2msg is the Base64 challenge from the server; a null value fails here with a
	    	// NullPointerException, not an IOException.
	    	Type2Message type2 = new Type2Message(Base64Decoder.decode(type2msg.getBytes()));
	    	Type3Message type3 = new Type3Message(type2, user,password,domain,host);
	    	ntlmString = new String(Base64Encoder.encode(type3.buildMessage()));
    	} catch (IOException ex) {
    		AppLogger.logSevere(ex.getLocalizedMessage());
    		throw new NTLMEngineException(ex.getMessage(), ex);
    	}
    	return ntlmString;
	}
}
