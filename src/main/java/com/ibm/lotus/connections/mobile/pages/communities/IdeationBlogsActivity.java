/*
 * Lists a community's ideation blogs through the blogs content provider. The fragment keeps the
 * community UUID in a field. It is taken from the container id extra when the fragment is built
 * and restored from saved state after recreation. getPageUri appends it to the ideation blogs URI.
 * Enabling actions requests a refresh of that URI, and rows hide their time field.
 */
package com.ibm.lotus.connections.mobile.pages.communities;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.blogs.BaseBlogActivity;
import com.ibm.lotus.connections.mobile.pages.blogs.BlogListBaseFragment;
import com.ibm.lotus.connections.mobile.providers.BlogsProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.model.StorableModelObject;

public class IdeationBlogsActivity extends BaseBlogActivity {

    @Override
    protected Fragment createFragment() {
        return IdeationBlogsFragment.newInstance(getIntent().getExtras());
    }

    public static class IdeationBlogsFragment extends BlogListBaseFragment {
        private String communityUuid;

        public static IdeationBlogsFragment newInstance(Bundle args) {
            IdeationBlogsFragment newInstance = new IdeationBlogsFragment();
            newInstance.setArguments(args);
            newInstance.loadArguments((Bundle) null);
            // Kept in a field rather than read from the arguments on demand. onSaveInstanceState
            // and onCreate carry it across recreation.
            newInstance.communityUuid = args.getString("com.ibm.lotus.connections.mobile.containerIdExtra");
            return newInstance;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // A fragment recreated by the system is built without newInstance, so without this
            // restore the field would be null.
            if (savedInstanceState != null) {
                communityUuid = savedInstanceState.getString("commUuid");
            }
        }

        @Override
        public void setActionsEnabled(boolean reload) {
            // Every enable requests a refresh of this list's page URI.
            requestRefresh(getPageUri(), 3, true);
        }

        @Override
        public void bindItem(StorableModelObject model, View view) {
            super.bindItem(model, view);
            View time = view.findViewById(R.id.itemTime);
            // Blog rows here show no time, so the field is hidden after the base binding.
            time.setVisibility(View.GONE);
        }

        @Override
        public Uri getPageUri() {
            return Uri.withAppendedPath(BlogsProvider.COMMUNITY_IDEATION_BLOGS_URI, communityUuid);
        }

        @Override
        public String getTitle3() {
            return ServerConfig.getStringFromResources(getResources(), R.string.ideation_blogs);
        }

        @Override
        public boolean supportsFavorites() {
            return false;
        }

        @Override
        public int getContainerId() {
            return R.id.blogs_idea_container;
        }

        @Override
        protected int getItemLayout() {
            return R.layout.blog_list_item;
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // The key must match the one read in onCreate.
            outState.putString("commUuid", communityUuid);
        }

    }
}
