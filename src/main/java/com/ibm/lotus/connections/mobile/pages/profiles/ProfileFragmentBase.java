/*
 * Shared base for profile pages that turns the loaded contact into actions: options-menu entries
 * to dial, email, text, share or save the person to device contacts, plus an edit entry and a
 * photo upload button for the signed-in user's own profile. Menu visibility is worked out from the
 * current contact, server settings, device abilities and the page's edit mode. Permission
 * requests, picker activity results and the save task feed back into this class through request
 * codes shared between the request sites and the permission and result callbacks. Subclasses
 * supply the contact syncer and how the profile is written to it, and the save runs on a
 * background task.
 */
package com.ibm.lotus.connections.mobile.pages.profiles;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.account.ContactSyncer;
import com.ibm.lotus.connections.mobile.profiles.model.Profile;
import com.ibm.lotus.connections.mobile.services.ProfilesContentHandler;
import com.ibm.lotus.connections.mobile.support.IntentUtils;
import com.ibm.lotus.connections.mobile.support.PermissionHelper;
import com.ibm.lotus.connections.mobile.support.UploadHelpers;
import com.ibm.lotus.connections.mobile.support.ViewTinter;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.ConfirmDialogBuilder;
import com.ibm.lotus.connections.mobile.views.ForwardingDialogFragment;
import com.ibm.lotus.connections.mobile.views.ImageDisplayListener;
import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.model.StorableModelObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.pelrara.android.common.mdm.MDM;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Base class for profile-oriented pages.
 */
public abstract class ProfileFragmentBase extends ProfileDataPage {

    private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    /**
     * True from a refresh request until loading is hidden; while set, the edit-profile menu item
     * stays hidden.
     */
    private boolean editing;

