/*
 * Bundles a usage XML string, the enabled-services flags, the root share configuration and a
 * force-upload flag into one Java serialization stream. The two nested objects go in through
 * writeObject, so their default Serializable form is used, not their writeToString layouts. On
 * read, class resolution is limited to STREAM_CLASSES: the two nested types plus String, ArrayList
 * and HashMap.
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class MaaS360DocsUploadInfo implements IMaaS360Parcelable {

	private static final String LOG_TAG = MaaS360DocsUploadInfo.class
			.getSimpleName();

	/**
	 * Any class descriptor not named here makes the read fail with InvalidClassException. For
	 * example, a root share config holding a LinkedList would be rejected, so a new nested type or
	 * collection class needs its name added here.
	 */
	private static final Set<String> STREAM_CLASSES = new HashSet<String>(
			Arrays.asList(String.class.getName(),
					MaaS360DocsEnabledServices.class.getName(),
					MaaS360DocsRootShareConfig.class.getName(),
					ArrayList.class.getName(), HashMap.class.getName()));

	private String mDocumentUsageXML;
	private MaaS360DocsEnabledServices mEnabledServices;
	private MaaS360DocsRootShareConfig mRootShareConfig;
	private boolean mShouldDoForceUpload;

	@Override
	public byte[] writeToString() {
		byte[] data = null;

		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			// The objects go in before the boolean, and readFromString casts them back in this
			// same order.
			oos.writeObject(mDocumentUsageXML);
			oos.writeObject(mEnabledServices);
			oos.writeObject(mRootShareConfig);
			oos.writeBoolean(mShouldDoForceUpload);
			oos.flush();
			data = bos.toByteArray();
		} catch (Exception e) {
			AppLogger.error(LOG_TAG, e);
		}
		return data;
	}

	@Override
	public void readFromString(byte[] data, int facadeVersion) throws Exception {
		ByteArrayInputStream bis = new ByteArrayInputStream(data);
		// Below version 510 only the header is read, and every field keeps its default.
		ObjectInputStream ois = newObjectInputStream(bis);
		if (facadeVersion >= 510) {
			mDocumentUsageXML = (String) ois.readObject();
			// A null nested object reads back as null. The cast fails only if this position holds
			// a different allowed type.
			mEnabledServices = (MaaS360DocsEnabledServices) ois.readObject();
			mRootShareConfig = (MaaS360DocsRootShareConfig) ois.readObject();
			mShouldDoForceUpload = ois.readBoolean();
		}
	}

	private static ObjectInputStream newObjectInputStream(
			ByteArrayInputStream bis) throws IOException {
		return new ObjectInputStream(bis) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc)
					throws IOException, ClassNotFoundException {
				if (!STREAM_CLASSES.contains(desc.getName())) {
					throw new InvalidClassException(desc.getName(),
							"Unsupported class");
				}
				return super.resolveClass(desc);
			}
		};
	}

}
