/*
 * Ten booleans saying which document sources are available in the UI, carried as a Java
 * serialization byte stream. writeToString writes all ten in a fixed order. readFromString reads
 * the first six when facadeVersion is 510 or more and the last four only from 515. The class is
 * also Serializable, and MaaS360DocsUploadInfo embeds it whole in its own object stream using
 * default serialization.
 */
package com.zalrenex.maas360.android.ipc.model.v1;

import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;
import com.zalrenex.maas360.logging.AppLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class MaaS360DocsEnabledServices implements IMaaS360Parcelable, Serializable {

	/**
	 * Fixes the class identity that default serialization checks when an embedded copy is read
	 * back.
	 */
	private static final long serialVersionUID = -6419647349519785009L;

	private static final String LOG_TAG = MaaS360DocsEnabledServices.class
			.getSimpleName();

	private boolean mCorpDocsAvailableForUI;
	private boolean mPublicCloudDocsAvailableForUI;
	private boolean mSharepointDocsAvailableForUI;
	private boolean mWFSDocsAvailableForUI;
	private boolean mCMISDocsAvailableForUI;
	private boolean mIBMConnDocsAvailableForUI;

	private boolean mMegWfsDocsAvailableForUI;
	private boolean mMegIspDocsAvailableForUI;
	private boolean mMegCmisDocsAvailableForUI;
	private boolean mMegIbmConnDocsAvailableForUI;

	@Override
	public byte[] writeToString() {
		byte[] data = null;

		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeBoolean(mCorpDocsAvailableForUI);
			oos.writeBoolean(mPublicCloudDocsAvailableForUI);
			oos.writeBoolean(mSharepointDocsAvailableForUI);
			oos.writeBoolean(mWFSDocsAvailableForUI);
			oos.writeBoolean(mCMISDocsAvailableForUI);
			oos.writeBoolean(mIBMConnDocsAvailableForUI);
			// The four Meg flags follow the six base flags, so readers below 515 stop before them.
			oos.writeBoolean(mMegWfsDocsAvailableForUI);
			oos.writeBoolean(mMegIspDocsAvailableForUI);
			oos.writeBoolean(mMegCmisDocsAvailableForUI);
			oos.writeBoolean(mMegIbmConnDocsAvailableForUI);
			oos.flush();
			data = bos.toByteArray();
		} catch (Exception e) {
			// The error is logged and swallowed; the caller gets null.
			AppLogger.error(LOG_TAG, e);
		}
		return data;
	}

	@Override
	public void readFromString(byte[] data, int facadeVersion) throws Exception {
		ByteArrayInputStream bis = new ByteArrayInputStream(data);
		// Only primitive booleans are read from this stream, so no class resolution takes place.
		ObjectInputStream ois = new ObjectInputStream(bis);
		if (facadeVersion >= 510) {
			mCorpDocsAvailableForUI = ois.readBoolean();
			mPublicCloudDocsAvailableForUI = ois.readBoolean();
			mSharepointDocsAvailableForUI = ois.readBoolean();
			mWFSDocsAvailableForUI = ois.readBoolean();
			mCMISDocsAvailableForUI = ois.readBoolean();
			mIBMConnDocsAvailableForUI = ois.readBoolean();
		}
		// Example: facadeVersion 510 reads six flags and leaves the four Meg flags false.
		if (facadeVersion >= 515) {
			mMegWfsDocsAvailableForUI = ois.readBoolean();
			mMegIspDocsAvailableForUI = ois.readBoolean();
			mMegCmisDocsAvailableForUI = ois.readBoolean();
			mMegIbmConnDocsAvailableForUI = ois.readBoolean();
		}
	}

}