    @Override
    protected boolean shouldShowOptionsMenu() {
        return true;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.profiles_profile_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Every can*() check reads the connection, so nothing is changed until both the activity
        // and the contact are available.
        if (getActivity() != null && this.connection != null) {
            menu.findItem(R.id.dial_phone).setVisible(canDialPhone());
            menu.findItem(R.id.send_email).setVisible(canSendEmail());
            menu.findItem(R.id.share).setVisible(canShare());
            menu.findItem(R.id.send_message).setVisible(canSendMessage());
            // Saving needs the export policy, server capability 8 and the subclass flag all to
            // allow it.
            menu.findItem(R.id.save_to_contacts).setVisible(isContactSaveEnabled() && ServerConfig.getCurrentInstance().hasCapability(8) && canSaveContact());
            //Edit Profile Menu Item
            menu.findItem(R.id.edit_profile)
                .setVisible(!this.editing && ProfileHelper.isCurrentUser(getActivity(), getEntryId()) && !isEditing());
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
        case R.id.dial_phone:
            dialPhone();
            break;
        case R.id.send_email:
            sendEmail();
            break;
        case R.id.send_message:
            sendMessage();
            break;
        case R.id.save_to_contacts:
            // The save itself happens only after the confirmation and the contacts permission go
            // through SaveContactPrompt.
            new SaveContactPrompt().showSaveConfirmation(this);
            break;
        default:
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onCreateFragmentMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateFragmentMenu(menu, inflater);
        inflater.inflate(R.menu.edit_menu_profile, menu);
    }

    @Override
    public void prepareFragmentMenu(final Menu menu) {
        super.prepareFragmentMenu(menu);
        // Offers editing only to the profile's owner and only when this page is not already the
        // edit view.
        menu.findItem(R.id.menu_edit).setVisible(!isEditing() && ProfileHelper.isCurrentUser(getActivity(), getEntryId()));
    }

    @Override
    public void requestRefreshWithSort(final Uri uri, final int limit, final boolean cancelDependent, final int sortPos) {
        super.requestRefreshWithSort(uri, limit, cancelDependent, sortPos);
        // Marks a load in progress so onPrepareOptionsMenu hides the edit item until hideLoading
        // clears the flag.
        this.editing = true;
    }

    @Override
    protected void hideLoading() {
        super.hideLoading();
        this.editing = false;
    }

    /**
     * Returns {@code true} if this page was opened for editing the profile.
     * 
     * @return flag taken from the {@code isEditing} argument
     */
    public boolean isEditing() {
        // Reads false when the fragment has no arguments or the key is absent.
        return getArguments() != null && getArguments().getBoolean("isEditing", false);
    }

    @Override
    public boolean handleFragmentMenuItem(final MenuItem item) {
        // Will be using edit page
        final Profile profile = ProfileHelper.loadCurrentUserProfile(this.getActivity());
        getActivity().startActivity(ProfilesContentHandler.createEditIntent(this.getActivity(), profile));
        return true;
    }

    @Override
    public void onPermissionsGranted(final int operation, final List<String> perms) {
        super.onPermissionsGranted(operation, perms);
        AppLogger.logFine("Permission granted by user: " + operation);
        // Each code matches the one passed when the permission was requested: 1420 by the gallery
        // menu item and 1410 by SaveContactPrompt.
        switch (operation) {
        case 1420:
            launchPhotoPicker();
            break;
        case 1425:
            UploadHelpers.takePhoto(this);
            break;
        case 1410:
            // The granted list may cover only part of the request, so the write-contacts
            // permission is checked before saving.
            if (EasyPermissions.hasPermissions(getActivity(), Manifest.permission.WRITE_CONTACTS)) {
                saveToContacts();
            }
            break;
        }
    }

    @Override
    public void onPermissionsDenied(final int operation, final List<String> perms) {
        super.onPermissionsDenied(operation, perms);
        AppLogger.logFine("Permission denied by user: " + operation);
        switch (operation) {
        case 1410:
            // Only the contacts request gets a rationale; denials for other codes are just logged.
            PermissionHelper.showContactsRationale(getActivity(), this, perms);
            break;
        }
    }

    @Override
    public boolean supportsFavorites() {
        return true;
    }

    /**
     * Override to indicate if the Share menu button should display on this page.
     * 
     * @return boolean flag indicating whether or not sharing should be allowed
     */
    protected boolean canShare() {
        return true;
    }

    /**
     * Override to indicate whether or not viewed contact content should be able to be saved to a
     * local contact.
     * 
     * @return boolean flag indicating whether or not saving content should be allowed
     */
    protected boolean canSaveContact() {
        return true;
    }

    /**
     * Saving to the device's contacts is a contacts export, which the device management policy may
     * forbid.
     */
    protected boolean isContactSaveEnabled() {
        return MDM.instance().isMdmIsExportContactsAllowed();
    }

    @Override
    public String getTitle3() {
        return ServerConfig.getStringFromResources(getResources(), R.string.profiles);
    }

    @Override
    public int getContainerId() {
        return R.id.profile_header_container;
    }

    @Override
    protected ViewGroup createContentView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final ViewGroup view = (ViewGroup) inflater.inflate(R.layout.profile_header_view, container, false);

        ViewTinter.tintBackground(view.findViewById(R.id.headerBar));
        return view;
    }

    @Override
    protected void onEntryChanged(final StorableModelObject model) {
        super.onEntryChanged(model);

        // In edit mode no display name is passed and the stroke callback gets a dark overlay
        // colour; otherwise the overlay colour is 0.
        ProfileHelper.loadProfilePhoto(this.contentView,
                                       this.connection.getUserId(),
                                       isEditing() ? null : this.connection.getDisplayName(),
                                       this.connection.getPhotoUrl(),
                                       this.connection.getPhotoTimestamp(),
                                       false,
                                       ProfileHelper.createStrokedCallback(R.dimen.profile_header_image_stroke_size, R.color.WHITE, isEditing() ? R.color.CARTER_BLACK54 : 0),
                                       true);

        // if we're editing and profile uploading is allowed
        if (isEditing() && ServerConfig.getCurrentInstance().isProfileUploadAllowed()) {
            // setup photo upload to allow user to upload from their gallery or camera
            setupPhotoUpload();
        }
    }

