/*
 * List page of download history drawn from the file transfer provider. It narrows the inherited
 * query to local, non-transient rows whose OPERATION is 1, and hides the loading indicator when
 * the cursor arrives. Server refresh requests are ignored, so the list changes only when the
 * loader re-queries.
 */
package com.ibm.lotus.connections.mobile.pages.filetransfer;

import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.Loader;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.views.ExtendedListView;

public class DownloadHistoryFragment
		extends
		FileTransferListFragment
{

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data)
	{
		onCursorLoaded(loader, data);
	}

	@Override
	public int getContainerId()
	{
		return R.id.downloadHistory;
	}

	@Override
	protected int getTitleResId()
	{
		return R.string.download_history;
	}

	@Override
	protected void createAdapter()
	{
		super.createAdapter();
		listView.setSelectionFromTop(R.drawable.empty_download, R.string.update_all_quiet, R.string.view_downloads_empty);
	}

	@Override
	protected String getSelection()
	{
		// Rows need ISLOCAL set, ISTRANSIENT unset and OPERATION equal to '1'; the values are
		// inline, so getSelectionArgs returns null.
		return "ISLOCAL IS NOT NULL AND ISTRANSIENT IS NULL AND OPERATION= '1'";
	}

	@Override
	protected String[] getSelectionArgs()
	{
		return null;
	}

	@Override
	public void requestRefreshWithSort(Uri uri, int delay, boolean swr, int sort)
	{
		// Do nothing
	}

	@Override
	public long getFirstItemId(ExtendedListView listview, Object data)
	{
		// Restarting the loader forces a fresh query of the transfer rows; the returned id is
		// always 0.
		getLoaderManager().restartLoader(getLoaderId(), null, this);
		return 0;
	}

	@Override
	public void onCursorLoaded(Loader<Cursor> loader, Cursor data)
	{
		hideLoading();
		super.onCursorLoaded(loader, data);
	}

	@Override
	protected String getPageTitle()
	{
		return getString(R.string.downloads);
	}

	@Override
	protected String getIconName()
	{
		return getResources().getResourceEntryName(R.drawable.chickselector_downloads);
	}
}
