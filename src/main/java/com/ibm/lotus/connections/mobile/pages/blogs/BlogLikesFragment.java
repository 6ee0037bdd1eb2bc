/*
 * Lists the people who liked a blog post and opens a person's profile when a row is tapped.
 * BaseListFragment drives the list: getPageUri picks the provider URI for the post's likes,
 * createModel supplies an empty Like for each row, and bindItem fills the person row layout from
 * it. A click reads the Like back from the cursor row under the tap to get the liker's id.
 */
package com.ibm.lotus.connections.mobile.pages.blogs;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.blogs.model.Like;
import com.ibm.lotus.connections.mobile.pages.BaseListFragment;
import com.ibm.lotus.connections.mobile.pages.profiles.ProfileHelper;
import com.ibm.lotus.connections.mobile.providers.BlogsProvider;
import com.ibm.lotus.connections.mobile.views.ExtendedListView;
import com.pelrara.android.common.model.StorableModelObject;

public class BlogLikesFragment extends BaseListFragment {
	/**
	 * The arguments must hold "blogHandle" and, unless entryId is set, the entry id extra that
	 * getPageUri reads.
	 */
	public static BlogLikesFragment newInstance(Bundle args) {
		BlogLikesFragment page = new BlogLikesFragment();
		page.setArguments(args);
		return page;
	}

	@Override
	protected int getItemLayout() { return R.layout.list_item_person; }
	@Override
	public int getContainerId() { return R.id.blog_post_likes_container; }
	
	@Override
	protected ViewGroup createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.createContentView(inflater, container, savedInstanceState);
		buildFavoriteItem();
		
		return contentView;
	}
	
	private void buildFavoriteItem() {}
	
	@Override
	public void bindItem(StorableModelObject item, View view) {
		Like like = (Like)item;
		// Only the liker's name and id are shown; the two null arguments pass no further details
		// for the row.
		ProfileHelper.bindListItem(view, like.getLikerName(), null, null, like.getLikerId(), true);
	}

	@Override
	protected StorableModelObject createModel() { return new Like(); }

	@Override
	public Uri getPageUri() {
		// The inherited entryId wins when it is non-empty; otherwise the id comes from the
		// fragment arguments, so a page built only from its arguments still resolves to a post.
		return BlogsProvider.getPostLikesUri(getArguments().getString("blogHandle"),
				TextUtils.isEmpty(entryId)
				? getArguments().getString("com.ibm.lotus.connections.mobile.entryIdExtra") : entryId);
	}
	
	@Override
	public void onItemClick(ExtendedListView listView, View view, int position, long id) {
		Cursor cursor = (Cursor)listView.getItemAtPosition(position);
		if (cursor != null) {
			Like like = new Like();
			like.read(cursor);
			ProfileHelper.openProfile(getActivity(), like.getLikerId());
		}
	}
	
	@Override
	public void setActionsEnabled(boolean enabled) {
		// The passed flag is ignored, so list actions always stay enabled on this page.
		super.setActionsEnabled(true);
	}
}
