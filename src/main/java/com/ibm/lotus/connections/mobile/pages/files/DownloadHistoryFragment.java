/*
 * Lists the download records of one file, one row per recorded download, through the base list
 * fragment's cursor handling. getPageUri selects the rows for the inherited container and entry
 * ids, and getSortOrder orders them by version. createModel supplies the FileDownload each row is
 * read into, and bindItem fills a person-style row with the name, version, relative time and that
 * person's photo. Tapping a row opens the matching profile, but only when the current server
 * offers the profiles service.
 */
package com.ibm.lotus.connections.mobile.pages.files;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.files.model.FileDownload;
import com.ibm.lotus.connections.mobile.pages.BaseListFragment;
import com.ibm.lotus.connections.mobile.pages.profiles.ProfileHelper;
import com.ibm.lotus.connections.mobile.providers.FilesProvider;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.ExtendedListView;
import com.pelrara.android.common.model.StorableModelObject;

public class DownloadHistoryFragment extends BaseListFragment
{
	private static final String COPYRIGHT = "Licensed Materials - Property of Sample Vendor, 5724-S68, Copyright Sample Vendor 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.";

	public static DownloadHistoryFragment newInstance(Bundle args)
	{
		DownloadHistoryFragment fragment = new DownloadHistoryFragment();
		fragment.setArguments(args);
		return fragment;
	}

	public int getTitleResId()
	{
		return R.string.download_history;
	}

	public int getContainerId()
	{
		return R.id.files_file_downloads_container;
	}

	protected int getItemLayout()
	{
		return R.layout.list_item_person;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View retVal = super.onCreateView(inflater, container, savedInstanceState);
		// A transparent selector removes the pressed highlight, since a tap may do nothing visible
		// when the server has no profiles service.
		listView.setSelector(android.R.color.transparent);
		return retVal;
	}

	@Override
	public void onItemClick(ExtendedListView parent, View view, int position,
			long id)
	{
		// Without the profiles service the tap is ignored entirely.
		if (ServerConfig.getCurrentInstance().hasService("profiles"))
		{
			Cursor data = (Cursor) parent.getItemAtPosition(position);
			if (data != null)
			{
				// The cursor row is read into a fresh model to get its id. bindItem loads the
				// row's photo by the same id, so that id serves as the person's key in both
				// places.
				FileDownload downloader = new FileDownload();
				downloader.read(data);
				ProfileHelper.openProfile(view.getContext(), downloader.getId());
			}
		}
	}
	
	public void bindItem(StorableModelObject data, View itemView)
	{
		final FileDownload download = (FileDownload) data;
		TextView title = (TextView) itemView.findViewById(R.id.itemTitle);
		title.setText(download.getName());
		TextView subTitle = (TextView) itemView.findViewById(R.id.itemSubTitle);
		subTitle.setVisibility(View.VISIBLE);
		// The subtitle joins the version, formatted by the app's UI config, with the download time
		// given relative to now through the app's relative-date formatter.
		subTitle.setText(getResources().getString(R.string.files_download_version_detail, ConnectionsApplication.getUiConfig().formatVersion(download.getVersionNumber()), TextFormatUtils.formatRelativeDate(getActivity(), download.getTimeAsDate(), DateUtils.WEEK_IN_MILLIS)));
		ImageView avatarIcon = (ImageView) itemView.findViewById(R.id.itemIcon);
		ProfileHelper.loadProfilePhoto(avatarIcon, download.getId());
	}
	
	protected String getSortOrder()
	{
		// Oldest version first; the column name must match the provider's table.
		return "VERSIONNUMBER ASC";
	}

	protected StorableModelObject createModel()
	{
		return new FileDownload();
	}

	public Uri getPageUri()
	{
		return FilesProvider.fileDownloadUri(containerId, entryId);
	}
}
