/*
 * Reuses the upload form only to collect shared details for a multi-file upload: the preview and
 * name field are dropped, and getFileName returns null. Submitting calls the host activity's
 * onCancel; reload then builds a new File and its FileUploadInfo from the form and hands them to
 * onUploadReady. It also hides the keyboard and moves the viewPager of UploadMultiFileForm to page
 * 0.
 */
package com.ibm.lotus.connections.mobile.pages.files;

import android.app.Activity;
import android.view.View;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.files.model.File;
import com.ibm.lotus.connections.mobile.files.model.FileUploadInfo;
import com.ibm.lotus.connections.mobile.support.ViewUtils;
import com.ibm.lotus.connections.mobile.views.Reloadable;

/**
 * Fragment for setting details on uploading a file.
 * 
 */
public class UploadFileDetailsFragment extends FileUploadFormFragment implements Reloadable {

    /**
     * Container activity must implement these
     * 
     */
    interface UploadFileDetailsListener {

        /**
         * Receives the collected upload information.
         * 
         * @param uploadInfo
         *            the information for the upload
         */
        public void onUploadReady(FileUploadInfo uploadInfo);

        /**
         * Called before the upload information is handed over.
         */
        public void onCancel();

    }

    /**
     * Set in onAttach. Attaching to an activity that does not implement the listener throws
     * IllegalArgumentException, so later calls can rely on it being non-null.
     */
    private UploadFileDetailsListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof UploadFileDetailsListener) {
            listener = (UploadFileDetailsListener) activity;
        } else {
            throw new IllegalArgumentException("The hosting activity should implement UploadFileDetailsFragment.UploadFileDetailsFragmentListener");
        }
    }

    @Override
    protected int getPostTitle() {
        return R.string.upload;
    }

    @Override
    protected void setupPreview() {
    }

    @Override
    protected void setupNameEdit() {
        contentView.findViewById(R.id.name_edit_label).setVisibility(View.GONE);
        contentView.findViewById(R.id.name_edit).setVisibility(View.GONE);
    }

    @Override
    protected String getFileName() {
        return null;
    }

    @Override
    protected void onPostSelected() {
        listener.onCancel();
        reload();
    }

    @Override
    public void reload() {
        File newFile = createNewFile();
        FileUploadInfo uploadInfo = buildUploadInfo(newFile);
        listener.onUploadReady(uploadInfo);
        ViewUtils.hideKeyboard(contentView);
        // Moving back to the first pager page happens on every reload, not only on submit.
        UploadMultiFileForm.viewPager.setCurrentItem(0);
    }
}
