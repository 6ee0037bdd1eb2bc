/*
 * Base page that shows a profile's phone numbers, e-mail addresses and postal address as three
 * tables. Each time the entry changes, the three fill methods clear their table, add rows built by
 * the create*Row helpers from the connection's values, and then hide the table together with its
 * divider when it ends up empty. Subclasses steer the content through usesCustomPhone,
 * usesCustomEmail, getAddress and getAddressLine, and can swap the layout through getLayoutRes.
 * Every table and divider is looked up in contentView, so createContentView must have run before
 * any fill method.
 */
package com.ibm.lotus.connections.mobile.pages.profiles;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.support.IntentUtils;
import com.ibm.lotus.connections.mobile.support.TableViews;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.ConfirmDialogBuilder;
import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.mdm.MDM;
import com.pelrara.android.common.model.StorableModelObject;

public abstract class ProfileContactInfoFragment extends ProfileDataPage {

    /**
     * Only failures of loader 0 are acted on, and the not-found dialog appears only when no local
     * copy of the profile exists.
     */
    @Override
    protected void onLoadFailed(int loaderId, boolean loadMore, String errorMessage, Bundle extraData) {
        
        super.onLoadFailed(loaderId, loadMore, errorMessage, extraData);
        
        if (loaderId != 0) {
            return;
        }
        
        boolean existsLocally = ProfileHelper.profileExists(getActivity(), getEntryId());
        
        if (!existsLocally) {
            showNotFoundError();
        }
    }


