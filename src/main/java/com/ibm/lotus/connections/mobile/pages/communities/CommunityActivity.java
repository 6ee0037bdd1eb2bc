package com.ibm.lotus.connections.mobile.pages.communities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.communities.model.Community;

/**
 * One community: its header row above its pages (members, sub-communities, widgets, join/leave
 * and follow). The community id comes under Intent.EXTRA_UID or as the last path segment of the
 * data URI; a tab asked for under the selection extra is read by CommunityPagesFragment.
 */
public class CommunityActivity extends BaseCommunityActivity {

    /**
     * A fragment holding a community's pages: told once the community has loaded, with whether the
     * user is a member or a follower.
     */
    public interface CommunityPageHost {
        void onCommunityLoaded(Community community, boolean involved);
    }

    @Override
    protected Fragment createFragment() {
        CommunityFragment fragment = new CommunityFragment();
        Bundle args = new Bundle();
        args.putString("com.ibm.lotus.connections.mobile.entryIdExtra", getCommunityId(getIntent()));
        fragment.setArguments(args);
        return fragment;
    }

    static String getCommunityId(Intent intent) {
        String id = intent.getStringExtra(Intent.EXTRA_UID);
        if (TextUtils.isEmpty(id) && intent.getData() != null) {
            id = intent.getData().getLastPathSegment();
        }
        return id;
    }

    public static class CommunityFragment extends Fragment implements CommunityPageHost {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.community_host_view, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // On re-creation the child fragments come back from the saved state.
            if (savedInstanceState == null) {
                String communityId = getArguments().getString("com.ibm.lotus.connections.mobile.entryIdExtra");
                CommunityPagesFragment pages = new CommunityPagesFragment();
                pages.setArguments(new Bundle(getArguments()));
                getChildFragmentManager().beginTransaction()
                        .add(R.id.community_header_container, CommunityHeaderFragment.newInstance(communityId))
                        .add(R.id.community_pages_container, pages)
                        .commit();
            }
        }

        @Override
        public void onCommunityLoaded(Community community, boolean involved) {
            if (getActivity() != null && community.getTitle() != null) {
                getActivity().setTitle(community.getTitle().getText());
            }
        }
    }
}
