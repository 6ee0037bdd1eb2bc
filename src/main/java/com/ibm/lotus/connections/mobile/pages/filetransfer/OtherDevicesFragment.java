/*
 * Lists the other devices that hold synced files, building them from transfer rows. The loader
 * queries the transfer provider with connectors included and the managed-device filter.
 * onCursorLoaded reads each row's deviceIds JSON object and counts rows per device id other than
 * this device's. It fills a DeviceAdapter with one DeviceItem per device, then adds a My Drive
 * item with no id when desktop file sync is enabled. Clicking a device opens
 * FileSyncOtherDeviceActivity with its id and label, while the null-id item opens MyDrive.
 */
package com.ibm.lotus.connections.mobile.pages.filetransfer;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.filetransfer.model.FileTransfer;
import com.ibm.lotus.connections.mobile.pages.BaseListFragment;
import com.ibm.lotus.connections.mobile.pages.files.MyDrive;
import com.ibm.lotus.connections.mobile.providers.FileTransferProvider;
import com.ibm.lotus.connections.mobile.support.settings.AppSettings;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.ExtendedListView;
import com.pelrara.android.common.model.StorableModelObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherDevicesFragment
		extends
		BaseListFragment
{
	private static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, 5724-S68, Copyright Examplesoft Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft Corp.";

	static final String TAG = OtherDevicesFragment.class.getSimpleName();

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data)
	{
		onCursorLoaded(loader, data);
	}

	@Override
	public Uri getPageUri()
	{
		// Adds includeConnectors=true to the transfer URI.
		return FileTransferProvider.TRANSFER_URI.buildUpon().appendQueryParameter("includeConnectors", "true").build();
	}

	@Override
	protected StorableModelObject createModel()
	{
		return new FileTransfer();
	}

	@Override
	protected String getEmptyMessage()
	{
		return ServerConfig.getStringFromResources(getResources(), R.string.filesync_device_list_empty);
	}

	@Override
	protected void createAdapter()
	{
		adapter = new DeviceAdapter(getActivity(), new ArrayList<DeviceItem>());
		listView.setSelectionFromTop(R.drawable.empty_sync, R.string.update_all_quiet, R.string.other_device_sync_content_empty);
	}

	@Override
	public int getContainerId()
	{
		return R.id.filesync_device_list_container;
	}

	@Override
	public void onItemClick(ExtendedListView view, View selectedView, int position, long selectedId)
	{
		DeviceItem device = (DeviceItem) view.getItemAtPosition(position);
		if (device != null)
		{
			Intent intent;
			// A null id marks the My Drive item appended in onCursorLoaded.
			if (device.getDeviceId() == null)
			{
				intent = new Intent(getActivity(), MyDrive.class);
			}
			else
			{
				intent = new Intent(getActivity(), FileSyncOtherDeviceActivity.class);
				intent.putExtra("deviceIdKey", device.getDeviceId());
				intent.putExtra("deviceLabelKey", device.getLabel());
			}
			startActivity(intent);
		}
	}

	@Override
	public void onCursorLoaded(Loader<Cursor> loader, Cursor data)
	{
		Log.i(TAG, "Loaded data with: " + (data == null ? 0 : data.getCount()) + " records for loader: "
				+ loader.getId());
		hideStatusView();
		if (adapter != null)
		{
			DeviceAdapter devices = (DeviceAdapter) adapter;
			// Change notifications are paused while the list is rebuilt. The final
			// notifyDataSetChanged redraws once and turns them back on.
			devices.setNotifyOnChange(false);
			devices.clear();
			// Keyed by device id, so the same device named in several rows merges into one item.
			Map<String, DeviceItem> deviceMap = new HashMap<String, DeviceItem>();
			if (data != null && data.moveToFirst())
			{
				do
				{
					FileTransfer transfer = new FileTransfer();
					transfer.read(data);
					try
					{
						// deviceIds holds a JSON object mapping device id to label. If this device
						// is C, rows {"A":"Phone","B":""} and {"A":"Phone","C":"x"} give A
						// labelled Phone with count 2 and B labelled B with count 1.
						JSONObject array = new JSONObject(transfer.getDeviceIds());
						JSONArray keys = array.names();
						// names() returns null for an empty object; the loop condition then skips
						// the row.
						for (int index = 0; keys != null && index < keys.length(); index++)
						{
							String key = (String) keys.get(index);
							// Skip this device, count files per other device
							if (!TextUtils.equals(key, AppSettings.getInstance().getDeviceId()))
							{
								String value = (String) array.get(key);
								// A known device only has its count raised; the label from the
								// first row that named it is kept.
								DeviceItem item = deviceMap.get(key);
								if (item != null)
								{
									item.setCount(item.getCount() + 1);
								}
								else
								{
									// An empty label falls back to the device id.
									value = TextUtils.isEmpty(value) ? key : value;
									item = new DeviceItem(key, value);
									item.setCount(1);
									deviceMap.put(key, item);
								}
							}
						}
					}
					catch (JSONException e)
					{

					}
				}
				while (data.moveToNext());
			}
			// HashMap order is unspecified, so the devices appear in no fixed order.
			for (DeviceItem item : deviceMap.values())
			{
				devices.add(item);
			}
			// The My Drive entry is added last and shows no count.
			if (ServerConfig.getCurrentInstance().isDesktopFileSyncEnabled())
			{
				devices.add(new DeviceItem(null, getString(R.string.filesync_my_drive)));
			}
			devices.notifyDataSetChanged();
		}
		sendMetrics();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader)
	{
		Log.i(TAG, "Loader reset");
		// Drops the items built from the cursor that the loader is releasing.
		if (adapter != null)
		{
			((DeviceAdapter) adapter).clear();
		}
	}

	@Override
	protected String getSelection()
	{
		return FileTransferProvider.getManagedDeviceFilter();
	}

	@Override
	protected String getSortOrder()
	{
		// null leaves row order to the provider; the device order comes from the map anyway.
		return null;
	}

	/**
	 * Left empty because DeviceAdapter builds its own row views.
	 */
	@Override
	public void bindItem(StorableModelObject model, View view)
	{

	}

	@Override
	protected boolean shouldShowOptionsMenu()
	{
		return true;
	}

	@Override
	protected boolean isSelectionEnabled()
	{
		return false;
	}

	@Override
	public boolean supportsFavorites()
	{
		return true;
	}

	@Override
	protected String getPageTitle()
	{
		return getString(R.string.filesync_other_devices);
	}

	@Override
	protected String getIconName()
	{
		return getResources().getResourceEntryName(R.drawable.chickselector_sync);
	}

	private class DeviceAdapter
			extends
			ArrayAdapter<DeviceItem>
	{

		private DeviceAdapter(Context context, List<DeviceItem> objects)
		{
			super(context, 0, objects);
		}

		@Override
		public View getView(int position, View v, ViewGroup parent)
		{
			Context context = getContext();
			// Reuses a recycled view when one is given; otherwise inflates list_item_device
			// without a parent.
			if (v == null)
			{
				LayoutInflater inflater = LayoutInflater.from(context);
				v = inflater.inflate(R.layout.list_item_device, null);
			}
			DeviceItem item = getItem(position);
			// Devices with an id get the mobile icon unless their label is desktop, in any case.
			// The My Drive item and a device labelled Desktop get the desktop icon.
			String label = item.getLabel();
			((ImageView) v.findViewById(R.id.itemIcon)).setImageResource((item.getDeviceId() != null && !"desktop"
					.equalsIgnoreCase(label)) ? R.drawable.device_mobile : R.drawable.device_desktop);
			((TextView) v.findViewById(R.id.itemTitle)).setText(label);
			TextView content = (TextView) v.findViewById(R.id.itemContent);
			// The My Drive item shows no count. Other devices show the files plural string, so a
			// count of 2 is formatted into the locale's plural form.
			if (item.getDeviceId() == null)
			{
				content.setText(null);
			}
			else
			{
				String text = v.getResources().getQuantityString(R.plurals.files, item.getCount(), item.getCount());
				content.setText(text);
			}
			return v;
		}

	}

	/**
	 * One row of the device list: the device id (null for My Drive), the display label, and how
	 * many transfer rows name that device.
	 */
	private class DeviceItem
	{
		private String deviceId;
		private String label;
		/**
		 * Starts at 0; onCursorLoaded sets it to 1 on creation and adds 1 for each later row
		 * naming the device.
		 */
		private int count = 0;

		public DeviceItem(String id, String label)
		{
			super();
			this.deviceId = id;
			this.label = label;
		}

		/**
		 * @return the device id
		 */
		public String getDeviceId()
		{
			return deviceId;
		}

		/**
		 * @return the device label
		 */
		public String getLabel()
		{
			return label;
		}

		/**
		 * @return the count
		 */
		public int getCount()
		{
			return count;
		}

		/**
		 * @param count
		 *            the count to set
		 */
		public void setCount(int count)
		{
			this.count = count;
		}

	}
}
