/*
 * Base list page for file transfer rows from the transfer provider, sorted by title, with a
 * display options header above the list. Rows are shown by a FileTransferAdapter; createModel and
 * bindItem throw instead. A click opens a transfer only when canOpen allows it, and onItemSelected
 * then asks the adapter to open it. Subclasses narrow the query or override onItemSelected and
 * canOpen.
 */
package com.ibm.lotus.connections.mobile.pages.filetransfer;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.filetransfer.model.FileTransfer;
import com.ibm.lotus.connections.mobile.pages.BaseListFragment;
import com.ibm.lotus.connections.mobile.pages.DisplayOptionsControl;
import com.ibm.lotus.connections.mobile.providers.FileTransferProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.ExtendedListView;
import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.model.StorableModelObject;

public abstract class FileTransferListFragment
		extends
		BaseListFragment
{
	private static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, 5724-S68, Copyright Examplesoft Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft Corp.";

	@Override
	protected int getLayoutResource()
	{
		return R.layout.recycler_fragment;
	}

	@Override
	protected boolean shouldShowOptionsMenu()
	{
		return true;
	}

	@Override
	public Uri getPageUri()
	{
		return FileTransferProvider.TRANSFER_URI;
	}

	@Override
	protected String getSortOrder()
	{
		return "TITLE ASC";
	}

	@Override
	protected final StorableModelObject createModel()
	{
		// Final and throwing, because this fragment never builds rows as StorableModelObject
		// instances.
		throw new UnsupportedOperationException();
	}

	@Override
	public final void bindItem(StorableModelObject model, View view)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void onItemClick(ExtendedListView view, View v, int position, long id)
	{
		FileTransfer transfer = (FileTransfer) view.getItemAtPosition(position);
		// A null item is ignored, as is any transfer that canOpen rejects.
		if (transfer != null && canOpen(transfer))
		{
			onItemSelected(transfer);
		}
	}

	@Override
	protected final boolean isSelectionEnabled()
	{
		return false;
	}

	@Override
	public final boolean supportsFavorites()
	{
		return true;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Notifying the page URI on resume makes loaders watching it re-query, so transfers that
		// changed while the page was hidden appear.
		getActivity().getContentResolver().notifyChange(getPageUri(), null);
	}

	@Override
	protected void setupView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The header view comes from the DisplayOptionsControl, which is also kept as
		// refreshListener.
		refreshListener = new DisplayOptionsControl(this, false, true, false);
		View v = refreshListener.createView(getActivity(), null);
		listView.addHeaderView(v);
	}

	@Override
	public String getDisplayKey()
	{
		return "filesync";
	}

	@Override
	protected void createAdapter()
	{
		// updateTransfer casts adapter to FileTransferAdapter, so a subclass overriding this
		// method must still call super, as DownloadHistoryFragment does.
		adapter = new FileTransferAdapter(this, listView);
		listView.setSelectionFromTop(R.drawable.empty_sync, R.string.device_stay_sync_empty, R.string.device_add_sync_content_empty);
	}

	protected boolean checkNetworkConnection()
	{
		// When offline it shows a message and returns false; callers go on only when it returns
		// true.
		if (!LotusUtils.isNetworkConnected(getContext()))
		{
			showMessage(getString(R.string.connect_to_network));
			return false;
		}

		return true;
	}

	/**
	 * Container type 3 with only the communities service available gives true; type 4 or 5 gives
	 * false whatever services exist.
	 */
	protected boolean canOpen(FileTransfer transfer)
	{
		// Container types 4 and 5 are not opened; the files or communities service is required
		return 5 != transfer.getContainerTypeAsInt() && 4 != transfer.getContainerTypeAsInt()
				&& (ServerConfig.getCurrentInstance().hasService("files") || ServerConfig.getCurrentInstance()
						.hasService("communities"));
	}

	protected void onItemSelected(FileTransfer transfer)
	{
		// false marks this as a plain open rather than a favorite action.
		updateTransfer(transfer, false);
	}

	protected final void updateTransfer(FileTransfer model, boolean isFavoriteAction)
	{
		((FileTransferAdapter) adapter).openTransfer(model, isFavoriteAction);
	}
}
