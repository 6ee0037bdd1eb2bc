/*
 * Lays out the profile info boxes and attaches child fragments to their container views. The
 * network-contacts section is added as soon as the view exists and is always visible. On each
 * entry change, the followers section is shown only when the profile's id matches the active
 * account's user id, and the managed-people section only when the profile's manager flag is "Y".
 * showFragmentSection sets section and divider visibility and adds a fragment under a fixed tag
 * only when no fragment with that tag exists, so repeated entry changes do not stack duplicates.
 */
package com.ibm.lotus.connections.mobile.pages.profiles;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.profiles.model.Profile;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.pelrara.android.common.model.StorableModelObject;

public class ProfileInfoBoxesFragment extends ProfileDetailFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Passing -1 skips the divider because showFragmentSection only touches dividers whose id
        // is greater than zero.
        showFragmentSection(R.id.profiles_network_contacts_container,
                -1, // no divider
                View.VISIBLE,
                new ProfileNetworkContactsFragment(),
                "networkFragment"
        );
    }

    @Override
    protected ViewGroup createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return (ViewGroup) inflater.inflate(R.layout.profile_info_boxes, parent, false);
    }

    @Override
    public int getContainerId() {
        return R.id.profile_container;
    }

    @Override
    protected void onEntryChanged(StorableModelObject model) {
        Profile profile = (Profile) model;
        // The followers box is shown only for the signed-in user's own profile.
        boolean isMe = AccountManager2.getActiveAccount().getUserId().equals(profile.getId());
        showFragmentSection(R.id.profiles_followers_container,
                R.id.profiles_followers_divider,
                isMe ? View.VISIBLE : View.GONE,
                        new ProfileFollowingFragment(),
                        "followingFragment"
        );

        // A new ProfileManagedFragment is built on every change, but it is added only if no
        // "managedFragment" is already registered; hiding the section leaves an existing fragment
        // in place.
        showFragmentSection(R.id.profiles_managed_container,
                R.id.profiles_managed_divider,
                "Y".equals(profile.getIsManager()) ? View.VISIBLE : View.GONE,
                        ProfileManagedFragment.newInstance(profile.getUid()),
                        "managedFragment"
        );
    }

    private void showFragmentSection(int sectionId, int dividerId, int visibility, Fragment f, String tag) {
        // Show or hide the section and its divider; when visible, add the
        // fragment once.
        getActivity().findViewById(sectionId).setVisibility(visibility);
        if (dividerId > 0) {
            getActivity().findViewById(dividerId).setVisibility(visibility);
        }
        if (visibility == View.VISIBLE) {
            // Don't add the fragment if a fragment with the expected tag
            // already exists.
            if (getActivity().getSupportFragmentManager().findFragmentByTag(tag) == null) {
                // commitAllowingStateLoss lets the add go through even after the activity's state
                // was saved, at the cost of the transaction not being restored.
                getActivity().getSupportFragmentManager().beginTransaction().add(sectionId, f, tag).commitAllowingStateLoss();
            }
        }
    }


}
