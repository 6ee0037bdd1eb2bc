/*
 * Downloads one file and then opens it. onCreate hosts a DownloadFragment in a plain frame and
 * hands it the intent extras as arguments. The fragment queues the FileTransfer stored under the
 * download key and registers a DownloadCallback carrying that transfer's file details. When the
 * transfer ends, the callback finishes the activity and, on success, opens the file at the
 * returned path.
 */
package com.ibm.lotus.connections.mobile.pages.filetransfer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.filetransfer.FileTransferManager;
import com.ibm.lotus.connections.mobile.filetransfer.model.FileTransfer;
import com.ibm.lotus.connections.mobile.mdm.MDMFragmentActivity;
import com.ibm.lotus.connections.mobile.support.FileUtils;
import com.ibm.lotus.connections.mobile.support.ShareParams;

import java.io.File;

public class FileTransferActivity
		extends
		MDMFragmentActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		FrameLayout frame = new FrameLayout(this);
		frame.setId(R.id.main_fragment_container);
		setContentView(frame);

		// On recreation the fragment manager restores the existing fragment. Adding one only when
		// there is no saved state avoids a second fragment and a second queued transfer.
		if (savedInstanceState == null)
		{
			DownloadFragment downloadFragment = new DownloadFragment();
			downloadFragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(R.id.main_fragment_container, downloadFragment, "main")
					.commit();
		}
	}

	static public class DownloadCallback
			extends
			FileUtils.FileOpenCallback
	{
		private ShareParams options = null;

		DownloadCallback(ShareParams params)
		{
			options = params;
		}

		@Override
		public void onResult(Fragment fragment, boolean success, String filePath)
		{
			// The hosting activity is finished on both outcomes, before any file is opened.
			fragment.getActivity().finish();

			if (success)
			{
				File file = new File(filePath);
				FileUtils.openFile(fragment, file, options);
			}
		}

	}

	static public class DownloadFragment
			extends
			Fragment
	{
		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			// Runs only on first creation, so a restored fragment does not queue the same transfer
			// again.
			if (savedInstanceState == null)
			{
				FileTransfer fileTransfer = getArguments().getParcelable("download");
				FileTransfer newFileTransfer = FileTransferManager.queueTransfer(getActivity(), fileTransfer, false,
						false);
				FileTransferManager.openTransferWithCallback(this, newFileTransfer, new DownloadCallback(
						FileTransferManager.buildFileDetails(newFileTransfer, false)));
			}
		}
	}
}
