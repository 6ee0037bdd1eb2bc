/*
 * Records which SharePoint root share configurations succeeded or failed, as two string lists and
 * two string maps. writeToString emits them in a fixed order through helpers that write a count
 * and then the strings. readFromString reads them back in the same order when facadeVersion is 510
 * or more, through a stream that accepts only String objects. As a Serializable,
 * MaaS360DocsUploadInfo also embeds it whole; in that case default serialization writes the fields
 * instead of these helpers.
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
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MaaS360DocsRootShareConfig implements IMaaS360Parcelable,
		Serializable {

	private static final long serialVersionUID = -1814777935935440728L;

	private static final String LOG_TAG = MaaS360DocsRootShareConfig.class
			.getSimpleName();

	/**
	 * List of SharePoint sites for which root share configuration was created.
	 */
	private List<String> mConfiguredSPSites;

	/**
	 * List of SharePoint sites for which root share configuration could not be
	 * created.
	 */
	private List<String> mFailedSPSites;

	/**
	 * Mapping of SharePoint site name and corresponding configured root share.
	 */
	private Map<String, String> mConfiguredRootShares;

	/**
	 * Mapping of SharePoint site name and corresponding error, for root shares
	 * that could not be configured.
	 */
	private Map<String, String> mFailedRootShares;

	@Override
	public byte[] writeToString() {
		byte[] data = null;

		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			// The order here (two lists, then two maps) must match readFromString exactly, because
			// nothing in the stream labels the sections.
			writeStringList(mConfiguredSPSites, oos);
			writeStringList(mFailedSPSites, oos);
			writeStringMap(mConfiguredRootShares, oos);
			writeStringMap(mFailedRootShares, oos);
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
		// Below version 510 nothing is read, and all four fields stay null.
		ObjectInputStream ois = newObjectInputStream(bis);
		if (facadeVersion >= 510) {
			mConfiguredSPSites = readStringList(ois);
			mFailedSPSites = readStringList(ois);
			mConfiguredRootShares = readStringMap(ois);
			mFailedRootShares = readStringMap(ois);
		}
	}

	private static ObjectInputStream newObjectInputStream(
			ByteArrayInputStream bis) throws IOException {
		return new ObjectInputStream(bis) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc)
					throws IOException, ClassNotFoundException {
				if (!String.class.getName().equals(desc.getName())) {
					throw new InvalidClassException(desc.getName(),
							"Unsupported class");
				}
				return super.resolveClass(desc);
			}
		};
	}

	/**
	 * Always returns a fresh HashMap, empty when the count is 0; a repeated key keeps the last
	 * value read.
	 */
	private Map<String, String> readStringMap(ObjectInputStream ois)
			throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		int size = ois.readInt();
		String key, value;
		for (int i = 0; i < size; i++) {
			key = (String) ois.readObject();
			value = (String) ois.readObject();
			map.put(key, value);
		}
		return map;
	}

	private void writeStringMap(Map<String, String> mapData,
			ObjectOutputStream oos) throws Exception {
		// A null map is written as count 0, so it comes back as an empty map rather than null.
		if (mapData == null) {
			oos.writeInt(0);
			return;
		}
		oos.writeInt(mapData.size());
		// Each entry is written as key then value, which readStringMap reads back in pairs.
		for (Map.Entry<String, String> entry : mapData.entrySet()) {
			oos.writeObject(entry.getKey());
			oos.writeObject(entry.getValue());
		}
	}

	/**
	 * Returns a new ArrayList, empty for a count of 0; a null element written by writeStringList
	 * reads back as null.
	 */
	private List<String> readStringList(ObjectInputStream ois) throws Exception {
		List<String> list = new ArrayList<String>();
		int size = ois.readInt();
		for (int i = 0; i < size; i++) {
			String s = (String) ois.readObject();
			list.add(s);
		}
		return list;
	}

	private void writeStringList(List<String> listData, ObjectOutputStream oos)
			throws Exception {
		// As with maps, a null list becomes count 0 and reads back as an empty list.
		if (listData == null) {
			oos.writeInt(0);
		} else {
			oos.writeInt(listData.size());
			for (String s : listData) {
				oos.writeObject(s);
			}
		}
	}

}