    @Override
    protected ViewGroup createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        // Inflated without a parent; the view is kept in contentView because all table and divider
        // lookups go through it.
        View v = inflater.inflate(getLayoutRes(), null);
        contentView = (ViewGroup) v;
        return contentView;
    }
    
    protected int getLayoutRes() {
        return R.layout.profile_info_view;
    }


    /**
     * Rebuilds the three sections from the new data; each fill clears its table first, so repeated
     * changes do not stack rows.
     */
    @Override
    protected void onEntryChanged(StorableModelObject model) {
        super.onEntryChanged(model);
        fillPhoneNumbers();
        fillEmailAddresses();
        fillContactInfo();
    }

    protected TableLayout getPhoneTable() {
        return (TableLayout) contentView.findViewById(R.id.phone_numbers_table);
    }

    protected TableLayout getEmailTable() {
        return (TableLayout) contentView.findViewById(R.id.email_addresses_table);
    }
    
    protected TableLayout getContactTable() {
        return (TableLayout) contentView.findViewById(R.id.contact_info_table);
    }
    
    // Only the first row of a table shows the icon.
    protected int resolveIconResource(int defaultIconResource, TableLayout table) {
        // The child count is read as each row is built, so only a row created while the table is
        // still empty gets the icon, and -1 means no icon. Example: once the telephone row is in,
        // the mobile row gets -1.
        return table.getChildCount() > 0 ? -1 : defaultIconResource;
    }

    protected boolean usesCustomPhone() {
        return false;
    }
    
    protected void fillPhoneNumbers() {
        
        TableLayout table = getPhoneTable();
        table.removeAllViewsInLayout();

        // In custom mode only the single phone item from the connection is shown, and none when it
        // is null.
        if (usesCustomPhone()) {

            PhoneItem phoneNumber = connection.getPhoneItem();

            if (phoneNumber != null) {

                TableViews.addTableRow(table, createPhoneRowWithLabel(resolveIconResource(R.drawable.ic_phone, table), phoneNumber.getLabel(),
                        phoneNumber.getNumber()));
            }

        } else {

            TableViews.addTableRow(table, createPhoneRow(resolveIconResource(R.drawable.ic_phone, table),
                    R.string.telephoneNumber, connection.telephoneNumber()));
            TableViews.addTableRow(table, createPhoneRow(resolveIconResource(R.drawable.ic_phone, table),
                    R.string.mobileNumber, connection.mobileNumber()));
            TableViews.addTableRow(table, createPhoneRow(resolveIconResource(R.drawable.ic_phone, table), R.string.faxNumber,
                    connection.extensionNumber()));
            // The IP phone row always uses its own icon, whatever rows come before it.
            TableViews.addTableRow(table, createPhoneRow(R.drawable.ic_ip, R.string.ipTelephoneNumber, connection.ipTelephoneNumber()));

            for (PhoneItem phoneNumber : connection.getOtherPhones()) {
                TableViews.addTableRow(table, createPhoneRowWithLabel(resolveIconResource(R.drawable.ic_phone, table),
                        phoneNumber.getLabel(), phoneNumber.getNumber()));
            }
        }
        
        updateDividerVisibility(table, R.id.phone_numbers_divider);
    }
    

    protected boolean usesCustomEmail() {
        return false;
    }
    
    protected void fillEmailAddresses() {
        
        TableLayout table = getEmailTable();
        table.removeAllViewsInLayout();

        // When the server hides e-mail no rows are added, so the table and its divider end up
        // hidden below.
        if (ServerConfig.getCurrentInstance().isEmailExposed()) {
            
            if (usesCustomEmail()) {
                
                EmailItem email = connection.getEmailItem();
                
                if (email != null) {
                    TableViews.addTableRow(table, createEmailRowWithLabel(resolveIconResource(R.drawable.ic_email, table), email.getLabel(), email.getAddress()));
                }
            
            } else {
                
                TableViews.addTableRow(table, createEmailRow(resolveIconResource(R.drawable.ic_email, table), R.string.email, connection.emailAddress()));
                TableViews.addTableRow(table, createEmailRow(resolveIconResource(R.drawable.ic_email, table), R.string.groupwareEmail, connection.groupwareEmail()));
            }
        }
        
        updateDividerVisibility(table, R.id.email_addresses_divider);
    }
    

    protected View createPhoneRow(int iconRes, int titleRes, String value) {
        return createPhoneRowWithLabel(iconRes, getString(titleRes), value);
    }

    /**
     * Returns null for an empty value; the row responds to taps only when the device can dial, and
     * a tap dials the captured number.
     */
    protected View createPhoneRowWithLabel(int iconRes, String title, final String value) {
        if (!TextUtils.isEmpty(value)) {

            OnClickListener clickListener = null;

            if (IntentUtils.canDial(getActivity())) {

                clickListener = new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        IntentUtils.dial(getActivity(), value);
                    }
                };
            }

            return ProfileHelper.createListItemView(getActivity(), iconRes, value, title, clickListener);
        }

        return null;
    }
    
    /**
     * Like the phone row, but the left icon is resized to the profile image dimensions, given a
     * right margin and filled from imageUrl; returns null for an empty value.
     */
    protected View createIconRow(String imageUrl, int titleRes, final String value, OnClickListener clickListener) {

        if (!TextUtils.isEmpty(value)) {

            View view = ProfileHelper.createListItemView(getActivity(), -1, value, getString(titleRes), clickListener);

            ImageView imageView = (ImageView) view.findViewById(R.id.itemIconLeft);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            params.width = (int) getResources().getDimension(R.dimen.profile_info_image_width);
            params.height = (int) getResources().getDimension(R.dimen.profile_info_image_height);

            int leftVerticalMargin = (int) getResources().getDimension(R.dimen.profile_info_image_right_margin);

            // Only the right margin changes; the other three keep their layout values.
            params.setMargins(params.leftMargin, params.topMargin, leftVerticalMargin, params.bottomMargin);

            imageView.setLayoutParams(params);
            ProfileHelper.loadProfilePhoto(imageView, imageUrl);

            return view;
        }

        return null;
    }

    protected View createEmailRow(int iconRes, int titleRes, final String value) {

        return createEmailRowWithLabel(iconRes, getString(titleRes), value);
    }
    
    
    /**
     * Checks the server flag again, so callers other than fillEmailAddresses also get null when
     * e-mail is hidden; the row is clickable only if the device can send e-mail.
     */
    protected View createEmailRowWithLabel(int iconRes, String title, final String value) {
        
        if (!TextUtils.isEmpty(value)) {

            if (ServerConfig.getCurrentInstance().isEmailExposed()) {

                OnClickListener clickListener = null;

                if (IntentUtils.canSendEmail(getActivity())) {
                    clickListener = new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            IntentUtils.sendEmail(getActivity(), value);
                        }
                    };
                }
                return ProfileHelper.createListItemView(getActivity(), iconRes, value, title, clickListener);
            }

        }
        
        return null;
    }

    /**
     * This table holds only the address row, which stays null unless getAddress returns text.
     */
    protected void fillContactInfo() {
        
        TableLayout tableLayout = getContactTable();
        
        tableLayout.removeAllViewsInLayout();
        
        View row = buildAddressRow();
        
        TableViews.addTableRow(tableLayout, row);
        
        updateDividerVisibility(tableLayout, R.id.contact_info_divider);
    }
    
    protected View buildAddressRow() {

        final String address = getAddress();
        View row = null;

        // getAddress supplies the map query and getAddressLine the text on screen, so the two can
        // differ.
        if (address != null && !TextUtils.isEmpty(address)) {

            LayoutInflater inflater = LayoutInflater.from(getActivity());

            row = inflater.inflate(R.layout.profiles_address_row, null, false);
            ProfileHelper.setTextOrHide((TextView) row.findViewById(R.id.itemTitle), getAddressLine());
            ProfileHelper.setTextOrHide((TextView) row.findViewById(R.id.itemSubTitle), getString(R.string.address));
            ProfileHelper.setIconResource((ImageView) row.findViewById(R.id.itemIconLeft), R.drawable.ic_location_dark);

            // The maps policy is checked here and again on click, so if it is turned off after
            // binding, a tap does nothing.
            if (MDM.instance().isMdmMapsAllowed()) {

                row.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (MDM.instance().isMdmMapsAllowed()) {
                            // A geo: URI with 0,0 coordinates plus an encoded query asks a maps
                            // app to search for the address text.
                            Uri uri = Uri.parse("geo:0,0?q=" + Uri.encode(address));
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            
                            // Fall back to the web maps when no app handles geo: URIs.
                            if (getActivity().getPackageManager().queryIntentActivities(intent, 0).size() == 0) {
                                Uri mapsUri = Uri.parse("http://maps.google.com/maps?&q=" + Uri.encode(address));
                                intent = new Intent(Intent.ACTION_VIEW, mapsUri);
                            }

                            LotusUtils.startActivitySafely(getActivity(), intent);
                        }
                    }
                });
            }
        }

        return row;
    }
    
    
    /**
     * Hides the table when it has no rows and gives the divider the same visibility, so an empty
     * section leaves no stray line.
     */
    protected void updateDividerVisibility(TableLayout table, int dividerId) {
        
        table.setVisibility(table.getChildCount() == 0 ? View.GONE : View.VISIBLE);
        
        View divider = contentView.findViewById(dividerId);
        divider.setVisibility(table.getVisibility());

    }

    /**
     * The default null means no address row; subclasses return the text used for the map search.
     */
    protected String getAddress() {
        return null;
    }
    
    protected String getAddressLine() {
        return null;
    }
    
    protected void appendText(StringBuilder sb, String text) {
        appendSeparated(sb, text, " ");
    }
    
    protected void appendSeparated(StringBuilder sb, String text, String separator) {
        appendFormatted(sb, -1, text, separator);
    }
    
    /**
     * Empty text appends nothing, not even the separator; otherwise the text, formatted through
     * the string resource when formatResource is 0 or more, followed by the separator. Example:
     * appendText with "Main St" then "5" gives "Main St 5 " with a trailing space.
     */
    protected void appendFormatted(StringBuilder sb, int formatResource, String text, String separator) {
        if (!TextUtils.isEmpty(text)) {
            if (formatResource >= 0) {
                sb.append(getResources().getString(formatResource, text));
            } else {
                sb.append(text);
            }

            sb.append(separator);
        }
    }

    @Override
    public int getTitleResId() {
        return R.string.info;
    }
    

    @Override
    public int getContainerId() {
        return R.id.profile_info_container;
    }
    
    
    protected void showNotFoundError() {

        ConfirmDialogBuilder<Integer> builder = new ConfirmDialogBuilder<Integer>();
        builder.show(this, -1, R.string.err_profile_not_found, false, true, true);
    }
    
    @Override
    protected String getPageTitle() {
        // The page title is the loaded connection's display name.
        return connection.getDisplayName();
    }

}
