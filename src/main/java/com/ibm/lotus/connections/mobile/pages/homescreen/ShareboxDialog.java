/*
 * Share dialog offering up to four actions, each gated by the current server configuration: post a
 * status update, upload a photo or media, upload a file, or write a blog post. getShareTargets
 * builds the list with action ids 0 to 3, and onShareTargetSelected switches on that id. The file
 * upload path first requests storage read permission with request code 1422. Once that is granted,
 * the annotated method opens the file browser, and the result returns through onActivityResult,
 * which hands it to UploadHelpers and then dismisses the dialog. isShareboxAvailable applies the
 * same top-level service checks.
 */
package com.ibm.lotus.connections.mobile.pages.homescreen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.blogs.forms.ShareboxNewBlogPostForm;
import com.ibm.lotus.connections.mobile.pages.news.PostUpdateActivity;
import com.ibm.lotus.connections.mobile.support.PermissionHelper;
import com.ibm.lotus.connections.mobile.support.UploadHelpers;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.ShareDialogFragment;
import com.pelrara.android.common.logging.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class ShareboxDialog extends ShareDialogFragment
{
    /**
     * Shows a new instance through the given fragment's FragmentManager, tagged with this class's
     * name.
     */
    static public void showDialog(Fragment ref)
    {
        ShareboxDialog dialog = new ShareboxDialog();
        dialog.show(ref.getFragmentManager(), ShareboxDialog.class.getName());
    }

    /**
     * True when any top-level check used by getShareTargets passes. Files count as soon as import
     * is allowed, without the finer camera, gallery and SD card checks that getShareTargets also
     * applies.
     */
    public static boolean isShareboxAvailable()
    {
        ServerConfig conf = ServerConfig.getCurrentInstance();

        // && binds tighter than ||, so each line is one independent condition; the null check on
        // getHomescreenFeed guards the isHomepageEnabled call.
        return conf.hasService("homepage") && conf.getHomescreenFeed() != null && conf.getHomescreenFeed().isHomepageEnabled() ||
               conf.hasService("files") && conf.isImportAllowed() ||
               conf.hasService("blogs");
    }

    @Override
    public List<ShareItem> getShareTargets()
    {
        ServerConfig conf = ServerConfig.getCurrentInstance();
        List<ShareItem> ret = new ArrayList<ShareItem>();

        // Homepage needs both the service and an enabled homescreen feed; a null feed skips this
        // item.
        if (conf.hasService("homepage") && ServerConfig.getCurrentInstance().getHomescreenFeed() != null && ServerConfig.getCurrentInstance().getHomescreenFeed().isHomepageEnabled())
        {
            ret.add(new ShareItem(0, R.drawable.updates, getString(R.string.news_status_update)));
        }

        if (conf.hasService("files") && conf.isImportAllowed())
        {
            // Camera and gallery share one item (id 1), and the SD card has its own (id 2); both
            // require import to be allowed at all. Example: import allowed with only gallery
            // enabled yields item 1 but not item 2.
            if (conf.isImportFromCameraAllowed() || conf.isImportFromGalleryAllowed())
            {
                ret.add(new ShareItem(1, R.drawable.sharebox_uploadphoto,
                        ServerConfig.getStringFromResources(getResources(), R.string.news_upload_media)));
            }
            if (conf.isImportFromSdCardAllowed())
            {
                ret.add(new ShareItem(2, R.drawable.files, ServerConfig.getStringFromResources(getResources(), R.string.upload_file)));
            }
        }

        if (conf.hasService("blogs"))
        {
            ret.add(new ShareItem(3, R.drawable.blogs, ServerConfig.getStringFromResources(getResources(), R.string.blog_post)));
        }

        return ret;
    }

    @Override
    public boolean onShareTargetSelected(int pos, ShareItem which)
    {
        // Returned to the caller as whether to close the dialog. Only the file upload case keeps
        // it open, because this fragment's onActivityResult later receives the browse result and
        // dismisses it there.
        boolean dismiss = true;
        FragmentActivity activity = getActivity();
        switch (which.getActionId())
        {
        case 0:
            // Post a status update
            String title = getString(R.string.update_post_status_title);

            String subject = getString(R.string.update_post_status_hint);
            Intent intent = new Intent(activity, PostUpdateActivity.class);
            intent.putExtra(Intent.EXTRA_TITLE, title);
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            // Only an activity that implements EntryUriProvider, such as News, adds the entry URI
            // extra; otherwise just the title and subject are sent.
            if (activity instanceof EntryUriProvider)
            {
                intent.putExtra("com.ibm.lotus.connections.mobile.entryUriExtra", ((EntryUriProvider) activity).onRefresh());
            }
            startActivity(intent);
            break;
        case 1:
            // Passes a null Bundle to UploadHelpers; dismiss stays true, so the dialog closes.
            UploadHelpers.showUploadMenuForActivity(getActivity(), (Bundle) null);
            break;
        case 2:
            // When this returns true the permission is already held and the browser opens at once.
            // Otherwise a later grant reaches onStoragePermissionGranted through the annotation,
            // which uses the same code 1422.
            if (PermissionHelper.requestReadStoragePermission(activity, this, 1422))
            {
                onStoragePermissionGranted();
            }
            dismiss = false;
            break;
        case 3:
            startActivity(new Intent(activity, ShareboxNewBlogPostForm.class));
            break;
        }

        return dismiss;
    }

    /**
     * EasyPermissions calls this after the permission request with code 1422 is granted, so the
     * number must match the one passed in case 2.
     */
    @pub.devrel.easypermissions.AfterPermissionGranted(1422)
    private void onStoragePermissionGranted()
    {
        UploadHelpers.browseFiles(this);
    }

    /**
     * Forwards every result to UploadHelpers without checking the request code, then closes.
     * dismissAllowingStateLoss avoids an exception if the activity state was already saved.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        UploadHelpers.handleActivityResult(getActivity(), requestCode, resultCode, data);
        dismissAllowingStateLoss();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms)
    {
        // Lets the base class handle the denial first, then logs it and offers a settings
        // rationale for storage read access.
        super.onPermissionsDenied(requestCode, perms);

        AppLogger.logFine("sharebox: user denied storage read permission");
        PermissionHelper.showSettingsRationale(getActivity(), this, R.string.permission_storage_read_rationale, perms);
    }
}
