/*
 * Serializes a user's DN, group list, username and custom attribute map to bytes with Java object
 * streams and reads them back. writeToString always writes every section, while readFromString
 * reads only the sections the given version carries, so the two must keep the same field order.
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MaaS360UserInfo implements IMaaS360Parcelable{
	
	private static final String loggerName = MaaS360UserInfo.class.getSimpleName();
	
	private String mUserDN;
	
	private List<String> mUserGroups;
	
	private String mUsername;
	
	/**
	 * Starts empty and is replaced with a fresh map on every readFromString call, even when the
	 * version is too old to carry attributes.
	 */
	private Map<String, MaaS360UserCustomAttribute> mUserCustomAttributeMap = new HashMap<String, MaaS360UserCustomAttribute>();

	public Map<String, MaaS360UserCustomAttribute> getUserCustomAttributeMap() {
		return mUserCustomAttributeMap;
	}
	
	@Override
	public byte[] writeToString() {
		// Stays null if writing fails; the exception is logged, not rethrown.
		byte[] data = null;
		ByteArrayOutputStream baos;
		try {
			baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(this.mUserDN);
			// A null group list is written as count 0, so after a round trip it reads back as an
			// empty list, not null.
			if(mUserGroups != null) {
				oos.writeInt(mUserGroups.size());
				for(String user: mUserGroups) {
					oos.writeObject(user);
				}
			} else {
				oos.writeInt(0);
			}
			oos.writeObject(this.mUsername);
			if(mUserCustomAttributeMap != null) {
				oos.writeInt(mUserCustomAttributeMap.size());
				for(String key: mUserCustomAttributeMap.keySet()) {
					oos.writeObject(key);
					oos.writeObject(mUserCustomAttributeMap.get(key));
				}
			} else {
				oos.writeInt(0);
			}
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
				// Any other class descriptor aborts the read with InvalidClassException before an
				// instance of that class is created.
				if (!String.class.getName().equals(desc.getName())
						&& !MaaS360UserCustomAttribute.class.getName().equals(desc.getName())) {
					throw new InvalidClassException(desc.getName(), "Unexpected class");
				}
				return super.resolveClass(desc);
			}
		};
		// Versions below 500 leave mUserDN, mUserGroups and mUsername as they were. Example:
		// version 500 reads the DN and groups but stops before the username, leaving the remaining
		// bytes unread.
		if(version >= 500) {
			mUserDN = (String) ois.readObject();
			int size = ois.readInt();
			mUserGroups = new ArrayList<String>();
			String user = null;
			for(int i=0;i<size;i++) {
				user = (String) ois.readObject();
				mUserGroups.add(user);
			}
		}
		mUserCustomAttributeMap = new HashMap<String, MaaS360UserCustomAttribute>();
		if(version >= 525) {
			mUsername = (String) ois.readObject();
			int size = ois.readInt();
			if(size > 0) {
				String key = null;
				MaaS360UserCustomAttribute value = null;
				for(int i=0;i<size;i++) {
					key = (String) ois.readObject();
					value = (MaaS360UserCustomAttribute) ois.readObject();
					mUserCustomAttributeMap.put(key, value);
				}
			}
		}
		
	}
	
}
