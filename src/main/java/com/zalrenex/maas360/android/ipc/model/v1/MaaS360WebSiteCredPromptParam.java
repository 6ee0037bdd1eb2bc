/*
 * Carries the parameters of a website credential prompt (gateway id, error code, server host, auth
 * type, realm) through a byte array using Java object streams, writing the int error code first
 * and then the four strings in a fixed order that readFromString mirrors.
 */
package com.zalrenex.maas360.android.ipc.model.v1;

import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;
import com.zalrenex.maas360.logging.AppLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

public class MaaS360WebSiteCredPromptParam implements IMaaS360Parcelable{

	private static final String loggerName = MaaS360WebSiteCredPromptParam.class.getSimpleName();
	private String mGatewayIdentifier;
	private int mErrorCode;
	private String mServerHost;
	private String mAuthType;
	private String mRealm;
	
	public MaaS360WebSiteCredPromptParam() {
		super();
	}
	
	/**
	 * Stores the values as given; null strings are written and read back as null.
	 */
	public MaaS360WebSiteCredPromptParam(String gatewayIdentifier, int errorCode, String serverHost, String authType, String realm) {
		this.mGatewayIdentifier = gatewayIdentifier;
		this.mErrorCode = errorCode;
		this.mServerHost = serverHost;
		this.mAuthType = authType;
		this.mRealm = realm;
	}

	@Override
	public byte[] writeToString() {
		// Returns null, after logging, if writing fails.
		byte[] data = null;
		ByteArrayOutputStream baos;
		try {
			baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeInt(mErrorCode);
			oos.writeObject(mGatewayIdentifier);
			oos.writeObject(mServerHost);
			oos.writeObject(mAuthType);
			oos.writeObject(mRealm);
			oos.flush();
			data = baos.toByteArray();
		} catch (Exception e) {
			AppLogger.error(loggerName, e);
		}
		return data;
	}

	@Override
	public void readFromString(byte[] stringToRead, int version) throws Exception {
		ByteArrayInputStream bais = new ByteArrayInputStream(stringToRead);
		ObjectInputStream ois = new ObjectInputStream(bais) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				// Only String descriptors pass; any other class aborts the read with
				// InvalidClassException.
				if (!String.class.getName().equals(desc.getName())) {
					throw new InvalidClassException(desc.getName(), "Unexpected class");
				}
				return super.resolveClass(desc);
			}
		};
		// For versions below 575 nothing is read and all five fields keep their current values,
		// for example the defaults (null strings, error code 0) of an object built with the
		// no-argument constructor.
		if(version >= 575) {
			mErrorCode = ois.readInt();
			mGatewayIdentifier = (String) ois.readObject();
			mServerHost = (String) ois.readObject();
			mAuthType = (String) ois.readObject();
			mRealm = (String) ois.readObject();
		}
	}

}