    private void setupPhotoUpload() {
        final ImageView photoButton = (ImageView) this.contentView.findViewById(R.id.upload_photo_button);

        // Registering lets the click handler below open this button's context menu.
        registerForContextMenu(photoButton);

        photoButton.setVisibility(View.VISIBLE);
        photoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View item) {
                item.showContextMenu();
            }
        });

        final boolean canImportCamera = ServerConfig.getCurrentInstance().isImportFromCameraAllowed();
        final boolean canImportGallery = ServerConfig.getCurrentInstance().isImportFromGalleryAllowed();
        // Without either import option no menu listener is set, so tapping the button opens an
        // empty context menu.
        if (canImportCamera || canImportGallery) {
            photoButton.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                @Override
                public void onCreateContextMenu(final ContextMenu menu, final View view, final ContextMenu.ContextMenuInfo menuInfo) {
                    if (canImportGallery) {
                        menu.setHeaderTitle(R.string.upload_profile_photo_menu_title);
                        menu.add(R.string.upload_media_menu_choose_saved_photo)
                            .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(final MenuItem item) {
                                    // When the read-storage permission is already held the picker
                                    // opens at once; otherwise it opens from onPermissionsGranted
                                    // under code 1420.
                                    if (PermissionHelper.requestReadStoragePermission(ProfileFragmentBase.this.getActivity(), ProfileFragmentBase.this, 1420)) {
                                        launchPhotoPicker();
                                    }
                                    return true;
                                }
                            });
                    }

                    // The camera entry also needs the device to report a camera, so a device
                    // without one sees only the gallery entry.
                    if (view.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA) && canImportCamera) {
                        menu.add(R.string.upload_media_menu_take_new_photo)
                            .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(final MenuItem item) {
                                    UploadHelpers.takePhoto(ProfileFragmentBase.this);
                                    return true;
                                }
                            });
                    }
                }
            });
        }
    }

    private void launchPhotoPicker() {
        UploadHelpers.choosePhoto(this, R.string.upload_profile_photo_menu_title);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            // The two picker result codes each forward the returned data to
            // UploadProfileImageForm, with 4358 as the request code for that form.
            case 4353:
                UploadHelpers.startActivityFor(this,
                    UploadHelpers.buildPictureIntent(getActivity(), data, new Intent(getActivity(), UploadProfileImageForm.class), requestCode), 4358);
                break;
            case 4355:
                UploadHelpers.startActivityFor(this,
                    UploadHelpers.buildUploadIntent(getActivity(), data, new Intent(getActivity(), UploadProfileImageForm.class), requestCode), 4358);
                break;
            case 4358:
                // the uploaded photo replaces the one shown in the header
                ProfileHelper.loadProfilePhoto((ImageView) getActivity().findViewById(R.id.itemIcon), AccountManager2.getActiveAccount().getUserId(), new ImageDisplayListener(), false);
                break;
            }
        }
    }

    protected boolean canSendMessage() {
        // Needs a non-empty mobile number and an app on the device that can send texts.
        return !(TextUtils.isEmpty(this.connection.mobileNumber())) && IntentUtils.canSendText(getActivity());
    }

    protected boolean canSendEmail() {
        // Needs the server to expose email, at least one address on the contact, and an email app
        // on the device.
        return ServerConfig.getCurrentInstance().isEmailExposed()
                        && this.connection.countEmails() >= 1
                        && IntentUtils.canSendEmail(getActivity());
    }

    protected boolean canDialPhone() {
        // False when office, mobile and IP phone numbers are all empty; otherwise it depends on
        // whether the device can dial.
        if (TextUtils.isEmpty(this.connection.telephoneNumber()) && TextUtils.isEmpty(this.connection.mobileNumber()) && TextUtils.isEmpty(this.connection.ipTelephoneNumber())) {
            return false;
        }
        return IntentUtils.canDial(getActivity());
    }

    protected void sendEmail() {
        // The chooser appears only when both the main and groupware addresses are set; with one or
        // none, mail goes to the contact's email item.
        if (!TextUtils.isEmpty(this.connection.emailAddress()) && !TextUtils.isEmpty(this.connection.groupwareEmail())) {
            EmailChooserDialog.newInstance(this.connection.emailAddress(), this.connection.groupwareEmail()).show(getFragmentManager(), "sendEmailMenu");
        } else {
            IntentUtils.sendEmail(getActivity(), this.getProfileContact().getAddress());
        }
    }

    protected void sendMessage() {
        IntentUtils.sendSms(getActivity(), this.connection.mobileNumber());
    }

    private EmailItem getProfileContact() {
        return this.connection.getEmailItem();
    }

    protected void dialPhone() {
        // With exactly one phone it dials directly; any other count opens a chooser with the
        // office and mobile numbers.
        if (this.connection.countPhones() == 1) {
            dialPrimaryPhone();
        } else {
            PhoneChooserDialog.newInstance(this.connection.telephoneNumber(), this.connection.mobileNumber()).show(getFragmentManager(), "dialPhoneMenu");
        }
    }

    protected void dialPrimaryPhone() {
        // Re-checks dialability so a call from elsewhere does nothing when no number is set or the
        // device cannot dial.
        if (canDialPhone()) {
            // If they didn't set a primary phone set to the most likely one to contact them with
            // their mobile number
            String[] number = { this.connection.telephoneNumber() };
            // An empty office number falls back to mobile, e.g. office "" and mobile "123" dials
            // "123".
            if (TextUtils.isEmpty(number[0])) {
                number[0] = this.connection.mobileNumber();
            }
            IntentUtils.dial(getActivity(), number[0]);
        }
    }

    /**
     * Writes the viewed profile into the given syncer; runs on the background thread after
     * ensureAccount, and either exception makes the save report failure.
     */
    protected abstract void applyToAccount(ContactSyncer contactSyncer) throws RemoteException, OperationApplicationException;

    /**
     * A null result makes the save report failure without writing anything.
     */
    protected abstract ContactSyncer getAccount();

    /**
     * Prompts for whether contact data should be saved.
     */
    public static class SaveContactPrompt extends ConfirmDialogBuilder {

        @Override
        public void onContactPermissionGranted(final Fragment fragment) {
            // When the permission is already held the save starts here; otherwise it starts from
            // onPermissionsGranted under code 1410.
            if (PermissionHelper.requestContactsPermission(fragment, 1410)) {
                final ProfileFragmentBase page = (ProfileFragmentBase) fragment;
                page.saveToContacts();
            }
        }

        public void showSaveConfirmation(final Fragment fragment) {
            // Passes -1 and the save-contact message with flags true and false to the builder's
            // generic confirm dialog.
            showConfirm(fragment, -1, R.string.confirm_save_contact, true, false);
        }

    }

    /** Used to extend the {@code DialogFragment} with a more concrete, dedicated class. */
    public static class EmailChooserDialog extends ForwardingDialogFragment {

        /**
         * @param email       office email
         * @param emailAltVal alternate email
         * @return new fragment instance
         */
        public static EmailChooserDialog newInstance(final String email, final String emailAltVal) {
            final EmailChooserDialog dialog = new EmailChooserDialog();
            final Bundle arguments = new Bundle();
            arguments.putString(Intent.EXTRA_EMAIL, email);
            arguments.putString("com.ibm.lotus.connections.mobile.emailAltExtra", emailAltVal);
            dialog.setArguments(arguments);

            return dialog;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {
            // Entries and handlers are built together, so each shown label has a listener keyed by
            // that same label text.
            final Map<CharSequence, ShareActivityClickListener> handlers = new HashMap<CharSequence, ShareActivityClickListener>(2);
            final List<CharSequence> modes = new ArrayList<CharSequence>(2);

            final String email = getArguments().getString(Intent.EXTRA_EMAIL);
            final String altEmail = getArguments().getString("com.ibm.lotus.connections.mobile.emailAltExtra");

            // An empty address is left out, so the list can hold zero, one or two entries.
            if (!TextUtils.isEmpty(email)) {
                modes.add(getString(R.string.email_address, email));
                handlers.put(getString(R.string.email_address, email), new ShareActivityClickListener(getActivity(), email));
            }
            if (!TextUtils.isEmpty(altEmail)) {
                modes.add(getString(R.string.alternate_email_address, altEmail));
                handlers.put(getString(R.string.alternate_email_address, altEmail), new ShareActivityClickListener(getActivity(), altEmail));
            }

            final CharSequence[] items = modes.toArray(new CharSequence[modes.size()]);
            return new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.send_email)
                            .setItems(items, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    // The tapped label is looked up in the map to find the
                                    // listener for that address.
                                    handlers.get(items[which]).onMenuItemClick(null);
                                }
                            }).create();
        }

    }

    /** Used to extend the {@code DialogFragment} with a more concrete, dedicated class. */
    public static class PhoneChooserDialog extends ForwardingDialogFragment {

        /**
         * @param office line
         * @param mobile line
         * @return new fragment instance
         */
        public static PhoneChooserDialog newInstance(final String office, final String mobile) {
            final PhoneChooserDialog dialog = new PhoneChooserDialog();
            final Bundle arguments = new Bundle();
            arguments.putString(Intent.EXTRA_PHONE_NUMBER, office);
            arguments.putString("com.ibm.lotus.connections.mobile.phoneMobileExtra", mobile);
            dialog.setArguments(arguments);

            return dialog;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {
            // Entries and handlers are built together, so each shown label has a dial listener
            // keyed by that label text.
            final Map<CharSequence, DialItemClickListener> handlers = new HashMap<CharSequence, DialItemClickListener>(3);
            final List<CharSequence> modes = new ArrayList<CharSequence>(3);

            final String office = getArguments().getString(Intent.EXTRA_PHONE_NUMBER);
            final String mobile = getArguments().getString("com.ibm.lotus.connections.mobile.phoneMobileExtra");

            // An empty number is left out, so the list can hold zero, one or two entries.
            if (!TextUtils.isEmpty(office)) {
                modes.add(getString(R.string.office_number, office));
                handlers.put(getString(R.string.office_number, office), new DialItemClickListener(getActivity(), office));
            }
            if (!TextUtils.isEmpty(mobile)) {
                modes.add(getString(R.string.mobile_number, mobile));
                handlers.put(getString(R.string.mobile_number, mobile), new DialItemClickListener(getActivity(), mobile));
            }

            final CharSequence[] items = modes.toArray(new CharSequence[modes.size()]);
            return new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.dial_phone)
                            .setItems(items, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    // The tapped label is looked up in the map to find the
                                    // listener for that number.
                                    handlers.get(items[which]).onMenuItemClick(null);
                                }
                            }).create();
        }

    }

    /**
     * Starts the save off the main thread; the result is shown later as a toast.
     */
    private void saveToContacts() {
        final SaveContactTask saveContactTask = new SaveContactTask();
        saveContactTask.execute((Object[]) null);
    }

    /**
     * Performs an asynchronous saving of the viewed contact.
     */
    class SaveContactTask extends AsyncTask {

        @Override
        protected Object doInBackground(final Object... voids) {
            return saveInBackground(voids);
        }

        @Override
        protected void onPostExecute(final Object result) {
            onContactSaved((Boolean) result);
        }

        protected Boolean saveInBackground(final Object... params) {
            try {
                final ContactSyncer account = getAccount();
                if (account != null) {
                    // The syncer's account is ensured before the profile is applied to it.
                    account.ensureAccount();
                    applyToAccount(account);
                    // Indicate success to post callback
                    return true;
                }
            } catch (final RemoteException e) {
                e.printStackTrace();
            } catch (final OperationApplicationException e) {
                e.printStackTrace();
            }
            // Indicate failure to post callback
            return false;
        }

        protected void onContactSaved(final Boolean wasSuccessful) {
            final int messageId = wasSuccessful ? R.string.saved_contact : R.string.save_contact_failed;
            // The outer fragment may have been detached while the save ran, so with no context no
            // toast is shown.
            if (getContext() == null) {
                return;
            }
            Toast.makeText(getContext(), messageId, Toast.LENGTH_LONG)
                 .show();
        }

    }

}
