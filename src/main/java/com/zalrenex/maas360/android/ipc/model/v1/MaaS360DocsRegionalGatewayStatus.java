/*
 * Single regional-gateway flag carried as a one-boolean Java serialization byte stream.
 * readFromString reads it only when facadeVersion is 515 or more; otherwise it stays false.
 */
package com.zalrenex.maas360.android.ipc.model.v1;

import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;
import com.zalrenex.maas360.logging.AppLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class MaaS360DocsRegionalGatewayStatus implements IMaaS360Parcelable {

	private static final String LOG_TAG = MaaS360DocsRegionalGatewayStatus.class
			.getSimpleName();

	private boolean mRegionalGatewayEnabled;

	@Override
	public byte[] writeToString() {
		byte[] data = null;

		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeBoolean(mRegionalGatewayEnabled);
			oos.flush();
			data = bos.toByteArray();
		} catch (Exception e) {
			// The failure is logged and writeToString returns null.
			AppLogger.error(LOG_TAG, e);
		}
		return data;
	}

	@Override
	public void readFromString(byte[] data, int facadeVersion) throws Exception {
		ByteArrayInputStream bis = new ByteArrayInputStream(data);
		// The stream header is consumed here even when the version check skips the read, so data
		// must be a valid stream.
		ObjectInputStream ois = new ObjectInputStream(bis);
		if (facadeVersion >= 515) {
			mRegionalGatewayEnabled = ois.readBoolean();
		}
	}

}
